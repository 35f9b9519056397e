/*
 * Draws a shadowed circle, and optionally an avatar, centered behind a button's icon, title and
 * selection-count children. onFinishInflate caches those child views and also stores each as a tag
 * under its own id, and the setters assume inflation has finished. Circle color and shadow share
 * one Paint, and onSizeChanged fixes the center that draw uses.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.ResourceIds;
import com.share.aio.R;

public class HotspotButtonLayout extends RelativeLayout {
    private int shadowDx;
    private int shadowDy;

    private int radius = 0;
    private int centerX;
    private int centerY;
    private Drawable avatarDrawable;
    private Paint circlePaint;
    private int circleColor;
    private int shadowColor;

    private ImageView iconView;
    private TextView titleView;
    private TextView selectNumView;

    public HotspotButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // ViewGroups normally skip their own drawing, so clearing this flag is what lets the draw
        // override run.
        setWillNotDraw(false);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // A software layer is used because shadow layers on shapes are not drawn on older
        // hardware-accelerated canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.Styleable.HotspotButtonLayout);
        // Styleable indices 0 and 1 are the shadow's x and y offsets in pixels, both defaulting to
        // 0.
        shadowDx = typedArray.getDimensionPixelSize(0, 0);
        shadowDy = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        radius = (int) getResources().getDimension(
                R.dimen.swof_send_receive_btn_radius);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.show_text);
        setTag(R.id.show_text, titleView);
        iconView = (ImageView) findViewById(R.id.show_icon);
        setTag(R.id.show_icon, iconView);
        selectNumView = (TextView) findViewById(R.id.swof_hotspot_select_nums);
        setTag(R.id.swof_hotspot_select_nums, selectNumView);
    }

    public void setContentVisibility(int visibility) {
        titleView.setVisibility(visibility);
        iconView.setVisibility(visibility);
        // The count stays hidden whenever it has no text, whatever visibility is requested.
        if (TextUtils.isEmpty(selectNumView.getText())) {
            selectNumView.setVisibility(GONE);
        } else {
            selectNumView.setVisibility(visibility);
        }
    }

    public void setShowText(String text) {
        titleView.setText(text);
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // The blur radius is 10 dp converted to pixels; the circle's fill color is left unchanged.
        circlePaint.setShadowLayer(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()), shadowDx, shadowDy,
                this.shadowColor);
    }

    public void setCircleColor(int color) {
        circleColor = color;
        // Keeps the RGB bits and only the top bit of alpha, so 0xFF3399CC gives 0x803399CC, while
        // an alpha of 0x7F gives a fully transparent shadow. This also replaces any color set by
        // setShadowColor.
        shadowColor = circleColor & 0x80ffffff;
        circlePaint.setColor(circleColor);
        circlePaint.setShadowLayer(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()), shadowDx, shadowDy,
                shadowColor);
    }

    public void setShowIconRotate(float rotate) {
        iconView.setImageDrawable(getResources().getDrawable(
                R.drawable.swof_btn_receive));
        iconView.setRotation(rotate);
    }

    public void setShowIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 设置选中个数
     *
     * @param selectNum
     */
    public void setSelectNum(int selectNum) {
        String num;
        if (selectNum <= 0) {
            selectNumView.setVisibility(View.GONE);
            return;
        } else {
            if (selectNumView.getVisibility() != View.VISIBLE) {
                selectNumView.setVisibility(View.VISIBLE);
            }
        }
        num = String.valueOf(selectNum);
        // Counts above 99 show the more_dot string instead; for example, 42 shows "42" and 150
        // shows the resource text.
        if (selectNum > 99) {
            num = getResources().getString(R.string.more_dot);
        }
        // Skipping an identical setText avoids a needless relayout.
        if (selectNumView.getText() == null
                || !num.equals(selectNumView.getText().toString())) {
            selectNumView.setText(num);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getWidth() / 2;
        // x is the horizontal middle, and y sits above the vertical middle by the padding
        // dimension.
        centerY = getHeight() / 2
                - (int) getResources().getDimension(
                R.dimen.swof_send_receive_btn_padding);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn before super.draw, so the circle and avatar sit beneath the background and the
        // children.
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (avatarDrawable != null) {
            // The avatar is scaled into the circle's bounding square, 2 × radius on each side.
            avatarDrawable.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            avatarDrawable.draw(canvas);
        }
        super.draw(canvas);
    }

    public void setAvatarDrawable(Drawable drawable) {
        avatarDrawable = drawable;
        invalidate();
    }
}
