/*
 * Wraps MusicInfo entries with an optional status child, a type and a path label. newRootNode
 * registers slot 3 as repeated MusicInfo children, parseNode appends each track to it, and
 * mergeNode rebuilds the list from that slot's child count.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;
import java.util.ArrayList;

public final class MusicListResponse extends JsonBeanLoader {

	public String type;
	public String pathLabel;

	public MusicListResponse() {
		files = new ArrayList<MusicInfo>();
	}

	public StatusInfo state;

	public ArrayList<MusicInfo> files;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "type", 12);

		root_node.addField(3, "files", 3, new MusicInfo());

		root_node.putField(4, "pathLabel", 12);

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.type);

		if (this.files != null) {
			for (MusicInfo item : this.files) {
				node.setChild(3, item);
			}
		}

		node.setString(4, this.pathLabel);

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.type = node.getString(2);

		this.files.clear();
		int files_count = node.getChildCount(3);
		// Each index from 0 to count minus one gets a fresh MusicInfo filled from the i-th child
		// of slot 3, so list order follows the node's child order; a count of 0 leaves the list
		// empty.
		for (int i = 0; i < files_count; i++) {
			this.files.add((MusicInfo) (new MusicInfo()).getNestedMessage(node, 3, i));
		}

		this.pathLabel = node.getString(4);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new MusicListResponse();
	}
}
