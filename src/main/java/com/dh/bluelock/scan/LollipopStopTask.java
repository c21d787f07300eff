package com.dh.bluelock.scan;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.Set;

/**
 * Timeout task for LollipopScanner. It clears the state, stops the scan and tells the listeners
 * the scan has ended.
 */
final class LollipopStopTask implements Runnable {
    final LollipopScanner owner;

    LollipopStopTask(LollipopScanner scanner) {
        this.owner = scanner;
    }

    @Override
    public final void run() {
        try {
            // The flags are cleared first, so a scan that never got a scanner still ends; then
            // setScanning(false, 0) stops the platform scan.
            owner.scanning = false;
            owner.beaconMode = false;
            owner.setScanning(false, 0);
            if (owner.resultCallBack != null) {
                owner.resultCallBack.scanDeviceEndCallBack(0);
            }
            // A null Boolean value, or a listener that throws, ends the loop early.
            for (BlueLockPubCallBack blueLockPubCallBack : (Set<BlueLockPubCallBack>) owner.callbacks.keySet()) {
                if ((Boolean) owner.callbacks.get(blueLockPubCallBack)) {
                    blueLockPubCallBack.scanDeviceEndCallBack(0);
                }
            }
        } catch (Exception e) {
        }
    }
}
