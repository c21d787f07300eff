/*
 * Declares the listener that receives every result the lock library reports: scan hits and scan
 * end, connection changes, and the outcome of each device command, mostly as an int status plus
 * any values read back. It extends BlueLockPubCallBackExt, so an implementer must supply both
 * method sets, and BlueLockPubCallBackBase gives empty bodies for all but openCloseDeviceCallBack.
 */
package com.dh.bluelock.callback;

import com.dh.bluelock.object.LEDevice;

public interface BlueLockPubCallBack extends BlueLockPubCallBackExt {

    public abstract void onBleInit(int status);

    /**
     * The scan callbacks in this code call this once for each accepted advertisement, with status
     * 0 and the same rssi already stored on leDevice; nothing in the scanners drops repeats.
     */
    public abstract void scanDeviceCallBack(LEDevice leDevice, int status, int rssi);

    /**
     * The stop tasks call this with status 0 when the posted timeout elapses; stopScan() neither
     * calls it nor cancels that task, so the end is still reported at the original timeout.
     */
    public abstract void scanDeviceEndCallBack(int status);

    public abstract void openCloseDeviceCallBack(int operateType, int extraStatus, String... extra);

    public abstract void servicefoundCallBack(int status, int extra);

    public abstract void connectDeviceCallBack(int deviceId, int status);

    public abstract void disconnectDeviceCallBack(int deviceId, int status);

    public abstract void connectingDeviceCallBack(int deviceId);

    public abstract void modifyDeviceNamCallBack(int status);

    public abstract void registeDeviceCallBack(int status);


    public abstract void modifyDevicePasswordCallBack(int status);

    public abstract void resetDeviceCallBack(int status);

    public abstract void setDeviceConfigCallBack(int status);

    public abstract void readDeviceConfigCallBack(int status, int timeout, int mode, int beepMute, int ledMute);

    public abstract void readDeviceInfoCallBack(int status, String deviceInfo, int extra);

    public abstract void readVerInfoCallBack(int status, String version, String extraInfo, int extra);

    public abstract void setClockCallBack(int status);

    public abstract void readClockCallBack(int status, int year, int month, int day, int hour, int minute,
                                           int second);

    public abstract void readInputStatusCallBack(int status, int inputStatus);

    public abstract void addPaswdAndCardKeyCallBack(int status);

    public abstract void deletePaswdAndCardKeyCallBack(int status);

    public abstract void readPaswdAndCardKeyCallBack(int status, int total, int index, String key, int extra);

    public abstract void configWifiCallBack(int status);

    public abstract void configServerCallBack(int status);
}
