package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Pre-Lollipop scanner built on BluetoothAdapter.startLeScan.
 */
public final class LegacyScanner extends BleScanner {
    BluetoothAdapter.LeScanCallback leScanCallback;

    protected LegacyScanner(Context context) {
        super(context);
    }

    @Override
    public final void startScanTimed(int timeout, boolean beaconMode) {
        this.beaconMode = beaconMode;
        setScanning(true, timeout);
    }

    @Override
    public final void setScanning(boolean enable, int timeout) {
        // A start request is dropped while the adapter is on and a scan is already running. Any
        // exception is swallowed.
        try {
            if (enable && bluetoothAdapter.isEnabled() && scanning) {
                return;
            }
            if (enable) {
                // The timeout is in milliseconds. The stop task is posted before the scan starts,
                // and one still pending from a scan that was stopped early is cancelled first.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new LegacyStopTask(this), timeout);
                scanning = true;
                bluetoothAdapter.startLeScan(leScanCallback);
            } else {
                scanning = false;
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when no scan is running. It does not fire scanDeviceEndCallBack.
     */
    @Override
    public final void stopScan() {
        if (scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
            beaconMode = false;
        }
    }

    @Override
    public final void initScanner() {
        leScanCallback = new LegacyScanCallback(this);
    }

}
