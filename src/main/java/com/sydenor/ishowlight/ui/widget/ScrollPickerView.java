/*
 * Abstract horizontal picker: it keeps the items and the selected index, lays out equal cells
 * around the selection and asks a subclass to paint each cell through drawItem. Touch handling
 * turns a drag into index changes measured from where the finger went down, and a tap into a
 * direct pick. A cancelled gesture restores the selection it started from. mSelected stays within
 * 0 to size - 1, and is 0 while empty, through clamp and explicit range checks.
 */
package com.sydenor.ishowlight.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sydenor.ishowlight.ui.interfaces.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动选择器基类
 *
 * Shows up to VISIBLE_COUNT items in equal cells, the selected one in the middle cell. A tap on a
 * cell selects its item; a horizontal drag moves the selection one item per cell dragged (the
 * strip follows the finger). The listener is told on ACTION_UP; setSelectedPosition does not
 * report. Touches do nothing while disabled.
 */
public abstract class ScrollPickerView<T> extends View {
    /**
     * With 5 slots the selected item sits in slot 2; fewer items lower visibleCount, so the cells
     * widen to fill the view.
     */
    private static final int VISIBLE_COUNT = 5;

    private final List<T> mData = new ArrayList<>();
    /**
     * Index into mData, kept in range by clamp or range checks, and 0 while the list is empty.
     */
    private int mSelected;
    private OnSelectedListener mListener;
    private final Rect mCell = new Rect();

    private final int mTouchSlop;
    /**
     * Gesture state: the x where the finger went down, the selection at that moment (the base for
     * drag targets and what a cancel restores), and whether movement has passed the touch slop.
     */
    private float mDownX;
    private int mDownSelected;
    private boolean isDragging;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movement under this many pixels keeps a gesture a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the items; an out-of-range selected position is clamped.
     */
    public void setData(List<T> data, int selected) {
        // Items are copied into the view's own list, so later changes to the caller's list do not
        // show until setData runs again.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mSelected = clamp(selected);
        // requestLayout because a new item count can change visibleCount and so the measured
        // height.
        requestLayout();
        invalidate();
    }

    /**
     * Moves the selection without telling the listener. Out-of-range positions are ignored.
     */
    public void setSelectedPosition(int position) {
        if (position >= 0 && position < mData.size() && position != mSelected) {
            mSelected = position;
            invalidate();
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Draws one item into its cell.
     */
    protected abstract void drawItem(Canvas canvas, T item, int position, Rect cell, boolean selected);

    private int visibleCount() {
        // At least 1, so cellWidth and onMeasure never divide by zero on an empty list.
        return Math.max(1, Math.min(VISIBLE_COUNT, mData.size()));
    }

    private float cellWidth() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // At least 1 px, so the drag and tap divisions stay finite before the view has been laid
        // out.
        return Math.max(1f, (float) w / visibleCount());
    }

    private int clamp(int position) {
        if (mData.isEmpty()) {
            return 0;
        }
        // Example: with 8 items, clamp(-3) is 0 and clamp(10) is 7.
        return Math.max(0, Math.min(mData.size() - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Square cells unless the layout fixes the height.
        int cell = (width - getPaddingLeft() - getPaddingRight()) / visibleCount();
        // resolveSize keeps the wanted height unless the spec is EXACTLY or a smaller AT_MOST.
        // Example: width 500, no padding, 5 or more items gives 100 px cells and a height of 100.
        int height = resolveSize(cell + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        int count = visibleCount();
        float cellW = cellWidth();
        // Example: 5 visible with the selection at 0 gives first = -2, so slots 0 and 1 are
        // skipped and item 0 draws in the middle slot; the ends of the list leave empty cells
        // rather than shifting the strip.
        int first = mSelected - count / 2;
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int slot = 0; slot < count; slot++) {
            int position = first + slot;
            if (position < 0 || position >= mData.size()) {
                continue;
            }
            // Edges are rounded from float positions, so neighbouring cells share an edge with no
            // gap when the width does not divide evenly; e.g. 502 px over 5 cells puts slot 1 from
            // 100 to 201.
            int left = getPaddingLeft() + Math.round(slot * cellW);
            int right = getPaddingLeft() + Math.round((slot + 1) * cellW);
            mCell.set(left, top, right, bottom);
            drawItem(canvas, mData.get(position), position, mCell, position == mSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here, including for ACTION_DOWN, means no later events of the gesture
        // reach this view.
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownSelected = mSelected;
                isDragging = false;
                // Returning true claims the gesture, so the MOVE and UP events that follow are
                // delivered here.
                return true;

            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - mDownX;
                if (!isDragging && Math.abs(dx) > mTouchSlop) {
                    isDragging = true;
                    // From here on, the parent may not intercept the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Example: with 100 px cells and a down on selection 4, dx = -230 rounds to -2 and
                // gives target 6, while dx = +150 rounds to 2 and gives target 2. The target is
                // always measured from mDownSelected, so rounding does not build up over many
                // moves.
                if (isDragging) {
                    // Dragging left brings later items to the middle.
                    int target = clamp(mDownSelected - Math.round(dx / cellWidth()));
                    if (target != mSelected) {
                        mSelected = target;
                        invalidate();
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    // The listener fires only when the drag ends on a different item from the one
                    // it began on.
                    if (mSelected != mDownSelected) {
                        notifySelected();
                    }
                } else {
                    // Maps x to a slot and then to a position relative to the selection, matching
                    // onDraw's layout; e.g. 5 visible, selection 3, a tap in slot 4 gives position
                    // 5. The cast truncates toward zero, so a tap in the left padding less than
                    // one cell wide still counts as slot 0.
                    int slot = (int) ((event.getX() - getPaddingLeft()) / cellWidth());
                    int position = mSelected - visibleCount() / 2 + slot;
                    if (slot >= 0 && slot < visibleCount() && position >= 0 && position < mData.size()) {
                        mSelected = position;
                        invalidate();
                        // performClick runs any OnClickListener and sends the click accessibility
                        // event; this and the listener fire even when the tapped item was already
                        // selected.
                        performClick();
                        notifySelected();
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                if (mSelected != mDownSelected) {
                    // A cancelled gesture puts back the selection from ACTION_DOWN without telling
                    // the listener.
                    mSelected = mDownSelected;
                    invalidate();
                }
                return true;

            default:
                return true;
        }
    }

    private void notifySelected() {
        if (mListener != null) {
            // Passes the view as well as the new index, so one listener can tell several pickers
            // apart.
            mListener.onSelected(this, mSelected);
        }
    }
}
