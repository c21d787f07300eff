/*
 * Declares the beacon calls an implementation offers. The timed scan takes only a timeout and the
 * ibeacon flag. Each configuration call names the target LEDevice and carries the user id and
 * password.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

/**
 * Scanning for iBeacon locks (type 20) and reading and setting their beacon configuration.
 */
public interface IBeaconInterface {

    public abstract void scanBeaconDevice(int timeout, boolean ibeacon);

    public abstract void readIbeaconConfig(LEDevice leDevice, String userId, String password);

    public abstract void setIbeaconConfig(LEDevice leDevice, String userId, String password, int major,
                                          int minor, int power, int advertisementPeriod);

    public abstract void setIbeaconUUID(LEDevice leDevice, String userId, String password, String uuid);
}
