/*
 * Clickable frame layout that inflates center_circle_progress into itself, so touches on it are
 * consumed instead of reaching views beneath.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.share.aio.R;

public final class CircleProgressLayout extends FrameLayout {
    public CircleProgressLayout(Context context) {
        super(context);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.center_circle_progress, this);
    }
}
