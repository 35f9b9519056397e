/*
 * Queries edit mode and reacts to entering, leaving, deleting and selecting all.
 */
package com.ai.vshare.contract;

public interface EditModeController {
	boolean isEditMode();

	void onExitEditMode();

	void onEnterEditMode();

	void onDelete();

	void onSelectAll();
}
