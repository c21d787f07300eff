package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.List;

/**
 * Lock mode 3: keeps the beacon locks (type 20) that scanBeaconDevice hears, and opens the
 * matching one on request. It is never armed, so it opens nothing by itself.
 */
public class BeaconScanMode extends LockScanMode {

	public BeaconScanMode(Context context, List keyList, boolean nearest) {
		super(context, keyList, nearest);
	}

	@Override
	public void scanDeviceCallBack(LEDevice device, int status, int rssi) {
		// Only beacons are kept, so selectDevice can pick nothing but a type 20 lock.
		if ("20".equals(device.getDeviceType())) {
			super.scanDeviceCallBack(device, status, rssi);
		}
	}

	/**
	 * Opens the matching beacon lock heard, with the counted open when times is above 0; with none
	 * heard the open is reported as failed.
	 */
	public void openDevice(int times) {
		LEDevice device = selectDevice();
		if (device == null) {
			blueLockPub.notifyTimeout();
		} else {
			blueLockPub.oneKeyOpenDeviceDirect(device, device.getDevicePsw(), times);
		}
	}

	/**
	 * Forgets every device heard and the selection, so the next openDevice reports failure until
	 * another scan hears a beacon.
	 */
	public void release() {
		heardDevices.clear();
		leDevice = null;
	}
}
