/*
 * Shared integer codes, timing and input limits for the app, plus a helper that builds a vertical
 * list divider. The message and request codes take each value from 0x10 to 0x21 exactly once, so a
 * new code must not reuse one of them.
 */
package com.sydenor.ishowlight;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

public class Constants {

    public static final int BATCH_ID_NEW = 48;

    public static final int MSG_POST_PSW_EVENT = 0x21;

    public static final int MSG_FRESH_INFO = 0x10;

    public static final int MSG_FRESH_DEVICE = 0x11;

    public static final int MSG_CUSTOM_CHANGED = 0x12;

    public static final int MSG_CUSTOM_ADDED = 0x13;

    public static final int MSG_CLOSED_BLE = 0x14;

    public static final int MSG_CHANNEL_NOT_READY = 0x16;

    public static final int MSG_CHANNEL_READY = 0x15;

    public static final int MSG_BIND_MESH = 0x17;

    public static final int MSG_REQUEST_LOCATION = 0x18;

    public static final int MSG_RECYCLE_DETECT = 0x19;

    public static final int MSG_SEND_LENGTH = 0x1a;

    public static final int MSG_TEST_HOUSE = 0x1b;

    public static final int MSG_SAVE_HOUSE = 0x1c;

    public static final int MSG_HIDE_PROGRESS1 = 0x1d;

    public static final int MSG_HIDE_PROGRESS2 = 0x1e;

    public static final int REQUEST_CODE_OPEN_GPS = 0x1f;

    public static final int REQUEST_CODE_BLUETOOTH_ON = 0x20;

    /**
     * Holds 6 * 1000 = 6000.
     */
    public static final int DIALOG_TIMEOUT = 6 * 1000;

    public static final int INVALID_VALUE = -1;

    public static final int TEXT_12SP = 10;

    public final static String name = "^[\\x20-\\x7f\\u4e00-\\u9fa5]{2,16}$";

    /**
     * Builds a new vertical divider on each call; if the custom drawable cannot be loaded, the
     * divider keeps its default drawable.
     */
    public static DividerItemDecoration createDivider(Context context) {
        DividerItemDecoration divider;
        divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        return divider;
    }

}
