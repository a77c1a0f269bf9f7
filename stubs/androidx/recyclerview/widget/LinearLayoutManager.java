// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: one row after another, across
// (HORIZONTAL) or down (VERTICAL); RecyclerView reads the orientation.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    final int mOrientation;

    // Every caller passes reverseLayout false, so rows always run from the start.
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        recycler.fill();
    }
}
