/*
 * Image view that shows a LoadingDrawable. The renderer is chosen from the first attribute of the
 * statusLoadingView styleable: 0 for the TV animation, 1 for the circle, 2 for the simple circle,
 * and the TV animation for any other value. The animation starts on attach while the view is
 * visible and whenever the view is made visible. It stops on detach and whenever the view is
 * hidden or gone. setLoadingRenderer swaps in a new drawable, which starts at the next attach or
 * visibility change.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ai.vshare.ResourceIds;

/**
 * 加载指示器
 */

public class LoadingView extends ImageView {

    private LoadingDrawable drawable;

    public LoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        try {
            // If anything in this block throws, the exception is swallowed and drawable stays
            // null, so the start and stop calls below become no-ops.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.statusLoadingView);
            LoadingRenderer loadingRenderer;
            // Index 0 is the styleable's first attribute; when it is absent, the TV animation is
            // used.
            switch (typedArray.getInt(0, LoadingView.TV_LOADING)) {
                case LoadingView.TV_LOADING:
                    loadingRenderer = new TvLoadingRenderer(context);
                    break;
                case LoadingView.CIRCLE_LOADING:
                    loadingRenderer = new CircleLoadingRenderer(context);
                    break;
                case LoadingView.SIMPLE_CIRCLE_LOADING:
                    loadingRenderer = new SimpleCircleLoadingRenderer(context);
                    break;
                default:
                    loadingRenderer = new TvLoadingRenderer(context);
                    break;
            }
            setLoadingRenderer(loadingRenderer);
            typedArray.recycle();
        } catch (Exception ignore) {}
    }

    public void setLoadingRenderer(LoadingRenderer loadingRenderer) {
        // Each call wraps the renderer in a fresh drawable and does not start it.
        drawable = new LoadingDrawable(loadingRenderer);
        setImageDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while hidden does not animate until setVisibility(VISIBLE) is called.
        if (drawable != null && getVisibility() == VISIBLE) {
            drawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Within this class the animation is started here and on attach. LoadingRenderer.start ignores
        // repeat calls while it is running.
        if (visibility == VISIBLE) {
            if (this.drawable != null && getVisibility() == VISIBLE) {
                this.drawable.start();
            }
        } else {
            // Covers both INVISIBLE and GONE.
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    /**
     * These constants must match the integer values of the layout attribute read in the
     * constructor.
     */
    private static final int TV_LOADING = 0;
    private static final int CIRCLE_LOADING = 1;
    private static final int SIMPLE_CIRCLE_LOADING = 2;
}
