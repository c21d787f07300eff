/*
 * Runs the same start and stop sequences against the BleScanner singleton and a LegacyScanner,
 * advancing PhoneHost's clock, and checks through Robolectric's Bluetooth shadows that a timed
 * round ends only when its own time is up and that stopping unregisters the platform callbacks.
 * Scanner calls reach the test as strings through a recorder registered with setCallbacks.
 */
package com.dh.bluelock.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dh.bluelock.device.PhoneHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The platform scanner (BluetoothLeScanner) and the legacy one (startLeScan): starting and stopping rounds. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    PhoneHost host;
    /**
     * Shared by both scanners in the loop, so it is cleared after each one.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        host = new PhoneHost();
    }

    private void listenTo(BleScanner scanner) {
        HashMap<Object, Boolean> callbacks = new HashMap<>();
        // The recorder writes each scanner callback it gets into events as a line of text.
        callbacks.put(PhoneHost.recorder(events), true);
        scanner.setCallbacks(callbacks);
    }

    @Test
    public void aRoundStartedAfterAnEarlyStopRunsItsWholeTime() {
        for (BleScanner scanner : new BleScanner[] {BleScanner.getInstance(host.app), new LegacyScanner(host.app)}) {
            listenTo(scanner);
            // The first round starts at 0 and is stopped at 500 ms; the second starts at once. If
            // the first round's timer still fired, it would end the scan at 1000 ms, inside the
            // 600 ms wait that follows.
            scanner.startScanTimed(1000, false);
            host.wait(500);
            scanner.stopScan();
            scanner.startScanTimed(1000, false);
            host.wait(600);
            // At 1100 ms the second round must still run and no end event may have come, not even
            // one from the early stop.
            assertTrue(scanner.scanning);
            assertTrue(events.isEmpty());
            host.wait(500);
            // By 1600 ms the second round's 1000 ms are over: exactly one end event is expected.
            assertEquals(Arrays.asList("scanDeviceEndCallBack 0"), events);
            events.clear();
        }
    }

    @Test
    public void setScanningFalseStopsTheRunningScan() {
        BleScanner platform = BleScanner.getInstance(host.app);
        platform.setScanning(true, 1000);
        platform.setScanning(false, 0);
        // After setScanning(false, 0), no ScanCallback may remain registered with the shadow's
        // platform scanner; the legacy check below does the same for LeScanCallbacks.
        assertTrue(shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        BleScanner legacy = new LegacyScanner(host.app);
        legacy.setScanning(true, 1000);
        legacy.setScanning(false, 0);
        assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void stopScanEndsAScanThatGotNoPlatformScanner() {
        // With the adapter off and scanning not always available, the round starts without a
        // platform scanner, and stopScan must still clear the scanning flag.
        shadowOf(host.adapter).setEnabled(false);
        shadowOf(host.adapter).setBleScanAlwaysAvailable(false);
        BleScanner scanner = BleScanner.getInstance(host.app);
        scanner.startScanTimed(1000, false);
        scanner.stopScan();
        assertFalse(scanner.scanning);
    }
}
