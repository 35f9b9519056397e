/*
 * Pairs an optional status child with a data string in slot 2, written by parseNode and read back
 * by mergeNode using the slot layout that newRootNode declares.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class DataMessage extends JsonBeanLoader {

	public StatusInfo state;
	public String data;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "data", 12);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.data);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		// Reassigning state here replaces any earlier StatusInfo with the one built from the node,
		// instead of merging into it.
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.data = node.getString(2);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new DataMessage();
	}
}
