/*
 * Base activity that registers itself with the App, runs a Google Play update check on creation,
 * and offers subclasses a single loading dialog. While resumed, it marks itself as the App's
 * current activity and listens for Bluetooth adapter state changes; onPause undoes both in reverse
 * order. When Bluetooth turns on, a delayed bind message goes to whatever Handler a subclass
 * registered. When Bluetooth goes off, the App may be exited, either after a prompt on the current
 * activity or at once if no activity is current.
 */
package com.sydenor.ishowlight.ui.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.interfaces.ClickListenerInterface;
import com.sydenor.ishowlight.ui.widget.LoadingDialog;
import com.sydenor.ishowlight.ui.widget.updateDialog;
import com.sydenor.ishowlight.utils.BitmapUtil;

import java.net.URL;

/**
 * 作为其他Activity的基类
 *
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Non-null only while a loading dialog is showing; showProgress and hideProgress keep it in
     * step.
     */
    private LoadingDialog dialog;
    /**
     * Non-null exactly while the Bluetooth receiver is registered, which guards against
     * registering or unregistering twice.
     */
    private BluetoothStateBroadcastReceive mReceive;
    /**
     * Target for the Bluetooth-on bind message; while it is null the message is skipped.
     */
    private Handler mHandler;
    private AppUpdaterUtils appUpdaterUtils;
    protected App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before checkUpdate, whose listener reads settings through it.
        app = getApp();
        app.addActivity(this);
        checkUpdate();
        // Starts with no handler, so nothing is signalled until a subclass calls
        // setCurrentHandler.
        mHandler = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().setCurrentActivity(this);
        // Registering in onResume and unregistering in onPause limits Bluetooth callbacks to the
        // visible activity.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
        // Clearing it lets the Bluetooth-off handler see that no activity is in front, so it exits
        // without a dialog.
        getApp().setCurrentActivity(null);
        super.onPause();
    }

    public void registerReceiver() {
        Log.i(TAG, "registerReceiver 0");
        if (this.mReceive == null) {
            Log.i(TAG, "registerReceiver 1");
            this.mReceive = new BluetoothStateBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Calls the Context overload; only ACTION_STATE_CHANGED broadcasts reach the receiver.
            registerReceiver(this.mReceive, filter);
        }
    }

    public void unregisterReceiver() {
        Log.i(TAG, "unregisterReceiver 0");
        if (this.mReceive != null) {
            Log.i(TAG, "unregisterReceiver 1");
            unregisterReceiver(this.mReceive);
            // Reset so that the next onResume registers a fresh receiver.
            this.mReceive = null;
        }
    }

    @Override
    protected void onDestroy() {
        getApp().removeActivity(this);
        // Stops the update check started in onCreate.
        appUpdaterUtils.stop();
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Subclasses supply the Handler that receives Constants.MSG_BIND_MESH when Bluetooth turns on;
     * passing null disables it.
     */
    protected void setCurrentHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private void checkUpdate() {
        appUpdaterUtils = new AppUpdaterUtils(this)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        Log.d(TAG, "Latest Version:" + update.getLatestVersion());
                        if (update.getLatestVersionCode() != null) {
                            Log.d(TAG, "Latest Version Code:" + update.getLatestVersionCode().toString());
                        }
                        Log.d(TAG, "Release notes:" + update.getReleaseNotes());
                        Log.d(TAG, "URL = " + update.getUrlToDownload());
                        Log.d(TAG, "Is update available?" + isUpdateAvailable);
                        // Once the user has ticked never-ask-again, the stored flag suppresses the
                        // prompt entirely.
                        boolean isNeverAskAgain = app.getSetting("isNeverAskAgain");
                        Log.d(TAG, "isNeverAskAgain = " + isNeverAskAgain);
                        //如果没有勾选不再提醒
                        if (!isNeverAskAgain) {
                            URL downloadUrl = update.getUrlToDownload();
                            // Prompts only when the library reports an update and a download URL
                            // exists; the message is the formatted version hint followed by the
                            // release notes.
                            if (downloadUrl != null && isUpdateAvailable) {
                                String s = getString(R.string.hint_update_version, update.getLatestVersion()) + update.getReleaseNotes();
                                final updateDialog myDialog = new updateDialog(BaseActivity.this, s);
                                myDialog.show();
                                myDialog.setClickListener(new ClickListenerInterface() {
                                    @Override
                                    public void doConfirm() {
                                        Log.d(TAG, "The new version APP download url: " + downloadUrl.toString());
                                        // Opens the download URL with ACTION_VIEW, leaving the
                                        // handling to whichever app resolves it.
                                        Uri packageURI = Uri.parse(downloadUrl.toString());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
                                        startActivity(intent);
                                        myDialog.dismiss();
                                    }

                                    @Override
                                    public void doCancel() {
                                        myDialog.dismiss();
                                    }

                                    @Override
                                    public void setIsSelect(boolean isSelect) {
                                        // Persists the checkbox state under isNeverAskAgain, the
                                        // same key read above; ticking it also closes the dialog,
                                        // while unticking leaves it open.
                                        app.getSPUtils().put("isNeverAskAgain", isSelect, true);
                                        if (isSelect) myDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                        // Failures are only logged, and the activity carries on without a prompt.
                        Log.d(TAG, "AppUpdater Error:Something went wrong");
                    }
                });
        appUpdaterUtils.start();
    }

    /**
     * A call while a dialog is already shown does nothing, even with a different title or message.
     */
    public void showProgress(int title, int message) {
        if (dialog == null) {
            dialog = new LoadingDialog(this, title, message, true);
            dialog.show();
        }
    }

    public void hideProgress() {
        if (dialog != null) {
            // Nulled after dismiss so that the next showProgress creates a new dialog.
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isProgressShow() {
        return dialog == null ? false : true;
    }

    /**
     * 获取Application对象
     *
     */
    public App getApp() {
        // Also refreshes the app field each time it is called.
        return app = (App) getApplication();
    }

    public boolean isBluetoothControlWindow() {
        return false;
    }

    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null) && (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))) {
                // A missing extra reads as 0 and matches no case; STATE_TURNING_ON is ignored as
                // well.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_ON:// 蓝牙开启
                        Log.i(TAG, "Bluetooth is opened");
                        if (mHandler != null) {
                            // Delays the bind message by 1500 ms after the adapter reports it is
                            // on.
                            mHandler.sendEmptyMessageDelayed(Constants.MSG_BIND_MESH, 1500);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:// 蓝牙关闭中
                    case BluetoothAdapter.STATE_OFF:// 蓝牙已关闭
                        Log.e(TAG, "Bluetooth is closed");
                        // Acts only when app.isBlueControlWindowsCache() is true; otherwise the
                        // event is only logged.
                        if (app.isBlueControlWindowsCache()) {
                            final Activity activity = app.getCurrentActivity();
                            // The prompt needs a foreground activity as its context; with none,
                            // the app exits straight away.
                            if (activity != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(R.string.tab_prompt)
                                        .setMessage(R.string.hint_exit_warning0)
                                        .setPositiveButton(R.string.action_ok, (dialog, which) -> app.exit());
                                AlertDialog dialog = builder.create();
                                // Outside taps cannot dismiss it, and a back-press cancel just
                                // dismisses it while the app keeps running, so only OK calls
                                // app.exit().
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.
                                        setOnCancelListener(DialogInterface::dismiss);
                                dialog.show();
                                BitmapUtil.setDialogCenter(activity, dialog);
                            } else {
                                app.exit();
                            }
                        }
                }
            }
        }
    }
}
