/*
 * Keeps one GATT connection to a lock and moves data between it and broadcasts. connect() closes
 * any earlier connection, reports connecting and starts a new one. The GATT callback then
 * discovers services, takes the main service or its alternative and turns notifications on; only
 * after that descriptor write succeeds does it announce the service. sendCommand writes hex frames
 * to the characteristic, and notified bytes are gathered in reply until a whole frame is present,
 * which is then broadcast. A disconnect clears the characteristic and the buffer, so sendCommand
 * does nothing until a later connect finishes discovery again.
 */
package com.dh.bluelock.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dh.bluelock.util.BleUuids;
import com.dh.bluelock.util.FrameUtils;

import java.util.UUID;

/**
 * Holds the GATT connection to one lock. It writes each command frame to the lock's
 * characteristic, puts the notified pieces of a reply together until its length byte says it is
 * whole, and broadcasts what happens: "connDevice" with each connection state (0, 1, 2),
 * "serviceAction" with state "1" once the lock's service is found and its notifications are on,
 * and "dataArrive" with the reply's type byte and the whole reply in hex.
 */
public class BluetoothBoardService extends Service {

	private final IBinder binder = new LocalBinder();
	private BluetoothGatt bluetoothGatt;
	private BluetoothGattCharacteristic lockCharacteristic;
	/**
	 * Mirrors the last state broadcast; connect sets it to connecting before connectGatt returns,
	 * so a caller reads 1 at once.
	 */
	private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	/**
	 * Hex of the notified bytes gathered so far for the reply in progress; emptied after each
	 * whole frame, on a wrong start marker and on disconnect.
	 */
	private String reply = "";

	public class LocalBinder extends Binder {
		public BluetoothBoardService getService() {
			return BluetoothBoardService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean connect(String address) {
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || address == null) {
			return false;
		}
		// Only one connection is kept: the previous GATT client is closed before a new one
		// replaces it.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		setConnectionState(BluetoothProfile.STATE_CONNECTING);
		// autoConnect is false, so the attempt goes to the device directly instead of waiting in
		// the background for it to appear.
		bluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		return true;
	}

	public void disconnect() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	public int getConnectionState() {
		return connectionState;
	}

	public boolean isConnected() {
		return connectionState == BluetoothProfile.STATE_CONNECTED;
	}

	public void sendCommand(String hex) {
		// Before discovery has found the characteristic, or after a disconnect, the command is
		// dropped without any report.
		if (bluetoothGatt == null || lockCharacteristic == null) {
			return;
		}
		FrameUtils.printLog("send: " + hex);
		lockCharacteristic.setValue(FrameUtils.hexToBytes(hex));
		bluetoothGatt.writeCharacteristic(lockCharacteristic);
	}

	private void setConnectionState(int state) {
		connectionState = state;
		sendBroadcast(new Intent("connDevice").putExtra("state", state));
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				setConnectionState(BluetoothProfile.STATE_CONNECTED);
				// Discovery starts only after the connected state has been broadcast, so listeners
				// see state 2 before the service announcement.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				lockCharacteristic = null;
				reply = "";
				gatt.close();
				// A disconnect from an earlier GATT client must not clear the field once it holds
				// a newer one.
				if (gatt == bluetoothGatt) {
					bluetoothGatt = null;
				}
				setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID.fromString(BleUuids.SERVICE_UUID));
			String characteristicUuid = BleUuids.CHARACTERISTIC_UUID;
			// Falls back to the alternative service and, with it, the alternative characteristic,
			// since each service has its own.
			if (service == null) {
				service = gatt.getService(UUID.fromString(BleUuids.ALT_SERVICE_UUID));
				characteristicUuid = BleUuids.ALT_CHARACTERISTIC_UUID;
			}
			// On a failed discovery, or with neither service present, nothing is broadcast, so the
			// service-found announcement never comes.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			lockCharacteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
			if (lockCharacteristic == null) {
				return;
			}
			// Both steps are needed: the local flag routes notifications to
			// onCharacteristicChanged, and the descriptor write asks the lock to send them.
			gatt.setCharacteristicNotification(lockCharacteristic, true);
			BluetoothGattDescriptor descriptor = lockCharacteristic
					.getDescriptor(UUID.fromString(BleUuids.CLIENT_CONFIG_UUID));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent("serviceAction").putExtra("state", "1"));
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			reply += FrameUtils.bytesToHex(characteristic.getValue());
			// Once the first two bytes are in, a buffer that does not begin with the 55AA marker
			// is thrown away.
			if (reply.length() >= 4 && !reply.startsWith("55AA")) {
				reply = "";
			}
			// The length byte counts the bytes after it, the checksum included.
			int frameLength = reply.length() < 6 ? Integer.MAX_VALUE : (FrameUtils.toInt(reply.substring(4, 6)) + 3) * 2;
			if (reply.length() < frameLength) {
				return;
			}
			// Only the first frameLength characters are reported, and the buffer starts empty for
			// the next reply.
			String frame = reply.substring(0, frameLength);
			reply = "";
			FrameUtils.printLog("receive: " + frame);
			// The "cmd" extra is the type byte that FrameUtils.parseStatusByte takes from the
			// frame, and "result" is the whole frame.
			sendBroadcast(new Intent("dataArrive").putExtra("cmd", FrameUtils.parseStatusByte(frame))
					.putExtra("result", frame));
		}
	};
}
