/*
 * Converts between byte arrays and uppercase hexadecimal text, turns hex pairs into characters,
 * and decides whether a stored password counts as "no password". The hex decoders share one
 * lenient digit parser that never rejects a character, so malformed input yields masked values
 * rather than exceptions. Commands and CrcCcittXModem use these helpers to turn padded password
 * strings into the bytes they checksum and send.
 */
package com.sydenor.ishowlight.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * BYTE转16进制
 */
public class Bytes2Hex {
    /**
     * Lookup table of digit characters indexed by nibble value 0 to 15.
     */
    private static final byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * Convert a byte[] to an array of characters, representing hexadecimal values of each byte in order. The returned
     * array will be double the length of the passed array, as it takes two characters to represent any given byte.
     *
     * @param binary - input array
     * @return resulting text
     */
    public static String Bytes2HexString(byte[] binary) {
        byte[] ret = new byte[2 * binary.length];

        for (int i = 0; i < binary.length; i++) {
            // The mask after the shift removes sign extension: byte 0xA5 is -91, shifting gives
            // -6, and masking gives 0x0A, so the output is "A5".
            ret[2 * i] = hex[(binary[i] >> 4) & 0x0f];
            ret[2 * i + 1] = hex[binary[i] & 0x0f];
        }

        return new String(ret);
    }

    // 将十六进制的字符串转换为字节数组
    public static byte[] HexString2Bytes(String hexstr) {
        // Length is halved with integer division, so an odd trailing character is ignored: "ABC"
        // gives the single byte 0xAB.
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;
        for (int i = 0; i < b.length; i++) {
            char c0 = hexstr.charAt(j++);
            char c1 = hexstr.charAt(j++);
            b[i] = (byte) ((parse(c0) << 4) | parse(c1));
        }
        return b;
    }


    // 将十六进制的字符串转换为1字节
    static byte HexString2Byte(String hexstr) {
        Log.e("Bytes2Hex", "HexString2Byte(" + hexstr + ")");
        // A single character is read as one nibble ("7" gives 0x07) and an empty string gives
        // zero, so this accepts the one-character output of Integer.toHexString.
        if (hexstr.length() < 2) {
            if (hexstr.length() == 0)
                return (byte)0;
            return (byte) parse(hexstr.charAt(0));
        }
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;
        for (int i = 0; i < b.length; i++) {
            char c0 = hexstr.charAt(j++);
            char c1 = hexstr.charAt(j++);
            b[i] = (byte) ((parse(c0) << 4) | parse(c1));
        }
        // Only the first decoded byte is returned; any further pairs are decoded and discarded.
        return b[0];
    }

    /**
     * Nothing is validated: the result is always masked to four bits, and lowercase, uppercase and
     * digit ranges are tested in that order.
     */
    private static int parse(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    /**
     * @param hex - to convert
     * @return - algorism
     */
    public static int hexStringToAlgorism(String hex) {
        // Digits are read from the right, each weighted by a power of 16; for example, "1F" gives
        // 15 + 1 × 16 = 31. Letters map through c - 55, so 'A' (65) becomes 10.
        hex = hex.toUpperCase();
        int iHighResult = 0;
        int iLength = hex.length();
        for (int i = iLength; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            iHighResult += Math.pow(16, iLength - i) * algorism;
        }
        return iHighResult;
    }

    /*
     * 将十六进制的ASCII码字符串转换为字符串
     */
    public static String AsciiStringToString(String content) {
        String result = "";
        int max = content.length() / 2;
        // Each two-character hex pair becomes one character; for example, "4142" gives "AB". An
        // odd final character is dropped.
        for (int i = 0; i < max; i++) {
            int value = hexStringToAlgorism(content.substring(i * 2, i * 2 + 2));
            char temp = (char)value;
            result += String.valueOf(temp);
        }
        return result;
    }

    /**
     * @param password 密码
     * @return 是否没有密码
     */
    public static boolean isNonePassword(String password){
        // Null or empty input, or a run of one to eight '0' characters, counts as no password;
        // nine zeros or any other text returns false.
        if (TextUtils.isEmpty(password)) {
            return true;
        }else if(password.equals("0")){
            return true;
        }else if(password.equals("00")){
            return true;
        }else if(password.equals("000")){
            return true;
        }else if(password.equals("0000")){
            return true;
        }else if(password.equals("00000")){
            return true;
        }else if(password.equals("000000")){
            return true;
        }else if(password.equals("0000000")){
            return true;
        }else if(password.equals("00000000")){
            return true;
        }
        return false;
    }

}
