/*
 * Lists ImageInfo entries for a folder, along with an optional status child, a type, a folder id,
 * a path label and an integer index. newRootNode registers slot 3 as repeated ImageInfo children.
 * parseNode writes every field and appends each image to that slot, and mergeNode clears and
 * refills the list from the node's child count.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;
import java.util.ArrayList;

public final class FolderListResponse extends JsonBeanLoader {

	public FolderListResponse() {
		files = new ArrayList<ImageInfo>();
	}

	public String folderId;
	/**
	 * Written to slot 6 as an int; an instance that never sets it sends Java's default of 0.
	 */
	public int newIndex;

	public String pathLabel;
	public String type;

	public StatusInfo state;

	public ArrayList<ImageInfo> files;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "type", 12);

		root_node.addField(3, "files", 3, new ImageInfo());

		root_node.putField(4, "folderId", 12);

		root_node.putField(5, "pathLabel", 12);

		root_node.putField(6, "newIndex", 1);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.type);

		if (this.files != null) {
			for (ImageInfo item : this.files) {
				node.setChild(3, item);
			}
		}

		node.setString(4, this.folderId);

		node.setString(5, this.pathLabel);

		node.setInt(6, this.newIndex);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.type = node.getString(2);

		// files must be non-null here: parseNode tolerates a null list, but mergeNode calls clear
		// directly and relies on the constructor's empty list.
		this.files.clear();
		int files_count = node.getChildCount(3);
		for (int i = 0; i < files_count; i++) {
			this.files.add((ImageInfo) (new ImageInfo()).getNestedMessage(node, 3, i));
		}

		this.folderId = node.getString(4);

		this.pathLabel = node.getString(5);
		this.newIndex = node.getInt(6);
		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new FolderListResponse();
	}
}
