/*
 * Stand-in for a BLE door lock (test scope: the tests and the example use it). It drives
 * Robolectric's Bluetooth shadows: it advertises its name ("DH" + type + id) to every active scan
 * over time, takes the GATT connections made to its address, and answers each frame written to
 * it with a reply of the same type, computed from that frame: its id, result 00 when the frame
 * carries its id (or ffffffff, any lock; a 1E open needs no id) and its password (frames that
 * carry no password are answered 00), 01 when not, and the fields each parser reads, from what it
 * holds (what a set command wrote, else zeros). Replies are notified in 20-byte pieces, as a lock
 * does.
 */
package com.dh.bluelock.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dh.bluelock.util.BleUuids;
import com.dh.bluelock.util.FrameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInLock {
    private static final int ADVERTISE_INTERVAL_MS = 300;
    private static final int ANSWER_DELAY_MS = 50;
    /** Frames that carry no password: read version, set default device, open with a user sign. */
    private static final List<String> NO_PASSWORD = Arrays.asList("7A", "79", "20", "21");
    /** Hex characters of the fields that each reply carries after its result byte. */
    private static final Map<String, Integer> FIELD_WIDTHS = new HashMap<>();
    static {
        for (String type : new String[] {"15", "1A", "1B", "1C", "1E", "1F", "20", "21", "30"}) {
            FIELD_WIDTHS.put(type, 2);
        }
        FIELD_WIDTHS.put("7A", 14);
        FIELD_WIDTHS.put("17", 14);
        FIELD_WIDTHS.put("22", 14);
        FIELD_WIDTHS.put("23", 14);
        FIELD_WIDTHS.put("24", 14);
        FIELD_WIDTHS.put("7C", 12);
        FIELD_WIDTHS.put("02", 48);
    }
    /** Firmware version 01.02 of 2016-04-04, 10 o'clock. */
    private static final String FIRMWARE = "01021004040A00";

    public final String address;
    public final String type;
    public final String id;
    private String password;
    private final int rssi;
    /** Off: GATT connections to it are never accepted. */
    public boolean acceptsConnections = true;
    /** Off: frames are taken but never answered. */
    public boolean answers = true;
    /** Every frame written to it, in hex. */
    public final List<String> framesReceived = new ArrayList<>();

    private final Map<String, String> held = new HashMap<>();
    private final List<String> keys = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothDevice device;

    public StandInLock(String address, String type, String id, String password, int rssi) {
        this.address = address;
        this.type = type;
        this.id = id.toUpperCase();
        this.password = password.toUpperCase();
        this.rssi = rssi;
    }

    public void comeIntoRange(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("DH" + type + id);
        shadowOf(device).setGattConnectionInterceptor(this::takeConnection);
        handler.post(advertise);
    }

    public void leaveRange() {
        handler.removeCallbacks(advertise);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
                }
            }
            handler.postDelayed(this, ADVERTISE_INTERVAL_MS);
        }
    };

    private void takeConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleUuids.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic channel = new BluetoothGattCharacteristic(
                UUID.fromString(BleUuids.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        channel.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleUuids.CLIENT_CONFIG_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(channel);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(channel);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        // The lock sits between the stack and the app's callback, to see each frame written.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                String frame = FrameUtils.bytesToHex(c.getValue());
                framesReceived.add(frame);
                if (answers) {
                    byte[] reply = FrameUtils.hexToBytes(replyTo(frame));
                    handler.postDelayed(() -> notifyInPieces(g, c, app, reply), ANSWER_DELAY_MS);
                }
            }
        });
        if (acceptsConnections) {
            handler.postDelayed(() -> shadowGatt.notifyConnection(address), ANSWER_DELAY_MS);
        }
    }

    private void notifyInPieces(BluetoothGatt gatt, BluetoothGattCharacteristic channel, BluetoothGattCallback app,
                                byte[] reply) {
        for (int from = 0; from < reply.length; from += 20) {
            byte[] piece = Arrays.copyOfRange(reply, from, Math.min(reply.length, from + 20));
            channel.setValue(piece);
            app.onCharacteristicChanged(gatt, channel, piece);
        }
    }

    /** AA55 len type ffcc body checksum  →  55AA len type ffcc id result fields checksum */
    String replyTo(String frame) {
        String frameType = frame.substring(6, 8);
        String body = frame.substring(12, frame.length() - 2);
        int passwordAt = body.indexOf(password);
        boolean carriesId = body.contains(id) || body.contains("FFFFFFFF") || "1E".equals(frameType);
        boolean authorised = NO_PASSWORD.contains(frameType) || (carriesId && passwordAt >= 0);
        String fields = "";
        if ("7A".equals(frameType)) {
            fields = FIRMWARE;
        } else if (authorised && passwordAt >= 0) {
            fields = take(frameType, body.substring(passwordAt + password.length()));
        }
        int width = FIELD_WIDTHS.getOrDefault(frameType, 0);
        fields = (fields + "0".repeat(width)).substring(0, width);
        String data = frameType + "FFCC" + id + (authorised ? "00" : "01") + fields;
        String length = FrameUtils.toHexPadded(data.length() / 2 + 1, 2);
        return "55AA" + length + data + FrameUtils.checksum(length + data);
    }

    /** Does what an authorised frame asks, given what follows the password; returns the reply's fields. */
    private String take(String frameType, String rest) {
        switch (frameType) {
            case "7D": // set clock: yy mm dd hh mi ss
                held.put("7C", rest);
                return "";
            case "16": // set config or iBeacon config
                held.put("17", rest);
                return "";
            case "18": // new password
                password = rest;
                return "";
            case "7F": // reset
                held.clear();
                keys.clear();
                return "";
            case "23": // add key: index, key info, key, valid-until (8)
                keys.add(rest.substring(rest.length() - 16, rest.length() - 8));
                return "";
            case "24": // delete key: index, key
                keys.remove(rest.substring(2));
                return "";
            case "22": { // read key: total, index read, key
                int index = FrameUtils.toInt(rest.substring(0, 2));
                String key = index >= 1 && index <= keys.size() ? keys.get(index - 1) : "";
                return FrameUtils.toHexPadded(keys.size(), 2) + rest.substring(0, 2) + (key + "00000000").substring(0, 8);
            }
            default:
                return held.getOrDefault(frameType, "");
        }
    }
}
