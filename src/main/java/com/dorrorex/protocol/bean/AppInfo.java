/*
 * Describes one application entry as seven string slots and one long slot. newRootNode lays out
 * slots 1 to 8 with their key names, parseNode writes the fields into a node in that order, and
 * mergeNode reads them back by the same numbers.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class AppInfo extends JsonBeanLoader {

	public String type;
	public String name;
	public String size;
	public String pkg;
	public String installTime;
	public String path;
	public String ver;
	/**
	 * Numeric size held in slot 8, separate from the string size in slot 3; the two are written
	 * and read independently, so nothing keeps them in step.
	 */
	public long lsize;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "type", 12);

		root_node.putField(2, "name", 12);

		root_node.putField(3, "size", 12);

		root_node.putField(4, "pkg", 12);

		root_node.putField(5, "installTime", 12);

		root_node.putField(6, "path", 12);

		root_node.putField(7, "ver", 12);

		root_node.putField(8, "lsize", 6);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {

		node.setString(1, this.type);

		node.setString(2, this.name);

		node.setString(3, this.size);

		node.setString(4, this.pkg);

		node.setString(5, this.installTime);

		node.setString(6, this.path);

		node.setString(7, this.ver);

		node.setLong(8, this.lsize);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.type = node.getString(1);
		this.name = node.getString(2);
		this.size = node.getString(3);
		this.pkg = node.getString(4);
		this.installTime = node.getString(5);
		this.path = node.getString(6);
		this.ver = node.getString(7);
		this.lsize = node.getLong(8);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new AppInfo();
	}
}
