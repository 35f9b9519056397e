/*
 * Turns the file manager screen into a folder picker. onSetup runs the parent setup, relabels the
 * bottom bar with the cancel and ok strings, keeps its left text visible without an edit state,
 * and hides the search button. It installs a listener whose expand and collapse both finish the
 * activity and log two stat events. resetBottomView and refreshSelection keep the bottom bar
 * shown. onBackPressed first closes a helper dialog, then leaves mode 1, and only then lets the
 * activity close.
 */
package com.ai.vshare.filemanager.folderchoice;

import android.os.Bundle;
import android.view.View;

import com.ai.vshare.contract.PanelController;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.filemanager.FileManagerActivity;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.StatLogger;

public class FolderChoiceActivity extends FileManagerActivity {
    @Override
    public final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        this.bottomView.setLeftTextView(getString(R.string.cancel));
        this.bottomView.setRightTextView(getString(R.string.ok));
        this.bottomView.setWithoutEditState(true);
        this.bottomView.setLeftTextShowAlaways(true);
        this.bottomView.setBottomViewListener(new PanelController() {
            @Override
            public final void show() {
            }

            @Override
            public final void expand() {
                // finish() only schedules the close, so fragment is still readable for the page
                // and tab ids logged next; collapse repeats the same three steps.
                FolderChoiceActivity.this.finish();
                StatLogger.logFuncInfil("2", FolderChoiceActivity.this.fragment.getCurrentPageId(), "20");
                StatLogger.logFileEdit(FolderChoiceActivity.this.fragment.getCurrentPageId(), FolderChoiceActivity.this.fragment.getCurrentTabId());
            }

            @Override
            public final void collapse() {
                FolderChoiceActivity.this.finish();
                StatLogger.logFuncInfil("2", FolderChoiceActivity.this.fragment.getCurrentPageId(), "20");
                StatLogger.logFileEdit(FolderChoiceActivity.this.fragment.getCurrentPageId(), FolderChoiceActivity.this.fragment.getCurrentTabId());
            }

            @Override
            public final void hide() {
            }
        });
        this.searchButton.setVisibility(View.GONE);
    }

    @Override
    public final void resetBottomView() {
        this.bottomView.setVisibility(View.VISIBLE);
        // Mode 0 is the state in which onBackPressed closes the screen instead of switching mode.
        this.mode = 0;
    }

    @Override
    public final void refreshSelection() {
        // A selection change re-shows the bottom options rather than entering an edit state.
        showBottomOptions();
    }

    @Override
    public void onBackPressed() {
        // A dialog shown through DialogHelper takes the back press first, and nothing else happens
        // on that press.
        if (DialogHelper.isShowing) {
            DialogHelper.dismissDialog();
            return;
        }
        // While this.dialog exists and reports ready, the back press is ignored.
        if (this.dialog == null || !this.dialog.isReady()) {
            // In mode 1 with no active transfer connection, back returns to mode 0; with a
            // connection, the screen closes.
            if (this.mode == 1 && !TransferManager.getInstance().connected) {
                changeMode(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Empty override: pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
