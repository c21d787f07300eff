package com.dh.bluelock.object;

/**
 * A lock as the SDK sees it. A scanned lock is built from its address and advertised name: the
 * last 8 characters of the name are the lock's id (hex) and the two before them its type
 * (decimal: 0 to 10 locks, 20 beacons). A shorter name leaves both empty, and the scanners drop
 * such a device. Callers build their own keys with the empty constructor and the setters.
 */
public class LEDevice {
	private String deviceAddr;
	/**
	 * Starts empty rather than null, so a device whose name is too short still compares by id.
	 */
	private String deviceId = "";
	private String deviceType = "";
	private String devicePsw;
	private int rssi;

	public LEDevice() {
	}

	public LEDevice(String address, String name) {
		deviceAddr = address;
		if (name != null && name.length() >= 10) {
			// For example, "DH01A1B2C3D4" gives id "A1B2C3D4" and type "01".
			deviceId = name.substring(name.length() - 8);
			deviceType = name.substring(name.length() - 10, name.length() - 8);
		}
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDevicePsw() {
		return devicePsw;
	}

	public void setDevicePsw(String devicePsw) {
		this.devicePsw = devicePsw;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
