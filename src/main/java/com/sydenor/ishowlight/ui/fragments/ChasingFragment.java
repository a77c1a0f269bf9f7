/*
 * Shows the chasing light strips in a list and lets the user set each strip's direction, group and
 * order, flash its location, and test or save the layout of every group. The list comes from App
 * for whichever chase type image is selected, and is sorted by name or by group. Test and save
 * split the list into groups and fill a CmdQueue with per-strip length commands followed by one
 * group command. MyHandler then drains that queue one message every 250 ms, and isOnSending blocks
 * other sends meanwhile. While the fragment is resumed, a background thread ticks every 750 ms,
 * and the handler sends a refresh command on every 20th tick.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.data.CmdData;
import com.sydenor.ishowlight.data.CmdQueue;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.adapters.chasingAdapter;
import com.sydenor.ishowlight.ui.interfaces.OnChasingClickListener;
import com.sydenor.ishowlight.ui.utils.TopLayoutManager;
import com.sydenor.ishowlight.utils.Bytes2Hex;
import com.sydenor.ishowlight.utils.Commands;
import com.sydenor.ishowlight.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChasingFragment extends Fragment implements View.OnClickListener {
    private  static  final String TAG = ChasingFragment.class.getSimpleName();
    private static final String ARG_SHOW_TEXT = "text";
    /**
     * Set to the host activity in onCreateView and used to build the adapter and layout manager.
     */
    private Context mContext;

    private RecyclerView rv_stripes;
    private TextView tv_test, tv_save, tv_products, tv_group, tv_order;
    private ImageView iv_chase0, iv_chase1;

    /**
     * List shown by the adapter; it is replaced on each chase type click or freshRecyclerView and
     * sorted in place.
     */
    private List<DeviceModel> devices;
    private chasingAdapter adapter;
    private App app;

    private CmdQueue mCmdQueue;
    /**
     * One inner list per non-zero group number, built by splitHouseInformation; every inner list
     * is created holding a device, so getSameGroup can read element 0.
     */
    private List<List<DeviceModel>> houseInfo;

    /**
     * True for name order and false for group order; init starts it as true.
     */
    private boolean isSortByName;
    /**
     * Type id of the selected chase image, used by the length, house and refresh commands; the
     * list listener sends each device's own type id instead.
     */
    private int typeId;

    private MyHandler mHandler;
    /**
     * Tick counter that the ticker thread increments and passes as arg1 of message 17.
     */
    private int loopCnt = 1;        //fresh chasing
    /**
     * Stops myThread from starting a second ticker while one is still looping.
     */
    private boolean isThreadStart = false;
    /**
     * Loop condition of the ticker thread; onPause clears it and onResume sets it again.
     */
    private boolean isOk = true;
    private boolean isPause = false;

    /**
     * Set when loopTask posts a queued command and cleared by cancelSending; while it is set, list
     * edits, test, save and the refresh tick are all skipped.
     */
    private boolean isOnSending;
    private boolean isVisibleToUser;

    public ChasingFragment() {

    }

    /**
     * Packs the given text into the arguments bundle under ARG_SHOW_TEXT.
     */
    static ChasingFragment newInstance(String text) {
        ChasingFragment fragment = new ChasingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_chasing, container, false);
        mContext = getActivity();

        // app
        getApp();

        // init must run before init_listener, because the listener attaches to the adapter that
        // init creates and then fires a click on iv_chase0. That click also reads app, so getApp
        // above must run first.
        init_view(view);
        init();
        init_listener();

        return view;
    }

    /**
     * Binds the views and creates the handler, command queue and group list. The handler is built
     * here on the UI thread, so its messages, including those the ticker thread posts, are handled
     * on that thread.
     */
    private void init_view(View view) {
        rv_stripes = view.findViewById(R.id.rv_stripes);
        tv_test = view.findViewById(R.id.tv_test);
        tv_save = view.findViewById(R.id.tv_save);
        tv_products = view.findViewById(R.id.tv_products);
        tv_group = view.findViewById(R.id.tv_group);
        tv_order = view.findViewById(R.id.tv_order);
        iv_chase0 = view.findViewById(R.id.iv_chase0);
        iv_chase1 = view.findViewById(R.id.iv_chase1);

        //----------other-----------
        mHandler = new MyHandler(this);
        mCmdQueue = new CmdQueue();
        houseInfo = new ArrayList<>();
    }

    /**
     * Clearing isOk ends the ticker after its current sleep, and isPause makes any tick already
     * posted do nothing.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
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

    /**
     * If the previous ticker has not yet left its loop, myThread starts nothing, and that thread
     * keeps running because isOk is true again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        isPause = false;
        isOk = true;
        myThread();

        isVisibleToUser = true;
    }

    boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    /**
     * Each list callback reads the device at the clicked adapter index and sends a stripes command
     * addressed by that device's id, batch and type.
     */
    private void init_listener() {
        adapter.setOnChasingClickListener(new OnChasingClickListener() {
            @Override
            public boolean onLongClick(View view, int index) {
                // The toast showing the device id appears only when the ENABLE_LONG_PREESS setting
                // is on.
                if (app.getSetting("ENABLE_LONG_PREESS")) {
                    DeviceModel device = adapter.getItem(index);
                    ToastUtils.showLong(getString(R.string.hint_device_id, device.getDeviceSTId()));
                }
                return false;
            }

            @Override
            public void onDirectionClick(View view, int index) {
                // Ignored while a test or save queue is being sent, so single commands do not mix
                // into it.
                if (isOnSending)
                    return;
                DeviceModel device = adapter.getItem(index);
                int deviceId = device.getDeviceId();
                int batchId = device.getBatchId();
                int typeId = device.getTypeId();
                // The selected state of the view toggles, and the fourth command byte follows it:
                // 0x01 when turned on, 0x00 when turned off.
                if (view.isSelected()) {
                    view.setSelected(false);
                    Commands.getInstance().setStripes(deviceId, batchId, typeId, (byte)0x05, (byte)0x00, (byte)0x00);
                }
                else {
                    view.setSelected(true);
                    Commands.getInstance().setStripes(deviceId, batchId, typeId, (byte)0x05, (byte)0x01, (byte)0x00);
                }
            }

            @Override
            public void onLocationClick(int index) {
                if (isOnSending)
                    return;
                DeviceModel device = adapter.getItem(index);
                int deviceId = device.getDeviceId();
                int batchId = device.getBatchId();
                int typeId = device.getTypeId();
                Commands.getInstance().setStripes(deviceId, batchId, typeId, (byte)0x02, (byte)0x00, (byte)0x00);
            }

            @Override
            public void onGroupClick(String newGroupString, int index) {
                if (isOnSending)
                    return;

                DeviceModel device = adapter.getItem(index);
                byte old_deviceOrder = (byte)device.getDeviceStringNumber();
                int deviceId = device.getDeviceId();
                int batchId = device.getBatchId();
                int typeId = device.getTypeId();

                // The text "--" means no group and maps to 0. Any other text must parse as a byte
                // from -128 to 127, or Byte.parseByte throws NumberFormatException.
                byte newDeviceGroup = newGroupString.equals("--") ? (byte)0 : Byte.parseByte(newGroupString);
                device.setDeviceGroupNumber(newDeviceGroup);
                // The 0x03 command carries both order and group, so the unchanged order is sent
                // with the new group; onOrderClick does the reverse.
                Commands.getInstance().setStripes(deviceId, batchId, typeId, (byte)0x03, old_deviceOrder, newDeviceGroup);
                // This only redraws the rows; the list is not re-sorted until a sort button or a
                // reload.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onOrderClick(String newOrderString, int index) {
                Log.e(TAG, "0.onOrderClick:index = "+ index + ", value = " + newOrderString);
                if (isOnSending)
                    return;

                DeviceModel device = adapter.getItem(index);
                byte old_deviceGroup = (byte)device.getDeviceGroupNumber();
                int deviceId = device.getDeviceId();
                int batchId = device.getBatchId();
                int typeId = device.getTypeId();

                // Same mapping as in onGroupClick: "--" gives 0, and other text must parse as a
                // byte.
                byte newDeviceOrder = newOrderString.equals("--") ? (byte)0 : Byte.parseByte(newOrderString);
                device.setDeviceStringNumber(newDeviceOrder);
                Commands.getInstance().setStripes(deviceId, batchId, typeId, (byte)0x03, newDeviceOrder, old_deviceGroup);
                adapter.notifyDataSetChanged();
            }
        });

        tv_test.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_products.setOnClickListener(this);
        tv_group.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        iv_chase0.setOnClickListener(this);
        iv_chase1.setOnClickListener(this);

        // select the first chase type initially
        iv_chase0.performClick();
    }

    /**
     * Sets up the vertical list with an empty adapter and starts in name order with tv_save marked
     * selected.
     */
    private void init() {
        adapter = new chasingAdapter(mContext, new ArrayList<DeviceModel>());
        rv_stripes.setLayoutManager(new TopLayoutManager(mContext, TopLayoutManager.VERTICAL, false));
        rv_stripes.setHasFixedSize(true);
        rv_stripes.setAdapter(adapter);

        tv_save.setSelected(true);
        isSortByName = true;
    }

    private void sort_name() {
        Collections.sort(devices, (o1, o2) -> o1.getDeviceName().compareTo(o2.getDeviceName()));
    }

    /**
     * After the natural sort, the leading run of entries with group 0 is rotated to the end,
     * keeping its order. For groups 0,0,1,2, i stops at 2, and two rotations give 1,2,0,0.
     */
    private void sort_group() {
        // sort
        Collections.sort(devices);
        // 调整至数组开头
        int i = 0;
        for (i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceGroupNumber() != 0) {
                break;
            }
        }
        // When every entry has group 0, i equals the size and nothing moves.
        if (i < devices.size()) {
            while (i > 0) {
                DeviceModel device = devices.get(0);
                devices.remove(0);
                devices.add(device);
                i--;
            }
        }
    }

    private void test() {
        if (devices.size() == 0 || isOnSending) {
            return;
        }

        clearHouseInfo();
        splitHouseInformation();
        sortHouseInformation();

        // For each group, one MSG_SEND_LENGTH command is queued per device, from last to first.
        // Every device gets the group total and its own offset, which is the sum of the lengths
        // before it. For example, lengths 10, 20, 30 give total 60 and offsets 30, 10, 0, queued in
        // that order. Then one house command is queued with the device count and the group number.
        for (int i = 0; i < houseInfo.size(); i++) {
            List<DeviceModel> info = houseInfo.get(i);
            int totalLength = calLength(info, info.size());

            for (int index = info.size() - 1; index >= 0; index--) {
                int offset = calLength(info, index);
                DeviceModel device = info.get(index);
                putCmdQueue(Constants.MSG_SEND_LENGTH, totalLength, offset, device);
            }
            int index = info.size() - 1;
            // The house command takes the device count as arg1 and the group number as arg2. All
            // devices in info share one group, so the last one's group serves.
            putCmdQueue(Constants.MSG_TEST_HOUSE, info.size(), info.get(index).getDeviceGroupNumber(), null);
        }

        // If splitHouseInformation kept no device, the queue is empty, so loopTask posts message
        // 16 at once and the progress dialog closes again.
        showProgress();
        Log.e(TAG, "test command List:" + mCmdQueue.toString());
        loopTask(0);
    }

    /**
     * Builds the same length commands as test, but ends each group with MSG_SAVE_HOUSE instead of
     * MSG_TEST_HOUSE.
     */
    private void save() {
        if (devices.size() == 0 || isOnSending) {
            return;
        }

        clearHouseInfo();
        splitHouseInformation();
        sortHouseInformation();
        for (int i = 0; i < houseInfo.size(); i++) {
            List<DeviceModel> info = houseInfo.get(i);
            int totalLength = calLength(info, info.size());

            for (int index = info.size() - 1; index >= 0; index--) {
                int offset = calLength(info, index);
                DeviceModel device = info.get(index);
                putCmdQueue(Constants.MSG_SEND_LENGTH, totalLength, offset, device);
            }

            int index = info.size() - 1;
            putCmdQueue(Constants.MSG_SAVE_HOUSE, info.size(), info.get(index).getDeviceGroupNumber(), null);
        }

        showProgress();
        Log.e(TAG, "save command List:" + mCmdQueue.toString());
        loopTask(0);
    }

    /**
     * Zero returns 0 directly. Other values are formatted as hex text, for example 5 as "05" and
     * 60 as "3c", and the first byte that Bytes2Hex.HexString2Bytes returns for that text is used.
     */
    private byte intToByte(int num) {
        if (num == 0) {
            return 0;
        }

        byte[] bytes;
        if (num < 10) {
            String str = "0" + Integer.toHexString(num);
            bytes = Bytes2Hex.HexString2Bytes(str);
        }
        else {
            String str = String.format("%02x", num);
            bytes = Bytes2Hex.HexString2Bytes(str);
        }

        return bytes[0];
    }

    /**
     * For length commands, arg1 is the group total, arg2 the offset and obj the device. For house
     * commands, arg1 is the device count, arg2 the group and obj is null.
     */
    private void putCmdQueue(int what, int length, int offset, Object obj) {
        CmdData cmdData = new CmdData();
        cmdData.what = what;
        cmdData.obj = obj;
        cmdData.arg1 = length;
        cmdData.arg2 = offset;
        mCmdQueue.put(cmdData);
    }

    /**
     * Ends a send run: other actions are unblocked and the progress dialog opens by showProgress
     * is closed.
     */
    private void cancelSending() {
        isOnSending = false;
        closeProgress();
    }

    /**
     * Pending queue messages are dropped only while a send is running, and the ticker's pending
     * message 17 is always dropped.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (isOnSending) {
            mHandler.removeMessages(Constants.MSG_SEND_LENGTH);
            mHandler.removeMessages(Constants.MSG_TEST_HOUSE);
            mHandler.removeMessages(Constants.MSG_SAVE_HOUSE);
            cancelSending();
        }
        mHandler.removeMessages(17);
        super.onDestroy();
    }

    private CmdData getCmdQueue() {
        return mCmdQueue.get();
    }

    /**
     * Sums the lengths of the first number devices; for lengths 10, 20, 30 and number 2 it gives
     * 30, and number 0 gives 0.
     */
    private int calLength(List<DeviceModel> devices, int number) {
        int length = 0;
        for (int i = 0; i < number; i++) {
            length += devices.get(i).getDeviceLength();
        }
        return length;
    }

    /**
     * Empties each inner list and then the outer list, so each run starts without groups.
     */
    private void clearHouseInfo() {
        if (houseInfo.size() > 0) {
            for (int i = 0; i < houseInfo.size(); i++) {
                houseInfo.get(i).clear();
            }
            houseInfo.clear();
        }
    }

    /**
     * Returns the existing list whose devices carry the given group number, or null if there is
     * none yet.
     */
    private List<DeviceModel> getSameGroup(int group) {
        for (int i = 0; i < houseInfo.size(); i++) {
            if (group == houseInfo.get(i).get(0).getDeviceGroupNumber()) {
                return houseInfo.get(i);
            }
        }
        return null;
    }

    /**
     * Buckets devices into houseInfo by group number, with groups in order of first appearance.
     */
    private void splitHouseInformation() {
        for (int i = 0; i < devices.size(); i++) {
            int group = devices.get(i).getDeviceGroupNumber();
            // Devices whose order or group is 0 take no part in test or save.
            if (devices.get(i).getDeviceStringNumber() == 0 || group == 0) {
                Log.e(TAG, "devices.get(" + i + ").getDeviceGroupNumber() = " + devices.get(i).getDeviceGroupNumber());
                Log.e(TAG, "devices.get(" + i + ").getDeviceStringNumber() = " + devices.get(i).getDeviceStringNumber());
                continue;
            }
            List<DeviceModel> sameGroup = getSameGroup(group);
            if (sameGroup != null) {
                sameGroup.add(devices.get(i));
            }
            else {
                List<DeviceModel> newGroup = new ArrayList<>();
                newGroup.add(devices.get(i));
                houseInfo.add(newGroup);
            }
        }
    }

    /**
     * Takes the next command from mCmdQueue and posts it after interval ms. When the queue is
     * empty, it posts message 16, which ends the run.
     */
    private void loopTask(long interval) {
        CmdData cmdData = getCmdQueue();
        if (cmdData != null) {
            Message msg = new Message();
            msg.what = cmdData.what;
            msg.obj = cmdData.obj;
            msg.arg1 = cmdData.arg1;
            msg.arg2 = cmdData.arg2;
            mHandler.sendMessageDelayed(msg, interval);
            isOnSending = true;
        }
        else {
            mHandler.sendEmptyMessage(16);
        }
    }

    /**
     * Uses DeviceModel's natural ordering within each group, which decides the offsets calLength
     * computes in test and save.
     */
    private void sortHouseInformation() {
        for (int i = 0; i < houseInfo.size(); i++) {
            Collections.sort(houseInfo.get(i));
        }
    }

    /**
     * Uses the fragment's selected typeId, not the device's, with sub-command 0x07 and the total
     * and offset each cut to one byte by intToByte.
     */
    private void sendLength(DeviceModel device, int totalLength, int offset) {
        int id = device.getDeviceId();
        int batchId = device.getBatchId();
        Commands.getInstance().setStripes(id, batchId, typeId, (byte)0x07, intToByte(totalLength), intToByte(offset));
    }

    /**
     * Sent with zero device and batch ids rather than a single device's ids, using sub-command
     * 0x01.
     */
    private void testHouse(int houseLength, int houseOrder) {
        Commands.getInstance().setStripes(0x00, 0x00, typeId, (byte)0x01, intToByte(houseLength), intToByte(houseOrder));
    }

    /**
     * Same form as testHouse but with sub-command 0x04.
     */
    private void saveHouse(int houseLength, int houseOrder) {
        Commands.getInstance().setStripes(0x00, 0x00, typeId, (byte)0x04, intToByte(houseLength), intToByte(houseOrder));
    }

    /**
     * Starts a ticker thread unless one is running. The loop runs while isOk is true and stops after
     * its current sleep once onPause clears isOk.
     */
    private void myThread() {
        if (!isThreadStart) {
            isThreadStart = true;
            new Thread() {
                @Override
                public void run() {
                    while (isOk) {
                        try {
                            Thread.sleep(750);
                            // At Integer.MAX_VALUE the counter restarts from 0 instead of
                            // overflowing.
                            if (loopCnt < Integer.MAX_VALUE) {
                                loopCnt++;
                            }
                            else {
                                loopCnt = 0;
                            }

                            Message msg = new Message();
                            msg.what = 17;
                            msg.arg1 = loopCnt;
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared only after the loop exits, which lets the next onResume start a new
                    // ticker.
                    isThreadStart = false;
                }
            }.start();
        }
    }

    /**
     * Both progress helpers need a CenterActivity host; the cast throws ClassCastException for any
     * other activity, and a detached fragment skips the call.
     */
    private void closeProgress() {
        CenterActivity activity = (CenterActivity)getActivity();
        if (activity != null) {
            activity.closeProgress(false);
        }
    }

    private void showProgress() {
        CenterActivity activity = (CenterActivity)getActivity();
        if (activity != null) {
            // The dialog is shown with Constants.DIALOG_TIMEOUT as its timeout.
            activity.showProgress(R.string.hint_wait_sending, Constants.DIALOG_TIMEOUT);
        }
    }

    /**
     * Stores the host's App in the app field, which the rest of the fragment reads; the return
     * value is not used.
     */
    public App getApp() {
        CenterActivity activity = (CenterActivity)getActivity();
        if (activity != null) {
            app = activity.getApp();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chase0:
                // Selects the chase0 type, loads the chasing devices, and applies the current sort
                // before handing the list to the adapter.
                typeId = 0x0384;        //TYPE_900
                iv_chase0.setSelected(true);
                iv_chase1.setSelected(false);
                devices = app.getChasingDevices(false);
                if (isSortByName)
                    sort_name();
                else
                    sort_group();

                adapter.setData(devices);
                break;
            case R.id.iv_chase1:
                typeId = 0x40;          //TYPE_64
                iv_chase0.setSelected(false);
                iv_chase1.setSelected(true);
                // Selects type 0x40 and loads the normal devices of that type instead.
                devices = app.getNormalDevices(0x40, false);
                if (isSortByName)
                    sort_name();
                else
                    sort_group();
                adapter.setData(devices);
                break;

            // Switches to name order; clicking again while already in name order does nothing.
            // Only one chase image is selected at a time, so at most one branch below runs.
            case R.id.tv_products:
                if (isSortByName) {
                    return;
                }

                isSortByName = true;
                if (iv_chase0.isSelected()) {
                    sort_name();
                    adapter.setData(devices);
                }
                if (iv_chase1.isSelected()) {
                    sort_name();
                    adapter.setData(devices);
                }
                break;
            // Both buttons switch to group order, and do nothing if group order is already active.
            case R.id.tv_group:
            case R.id.tv_order:
                if (isSortByName == false) {
                    return;
                }

                isSortByName = false;
                if (iv_chase0.isSelected()) {
                    sort_group();
                    adapter.setData(devices);
                }
                if (iv_chase1.isSelected()) {
                    sort_group();
                    adapter.setData(devices);
                }
                break;

            case R.id.tv_test:
                test();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    /**
     * Reloads the list for the selected chase type from App and reapplies the current sort, the
     * same way the chase image clicks do.
     */
    void freshRecyclerView() {
        if (iv_chase0.isSelected()) {
            devices = app.getChasingDevices(false);
            if (isSortByName)
                sort_name();
            else
                sort_group();

            adapter.setData(devices);
        }
        if (iv_chase1.isSelected()) {
            devices = app.getNormalDevices(0x40, false);
            if (isSortByName)
                sort_name();
            else
                sort_group();

            adapter.setData(devices);
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; once it is collected,
     * messages are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<ChasingFragment> mFragment;
        MyHandler(ChasingFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            ChasingFragment fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    // queue finished
                    case 16:
                        fragment.cancelSending();
                        break;

                    // send length
                    case Constants.MSG_SEND_LENGTH:
                        fragment.sendLength((DeviceModel)msg.obj, msg.arg1, msg.arg2);
                        // Each handled command schedules the next one 250 ms later, so commands go
                        // out one at a time until the queue is empty.
                        fragment.loopTask(250);
                        break;

                    // test house
                    case Constants.MSG_TEST_HOUSE:
                        fragment.testHouse(msg.arg1, msg.arg2);
                        fragment.loopTask(250);
                        break;

                    // save house
                    case Constants.MSG_SAVE_HOUSE:
                        fragment.saveHouse(msg.arg1, msg.arg2);
                        fragment.loopTask(250);
                        break;

                    // periodic refresh tick
                    case 17:
                        if ((fragment.isPause == false) && (fragment.isOnSending == false)) {
                            // With one tick every 750 ms, every 20th tick is about every 15
                            // seconds; the refresh is sent with zero ids and sub-command 0x06.
                            if ((msg.arg1 % 20) == 0) {
                                Commands.getInstance().setStripes(0x00, 0x00, fragment.typeId, (byte)0x06, (byte)0x00, (byte)0x00);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

}
