/*
 * Shows one string from a list in a text view and, on tap, opens a popup list from which the user
 * picks a new entry. setData must run before any other use, since it creates the adapter, the
 * popup and the list that setSelectPosition, setChecked and onItemClick read. isChecked records
 * whether the popup was last asked to show: a tap toggles it and a dismissal resets it to false. A
 * tap only opens the popup after setSelected(true) has marked the text view; otherwise a short
 * hint toast appears. A picked item updates the label and the adapter, closes the popup and is
 * passed on to the listener.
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
import com.sydenor.ishowlight.ui.adapters.configAdapter;
import com.sydenor.ishowlight.ui.interfaces.OnDismissListener;
import com.sydenor.ishowlight.ui.interfaces.OnItemClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.PopupWindowUtil;
import com.sydenor.ishowlight.utils.ToastUtils;

import java.util.List;

public class DropdownChase extends RelativeLayout implements Checkable, View.OnClickListener, OnDismissListener, OnItemClickListener {
    /**
     * Created in setData with this view as its item-click callback, so row taps arrive in
     * onItemClick.
     */
    private configAdapter adapter;
    private List<String> datas;
    private boolean isChecked;
    private Context mContext; // 上下文对象
    /**
     * Starts at 0; setData replaces out-of-range values with 0.
     */
    private int selectPosition; // 当前选中的位置
    private OnItemClickListener onDropItemSelectListener; // 列表项选择事件监听器
    private PopupWindowUtil popupWindowUtil; // 弹出窗管理器
    private TextView tv_item; // 显示当前选中项的文本视图

    public DropdownChase(Context context) {
        this(context, null);
    }

    public DropdownChase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownChase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_chase, this, true);

        tv_item = view.findViewById(R.id.tv_item);
        this.setOnClickListener(this);
    }

    @Override
    public void setSelected(boolean select) {
        tv_item.setSelected(select);
    }

    /**
     * 设置当前选中的位置
     *
     * @param selectPosition 选中项的位置
     */
    public void setSelectPosition(int selectPosition) {
        // Out-of-range positions, negative ones included, are ignored and leave the label as it
        // is; datas must already be set by setData.
        if (selectPosition >= 0 && selectPosition < datas.size()) {
            if (selectPosition != this.selectPosition) {
                this.selectPosition = selectPosition;
                adapter.setItemChecked(this.selectPosition);
                adapter.notifyDataSetChanged();
            }
            // The label is rewritten even when the position is unchanged, so it replaces any text
            // given through setText.
            tv_item.setText(datas.get(this.selectPosition));
        }
    }

    /**
     * 设置下拉视图的数据源
     *
     * @param selectPosition 初始选中项的位置
     * @param datas          数据源列表
     */
    public void setData(int selectPosition, List<String> datas) {
        if (datas == null) {
            return;
        }

        this.datas = datas;

        // Example: with three entries, a requested 5 or -1 becomes 0, while 2 is kept.
        if (selectPosition >= 0 && selectPosition < this.datas.size()) {
            this.selectPosition = selectPosition;
        } else {
            this.selectPosition = 0;
        }

        tv_item.setText(datas.get(this.selectPosition));

        View view = LayoutInflater.from(mContext).inflate(R.layout.dropdown_content0, null);
        View content = view.findViewById(R.id.content);
        // A tap on the content area outside the list closes the popup.
        content.setOnClickListener(view1 -> popupWindowUtil.hide());

        RecyclerView rv_config = view.findViewById(R.id.rv_config);
        adapter = new configAdapter(mContext, datas, this);
        TopLayoutManager layoutManager = new TopLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_config.setLayoutManager(layoutManager);
        rv_config.setHasFixedSize(true);
        rv_config.addItemDecoration(Constants.createDivider(mContext));
        rv_config.setAdapter(adapter);

        adapter.setItemChecked(this.selectPosition);

        // Four fifths of the screen width, rounded down by integer division; e.g. 864 px on a
        // display 1080 px wide.
        int popupWidth = mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        popupWindowUtil = new PopupWindowUtil(view, this, popupWidth);
        popupWindowUtil.setOnDismissListener(this);
    }

    /**
     * 设置当前显示的文本。
     *
     * @param text 要设置的文本内容
     */
    public void setText(CharSequence text) {
        tv_item.setText(text);
    }

    /**
     * 获取当前选中的文本
     *
     * @return 当前选中的文本
     */
    public String getText() {
        return tv_item.getText().toString();
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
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
        if (tv_item.isSelected()) {
            setChecked(!isChecked);
        } else {
            ToastUtils.showShort(R.string.hint_group_support);
        }
    }

    @Override
    public void onDismiss() {
        setChecked(false);
    }

    /**
     * 设置列表项选择事件监听器
     *
     * @param listener 列表项选择事件监听器实例
     */
    public void setOnDropItemSelectListener(OnItemClickListener listener) {
        onDropItemSelectListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // Picking the row that is already selected only closes the popup, but the listener is
        // still told, so callers see every pick.
        if (selectPosition == position) {
            popupWindowUtil.hide();

            if (onDropItemSelectListener != null) {
                onDropItemSelectListener.onItemClick(position);
            }
            return;
        }

        tv_item.setText(datas.get(position));

        adapter.notifyDataSetChanged();

        selectPosition = position;
        adapter.setItemChecked(selectPosition);

        popupWindowUtil.hide();

        if (onDropItemSelectListener != null) {
            onDropItemSelectListener.onItemClick(position);
        }
    }
}
