/*
 * Shows the strip devices of one of two device kinds in a list, lets the user number, reverse and
 * locate each one, and sends the matching Commands.setStripes calls. onCreateView must run init
 * before init_listener, because the listener setup uses the adapter and ends with a click on
 * iv_chase0 that loads and sorts the first list through app. While the fragment is resumed, a
 * background thread ticks every 750 ms and posts to MyHandler on the main thread, which sends a
 * status command every 20 ticks unless paused or sending. The flags isOk, isPause and
 * isThreadStart, set by onResume and onPause, control that thread and handler.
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
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.adapters.chasingOldAdapter;
import com.sydenor.ishowlight.ui.interfaces.OnChasingClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.Bytes2Hex;
import com.sydenor.ishowlight.utils.Commands;
import com.sydenor.ishowlight.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChasingOldFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ChasingOldFragment.class.getSimpleName();
    private TextView tv_test, tv_save, tv_order, tv_products;
    private ImageView iv_chase0, iv_chase1;
    private RecyclerView rv_stripes;

    private chasingOldAdapter adapter;
    /**
     * List currently shown by the adapter; replaced by each chase-image click or
     * freshRecyclerView, then sorted in place before it is handed to the adapter.
     */
    private List<DeviceModel> devices;
    /**
     * Tick counter for the status thread; it starts at 1 and is not reset on resume, so the
     * 20-tick period carries over pauses.
     */
    private int loopCnt = 1;
    /**
     * Keeps at most one tick thread: it is set before the thread starts and cleared by the thread
     * itself once its loop ends.
     */
    private boolean isThreadStart = false;
    private Context mContext;
    private App app;
    /**
     * When true, the list callbacks, test and save do nothing and the periodic status command is
     * skipped; cancelSending clears it.
     */
    private boolean isOnSending;
    /**
     * Chooses between sort_name (true) and sort_group (false) whenever the list is loaded or
     * refreshed.
     */
    private boolean isSortByName;
    private MyHandler mHandler;
    /**
     * Device type sent with test, save and status commands: 900 after iv_chase0 is chosen, 64
     * after iv_chase1.
     */
    private int typeId;
    /**
     * Read by the hosting CustomFragment to decide whether to refresh this list; set by the
     * visibility callbacks and by onResume and onPause.
     */
    private boolean isVisibleToUser;
    /**
     * Loop condition of the tick thread: onPause clears it so the thread ends after its current
     * sleep, and onResume sets it again.
     */
    private boolean isOk = true;
    /**
     * Set between onPause and onResume; MyHandler sends no status command while it is set.
     */
    private boolean isPause = false;

    private static final String ARG_SHOW_TEXT = "text";

    /**
     * Builds the fragment with the given text stored under the "text" argument key.
     */
    static ChasingOldFragment newInstance(String text) {
        ChasingOldFragment f = new ChasingOldFragment();
        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_chasing_old, container, false);
        // The host activity serves as the context for the adapter and layout manager created in
        // init.
        mContext = getActivity();
        // Stores the App from the host CenterActivity in the app field, which the first
        // chase-image click in init_listener needs.
        getApp();
        init_view(view);
        // Order matters: init_listener uses the adapter created by init and the views found by
        // init_view.
        init();
        init_listener();

        return view;
    }

    /**
     * Fetches the App from the host when a host is attached and keeps it in app; onCreateView
     * ignores the returned value and relies on the field.
     */
    public App getApp() {
        CenterActivity mCenterActivity = (CenterActivity)getActivity();
        if (mCenterActivity != null) {
            app = mCenterActivity.getApp();
        }
        return null;
    }

    private void init_view(View view) {
        rv_stripes = view.findViewById(R.id.rv_stripes);
        tv_test = view.findViewById(R.id.tv_test);
        tv_save = view.findViewById(R.id.tv_save);
        tv_products = view.findViewById(R.id.tv_products);
        tv_order = view.findViewById(R.id.tv_order);
        iv_chase0 = view.findViewById(R.id.iv_chase0);
        iv_chase1 = view.findViewById(R.id.iv_chase1);

        // Created here so it is bound to the main thread's looper; the tick thread started in
        // onResume posts to it, so it must exist before onResume runs.
        mHandler = new MyHandler(this);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        // Both flags stop background work: isOk ends the tick loop, and isPause mutes the handler
        // for ticks already queued.
        isPause = true;
        isOk = false;
        isVisibleToUser = false;
        super.onPause();
    }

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
        isPause = false;
        isOk = true;
        // Starts a tick thread only if none is still running; a thread still in its last sleep
        // sees isOk true again and simply keeps running.
        myThread();
        isVisibleToUser = true;
    }

    boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    private void init_listener() {
        adapter.setOnChasingClickListener(new OnChasingClickListener() {
            @Override
            public boolean onLongClick(View v, int position) {
                // The long-press hint appears only when the app setting is on; returning false
                // leaves the long click unconsumed.
                if (app.getSetting("ENABLE_LONG_PREESS")) {
                    DeviceModel model = adapter.getItem(position);
                    ToastUtils.showLong(getString(R.string.hint_device_id, model.getDeviceSTId()));
                }
                return false;
            }

            @Override
            public void onGroupClick(String text, int position) {

            }

            @Override
            public void onDirectionClick(View v, int position) {

                if (isOnSending) {
                    return;
                }

                int sid = devices.get(position).getDeviceId();
                int gid = devices.get(position).getBatchId();
                int tid = devices.get(position).getTypeId();
                // The view's selected state holds the current setting: a selected view is cleared
                // and sends value 0 with command 5, while an unselected one becomes selected and
                // sends 1.
                if (v.isSelected()) {
                    v.setSelected(false);
                    Commands.getInstance().setStripes(sid, gid, tid, (byte) 5,
                            (byte) 0, (byte) 0);
                } else {
                    v.setSelected(true);
                    Commands.getInstance().setStripes(sid, gid, tid, (byte) 5,
                            (byte) 1, (byte) 0);
                }
            }

            @Override
            public void onOrderClick(String text, int position) {

                if (isOnSending) {
                    return;
                }

                Log.e(TAG, "0.onOrderClick:index = " + position + ", value = " + text);
                byte number;
                int sid = devices.get(position).getDeviceId();
                int gid = devices.get(position).getBatchId();
                int tid = devices.get(position).getTypeId();
                // The adapter passes "--" for no number, which is stored and sent as 0; any other
                // text must parse as a decimal byte (-128 to 127), or parseByte throws
                // NumberFormatException.
                if (text.equals("--")) {
                    number = 0;
                } else {
                    number = Byte.parseByte(text);
                }
                // The model is updated before the send so that later seekForNumber and sort_group
                // calls see the new number; notifyDataSetChanged then redraws every row.
                devices.get(position).setDeviceStringNumber(number);

                Commands.getInstance().setStripes(sid, gid, tid, (byte) 3, number, (byte) 0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLocationClick(int position) {

                if (isOnSending) {
                    return;
                }

                int sid = devices.get(position).getDeviceId();
                int gid = devices.get(position).getBatchId();
                int tid = devices.get(position).getTypeId();
                // Command 2 goes to the single device addressed by its id, batch and type; no
                // local state changes.
                Commands.getInstance().setStripes(sid, gid, tid, (byte) 2, (byte) 0, (byte) 0);
            }
        });

        tv_test.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_products.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        iv_chase0.setOnClickListener(this);
        iv_chase1.setOnClickListener(this);

        // Simulates a tap on the first device kind so the list is loaded, sorted and shown as soon
        // as the view exists.
        iv_chase0.performClick();
    }

    /**
     * 初始化列表
     */
    private void init() {
        adapter = new chasingOldAdapter(mContext, new ArrayList<DeviceModel>());
        rv_stripes.setLayoutManager(new TopLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_stripes.setHasFixedSize(true);
        rv_stripes.setAdapter(adapter);
        // Name sorting is the starting order.
        tv_save.setSelected(true);
        isSortByName = true;
    }

    /**
     * 按名称排列
     */
    private void sort_name() {
        // Orders by String.compareTo on the names, so the comparison is case-sensitive; the list
        // is sorted in place.
        Collections.sort(devices, (model, t1) -> model.getDeviceName().compareTo(t1.getDeviceName()));

    }

    /**
     * 按顺序排列
     */
    private void sort_group() {
        int i = 0;
        // Uses DeviceModel's natural ordering.
        Collections.sort(devices);// 首先按顺序进行排列
        // Finds the first entry whose string number is non-zero; every entry before it has number
        // 0.
        for (i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceStringNumber() != 0) {
                break;
            }
        }

        // Moves those leading zero-number entries one by one to the end, keeping their order.
        // Example: numbers 0,0,3,5 give i = 2 and end as 3,5,0,0. If every number is 0, i equals
        // the size and nothing moves.
        if (i < devices.size()) {
            while (i > 0) {//把未配对的排列到最后
                DeviceModel model = devices.get(0);
                devices.remove(0);
                devices.add(model);

                i--;
            }
        }
    }

    /**
     * 查找对应的值
     */
    private int seekForNumber() {
        // Returns the highest non-zero string number among devices, or 0 if there is none.
        // Example: numbers 7,0,2,0 give 7.
        int ret = 0;
        // Works on a copy so the displayed order of devices is left untouched.
        List<DeviceModel> models = new ArrayList<>(devices);
        // Same ordering and rotation as sort_group.
        Collections.sort(models);// 首先按顺序进行排列
        int i = 0;
        for (i = 0; i < models.size(); i++) {
            if (models.get(i).getDeviceStringNumber() != 0) {
                break;
            }
        }

        if (i < models.size()) {
            while (i > 0) {//把未配对的排列到最后
                DeviceModel model = models.get(0);
                models.remove(0);
                models.add(model);

                i--;
            }
        }

        // Scans backwards from the end, skipping the zero entries the rotation moved there, and
        // stops at the last non-zero number.
        for (i = models.size(); i > 0; i--) {
            if (models.get(i - 1).getDeviceStringNumber() != 0) {
                ret = models.get(i - 1).getDeviceStringNumber();
                break;
            }
        }

        return ret;
    }

    /**
     * 测试
     */
    private void test() {
        // Does nothing with an empty list or while isOnSending is set.
        if (devices.size() == 0) {
            return;
        }
        if (!isOnSending) {
            showProgress();

            // Addresses device 0 in batch 0 with the current typeId, sending command 1 and the
            // number from seekForNumber converted by intToByte.
            Commands.getInstance().setStripes(0, 0, typeId, (byte) 1, intToByte(seekForNumber()), (byte) 0);
        } else {
            return;
        }
    }

    /**
     * 取消测试
     */
    private void cancelSending() {
        // Clearing the flag re-enables the list callbacks, test, save and the status command.
        isOnSending = false;
        closeProgress();
    }

    /**
     * 保存
     */
    private void save() {
        if (devices.size() == 0) {
            return;
        }
        if (!isOnSending) {
            showProgress();

            // Same addressing as test, but with command 4.
            Commands.getInstance().setStripes(0, 0, typeId, (byte) 4, intToByte(seekForNumber()), (byte) 0);
        } else {
            return;
        }
    }

    /**
     * 十进制转为十六进制
     */
    private byte intToByte(int number) {
        // 0 returns 0. Otherwise the number is written as two hex digits, for example 5 gives
        // "05", 12 gives "0c" and 16 gives "10". The first byte HexString2Bytes produces is
        // returned.
        byte[] data = {0};

        // Zero is returned directly, skipping the hex round trip.
        if (number == 0) {
            return 0;
        }

        if (number < 10) {
            data = Bytes2Hex.HexString2Bytes("0" + Integer.toHexString(number));
        } else {
            data = Bytes2Hex.HexString2Bytes(String.format("%02x", number));
        }

        return data[0];
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // An unfinished send is cancelled so that the host's progress hint is closed.
        if (isOnSending) {
            cancelSending();
        }
        // Drops ticks already queued for the handler.
        mHandler.removeMessages(0x11);
        super.onDestroy();
    }

    private void closeProgress() {
        // getActivity is null once the fragment is detached, and then nothing happens; the host
        // must be a CenterActivity for the cast to succeed.
        CenterActivity mActivity = (CenterActivity) getActivity();
        if (mActivity != null) {
            mActivity.closeProgress(false);
        }
    }

    private void showProgress() {
        CenterActivity mActivity = (CenterActivity) getActivity();
        if (mActivity != null) {
            // The progress hint is shown with a limit of DIALOG_TIMEOUT.
            mActivity.showProgress(R.string.hint_wait_sending, Constants.DIALOG_TIMEOUT);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_test:
                test();
                break;
            case R.id.iv_chase0:
                // Selects the first device kind: typeId 900 and the list from getChasingDevices,
                // sorted by the current mode before the adapter gets it.
                typeId = 900;
                iv_chase0.setSelected(true);
                iv_chase1.setSelected(false);
                devices = app.getChasingDevices(true);
                if (isSortByName) {
                    sort_name();
                } else {
                    sort_group();
                }
                adapter.setData(devices);
                break;
            case R.id.iv_chase1:
                // Same steps for the second kind, with typeId 64 and the list from
                // getNormalDevices(64, true).
                typeId = 64;
                iv_chase0.setSelected(false);
                iv_chase1.setSelected(true);
                devices = app.getNormalDevices(64, true);
                if (isSortByName) {
                    sort_name();
                } else {
                    sort_group();
                }
                adapter.setData(devices);
                break;
            case R.id.tv_products:
                // Re-sorts only when the mode actually changes; only one of the two chase images
                // is selected at a time, so only one block runs.
                if (!isSortByName) {
                    isSortByName = true;
                    if (iv_chase0.isSelected()) {
                        sort_name();
                        adapter.setData(devices);
                    }
                    if (iv_chase1.isSelected()) {
                        sort_name();
                        adapter.setData(devices);
                    }
                }
                break;
            case R.id.tv_order:
                if (isSortByName) {
                    isSortByName = false;
                    if (iv_chase0.isSelected()) {
                        sort_group();
                        adapter.setData(devices);
                    }
                    if (iv_chase1.isSelected()) {
                        sort_group();
                        adapter.setData(devices);
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Reloads the list for whichever chase image is selected and reapplies the current order;
     * CustomFragment calls it while this fragment reports itself visible.
     */
    void freshRecyclerView() {
        if (iv_chase0.isSelected()) {
            devices = app.getChasingDevices(true);
            if (isSortByName) {
                sort_name();
            } else {
                sort_group();
            }
            adapter.setData(devices);
        }
        if (iv_chase1.isSelected()) {
            devices = app.getNormalDevices(64, true);
            if (isSortByName) {
                sort_name();
            } else {
                sort_group();
            }
            adapter.setData(devices);
        }
    }

    /**
     * Runs on the main thread and holds the fragment weakly, so queued messages do not keep a
     * destroyed fragment in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<ChasingOldFragment> mFragment;

        MyHandler(ChasingOldFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChasingOldFragment fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 0x11:// 每15秒进行一次设备状态的检测
                        if (!fragment.isPause && !fragment.isOnSending) {
                            // Only every 20th tick sends: with 750 ms ticks, that is once per 15
                            // s. The count starts at 1 and is incremented before posting, so the
                            // first send comes at count 20, on the 19th tick.
                            if ((msg.arg1 % 20) == 0) {
                                Commands.getInstance().setStripes(0, 0, fragment.typeId, (byte) 6,
                                        (byte) 0, (byte) 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts the tick thread unless one is already running.
     */
    private void myThread() {
        if (!isThreadStart) {
            isThreadStart = true;
            new Thread() {
                @Override
                public void run() {
                    while (isOk) {
                        try {
                            Thread.sleep(750);// 0.75秒计数一次
                            // At Integer.MAX_VALUE the count wraps to 0, which is a multiple of 20
                            // and so also triggers a send.
                            if (loopCnt < Integer.MAX_VALUE) {
                                loopCnt++;
                            } else {
                                loopCnt = 0;
                            }
                            // Each tick posts a fresh Message that carries the count in arg1 for
                            // the handler's modulo check.
                            Message msg = new Message();
                            msg.what = 0x11;
                            msg.arg1 = loopCnt;
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 允许onResume时重新启动线程
                    isThreadStart = false;
                }
            }.start();
        }
    }
}
