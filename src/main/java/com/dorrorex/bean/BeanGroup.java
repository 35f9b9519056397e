/*
 * Base for category groups that start expanded, visible and empty; sequence counts the children
 * added through addChild.
 */
package com.dorrorex.bean;

import java.util.ArrayList;

public class BeanGroup extends TransportBean {
    private boolean isExpanded;

    public BeanGroup() {
        this.isExpanded = true;
        this.children = new ArrayList<>();
        this.sequence = 0;
        this.isVisible = true;
    }

    public final void addChild(final TransportBean transportBean) {
        this.children.add(transportBean);
        this.sequence++;
    }
}
