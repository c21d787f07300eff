/*
 * Holds the arguments of one lock operation and starts it once the device's services are found,
 * acting as a BlueLockPubCallBack. Setters fill in only the fields the chosen operation reads, and
 * servicefoundCallBack then picks a BlueLockPub call by the operation code. When most result
 * callbacks arrive, the object asks pub to disconnect the device and clears its own reference, so
 * a repeated callback does not disconnect again. The disconnect callback then removes
 * pub.operateTask from pub's result callbacks. Key reading is paged: each result requests the next
 * index until the reported total is reached.
 */
package com.dh.bluelock.pub;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BluetoothBoardService;
import com.dh.bluelock.util.FrameUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class PendingOperation implements BlueLockPubCallBack {
	private LEDevice device;
	final BlueLockPub pub;
	/**
	 * Operation arguments. Each is read only by the servicefoundCallBack case that needs it, and
	 * unset fields keep Java defaults, null or 0.
	 */
	private String deleteKey, keyPassword, newName, newPassword,
			password, serverAddress, ibeaconUuid, userId, userSign;
	private int activeDay, currentIndex, totalCount, deviceConfig1,
			deviceConfig2, deviceConfig3, deviceConfig4, activeMonth,
			flashIndex, heartBeatCount, heartBeatPeriod, ibeaconMajor,
			ibeaconMinor, ibeaconPeriod, ibeaconPower, keyIndex,
			keyType, operation, serverPort, activeYear, lockIndex,
			openParam;
	/**
	 * Used by readDeviceInfoCallBack: false ends the session after the info read, and true sends a
	 * time-setting frame instead.
	 */
	private boolean syncTime;
	/**
	 * Read only by operation 25, so it must be set before services are found, because
	 * Calendar.setTime throws on null.
	 */
	private Date clockTime;
	/**
	 * Operation 32 reads indexes 0 to 3, so the array needs at least four elements.
	 */
	private int[] configValues;
	private List keyList, keyData;

	/**
	 * Defaults to operation 4, a device info read, which readDeviceInfoCallBack follows up by
	 * disconnecting or by sending the current time, depending on syncTime.
	 */
	public PendingOperation(BlueLockPub blueLockPublic, LEDevice leDevice,
			String password) {

		pub = blueLockPublic;
		device = leDevice;
		this.password = password;
		operation = 4;
		resetState();
	}

	public PendingOperation(BlueLockPub blueLockPublic, LEDevice leDevice,
			String password, String userId, String userSign, int operation) {

		pub = blueLockPublic;
		device = leDevice;
		this.password = password;
		this.userId = userId;
		this.userSign = userSign;
		this.operation = operation;

		resetState();
	}

	/**
	 * Restarts key paging so that operation 6 asks for index 0 first.
	 */
	private void resetState() {
		currentIndex = 0;
		totalCount = 0;
	}

	public final void setKeyIndex(int i) {
		keyIndex = i;
	}

	public final void setDevice(LEDevice leDevice) {
		device = leDevice;
	}

	public final void setUserId(String s) {
		userId = s;
	}

	public final void setClockTime(Date date) {
		clockTime = date;
	}

	public final void setKeyList(List values) {
		keyList = values;
	}

	public final void setSyncTime(boolean flag) {
		syncTime = flag;
	}

	public final void setConfigValues(int[] values) {
		configValues = values;
	}

	/**
	 * Status is not checked here or in the similar callbacks below, so success and failure both
	 * disconnect. Nulling device stops a second callback from disconnecting again, and it makes a
	 * later servicefoundCallBack throw unless setDevice is called first.
	 */
	@Override
	public final void addPaswdAndCardKeyCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void configServerCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void configWifiCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void configWifiHeartBeatCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void connectDeviceCallBack(int deviceId, int status) {
	}

	@Override
	public final void connectingDeviceCallBack(int deviceId) {
	}

	@Override
	public final void deletePaswdAndCardKeyCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	/**
	 * Unlike the result callbacks, this one leaves device alone; it unregisters pub.operateTask
	 * and passes control on to pub.disconnctCallBack.
	 */
	@Override
	public final void disconnectDeviceCallBack(int deviceId, int status) {
		pub.removeResultCallBack(pub.operateTask);
		pub.disconnctCallBack();
	}

	@Override
	public final void modifyDeviceNamCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void modifyDevicePasswordCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void onBleInit(int status) {
	}

	@Override
	public final void openCloseDeviceCallBack(int operateType, int extraStatus, String... extra) {
		// Keeps the connection open when the device type parses to 2 and disconnects any other
		// type. A non-numeric type makes parseInt throw NumberFormatException.
		if (device != null && 2 != Integer.parseInt(device
				.getDeviceType())) {

			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void readClockCallBack(int status, int year, int month, int day, int hour,
			int minute, int second) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void readDeviceConfigCallBack(int status, int timeout,
			int mode, int beepMute, int ledMute) {
		// Only a zero status copies the values. They go into the same four fields that operation
		// 11 sends to setDeviceConfig: timeout into deviceConfig1, and mode, beep and LED into 2
		// to 4.
		if (status == 0) {
			deviceConfig2 = mode;
			deviceConfig3 = beepMute;
			deviceConfig4 = ledMute;
			deviceConfig1 = timeout;
		}

		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void readDeviceInfoCallBack(int status, String deviceInfo, int extra) {
		// Unlike the other callbacks, this one does not clear device, and it calls disconnect even
		// when device is null.
		if (syncTime == false) {
			pub.disconnectDevice(device);
		} else {
			BluetoothBoardService service = pub.boardService;
			// Sends only when the service exists and reports connection state 2; otherwise nothing
			// is sent and the connection stays up.
			if (service != null && 2 == service.getConnectionState()) {
				// Uses the phone's current local time. Calendar.MONTH counts from 0, hence the +1:
				// in March it returns 2 and the frame receives 3.
				Calendar calendar = Calendar.getInstance();
				service.sendCommand(
						FrameUtils.buildScheduleFrame(deviceInfo,
								password,
								calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DAY_OF_MONTH),
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE),
								calendar.get(Calendar.SECOND)));
			}
		}

	}

	@Override
	public final void readInputStatusCallBack(int status, int inputStatus) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void readPaswdAndCardKeyCallBack(int status, int total, int index,
			String key, int extra) {
		// A total of 0 ends the session at once.
		if (total == 0) {
			pub.disconnectDevice(device);
		} else {
			// Paging example: with total 3 and index 1, both values are stored and index 2 is
			// requested; a later result with index 3 meets index >= total and disconnects.
			currentIndex = index;
			totalCount = total;

			if (currentIndex >= total) {
				pub.disconnectDevice(device);
			} else {
				BluetoothBoardService service = pub.boardService;
				// If the service is missing or not in state 2, the next page is not requested and
				// the device is not disconnected here either.
				if (service != null && 2 == service.getConnectionState()) {
					pub.readPaswdAndCardKey(device, device.getDeviceId(),
							device.getDevicePsw(), currentIndex + 1);
				}
			}
		}
	}

	@Override
	public final void readVerInfoCallBack(int status, String version, String extraInfo, int extra) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void registeDeviceCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void resetDeviceCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void scanDeviceCallBack(LEDevice leDevice, int status, int rssi) {

	}

	@Override
	public final void scanDeviceEndCallBack(int status) {

	}

	@Override
	public final void servicefoundCallBack(int status, int deviceType) {
		// Acts only on status 0 with device type 1; any other result, or an operation code with no
		// case, does nothing. Most cases call device.getDeviceId(), so device must be non-null
		// here.
		if (0 == status && 1 == deviceType) {
			switch (operation) {
			case 4:
				pub.readDeviceInfo(device, password);
				break;
			case 5:
				pub.addPaswdAndCardKey(device, device.getDeviceId(), password,
						keyType, userId, keyPassword, activeYear, activeMonth,
						activeDay);
				break;
			case 6:
				// Starts paging from currentIndex, which is 0 after construction; later pages are
				// requested from readPaswdAndCardKeyCallBack.
				pub.readPaswdAndCardKey(device, device.getDeviceId(),
						device.getDevicePsw(), currentIndex);
				break;
			case 7:
				pub.deletePaswdAndCardKey(device, device.getDeviceId(),
						password, keyIndex, userId);
				break;
			case 8:
				pub.modifyDevicePassword(device, device.getDeviceId(),
						password, newPassword);
				break;
			case 9:
				pub.modifyDeviceName(device, device.getDeviceId(), password,
						newName);
				break;
			case 2:
				pub.openDeviceUserId(device, device.getDeviceId(), password,
						userId);
				break;
			case 11:
				pub.setDeviceConfig(device, device.getDeviceId(), password,
						deviceConfig1, deviceConfig2, deviceConfig3,
						deviceConfig4);
				break;
			case 1:
				pub.openDevice(device, device.getDeviceId(), password);
				break;
			case 12:
				pub.closeDevice(device, device.getDeviceId(), password);
				break;
			case 14:
				pub.readVerInfo(device);
				break;
			case 25:
				// Splits clockTime into fields, applying the same zero-based month adjustment as
				// the schedule frame.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(clockTime);
				pub.setClock(device, device.getDeviceId(), password,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND));
				break;
			case 24:
				pub.readClock(device, device.getDeviceId(), password);
				break;
			case 15:
				pub.configWifiHeartBeat(device, device.getDeviceId(), password,
						heartBeatPeriod, heartBeatCount);
				break;
			case 32:
				// configValues supplies the four integer arguments that sit between the port and
				// the address.
				pub.configServer(device, device.getDeviceId(), password,
						serverPort, configValues[0], configValues[1],
						configValues[2], configValues[3], serverAddress);
				break;
			case 20:
				pub.readIbeaconConfig(device, device.getDeviceId(), password);
				break;
			case 21:
				pub.setIbeaconConfig(device, device.getDeviceId(), password,
						ibeaconMajor, ibeaconMinor, ibeaconPower,
						ibeaconPeriod);
				break;
			case 22:
				pub.setIbeaconUUID(device, device.getDeviceId(), password,
						ibeaconUuid);
				break;
			case 23:
				pub.readDeviceConfig(device, device.getDeviceId(), password);
				break;
			case 17:
				pub.flashAddKey(device, device.getDeviceId(), password,
						flashIndex, keyList, keyData);
				break;
			case 19:
				pub.flashDeleteKey(device, device.getDeviceId(), password,
						flashIndex, deleteKey);
				break;
			case 10:
				pub.openLockWithUserSign(device, userSign, lockIndex);
				break;
			case 3:
				pub.openDeviceExt(device, userId, userSign);
				break;
			case 16:
				pub.openDevice(device, device.getDeviceId(), password, openParam);
				break;
				
			case 33:
				pub.setDefaultDevice(device, device.getDeviceId());
				break;

			}
		}
	}

	@Override
	public final void setClockCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void setDeviceConfigCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public final void setDefaultDeviceCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	/**
	 * The activation year, month and day are passed only by operation 5.
	 */
	public final void setActiveYear(int i) {
		activeYear = i;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setActiveMonth(int i) {
		activeMonth = i;
	}

	public final void setNewPassword(String newPwd) {
		newPassword = newPwd;
	}

	public final void setActiveDay(int activeDay) {
		this.activeDay = activeDay;
	}

	public final void setNewName(String newName) {
		this.newName = newName;
	}

	/**
	 * The new code takes effect the next time servicefoundCallBack runs.
	 */
	public final void setOperation(int operation) {
		this.operation = operation;
	}

	public final void setDeleteKey(String deleteKey) {
		this.deleteKey = deleteKey;
	}

	public final void setDeviceConfig1(int i) {
		deviceConfig1 = i;
	}

	public final void setServerAddress(String s) {
		serverAddress = s;
	}

	public final void setDeviceConfig2(int i) {
		deviceConfig2 = i;
	}

	public final void setIbeaconUuid(String ibeaconUuid) {
		this.ibeaconUuid = ibeaconUuid;
	}

	public final void setDeviceConfig3(int i) {
		deviceConfig3 = i;
	}

	public final void setDeviceConfig4(int i) {
		deviceConfig4 = i;
	}

	public final void setHeartBeatPeriod(int i) {
		heartBeatPeriod = i;
	}

	public final void setHeartBeatCount(int i) {
		heartBeatCount = i;
	}

	public final void setServerPort(int i) {
		serverPort = i;
	}

	public final void setIbeaconMajor(int ibeaconMajor) {
		this.ibeaconMajor = ibeaconMajor;
	}

	public final void setIbeaconMinor(int i) {
		ibeaconMinor = i;
	}

	public final void setIbeaconPower(int i) {
		ibeaconPower = i;
	}

	public final void setIbeaconPeriod(int i) {
		ibeaconPeriod = i;
	}

	public final void setFlashIndex(int i) {
		flashIndex = i;
	}

	public final void setKeyData(List value) {
		keyData = value;
	}

	public final void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public final void setKeyType(int i) {
		keyType = i;
	}

	public final void setKeyPassword(String password) {
		keyPassword = password;
	}

	/**
	 * The flash key results leave the device connected, unlike the other result callbacks.
	 */
	@Override
	public final void flashAddKeyCallBack(int status) {
	}

	@Override
	public final void flashReadKeyWithIndexCallBack(int status) {
	}

	@Override
	public final void flashDeleteKeyCallBack(int status) {
	}

   /**
    * Read only by operation 10.
    */
   public final void setLockIndex(int value){
	   lockIndex = value;
   }

/**
 * Read only by operation 16, the openDevice overload that takes an extra argument.
 */
public final void setOpenParam(int param){
	this.openParam = param;
}

}
