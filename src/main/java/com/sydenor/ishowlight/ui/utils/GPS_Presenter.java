package com.sydenor.ishowlight.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.sydenor.ishowlight.ui.interfaces.GPS_Interface;

/**
 * 监听定位开关
 *
 * Registers for provider changes from construction until onDestroy, and reports the location
 * switch to the interface each time it changes state.
 */
public class GPS_Presenter {
    private final Context mContext;
    private final GPS_Interface mInterface;
    private GpsReceiver mReceiver;
    private boolean gpsState;

    public GPS_Presenter(Context context, GPS_Interface gpsInterface) {
        mContext = context;
        mInterface = gpsInterface;
        gpsState = gpsIsOpen(context);
        mReceiver = new GpsReceiver();
        mContext.registerReceiver(mReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    public static boolean gpsIsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void onDestroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private class GpsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                // One switch change can send several broadcasts (one per provider): report only
                // a real change of state.
                boolean state = gpsIsOpen(context);
                if (state != gpsState) {
                    gpsState = state;
                    if (mInterface != null) {
                        mInterface.gpsSwitchState(state);
                    }
                }
            }
        }
    }
}
