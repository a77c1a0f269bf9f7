/*
 * Builds the fixed ten-byte frames sent to mesh devices through DataModelApi.sendData and keeps
 * the password state they carry. One shared instance holds the current password padded to eight
 * hex characters, its two-byte CRC (passX), the preference store and a rolling sequence counter.
 * initPassWord must run before any send or password getter, because it loads the preference store
 * and computes passX. Except for sendSelect, each frame starts with a header byte, numKey and a
 * big-endian numValue, then a second header byte with a command code, three payload bytes and two
 * check bytes. The check bytes are normally passX; passwordSet uses an XOR byte instead.
 */
package com.sydenor.ishowlight.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.csr.csrmesh2.DataModelApi;
import com.sydenor.ishowlight.utils.sp.PreferenceImpl;

import java.util.Arrays;

public class Commands {
    private static final String TAG = Commands.class.getSimpleName();
    /**
     * Single process-wide instance, so the password, passX and the counter are shared by every
     * caller.
     */
    private static final Commands commands = new Commands();
    /**
     * Preference key for the password that was current before the last saveNewPassword call.
     */
    private static final String old_password_key = "OLD_CURRENT_PASSWPRD_KEY";
    /**
     * Preference key for the current password, stored padded to eight characters.
     */
    private static final String password_key = "CURRENT_PASSWPRD_KEY";

    /**
     * Holds "0" until initPassWord replaces it with an eight-character padded string.
     */
    private String password = "0";
    /**
     * Two-byte CRC of the current password, appended as the last two bytes of most frames; null
     * until initPassWord or saveNewPassword runs.
     */
    private byte[] passX;
    private PreferenceImpl mPreferenceImpl;
    /**
     * Sequence counter placed in the high nibble of header bytes.
     */
    private int flags = 1;

    private Commands() {
    }

    public static Commands getInstance() {
        return commands;
    }

    /**
     * Counts 2, 3, …, 15, then wraps to 1, so the returned value is always 1 to 15 and fits a
     * nibble: 15 << 4 | 0x03 is 0xF3.
     */
    private int flagAdd() {
        flags++;
        if (flags == 0x10) {
            flags = 1;
        }
        return flags;
    }

    /**
     * An empty stored value or one to eight zeros takes the fixed branch, which checksums the
     * seven zero bytes decoded from the literal. Any other value is padded to eight characters,
     * decoded to four bytes ("1234" gives 00 00 12 34) and checksummed. An odd-length CRC gets one
     * leading zero and is then padded to four characters, so CRC 0x1A3 gives "01A3".
     */
    public String getOldPassword() {
        String oldPassword = mPreferenceImpl.getString(old_password_key);
        if (TextUtils.isEmpty(oldPassword)) {
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("0")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("00")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("0000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("00000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("000000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("0000000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(oldPassword.equals("00000000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }
        String pass = CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes(CrcCcittXModem.add8Str(oldPassword)));
        if (pass.length() % 2 == 1) {
            pass = "0" + pass;
        }
        return CrcCcittXModem.add4Str(pass);
    }


    /**
     * Same derivation as getOldPassword, applied to the current-password key.
     */
    public String getNewPassword() {
        String storedPassword = mPreferenceImpl.getString(password_key);
        if (TextUtils.isEmpty(storedPassword)) {
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("0")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("00")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("0000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("00000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("000000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("0000000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }else if(storedPassword.equals("00000000")){
            return CrcCcittXModem.add4Str(CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes("00000000000000")));
        }
        String pass = CrcCcittXModem.CRC_XModems(Bytes2Hex.HexString2Bytes(CrcCcittXModem.add8Str(storedPassword)));
        if (pass.length() % 2 == 1) {
            pass = "0" + pass;
        }
        return CrcCcittXModem.add4Str(pass);
    }


    /**
     * Returns the two CRC bytes of the previous password, for example to pass as oldPassX to the
     * six-argument passwordTest; any "no password" value is checksummed as "0".
     */
    public byte[] getOldPassX() {
        String oldPassword = mPreferenceImpl.getString(old_password_key);
        if (Bytes2Hex.isNonePassword(oldPassword)) {
            return CrcCcittXModem.getBytesCRC(CrcCcittXModem.add8Str("0"));
        }
        return CrcCcittXModem.getBytesCRC(CrcCcittXModem.add8Str(oldPassword));
    }

    public String getPassword() {
        return password;
    }

    public boolean isNonePassword(){
        return Bytes2Hex.isNonePassword(password);
    }

    /**
     * Loads the preference store and derives the padded password and passX from the stored value;
     * any "no password" value becomes "00000000". This must be called before sending, or passX
     * stays null.
     */
    public void initPassWord(Context context) {
        mPreferenceImpl = PreferenceImpl.getPreference(context);
        String currentPassword = mPreferenceImpl.getString(password_key);
        if (TextUtils.isEmpty(currentPassword)) {
            password = CrcCcittXModem.add8Str("0");
        }else if(Bytes2Hex.isNonePassword(currentPassword)){
            password = CrcCcittXModem.add8Str("0");
        } else {
            password = CrcCcittXModem.add8Str(currentPassword);
        }
        passX = CrcCcittXModem.getBytesCRC(password);
    }

    /**
     * The order matters: the field still holds the previous password when it is written under the
     * old key, and only then is it replaced and passX recomputed.
     */
    public void saveNewPassword(String password) {
        password = CrcCcittXModem.add8Str(password);
        mPreferenceImpl.put(old_password_key, this.password);
        mPreferenceImpl.put(password_key, password);
        this.password = password;
        passX = CrcCcittXModem.getBytesCRC(password);
    }

    /**
     * 开关 挡位 颜色
     */
    public void sendSelect(int groupId, int numKey, int numValue) {
        // The header byte uses low nibble 0x0e, and numValue is split big-endian into bytes 2 and
        // 3 (0x1234 gives 0x12, 0x34). This frame has no second header and no check bytes; the
        // other six bytes are zero.
        try {
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flagAdd() << 4) | 0x0e);
            tags[1] = (byte) numKey; //numKey
            tags[2] = (byte) ((numValue >> 8) & 0xFF); //numValue
            tags[3] = (byte) numValue;//numValue
            tags[4] = 0x00;
            tags[5] = 0x00;
            tags[6] = 0x00;
            tags[7] = 0x00;
            tags[8] = 0x00;
            tags[9] = 0x00;
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "sendSelect- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout shared by the frames below: byte 0 is counter << 4 | 0x03, byte 1 is numKey, bytes 2
     * and 3 are the low 16 bits of numValue, big-endian, and byte 4 is the same counter with the
     * command code. The payload goes in bytes 5 to 7 and passX in bytes 8 and 9.
     */
    public void queryStatus(int groupId, int numKey, int numValue) {
        try {
            // The counter is taken once, so both header bytes carry the same sequence number.
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            tags[4] = (byte) ((flag << 4) | 0x02);
            tags[5] = 0x00;
            tags[6] = 0x00;
            tags[7] = 0x00;
            // If initPassWord has not run, passX is null; the exception is caught below, its stack
            // trace is printed, and nothing is sent.
            tags[8] = passX[0];
            tags[9] = passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "queryStatus- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is the mode, the colour and a brightness byte. The int arguments are truncated
     * to their low byte.
     */
    public void commonMode(int groupId, int numKey, int numValue, int modeIndex, int colorIndex, int brightIndex) {
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            // the mode command repeats the header byte
            tags[4] = tags[0];
            tags[5] = (byte) modeIndex;
            tags[6] = (byte) colorIndex;
            // Worked example: brightIndex = 1 gives 0x03, and brightIndex = 0 gives 0x04.
            tags[7] = (byte) (0x04 - brightIndex);
            tags[8] = passX[0];
            tags[9] = passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "commonMode- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 电机
     */
    public void setMotor(int groupId, int numKey, int numValue, byte speed) {
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            Log.e(TAG, "setMotor speed = " + speed);
            // Command code 0x04; the payload is the speed byte followed by two zero bytes.
            tags[4] = (byte) ((flag << 4) | 0x04);
            tags[5] = speed;
            tags[6] = 0x00;
            tags[7] = 0x00;
            tags[8] = passX[0];
            tags[9] = passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "setMotor- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置定时器
     */
    public void setTimer(int groupId, int numKey, int numValue, byte time) {
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            // Command code 0x05; byte 5 is fixed at 0x01 and byte 6 carries the time value.
            tags[4] = (byte) ((flag << 4) | 0x05);
            tags[5] = 0x01;
            tags[6] = time;
            tags[7] = 0x00;
            tags[8] = passX[0];
            tags[9] = passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "setTimer- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStripes(int groupId, int numKey, int numValue, byte speed, byte reverse, byte ventilation) {
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            // Command code 0x06; the payload is speed, reverse and ventilation, in that order.
            tags[4] = (byte) ((flag << 4) | 0x06);
            tags[5] = speed;
            tags[6] = reverse;
            tags[7] = ventilation;
            tags[8] = passX[0];
            tags[9] = passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "setStripes- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置密码
     */
    public void passwordSet(int groupId, int numKey, int numValue, String password) {
        try {
            StringBuilder builder = new StringBuilder(password);
            // Left-pads to eight characters, so "1234" becomes "00001234"; longer input is not
            // truncated.
            while (builder.length() < 8) {
                builder.insert(0, "0");
            }
            password = builder.toString();
            byte[] buff = Bytes2Hex.HexString2Bytes(password);
            // XOR of the four hex pairs, for example 0x00 ^ 0x00 ^ 0x12 ^ 0x34 = 0x26.
            // Integer.toHexString gives one character when the result is below 0x10, which
            // HexString2Byte reads as a single nibble. A non-hex pair makes parseInt throw, which
            // the catch handles, and nothing is sent.
            byte xpass = Bytes2Hex.HexString2Byte(Integer.toHexString(Integer.parseInt(password.substring(0, 2), 16) ^
                    Integer.parseInt(password.substring(2, 4), 16) ^ Integer.parseInt(password.substring(4, 6), 16) ^ Integer.parseInt(password.substring(6), 16)));
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            tags[4] = (byte) ((flag << 4) | 0x07);
            tags[5] = buff[0];
            tags[6] = buff[1];
            tags[7] = buff[2];
            tags[8] = buff[3];
            // This frame has no passX: the four password bytes fill bytes 5 to 8 and the XOR byte
            // is the check byte.
            tags[9] = xpass;
            DataModelApi.sendData(groupId, tags, false);
            // only the header is logged, the rest carries the password
            Log.e(TAG, "passwordSet- " + Bytes2Hex.Bytes2HexString(Arrays.copyOfRange(tags, 0, 5)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码测试
     */
    public void passwordTest(int groupId, int numKey, int numValue, byte type, byte[] passX) {
        // Command code 0x08. The passX parameter shadows the field, so bytes 6 and 7 take the
        // caller's CRC while bytes 8 and 9 explicitly use this.passX, the stored password's CRC.
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            tags[4] = (byte) ((flag << 4) | 0x08);
            tags[5] = type;
            tags[6] = passX[0];
            tags[7] = passX[1];
            tags[8] = this.passX[0];
            tags[9] = this.passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.e(TAG, "passwordTest- " + Bytes2Hex.Bytes2HexString(tags));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same frame as the five-argument overload, except that the last two bytes come from the
     * caller's oldPassX instead of the stored passX.
     */
    public void passwordTest(int groupId, int numKey, int numValue, byte type, byte[] passX, byte[] oldPassX) {
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            tags[4] = (byte) ((flag << 4) | 0x08);
            tags[5] = type;
            tags[6] = passX[0];
            tags[7] = passX[1];
            tags[8] = oldPassX[0];
            tags[9] = oldPassX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.e(TAG, "passwordTest- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置显示状态
     */
    public void showView(int groupId, int numKey, int numValue, int showType, int showIndex) {
        // Command code 0x0a; the payload is the display type and index, each truncated to one
        // byte, then a zero byte.
        Log.e(TAG, "showView showType = " + showType + ", showIndex = " + showIndex);
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            tags[4] = (byte) ((flag << 4) | 0x0a);
            tags[5] = (byte) showType;
            tags[6] = (byte) showIndex;
            tags[7] = 0x00;
            tags[8] = passX[0];
            tags[9] = passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "showView- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 片区号，效果代号，时长
     */
    public void customSet(int groupId, int numKey, int numValue, byte partNumber, byte effectNumber, byte duration) {
        // Command code 0x0c; the payload is the part number, effect number and duration bytes.
        try {
            int flag = flagAdd();
            byte[] tags = new byte[10];
            tags[0] = (byte) ((flag << 4) | 0x03);
            tags[1] = (byte) numKey;
            tags[2] = (byte) ((numValue >> 8) & 0xFF);
            tags[3] = (byte) numValue;
            tags[4] = (byte) ((flag << 4) | 0x0c);
            tags[5] = partNumber;
            tags[6] = effectNumber;
            tags[7] = duration;
            tags[8] = passX[0];
            tags[9] = passX[1];
            DataModelApi.sendData(groupId, tags, false);
            Log.d(TAG, "customSet- " + Bytes2Hex.Bytes2HexString(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
