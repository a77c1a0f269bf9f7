package com.sydenor.ishowlight;

import static com.sydenor.ishowlight.StartupStatusTest.CANDY;
import static com.sydenor.ishowlight.StartupStatusTest.CANDY_ID;
import static com.sydenor.ishowlight.StartupStatusTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydenor.ishowlight.data.BulkStatus;
import com.sydenor.ishowlight.data.CustomChild;
import com.sydenor.ishowlight.data.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rules by which MeshLibraryManager's handler and App read the lights' replies, each through a
 * connected CenterActivity with the replies handed in as the mesh hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class LightStatusRulesTest {

    private static final String POWER_OFF = "3200000000" + "0000000000";

    private Host connected() {
        Host host = new Host();
        host.start();
        host.advertise(CANDY);
        return host;
    }

    @Test
    public void powerOffWinsOverOtherPatternsAndLengthGroupOrHouseRepliesBringALightBack() {
        Host host = connected();
        DeviceModel light = host.app.getSelectSaves(CANDY_ID);

        host.reply(CANDY_ID, "3200060605" + "0000000000");   // char 1 '2' and "0606": power-off only
        assertEquals(BulkStatus.OFFLINE, light.getStatus());
        assertEquals(1, light.getDeviceLength());

        host.reply(CANDY_ID, "3100060605" + "0000000000");   // length
        assertEquals(BulkStatus.ONLINE, light.getStatus());
        host.reply(CANDY_ID, POWER_OFF);
        host.reply(CANDY_ID, "31000C04000000" + "000000");   // group
        assertEquals(BulkStatus.ONLINE, light.getStatus());
        host.reply(CANDY_ID, POWER_OFF);
        host.reply(CANDY_ID, "3130006441360000" + "0000");   // house
        assertEquals(BulkStatus.ONLINE, light.getStatus());

        // Replies from a node the app does not know change nothing.
        host.reply(0x55, "3100060605" + "0000000000");
        host.reply(0x55, "31000C04030000" + "000000");
        host.reply(0x55, POWER_OFF);
        assertEquals(1, host.app.getDevicesList().size());
        assertEquals(1, host.app.getCustomGroup()[3].getList().size());   // its placeholder only
    }

    @Test
    public void queryAndHouseRepliesAddNewLightsOfKnownTypesOnly() {
        Host host = connected();

        // Query: the password is chars 8-12, not the 16-20 handed to createNewDevice.
        host.reply(0x2B, "3E4C41" + "31" + "0000" + "20" + "00" + "5678");
        DeviceModel laser = host.app.getSelectSaves(0x2B);
        assertEquals("LA1000020002B", laser.getDeviceSTId());
        assertEquals(0x01, laser.getTypeId());
        assertEquals(0x20, laser.getBatchId());
        assertEquals("0000", laser.getDevicePassword());

        // House: type from chars 10-12, batch 2-4, group and string from the digits at 12 and 13.
        host.reply(0x3C, "3130006441" + "43" + "45" + "00" + "1234");
        DeviceModel tree = host.app.getSelectSaves(0x3C);
        assertEquals("LAC000030003C", tree.getDeviceSTId());
        assertEquals(0x800, tree.getTypeId());
        assertEquals(4, tree.getDeviceGroupNumber());
        assertEquals(5, tree.getDeviceStringNumber());
        assertEquals("1234", tree.getDevicePassword());

        host.reply(0x4D, "3130006441" + "30" + "45" + "00" + "0000");   // house, type '0'
        host.reply(0x4D, query('0', "0000"));                          // query, type '0'
        assertNull(host.app.getSelectSaves(0x4D));
    }

    @Test
    public void aGroupReplyUpdatesTheLightsEntryAndGroupsOutsideTheFiveAreIgnored() {
        Host host = connected();
        host.reply(CANDY_ID, "31000C04" + "02" + "01" + "01" + "000000");
        host.reply(CANDY_ID, "31000C04" + "02" + "04" + "07" + "000000");
        host.reply(CANDY_ID, "31000C04" + "05" + "01" + "01" + "000000");

        // Each of the five groups ends with a placeholder entry.
        List<CustomChild> group = host.app.getCustomGroup()[2].getList();
        assertEquals(2, group.size());
        assertEquals(CANDY, group.get(0).getDevice().getDeviceSTId());
        assertEquals(4, group.get(0).getModeIndex());
        assertEquals(7, group.get(0).getColorIndex());
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 2 ? 2 : 1, host.app.getCustomGroup()[i].getList().size());
        }
    }
}
