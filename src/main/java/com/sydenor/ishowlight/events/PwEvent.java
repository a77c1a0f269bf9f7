/*
 * Event pairing a device id with a raw byte payload, both held in public fields.
 */
package com.sydenor.ishowlight.events;

public class PwEvent {
    //设备id
    public int deviceId;
    //数据
    public byte[] data;

    public PwEvent(int id, byte[] data) {
        this.deviceId = id;
        this.data = data;
    }
}
