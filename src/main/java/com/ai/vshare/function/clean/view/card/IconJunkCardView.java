/*
 * Card that shows a row of file icons for the items of a junk entry, on top of the title,
 * description and action text handled by JunkCardView. bindData rebuilds the icon row from scratch
 * each time it is called. For type 6 cards, performAction first checks usage-stats access; if
 * access is missing, it shows a dialog that can open the system settings and sets
 * usageAccessPending. onWindowFocusChanged later reads and clears that flag to report whether
 * access was granted on return, and setActionText turns a type 6 card with badgeCount 1 into an
 * inert searching state.
 */
package com.ai.vshare.function.clean.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.function.clean.category.CleanCardItem;
import com.ai.vshare.util.FileIconLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.AppContext;
import com.dorrorex.junkclean.util.FileInfoFactory;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.util.CommonUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 含图标的清理条目View
 */
public class IconJunkCardView extends JunkCardView implements View.OnClickListener {
    /**
     * Holds the generated icon views; it is looked up in onFinishInflate, so bindData must not run
     * before inflation finishes.
     */
    private LinearLayout iconContainer;

    public IconJunkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconContainer = (LinearLayout) findViewById(R.id.icon_container);
    }

    @Override
    public final void bindData(CleanCardItem junkData) {
        super.bindData(junkData);

        // Clearing first stops icons from a previously bound item from piling up when this view is
        // bound again.
        iconContainer.removeAllViews();

        if (junkData.junkInfo != null) {
            CopyOnWriteArrayList<TransportBean> list = (CopyOnWriteArrayList<TransportBean>) junkData.junkInfo.items;

            // Counts items with a non-negative fileType; negative ones are skipped below and never
            // shown, so the overflow count is based on this number rather than on list.size().
            int validCount = 0;
            for (TransportBean bean : list) {
                if (bean.fileType >= 0) {
                    validCount++;
                }
            }

            for (int i = 0; i < list.size(); i++) {
                TransportBean item = list.get(i);
                if (item.fileType < 0) {
                    continue;
                }

                // The child count doubles as the slot index because each shown item adds exactly
                // one child, either a plain icon or an overlay frame.
                int childCount = iconContainer.getChildCount();
                /**
                 * 子View数量在这里必须小于5
                 */
                if (childCount >= 5) {
                    break;
                }

                /**
                 * 子构造一个叠层View
                 */
                if (childCount >= 4 && validCount > 5) {
                    int hasHideCount = validCount - 5;
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    iconContainer.addView(frameLayout, getIconItemParams());

                    ImageView imageView = getIconImageView();
                    // Darkens the icon under the label by drawing the black_50 colour over the
                    // image.
                    imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.black_50), PorterDuff.Mode.SRC_ATOP));

                    TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    textView.setTextColor(0xFFFFFFFF);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    frameLayout.addView(imageView, layoutParams);
                    frameLayout.addView(textView, layoutParams);

                    FileIconLoader.show(imageView, item, null, false);

                    // Capped at 99, so 150 valid items show "+99".
                    textView.setText("+" + String.valueOf(Math.min(99, hasHideCount)));

                } else {

                    ImageView imageView = getIconImageView();
                    iconContainer.addView(imageView, getIconItemParams());

                    FileIconLoader.show(imageView, item, null, false);

                }
            }
        }
    }

    /**
     * Each call builds a new rounded, centre-cropped image with a 5dp corner radius; the caller
     * adds it to a layout.
     */
    private ImageView getIconImageView() {
        RoundedImageView elephantImageView = new RoundedImageView(getContext());
        elephantImageView.setCornerRadius(CommonUtils.dpToPx(5));
        elephantImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return elephantImageView;
    }

    /**
     * Gives 52dp square slots, vertically centred, with a 9dp left margin before every icon,
     * including the first.
     */
    private LinearLayout.LayoutParams getIconItemParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                CommonUtils.dpToPx(52),
                CommonUtils.dpToPx(52));

        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = CommonUtils.dpToPx(9);
        return layoutParams;
    }

    /**
     * Set only when the user confirms the usage-access dialog, and cleared only in
     * onWindowFocusChanged.
     */
    boolean usageAccessPending = false;

    @Override
    protected final void performAction() {
        // 未使用应用卡片需要使用情况访问权限
        if (junkData.type == 6) {
            boolean hasPermission = FileInfoFactory.hasUsageStatsPermission(getContext());
            if (!hasPermission) {
                DialogHelper.showDialog(19, BaseActivity.getCurrentActivity(), new DialogHelper.Adapter() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        StatsReporter.reportAuth("app", 0);
                    }

                    @Override
                    public boolean shouldConfirm() {
                        StatsReporter.reportAuth("app", 1);
                        usageAccessPending = true;
                        // The settings screen is started only on Lollipop and later, while the
                        // flag is set regardless. A failed start is swallowed so the dialog can
                        // still finish through super.shouldConfirm.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                AppContext.getAppContext().startActivity(intent);
                            } catch (Exception ignore) {
                            }
                        }
                        return super.shouldConfirm();
                    }
                });
                return;
            }
        }
        StatsReporter.reportHome(cardTypeName(junkData.type));
        openDetail(junkData);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus after the settings screen is the cue to re-check; clearing the flag
        // first makes the check run once per confirmation.
        if (usageAccessPending && hasWindowFocus) {
            usageAccessPending = false;
            boolean hasPermission = FileInfoFactory.hasUsageStatsPermission(getContext());
            if (hasPermission) {
                StatsReporter.reportAuth("app", 2);
            }
        }
    }

    @Override
    public void setActionText(CleanCardItem junkData) {
        // bindData has already registered the click listener and shown the arrow before calling
        // this, so clearing the listener and hiding the arrow here override those steps for this
        // card.
        if (junkData.type == 6 &&
                junkData.badgeCount == 1) {
            setOnClickListener(null);
            if (actionButton != null) {
                actionButton.setText(getResources().getString(R.string.searching));
            }

            if (arrowView != null) {
                arrowView.setVisibility(GONE);
            }

        } else {
            super.setActionText(junkData);
        }
    }

}
