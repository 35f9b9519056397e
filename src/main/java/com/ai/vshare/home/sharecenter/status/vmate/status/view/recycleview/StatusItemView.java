/*
 * Frame-layout card that shows a status item's thumbnail and two action buttons and reports how
 * long it stays on screen. The constructor creates an ExposureTracker for this view and registers
 * the view as its own exposure callback. Window and view visibility changes are passed on to the
 * tracker, and when an exposure ends the card sends a statistics event keyed by its current item.
 * setData should run before an exposure can end, because the report reads the stored item.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ai.vshare.home.sharecenter.status.vmate.stat.ExposureTracker;
import com.ai.vshare.home.sharecenter.status.vmate.stat.ExposureTracker.ExposureCallback;
import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.friends.FriendsFeedItemView;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ViewUtils;

public class StatusItemView extends FrameLayout implements ExposureCallback {
	private StatusItem statusItem;
	protected ItemClickListener callback;
	protected ImageView thumbnail;
	protected View primaryButton;
	protected View secondaryButton;
	protected int itemIndex;
	public ExposureTracker exposureTracker;

	public interface ItemClickListener {
		void onPrimaryClick(StatusItem statusItem);
		void onSecondaryClick(StatusItem statusItem);
	}

	public StatusItemView(Context context, ItemClickListener callback) {
		super(context);
		this.callback = callback;
		exposureTracker = new ExposureTracker(this);
		exposureTracker.addListener(this);
	}

	public void setData(final StatusItem item) {
		this.statusItem = item;
		primaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onSecondaryClick(item);
			}
		});
		secondaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onPrimaryClick(item);
			}
		});
		// Clearing the bitmap first keeps a recycled card from showing the previous item's image
		// while the new one loads.
		thumbnail.setImageBitmap(null);
		ViewUtils.loadImage(thumbnail, item);
	}

	public StatusItem getStatusItem() {
		return statusItem;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		exposureTracker.onVisibilityChanged(visibility);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		exposureTracker.refreshExposure();
	}

	@Override
	public final void onExposureEnd(long exposureDuration) {
		// Exposures shorter than 500 are dropped. The friends-feed subclass reports under its own
		// event name, and both events carry the key built from the stored item.
		if (exposureDuration >= 500L) {
			if (this instanceof FriendsFeedItemView) {
				StatsReporter.reportActionEvent("1242.status_friends.video.card",
						"md5", StatsReporter.buildStatusKey(this.statusItem));
			} else {
				StatsReporter.reportActionEvent("1242.status.video.card", "md5",
						StatsReporter.buildStatusKey(this.statusItem));
			}
		}

	}
}
