/*
 * ScrollPickerView calls drawItem for each visible position while it draws, passing the cell
 * rectangle and whether that position is selected; this class only paints and keeps no selection
 * state. Paints and rectangles are fields reused on every call, so drawing allocates nothing.
 */
package com.sydenor.ishowlight.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 图片滚动选择器（首页颜色条）
 *
 * Each bitmap is fitted into its cell keeping its shape: the selected one fills the cell and is
 * framed, the others are drawn smaller. Everything is drawn faded while disabled.
 */
public class BitmapScrollPicker extends ScrollPickerView<Bitmap> {
    private static final float UNSELECTED_SCALE = 0.7f;

    /**
     * FILTER_BITMAP_FLAG smooths bitmaps that are scaled up or down to fit the cell.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();

    public BitmapScrollPicker(Context context) {
        this(context, null);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        // Stroke is 2 dp in pixels, e.g. 6 px at density 3; drawItem also insets the fitting box
        // by this width.
        mFramePaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawItem(Canvas canvas, Bitmap item, int position, Rect cell, boolean selected) {
        // A zero width or height would divide by zero in the scale below, so such items are
        // skipped along with null ones.
        if (item == null || item.getWidth() == 0 || item.getHeight() == 0) {
            return;
        }
        int alpha = isEnabled() ? 255 : 96;
        mBitmapPaint.setAlpha(alpha);
        mFramePaint.setAlpha(alpha);

        // Example: a 100 px square cell with a 6 px stroke gives an 88 px box; a 200×100 bitmap
        // gets scale min(88/200, 88/100) = 0.44 and is drawn 88×44 centred; unselected, the box is
        // 61.6 px and the bitmap 61.6×30.8.
        float inset = mFramePaint.getStrokeWidth();
        float boxW = cell.width() - 2 * inset;
        float boxH = cell.height() - 2 * inset;
        if (!selected) {
            boxW *= UNSELECTED_SCALE;
            boxH *= UNSELECTED_SCALE;
        }
        float scale = Math.min(boxW / item.getWidth(), boxH / item.getHeight());
        float w = item.getWidth() * scale;
        float h = item.getHeight() * scale;
        mDst.set(cell.exactCenterX() - w / 2, cell.exactCenterY() - h / 2,
                cell.exactCenterX() + w / 2, cell.exactCenterY() + h / 2);
        mSrc.set(0, 0, item.getWidth(), item.getHeight());
        canvas.drawBitmap(item, mSrc, mDst, mBitmapPaint);
        if (selected) {
            // The frame follows mDst, the bitmap's bounds, not the cell; half the stroke falls
            // outside mDst, and the inset leaves room for it inside the cell.
            canvas.drawRect(mDst, mFramePaint);
        }
    }
}
