package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock mode 1, plain Bluetooth auto-open: the phone finds and opens a door it holds a key for.
 * The device list holds the keys (id, password and, where set, the weakest rssi allowed).
 * start() arms the mode and scans in rounds; every device heard is kept. While armed, a matching
 * lock is opened at once, or with needCmpRssi at the end of the round, the strongest one. The
 * open sets the mode to 2, so one start() opens once.
 */
public class LockScanMode extends BlueLockPubCallBackBase {

	/** 一轮扫描的时长，毫秒 */
	private static final int SCAN_ROUND_MS = 3000;

	/**
	 * Holds one entry per address. A device heard again replaces its older entry, so its rssi
	 * stays current.
	 */
	protected final List<LEDevice> heardDevices = new ArrayList<LEDevice>();

	public LockScanMode(Context context, List keyList, boolean nearest) {
		super(context);
		setDeviceList(keyList);
		setNeedCmpRssi(nearest);
	}

	public void start() {
		// The callbacks act only while this is 1. Any other value makes them ignore what is heard.
		operateLockMode = 1;
		blueLockPub.scanDevice(SCAN_ROUND_MS);
	}

	public void stop() {
		operateLockMode = 0;
		blueLockPub.stopScanDevice();
	}

	/**
	 * The matching device heard (the strongest with needCmpRssi, else the first), carrying its
	 * key's password, or null when none matches.
	 */
	public LEDevice selectDevice() {
		LEDevice selected = null;
		for (LEDevice device : heardDevices) {
			LEDevice key = keyOf(device);
			// A later match replaces the choice only with needCmpRssi and a stronger signal. Rssi
			// is negative, so -40 beats -70.
			if (key != null && (selected == null || (needCmpRssi && device.getRssi() > selected.getRssi()))) {
				// The heard device carries the key's password, because BeaconScanMode.openDevice
				// sends the device's own password.
				device.setDevicePsw(key.getDevicePsw());
				selected = device;
			}
		}
		leDevice = selected;
		return selected;
	}

	/**
	 * Gives the first key for this id whose rssi floor the device meets, or null.
	 */
	private LEDevice keyOf(LEDevice device) {
		if (deviceList != null) {
			for (Object item : deviceList) {
				LEDevice key = (LEDevice) item;
				// Ids compare ignoring case. A key rssi of 0 means there is no floor; with a floor
				// of -70, a lock heard at -80 is skipped.
				if (device.getDeviceId().equalsIgnoreCase(key.getDeviceId())
						&& (key.getRssi() == 0 || device.getRssi() >= key.getRssi())) {
					return key;
				}
			}
		}
		return null;
	}

	@Override
	public void scanDeviceCallBack(LEDevice device, int status, int rssi) {
		// Goes backwards so that removing an entry leaves the indexes still to visit valid.
		for (int i = heardDevices.size() - 1; i >= 0; i--) {
			if (heardDevices.get(i).getDeviceAddr().equals(device.getDeviceAddr())) {
				heardDevices.remove(i);
			}
		}
		heardDevices.add(device);
		// Without needCmpRssi, the first keyed lock opens as soon as it is heard. With
		// needCmpRssi, the choice waits for the round's end.
		if (operateLockMode == 1 && !needCmpRssi && keyOf(device) != null) {
			blueLockPub.oneKeyOpenDevice(device, device.getDeviceId(), null);
		}
	}

	@Override
	public void scanDeviceEndCallBack(int status) {
		if (operateLockMode != 1) {
			return;
		}
		// With no match, or without needCmpRssi, another round starts, so an armed mode keeps
		// scanning until it opens something.
		if (needCmpRssi && selectDevice() != null) {
			blueLockPub.oneKeyOpenDevice(leDevice, leDevice.getDeviceId(), null);
		} else {
			blueLockPub.scanDevice(SCAN_ROUND_MS);
		}
	}

	@Override
	public void openCloseDeviceCallBack(int operateType, int extraStatus, String... extra) {
	}
}
