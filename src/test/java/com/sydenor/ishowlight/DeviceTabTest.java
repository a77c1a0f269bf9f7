/*
 * Drives the device tab under Robolectric through Host. startWith launches the app, lets the given
 * lights advertise and opens the tab. The static helpers then read back rows, codes, lock
 * pictures, packets sent to single lights and the open dialog. Packet checks take the size of
 * host.service.getSentData() before an action and read only the entries added after it. The tests
 * cover the list's order, count and lock icons, the drop of a light that powers off, the password
 * bytes in the locate packet, and how the help dialog opens and closes.
 */
package com.sydenor.ishowlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sydenor.ishowlight.ui.fragments.HelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    /** Starts the app, lets these lights advertise and opens the device tab. */
    static Host startWith(String... adverts) {
        Host host = new Host();
        host.start();
        for (String advert : adverts) {
            host.advertise(advert);
        }
        // The waits set the order of steps: the adverts are handled before the tab opens, and the
        // tab has settled before the caller reads any row.
        host.run(1000);
        host.activity.findViewById(R.id.device_tab).performClick();
        host.run(200);
        return host;
    }

    /** The list's rows in screen order. */
    static List<View> rows(Host host) {
        List<View> rows = new ArrayList<>();
        for (View view : StartupStatusTest.descendants(host.activity.findViewById(R.id.rv_devices))) {
            // A row is recognised by its tv_code child, and that child's parent is taken as the
            // row, so any list view without a tv_code is skipped.
            if (view.getId() == R.id.tv_code) {
                rows.add((View) view.getParent());
            }
        }
        return rows;
    }

    static View row(Host host, String idTail) {
        for (View row : rows(host)) {
            // Matches the code text exactly, e.g. "001A". When no row matches, the test fails with
            // an AssertionError instead of getting null back.
            if (text(row, R.id.tv_code).equals(idTail)) {
                return row;
            }
        }
        throw new AssertionError("no row " + idTail);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int lockPicture(Host host, String idTail) {
        // Returns the resource id that Robolectric recorded for the lock image's background, so a
        // test can compare it with R.mipmap ids such as lock_normal1.
        return shadowOf(row(host, idTail).findViewById(R.id.iv_lock).getBackground()).getCreatedFromResId();
    }

    /** The packets sent to single lights after the first {@code from} (the app's periodic polls go to 0). */
    static List<Pair<Integer, byte[]>> sentSince(Host host, int from) {
        List<Pair<Integer, byte[]>> sent = host.service.getSentData();
        List<Pair<Integer, byte[]>> toLights = new ArrayList<>();
        // The sent list grows in send order, so subList(from, size) holds only the packets sent
        // after the caller's snapshot. Destination 0 is then filtered out.
        for (Pair<Integer, byte[]> packet : sent.subList(from, sent.size())) {
            if (packet.first != 0) {
                toLights.add(packet);
            }
        }
        return toLights;
    }

    /** The dialog fragment the app shows under its tag "dialog", or null. */
    static DialogFragment dialog(Host host) {
        // Gives null when no fragment is added under the tag. The cast fails if a fragment under
        // that tag is not a DialogFragment.
        return (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("dialog");
    }

    /** Presses the key button. */
    static void pressKey(Host host) {
        host.activity.findViewById(R.id.iv_password).performClick();
        host.run(100);
    }

    /** Types into the open password dialog and presses OK. */
    static void enterPassword(Host host, String password) {
        // A password dialog must already be showing; otherwise dialog(host) is null and getView
        // throws.
        View view = dialog(host).getView();
        ((EditText) view.findViewById(R.id.edtOnePassword)).setText(password);
        view.findViewById(R.id.btn_ok).performClick();
        host.run(100);
    }

    static int u(byte b) {
        // Widens a signed byte to 0-255. For example, 0xC6 as a byte is -58, and -58 & 0xff gives
        // 198, which is 0xC6, so it can be compared with the hex literals.
        return b & 0xff;
    }

    @Test
    public void listShowsOnlineLightsSortedWithCountLocksAndLongPressId() {
        // Candy lights and a laser; the laser advertises first, the candy lights out of order.
        Host host = startWith("LA1000030002B", "LA6000030001C", "LA6000030001A");

        // The laser advertised first and 001C came before 001A, yet the rows read 001A, 001C,
        // laser, so the list does not keep advert order. tv_number shows the row count.
        List<View> rows = rows(host);
        assertEquals(3, rows.size());
        assertEquals("Candy Cane", text(rows.get(0), R.id.tv_uname));
        assertEquals("001A", text(rows.get(0), R.id.tv_code));
        assertEquals("001C", text(rows.get(1), R.id.tv_code));
        assertEquals("Laser", text(rows.get(2), R.id.tv_uname));
        assertEquals("3", ((TextView) host.activity.findViewById(R.id.tv_number)).getText().toString());
        // No app password, no light locked.
        assertEquals(R.mipmap.lock_normal1, lockPicture(host, "001A"));

        host.reply(0x2B, "02000000000000000000");       // the laser powers off
        // After this reply both the rows and tv_number lose the laser, so the count follows the
        // list.
        assertEquals(2, rows(host).size());
        assertEquals("2", ((TextView) host.activity.findViewById(R.id.tv_number)).getText().toString());

        row(host, "001C").performLongClick();
        // The first long press must show no toast. Only after the ENABLE_LONG_PREESS setting is
        // stored as true does a long press show the full advert id.
        assertNull(ShadowToast.getLatestToast());
        host.app.getSPUtils().put("ENABLE_LONG_PREESS", true, true);
        row(host, "001C").performLongClick();
        assertEquals("Device ID: LA6000030001C", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locateSendsPasswordTestStepOneInTheLightsForm() {
        Host host = startWith("LA6000030001A", "LA613C630001B");
        pressKey(host);
        enterPassword(host, "1234");            // its CRC is 0x13C6
        // Taking the snapshot after the password has been entered keeps those packets out, so
        // exactly the two locate packets remain.
        int before = host.service.getSentData().size();

        row(host, "001A").findViewById(R.id.iv_location).performClick();   // holds the old (none)
        row(host, "001B").findViewById(R.id.iv_location).performClick();   // holds the current one

        List<Pair<Integer, byte[]>> sent = sentSince(host, before);
        assertEquals(2, sent.size());
        // Both packets must have 0x08 in the low nibble of byte 4 and 1 in byte 5. Bytes 6-9 are
        // all zero for the first light. For the second, bytes 6-7 are zero and bytes 8-9 are 0x13
        // and 0xC6.
        byte[] old = sent.get(0).second;
        assertEquals(0x1A, (int) sent.get(0).first);
        assertEquals(0x08, old[4] & 0x0f);
        assertEquals(1, old[5]);
        assertEquals(0, old[6] | old[7] | old[8] | old[9]);
        byte[] current = sent.get(1).second;
        assertEquals(0x1B, (int) sent.get(1).first);
        assertEquals(0x08, current[4] & 0x0f);
        assertEquals(1, current[5]);
        assertEquals(0, current[6] | current[7]);
        assertEquals(0x13, u(current[8]));
        assertEquals(0xC6, u(current[9]));
    }

    @Test
    public void questionMarkOpensPasswordHelpAndCloseClosesIt() throws InterruptedException {
        Host host = startWith("LA6000030001A");
        host.activity.findViewById(R.id.iv_question).performClick();
        host.run(100);
        DialogFragment help = dialog(host);
        assertTrue(help instanceof HelpFragment);
        assertTrue(help.getDialog().isShowing());
        assertEquals(1, help.getArguments().getInt("index"));      // the password picture
        SubsamplingScaleImageView image = help.getView().findViewById(R.id.imageView);
        assertTrue(image.hasImage());
        // The picture is decoded in the background and placed at a draw; on this 320 px wide
        // screen it opens at 320 / 1080, its width fitted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws, sleeps 20 ms and runs the app up to 250 times, stopping once isReady is true. If
        // the image never gets ready, the scale check below fails.
        for (int i = 0; i < 250 && !image.isReady(); i++) {
            image.draw(canvas);
            Thread.sleep(20);
            host.run(50);
        }
        assertEquals(0.30f, image.getScale(), 0.001f);

        help.getView().findViewById(R.id.iv_close).performClick();
        host.run(100);
        assertNull(dialog(host));
        // getDialog may be null after closing, so the check passes when there is no dialog or when
        // the dialog is no longer showing.
        assertFalse(help.getDialog() != null && help.getDialog().isShowing());
    }
}
