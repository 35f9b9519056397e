/*
 * Keeps one process-wide table from request code to a waiting callback. startForResult launches an
 * activity and registers the callback under that code. dispatchResult is meant to be fed from an
 * activity's result hook: it looks the entry up, drops it unless persistent, and calls it,
 * filtered by okOnly.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public final class ActivityResultRouter {
  private static final ActivityResultRouter instance = new ActivityResultRouter();

  private SparseArray<PendingResult> pendingResults = new SparseArray<>();

  public static ActivityResultRouter getInstance() {
    return instance;
  }

  private ActivityResultRouter() {
  }

  public final void startForResult(Activity activity, Intent intent, ResultCallback callback) {
    // Every launch uses the fixed request code 520, so a second call before the first result
    // arrives replaces the earlier callback.
    activity.startActivityForResult(intent, 520);
    pendingResults.put(520, new PendingResult(callback));
  }

  public final void dispatchResult(int requestCode, int resultCode) {
    PendingResult pending = pendingResults.get(requestCode);

    if (pending != null) {
      // The constructor leaves persistent false, so each entry is one-shot: it is removed before
      // its callback runs and a repeated result with the same code finds nothing.
      if (!pending.persistent) {
        pendingResults.remove(requestCode);
      }
      // -1 is Activity.RESULT_OK
      if (!pending.okOnly || resultCode == -1) {
        pending.callback.onResult(requestCode, resultCode);
      }
    }
  }

  public interface ResultCallback {
    void onResult(int requestCode, int resultCode);
  }

  static final class PendingResult {
    boolean persistent;
    boolean okOnly;
    ResultCallback callback;
    private PendingResult(ResultCallback callback) {
      this.callback = callback;
      this.okOnly = false;
      this.persistent = false;
    }
  }
}
