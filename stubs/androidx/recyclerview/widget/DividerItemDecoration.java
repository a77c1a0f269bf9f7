// Stand-in for androidx.recyclerview.widget.DividerItemDecoration: a line between rows, drawn
// as the row LinearLayout's middle divider. It starts with the theme's list divider.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Drawable mDivider;

    // The orientation is the list's; the rows' own orientation decides where the line goes.
    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    @Override
    void applyTo(LinearLayout rows) {
        rows.setDividerDrawable(mDivider);
        rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }
}
