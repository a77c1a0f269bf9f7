package com.sydenor.ishowlight;

import static com.sydenor.ishowlight.HomeTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydenor.ishowlight.ui.activities.CenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The custom tab's group page. Packets are written "dest numValue cmd b5 b6 b7": destination and
 * numValue (bytes 2-3) in hex, the command nibbles of bytes 0 and 4, then payload bytes 5-7; for
 * customSet these are part, effect (mode) and duration (colour or group).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @After
    public void leaveTheApp() {
        Host.leave();
    }

    @Test
    public void groupButtonsRepliesAddRowDropDownsSaveApplyAndRemove() {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise("LA6000030001A");   // candy, batch 0x30
        host.advertise("LA7000031003C");   // rope, batch 0x31
        host.advertise("LA3000020002B");   // icicle, batch 0x20: too old for groups
        host.advertise("LA6000030004D");    // candy, batch 0x30
        host.run(2000);
        activity.findViewById(R.id.custom_tab).performClick();
        host.run(200);
        View list = activity.findViewById(R.id.rv_items);

        int from = host.service.getSentData().size();
        activity.findViewById(R.id.iv_group2).performClick();
        host.run(100);
        assertEquals(Arrays.asList("0000 FFFF 3C 04 00 02"), sent(host, from));
        host.reply(0x1A, "00000C04020305");   // candy is in group 2 with mode 3, colour 5
        host.run(200);
        assertEquals(Arrays.asList("Candy Cane 001A Sparkle Aqua", "Add a light"), rowTexts(list));

        // The add row lists the lights not in the group, batch 0x30 and up first.
        rows(list).getChildAt(1).findViewById(R.id.child_item_icon).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        ViewGroup lights = rows(popup.getContentView().findViewById(R.id.rv_config));
        assertEquals(Arrays.asList("Candy Cane", "Rope Light", "Icicle(2018)"),
                texts(lights, R.id.tv_uname));
        lights.getChildAt(2).findViewById(R.id.tv_add).performClick();
        assertEquals(host.app.getString(R.string.hint_custom_support), ShadowToast.getTextOfLatestToast());
        host.reply(0x4D, "0200");   // that candy powers off
        lights.getChildAt(0).findViewById(R.id.tv_add).performClick();
        assertEquals(host.app.getString(R.string.hint_device_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        from = host.service.getSentData().size();
        lights.getChildAt(1).findViewById(R.id.tv_add).performClick();
        host.run(100);
        assertEquals(Arrays.asList("003C 0040 3C 00 01 02"), sent(host, from));
        host.run(200);
        assertEquals(Arrays.asList("003C 0040 3C 00 01 02", "003C 0040 3C 07 01 00"), sent(host, from));
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("Candy Cane 001A Sparkle Aqua", "Rope Light 003C Steady Red", "Add a light"),
                rowTexts(list));

        from = host.service.getSentData().size();
        View rope = rows(list).getChildAt(1);
        pick(host, rope.findViewById(R.id.db_mode), 2);
        pick(host, rope.findViewById(R.id.db_color), 3);
        rope.findViewById(R.id.tv_code).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        activity.findViewById(R.id.tv_apply).performClick();
        rows(list).getChildAt(0).findViewById(R.id.child_item_icon).performClick();
        host.run(100);
        assertEquals(Arrays.asList(
                "003C 0040 3C 07 02 00",   // mode Blink
                "003C 0040 3C 07 02 03",   // colour Orange
                "003C 0040 3C 02 00 00",   // locate
                "0000 FFFE 3C 03 00 02",   // save
                "0000 FFFE 3C 01 00 02",   // apply
                "001A 0020 3C 00 00 02"),  // remove the candy
                sent(host, from));
        assertEquals(Arrays.asList("Rope Light 003C Blink Orange", "Add a light"), rowTexts(list));
    }

    @Test
    public void groupRepliesFillTheirOwnGroupBeforeTheAddRowAndRowsKeepTheirIndexes() {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise("LA6000030001A");
        host.advertise("LA7000031003C");
        host.run(2000);
        activity.findViewById(R.id.custom_tab).performClick();
        host.run(200);
        View list = activity.findViewById(R.id.rv_items);

        host.reply(0x1A, "00000C04000102");
        host.reply(0x3C, "00000C04010000");   // group 1, not shown
        host.reply(0x3C, "00000C04050000");   // no group 5
        host.reply(0x1A, "00000C04000203");   // the same light again, other mode and colour
        host.run(200);
        assertEquals(Arrays.asList("Candy Cane 001A Blink Orange", "Add a light"), rowTexts(list));
        host.reply(0x3C, "00000C04000000");
        host.run(200);
        assertEquals(Arrays.asList("Candy Cane 001A Blink Orange", "Rope Light 003C Close Red", "Add a light"),
                rowTexts(list));

        // After the first row goes, the second is first and its remove icon removes it.
        int from = host.service.getSentData().size();
        rows(list).getChildAt(0).findViewById(R.id.child_item_icon).performClick();
        rows(list).getChildAt(0).findViewById(R.id.child_item_icon).performClick();
        host.run(100);
        assertEquals(Arrays.asList("001A 0020 3C 00 00 00", "003C 0040 3C 00 00 00"), sent(host, from));
        assertEquals(Arrays.asList("Add a light"), rowTexts(list));

        // Choosing group 1 empties the rows its reply filled and asks the lights again.
        activity.findViewById(R.id.iv_group1).performClick();
        host.run(100);
        assertEquals(Arrays.asList("Add a light"), rowTexts(list));
    }

    @Test
    public void helpShowsTheGroupPictureOnTheGroupTabAndTheChasingPictureOnTheChasingTabs() {
        Host host = new Host();
        CenterActivity activity = host.start();
        activity.findViewById(R.id.custom_tab).performClick();
        host.run(200);

        assertTrue(helpPicture(host, activity).endsWith("/" + R.mipmap.help_group));
        activity.findViewById(R.id.chasing_tab).performClick();
        host.run(200);
        assertTrue(helpPicture(host, activity).endsWith("/" + R.mipmap.help_chasing));
        activity.findViewById(R.id.chasing_tab1).performClick();
        host.run(200);
        assertTrue(helpPicture(host, activity).endsWith("/" + R.mipmap.help_chasing));
    }

    /** Taps the question mark and returns the picture the help dialog shows. */
    private static String helpPicture(Host host, CenterActivity activity) {
        activity.findViewById(R.id.iv_question).performClick();
        host.run(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View picture = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
        return String.valueOf(Host.read(picture, "uri"));
    }

    /** Opens a drop-down and taps the entry at position in its popup list. */
    static void pick(Host host, View dropdown, int position) {
        dropdown.performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        rows(popup.getContentView().findViewById(R.id.rv_config)).getChildAt(position).performClick();
        assertFalse(popup.isShowing());
        host.run(50);
    }

    static List<String> texts(ViewGroup rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Each group row as "name id-tail mode colour", the add row as its name. */
    private static List<String> rowTexts(View list) {
        List<String> texts = new ArrayList<>();
        ViewGroup rows = rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_code)).getText();
            if (row.findViewById(R.id.db_mode).getVisibility() == View.VISIBLE) {
                text += " " + ((TextView) row.findViewById(R.id.db_mode).findViewById(R.id.tv_item)).getText()
                        + " " + ((TextView) row.findViewById(R.id.db_color).findViewById(R.id.tv_item)).getText();
            }
            texts.add(text.trim());
        }
        return texts;
    }

    /** The customSet and setStripes packets sent from index from on, as the class comment writes them. */
    static List<String> sent(Host host, int from) {
        List<Pair<Integer, byte[]>> all = host.service.getSentData();
        List<String> packets = new ArrayList<>();
        for (Pair<Integer, byte[]> p : all.subList(from, all.size())) {
            byte[] b = p.second;
            int command = b[4] & 0x0f;
            if ((b[0] & 0x0f) == 0x03 && (command == 0x0c || command == 0x06)) {
                packets.add(String.format("%04X %02X%02X %X%X %02X %02X %02X", p.first, b[2], b[3],
                        b[0] & 0x0f, command, b[5], b[6], b[7]));
            }
        }
        return packets;
    }
}
