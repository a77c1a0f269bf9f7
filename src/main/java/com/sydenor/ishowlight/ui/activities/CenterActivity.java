/*
 * Hosts the three tab fragments and drives the Bluetooth mesh connection and the device password
 * runs. Startup is a chain. onResume posts MSG_REQUEST_LOCATION, the location-permission and GPS
 * checks lead to MSG_BIND_MESH, and bindMesh starts MeshLibraryManager, whose MeshSystemEvent
 * callbacks become handler messages that log in, mark devices offline or close progress. Bus
 * events and timers are all turned into Message codes handled by MyHandler, which reaches back
 * into this activity's fields and fragments. Password runs share handleList, isBatchOperate and
 * delayHideType: each device gets a passwordTest, acks arrive as PwEvent, and a 3 s watchdog that
 * alternates between two message codes calls noResponse when a device stays silent.
 */
package com.sydenor.ishowlight.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.api.MeshLibraryManager;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.data.model.SelectModel;
import com.sydenor.ishowlight.data.model.listeners.LogLevel;
import com.sydenor.ishowlight.events.MeshSystemEvent;
import com.sydenor.ishowlight.events.PwEvent;
import com.sydenor.ishowlight.ui.fragments.CustomFragment;
import com.sydenor.ishowlight.ui.fragments.DeviceFragment;
import com.sydenor.ishowlight.ui.fragments.HomeFragment;
import com.sydenor.ishowlight.ui.fragments.PWChangeDialogFragment;
import com.sydenor.ishowlight.ui.fragments.PWDialogFragment;
import com.sydenor.ishowlight.ui.fragments.PWHintDialogFragment;
import com.sydenor.ishowlight.ui.utils.GPS_Presenter;
import com.sydenor.ishowlight.ui.utils.Version;
import com.sydenor.ishowlight.utils.BitmapUtil;
import com.sydenor.ishowlight.utils.BluetoothUtil;
import com.sydenor.ishowlight.utils.Bytes2Hex;
import com.sydenor.ishowlight.utils.Commands;
import com.sydenor.ishowlight.utils.ToastUtils;
import com.sydenor.ishowlight.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class CenterActivity extends BaseActivity {
    private static final String TAG = CenterActivity.class.getSimpleName();

    /**
     * Message codes for MyHandler. It switches on msg.what & 0xff, and every code here is below
     * 256, so each one matches unchanged.
     */
    private static final int MSG_FRESH_DEVICE = 17;
    private static final int MSG_CUSTOM_FRESH_RV = 18;
    private static final int MSG_CUSTOM_SELECT_ITEM = 19;
    private static final int MSG_CLOSED_BLE = 20;
    private static final int MSG_LOGIN_BLE = 21;
    private static final int MSG_CONNECTING_BLE = 22;
    private static final int MSG_BIND_MESH = 23;
    private static final int MSG_REQUEST_LOCATION = 24;
    private static final int MSG_RECYCLE_DETECT = 25;
    /**
     * The two progress codes are distinct so delayHideProgress can cancel one pending watchdog
     * while posting the other. Both lead to noResponse.
     */
    private static final int MSG_HIDE_PROGRESS1 = 0x1d;
    private static final int MSG_HIDE_PROGRESS2 = 0x1e;
    private static final int MSG_POST_PSW_EVENT = 33;

    /**
     * REQUEST_CODE_GPS_ON comes back from the location settings screen. REQUEST_CODE_LOCATION ties
     * PermissionGen's result to success_location and fail_location through their annotations.
     */
    private static final int REQUEST_CODE_GPS_ON = 31;
    private static final int REQUEST_CODE_BLUETOOTH_ON = 32;
    private static final int REQUEST_CODE_LOCATION = 200;
    /**
     * Tag shared by every password dialog, so showing one first removes any earlier dialog found
     * under it.
     */
    private static final String DIALOG_FRAGMENT_TAG = "dialog";

    private boolean isPause = false;//Activity是否处于后台
    /**
     * Set only by freeResource. A SERVICE_SHUTDOWN event finishes the activity only while this is
     * true.
     */
    private boolean mShuttingDown = false;
    /**
     * Guards bus registration so onStart, onStop and the SERVICE_SHUTDOWN path never register or
     * unregister twice.
     */
    private boolean mBusRegistered = false;
    /**
     * True while a location-permission request or its follow-up dialog is pending.
     * request_location_rights does nothing while it is set, and every branch of permissionSuccess
     * and fail_location clears it again.
     */
    private boolean isOnRoute;
    /**
     * Set by each mesh channel event and cleared by MSG_RECYCLE_DETECT once an online device lets
     * it close the loading progress.
     */
    private boolean isReLoad;
    /**
     * Maps each tab view id to its fragment, so setSelected can look the fragment up by the
     * clicked view id.
     */
    private SparseArray<Fragment> mFragmentSparseArray;
    private DeviceFragment mDeviceFragment;
    private HomeFragment mHomeFragment;
    private CustomFragment mCustomFragment;
    private GPS_Presenter gps_presenter;
    private BluetoothUtil mBluetoothUtil;
    private MyHandler mHandler;
    private SelectModel mSelectModel;
    private TextView home_tab;
    private TextView custom_tab;
    private TextView device_tab;
    private Button alphaBtn;

    private int onlineCnt;

    /**
     * Static, so the flag is shared by all instances and outlives a recreated activity. True while
     * a password change or clear walks through all selected devices, false for a single-device
     * run.
     */
    private static boolean isBatchOperate;

    /**
     * Devices tried in the current password run whose success ack has not arrived. A success
     * removes the device, so whatever is left at the end is what showErrDialog reports. It is also
     * passed to getNextOperateDevice when the next device is picked.
     */
    private List<DeviceModel> handleList;
    /**
     * Watchdog phase: 0 until a run starts, then 1 or 2, toggled by delayHideProgress to choose
     * which hide message it posts next.
     */
    private int delayHideType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
        setContentView(R.layout.activity_center);
        // initView must run first, since init attaches listeners to the views it finds and
        // setSelected marks them.
        initView();
        init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG,"onResume");
        // The app gets this handler only while the activity is resumed; onPause sets it back to
        // null.
        app.setMeshHandler(mHandler);
        mSelectModel.togglePause(app);//恢复列表刷新（以防恰好此时正在刷新列表）
        isPause = false;

        // With a mesh instance already present, a ready channel only restarts the device query if
        // it is not already running. With no instance, the full startup chain begins with the
        // location request.
        if (MeshLibraryManager.getInstance() != null)
        {
            Log.d("traceBluetooth", "null != MeshLibraryManager.getInstance()");
            //掉电后，蓝牙依然连接的，直接进入到bindMesh方法，
            if (MeshLibraryManager.getInstance().isChannelReady())
            {
                if (!mSelectModel.isStart())//未自动查询
                {
                    mSelectModel.connected(mHandler);
                }
            }
            else
            {
                Log.d("traceBluetooth","MeshLibraryManager.getInstance().isChannelReady() false");
            }
        } else
        {
            Log.d("traceBluetooth","onResume sendEmptyMessage(Constant.MSG_REQUEST_LOCATION)");

            mHandler.sendEmptyMessage(MSG_REQUEST_LOCATION);
        }

        mSelectModel.setNum(2);
        setAlphaBtn();

        //...Get Version Time
        Log.e(TAG, "AppInfo: AppName:" + BitmapUtil.getAppName(this));
        Log.e(TAG, "AppInfo: VersionName:" + BitmapUtil.getVersionName(this));
        // The stored time string defaults to "3" and goes through Long.parseLong, so a non-numeric
        // stored value would throw NumberFormatException here.
        String s = app.getSPUtils().getString("Time", "3");
        Log.e(TAG, "Time: " + Utils.ms2Date(Long.parseLong(s)));
    }

    @Override
    protected void onPause()
    {
        Log.e("traceProgress","onPause closeProgress ");
        // A forced close skips the device and channel checks in closeProgress. togglePause is
        // called in both onPause and onResume, so the two calls must stay paired or the list
        // refresh is left in the wrong state.
        closeProgress(true);//Activity失去焦点时是没有显示Dialog
        mSelectModel.togglePause(app);//暂停刷新列表
        isPause = true;
        app.setMeshHandler(null);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG,"onDestroy");
        if (null != gps_presenter)
        {
            gps_presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings screens return here. Once GPS or Bluetooth is on, the mesh bind is posted 1.5 s
        // later. If it is still off, the activity finishes only when the result is not RESULT_OK;
        // with RESULT_OK it stays open without binding.
        switch (requestCode)
        {
            case REQUEST_CODE_GPS_ON:
                if (GPS_Presenter.gpsIsOpen(this))
                {
                    mHandler.sendEmptyMessageDelayed(MSG_BIND_MESH, 1500L);
                } else
                {
                    if (Activity.RESULT_OK != resultCode)
                    {
                        finish();
                    }
                }
                break;

            case REQUEST_CODE_BLUETOOTH_ON:
            {
                Log.d("traceBluetooth", "onActivityResult Constants.REQUEST_CODE_BLUETOOTH_ON");

                if (mBluetoothUtil.getBlueToothState())
                {
                    Log.i("traceBluetooth", "onActivityResult mBluetoothUtil.getBlueToothState() true");
                    mHandler.sendEmptyMessageDelayed(MSG_BIND_MESH, 1500L);
                } else
                {
                    Log.i("traceBluetooth", "onActivityResult mBluetoothUtil.getBlueToothState() false");
                    if (Activity.RESULT_OK != resultCode)
                    {
                        finish();
                    }
                }
            }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean isBluetoothControlWindow()
    {
        List<DeviceModel> deviceModels = app.getDevicesList();
        // True when the app holds at least one device; a null list counts as none.
        return deviceModels != null && deviceModels.size() > 0;
    }

    @Override
    public void onBackPressed()
    {
        // Back first leaves the laser view by reselecting the home tab, and only otherwise shuts
        // down the mesh and exits. super is not called, so the activity is never simply popped.
        if (mHomeFragment.isLaserFragmentShow())
        {
            setSelected(R.id.home_tab);
        } else
        {
            freeResource();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button follows the same rule as Back, then falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home)
        {
            if (mHomeFragment.isLaserFragmentShow())//当前显示HomeFragment的LaserFragment
            {
                setSelected(R.id.home_tab);
            } else
            {
                freeResource();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // PermissionGen dispatches the result to the method annotated with the matching request
        // code, here success_location or fail_location.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //广播密码
    @Subscribe
    public void onMessageEvent(PwEvent event)
    {
        // The payload becomes a hex string carried in obj, with the device id in arg1. It is
        // handled as MSG_POST_PSW_EVENT on mHandler, in order with the other handler messages.
        String hexData = Bytes2Hex.Bytes2HexString(event.data);
        Message msg = new Message();
        msg.what = MSG_POST_PSW_EVENT;
        msg.obj = hexData;
        msg.arg1 = event.deviceId;
        mHandler.sendMessage(msg);
    }

    //Mesh系统事件
    @Subscribe
    public void onEvent(MeshSystemEvent event)
    {
        // Each channel event sets isReLoad so the next online device closes the loading progress.
        // The UI work itself is posted to mHandler.
        switch (event.what)
        {
            case BT_REQUEST:
            {
                Log.d(TAG, "MeshService未打开蓝牙");
                app.setAllOffline();
                mHandler.sendEmptyMessage(MSG_CLOSED_BLE);
                isReLoad = true;

            }
                break;

            case CHANNEL_READY:
                Log.d(TAG, "CHANNEL_READY");
                // Once the channel is ready, the Bluetooth channel is enabled and the network
                // passphrase is set before login is posted.
                MeshLibraryManager.getInstance().setBluetoothChannelEnabled();
                MeshLibraryManager.getInstance().setNetworkPassPhrase("686868");
                mHandler.sendEmptyMessage(MSG_LOGIN_BLE);
                isReLoad = true;
                break;

            case CHANNEL_NOT_READY:
                Log.e(TAG, "CHANNEL_NOT_READY");
                mHandler.sendEmptyMessage(MSG_CONNECTING_BLE);
                isReLoad = true;
                break;

            case SERVICE_SHUTDOWN:
                // Only a shutdown started by freeResource finishes here. The bus is released first
                // so no further events reach this activity.
                if (mShuttingDown)
                {
                    if (mBusRegistered)
                    {
                        mBusRegistered = false;
                        app.unregister(this);
                    }
                    if (MeshLibraryManager.getInstance() != null)
                    {
                        MeshLibraryManager.getInstance().onDestroy();
                    }

                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * On Marshmallow and later, the mesh is bound only once GPS is on. Otherwise a dialog offers
     * the location settings, whose result returns through REQUEST_CODE_GPS_ON, or finishes on
     * cancel. Older versions bind at once.
     */
    private void permissionSuccess()
    {
        if (Version.isMarshmallow())
        {
            if (GPS_Presenter.gpsIsOpen(this))//GPS定位已打开,开启Mesh服务
            {
                Log.d("traceBluetooth","1.permissionSuccess sendEmptyMessage(Constant.MSG_BIND_MESH)");

                mHandler.sendEmptyMessage(MSG_BIND_MESH);
                isOnRoute = false;
            } else//跳转到GPS开启页面
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tab_prompt)
                        .setMessage(R.string.hint_for_gps)
                        .setNegativeButton(R.string.action_cancel, (dialog, which) ->
                        {
                            isOnRoute = false;
                            finish();
                        })
                        .setPositiveButton(R.string.str_setting, (dialog, which) ->
                        {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_CODE_GPS_ON);
                            isOnRoute = false;
                        });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.setOnCancelListener(dialog ->
                {
                    isOnRoute = false;
                    dialog.dismiss();
                });
                alert.show();
                BitmapUtil.setDialogCenter(this, alert);
            }
        } else
        {
            Log.d("traceBluetooth","2.permissionSuccess sendEmptyMessage(Constant.MSG_BIND_MESH)");

            mHandler.sendEmptyMessage(MSG_BIND_MESH);
            isOnRoute = false;
        }
    }

    @PermissionSuccess(requestCode = REQUEST_CODE_LOCATION)
    public void success_location()
    {
        Log.d("permission", "LOCATION permission granted success");
        permissionSuccess();
    }

    @PermissionFail(requestCode = REQUEST_CODE_LOCATION)
    public void fail_location()
    {
        Log.d("permission", "LOCATION permission granted is canceled");
        // When the user has blocked future prompts, only the app settings page can grant the
        // permission, so the dialog links there. After a plain denial the activity simply
        // finishes.
        if (isUserSelectNeverRequire())//用户选择了不再获取权限
        {
            Log.d("permission", "user select never requery");
            //"请打开定位权限"
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tab_prompt)
                    .setMessage(R.string.hint_for_permissions)
                    .setNegativeButton(R.string.action_cancel, (dialog, which) ->
                    {
                        isOnRoute = false;
                        finish();
                    })
                    .setPositiveButton(R.string.str_setting, (dialog, which) ->
                    {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                        isOnRoute = false;
                    });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.setOnCancelListener(dialog ->
            {
                isOnRoute = false;
                dialog.dismiss();
            });
            alert.show();
            BitmapUtil.setDialogCenter(this, alert);
        } else//不是永不询问
        {
            isOnRoute = false;
            finish();
        }
    }

    public void freeResource()
    {
        // mShuttingDown lets the later SERVICE_SHUTDOWN event unregister and finish. app.exit runs
        // right after shutdown is requested, without waiting for that event.
        mShuttingDown = true;

        if (MeshLibraryManager.getInstance() != null)
        {
            MeshLibraryManager.getInstance().shutdown();
        }
        System.gc();
        app.exit();
    }

    //当前页面被调用
    public void closeProgress(boolean force)
    {
        // Unforced calls with devices present keep the progress while the mesh instance is missing
        // or its channel is not ready. With an empty device list, or with force, it always hides.
        // Example: two devices and a channel that is not ready leave the progress shown.
        if (!force && app.getDevicesList().size() > 0)
        {
            //Mesh系统还未准备好，故返回
            if (MeshLibraryManager.getInstance() == null)
            {
                return;
            }
            if (!MeshLibraryManager.getInstance().isChannelReady())
            {
                return;
            }
        }
        Log.e("traceProgress","closeProgress:hideProgress");
        hideProgress();
    }

    //重载showProgress
    public void showProgress(int id) {
        showProgress(id, -1);
    }

    private void initView() {
        home_tab = findViewById(R.id.home_tab);
        custom_tab = findViewById(R.id.custom_tab);
        device_tab = findViewById(R.id.device_tab);
        alphaBtn = findViewById(R.id.alphaBtn);
    }

    private void init() {
        mBluetoothUtil = new BluetoothUtil();
        mFragmentSparseArray = new SparseArray<>();
        handleList = new ArrayList<>();

        mDeviceFragment = DeviceFragment.newInstance(getString(R.string.tab_device));
        mHomeFragment = HomeFragment.newInstance(getString(R.string.tab_home));
        mCustomFragment = CustomFragment.newInstance(getString(R.string.tab_custom));

        // Keys are the tab view ids, so onClick can pass v.getId() straight to setSelected.
        mFragmentSparseArray.append(R.id.device_tab, mDeviceFragment);
        mFragmentSparseArray.append(R.id.home_tab, mHomeFragment);
        mFragmentSparseArray.append(R.id.custom_tab, mCustomFragment);

        setSelected(R.id.home_tab);

        home_tab.setOnClickListener(this);
        custom_tab.setOnClickListener(this);
        device_tab.setOnClickListener(this);

        onlineCnt = 0;
        isOnRoute = false;
        isReLoad = false;
        //处理消息
        mHandler = new MyHandler(this);

        // A GPS state change to on binds the mesh. A change to off shows a dialog whose OK or
        // cancel exits the app.
        gps_presenter = new GPS_Presenter(this, gps_state ->
        {
            if (gps_state)
            {
                Log.d("traceBluetooth", "GPS_Presenter gpsOpen -> sendEmptyMessage(Constant.MSG_BIND_MESH");

                mHandler.sendEmptyMessage(MSG_BIND_MESH);
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tab_prompt)
                        .setMessage(R.string.hint_exit_warning1)
                        .setPositiveButton(R.string.action_ok, (dialog, which) -> app.exit());
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.setOnCancelListener(dialog ->
                {
                    app.exit();
                    dialog.dismiss();
                });
                alert.show();
                BitmapUtil.setDialogCenter(this, alert);
            }
        });
        mSelectModel = SelectModel.getSelectModel();
        // While loading, a tap on alphaBtn only shows a wait hint.
        alphaBtn.setOnClickListener(v -> ToastUtils.showShort(R.string.hint_wait_loading));
        // Runs after layout and only logs the screen size and the status bar height.
        alphaBtn.post(() -> {
            //获取屏幕和状态栏高度
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int w = wm.getDefaultDisplay().getWidth();
            int h = wm.getDefaultDisplay().getHeight();

            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusHeight = getResources().getDimensionPixelSize(resourceId);
            Log.e(TAG, "w = " + w + ",h = " + h + ", barH = " + statusHeight);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setCurrentHandler(mHandler);
        if (!mBusRegistered) {
            mBusRegistered = true;
            app.register(this);
        }
    }

    @Override
    public void onStop() {
        if (mBusRegistered) {
            mBusRegistered = false;
            app.unregister(this);
        }
        super.onStop();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_tab:
            case R.id.device_tab:
            case R.id.custom_tab:
                setSelected(v.getId());
                break;

            default:
                break;
        }
    }

    private void setAlphaBtn()
    {
    }

    private void request_location_rights()
    {
        // isOnRoute blocks a second request while one is pending, for example when onResume runs
        // again before a dialog is answered.
        if (!isOnRoute)
        {
            isOnRoute = true;
            // Pie asks for coarse and fine location, Marshmallow through 8.1 asks for coarse only,
            // and earlier versions need no runtime grant, so permissionSuccess runs directly.
            if (Version.isPie())//9.0
            {
                PermissionGen.needPermission(this,
                        REQUEST_CODE_LOCATION,
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        });
            } else if (Version.isMarshmallow())//6.0～8.1
            {
                PermissionGen.needPermission(this,
                        REQUEST_CODE_LOCATION,
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        });
            } else
            {
                permissionSuccess();
            }
        }
    }

    private void setSelected(int id)
    {
        // All three tabs are cleared before one is marked. Every call in this class passes one of
        // the three tab ids, so the lookup always finds a fragment. replace swaps out whatever
        // fragment held the container.
        home_tab.setSelected(false);
        custom_tab.setSelected(false);
        device_tab.setSelected(false);
        Fragment fragment;

        switch (id)
        {
            case R.id.home_tab:

                home_tab.setSelected(true);
                break;

            case R.id.custom_tab:

                custom_tab.setSelected(true);
                break;

            case R.id.device_tab:

                device_tab.setSelected(true);
                break;
        }

        fragment = mFragmentSparseArray.get(id);
        //事务
        getSupportFragmentManager().beginTransaction().replace(R.id.center_frameLayout, fragment).commit();
    }

    //用户是否选择了不再询问定位权限
    private boolean isUserSelectNeverRequire()
    {
        // A false rationale after a denial means the user chose not to be asked again. On Pie
        // either permission counts. The | evaluates two booleans that are already computed, so the
        // result equals ||.
        boolean showCoarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean showFineRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (Version.isPie())
        {
            return !showCoarseRationale | !showFineRationale;
        }
        return !showCoarseRationale;
    }

    /**
     * Static with a weak reference, so queued messages, some delayed by seconds, don't keep a
     * finished activity alive. Messages that arrive after the activity is collected are dropped.
     */
    static class MyHandler extends Handler
    {

        WeakReference<CenterActivity> mActivity;

        MyHandler(CenterActivity activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            CenterActivity centerActivity = mActivity.get();

            if (centerActivity != null)
            {
                switch (msg.what & 0xff)
                {
                    case MSG_FRESH_DEVICE:
                    {
                        Log.d(TAG, "MSG_FRESH_DEVICE");

                        centerActivity.setAlphaBtn();

                        if (centerActivity.mHomeFragment.isVisibleToUser())
                        {
                            centerActivity.mHomeFragment.freshAdapter();
                        }

                        // A null obj means a device was removed, so the device list is cleared
                        // rather than refreshed. The home list is refreshed in both cases.
                        if (null == msg.obj) //删除一项
                        {
                            if (centerActivity.mDeviceFragment.isVisibleToUser())
                            {
                                centerActivity.mDeviceFragment.clearAdapter();
                            }
                        } else //更新一项
                        {
                            if (centerActivity.mDeviceFragment.isVisibleToUser())
                            {
                                centerActivity.mDeviceFragment.freshAdapter();
                            }
                        }
                    }
                    break;

                    case MSG_LOGIN_BLE:
                    {
                        centerActivity.onlineCnt = 0;
                        // Login resets the online count and hands this handler to
                        // mSelectModel.connected.
                        centerActivity.mSelectModel.connected(this);

                        centerActivity.setAlphaBtn();
                    }
                    break;

                    case MSG_CONNECTING_BLE:
                    {
                        // The channel was lost but Bluetooth is not closed: devices go offline and
                        // the lists refresh without closing the progress.
                        centerActivity.onlineCnt = 0;
                        centerActivity.app.setAllOffline();
                        centerActivity.setAlphaBtn();

                        if (centerActivity.mHomeFragment.isVisibleToUser())
                        {
                            centerActivity.mHomeFragment.freshAdapter();
                        }

                        if (centerActivity.mDeviceFragment.isVisibleToUser())
                        {
                            centerActivity.mDeviceFragment.clearAdapter();
                        }
                    }
                    break;

                    case MSG_CLOSED_BLE:
                    {
                        Log.e("traceProgress", "MSG_CLOSED_BLE closeProgress");

                        // Unlike MSG_CONNECTING_BLE, this also force-closes the progress and ends
                        // with mBluetoothUtil.gotoSystem.
                        centerActivity.onlineCnt = 0;
                        centerActivity.closeProgress(true);//蓝牙断开后，关闭所有进度框
                        centerActivity.app.setAllOffline();
                        centerActivity.setAlphaBtn();

                        if (centerActivity.mHomeFragment.isVisibleToUser())
                        {
                            centerActivity.mHomeFragment.freshAdapter();
                        }

                        if (centerActivity.mDeviceFragment.isVisibleToUser())
                        {
                            centerActivity.mDeviceFragment.clearAdapter();
                        }

                        centerActivity.mBluetoothUtil.gotoSystem(centerActivity);
                    }
                    break;

                    case MSG_REQUEST_LOCATION:
                    {
                        centerActivity.request_location_rights();
                    }
                    break;

                    case MSG_BIND_MESH:
                    {
                        centerActivity.bindMesh();
                    }
                    break;

                    case MSG_CUSTOM_FRESH_RV:
                    case MSG_CUSTOM_SELECT_ITEM:
                    {
                        if (centerActivity.mCustomFragment.isVisibleToUser()) {
                            centerActivity.mCustomFragment.freshRecyclerView(msg);
                        }
                    }
                    break;

                    case MSG_RECYCLE_DETECT:
                    {
                        // The whole check is skipped while the activity is paused.
                        if (!centerActivity.isPause)
                        {
                            // Only remainders 3, 4 and 5 trigger a step. With arg1 = 43 the
                            // remainder is 3: wait status is reset and the visible lists refresh.
                            // 44 calls sendSelect(0, 0, 0xffff) and 45 calls queryStatus(0, 0,
                            // 0xffff). Other values only run the progress check above.
                            int count = msg.arg1 % 20;      //20S判断是否有在线设备

                            // The loading progress from a channel change closes once an online
                            // device appears. isReLoad is then cleared so later ticks don't close
                            // progress that was opened for other reasons.
                            if (centerActivity.isReLoad && centerActivity.isProgressShow() && centerActivity.app.isHasOnlineDevice(true))//有在线设备了
                            {
                                Log.e("traceProgress", "MSG_RECYCLE_DETECT closeProgress");

                                centerActivity.closeProgress(true);
                                centerActivity.isReLoad = false;
                            }

                            if (null != MeshLibraryManager.getInstance())
                            {
                                if (MeshLibraryManager.getInstance().isChannelReady())//蓝牙连接成功
                                {
                                    if (3 == count)
                                    {
                                        Log.e("pswTrace", "MSG_RECYCLE_DETECT resetWaitStatus");
                                        centerActivity.app.resetWaitStatus();
                                        if (centerActivity.mHomeFragment.isVisibleToUser())
                                        {
                                            centerActivity.mHomeFragment.freshAdapter();
                                        }
                                        if (centerActivity.mDeviceFragment.isVisibleToUser())
                                        {
                                            centerActivity.mDeviceFragment.freshAdapter();
                                        }
                                        if (centerActivity.mCustomFragment.isVisibleToUser())
                                        {
                                            centerActivity.mCustomFragment.freshRecyclerView(msg);
                                        }
                                    }

                                    if (4 == count)
                                    {
                                        Log.e("pswTrace", "MSG_RECYCLE_DETECT sendSelect");
                                        Commands.getInstance().sendSelect(0, 0, 0xffff);
                                    }

                                    if (5 == count)
                                    {
                                        Log.e("pswTrace", "MSG_RECYCLE_DETECT queryStatus");
                                        Commands.getInstance().queryStatus(0, 0, 0xffff);
                                    }
                                }
                            }
                        }
                    }
                    break;

                    case MSG_POST_PSW_EVENT:
                    {
                        String data = (String)msg.obj;
                        // The eighth hex character, read as a decimal digit, is the ack type; a
                        // non-digit would throw NumberFormatException. An ack is ignored unless
                        // arg1 names a device in the app's saved selection. Type 2 sends
                        // passwordSet with the device's tmp password and restarts the watchdog;
                        // types 3 and 4 end this device's step.
                        int opType = Integer.parseInt(String.valueOf(data.charAt(7)));
                        DeviceModel device = centerActivity.app.getSelectSaves(msg.arg1);
                        if (null != device)
                        {
                            if (2 == opType)//ack:密码输入正确
                            {
                                Log.e("TracePSW", "2.MSG_POST_PSW_EVENT:newPassword = " + device.getTmpPassword());
                                Commands.getInstance().passwordSet(device.getDeviceId(), device.getBatchId(), device.getTypeId(), device.getTmpPassword());

                                centerActivity.delayHideProgress();
                            }
                            //ack:设置成功 or 设置失败
                            if (3 == opType || 4 == opType)
                            {
                                if (3 == opType)
                                {
                                    Log.e("TracePSW", "3.MSG_POST_PSW_EVENT:newPassword = " + data.substring(12, 16));
                                    // Characters 12 to 15 of the hex string become the stored
                                    // password. The device also leaves the selection and
                                    // handleList, so it is not reported as failed.
                                    device.setDevicePassword(data.substring(12, 16));
                                    device.setIsSelected(false);
                                    centerActivity.removeFromHandleList(msg.arg1);
                                }
                                else
                                {
                                    Log.e("TracePSW", "set password " + device.getTmpPassword() + "to Device " + device.getDeviceSTIdTail() + " fail!");
                                }

                                // The tmp password is cleared on both outcomes. A failed device
                                // stays in handleList.
                                device.setTmpPassword(null);

                                // In a batch, the next device is tested with the stored new
                                // password and the old password bytes. When none is left, both
                                // watchdogs are cancelled and showErrDialog reports any device
                                // still in handleList.
                                if (isBatchOperate)
                                {
                                    //选中下一个设备
                                    DeviceModel deviceModel = centerActivity.mDeviceFragment.getNextOperateDevice(centerActivity.handleList);
                                    if (null != deviceModel)
                                    {
                                        // The device is added to handleList before its test, so it
                                        // stays listed if it never answers.
                                        centerActivity.handleList.add(deviceModel);
                                        deviceModel.setTmpPassword(Commands.getInstance().getPassword());
                                        byte[] oldPass_x = Commands.getInstance().getOldPassX();
                                        Commands.getInstance().passwordTest(deviceModel.getDeviceId(), deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 2, deviceModel.getTmpPassX(), oldPass_x);
                                        centerActivity.delayHideProgress();
                                    }
                                    else//所有设备重置密码完成
                                    {
                                        isBatchOperate = false;
                                        this.removeMessages(MSG_HIDE_PROGRESS1);
                                        this.removeMessages(MSG_HIDE_PROGRESS2);
                                        centerActivity.closeProgress(false);
                                        centerActivity.showErrDialog();
                                    }
                                }
                                else
                                {
                                    if (4 == opType)
                                    {
                                        ToastUtils.showShort(R.string.hint_operation_failed);
                                    }

                                    // A single-device run ends on either ack. Pending watchdogs
                                    // are removed so noResponse does not retry afterward.
                                    this.removeMessages(MSG_HIDE_PROGRESS1);
                                    this.removeMessages(MSG_HIDE_PROGRESS2);
                                    centerActivity.closeProgress(false);
                                }
                                if (centerActivity.mDeviceFragment.isVisibleToUser())
                                {
                                    centerActivity.mDeviceFragment.freshAdapter();
                                }
                            }
                        }
                    }
                    break;

                    //设备无应答时，继续下一个设备或重试
                    case MSG_HIDE_PROGRESS1:
                    {
                        // Either watchdog code firing means no ack came within 3 s of the last
                        // step.
                        Log.e("traceProgress", "MSG_HIDE_PROGRESS1 closeProgress");

                        centerActivity.noResponse();
                    }
                    break;
                    case MSG_HIDE_PROGRESS2:
                    {
                        Log.e("traceProgress", "MSG_HIDE_PROGRESS2 closeProgress");

                        centerActivity.noResponse();
                    }
                    break;

                    default:
                        break;
                }
            }
        }
    }

    private void bindMesh()
    {
        // With Bluetooth on, the loading progress is shown and the mesh library is started on the
        // Bluetooth channel with logging off and app as the last argument. With Bluetooth off, the
        // dialog's OK exits the app, while cancel only dismisses it.
        if (mBluetoothUtil.getBlueToothState())
        {
            Log.d("traceBluetooth","bindMesh mBluetoothUtil.getBlueToothState() true");

            showProgress(R.string.hint_wait_loading);
            MeshLibraryManager.initInstance(getApplicationContext(),
                    MeshLibraryManager.MeshChannel.BLUETOOTH, LogLevel.NONE, app);
        } else
        {
            Log.d("traceBluetooth","bindMesh mBluetoothUtil.getBlueToothState() false");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tab_prompt)
                    .setMessage(R.string.hint_exit_warning)
                    .setPositiveButton(R.string.action_ok, (dialog, which) -> app.exit());
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.setOnCancelListener(DialogInterface::dismiss);
            alert.show();
            BitmapUtil.setDialogCenter(this, alert);
        }
    }

    public void password_setting()
    {
        // Any dialog already under DIALOG_FRAGMENT_TAG is removed in the same transaction that
        // shows the new one.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        android.app.Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
        if (null != prev)
            transaction.remove(prev);

        // With no stored password, the user enters one and it is only saved. Otherwise the hint
        // dialog returns 1 to change the password or 2 to clear it.
        if (Commands.getInstance().isNonePassword())
        {
            PWDialogFragment dialogFgm = PWDialogFragment.newInstance();
            dialogFgm.setOnSelectListener(psw ->
            {
                Commands.getInstance().saveNewPassword(psw);
                if (mDeviceFragment.isVisibleToUser()) {
                    mDeviceFragment.freshAdapter();
                }
            });
            dialogFgm.show(transaction, DIALOG_FRAGMENT_TAG);
        }
        else
        {
            PWHintDialogFragment dialogFgm = PWHintDialogFragment.newInstance();
            dialogFgm.show(transaction, DIALOG_FRAGMENT_TAG);
            dialogFgm.setOnSelectListener(i ->
            {
                if (1 == i)
                {
                    // Changing requires every device that has a password to share the same one;
                    // otherwise only a notice is shown.
                    if(!app.isAllSamePasswordExceptNone())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.tab_prompt)
                                .setMessage(R.string.hint_no_same_psw)
                                .setPositiveButton(R.string.action_ok, null);
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(false);
                        alert.setOnCancelListener(DialogInterface::dismiss);
                        alert.show();
                        BitmapUtil.setDialogCenter(this, alert);
                    }
                    else
                    {
                        showChangePwDialog();
                    }
                }
                else if (2 == i)
                {
                    // Clearing saves "0" as the new password, selects all devices and starts a
                    // batch with the first one, but only when isLockAndUnlockEnable allows it.
                    // Otherwise the list is just refreshed.
                    Commands.getInstance().saveNewPassword("0");
                    mDeviceFragment.setAllSelected();
                    handleList.clear();
                    DeviceModel deviceModel = mDeviceFragment.getNextOperateDevice(handleList);

                    if (deviceModel != null && isLockAndUnlockEnable())
                    {
                        isBatchOperate = true;
                        handleList.add(deviceModel);
                        showProgress(R.string.hint_unlocking);
                        deviceModel.setTmpPassword("0");
                        byte[] oldPass_x = Commands.getInstance().getOldPassX();
                        Commands.getInstance().passwordTest(deviceModel.getDeviceId(), deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 2, deviceModel.getTmpPassX(), oldPass_x);
                        delayHideType = 1;
                        delayHideProgress();
                        Log.e("TracePSW", "clear password to device " + deviceModel.getDeviceSTIdTail()
                                + " with old password ");
                    }
                    else
                    {
                        if (mDeviceFragment.isVisibleToUser()) {
                            mDeviceFragment.freshAdapter();
                        }
                    }
                }
            });
        }
    }

    private void removeFromHandleList(int id)
    {
        int i = 0;
        // Removes only the first entry with that device id. An id not in the list leaves it
        // unchanged.
        while (i < handleList.size())
        {
            if (handleList.get(i).getDeviceId() == id)
            {
                handleList.remove(i);
                break;
            }
            i++;
        }
    }

    private void noResponse()
    {
        // Batch mode leaves the silent device in handleList and tests the next one with a fresh
        // watchdog. With none left, the run ends through showErrDialog.
        if (isBatchOperate)
        {
            DeviceModel deviceModel = mDeviceFragment.getNextOperateDevice(handleList);
            if (null != deviceModel)
            {
                Log.e("TracePSW", "noResponse: auto continue next device");
                handleList.add(deviceModel);
                deviceModel.setTmpPassword(Commands.getInstance().getPassword());
                byte[] oldPass_x = Commands.getInstance().getOldPassX();
                Commands.getInstance().passwordTest(deviceModel.getDeviceId(), deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 2, deviceModel.getTmpPassX(), oldPass_x);
                delayHideType = 1;
                delayHideProgress();
            }
            else
            {
                Log.e("TracePSW", "noResponse: no next device");
                closeProgress(false);//重置密码完成
                showErrDialog();
            }
        }
        else
        {
            // Single mode retries with handleList.get(0), the device set by singleClick; an empty
            // list would throw. It tests with the old password bytes when the device's password
            // equals the old password, uses the plain form when it equals the new one, and sends
            // nothing otherwise. No watchdog is re-armed, and the progress closes 3 s later either
            // way.
            Log.e("TracePSW", "noResponse for single click: auto retry");
            String oldPassword = Commands.getInstance().getOldPassword();
            String newPassword = Commands.getInstance().getNewPassword();
            DeviceModel deviceModel = handleList.get(0);
            if (deviceModel.getDevicePassword().equals(oldPassword)) //是老密码
            {
                byte[] oldPass_x = Commands.getInstance().getOldPassX();
                Commands.getInstance().passwordTest(deviceModel.getDeviceId(), deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 2, deviceModel.getTmpPassX(), oldPass_x);
                Log.e("TracePSW", "passwordTest for device " + deviceModel.getDeviceSTIdTail() + " with old password ");
            }
            else if (deviceModel.getDevicePassword().equals(newPassword))
            {
                Commands.getInstance().passwordTest(deviceModel.getDeviceId(), deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 2, deviceModel.getTmpPassX());
                Log.e("TracePSW", "passwordTest for device " + deviceModel.getDeviceSTIdTail() + " with new password");
            }
            //3S延时后关闭进度条
            new Handler().postDelayed(() -> closeProgress(false), 3000);
        }
    }

    private void showErrDialog()
    {
        // A non-empty handleList means some device never confirmed. Retry clears the list and
        // restarts a batch from the device getNextOperateDevice returns, using the stored password
        // and the matching progress text. An empty list only clears isBatchOperate.
        if (handleList.size() > 0)
        {
            Log.e("TracePSW", "handleList not blank");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tab_prompt)
                    .setMessage(R.string.hint_operation_failed1)
                    .setNegativeButton(R.string.action_ignore, null)//忽略
                    .setPositiveButton(R.string.action_retry, (dialog, which) ->
                    {
                        //有失败的,选中第一个失败的Item,重新走直连改密码流程
                        handleList.clear();
                        DeviceModel deviceModel = mDeviceFragment.getNextOperateDevice(handleList);
                        String newPassword;

                        if (deviceModel != null)
                        {
                            isBatchOperate = true;
                            newPassword = Commands.getInstance().getPassword();

                            // No stored password marks a clear-password run. The hint
                            // dialog's option 2 saves "0", kept padded as "00000000".
                            if (Bytes2Hex.isNonePassword(newPassword))
                            {
                                //清空密码
                                showProgress(R.string.hint_clear_psw);
                                Log.e("TracePSW", "clear password to device " + deviceModel.getDeviceSTIdTail() + " with old password ");
                            }
                            else
                            {
                                //修改密码
                                showProgress(R.string.hint_changing_psw);
                                Log.e("TracePSW", "set new password to device " + deviceModel.getDeviceSTIdTail() + " with old password ");

                            }
                            handleList.add(deviceModel);
                            deviceModel.setTmpPassword(newPassword);//保存
                            byte[] oldPass_x = Commands.getInstance().getOldPassX();
                            Commands.getInstance().passwordTest(deviceModel.getDeviceId(), deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 2, deviceModel.getTmpPassX(), oldPass_x);
                            delayHideType = 1;
                            delayHideProgress();
                        }
                        else
                        {
                            if (mDeviceFragment.isVisibleToUser())
                            {
                                mDeviceFragment.freshAdapter();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.setOnCancelListener(DialogInterface::dismiss);
            alert.show();
            BitmapUtil.setDialogCenter(this, alert);
        }
        else
        {
            isBatchOperate = false;
        }
    }

    public void delayHideProgress()
    {
        // Each call cancels the watchdog posted by the previous call and posts the other code 3 s
        // ahead, so at most one is pending. Example: type 1 removes HIDE1, posts HIDE2 and sets
        // type 2; the next call removes HIDE2, posts HIDE1 and sets type 1. With type 0 nothing
        // happens.
        if (1 == delayHideType)
        {
            mHandler.removeMessages(MSG_HIDE_PROGRESS1);
            delayHideType = 2;
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS2, 3000L);//3s
        }
        else if (2 == delayHideType)
        {
            mHandler.removeMessages(MSG_HIDE_PROGRESS2);
            delayHideType = 1;
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS1, 3000L);
        }
    }

    public void singleClick(DeviceModel deviceModel)
    {
        // Prepares a single-device run. handleList holds only this device, which noResponse may
        // later retry, and the watchdog starts. No command is sent here.
        isBatchOperate = false;
        handleList.clear();
        handleList.add(deviceModel);
        delayHideType = 1;
        delayHideProgress();
    }

    private void showChangePwDialog()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        android.app.Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
        if (null != prev) {
            transaction.remove(prev);
        }
        // The stored password prefills the change dialog as an int. An empty string becomes 0, and
        // a non-numeric string would throw NumberFormatException.
        String pswStr = Commands.getInstance().getPassword();
        int pass;
        if (!pswStr.isEmpty()) {
            pass = Integer.parseInt(pswStr);
        } else {
            pass = 0;
        }
        PWChangeDialogFragment dialogFgm = PWChangeDialogFragment.newInstance(pass);//上次的密码
        dialogFgm.setOnSelectListener(newpasscode ->
        {
            // A new code starts a batch the same way as the clear option, but without the
            // isLockAndUnlockEnable check.
            handleList.clear();
            Commands.getInstance().saveNewPassword(newpasscode);
            //选中设备
            mDeviceFragment.setAllSelected();
            DeviceModel deviceModel = mDeviceFragment.getNextOperateDevice(
                    handleList);
            if (deviceModel != null)
            {
                isBatchOperate = true;
                showProgress(R.string.hint_changing_psw);//显示"正在改密码"
                handleList.add(deviceModel);
                deviceModel.setTmpPassword(newpasscode);
                byte[] oldPass_x = Commands.getInstance().getOldPassX();
                Commands.getInstance().passwordTest(deviceModel.getDeviceId(), deviceModel.getBatchId(), deviceModel.getTypeId(), (byte) 2, deviceModel.getTmpPassX(), oldPass_x);
                delayHideType = 1;
                delayHideProgress();
                Log.e("TracePSW", "set new password to device " + deviceModel.getDeviceSTIdTail() + " with old password ");
            } else {
                if (mDeviceFragment.isVisibleToUser()) {
                    mDeviceFragment.freshAdapter();
                }
            }
        });
        dialogFgm.show(transaction, DIALOG_FRAGMENT_TAG);
    }

    private Boolean isOldBridge()
    {
        // Returns one of three values. It is null for no mesh instance, a channel that is not
        // ready, zero or several bridges, or a single bridge whose address matches no device.
        // Otherwise the matching device's batch id decides: below Constants.BATCH_ID_NEW gives
        // true, anything else false.
        if (MeshLibraryManager.getInstance() == null)
        {
            Log.e("traceScan", "1.No bridge");
            return null;
        }
        //1.是否有网关
        if (!MeshLibraryManager.getInstance().isChannelReady())
        {
            Log.e("traceScan", "2.No bridge");
            return null;
        }
        //2.有网关，是不是单网关
        List<String> bridgeList = MeshLibraryManager.getInstance().getConnectedBridges();
        if (bridgeList != null && bridgeList.size() > 0)
        {
            Log.e("traceScan", "Bridge numbers = :" + bridgeList.size());
            List<DeviceModel> deviceModelList = this.app.getDevicesList();
            if (1 == bridgeList.size())
            {
                //3.单网关是旧款还是新款
                for (DeviceModel deviceModel : deviceModelList)
                {
                    // Entries with no device object are skipped, since there is no address to
                    // compare.
                    if (null == deviceModel.getDevice())
                    {
                        continue;
                    }
                    if (bridgeList.get(0).equals(deviceModel.getDevice().getAddress()))
                    {
                        if (deviceModel.getBatchId() < Constants.BATCH_ID_NEW)//旧款 [网关]
                        {
                            Log.e("traceScan", "The bridge is old device");
                            return true;
                        }
                        Log.e("traceScan", "The bridge is new device");
                        return false;
                    }
                }
            }
            Log.e("traceScan", "3.bridge not find");
        }
        return null;
    }

    public boolean isLockAndUnlockEnable()
    {
        // No usable bridge disables lock and unlock. A single new bridge enables it. An old one
        // enables it unless Version.isNougat1() returns true.
        Boolean oldBridge = isOldBridge();
        if (oldBridge == null) //无有效网关
        {
            Log.e("traceScan", "isLockAndUnlockEnable No bridge false");
            return false;
        }
        if (!oldBridge) //唯一的网关为新款 [网关]
        {
            Log.e("traceScan", "isLockAndUnlockEnable new bridge true");
            return true;
        }

        //旧款 [网关]
        boolean enable = !Version.isNougat1();
        Log.e("traceScan", "isLockAndUnlockEnable Version.isNougat1() = " + Version.isNougat1());

        return enable;
    }

    public void checkForScan()
    {
    }

}
