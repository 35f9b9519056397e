/*
 * Base for message types that convert between bytes and an ObjectNode tree. Subclasses supply an
 * empty root layout (newRootNode), fill a node from their state (parseNode), and load state from a
 * node (mergeNode). The shared methods here combine these steps. newInstance supplies a fresh
 * object of the same subclass to hold nested messages.
 */
package com.dorrorex.protocol;

public abstract class MessageCodec {
    @Override
    public String toString() {
        ObjectNode root = newRootNode();
        parseNode(root);
        return root.toString();
    }

    public boolean parseFromString(String str) {
        // Uses the platform default charset, which on Android is UTF-8.
        return parseFrom(str.getBytes());
    }

    protected abstract ObjectNode newRootNode();

    protected abstract boolean parseNode(ObjectNode node);

    public abstract boolean parseFrom(byte[] bytes);

    protected abstract boolean mergeNode(ObjectNode node);

    protected abstract MessageCodec newInstance();

    final void setStringField(ObjectNode root, String value) {
        ObjectNode node = newRootNode();
        parseNode(node);
        // The filled node is stored in root under tag 1, with value as its raw value and no name.
        node.tag = 1;
        node.rawValue = value;
        node.name = null;
        root.addItem(node);
    }

    public final MessageCodec getChildMessage(ObjectNode node) {
        ObjectNode child = (ObjectNode) node.getChild(1);
        // Returns null when slot 1 is empty or none of its children has a value. A non-ObjectNode
        // in slot 1 throws ClassCastException.
        if (child == null || !child.hasValue()) {
            return null;
        }
        MessageCodec codec = newInstance();
        codec.mergeNode(child);
        return codec;
    }

    public final MessageCodec getNestedMessage(ObjectNode parent, int arrayField, int index) {
        // Looks up the array by tag and then the item by position. For example, arrayField 3 and
        // index 0 give the first item of the array at slot 3.
        ObjectNode childArray = (ObjectNode) parent.findChild(arrayField);
        ObjectNode item = (ObjectNode) (childArray != null ? childArray.getChild(index) : null);
        if (item == null || !item.hasValue()) {
            return null;
        }
        MessageCodec codec = newInstance();
        codec.mergeNode(item);
        return codec;
    }
}
