/*
 * Gives access to a FileManagerBottomView instance held by the implementer.
 */
package com.ai.vshare.contract;

import com.ai.vshare.home.sharecenter.local.folderopen.FileManagerBottomView;

public interface BottomViewProvider {
	FileManagerBottomView getBottomView();
}
