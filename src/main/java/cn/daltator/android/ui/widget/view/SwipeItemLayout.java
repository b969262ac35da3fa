/*
 * Lays the content view and the menu view out side by side and moves both together by offset, the
 * distance the content is pushed left. Touches are watched in onInterceptTouchEvent and handled in
 * onTouchEvent: a mostly horizontal move past the touch slop starts a drag that sets offset
 * directly, and release hands over to smoothTo, which animates offset to 0 or the menu width.
 * computeScroll drives that animation frame by frame through setOffset, the one place that clamps
 * offset and re-lays out the children.
 */
package cn.daltator.android.ui.widget.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * List row whose content view slides left under a horizontal swipe to reveal the menu view at its
 * right edge. Released past half the menu width it opens, otherwise it closes; a tap on the
 * content of an open row closes it. The interpolators may be null.
 */
public class SwipeItemLayout extends ViewGroup {

    private View contentView;
    private View menuView;
    /**
     * Separate scrollers let opening and closing use different interpolators; activeScroller is
     * whichever smoothTo started last, and computeScroll reads only it.
     */
    private Scroller openScroller;
    private Scroller closeScroller;
    private Scroller activeScroller;
    private int touchSlop;
    /** How far the content is moved left: 0 (closed) to the menu width (open). */
    private int offset;
    /**
     * Offset when the finger went down; drags apply relative to it, so an open row can be dragged
     * shut.
     */
    private int downOffset;
    private float downX;
    private float downY;
    /**
     * True from the moment checkDrag sees a horizontal move until the gesture ends.
     */
    private boolean dragging;

    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        closeScroller = new Scroller(getContext(), closeInterpolator);
        openScroller = new Scroller(getContext(), openInterpolator);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The menu is added first, so the content, added later, is drawn after it.
        addView(menuView);
        addView(contentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = contentView.getLayoutParams();
        contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        lp = menuView.getLayoutParams();
        // The menu takes its layout width when that is a fixed size, otherwise up to the row
        // width, and always exactly the content's height.
        menuView.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // E.g. width 720, menu 200, offset 200: content at -200..520 and menu at 520..720; at
        // offset 0 the menu sits just past the right edge.
        contentView.layout(-offset, 0, width - offset, height);
        menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
    }

    private void setOffset(int value) {
        // Clamps to 0..menu width, e.g. 250 with a 200 px menu gives 200 and -30 gives 0; layout
        // and redraw follow at once.
        offset = Math.max(0, Math.min(value, menuView.getMeasuredWidth()));
        layoutChildren();
        invalidate();
    }

    private void smoothTo(int target) {
        // A target larger than the current offset means opening; the scroll then runs 300 ms from
        // the current offset by target minus offset.
        activeScroller = target > offset ? openScroller : closeScroller;
        activeScroller.startScroll(offset, 0, target - offset, 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each frame moves offset to the scroller's current x and asks for
        // another frame until the scroller reports it is done.
        if (activeScroller != null && activeScroller.computeScrollOffset()) {
            setOffset(activeScroller.getCurrX());
            postInvalidate();
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
        // Stops any running animation so the finger takes over from wherever the row was left.
        openScroller.forceFinished(true);
        closeScroller.forceFinished(true);
    }

    /** Starts a drag once the finger has moved sideways more than the touch slop. */
    private boolean checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag starts only when sideways movement beats both the slop and the vertical movement,
        // so vertical scrolling of the parent is left alone.
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // Keeps the parent from intercepting the rest of this gesture once the row has claimed
            // it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // A touch on the content of an open row is kept here, to close the row.
                return offset > 0 && ev.getX() < getWidth() - offset;
            case MotionEvent.ACTION_MOVE:
                // Returning true once a drag starts takes the gesture from the children, which
                // then get a cancel.
                return checkDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    // Moving left raises the offset, e.g. downOffset 0 and a finger going from x
                    // 300 to 220 give 80.
                    setOffset(downOffset - (int) (ev.getX() - downX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half the menu width opens fully, otherwise closes, e.g. with a 200 px
                    // menu 120 opens to 200 and 90 closes to 0.
                    smoothTo(offset > menuView.getMeasuredWidth() / 2 ? menuView.getMeasuredWidth() : 0);
                } else if (offset > 0) {
                    smoothTo(0);
                }
                dragging = false;
                break;
        }
        // Always consumes, so once a gesture reaches here it stays with this row.
        return true;
    }
}
