/*
 * Runs timed scans with the API 21 BluetoothLeScanner in low-latency mode. setScanning starts an
 * unfiltered scan and posts a LollipopStopTask for the timeout, and LollipopScanCallback filters
 * and reports the results. stopScan stops the platform scan at once, while the posted stop task
 * still runs and reports the end at the timeout. The scanner object is fetched in initScanner and
 * again on start if it is null.
 */
package com.dh.bluelock.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.dh.bluelock.util.BleUuids;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LollipopScanner extends BleScanner {
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback scanCallback;
    private List<ParcelUuid> scanFilters;

    protected LollipopScanner(Context context) {
        super(context);
    }

    @Override
    protected final void initBluetooth() {
        super.initBluetooth();
        this.scanFilters = new ArrayList<>();
        this.scanFilters.add(new ParcelUuid(UUID.fromString(BleUuids.SERVICE_UUID)));
        this.scanFilters.add(new ParcelUuid(UUID.fromString(BleUuids.ALT_SERVICE_UUID)));
    }

    @Override
    public void startScanTimed(int timeout, boolean beaconMode) {
        this.beaconMode = beaconMode;
        setScanning(true, timeout);
    }

    @Override
    public void setScanning(boolean enable, int timeout) {
        try {
            // A start request while the adapter is on and a scan is running returns at once and
            // keeps the first scan's timeout; with the adapter off this check is skipped and the
            // start goes ahead.
            if (enable && bluetoothAdapter.isEnabled() && scanning) {
                return;
            }
            if (enable) {
                // A stop task still pending from a scan that was stopped early is cancelled.
                handler.removeCallbacksAndMessages(null);
                // The timeout is a handler delay in milliseconds; for example, 10000 ends the scan
                // ten seconds later via LollipopStopTask.
                handler.postDelayed(new LollipopStopTask(this), timeout);
                scanning = true;
                // getBluetoothLeScanner returns null while Bluetooth is off, so the scanner is
                // fetched again here. If it is still null, scanning stays true with no platform
                // scan until the stop task clears it.
                if (bluetoothLeScanner == null) {
                    bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                if (bluetoothLeScanner != null) {

                    ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                        // A report delay of 0 asks for each result to be delivered at once through
                        // onScanResult rather than in batches.
                        builder.setReportDelay(0L);
                    }

                    // Null filters report every advertisement, leaving the selection to
                    // LollipopScanCallback.
                    this.bluetoothLeScanner.startScan(null, builder.build(), this.scanCallback);
                }
            } else {
                scanning = false;
                bluetoothLeScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void stopScan() {
        if (scanning) {
            // No scanner was obtained when the scan started while the adapter was unavailable.
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
            scanning = false;
            beaconMode = false;
        }
    }

    @Override
    public void initScanner() {
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        scanCallback = new LollipopScanCallback(this);
    }
}
