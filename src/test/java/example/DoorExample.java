/*
 * Calls the plug-in actions one after another the way a page would and prints what comes back,
 * asserting nothing. Each call records how many replies the page already has, runs the action,
 * advances PhoneHost's clock so delayed scan and GATT callbacks fire, then prints only the replies
 * added since. The Bluetooth plug-in is disposed before the apputil plug-in runs, and the
 * permission result reaches it through the page's registered listeners.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dh.bluelock.device.PhoneHost;

import io.dcloud.feature.StandInPage;
import io.dcloud.feature.apputil.ApputilFeatureImpl;
import io.dcloud.feature.bluetooth.BluetoothOpendoor;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): under Robolectric, the Android host here, it does the runtime's part and no
 * more. It turns the phone's Bluetooth on, puts two stand-in locks in range, hands a stand-in page
 * to both plug-ins, calls their actions as a page would, and prints each reply the page gets.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorExample {
    PhoneHost host;
    StandInPage page;

    private void call(String what, Runnable action, int waitMs) {
        // Only replies added from here on are printed; a late reply to an earlier action that
        // arrives during this wait is printed under this action.
        int seen = page.replies.size();
        System.out.println(what);
        action.run();
        // Time passes only through host.wait; a wait of 0 suits the synchronous apputil calls.
        host.wait(waitMs);
        for (String reply : page.replies.subList(seen, page.replies.size())) {
            System.out.println("  page got: " + reply);
        }
    }

    @Test
    public void run() {
        host = new PhoneHost();
        // CAMERA is left out of the grant, so the permission calls find it missing.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The second lock advertises at -40, stronger than -70, so autoOpenDoor picks B1B2C3D4.
        host.lockInRange("00:00:00:00:00:01", "01", "A1B2C3D4", "12345678", -70);
        host.lockInRange("00:00:00:00:00:02", "01", "B1B2C3D4", "87654321", -40);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new StandInPage(activity);
        BluetoothOpendoor doors = new BluetoothOpendoor();
        // The plug-in is initialised with no app and the name "bluetooth", the same name dispose
        // is given later.
        doors.init(null, "bluetooth");
        ApputilFeatureImpl util = new ApputilFeatureImpl();
        // A JSONArray built from Java strings gives an array of strings, each holding the text of
        // a JSON object, not an array of objects.
        String keys = new JSONArray(Arrays.asList(
                "{\"TBAA11_ID_\":\"1\",\"DEVICE_ID_\":\"A1B2C3D4\",\"DEVICE_KEY_\":\"12345678\"}",
                "{\"TBAA11_ID_\":\"2\",\"DEVICE_ID_\":\"B1B2C3D4\",\"DEVICE_KEY_\":\"87654321\"}")).toString();

        // The first argument is the callback id; reusing the action name makes each printed reply
        // show which action it answers.
        call("page calls scanDoor", () -> doors.execute(page, "scanDoor", new String[] {"scanDoor", keys}), 4000);
        // A longer wait than the scan alone, since a connection and an open frame follow the scan.
        call("page calls autoOpenDoor", () -> doors.execute(page, "autoOpenDoor", new String[] {"autoOpenDoor", keys}), 5000);
        call("page calls openDoor A1B2C3D4", () -> doors.execute(page, "openDoor",
                new String[] {"openDoor", "[\"A1B2C3D4\",\"12345678\"]"}), 4000);
        // The lock finds no matching password in the frame and answers with result 01, which the
        // page receives as an error.
        call("page calls openDoor A1B2C3D4 with a wrong password", () -> doors.execute(page, "openDoor",
                new String[] {"openDoorWrong", "[\"A1B2C3D4\",\"00000000\"]"}), 4000);
        doors.dispose("bluetooth");

        // The plug-in is initialised before requestPermission, so it can take the grant handed
        // back below.
        util.execute(page, "init", new String[] {});
        call("page calls checkPermission", () -> util.execute(page, "checkPermission", new String[] {"checkPermission"}), 0);
        call("page calls requestPermission", () -> util.execute(page, "requestPermission", new String[] {"requestPermission"}), 0);
        // Reads back what the plug-in actually asked the activity for, so the grant handed back
        // names the same permissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A single PERMISSION_GRANTED is passed, matching the one permission left ungranted above.
        call("the runtime hands back the user's grant of " + Arrays.toString(asked),
                () -> page.permissionsResult(20170600, asked, new int[] {PackageManager.PERMISSION_GRANTED}), 0);
        call("page calls openApplicationInfo", () -> util.execute(page, "openApplicationInfo", new String[] {"openApplicationInfo"}), 0);
        // openApplicationInfo starts an activity; the shadow activity keeps the Intent so its
        // action and data can be printed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("  system started: " + started.getAction() + " " + started.getDataString());
    }
}
