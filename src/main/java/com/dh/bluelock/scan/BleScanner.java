/*
 * Base of the BLE scanners. The constructor sets up the adapter and handler and then the
 * subclass's scan callback. getInstance picks one subclass by Android version and keeps it in a
 * static field. Subclasses run timed scans that report accepted devices and scan end to
 * resultCallBack and to the enabled entries of callbacks.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.HashMap;

public abstract class BleScanner {
    protected BluetoothAdapter bluetoothAdapter;
    private Context context;
    private static BleScanner instance;
    protected Handler handler;
    protected boolean scanning;
    protected boolean beaconMode;

    protected BlueLockPubCallBack resultCallBack;
    /**
     * Raw map from BlueLockPubCallBack to Boolean; the scanners notify only keys mapped to true.
     */
    protected HashMap callbacks;

    /**
     * initBluetooth runs before initScanner because the scanners' initScanner uses
     * bluetoothAdapter. A field a subclass assigns in these methods must have no initializer, or
     * that initializer would overwrite it after this constructor returns.
     */
    protected BleScanner(Context context) {
        this.context = context;
        initBluetooth();
        initScanner();
    }

    public static BleScanner getInstance(Context context) {
        if (instance == null) {
            // API 23 and up gets MarshmallowScanner, 21 and 22 get LollipopScanner, and anything
            // older gets LegacyScanner; later calls return the same object whatever context they
            // pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                instance = new MarshmallowScanner(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                instance = new LollipopScanner(context);
            } else {
                instance = new LegacyScanner(context);
            }
        }
        return instance;
    }

    protected void initBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // new Handler() binds to the calling thread's Looper, so the stop tasks run on the thread
        // that first called getInstance.
        handler = new Handler();
    }

    public abstract void startScanTimed(int timeout, boolean beaconMode);

    public final void setResultCallBack(BlueLockPubCallBack blueLockPubCallBack) {
        resultCallBack = blueLockPubCallBack;
    }

    public final void setCallbacks(HashMap hashMap) {
        callbacks = hashMap;
    }

    public abstract void setScanning(boolean enable, int timeout);

    public abstract void stopScan();

    public abstract void initScanner();
}
