/*
 * Exercises the laser page reached from the last home icon: colour check boxes, motor and pattern
 * radio buttons, the third show box and the output switch. Each action's packet is read back with
 * HomeTabTest's helpers. The page's state is expected to come back after the activity is destroyed
 * and started again on the same Host. Setup advertises one candy light and two lasers, then waits
 * a status cycle so the laser icon counts both.
 */
package com.sydenor.ishowlight;

import static com.sydenor.ishowlight.GroupTest.pick;
import static com.sydenor.ishowlight.HomeTabTest.MODE;
import static com.sydenor.ishowlight.HomeTabTest.MOTOR;
import static com.sydenor.ishowlight.HomeTabTest.SHOW;
import static com.sydenor.ishowlight.HomeTabTest.command;
import static com.sydenor.ishowlight.HomeTabTest.lastSent;
import static com.sydenor.ishowlight.HomeTabTest.numValue;
import static com.sydenor.ishowlight.HomeTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sydenor.ishowlight.ui.widget.DropdownShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The laser page, opened from the laser icon of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class LaserPageTest {
    private Host host;

    @Before
    public void startWithLasers() {
        host = new Host();
        host.start();
        host.advertise("LA6000030001A"); // candy
        host.advertise("LA1000030002B"); // two lasers
        // The same type as the line above, but a different name, and Host gives it a new address,
        // so the laser count is 2.
        host.advertise("LA1000030002C");
        host.run(HomeTabTest.CYCLE);
    }

    @Test
    public void laserChoicesSendAreRestoredAndBackReturnsHome() {
        openLaserPage();
        ViewGroup icons = rows(view(R.id.rv_icons));
        // The page shows one icon for the laser type, counting both lasers.
        assertEquals(1, icons.getChildCount());
        assertEquals("2", Host.read(icons.getChildAt(0).findViewById(R.id.ctv_item), "textTopRight"));

        // Unchecking red sends MODE to target 1 with mode 1 and colour byte 0x06.
        view(R.id.cb_red).performClick();
        byte[] sent = lastSent(host);
        assertEquals(MODE, command(sent));
        assertEquals(1, numValue(sent));
        assertEquals(1, sent[5]);
        assertEquals(0x06, sent[6]);

        // Motor speeds go out as MOTOR: fast 2, slow 1, stop 0. Slow is picked again at the end,
        // so the restart check expects slow.
        view(R.id.rb_fast).performClick();
        sent = lastSent(host);
        assertEquals(MOTOR, command(sent));
        assertEquals(2, sent[5]);
        view(R.id.rb_slow).performClick();
        assertEquals(1, lastSent(host)[5]);
        view(R.id.rb_stop).performClick();
        assertEquals(0, lastSent(host)[5]);
        view(R.id.rb_slow).performClick();

        // Patterns share MODE byte 5: gradient 3, steady 1, flash 2. The colour byte keeps the
        // 0x06 left by unchecking red.
        view(R.id.rb_gradient).performClick();
        assertEquals(3, lastSent(host)[5]);
        view(R.id.rb_steady).performClick();
        assertEquals(1, lastSent(host)[5]);
        view(R.id.rb_flash).performClick();
        sent = lastSent(host);
        assertEquals(MODE, command(sent));
        assertEquals(2, sent[5]);
        assertEquals(0x06, sent[6]);

        // Show 4 of box 3 goes to target 1, where the home tab sends to 0xFFFF.
        pick(host, view(R.id.ds_show3), 4);
        sent = lastSent(host);
        assertEquals(SHOW, command(sent));
        assertEquals(1, numValue(sent));
        assertEquals(3, sent[5]);
        assertEquals(4, sent[6]);

        view(R.id.switchButton).performClick();
        assertEquals(0, lastSent(host)[5]);
        assertEquals(View.VISIBLE, view(R.id.alphaBtn).getVisibility());
        view(R.id.switchButton).performClick();
        assertEquals((byte) 255, lastSent(host)[5]);

        // Back returns to the home tab, and the laser views leave the frame.
        host.activity.onBackPressed();
        assertTrue(host.activity.findViewById(R.id.home_tab).isSelected());
        assertNotNull(view(R.id.ib_mode));
        assertNull(host.activity.findViewById(R.id.cb_red));

        // After the restart, red must still be unchecked, with slow, flash and show 4 selected.
        host.controller.pause().stop().destroy();
        host.start();
        openLaserPage();
        assertFalse(checked(R.id.cb_red));
        assertTrue(checked(R.id.cb_green));
        assertTrue(checked(R.id.cb_blue));
        assertTrue(checked(R.id.rb_slow));
        assertTrue(checked(R.id.rb_flash));
        assertEquals(4, ((DropdownShow) view(R.id.ds_show3)).getSelectPosition());
    }

    @Test
    public void theLastCheckedColourCannotBeUnchecked() {
        openLaserPage();
        // With red and green unchecked only blue remains: byte 6 is 0x04 and blue is disabled so
        // it cannot be unchecked, while red stays clickable.
        view(R.id.cb_red).performClick();
        view(R.id.cb_green).performClick();
        assertEquals(0x04, lastSent(host)[6]);
        assertFalse(view(R.id.cb_blue).isEnabled());
        assertTrue(view(R.id.cb_red).isEnabled());

        // Re-checking red gives 0x05 and enables blue again.
        view(R.id.cb_red).performClick();
        assertEquals(0x05, lastSent(host)[6]);
        assertTrue(view(R.id.cb_blue).isEnabled());
    }

    @Test
    public void theLaserCountFollowsLasersComingOnline() {
        openLaserPage();
        // A new laser name, then a status cycle so the recount reaches the open page.
        host.advertise("LA1000030002D");
        host.run(HomeTabTest.CYCLE);
        assertEquals("3", Host.read(rows(view(R.id.rv_icons)).getChildAt(0).findViewById(R.id.ctv_item), "textTopRight"));
    }

    private void openLaserPage() {
        ViewGroup icons = rows(view(R.id.rv_icons));
        // The laser icon is the last row of the home icons.
        icons.getChildAt(icons.getChildCount() - 1).performClick();
        assertNotNull(view(R.id.cb_red));
    }

    private boolean checked(int id) {
        return ((CompoundButton) view(id)).isChecked();
    }

    private View view(int id) {
        View view = host.activity.findViewById(R.id.center_frameLayout).findViewById(id);
        assertNotNull(view);
        return view;
    }
}
