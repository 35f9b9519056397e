/*
 * An array-valued node whose items are built by copying a template field, so each item added
 * through addNewItem or a scalar putValue starts with the template's shape. Unlike its parent
 * class, it appends items in order instead of placing them at their tag index. copyField makes a
 * deep copy of the items, keeping null slots in place, but it shares the template.
 */
package com.dorrorex.protocol;

import java.util.ArrayList;
import java.util.Iterator;

public final class ArrayNode extends ObjectNode {
    private MessageField template;

    @Override
    protected final Object clone() {
        return copyField();
    }

    ArrayNode(int tag, String name, MessageField template) {
        // Wire type 3 makes isGroup true for every array node. The name argument is stored as the
        // raw value.
        super(tag, name, 3);
        this.template = template;
    }

    public final MessageField addNewItem() {
        MessageField item = this.template.copyField();
        addItem(item);
        return item;
    }

    @Override
    public final void addItem(MessageField child) {
        // Appends whatever the child's tag is, so the item's position is its insertion order.
        this.children.add(child);
    }

    @Override
    protected final MessageField copyField() {
        // The current raw value becomes the copy's name argument. The template reference is
        // shared, not copied.
        ArrayNode field = new ArrayNode(this.tag, getValueAsString(), this.template);
        ArrayList<MessageField> children = new ArrayList();
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            MessageField child = (MessageField) it.next();
            if (child != null) {
                children.add(child.copyField());
            } else {
                children.add(null);
            }
        }
        field.children = children;
        return field;
    }

    final void putValue(int tag, Object value) {
        // A null value is dropped, so setChild with a null message adds nothing.
        if (value != null) {
            MessageField newField;
            // With an object template, the given node itself is added rather than a copy, and
            // value must be an ObjectNode or the cast throws. With a scalar template, a fresh copy
            // carries value.
            if (this.template instanceof ObjectNode) {
                newField = (ObjectNode) value;
            } else {
                newField = this.template.copyField();
                newField.value = value;
            }
            newField.tag = tag;
            addItem(newField);
        }
    }
}
