/*
 * A compound view that shows the current choice in a text label and opens a popup list of strings
 * when tapped. setData must run before anything that touches the popup or adapter: it stores the
 * list, picks the initial position, builds the RecyclerView inside a popup four fifths of the
 * screen wide, and passes itself to the adapter and as the dismiss listener. The checked state
 * follows popup visibility: a click toggles it and a dismissal clears it. Choosing an item updates
 * the label, marks the adapter row and notifies any listener.
 */
package com.sydenor.ishowlight.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.adapters.configAdapter;
import com.sydenor.ishowlight.ui.interfaces.OnDismissListener;
import com.sydenor.ishowlight.ui.interfaces.OnItemClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.PopupWindowUtil;

import java.util.List;

/**
 * 自定义下拉列表控件
 */
public class DropdownButton extends RelativeLayout implements Checkable, View.OnClickListener, OnDismissListener, OnItemClickListener {
    private Context mContext;
    private TextView tv_item;
    private boolean isChecked = false;
    private PopupWindowUtil popupWindowUtil;
    private configAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private List<String> datas;
    /**
     * Index into datas of the shown item; setData falls back to 0 when given an out-of-range
     * position.
     */
    private int selectPosition;

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.dropdown_button, this, true);
        tv_item = findViewById( R.id.tv_item);
        setOnClickListener(this);
    }

    public void setSelectPosition(int position) {
        // Reads datas and adapter, so setData must come first; out-of-range positions are ignored,
        // and the label is rewritten even when the position is unchanged.
        if (position >= 0 && position < datas.size()) {
            if (position != selectPosition) {
                selectPosition = position;

                adapter.setItemChecked(selectPosition);
                adapter.notifyDataSetChanged();
            }
            tv_item.setText(datas.get(selectPosition));
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tv_item.setEnabled(enabled);
    }
    public void setData(int position, final List<String> datas,int textColor) {
        if (datas == null) {
            return;
        }
        this.datas = datas;
        if (position >= 0 && position < datas.size()) {
            selectPosition = position;
        } else {
            selectPosition = 0;
        }
        tv_item.setText(datas.get(selectPosition));
        // textColor is a color-state-list resource id, so the label color can follow the enabled
        // state set in setEnabled.
        tv_item.setTextColor(mContext.getResources().getColorStateList(textColor));

        View popupView = LayoutInflater.from( mContext).inflate(R.layout.dropdown_content0, null);
        /*点击外部消失*/
        popupView.findViewById(R.id.content).setOnClickListener(v -> {
            popupWindowUtil.hide();
        });

        RecyclerView recyclerView = popupView.findViewById(R.id.rv_config);
        adapter = new configAdapter(mContext, datas, this);
        TopLayoutManager linearLayoutManager = new TopLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        //添加分割线
        recyclerView.addItemDecoration(Constants.createDivider(mContext));
        recyclerView.setAdapter(adapter);

        // Marks the initial row before the popup is first shown.
        adapter.setItemChecked(selectPosition);
        // E.g. a 1080-pixel-wide screen gives a popup 864 pixels wide.
        int width = mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        // Each setData call builds a new popup and adapter, replacing the earlier ones.
        popupWindowUtil = new PopupWindowUtil(popupView, this, width);
        popupWindowUtil.setOnDismissListener(this);
    }

    public void setText(CharSequence seq) {
        tv_item.setText(seq);
    }

    public String getText() {
        return tv_item.getText().toString();
    }
    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        // popupWindowUtil only exists after setData, so checking or unchecking needs setData
        // first.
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
        // Any dismissal clears the checked flag so the next click opens the popup again;
        // setChecked(false) also calls hide once more.
        setChecked(false);
    }
    /*下拉列表点击选项处理方法
    * */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
    @Override
    public void onItemClick(final int position) {
        // Picking the current item again only closes the popup and still notifies the listener.
        if (selectPosition == position) {
            popupWindowUtil.hide();
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick(position);
            }
            return;
        }
        // Unlike setSelectPosition, no range check is made on position here.
        tv_item.setText(datas.get(position));
        adapter.notifyDataSetChanged();
        selectPosition = position;
        adapter.setItemChecked(selectPosition);
        popupWindowUtil.hide();
        if (null != onItemClickListener) {
            onItemClickListener.onItemClick(position);
        }
    }
}
