/*
 * A status cell that shows a cover, a badge for pinned items, and a download icon that switches to
 * its done image when the item's visible flag is set. The view owns an ExposureTracker registered
 * to itself. Window visibility changes are passed to the tracker, and the view's own visibility
 * changes make it check exposure again. When an exposure lasting at least 500 ends, it logs a view
 * event keyed by the item's status key. setData should run first, because data starts null.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ai.vshare.home.sharecenter.status.vmate.stat.ExposureTracker;
import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ViewUtils;
import com.share.aio.R;

/**
 * whatsapp status表项View
 */
public final class StatusItemView extends FrameLayout implements ExposureTracker.ExposureCallback {

    /**
     * 小红点view
     */
    private ImageView newBadgeView;
    /**
     * 封面view
     */
    private ImageView coverView;
    /**
     * 下载view
     */
    private ImageView downloadView;
    /**
     * 视频item
     */
    private StatusItem data;

    ExposureTracker visibilityTracker;

    public StatusItemView(Context ctx) {
        super(ctx);
        inflate(ctx, R.layout.whatsapp_status_item, this);

        coverView = (ImageView) findViewById(R.id.ivCover);
        downloadView = (ImageView) findViewById(R.id.ivDownload);
        newBadgeView = (ImageView) findViewById(R.id.ivNew);
        // Both icons are set here before any data arrives; setData later swaps the download icon
        // for each item.
        newBadgeView.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp_status_item_download_icon_new));
        downloadView.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp_status_item_download_icon));

        // Created and subscribed here; the adapter removes this view as a listener on recycle and
        // adds it back on bind.
        visibilityTracker = new ExposureTracker(this);
        visibilityTracker.addListener(this);
    }

    public final void setData(StatusItem item) {
        // A null item leaves the previous data and images untouched.
        if (null == item) {
            return;
        }

        data = item;

        // The badge uses GONE rather than INVISIBLE, so it takes no layout space when the item is
        // not pinned.
        newBadgeView.setVisibility(item.pinned ? VISIBLE : GONE);
        // 设置默认的封面颜色
        coverView.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.whatsapp_status_item_cover_color)));
        // 下载按钮图片
        downloadView.setImageDrawable(item.visible ? getResources().getDrawable(R.drawable.whatsapp_status_item_download_icon_ok) : getResources().getDrawable(R.drawable.whatsapp_status_item_download_icon));
        // 加载封面
        ViewUtils.loadImage(coverView, item);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Passes the new window visibility to the tracker as it is.
        visibilityTracker.onVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of this view or an ancestor only ask the tracker to check exposure
        // again.
        visibilityTracker.refreshExposure();
    }

    @Override
    public final void onExposureEnd(long validTime) {
        // Shorter exposures are dropped: a validTime of 499 is ignored and 500 is logged; data is
        // null here if setData never ran.
        if (validTime >= 500) {
            StatsReporter.reportActionEvent("1242.status.whatsapp.video", "md5", StatsReporter.buildStatusKey(data));
        }
    }
}
