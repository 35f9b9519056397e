/*
 * Groups FileItem entries under a type string with an optional status child. newRootNode registers
 * slot 3 as a repeated child with a FileItem prototype, parseNode appends each list item to that
 * slot, and mergeNode rebuilds the list from the slot's child count.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;
import java.util.ArrayList;

public final class FileGroupResponse extends JsonBeanLoader {
	public FileGroupResponse() {
		files = new ArrayList<FileItem>();
	}

	public StatusInfo state;
	public String type;

	public ArrayList<FileItem> files;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "type", 12);

		root_node.addField(3, "files", 3, new FileItem());

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.type);

		if (this.files != null) {
			for (FileItem item : this.files) {
				node.setChild(3, item);
			}
		}

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.type = node.getString(2);

		// Clearing before the loop means a merge yields exactly the node's items: a node with two
		// children leaves a list of size two, whatever the list held before.
		this.files.clear();
		int files_count = node.getChildCount(3);
		for (int i = 0; i < files_count; i++) {
			this.files.add((FileItem) (new FileItem()).getNestedMessage(node, 3, i));
		}

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new FileGroupResponse();
	}
}
