/*
 * Like control: an icon-sized FrameLayout stacks a static like icon under a Lottie single-tap
 * animation, with a formatted count label below and the same padding as the icon-count widget.
 * updateLikeState chooses which layer shows: the static icon when not liked, the animation when
 * liked. In the liked state the animation either plays or jumps straight to its last frame. Which
 * one happens depends on the caller's animate flag and the device's animation scale settings.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ViewUtils;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public final class LikeButton extends LinearLayout {
    private TextView countView;
    private LottieAnimationView likeAnimation;
    private FrameLayout container;
    private ImageView iconView;

    public LikeButton(Context context) {
        super(context);
        Context ctx = getContext();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = CommonUtils.dpToPx(10.0f);
        int vPadding = CommonUtils.dpToPx(7.0f);
        setPadding(padding, vPadding, padding, vPadding);

        int iconSize = (int) getResources().getDimension(R.dimen.wa_status_play_detail_icon_size);
        // Both layers share the same size and are added in this order, so the animation is drawn
        // above the icon whenever both are visible.
        container = new FrameLayout(ctx);
        addView(container, new ViewGroup.LayoutParams(iconSize, iconSize));
        iconView = new ImageView(ctx);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.iflow_v_feed_like));
        container.addView(iconView, new ViewGroup.LayoutParams(iconSize, iconSize));
        likeAnimation = new LottieAnimationView(ctx);
        // Lottie loads this path from the app's assets.
        likeAnimation.setAnimation("lottie/v_feed_like/default/single_tap_like.json");
        container.addView(likeAnimation, new ViewGroup.LayoutParams(iconSize, iconSize));

        countView = ViewUtils.createTextView(ctx);
        addView(countView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void setIconImage(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public final void setCount(int count) {
        countView.setText(ViewUtils.formatCount(count));
    }

    public final void updateLikeState(boolean liked, boolean animate) {
        if (liked) {
            iconView.setVisibility(GONE);
            likeAnimation.setVisibility(VISIBLE);
            LottieAnimationView animationView = likeAnimation;
            if (animationView != null) {
                // Cancelling first means each liked call starts from a stopped animation.
                if (animationView.isAnimating()) {
                    animationView.cancelAnimation();
                }
                Context context = animationView.getContext();
                if (animate) {
                    // Only play the animation when the system animation scales are not turned off
                    boolean animationsEnabled = false;
                    if (context != null) {
                        // API 17 and up read the global setting, API 16 reads the older System
                        // entry, and anything lower counts as scale 1.0, meaning enabled.
                        float durationScale = Build.VERSION.SDK_INT >= 17
                                ? Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale",
                                1.0f)
                                : Build.VERSION.SDK_INT == 16
                                ? Settings.System.getFloat(context.getContentResolver(), "animator_duration_scale",
                                1.0f) : 1.0f;
                        float transitionScale = Settings.System.getFloat(context.getContentResolver(),
                                "transition_animation_scale", 1.0f);
                        // If either scale is 0, the flag stays false and the button shows the end
                        // frame instead of playing.
                        if (durationScale != 0.0f && transitionScale != 0.0f) {
                            animationsEnabled = true;
                        }
                    }
                    if (animationsEnabled) {
                        animationView.playAnimation();
                        return;
                    }
                }
                // Reached when animate is false or the scales disable animation: progress 1.0
                // shows the final liked frame without playing it.
                animationView.setProgress(1.0f);
            }
        } else {
            // Hiding the animation view here also hides whatever frame it was left on.
            iconView.setVisibility(VISIBLE);
            likeAnimation.setVisibility(GONE);
        }
    }
}
