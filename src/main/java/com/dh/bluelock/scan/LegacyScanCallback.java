/*
 * Receives pre-Lollipop LE scan results and turns each named device into an LEDevice. It drops
 * those whose device type fails the filter and forwards the rest, with their RSSI and status 0, to
 * LegacyScanner's resultCallBack and then to each callbacks entry mapped to true. Any exception is
 * swallowed, so a bad result is simply skipped.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.Constants;

import java.util.Set;

final class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
    final LegacyScanner owner;

    LegacyScanCallback(LegacyScanner scanner) {
        this.owner = scanner;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            if (device == null || device.getAddress() == null
                    || device.getName() == null || device.getAddress().isEmpty() || device.getName().isEmpty()) {
                return;
            }
            LEDevice leDevice = new LEDevice(device.getAddress(), device.getName());
            if (leDevice.getDeviceType().isEmpty()) {
                return;
            }

            try {
                int deviceType = Integer.parseInt(leDevice.getDeviceType());

                // Filter trace: in beacon mode only type 20 passes, and it clears the next check
                // because beaconMode is true. Otherwise types 0 to 10 pass, and a type such as 12
                // passes only when Constants.SCAN_IBEACON is true.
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
                // A non-numeric type makes parseInt throw, which drops the device.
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
}
