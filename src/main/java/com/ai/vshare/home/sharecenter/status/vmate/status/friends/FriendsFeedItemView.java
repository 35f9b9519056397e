/*
 * Builds and fills one card of the friends status feed. The constructor inflates the card layout,
 * gives the cover container and thumbnail a fixed height from a dimension resource, and sets the
 * button labels, icons and colours. It also stores two candidate cover widths: portraitWidth,
 * equal to that height, and itemIndex, the screen width less two insets. setData then shows a
 * relative date and, when the item's duration and position are both positive, uses their ratio to
 * pick one of the two widths for the thumbnail. The mask overlay is then sized to match.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.friends;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.StatusItemView;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public final class FriendsFeedItemView extends StatusItemView {

    /**
     * Narrow cover width; set equal to the card height, so a cover using it is square.
     */
    protected int portraitWidth;
    protected TextView dateText;

    /**
     * Overlay that setData resizes to exactly the thumbnail's width and height.
     */
    private View maskView;

    public FriendsFeedItemView(Context context, ItemClickListener clickListener) {
        super(context, clickListener);
        inflate(context, R.layout.feed_status_item, this);
        // A card spans the list's width (the list's default is to wrap the content).
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        maskView = findViewById(R.id.viewMask);
        dateText = findViewById(R.id.tvDate);
        thumbnail = findViewById(R.id.ivCover);

        // The rounded container and the thumbnail get the same fixed height, so the cover fills
        // the card vertically whichever width setData picks later.
        View containerView = findViewById(R.id.roundFrameLayout);
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        int height = (int) getResources().getDimension(R.dimen.status_ugc_item_view_height);
        layoutParams.height = height;

        containerView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams coverParams = thumbnail.getLayoutParams();
        coverParams.height = height;
        thumbnail.setLayoutParams(coverParams);

        // These two buttons are fields inherited from StatusItemView; each one's label and icon
        // are looked up inside that button's own subtree.
        primaryButton = findViewById(R.id.download_btn);
        secondaryButton = findViewById(R.id.whatsapp_btn);

        TextView downloadButton = primaryButton.findViewById(R.id.tvDownload);
        TextView shareButton = secondaryButton.findViewById(R.id.tvWhatsApp);
        ImageView playBtn = findViewById(R.id.ivPlay);
        playBtn.setImageDrawable(getResources().getDrawable(R.drawable.wastatus_play));
        dateText.setTextColor(getResources().getColor(R.color.default_gray50));

        int buttonTextColor = getResources().getColor(R.color.default_gray);
        downloadButton.setText(getResources().getString(R.string.download_tab_name_dwonload));
        downloadButton.setTextColor(buttonTextColor);
        shareButton.setText(getResources().getString(R.string.status_share));
        shareButton.setTextColor(buttonTextColor);

        ImageView downloadIcon = primaryButton.findViewById(R.id.download_btn_icon);
        downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.wastatus_download_black));
        ImageView shareIcon = secondaryButton.findViewById(R.id.whatsapp_btn_icon);
        shareIcon.setImageDrawable(getResources().getDrawable(R.drawable.wastatus_whatsapp_black));

        int screenWidth = CommonUtils.getScreenWidth();
        // Wide cover width, also an inherited field: with a 1080 px screen and a 24 px inset, this
        // is 1080 - 48 = 1032 px.
        itemIndex = screenWidth - (int) getResources().getDimension(R.dimen.status_ugc_item_view_interal) * 2;
        portraitWidth = height;
    }

    @Override
    public void setData(StatusItem item) {
        super.setData(item);
        // The cover's string form is read as epoch milliseconds; a null cover shows an empty date.
        dateText.setText(formatRelativeTime(getContext(), item.cover == null ? null : item.cover.toString()));
        // With a zero or negative duration or position, the widths are left as they were last set,
        // either by the layout or by an earlier setData on this view.
        if (getStatusItem().duration <= 0 || getStatusItem().position <= 0) {
            return;
        }

        // For position 720 and duration 1280 the ratio is 0.5625, so the square portraitWidth is
        // used; for 1920 and 1080 it is about 1.78, so the wide itemIndex is used.
        float ratio = getStatusItem().position * 1.0f / getStatusItem().duration;
        // The cast requires the thumbnail's parent to be a FrameLayout.
        final FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
        if (ratio <= 1) {
            coverParams.width = portraitWidth;
        } else {
            coverParams.width = itemIndex;
        }
        thumbnail.setLayoutParams(coverParams);
        // The mask copies both dimensions so it covers the thumbnail exactly after the resize.
        final FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        maskParams.width = coverParams.width;
        maskParams.height = coverParams.height;
        maskView.setLayoutParams(maskParams);
    }

    /**
     * Turns an epoch-millisecond string into a localized age label. The label is "just now" up to
     * one minute, then whole minutes below an hour, hours below a day, and a fixed "1 day" below
     * two days. Whole days follow below a week, then a fixed "1 week" below two weeks, and whole
     * weeks after that. For example, 90 minutes gives 1 hour and 10 days gives 1 week.
     */
    private static String formatRelativeTime(Context context, String time) {
        // The literal "null" is what String.valueOf produces for a null reference, so it is
        // treated like an empty value.
        if (TextUtils.isEmpty(time) || "null".equals(time)) {
            return "";
        }
        String relativeTime = "";
        try {
            // A non-numeric value makes Long.valueOf throw; the catch below then returns the empty
            // string.
            long start = Long.valueOf(time);
            long now = System.currentTimeMillis();
            long offset = now - start;
            // The boundary is inclusive, so exactly 60,000 ms still reads "just now". A timestamp
            // in the future gives a negative offset and lands here too.
            if (offset <= DateUtils.MINUTE_IN_MILLIS) {
                relativeTime = context.getResources().getString(R.string.ugc_time_just_now);
            } else if (offset < DateUtils.HOUR_IN_MILLIS) {
                relativeTime =
                        context.getResources().getString(R.string.ugc_time_mins, String.valueOf(offset / DateUtils.MINUTE_IN_MILLIS));
            } else if (offset < DateUtils.DAY_IN_MILLIS) {
                relativeTime =
                        context.getResources().getString(R.string.ugc_time_hours, String.valueOf(offset / DateUtils.HOUR_IN_MILLIS));
            } else if (offset < DateUtils.DAY_IN_MILLIS * 2) {
                relativeTime = context.getResources().getString(R.string.ugc_time_day, String.valueOf(1));
            } else if (offset < DateUtils.WEEK_IN_MILLIS) {
                relativeTime =
                        context.getResources().getString(R.string.ugc_time_days, String.valueOf(offset / DateUtils.DAY_IN_MILLIS));
            } else if (offset < DateUtils.WEEK_IN_MILLIS * 2) {
                relativeTime = context.getResources().getString(R.string.ugc_time_week, String.valueOf(1));
            } else {
                relativeTime =
                        context.getResources().getString(R.string.ugc_time_weeks, String.valueOf(offset / DateUtils.WEEK_IN_MILLIS));
            }
        } catch (Exception e) {
            // unparsable timestamp: show no date
        }

        return relativeTime;
    }
}
