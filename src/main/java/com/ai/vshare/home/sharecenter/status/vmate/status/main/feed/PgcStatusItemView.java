/*
 * Card view for the non-friends status feed: it inflates its own layout, fills the inherited
 * thumbnail and button fields, styles the two buttons with text, white color and small icons, and
 * sizes each cover by the video's aspect ratio. The constructor stores half of the screen width
 * minus 24dp in itemIndex, and setData uses that as the column width when it computes the
 * thumbnail height.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.StatusItemView;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public final class PgcStatusItemView extends StatusItemView {

    public PgcStatusItemView(Context context, ItemClickListener itemClickListener) {
        super(context, itemClickListener);
        inflate(context, R.layout.pgc_status_item, this);
        thumbnail = (ImageView) findViewById(R.id.pgc_ivCover);
        TextView primaryButton = (TextView) findViewById(R.id.pgc_download_btn);
        TextView secondaryButton = (TextView) findViewById(R.id.pgc_whatsapp_btn);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        ImageView btnPlay = (ImageView) findViewById(R.id.pgc_ivPlay);
        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));
        btnPlay.setVisibility(VISIBLE);
        primaryButton.setText(getResources().getString(R.string.download_tab_name_dwonload));
        secondaryButton.setText(getResources().getString(R.string.status_share));
        primaryButton.setTextColor(getResources().getColor(R.color.default_title_white));
        secondaryButton.setTextColor(getResources().getColor(R.color.default_title_white));

        setBackgroundColor(getResources().getColor(R.color.default_gray10));

        int iconSize = getResources().getDimensionPixelSize(R.dimen.status_item_icon_size);
        Drawable top = getResources().getDrawable(R.drawable.wastatus_download_white);
        // setCompoundDrawables draws with the bounds already on the drawable, so each icon is
        // sized here; width and height are capped at status_item_icon_size separately, so a larger
        // icon can lose its aspect ratio.
        top.setBounds(0, 0, Math.min(iconSize, top.getIntrinsicWidth()), Math.min(iconSize, top.getIntrinsicHeight()));
        primaryButton.setCompoundDrawables(top, null, null, null);
        Drawable bottom = getResources().getDrawable(R.drawable.wastatus_whatsapp_white);
        bottom.setBounds(0, 0, Math.min(iconSize, bottom.getIntrinsicWidth()), Math.min(iconSize, bottom.getIntrinsicHeight()));
        secondaryButton.setCompoundDrawables(bottom, null, null, null);
        int width = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(24f);
        // Half of the width left after 24dp of margins, one column of the two-column grid; for
        // example a 1080px screen where 24dp is 72px gives 1008 / 2 = 504.
        itemIndex = width / 2;
    }

    @Override
    public void setData(StatusItem item) {
        super.setData(item);
        // Skipped when either dimension is zero or there is no thumbnail. The height left from
        // earlier is then kept as it is.
        // The video size is held in duration (height) and position (width).
        if (getStatusItem().duration > 0 && getStatusItem().position > 0 && thumbnail != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
            // Height over width, floored at 1, so landscape or square videos get a square cover
            // and never a flattened one.
            float wRatio = Math.max(1f, getStatusItem().duration * 1.0f / getStatusItem().position);
            // For example, with a column of 504, a 720x1280 video gives a ratio of 1.78 and a
            // height of 896, which stays under the 40% cap of 936 on a 2340px-tall screen; a
            // 720x2000 video would give 1400 and be cut to 936.
            lp.height = Math.min((int) (itemIndex * wRatio), (int) (CommonUtils.getScreenHeight() * 0.4f));
            thumbnail.setLayoutParams(lp);
        }
    }
}
