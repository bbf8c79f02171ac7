/*
 * The whole scroll state is one pixel offset, and the current item is offset divided by the row
 * height, rounded. The row height is twice the text size in pixels. A GestureDetector drives it: a
 * press stops any running motion, a drag moves the offset within its bounds, and a fling starts
 * the Scroller. computeScroll copies the Scroller's position into offset and calls settle when the
 * Scroller ends. onTouchEvent calls settle on release when no fling is running. In cyclic mode the
 * bounds are nearly unlimited, and indexes wrap modulo the item count.
 */
package com.zenbenor.ofsugarcane.view.wheellib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A vertical wheel of the items of a WheelAdapter; the item in the middle band is the current one.
 * Dragging turns it, a fling keeps it turning, and it always comes to rest on an item.
 */
public class WheelView extends View {

    /**
     * The measured height is five rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter<?> adapter;
    private boolean cyclic = true;
    /** In dp, as set. */
    private float textSize;
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /** Scroll position in pixels; item i sits in the middle when offset == i * itemHeight(). */
    private int offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xff2a2a2a);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(0xffa8a8a8);
        paintLine.setColor(0xffd5d5d5);
        // The adapter is still null here, so getCurrentItem returns 0 and offset starts at 0.
        setTextSize(18);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Pressing stops a fling or settle, so the finger takes over at the current
                // position.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so later items come into the
                // middle band; with 5 items and a 36 px row, a non-cyclic offset stays in 0..144.
                offset = Math.max(minOffset(), Math.min(maxOffset(), offset + (int) distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated so that a flick upward raises the offset, matching
                // onScroll, and the fling stops at the same bounds.
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, minOffset(), maxOffset());
                invalidate();
                return true;
            }
        });
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        // A new adapter always starts on item 0.
        offset = 0;
        requestLayout();
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    /** Size in dp; the current item is kept. */
    public void setTextSize(float size) {
        // The item is read before the paint changes, because the row height depends on it: at
        // density 1, a 36 px row and offset 108 give item 3; after a size of 20 the row is 40 px,
        // so offset becomes 120.
        int item = getCurrentItem();
        textSize = size;
        float px = size * getResources().getDisplayMetrics().density;
        paintCenter.setTextSize(px);
        paintOuter.setTextSize(px);
        offset = item * itemHeight();
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        // The item is read under the old mode and placed under the new one. Cyclic offset -36 with
        // 10 items is item 9, which becomes offset 324 in non-cyclic mode.
        int item = getCurrentItem();
        this.cyclic = cyclic;
        setCurrentItem(item);
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return 0;
        }
        // Rounding picks the nearest row, e.g. offset 50 with a 36 px row gives 1.
        int index = Math.round((float) offset / itemHeight());
        // The double modulo also wraps negative indexes, e.g. -1 with 10 items gives 9; non-cyclic
        // mode clamps to the first or last item.
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public void setCurrentItem(int item) {
        scroller.forceFinished(true);
        // The wheel jumps without animation, and the value is not clamped.
        offset = item * itemHeight();
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // The row height is at least 1, so the divisions in getCurrentItem, settle and onDraw
        // never divide by zero.
        return Math.max(1, (int) (paintCenter.getTextSize() * 2));
    }

    private int minOffset() {
        // Half the int range leaves room, so offset plus a drag step or a Scroller delta does not
        // overflow.
        return cyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxOffset() {
        // This is the offset of the last item; an empty adapter gives 0.
        return cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, count() - 1) * itemHeight();
    }

    private String label(int index) {
        Object item = adapter.getItem(index);
        // Items that are not IPickerViewData are shown with String.valueOf, so a null item reads
        // "null".
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    /** Scrolls to the nearest item unless already on one. */
    private void settle() {
        int h = itemHeight();
        // Offset 130 with a 36 px row rounds to row 4, so the wheel scrolls +14 px to 144.
        int target = Math.round((float) offset / h) * h;
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // The call on which the Scroller reaches its end still returns true, so the end of a fling
        // is caught below; the settle started there finds itself on a row and stops.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            if (scroller.isFinished()) {
                settle();
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so a fling started by this ACTION_UP has already made
        // the Scroller busy and the settle below is skipped.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A fling started on ACTION_UP settles when it ends, in computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        // The width fits the widest label in the middle paint, plus padding and one row height of
        // extra room.
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, paintCenter.measureText(label(i)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Two lines mark the middle band, one row high.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paintLine);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paintLine);
        // floor keeps negative cyclic offsets right: offset -10 with a 36 px row gives -1, where
        // integer division would give 0.
        int first = (int) Math.floor((float) offset / h);
        // This is the number of rows needed to cover half the height, plus one; the loop goes one
        // more row past it so partly visible rows at both edges are drawn.
        int half = getHeight() / h / 2 + 1;
        for (int i = first - half; i <= first + half + 1; i++) {
            if (!cyclic && (i < 0 || i >= count)) {
                continue;
            }
            // Row i's centre is placed so that the row at offset / h sits on centerY.
            float y = centerY + (float) i * h - offset;
            // Only the row within half a row of the centre uses the dark middle paint.
            Paint paint = Math.abs(y - centerY) < h / 2f ? paintCenter : paintOuter;
            // Moving the baseline by half of ascent plus descent centres the glyphs on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            // In non-cyclic mode i is already in range, so the wrap leaves it unchanged.
            canvas.drawText(label(((i % count) + count) % count), x, baseline, paint);
        }
    }
}
