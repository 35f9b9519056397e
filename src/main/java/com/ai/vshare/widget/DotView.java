/*
 * Draws a 3dp dot centered in the view, colored by setShowEnable.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.util.CommonUtils;

public final class DotView extends View {
    private Paint paint;
    private int radius;

    public DotView(Context context) {
        super(context);
        radius = CommonUtils.dpToPx(3);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Enabled uses the TransferManager.getInstance().getBufferSize() value as the color, disabled
     * the swof_color_EEEEEE resource, and invalidate repaints with it; before the first call the
     * paint keeps its default color.
     */
    public final void setShowEnable(boolean enable) {
        paint.setColor(enable
                ? TransferManager.getInstance().getBufferSize()
                : getResources().getColor(R.color.swof_color_EEEEEE));
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }
}
