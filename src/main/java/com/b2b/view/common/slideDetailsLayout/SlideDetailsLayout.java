/*
 * Stacks two full-size pages and moves between them by scrolling this layout itself: offset 0
 * shows the front page and offset equal to the layout height shows the behind page.
 * onInterceptTouchEvent takes over a drag only once the page in view can no longer scroll that
 * way. onTouchEvent then follows the finger, and on release it calls openDetails or closeDetails,
 * which set mStatus and animate through mScroller and computeScroll.
 */
package com.b2b.view.common.slideDetailsLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 商品详情上下两页: the first child (front, the goods details) fills the layout, the second child
 * (behind, the web pages) sits below it at the same size. Dragging up past the bottom of the front
 * opens the behind page; dragging down past the top of the behind page closes it again.
 */
public class SlideDetailsLayout extends ViewGroup implements ISlideCallback {

    private static final int STATUS_CLOSE = 0; // 显示上页
    private static final int STATUS_OPEN = 1; // 显示下页
    private static final float PERCENT = 0.2f; // 超过高度的这个比例才翻页
    private static final int DURATION = 300;

    /**
     * Holds the page being moved to; it changes as soon as an open or close starts, not when the
     * animation ends.
     */
    private int mStatus = STATUS_CLOSE;
    private Scroller mScroller;
    private int mTouchSlop;
    private float mDownY;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child is measured at exactly the layout's size, so each page fills this view.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            // Child i is placed i heights down, so the behind page starts exactly where the front
            // ends; children past the second are never laid out.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // On a size change with no animation running, the offset snaps to the new height so an
        // open page stays aligned; going from 1000 to 1200 px while open scrolls to 1200.
        if (changed && mScroller.isFinished()) {
            scrollTo(0, mStatus == STATUS_OPEN ? height : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // A dy below minus the touch slop is an upward drag; it is taken only when the front
            // page and every visible view in it can scroll no further down.
            if (mStatus == STATUS_CLOSE && dy < -mTouchSlop) {
                // 上页已经滑到底部
                return !canScroll(getChildAt(0), 1);
            }
            // A downward drag on the open page is taken only once the behind page is at its top.
            if (mStatus == STATUS_OPEN && dy > mTouchSlop) {
                // 下页已经滑到顶部
                return !canScroll(getChildAt(1), -1);
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        int height = getHeight();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            // Claiming the down event keeps the following move and up events coming here.
            return true;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            int start = mStatus == STATUS_OPEN ? height : 0;
            // The offset follows the finger from the page's rest position, clamped to 0..height:
            // open at height 1000 with the finger 150 px lower gives 1000 - 150 = 850.
            scrollTo(0, Math.max(0, Math.min(height, (int) (start - dy))));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mStatus == STATUS_CLOSE) {
                // From the front page, a drag of more than a fifth of the height opens; at height
                // 1000, scrollY must pass 200, otherwise the page springs back.
                if (getScrollY() > height * PERCENT) {
                    openDetails(true);
                } else {
                    closeDetails(true);
                }
            } else {
                // From the behind page the rule is mirrored: closing needs scrollY below 800 at
                // height 1000, which is a drag of over 200 px down.
                if (getScrollY() < height * (1 - PERCENT)) {
                    closeDetails(true);
                } else {
                    openDetails(true);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Whether the view, or any view inside it, can still scroll in the direction (1 down, -1 up).
     */
    private boolean canScroll(View view, int direction) {
        // The check runs depth-first over visible descendants; any one that can still scroll that
        // way returns true and blocks interception.
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void openDetails(boolean smooth) {
        mStatus = STATUS_OPEN;
        slideTo(getHeight(), smooth);
    }

    @Override
    public void closeDetails(boolean smooth) {
        mStatus = STATUS_CLOSE;
        slideTo(0, smooth);
    }

    private void slideTo(int y, boolean smooth) {
        if (SlideDebug.DEBUG) {
            Log.v(SlideDebug.TAG, "slideTo " + y + " status " + mStatus);
        }
        // A running animation is stopped so the new one starts from the offset last applied by
        // computeScroll.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (smooth) {
            // The delta is the target minus the current offset, run over DURATION ms; invalidate
            // triggers the first computeScroll.
            mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), DURATION);
            invalidate();
        } else {
            scrollTo(0, y);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's current Y and asks for another frame until
        // computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }
}
