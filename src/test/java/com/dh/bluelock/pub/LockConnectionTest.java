/*
 * Runs each BlueLockPub command against one StandInLock and reads the results only from the
 * recorder's text. setUp builds a fresh SDK and an LEDevice for the lock with its password set.
 * run clears the events, sends one command on an open connection and returns the callbacks heard
 * within 300 ms, joined with " | ". oneKey does the same for the one-key calls, which connect and
 * disconnect by themselves. It also checks that each call leaves the lock disconnected and
 * taskState at 1. Timeouts are checked by moving the clock to just short of them and just past
 * them.
 */
package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dh.bluelock.device.PhoneHost;
import com.dh.bluelock.device.StandInLock;
import com.dh.bluelock.object.LEDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connecting to a lock and running its commands through BlueLockPub, as an app uses it. */
@RunWith(RobolectricTestRunner.class)
public class LockConnectionTest {
    static final String ID = "A1B2C3D4";
    static final String PASSWORD = "12345678";
    static final String OPENED = "openCloseDeviceCallBack 0 0 [" + ID + "]";

    PhoneHost host;
    StandInLock lock;
    BlueLockPub pub;
    LEDevice device;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        host = new PhoneHost();
        lock = host.lockInRange("00:11:22:33:44:55", "01", ID, PASSWORD, -50);
        pub = BlueLockPub.bleLockInit(host.app);
        pub.addResultCallBack(PhoneHost.recorder(events));
        // The name "DH01A1B2C3D4" has 12 characters: the last 8 give the id A1B2C3D4 and the two
        // before them the type 01, a lock rather than a beacon.
        device = new LEDevice(lock.address, "DH01" + ID);
        device.setDevicePsw(PASSWORD);
    }

    /** Runs one command on the connected lock and gives what the listener heard. */
    private String run(Runnable command) {
        events.clear();
        command.run();
        // 300 ms is enough for the reply to a command on an open connection; a slower reply shows
        // up as an empty or shorter string.
        host.wait(300);
        return String.join(" | ", events);
    }

    private void connect() {
        pub.connectDevice(device);
        // 500 ms lets the connect, service discovery and notification setup finish, so later
        // commands have a characteristic to write to.
        host.wait(500);
    }

    @Test
    public void connectsReportsItsStateAndDisconnects() {
        connect();
        // The order matters: state 1, then the connecting callback, then state 2, and the service
        // found only after the notification setup.
        assertEquals(Arrays.asList("connectDeviceCallBack 0 1", "connectingDeviceCallBack 0",
                "connectDeviceCallBack 0 2", "servicefoundCallBack 0 1"), events);
        assertEquals(2, pub.getDeviceStatus(device));

        events.clear();
        pub.disconnectDevice(device);
        host.wait(500);
        assertTrue(events.contains("disconnectDeviceCallBack 0 0"));
        assertEquals(0, pub.getDeviceStatus(device));
    }

    @Test
    public void lockThatNeverAcceptsTimesOut() {
        // The lock ignores connections, so the only report is the connect timeout -6, due between
        // 7900 and 8100 ms after the call.
        lock.acceptsConnections = false;
        pub.connectDevice(device);
        host.wait(7900);
        assertTrue(!events.contains("connectDeviceCallBack -6 -6"));
        host.wait(200);
        assertEquals("connectDeviceCallBack -6 -6", events.get(events.size() - 1));
    }

    @Test
    public void opensAndClosesWithItsResult() {
        connect();
        assertEquals(OPENED, run(() -> pub.openDevice(device, ID, PASSWORD)));
        assertEquals(OPENED, run(() -> pub.openDevice(device, ID, PASSWORD, 3)));
        assertEquals(OPENED, run(() -> pub.closeDevice(device, ID, PASSWORD)));
        assertEquals(OPENED, run(() -> pub.openDeviceExt(device, ID, PASSWORD)));
        assertEquals(OPENED, run(() -> pub.openDeviceUserId(device, ID, PASSWORD, "00000001")));
        assertEquals(OPENED, run(() -> pub.closeDeviceUserId(device, ID, PASSWORD, "00000001")));
        assertEquals(OPENED, run(() -> pub.openLockWithUserSign(device, "sign", 2)));
        // A wrong password is reported with a first argument of 1 instead of 0.
        assertEquals("openCloseDeviceCallBack 1 0 [" + ID + "]", run(() -> pub.openDevice(device, ID, "87654321")));
    }

    @Test
    public void readsAndSetsTheLock() {
        connect();
        assertEquals("readVerInfoCallBack 0 V01.02 2016-4-4:10 V1.1 2016-04-04:1.0 0",
                run(() -> pub.readVerInfo(device)));
        assertEquals("readDeviceInfoCallBack 0 " + ID + " 0", run(() -> pub.readDeviceInfo(device, PASSWORD)));
        assertEquals("setDeviceConfigCallBack 0", run(() -> pub.setDeviceConfig(device, ID, PASSWORD, 5, 1, 0, 1)));
        // The 5 set just before comes back as the first value read; the rest of the read is not
        // checked.
        assertTrue(run(() -> pub.readDeviceConfig(device, ID, PASSWORD)).startsWith("readDeviceConfigCallBack 0 5 "));
        assertEquals("readInputStatusCallBack 0 0", run(() -> pub.readInputStatus(device, ID, PASSWORD)));
        assertEquals("registeDeviceCallBack 0", run(() -> pub.registeDevice(device, ID, PASSWORD, "0102")));
        assertEquals("modifyDeviceNamCallBack 0", run(() -> pub.modifyDeviceName(device, ID, PASSWORD, "door")));
        assertEquals("setDefaultDeviceCallBack 0", run(() -> pub.setDefaultDevice(device, ID)));
        assertEquals("setClockCallBack 0", run(() -> pub.setClock(device, ID, PASSWORD, 2026, 12, 12, 8, 30, 15)));
        // The year is set with four digits and read back as its last two.
        assertEquals("readClockCallBack 0 26 12 12 8 30 15", run(() -> pub.readClock(device, ID, PASSWORD)));
        assertEquals("resetDeviceCallBack 0", run(() -> pub.resetDevice(device, ID, PASSWORD)));
        // After resetDevice the clock reads back as all zeros.
        assertEquals("readClockCallBack 0 0 0 0 0 0 0", run(() -> pub.readClock(device, ID, PASSWORD)));
        assertEquals("modifyDevicePasswordCallBack 0",
                run(() -> pub.modifyDevicePassword(device, ID, PASSWORD, "87654321")));
        // The password set in the step before is now the one that opens.
        assertEquals(OPENED, run(() -> pub.openDevice(device, ID, "87654321")));
    }

    @Test
    public void addsReadsAndDeletesKeys() {
        connect();
        assertEquals("addPaswdAndCardKeyCallBack 0",
                run(() -> pub.addPaswdAndCardKey(device, ID, PASSWORD, 1, "01", "11223344", 2027, 1, 31)));
        // Key slot 1 now reads back with the key just added.
        assertEquals("readPaswdAndCardKeyCallBack 0 1 1 11223344 0",
                run(() -> pub.readPaswdAndCardKey(device, ID, PASSWORD, 1)));
        assertEquals("deletePaswdAndCardKeyCallBack 0",
                run(() -> pub.deletePaswdAndCardKey(device, ID, PASSWORD, 1, "11223344")));
        // After the delete, the second field drops from 1 to 0 and the key reads as 00000000.
        assertEquals("readPaswdAndCardKeyCallBack 0 0 1 00000000 0",
                run(() -> pub.readPaswdAndCardKey(device, ID, PASSWORD, 1)));
        // flashAddKey takes parallel lists of keys and dates, here one of each.
        assertEquals("flashAddKeyCallBack 0", run(() -> pub.flashAddKey(device, ID, PASSWORD, 1,
                Arrays.asList("11223344"), Arrays.asList(new Date()))));
        assertEquals("flashDeleteKeyCallBack 0", run(() -> pub.flashDeleteKey(device, ID, PASSWORD, 1, "11223344")));
    }

    @Test
    public void configuresNetworkAndIbeacon() {
        connect();
        // Both Wi-Fi calls report on the same configWifiCallBack.
        assertEquals("configWifiCallBack 0", run(() -> pub.configWifiSSID(device, ID, PASSWORD, "home")));
        assertEquals("configWifiCallBack 0", run(() -> pub.configWifiPassword(device, ID, PASSWORD, "secret")));
        assertEquals("configWifiHeartBeatCallBack 0", run(() -> pub.configWifiHeartBeat(device, ID, PASSWORD, 30, 60)));
        // this reply comes in two notified pieces
        assertEquals("configServerCallBack 0",
                run(() -> pub.configServer(device, ID, PASSWORD, 8080, 127, 0, 0, 1, "/lock")));
        // The iBeacon settings report on other callbacks: the set on setDeviceConfigCallBack, the
        // read with the 1 2 3 4 just set, and the UUID set on readInputStatusCallBack.
        assertEquals("setDeviceConfigCallBack 0", run(() -> pub.setIbeaconConfig(device, ID, PASSWORD, 1, 2, 3, 4)));
        assertEquals("readDeviceConfigCallBack 0 1 2 3 4", run(() -> pub.readIbeaconConfig(device, ID, PASSWORD)));
        assertEquals("readInputStatusCallBack 0 0",
                run(() -> pub.setIbeaconUUID(device, ID, PASSWORD, "0123456789ABCDEF0123456789ABCDEF")));
    }

    @Test
    public void reportsNoServiceAtOnceAndSilenceAfterTheTimeout() {
        // Before any connection, the open fails at once with -1.
        pub.openDevice(device, ID, PASSWORD);
        assertEquals(Arrays.asList("openCloseDeviceCallBack -1 0 [" + ID + "]"), events);

        connect();
        // The lock is connected but silent: nothing is heard within 300 ms, and then the command
        // timeout -6 follows with null version fields.
        lock.answers = false;
        assertEquals("", run(() -> pub.readVerInfo(device)));
        host.wait(4800);
        assertEquals(Arrays.asList("readVerInfoCallBack -6 null null 0"), events);
    }

    /** Runs a one-key operation from a disconnected SDK and gives what the listener heard. */
    private String oneKey(Runnable operation) {
        events.clear();
        operation.run();
        // 1500 ms covers the connect, the command, its reply and the disconnect of one one-key
        // call.
        host.wait(1500);
        assertEquals(0, pub.getDeviceStatus(device));
        // Checked after every call, so an operation that is left unfinished shows up at the call
        // that caused it.
        assertEquals(1, pub.taskState);
        return String.join(" | ", events);
    }

    @Test
    public void oneKeyOperationsConnectSendReportAndDisconnect() {
        assertTrue(oneKey(() -> pub.oneKeyOpenDevice(device, ID, PASSWORD)).contains(OPENED));
        assertTrue(oneKey(() -> pub.oneKeyOpenDevice(device, ID, PASSWORD, 3)).contains(OPENED));
        // So far each call has sent one frame, so index 1 is the second call's frame: the counted
        // open sends type 30 rather than 1C.
        assertEquals("30", lock.framesReceived.get(1).substring(6, 8));
        assertTrue(oneKey(() -> pub.oneKeyCloseDevice(device, ID, PASSWORD)).contains(OPENED));
        assertTrue(oneKey(() -> pub.oneKeyopenLockWithUserSign(device, "sign", 2)).contains(OPENED));
        // oneKeyOpenDeviceEx opens with the right password and reports 1 as the first argument
        // with a wrong one.
        assertTrue(oneKey(() -> pub.oneKeyOpenDeviceEx(device, "5E6F7A8B", "00000007", PASSWORD)).contains(OPENED));
        assertTrue(oneKey(() -> pub.oneKeyOpenDeviceEx(device, "5E6F7A8B", "00000007", "87654321"))
                .contains("openCloseDeviceCallBack 1 0"));
        // opens with the password it is given, not the one the refused call left in the task
        assertTrue(oneKey(() -> pub.oneKeyOpenDeviceUserId(device, ID, PASSWORD, "00000001")).contains(OPENED));

        String synced = oneKey(() -> pub.oneKeyReadDeviceInfo(device, PASSWORD, true));
        // With the flag true, the device-info read is followed by a clock set in the same
        // operation, so both callbacks appear in that order.
        assertTrue(synced.contains("readDeviceInfoCallBack 0 " + ID + " 0 | setClockCallBack 0"));
        // The clock was just set from the phone, so the year read back is the current year minus
        // 2000.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        assertTrue(oneKey(() -> pub.oneKeyReadClock(device, ID, PASSWORD))
                .contains("readClockCallBack 0 " + year + " "));

        assertTrue(oneKey(() -> pub.oneKeyAddPaswdAndCardKey(device, ID, PASSWORD, 1, "01", "112233", 2027, 1, 31))
                .contains("addPaswdAndCardKeyCallBack 0"));
        assertTrue(oneKey(() -> pub.oneKeyDeletePaswdAndCardKey(device, ID, PASSWORD, 1, "11223300"))
                .contains("deletePaswdAndCardKeyCallBack 0"));
        assertTrue(oneKey(() -> pub.oneKeyReadVerInfo(device)).contains("readVerInfoCallBack 0 V01.02"));
        assertTrue(oneKey(() -> pub.oneKeyChangeDevName(device, ID, PASSWORD, "door"))
                .contains("modifyDeviceNamCallBack 0"));
        assertTrue(oneKey(() -> pub.oneKeyConfigDevice(device, ID, PASSWORD, 5, 1, 0, 1))
                .contains("setDeviceConfigCallBack 0"));
        assertTrue(oneKey(() -> pub.oneKeyReadDeviceConfig(device, ID, PASSWORD))
                .contains("readDeviceConfigCallBack 0 5 "));
        assertTrue(oneKey(() -> pub.oneKeySetClock(device, ID, PASSWORD, new Date())).contains("setClockCallBack 0"));
        assertTrue(oneKey(() -> pub.oneKeySetDefaultDevice(device, ID)).contains("setDefaultDeviceCallBack 0"));
        assertTrue(oneKey(() -> pub.oneKeyServiceConfigDevice(device, ID, PASSWORD, 30, 60))
                .contains("configWifiHeartBeatCallBack 0"));
        assertTrue(oneKey(() -> pub.oneKeyConfigServer(device, ID, PASSWORD, 8080, 127, 0, 0, 1, "/lock"))
                .contains("configServerCallBack 0"));
        // The password change runs last: it leaves the lock on 87654321, so any later call with
        // PASSWORD would be refused.
        assertTrue(oneKey(() -> pub.oneKeyChangeDevPsw(device, ID, PASSWORD, "87654321"))
                .contains("modifyDevicePasswordCallBack 0"));
    }

    @Test
    public void oneKeyIbeaconCallsRefuseALockThatIsNoBeacon() {
        // A type 01 lock is no beacon, so each one-key iBeacon call is refused with -11 and no
        // frame ever reaches the lock.
        assertEquals("readDeviceConfigCallBack -11 0 0 0 0", run(() -> pub.oneKeyReadIbeaconConfig(device, ID, PASSWORD)));
        assertEquals("setDeviceConfigCallBack -11",
                run(() -> pub.oneKeySetIbeaconConfig(device, ID, PASSWORD, 1, 2, 3, 4)));
        assertEquals("readInputStatusCallBack -11 0", run(() -> pub.oneKeySetIbeaconUUID(device, ID, PASSWORD, "00")));
        // the refusal ends the one-key operation, so a later connect is reported to the app
        assertTrue(run(this::connect).endsWith("servicefoundCallBack 0 1"));
        assertTrue(lock.framesReceived.isEmpty());
    }

    @Test
    public void unInitLetsGoOfReceiverServiceAndListeners() {
        // After a connect and bleLockUnInit, the SDK must have unregistered its receiver, dropped
        // the bound service and emptied its listener list.
        connect();
        BlueLockPub.bleLockUnInit();
        assertTrue(shadowOf(host.app).getRegisteredReceivers().isEmpty());
        assertNull(pub.boardService);
        assertTrue(pub.callBacks.isEmpty());
    }
}
