/*
 * Runs one background looper thread that binds to the mesh service and turns the service's
 * numbered handler messages into MeshResponseEvent and MeshSystemEvent posts on App. It also turns
 * MeshRequestEvent posts back into service calls, or passes them to the Association, ConfigGateway
 * and ConfigCloud handlers. Adverts from the service's LE scan are filtered by name, used to pick
 * a bridge by signal strength, forwarded to the service and stored as device models. The REST path
 * picks gateway or cloud mode and authenticates again against the selected gateway when the auth
 * state asks for it. The current channel, the readiness flag, the scanned-device cache and the
 * request-id map are shared between the service connection, the scan callback, the handler and the
 * event subscriber. initInstance must run first, and service callbacks wait in getHandler until
 * run() has created the handler.
 */
package com.sydenor.ishowlight.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.csr.csrmesh2.MeshService;
import com.csr.internal.mesh.client.api.AuthListener;
import com.csr.internal.mesh.client.api.MeshSecurityApi;
import com.csr.internal.mesh.client.api.common.Config;
import com.squareup.otto.Subscribe;
import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.data.ScanDevice;
import com.sydenor.ishowlight.data.database.DBManager;
import com.sydenor.ishowlight.data.model.Gateway;
import com.sydenor.ishowlight.data.model.listeners.LogLevel;
import com.sydenor.ishowlight.events.MeshRequestEvent;
import com.sydenor.ishowlight.events.MeshResponseEvent;
import com.sydenor.ishowlight.events.MeshResponseEvent.ResponseEvent;
import com.sydenor.ishowlight.events.MeshSystemEvent;
import com.sydenor.ishowlight.events.MeshSystemEvent.SystemEvent;
import com.sydenor.ishowlight.events.PwEvent;
import com.sydenor.ishowlight.ui.utils.ScannerServiceParser;
import com.sydenor.ishowlight.ui.utils.Version;
import com.sydenor.ishowlight.utils.Bytes2Hex;
import com.sydenor.ishowlight.utils.LocalLog;
import com.sydenor.ishowlight.utils.UUIDUtils;
import com.sydenor.ishowlight.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Extends Thread so that it owns a Looper; run() makes this thread the one that processes the
 * messages the mesh service sends to the handler installed in onServiceConnected.
 */
public class MeshLibraryManager extends Thread {

    // Bundle key for the internal request id
    static final String EXTRA_REQUEST_ID = "INTERNALREQUESTID";
    /**
     * Describes different channels available for communication.
     */
    public enum MeshChannel {

        /**
         * Bluetooth Low Energy
         */
        BLUETOOTH,

        /**
         * Indicates either that the channel is invalid/not available.
         */
        INVALID,

        /**
         * RESTful channel
         */
        REST
    }

    /**
     * Static, so it can be read without an instance; the constructor overwrites it with the level
     * passed to initInstance.
     */
    public static LogLevel logLevel = LogLevel.NONE;
    protected static final String TAG = MeshLibraryManager.class.getSimpleName();
    private static final String TAGMSG = "traceServiceMsg";
    private static final long SCAN_TIME = 3000;
    /**
     * Held weakly so the manager does not keep the Context alive; every use goes through get(),
     * which returns null once the Context has been collected.
     */
    private WeakReference<Context> mContext;
    /**
     * Singleton slot: initInstance fills it only while it is null, and onDestroy clears it again
     * so that a later initInstance builds a fresh manager.
     */
    private static MeshLibraryManager mSingleInstance = null;
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Taken once in the constructor from the adapter; in this class only stopScan uses it, to stop
     * the framework scan that reports into mScanCallback.
     */
    private final BluetoothLeScanner mBLEScanner;
    @Inject
    DBManager mDBManager;
    /**
     * Created on this thread in run() and read through getHandler, which waits on this object's
     * monitor until the field is set.
     */
    private Handler mMeshHandler;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; most methods call it
     * without a check, so the service must be bound before they run.
     */
    private MeshService mService;
    private ScanSettings mScanSettings;
    private ScanCallback mScanCallback;
    private boolean mScanning;
    /**
     * Results from the framework scanner, keyed by MAC address, so repeated adverts from one
     * device replace its earlier entry; filterForNewDevice prunes entries without a valid name.
     */
    private Map<String,ScanResult> scanResult;
    /**
     * Maps the id the mesh service gives a request to the id the app used for it. Both lookups
     * return 0 for "unknown", so an id of 0 can never be resolved.
     */
    private final HashMap<Integer, Integer> mRequestIds = new HashMap<Integer, Integer>();
    /**
     * Set by shutdown() and read when the service reports disconnect complete, to tell a requested
     * shutdown apart from an ordinary disconnect.
     */
    private boolean mShutdown = false;
    private boolean mIsInternetAvailable;
    /**
     * The active bearer, which becomes INVALID after a Bluetooth shutdown completes. Several
     * handler cases act only when it is BLUETOOTH or REST.
     */
    private MeshChannel mCurrentChannel;
    /**
     * Becomes false whenever a channel is started or Bluetooth disconnects. Becomes true on LE
     * connect over Bluetooth, on disconnect-complete with internet available, or on REST bearer
     * ready once REST is configured.
     */
    private boolean isChannelReady = false;
    private RestChannel.RestMode mCurrentRestMode;
    /**
     * The Wear and Mobile flags record what each side last asked for, and
     * mCurrentContinuousScanning records what was last sent to BluetoothChannel. Scanning is
     * therefore toggled only when the combined wish changes.
     */
    private boolean mContinuousScanningWear = false;
    private boolean mContinuousScanningMobile = false;
    private boolean mCurrentContinuousScanning = false;
    /**
     * Posts each REST authentication state as the matching system event. NOT_AUTHENTICATED and
     * AUTHENTICATION_EXPIRED also start a new authentication against the selected gateway, or log
     * that no gateway is selected.
     */
    private final AuthListener mAuthListener = new AuthListener() {
        public void notifyAuthenticationState(MeshSecurityApi.AuthenticationState state) {
            Log.d(TAG,"Authentication State update: " + state.toString());

            switch (state) {
                case NOT_AUTHENTICATED:
                    app.post(new MeshSystemEvent(SystemEvent.REST_NOT_AUTHENTICATED));
                    // The selected gateway is read twice from the database; both reads must return
                    // a gateway for the new authentication to use it.
                    if (mDBManager.getSelectedGateway() != null) {
                        authenticateRest(mDBManager.getSelectedGateway());
                    } else {
                        Log.e(TAG,"NOT_AUTHENTICATED - Can not authenticate if a Gateway is not selected.");
                    }
                    break;
                case AUTHENTICATION_INPROGRESS:
                    app.post(new MeshSystemEvent(SystemEvent.REST_AUTHENTICATION_INPROGRESS));
                    break;
                case AUTHENTICATION_FAILED:
                    app.post(new MeshSystemEvent(SystemEvent.REST_AUTHENTICATION_FAILED));
                    Log.e(TAG,"Authentication FAILED");
                    break;
                case AUTHENTICATED:
                    app.post(new MeshSystemEvent(SystemEvent.REST_AUTHENTICATED));
                    break;
                case AUTHENTICATION_EXPIRED:
                    app.post(new MeshSystemEvent(SystemEvent.REST_AUTHENTICATION_EXPIRED));
                    if (mDBManager.getSelectedGateway() != null) {
                        authenticateRest(mDBManager.getSelectedGateway());
                    } else {
                        Log.i(TAG,"AUTHENTICATION_EXPIRED - Can not authenticate if a Gateway is not selected.");
                    }
                    break;
            }
        }
    };
    /**
     * When true, the LE scan callback ignores every advert, and a Bluetooth disconnect keeps the
     * device cache so that connectNewBridge can connect the bridge held in newBridge.
     */
    private boolean isManualBridgeMode = false;
    /**
     * The bridge candidate that findMaxRssiDevice picks in the scan callback. It is null until a
     * device has been cached, and null again after resetDeviceCache; while it is null, adverts are
     * neither forwarded nor recorded.
     */
    private ScanDevice bridgeDevice;
    private String mSelectedGatewayUUID = "";
    /**
     * Bluetooth service connection.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes the bound service is the in-process MeshService; the instance
            // returned is what every later mService call talks to.
            mService = ((MeshService.LocalBinder) iBinder).getService();
            if (mService != null) {
                // getHandler blocks until run() has published the handler, so service messages are
                // delivered to this manager's looper thread and not the caller's.
                mService.setHandler(getHandler());
                // The service delivers LE adverts to mScanCallBack, which picks a bridge and feeds
                // adverts back to the service through processMeshAdvert.
                mService.setLeScanCallback(mScanCallBack);
                if (mCurrentChannel == MeshChannel.BLUETOOTH) {
                    // Start up a Bluetooth Channel.
                    enableBluetooth();
                } else if (mCurrentChannel == MeshChannel.REST) {
                    // Start up a REST Channel.
                    RestChannel.RestMode restMode = getRestMode();
                    // A REST start needs a mode stored earlier by setRestChannelEnabled; if none
                    // is stored yet, nothing is started here and the channel stays as it is.
                    if (restMode != null) {
                        // The tenant comes from the first stored settings row and the site from
                        // the place last used, as recorded by Utils for this Context.
                        String tenantUUID = mDBManager.getFirstSetting().getCloudTenantId();
                        String siteUUID =  mDBManager.getPlace(Utils.getLatestPlaceIdUsed(mContext.get())).getCloudSiteID();
                        setRestChannelEnabled(restMode, tenantUUID, siteUUID);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only drops the reference; any later call that goes through mService then meets null.
            mService = null;
        }
    };
    private final App app;
    private final ArrayList<ScanDevice> scannedDevices;

    /**
     * Returns null before initInstance and after onDestroy, so callers must be ready for that.
     */
    public static MeshLibraryManager getInstance(){
        return mSingleInstance;
    }
    /**
     * Creates and starts the manager only while no instance exists; later calls, even with another
     * channel or log level, change nothing until onDestroy clears the slot.
     */
    public static void initInstance(Context ct, MeshChannel channel, LogLevel loglevel, App mainApp){
        if (mSingleInstance == null) {
            mSingleInstance = new MeshLibraryManager(ct, channel, loglevel, mainApp);
            mSingleInstance.start();
        }
    }

    /**
     * Order matters here: the scan settings are built before the service is bound, and
     * scannedDevices is created before resetDeviceCache clears it. Binding comes last because
     * onServiceConnected reads app and mCurrentChannel.
     */
    private MeshLibraryManager(Context ct, MeshChannel channel, LogLevel loglevel, App mainApp ) {

        if(mService != null) mService.shutDown();
        if( mContext != null && mContext.get() != null) mContext.get().unbindService(mServiceConnection);

        logLevel = loglevel;
        // Registering with App's bus is what lets onEvent receive MeshRequestEvent posts;
        // onDestroy unregisters.
        mainApp.register(this);
        mContext = new WeakReference<>(ct);
        final BluetoothManager bluetoothManager =(BluetoothManager) ct.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
        initScan();
        app = mainApp;
        mCurrentChannel = channel;
        // scannedDevices must exist before resetDeviceCache clears it.
        scannedDevices = new ArrayList<>();
        resetDeviceCache();
        Intent meshServiceIntent = new Intent(mContext.get(), MeshService.class);
        // BIND_AUTO_CREATE creates the service if needed; setup continues asynchronously in
        // onServiceConnected, so the channel is not usable when the constructor returns.
        ct.bindService(meshServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shutdown the MESH Library.
     */
    public void shutdown() {

        // Set first, so that the disconnect-complete message that follows the service shutdown is
        // handled as the end of the service and not as a normal disconnect.
        mShutdown = true;

        // A Bluetooth shutdown finishes later in the handler, when the disconnect completes. Other
        // channels post SERVICE_SHUTDOWN at once and keep their current channel value.
        if (mCurrentChannel == MeshChannel.BLUETOOTH) {
            // Disconnect from all meshes connected over gatt and stop the service.
            mService.shutDown();
        } else {
            app.post(new MeshSystemEvent(SystemEvent.SERVICE_SHUTDOWN));
        }
    }

    /**
     * Tears down in order: stop the framework scan, unbind the service, leave the event bus, quit
     * the looper so that run() returns, then free the singleton slot for a new initInstance.
     */
    public void onDestroy() {
        stopScan();
        mContext.get().unbindService(mServiceConnection);
        // A later manager takes over the bus and the mesh messages, so this one leaves both.
        app.unregister(this);
        // Quitting the looper ends run() and therefore this thread; messages still queued are
        // discarded, and the handler is not reused.
        getHandler().getLooper().quit();
        mSingleInstance = null;
    }

    @Override
    public void run(){
        Looper.prepare();
        // Creating the handler under the monitor and then calling notifyAll wakes any thread
        // already waiting in getHandler.
        synchronized (this) {
            mMeshHandler = new MeshApiMessageHandler(this);
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * Asks the service for its connected bridges and logs each entry; the list is returned
     * unchanged and may be null.
     */
    public List<String> getConnectedBridges() {
        Log.i(TAG,"print Bridges Info:");
        List<String> bridges = mService.getConnectedBridges();
        if(bridges != null) {
            for (String b : bridges) {
                Log.d(TAG,b);
            }
        }
        return bridges;
    }


    /**
     * Gets the MeshService used for scanning and connecting.
     * @return The MeshService used to scan, connect and communicate over GATT.
     *
     */
    MeshService getMeshService() {
        return mService;
    }

    /**
     * Starts Bluetooth only when it is not already the channel, so repeated calls do not mark
     * devices offline or clear the bridge cache.
     */
    public void setBluetoothChannelEnabled() {
        if(mCurrentChannel != MeshChannel.BLUETOOTH) enableBluetooth();
    }

    /**
     * Switching to Bluetooth marks all devices offline, clears the bridge cache and announces
     * CHANNEL_NOT_READY before the bearer is enabled. MESSAGE_LE_BEARER_READY then starts
     * auto-connect, and MESSAGE_LE_CONNECTED makes the channel ready.
     */
    private void enableBluetooth() {
        mCurrentChannel = MeshChannel.BLUETOOTH;
        isChannelReady = false;
        app.setAllOffline();
        resetDeviceCache();
        app.post(new MeshSystemEvent(SystemEvent.CHANNEL_NOT_READY));
        mService.setBluetoothBearerEnabled(2);
    }

    public boolean isChannelReady() {
        return isChannelReady;
    }

    /**
     * Stores the mode for later use by onServiceConnected. GATEWAY selects the gateway channel and
     * any other mode selects the cloud channel, then setRest starts the bearer.
     */
    private void setRestChannelEnabled(RestChannel.RestMode restMode, String tenantUUID, String siteUUID){
        mCurrentRestMode = restMode;
        if (restMode == RestChannel.RestMode.GATEWAY) {
            mService.setRestChannel(Config.Channel.CHANNEL_GATEWAY);
        } else {
            mService.setRestChannel(Config.Channel.CHANNEL_CLOUD);
        }
        setRest(tenantUUID, siteUUID);
    }

    /**
     * Does nothing if the service already reports that REST is authenticated. Otherwise it points
     * the AUTH component at the gateway's host and port over http, then authenticates with this
     * controller's UUID and the gateway key; results arrive through mAuthListener.
     */
    private void authenticateRest(Gateway gateway) {
        if (!isRestAuthenticated()) {
            final String controllerUUID = UUIDUtils.getControllerUUID(mService).toString();
            RestChannel.setRestParameters(MeshService.ServerComponent.AUTH, gateway.getHost(), gateway.getPort(), "/cgi-bin/csrmesh/security", "http");
            mService.authenticateRest(controllerUUID, gateway.getDhmKey(), mAuthListener);
        }
    }

    private boolean isRestAuthenticated() {
        return mService.isRestAuthenticated();
    }

    private MeshChannel getChannel() {
        return mCurrentChannel;
    }

    private RestChannel.RestMode getRestMode() {
        return mCurrentRestMode;
    }
    /**
     * Sets the mesh network pass phrase.
     *
     * @param passPhrase The text to be set as mesh network pass phrase.
     */
    public void setNetworkPassPhrase(String passPhrase) {
        mService.setNetworkPassPhrase(passPhrase);
    }

    /**
     * Called after a request is handed to the service, so that a later reply carrying the mesh id
     * can be tagged with the app's own id.
     */
    void setRequestIdMapping(int meshRequestID, int internalRequestID) {
        mRequestIds.put(meshRequestID, internalRequestID);
    }

    /**
     * Returns 0 when the mesh id has no mapping; handleMessage treats 0 as "not a tracked
     * request".
     */
    private int getRequestId(int meshRequestID) {
        int reqID = 0;
        if (mRequestIds.containsKey(meshRequestID)) {
            reqID = mRequestIds.get(meshRequestID);
        }
        return reqID;
    }

    /**
     * Reverse lookup by a linear scan of the map. It returns the first mesh id, in HashMap order,
     * whose value matches, or 0 if none does. With {17→5}, internal id 5 gives 17 and internal id
     * 6 gives 0.
     */
    private int getMeshRequestId(int internalRequestID) {
        int id  = 0;
        for (int meshReqId : mRequestIds.keySet()) {
            if (internalRequestID == (mRequestIds.get(meshReqId))) {
                id = meshReqId;
                break;
            }
        }
        return id;
    }

    /**
     * Clearing the list and setting scanCompleted to false makes the next named, uncached advert
     * the new bridge candidate in the scan callback.
     */
    private void resetDeviceCache() {
        scanCompleted = false;
        scannedDevices.clear();
        bridgeDevice = null;
    }

    /**
     * Runs once the LE bearer is ready: it turns on mesh listening, starts auto-connect and then
     * clears the cache, so bridge selection starts over with fresh adverts.
     */
    private void connectBluetooth() {
        mService.setMeshListeningMode(true,false);
        mService.startAutoConnect(1);
        resetDeviceCache();
    }

    public void setContinuousLeScanEnabled(boolean enable) {
        mService.setContinuousLeScanEnabled(enable);
    }

    public void disconnectAllDevices() {
        mService.disconnectAllBridges();
    }

    /**
     * Shared REST start: marks devices offline, clears the cache, announces not-ready and sets the
     * channel before enabling the bearer. Readiness comes later with MESSAGE_REST_BEARER_READY.
     */
    private void setRest(String tenantUUID, String siteUUID) {
        isChannelReady = false;
        app.setAllOffline();
        resetDeviceCache();
        app.post(new MeshSystemEvent(SystemEvent.CHANNEL_NOT_READY));
        mCurrentChannel = MeshChannel.REST;
        mService.setRestBearerEnabled(tenantUUID,siteUUID);
    }

    /**
     * Devices are matched by MAC address, ignoring case. A known device only gets its RSSI updated
     * and the method returns false, which lets the scan callback drop repeats.
     */
    private boolean addDevice(BluetoothDevice device,String deviceName,int rssi) {
        for (ScanDevice i : scannedDevices){
            if (i.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                i.setRssi(rssi);
                return false;
            }
        }
        scannedDevices.add(new ScanDevice(device,deviceName,rssi));
        return true;
    }

    /**
     * Acts only in manual bridge mode with a target set; the handler calls it after every LE
     * disconnect, so the chosen bridge replaces the one lost.
     */
    private void connectNewBridge() {
        if (isManualBridgeMode && newBridge != null) {
            Log.d(TAG, "connectNewBridge  :" + newBridge.getAddress());
            mService.connectBridge(newBridge);
        }
    }

    /**
     * Makes two passes: the strongest new device wins, and only if there is none is the strongest
     * old device taken. -300 is below any RSSI, so the first device in a pass always beats it, and
     * ties keep the earlier entry. For example, a new device at -80 and an old one at -50 gives
     * the new one. An empty list gives null.
     */
    private ScanDevice findMaxRssiDevice() {

        ScanDevice maxRssiDevice = null;
        int maxRssi = -300;
        for (ScanDevice i : scannedDevices) {
            // find new device
            if (i.isNewDevice()) {
                if (i.getRssi() > maxRssi){
                    maxRssi = i.getRssi();
                    maxRssiDevice = i;
                }
            }
        }
        if (maxRssiDevice != null)
            Log.d(TAG, "FounMaxRssiDevice: new device to bridge :" + maxRssiDevice.getDevice().getAddress());

        if (maxRssiDevice == null) {
            maxRssi = -300;
            for (ScanDevice i : scannedDevices) {
                // find old device
                if (!i.isNewDevice()) {
                    if (i.getRssi() > maxRssi) {
                        maxRssi = i.getRssi();
                        maxRssiDevice = i;
                    }
                }
            }
            if (maxRssiDevice != null)
                Log.d(TAG, "FounMaxRssiDevice: old device to bridge :" + maxRssiDevice.getDevice().getAddress());
        }

        return maxRssiDevice;
    }

    /**
     * Receives adverts from the service's LE scan. It picks a bridge from the first named device
     * after each cache reset, forwards adverts to the service, and reports and stores devices the
     * service accepts.
     */
    private final BluetoothAdapter.LeScanCallback mScanCallBack =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                    // return immediately if service is not bound
                    if (mService == null) {
                        return;
                    }

                    // In manual bridge mode the bridge comes from newBridge, so adverts are
                    // neither cached nor forwarded here.
                    if (isManualBridgeMode) return;
                    final String rawDeviceName = device.getName();
                    // The name decoded from the scan record is checked together with the device's
                    // own name. Adverts without a valid name stop here, before any caching or
                    // forwarding.
                    final String deviceName = ScannerServiceParser.validDeviceName(ScannerServiceParser.decodeDeviceName(scanRecord),rawDeviceName);
                    if (deviceName == null) return;
                    // try to find out the better bridge when the scan is completed
                    boolean deviceHasBeenScanned = true;
                    // resetDeviceCache clears scannedDevices and sets scanCompleted to false, and
                    // scanCompleted becomes true after the first device is added. Between resets
                    // the list therefore holds one entry and bridgeDevice is chosen from it; later
                    // adverts go straight to the bridge check.
                    if(!scanCompleted){
                        // While scanCompleted is false, a repeat of a device already in the list
                        // is dropped here without being forwarded.
                        boolean isNewdevice = addDevice(device, deviceName, rssi);
                        if (!isNewdevice) {
                            return;
                        }
                        bridgeDevice = findMaxRssiDevice();
                        scanCompleted = true;
                    }
                    // With a new-device bridge, only adverts that themselves count as new are
                    // forwarded, and deviceHasBeenScanned stays true either way. With an
                    // old-device bridge, the service's return value decides. With no bridge,
                    // nothing is forwarded or recorded.
                    if(bridgeDevice != null) {
                        // with a new-device bridge, only adverts of new devices are processed
                        if (bridgeDevice.isNewDevice()){
                            // The ScanDevice is built only to ask isNewDevice about this advert;
                            // it is not added to the cache.
                            ScanDevice nowDev = new ScanDevice(device,deviceName,rssi);
                            if (nowDev.isNewDevice()){
                                mService.processMeshAdvert(device, scanRecord, rssi); }
                        }
                        else deviceHasBeenScanned = mService.processMeshAdvert(device, scanRecord, rssi);
                    } else deviceHasBeenScanned = false;

                    // Posts DEVICE_SCANNED with the device and RSSI, then finds or creates the
                    // device model that the name identifies.
                    if (deviceHasBeenScanned) {
                        final Bundle extras = new Bundle();
                        extras.putParcelable("Device", device);
                        extras.putInt("RSSI", rssi);
                        app.post(new MeshSystemEvent(SystemEvent.DEVICE_SCANNED, extras));
                        // catch the device number to build up the DeviceDB
                        int deviceIndex = Integer.parseInt(deviceName.substring(9, 13), 16);
                        StringBuilder deviceNameBuilder = new StringBuilder(deviceName);
                        // Characters 3 to 6 become "0000" to form the lookup key, so names that
                        // differ only there share one model. The original characters 3–6 and 7–8
                        // are passed separately when a model is created.
                        deviceNameBuilder.replace(3, 7, "0000");
                        Log.i(TAG, "Found device :" + deviceIndex + " " + deviceNameBuilder);
                        // An existing model only gets the latest BluetoothDevice. A missing one is
                        // created and added only if createNewDevice returns non-null.
                        DeviceModel dev = app.getSelectSaves(deviceNameBuilder.toString());
                        if (dev == null) {
                            dev = app.createNewDevice(deviceIndex, deviceNameBuilder.toString(), deviceName.substring(3, 7), deviceName.substring(7, 9));
                            if (dev != null) {
                                dev.setDevice(device);
                                app.addNewDeviceModel(dev);
                            }
                        } else {
                            dev.setDevice(device);
                        }
                    }
                }
            };

    /**
     * Set false by resetDeviceCache and true by the scan callback once a bridge candidate has been
     * picked.
     */
    private boolean scanCompleted;
    /**
     * Bridge that connectNewBridge connects in manual mode; while it is null, no manual connection
     * is attempted.
     */
    private BluetoothDevice newBridge = null;

    /**
     * Synchronized on the manager and waiting on the same monitor that run() notifies. An
     * interrupt is swallowed and the wait is retried, so the method only returns once a handler
     * exists.
     */
    private synchronized Handler getHandler() {
        while(mMeshHandler == null) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                continue;
            }
        }
        return mMeshHandler;
    }

    /**
     * Handles interactions of the lib with the device.
     */
    private static class MeshApiMessageHandler extends Handler {

        private static final String EXTRA_MESH_REQUEST_ID = "MESHREQUESTID";

        /**
         * These codes must equal the values the mesh service puts in msg.what; codes without a
         * case reach the default branch and are only logged.
         */
        private static final int MESSAGE_LE_CONNECTED = 1;
        private static final int MESSAGE_LE_DISCONNECTED = 2;
        private static final int MESSAGE_LE_DISCONNECT_COMPLETE = 3;
        private static final int MESSAGE_REQUEST_BT = 4;
        private static final int MESSAGE_LE_BEARER_READY = 6;
        private static final int MESSAGE_REST_BEARER_READY = 7;
        private static final int MESSAGE_DEVICE_APPEARANCE = 100;
        private static final int MESSAGE_DEVICE_DISCOVERED = 101;
        private static final int MESSAGE_DEVICE_ASSOCIATED = 102;
        private static final int MESSAGE_LOCAL_DEVICE_ASSOCIATED = 104;
        private static final int MESSAGE_LOCAL_ASSOCIATION_FAILED = 105;
        private static final int MESSAGE_ASSOCIATION_PROGRESS = 106;
        private static final int MESSAGE_NETWORK_SECURITY_UPDATE = 108;
        private static final int MESSAGE_TIMEOUT = 201;
        private static final int MESSAGE_DEVICE_ID = 202;
        private static final int MESSAGE_GROUP_NUM_GROUPIDS = 203;
        private static final int MESSAGE_GROUP_MODEL_GROUPID = 204;
        private static final int MESSAGE_BEARER_STATE = 205;
        private static final int MESSAGE_FIRMWARE_VERSION = 206;
        private static final int MESSAGE_LIGHT_STATE = 207;
        private static final int MESSAGE_POWER_STATE = 208;
        private static final int MESSAGE_CONFIG_DEVICE_INFO = 209;
        private static final int MESSAGE_PING_RESPONSE = 210;
        private static final int MESSAGE_ATTENTION_STATE = 211;
        private static final int MESSAGE_DATA_SENT = 212;
        private static final int MESSAGE_RECEIVE_STREAM_DATA = 213;
        private static final int MESSAGE_RECEIVE_BLOCK_DATA = 214;
        private static final int MESSAGE_RECEIVE_STREAM_DATA_END = 215;
        private static final int MESSAGE_ASSOCIATING_DEVICE = 216;
        private static final int MESSAGE_SENSOR_VALUE = 217;
        private static final int MESSAGE_SENSOR_TYPES = 218;
        private static final int MESSAGE_SENSOR_STATE = 219;
        private static final int MESSAGE_ACTUATOR_TYPES = 220;
        private static final int MESSAGE_ACTUATOR_VALUE_ACK = 221;
        private static final int MESSAGE_BATTERY_STATE = 222;
        private static final int MESSAGE_TRANSACTION_NOT_CANCELLED = 225;
        private static final int MESSAGE_PARAMETERS = 227;
        private static final int MESSAGE_REST_ERROR = 228;
        private static final int MESSAGE_FIRMWARE_UPDATE_ACKNOWLEDGED = 229;
        private static final int MESSAGE_TIME_STATE = 232;
        private static final int MESSAGE_ACTION_SENT = 235;
        private static final int MESSAGE_ACTION_DELETE = 236;
        private static final int MESSAGE_TRACKER_FOUND = 250;
        private static final int MESSAGE_TRACKER_REPORT = 251;
        private static final int MESSAGE_RESET_DEVICE = 254;
        private static final int MESSAGE_LOT_ANNOUNCE = 257;
        private static final int MESSAGE_LOT_INTEREST = 258;
        private static final int MESSAGE_DIAGNOSTIC_STATS = 259;
        private static final int MESSAGE_DIAGNOSTIC_STATE = 260;
        private static final int MESSAGE_WATCHDOG_INTERVAL = 261;
        private static final int MESSAGE_WATCHDOG_MESSAGE = 262;
        private static final int MESSAGE_TENANT_RESULTS = 500;
        private static final int MESSAGE_TENANT_CREATED = 501;
        private static final int MESSAGE_TENANT_INFO = 502;
        private static final int MESSAGE_TENANT_DELETED = 503;
        private static final int MESSAGE_TENANT_UPDATED = 504;
        private static final int MESSAGE_SITE_RESULTS = 505;
        private static final int MESSAGE_SITE_CREATED = 506;
        private static final int MESSAGE_SITE_INFO = 507;
        private static final int MESSAGE_SITE_DELETED = 508;
        private static final int MESSAGE_SITE_UPDATED = 509;
        private static final int MESSAGE_GATEWAY_SERVICE_DISCOVERED = 510;
        private static final int MESSAGE_GATEWAY_PROFILE = 512;
        private static final int MESSAGE_GATEWAY_REMOVE_NETWORK = 513;
        private static final int MESSAGE_GATEWAY_FILE_INFO = 514;
        private static final int MESSAGE_GATEWAY_FILE = 515;
        private static final int MESSAGE_GATEWAY_FILE_CREATED = 516;
        private static final int MESSAGE_GATEWAY_FILE_DELETED = 517;

        /**
         * Held weakly; every case calls mParent.get() without a check, so the manager must still
         * be reachable while messages arrive.
         */
        private final WeakReference<MeshLibraryManager> mParent;

        MeshApiMessageHandler(MeshLibraryManager parent) {
            mParent = new WeakReference<>(parent);
        }

        /**
         * Runs on the manager's looper thread. It first swaps the service's request id for the
         * app's id, then maps each code to an event on App or to a change of manager state.
         */
        @Override
        public void handleMessage(Message msg) {

            // Bundle.getInt returns 0 when the key is absent, which marks a message that is not
            // tied to any request.
            int meshRequestId = msg.getData().getInt(EXTRA_MESH_REQUEST_ID);
            // extras is the message's own Bundle, so the id changes made below are visible in
            // every event posted with it.
            Bundle extras = msg.getData();

            if (meshRequestId != 0) {

                int internalRequestId = mParent.get().getRequestId(meshRequestId);

                if (internalRequestId != 0) {

                    extras.putInt(EXTRA_REQUEST_ID, internalRequestId);

                    // Association progress can arrive more than once for one request, so its
                    // mapping is kept; any other reply ends the request and removes the mapping.
                    if (msg.what != MESSAGE_ASSOCIATING_DEVICE) {
                        mParent.get().mRequestIds.remove(meshRequestId);
                    }
                }

                // The mesh request id is replaced by the internal one
                extras.remove(EXTRA_MESH_REQUEST_ID);
            }

            // Most cases only log and post extras under the matching event. The connect,
            // disconnect, bearer, block-data and site-created cases also read or change manager
            // state.
            switch (msg.what) {

                // Process Lighting responses received
                case MESSAGE_LIGHT_STATE:
                    Log.i(TAGMSG, "MESSAGE_LIGHT_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.LIGHT_STATE, extras));
                    break;
                case MESSAGE_POWER_STATE:
                    Log.i(TAGMSG, "MESSAGE_POWER_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.POWER_STATE, extras));
                    break;
                case MESSAGE_TIME_STATE:
                    Log.i(TAGMSG, "MESSAGE_TIME_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TIME_STATE, extras));
                    break;

                // Process remaining responses received
                case MESSAGE_BEARER_STATE:
                    Log.i(TAGMSG, "MESSAGE_BEARER_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.BEARER_STATE, extras));
                    break;
                case MESSAGE_GROUP_NUM_GROUPIDS:
                    Log.i(TAGMSG, "MESSAGE_GROUP_NUM_GROUPIDS");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GROUP_NUMBER_OF_MODEL_GROUPIDS, extras));
                    break;
                case MESSAGE_GROUP_MODEL_GROUPID:
                    Log.i(TAGMSG, "MESSAGE_GROUP_MODEL_GROUPID");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GROUP_MODEL_GROUPID, extras));
                    break;
                case MESSAGE_LOT_INTEREST:
                    Log.i(TAGMSG, "MESSAGE_LOT_INTEREST");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.LOT_INTEREST, extras));
                    break;
                case MESSAGE_LOT_ANNOUNCE:
                    Log.i(TAGMSG, "MESSAGE_LOT_ANNOUNCE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.LOT_ANNOUNCE, extras));
                    break;
                case MESSAGE_DIAGNOSTIC_STATS:
                    Log.i(TAGMSG, "MESSAGE_DIAGNOSTIC_STATS");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DIAGNOSTIC_STATS, extras));
                    break;
                case MESSAGE_DIAGNOSTIC_STATE:
                    Log.i(TAGMSG, "MESSAGE_DIAGNOSTIC_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DIAGNOSTIC_STATE, extras));
                    break;
                case MESSAGE_FIRMWARE_VERSION:
                    Log.i(TAGMSG, "MESSAGE_FIRMWARE_VERSION");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.FIRMWARE_VERSION_INFO, extras));
                    break;
                case MESSAGE_DATA_SENT:
                    Log.i(TAGMSG, "MESSAGE_DATA_SENT");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DATA_SENT, extras));
                    break;
                case MESSAGE_RECEIVE_STREAM_DATA:
                    Log.i(TAGMSG, "MESSAGE_RECEIVE_STREAM_DATA");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DATA_RECEIVE_STREAM, extras));
                    break;
                case MESSAGE_RECEIVE_STREAM_DATA_END:
                    Log.i(TAGMSG, "MESSAGE_RECEIVE_STREAM_DATA_END");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DATA_RECEIVE_STREAM_END, extras));
                    break;
                case MESSAGE_ASSOCIATING_DEVICE: {
                    Log.i(TAGMSG,"MESSAGE_ASSOCIATING_DEVICE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.ASSOCIATION_PROGRESS, extras));
                }
                break;
                case MESSAGE_DEVICE_APPEARANCE: {
                    Log.i(TAGMSG,"MESSAGE_DEVICE_APPEARANCE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DEVICE_APPEARANCE, extras));
                }
                break;
                case MESSAGE_DEVICE_DISCOVERED: {
                    Log.i(TAGMSG,"MESSAGE_DEVICE_DISCOVERED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DEVICE_UUID, extras));
                }
                break;
                case MESSAGE_DEVICE_ASSOCIATED: {
                    Log.i(TAGMSG,"MESSAGE_DEVICE_ASSOCIATED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.DEVICE_ASSOCIATED, extras));
                }
                break;
                case MESSAGE_DEVICE_ID:
                    Log.i(TAGMSG, "MESSAGE_DEVICE_ID");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.CONFIG_DEVICE_IDENTIFIER, extras));
                    break;
                // LE connect makes the channel ready only when Bluetooth is the channel;
                // BRIDGE_CONNECTED is posted for every channel.
                case MESSAGE_LE_CONNECTED:
                    Log.i(TAGMSG, "MESSAGE_LE_CONNECTED");
                    if (mParent.get().getChannel() == MeshChannel.BLUETOOTH) {
                        mParent.get().isChannelReady = true;
                        mParent.get().app.post(new MeshSystemEvent(SystemEvent.CHANNEL_READY, extras));
                    }else
                        Log.i(TAGMSG, "2.MESSAGE_LE_CONNECTED");
                    mParent.get().app.post(new MeshSystemEvent(SystemEvent.BRIDGE_CONNECTED, extras));
                    break;
                case MESSAGE_LE_DISCONNECTED:
                    Log.i(TAGMSG, "MESSAGE_LE_DISCONNECTED");
                    // On Bluetooth a disconnect marks devices offline and clears the cache, unless
                    // a bridge was chosen by hand. BRIDGE_DISCONNECTED is posted for every
                    // channel, and then connectNewBridge may connect the manual bridge.
                    if (mParent.get().getChannel() == MeshChannel.BLUETOOTH) {
                        if (!mParent.get().isManualBridgeMode){
                            mParent.get().app.setAllOffline();
                            mParent.get().resetDeviceCache();
                        }
                        mParent.get().app.post(new MeshSystemEvent(SystemEvent.CHANNEL_NOT_READY, extras));
                        mParent.get().isChannelReady = false;
                    }
                    mParent.get().app.post(new MeshSystemEvent(SystemEvent.BRIDGE_DISCONNECTED, extras));
                    mParent.get().connectNewBridge();
                    break;
                case MESSAGE_LE_DISCONNECT_COMPLETE:
                    Log.i(TAGMSG, "MESSAGE_LE_DISCONNECT_COMPLETE");
                    // After shutdown() the channel becomes INVALID, the cache is cleared and
                    // SERVICE_SHUTDOWN is posted. Otherwise the channel becomes ready only while
                    // mIsInternetAvailable is true, and is only logged when it is false.
                    if (!mParent.get().mShutdown) {
                        if (mParent.get().mIsInternetAvailable) {
                            mParent.get().app.post(new MeshSystemEvent(SystemEvent.CHANNEL_READY));
                            mParent.get().isChannelReady = true;
                        } else {
                            LocalLog.w(TAG, "Response MESSAGE_LE_TEST");
                        }
                    } else {
                        mParent.get().isChannelReady = false;
                        mParent.get().resetDeviceCache();
                        mParent.get().mCurrentChannel = MeshChannel.INVALID;
                        mParent.get().app.post(new MeshSystemEvent(SystemEvent.SERVICE_SHUTDOWN));
                    }
                    break;
                // Bearer ready starts listening and auto-connect; the channel becomes ready later,
                // with MESSAGE_LE_CONNECTED.
                case MESSAGE_LE_BEARER_READY:
                    Log.i(TAGMSG, "MESSAGE_LE_BEARER_READY");
                    mParent.get().connectBluetooth();
                    break;
                // When the service asks for Bluetooth, devices go offline and the cache is cleared
                // before BT_REQUEST is posted.
                case MESSAGE_REQUEST_BT:
                    Log.i(TAGMSG, "MESSAGE_REQUEST_BT");
                    mParent.get().app.setAllOffline();
                    mParent.get().resetDeviceCache();
                    mParent.get().app.post(new MeshSystemEvent(SystemEvent.BT_REQUEST));
                    break;
                case MESSAGE_ASSOCIATION_PROGRESS: {
                    Log.i(TAGMSG,"MESSAGE_ASSOCIATION_PROGRESS");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.LOCAL_ASSOCIATION_PROGRESS, extras));
                }
                break;
                case MESSAGE_LOCAL_DEVICE_ASSOCIATED: {
                    Log.d(TAGMSG,"MESSAGE_LOCAL_DEVICE_ASSOCIATED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.LOCAL_DEVICE_ASSOCIATED, extras));
                }
                break;
                case MESSAGE_LOCAL_ASSOCIATION_FAILED: {
                    Log.e(TAGMSG,"MESSAGE_LOCAL_ASSOCIATION_FAILED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.LOCAL_DEVICE_FAILED, extras));
                }
                break;

                case MESSAGE_TIMEOUT:
                    Log.i(TAGMSG, "MESSAGE_TIMEOUT");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TIMEOUT, extras));
                    break;

                // Raw data echoed back by a device
                case MESSAGE_RECEIVE_BLOCK_DATA: {
                    // Raw block data is turned into hex text and tested against fixed character
                    // positions. The checks run in order and the first match ends the case, so a
                    // reply that fits two patterns takes the earlier one. Missing data or a null
                    // conversion ends the case without logging.
                    int deviceId = extras.getInt("DeviceIdSrc");
                    byte[] data = extras.getByteArray("DatagramOctets");
                    if (data == null) {
                        break;
                    }
                    String hex = Bytes2Hex.Bytes2HexString(data);
                    if (hex == null) {
                        break;
                    }
                    // A '2' as the second hex character marks the device offline ahead of every
                    // other test. A reply starting "02" goes here even if characters 4–5 read
                    // "0D".
                    if (hex.length() > 1 && String.valueOf(hex.charAt(1)).equals("2")) {
                        Log.i(TAG, deviceId + " power off:" + hex);
                        mParent.get().app.setSingleOffline(deviceId);
                        break;
                    }
                    // A sixth character of '8' sends the raw bytes, not the hex text, in a PwEvent
                    // with the source device id.
                    if (hex.length() > 5 && String.valueOf(hex.charAt(5)).equals("8")) {
                        Log.i(TAG, deviceId + "psw echo:" + hex);
                        mParent.get().app.post(new PwEvent(deviceId, data));
                        break;
                    }
                    // "0D" at characters 4–5 is only logged at debug level.
                    if (hex.length() >= 6 && Objects.equals(hex.substring(4, 6), "0D")) {
                        Log.d(TAG, deviceId + " test echo:" + hex);
                        break;
                    }
                    // "0606" at characters 4–7, with at least 10 characters, passes characters 8–9
                    // to setDeviceLength.
                    if (hex.length() >= 10 && Objects.equals(hex.substring(4, 8), "0606")) {
                        Log.i(TAG, deviceId + " stripe Length echo:" + hex);
                        mParent.get().app.setDeviceLength(deviceId, hex.substring(8, 10));
                        break;
                    }
                    // "0C04" at characters 4–7 passes the whole hex string to setCustomInfo.
                    if (hex.length() >= 8 && Objects.equals(hex.substring(4, 8), "0C04")) {
                        Log.i("traceGroup", deviceId + " custom group echo:" + hex);
                        mParent.get().app.setCustomInfo(deviceId, hex);
                        break;
                    }
                    // "41" at characters 8–9 passes the hex to setHouse. A reply that already
                    // matched "0606" or "0C04" never reaches this test.
                    if (hex.length() >= 10 && Objects.equals(hex.substring(8, 10), "41")) {
                        mParent.get().app.setHouse(deviceId, hex);
                        break;
                    }
                    // "E4C41" at characters 1–5 passes the hex to setDeviceModel.
                    if (hex.length() >= 6 && Objects.equals(hex.substring(1, 6), "E4C41")) {
                        Log.i(TAG, deviceId + " query echo:" + hex);
                        mParent.get().app.setDeviceModel(deviceId, hex);
                        break;
                    }
                    // This exact prefix is dropped silently; every reply that matched none of the
                    // tests is logged as an error with its device id.
                    if (hex.length() >= 20 && Objects.equals(hex.substring(1, 20), "300FFFF0F0B00000000")) {
                        break;
                    }
                    Log.e(TAG, deviceId + " unknown echo:" + hex);
                }
                break;

                case MESSAGE_CONFIG_DEVICE_INFO:
                    Log.i(TAGMSG, "MESSAGE_CONFIG_DEVICE_INFO");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.CONFIG_INFO, extras));
                    break;

                case MESSAGE_ATTENTION_STATE:
                    Log.i(TAGMSG, "MESSAGE_ATTENTION_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.ATTENTION_STATE, extras));
                    break;
                case MESSAGE_RESET_DEVICE:
                    Log.i(TAGMSG, "MESSAGE_RESET_DEVICE");
                    break;
                case MESSAGE_SENSOR_VALUE:
                    Log.i(TAGMSG, "MESSAGE_SENSOR_VALUE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SENSOR_VALUE, extras));
                    break;
                case MESSAGE_SENSOR_TYPES:
                    Log.i(TAGMSG, "MESSAGE_SENSOR_TYPES");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SENSOR_TYPES, extras));
                    break;
                case MESSAGE_SENSOR_STATE:
                    Log.i(TAGMSG, "MESSAGE_SENSOR_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SENSOR_STATE, extras));
                    break;
                case MESSAGE_ACTUATOR_TYPES:
                    Log.i(TAGMSG, "MESSAGE_ACTUATOR_TYPES");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.ACTUATOR_TYPES, extras));
                    break;
                case MESSAGE_ACTUATOR_VALUE_ACK:
                    Log.i(TAGMSG, "MESSAGE_ACTUATOR_VALUE_ACK");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.ACTUATOR_VALUE, extras));
                    break;
                case MESSAGE_BATTERY_STATE:
                    Log.i(TAGMSG, "MESSAGE_BATTERY_STATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.BATTERY_STATE, extras));
                    break;
                case MESSAGE_GATEWAY_SERVICE_DISCOVERED:
                    Log.i(TAGMSG, "MESSAGE_GATEWAY_SERVICE_DISCOVERED");
                    mParent.get().app.post(new MeshSystemEvent(SystemEvent.GATEWAY_DISCOVERED, extras));
                    break;
                case MESSAGE_REST_BEARER_READY:
                    Log.i(TAGMSG, "MESSAGE_REST_BEARER_READY");
                    // REST bearer ready counts as channel ready only when the service reports that
                    // REST is configured; otherwise readiness stays false and no event is posted.
                    if (mParent.get().mService.isRestConfigured()) {
                        mParent.get().app.post(new MeshSystemEvent(SystemEvent.CHANNEL_READY));
                        mParent.get().isChannelReady = true;
                    }
                    break;
                case MESSAGE_NETWORK_SECURITY_UPDATE: {
                    Log.i(TAGMSG, "MESSAGE_NETWORK_SECURITY_UPDATE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.MESSAGE_NETWORK_SECURITY_UPDATE, extras));
                }
                break;

                // Process Firmware responses received
                case MESSAGE_FIRMWARE_UPDATE_ACKNOWLEDGED:
                    Log.i(TAGMSG, "MESSAGE_FIRMWARE_UPDATE_ACKNOWLEDGED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.FIRMWARE_UPDATE_ACKNOWLEDGED, extras));
                    break;

                // Mass Configuration
                case MESSAGE_GATEWAY_PROFILE:
                    Log.i(TAGMSG, "MESSAGE_GATEWAY_PROFILE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GATEWAY_PROFILE, extras));
                    break;

                case MESSAGE_GATEWAY_REMOVE_NETWORK:
                    Log.i(TAGMSG, "MESSAGE_GATEWAY_REMOVE_NETWORK");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GATEWAY_REMOVE_NETWORK, extras));
                    break;

                case MESSAGE_GATEWAY_FILE_INFO:
                    Log.i(TAGMSG, "MESSAGE_GATEWAY_FILE_INFO");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GATEWAY_FILE_INFO, extras));
                    break;

                case MESSAGE_GATEWAY_FILE:
                    Log.i(TAGMSG, "MESSAGE_GATEWAY_FILE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GATEWAY_FILE, extras));
                    break;

                case MESSAGE_GATEWAY_FILE_CREATED:
                    Log.i(TAGMSG, "MESSAGE_GATEWAY_FILE_CREATED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GATEWAY_FILE_CREATED, extras));
                    break;

                case MESSAGE_GATEWAY_FILE_DELETED:
                    Log.i(TAGMSG, "MESSAGE_GATEWAY_FILE_DELETED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.GATEWAY_FILE_DELETED, extras));
                    break;

                case MESSAGE_TENANT_RESULTS:
                    Log.i(TAGMSG, "MESSAGE_TENANT_RESULTS");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TENANT_RESULTS, extras));
                    break;

                case MESSAGE_TENANT_CREATED:
                    Log.i(TAGMSG, "MESSAGE_TENANT_CREATED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TENANT_CREATED, extras));
                    break;

                case MESSAGE_TENANT_INFO:
                    Log.i(TAGMSG, "MESSAGE_TENANT_INFO");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TENANT_INFO, extras));
                    break;

                case MESSAGE_TENANT_DELETED:
                    Log.i(TAGMSG, "MESSAGE_TENANT_DELETED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TENANT_DELETED, extras));
                    break;

                case MESSAGE_TENANT_UPDATED:
                    Log.i(TAGMSG, "MESSAGE_TENANT_UPDATED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TENANT_UPDATED, extras));
                    break;

                case MESSAGE_SITE_RESULTS:
                    Log.i(TAGMSG, "MESSAGE_SITE_RESULTS");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SITE_RESULTS, extras));
                    break;

                case MESSAGE_SITE_CREATED:
                    Log.i(TAGMSG, "MESSAGE_SITE_CREATED");
                    // Site-created replies are posted only while REST is the channel; on other
                    // channels they are dropped after logging.
                    if (mParent.get().getChannel() == MeshChannel.REST) {
                        mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SITE_CREATED, extras));
                    }
                    break;

                case MESSAGE_SITE_INFO:
                    Log.i(TAGMSG, "MESSAGE_SITE_INFO");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SITE_INFO, extras));
                    break;

                case MESSAGE_SITE_DELETED:
                    Log.i(TAGMSG, "MESSAGE_SITE_DELETED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SITE_DELETED, extras));
                    break;

                case MESSAGE_SITE_UPDATED:
                    Log.i(TAGMSG, "MESSAGE_SITE_UPDATED");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.SITE_UPDATED, extras));
                    break;

                case MESSAGE_ACTION_SENT:
                    Log.i(TAGMSG, "MESSAGE_ACTION_SENT");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.ACTION_SENT, extras));
                    break;

                case MESSAGE_ACTION_DELETE:
                    Log.i(TAGMSG, "MESSAGE_ACTION_DELETE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.ACTION_DELETED, extras));
                    break;

                case MESSAGE_WATCHDOG_INTERVAL:
                    Log.i(TAGMSG, "MESSAGE_WATCHDOG_INTERVAL");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.WATCHDOG_INTERVAL, extras));
                    break;

                case MESSAGE_WATCHDOG_MESSAGE:
                    Log.i(TAGMSG, "MESSAGE_WATCHDOG_MESSAGE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.WATCHDOG_MESSAGE, extras));
                    break;

                case MESSAGE_TRANSACTION_NOT_CANCELLED:
                    Log.i(TAGMSG, "MESSAGE_TRANSACTION_NOT_CANCELLED");
                    break;

                case MESSAGE_TRACKER_FOUND:
                    Log.i(TAGMSG, "MESSAGE_WATCHDOG_MESSAGE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TRACKER_FOUND, extras));
                    break;

                case MESSAGE_TRACKER_REPORT:
                    Log.i(TAGMSG, "MESSAGE_TRACKER_REPORT");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.TRACKER_REPORT, extras));
                    break;

                case MESSAGE_REST_ERROR:
                    Log.i(TAGMSG, "MESSAGE_REST_ERROR");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.ERROR, extras));
                    break;

                case MESSAGE_PARAMETERS:
                    Log.i(TAGMSG, "MESSAGE_PARAMETERS");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.CONFIG_PARAMETERS, extras));
                    break;
                case MESSAGE_PING_RESPONSE: {
                    Log.i(TAGMSG,"MESSAGE_PING_RESPONSE");
                    mParent.get().app.post(new MeshResponseEvent(ResponseEvent.PING_RESPONSE, extras));
                }
                break;

                default:
                    Log.d(TAGMSG, "other mag ,msg.what = "+msg.what);
                    break;
            }
        }
    }

    // Outer event
    @Subscribe
    public void onEvent(MeshRequestEvent meshRequestEvent) {
        // Otto calls this for each MeshRequestEvent posted on App's bus. Some kinds go straight to
        // the service, others are passed to Association, ConfigGateway or ConfigCloud, and kinds
        // not listed are ignored.
        switch (meshRequestEvent.what) {

            case SET_CONTROLLER_ADDRESS: {
                // The controller address is read as an int under "DatagramOctets"; getInt gives 0
                // if the key is absent.
                final int address = meshRequestEvent.data.getInt("DatagramOctets");
                mService.setControllerAddress(address);
            }
            break;
            case DISCOVER_DEVICES:
            case ATTENTION_PRE_ASSOCIATION:
            case ASSOCIATE_DEVICE:
            case ASSOCIATE_GATEWAY:
            case START_ADVERTISING:
            case STOP_ADVERTISING:
            case MASP_RESET:
                Association.handleRequest(meshRequestEvent);
                break;
            case SET_CONTINUOUS_SCANNING: {
                // Handled only on Bluetooth; on other channels the request is dropped and both
                // side flags keep their old values.
                if (getChannel() == MeshChannel.BLUETOOTH) {
                    // The wearable flag in the request decides which side's wish is updated; if
                    // the flag is absent, the request counts as mobile.
                    final boolean enable = meshRequestEvent.data.getBoolean("DatagramOctets");
                    // Track scanning requests from wearable and mobile separately
                    if (meshRequestEvent.data.getBoolean("_ Command from wearable")) {
                        mContinuousScanningWear = enable;
                    } else {
                        mContinuousScanningMobile = enable;
                    }
                    // Scanning stays on while either side wants it. Wearable on gives one enable,
                    // then mobile on changes nothing; wearable off changes nothing while mobile is
                    // still on, and mobile off then gives one disable.
                    if ((mContinuousScanningWear || mContinuousScanningMobile) && !mCurrentContinuousScanning) {
                        mCurrentContinuousScanning = true;
                        BluetoothChannel.setContinuousScanEnabled(true);
                    } else if (!mContinuousScanningWear && !mContinuousScanningMobile && mCurrentContinuousScanning) {
                        mCurrentContinuousScanning = false;
                        BluetoothChannel.setContinuousScanEnabled(false);
                    }
                }
            }
            break;
            case GATEWAY_GET_PROFILE:
            case GATEWAY_REMOVE_NETWORK:
                ConfigGateway.handleRequest(meshRequestEvent);
                break;
            case CLOUD_GET_TENANTS:
            case CLOUD_CREATE_TENANT:
            case CLOUD_GET_TENANT_INFO:
            case CLOUD_DELETE_TENANT:
            case CLOUD_UPDATE_TENANT:
            case CLOUD_GET_SITES:
            case CLOUD_CREATE_SITE:
            case CLOUD_GET_SITE_INFO:
            case CLOUD_DELETE_SITE:
            case CLOUD_UPDATE_SITE:
                ConfigCloud.handleRequest(meshRequestEvent);
                break;
            case KILL_TRANSACTION: {
                // The app's id is mapped back to the service's id; with no mapping, 0 is passed to
                // cancelTransaction.
                final int internalRequestId = meshRequestEvent.data.getInt("DatagramOctets");
                int id = getMeshRequestId(internalRequestId);
                mService.cancelTransaction(id);
            }
            break;
            case START_BROWSING_GATEWAYS:
                mService.startBrowsing();
                break;
            case STOP_BROWSING_GATEWAYS:
                mService.stopBrowsing();
                break;
            default:
                break;
        }
    }

    public String getSelectedGatewayUUID() {
        return mSelectedGatewayUUID;
    }

    /**
     * Returns true only when at least two named devices remain and one of them has a batch value
     * at or above Constants.BATCH_ID_NEW. The batch value is name characters 7–8 read as a number,
     * so "0A" gives 10. A single device never counts.
     */
    private boolean filterForNewDevice() {
        Iterator<Map.Entry<String, ScanResult>> it = scanResult.entrySet().iterator();
        // Results whose name fails validDeviceName are removed through the iterator, which is the
        // only way to delete entries while iterating.
        while(it.hasNext()){
            Map.Entry<String, ScanResult> item = it.next();
            if(ScannerServiceParser.validDeviceName(item.getValue().getDevice().getName())==null)
                it.remove();
        }
        String deviceName;
        Log.e("traceScan","filterForNewDevice find device number = "+scanResult.size());
        // With at most one device left there is nothing to compare, so false is returned before
        // the batch values are checked.
        if(scanResult.size()<=1)return false;
        for (Map.Entry<String,ScanResult>entry : scanResult.entrySet()){
            deviceName = ScannerServiceParser.validDeviceName(entry.getValue().getDevice().getName());
            // The name is at least 9 characters long here only if validDeviceName guarantees it; a
            // shorter name would make substring throw.
            if(Bytes2Hex.hexStringToAlgorism(deviceName.substring(7,9))>=Constants.BATCH_ID_NEW){
                Log.e("traceScan","filterForNewDevice find new device as bridge");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds low-latency scan settings and a callback that stores each result by MAC address in
     * scanResult. mScanning starts false, so stopScan does nothing until a scan has been marked as
     * running.
     */
    private void initScan(){
        Log.e("traceScan","initScan start");
        ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // On Marshmallow and later every matching advert is reported and matching is sticky;
        // earlier versions keep the defaults.
        if (Version.isMarshmallow()) {
            scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        }
        // A report delay of 0 asks for results one at a time rather than in batches, and is set
        // only where offloaded batching is supported.
        if (mBluetoothAdapter.isOffloadedScanBatchingSupported()) {
            scanSettingsBuilder.setReportDelay(0L);
        }
        mScanSettings = scanSettingsBuilder.build();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                String macAddress = result.getDevice().getAddress();
                // Putting by MAC keeps only the newest result per device; the map is read later by
                // filterForNewDevice.
                scanResult.put(macAddress, result);
            }
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                String macAddress;
                for (ScanResult result : results){
                    macAddress = result.getDevice().getAddress();
                    scanResult.put(macAddress,result);
                }
            }
            @Override
            public void onScanFailed(int errorCode) {
                // Failures only reach the superclass; scanResult keeps whatever it already holds.
                super.onScanFailed(errorCode);
            }
        };
        mScanning = false;
        // A new map replaces any earlier one, so results from before this call are dropped.
        scanResult = new HashMap<>();
        Log.e("traceScan","initScan over");
    }
    /**
     * Does nothing while the adapter is off. Otherwise, if a scan is running, it stops the scan
     * and, when filterForNewDevice reports a new device among at least two, disconnects all
     * bridges.
     */
    private void stopScan() {
        Log.e("traceScan","stopScan enter");
        if (!mBluetoothAdapter.isEnabled()) {
            Log.e("traceScan","stopScan exit 0");
            return;
        }
        Log.e("traceScan","stopScan start");
        // The flag is cleared before stopScan is called, so a second call skips the stop and the
        // filter.
        if(mScanning){
            mScanning = false;
            mBLEScanner.stopScan(mScanCallback);
            if(filterForNewDevice()){
                Log.e("traceScan","stopScan manual stop:found new device to be bridge");
                disconnectAllDevices();
            }
        }
        Log.e("traceScan","stopScan exit 1");
    }

}
