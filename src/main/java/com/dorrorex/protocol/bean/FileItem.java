/*
 * Describes one file-system entry with seven strings, an int count, a long size and a boolean,
 * laid out in slots 1 to 10. newRootNode declares the slots, parseNode writes each field into its
 * numbered slot, and mergeNode reads them back in the same order.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class FileItem extends JsonBeanLoader {

	public String type;
	public String time;
	public String size;
	public String path;
	public String format;
	public String name;
	/**
	 * isFolder is carried as a string slot, not a boolean, and is separate from hasSub in slot 10.
	 */
	public String isFolder;
	public int fileCount;
	public long lsize;
	public boolean hasSub;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "type", 12);

		root_node.putField(2, "time", 12);

		root_node.putField(3, "size", 12);

		root_node.putField(4, "path", 12);

		root_node.putField(5, "format", 12);

		root_node.putField(6, "name", 12);

		root_node.putField(7, "isFolder", 12);

		root_node.putField(8, "fileCount", 1);

		root_node.putField(9, "lsize", 6);

		root_node.putField(10, "hasSub", 11);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {

		node.setString(1, this.type);

		node.setString(2, this.time);

		node.setString(3, this.size);

		node.setString(4, this.path);

		node.setString(5, this.format);

		node.setString(6, this.name);

		node.setString(7, this.isFolder);

		node.setInt(8, this.fileCount);

		// lsize goes to slot 9 as a long, while size keeps its own string form in slot 3.
		node.setLong(9, this.lsize);

		// The boolean is boxed and written through the generic setValue, unlike the typed setters
		// used for the other slots.
		node.setValue(10, Boolean.valueOf(this.hasSub));

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.type = node.getString(1);

		this.time = node.getString(2);

		this.size = node.getString(3);

		this.path = node.getString(4);

		this.format = node.getString(5);

		this.name = node.getString(6);

		this.isFolder = node.getString(7);

		this.fileCount = node.getInt(8);

		this.lsize = node.getLong(9);

		this.hasSub = node.getFlag();

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new FileItem();
	}

}
