package com.pelnolio.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * List row that swipes left to reveal an action view behind it. It holds two children: the first
 * is the view behind (e.g. delete), kept at the right edge, and the second is the row content
 * drawn over it. Swiping the content left by the width of the view behind opens the row; swiping
 * it back, or setStatus(Status.Close, ...), closes it.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    private final ViewDragHelper dragHelper;
    private final int minFlingVelocity;
    // 底层（被遮住的）View
    private View hiddenView;
    // 上层内容 View
    private View itemView;
    private int hiddenViewWidth;
    // 关闭时内容的 left
    private int closedLeft;
    private Status status = Status.Close;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hiddenView = getChildAt(0);
        itemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        hiddenViewWidth = hiddenView.getMeasuredWidth();
        // 底层 View 靠右
        int hiddenRight = getWidth() - getPaddingRight();
        hiddenView.layout(hiddenRight - hiddenViewWidth, hiddenView.getTop(), hiddenRight, hiddenView.getBottom());
        closedLeft = itemView.getLeft();
        if (status == Status.Open) {
            itemView.offsetLeftAndRight(-hiddenViewWidth);
        }
    }

    /**
     * Opens or closes the row; with smooth the content slides there, otherwise it jumps.
     */
    public void setStatus(Status status, boolean smooth) {
        this.status = status;
        int targetLeft = status == Status.Open ? closedLeft - hiddenViewWidth : closedLeft;
        if (smooth) {
            if (dragHelper.smoothSlideViewTo(itemView, targetLeft, itemView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            itemView.offsetLeftAndRight(targetLeft - itemView.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == itemView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return hiddenViewWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // 只能在 [关闭位置 - 底层宽度, 关闭位置] 之间滑动
            return Math.max(closedLeft - hiddenViewWidth, Math.min(left, closedLeft));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
                // 横向拖动时不让列表拦截
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the direction; otherwise the row opens when dragged past half the
            // width of the view behind.
            boolean open;
            if (xvel < -minFlingVelocity) {
                open = true;
            } else if (xvel > minFlingVelocity) {
                open = false;
            } else {
                open = closedLeft - releasedChild.getLeft() > hiddenViewWidth / 2;
            }
            status = open ? Status.Open : Status.Close;
            int targetLeft = open ? closedLeft - hiddenViewWidth : closedLeft;
            if (dragHelper.settleCapturedViewAt(targetLeft, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeListLayout.this);
            }
        }
    }
}
