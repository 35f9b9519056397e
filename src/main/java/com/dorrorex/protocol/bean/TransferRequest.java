/*
 * Describes a transfer with an optional status child, an action string, a private name and a
 * repeated list of FileInfo paths in slot 4. newRootNode registers the paths slot with a FileInfo
 * prototype, parseNode appends each path item to it, and mergeNode clears and rebuilds the list
 * from the slot's child count.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;
import java.util.ArrayList;

public final class TransferRequest extends JsonBeanLoader {

	public TransferRequest() {
		paths = new ArrayList<FileInfo>();
	}

	public StatusInfo state;
	public String action;

	/**
	 * Private with no accessor in this class, so it is set only by mergeNode and sent only by
	 * parseNode.
	 */
	private  String name;

	public ArrayList<FileInfo> paths;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "action", 12);


		root_node.putField(3, "name", 12);

		root_node.addField(4, "paths", 3, new FileInfo());

		return root_node;
	}

	@Override
	public final boolean parseNode(ObjectNode node) {
		if (this.state != null) {
			node.encodeWith("state", this.state);
		}

		node.setString(2, this.action);


		node.setString(3, this.name);

		if (this.paths != null) {
			for (FileInfo item : this.paths) {
				node.setChild(4, item);
			}
		}

		return true;
	}

	@Override
	public final boolean mergeNode(ObjectNode node) {
		this.state = (StatusInfo) (new StatusInfo()).getChildMessage(node);

		this.action = node.getString(2);


		this.name = node.getString(3);

		this.paths.clear();
		int paths_count = node.getChildCount(4);
		for (int i = 0; i < paths_count; i++) {
			this.paths.add((FileInfo) (new FileInfo()).getNestedMessage(node, 4, i));
		}

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new TransferRequest();
	}


}
