/*
 * Circle loading renderer that adds no behaviour to CircleLoadingRenderer; the view picks it for
 * attribute value 2.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview;

import android.content.Context;

/**
 * 圆圈加载指示器
 */
public final class SimpleCircleLoadingRenderer extends CircleLoadingRenderer {

    public SimpleCircleLoadingRenderer(Context context) {
        super(context);
    }
}
