/*
 * Holds a client's session and identity strings plus an optional status child, each bound to a
 * numbered slot that newRootNode declares, parseNode writes and mergeNode reads.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class ClientInfo extends JsonBeanLoader {

	public StatusInfo state;

	public String sessionId;
	public String name;

	/**
	 * The four os and browser fields have no accessor in this class, so here they are set only by
	 * mergeNode and read only by parseNode.
	 */
	private String osName;
	private String osVersion;
	private String browserName;
	private String browserVersion;

	public String userId;
	public String clientUserId;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "sessionId", 12);

		root_node.putField(3, "name", 12);

		root_node.putField(4, "osName", 12);

		root_node.putField(5, "osVersion", 12);

		root_node.putField(6, "browserName", 12);

		root_node.putField(7, "browserVersion", 12);

		root_node.putField(8, "userId", 12);

		root_node.putField(9, "clientUserId", 12);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		// A null state leaves the status slot unwritten; the slot is filled by the key name
		// "state" rather than by its number.
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.sessionId);

		node.setString(3, this.name);

		node.setString(4, this.osName);

		node.setString(5, this.osVersion);

		node.setString(6, this.browserName);

		node.setString(7, this.browserVersion);

		node.setString(8, this.userId);

		node.setString(9, this.clientUserId);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		// State is reassigned from a new StatusInfo's getChildMessage result, so any earlier state
		// object is dropped rather than updated.
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.sessionId = node.getString(2);

		this.name = node.getString(3);

		this.osName = node.getString(4);

		this.osVersion = node.getString(5);

		this.browserName = node.getString(6);

		this.browserVersion = node.getString(7);

		this.userId = node.getString(8);

		this.clientUserId = node.getString(9);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new ClientInfo();
	}
}
