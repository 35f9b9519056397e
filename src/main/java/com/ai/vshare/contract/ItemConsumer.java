/*
 * Accepts a list of any TransportBean subtype from the caller.
 */
package com.ai.vshare.contract;

import com.dorrorex.bean.TransportBean;

import java.util.List;

public interface ItemConsumer {
	<T extends TransportBean> void setItems(List<T> items);
}
