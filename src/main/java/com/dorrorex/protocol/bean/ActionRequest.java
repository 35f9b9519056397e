/*
 * Carries a single integer action in slot 1: newRootNode declares the slot, parseNode copies the
 * field into a node, and mergeNode reads it back, so all three must use the same slot number.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class ActionRequest extends JsonBeanLoader {

	public int action;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "action", 1);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {

		node.setInt(1, this.action);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.action = node.getInt(1);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new ActionRequest();
	}
}
