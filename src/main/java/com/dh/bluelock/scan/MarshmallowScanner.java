/*
 * BleScanner.getInstance picks this on API 23 and up; every override only calls the
 * LollipopScanner version, so scanning behaves the same, and final stops further overriding.
 */
package com.dh.bluelock.scan;

import android.content.Context;

public final class MarshmallowScanner extends LollipopScanner {
    protected MarshmallowScanner(Context context) {
        super(context);
    }

    @Override
    public final void startScanTimed(int timeout, boolean beaconMode) {
        super.startScanTimed(timeout, beaconMode);
    }

    @Override
    public final void setScanning(boolean enable, int timeout) {
        super.setScanning(enable, timeout);
    }

    @Override
    public final void stopScan() {
        super.stopScan();
    }

    @Override
    public final void initScanner() {
        super.initScanner();
    }
}
