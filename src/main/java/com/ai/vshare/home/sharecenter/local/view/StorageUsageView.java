/*
 * A centered text view that shows free and total space summed over every mounted storage path,
 * drawn over a rounded bar. The bar is built in onSizeChanged from a background layer and a
 * clipped fill layer. refreshUsage and setProgress do nothing until that first size change has
 * created the clip drawable. The fill color changes with the used percentage.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.widget.TextView;

import com.share.aio.R;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StoragePaths;
import com.dorrorex.util.StorageUtils;

import java.util.Iterator;

/**
 * 显示本地存储用量的进度条文本视图
 */
public final class StorageUsageView extends TextView {

    private GradientDrawable fillDrawable;
    private ClipDrawable clipDrawable;

    private int radius;

    private int colorLow;

    private int colorMid;

    private int colorHigh;

    private int backgroundColor;

    public StorageUsageView(Context context) {
        super(context);
        this.colorLow = this.getResources().getColor(R.color.storage_progress_foreground_color_0_50);
        this.colorMid = this.getResources().getColor(R.color.storage_progress_foreground_color_50_90);
        this.colorHigh = this.getResources().getColor(R.color.storage_progress_foreground_color_90_100);
        this.backgroundColor = this.getResources().getColor(R.color.storage_progress_background_color);
        this.radius = this.getResources().getDimensionPixelSize(R.dimen.storage_usage_bar_radius);
        this.setTextColor(this.getResources().getColor(R.color.skin_default_gray));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is applied without
        // scaling.
        this.setTextSize(0, (float) this.getResources().getDimensionPixelSize(R.dimen.storage_usage_text_size));
        // 17 is Gravity.CENTER, which centers the text both ways over the bar.
        this.setGravity(17);
    }

    /**
     * 用于修改进度条两端的圆角半径值
     *
     * @param radius 圆角值
     */
    public final void setRadius(int radius) {
        // The drawables read the radius only when they are rebuilt in onSizeChanged, so a new
        // value shows up at the next size change, not right away.
        this.radius = radius;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius((float) this.radius);
        backgroundDrawable.setColor(this.backgroundColor);
        this.fillDrawable = new GradientDrawable();
        this.fillDrawable.setCornerRadius((float) this.radius);
        // Gravity 8388611 is Gravity.START and orientation 1 is ClipDrawable.HORIZONTAL, so the
        // fill grows from the start edge toward the end.
        this.clipDrawable = new ClipDrawable(this.fillDrawable, 8388611, 1);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, this.clipDrawable});
        layerDrawable.setBounds(0, 0, w, h);
        this.setBackgroundDrawable(layerDrawable);
        // This is the first call in which clipDrawable is set, so the text and fill are first
        // filled in here.
        refreshUsage();
    }

    /**
     * 设置进度条样式与进度
     *
     * @param progress 进度
     */
    private void setProgress(int progress) {
        if (this.clipDrawable != null) {
            int color;
            // Bands are inclusive at the top: 50 stays low, 51 to 90 is mid, 91 to 100 is high.
            if (progress <= 50) {
                color = this.colorLow;
            } else if (progress <= 90) {
                color = this.colorMid;
            } else {
                color = this.colorHigh;
            }

            this.fillDrawable.setColor(color);
            // ClipDrawable levels run from 0 to 10000, so a percent times 100 maps onto them. For
            // example, 75 becomes 7500 and three quarters of the fill shows.
            this.clipDrawable.setLevel(progress * 100);
        }
    }

    public final void refreshUsage() {
        if (this.clipDrawable != null) {
            long[] sizeInfoArray = this.getSizeInfoArray();
            // Both values are byte counts formatted into size strings; the string resource places
            // free space first, then total.
            String freePercentStr = FileUtils.formatSize(sizeInfoArray[0]);
            String totalPercentStr = FileUtils.formatSize(sizeInfoArray[1]);
            this.setText(Html.fromHtml(this.getResources().getString(R.string.storage_usage_bar_text, new Object[]{freePercentStr, totalPercentStr})));
            // Used percent is (total - free) * 100 / total in long arithmetic. For example, free
            // 20 GB and total 80 GB gives 60 * 100 / 80 = 75. A total of 0, as when no path is
            // mounted, gives 0 and avoids dividing by zero.
            int progress = sizeInfoArray[1] != 0L ? (int) ((sizeInfoArray[1] - sizeInfoArray[0]) * 100L / sizeInfoArray[1]) : 0;
            this.setProgress(progress);
        }
    }

    /**
     * 获取多paths存储情况，总和
     *
     * @return 0号位空余，1号位总量
     */
    private long[] getSizeInfoArray() {
        long freeSize = 0L;
        long totalSize = 0L;
        // Free and total are added across every mounted path, so several volumes show as one
        // combined bar.
        Iterator<String> iterator = StoragePaths.getInstance().mountedPaths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            long freeTemp = StorageUtils.getFreeSpace(path);
            long totalTemp = StorageUtils.getTotalSpace(path);
            freeSize += freeTemp;
            totalSize += totalTemp;
        }
        return new long[]{freeSize, totalSize};
    }


}
