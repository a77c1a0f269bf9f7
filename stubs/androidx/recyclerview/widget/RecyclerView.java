// Stand-in for androidx.recyclerview.widget.RecyclerView: a scrolling list that lays out one row
// per adapter item, in a LinearLayout inside a ScrollView (or HorizontalScrollView for a
// horizontal LinearLayoutManager). Rows are built and bound again on every notify call.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    final LinearLayout mRows;
    FrameLayout mScrollBox;
    Adapter<ViewHolder> mAdapter;
    private LayoutManager mLayout;
    private final Recycler mRecycler = new Recycler(this);
    private final State mState = new State();
    // As in RecyclerView, rows are first built at layout time (attach or measure), not in setAdapter.
    private boolean mFillPending;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
    }

    // Every row is laid out anyway, so the hint changes nothing.
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        layout.mRecyclerView = this;
        removeAllViews();
        if (mScrollBox != null) {
            mScrollBox.removeView(mRows);
        }
        boolean horizontal = layout instanceof LinearLayoutManager
                && ((LinearLayoutManager) layout).mOrientation == LinearLayoutManager.HORIZONTAL;
        mRows.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mScrollBox = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        mScrollBox.addView(mRows);
        addView(mScrollBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFill();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mRecycler.clear();
        mAdapter = (Adapter<ViewHolder>) adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        requestFill();
    }

    private void requestFill() {
        if (isAttachedToWindow()) {
            refresh();
        } else {
            mFillPending = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFillPending) {
            refresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFillPending) {
            refresh();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decoration.applyTo(mRows);
    }

    boolean isHorizontal() {
        return mRows.getOrientation() == LinearLayout.HORIZONTAL;
    }

    // Has the layout manager lay the rows out again, once it and an adapter are set.
    void refresh() {
        mFillPending = false;
        if (mLayout != null && mAdapter != null) {
            mLayout.onLayoutChildren(mRecycler, mState);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        // Rows of another type get a holder of their own; every row has type 0 unless overridden.
        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.refresh();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        // The row's position at its last bind; -1 before the first.
        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        // Lays out nothing; LinearLayoutManager fills the rows.
        public void onLayoutChildren(Recycler recycler, State state) {
        }

        // Scrolls nothing; TopLayoutManager starts a LinearSmoothScroller here.
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        public void startSmoothScroll(SmoothScroller smoothScroller) {
            if (mRecyclerView != null) {
                smoothScroller.start(mRecyclerView);
            }
        }
    }

    // Keeps the holders of the rows shown, reusing them when the list is laid out again.
    public static final class Recycler {
        private final RecyclerView mRecyclerView;
        private final List<ViewHolder> mHolders = new ArrayList<>();

        Recycler(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        // One row per item: extra rows go, missing ones are created, a row whose type changed gets a
        // new holder, and every row is bound.
        void fill() {
            Adapter<ViewHolder> adapter = mRecyclerView.mAdapter;
            LinearLayout rows = mRecyclerView.mRows;
            int count = adapter.getItemCount();
            while (mHolders.size() > count) {
                mHolders.remove(mHolders.size() - 1);
                rows.removeViewAt(rows.getChildCount() - 1);
            }
            while (mHolders.size() < count) {
                mHolders.add(null);
            }
            for (int i = 0; i < count; i++) {
                ViewHolder holder = mHolders.get(i);
                int type = adapter.getItemViewType(i);
                if (holder == null || holder.mItemViewType != type) {
                    if (holder != null) {
                        rows.removeViewAt(i);
                    }
                    holder = adapter.onCreateViewHolder(mRecyclerView, type);
                    holder.mItemViewType = type;
                    mHolders.set(i, holder);
                    rows.addView(holder.itemView, i);
                }
                holder.mPosition = i;
                adapter.onBindViewHolder(holder, i);
            }
        }

        void clear() {
            mHolders.clear();
            mRecyclerView.mRows.removeAllViews();
        }
    }

    public static class State {
    }

    public abstract static class SmoothScroller {
        private int mTargetPosition = -1;

        public void setTargetPosition(int targetPosition) {
            mTargetPosition = targetPosition;
        }

        int getTargetPosition() {
            return mTargetPosition;
        }

        abstract void start(RecyclerView recyclerView);
    }

    public abstract static class ItemDecoration {
        // Changes how the rows are drawn; the base draws nothing.
        void applyTo(LinearLayout rows) {
        }
    }
}
