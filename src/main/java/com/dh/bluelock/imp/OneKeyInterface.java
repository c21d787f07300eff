/*
 * Declares one-call counterparts of many BlueLockPubImp commands. Every method is prefixed oneKey
 * and takes the target LEDevice first. It also adds IBeacon settings for which BlueLockPubImp has
 * no method. The parameter shapes do not always match the BlueLockPubImp forms, so check them per
 * method rather than copying them across.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

import java.util.Date;
import java.util.List;

public abstract interface OneKeyInterface {

    public abstract void oneKeyChangeDevName(LEDevice leDevice, String userId,
                                             String password, String deviceName);

    public abstract void oneKeyChangeDevPsw(LEDevice leDevice, String userId,
                                            String password, String newPassword);

    /**
     * Order here is lockTime, alarmVoice, alarmLed, mode, while BlueLockPubImp.setDeviceConfig
     * puts mode second, after timeout and before the two mute flags.
     */
    public abstract void oneKeyConfigDevice(LEDevice leDevice, String userId,
                                            String password, int lockTime,
                                            int alarmVoice, int alarmLed, int mode);

    public abstract void oneKeyReadDeviceConfig(LEDevice leDevice, String userId, String password);

    public abstract void oneKeyCloseDevice(LEDevice leDevice, String userId, String password);

    public abstract void oneKeyOpenDeviceEx(LEDevice leDevice, String userId, String password, String extraData);

    public abstract void oneKeyOpenDeviceUserId(LEDevice leDevice, String account, String password, String userId);

    public abstract void oneKeyOpenDevice(LEDevice leDevice, String userId, String password,int times);

    public abstract void oneKeyOpenDevice(LEDevice leDevice, String userId, String password);

    /**
     * Adds a syncTime flag that BlueLockPubImp.readDeviceInfo lacks; both take a password but no
     * user id.
     */
    public abstract void oneKeyReadDeviceInfo(LEDevice leDevice, String password,
                                              boolean syncTime);

    public abstract void oneKeyReadVerInfo(LEDevice leDevice);

    public abstract void oneKeyDisconnectDevice(LEDevice leDevice);

    public abstract void oneKeySetDefaultDevice(LEDevice leDevice, String userId);

    /**
     * Takes one java.util.Date where BlueLockPubImp.setClock takes six int fields.
     */
    public abstract void oneKeySetClock(LEDevice leDevice, String userId,
                                        String password, Date date);

    public abstract void oneKeyReadClock(LEDevice leDevice, String userId, String password);
    // IBeacon配置信息
    public abstract void oneKeySetIbeaconUUID(LEDevice leDevice, String userId,
                                              String password, String uuid);
    // IBeacon配置信息
    public abstract void oneKeySetIbeaconConfig(LEDevice leDevice,
                                                String userId, String password, int major,
                                                int minor,int power, int advertisementPeriod);

    public abstract void oneKeyReadIbeaconConfig(LEDevice leDevice, String userId, String password);


    /**
     * Unlike addPaswdAndCardKey it takes a keyType and an old and new key string instead of an
     * index, with the date as year, month and date ints.
     */
    public abstract void oneKeyAddPaswdAndCardKey(LEDevice leDevice,
                                                  String userId, String password, int keyType,
                                                  String oldKeyInfo, String keyInfo, int year, int month,
                                                  int date);

      public abstract void oneKeyDeletePaswdAndCardKey(LEDevice leDevice,
                                                     String userId, String password, int keyIndex,
                                                     String oldKeyInfo);

    /**
     * Spelled with a lowercase o after oneKey, unlike its neighbours, and takes no password.
     */
    public abstract void oneKeyopenLockWithUserSign(LEDevice leDevice,
                                                    String userId, int lockIndex);

    /**
     * Declared with heartBeatPeriod and heartBeatCount, where BlueLockPubImp.configWifiHeartBeat
     * names its two ints interval and length.
     */
    public abstract void oneKeyServiceConfigDevice(LEDevice leDevice, String userId,
                                                   String password, int heartBeatPeriod, int heartBeatCount);

    /**
     * Same parameter list as BlueLockPubImp.flashAddKey, including the unchecked raw Lists.
     */
    public abstract void oneKeyFlashAddKey(LEDevice leDevice, String userId, String key,int index,List cardOrPwd, List sysTimes);
    public abstract void oneKeyFlashDeleteKey(LEDevice leDevice, String userId, String key,int index,String pwd);
    /** 配置Server */
    public abstract void oneKeyConfigServer(LEDevice leDevice, String userId, String modiPassword, int port, int ip1
            , int ip2, int ip3, int ip4, String path);

}
