/*
 * Five further status-only result callbacks; BlueLockPubCallBack extends this interface, so every
 * listener must implement them too.
 */
package com.dh.bluelock.callback;

 public abstract interface BlueLockPubCallBackExt
 {
   public abstract void setDefaultDeviceCallBack(int status);

   public abstract void flashAddKeyCallBack(int status);
   public abstract void flashDeleteKeyCallBack(int status);
   public abstract void flashReadKeyWithIndexCallBack(int status);

   public abstract void configWifiHeartBeatCallBack(int status);
 }
