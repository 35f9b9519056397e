/*
 * Returns a list typed to whichever TransportBean subtype the caller expects.
 */
package com.ai.vshare.contract;

import com.dorrorex.bean.TransportBean;

import java.util.List;

public interface ItemListProvider {
	<T extends TransportBean> List<T> getItems();
}
