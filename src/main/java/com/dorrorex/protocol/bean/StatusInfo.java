/*
 * Holds a code and message string in slots 1 and 2. It is the status child that the other messages
 * here nest under their state slot, writing it by key name and reading it through getChildMessage.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class StatusInfo extends JsonBeanLoader {

	public String code;
	public String msg;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "code", 12);

		root_node.putField(2, "msg", 12);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {

		node.setString(1, this.code);

		node.setString(2, this.msg);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.code = node.getString(1);

		this.msg = node.getString(2);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new StatusInfo();
	}
}
