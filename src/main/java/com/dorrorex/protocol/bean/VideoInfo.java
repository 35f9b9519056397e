/*
 * Describes one video as eight strings, an int mid and a long size in slots 1 to 10; newRootNode
 * fixes the layout, parseNode copies the fields into their slots, and mergeNode copies them back
 * by the same numbers.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class VideoInfo extends JsonBeanLoader {

	public String type;
	public String time;
	public String size;
	public String path;
	/**
	 * Width and height are strings here, bound to slots 5 and 6 with setString and getString,
	 * unlike the int dimensions in ImageInfo.
	 */
	public String width;
	public String height;
	public String name;
	public String format;
	public int mid;
	public long lsize;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "type", 12);

		root_node.putField(2, "time", 12);

		root_node.putField(3, "size", 12);

		root_node.putField(4, "path", 12);

		root_node.putField(5, "width", 12);

		root_node.putField(6, "height", 12);

		root_node.putField(7, "name", 12);

		root_node.putField(8, "format", 12);

		root_node.putField(9, "mid", 1);

		root_node.putField(10, "lsize", 6);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {

		node.setString(1, this.type);

		node.setString(2, this.time);

		node.setString(3, this.size);

		node.setString(4, this.path);

		node.setString(5, this.width);

		node.setString(6, this.height);

		node.setString(7, this.name);

		node.setString(8, this.format);

		node.setInt(9, this.mid);

		node.setLong(10, this.lsize);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.type = node.getString(1);

		this.time = node.getString(2);

		this.size = node.getString(3);

		this.path = node.getString(4);

		this.width = node.getString(5);

		this.height = node.getString(6);

		this.name = node.getString(7);

		this.format = node.getString(8);

		// mid travels through setInt and getInt on slot 9, so changing its type means changing
		// both calls and the declaration in newRootNode together.
		this.mid = node.getInt(9);

		this.lsize = node.getLong(10);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new VideoInfo();
	}
}
