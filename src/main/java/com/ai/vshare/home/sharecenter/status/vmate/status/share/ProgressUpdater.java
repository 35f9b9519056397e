package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.share.aio.R;

/**
 * Writes one percentage value into the progress dialog's bar and its text label. It touches views,
 * so callers run it on the main thread, either directly or by posting it. Example: progress 25
 * sets the bar to 25 and the label to "25%".
 */
final class ProgressUpdater implements Runnable {
  final Dialog dialog;
  final ShareDownloader downloader;
  final int progress;

  ProgressUpdater(ShareDownloader downloader, Dialog dialog, int progress) {
    this.downloader = downloader;
    this.dialog = dialog;
    this.progress = progress;
  }

  @Override
  public final void run() {
    ProgressBar progressBar = (ProgressBar) this.dialog.findViewById(R.id.progressBar1);
    progressBar.setProgress(this.progress);
    TextView txtProgress = (TextView) this.dialog.findViewById(R.id.tvProgressText);
    txtProgress.setText(new StringBuilder().append(this.progress).append("%").toString());
  }
}
