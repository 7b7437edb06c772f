package com.melriro.ble.wedge;

/**
 * Events of the packets a connected Wedge sends.
 */
public final class PacketEvents {

    private PacketEvents() {
    }

    /**
     * Gets each packet, keyed by its type (the characteristic UUID string), with its raw bytes.
     */
    public interface DataListener extends com.melriro.ble.wedge.data.DataListener {
    }
}
