package com.sydenor.ishowlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.csr.csrmesh2.MeshService;
import com.sydenor.ishowlight.api.MeshLibraryManager;
import com.sydenor.ishowlight.data.model.SelectModel;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.utils.Bytes2Hex;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone's part around the app under Robolectric: permissions, location and Bluetooth switches,
 * the MeshService binding, the radio that hands in adverts and the lights' replies. The app's own
 * code does the rest.
 */
public final class Host {
    public final App app;
    public final MeshService service;
    public ActivityController<CenterActivity> controller;
    public CenterActivity activity;
    private int nextMac = 1;
    private static Host last;

    public Host() {
        forgetLastRun();
        last = this;
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(true);
        setBluetooth(true);
        // Android creates the service and hands its binder to whoever binds it.
        service = Robolectric.setupService(MeshService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class),
                service.onBind(new Intent(app, MeshService.class)));
    }

    /** Creates, starts and resumes CenterActivity, then lets the app run for a second. */
    public CenterActivity start() {
        controller = Robolectric.buildActivity(CenterActivity.class).setup();
        activity = controller.get();
        run(1000);
        return activity;
    }

    /** Both location providers, as the phone's location switch sets them. */
    public void setLocation(boolean on) {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    public void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** The radio hears an advert with this local name: every LE scan callback gets it. */
    public void advertise(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[text.length + 5];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        advertise(name, record);
    }

    /** A device with this name sends this advertising record. */
    public void advertise(String name, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(String.format(Locale.ROOT, "C0:FF:EE:00:%02X:%02X",
                nextMac >> 8, nextMac & 0xff));
        nextMac++;
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record);
        }
        run(100);
    }

    /** A light's reply, as the mesh hands it to the app: MESSAGE_RECEIVE_BLOCK_DATA (214). */
    public void reply(int deviceId, String hex) {
        Bundle bundle = new Bundle();
        bundle.putInt("DeviceIdSrc", deviceId);
        bundle.putByteArray("DatagramOctets", Bytes2Hex.HexString2Bytes(hex));
        Message message = Message.obtain((Handler) read(service, "mHandler"), 214);
        message.setData(bundle);
        message.sendToTarget();
        run(100);
    }

    /** Runs the main looper for this many milliseconds of app time, letting the mesh thread keep up. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settleMeshThread();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the mesh thread has handled what was sent to it, and what that sent on to it. */
    private static void settleMeshThread() {
        MeshLibraryManager manager = MeshLibraryManager.getInstance();
        Handler handler = manager == null ? null : (Handler) read(manager, "mMeshHandler");
        if (handler == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            CountDownLatch handled = new CountDownLatch(1);
            if (!handler.post(handled::countDown)) {
                return;
            }
            try {
                handled.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Pauses the last run's activity, as leaving the app does: its pages stop their own ticker
     * threads, which would otherwise go on posting into the main looper that the next run shares.
     */
    public static void leave() {
        if (last != null && last.controller != null && !last.activity.isFinishing()) {
            last.controller.pause();
        }
    }

    /** The app's singletons live as long as the process; each run here starts as a new process. */
    private static void forgetLastRun() {
        MeshLibraryManager manager = MeshLibraryManager.getInstance();
        if (manager != null) {
            Handler handler = (Handler) read(manager, "mMeshHandler");
            if (handler != null) {
                handler.getLooper().quit();
            }
        }
        clearStatics(MeshLibraryManager.class);
        clearStatics(SelectModel.class);
        clearStatics(com.sydenor.ishowlight.utils.SPUtils.class);
        clearStatics(com.sydenor.ishowlight.utils.sp.PreferenceImpl.class);
    }

    private static void clearStatics(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A private field's value, declared in the target's class or one of its superclasses. */
    static Object read(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
