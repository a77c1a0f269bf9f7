package com.sydenor.ishowlight.utils;

import com.sydenor.ishowlight.data.model.devices.Device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Common utility methods used throughout the app.
 */
public class ApplicationUtils {
    /**
     * Sorts the Device's by name in alpha-numerical ascending
     */
    public static List<Device> sortDevicesListAlphabetically(List<Device> mDevices) {

        // Sorts the list in place and returns the same instance. The comparison is
        // String.compareTo, so it is case-sensitive ("Z" sorts before "a").
        if (mDevices.size() > 0) {
            // Sort the the list of devices alphabetical order
            Collections.sort(mDevices, (existingItem, newItem) -> existingItem.getName().compareTo(newItem.getName()));
        }

        return mDevices;
    }

    /**
     * @param data - to convert
     * @return - big-endian int values
     */
    public static int [] byteArrayToIntArray(byte[] data){
        ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        // Only whole 4-byte groups become ints: 10 bytes give 2 ints, and the last 2 bytes are
        // dropped.
        int[] array = new int[intBuffer.remaining()];
        intBuffer.get(array);
        return array;
    }
}
