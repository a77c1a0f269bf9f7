/*
 * Drives the light password features through the UI while the host answers as the lights, and
 * checks the packets each step sends. An exchange starts with command 8 step 2, carrying the CRC
 * tried and the CRC the light holds. A light that answers step 2 is then sent command 7 with the
 * password itself. A step 3 reply confirms and a step 4 reply refuses. Each test takes a
 * sent-packet count just before acting, so sentSince indices count only the packets that action
 * caused.
 */
package com.sydenor.ishowlight;

import static com.sydenor.ishowlight.DeviceTabTest.dialog;
import static com.sydenor.ishowlight.DeviceTabTest.enterPassword;
import static com.sydenor.ishowlight.DeviceTabTest.lockPicture;
import static com.sydenor.ishowlight.DeviceTabTest.pressKey;
import static com.sydenor.ishowlight.DeviceTabTest.row;
import static com.sydenor.ishowlight.DeviceTabTest.sentSince;
import static com.sydenor.ishowlight.DeviceTabTest.startWith;
import static com.sydenor.ishowlight.DeviceTabTest.u;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Pair;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** A light's answer to a password packet: '8' at hex char 5, the step at char 7, its password CRC at 12-15. */
    private static void answer(Host host, int light, int step, String crc) {
        // The reply is twenty hex characters, ten bytes, so the CRC must be four digits,
        // zero-padded like "0210", to keep the trailing zeros at 16-19.
        host.reply(light, "1300080" + step + "0000" + crc + "0000");
    }

    /**
     * Lets 100 ms of host time pass after the click so its first packet is out before the test
     * reads the sent data.
     */
    private static void pressLock(Host host, String idTail) {
        row(host, idTail).findViewById(R.id.iv_lock).performClick();
        host.run(100);
    }

    /**
     * Baseline for sentSince: taken right before an action, it makes get(0) the first packet that
     * action sent.
     */
    private static int sent(Host host) {
        return host.service.getSentData().size();
    }

    /** A passwordTest packet to this light: command 8, step 2, the CRC tried (bytes 6-7) and the CRC held (8-9). */
    private static void assertStepTwo(Pair<Integer, byte[]> packet, int light, int tried, int held) {
        byte[] b = packet.second;
        assertEquals(light, (int) packet.first);
        assertEquals(0x08, b[4] & 0x0f);
        assertEquals(2, b[5]);
        // Byte 6 is shifted into the high byte, so 0x13C6 arrives as 0x13 then 0xC6.
        assertEquals(tried, u(b[6]) << 8 | u(b[7]));
        assertEquals(held, u(b[8]) << 8 | u(b[9]));
    }

    /** A passwordSet packet to this light: command 7, the password's four bytes, their XOR. */
    private static void assertSet(Pair<Integer, byte[]> packet, int light, int password, int xor) {
        byte[] b = packet.second;
        assertEquals(light, (int) packet.first);
        assertEquals(0x07, b[4] & 0x0f);
        // The typed digits go out as their hex value over bytes 5-8, high byte first: "1234" is
        // 0x00001234, bytes 00 00 12 34.
        assertEquals(password, u(b[5]) << 24 | u(b[6]) << 16 | u(b[7]) << 8 | u(b[8]));
        // XOR of those four bytes: 0x12^0x34 = 0x26 for 1234, 0x56^0x78 = 0x2E for 5678, and 0
        // when the password is 0.
        assertEquals(xor, u(b[9]));
    }

    @Test
    public void lockAndUnlockOneLight() {
        Host host = startWith("LA6000030001A");
        pressKey(host);
        enterPassword(host, "1234");                 // CRC 0x13C6
        int before = sent(host);

        pressLock(host, "001A");
        assertTrue(host.activity.isProgressShow());
        // Locking tries the new CRC 0x13C6 against the 0000 the light holds.
        assertStepTwo(sentSince(host, before).get(0), 0x1A, 0x13C6, 0x0000);
        // The light's step 2 acknowledges the test, which lets the app send the password itself.
        answer(host, 0x1A, 2, "0000");
        assertSet(sentSince(host, before).get(1), 0x1A, 0x1234, 0x26);
        // Step 3 confirms, and the CRC it carries is stored as the light's password text.
        answer(host, 0x1A, 3, "13C6");
        assertEquals("13C6", host.app.getSelectSaves(0x1A).getDevicePassword());
        assertEquals(R.mipmap.lock_selector, lockPicture(host, "001A"));
        assertFalse(host.activity.isProgressShow());

        before = sent(host);
        pressLock(host, "001A");
        // Unlocking swaps the two CRCs: it tries 0000 against the held 13C6, then sets password 0
        // with XOR 0.
        assertStepTwo(sentSince(host, before).get(0), 0x1A, 0x0000, 0x13C6);
        answer(host, 0x1A, 2, "13C6");
        assertSet(sentSince(host, before).get(1), 0x1A, 0, 0);
        answer(host, 0x1A, 4, "13C6");
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        assertFalse(host.activity.isProgressShow());
        host.run(4000);
        assertEquals(2, sentSince(host, before).size());     // nothing more once the light answered
    }

    @Test
    public void aPasswordCrcBelow0x100GoesOutInTheLowByte() {
        Host host = startWith("LA6000030001A");
        pressKey(host);
        enterPassword(host, "89");                   // CRC 0x00A1
        int before = sent(host);
        pressLock(host, "001A");
        // The CRC's high byte 0x00 is still sent, so the whole value sits in byte 7.
        assertStepTwo(sentSince(host, before).get(0), 0x1A, 0x00A1, 0x0000);
    }

    @Test
    public void unansweredLockIsRetriedOnceAndTheProgressCloses() {
        Host host = startWith("LA6000030001A");
        pressKey(host);
        enterPassword(host, "1234");
        int before = sent(host);

        pressLock(host, "001A");
        // After 3.1 s with no reply, the same step-2 packet goes out a second time.
        host.run(3100);
        assertEquals(2, sentSince(host, before).size());
        assertStepTwo(sentSince(host, before).get(1), 0x1A, 0x13C6, 0x0000);
        assertTrue(host.activity.isProgressShow());
        host.run(3100);
        assertFalse(host.activity.isProgressShow());
        // At 12.2 s there are still only two packets, so the unanswered lock is retried only once.
        host.run(6000);
        assertEquals(2, sentSince(host, before).size());
    }

    @Test
    public void lockIsRefusedWithoutOneNewBridgeOrWithoutPassword() {
        // No app password and an unlocked light.
        Host host = startWith("LA6000030001A", "LA6000030001B");
        // This count is taken before the password is set, so the zero below also shows that
        // entering 1234 here sends nothing.
        int before = sent(host);
        pressLock(host, "001A");
        assertEquals("No password is set. Set a password first.", ShadowToast.getTextOfLatestToast());

        // A second bridge.
        pressKey(host);
        enterPassword(host, "1234");
        // Connecting 001B as well leaves two bridges, and the lock is then refused.
        host.service.connectBridge(host.app.getSelectSaves(0x1B).getDevice());
        host.run(200);
        pressLock(host, "001A");
        assertEquals(FORBIDDEN, ShadowToast.getTextOfLatestToast());
        assertFalse(host.activity.isProgressShow());
        assertEquals(0, sentSince(host, before).size());
    }

    @Test
    public void lockIsRefusedThroughAnOldBridge() {
        Host host = startWith("LA6000020001A");         // batch 0x20: an old light is the bridge
        pressKey(host);
        enterPassword(host, "1234");
        int before = sent(host);
        pressLock(host, "001A");
        assertEquals(FORBIDDEN, ShadowToast.getTextOfLatestToast());
        assertEquals(0, sentSince(host, before).size());
    }

    private static final String FORBIDDEN = "Locking and unlocking need one connected bridge light that supports it.";

    @Test
    public void setThenChangePasswordTakesTheLightsOneAtATime() {
        // Three lights hold 1234 (CRC 13C6), advertised out of list order; 001A holds none.
        Host host = startWith("LA113C630002B", "LA613C630001C", "LA6000030001A", "LA613C630001B");
        assertEquals(1, DeviceTabTest.rows(host).size());           // only the light without password

        pressKey(host);
        // An empty entry is not taken: the dialog stays open and its field shows a hint.
        enterPassword(host, "");
        EditText field = dialog(host).getView().findViewById(R.id.edtOnePassword);
        assertEquals("You Need to enter a password", field.getHint().toString());
        enterPassword(host, "1234");
        assertNull(dialog(host));
        // With 1234 set, the three lights holding 13C6 join 001A in the list.
        assertEquals(4, DeviceTabTest.rows(host).size());
        assertEquals(R.mipmap.lock_selector, lockPicture(host, "001B"));

        pressKey(host);
        dialog(host).getView().findViewById(R.id.btn_cancel).performClick();
        host.run(100);
        assertNull(dialog(host));
        pressKey(host);
        dialog(host).getView().findViewById(R.id.changePw_btn).performClick();
        host.run(100);
        assertEquals("Current password: 1234", DeviceTabTest.text(dialog(host).getView(), R.id.txt_oldPw));
        int before = sent(host);
        enterPassword(host, "5678");                 // CRC 5B86
        assertTrue(host.activity.isProgressShow());
        // 001A holds 0000, not 13C6, so it takes no part. The others are taken as 001B, 001C,
        // 002B, not in the order they advertised.
        int[] order = {0x1B, 0x1C, 0x2B};
        for (int i = 0; i < order.length; i++) {
            // Packet 2i is read only after the previous light sent step 3, so each light starts
            // only when the one before it has finished.
            assertStepTwo(sentSince(host, before).get(2 * i), order[i], 0x5B86, 0x13C6);
            answer(host, order[i], 2, "13C6");
            assertSet(sentSince(host, before).get(2 * i + 1), order[i], 0x5678, 0x2E);
            answer(host, order[i], 3, "5B86");
        }
        assertEquals(6, sentSince(host, before).size());
        assertFalse(host.activity.isProgressShow());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());     // no failure dialog
        assertEquals(R.mipmap.lock_selector, lockPicture(host, "002B"));
        assertEquals("5B86", host.app.getSelectSaves(0x2B).getDevicePassword());
    }

    @Test
    public void clearPasswordRetriesTheLightsThatDidNotConfirm() {
        Host host = startWith("LA613C630001A", "LA613C630001B");
        pressKey(host);
        enterPassword(host, "1234");
        int before = sent(host);

        pressKey(host);
        dialog(host).getView().findViewById(R.id.clearPw_btn).performClick();
        host.run(100);
        assertStepTwo(sentSince(host, before).get(0), 0x1A, 0x0000, 0x13C6);
        answer(host, 0x1A, 4, "13C6");                 // refused
        // Once 001A refuses, the app goes on to 001B without retrying 001A.
        assertStepTwo(sentSince(host, before).get(1), 0x1B, 0x0000, 0x13C6);
        host.run(3100);                                // no answer
        assertFalse(host.activity.isProgressShow());
        // Each silent light gets one packet and about 3 s. With lights left unconfirmed, the
        // progress closes and a failure dialog opens.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());

        // The positive button retries both lights in the same order, with the progress reopened.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("Clearing the password…", progressText());
        assertStepTwo(sentSince(host, before).get(2), 0x1A, 0x0000, 0x13C6);
        answer(host, 0x1A, 2, "13C6");
        assertSet(sentSince(host, before).get(3), 0x1A, 0, 0);
        answer(host, 0x1A, 3, "0000");
        assertStepTwo(sentSince(host, before).get(4), 0x1B, 0x0000, 0x13C6);
        // 001B confirms with step 3 straight after the step-2 packet, and that ends the clear
        // without a set packet.
        answer(host, 0x1B, 3, "0000");
        assertFalse(host.activity.isProgressShow());
        assertEquals(R.mipmap.lock_normal1, lockPicture(host, "001B"));
    }

    @Test
    public void changeMovesPastTwoSilentLightsAndOffersTheRetry() {
        Host host = startWith("LA613C630001A", "LA613C630001B", "LA613C630001C");
        pressKey(host);
        enterPassword(host, "1234");
        pressKey(host);
        dialog(host).getView().findViewById(R.id.changePw_btn).performClick();
        host.run(100);
        int before = sent(host);
        enterPassword(host, "5678");
        host.run(6100);                                // 001A and 001B stay silent, 3 s each
        // One packet each: inside a change, the two silent lights are not retried.
        assertEquals(3, sentSince(host, before).size());
        assertStepTwo(sentSince(host, before).get(2), 0x1C, 0x5B86, 0x13C6);
        answer(host, 0x1C, 2, "13C6");
        answer(host, 0x1C, 3, "5B86");
        assertFalse(host.activity.isProgressShow());
        // 001C confirming is not enough, because 001A and 001B never answered, so the failure
        // dialog opens.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void changeIsRefusedWhileLightsHoldTheOldAndTheNewPassword() {
        Host host = startWith("LA613C630001A", "LA613C630001B");
        pressKey(host);
        enterPassword(host, "1234");
        pressKey(host);
        dialog(host).getView().findViewById(R.id.changePw_btn).performClick();
        host.run(100);
        enterPassword(host, "5678");
        answer(host, 0x1A, 3, "5B86");                 // 001A takes 5678
        answer(host, 0x1B, 4, "13C6");                 // 001B keeps 1234
        // The negative button turns the retry down, which leaves 001A on 5678 and 001B on 1234.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        int before = sent(host);

        pressKey(host);
        dialog(host).getView().findViewById(R.id.changePw_btn).performClick();
        host.run(100);
        assertEquals("The lights have different passwords, so the password cannot be changed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With two different passwords held, the change stops at the message: no new-password
        // dialog opens and nothing is sent.
        assertNull(dialog(host));
        assertEquals(0, sentSince(host, before).size());
    }

    @Test
    public void lightsAreListedByTheCrcFormOfTheirPassword() {
        // Password 11 has CRC 0x210, kept as "0210". 001C holds 1234's CRC, neither old nor current.
        Host host = startWith("LA6021030001A", "LA6000030001B", "LA613C630001C");
        pressKey(host);
        enterPassword(host, "11");
        // 001A holds the current CRC text "0210" and 001B holds 0000, so both are listed.
        assertEquals(2, DeviceTabTest.rows(host).size());
        assertEquals(R.mipmap.lock_selector, lockPicture(host, "001A"));
        assertEquals(R.mipmap.lock_normal, lockPicture(host, "001B"));
        int before = sent(host);

        pressLock(host, "001B");
        assertStepTwo(sentSince(host, before).get(0), 0x1B, 0x0210, 0x0000);
        answer(host, 0x1B, 2, "0000");
        // Password 11 goes out as 0x00000011, and its four bytes XOR to 0x11.
        assertSet(sentSince(host, before).get(1), 0x1B, 0x11, 0x11);
    }

    /**
     * Reads the tip text of the latest dialog, which carries the progress message, such as the
     * clear retry's.
     */
    private static String progressText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView)).getText().toString();
    }
}
