/*
 * Full-screen overlay that guides the user to swipe: a transparent mask fills the frame, and a
 * centred vertical column shows an up-arrow Lottie animation, white tip text and a down-arrow
 * animation. The mask, column, arrows and dismiss listener are public. This lets the dismissal
 * handlers stop the arrows, animate the mask and column away, and then call dismissListener.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public final class SwipeGuideView extends FrameLayout {
    public View maskView;
    public LinearLayout contentLayout;
    public LottieAnimationView upArrowView;
    private TextView tipText;
    public LottieAnimationView downArrowView;
    public DismissListener dismissListener;

    public SwipeGuideView(Context context) {
        super(context);
        maskView = new View(getContext());
        // Color 0 is fully transparent; the view still fills the frame so the dismissal alpha
        // animation has something to run on.
        maskView.setBackgroundColor(0);
        addView(maskView, new FrameLayout.LayoutParams(-1, -1));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);

        upArrowView = new LottieAnimationView(context);
        // Each arrow loads its animation JSON and its bitmap images from separate asset folders.
        upArrowView.setAnimation("lottie/ucshowguide_arrowup/data.json");
        upArrowView.setImageAssetsFolder("lottie/ucshowguide_arrowup/images");
        LinearLayout.LayoutParams upParam = new LinearLayout.LayoutParams(CommonUtils.dpToPx(44.0f), CommonUtils.dpToPx(122.0f));
        contentLayout.addView(upArrowView, upParam);

        tipText = new TextView(context);
        tipText.setText(getResources().getString(R.string.player_guild_view_tips));
        tipText.setTextColor(getResources().getColor(R.color.default_white));
        // Unit 0 is pixels, so the size passed is the pixel value converted from 16 dp.
        tipText.setTextSize(0, (float) CommonUtils.dpToPx(16.0f));
        LinearLayout.LayoutParams tipParam = new LinearLayout.LayoutParams(-2, -2);
        // 16 dp above the tip and 8 dp below it separate the text from the arrows.
        tipParam.setMargins(0, CommonUtils.dpToPx(16.0f), 0, CommonUtils.dpToPx(8.0f));
        contentLayout.addView(tipText, tipParam);

        downArrowView = new LottieAnimationView(context);
        downArrowView.setAnimation("lottie/ucshowguide_arrowdown/data.json");
        downArrowView.setImageAssetsFolder("lottie/ucshowguide_arrowdown/images");
        LinearLayout.LayoutParams downParam = new LinearLayout.LayoutParams(CommonUtils.dpToPx(44.0f), CommonUtils.dpToPx(122.0f));
        contentLayout.addView(downArrowView, downParam);

        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(-2, -2);
        contentParam.gravity = Gravity.CENTER;
        addView(contentLayout, contentParam);
    }

    public interface DismissListener {
        void onDismissed();
    }
}
