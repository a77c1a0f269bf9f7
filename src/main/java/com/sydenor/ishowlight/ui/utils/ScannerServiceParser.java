/*
 * Pulls a device name out of raw Bluetooth LE advertising bytes and checks it against a naming
 * rule. decodeDeviceName walks the length-type-data structures until it meets a complete or
 * shortened local name, which it decodes as UTF-8. The validDeviceName overloads then upper-case a
 * candidate and keep it only if it starts with "LA" and its third character is 1-9 or A-C.
 */
package com.sydenor.ishowlight.ui.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class ScannerServiceParser {
    private static final String TAG = "ScannerServiceParser";
    private static final int COMPLETE_LOCAL_NAME = 0x09;//返回的数据是广播包LocalNameComplete的数据
    private static final int SHORTENED_LOCAL_NAME = 0x08;//返回的数据是广播包ShortenedLocalName的数据

    public static String decodeDeviceName(byte[] advData) {
        String name = null;
        // Offset of the current structure's length byte; the length counts the type byte plus the
        // data bytes.
        int counter = 0;
        if (advData != null) {
            while (counter < advData.length) {
                int i = counter;
                int fieldLength = advData[i] & 0xFF;
                // A zero length byte marks padding after the last structure, so the scan stops, as
                // does a length byte with no type byte after it.
                if (fieldLength == 0 || i + 1 >= advData.length) {
                    break;
                }
                i++;
                int fieldType = advData[i];
                fieldLength--;   //计算有效帧中包含的有效字节数

                if (fieldType == COMPLETE_LOCAL_NAME || fieldType == SHORTENED_LOCAL_NAME) {
                    i++;
                    // Name bytes start right after the type byte, e.g. bytes 05 09 'L' 'A' '1' '2'
                    // give fieldLength 4 and decode "LA12" from index 2.
                    name = decodeLocalName(advData, i, fieldLength);
                    break;
                } else {
                    // Jump to the next length byte, e.g. length 3 at offset 0 gives i = 1,
                    // fieldLength 2, next counter = 4.
                    counter = i + fieldLength + 1;
                }
            }
        } else
            return "";
        // Null when no name structure was found; only a null array yields "".
        return name;

    }

    private static String decodeLocalName(byte[] data, final int start, final int length) {
        // A declared length that runs past the array end makes the String constructor throw, which
        // is turned into a null name.
        try {
            return new String(data, start, length, StandardCharsets.UTF_8);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Error when reading complete local name", e);
            return null;
        }
    }

    // Whether the name's third character is 1-9 or A-C; a name of only the prefix has none.
    private static boolean hasValidTypeChar(String name) {
        if (name.length() < 3) {
            return false;
        }
        char c = name.charAt(2);
        final String a = "123456789ABC";
        int ca = a.indexOf(c);
        int cb = a.toLowerCase().indexOf(c);

        return ca >= 0 || cb >= 0;
    }

    /**
     * Returns the upper-cased name if it passes, otherwise null; null input stays null, e.g.
     * "la3x" gives "LA3X", "LAD" gives null.
     */
    public static String validDeviceName(String name) {
        if (name != null) {
            name = name.toUpperCase();
            if (!name.startsWith("LA") || !hasValidTypeChar(name))
                name = null;
        }
        return name;
    }

    /**
     * Prefers name0, trying name1 only when name0 is null or fails; null when neither passes.
     */
    public static String validDeviceName(String name0, String name1) {
        String name = null;
        if (name0 != null) {
            name = name0.toUpperCase();
            if (name.startsWith("LA") && hasValidTypeChar(name)) {
                return name;
            } else if (name1 != null) {
                name = name1.toUpperCase();
                if (name.startsWith("LA") && hasValidTypeChar(name)) {
                    return name;
                } else
                    return null;
            } else
                Log.v(TAG, "name1： " + name);
        } else if (name1 != null) {
            name = name1.toUpperCase();
            if (name.startsWith("LA") && hasValidTypeChar(name))
                return name;
        }
        return null;
    }

}
