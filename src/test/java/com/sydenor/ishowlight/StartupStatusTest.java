package com.sydenor.ishowlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydenor.ishowlight.data.BulkStatus;
import com.sydenor.ishowlight.data.CustomChild;
import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.widget.IconNumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up and connection, light status from replies, and ageing to offline, each run through
 * CenterActivity as a user starts it, with the host playing the radio and the lights.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupStatusTest {

    static final String CANDY = "LA6000030001A";   // node 0x1A, password 0000 (the app's)
    static final int CANDY_ID = 0x1A;
    static final int LASER_ID = 0x2B;

    @Test
    public void startUpConnectsTheFirstValidAdvertAndRunsTheDetectionCycle() {
        Host host = new Host();
        CenterActivity activity = host.start();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(Host.read(host.service, "mHandler"));

        host.advertise("LAD000030003C");           // type character D: not a light of the app
        assertTrue(host.app.getDevicesList().isEmpty());
        assertTrue(host.service.getConnectedBridges().isEmpty());

        host.advertise("LA6123430001A");           // candy with password 1234: becomes the bridge
        assertEquals(1, host.service.getConnectedBridges().size());
        assertEquals("686868", Host.read(host.service, "mPassPhrase"));

        host.run(3500);                            // steps 1-3: nothing sent
        assertEquals(0, host.service.getSentData().size());
        host.run(1000);                            // step 4: select to all
        assertSelect(host.service.getSentData().get(0));
        host.run(1000);                            // step 5: query to all
        assertQuery(host.service.getSentData().get(1));
        host.run(18000);                           // the rest of the 20-step cycle
        assertEquals(2, host.service.getSentData().size());
        host.run(1000);                            // step 24 = 4 of the next cycle
        assertSelect(host.service.getSentData().get(2));

        // No light holds the app's password yet: the loading dialog stays until one does.
        assertTrue(loading.isShowing());
        host.reply(CANDY_ID, query('6', "0000"));
        host.run(1000);
        assertFalse(loading.isShowing());
        assertEquals("1", homeCounts(activity).get(activity.getString(R.string.str_candy)));
    }

    @Test
    public void repliesSetLightStatusAndRefreshTheVisibleLists() {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise(CANDY);
        host.reply(LASER_ID, query('1', "0000"));  // adds a laser
        host.reply(0x3C, query('D', "0000"));      // unknown type character: adds nothing
        assertEquals(2, host.app.getDevicesList().size());
        host.run(4000);                            // step 3 refreshes the home counts
        String candy = activity.getString(R.string.str_candy);
        String laser = activity.getString(R.string.str_laser);
        assertEquals("1", homeCounts(activity).get(candy));
        assertEquals("1", homeCounts(activity).get(laser));

        host.reply(CANDY_ID, "3130006441362300" + "0000");     // house: brightness 0x64, group 2, string 3
        DeviceModel candyLight = host.app.getSelectSaves(CANDY_ID);
        assertEquals(0x64, Host.read(candyLight, "brightness"));   // nothing reads it back
        assertEquals(2, candyLight.getDeviceGroupNumber());
        assertEquals(3, candyLight.getDeviceStringNumber());
        host.reply(CANDY_ID, "3100060605" + "0000000000");     // length 5
        assertEquals(5, candyLight.getDeviceLength());
        host.reply(CANDY_ID, "31000C04010305" + "000000");     // custom group 2 (index 1), mode 3, colour 5
        CustomChild child = host.app.getCustomGroup()[1].getList().get(0);
        assertSame(candyLight, child.getDevice());
        assertEquals(3, child.getModeIndex());
        assertEquals(5, child.getColorIndex());

        host.reply(LASER_ID, query('1', "1234"));  // new password: leaves the home counts at once
        assertFalse(homeCounts(activity).containsKey(laser));

        activity.findViewById(R.id.device_tab).performClick();
        host.run(100);
        assertEquals(Collections.singletonList("001A"), deviceRows(activity));
        host.reply(LASER_ID, query('1', "0000"));  // back to the app's password: listed at once
        assertEquals(Arrays.asList("001A", "002B"), deviceRows(activity));
        host.reply(CANDY_ID, "3200000000" + "0000000000");     // power-off
        assertEquals(BulkStatus.OFFLINE, candyLight.getStatus());
        assertEquals(Collections.singletonList("002B"), deviceRows(activity));
    }

    @Test
    public void aSilentLightAgesToOfflineOneStepACycleAndAReplyBringsItBack() {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise(CANDY);
        DeviceModel light = host.app.getSelectSaves(CANDY_ID);
        String candy = activity.getString(R.string.str_candy);
        assertEquals(BulkStatus.ONLINE, light.getStatus());

        host.run(3500);                            // step 3
        assertEquals(BulkStatus.WAIT2, light.getStatus());
        assertEquals("1", homeCounts(activity).get(candy));
        host.run(20000);                           // step 23
        assertEquals(BulkStatus.WAIT1, light.getStatus());
        assertEquals("1", homeCounts(activity).get(candy));
        host.run(20000);                           // step 43
        assertEquals(BulkStatus.OFFLINE, light.getStatus());
        assertFalse(homeCounts(activity).containsKey(candy));

        activity.findViewById(R.id.device_tab).performClick();
        host.run(100);
        assertTrue(deviceRows(activity).isEmpty());
        host.reply(CANDY_ID, query('6', "0000"));
        assertEquals(BulkStatus.ONLINE, light.getStatus());
        assertEquals(Collections.singletonList("001A"), deviceRows(activity));
    }

    @Test
    public void onlyLaNamesWithTypeOneToCAreTakenAndOnlyTheFirstBecomesTheBridge() {
        Host host = new Host();
        host.start();
        host.advertise("LA0000030003C");           // type character 0
        host.advertise("LB6000030004D");           // not "LA"
        assertTrue(host.app.getDevicesList().isEmpty());
        assertTrue(host.service.getConnectedBridges().isEmpty());

        host.advertise("la7000030002b");           // lower case is read upper case
        host.advertise(CANDY);
        assertEquals(1, host.service.getConnectedBridges().size());
        assertEquals(0x40, host.app.getSelectSaves("LA7000030002B").getTypeId());
        assertEquals(0x20, host.app.getSelectSaves(CANDY).getTypeId());

        // Only the prefix is no light; a record that can't be read leaves the device's own name.
        host.advertise("LA");
        host.advertise("LA6000030005E", new byte[]{2, 1, 6, (byte) 0x80, (byte) 0xFF, 1});   // length above 127
        host.advertise("LA6000030006F", new byte[]{2, 1, 6, 5});                      // no type after it
        assertEquals(4, host.app.getDevicesList().size());
        assertEquals(0x20, host.app.getSelectSaves("LA6000030006F").getTypeId());
    }

    @Test
    public void pausingStopsTheCycleAndResumingRefreshesSelectsAndQueriesWithinSeconds() {
        Host host = new Host();
        host.start();
        host.advertise(CANDY);
        DeviceModel light = host.app.getSelectSaves(CANDY_ID);
        host.run(5500);
        assertEquals(2, host.service.getSentData().size());
        assertEquals(BulkStatus.WAIT2, light.getStatus());

        host.controller.pause();
        host.run(60000);
        assertEquals(2, host.service.getSentData().size());
        assertEquals(BulkStatus.WAIT2, light.getStatus());

        host.controller.resume();
        host.run(1500);                            // resume sets the count to 2: step 3 next
        assertEquals(BulkStatus.WAIT1, light.getStatus());
        host.run(1000);
        assertSelect(host.service.getSentData().get(2));
        host.run(1000);
        assertQuery(host.service.getSentData().get(3));
    }

    @Test
    public void losingTheBridgeTakesLightsOfflineAndStopsTheCycleUntilAnAdvertReconnects() {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise(CANDY);
        host.run(5500);
        assertEquals(2, host.service.getSentData().size());

        host.service.disconnectAllBridges();       // the radio loses the bridge
        host.run(100);
        assertEquals(BulkStatus.OFFLINE, host.app.getSelectSaves(CANDY_ID).getStatus());
        assertFalse(homeCounts(activity).containsKey(activity.getString(R.string.str_candy)));
        host.run(20000);                           // steps 24 and 25 send nothing
        assertEquals(2, host.service.getSentData().size());

        host.advertise(CANDY);
        assertEquals(1, host.service.getConnectedBridges().size());
        host.run(20000);                           // steps 44 and 45
        assertSelect(host.service.getSentData().get(2));
        assertQuery(host.service.getSentData().get(3));
    }

    // --- helpers ---

    /** A query reply as a light sends it: chars 1-5 "E4C41", type character, password, batch 0x30. */
    static String query(char type, String password) {
        return "3E4C41" + String.format("%02X", (int) type) + password + "30" + "00" + "0000";
    }

    /** Select: command nibble E, to all (destination 0, numValue 0xFFFF). */
    static void assertSelect(Pair<Integer, byte[]> packet) {
        assertEquals(0, (int) packet.first);
        assertEquals(0x0E, packet.second[0] & 0x0F);
        assertEquals(0xFFFF, ((packet.second[2] & 0xFF) << 8) | (packet.second[3] & 0xFF));
    }

    /** Query status: command nibble 3 with 2 in byte 4, to all. */
    static void assertQuery(Pair<Integer, byte[]> packet) {
        assertEquals(0, (int) packet.first);
        assertEquals(0x03, packet.second[0] & 0x0F);
        assertEquals(0x02, packet.second[4] & 0x0F);
        assertEquals(0xFFFF, ((packet.second[2] & 0xFF) << 8) | (packet.second[3] & 0xFF));
    }

    /** The home tab's type rows as shown: label to badge text ("" for no badge). */
    static Map<String, String> homeCounts(CenterActivity activity) {
        Map<String, String> counts = new LinkedHashMap<>();
        for (View row : descendants(activity.findViewById(R.id.rv_icons))) {
            if (row instanceof IconNumberView) {
                counts.put((String) Host.read(row, "textBottom"), (String) Host.read(row, "textTopRight"));
            }
        }
        return counts;
    }

    /** The device tab's rows (id tails) as shown; checks the count above the list agrees. */
    static List<String> deviceRows(CenterActivity activity) {
        List<String> rows = new ArrayList<>();
        for (View view : descendants(activity.findViewById(R.id.rv_devices))) {
            if (view.getId() == R.id.tv_code) {
                rows.add(((TextView) view).getText().toString());
            }
        }
        assertEquals(String.valueOf(rows.size()), ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        return rows;
    }

    static List<View> descendants(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(descendants(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }
}
