/*
 * A custom-drawn tile that draws up to four things on its own canvas: an icon centred near the
 * top, an icon at the right edge shown only while checked, a label along the bottom and a badge
 * number at the top right. Content comes from layout attributes read once in the constructor, or
 * later from setNormalData and setBadgeCount; each setter calls invalidate so onDraw repaints.
 * onDraw lays the parts out in a fixed order, because the right icon and the badge are placed
 * relative to the top icon's rectangle, mDestRect1, which is computed earlier in the same pass.
 */
package com.sydenor.ishowlight.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.utils.SizeUtils;

public class IconNumberView extends View {

    private Context mContext;

    private Paint mPaint;

    /**
     * Text size in pixels (10 sp); it also sets how far below the view's top the top icon starts.
     */
    private int textHeight;

    private String textBottom;
    /**
     * Text bounds of the bottom label, measured again on each draw.
     */
    private Rect rect1;

    private Bitmap iconTop;

    private int iconTopResId;

    /**
     * Badge text; an empty string means no badge is drawn.
     */
    private String textTopRight = "";

    /**
     * Text bounds of the badge, measured at the start of each draw and used later to place it.
     */
    private Rect rect2;

    /**
     * mDestRect1 is where the top icon is drawn and stays all zeros when there is no top icon;
     * mDestRect2 is where the right icon is drawn.
     */
    private Rect mDestRect1, mDestRect2;

    /**
     * Spacing of 2 dp used to nudge the icons and the bottom label.
     */
    private int offset;

    private int iconRightResId;

    private Bitmap iconRight;

    private boolean isChecked = false;

    public IconNumberView(Context context) {
        super(context);

        init(context);
    }

    public IconNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getAttrs(context, attrs);
        init(context);
    }

    public IconNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getAttrs(context, attrs);
        init(context);
    }

    /**
     * Reads the styleable by index: 2 is the bottom label, 3 the badge number, 1 the top icon and
     * 0 the right icon; the icons are resource IDs that onDraw decodes later.
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconNumberView);
        textBottom = typedArray.getString(2);
        int num = typedArray.getInt(3, -1);

        // A missing or negative number gives an empty badge, the same rule setBadgeCount applies.
        if (num >= 0) {
            textTopRight = String.valueOf(num);
        } else {
            textTopRight = "";
        }

        iconTopResId = typedArray.getResourceId(1, 0);
        iconRightResId = typedArray.getResourceId(0, 0);

        typedArray.recycle();
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(SizeUtils.sp2px(10f));

        offset = SizeUtils.dp2px(2f);
        textHeight = SizeUtils.sp2px(10f);
        mPaint.setTextSize(textHeight);
        rect1 = new Rect();
        rect2 = new Rect();

        mDestRect1 = new Rect();
        mDestRect2 = new Rect();
    }

    public void setNormalData(int textBottom, int iconTop) {
        // Both arguments are resource IDs: a string for the label and a drawable that is decoded
        // here at once, so onDraw reuses the bitmap.
        this.textBottom = mContext.getString(textBottom);
        this.iconTopResId = iconTop;
        this.iconTop = BitmapFactory.decodeResource(this.getResources(), iconTopResId);
        invalidate();
    }

    public void setBadgeCount(int num) {
        if (num >= 0) {
            textTopRight = String.valueOf(num);
        } else {
            textTopRight = "";
        }
        invalidate();
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int tmp;
        int width = getWidth();
        int height = getHeight();
        if (textTopRight.length() > 0) {
            mPaint.getTextBounds(textTopRight, 0, textTopRight.length(), rect2);
        }

        // draw bitmaps
        if (iconTopResId != 0) {
            // An icon given only in the layout is decoded on its first draw.
            if (iconTop == null) {
                iconTop = BitmapFactory.decodeResource(this.getResources(), iconTopResId);
            }
            // The top icon is centred horizontally at its own size, starting offset pixels above
            // textHeight; for example width 100, a 30x30 icon, textHeight 20 and offset 4 give
            // left 35, top 16, right 65, bottom 46.
            mDestRect1.set(
                    width / 2 - iconTop.getWidth() / 2,
                    textHeight - offset,
                    width / 2 + iconTop.getWidth() / 2,
                    textHeight + iconTop.getHeight() - offset);
            canvas.drawBitmap(iconTop, null, mDestRect1, null);
        }

        // draw bitmap
        if (iconRightResId != 0 && isChecked) {
            // The right icon's rectangle is worked out only on its first decode and reused on
            // later draws.
            if (iconRight == null) {
                iconRight = BitmapFactory.decodeResource(this.getResources(), iconRightResId);
                mDestRect2.set(
                        width - iconRight.getWidth() - offset,
                        (height - iconRight.getHeight()) / 2,
                        width - offset,
                        (height + iconRight.getHeight()) / 2);

                // When the top icon ends before the icon's right-aligned position, the icon is
                // moved left so it starts at the top icon's right edge; for example width 100,
                // icon width 20 and offset 4 give tmp 76, and a top icon ending at 65 shifts the
                // rectangle 11 px left, to 65..85.
                tmp = width - iconRight.getWidth() - offset;
                if (tmp > mDestRect1.right) {
                    mDestRect2.left -= (tmp - mDestRect1.right);
                    mDestRect2.right -= (tmp - mDestRect1.right);
                }
            }

            Log.e("traceSize", "IconNumberView drawBitmap w = " + mDestRect2.width() + ", h = " + mDestRect2.height());

            canvas.drawBitmap(iconRight, null, mDestRect2, null);
        }

        // draw text bottom; a layout without the label and no setNormalData leave it null
        if (textBottom != null && textBottom.length() > 0) {
            mPaint.getTextBounds(textBottom, 0, textBottom.length(), rect1);
            // The label is centred horizontally, with its baseline half its own height above the
            // bottom edge and then moved down by offset.
            canvas.drawText(
                    textBottom,
                    (width - rect1.width()) / 2,
                    height - rect1.height() / 2 + offset,
                    mPaint);
        }

        // draw numbers
        if (textTopRight.length() > 0) {
            // The badge starts at the top icon's right edge when it fits there and is otherwise
            // pinned to the right edge; its baseline sits at its own height so it touches the top.
            tmp = width - rect2.width();
            if (tmp > mDestRect1.right) {
                canvas.drawText(textTopRight, mDestRect1.right, rect2.height(), mPaint);
            } else {
                canvas.drawText(textTopRight,
                        width - rect2.width(),
                        rect2.height(),
                        mPaint);
            }
        }
    }
}
