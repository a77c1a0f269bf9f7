/*
 * Ordered states; by ordinal they run ONLINE, FRESH, WAIT9 down to WAIT1, then OFFLINE.
 */
package com.sydenor.ishowlight.data;

public enum BulkStatus {

    ONLINE,

    FRESH,

    WAIT9,

    WAIT8,

    WAIT7,

    WAIT6,

    WAIT5,

    WAIT4,

    WAIT3,

    WAIT2,

    WAIT1,

    OFFLINE;

}
