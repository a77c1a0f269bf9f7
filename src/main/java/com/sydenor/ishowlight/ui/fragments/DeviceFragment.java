/*
 * Shows the online devices in a list and turns row taps into lock, unlock or locate commands sent
 * through the Commands singleton. onCreateView sets things up in a fixed order: it takes the App
 * from the hosting CenterActivity, finds the views, attaches click listeners, and only then builds
 * the adapter, because init reads app. Each row callback compares the device's stored password
 * with the old and new passwords held by Commands to choose which passwordTest overload to call.
 * Progress dialogs and per-device handling are passed to CenterActivity. Other code reloads or
 * empties the list through freshAdapter and clearAdapter, and steps through selected devices with
 * getNextOperateDevice.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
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
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.adapters.passwordAdapter;
import com.sydenor.ishowlight.ui.interfaces.OnChasingClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.Commands;
import com.sydenor.ishowlight.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 设备页面
 *
 */
public class DeviceFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = DeviceFragment.class.getSimpleName();

    private static final String ARG_SHOW_TEXT = "text";

    private Context mContext;
    private App app;

    private View view;
    private ImageView iv_question;
    private ImageView iv_password;
    private TextView tv_number;
    private RecyclerView rv_devices;

    private passwordAdapter adapter;

    private boolean isVisibleToUser;// 值初始化为false，当界面显示时为true，隐藏时为false

    public DeviceFragment() {
    }

    /**
     * Puts the text into the arguments Bundle, which the framework keeps when it re-creates the
     * fragment, instead of passing it through a constructor.
     */
    public static DeviceFragment newInstance(String text) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setUserVisibleHint, onHiddenChanged, onResume and onPause all write the same flag, so
     * isVisibleToUser reports whichever of these callbacks fired last.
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
    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_device, container, false);
        // The hosting activity doubles as the Context for the layout manager and for the
        // long-press toast text.
        mContext = getActivity();
        // Must run before init, because init calls app.getAllOnlineDevice and would fail on a null
        // app.
        getApp();
        init_view();
        init_listener();
        init();
        return view;
    }


    /**
     * 是否允许加锁和解锁
     *
     * @return boolean
     */
    private boolean isLockAndUnlockEnable() {
        // Assumes the host is a CenterActivity; when the fragment is detached, getActivity returns
        // null and locking is refused.
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            return activity.isLockAndUnlockEnable();
        }
        Log.e("traceScan", "isLockAndUnlockEnable mBLEChasingActivity = null false");
        return false;
    }

    /**
     * 获取App对象
     */
    public App getApp() {
        // Works by filling the app field as a side effect; onCreateView ignores the returned value
        // and relies on that field.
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
        iv_question = view.findViewById(R.id.iv_question);
        iv_password = view.findViewById(R.id.iv_password);
        tv_number = view.findViewById(R.id.tv_number);
        rv_devices = view.findViewById(R.id.rv_devices);
    }

    /**
     * 关联控件事件
     */
    private void init_listener() {
        iv_password.setOnClickListener(this);
        iv_question.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void init() {
        //RecyclerView
        adapter = new passwordAdapter(app.getAllOnlineDevice(false), new OnChasingClickListener() {
            @Override
            public void onOrderClick(String type, int buttonId) {

            }

            @Override
            public void onGroupClick(String type, int buttonId) {
            }

            // Locates a device without changing its lock, sending mode byte 1 with a two-byte zero
            // payload. A stored password equal to the old password uses the overload that also
            // takes the old-password bytes; one equal to the new password uses the shorter
            // overload; any other password sends nothing.
            @Override
            public void onLocationClick(int index) {
                DeviceModel mDeviceModel = adapter.getItem(index);
                // An index with no matching item yields null and the tap is ignored.
                if (mDeviceModel == null) {
                    return;
                }
                String old_crcXModem = Commands.getInstance().getOldPassword();
                String new_crcXModem = Commands.getInstance().getNewPassword();

                if (mDeviceModel.getDevicePassword().equals(old_crcXModem)) {
                    byte[] old_crcX = Commands
                            .getInstance().getOldPassX();
                    Commands.getInstance()
                            .passwordTest(mDeviceModel.getDeviceId(),
                                    mDeviceModel.getBatchId(),
                                    mDeviceModel.getTypeId(), (byte) 1,
                                    new byte[]{0, 0}, old_crcX);
                } else if (mDeviceModel.getDevicePassword().equals(new_crcXModem)) {
                    Commands.getInstance()
                            .passwordTest(mDeviceModel.getDeviceId(),
                                    mDeviceModel.getBatchId(),
                                    mDeviceModel.getTypeId(), (byte) 1,
                                    new byte[]{0, 0});
                }
            }

            // Toggles a device's lock. When Commands reports no password, only a locked device
            // whose stored password equals the old one can be unlocked, and an unlocked device
            // only gets the hint_no_psw toast. Otherwise both locking and unlocking are possible,
            // as long as the host activity allows them.
            @Override
            public void onDirectionClick(View view, int index) {
                DeviceModel mDeviceModel = adapter.getItem(index);

                String tmpPassword;

                Log.e("TracePSW", String.format("BatchId =  0x%x", mDeviceModel.getBatchId()));
                Log.e("TracePSW", "mDeviceModel.getDevicePassword() =  <hidden>");

                String old_crcXModem = Commands.getInstance().getOldPassword();
                String new_crcXModem = Commands.getInstance().getNewPassword();

                Log.e("TracePSW", "old_crcXModem =  <hidden>");
                Log.e("TracePSW", "new_crcXModem =  <hidden>");

                // No-password mode: a locked device with any stored password other than the old
                // one falls through with no toast and no command.
                if (Commands.getInstance().isNonePassword()) {
                    if (mDeviceModel.isLock()) {

                        if (mDeviceModel.getDevicePassword().equals(old_crcXModem)) {
                            if (isLockAndUnlockEnable()) {
                                showProgress(R.string.hint_unlocking);
                                // The temporary password is set before getTmpPassX is read a few
                                // lines later, so the unlock payload is built from "0".
                                mDeviceModel.setTmpPassword("0");
                                singleClick(mDeviceModel);
                                byte[] old_crcX = Commands
                                        .getInstance().getOldPassX();
                                Commands.getInstance().passwordTest(
                                        mDeviceModel.getDeviceId(),
                                        mDeviceModel.getBatchId(),
                                        mDeviceModel.getTypeId(), (byte) 2,
                                        mDeviceModel.getTmpPassX(), old_crcX);

                                Log.e("TracePSW", "clear old password for device " + mDeviceModel.getDeviceSTIdTail());
                            } else {
                                ToastUtils.showLong(R.string.hint_password_forbidden);
                            }
                        }
                    } else {
                        ToastUtils.showShort(R.string.hint_no_psw);
                    }
                } else {
                    if (isLockAndUnlockEnable()) {
                        if (mDeviceModel.isLock()) {
                            showProgress(R.string.hint_unlocking);
                            // Same order as the no-password branch: set the temporary password to
                            // "0", notify the activity, then build the payload from it.
                            mDeviceModel.setTmpPassword("0");
                            Log.e("TracePSW", "tmpPassword =  <hidden>");

                            singleClick(mDeviceModel);

                            // If the stored password matches neither the old nor the new one, the
                            // progress dialog is shown and the activity notified, but no command
                            // is sent.
                            if (mDeviceModel.getDevicePassword()
                                    .equals(old_crcXModem)) {
                                byte[] old_crcX = Commands
                                        .getInstance().getOldPassX();
                                Commands.getInstance()
                                        .passwordTest(mDeviceModel.getDeviceId(),
                                                mDeviceModel.getBatchId(),
                                                mDeviceModel.getTypeId(), (byte) 2,
                                                mDeviceModel.getTmpPassX(), old_crcX);

                                Log.e("TracePSW", "passwordTest for device " + mDeviceModel.getDeviceSTIdTail() + " with old password ");
                            } else if (mDeviceModel.getDevicePassword().equals(new_crcXModem)) {
                                Commands.getInstance().passwordTest(
                                        mDeviceModel.getDeviceId(),
                                        mDeviceModel.getBatchId(),
                                        mDeviceModel.getTypeId(), (byte) 2,
                                        mDeviceModel.getTmpPassX());

                                Log.e("TracePSW", "passwordTest for device " + mDeviceModel.getDeviceSTIdTail() + " with new password");
                            }
                        } else {
                            // Locking path: the password comes from Commands, and the trailing
                            // argument is two zero bytes instead of the old-password bytes used
                            // when unlocking.
                            showProgress(R.string.hint_locking);
                            tmpPassword = Commands.getInstance().getPassword();
                            // Here the activity receives the model before its temporary password
                            // is replaced, the opposite order to the unlock branches.
                            singleClick(mDeviceModel);
                            mDeviceModel.setTmpPassword(tmpPassword);
                            Log.e("TracePSW", "tmpPassword =  <hidden>");
                            Commands.getInstance().passwordTest(mDeviceModel.getDeviceId(),
                                    mDeviceModel.getBatchId(), mDeviceModel.getTypeId(), (byte) 2,
                                    mDeviceModel.getTmpPassX(), new byte[]{0, 0});
                        }
                    } else {
                        ToastUtils.showLong(R.string.hint_password_forbidden);
                    }
                }
            }

            @Override
            public boolean onLongClick(final View view, final int index) {
                // The device id toast appears only when the app setting is on; the method returns
                // false in every case.
                if (app.getSetting("ENABLE_LONG_PREESS")) {
                    DeviceModel mDeviceModel = adapter.getItem(index);
                    if (mDeviceModel != null) {
                        ToastUtils.showLong(mContext.getString(R.string.hint_device_id, mDeviceModel.getDeviceSTId()));
                    }
                }
                return false;
            }
        });
        // TopLayoutManager gets the activity as its Context; setHasFixedSize tells RecyclerView
        // that content changes do not resize the list view itself.
        rv_devices.setLayoutManager(new TopLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_devices.setHasFixedSize(true);
        rv_devices.setAdapter(adapter);
        // The count label is written only here and in clearAdapter and freshAdapter, so any other
        // change to the adapter data leaves it stale.
        tv_number.setText(String.valueOf(adapter.getItemCount()));
    }

    /**
     * 单个设备点击
     */
    private void singleClick(DeviceModel mDeviceModel) {
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            activity.singleClick(mDeviceModel);
        }
    }

    /**
     * Does nothing when the fragment is detached from its activity.
     */
    private void showProgress(int id) {
        CenterActivity activity = (CenterActivity) getActivity();
        if (activity != null) {
            // -1 shows the progress dialog with no timeout.
            activity.showProgress(id, -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_password: {
                //密码设置按钮
                CenterActivity activity = (CenterActivity) getActivity();
                if (activity != null) {
                    activity.password_setting();
                }
                break;
            }
            case R.id.iv_question: {
                //帮助按钮
                if (getActivity() != null) {
                    // Uses the framework FragmentManager, not the androidx one, and removes any
                    // fragment already tagged "dialog" first, so repeated taps replace the help
                    // dialog instead of stacking copies.
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    android.app.Fragment prev = getActivity().getFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    HelpFragment.newInstance(1).show(ft, "dialog");
                }
                break;
            }
        }
    }


    /**
     * 清空适配器数据
     */
    public void clearAdapter() {
        // Replaces the data with an empty list, so the label shows 0 and the list is redrawn
        // empty.
        adapter.setData(new ArrayList<DeviceModel>());
        tv_number.setText(String.valueOf(adapter.getItemCount()));
        adapter.notifyDataSetChanged();
    }


    /**
     * 更新适配器
     */
    public void freshAdapter() {
        Log.e("TracePSW", "DeviceFragment freshAdapter");
        // Reloads from App rather than patching rows, so any device App no longer reports as
        // online drops out of the list.
        adapter.setData(app.getAllOnlineDevice(false));
        tv_number.setText(String.valueOf(adapter.getItemCount()));
        adapter.notifyDataSetChanged();
    }


    /**
     * Marks every row selected in the models only; the adapter is not notified, so rows on screen
     * are not redrawn here.
     */
    public void setAllSelected() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DeviceModel mDeviceModel = adapter.getItem(i);
            mDeviceModel.setIsSelected(true);
        }
    }


    /**
     * Returns the first device, in adapter order, that is selected, has a stored password equal to
     * the old password and is not in exceptList, or null if none qualifies. A null or empty
     * exceptList skips the exclusion test. Example: ids 5, 7 and 9 all qualify and exceptList
     * holds id 5, so id 7 is returned. A caller can add each result to exceptList to walk through
     * the devices.
     */
    public DeviceModel getNextOperateDevice(List<DeviceModel> exceptList) {
        String old_crcXModem = Commands.getInstance().getOldPassword();
        if (exceptList == null || exceptList.size() == 0) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                DeviceModel mDeviceModel = adapter.getItem(i);
                if (mDeviceModel.getIsSelected() &&
                        mDeviceModel.getDevicePassword().equals(old_crcXModem)) {
                    return mDeviceModel;
                }
            }
        } else {
            for (int j = 0; j < adapter.getItemCount(); j++) {
                DeviceModel mDeviceModel = adapter.getItem(j);

                boolean isExists = false;
                for (int i = 0; i < exceptList.size(); i++) {
                    // Devices are matched by device id alone; batch and type ids are not compared.
                    if (mDeviceModel.getDeviceId() == exceptList.get(i).getDeviceId()) {
                        isExists = true;
                        break;
                    }
                }

                if (isExists) {
                    Log.e("TracePSW", "find device " + mDeviceModel.getDeviceId() + " in exceptList");
                } else {
                    if (mDeviceModel.getIsSelected() &&
                            mDeviceModel.getDevicePassword().equals(old_crcXModem)) {
                        return mDeviceModel;
                    }
                }
            }
        }
        return null;
    }
}
