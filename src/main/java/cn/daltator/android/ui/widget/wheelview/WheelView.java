/*
 * A wheel the user drags through a list of items. setAdapter and setCurrentItem keep currentItem
 * inside the adapter's range, and onDraw paints the rows around it, shifted by scrollOffset.
 * scrollBy turns pixel movement into offset and item steps; it is fed by touch moves while
 * dragging and by the Scroller after release. computeScroll pumps the Scroller each frame, and
 * once a fling stops between rows it starts a short scroll back to offset zero. The justifying
 * flag tells these apart: true during a drag and during the settling scroll, false during a fling.
 */
package cn.daltator.android.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel showing the current item in a centre band with its neighbours above and below. Dragging
 * or flinging moves through the items; on release it settles on the nearest one. Every change of
 * the current item is reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * The measured height is five rows, but onDraw paints VISIBLE_ITEMS / 2 + 1 = 3 rows on each
     * side of the centre, so a partly shown row appears at each edge while the items are dragged.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    /**
     * Index into the adapter; only setCurrentItem changes it, and that is where the changing
     * listeners are told.
     */
    private int currentItem;
    private boolean cyclic;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height, kept at twice the text size by setTextSize; a 36 px text gives 72 px rows.
     */
    private int itemHeight;
    /** Drag offset of the items from their rest position, in px (positive = moved down). */
    private int scrollOffset;

    /**
     * Drives both the fling after a fast release and the short settling scroll; computeScroll
     * reads it.
     */
    private Scroller scroller;
    /**
     * Last Scroller Y already passed to scrollBy, so each frame applies only the new delta; it is
     * reset to 0 whenever a new scroll or fling starts at 0.
     */
    private int lastScrollY;
    /**
     * While true, computeScroll does not start a settling scroll when the Scroller stops; this
     * prevents a second settle after the first and any settle during a finger drag.
     */
    private boolean justifying;
    /**
     * Obtained on the first touch event of a gesture and recycled on up or cancel, when it is set
     * back to null.
     */
    private VelocityTracker velocityTracker;
    /**
     * Finger Y at the last applied move, in px.
     */
    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        // Default text size of 18 sp converted to px, which also sets itemHeight.
        setTextSize((int) (18 * context.getResources().getDisplayMetrics().scaledDensity));
    }

    /** Sets the text size in px; the item height follows it. */
    public void setTextSize(int px) {
        paint.setTextSize(px);
        // Both measuring and drawing use itemHeight, hence the relayout and redraw below.
        itemHeight = px * 2;
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // When a new adapter has fewer items, the current item is pulled back to the last one: a
        // day wheel at item 30 given 29 days moves to item 28. With zero items setCurrentItem
        // returns early and currentItem keeps its old value.
        if (currentItem >= count) {
            setCurrentItem(Math.max(0, count - 1));
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no items there is nothing to select, so the index and listeners are left alone.
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps in both directions: with 12 items, -1 gives (-1 % 12 + 12) % 12 = 11 and 13
            // gives 1.
            index = (index % count + count) % count;
        } else {
            // Non-cyclic wheels clamp instead, so -1 gives 0 and 13 gives 11 with 12 items.
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners hear only of a real change; a listener may itself call setAdapter on another
        // wheel, which can re-enter setCurrentItem there.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the text size times one more than the longest item's length, or times 4 when
        // there is no adapter or no text; a 36 px text and a 5-character item give 216 px.
        int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
        int width = (int) (paint.getTextSize() * (maxLength > 0 ? maxLength + 1 : 4));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        // The two lines bound the centre band, one row high and centred vertically.
        paint.setColor(Color.parseColor("#7e4989"));
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (count == 0) {
            return;
        }
        // ascent is negative and descent positive, so subtracting half their sum puts the text's
        // middle on centerY.
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? Color.parseColor("#444444") : Color.parseColor("#aaaaaa"));
            // Every row, the centre one included, is shifted by scrollOffset, which is how a drag
            // shows before the current item changes.
            canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight + scrollOffset, paint);
        }
    }

    /** Moves the items by dy px, stepping the current item each time half an item is passed. */
    private void scrollBy(int dy) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Worked case with 72 px rows: offset 0 plus dy 40 gives 40, which passes 36, so the
        // offset becomes -32 and the current item goes back one.
        scrollOffset += dy;
        // Each loop keeps going while more than half a row is crossed, so a single large dy can
        // step several items; the non-cyclic guard stops stepping at either end.
        while (scrollOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
            scrollOffset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        // Moving up (negative offset) advances to later items; -144 with 72 px rows steps twice
        // and leaves offset 0.
        while (scrollOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
            scrollOffset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        if (!cyclic) {
            // no travel past the first or last item
            if (currentItem == 0 && scrollOffset > 0 || currentItem == count - 1 && scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
        invalidate();
    }

    private void startScroll(int dy, boolean justify) {
        justifying = justify;
        // The Scroller always starts at 0, so lastScrollY must start there too for the first delta
        // to be right.
        lastScrollY = 0;
        // Scrolls by dy over 300 ms; callers pass -scrollOffset, which brings the rows back to
        // rest.
        scroller.startScroll(0, 0, 0, dy, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied, because scrollBy adds to
            // scrollOffset.
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            postInvalidate();
        } else if (!justifying && scrollOffset != 0) {
            // fling ended between two items: settle on the nearest
            startScroll(-scrollOffset, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        // Created on the first event of a gesture, so every event of that gesture is recorded.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running fling or settle at once.
                scroller.forceFinished(true);
                // Keeps computeScroll from starting a settle while the finger is still down.
                justifying = true;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is truncated to whole pixels and lastTouchY moves by that same whole amount,
                // so the fractional rest is carried into the next move.
                int dy = (int) (event.getY() - lastTouchY);
                lastTouchY += dy;
                scrollBy(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A release faster than five row heights per second (360 px/s with 72 px rows)
                // flings; anything slower settles at once.
                if (Math.abs(velocity) > itemHeight * 5) {
                    justifying = false;
                    lastScrollY = 0;
                    // The fling may travel up to 100 rows either way; when it stops, computeScroll
                    // settles on the nearest row because justifying is false here.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * 100, itemHeight * 100);
                    invalidate();
                } else {
                    // Slow release: scroll the remaining offset back to zero.
                    startScroll(-scrollOffset, true);
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
