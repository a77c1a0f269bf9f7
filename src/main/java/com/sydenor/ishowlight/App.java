/*
 * Keeps the process-wide state of a lighting-control app: an Otto event bus, the list of
 * discovered devices, five custom groups, a fixed table of product briefs and the open activities.
 * Incoming hex reports (setCustomInfo, setDeviceModel, setHouse, setDeviceLength) look up or
 * create a DeviceModel by mesh node address or built ST id, mark it ONLINE and, when something
 * visible changed, send a message to the Handler given through setMeshHandler. resetWaitStatus
 * moves devices step by step toward OFFLINE until a new report marks them ONLINE again. Query
 * methods filter the same list by status, password, type id and batch id.
 */
package com.sydenor.ishowlight;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.sydenor.ishowlight.data.BriefData;
import com.sydenor.ishowlight.data.BulkStatus;
import com.sydenor.ishowlight.data.CustomChild;
import com.sydenor.ishowlight.data.CustomGroup;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.activities.BaseActivity;
import com.sydenor.ishowlight.utils.Bytes2Hex;
import com.sydenor.ishowlight.utils.Commands;
import com.sydenor.ishowlight.utils.SPUtils;
import com.sydenor.ishowlight.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.weishu.reflection.Reflection;

/**
 * The device list, groups and activity list live here for the whole process, so any screen can
 * reach them through the Application object.
 */
public class App extends MultiDexApplication {

    /**
     * Created in onCreate; register, unregister and post all use it, so none of them may run
     * before onCreate.
     */
    private Bus bus;

    /**
     * Shared device list, searched by linear scans; entries are added by addNewDeviceModel and
     * never removed here, and getDevicesList returns this same list, not a copy.
     */
    private List<DeviceModel> list;

    /**
     * Fixed at startup by init_staticBriefs and handed out as the same list by getStaticBriefs.
     */
    private List<BriefData> staticBriefs;
	private SPUtils spUtils;

    // 存储当前所有Activity，用于统一管理
    private final List<Activity> activityList = new LinkedList<>();
    /**
     * Only stored and returned; setCurrentActivity and getCurrentActivity do nothing else with it.
     */
    private Activity mCurrentActivity = null;
    /**
     * Target for MSG_FRESH_DEVICE, MSG_CUSTOM_CHANGED and MSG_CUSTOM_ADDED; while it is null those
     * messages are dropped without error.
     */
    private Handler mMeshHandler = null;

    /**
     * Fixed array of five groups; updateCustomGroup ignores any group index outside 0 to 4.
     */
    private CustomGroup[] mCustomGroup;

    /**
     * Sets up shared state in a fixed order: the utilities and preferences come first, then the
     * bus, device list and groups, and the password setup last.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Utils.init(this);
        spUtils = SPUtils.getInstance();
        // ThreadEnforcer.ANY lets register and post be called from any thread; Otto then delivers
        // each event on the thread that posted it.
        bus = new Bus(ThreadEnforcer.ANY);
        list = new ArrayList<>();

        // Group i is named "Group " + (i + 1) and carries index i, so the first group is "Group 1"
        // with index 0.
        mCustomGroup = new CustomGroup[5]; // 5 groups
        for (int i = 0, count = 1; i < 5; i++, count++) {
            mCustomGroup[i] = new CustomGroup("Group " + count, i);
        }

        // The brief table is built before Commands reads the password, so it is ready by the time
        // any screen starts.
        init_staticBriefs();
        Commands.getInstance().initPassWord(this);
    }

    /**
     * Thin wrappers over the bus; an object must be registered before posted events reach its
     * subscriber methods.
     */
    public void unregister(Object o) {
        bus.unregister(o);
    }

    public void register(Object o) {
        bus.register(o);
    }

    public void post(Object o) {
        bus.post(o);
    }

    public List<BriefData> getStaticBriefs() {
        return staticBriefs;
    }

    /**
     * In each entry the last number is the 16-bit complement of the fourth, for example 32
     * (0x0020) gives 0xFFDF = 65503. Each fourth number equals a type id from setDeviceBaseInfo,
     * such as 0x20 for candy. The first entry's 900 (0x384) is 0x100 + 0x200 + 0x80 + 0x04, the
     * four type ids that getChasingDevices accepts.
     */
    private void init_staticBriefs() {
        staticBriefs = new ArrayList<>();

        //复杂 0 900 0xfc7b
        staticBriefs.add(new BriefData(R.string.str_icicles,R.mipmap.complex,
                0x00,900,64635));
        staticBriefs.add(new BriefData(R.string.str_candy,R.mipmap.la6_candy,
                0x00,32,65503));
        staticBriefs.add(new BriefData(R.string.str_rope,R.mipmap.la7_rope,
                0x00,64,65471));
        staticBriefs.add(new BriefData(R.string.str_spot,R.mipmap.la2_spot,
                0x00,2,65533));
        staticBriefs.add(new BriefData(R.string.str_ft_tree, R.mipmap.lac_ft_tree,
		        0x00, 2048, 63487));

        staticBriefs.add(new BriefData(R.string.str_laser, R.mipmap.la1_laser,
		        0x00, 1, 65534));
        staticBriefs.add(new BriefData(R.string.str_snowflake, R.mipmap.la4_snowflake,
		        0x00, 8, 65527));
        staticBriefs.add(new BriefData(R.string.str_christmas, R.mipmap.la5_christmas,
		        0x00, 16, 65519));
        staticBriefs.add(new BriefData(R.string.str_led_ball,R.mipmap.lab_ledball,
                0x00,1024,64511));
    }

    /**
     * Reads a boolean preference; a key that was never stored reads as false.
     */
    public boolean getSetting(String key) {
        return spUtils.getBoolean(key, false);

    }

    public CustomGroup[] getCustomGroup() {
        return mCustomGroup;
    }

    /**
     * Passing null turns off all handler messages from this class, because every send checks for
     * null first.
     */
    public void setMeshHandler(Handler mMeshHandler) {
        this.mMeshHandler  = mMeshHandler;
    }

    public SPUtils getSPUtils(){
    	return this.spUtils;
    }

    /**
     * Adds nothing to the base behaviour; Android does not call onTerminate on production devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
	}

    /**
     * Runs before onCreate, so the multidex setup and the unseal call are done before any code in
     * onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files so classes stored outside the main dex can be loaded on
        // platforms without native multidex.
        MultiDex.install(this);

		// Called with the base context during attach, so it runs before any Activity or onCreate
		// code.
		Reflection.unseal(base);
    }

    /**
     * Linear search by built ST id such as those made in setDeviceModel; returns the first match,
     * or null when no device has that id.
     */
    public DeviceModel getSelectSaves(String id) {

        int i;
        for (i = 0; i < list.size(); i++) {

            if (list.get(i).getDeviceSTId().equals(id)) {
                return list.get(i);

            }
        }
        return null;
    }


    /**
     * Same search keyed by mesh node address; if two entries share an address, the first in list
     * order is returned.
     */
    public DeviceModel getSelectSaves(int id) {

        int i;
        for (i = 0; i < list.size(); i++) {

            if (list.get(i).getDeviceId() == id) {
                return list.get(i);

            }
        }
        return null;
    }


    /**
     * Moves WAIT2 devices to WAIT3 and WAIT1 devices to WAIT2, one step away from OFFLINE in the
     * countdown that resetWaitStatus runs; every other status is left as it is.
     */
    public void addWaitStatus() {
        int i;
        for (i = 0; i < list.size(); i++) {
            switch (list.get(i).getStatus()) {

                case WAIT2:
                    Log.d("pswTrace", list.get(i).getDeviceSTId() + ":WAIT2 -> WAIT1");
                    list.get(i).setStatus(BulkStatus.WAIT3);
                    break;
                case WAIT1:
                    Log.d("pswTrace", list.get(i).getDeviceSTId() + ":WAIT1 -> OFFLINE");
                    list.get(i).setStatus(BulkStatus.WAIT2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each call moves every device one step down the chain WAIT9 to WAIT8 ... WAIT3 to WAIT2 to
     * WAIT1 to OFFLINE, with ONLINE and FRESH going to WAIT2. A device that was ONLINE therefore
     * reaches OFFLINE after three calls unless a report sets it back to ONLINE. Statuses not
     * listed go to WAIT1, and OFFLINE stays OFFLINE. No handler message is sent here, even when a
     * device becomes OFFLINE.
     */
    public void resetWaitStatus() {
        int i;
        for (i = 0; i < list.size(); i++) {

            switch (list.get(i).getStatus()) {
                case WAIT2:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT2 -> WAIT1");
                    list.get(i).setStatus(BulkStatus.WAIT1);
                    break;
                case WAIT1:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT1 -> OFFLINE");
                    list.get(i).setStatus(BulkStatus.OFFLINE);
                    break;
                case OFFLINE:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":OFFLINE");
                    break;
                case ONLINE:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":ONLINE -> WAIT2");
                    list.get(i).setStatus(BulkStatus.WAIT2);
                    break;
                case FRESH:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":FRSEH -> WAIT2");
                    list.get(i).setStatus(BulkStatus.WAIT2);
                    break;
                case WAIT9:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT9 -> WAIT8");
                    list.get(i).setStatus(BulkStatus.WAIT8);
                    break;
                case WAIT8:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT8 -> WAIT7");
                    list.get(i).setStatus(BulkStatus.WAIT7);
                    break;
                case WAIT7:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT7 -> WAIT6");
                    list.get(i).setStatus(BulkStatus.WAIT6);
                    break;
                case WAIT6:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT6 -> WAIT5");
                    list.get(i).setStatus(BulkStatus.WAIT5);
                    break;
                case WAIT5:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT5 -> WAIT4");
                    list.get(i).setStatus(BulkStatus.WAIT4);
                    break;
                case WAIT4:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT4 -> WAIT3");
                    list.get(i).setStatus(BulkStatus.WAIT3);
                    break;
                case WAIT3:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":WAIT3 -> WAIT2");
                    list.get(i).setStatus(BulkStatus.WAIT2);
                    break;

                default:
                    Log.e("pswTrace", list.get(i).getDeviceSTId() + ":default set WAIT1");
                    list.get(i).setStatus(BulkStatus.WAIT1);
                    break;
            }
        }
    }

    /**
     * Appends without checking for an existing entry; callers first look the device up with
     * getSelectSaves to avoid duplicates.
     */
    public void addNewDeviceModel(DeviceModel model) {

        list.add(model);
    }

    /**
     * An empty list gives false. Otherwise the result is true only if no device that is not
     * OFFLINE has a batch id of at least BATCH_ID_NEW, so a list in which every device is OFFLINE
     * gives true.
     */
    public boolean isAllOldDevice() {
        if (list.size() == 0) {
            return false;
        }
        for (DeviceModel model : list) {
            if (model.getStatus() != BulkStatus.OFFLINE) {
                if (model.getBatchId() >= Constants.BATCH_ID_NEW) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 设备的密码和当前设备的密码一致
     */
    public boolean isValidDeviceModelForSamePsw(DeviceModel model) {

        // The current password is read on each call, so a password change in Commands takes effect
        // on the next query without any refresh here.
        String currentPsw = Commands.getInstance().getNewPassword();

        if (model.getStatus() == BulkStatus.OFFLINE) {
            return false;
        }

        // When the app has no password, only devices that also report no password pass. When it
        // has one, a device must report exactly that password, so a device with no password fails.
        // In both cases the name and ST id must be set; createNewDevice sets both for every device
        // it returns.
        if (Bytes2Hex.isNonePassword(currentPsw)) {
            if (Bytes2Hex.isNonePassword(model.getDevicePassword())) {
                if ((model.getDeviceName() != null) && (model.getDeviceSTId()  != null)) {
                    return true;
                }
            }
        } else {
            if (model.getDevicePassword().equals(currentPsw)) {
                if ((model.getDeviceName() != null) && (model.getDeviceSTId()  != null)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * isOldDevice works as three states. null keeps every type match, false keeps only batch ids
     * at or above BATCH_ID_NEW, and true keeps only batch ids below it. Only devices that pass
     * isValidDeviceModelForSamePsw are considered.
     */
    public List<DeviceModel> getNormalDevices(int typeId, Boolean isOldDevice) {
        List<DeviceModel> devices = new ArrayList<DeviceModel>();
        for (int i = 0; i < list.size(); i++) {
            DeviceModel model = list.get(i);
            if (isValidDeviceModelForSamePsw(model)) {
                if (model.getTypeId() == typeId) {
                    if (isOldDevice == null) {
                        devices.add(model);
                    } else {
                        if (!isOldDevice) {
                            if (model.getBatchId() >= Constants.BATCH_ID_NEW) {
                                devices.add(model);
                            }
                        } else {
                            if (model.getBatchId() < Constants.BATCH_ID_NEW) {
                                devices.add(model);
                            }
                        }
                    }
                }
            }
        }
        return devices;
    }

    public List<DeviceModel> getChasingDevices(Boolean isOldDevice) {
        List<DeviceModel> devices = new ArrayList<DeviceModel>();
        for (int i = 0; i < list.size(); i++) {
            DeviceModel model = list.get(i);
            if (isValidDeviceModelForSamePsw(model)) {
                if (isOldDevice == null) {
                    // Type ids 0x100, 0x200, 0x80 and 0x04 are set in setDeviceBaseInfo for the
                    // LA9, LAA, LA8 and LA3 ids. The batch filter is the same three-state one used
                    // by getNormalDevices.
                    if ((model.getTypeId() == 0x100) || (model.getTypeId() == 0x200) || (model.getTypeId() == 0x80) || (model.getTypeId() == 0x04)) {
                        devices.add(model);
                    }
                } else {
                    if (!isOldDevice) {
                        if (model.getBatchId() >= Constants.BATCH_ID_NEW) {
                            if ((model.getTypeId() == 0x100) || (model.getTypeId() == 0x200)  || (model.getTypeId() == 0x80) || (model.getTypeId() == 0x04)) {
                                devices.add(model);
                            }
                        }
                    } else {
                        if (model.getBatchId() < Constants.BATCH_ID_NEW) {
                            if ((model.getTypeId() == 0x100) || (model.getTypeId() == 0x200)  || (model.getTypeId() == 0x80) || (model.getTypeId() == 0x04)) {
                                devices.add(model);
                            }
                        }
                    }
                }
            }
        }
        return devices;
    }

    /**
     * isPswSame chooses the strict check, which needs the current password, or isValidDeviceModel,
     * which also accepts the old password or none. Returns true at the first match and false on an
     * empty list.
     */
    public boolean isHasOnlineDevice(boolean isPswSame) {

        for (int i = 0; i < list.size(); i++) {
            DeviceModel model = list.get(i);
            if (isPswSame) {
                if (isValidDeviceModelForSamePsw(model)) {
                    return true;
                }
            } else {
                if (isValidDeviceModel(model)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same filter as isHasOnlineDevice, but it collects every match into a new list in list order.
     */
    public List<DeviceModel> getAllOnlineDevice(boolean isPswSame) {
        List<DeviceModel> devices = new ArrayList<DeviceModel>();
        for (int i = 0; i < list.size(); i++) {
            DeviceModel model = list.get(i);
            if (isPswSame) {
                if (isValidDeviceModelForSamePsw(model)) {
                    devices.add(model);
                }
            } else {
                if (isValidDeviceModel(model)) {
                    devices.add(model);
                }
            }
        }
        return devices;
    }

    /**
     * The hex string must hold at least 14 characters: characters 8 to 10, 10 to 12 and 12 to 14
     * give the group, mode and colour indices. An unknown node address is ignored, and only the
     * first device with that address is updated.
     */
    public void setCustomInfo(int nodeAddress, String hex) {

        Log.e("traceGroup", "setCustomInfo id = " + nodeAddress);
        if (list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                DeviceModel model = list.get(i);
                if (model.getDeviceId() == nodeAddress) {
                    Log.e("traceGroup", "find device in list buffer");

                    // update mCustomGroup
                    updateCustomGroup(model, Bytes2Hex.hexStringToAlgorism(hex.substring(8, 10)),
                            Bytes2Hex.hexStringToAlgorism(hex.substring(10, 12)),
                            Bytes2Hex.hexStringToAlgorism(hex.substring(12, 14)));

                    // The group update runs first, then the device is marked ONLINE. A device
                    // refresh is sent only when the device was OFFLINE; a device in any WAIT state
                    // comes back to ONLINE without one.
                    BulkStatus status = model.getStatus();
                    model.setStatus(BulkStatus.ONLINE);
                    if (status == BulkStatus.OFFLINE) {
                        fresh_device(model);
                    }
                    break;
                }
            }

        }
    }

    /**
     * Children are matched by ST id, so a device that already has a child in this group is updated
     * in place rather than added twice. Group, mode and colour changes each reach the handler as
     * at most one message.
     */
    private void updateCustomGroup(DeviceModel model, int groupIdx, int modeIdx, int colorIdx) {

        Log.e("traceGroup", "updateCustomGroup groupIndex = " + groupIdx);

        // A group index from a report outside 0 to 4 (for example 7) is dropped, and no child is
        // added or changed.
        if (groupIdx >= 0 && groupIdx < mCustomGroup.length) {
            // 检查更新mCustomGroup
            boolean found = false;
            // Only this group's children are searched, so the same device reported under another
            // group gets a second child there, and its child in the old group is kept.
            for (CustomChild child : mCustomGroup[groupIdx].getList()) {
                if ((child.getDevice() != null) &&
                        (child.getDevice().getDeviceSTId().equals(model.getDeviceSTId()))) {
                    int lastMode = child.getModeIndex();
                    int lastColor = child.getColorIndex();
                    child.setModeIndex(modeIdx);
                    child.setColorIndex(colorIdx);
                    child.setChildName(model.getDeviceName());

                    Log.e("traceGroup", "updateCustomGroup find device in mCustomGroup buffer ");
                    // MSG_CUSTOM_CHANGED tells the handler that a child's mode or color changed. It is sent
                    // only when one of them differs from the stored value.
                    if (lastMode != modeIdx || lastColor != colorIdx) {
                        Log.e("traceGroup", "updateCustomGroup 0.changed");
                        if (mMeshHandler != null) {
                            // fresh list
                            Message message = new Message();
                            message.what = Constants.MSG_CUSTOM_CHANGED;
                            message.arg1 = child.getGroupIndex();
                            message.arg2 = child.getChildIndex();
                            mMeshHandler.sendMessage(message);
                            Log.e("traceGroup", "updateCustomGroup 1.changed");
                        }
                    }

                    found = true;
                    break;
                }
            }

            // A new child copies the device name, group, mode and colour. arg2 is read after
            // insertCustomChild, so it carries whatever child index the group gives it on insert.
            if (!found) {
                // 不在已保存设备里，则添加
                CustomChild child = new CustomChild(model.getDeviceName());
                child.setDevice(model);
                child.setGroupIndex(groupIdx);
                child.setModeIndex(modeIdx);
                child.setColorIndex(colorIdx);
                mCustomGroup[groupIdx].insertCustomChild(child);

                Log.e("traceGroup", "updateCustomGroup not find device in buffer ");
                if (mMeshHandler != null) {
                    Message message = new Message();
                    // MSG_CUSTOM_ADDED tells the handler that a child was added to the group.
                    message.what = Constants.MSG_CUSTOM_ADDED;
                    message.arg1 = child.getGroupIndex();
                    message.arg2 = child.getChildIndex();
                    mMeshHandler.sendMessage(message);
                    Log.e("traceGroup", "updateCustomGroup add device ");
                }
            }
        }
    }

    /**
     * Marks only the first device with this node address as OFFLINE, and sends a refresh only if
     * it was not OFFLINE already, so repeated offline reports send nothing more.
     */
    public void setSingleOffline(int nodeAddress) {

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DeviceModel model = list.get(i);
                if (model.getDeviceId() == nodeAddress) {
                    BulkStatus status = model.getStatus();

                    model.setStatus(BulkStatus.OFFLINE);

                    if (status != BulkStatus.OFFLINE) {
                        fresh_device(model);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Sends MSG_FRESH_DEVICE with arg1 set to 1. arg2 and obj carry the device id and ST id. A null model
     * sends arg2 -1 and obj null to mean every device. Without a handler set, nothing is sent.
     */
    private void fresh_device(DeviceModel model) {
        if (mMeshHandler != null) {
            Message message = new Message();
            message.what = Constants.MSG_FRESH_DEVICE;
            message.arg1 = 1;
            if (model != null) {
                message.arg2 = model.getDeviceId();
                message.obj = model.getDeviceSTId();
            } else {
                Log.i("traceFresh", "fresh_device: all devices");
                message.arg2 = -1;
                message.obj = null;
            }
            mMeshHandler.sendMessage(message);
        } else {
            Log.i("traceFresh", "fresh_device: mMeshHandler = null");
        }
    }

    /**
     * Every device is forced to OFFLINE, but at most one refresh with a null model, meaning all
     * devices, is sent, and only if at least one device changed state.
     */
    public void setAllOffline() {

        boolean isSend = false;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DeviceModel model = list.get(i);
                BulkStatus status = model.getStatus();
                model.setStatus(BulkStatus.OFFLINE);

                if (status != BulkStatus.OFFLINE) {
                    isSend = true;
                }
            }
        }
        if (isSend) {
            fresh_device(null);
        }
    }


    /**
     * The whole hex string is the length value. Unlike the other report handlers, this one sends a
     * refresh every time a device matches, whatever its previous status.
     */
    public synchronized void setDeviceLength(int nodeAddress, String hex) {

        for (int i = 0; i < list.size(); i++) {
            DeviceModel model = list.get(i);
            if (model.getDeviceId() == nodeAddress) {
                model.setDeviceLength(Bytes2Hex.hexStringToAlgorism(hex));
                model.setStatus(BulkStatus.ONLINE);
                fresh_device(model);
                break;
            }
        }
    }

    /**
     * The ST id is "LA", the decoded characters from hex 6 to 8, "0000", hex 12 to 14 as the
     * batch, then the node address as four hex digits, all upper-cased. Node address 18 gives the
     * tail 0012, and upper-casing makes sure the LAA, LAB and LAC checks in setDeviceBaseInfo can
     * match. The hex string must hold at least 20 characters.
     */
    public synchronized void setDeviceModel(int nodeAddress, String hex) {

        //设备ID
        String device_id = String.format("LA%s0000%s%04x",
                Bytes2Hex.AsciiStringToString(hex.substring(6, 8)), hex.substring(12, 14), nodeAddress).toUpperCase();
        // This method holds App's lock, as do setHouse and setDeviceLength; the other methods that
        // read or change list do not take it.
        DeviceModel st_model = getSelectSaves(device_id);
        if (st_model != null) {
            String lastPassword = st_model.getDevicePassword();
            // Hex 8 to 12 is the password here. The device can get two refresh messages on one
            // report: one for coming back from OFFLINE and one for a changed password.
            st_model.setDevicePassword(hex.substring(8, 12));
            String currentPassword = st_model.getDevicePassword();

            BulkStatus status = st_model.getStatus();
            st_model.setStatus(BulkStatus.ONLINE);
            if (status == BulkStatus.OFFLINE) {
                fresh_device(st_model);
            }

            if (!currentPassword.equals(lastPassword)) {
                fresh_device(st_model);
            }
        } else {

            Log.d("pswTrace", "setDeviceModel name = " + device_id + ", deviceId = " + nodeAddress  + ", batchId = " + hex.substring(12, 14));
            // Hex 16 to 20 goes into createNewDevice as the password, but the next line overwrites
            // it with hex 8 to 12. A null result means the type is not known, and that device is
            // not added.
            DeviceModel model = createNewDevice(nodeAddress, device_id, hex.substring(16, 20), hex.substring(12, 14));
            if (model != null) {
                model.setDevicePassword(hex.substring(8, 12));
                model.setStatus(BulkStatus.ONLINE);
                addNewDeviceModel(model);
            }
        }

    }

    /**
     * In this layout hex 2 to 4 is the batch, 6 to 8 the brightness, 10 to 12 the type character,
     * 12 and 13 single digits for the group and string numbers, and 16 to 20 the password. The
     * string must hold at least 20 characters.
     */
    public synchronized void setHouse(int nodeAddress, String hex) {

        //设备ID
        String device_id = String.format("LA%s0000%s%04x",
                Bytes2Hex.AsciiStringToString(hex.substring(10, 12)),
                hex.substring(2, 4),
                nodeAddress).toUpperCase();

        DeviceModel st_model = getSelectSaves(device_id);
        if (st_model != null) {
            String lastPassword = st_model.getDevicePassword();
            st_model.setDevicePassword(hex.substring(16, 20));

            BulkStatus status = st_model.getStatus();
            st_model.setStatus(BulkStatus.ONLINE);
            st_model.setBrightness(Bytes2Hex.hexStringToAlgorism(hex.substring(6, 8)));

            // The old group and string numbers are read before they are overwritten, so the test
            // below can tell whether either one changed.
            int groupNumber = st_model.getDeviceGroupNumber();
            st_model.setDeviceGroupNumber(Bytes2Hex.hexStringToAlgorism(hex.substring(12, 13)));
            int stringNumber = st_model.getDeviceStringNumber();
            st_model.setDeviceStringNumber(Bytes2Hex.hexStringToAlgorism(hex.substring(13, 14)));

            String currentPassword = st_model.getDevicePassword();

            // One refresh is sent when the device was OFFLINE or its group, string number or
            // password changed. A change in brightness alone sends none.
            if (status == BulkStatus.OFFLINE || st_model.getDeviceStringNumber() != stringNumber ||
                    st_model.getDeviceGroupNumber() != groupNumber || !currentPassword.equals(lastPassword)) {
                fresh_device(st_model);
            }
        } else {

            Log.d("pswTrace", "setHouse name = " + device_id + ", deviceId = " + nodeAddress + ", batchId = " + hex.substring(2, 4));
            DeviceModel model = createNewDevice(nodeAddress, device_id, hex.substring(16, 20), hex.substring(2, 4));
            if (model != null) {
                model.setDevicePassword(hex.substring(16, 20));
                model.setStatus(BulkStatus.ONLINE);
                model.setBrightness(Bytes2Hex.hexStringToAlgorism(hex.substring(6, 8)));

                model.setDeviceGroupNumber(Bytes2Hex.hexStringToAlgorism(hex.substring(12, 13)));
                model.setDeviceStringNumber(Bytes2Hex.hexStringToAlgorism(hex.substring(13, 14)));

                addNewDeviceModel(model);
            }
        }

    }

    /**
     * The checks run in order LA1 to LAC, and the first substring found sets the name and type id.
     * The type ids are single bits from 0x01 to 0x800, which the brief table and the chasing
     * filter use. Returns false when none matches, and the model is left without a name or type.
     */
    private boolean setDeviceBaseInfo(DeviceModel st_model) {

	    Log.d("KeyCode", "setDeviceBaseInfo:batchId = " + st_model.getBatchId());
        if (st_model.getDeviceSTId().contains("LA1")) {
            st_model.setDeviceName(getString(R.string.str_laser));
            st_model.setTypeId(0x01);
        } else if (st_model.getDeviceSTId().contains("LA2")) {
            st_model.setDeviceName(getString(R.string.str_spot));
            st_model.setTypeId(0x02);
        } else if (st_model.getDeviceSTId().contains("LA3")) {
            st_model.setDeviceName(getString(R.string.str_icicle));
            st_model.setTypeId(0x04);
        } else if (st_model.getDeviceSTId().contains("LA4")) {
            st_model.setDeviceName(getString(R.string.str_snowflake));
            st_model.setTypeId(0x08);
        } else if (st_model.getDeviceSTId().contains("LA5")) {
            st_model.setDeviceName(getString(R.string.str_christmas));
            st_model.setTypeId(0x10);
        } else if (st_model.getDeviceSTId().contains("LA6")) {
            st_model.setDeviceName(getString(R.string.str_candy));
            st_model.setTypeId(0x20);
        } else if (st_model.getDeviceSTId().contains("LA7")) {
            st_model.setDeviceName(getString(R.string.str_rope));
            st_model.setTypeId(0x40);
        } else if (st_model.getDeviceSTId().contains("LA8")) {
            st_model.setDeviceName(getString(R.string.str_c9_lights));
            st_model.setTypeId(0x80);
        } else if (st_model.getDeviceSTId().contains("LA9")) {
            st_model.setDeviceName(getString(R.string.str_c6));
            st_model.setTypeId(0x100);
        } else if (st_model.getDeviceSTId().contains("LAA")) {
            st_model.setDeviceName(getString(R.string.str_g40));
            st_model.setTypeId(0x200);
        } else if (st_model.getDeviceSTId().contains("LAB")) {
            st_model.setDeviceName(getString(R.string.str_led_ball));
            st_model.setTypeId(0x400);
        } else if (st_model.getDeviceSTId().contains("LAC")) {
            st_model.setDeviceName(getString(R.string.str_ft_tree));
            st_model.setTypeId(0x800);
        } else {
            return false;
        }

        return true;
    }

    /**
     * New devices start selected and ONLINE, in group 0 with length 1, and batchId is parsed from
     * hex, for example "05" becomes 5.
     */
    public DeviceModel createNewDevice(int nodeAddress, String device_id, String password, String batchId) {
        DeviceModel model = new DeviceModel();
        model.setIsSelected(true);
        model.setDeviceId(nodeAddress);
        model.setDeviceSTId(device_id);
        model.setBatchId(Bytes2Hex.hexStringToAlgorism(batchId));
        model.setDeviceGroupNumber(0);
        model.setDeviceLength(1);
        model.setDevicePassword(password);
        model.setStatus(BulkStatus.ONLINE);

        // Any ST id that does not contain LA1 to LAC gives null, so callers never add a device
        // that has no name or type.
        boolean isKnownType = setDeviceBaseInfo(model);

        if (isKnownType) {
            return model;
        }

        return null;
    }

    /**
     * True when any tracked BaseActivity reports a Bluetooth control window; only activities added
     * through addActivity are checked.
     */
    public boolean isBlueControlWindowsCache() {
        for (Activity activity : activityList) {
            if (activity instanceof BaseActivity) {
                if (((BaseActivity) activity).isBluetoothControlWindow()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        // Finishes every tracked activity and then ends the process with System.exit(0), so
        // nothing after this call runs.
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * Activities must add and remove themselves; a finished activity that is never removed stays
     * in the list.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * True when no device that is not OFFLINE is locked, which includes an empty list. Logs the
     * first locked device found and stops there.
     */
    public boolean isAllDeviceNoPsw() {
        for (int i = 0; i < list.size(); i++) {
            DeviceModel model = list.get(i);
            if (model.getStatus() != BulkStatus.OFFLINE) {
                if (model.isLock()) {
                    Log.e("TracePSW", "isAllDeviceNoPsw " + model.getDeviceName());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only devices that are not OFFLINE and have a real password are counted. Each one matches the
     * current password or, failing that, the old one.
     */
    public boolean isAllSamePasswordExceptNone() {

        String lastPsw = Commands.getInstance().getOldPassword();
        String currentPsw = Commands.getInstance().getNewPassword();
        boolean hasCurrentPassword = false;
        boolean hasLastPassword = false;

        for (int i = 0; i < list.size(); i++) {
            DeviceModel model = list.get(i);


            if (model.getStatus() != BulkStatus.OFFLINE) {
                if (!Bytes2Hex.isNonePassword(model.getDevicePassword())) {
                    if (model.getDevicePassword().equals(currentPsw)) {
                        hasCurrentPassword = true;
                    } else if (model.getDevicePassword().equals(lastPsw)) {
                        hasLastPassword = true;
                    }
                }


            }
        }

        // False only when at least one device has the current password and another has the old
        // one. If the old and current passwords are equal, only the current flag can be set, so
        // the result is true.
        return !hasCurrentPassword || !hasLastPassword;
    }

    /**
     * Looser than isValidDeviceModelForSamePsw: a device with no password passes whatever the
     * app's password is, and a device with the old password passes too. It is still rejected when
     * OFFLINE or when its name or ST id is null.
     */
    private boolean isValidDeviceModel(DeviceModel model) {
        String lastPsw = Commands.getInstance().getOldPassword();
        String currentPsw = Commands.getInstance().getNewPassword();

        if (model.getStatus() == BulkStatus.OFFLINE) {
            return false;
        }

        if (Bytes2Hex.isNonePassword(model.getDevicePassword())) {
            if ((model.getDeviceName() != null) && (model.getDeviceSTId()  != null)) {
                return true;
            }
        } else {
            if (model.getDevicePassword().equals(currentPsw)) {
                if ((model.getDeviceName() != null) && (model.getDeviceSTId()  != null)) {
                    return true;
                }
            } else if (model.getDevicePassword().equals(lastPsw)) {
                if ((model.getDeviceName() != null) && (model.getDeviceSTId()  != null)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the live list, so callers that change it change the App's device state directly.
     */
    public List<DeviceModel> getDevicesList() {
        return list;
    }

}
