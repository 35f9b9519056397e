/*
 * Pairs an optional status child with an ip string in slot 2; parseNode writes the status only
 * when present and the ip unconditionally, and mergeNode reads both back.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class ConnectInfo extends JsonBeanLoader {

	public StatusInfo state;

	public String ip;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "ip", 12);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		// The status is written by the key name "state", so that name must match the one declared
		// in newRootNode.
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.ip);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.ip = node.getString(2);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new ConnectInfo();
	}
}
