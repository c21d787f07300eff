/*
 * Gives listeners a base that implements every callback of BlueLockPubCallBack and
 * BlueLockPubCallBackExt as an empty method, except openCloseDeviceCallBack, which stays abstract.
 * A subclass therefore must write that one and overrides only the others it needs. The class also
 * carries per-listener state with getters and setters: a validity flag, an RSSI-comparison flag,
 * an operate-lock mode, a current device and a device list. It stores these values but never reads
 * them itself.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.callback.BlueLockPubCallBackExt;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import java.util.List;

public abstract class BlueLockPubCallBackBase implements BlueLockPubCallBack, BlueLockPubCallBackExt {
    protected BlueLockPub blueLockPub;
    protected Context mContext;
    /**
     * Set to true only by the no-argument constructor; the Context constructor leaves it at the
     * default false until setValid is called.
     */
    private boolean isValid;
    protected boolean needCmpRssi = false;

    protected LEDevice leDevice;
    /**
     * A raw List, so the element type is not checked when a list is stored here.
     */
    protected List deviceList;


    public BlueLockPubCallBackBase() {
        isValid = true;
    }

    /**
     * Keeps the context and fills blueLockPub from BlueLockPub.bleLockInit with it; the
     * no-argument constructor leaves both mContext and blueLockPub null.
     */
    public BlueLockPubCallBackBase(Context context) {
        this.mContext = context;
        this.blueLockPub = BlueLockPub.bleLockInit(this.mContext);

    }

    @Override
    public void addPaswdAndCardKeyCallBack(int status) {
    }

    @Override
    public void configServerCallBack(int status) {
    }

    @Override
    public void configWifiCallBack(int status) {
    }

    @Override
    public void configWifiHeartBeatCallBack(int status) {
    }

    @Override
    public void connectDeviceCallBack(int deviceId, int status) {
    }

    @Override
    public void connectingDeviceCallBack(int deviceId) {
    }

    @Override
    public void deletePaswdAndCardKeyCallBack(int status) {
    }

    @Override
    public void disconnectDeviceCallBack(int deviceId, int status) {
    }

    @Override
    public void flashAddKeyCallBack(int status) {
    }

    @Override
    public void flashDeleteKeyCallBack(int status) {
    }

    @Override
    public void flashReadKeyWithIndexCallBack(int status) {
    }

    public List getDeviceList() {
        return deviceList;
    }

    public LEDevice getLeDevice() {
        return leDevice;
    }

    public boolean isNeedCmpRssi() {
        return needCmpRssi;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public void modifyDeviceNamCallBack(int status) {
    }

    @Override
    public void modifyDevicePasswordCallBack(int status) {
    }

    @Override
    public void onBleInit(int status) {
    }

    /**
     * Redeclared abstract so every concrete listener must handle this callback, while all other
     * callbacks default to doing nothing.
     */
    @Override
    public abstract void openCloseDeviceCallBack(int operateType, int extraStatus, String... extra);

    @Override
    public void readClockCallBack(int status, int year,
                                  int month, int day, int hour, int minute, int second) {
    }


    @Override
    public void readDeviceConfigCallBack(int status, int timeout, int mode,
                                         int beepMute, int ledMute) {
    }

    @Override
    public void readDeviceInfoCallBack(int status, String deviceInfo, int extra) {
    }

    @Override
    public void readInputStatusCallBack(int status, int inputStatus) {
    }

    @Override
    public void readPaswdAndCardKeyCallBack(int status, int total, int index,
                                            String key, int extra) {
    }

    @Override
    public void readVerInfoCallBack(int status, String version, String extraInfo, int extra) {
    }

    @Override
    public void registeDeviceCallBack(int status) {
    }

    @Override
    public void resetDeviceCallBack(int status) {
    }

    @Override
    public void scanDeviceCallBack(LEDevice leDevice, int status, int rssi) {}

    @Override
    public void scanDeviceEndCallBack(int status) {
    }

    @Override
    public void servicefoundCallBack(int status, int extra) {
    }

    @Override
    public void setClockCallBack(int status) {
    }

    @Override
    public void setDefaultDeviceCallBack(int status) {
    }

    @Override
    public void setDeviceConfigCallBack(int status) {
    }

    public void setDeviceList(List deviceList) {
        this.deviceList = deviceList;
    }

    public void setLeDevice(LEDevice leDevice) {
        this.leDevice = leDevice;
    }

    public void setNeedCmpRssi(boolean needCmpRssi) {
        this.needCmpRssi = needCmpRssi;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * Held for subclasses and callers; nothing in this class interprets the value, which defaults
     * to 0.
     */
    protected int operateLockMode;

    public int getOperateLockMode() {
        return operateLockMode;
    }

    public void setOperateLockMode(int operateLockMode) {
        this.operateLockMode = operateLockMode;
    }
}
