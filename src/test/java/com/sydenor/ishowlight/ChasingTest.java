package com.sydenor.ishowlight;

import static com.sydenor.ishowlight.GroupTest.pick;
import static com.sydenor.ishowlight.HomeTabTest.rows;
import static com.sydenor.ishowlight.GroupTest.sent;
import static com.sydenor.ishowlight.GroupTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sydenor.ishowlight.ui.activities.CenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The custom tab's two chasing pages; packets are written as GroupTest's comment says, for
 * setStripes "dest numValue 36 command value1 value2".
 */
@RunWith(RobolectricTestRunner.class)
public class ChasingTest {

    @After
    public void leaveTheApp() {
        Host.leave();
    }

    @Test
    public void chasingNewLightsPickersToggleLocateSortTestAndLengthQuery() throws InterruptedException {
        Host host = new Host();
        CenterActivity activity = host.start();
        openChasingPage(host, R.id.chasing_tab);
        // The user looks at the group tab for a while and comes back.
        activity.findViewById(R.id.group_tab).performClick();
        Thread.sleep(1000);
        activity.findViewById(R.id.chasing_tab).performClick();
        host.run(200);
        View list = activity.findViewById(R.id.rv_stripes);
        assertEquals(Arrays.asList("C6 Lights", "C9 Lights", "G40 Lights", "Icicle"), texts(rows(list), R.id.tv_products));

        host.reply(0x3C, "000006061E");   // lengths 30, 20 and 5
        host.reply(0x2B, "0000060614");
        host.reply(0x4D, "0000060605");
        int from = host.service.getSentData().size();
        pick(host, rows(list).getChildAt(0).findViewById(R.id.db_group), 1);
        pick(host, rows(list).getChildAt(0).findViewById(R.id.db_order), 2);
        pick(host, rows(list).getChildAt(1).findViewById(R.id.db_group), 1);
        pick(host, rows(list).getChildAt(1).findViewById(R.id.db_order), 1);
        pick(host, rows(list).getChildAt(2).findViewById(R.id.db_group), 1);
        pick(host, rows(list).getChildAt(2).findViewById(R.id.db_order), 3);
        activity.findViewById(R.id.tv_group).performClick();
        assertEquals(Arrays.asList("C9 Lights", "C6 Lights", "G40 Lights", "Icicle"), texts(rows(list), R.id.tv_products));
        rows(list).getChildAt(0).findViewById(R.id.iv_direction).performClick();
        rows(list).getChildAt(0).findViewById(R.id.iv_direction).performClick();
        rows(list).getChildAt(0).findViewById(R.id.iv_location).performClick();
        host.run(50);
        assertEquals(Arrays.asList(
                "003C 0100 36 03 00 01", "003C 0100 36 03 02 01",   // C6: group 1, order 2
                "002B 0080 36 03 00 01", "002B 0080 36 03 01 01",   // C9: group 1, order 1
                "004D 0200 36 03 00 01", "004D 0200 36 03 03 01",   // G40: group 1, order 3
                "002B 0080 36 05 01 00", "002B 0080 36 05 00 00",   // C9 direction on, off
                "002B 0080 36 02 00 00"),                           // C9 locate
                sent(host, from));

        // Test: lengths (total 55 = 0x37, offsets 50, 20, 0) from the last light to the first,
        // then the group's test, 250 ms apart under a progress dialog that ignores row taps.
        activity.findViewById(R.id.tv_products).performClick();
        from = host.service.getSentData().size();
        activity.findViewById(R.id.tv_test).performClick();
        host.run(100);
        assertEquals(Arrays.asList("004D 0384 36 07 37 32"), sent(host, from));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        rows(list).getChildAt(0).findViewById(R.id.iv_location).performClick();
        host.run(1000);
        assertEquals(Arrays.asList("004D 0384 36 07 37 32", "003C 0384 36 07 37 14",
                "002B 0384 36 07 37 00", "0000 0384 36 01 03 01"), sent(host, from));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.iv_chase1).performClick();
        assertEquals(Arrays.asList("Rope Light"), texts(rows(list), R.id.tv_products));
        assertTrue(waitFor(host, "0000 0040 36 06 00 00"));
    }

    @Test
    public void chasingSaveSplitsGroupsOrdersEachAndLeavesGroupZeroLast() {
        Host host = new Host();
        CenterActivity activity = host.start();
        openChasingPage(host, R.id.chasing_tab);
        View list = activity.findViewById(R.id.rv_stripes);
        host.reply(0x3C, "000006061E");   // lengths 30, 20 and 10
        host.reply(0x2B, "0000060614");
        host.reply(0x4D, "000006060A");
        // Rows by name: C6, C9, G40, Icicle.
        pick(host, rows(list).getChildAt(0).findViewById(R.id.db_group), 1);
        pick(host, rows(list).getChildAt(0).findViewById(R.id.db_order), 2);
        pick(host, rows(list).getChildAt(1).findViewById(R.id.db_group), 1);
        pick(host, rows(list).getChildAt(1).findViewById(R.id.db_order), 1);
        pick(host, rows(list).getChildAt(2).findViewById(R.id.db_group), 2);
        pick(host, rows(list).getChildAt(2).findViewById(R.id.db_order), 1);
        pick(host, rows(list).getChildAt(3).findViewById(R.id.db_order), 1);   // no group: left out

        int from = host.service.getSentData().size();
        activity.findViewById(R.id.tv_save).performClick();
        host.run(2000);
        assertEquals(Arrays.asList(
                "003C 0384 36 07 32 14", "002B 0384 36 07 32 00", "0000 0384 36 04 02 01",
                "004D 0384 36 07 0A 00", "0000 0384 36 04 01 02"),
                sent(host, from));

        activity.findViewById(R.id.tv_order).performClick();
        assertEquals(Arrays.asList("C9 Lights", "C6 Lights", "G40 Lights", "Icicle"), texts(rows(list), R.id.tv_products));
    }

    @Test
    public void chasingOldLightsOrderToggleLocateSortTestSaveAndLengthQuery() throws InterruptedException {
        Host host = new Host();
        CenterActivity activity = host.start();
        openChasingPage(host, R.id.chasing_tab1);
        View list = activity.findViewById(R.id.rv_stripes);
        assertEquals(Arrays.asList("C9 Lights(2018)", "Icicle(2018)"), texts(rows(list), R.id.tv_products));

        int from = host.service.getSentData().size();
        pick(host, rows(list).getChildAt(0).findViewById(R.id.db_order), 2);
        pick(host, rows(list).getChildAt(1).findViewById(R.id.db_order), 1);
        activity.findViewById(R.id.tv_order).performClick();
        assertEquals(Arrays.asList("Icicle(2018)", "C9 Lights(2018)"), texts(rows(list), R.id.tv_products));
        rows(list).getChildAt(0).findViewById(R.id.iv_direction).performClick();
        rows(list).getChildAt(0).findViewById(R.id.iv_location).performClick();
        activity.findViewById(R.id.tv_test).performClick();
        host.run(50);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.tv_save).performClick();
        host.run(50);
        assertEquals(Arrays.asList(
                "006B 0080 36 03 02 00",   // C9 order 2
                "006D 0004 36 03 01 00",   // icicle order 1
                "006D 0004 36 05 01 00",   // icicle direction
                "006D 0004 36 02 00 00",   // icicle locate
                "0000 0384 36 01 02 00",   // test up to order 2
                "0000 0384 36 04 02 00"),  // save
                sent(host, from));

        activity.findViewById(R.id.iv_chase1).performClick();
        assertEquals(Arrays.asList("Rope Light(2018)"), texts(rows(list), R.id.tv_products));
        assertTrue(waitFor(host, "0000 0040 36 06 00 00"));
    }

    @Test
    public void chasingOldTestAndSaveSendTheHighestOrderAsOneByte() {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise("LA9000020006E");   // C6, batch 0x20
        for (int id = 0x70; id < 0x7F; id++) {
            host.advertise(String.format("LA7000010%04X", id));   // 15 more old rope lights
        }
        openChasingPage(host, R.id.chasing_tab1);
        View list = activity.findViewById(R.id.rv_stripes);
        // Rows by name: C6, C9, icicle; the highest order is on the first.
        pick(host, rows(list).getChildAt(0).findViewById(R.id.db_order), 3);
        pick(host, rows(list).getChildAt(1).findViewById(R.id.db_order), 1);
        pick(host, rows(list).getChildAt(2).findViewById(R.id.db_order), 2);
        int from = host.service.getSentData().size();
        activity.findViewById(R.id.tv_test).performClick();
        host.run(50);
        assertEquals(Arrays.asList("0000 0384 36 01 03 00"), sent(host, from));

        activity.findViewById(R.id.iv_chase1).performClick();
        host.run(50);
        assertEquals(16, rows(list).getChildCount());
        from = host.service.getSentData().size();
        pick(host, rows(list).getChildAt(15).findViewById(R.id.db_order), 16);   // 006C, advertised last
        activity.findViewById(R.id.tv_save).performClick();
        host.run(50);
        assertEquals(Arrays.asList("006C 0040 36 03 10 00", "0000 0040 36 04 10 00"), sent(host, from));
    }

    @Test
    public void chasingOrderPickersOfferTheNewCountWhenLightsJoin() {
        Host host = new Host();
        CenterActivity activity = host.start();
        openChasingPage(host, R.id.chasing_tab);
        host.advertise("LA3000030008C");   // a second icicle; the rope page and back show five rows
        activity.findViewById(R.id.iv_chase1).performClick();
        activity.findViewById(R.id.iv_chase0).performClick();
        int from = host.service.getSentData().size();
        pick(host, rows(activity.findViewById(R.id.rv_stripes)).getChildAt(0).findViewById(R.id.db_order), 5);

        activity.findViewById(R.id.chasing_tab1).performClick();
        host.run(200);
        host.advertise("LA9000020009E");   // an old C6: three rows on the old page
        activity.findViewById(R.id.iv_chase1).performClick();
        activity.findViewById(R.id.iv_chase0).performClick();
        View list = activity.findViewById(R.id.rv_stripes);
        pick(host, rows(list).getChildAt(0).findViewById(R.id.db_order), 3);
        assertEquals(Arrays.asList("C6 Lights(2018)", "C9 Lights(2018)", "Icicle(2018)"), texts(rows(list), R.id.tv_products));
        assertEquals(Arrays.asList("003C 0100 36 03 05 00", "009E 0100 36 03 03 00"), sent(host, from));
    }

    /**
     * Advertises chasing lights of types 0x04, 0x80, 0x100 and 0x200, a rope light, a candy, and
     * older ones, then opens the custom tab's chasing page with this tab id.
     */
    private static void openChasingPage(Host host, int tab) {
        host.advertise("LA3000030001A");   // icicle 0x04
        host.advertise("LA8000030002B");   // C9 0x80
        host.advertise("LA9000030003C");   // C6 0x100
        host.advertise("LAA000031004D");   // G40 0x200
        host.advertise("LA7000030005E");   // rope 0x40
        host.advertise("LA6000030007A");   // candy: no chasing
        host.advertise("LA8000020006B");   // C9, batch 0x20
        host.advertise("LA300002F006D");   // icicle, batch 0x2F
        host.advertise("LA7000010006C");   // rope, batch 0x10
        host.run(2000);
        host.activity.findViewById(R.id.custom_tab).performClick();
        host.run(200);
        host.activity.findViewById(tab).performClick();
        host.run(200);
    }

    /**
     * Lets the app run, in real time as its 750 ms ticker thread does, until the packet goes out
     * (the 20th tick comes within 15 s).
     */
    private static boolean waitFor(Host host, String packet) throws InterruptedException {
        int from = host.service.getSentData().size();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200);
            host.run(50);
            List<String> packets = sent(host, from);
            if (packets.contains(packet)) {
                return true;
            }
        }
        return false;
    }
}
