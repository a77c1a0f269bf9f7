// Stand-in for androidx.recyclerview.widget.LinearSmoothScroller: scrolls the list so that the
// target row is in view, by the distance calculateDtToFit gives.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    private static final int SNAP_TO_ANY = 0;

    public LinearSmoothScroller(Context context) {
    }

    // How far to move the row so it is whole inside the box: the least move, or none.
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        if (viewStart < boxStart) {
            return boxStart - viewStart;
        }
        if (viewEnd > boxEnd) {
            return boxEnd - viewEnd;
        }
        return 0;
    }

    // Uses the rows' laid-out bounds, so it moves the list only once it has been laid out.
    @Override
    void start(RecyclerView recyclerView) {
        int position = getTargetPosition();
        if (position < 0 || position >= recyclerView.mRows.getChildCount()) {
            return;
        }
        View row = recyclerView.mRows.getChildAt(position);
        View box = recyclerView.mScrollBox;
        boolean horizontal = recyclerView.isHorizontal();
        int offset = horizontal ? box.getScrollX() : box.getScrollY();
        int start = (horizontal ? row.getLeft() : row.getTop()) - offset;
        int end = (horizontal ? row.getRight() : row.getBottom()) - offset;
        int size = horizontal ? box.getWidth() : box.getHeight();
        int dt = calculateDtToFit(start, end, 0, size, SNAP_TO_ANY);
        if (horizontal) {
            box.scrollBy(-dt, 0);
        } else {
            box.scrollBy(0, -dt);
        }
    }
}
