package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

import java.util.Date;
import java.util.List;

/**
 * One-step operations. Each one takes the device as given and reports its result through the
 * matching BlueLockPubCallBack method.
 */
public abstract interface OneKeyInterface {

    public abstract void oneKeyChangeDevName(LEDevice leDevice, String deviceName,
                                             String userId, String password);

    public abstract void oneKeyChangeDevPsw(LEDevice leDevice, String password,
                                            String userId, String newPassword);

    public abstract void oneKeyConfigDevice(LEDevice leDevice, String password,
                                            String userId, int lockTime,
                                            int alarmVoice, int alarmLed, int mode);

    public abstract void oneKeyReadDeviceConfig(LEDevice leDevice, String userId, String password);

    public abstract void oneKeyCloseDevice(LEDevice leDevice, String userId, String password);

    public abstract void oneKeyOpenDeviceEx(LEDevice leDevice, String userId, String password, String extraData);

    public abstract void oneKeyOpenDeviceUserId(LEDevice leDevice, String account, String password, String userId);

    public abstract void oneKeyOpenDevice(LEDevice leDevice, String userId, String password,int openMode);

    public abstract void oneKeyOpenDevice(LEDevice leDevice, String userId, String password);

    public abstract void oneKeyReadDeviceInfo(LEDevice leDevice, String password,
                                              boolean hardwareVersion);

    public abstract void oneKeyReadVerInfo(LEDevice leDevice);

    public abstract void oneKeyDisconnectDevice(LEDevice leDevice);

    public abstract void oneKeySetDefaultDevice(LEDevice leDevice, String userId);

    /**
     * The Date supplies the clock fields sent to the lock, as with setClock in BlueLockPubImp.
     */
    public abstract void oneKeySetClock(LEDevice leDevice, String userId,
                                        String password, Date date);

    public abstract void oneKeyReadClock(LEDevice leDevice, String password, String userId);
    // IBeacon配置信息
    public abstract void oneKeySetIbeaconUUID(LEDevice leDevice, String userId,
                                              String password, String UUID);
    // IBeacon配置信息
    public abstract void oneKeySetIbeaconConfig(LEDevice leDevice,
                                                String userId, String password, int premajor,
                                                int premijor,int mode, int totalElements);

    public abstract void oneKeyReadIbeaconConfig(LEDevice leDevice, String userId, String password);


    /**
     * The combined parameter names show that each argument plays one of two roles. Which role
     * applies depends on the kind of key being added.
     */
    public abstract void oneKeyAddPaswdAndCardKey(LEDevice leDevice,
                                                  String userId_ModiPWD, String userName, int key_password,
                                                  String keyCode_cardTypeName, String password_sysTime, int extra_index, int schedule,
                                                  int validable_pwdTimes);

      public abstract void oneKeyDeletePaswdAndCardKey(LEDevice leDevice,
                                                     String userId_ModiPWD, String userName, int key_password,
                                                     String keyCode_cardTypeName);

    public abstract void oneKeyopenLockWithUserSign(LEDevice leDevice,
                                                    String userId_ModiPWD, int open_moey);

    public abstract void oneKeyServiceConfigDevice(LEDevice leDevice, String password,
                                                   String userId, int lockTime, int alarmVoice);

    public abstract void oneKeyFlashAddKey(LEDevice leDevice, String userId, String key,int index,List cardOrPwd, List sysTimes);
    public abstract void oneKeyFlashDeleteKey(LEDevice leDevice, String userId, String key,int index,String pwd);
    /** 配置Server */
    public abstract void oneKeyConfigServer(LEDevice leDevice, String cmd, String modiPassword, int IP1, int IP2
            , int IP3, int IP4, int port, String path);

}
