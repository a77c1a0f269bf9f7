/*
 * Drives the home tab of CenterActivity under Robolectric and checks the packets it hands to the
 * mesh service, along with what the tab shows and restores. Each test starts from a Host with two
 * advertised lights after one status cycle. It works the controls through view, pick or tap, then
 * reads the newest packet with lastSent and decodes it with command and numValue. Restart checks
 * tear the activity down through the controller and call host.start again on the same Host, so the
 * app object carries over and the choices are expected back.
 */
package com.sydenor.ishowlight;

import static com.sydenor.ishowlight.GroupTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydenor.ishowlight.ui.widget.DropdownButton;
import com.sydenor.ishowlight.ui.widget.DropdownShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home tab, driven through CenterActivity with a candy light and a laser advertised. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    // Command codes in the low nibble of byte 4, as Commands lays the packets out.
    static final int MODE = 0x3, MOTOR = 0x4, TIMER = 0x5, SHOW = 0xA;
    // The app recounts the lights on its 20-second status cycle.
    static final long CYCLE = 20000;

    /**
     * Built afresh before each test; its constructor clears the static singletons of the mesh
     * manager and preference classes, so one test's state does not reach the next.
     */
    private Host host;

    @Before
    public void startWithLights() {
        host = new Host();
        host.start();
        host.advertise("LA6000030001A"); // candy, no password
        host.advertise("LA1000030002B"); // laser, no password
        // One full status cycle lets the app recount the two adverts before any control is
        // touched.
        host.run(CYCLE);
    }

    @Test
    public void homeChoicesSendAndComeBackAfterRestart() {
        // Colour position 3 sends a MODE packet to target 0xFFFF carrying mode 1, colour 3 and the
        // brightness byte for the default position 2.
        pick(host, view(R.id.db_color_name), 3);
        byte[] sent = lastSent(host);
        assertEquals(MODE, command(sent));
        assertEquals(0xFFFF, numValue(sent));
        assertEquals(1, sent[5]);           // mode
        assertEquals(3, sent[6]);           // colour
        // Brightness travels as 4 minus the position: position 2 gives 2, and position 4 below
        // gives 0.
        assertEquals(4 - 2, sent[7]);       // brightness position 2

        pick(host, view(R.id.db_bright_name), 4);
        assertEquals(4 - 4, lastSent(host)[7]);
        // One mode click moves from the starting mode 1 to mode 2.
        view(R.id.ib_mode).performClick();
        assertEquals(2, lastSent(host)[5]);
        // Timer position 3 is expected to go out as 6 in byte 6, not as 3.
        pick(host, view(R.id.db_timer_name), 3);
        sent = lastSent(host);
        assertEquals(TIMER, command(sent));
        assertEquals(6, sent[6]);
        // The second show box, show 5: byte 5 holds the box number 2 and byte 6 holds the show 5.
        pick(host, view(R.id.ds_show2), 5);
        sent = lastSent(host);
        assertEquals(SHOW, command(sent));
        assertEquals(2, sent[5]);
        assertEquals(5, sent[6]);

        // The switch toggles output: off sends 0 and reveals alphaBtn, and on sends 255 and hides
        // it again.
        view(R.id.switchButton).performClick();
        assertEquals(0, lastSent(host)[5]);
        assertEquals(View.VISIBLE, view(R.id.alphaBtn).getVisibility());
        view(R.id.switchButton).performClick();
        // The cast is needed because Java bytes are signed: 255 becomes -1, which is what sent[5]
        // holds.
        assertEquals((byte) 255, lastSent(host)[5]);
        assertEquals(View.GONE, view(R.id.alphaBtn).getVisibility());

        // Destroys this activity and starts a new one on the same Host, so only what the app kept
        // can bring the choices back.
        host.controller.pause().stop().destroy();
        host.start();
        assertEquals(3, ((DropdownButton) view(R.id.db_color_name)).getSelectPosition());
        // The colour strip's private selection must agree with the restored dropdown position.
        assertEquals(3, Host.read(view(R.id.hsv_colors), "mSelected"));
        assertEquals(4, ((DropdownButton) view(R.id.db_bright_name)).getSelectPosition());
        assertEquals(3, ((DropdownButton) view(R.id.db_timer_name)).getSelectPosition());
        // The mode picture's drawable level follows the mode number, here 2.
        assertEquals(2, ((ImageView) view(R.id.iv_mode)).getDrawable().getLevel());
        assertEquals(5, ((DropdownShow) view(R.id.ds_show2)).getSelectPosition());
        assertTrue(showSelected(R.id.ds_show2));
        assertFalse(showSelected(R.id.ds_show1));
    }

    @Test
    public void iconsShowOnlineTypesWithTheAppPasswordAndTheirMasksAreAnded() {
        // A known type, but with a password the app does not use, so it is expected to add no icon
        // and three rows remain.
        host.advertise("LA7123430003C"); // rope with password 1234: not the app's
        host.run(CYCLE);
        ViewGroup icons = rows(view(R.id.rv_icons));
        assertEquals(3, icons.getChildCount());
        assertEquals("Icicles", Host.read(icon(0), "textBottom"));
        // Icicles shows an empty count, while each of the other two shows 1.
        assertEquals("", Host.read(icon(0), "textTopRight"));
        assertEquals("Candy Cane", Host.read(icon(1), "textBottom"));
        assertEquals("1", Host.read(icon(1), "textTopRight"));
        assertEquals("1", Host.read(icon(2), "textTopRight"));

        // Clicking a row toggles its check; an unchecked icon takes its bits out of the 0xFFFF
        // target.
        icons.getChildAt(1).performClick();
        assertEquals(false, Host.read(icon(1), "isChecked"));
        view(R.id.ib_mode).performClick();
        // The new target only shows once a control sends, so a mode click is used to send it.
        assertEquals(0xFFFF - 0x20, numValue(lastSent(host)));
        icons.getChildAt(0).performClick();
        view(R.id.ib_mode).performClick();
        // 0x20 and 0x384 share no bits, so subtracting both from 0xFFFF equals clearing both,
        // which is what ANDing the masks gives.
        assertEquals(0xFFFF - 0x20 - 0x384, numValue(lastSent(host)));
        icons.getChildAt(1).performClick();
        assertEquals(true, Host.read(icon(1), "isChecked"));
        view(R.id.ib_mode).performClick();
        // Re-checking Candy Cane puts its bits back, leaving only 0x384 cleared.
        assertEquals(0xFFFF - 0x384, numValue(lastSent(host)));
    }

    @Test
    public void modeStepsOneToTenThenBackToOneAndThePictureFollows() {
        // Modes start at 1, so the first click sends 2; nine clicks cover modes 2 through 10.
        for (int mode = 2; mode <= 10; mode++) {
            view(R.id.ib_mode).performClick();
            assertEquals(mode, lastSent(host)[5]);
            assertEquals(mode, ((ImageView) view(R.id.iv_mode)).getDrawable().getLevel());
        }
        // The next click after mode 10 wraps to 1.
        view(R.id.ib_mode).performClick();
        assertEquals(1, lastSent(host)[5]);
        assertEquals(1, ((ImageView) view(R.id.iv_mode)).getDrawable().getLevel());
    }

    @Test
    public void colourControlsAreOffInModesNineAndTenUnlessTheSettingAllowsThem() {
        // Seven clicks from mode 1 reach mode 8, where colour is still allowed.
        clickMode(7);
        assertEquals(8, lastSent(host)[5]);
        assertTrue(view(R.id.hsv_colors).isEnabled());
        // Mode 9 turns off the strip and the colour dropdown, mode 10 keeps the dropdown off, and
        // wrapping to 1 turns both on again.
        clickMode(1);
        assertFalse(view(R.id.hsv_colors).isEnabled());
        assertFalse(view(R.id.db_color_name).isEnabled());
        clickMode(1);
        assertFalse(view(R.id.db_color_name).isEnabled());
        clickMode(1);
        assertTrue(view(R.id.hsv_colors).isEnabled());
        assertTrue(view(R.id.db_color_name).isEnabled());

        // With the setting stored, nine clicks from mode 1 reach 10, and both colour controls stay
        // on.
        host.app.getSPUtils().put("ENABLE_COLOR_ALTER_MODE", true, true);
        clickMode(9);
        assertEquals(10, lastSent(host)[5]);
        assertTrue(view(R.id.hsv_colors).isEnabled());
        assertTrue(view(R.id.db_color_name).isEnabled());
    }

    @Test
    public void colourStripAndNameStayInStep() {
        View strip = view(R.id.hsv_colors);
        // The strip shows five cells with the chosen colour in the middle: tap the fourth.
        tap(strip, strip.getWidth() * 7 / 10f);
        // Seven tenths of the width lies in the fourth of five equal cells, one step past the
        // middle, and that is expected to select colour 1 in both the dropdown and byte 6.
        assertEquals(1, ((DropdownButton) view(R.id.db_color_name)).getSelectPosition());
        assertEquals(1, lastSent(host)[6]);

        // The other direction: a dropdown pick moves the strip's private selection to the same
        // index.
        pick(host, view(R.id.db_color_name), 7);
        assertEquals(7, Host.read(strip, "mSelected"));
        assertEquals(7, lastSent(host)[6]);
    }

    @Test
    public void onlyOneShowStaysSelectedAndAColourChangeClearsIt() {
        // After picks in two show boxes only the last stays highlighted, and byte 5 names box 3.
        pick(host, view(R.id.ds_show1), 0);
        pick(host, view(R.id.ds_show3), 2);
        byte[] sent = lastSent(host);
        assertEquals(SHOW, command(sent));
        assertEquals(3, sent[5]);
        assertFalse(showSelected(R.id.ds_show1));
        assertTrue(showSelected(R.id.ds_show3));

        // A brightness pick sends MODE and clears the show highlight, and the cleared state must
        // also survive a restart.
        pick(host, view(R.id.db_bright_name), 0);
        assertEquals(MODE, command(lastSent(host)));
        assertFalse(showSelected(R.id.ds_show3));
        host.controller.pause().stop().destroy();
        host.start();
        assertFalse(showSelected(R.id.ds_show3));
    }

    private void clickMode(int times) {
        for (int i = 0; i < times; i++) {
            view(R.id.ib_mode).performClick();
        }
    }

    private View view(int id) {
        // Searches only inside center_frameLayout, the frame holding the current page, and fails
        // the test at once if the view is absent.
        View view = host.activity.findViewById(R.id.center_frameLayout).findViewById(id);
        assertNotNull(view);
        return view;
    }

    private View icon(int position) {
        // The ctv_item inside a row holds textBottom, textTopRight and isChecked, which the tests
        // read by reflection.
        return rows(view(R.id.rv_icons)).getChildAt(position).findViewById(R.id.ctv_item);
    }

    private boolean showSelected(int id) {
        // A show box counts as selected when its tv_item is.
        return view(id).findViewById(R.id.tv_item).isSelected();
    }

    static void tap(View view, float x) {
        // Down and up share one downTime and one point, 50 ms apart at half the view's height, so
        // the view sees a single short tap at x.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The row views of a RecyclerView (the stand-in keeps them in a list inside a scroll box). */
    static ViewGroup rows(View recyclerView) {
        // The RecyclerView's first child, then that child's first child, whose children are the
        // rows.
        return (ViewGroup) ((ViewGroup) ((RecyclerView) recyclerView).getChildAt(0)).getChildAt(0);
    }

    static byte[] lastSent(Host host) {
        // Throws if nothing was sent, since the index would be -1.
        List<Pair<Integer, byte[]>> sent = host.service.getSentData();
        Pair<Integer, byte[]> last = sent.get(sent.size() - 1);
        // Each packet checked here must come paired with 0 as its first value.
        assertEquals(0, (int) last.first);
        return last.second;
    }

    static int command(byte[] packet) {
        // Every packet checked here must carry 0x3 in the low nibble of byte 0.
        assertEquals(0x3, packet[0] & 0x0F);
        return packet[4] & 0x0F;
    }

    static int numValue(byte[] packet) {
        // Bytes 2 and 3, unsigned and high byte first: FF FF gives 0xFFFF, and 00 01 gives 1.
        return (packet[2] & 0xFF) << 8 | (packet[3] & 0xFF);
    }
}
