/*
 * Measures how long a host view stays at least half visible and hands each span's length to
 * registered callbacks. Tracking is open only while onVisibilityChanged has reported VISIBLE and
 * the view is shown. While open, refreshExposure registers for scroll changes, and each change
 * recomputes the visible fraction for every watcher. The view is held weakly; once it is collected
 * the tracker does nothing.
 */
package com.ai.vshare.home.sharecenter.status.vmate.stat;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorrorex.thumb.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ExposureTracker implements ViewTreeObserver.OnScrollChangedListener {
    private List<ExposureWatcher> watchers = new ArrayList<>();
    private WeakReference<View> viewRef;
    private boolean foreground;
    /**
     * True exactly while this tracker is registered as a scroll listener.
     */
    private boolean exposed;

    public ExposureTracker(View host) {
        viewRef = new WeakReference<>(host);
    }

    private View getView() {
        return viewRef.get();
    }

    public final void addListener(ExposureCallback callback) {
        if (callback == null) return;
        for (ExposureWatcher w : watchers) {
            // Every watcher is made with threshold 0.5, so adding the same callback again is a
            // no-op.
            if (0.5f == w.threshold && callback == w.callback) return;
        }
        watchers.add(new ExposureWatcher(callback));
    }

    public final void removeListener(ExposureCallback callback) {
        // Walks backwards so a removal does not skip the next entry; an exposed watcher removed
        // here gets no onExposureEnd.
        int i = watchers.size() - 1;
        while (i >= 0) {
            ExposureWatcher w = watchers.get(i);
            if (w.callback == callback) watchers.remove(i);
            i--;
        }
    }

    public final void onVisibilityChanged(int visibility) {
        foreground = visibility == View.VISIBLE;
        refreshExposure();
    }

    public final void refreshExposure() {
        if (getView() == null) return;
        boolean shouldExpose = foreground && getView().isShown();
        // Returning when nothing changed keeps the scroll listener from being added twice.
        if (exposed == shouldExpose) return;
        exposed = shouldExpose;
        ViewTreeObserver observer = getView().getViewTreeObserver();
        if (shouldExpose) {
            observer.addOnScrollChangedListener(this);
            // A view that is not yet laid out measures as not visible, so a second check is posted
            // to the main thread to run later.
            if (getView().getHeight() == 0 && getView().getWidth() == 0) {
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public final void run() {
                        notifyWatchers();
                    }
                });
            }
        } else {
            observer.removeOnScrollChangedListener(this);
        }
        notifyWatchers();
    }

    @Override
    public final void onScrollChanged() {
        if (!exposed) return;
        notifyWatchers();
    }

    private void notifyWatchers() {
        if (watchers.isEmpty()) return;
        float visibleRatio = computeVisibleRatio();
        for (ExposureWatcher w : watchers) {
            if (w.callback == null) continue;
            // Exposed only while the tracker is open and the fraction reaches the threshold, which
            // -1 never does. Example: a 400-pixel view showing 250 gives 0.625 and starts the
            // timer; showing 150 gives 0.375 and reports the elapsed milliseconds.
            boolean wasExposed = exposed && visibleRatio >= w.threshold;
            if (wasExposed != w.exposed) {
                w.exposed = wasExposed;
                long now = System.currentTimeMillis();
                if (w.exposed) {
                    w.startTime = now;
                } else {
                    w.callback.onExposureEnd(now - w.startTime);
                }
            }
        }
    }

    private float computeVisibleRatio() {
        if (getView() == null) return -1.0f;
        Rect r = new Rect();
        boolean ok = getView().getGlobalVisibleRect(r);
        float visibleH = r.height();
        if (!ok) return -1.0f;
        // -1 marks a missing, hidden or empty view; only vertical coverage counts, against the
        // full height.
        if (r.height() <= 0) return -1.0f;
        return visibleH / (float) getView().getHeight();
    }

    public interface ExposureCallback {
        void onExposureEnd(long duration);
    }

    final class ExposureWatcher {
        float threshold;
        ExposureCallback callback;
        boolean exposed;
        long startTime;

        public ExposureWatcher(ExposureCallback cb) {
            this.callback = cb;
            this.threshold = 0.5f;
        }
    }
}
