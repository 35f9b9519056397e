/*
 * Reads gradient colours, stroke colours and widths, orientation, corner radius and a circle flag
 * from the RoundTextView styleable, then turns them into a StateListDrawable of five
 * GradientDrawables set as a view's background. loadAttributes must run before applyBackground,
 * which needs stateColors and gradientOrientation. applyBackground in turn must run before
 * setCircle, which updates the drawables it created. The gradient setters only store colours, and
 * a new applyBackground call is what makes them visible.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.roundlinearlayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ai.vshare.ResourceIds;
import com.share.aio.R;

public final class RoundViewDelegateImpl implements RoundViewDelegate {

    /**
     * Stays null until loadAttributes reaches the orientation switch.
     */
    private GradientDrawable.Orientation gradientOrientation;

    private int normalStartColor;
    private int normalEndColor;
    private int pressedStartColor;
    private int pressedEndColor;
    private int selectedStartColor;
    private int selectedEndColor;
    private int focusedStartColor;
    private int focusedEndColor;
    private int disabledStartColor;
    private int disabledEndColor;

    private float cornerRadius;
    private boolean circle;

    private int normalStrokeWidth;
    private int normalStrokeColor;
    private int pressedStrokeWidth;
    private int pressedStrokeColor;
    private int selectedStrokeWidth;
    private int selectedStrokeColor;
    private int focusedStrokeWidth;
    private int focusedStrokeColor;
    private int disabledStrokeWidth;
    private int disabledStrokeColor;

    /**
     * Rebuilt with all five gradients on every applyBackground call.
     */
    private StateListDrawable stateDrawable;
    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;
    private GradientDrawable selectedDrawable;
    private GradientDrawable focusedDrawable;
    private GradientDrawable disabledDrawable;

    /**
     * State sets in the order they are added to the StateListDrawable; a negative attribute id
     * means that state must be absent.
     */
    private int[][] stateColors;

    {
        // Zero radius means square corners unless the attribute or setCircle sets one.
        this.cornerRadius = 0.0F;
    }

    @Override
    public final void loadAttributes(Context context, AttributeSet attrs) {
        // Built before the try, so applyBackground has its state sets even when reading attributes
        // throws.
        this.stateColors = new int[6][];
        this.stateColors[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected,
            android.R.attr.state_pressed};
        this.stateColors[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        this.stateColors[2] = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};
        this.stateColors[3] = new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected,
            android.R.attr.state_pressed};
        this.stateColors[4] = new int[]{android.R.attr.state_enabled};
        this.stateColors[5] = new int[]{-android.R.attr.state_enabled};

        Resources resources = context.getResources();

        // An exception anywhere in the try is swallowed; fields not yet read keep Java's zero
        // defaults, so an unread colour, for example, stays 0, which is fully transparent black.
        try {
            // Each colour falls back to a colour resource when the attribute is missing from the
            // XML.
            TypedArray typedArray =
                context.obtainStyledAttributes(attrs,
                    ResourceIds.Styleable.RoundTextView, 0, 0);

            // normal
            this.normalStartColor =
                typedArray.getColor(
                    6,
                    resources.getColor(R.color.app_red));
            this.normalEndColor =
                typedArray.getColor(
                    5,
                    resources.getColor(R.color.app_red));
            // pressed
            this.pressedStartColor =
                typedArray.getColor(
                    10,
                    resources.getColor(R.color.app_red_press));
            this.pressedEndColor =
                typedArray.getColor(
                    9,
                    resources.getColor(R.color.app_red_press));

            // selected
            this.selectedStartColor =
                typedArray.getColor(
                    20,
                    resources.getColor(R.color.app_black_30_p));
            this.selectedEndColor =
                typedArray.getColor(
                    15,
                    resources.getColor(R.color.app_black_30_p));

            // focused
            this.focusedStartColor =
                typedArray.getColor(17,
                    resources.getColor(R.color.app_black_20_p));
            this.focusedEndColor =
                typedArray.getColor(16,
                    resources.getColor(R.color.app_black_20_p));

            // disabled
            this.disabledStartColor =
                typedArray.getColor(1,
                    resources.getColor(R.color.app_grey));
            this.disabledEndColor =
                typedArray.getColor(0,
                    resources.getColor(R.color.app_grey));

            // normal
            this.normalStrokeColor =
                typedArray.getColor(
                    7, resources
                        .getColor(R.color.transparent_color));
            // Stroke widths default to 0 pixels when absent; getDimensionPixelOffset truncates the
            // dimension to whole pixels.
            this.normalStrokeWidth =
                typedArray.getDimensionPixelOffset(
                    8, 0);

            // pressed
            this.pressedStrokeColor =
                typedArray.getColor(11,
                    resources.getColor(R.color.transparent_color));
            this.pressedStrokeWidth =
                typedArray.getDimensionPixelOffset(
                    12, 0);

            // selected
            this.selectedStrokeColor =
                typedArray.getColor(21,
                    resources.getColor(R.color.transparent_color));
            this.selectedStrokeWidth =
                typedArray.getDimensionPixelOffset(
                    22, 0);

            // focused
            this.focusedStrokeColor =
                typedArray.getColor(18,
                    resources.getColor(R.color.transparent_color));
            this.focusedStrokeWidth =
                typedArray.getDimensionPixelOffset(
                    19, 0);

            // disabled
            this.disabledStrokeColor =
                typedArray.getColor(2,
                    resources.getColor(R.color.transparent_color));
            this.disabledStrokeWidth =
                typedArray.getDimensionPixelOffset(
                    3, 0);

            // A missing orientation defaults to 1, LEFT_RIGHT, and any value outside 1 to 8 also
            // falls back to LEFT_RIGHT.
            int orientation =
                typedArray.getInt(4, 1);
            switch (orientation) {
                // Top_Bottom
                case 3:
                    gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
                    break;
                // BL_TR
                case 7:
                    gradientOrientation = GradientDrawable.Orientation.BL_TR;
                    break;
                // Left_Right
                case 1:
                    gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    break;
                // BR_TL
                case 6:
                    gradientOrientation = GradientDrawable.Orientation.BR_TL;
                    break;
                // Bottom_Top
                case 4:
                    gradientOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
                    break;
                // Right_Left
                case 2:
                    gradientOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
                    break;
                // TR_BL
                case 5:
                    gradientOrientation = GradientDrawable.Orientation.TR_BL;
                    break;
                // TL_BR
                case 8:
                    gradientOrientation = GradientDrawable.Orientation.TL_BR;
                    break;
                // Left_Right
                default:
                    gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    break;
            }

            // Whole-pixel size stored as a float; setCircle may replace it after measuring.
            this.cornerRadius =
                typedArray.getDimensionPixelSize(13, 0);
            // Read here, then reached only through isCircle, which RoundLinearLayout passes back
            // to setCircle on every measure.
            this.circle = typedArray.getBoolean(14, false);

            // release
            typedArray.recycle();
        } catch (Exception e) {

        }
    }


    /**
     * Creates new drawables on each call, so the latest stored colours, radius and strokes all
     * take effect, then replaces the view's background.
     */
    @Override
    public final void applyBackground(View view) {
        stateDrawable = new StateListDrawable();
        normalDrawable = new GradientDrawable(gradientOrientation, new int[]{normalStartColor, normalEndColor});
        pressedDrawable = new GradientDrawable(gradientOrientation, new int[]{pressedStartColor, pressedEndColor});
        selectedDrawable = new GradientDrawable(gradientOrientation, new int[]{selectedStartColor, selectedEndColor});
        focusedDrawable = new GradientDrawable(gradientOrientation, new int[]{focusedStartColor, focusedEndColor});
        disabledDrawable = new GradientDrawable(gradientOrientation, new int[]{disabledStartColor, disabledEndColor});


        // Applied now, then overwritten by setCircle once circle is on and the view is measured.
        normalDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setCornerRadius(cornerRadius);
        selectedDrawable.setCornerRadius(cornerRadius);
        focusedDrawable.setCornerRadius(cornerRadius);
        disabledDrawable.setCornerRadius(cornerRadius);


        applyStroke(normalDrawable, normalStrokeColor, normalStrokeWidth);
        applyStroke(pressedDrawable, pressedStrokeColor, pressedStrokeWidth);
        applyStroke(selectedDrawable, selectedStrokeColor, selectedStrokeWidth);
        applyStroke(focusedDrawable, focusedStrokeColor, focusedStrokeWidth);
        applyStroke(disabledDrawable, disabledStrokeColor, disabledStrokeWidth);


        // StateListDrawable uses the first entry whose states the view satisfies, so order decides
        // ties. An enabled, selected and focused view gets the focused gradient from entry 1, not
        // the selected one from entry 2. An enabled, unselected, pressed view falls through to
        // entry 3, the pressed gradient, and an enabled view in no other listed state gets the
        // normal one.
        stateDrawable.addState(stateColors[0], pressedDrawable);
        stateDrawable.addState(stateColors[1], focusedDrawable);
        stateDrawable.addState(stateColors[2], selectedDrawable);
        stateDrawable.addState(stateColors[3], pressedDrawable);
        stateDrawable.addState(stateColors[4], normalDrawable);
        // Disabled comes last; a disabled view matches no earlier entry, since each of them
        // requires state_enabled.
        stateDrawable.addState(stateColors[5], disabledDrawable);
        view.setBackgroundDrawable(stateDrawable);
    }

    /**
     * Zero dash width and gap give a solid, undashed stroke.
     */
    private static void applyStroke(GradientDrawable drawable, int strokeColor, int strokeWidth) {
        drawable.setStroke(strokeWidth, strokeColor, 0.0F, 0.0F);
    }

    /**
     * Needs the drawables from applyBackground, or the setCornerRadius calls throw
     * NullPointerException. Example: a measured height of 120 gives radius 60.0. With isCircle
     * false nothing changes, including the stored radius.
     */
    @Override
    public final void setCircle(boolean isCircle, int height) {
        this.circle = isCircle;
        if (circle) {
            // Overwrites the attribute radius, so a later applyBackground also uses the
            // half-height value.
            this.cornerRadius = height / 2.0F;

            normalDrawable.setCornerRadius(cornerRadius);
            pressedDrawable.setCornerRadius(cornerRadius);
            selectedDrawable.setCornerRadius(cornerRadius);
            focusedDrawable.setCornerRadius(cornerRadius);
            disabledDrawable.setCornerRadius(cornerRadius);
        }
    }

    /**
     * Stores colours only; the drawables change on the next applyBackground call.
     */
    @Override
    public final void setNormalGradient(int normalStartColor, int normalEndColor) {
        this.normalStartColor = normalStartColor;
        this.normalEndColor = normalEndColor;
    }

    @Override
    public final void setPressedGradient(int pressedStartColor, int pressedEndColor) {
        this.pressedStartColor = pressedStartColor;
        this.pressedEndColor = pressedEndColor;
    }

    @Override
    public final boolean isCircle() {
        return circle;
    }
}
