/*
 * Drives both plug-ins through execute as the runtime would, on a fresh PhoneHost whose app holds
 * the four CHECKED permissions, with a plain Activity wrapped in StandInPage and a
 * BluetoothOpendoor initialised before each test. The first argument of each call is the callback
 * id, and every reply ends up in page.replies as "id OK|ERROR message". Bluetooth tests put locks
 * in range and advance the clock; permission tests change the shadow grants and hand results back
 * through page.permissionsResult. The last test checks the pay entry activity's manifest entry and
 * how it ends.
 */
package io.dcloud.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dh.bluelock.device.PhoneHost;
import com.dh.bluelock.device.StandInLock;
import com.gallevik.ispic.iLife.weixin.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import io.dcloud.feature.apputil.ApputilFeatureImpl;
import io.dcloud.feature.bluetooth.BluetoothOpendoor;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-ins as the runtime calls them, and the pay entry activity. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * The four permissions whose grant decides checkPermission's code: 200 with all four, 300 once
     * CAMERA is denied.
     */
    static final String[] CHECKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    PhoneHost host;
    Activity activity;
    StandInPage page;
    BluetoothOpendoor doors;

    @Before
    public void setUp() {
        host = new PhoneHost();
        shadowOf(host.app).grantPermissions(CHECKED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new StandInPage(activity);
        doors = new BluetoothOpendoor();
        doors.init(null, "bluetooth");
    }

    static String entry(String tbaa, String id, String key) {
        return "{\"TBAA11_ID_\":\"" + tbaa + "\",\"DEVICE_ID_\":\"" + id + "\",\"DEVICE_KEY_\":\"" + key + "\"}";
    }

    /**
     * The third key's lock is never put in range, so scanDoor must leave C1B2C3D4 out of its
     * reply.
     */
    static final String KEYS = new JSONArray(Arrays.asList(entry("1", "A1B2C3D4", "12345678"),
            entry("2", "B1B2C3D4", "87654321"), entry("3", "C1B2C3D4", "12345678"))).toString();

    private void twoLocksInRange() {
        host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -70);
        host.lockInRange("00:00:00:00:00:02", "01", "B1B2C3D4", "87654321", -40);
    }

    @Test
    public void scanDoorNamesTheKeyedLocksInRange() throws Exception {
        doors.execute(page, "scanDoor", new String[] {"cb1", KEYS});
        // With no lock in range, the scan ends without a match and the only reply is ERROR -9.
        host.wait(4000);
        assertEquals(Arrays.asList("cb1 ERROR -9"), page.replies);

        twoLocksInRange();
        doors.execute(page, "scanDoor", new String[] {"cb2", KEYS});
        host.wait(4000);
        String reply = page.lastReply();
        assertTrue(reply, reply.startsWith("cb2 OK ") && reply.contains("A1B2C3D4") && reply.contains("B1B2C3D4"));
        assertTrue(reply, !reply.contains("C1B2C3D4"));
        // The message after "cb2 OK " is a JSON array whose first element lists the two keyed
        // locks found.
        assertEquals(2, new JSONArray(reply.substring("cb2 OK ".length())).getJSONArray(0).length());
    }

    @Test
    public void autoOpenDoorOpensTheStrongestKeyedLock() {
        doors.execute(page, "autoOpenDoor", new String[] {"cb1", KEYS});
        host.wait(4000);
        assertEquals(Arrays.asList("cb1 ERROR -9"), page.replies);

        twoLocksInRange();
        doors.execute(page, "autoOpenDoor", new String[] {"cb2", KEYS});
        host.wait(5000);
        String reply = page.lastReply();
        // Of the two keyed locks, B1B2C3D4 advertises at -40 and A1B2C3D4 at -70, so only the
        // stronger one is opened and named.
        assertTrue(reply, reply.startsWith("cb2 OK {\"result\":\"200\",\"door\":") && reply.contains("B1B2C3D4"));
        assertTrue(reply, !reply.contains("A1B2C3D4"));
    }

    @Test
    public void openDoorOpensThroughLockModeOne() {
        StandInLock lock = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -70);
        doors.execute(page, "openDoor", new String[] {"cb1", "[\"A1B2C3D4\",\"12345678\"]"});
        host.wait(4000);
        // The reply carries result 200 and the door argument as it was passed in.
        assertEquals("cb1 OK {\"result\":\"200\",\"door\":[\"A1B2C3D4\",\"12345678\"]}", page.lastReply());
        // The first frame the lock took holds the id immediately followed by the password.
        assertTrue(lock.framesReceived.get(0).contains("A1B2C3D412345678"));
    }

    @Test
    public void disposeStopsTheLockModeAndItsScan() {
        doors.dispose("bluetooth"); // before any action: nothing to stop
        // The lock is put in range only after dispose, so it would still be found and written to
        // if dispose had left the scan or the lock mode running.
        doors.execute(page, "openDoor", new String[] {"cb1", "[\"A1B2C3D4\",\"12345678\"]"});
        doors.dispose("bluetooth");
        StandInLock lock = host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -70);
        host.wait(4000);
        // Dispose clears the device being operated.
        assertNull(doors.blueLockPub.getOperateLEDevice());
        assertTrue(lock.framesReceived.isEmpty());
        assertTrue(shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // Even when disposed, the pending openDoor answers once, with ERROR -9.
        assertEquals(Arrays.asList("cb1 ERROR -9"), page.replies);
    }

    @Test
    public void openDoorWithAWrongPasswordRepliesMinusNine() {
        host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -70);
        // The frame carries 00000000, not the lock's password, so the lock answers with result 01
        // and the page gets -9, the same code as when no lock is found.
        doors.execute(page, "openDoor", new String[] {"cb1", "[\"A1B2C3D4\",\"00000000\"]"});
        host.wait(4000);
        assertEquals(Arrays.asList("cb1 ERROR -9"), page.replies);
        // a later auto-open that fails is reported too
        String wrongKey = new JSONArray(Arrays.asList(entry("1", "A1B2C3D4", "00000000"))).toString();
        doors.execute(page, "autoOpenDoor", new String[] {"cb2", wrongKey});
        host.wait(5000);
        // The failed auto-open adds its own reply and the earlier one is not repeated.
        assertEquals(Arrays.asList("cb1 ERROR -9", "cb2 ERROR -9"), page.replies);
    }

    @Test
    public void withBluetoothOffEachActionRepliesMinusFive() {
        shadowOf(host.adapter).setEnabled(false);
        for (String action : new String[] {"scanDoor", "autoOpenDoor", "openDoor"}) {
            // With Bluetooth off, each action answers ERROR -5 at once, without advancing the
            // clock; the action name doubles as the callback id.
            doors.execute(page, action, new String[] {action, KEYS});
            assertEquals(action + " ERROR -5", page.lastReply());
        }
    }

    @Test
    public void checkPermissionTellsWhetherAllFourAreGranted() {
        ApputilFeatureImpl util = new ApputilFeatureImpl();
        util.execute(page, "checkPermission", new String[] {"cb1"});
        assertEquals("cb1 OK {\"code\":\"200\"}", page.lastReply());
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        util.execute(page, "checkPermission", new String[] {"cb2"});
        assertEquals("cb2 OK {\"code\":\"300\"}", page.lastReply());
    }

    @Test
    public void requestPermissionAsksForTheMissingOnesAndRepliesWithTheResult() {
        ApputilFeatureImpl util = new ApputilFeatureImpl();
        util.execute(page, "init", new String[] {});
        util.execute(page, "requestPermission", new String[] {"cb1"});
        // With all four granted, requestPermission answers 200 at once, with no request to the
        // activity.
        assertEquals("cb1 OK {\"code\":\"200\"}", page.lastReply());

        // These grants stay denied for the whole loop; the results handed back below never change
        // the shadow's state, so both permissions are asked for again each time.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        String[] missing = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        String[] cases = {"200", "400", "500"};
        // Both granted gives 200; CAMERA denied gives 400 when its rationale would be shown (only
        // in round 1) and 500 when it would not (round 2).
        int[][] results = {{granted, granted}, {granted, denied}, {granted, denied}};
        for (int i = 0; i < cases.length; i++) {
            // The rationale flag is set before the request, since it is read when the result comes
            // back.
            shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(
                    Manifest.permission.CAMERA, i == 1);
            util.execute(page, "requestPermission", new String[] {"cb" + i});
            // requestPermission does not answer by itself when permissions are missing, so the
            // last reply is still the previous one: "cb1 ... 200" from above in round 0, otherwise
            // round i - 1's.
            assertEquals(i == 0 ? "cb1 OK {\"code\":\"200\"}" : "cb" + (i - 1) + " OK {\"code\":\"" + cases[i - 1] + "\"}",
                    page.lastReply());
            assertArrayEquals(missing, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            page.permissionsResult(20170600, missing, results[i]);
            // Only the result handed back through the page's listener produces this round's reply.
            assertEquals("cb" + i + " OK {\"code\":\"" + cases[i] + "\"}", page.lastReply());
        }
    }

    @Test
    public void openApplicationInfoStartsTheAppDetailsScreen() {
        new ApputilFeatureImpl().execute(page, "openApplicationInfo", new String[] {"cb1"});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data is a package: URI naming the host app's package.
        assertEquals("package:com.gallevik.ispic.iLife", started.getDataString());
    }

    @Test
    public void payEntryActivityIsDeclaredAndEndsOnTheResponse() throws Exception {
        // The activity must be exported in the manifest.
        assertTrue(host.app.getPackageManager()
                .getActivityInfo(new ComponentName(host.app, WXPayEntryActivity.class), 0).exported);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // Any response, even an empty BaseResp, finishes the activity.
        pay.onResp(new BaseResp());
        assertTrue(pay.isFinishing());
    }
}
