package com.sydenor.ishowlight.utils;

import com.csr.csrmesh2.MeshService;

import java.util.UUID;

/**
 * The UUID this phone uses as a controller toward a REST gateway.
 */
public class UUIDUtils {

    private static final String KEY_CONTROLLER_UUID = "controller_uuid";

    /**
     * Made once at random and kept in the app settings, so the gateway sees the same controller
     * every time. The service is not read: the UUID belongs to the app, not to a connection.
     */
    public static synchronized UUID getControllerUUID(MeshService service) {
        SPUtils spUtils = SPUtils.getInstance();
        String stored = spUtils.getString(KEY_CONTROLLER_UUID, null);
        if (stored != null) {
            return UUID.fromString(stored);
        }
        UUID uuid = UUID.randomUUID();
        spUtils.put(KEY_CONTROLLER_UUID, uuid.toString(), true);
        return uuid;
    }
}
