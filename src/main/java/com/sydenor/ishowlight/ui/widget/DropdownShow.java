/*
 * Presents the fixed texts from ColorData.getShowText in a popup list that opens when the view is
 * tapped. setData builds the adapter and the popup, and it must run before setSelected(int),
 * setChecked or a click, since they use them. Once setData has set defaultString, setText ignores
 * its argument, so the label stays on the resource string and callers read the choice through
 * getSelectPosition. A picked item updates selectPosition and the adapter, closes the popup and is
 * passed on to the item listener.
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
import com.sydenor.ishowlight.data.ColorData;
import com.sydenor.ishowlight.ui.adapters.configAdapter;
import com.sydenor.ishowlight.ui.interfaces.OnDismissListener;
import com.sydenor.ishowlight.ui.interfaces.OnItemClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.PopupWindowUtil;

import java.util.List;

public class DropdownShow extends RelativeLayout implements Checkable, View.OnClickListener, OnDismissListener, OnItemClickListener {
    private configAdapter adapter;
    private List<String> datas;
    private boolean isChecked;
    private Context mContext; // 上下文对象
    private int selectPosition; // 当前选中的位置
    /**
     * Null until setData runs; after that it is the fixed label that setText shows.
     */
    private String defaultString;
    private OnItemClickListener onItemClickListener; // 列表项选择事件监听器
    private PopupWindowUtil popupWindowUtil; // 弹出窗管理器
    private TextView tv_item; // 显示当前选中项的文本视图

    public DropdownShow(Context context) {
        this(context, null);
    }

    public DropdownShow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        defaultString = null;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_show, this, true);

        tv_item = view.findViewById(R.id.tv_item);
        this.setOnClickListener(this);
    }

    /**
     * 获取当前选中的项的位置
     *
     * @return 当前选中项的位置
     */
    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 设置指定位置的项为选中状态
     *
     * @param position 要选中的项的位置
     */
    public void setSelected(int position) {
        // Out-of-range positions are ignored; datas must already be set by setData.
        if (position >= 0 && position < datas.size()) {

            if (position != selectPosition) {
                selectPosition = position;
                adapter.setItemChecked(selectPosition);
                adapter.notifyDataSetChanged();
            }
            // Because defaultString is set, this shows the resource label again rather than the
            // chosen entry.
            setText(datas.get(selectPosition));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner text view's enabled state is kept in step with the layout's.
        super.setEnabled(enabled);
        tv_item.setEnabled(enabled);
    }

    /**
     * 设置下拉视图的数据源
     *
     * @param resID          资源ID
     * @param selectPosition 初始选中项的位置
     */
    public void setData(int resID, int selectPosition) {
        // 初始化数据源列表
        datas = ColorData.getShowText();
        this.selectPosition = selectPosition;
        // defaultString is set before setText is called, so the resource string becomes the label
        // from here on.
        defaultString = mContext.getString(resID);
        setText(defaultString);

        // 加载下拉视图内容的布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.dropdown_content0, null);
        View content = view.findViewById(R.id.content);
        content.setOnClickListener(view1 -> popupWindowUtil.hide());

        // 设置适配器和布局管理器
        RecyclerView rv_config = view.findViewById(R.id.rv_config);
        adapter = new configAdapter(mContext, datas, this);
        TopLayoutManager layoutManager = new TopLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_config.setLayoutManager(layoutManager);
        rv_config.setHasFixedSize(true);
        rv_config.addItemDecoration(Constants.createDivider(mContext));
        rv_config.setAdapter(adapter);

        // 设置适配器当前选中项
        adapter.setItemChecked(this.selectPosition);

        // 计算弹出窗口宽度并初始化弹出窗口管理器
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
        // Before setData the given text is shown; after it the argument is ignored.
        if (defaultString == null) {
            tv_item.setText(text);
        } else {
            tv_item.setText(defaultString);
        }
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
    public void setSelected(boolean select) {
        // Only the inner text view is marked; this layout's own selected flag does not change.
        tv_item.setSelected(select);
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
        // Every tap toggles the popup, with no check of the selected state first.
        setChecked(!isChecked);
    }

    @Override
    public void onDismiss() {
        // Resets isChecked when the popup closes, so the next tap opens it again.
        setChecked(false);
    }

    /**
     * 设置列表项选择事件监听器
     *
     * @param listener 列表项选择事件监听器实例
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // Picking the row that is already selected still closes the popup and tells the listener.
        if (selectPosition == position) {
            popupWindowUtil.hide();

            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
            return;
        }

        // Once setData has run, this call leaves the label on defaultString instead of the picked
        // text.
        setText(datas.get(position));

        adapter.notifyDataSetChanged();

        selectPosition = position;
        adapter.setItemChecked(selectPosition);
        popupWindowUtil.hide();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position);
        }
    }
}
