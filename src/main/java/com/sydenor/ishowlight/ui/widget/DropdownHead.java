/*
 * Lets a group row show either one assigned device, with its name, ST id tail and a remove icon,
 * or an add button that opens a popup list of online devices. setAsDropdownButton chooses the mode
 * and binds the group and child. setData supplies the list that the adapter and the popup share,
 * and it must run before the add icon is used, because app, datas and the adapter come from it.
 * Row callbacks from the adapter arrive in onDirectionClick, onLocationClick and onLongClick.
 * Checked choices go on to the CustomChildClickListener as addChild, deleteChild or testLocation
 * calls, while the icon toggles the popup and a dismissal resets it.
 */
package com.sydenor.ishowlight.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.BulkStatus;
import com.sydenor.ishowlight.data.CustomChild;
import com.sydenor.ishowlight.data.CustomGroup;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.adapters.deviceAdapter;
import com.sydenor.ishowlight.ui.interfaces.CustomChildClickListener;
import com.sydenor.ishowlight.ui.interfaces.OnChasingClickListener;
import com.sydenor.ishowlight.ui.interfaces.OnDismissListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.PopupWindowUtil;
import com.sydenor.ishowlight.utils.ToastUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DropdownHead extends RelativeLayout implements Checkable, View.OnClickListener,
        OnDismissListener, OnChasingClickListener {
    private deviceAdapter adapter;
    private App app; // 应用程序实例
    private boolean isChecked;
    /**
     * True for the add-button row; it decides what clicks on the icon and the id text do in
     * onClick.
     */
    private boolean isDropdownButton;
    private Context mContext; // 上下文对象
    /**
     * The bound child; in add mode its child index is still what addChild receives.
     */
    private CustomChild customChild;
    private CustomChildClickListener mListener;
    private CustomGroup groupBean;
    /**
     * The same list instance given to the adapter in setData; onClick clears and refills it in
     * place before each opening.
     */
    private List<DeviceModel> datas;
    private int selectPosition; // 当前选中的位置
    private ImageView child_item_icon;
    private PopupWindowUtil popupWindowUtil; // 弹出窗管理器
    private TextView tv_name, tv_code; // 分别显示当前选中项的名称和代码的文本视图

    public DropdownHead(Context context) {
        this(context, null);
    }

    public DropdownHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        isDropdownButton = false;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_head, this, true);

        tv_name = view.findViewById(R.id.tv_name);// 设备名称
        tv_code = view.findViewById(R.id.tv_code);// 设备标识
        tv_code.setOnClickListener(this);
        tv_name.setOnClickListener(this);

        child_item_icon = view.findViewById(R.id.child_item_icon);
        child_item_icon.setOnClickListener(this);
    }

    /**
     * 设置当前子项作为下拉按钮的行为
     *
     * @param isdropdownButton 布尔值，表示是否作为下拉按钮
     * @param group            CustomGroup对象，关联的组信息
     * @param child            CustomChild对象，作为下拉按钮的子项
     */
    public void setAsDropdownButton(boolean isdropdownButton, CustomGroup group,
                                    CustomChild child) {
        isDropdownButton = isdropdownButton;
        groupBean = group;
        customChild = child;

        // In add mode the id text is blank, and onClick ignores taps on it.
        if (isDropdownButton) {
            child_item_icon.setImageResource(R.mipmap.add_more);
            tv_name.setText(R.string.action_add_child);
            tv_code.setText("");
        } else {
            child_item_icon.setImageResource(R.mipmap.item_remove);
            tv_name.setText(customChild.getChildName());
            // Remove mode shows the device's id tail, the same key onClick uses to break ties when
            // sorting.
            tv_code.setText(customChild.getDevice().getDeviceSTIdTail());
        }
    }

    /**
     * 设置下拉视图的数据源
     *
     * @param app            应用程序实例
     * @param selectPosition 初始选中项的位置
     * @param datas          数据源列表
     */
    public void setData(App app, int selectPosition, List<DeviceModel> datas) {
        if (datas == null) {
            return;
        }
        this.app = app;
        this.datas = datas;
        if (selectPosition >= 0 && selectPosition < datas.size()) {
            this.selectPosition = selectPosition;
        } else {
            this.selectPosition = 0;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.dropdown_content1, null);
        View content = view.findViewById(R.id.content);
        // A tap outside the list area closes the popup.
        content.setOnClickListener(view1 -> popupWindowUtil.hide());

        RecyclerView rv_config = view.findViewById(R.id.rv_config);
        adapter = new deviceAdapter(mContext, datas, this);
        TopLayoutManager layoutManager = new TopLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_config.setLayoutManager(layoutManager);
        rv_config.setHasFixedSize(true);
        rv_config.setAdapter(adapter);

        // This popup spans the full screen width, not four fifths of it as in the other dropdowns.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        popupWindowUtil = new PopupWindowUtil(view, this, width);
        popupWindowUtil.setOnDismissListener(this);
    }

    /**
     * 设置当前显示的文本。
     *
     * @param text 要设置的文本内容
     */
    public void setText(CharSequence text) {
        tv_name.setText(text);
    }

    /**
     * 获取当前选中的文本
     *
     * @return 当前选中的文本
     */
    public String getText() {
        return tv_name.getText().toString();
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Before setData there is no popup, so a toggle only shows the no-devices hint and leaves
        // isChecked unchanged.
        if (popupWindowUtil == null) {
            ToastUtils.showShort(R.string.hint_no_devices);
            return;
        }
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
        // In remove mode a tap on the id tail asks the listener to test the location of this
        // child's device.
        if (v == tv_code) {
            if (!isDropdownButton) {
                Log.d("DropdownButton4", "1.onLocationClick:" + customChild.getChildIndex());
                mListener.testLocation(customChild.getDevice());
            }
        }

        if (v == child_item_icon) {
            if (isDropdownButton) {
                // This list of online devices is pruned and reordered below, then becomes the
                // popup's content.
                List<DeviceModel> devices = app.getAllOnlineDevice(true);
                if (devices.size() == 0) {
                    ToastUtils.showShort(R.string.hint_no_devices);
                    return;
                }

                // 排除组内已有的设备（不含最后一项）
                Iterator<DeviceModel> iterator0 = devices.iterator();
                while (iterator0.hasNext()) {
                    DeviceModel device = iterator0.next();
                    // Devices are matched by device id, and the loop stops at size - 1, so the
                    // group's final entry is never compared. Example: for a group list [X, Y, Z],
                    // the devices of X and Y are dropped from the candidates but Z's device is
                    // kept.
                    for (int i = 0; i < groupBean.getList().size() - 1; i++) {
                        CustomChild child = groupBean.getList().get(i);

                        if (child.getDevice().getDeviceId() == device.getDeviceId()) {
                            iterator0.remove();
                            break;
                        }
                    }
                }

                // This second check covers the case where every online device is already in the
                // group.
                if (devices.size() == 0) {
                    ToastUtils.showShort(R.string.hint_no_devices);
                    return;
                }

                // Devices whose batch id is at least BATCH_ID_NEW move into datas and out of
                // devices, so the two lists split the candidates between them.
                datas.clear();
                Iterator<DeviceModel> iterator = devices.iterator();
                while (iterator.hasNext()) {
                    DeviceModel device = iterator.next();
                    if (device.getBatchId() >= Constants.BATCH_ID_NEW) {
                        datas.add(device);
                        iterator.remove();
                    }
                }

                // 对数据进行名称和ID的排序
                Collections.sort(datas, (o1, o2) -> {
                    // Ordered by device name, with ties broken by id tail, both through
                    // String.compareTo, so the order follows character codes and uppercase letters
                    // sort before lowercase.
                    int n = o1.getDeviceName().compareTo(o2.getDeviceName());
                    if (n == 0) {
                        return (o1.getDeviceSTIdTail().compareTo(o2.getDeviceSTIdTail()));
                    }
                    return n;
                });

                // 对数据进行名称和ID的排序
                Collections.sort(devices, (o1, o2) -> {
                    int n = o1.getDeviceName().compareTo(o2.getDeviceName());
                    if (n == 0) {
                        return (o1.getDeviceSTIdTail().compareTo(o2.getDeviceSTIdTail()));
                    }
                    return n;
                });

                // Older devices follow the newer ones. Example: A(new), B(old), C(new) gives [A,
                // C, B], with B after C even though it sorts between them by name.
                datas.addAll(devices);

                adapter.setDevices(datas);
                // Toggles the popup; while isChecked is false this opens it over the refreshed
                // list.
                setChecked(!isChecked);
            } else {
                if (mListener != null) {
                    // In remove mode the icon asks the listener to delete this child from its
                    // group.
                    mListener.deleteChild(groupBean.getGroupIndex(), customChild.getChildIndex());
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        setChecked(false);
    }

    /**
     * 设置子项点击事件监听器
     *
     * @param listener 子项点击事件监听器实例
     */
    public void setCustomChildClickListener(CustomChildClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onDirectionClick(View v, int position) {
        /*变更勾选项*/
        if (selectPosition != position) {
            // The selection is updated before any of the checks below, so a row that is then
            // refused still becomes selectPosition.
            adapter.notifyDataSetChanged();
            selectPosition = position;
        }

        if (mListener == null) {
            return;
        }

        if (datas.get(position) == null) {
            return;
        }

        // Offline devices and older-batch devices are refused with a hint, and the popup stays
        // open.
        if (BulkStatus.OFFLINE == datas.get(position).getStatus()) {
            ToastUtils.showShort(R.string.hint_device_offline);
            return;
        }

        if (datas.get(position).getBatchId() < Constants.BATCH_ID_NEW) {
            ToastUtils.showShort(R.string.hint_custom_support);
            return;
        }

        // The new device is added under the child index of the add-button child bound in
        // setAsDropdownButton.
        popupWindowUtil.hide();
        mListener.addChild(groupBean.getGroupIndex(), customChild.getChildIndex(), datas.get(position));
    }

    @Override
    public void onLocationClick(int position) {
        if (mListener != null) {
            Log.d("DropdownButton4", "2.onLocationClick:" + position);

            if (datas.get(position) == null) {
                return;
            }

            // Unlike onDirectionClick this never changes selectPosition; an offline row also makes
            // the adapter redraw its rows.
            if (BulkStatus.OFFLINE == datas.get(position).getStatus()) {
                ToastUtils.showShort(R.string.hint_device_offline);
                adapter.notifyDataSetChanged();
                return;
            }

            if (datas.get(position).getBatchId() < Constants.BATCH_ID_NEW) {
                ToastUtils.showShort(R.string.hint_custom_support);
                return;
            }

            mListener.testLocation(datas.get(position));
        }
    }

    @Override
    public void onGroupClick(String groupName, int groupType) {
    }

    @Override
    public void onOrderClick(String groupName, int groupType) {
    }

    @Override
    public boolean onLongClick(View v, int position) {
        // Only while the ENABLE_LONG_PREESS setting is on does a long press show the full ST id of
        // the row's device in a long toast.
        if (app.getSetting("ENABLE_LONG_PREESS")) {
            DeviceModel device = adapter.getItem(position);
            if (device != null) {
                String tip = mContext.getString(R.string.hint_device_id, device.getDeviceSTId());
                ToastUtils.showLong(tip);
            }
        }
        // Returns false whether or not a toast was shown.
        return false;
    }
}
