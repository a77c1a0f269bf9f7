/*
 * Edits five custom device groups held by App. Five selector icons choose which group is shown, a
 * list shows its members, and Save and Apply send commands for the whole group. Every change is
 * sent as a Commands.customSet call with a device id, batch id and type id plus three bytes, and
 * member changes also update the CustomGroup array in App. Choosing a group clears that group's
 * members in App and sends a customSet with zero ids and type 65535 before the adapter is rebound.
 * Other code passes a Message to freshRecyclerView, with the group in arg1 and the child position
 * in arg2, to refresh single rows.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.CustomChild;
import com.sydenor.ishowlight.data.CustomGroup;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.adapters.groupAdapter;
import com.sydenor.ishowlight.ui.interfaces.CustomChildClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.Commands;

/**
 *
 * 分组页面
 *
 */
public class GroupFragment extends Fragment
        implements View.OnClickListener {

    private static final String TAG = GroupFragment.class.getSimpleName();

    private static final String ARG_SHOW_TEXT = "text";

    private Context mContext;
    private App app;

    private View view;
    private ImageView iv_group0;
    private ImageView iv_group1;
    private ImageView iv_group2;
    private ImageView iv_group3;
    private ImageView iv_group4;
    private TextView tv_apply;
    private TextView tv_save;
    private RecyclerView rv_items;

    private groupAdapter adapter;

    private boolean isVisibleToUser;// 值初始化为false，当界面显示时为true，隐藏时为false

    public GroupFragment() {
    }

    /**
     * Package-private factory; the text is kept in the arguments Bundle so it survives re-creation
     * by the framework.
     */
    static GroupFragment newInstance(String text) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * As in DeviceFragment, four lifecycle callbacks share this one flag, and the last one to fire
     * sets what isVisibleToUser returns.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged hidden = " + hidden);
        this.isVisibleToUser = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        isVisibleToUser = false;
    }

    /**
     * 页面是否显示在前台
     *
     * @return boolean
     */
    boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_group, container, false);
        // getApp must fill app before init, because init passes app.getCustomGroup into the
        // adapter.
        mContext = getActivity();
        getApp();
        init_view();
        init_listener();
        init();
        return view;
    }

    /**
     * 获取App对象
     */
    public App getApp() {
        CenterActivity mActivity = (CenterActivity) getActivity();
        if (mActivity != null) {
            app = mActivity.getApp();
        }
        return null;
    }

    /**
     * 关联控件
     */
    private void init_view() {
        iv_group0 = view.findViewById(R.id.iv_group0);
        iv_group1 = view.findViewById(R.id.iv_group1);
        iv_group2 = view.findViewById(R.id.iv_group2);
        iv_group3 = view.findViewById(R.id.iv_group3);
        iv_group4 = view.findViewById(R.id.iv_group4);
        tv_apply = view.findViewById(R.id.tv_apply);
        tv_save = view.findViewById(R.id.tv_save);
        rv_items = view.findViewById(R.id.rv_items);
    }

    /**
     * 关联控件事件
     */
    private void init_listener() {
        iv_group0.setOnClickListener(this);
        iv_group1.setOnClickListener(this);
        iv_group2.setOnClickListener(this);
        iv_group3.setOnClickListener(this);
        iv_group4.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void init() {
        //RecyclerView
        adapter = new groupAdapter(mContext, app, app.getCustomGroup(), 0);
        // addChild builds a member with mode index 1 and colour index 0, then sends commands only
        // if the insert succeeds. It first sends bytes 0x00, 1, groupIndex, then 200 ms later
        // sends groupIndex + 5, 1, 0; for groupIndex 2 that first byte is 7. If the insert fails,
        // the progress dialog is left to its timeout.
        adapter.setCustomChildClickListener(new CustomChildClickListener() {
            @Override
            public void addChild(int groupIndex, int position, DeviceModel device) {
                Log.e(TAG, "addChild groupIndex = " + groupIndex + ", childIndex = " + position);
                showProgress(R.string.hint_wait_update);
                CustomGroup mCustomGroup = app.getCustomGroup()[groupIndex];
                CustomChild mCustomChild = new CustomChild(device.getDeviceName());
                mCustomChild.setGroupIndex(groupIndex);
                mCustomChild.setDevice(device);
                mCustomChild.setModeIndex(1);
                mCustomChild.setColorIndex(0);
                boolean isAdded = mCustomGroup.insertCustomChild(mCustomChild);
                if (isAdded) {
                    Log.e(TAG, "insertCustomChild success");
                    Commands
                            .getInstance()
                            .customSet(
                                    device.getDeviceId(),
                                    device.getBatchId(),
                                    device.getTypeId(), (byte) 0x00,
                                    (byte) 1, (byte) groupIndex);
                    adapter.notifyDataSetChanged();
                    // new Handler() binds to the calling thread's Looper, so the delayed command
                    // runs on that same thread.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(() -> {
                        Commands
                                .getInstance()
                                .customSet(
                                        device.getDeviceId(),
                                        device.getBatchId(),
                                        device.getTypeId(),
                                        (byte) (groupIndex + 5),
                                        (byte) 1, (byte) 0);
                    }, 200);
                }
            }

            @Override
            public void deleteChild(int groupIndex, int position) {
                Log.e(TAG, "deleteChild groupIndex = " + groupIndex + ", childIndex = " + position);
                showProgress(R.string.hint_wait_update);
                CustomGroup mCustomGroup = app.getCustomGroup()[groupIndex];
                CustomChild mCustomChild = mCustomGroup.getChildAt(position);
                int deviceId = mCustomChild.getDevice().getDeviceId();
                boolean isDeleted = mCustomGroup.deleteCustomChild(deviceId);
                if (isDeleted) {
                    Log.e(TAG, "deleteCustomChild success");
                    DeviceModel device = mCustomChild.getDevice();
                    Commands
                            .getInstance()
                            .customSet(
                                    device.getDeviceId(),
                                    device.getBatchId(),
                                    device.getTypeId(), (byte) 0x00,
                                    (byte) 0, (byte) groupIndex);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void testLocation(DeviceModel device) {
                if (device == null) {
                    return;
                }
                Commands
                        .getInstance()
                        .customSet(
                                device.getDeviceId(),
                                device.getBatchId(),
                                device.getTypeId(),
                                (byte) 0x02,
                                (byte) 0,
                                (byte) 0);
            }
        });
        rv_items.setLayoutManager(new TopLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_items.setHasFixedSize(true);
        rv_items.setAdapter(adapter);
        //选择第一组
        tv_save.setSelected(true);
        // No icon is selected yet, so this simulated tap passes the guard in onClick. It clears
        // group 0 in App, sends the select command and binds the adapter to group 0.
        iv_group0.performClick();
    }

    /**
     * 刷新适配器
     *
     * @param message Message
     */
    void freshRecyclerView(Message message) {
        // Refreshes a single row only when the message's group is the one on screen.
        // MSG_CUSTOM_CHANGED redraws the row at arg2, MSG_CUSTOM_ADDED animates an insert there,
        // and any other what value changes nothing. The progress dialog opens and closes within
        // this call.
        showProgress(R.string.hint_wait_loading);
        int groupIndex = message.arg1;
        int childIndex = message.arg2;
        Log.e("traceGroup", "freshRecyclerView groupIndex = " + groupIndex + ", childIndex = " + childIndex);
        if (groupIndex == adapter.getGroupIndex()) {
            switch (message.what) {
                case Constants.MSG_CUSTOM_CHANGED: {
                    adapter.notifyItemChanged(childIndex);
                    break;
                }
                case Constants.MSG_CUSTOM_ADDED: {
                    adapter.notifyItemInserted(childIndex);
                    break;
                }
            }
        }
        hideProgress();
    }

    @Override
    public void onClick(View v) {
        // -1 means the selected group did not change; only an icon tap that switches groups sets 0
        // to 4 and triggers the block after the switch.
        int groupIndex = -1;
        switch (v.getId()) {
            case R.id.tv_save: {
                //暂存
                groupIndex = adapter.getGroupIndex();
                CustomGroup[] customGroups = app.getCustomGroup();
                if (customGroups != null) {
                    // Only the upper bound is checked; the index comes from the adapter's current
                    // group.
                    if (groupIndex < customGroups.length) {
                        CustomGroup customGroup = customGroups[groupIndex];
                        if (customGroup != null) {
                            if (customGroup.getList() != null) {
                                if (customGroup.getList().size() > 0) {
                                    showProgress(R.string.hint_wait_update);
                                    Log.e(TAG, "tv_save");
                                    // Save is sent only when the current group has at least one
                                    // member, using zero ids, type 65534 and byte 0x03; Apply
                                    // below is identical except for byte 0x01.
                                    Commands
                                            .getInstance()
                                            .customSet(
                                                    0, 0,
                                                    65534, (byte) 0x03,
                                                    (byte) 0, (byte) groupIndex);
                                }
                            }
                        }
                    }
                }
                // Reset so that Save does not fall into the group-switch block after the switch.
                groupIndex = -1;
                break;
            }
            case R.id.tv_apply: {
                //应用
                groupIndex = adapter.getGroupIndex();
                CustomGroup[] customGroups = app.getCustomGroup();
                if (customGroups != null) {
                    if (groupIndex < customGroups.length) {
                        CustomGroup customGroup = customGroups[groupIndex];
                        if (customGroup != null) {
                            if (customGroup.getList() != null) {
                                if (customGroup.getList().size() > 0) {
                                    showProgress(R.string.hint_wait_update);
                                    Log.i(TAG, "tv_apply");
                                    Commands
                                            .getInstance()
                                            .customSet(
                                                    0, 0,
                                                    65534, (byte) 0x01,
                                                    (byte) 0, (byte) adapter.getGroupIndex());
                                }
                            }
                        }
                    }
                }
                groupIndex = -1;
                break;
            }
            case R.id.iv_group0:
                //0
                if (!iv_group0.isSelected()) {
                    iv_group0.setSelected(true);
                    iv_group1.setSelected(false);
                    iv_group2.setSelected(false);
                    iv_group3.setSelected(false);
                    iv_group4.setSelected(false);
                    groupIndex = 0;
                }
                break;
            case R.id.iv_group1:
                //1
                if (!iv_group1.isSelected()) {
                    iv_group0.setSelected(false);
                    iv_group1.setSelected(true);
                    iv_group2.setSelected(false);
                    iv_group3.setSelected(false);
                    iv_group4.setSelected(false);
                    groupIndex = 1;
                }
                break;
            case R.id.iv_group2:
                //2
                if (!iv_group2.isSelected()) {
                    iv_group0.setSelected(false);
                    iv_group1.setSelected(false);
                    iv_group2.setSelected(true);
                    iv_group3.setSelected(false);
                    iv_group4.setSelected(false);
                    groupIndex = 2;
                }
                break;
            case R.id.iv_group3:
                //3
                if (!iv_group3.isSelected()) {
                    iv_group0.setSelected(false);
                    iv_group1.setSelected(false);
                    iv_group2.setSelected(false);
                    iv_group3.setSelected(true);
                    iv_group4.setSelected(false);
                    groupIndex = 3;
                }
                break;
            case R.id.iv_group4:
                //4
                if (!iv_group4.isSelected()) {
                    iv_group0.setSelected(false);
                    iv_group1.setSelected(false);
                    iv_group2.setSelected(false);
                    iv_group3.setSelected(false);
                    iv_group4.setSelected(true);
                    groupIndex = 4;
                }
                break;
        }
        // On a group switch, the chosen group is emptied in App, a customSet with type 65535, byte
        // 0x04 and the group number is sent, and the adapter is rebound. Example: tapping icon 3
        // while group 0 is shown clears group 3 and sends 3 as the last byte.
        if (groupIndex > -1) {
            CustomGroup[] customGroups = app.getCustomGroup();
            if (customGroups != null) {
                if (groupIndex < customGroups.length) {
                    customGroups[groupIndex].clearAll();
                }
            }
            Commands
                    .getInstance()
                    .customSet(
                            0, 0,
                            65535, (byte) 0x04,
                            (byte) 0, (byte) groupIndex);
            adapter.setData(customGroups, groupIndex);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses Constants.DIALOG_TIMEOUT, so a dialog left open after a failed insert or delete closes
     * by itself.
     */
    private void showProgress(int id) {
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            activity.showProgress(id, Constants.DIALOG_TIMEOUT);
        }
    }

    /**
     * Closes the activity's progress dialog, passing false; does nothing when the fragment is
     * detached.
     */
    private void hideProgress() {
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            activity.closeProgress(false);
        }
    }
}
