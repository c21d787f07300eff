package com.dh.bluelock.callback;

/**
 * What the connection to a lock reports: each whole reply (its type byte as hex, and the whole
 * frame as hex) and each change of the connection state (0, 1, 2: disconnected, connecting,
 * connected).
 */
public interface ServiceDataReadCallBack {

    /**
     * cmd is the reply's type byte in hex and result the whole frame in hex, both as broadcast by
     * BluetoothBoardService.
     */
    public abstract void onDataArrived(String cmd, String result);

    /**
     * state is 0, 1 or 2, in the order a connection passes through them.
     */
    public abstract void onDeviceConnStatus(int state);
}
