/*
 * Adapts the API 21 ScanCallback to the same device handling that LegacyScanCallback uses: single
 * and batched results both go through handleDevice, which filters them and forwards them to
 * LollipopScanner's listeners.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.Constants;

import java.util.List;
import java.util.Set;

final class LollipopScanCallback extends ScanCallback {
    final LollipopScanner owner;

    LollipopScanCallback(LollipopScanner scanner) {
        owner = scanner;
    }

    /**
     * Keeps only devices with a non-empty address and name whose LEDevice type parses as an int.
     * In beacon mode only type 20 passes; otherwise types 0 to 10 pass, or any numeric type when
     * Constants.SCAN_IBEACON is true. Accepted devices go with status 0 to resultCallBack first,
     * then to each callbacks key mapped to true.
     */
    private void handleDevice(BluetoothDevice device, int rssi) {
        try {
            if (device == null || device.getAddress() == null
                    || device.getName() == null || device.getAddress().isEmpty() || device.getName().isEmpty()) {
                return;
            }
            final LEDevice leDevice = new LEDevice(device.getAddress(), device.getName());
            if (leDevice.getDeviceType().isEmpty()) {
                return;
            }

            try {
                int deviceType = Integer.parseInt(leDevice.getDeviceType());
                if (owner.beaconMode && deviceType != 20) {
                    return;
                }
                if (deviceType < 0 || deviceType > 10) {
                    if (!Constants.SCAN_IBEACON) {
                        if (!owner.beaconMode) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                return;
            }
            leDevice.setRssi(rssi);
            if (owner.resultCallBack != null) {
                owner.resultCallBack.scanDeviceCallBack(leDevice, 0, rssi);
            }
            for (BlueLockPubCallBack blueLockPubCallBack : (Set<BlueLockPubCallBack>) owner.callbacks.keySet()) {
                if ((Boolean) owner.callbacks.get(blueLockPubCallBack)) {
                    blueLockPubCallBack.scanDeviceCallBack(leDevice, 0, rssi);
                }

            }

        } catch (Exception e) {
        }
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        // Each result in a batch is filtered and reported on its own, in list order.
        for (ScanResult result : results) {
            handleDevice(result.getDevice(), result.getRssi());
        }
    }

    /**
     * A failed scan only reaches the platform base method: no listener hears of it, and scanning
     * stays true until the stop task runs.
     */
    @Override
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        handleDevice(result.getDevice(), result.getRssi());
    }
}
