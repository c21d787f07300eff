/*
 * Drives scanning and the lock modes through BlueLockPub. setUp registers two listeners: one
 * records every callback as text, the other collects each scanned device as "id type rssi". Each
 * test places StandInLocks in range, calls the SDK and advances time with host.wait. Opens are
 * counted from the frames a lock received by their type byte: "1C" for a plain open and "30" for a
 * counted one. The tests check which lock was opened, what was reported and whether a scan is
 * still registered.
 */
package com.dh.bluelock.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.dh.bluelock.device.PhoneHost;
import com.dh.bluelock.device.StandInLock;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scanning and the lock modes, through BlueLockPub with stand-in locks in range. */
@RunWith(RobolectricTestRunner.class)
public class LockModeTest {
    /**
     * The recorder's line for a successful open of lock A1B2C3D4: operateType 0, extraStatus 0,
     * and the id as the one extra.
     */
    static final String OPENED_A = "openCloseDeviceCallBack 0 0 [A1B2C3D4]";
    PhoneHost host;
    BlueLockPub pub;
    final List<String> events = new ArrayList<>();
    /** "id type rssi" of each device the scan reported */
    final Set<String> heard = new TreeSet<>();

    @Before
    public void setUp() {
        host = new PhoneHost();
        pub = BlueLockPub.bleLockInit(host.app);
        pub.addResultCallBack(PhoneHost.recorder(events));
        pub.addResultCallBack(new BlueLockPubCallBackBase() {
            @Override
            public void scanDeviceCallBack(LEDevice device, int status, int rssi) {
                heard.add(device.getDeviceId() + " " + device.getDeviceType() + " " + rssi);
            }

            @Override
            public void openCloseDeviceCallBack(int operateType, int extraStatus, String... extra) {
            }
        });
    }

    /**
     * A list holding one key. An rssi of 0 sets no signal threshold, because LockScanMode.keyOf
     * skips the rssi check for 0.
     */
    private static List<LEDevice> keys(String id, String password, int rssi) {
        LEDevice key = new LEDevice();
        key.setDeviceId(id);
        key.setDevicePsw(password);
        key.setRssi(rssi);
        return new ArrayList<>(Arrays.asList(key));
    }

    private static int opens(StandInLock lock, String type) {
        int opens = 0;
        for (String frame : lock.framesReceived) {
            // Frames are hex, so characters 6 to 8 hold the fourth byte, the type that follows the
            // 55AA marker and the length byte.
            opens += frame.substring(6, 8).equals(type) ? 1 : 0;
        }
        return opens;
    }

    private boolean scanning() {
        // A scan counts as running while the shadow scanner still holds a callback.
        return !shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void scanReportsLocksOnlyUntilItEnds() {
        host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -50);
        host.lockInRange("00:00:00:00:00:02", "20", "B1B2C3D4", "12345678", -50);
        host.lockInRange("00:00:00:00:00:03", "11", "C1B2C3D4", "12345678", -50);
        // Only the type 01 lock should be heard. The beacon, the type 11 lock and the lock with no
        // type are all filtered out of a plain scan.
        host.lockInRange("00:00:00:00:00:04", "", "D1B2C3D4", "12345678", -50);
        pub.scanDevice(1000);
        host.wait(100);
        for (ScanCallback callback : shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // A device heard during the scan without a scan record must not be reported either.
            callback.onScanResult(1, new ScanResult(host.adapter.getRemoteDevice("00:00:00:00:00:05"), null, -40, 0));
        }
        // The end is reported only at the 1000 ms timeout, not after 100 ms.
        assertTrue(!events.contains("scanDeviceEndCallBack 0"));
        host.wait(1000);
        assertEquals(new TreeSet<>(Arrays.asList("A1B2C3D4 01 -50")), heard);
        assertTrue(events.contains("scanDeviceEndCallBack 0"));
        assertTrue(!scanning());
        heard.clear();
        // Another second with no results shows the scan stopped at its timeout and was not started
        // again.
        host.wait(1000);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void stopScanDeviceStopsTheScan() {
        host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -50);
        pub.scanDevice(5000);
        pub.stopScanDevice();
        // Stopped right after it started, the scan reports nothing, even with a lock in range and
        // time passing.
        host.wait(1000);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void beaconScanReportsBeaconsOnly() {
        host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -50);
        host.lockInRange("00:00:00:00:00:02", "20", "B1B2C3D4", "12345678", -60);
        // With the ibeacon flag the scan keeps the type 20 lock and drops the type 01 one.
        pub.scanBeaconDevice(1000, true);
        host.wait(2000);
        assertEquals(new TreeSet<>(Arrays.asList("B1B2C3D4 20 -60")), heard);
    }

    @Test
    public void modeOneOpensAKeyedLockOnceByItself() {
        StandInLock lock = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -50);
        StandInLock stranger = host.lockInRange("00:00:00:00:00:02", "01", "E1B2C3D4", "12345678", -40);
        // Mode 1 without nearest: the keyed lock is opened as soon as it is heard, and the unkeyed
        // one is never contacted. Over 8 seconds, several 3000 ms rounds, only one open frame goes
        // out, because the open ends the mode.
        pub.setLockMode(1, keys("A1B2C3D4", "12345678", 0), false);
        host.wait(8000);
        assertEquals(1, opens(lock, "1C"));
        // The open frame carries the lock id followed by its key's password.
        assertTrue(lock.framesReceived.get(0).contains("A1B2C3D412345678"));
        assertTrue(stranger.framesReceived.isEmpty());
        assertTrue(events.contains(OPENED_A));
        assertEquals("A1B2C3D4", pub.getOperateLEDevice().getDeviceId());
    }

    @Test
    public void modeOneOpensAgainAfterUnInitAndInit() {
        pub.setLockMode(1, keys("A1B2C3D4", "12345678", 0), false);
        // Mode 1 is set, then the SDK is torn down and built again; the new instance must still
        // arm mode 1 and open a lock that comes into range later.
        BlueLockPub.bleLockUnInit();
        pub = BlueLockPub.bleLockInit(host.app);
        StandInLock lock = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -50);
        pub.setLockMode(1, keys("A1B2C3D4", "12345678", 0), false);
        host.wait(4000);
        assertEquals(1, opens(lock, "1C"));
    }

    @Test
    public void modeOneSkipsALockHeardTooWeakly() {
        StandInLock lock = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -80);
        // The key's threshold is -70, and a lock heard at -80 is weaker, so keyOf finds no key and
        // no frame is sent.
        pub.setLockMode(1, keys("A1B2C3D4", "12345678", -70), false);
        host.wait(4000);
        assertTrue(lock.framesReceived.isEmpty());
    }

    @Test
    public void modeOneOneKeyOpenReportsNoneHeardAtOnceThenOpensTheMatch() {
        pub.setLockMode(1, keys("A1B2C3D4", "12345678", 0), false);
        // Nothing has been heard yet, so the open is reported as failed at once, with -9 and no
        // extras, without waiting for a scan.
        pub.oneKeyOpenDevice(null, null, null);
        assertEquals("openCloseDeviceCallBack -9 0 []", events.get(events.size() - 1));

        pub.setLockMode(4, null, false);
        StandInLock lock = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -50);
        pub.setLockMode(1, keys("A1B2C3D4", "12345678", 0), true);
        host.wait(1000);
        // With nearest set, nothing opens by itself before the round ends at 3000 ms, and only
        // 2000 ms pass here. So the single open comes from this explicit call picking the heard
        // match.
        pub.oneKeyOpenDevice(null, null, null);
        host.wait(1000);
        assertEquals(1, opens(lock, "1C"));
        assertTrue(events.contains(OPENED_A));
    }

    @Test
    public void modeOneNearestOpensTheStrongerOfTwo() {
        // Both locks are keyed. At the end of the 3000 ms round the lock at -40 beats the one at
        // -70 and is the only one opened.
        StandInLock weak = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -70);
        StandInLock strong = host.lockInRange("00:00:00:00:00:02", "01", "B1B2C3D4", "87654321", -40);
        List<LEDevice> keys = keys("A1B2C3D4", "12345678", 0);
        keys.addAll(keys("B1B2C3D4", "87654321", 0));
        pub.setLockMode(1, keys, true);
        host.wait(5000);
        assertTrue(weak.framesReceived.isEmpty());
        assertEquals(1, opens(strong, "1C"));
        assertTrue(events.contains("openCloseDeviceCallBack 0 0 [B1B2C3D4]"));
        assertEquals("B1B2C3D4", pub.getOperateLEDevice().getDeviceId());
    }

    @Test
    public void modeThreeOpensTheBeaconHeardOrReportsNone() {
        // Mode 3 never opens by itself, so with nothing heard oneKeyOpenDevice reports -9 at once.
        pub.setLockMode(3, keys("B1B2C3D4", "12345678", 0), false);
        pub.oneKeyOpenDevice(null, null, null);
        assertEquals("openCloseDeviceCallBack -9 0 []", events.get(events.size() - 1));

        StandInLock beacon = host.lockInRange("00:00:00:00:00:02", "20", "B1B2C3D4", "12345678", -60);
        // The beacon scan fills mode 3's list; the counted open with times 2 then sends a type 30
        // frame.
        pub.scanBeaconDevice(1000, true);
        host.wait(1100);
        pub.oneKeyOpenDevice(null, null, null, 2);
        host.wait(1000);
        assertEquals(1, opens(beacon, "30"));
        assertTrue(events.contains("openCloseDeviceCallBack 0 0 [B1B2C3D4]"));
    }

    @Test
    public void anyOtherModeStopsAndDropsBoth() {
        // Mode 3 is set, then mode 1, and both are undone by mode 2. That stops the scan and
        // clears the operated device, so a lock coming into range afterwards gets no frame.
        pub.setLockMode(3, keys("B1B2C3D4", "12345678", 0), false);
        pub.setLockMode(1, keys("A1B2C3D4", "12345678", 0), false);
        assertTrue(scanning());
        pub.setLockMode(2, null, false);
        assertTrue(!scanning());
        assertNull(pub.getOperateLEDevice());
        StandInLock lock = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -50);
        host.wait(4000);
        assertTrue(lock.framesReceived.isEmpty());
    }
}
