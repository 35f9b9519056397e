/*
 * Horizontally scrolling tab strip bound to a ViewPager. setViewPager makes the strip the pager's
 * page listener and builds one inflated tab per adapter page. Scroll callbacks store the left page
 * index and fractional offset, scroll the strip to centre the moving tab, and invalidate. onDraw
 * then paints dividers, an underline and an indicator. The indicator's bounds come from
 * updateIndicatorRect, which blends the current and next tab by the offset. Styling is read once
 * from styled attributes, and indicatorStyle picks both the defaults and the drawing: style 1 is a
 * triangle, style 2 is a rounded block sized to the view height, and other values draw a bar at a
 * gravity.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.vshare.ResourceIds;
import com.ai.vshare.home.sharecenter.ShareCenterAdapter;
import com.share.aio.R;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.util.CommonUtils;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private Context context;
    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    private int tabCount;
    //当前Tab的位置
    private int currentPosition;
    //当前Tab偏移量 比例
    private float positionOffset;
    /**
     * Last value passed to scrollTo, kept so unchanged positions skip the call.
     */
    private int lastScrollX;

    //indicator
    private int indicatorStyle = 0;
    private int indicatorColor;
    private float indicatorHeight;
    private float indicatorWidth;
    private float cornerRadius;
    private float indicatorMarginLeft;
    private float indicatorMarginTop;
    private float indicatorMarginRight;
    private float indicatorMarginBottom;
    private int indicatorGravity;
    private boolean indicatorFollowsText;

    /**
     * Half of the empty width beside the title text in the current tab, blended toward the next
     * tab's value while swiping. It is used only for style 0 when the indicator follows the text.
     */
    private float textCenterOffset;
    private Rect indicatorRect = new Rect();
    /**
     * Interpolated tab bounds without text or fixed-width adjustment. scrollToCurrentTab uses
     * their width to centre the tab.
     */
    private Rect tabRect = new Rect();
    private GradientDrawable indicatorDrawable = new GradientDrawable();
    private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path trianglePath = new Path();
    //underline
    private int underlineColor;
    private float underlineHeight;
    private int underlineGravity;
    private Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //divider
    private int dividerColor;
    private float dividerWidth;
    private float dividerPadding;
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //title
    private float textSize;
    private int textSelectColor;
    private int textUnselectColor;
    private int textStyle;
    private boolean textAllCaps;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean tabSpaceEqual;
    private float tabWidth;
    private float tabPadding;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setFillViewport(true);//设置控件是否填充满布局
        setWillNotDraw(false); //重写onDraw方法,需要调用这个方法来清除flag
        setClipChildren(false);
        setClipToPadding(false);
        this.context = context;
        tabsContainer = new LinearLayout(context);
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer);
        // Attributes are read by index into the styleable array. Defaults of -1 dp feed the
        // negative checks later: style 2 then derives its height and corner radius in onDraw, and
        // updateIndicatorRect applies a fixed indicator width only when it is zero or more.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SlidingTabLayout);
        // get styles from attributes
        indicatorStyle = attributes.getInt(11, 0);
        indicatorColor = attributes.getColor(3, Color.parseColor(indicatorStyle == 2 ? "#4B6A87" : "#ffffff"));
        indicatorHeight = attributes.getDimension(6,
                CommonUtils.dpToPx(indicatorStyle == 1 ? 4f : (indicatorStyle == 2 ? -1 : 2)));
        indicatorWidth = attributes.getDimension(12, CommonUtils.dpToPx(indicatorStyle == 1 ? 10f : -1f));
        cornerRadius = attributes.getDimension(4, CommonUtils.dpToPx(indicatorStyle == 2 ? -1f : 0f));
        indicatorMarginLeft = attributes.getDimension(8, CommonUtils.dpToPx(0f));
        indicatorMarginTop = attributes.getDimension(10, CommonUtils.dpToPx(indicatorStyle == 2 ? 7f : 0f));
        indicatorMarginRight = attributes.getDimension(9, CommonUtils.dpToPx(0f));
        indicatorMarginBottom = attributes.getDimension(7, CommonUtils.dpToPx(indicatorStyle == 2 ? 7f : 0f));
        indicatorGravity = attributes.getInt(5, Gravity.BOTTOM);
        indicatorFollowsText = attributes.getBoolean(13, false);
        underlineColor = attributes.getColor(22, Color.parseColor("#ffffff"));
        underlineHeight = attributes.getDimension(24, CommonUtils.dpToPx(0f));
        underlineGravity = attributes.getInt(23, Gravity.BOTTOM);
        dividerColor = attributes.getColor(0, Color.parseColor("#ffffff"));
        dividerWidth = attributes.getDimension(2, CommonUtils.dpToPx(0f));
        dividerPadding = attributes.getDimension(1, CommonUtils.dpToPx(12f));
        textSize = attributes.getDimension(21, CommonUtils.spToPx(14f));
        textSelectColor = attributes.getColor(19, Color.parseColor("#ffffff"));
        textUnselectColor = attributes.getColor(20, Color.parseColor("#AAffffff"));
        textStyle = attributes.getInt(18, 0);
        textAllCaps = attributes.getBoolean(17, false);
        tabSpaceEqual = attributes.getBoolean(15, false);
        tabWidth = attributes.getDimension(16, CommonUtils.dpToPx(-1f));
        // Default padding is zero when tabs share space equally or have a fixed width, and 10 dp
        // otherwise.
        tabPadding = attributes.getDimension(14, (tabSpaceEqual || tabWidth > 0) ? CommonUtils.dpToPx(0f) : CommonUtils.dpToPx(10f));
        attributes.recycle();
    }


    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            // Both the pager and its adapter are required, because populateTabs reads the page
            // count and titles from the adapter.
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        this.viewPager = vp;
        // setOnPageChangeListener keeps a single listener, so any listener set earlier on this
        // pager is replaced.
        this.viewPager.setOnPageChangeListener(this);
        populateTabs();

    }

    /**
     * 创建并添加tab
     */
    public final void populateTabs() {
        // This rebuilds all tab views, so the red points reflect hasRedPoint at that moment; page
        // selection refreshes only the red points of the existing views.
        if (viewPager == null) {
            return;
        }
        tabsContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();
        View tabView;
        for (int i = 0; i < tabCount; i++) {
            // The tab layout must contain red_point and tv_tab_title. Red points are set only when
            // the adapter is a ShareCenterAdapter.
            tabView = View.inflate(context, R.layout.sliging_tab_layout, null);
            View redPoint = tabView.findViewById(R.id.red_point);
            if (viewPager.getAdapter() instanceof ShareCenterAdapter) {
                redPoint.setVisibility(((ShareCenterAdapter) viewPager.getAdapter()).hasRedPoint(i) ? View.VISIBLE : View.GONE);
            }
            CharSequence titleText = viewPager.getAdapter().getPageTitle(i);
            addTab(i, titleText.toString(), tabView);
        }
        updateTabStyles();
    }

    private void addTab(final int position, String title, View tabView) {
        TextView tv_tab_title = (TextView) tabView.findViewById(R.id.tv_tab_title);
        if (tv_tab_title != null) {
            if (title != null) tv_tab_title.setText(title);
        }

        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up from the container at click time instead of using the
                // captured argument, so it stays correct after children are rebuilt. The jump to
                // the page is not animated.
                int position = tabsContainer.indexOfChild(view);
                if (position != -1) {
                    if (viewPager.getCurrentItem() != position) {
                        viewPager.setCurrentItem(position, false);
                    }
                }
            }
        });
        // With equal spacing, each tab gets zero width and weight 1, so tabs split the width
        // evenly. A positive tabWidth replaces these params entirely, and the replacement carries
        // no bottom margin.
        LinearLayout.LayoutParams lp_tab = tabSpaceEqual ?
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f) :
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp_tab.setMargins(0, 0, 0, (int) indicatorMarginBottom);
        if (tabWidth > 0) {
            lp_tab = new LinearLayout.LayoutParams((int) tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        tabsContainer.addView(tabView, position, lp_tab);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabsContainer.getChildAt(i);
            TextView tv_tab_title = (TextView) tabView.findViewById(R.id.tv_tab_title);
            if (tv_tab_title != null) {
                tv_tab_title.setTextColor(i == currentPosition ? textSelectColor : textUnselectColor);
                tv_tab_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv_tab_title.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
                // Uppercasing overwrites the stored title text, so it persists across later style
                // updates.
                if (textAllCaps) {
                    tv_tab_title.setText(tv_tab_title.getText().toString().toUpperCase());
                }
                // Style 2 bolds every title and style 0 uses the default typeface. Style 1 bolds
                // only the current tab here and does not reset the others; highlightTab handles
                // that when a page is selected.
                if (textStyle == 2) {
                    tv_tab_title.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (textStyle == 1) {
                    if (i == currentPosition) {
                        tv_tab_title.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else if (textStyle == 0) {
                    tv_tab_title.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the pair being scrolled and positionOffset runs from 0 to
        // 1, so both stored values together describe a point between two tabs.
        currentPosition = position;
        this.positionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public final void onPageSelected(int position) {
        if (viewPager.getAdapter() instanceof ShareCenterAdapter) {
            // When the files page is selected, the preference flag is cleared before the red
            // points are re-read from the adapter below.
            if (((ShareCenterAdapter) viewPager.getAdapter()).titleIds[position] == R.string.swof_files) {
                SettingsPrefs.putBoolean("key_need_show_slidingtab_new_file", false);
            }
        }
        if (viewPager.getAdapter() instanceof ShareCenterAdapter) {
            ShareCenterAdapter adapter = (ShareCenterAdapter) viewPager.getAdapter();
            for (int i = 0; i < tabCount; i++) {
                View redPoint = tabsContainer.getChildAt(i).findViewById(R.id.red_point);
                redPoint.setVisibility(adapter.hasRedPoint(i) ? View.VISIBLE : View.GONE);
            }
        }
        highlightTab(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    public void setCurrentTab(int position) {
        // Only stores the index. It does not change the pager, restyle the titles or redraw.
        currentPosition = position;
    }

    private void scrollToCurrentTab() {
        if (tabCount <= 0) {
            return;
        }
        // Example: a tab at left 300 with width 100 and offset 0.5 gives 350 before centring.
        int offset = (int) (positionOffset * tabsContainer.getChildAt(currentPosition).getWidth());
        int newScrollX = tabsContainer.getChildAt(currentPosition).getLeft() + offset;
        // Centring is skipped only while resting on the first tab. Otherwise, half the visible
        // width is subtracted and half the interpolated tab width is added. With a 400 px view and
        // no padding, 350 - 200 + 50 = 200, which puts the blended tab's centre at the middle of
        // the view.
        if (currentPosition > 0 || offset > 0) {
            newScrollX -= (getWidth() / 2 - getPaddingLeft()); //前半屏居中
            updateIndicatorRect();
            newScrollX += ((tabRect.right - tabRect.left) / 2);
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private void highlightTab(int newPosition) {
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabsContainer.getChildAt(i);
            boolean isSelect = i == newPosition;
            TextView tab_title = (TextView) tabView.findViewById(R.id.tv_tab_title);
            if (tab_title != null) {
                tab_title.setTextColor(isSelect ? textSelectColor : textUnselectColor);
                if (textStyle == 1) {
                    tab_title.setTypeface(isSelect ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            }
        }
    }

    private void updateIndicatorRect() {
        View currentTabView = tabsContainer.getChildAt(currentPosition);
        float left = currentTabView.getLeft();
        float right = currentTabView.getRight();
        if (indicatorStyle == 0 && indicatorFollowsText) {
            TextView title = (TextView) currentTabView.findViewById(R.id.tv_tab_title);
            textPaint.setTextSize(textSize);
            float textWidth = textPaint.measureText(title.getText().toString());
            textCenterOffset = (right - left - textWidth) / 2;
        }
        if (currentPosition < tabCount - 1) {
            View nextTabView = tabsContainer.getChildAt(currentPosition + 1);
            float nextTabLeft = nextTabView.getLeft();
            float nextTabRight = nextTabView.getRight();
            // Linear blend toward the next tab. For a current tab at 0..100, a next tab at
            // 100..250 and offset 0.4, this gives left 40 and right 160.
            left = left + positionOffset * (nextTabLeft - left);
            right = right + positionOffset * (nextTabRight - right);

            if (indicatorStyle == 0
                    && indicatorFollowsText) {
                TextView nextTitle = (TextView) nextTabView.findViewById(R.id.tv_tab_title);
                textPaint.setTextSize(textSize);
                float nextTextWidth = textPaint.measureText(nextTitle.getText().toString());
                float nextTextOffset = (nextTabRight - nextTabLeft - nextTextWidth) / 2.0f;
                textCenterOffset = textCenterOffset + positionOffset * (nextTextOffset - textCenterOffset);
            }
        }
        indicatorRect.left = (int) left;
        indicatorRect.right = ((int) right);
        if (indicatorStyle == 0
                && indicatorFollowsText) {
            // Shrinks the indicator to the text by trimming the blended empty space from both
            // sides, minus 1 px.
            indicatorRect.left = ((int) (left + textCenterOffset - 1));
            indicatorRect.right = ((int) (right - textCenterOffset - 1));
        }
        tabRect.left = ((int) left);
        tabRect.right = ((int) right);
        // A fixed width overrides the bounds above. The bar is centred in the current tab and
        // slides by offset times half of each tab's width. With width 20, a 100 px current tab and
        // a 150 px next tab at offset 0.4, left = 40 + 0.4 × 125 = 90 and right = 110.
        if (indicatorWidth >= 0) {
            float indicatorLeft = currentTabView.getLeft() + (currentTabView.getWidth() - indicatorWidth) / 2;
            if (currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                indicatorLeft = indicatorLeft + positionOffset * (currentTabView.getWidth() / 2 + nextTab.getWidth() / 2);
            }
            indicatorRect.left = ((int) indicatorLeft);
            indicatorRect.right = ((int) (indicatorRect.left + indicatorWidth));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tab coordinates are relative to the container, so each drawing below adds the left
        // padding.
        if (isInEditMode() || tabCount <= 0) {
            return;
        }
        final int height = getHeight();
        final int paddingLeft = getPaddingLeft();
        // draw divider
        if (dividerWidth > 0) {
            dividerPaint.setStrokeWidth(dividerWidth);
            dividerPaint.setColor(dividerColor);
            // One divider sits at the right edge of every tab except the last, inset by
            // dividerPadding at the top and bottom.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawLine(paddingLeft + tab.getRight(), dividerPadding, paddingLeft + tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
        // draw underline
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            if (underlineGravity == Gravity.BOTTOM) {
                canvas.drawRect(paddingLeft, height - underlineHeight, tabsContainer.getWidth() + paddingLeft, height, underlinePaint);
            } else {
                canvas.drawRect(paddingLeft, 0, tabsContainer.getWidth() + paddingLeft, underlineHeight, underlinePaint);
            }
        }
        // draw indicator line
        updateIndicatorRect();
        if (indicatorStyle == 1) {
            if (indicatorHeight > 0) {
                indicatorPaint.setColor(indicatorColor);
                trianglePath.reset();
                // Triangle with its base along the bottom edge from the indicator's left to its
                // right, and its apex indicatorHeight above the base midpoint.
                trianglePath.moveTo(paddingLeft + indicatorRect.left, height);
                trianglePath.lineTo(paddingLeft + indicatorRect.left / 2 + indicatorRect.right / 2, height - indicatorHeight);
                trianglePath.lineTo(paddingLeft + indicatorRect.right, height);
                trianglePath.close();
                canvas.drawPath(trianglePath, indicatorPaint);
            }
        } else {
            if (indicatorStyle == 2) {
                if (indicatorHeight < 0) {
                    // The derived height is stored back into the field, so it stays fixed at the
                    // height from the first draw.
                    indicatorHeight = height - indicatorMarginTop - indicatorMarginBottom;
                }
                if (indicatorHeight > 0) {
                    // A negative or oversized radius is clamped to half the height, which rounds
                    // both ends fully.
                    if (cornerRadius < 0 || cornerRadius > indicatorHeight / 2) {
                        cornerRadius = indicatorHeight / 2;
                    }
                    indicatorDrawable.setColor(indicatorColor);
                    indicatorDrawable.setBounds((int) indicatorMarginLeft + paddingLeft + indicatorRect.left,
                            (int) indicatorMarginTop,
                            (int) (paddingLeft + indicatorRect.right - indicatorMarginRight),
                            (int) (indicatorMarginTop + indicatorHeight));
                    indicatorDrawable.setCornerRadius(cornerRadius);
                    indicatorDrawable.draw(canvas);
                }
            } else {
                if (indicatorHeight > 0) {
                    indicatorDrawable.setColor(indicatorColor);
                    if (indicatorGravity == Gravity.BOTTOM) {
                        indicatorDrawable.setBounds((int) indicatorMarginLeft + paddingLeft + indicatorRect.left, height - (int) indicatorHeight - (int) indicatorMarginBottom,
                                paddingLeft + indicatorRect.right - (int) indicatorMarginRight,
                                height - (int) indicatorMarginBottom);
                    } else {
                        indicatorDrawable.setBounds((int) indicatorMarginLeft + paddingLeft + indicatorRect.left, (int) indicatorMarginTop,
                                paddingLeft + indicatorRect.right - (int) indicatorMarginRight,
                                (int) indicatorHeight + (int) indicatorMarginTop);
                    }
                    indicatorDrawable.setCornerRadius(cornerRadius);
                    indicatorDrawable.draw(canvas);
                }
            }
        }
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
        updateTabStyles();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        this.tabSpaceEqual = tabSpaceEqual;
        // Layout params are only set in addTab, so a new spacing value shows only after
        // populateTabs rebuilds the tabs.
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextsize(float textsize) {
        // The argument is in sp and is converted to pixels, whereas getTextsize returns pixels.
        this.textSize = CommonUtils.spToPx(textsize);
        updateTabStyles();
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        updateTabStyles();
    }

    public int getCurrentTab() {
        return currentPosition;
    }

    public float getTextsize() {
        return textSize;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // The current tab is saved next to the parent state, and restore unwraps the parent state
        // from the same bundle.
        bundle.putInt("mCurrentTab", currentPosition);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentPosition = bundle.getInt("mCurrentTab");
            state = bundle.getParcelable("instanceState");
            // Restoring tab 0 or restoring before any tabs exist only stores the index.
            // Highlighting and scrolling need existing tab views.
            if (currentPosition != 0 && tabsContainer.getChildCount() > 0) {
                highlightTab(currentPosition);
                scrollToCurrentTab();
            }
        }
        super.onRestoreInstanceState(state);
    }

    public void setTabPadding(int padding) {
        tabPadding = padding;
        updateTabStyles();
    }
}
