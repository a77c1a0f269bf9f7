/*
 * A tappable selector row that shows the currently chosen string from a list and opens that list
 * in a popup below itself. setData builds the list adapter and the PopupWindowUtil, so it must run
 * before setSelectPosition, setChecked, toggle or a click, which all use them. The Checkable state
 * mirrors whether the popup is open: a click flips it, and the popup's dismiss callback resets it.
 * Picks in the list arrive through onItemClick, which updates the label and the adapter's checked
 * row, closes the popup and reports the pick with the stored CustomChild.
 */
package com.sydenor.ishowlight.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.CustomChild;
import com.sydenor.ishowlight.ui.adapters.configAdapter;
import com.sydenor.ishowlight.ui.interfaces.OnDismissListener;
import com.sydenor.ishowlight.ui.interfaces.OnDropItemSelectListener;
import com.sydenor.ishowlight.ui.interfaces.OnItemClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.PopupWindowUtil;

import java.util.List;

public class DropdownTail extends RelativeLayout implements Checkable, View.OnClickListener, OnDismissListener, OnItemClickListener {
    private Context mContext;
    private TextView tv_item;
    /**
     * Opaque value handed back to OnDropItemSelectListener with every pick; it stays null unless
     * setOuterData was called.
     */
    private CustomChild customChild;
     // 数据
    private List<String> datas;
    private configAdapter adapter;
    // 当前选中的位置
    private int selectPosition;
    // 展示的pop
    private PopupWindowUtil popupWindowUtil;
     // 选中监听
    private OnDropItemSelectListener onDropItemSelectListener;
    /**
     * True while the popup is meant to be shown; setChecked keeps it and the popup in step.
     */
    private boolean isChecked;

    public DropdownTail(Context context) {
        this(context, null);
    }

    public DropdownTail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownTail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_tail, this, true);
        tv_item = view.findViewById(R.id.tv_item);

        // The whole row is the click target, so a tap anywhere on it toggles the popup.
        setOnClickListener(this);
    }

    /**
     * Stores the child for later callbacks and then applies the selection, so setData must already
     * have run for the index to be checked against the list.
     */
    public void setOuterData(CustomChild child, int select){
        this.customChild = child;
        setSelectPosition(select);
    }

    // 外部传入选中项
    public void setSelectPosition(int selectPosition) {
        // Out-of-range indices are ignored without a message, leaving label and selection as they
        // were.
        if (selectPosition < 0 || selectPosition >= datas.size()) {
            return;
        }

        if (selectPosition != this.selectPosition) {
            this.selectPosition = selectPosition;
            adapter.setItemChecked(selectPosition);
            adapter.notifyDataSetChanged();
        }

        // The label is refreshed even when the index is unchanged, which restores text replaced
        // earlier through setText.
        tv_item.setText(datas.get(this.selectPosition));
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    // 设置下拉的数据
    public void setData(int defaultPosition, List<String> datas) {
        if (datas == null) return;

        this.datas = datas;
        // An invalid default falls back to the first entry; an empty list still reaches
        // datas.get(0) and throws IndexOutOfBoundsException.
        if (defaultPosition < 0 || defaultPosition >= datas.size()) {
            selectPosition = 0;
        } else {
            selectPosition = defaultPosition;
        }

        tv_item.setText(datas.get(selectPosition));
        tv_item.setSelected(true);

        // Each call inflates a fresh popup content view and adapter, replacing any popup built by
        // an earlier call.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dropdown_content0, null);
        // Tapping the popup's content area closes it; the resulting dismiss callback then clears
        // isChecked.
        view.findViewById(R.id.content).setOnClickListener(v -> popupWindowUtil.hide());
        RecyclerView rvConfig = view.findViewById(R.id.rv_config);
        adapter = new configAdapter(mContext, datas, this);

        TopLayoutManager layoutManager = new TopLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvConfig.setLayoutManager(layoutManager);
        rvConfig.setHasFixedSize(true);
        rvConfig.addItemDecoration(Constants.createDivider(mContext));
        rvConfig.setAdapter(adapter);

        adapter.setItemChecked(selectPosition);

        // Popup width is four fifths of the screen width, for example 1080 px gives 864 px.
        int width = (4 * mContext.getResources().getDisplayMetrics().widthPixels) / 5;
        popupWindowUtil = new PopupWindowUtil(view, this, width);
        // Registering this view lets popup dismissals from any source reset the checked state
        // through onDismiss.
        popupWindowUtil.setOnDismissListener(this);
    }

    public void setText(CharSequence text) {
        tv_item.setText(text);
    }

    public String getText() {
        return tv_item.getText().toString();
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is stored before the popup is shown or hidden, so isChecked already reports the
        // new state by the time the popup changes.
        isChecked = checked;

        if (isChecked) {
            popupWindowUtil.show(mContext);
        } else {
            popupWindowUtil.hide();
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    @Override
    public void onClick(View v) {
        setChecked(!isChecked);
    }

    @Override
    public void onDismiss() {
        // Runs when the popup closes; hiding again keeps isChecked false after the popup was
        // closed from outside this view.
        setChecked(false);
    }

    public void setOnDropItemSelectListener(OnDropItemSelectListener listener) {
        this.onDropItemSelectListener = listener;
    }

    @Override
    public void onItemClick(int selectPosition) {
        // Tapping the row already selected only closes the popup, but the listener is still told,
        // so callers see every pick, repeated or not.
        if (this.selectPosition == selectPosition) {
            popupWindowUtil.hide();
            if (onDropItemSelectListener != null) {
                onDropItemSelectListener.onDropItemSelect(customChild, selectPosition);
            }
            return;
        }

        // The label is updated from the list before the stored index changes, and the adapter is
        // then told which row is checked.
        tv_item.setText(datas.get(selectPosition));
        adapter.notifyDataSetChanged();
        this.selectPosition = selectPosition;

        adapter.setItemChecked(this.selectPosition);

        popupWindowUtil.hide();
        if (onDropItemSelectListener != null) {
            onDropItemSelectListener.onDropItemSelect(customChild, selectPosition);
        }
    }
}
