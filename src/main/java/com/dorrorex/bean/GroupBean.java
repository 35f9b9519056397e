/*
 * Plain transport bean that starts with an empty children list.
 */
package com.dorrorex.bean;

import java.util.ArrayList;

public final class GroupBean extends TransportBean {
    public GroupBean() {
        this.children = new ArrayList<>();
    }
}
