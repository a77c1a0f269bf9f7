/*
 * Drives CenterActivity under Robolectric through a Host helper, switching Bluetooth or location,
 * answering permission requests and settings results, then checking which AlertDialog message
 * shows, whether the activity finishes, and whether the process exits. Whether the mesh was bound
 * is read from the MeshLibraryManager singleton: getInstance is null before binding and after
 * shutdown. A process exit is caught by exits, which briefly installs a SecurityManager whose
 * checkExit throws, so a System.exit call becomes an exception the test can see. Each test builds
 * its own Host, and some build a second one for a fresh start.
 */
package com.sydenor.ishowlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.sydenor.ishowlight.api.MeshLibraryManager;
import com.sydenor.ishowlight.data.BulkStatus;
import com.sydenor.ishowlight.ui.activities.CenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

/** The phone's switches and permission answers, and how the app prompts, binds the mesh and exits. */
@RunWith(RobolectricTestRunner.class)
public class SystemPromptsTest {

    /**
     * LIGHT is the name the tests advertise. NODE is the address passed to host.reply and read
     * back through getSelectSaves.
     */
    private static final String LIGHT = "LA6000030001A";
    private static final int NODE = 0x1A;

    @Test
    public void bluetoothTurnedOffWhileLightsAreListedPromptsAndOkExits() {
        Host host = new Host();
        CenterActivity activity = host.start();
        // No light listed yet: no prompt.
        switchBluetooth(host, false);
        // String.valueOf keeps a null message from breaking the comparison. All that is required
        // is that the latest dialog does not carry the exit prompt's text.
        assertNotEquals(activity.getString(R.string.hint_exit_warning0),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        switchBluetooth(host, true);
        // The light is advertised and given 1000 ms, so it is listed before Bluetooth goes off.
        host.advertise(LIGHT);
        host.run(1000);

        switchBluetooth(host, false);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_exit_warning0), shadowOf(prompt).getMessage().toString());
        // exits also idles the main looper, so an exit posted by the click counts too.
        assertTrue(exits(() -> prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAtBindTimeWarnsAndTurningItOnBindsTheMesh1500msLater() {
        Host host = new Host();
        // Bluetooth is off before start, so the check made at bind time already sees it off.
        host.setBluetooth(false);
        CenterActivity activity = host.start();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_exit_warning), shadowOf(warning).getMessage().toString());
        assertNull(MeshLibraryManager.getInstance());

        switchBluetooth(host, true);
        // The manager is still null after 1300 ms and present after a further 300 ms, so the bind
        // falls between the two steps.
        host.run(1300);
        assertNull(MeshLibraryManager.getInstance());
        host.run(300);
        assertNotNull(MeshLibraryManager.getInstance());
        assertTrue(activity.isProgressShow());

        // The warning raised at start outlives the bind: its OK button still ends the process.
        assertTrue(exits(() -> warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
    }

    @Test
    public void locationOffPromptsForSettingsAndBackWithLocationOnBinds() {
        Host host = new Host();
        // Location is off before start, so the first check prompts instead of binding.
        setLocation(host, false);
        CenterActivity activity = host.start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_for_gps), shadowOf(prompt).getMessage().toString());
        assertNull(MeshLibraryManager.getInstance());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        setLocation(host, true);
        // The result is RESULT_CANCELED, yet the mesh binds. The activity goes by the location
        // state on return, not by the result code; the second half of the next test shows the
        // opposite case.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // 1600 ms is past the point where the Bluetooth test first sees the manager.
        host.run(1600);
        assertNotNull(MeshLibraryManager.getInstance());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void locationPromptCancelAndBackWithLocationStillOffFinish() {
        Host host = new Host();
        setLocation(host, false);
        CenterActivity activity = host.start();
        // Cancel on the location prompt closes the activity without opening settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertTrue(activity.isFinishing());
        host.controller.pause().stop().destroy();

        Host again = new Host();
        setLocation(again, false);
        CenterActivity second = again.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        again.run(100);
        ShadowActivity.IntentForResult settings = shadowOf(second).getNextStartedActivityForResult();
        shadowOf(second).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        again.run(1600);
        assertTrue(second.isFinishing());
        assertNull(MeshLibraryManager.getInstance());
    }

    @Test
    public void refusedPermissionPromptsForSettingsOnlyWhenNeverAskedAgain() {
        Host host = new Host();
        // With both location permissions denied, the activity has to ask for them at start.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        CenterActivity activity = host.start();
        // After refusal, with no rationale to show, the activity treats it as "never ask again"
        // and offers the app's settings page.
        refuseLocation(host, activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_for_permissions), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI built from its package name.
        assertEquals("package:" + host.app.getPackageName(), settings.getDataString());
        assertFalse(activity.isFinishing());

        // Not "never ask again": the platform would show its rationale, the activity just closes.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_COARSE_LOCATION, true);
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        // A second start on the same Host; this time the rationale flags are set, so a refusal
        // just closes.
        CenterActivity second = host.start();
        refuseLocation(host, second);
        assertTrue(second.isFinishing());
        assertNull(MeshLibraryManager.getInstance());
    }

    @Test
    public void backOnTheHomeTabShutsTheMeshDownAndExits() throws InterruptedException {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise(LIGHT);
        host.run(1000);
        // The advertised light has become a connected bridge before back is pressed.
        assertFalse(host.service.getConnectedBridges().isEmpty());
        MeshLibraryManager manager = MeshLibraryManager.getInstance();

        assertTrue(exits(activity::onBackPressed));
        // The exit is caught, so the shutdown work queued alongside it is given 200 ms to finish.
        host.run(200);
        assertTrue(host.service.getConnectedBridges().isEmpty());
        assertTrue(activity.isFinishing());
        assertNull(MeshLibraryManager.getInstance());
        // The old manager has left the bus and its mesh thread has ended.
        assertThrows(IllegalArgumentException.class, () -> host.app.unregister(manager));
        // The manager is a Thread. join waits at most 2000 ms before isAlive is checked.
        manager.join(2000);
        assertFalse(manager.isAlive());
    }

    @Test
    public void meshAskingForBluetoothTakesLightsOfflineAndAsksTheSystem() {
        Host host = new Host();
        CenterActivity activity = host.start();
        host.advertise(LIGHT);
        // The reply to NODE brings its saved entry to ONLINE before Bluetooth is requested.
        host.reply(NODE, "0E4C4136000030000000");
        assertEquals(BulkStatus.ONLINE, host.app.getSelectSaves(NODE).getStatus());

        requestBluetooth(host);
        assertEquals(BulkStatus.OFFLINE, host.app.getSelectSaves(NODE).getStatus());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // After RESULT_OK, progress is not yet shown at 1300 ms and is shown by 1600 ms.
        host.run(1300);
        assertFalse(activity.isProgressShow());
        host.run(300);
        assertTrue(activity.isProgressShow());

        // Refused: Bluetooth stays off and the activity closes.
        requestBluetooth(host);
        // The adapter is switched off before the refusal arrives, matching a user who said no.
        host.setBluetooth(false);
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationTurnedOffWhileRunningWarnsAndEvenCancelExits() {
        Host host = new Host();
        CenterActivity activity = host.start();
        setLocation(host, false);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hint_exit_warning1), shadowOf(warning).getMessage().toString());
        // cancel, not a button click, still reaches System.exit.
        assertTrue(exits(warning::cancel));
    }

    private static void switchBluetooth(Host host, boolean on) {
        host.setBluetooth(on);
        // The activity hears of the change through this broadcast, so the adapter state and
        // EXTRA_STATE are set to agree.
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        host.run(100);
    }

    private static void setLocation(Host host, boolean on) {
        host.setLocation(on);
        host.run(100);
    }

    /** The user refuses the location permission the activity asked for. */
    private static void refuseLocation(Host host, CenterActivity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_DENIED per requested permission, passed back with the same request code
        // and names the activity used.
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        host.run(100);
    }

    /** The mesh service finds Bluetooth off: MESSAGE_REQUEST_BT (4). */
    private static void requestBluetooth(Host host) {
        // The service's private mHandler is read reflectively. The message is queued on it, and
        // run(100) delivers it.
        Message.obtain((Handler) Host.read(host.service, "mHandler"), 4).sendToTarget();
        host.run(100);
    }

    /** Runs the action with the main looper; true when it ends the process (caught here). */
    private static boolean exits(Runnable action) {
        // The previous manager is kept so that finally can put it back even when the action
        // throws.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here aborts System.exit before the JVM stops, and the stack unwinds to
                // the catch below.
                throw new ExitCalled();
            }
        });
        try {
            action.run();
            // Work the action posted to the main looper runs inside the guard, so an exit made
            // there is caught as well.
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        } catch (ExitCalled e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * A SecurityException subclass, so it is unchecked and can pass through Runnable.run; it is
     * told apart from any other security error by its type.
     */
    private static final class ExitCalled extends SecurityException {
    }
}
