/*
 * Selects or clears all items, reports selected and total counts, redraws selection.
 */
package com.ai.vshare.contract;

public interface SelectableView {
	void setAllSelected(boolean selected);

	int getSelectedCount();

	int getTotalCount();

	void refreshSelection();
}
