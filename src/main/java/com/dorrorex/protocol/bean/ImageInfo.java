/*
 * Describes one image with thirteen slots, mixing strings, ints for width, height and mid, and a
 * long size. newRootNode declares the slots with their key names, parseNode writes each field into
 * its numbered slot, and mergeNode reads each one back from the same number.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class ImageInfo extends JsonBeanLoader {

	public String format;
	public String size;
	public String path;
	/**
	 * Width and height are ints here, unlike VideoInfo, where they are strings, so values cannot
	 * pass between the two types without conversion.
	 */
	public int width;
	public int height;
	public String name;
	public String date;
	public String dateAdded;
	public String gallery;
	public String folder;
	public int mid;
	public String icon;
	public long lsize;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "format", 12);

		root_node.putField(2, "size", 12);

		root_node.putField(3, "path", 12);

		root_node.putField(4, "width", 1);

		root_node.putField(5, "height", 1);

		root_node.putField(6, "name", 12);

		root_node.putField(7, "date", 12);

		// The key is spelled date_added while the field is dateAdded; parseNode and mergeNode
		// reach it by slot 8, not by name.
		root_node.putField(8, "date_added", 12);

		root_node.putField(9, "gallery", 12);

		root_node.putField(10, "folder", 12);

		root_node.putField(11, "mid", 1);

		root_node.putField(12, "icon", 12);

		root_node.putField(13, "lsize", 6);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {

		node.setString(1, this.format);

		node.setString(2, this.size);

		node.setString(3, this.path);

		node.setInt(4, this.width);

		node.setInt(5, this.height);

		node.setString(6, this.name);

		node.setString(7, this.date);

		node.setString(8, this.dateAdded);

		node.setString(9, this.gallery);

		node.setString(10, this.folder);

		node.setInt(11, this.mid);

		node.setString(12, this.icon);

		// Slot 13 carries the numeric size as a long, beside the string size in slot 2.
		node.setLong(13, this.lsize);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.format = node.getString(1);

		this.size = node.getString(2);

		this.path = node.getString(3);

		this.width = node.getInt(4);

		this.height = node.getInt(5);

		this.name = node.getString(6);

		this.date = node.getString(7);

		this.dateAdded = node.getString(8);

		this.gallery = node.getString(9);

		this.folder = node.getString(10);

		this.mid = node.getInt(11);

		this.icon = node.getString(12);

		this.lsize = node.getLong(13);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new ImageInfo();
	}
}
