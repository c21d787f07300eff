/*
 * Posted by LegacyScanner.setScanning as the timeout. It clears scanning and beaconMode and stops
 * the platform scan directly rather than through setScanning. It then sends
 * scanDeviceEndCallBack(0) to resultCallBack and to each callbacks entry mapped to true.
 */
package com.dh.bluelock.scan;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.Set;

final class LegacyStopTask implements Runnable {

    final LegacyScanner owner;

    LegacyStopTask(LegacyScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void run() {
        try {
            owner.scanning = false;
            owner.beaconMode = false;
            owner.bluetoothAdapter.stopLeScan(owner.leScanCallback);
            if (owner.resultCallBack != null) {
                owner.resultCallBack.scanDeviceEndCallBack(0);
            }
            for (BlueLockPubCallBack blueLockPubCallBack : (Set<BlueLockPubCallBack>) owner.callbacks.keySet()) {
                if ((Boolean) owner.callbacks.get(blueLockPubCallBack)) {
                    blueLockPubCallBack.scanDeviceEndCallBack(0);
                }
            }
        } catch (Exception e) {
        }
    }
}
