/*
 * Serves a fixed JSON answer from a local HttpServer, points the app at it through the
 * appupdater.url system property, starts CenterActivity, and waits for its update-check thread
 * before looking at the update dialogs. lastUpdateDialog returns the last shown updateDialog, and
 * tests compare instances to tell one start's dialog from the next. tearDown stops the server and
 * clears the property, so no test reaches a previous test's store.
 */
package com.sydenor.ishowlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydenor.ishowlight.ui.activities.CenterActivity;
import com.sydenor.ishowlight.ui.widget.updateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The store's answer is served from this machine; the update dialog of CenterActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    /**
     * Set by serve. It stays null when a test never serves, which tearDown allows for.
     */
    private HttpServer store;

    @After
    public void tearDown() {
        if (store != null) {
            store.stop(0);
        }
        System.clearProperty("appupdater.url");
    }

    @Test
    public void newerVersionShowsNotesAndOkOpensTheDownloadAddress() throws Exception {
        // The dialog text is built as "Version 1.2 is available.\n" followed by releaseNotes.
        serve("{\"latestVersion\":\"1.2\",\"latestVersionCode\":3,\"releaseNotes\":\"Faster shows\","
                + "\"url\":\"http://127.0.0.1/ishowlight.apk\"}");
        Host host = new Host();
        CenterActivity activity = startAndAwaitCheck(host);

        Dialog dialog = lastUpdateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.2 is available.\nFaster shows",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        dialog.findViewById(R.id.btn_ok).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/ishowlight.apk", opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesAndNeverAskAgainIsStoredAndKeepsLaterStartsQuiet() throws Exception {
        // No versionCode and empty notes; 1.0.1 still produces a dialog, while 0.9 in the test
        // below does not.
        serve("{\"latestVersion\":\"1.0.1\",\"releaseNotes\":\"\",\"url\":\"http://127.0.0.1/a.apk\"}");
        Host host = new Host();
        CenterActivity activity = startAndAwaitCheck(host);
        Dialog first = lastUpdateDialog();
        first.findViewById(R.id.btn_cancel).performClick();
        assertFalse(first.isShowing());
        // Cancel only dismisses: no download activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        startAndAwaitCheck(new Host());
        Dialog second = lastUpdateDialog();
        // Each start builds a new dialog instance, so the reference check tells this start's
        // dialog from the first.
        assertTrue(second != first && second.isShowing());
        ((CheckBox) second.findViewById(R.id.cb_is_never)).performClick();
        assertFalse(second.isShowing());
        assertTrue(host.app.getSetting("isNeverAskAgain"));

        startAndAwaitCheck(new Host());
        // The third start adds no update dialog, so the latest one is still the second.
        assertTrue(lastUpdateDialog() == second);
    }

    @Test
    public void noDialogWithoutANewerVersionAnAddressOrAStore() throws Exception {
        // An older version, no download address.
        for (String answer : new String[]{
                "{\"latestVersion\":\"0.9\",\"url\":\"http://127.0.0.1/a.apk\"}",
                "{\"latestVersion\":\"2.0\"}"}) {
            serve(answer);
            startAndAwaitCheck(new Host());
            // No assertion runs inside the loop. The assertNull at the end covers these starts
            // too, since lastUpdateDialog scans every dialog shown so far.
            store.stop(0);
        }
        // No store at all.
        System.clearProperty("appupdater.url");
        startAndAwaitCheck(new Host());
        assertNull(lastUpdateDialog());
    }

    private static Dialog lastUpdateDialog() {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last matching dialog wins, so the result is the one shown most recently.
            if (dialog instanceof updateDialog) {
                last = dialog;
            }
        }
        return last;
    }

    private void serve(String answer) throws IOException {
        // Port 0 lets the system pick a free port, which the property below then carries.
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/latest", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The exact body length is sent as Content-Length, and the try block closes the body
            // to end the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        store.start();
        System.setProperty("appupdater.url", "http://127.0.0.1:" + store.getAddress().getPort() + "/latest");
    }

    /** Starts the app and waits until the store's answer has reached the activity. */
    private static CenterActivity startAndAwaitCheck(Host host) throws Exception {
        CenterActivity activity = host.start();
        // Reads the activity's private appUpdaterUtils, then its mThread, reflectively.
        Thread check = (Thread) Host.read(Host.read(activity, "appUpdaterUtils"), "mThread");
        // Waits at most 15 s, then carries on even if the check has not ended.
        check.join(15000);
        // The answer is handed to the main looper, so it needs a run before the dialog exists.
        host.run(100);
        return activity;
    }
}
