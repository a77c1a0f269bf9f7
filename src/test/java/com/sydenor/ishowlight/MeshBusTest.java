/*
 * Checks the request and reply path between App's event bus, MeshLibraryManager and the mesh
 * service. Tests post MeshRequestEvent bundles on the bus, then read the service's private fields,
 * or the manager's mRequestIds map, to see what arrived. Replies are faked by sending messages
 * carrying a MESHREQUESTID straight to the service's handler. The manager is expected to swap that
 * id back to the caller's INTERNALREQUESTID and post a MeshResponseEvent, which onResponse
 * collects because setUp registers the test on the bus.
 */
package com.sydenor.ishowlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.squareup.otto.Subscribe;
import com.sydenor.ishowlight.api.MeshLibraryManager;
import com.sydenor.ishowlight.events.MeshRequestEvent;
import com.sydenor.ishowlight.events.MeshRequestEvent.RequestEvent;
import com.sydenor.ishowlight.events.MeshResponseEvent;
import com.sydenor.ishowlight.events.MeshResponseEvent.ResponseEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Requests posted on App's bus reach the mesh service; its replies come back with the caller's id. */
@RunWith(RobolectricTestRunner.class)
public class MeshBusTest {

    /**
     * Message codes that the service's handler passes on; reply sends them as the message's what.
     */
    private static final int MESSAGE_DEVICE_ASSOCIATED = 102;
    private static final int MESSAGE_ASSOCIATING_DEVICE = 216;
    private static final int MESSAGE_TENANT_RESULTS = 500;
    private static final int MESSAGE_GATEWAY_PROFILE = 512;

    private Host host;
    /**
     * Every MeshResponseEvent posted after registration lands here in posting order, and the tests
     * index it by position.
     */
    private final List<MeshResponseEvent> responses = new ArrayList<>();

    @Before
    public void setUp() {
        host = new Host();
        host.start();
        host.advertise("LA6000030001A");
        // Registered last, after startup and the advert, so the tests count only the responses to
        // what they post themselves.
        host.app.register(this);
    }

    @Subscribe
    public void onResponse(MeshResponseEvent event) {
        // Each add is locked because events may be posted from the mesh thread rather than the
        // test thread.
        synchronized (responses) {
            responses.add(event);
        }
    }

    @Test
    public void associationRequestReachesTheServiceAndItsRepliesCarryTheCallersId() {
        Bundle request = new Bundle();
        request.putInt("UUIDHASH31", 0x1234567);
        request.putLong("AUTHCODE", 0L);
        request.putBoolean("AUTHCODEKNOWN", false);
        request.putInt("DeviceIdSrc", 0x8002);
        request.putInt("INTERNALREQUESTID", 77);
        // The manager hands the request to the service and records the service's id against the
        // caller's 77.
        host.app.post(new MeshRequestEvent(RequestEvent.ASSOCIATE_DEVICE, request));
        int meshId = meshIdOf(77);

        // A progress reply, then the associated reply, both tagged with the service's id.
        reply(MESSAGE_ASSOCIATING_DEVICE, meshId);
        reply(MESSAGE_DEVICE_ASSOCIATED, meshId);

        assertEquals(2, responses.size());
        assertEquals(ResponseEvent.ASSOCIATION_PROGRESS, responses.get(0).what);
        assertEquals(ResponseEvent.DEVICE_ASSOCIATED, responses.get(1).what);
        for (MeshResponseEvent response : responses) {
            assertEquals(77, response.data.getInt("INTERNALREQUESTID"));
            // In each reply the service's id has been taken out and the caller's id put in its
            // place.
            assertFalse(response.data.containsKey("MESHREQUESTID"));
        }
    }

    @Test
    public void requestIdsMapPerRequestAndAFinalReplyEndsTheMapping() {
        Bundle gateway = new Bundle();
        gateway.putInt("INTERNALREQUESTID", 78);
        host.app.post(new MeshRequestEvent(RequestEvent.GATEWAY_GET_PROFILE, gateway));
        Bundle tenants = new Bundle();
        tenants.putInt("QUERYTYPE", 1);
        tenants.putString("SEARCHPATTERN", "home");
        tenants.putInt("TENANTSTATE", 0);
        tenants.putInt("PAGESIZE", 10);
        tenants.putInt("MAXRESULTS", 20);
        tenants.putInt("INTERNALREQUESTID", 79);
        host.app.post(new MeshRequestEvent(RequestEvent.CLOUD_GET_TENANTS, tenants));
        int gatewayId = meshIdOf(78);
        int tenantsId = meshIdOf(79);
        // Two requests in flight get distinct service ids, so their replies can be told apart.
        assertTrue(gatewayId != tenantsId);

        // Killing the caller's transaction cancels the service's request.
        Bundle kill = new Bundle();
        // The kill names the caller's id 79 in DatagramOctets, and the manager must turn it into
        // the service id it recorded.
        kill.putInt("DatagramOctets", 79);
        host.app.post(new MeshRequestEvent(RequestEvent.KILL_TRANSACTION, kill));
        assertEquals(tenantsId, (int) (Integer) Host.read(host.service, "mCancelledRequestId"));

        // Tenant results still arrive after the kill and carry 79.
        reply(MESSAGE_TENANT_RESULTS, tenantsId);
        reply(MESSAGE_GATEWAY_PROFILE, gatewayId);
        // The second gateway reply finds no mapping because the first one ended it, so its data
        // has no INTERNALREQUESTID.
        reply(MESSAGE_GATEWAY_PROFILE, gatewayId);

        assertEquals(ResponseEvent.TENANT_RESULTS, responses.get(0).what);
        assertEquals(79, responses.get(0).data.getInt("INTERNALREQUESTID"));
        assertEquals(ResponseEvent.GATEWAY_PROFILE, responses.get(1).what);
        assertEquals(78, responses.get(1).data.getInt("INTERNALREQUESTID"));
        assertFalse(responses.get(2).data.containsKey("INTERNALREQUESTID"));
    }

    @Test
    public void controllerAddressResetAndAdvertisingReachTheService() {
        Bundle address = new Bundle();
        address.putInt("DatagramOctets", 0x8001);
        // The address travels in DatagramOctets and is expected in the service's
        // mControllerAddress.
        host.app.post(new MeshRequestEvent(RequestEvent.SET_CONTROLLER_ADDRESS, address));
        assertEquals(0x8001, (int) (Integer) Host.read(host.service, "mControllerAddress"));

        Bundle reset = new Bundle();
        reset.putInt("DeviceIdSrc", 0x8003);
        // Only the device id is checked for the reset.
        reset.putByteArray("EXTRA_RESET_KEY", new byte[8]);
        host.app.post(new MeshRequestEvent(RequestEvent.MASP_RESET, reset));
        assertEquals(0x8003, (int) (Integer) Host.read(host.service, "mResetDeviceId"));

        Bundle advertise = new Bundle();
        advertise.putString("SHORTNAME", "phone");
        advertise.putString("UUID", "00000000-0000-0000-0000-000000000001");
        host.app.post(new MeshRequestEvent(RequestEvent.START_ADVERTISING, advertise));
        // Start and stop flip the service's mAdvertising flag.
        assertTrue((Boolean) Host.read(host.service, "mAdvertising"));
        host.app.post(new MeshRequestEvent(RequestEvent.STOP_ADVERTISING, new Bundle()));
        assertFalse((Boolean) Host.read(host.service, "mAdvertising"));
    }

    @Test
    public void continuousScanningStaysOnWhilePhoneOrWearableAsks() {
        // Phone on turns scanning on. With the wearable on and the phone then off, scanning stays
        // on while the wearable asks. With the wearable off as well, scanning stops.
        scanning(true, false);
        assertTrue(continuousScan());
        scanning(true, true);
        scanning(false, false);
        assertTrue(continuousScan());
        scanning(false, true);
        assertFalse(continuousScan());
    }

    private void scanning(boolean enable, boolean fromWearable) {
        Bundle data = new Bundle();
        // The on/off flag rides in DatagramOctets, and the source rides in the wearable key.
        data.putBoolean("DatagramOctets", enable);
        data.putBoolean("_ Command from wearable", fromWearable);
        host.app.post(new MeshRequestEvent(RequestEvent.SET_CONTINUOUS_SCANNING, data));
    }

    private boolean continuousScan() {
        return (Boolean) Host.read(host.service, "mContinuousLeScan");
    }

    /** The id the mesh service returned for the caller's request. */
    @SuppressWarnings("unchecked")
    private static int meshIdOf(int internalId) {
        // mRequestIds maps the service's id to the caller's, so the lookup goes by value; the
        // compare unboxes the value to int.
        Map<Integer, Integer> ids = (Map<Integer, Integer>) Host.read(MeshLibraryManager.getInstance(), "mRequestIds");
        for (Map.Entry<Integer, Integer> entry : ids.entrySet()) {
            if (entry.getValue() == internalId) {
                return entry.getKey();
            }
        }
        // Fails when the manager never recorded the request.
        throw new AssertionError("no request for " + internalId);
    }

    /** The mesh service answers a request: a message carrying its MESHREQUESTID. */
    private void reply(int what, int meshId) {
        Bundle data = new Bundle();
        data.putInt("MESHREQUESTID", meshId);
        // The message goes to the service's private handler, and run then gives the manager 100 ms
        // of app time to post the response.
        Message message = Message.obtain((Handler) Host.read(host.service, "mHandler"), what);
        message.setData(data);
        message.sendToTarget();
        host.run(100);
    }
}
