/*
 * Starts the app through Host and checks that the home tab is selected and the icon list is shown.
 * It then has one light advertise and checks the saved device the app built from that advert.
 */
package com.sydenor.ishowlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sydenor.ishowlight.data.DeviceModel;
import com.sydenor.ishowlight.ui.activities.CenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeTabShowsAndAnAdvertListsItsLight() {
        Host host = new Host();
        CenterActivity activity = host.start();
        assertTrue(activity.findViewById(R.id.home_tab).isSelected());
        assertNotNull(activity.findViewById(R.id.center_frameLayout).findViewById(R.id.rv_icons));

        host.advertise("LA6000030001A");
        // The two seconds of run time come before the lookup, so the advert has been handled when
        // the 0x1A entry is read back.
        host.run(2000);

        DeviceModel light = host.app.getSelectSaves(0x1A);
        assertEquals("LA6000030001A", light.getDeviceSTId());
        assertEquals(0x20, light.getTypeId());
    }
}
