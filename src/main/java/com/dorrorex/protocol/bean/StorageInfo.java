/*
 * Reports storage figures as a model string and two long values, total and available, alongside an
 * optional status child. newRootNode declares slots 2 to 4 for the plain fields, parseNode writes
 * them, and mergeNode reads them back by number.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class StorageInfo extends JsonBeanLoader {

	public StatusInfo state;

	public String model;
	/**
	 * Both values are written and read as plain longs; the class applies no relation between total
	 * and available.
	 */
	public long total;
	public long available;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "model", 12);

		root_node.putField(3, "total", 6);

		root_node.putField(4, "available", 6);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.model);

		node.setLong(3, this.total);

		node.setLong(4, this.available);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.model = node.getString(2);

		this.total = node.getLong(3);

		this.available = node.getLong(4);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new StorageInfo();
	}
}
