/*
 * Hosts one content child and a CircularLoadingView spinner, and turns a downward pull into a
 * refresh. onInterceptTouchEvent moves state from NORMAL to MOVE on a mostly vertical drag while
 * the content is at its top. onTouchEvent then maps the drag to the spinner's sweep, position,
 * scale and alpha. On release past the threshold it enters REFRESH, calls the listener, plays a
 * settle animation and then loops startSpinning. currentAnimator is shared by the touch path,
 * attach and detach, and setRefreshing(false), which is the only way back to NORMAL from REFRESH.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.pullrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dorrorex.util.CommonUtils;

public class PullRefreshLayout extends ViewGroup {
    
    /**
     * When the content child implements this and reports true, the layout never intercepts a pull.
     */
    interface ScrollChecker {
        boolean canScroll();
    }
    
    /**
     * Full spinner travel in px; because offset halves the drag, the finger must move twice this
     * far (100dp) to reach it.
     */
    private float triggerDistance = 0;
    /**
     * Spinner translationY while refreshing.
     */
    private float refreshOffset = 0;
    private float lastTouchY = 0;
    private float lastTouchX = 0;
    private float totalDragY = 0;
    private float totalDragX = 0;
    /**
     * True only while the capped offset exceeds 1; read on release to decide whether to refresh.
     */
    private boolean pastTrigger = false;
    
    private static final int STATE_NORMAL = 0;
    private static final int STATE_MOVE = 1;
    private static final int STATE_REFRESH = 2;
    int state = STATE_NORMAL;
    
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    
    private View scrollTarget = null;
    
    
    private ValueAnimator scaleAnimator;
    
    
    private CircularLoadingView spinner;
    private int spinnerSize;
    
    public PullRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = CommonUtils.dpToPx(50f);
        refreshOffset = CommonUtils.dpToPx(36f);
        spinnerSize = CommonUtils.dpToPx(40f);
        
        // Shrinks the spinner from 1 to 0 over 250ms when refreshing ends; the next drag
        // overwrites the scale, and setRefreshing(true) resets it.
        scaleAnimator = ValueAnimator.ofFloat(1, 0);
        scaleAnimator.setDuration(250);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                spinner.setScaleX(scale);
                spinner.setScaleY(scale);
            }
        });
        
        // The update listener reads spinner only when it runs, so creating spinner after the
        // animator is fine.
        spinner = new CircularLoadingView(context);
        spinner.setAlpha(0.0f);
        // Rotating by -90 makes the arc's 0° point straight up.
        spinner.setRotation(-90);
        // Added in the constructor, before inflation adds the content, so it is brought to the
        // front once inflation finishes.
        addView(spinner);
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keeps the spinner drawn above the content.
        bringChildToFront(spinner);
        
        int count = getChildCount();
        // The last non-spinner child becomes the scroll target; with no other child, scrollTarget
        // stays null.
        for (int i = 0; i < count; i++) {
            View curChild = getChildAt(i);
            if (!curChild.equals(spinner)) {
                scrollTarget = curChild;
            }
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // not layout gone child.
                continue;
            }
            if (child.equals(spinner)) {
                // Centred horizontally at the top; for a width of 1080 and spinnerSize 120 it
                // spans 480 to 600.
                int spinnerLeft = (r - l - spinnerSize) / 2;
                int spinnerTop = 0;
                child.layout(spinnerLeft, spinnerTop, (r - l + spinnerSize) / 2,
                        spinnerTop + spinnerSize);
            } else {
                // The content fills the whole layout.
                child.layout(0, 0, r - l, b - t);
            }
        }
    }
    
    private int touchSlop;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN always gets past this check so the drag totals reset; later events are left to the
        // content while it can still scroll up.
        if (scrollTarget != null && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            if (scrollTarget instanceof ScrollChecker && ((ScrollChecker) scrollTarget).canScroll()) {
                return false;
            }
            if (scrollTarget.canScrollVertically(-1)) {
                return false;
            }
        }
        
        // No new pull is detected during a drag or a refresh.
        if (state != STATE_NORMAL) {
            return false;
        }
        
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            activePointerId = ev.getPointerId(0);
            lastTouchY = ev.getY(0);
            lastTouchX = ev.getX(0);
            totalDragY = 0;
            totalDragX = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            int index = ev.findPointerIndex(activePointerId);
            if (0 <= index) {
                float touchY = ev.getY(index);
                float touchX = ev.getX(index);
                totalDragY += touchY - lastTouchY;
                totalDragX += touchX - lastTouchX;
                lastTouchY = touchY;
                lastTouchX = touchX;
                
                // With touchSlop 16, a drag of dy 20, dx 5 enters MOVE; with dx 25 it does not.
                if (totalDragY > touchSlop && totalDragY > Math.abs(totalDragX)) {
                    state = STATE_MOVE;
                }
            }
            break;
        }
        // Returning true takes the rest of the gesture from the child.
        return state == STATE_MOVE;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // DOWN reaches the switch, has no case, and returns true, so the layout keeps the gesture;
        // other events outside MOVE get default handling.
        if (state != STATE_MOVE && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }
        
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            int index = ev.findPointerIndex(activePointerId);
            if (0 <= index) {
                float curY = ev.getY(index);
                totalDragY += curY - lastTouchY;
                lastTouchY = curY;
                
                // totalDragY still includes the slop counted during interception. With
                // triggerDistance 100px, a 100px drag gives 0.5, and only drags over 200px set
                // pastTrigger.
                float offset = totalDragY * 0.5f / triggerDistance;
                if (1 < offset) {
                    offset = 1f;
                    pastTrigger = true;
                } else {
                    pastTrigger = false;
                }
                
                // At offset 0.5: sweep 135°, translation 50px, scale 0.75, alpha 0.5.
                float angle = 270f * offset;
                spinner.setStart(0);
                spinner.setSweep(angle);
                spinner.setTranslationY(triggerDistance * offset);
                spinner.setScaleX(0.5f + 0.5f * offset);
                spinner.setScaleY(0.5f + 0.5f * offset);
                spinner.setAlpha(offset);
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN: {
            // The new pointer takes over tracking; only Y is updated because X is no longer used.
            index = ev.getActionIndex();
            activePointerId = ev.getPointerId(index);
            lastTouchY = ev.getY(index);
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            int upIndex = ev.getActionIndex();
            if (ev.getPointerId(upIndex) == activePointerId) {
                // Switches to pointer index 0, or to 1 when pointer 0 is the one lifting.
                int newIndex = upIndex == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newIndex);
                lastTouchY = ev.getY(newIndex);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP, so a cancelled pull past the trigger still refreshes.
            if (pastTrigger) {
                pastTrigger = false;
                state = STATE_REFRESH;
                if (null != refreshListener) {
                    // The listener runs synchronously, before any animation starts.
                    refreshListener.onRefresh();
                }
                
                // Moves the spinner from wherever the drag left it back to refreshOffset.
                float alphaFrom = spinner.getTranslationY();
                float alphaTo = refreshOffset;
                ObjectAnimator toRefreshAnim = ObjectAnimator.ofFloat(spinner, "translationY",
                        new float[]{alphaFrom, alphaTo});
                // Over 600ms the start rotates to 360 while the sweep shrinks to 0, ending at the
                // same values startSpinning begins with.
                ObjectAnimator spinAnim1 = ObjectAnimator.ofFloat(spinner, "start",
                        new float[]{0, 360});
                ObjectAnimator spinAnim2 = ObjectAnimator.ofFloat(spinner, "sweep",
                        new float[]{270, 0});
                AnimatorSet set = new AnimatorSet();
                set.play(toRefreshAnim).with(spinAnim1).with(spinAnim2);
                set.setDuration(600);
                currentAnimator = set;
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // onAnimationEnd also fires on cancel; the state check stops a loop from
                        // starting after setRefreshing(false) has already set NORMAL.
                        if (state == STATE_REFRESH) {
                            currentAnimator = startSpinning();
                        }
                    }
                });
                set.start();
            } else {
                // Below the trigger the spinner is hidden at once, with no return animation.
                spinner.setAlpha(0);
                state = STATE_NORMAL;
                if (null != currentAnimator) {
                    currentAnimator.cancel();
                    currentAnimator = null;
                }
            }
            break;
        default:
            break;
        }
        return true;
    }
    
    /**
     * Holds the settle set or the spinning loop, and is null when idle.
     */
    Animator currentAnimator = null;
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancelled the loop, so reattaching during a refresh puts the spinner back at
        // rest and restarts it.
        if (state == STATE_REFRESH && null == currentAnimator) {
            spinner.setTranslationY(refreshOffset);
            currentAnimator = startSpinning();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the settle animation may start the looping spin, so repeat until none is left.
        while (null != currentAnimator) {
            Animator running = currentAnimator;
            currentAnimator = null;
            running.cancel();
        }
        super.onDetachedFromWindow();
    }
    
    
    /**
     * Each 1320ms cycle: for the first 320ms the head advances while the tail stays at 0. Until
     * 1000ms the arc rotates at a fixed 115.2°. In the last 320ms the head stays at 360° while the
     * tail catches up.
     */
    final Animator startSpinning() {
        ObjectAnimator sa = ObjectAnimator.ofFloat(spinner, "start",
                new float[] {0, 360});
        sa.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // Elapsed milliseconds in the cycle; an input of 0.5 gives 660ms, (660-320)/1000 =
                // 0.34, a start of 122.4°.
                float elapsed = input * 1320;
                if (elapsed <= 320) {
                    return 0;
                }
                return (elapsed - 320) / 1000f;
            }
        });
        sa.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator sw = ObjectAnimator.ofFloat(spinner, "sweep",
                new float[] {0, 360});
        sw.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // For example, 1160ms gives (1320-1160)/1000 = 0.16, a sweep of 57.6°.
                float elapsed = input * 1320;
                if (elapsed < 320) {
                    return elapsed / 1000f;
                }
                if (elapsed < 1000) {
                    return 320 / 1000f;
                }
                return (1320 - elapsed) / 1000f;
            }
        });
        sw.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.play(sa).with(sw);
        // The set's duration applies to both children, matching the 1320 scale the interpolators
        // use.
        set.setDuration(1320);
        // It starts at once, and the caller must store the result so it can be cancelled.
        set.start();
        return set;
    }
    
    private SwipeRefreshLayout.OnRefreshListener refreshListener = null;
    
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.refreshListener = listener;
    }
    
    /**
     * Only from NORMAL does this jump straight to the resting pose and start spinning, without the
     * listener or the settle animation; a drag in progress ignores it.
     */
    public void setRefreshing(boolean enable) {
        if (enable) {
            if (state == STATE_NORMAL) {
                state = STATE_REFRESH;
                spinner.setTranslationY(refreshOffset);
                spinner.setAlpha(1f);
                spinner.setScaleX(1f);
                spinner.setScaleY(1f);
                currentAnimator = startSpinning();
            }
        } else {
            if (state != STATE_NORMAL) {
                // The spinner stays at scale 0 after this, until the next drag or
                // setRefreshing(true).
                scaleAnimator.start();
            }
            // State is set before cancelling so the settle listener sees NORMAL and does not start
            // a new loop.
            state = STATE_NORMAL;
            if (null != currentAnimator) {
                currentAnimator.cancel();
                currentAnimator = null;
            }
        }
    }
    
}
