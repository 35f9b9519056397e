/*
 * Wraps a status child, a type string, a repeated list of AppInfo children and a path label.
 * newRootNode registers the state and files slots with prototype instances that describe each
 * child's shape. parseNode writes the status by key name and each list item into slot 3, and
 * mergeNode rebuilds the list from slot 3's child count.
 */
package com.dorrorex.protocol.bean;

import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;
import java.util.ArrayList;

public final class AppListResponse extends JsonBeanLoader {

	public String type;
	public AppListResponse() {
		files = new ArrayList<AppInfo>();
	}

	public String pathLabel;

	public StatusInfo state;

	public ArrayList<AppInfo> files;

	@Override
	public final ObjectNode newRootNode() {
		ObjectNode root_node = new ObjectNode("");

		root_node.addField(1, "state", 1, new StatusInfo());

		root_node.putField(2, "type", 12);

		root_node.addField(3, "files", 3, new AppInfo());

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
			for (AppInfo item : this.files) {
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

		// Clearing first makes a merge replace earlier entries instead of appending to them; this
		// relies on files being non-null, which the constructor guarantees.
		this.files.clear();
		int files_count = node.getChildCount(3);
		for (int i = 0; i < files_count; i++) {
			this.files.add((AppInfo) (new AppInfo()).getNestedMessage(node, 3, i));
		}

		this.pathLabel = node.getString(4);

		return true;
	}

	@Override
	public final MessageCodec newInstance() {
		return new AppListResponse();
	}
}
