package com.sydenor.ishowlight.data.model.devices;

/**
 * A device saved in the devices table.
 */
public class Device {

    private final String name;

    public Device(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
