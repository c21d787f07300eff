package com.dh.bluelock.util;

/**
 * The lock's GATT layout: the service that carries the command channel (or its alternative), the
 * characteristic that frames are written to and replies are notified on, and the descriptor that
 * turns the notifications on.
 */
public final class BleUuids {
    /**
     * The lock is looked up under this service first, and under ALT_SERVICE_UUID only when this
     * one is absent.
     */
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String ALT_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String ALT_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing it turns
     * notifications on.
     */
    public static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
}
