/*
 * Declares the operations a lock controller offers on an LEDevice: scanning, connecting and
 * disconnecting, opening and closing, configuration, clock, key, Wi-Fi and server settings, plus
 * listener registration. Only getOperateLEDevice, getDeviceStatus, bleInit, getBleSerial and
 * generateVisitPassword return a value. Every other method returns void, so its outcome has to
 * reach callers through the BlueLockPubCallBack objects given to setResultCallBack or
 * addResultCallBack. Many commands take the target device first, then a user id and a password or
 * key.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;

import java.util.List;

public abstract interface BlueLockPubImp {
    public abstract LEDevice getOperateLEDevice();

    public abstract void scanDevice(int timeout);

    public abstract void stopScanDevice();

    public abstract int getDeviceStatus(LEDevice leDevice);

    public abstract void connectDevice(LEDevice leDevice);

    public abstract void disconnectDevice(LEDevice leDevice);

    public abstract void openDevice(LEDevice leDevice, String userId,String password,int times);
    public abstract void openDevice(LEDevice leDevice, String userId,String password);
	public abstract void closeDevice(LEDevice leDevice, String userId,String password);
	public abstract void setDefaultDevice(LEDevice leDevice, String userId);

    public abstract void openDeviceExt(LEDevice leDevice, String userId,String password);
    public abstract void resetDevice(LEDevice leDevice, String userId,String password);
    public abstract void setDeviceConfig(LEDevice leDevice, String userId,String password,int timeout,int mode,int beepMute,int LEDMute);
    public abstract void readDeviceConfig(LEDevice leDevice, String userId,String password);

    /**
     * Unlike most commands here this takes a password without a user id, and readVerInfo below
     * takes the device alone.
     */
    public abstract void readDeviceInfo(LEDevice leDevice, String password);
    public abstract void readVerInfo(LEDevice leDevice);
    public abstract void registeDevice(LEDevice leDevice, String userId,String password, String deviceName);
    public abstract void modifyDevicePassword(LEDevice leDevice, String userId,String oldPWD, String newPWD);
	public abstract void modifyDeviceName(LEDevice leDevice, String userId,String password, String deviceName);

    /**
     * The date and time arrive as six separate ints; OneKeyInterface declares a Date-taking
     * oneKeySetClock instead.
     */
    public abstract void setClock(LEDevice leDevice, String userId,String password, int year, int month,
                                  int day, int hour, int minute, int second);
    public abstract void readClock(LEDevice leDevice, String userId,String password);

    public abstract void readInputStatus(LEDevice leDevice, String userId,String password);
    
    /**
     * The activation date is passed as three separate ints after the pwd and cardKey strings.
     */
    public abstract void addPaswdAndCardKey(LEDevice leDevice, String userId,String modyPWD, int index,
                                            String pwd, String cardKey, int activeYear, int activeMonth, int activeDay);
    public abstract void deletePaswdAndCardKey(LEDevice leDevice, String userId,String modyPWD, int index,
                                               String pwd);
    public abstract void readPaswdAndCardKey(LEDevice leDevice, String userId,String modyPWD, int index);

    public abstract int bleInit(Context context);

    /**
     * Argument order differs from openDevice: account and pwd come second and third and userId
     * comes last, so swapping these Strings still compiles but sends the wrong values.
     */
    public abstract void closeDeviceUserId(LEDevice leDevice, String account,
                                                    String pwd, String userId);
    public abstract void openDeviceUserId(LEDevice leDevice, String account,
                                               String pwd, String userId);

    /**
     * setResultCallBack takes a single listener while add and remove manage further ones;
     * BleScanner likewise keeps one resultCallBack plus a map of extra listeners.
     */
    public abstract void setResultCallBack(BlueLockPubCallBack callBack);

    public abstract void addResultCallBack(BlueLockPubCallBack callBack);

    public abstract void removeResultCallBack(BlueLockPubCallBack callBack);
    /** 配置wifi的SSID*/
    public abstract void configWifiSSID(LEDevice leDevice, String userId,String modyPWD, String SSID);
    /** 配置wifi的Password*/
    public abstract void configWifiPassword(LEDevice leDevice, String userId,String modyPWD, String password);

    public abstract void configWifiHeartBeat(LEDevice leDevice, String userId,String modyPWD, int interval, int length);
    /**
     * The server address is given as four separate ints ip1 to ip4, alongside a port and a path
     * string.
     */
    public abstract void configServer(LEDevice leDevice, String userId,String modyPWD, int port, int ip1, int ip2, int ip3, int ip4, String path);

    public abstract String getBleSerial();

    public abstract String generateVisitPassword(String userId, String password, int leftMinute);

    /**
     * lockVerifyList holds the keys (LEDevice) that lock modes 1 and 3 open.
     */
    public abstract void setLockMode(int lockMode, List lockVerifyList, boolean nearestMode);

    public abstract void openLockWithUserSign(LEDevice leDevice, String userId,int lockIndex);

    /**
     * cardOrPwd and sysTimes are raw Lists, so their element types are not checked at compile
     * time.
     */
    public abstract void flashAddKey(LEDevice leDevice, String userId, String key,int index,List cardOrPwd, List sysTimes);
    public abstract void flashDeleteKey(LEDevice leDevice, String userId, String key,int index,String cardOrPwd);

}
