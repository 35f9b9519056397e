/*
 * Describes one audio track as eight strings, an int mid and a long size in slots 1 to 10.
 * newRootNode declares the layout, parseNode copies each field into its numbered slot, and
 * mergeNode copies each slot back. Adding a field therefore means touching all three methods with
 * the same number.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;

public final class MusicInfo extends JsonBeanLoader {

	public String type;
	public String time;
	public String size;
	public String path;
	public String artist;
	public String format;
	public String name;
	public String album;
	/**
	 * Stored in slot 9 as an int; like the other primitive fields, it is 0 when the instance is
	 * sent before being set.
	 */
	public int mid;
	public long lsize;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.putField(1, "type", 12);

		root_node.putField(2, "time", 12);

		root_node.putField(3, "size", 12);

		root_node.putField(4, "path", 12);

		root_node.putField(5, "artist", 12);

		root_node.putField(6, "format", 12);

		root_node.putField(7, "name", 12);

		root_node.putField(8, "album", 12);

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

		node.setString(5, this.artist);

		node.setString(6, this.format);

		node.setString(7, this.name);

		node.setString(8, this.album);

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

		this.artist = node.getString(5);

		this.format = node.getString(6);

		this.name = node.getString(7);

		this.album = node.getString(8);

		this.mid = node.getInt(9);

		// lsize is read as a long from slot 10 and is independent of the string size read from
		// slot 3.
		this.lsize = node.getLong(10);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new MusicInfo();
	}
}
