/*
 * Card for the clean screen that adds type-specific behaviour on top of JunkCardView. A tap first
 * reports the card type name; type 2 cards then start ShareActivity with "3", and every other type
 * opens the detail screen through openDetail. For type 2, the description passed in is ignored and
 * replaced with a formatted string built from the stored keyJunkCleanSize value.
 */
package com.ai.vshare.function.clean.view.card;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.ai.vshare.function.clean.category.CleanCardItem;
import com.ai.vshare.home.ShareActivity;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.util.FileUtils;

public class GenericJunkCardView extends JunkCardView implements View.OnClickListener {

    public GenericJunkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public final void bindData(CleanCardItem junkInfo) {
        super.bindData(junkInfo);
    }

    @Override
    protected final void performAction() {
        StatsReporter.reportHome(cardTypeName(junkData.type));
        // 邀请好友卡片
        if (junkData.type == 2) {
            ShareActivity.start(getContext(), "3");
        } else {
            openDetail(junkData);
        }
    }

    @Override
    public void setDescription(String desc) {
        // 推荐分享卡片需要显示清理空间
        if (junkData.type == 2) {
            if (descView != null) {
                // Reads junkData, which bindData assigns before it calls this method, so this
                // branch relies on bindData having run first.
                long size = SharePrefs.getLong("keyJunkCleanSize");
                String formatSize = FileUtils.formatSizeRounded(size);
                descView.setText(Html.fromHtml(getResources().getString(R.string.clean_card_item_desc_invite_friends, formatSize)));
            }
        } else {
            super.setDescription(desc);
        }
    }

}
