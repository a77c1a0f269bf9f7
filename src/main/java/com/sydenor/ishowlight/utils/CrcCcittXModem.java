/*
 * Computes a 16-bit CRC over hex password strings and formats it for the command frames.
 * CRC_XModems yields uppercase hex without leading zeros; the padding helpers left-fill with '0',
 * and getBytesCRC chains padding, hex decoding, CRC and even-length padding into a two-byte array.
 */
package com.sydenor.ishowlight.utils;

import android.util.Log;

public class CrcCcittXModem {
    /**
     * Feeds each byte most significant bit first: the register shifts left, and when the outgoing
     * top bit differs from the input bit, it is XORed with 0x1021. The initial value is zero, and
     * the result is masked to 16 bits.
     */
    static String CRC_XModems(byte[] bytes) {
        int crc = 0x0000;
        int polynomial = 0x1021;
        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return Integer.toHexString(crc).toUpperCase();
    }

    /**
     * Left-pads to at least four characters and never truncates longer input.
     */
    static String add4Str(String crc) {
        StringBuilder builder = new StringBuilder(crc);
        while (builder.length() < 4) {
            builder.insert(0, "0");
        }
        return builder.toString();
    }

    static String add8Str(String hex) {
        StringBuilder builder = new StringBuilder(hex);
        while (builder.length() < 8) {
            builder.insert(0, "0");
        }
        return builder.toString();
    }

    public static byte[] getBytesCRC(String password) {
        password = add8Str(password);
        byte[] iRet = Bytes2Hex.HexString2Bytes(password);
        String checkCRC = CRC_XModems(iRet);
        // An odd-length CRC string is given a leading zero so it decodes cleanly: "1A3" becomes
        // "01A3", which gives [0x01, 0xA3].
        if (checkCRC.length() % 2 == 1) {
            checkCRC = "0" + checkCRC;
        }
        byte[] iCRC = Bytes2Hex.HexString2Bytes(checkCRC);
        byte[] iRetCRC = new byte[2];
        // One byte means the CRC is below 0x100. It then goes in the low slot, as for every other
        // value: "7F" gives [0x00, 0x7F].
        if (iCRC.length == 1) {
            iRetCRC[1] = iCRC[0];
        } else {
            iRetCRC[0] = iCRC[0];
            iRetCRC[1] = iCRC[1];
        }
        Log.i("iAppMain" + "  校验--" + " ",
                checkCRC + "---" + Bytes2Hex.Bytes2HexString(iRetCRC) + "---" + Bytes2Hex.Bytes2HexString(iCRC)
                        + "---i.leng-" + iCRC.length);
        return iRetCRC;
    }
}
