/*
 * Its constructor sets up every system condition the SDK checks before it scans or connects. A
 * test then only needs to create a PhoneHost, place locks with lockInRange and move time with
 * wait. Work posted to the main looper, such as scan and command timeouts, runs only when wait
 * advances the clock. recorder turns each listener call into one line of text, so tests compare
 * plain strings.
 */
package com.dh.bluelock.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.scan.BleScanner;
import com.dh.bluelock.service.BluetoothBoardService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the phone's and the Android system's part for the tests and the example: BLE present and
 * on, the permissions granted, BluetoothBoardService bindable, a fresh SDK (Robolectric keeps an
 * app's static fields between tests), and time passing on the main thread.
 */
public class PhoneHost {
    public static final String PHONE_ADDRESS = "AA:BB:CC:DD:EE:FF";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter =
            ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    public PhoneHost() {
        // Reset first so that the next bleLockInit or scanner use builds new singletons instead of
        // reusing the previous test's.
        clearStatic(BlueLockPub.class, "instance");
        clearStatic(BleScanner.class, "instance");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress(PHONE_ADDRESS);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Binding to BluetoothBoardService then returns this instance's binder, so
        // BoardServiceConnection gets a working LocalBinder.
        BluetoothBoardService service = Robolectric.setupService(BluetoothBoardService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothBoardService.class),
                service.onBind(new Intent(app, BluetoothBoardService.class)));
    }

    public StandInLock lockInRange(String address, String type, String id, String password, int rssi) {
        StandInLock lock = new StandInLock(address, type, id, password, rssi);
        lock.comeIntoRange(app);
        return lock;
    }

    public void wait(int ms) {
        // Runs, in order, everything posted to the main looper within the next ms milliseconds of
        // clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A listener that writes down every callback as "name arg arg …". */
    public static BlueLockPubCallBack recorder(List<String> events) {
        // The Object methods are answered directly so the proxy can be stored in and removed from
        // listener collections. Every other call becomes one line: openCloseDeviceCallBack(0, 0,
        // "A1B2C3D4") gives "openCloseDeviceCallBack 0 0 [A1B2C3D4]".
        return (BlueLockPubCallBack) Proxy.newProxyInstance(PhoneHost.class.getClassLoader(),
                new Class<?>[] {BlueLockPubCallBack.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "recorder";
                    }
                    List<String> words = new ArrayList<>();
                    words.add(method.getName());
                    for (Object arg : args) {
                        // The varargs arrive as one Object[] argument and are written in brackets;
                        // everything else, null included, goes through String.valueOf.
                        words.add(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
                    }
                    events.add(String.join(" ", words));
                    return null;
                });
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The field is static, so set takes null as its object; a missing field fails the
            // setup at once.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
