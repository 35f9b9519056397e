/*
 * Describes a file by four private strings in slots 1 to 4. Only path is exposed, through getPath;
 * the others are reachable only through the node round trip of parseNode and mergeNode.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class FileInfo extends JsonBeanLoader {

	private String path;
	private String name;
	private String size;
	private String type;

	/**
	 * Returns null when no path has been merged, otherwise the path text.
	 */
	public final String getPath() {
		return (path == null) ? null : path.toString();
	}

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "path", 12);

		root_node.putField(2, "name", 12);

		root_node.putField(3, "size", 12);

		root_node.putField(4, "type", 12);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {

		node.setString(1, this.path);

		node.setString(2, this.name);

		node.setString(3, this.size);

		node.setString(4, this.type);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.path = node.getString(1);

		this.name = node.getString(2);

		this.size = node.getString(3);

		this.type = node.getString(4);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new FileInfo();
	}
}
