/*
 * Transport record that carries the JunkGroup it belongs to and a type code.
 */
package com.dorrorex.junkclean.group;

import com.dorrorex.bean.TransportBean;

public final class ChildItem extends TransportBean {
    public JunkGroup group;
    public int type;
}
