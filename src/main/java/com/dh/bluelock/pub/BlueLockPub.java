/*
 * Drives BLE locks through one shared instance. bleLockInit builds it, the command methods turn
 * their arguments into frames with FrameUtils and hand them to BluetoothBoardService, and
 * onDataArrived and onDeviceConnStatus turn the service's replies back into callbacks. Results go
 * first to resultCallBack and then to each entry of callBacks whose flag is true. Most commands
 * arm one timeout on timeoutHandler through scheduleTimeout, and any reply or connection-state
 * change cancels it. The oneKey methods load their arguments into the single PendingOperation, set
 * taskState to 2, register that task as a callback and call connectDevice, so the task receives
 * the service-found event. bleLockInit must run before anything else, and bleLockUnInit releases
 * the receiver, the service and the listeners.
 */
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.callback.ServiceDataReadCallBack;
import com.dh.bluelock.imp.BeaconScanMode;
import com.dh.bluelock.imp.BlueLockPubImp;
import com.dh.bluelock.imp.IBeaconInterface;
import com.dh.bluelock.imp.LockScanMode;
import com.dh.bluelock.imp.OneKeyInterface;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.scan.BleScanner;
import com.dh.bluelock.service.BluetoothBoardService;
import com.dh.bluelock.util.FrameUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The Class BlueLockPub.
 */
public class BlueLockPub implements ServiceDataReadCallBack, BlueLockPubImp,
		IBeaconInterface ,OneKeyInterface{

	private String TAG = BlueLockPub.class.getName();

	/**
	 * The one shared object. bleLockInit creates it on the first call and returns it on every
	 * later call. bleLockUnInit leaves it set, so a later bleLockInit reuses the same object with
	 * whatever state it still holds.
	 */
	private static BlueLockPub instance = null;

	/**
	 * Instantiates a new blue lock pub.
	 * 
	 * @param context
	 *            the context
	 */
	private BlueLockPub(Context context) {
		// Only the application context is kept. The instance is static, and keeping the caller's
		// context would hold on to whatever Activity or Service passed it in for as long as the
		// instance lives.
		appContext = context.getApplicationContext();
	}

	/** The bluetooth adapter. */
	BluetoothAdapter bluetoothAdapter;

	private final boolean sendResultEnabled = true;

	private final boolean autoRetryEnabled = false;

	/**
	 * Tracks whether stateReceiver is registered. With it, bleLockInit registers the receiver at
	 * most once, and bleLockUnInit unregisters it only while it is registered; Android throws
	 * IllegalArgumentException when a receiver that is not registered is unregistered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * 执行的操作类型
	 */
	private final int opConnect = 1;
	/**
	 * Together with opConnect above, these are the message codes that scheduleTimeout posts to
	 * timeoutHandler. cancelAllMessages removes each one by name, so a new code must be added to
	 * that list too, or its timeout would outlive the reply that should cancel it.
	 */
	private final int opDisconnect = 2;
	private final int opReadVerInfo = 3;
	private final int opReadDeviceInfo = 4;
	private final int opReadDeviceConfig = 5;
	private final int opSetDeviceConfig = 6;
	private final int opModifyPassword = 7;
	private final int opModifyName = 8;
	private final int opOpenDevice = 9;
	private final int opCloseDevice = 10;
	private final int opResetDevice = 11;
	private final int opOpenDeviceUserId = 12;
	private final int opOpenDeviceExt = 13;
	private final int opCloseDeviceUserId = 14;
	private final int opReadPasswordKey = 15;
	private final int opAddPasswordKey = 16;
	private final int opDeletePasswordKey = 17;
	private final int opReadClock = 18;
	private final int opSetClock = 19;
	private final int opOpenWithUserSign = 20;
	private final int opConfigWifiSsid = 21;
	private final int opConfigWifiPassword = 22;
	private final int opConfigServer = 23;
	private final int opOneKeyReadClock = 24;
	private final int opConfigHeartBeat = 25;
	
	// 扩展
	private final int opFlashAddKey = 32;
	/**
	 * Codes from 32 up cover the flash key, iBeacon and default-device commands. They use the same
	 * timeout handler and the same cancel list as the codes below 32.
	 */
	private final int opFlashReadKey = 33;
	private final int opFlashDeleteKey = 34;
	private final int opReadIbeaconConfig = 35;
	private final int opSetIbeaconConfig = 36;
	private final int opSetIbeaconUuid = 37;
	private final int opSetDefaultDevice = 38;
	

	private final int opConfigHeartBeatAlt = 25;
	
	/** 短超时，5秒 */
	private final int shortTimeoutMs = 5 * 1000;
	/** 长超时，8秒 */
	private final int longTimeoutMs = 8 * 1000;

	/**
	 * Values accepted by setLockMode and switched on by the oneKeyOpen methods. In mode 1 the lock
	 * is picked through lockScanMode.selectDevice, and in mode 2 the device the caller passes is
	 * used. bleLockInit starts in mode 2. Mode 3, which uses beaconScanMode, is written as a
	 * literal case label.
	 */
	private final int defaultLockModeOne = 1;
	private final int defaultLockModeTwo = 2;

	/**
	 * Receives the op codes armed by scheduleTimeout. bleLockInit builds it with this instance, so
	 * it stays null on a device without BLE, and scheduleTimeout and cancelAllMessages cannot run
	 * there.
	 */
	private Handler timeoutHandler;
	/**
	 * Receives message 25, which disconnectDevice posts with a 200 ms delay. It is built in
	 * bleLockInit alongside timeoutHandler.
	 */
	private Handler disconnectHandler;
	/**
	 * The bound board service. This class reads it and clears it in bleLockUnInit but never
	 * assigns it, so it stays null until the service connection sets it. While it is null, the
	 * command methods report a failure code instead of sending a frame.
	 */
	BluetoothBoardService boardService;
	private IntentFilter actionFilter;
	private IntentFilter stateFilter;
	private BluetoothStateReceiver stateReceiver;
	/**
	 * 1 means no one-key operation is running and 2 means one is. The oneKey methods set 2 and
	 * resetTaskState sets 1. connectDevice and notifyServiceFound read it to decide whether the
	 * service-found event goes only to operateTask or to every listener.
	 */
	int taskState = 1;
	/**
	 * The mode last passed to setLockMode, defaulting to 2 from bleLockInit. The oneKeyOpen
	 * methods switch on it.
	 */
	private int lockMode;

	/**
	 * setLockMode(1) creates this scanner, and any mode other than 1 or 3 drops it.
	 * getOperateLEDevice reads its device before the beacon one.
	 */
	private LockScanMode lockScanMode;
	/**
	 * setLockMode(3) creates this object. It is used by the mode 3 branches of the oneKeyOpen
	 * methods, and any mode other than 1 or 3 drops it.
	 */
	private BeaconScanMode beaconScanMode;
	/** 一键开门 */
	private final int oneKeyOpenDevice = 1;
	/** 一键开门根据用户ID */
	private final int oneKeyOpenDeviceUserId = 2;
	/** 一键开门扩展 */
	private final int oneKeyOpenDeviceEx = 3;
	/** 一键读取设备信息 */
	private final int oneKeyReadDeviceInfo = 4;
	/** 一键添加密码和卡 */
	private final int oneKeyAddPasswordKey = 5;
	/** 一键读取密码和卡 */
	private final int oneKeyReadPasswordKey = 6;
	/** 一键删除密码和卡 */
	private final int oneKeyDeletePasswordKey = 7;
	/** 一键修改开锁密码 */
	private final int oneKeyChangeDevPsw = 8;
	/** 一键修改设备名称 */
	private final int oneKeyChangeDevName = 9;
	/** 一键验证用户身份开门 */
	private final int oneKeyOpenWithUserSign = 10;
	/** 一键设置设备 */
	private final int oneKeyConfigDevice = 11;
	/** 一键关门 */
	private final int oneKeyCloseDevice = 12;
	/** 一键断开连接 */
	private final int oneKeyDisconnect = 13;
	/** 一键读取版本信息 */
	private final int oneKeyReadVerInfo = 14;
	/** 一键设置服务器 */
	private final int oneKeyServiceConfigDevice = 15;
	/** 一键开门（带参数） */
	private final int oneKeyOpenDeviceTimes = 16;
	/** 一键FLASH添加密码或卡片 */
	private final int oneKeyFlashAddKey = 17;

	/** 一键读取设备配置2 */
	private final int oneKeyReadDeviceConfigAlt = 18;
	/** 一键删除FLASH中密码或卡片 */
	private final int oneKeyFlashDeleteKey = 19;
	/** 一键读取读ibeacon配置 */
	private final int oneKeyReadIbeaconConfig = 20;
	/** 一键设置ibeacon配置 */
	private final int oneKeySetIbeaconConfig = 21;
	/** 一键设置ibeacon uuid */
	private final int oneKeySetIbeaconUuid = 22;
	/** 一键读取设备配置 */
	private final int oneKeyReadDeviceConfig = 23;
	/** 一键读取时钟 */
	private final int oneKeyReadClock = 24;
	
	/** 一键设置时钟 */
	private final int oneKeySetClock = 25;
	/** 一键设置服务器 */
	private final int oneKeyConfigServer = 32;
	/** 一键设置默认设备 */
	private final int oneKeySetDefaultDevice = 33;
	
	/**
	 * The single one-key task. Each oneKey method creates it only when it is null and then
	 * overwrites the fields it needs through setters, including the operation code taken from the
	 * oneKey constants above. Constructor arguments therefore matter only on the first call. A
	 * second oneKey call made before the first finishes rewrites this same object.
	 */
	PendingOperation operateTask;

	/** The bluetooth board service. */
	private BoardServiceConnection serviceConnection;

	// 所有的返回回调
	HashMap callBacks;

	/**
	 * A single listener with no active flag, always called before the others. The callBacks map
	 * above holds the other listeners as callback to Boolean. Only entries mapped to true are
	 * called; removeResultCallBack sets an entry to false, and removeInactiveCallBacks later
	 * deletes such entries.
	 */
	BlueLockPubCallBack resultCallBack;

	/**
	 * Application context used to start, bind and register against the service and receiver.
	 */
	private Context appContext;

	/**
	 * The scanner obtained through BleScanner.getInstance in bleLockInit. It is given
	 * resultCallBack and the callBacks map, so scan results reach the same listeners. It is null
	 * on a device without BLE.
	 */
	private BleScanner bleScanManager;

	/**
	 * 开始扫描蓝牙.
	 * 
	 * @param time
	 *            the time
	 */
	private synchronized void startScan(int time) {
		// Starts a timed scan on the shared scanner. The method is synchronized on this instance,
		// as is stopScanDevice, so a start and a stop cannot interleave.
		bleScanManager.setScanning(true, time);
	}

	/**
	 * 通知服务已发现，一键操作时只通知当前任务.
	 */
	static void notifyServiceFound(BlueLockPub pub, String state) {
		// The state string is parsed with Integer.parseInt at each call, so "1" reaches a listener
		// as servicefoundCallBack(0, 1). During a one-key operation only operateTask hears it;
		// otherwise resultCallBack and then each active entry do. A non-numeric state throws
		// NumberFormatException into the empty catch, so no listener is told.
		try {
			if (2 == pub.taskState) {
				pub.operateTask.servicefoundCallBack(0, Integer.parseInt(state));
			} else {
				if (pub.resultCallBack != null) {
					pub.resultCallBack.servicefoundCallBack(0,
							Integer.parseInt(state));
				}
				BlueLockPubCallBack callback;
				for (Iterator it = pub.callBacks.keySet().iterator(); it
						.hasNext(); ) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) pub.callBacks.get(callback)) {
						callback.servicefoundCallBack(0, Integer.parseInt(state));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 判断设备是否支持Ble.
	 * 
	 * @param context
	 *            the context
	 * @return true, if is ble supported
	 */
	private static boolean isBleSupported(Context context) {
		// Checks the platform feature flag for Bluetooth LE. bleLockInit and bleInit both decide
		// their path on this result.
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Removes the inactive call backs.
	 */
	private void removeInactiveCallBacks() {
		// Deletes the entries whose flag is false through the iterator's own remove, which is the
		// way to drop keys during iteration without a ConcurrentModificationException. This runs
		// from bleLockInit, so callbacks switched off with removeResultCallBack stay in the map
		// until the next init.
		try {
			if (callBacks != null) {
				Iterator it = callBacks.keySet().iterator();
				BlueLockPubCallBack callback;
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if (!(Boolean) callBacks.get(callback)) {// 如果返回关闭
						it.remove();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 添加消息
	 * 
	 * @param messageType
	 *            the message type
	 */
	private void scheduleTimeout(int messageType) {
		// Clearing first means at most one op-code timeout is pending at a time. A new command
		// therefore replaces the previous command's timer instead of adding a second one.
		cancelAllMessages();
		long delayMs;
		if (opConnect == messageType) {
			delayMs = longTimeoutMs;
		} else {
			delayMs = shortTimeoutMs;
		}
		// opConnect waits longTimeoutMs (8000 ms), and every other code waits shortTimeoutMs (5000
		// ms). For example, scheduleTimeout(opSetClock) posts message 19 to fire after 5000 ms
		// unless a reply cancels it first.
		timeoutHandler.sendEmptyMessageDelayed(messageType, delayMs);
	}

	/**
	 * Ble lock init.
	 * 
	 * @param context
	 *            the context
	 * @return the blue lock pub
	 */
	public static BlueLockPub bleLockInit(Context context) {

		// Everything below works from the application context, whatever context the caller passed
		// in.
		Context appContext = context.getApplicationContext();

		final boolean isSupported = isBleSupported(appContext);
		// 如果蓝牙实例为空，创建新的实例
		if (instance == null) {
			// On a device without BLE the object is created but the early return skips the rest of
			// the first-time setup. callBacks, the handlers, the scanner and the adapter then stay
			// null, and most instance methods cannot run.
			instance = new BlueLockPub(appContext);
			if (!isSupported) {
				return instance;
			}

			// The map is created before the scanner is given it, so the scanner and this class
			// start with the same listener map reference.
			instance.callBacks = new HashMap();
			instance.bleScanManager = BleScanner.getInstance(instance.appContext);
			// resultCallBack is still null at this point. setResultCallBack hands the scanner the
			// later value.
			instance.bleScanManager.setResultCallBack(instance.resultCallBack);
			instance.bleScanManager.setCallbacks(instance.callBacks);
			// Both handlers are bound to this instance. They must exist before scheduleTimeout,
			// cancelAllMessages or disconnectDevice is called.
			instance.timeoutHandler = new CallbackDispatchHandler(instance);
			instance.disconnectHandler = new ServiceHandler(instance);
			instance.stateReceiver = new BluetoothStateReceiver(instance);
			BluetoothManager bluetoothManager = (BluetoothManager) instance.appContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			// The adapter is kept for getBleSerial. It is also read just below to decide whether
			// Bluetooth has to be switched on.
			instance.bluetoothAdapter = bluetoothManager.getAdapter();

			// These four action strings are the ones the receiver is registered for further down.
			instance.actionFilter = new IntentFilter();
			instance.actionFilter.addAction("scanDevice");
			instance.actionFilter.addAction("connDevice");
			instance.actionFilter.addAction("dataArrive");
			instance.actionFilter.addAction("serviceAction");

			// Built with the system Bluetooth state-change action.
			instance.stateFilter = new IntentFilter();
			instance.stateFilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			// Starts in mode 2, where the oneKeyOpen methods use the device the caller passes.
			instance.lockMode = instance.defaultLockModeTwo;

			// 开启蓝牙服务
			if (!instance.bluetoothAdapter.isEnabled()) {
				// Enabling Bluetooth runs on a new thread given this instance, so bleLockInit
				// returns without waiting for Bluetooth to come up.
				new Thread(new EnableBluetoothTask(instance)).start();
			}
			// The board service is started here, not bound. connectDevice binds to it later, while
			// boardService is still null.
			instance.appContext.startService(new Intent(instance.appContext,
					BluetoothBoardService.class));

		}
		// This check repeats on every call because an instance created on a device without BLE has
		// no receiver or callback map to work with.
		if (!isSupported) {
			return instance;
		}
		// 注册广播接收
		if (!instance.receiverRegistered) {
			// Registration happens on each call where the flag is false, including after
			// bleLockUnInit. The receiver therefore comes back when the app initialises again.
			instance.appContext.registerReceiver(instance.stateReceiver,
					instance.actionFilter);
			instance.receiverRegistered = true;
		}

		// 移除没有用的回调
		instance.removeInactiveCallBacks();

		return instance;
	}

	/**
	 * Ble lock un init.
	 */
	public static void bleLockUnInit() {

		// 如果没有取消注册，取消广播的注册
		if (instance.receiverRegistered) {
			// This method uses instance without a null check, so bleLockInit must have run first.
			instance.appContext.unregisterReceiver(instance.stateReceiver);
			instance.receiverRegistered = false;
		}

		// 取消服务绑定
		if (instance.serviceConnection != null) {
			if (instance.boardService != null) {
				// Unbinds only when connectDevice has created a connection object and boardService
				// has been set.
				instance.appContext
						.unbindService(instance.serviceConnection);
			}
		}

		// 停止服务
		if (instance.boardService != null) {

			// The service is stopped, pending timeouts are cancelled and the reference is dropped.
			// The next connectDevice therefore takes the bind path again.
			instance.boardService.stopSelf();
			instance.cancelAllMessages();
			instance.boardService = null;
		}
		try {
			if (instance.callBacks != null) {
				// Clearing drops every listener, active or not. Scan-mode objects added by
				// setLockMode have to be registered again, and setLockMode does that each time it
				// is called.
				instance.callBacks.clear();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Cancel all messages.
	 */
	final void cancelAllMessages() {

		// Removes each op code one by one. The list has to match the constants above, because a
		// code missing here would keep its timeout alive after a reply. It needs timeoutHandler,
		// which exists only after bleLockInit on a BLE device.
		timeoutHandler.removeMessages(opConnect);
		timeoutHandler.removeMessages(opDisconnect);
		timeoutHandler.removeMessages(opReadVerInfo);
		timeoutHandler.removeMessages(opReadDeviceInfo);
		timeoutHandler.removeMessages(opReadDeviceConfig);
		timeoutHandler.removeMessages(opSetDeviceConfig);
		timeoutHandler.removeMessages(opModifyPassword);
		timeoutHandler.removeMessages(opModifyName);
		timeoutHandler.removeMessages(opOpenDevice);
		timeoutHandler.removeMessages(opCloseDevice);
		timeoutHandler.removeMessages(opResetDevice);
		timeoutHandler.removeMessages(opOpenDeviceUserId);
		timeoutHandler.removeMessages(opOpenDeviceExt);
		timeoutHandler.removeMessages(opCloseDeviceUserId);
		timeoutHandler.removeMessages(opReadPasswordKey);
		timeoutHandler.removeMessages(opAddPasswordKey);
		timeoutHandler.removeMessages(opDeletePasswordKey);
		timeoutHandler.removeMessages(opReadClock);
		timeoutHandler.removeMessages(opSetClock);
		timeoutHandler.removeMessages(opOpenWithUserSign);
		timeoutHandler.removeMessages(opConfigWifiSsid);
		timeoutHandler.removeMessages(opConfigWifiPassword);
		timeoutHandler.removeMessages(opConfigServer);
		timeoutHandler.removeMessages(opOneKeyReadClock);
		timeoutHandler.removeMessages(opConfigHeartBeat);
		timeoutHandler.removeMessages(opFlashAddKey);
		timeoutHandler.removeMessages(opFlashReadKey);
		timeoutHandler.removeMessages(opFlashDeleteKey);
		timeoutHandler.removeMessages(opReadIbeaconConfig);
		timeoutHandler.removeMessages(opSetIbeaconConfig);
		timeoutHandler.removeMessages(opSetIbeaconUuid);
		timeoutHandler.removeMessages(opSetDefaultDevice);
	}

	/**
	 * 将任务状态恢复为非一键操作.
	 */
	static void resetTaskState(BlueLockPub pub) {
		// Static and taking the instance, like notifyServiceFound. Afterwards, connectDevice and
		// notifyServiceFound send service-found events to all listeners again instead of only to
		// operateTask.
		pub.taskState = 1;
	}

	/**
	 * 一键操作结束，恢复为非一键操作.
	 */
	final void disconnctCallBack() {
		// Instance form of resetTaskState. It does not change operateTask's entry in callBacks.
		resetTaskState(this);
	}

	/**
	 * Notify timeout.
	 */
	public final void notifyTimeout() {

		// Reports -9 with status 0 through the two-argument openCloseDeviceCallBack, first to
		// resultCallBack and then to each active entry. taskState is left unchanged.
		Iterator it = callBacks.keySet().iterator();
		try {
			// 如果连接不成功
			if (resultCallBack != null) {
				resultCallBack.openCloseDeviceCallBack(-9, 0);
			}
			BlueLockPubCallBack callback;
			// 如果连接返回不成功
			while (it.hasNext()) {
				callback = (BlueLockPubCallBack) it.next();
				if ((Boolean) callBacks.get(callback)) {
					callback.openCloseDeviceCallBack(-9, 0);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 一键开门，参数大于0时带参数开门.
	 */
	public final void oneKeyOpenDeviceDirect(LEDevice device, String password,
			int openParam) {
		// Unlike oneKeyOpenDevice, this ignores lockMode and always uses the given device and
		// password. Any exception is swallowed, and no callback reports it.
		try {
			// 如果任务为空
			if (operateTask == null) {
				operateTask = new PendingOperation(this, device, password, "",
						"", oneKeyOpenDevice);
			}

			operateTask.setDevice(device);
			operateTask.setPassword(password);
			operateTask.setOpenParam(openParam);
			// An openParam of 3 selects the timed-open code 16. An openParam of 0 or below selects
			// plain open code 1, though the value is still stored on the task.
			if (openParam > 0) {
				operateTask.setOperation(oneKeyOpenDeviceTimes);
			} else {
				operateTask.setOperation(oneKeyOpenDevice);
			}
			// 设置任务状态为开始
			taskState = 2;
			// 设置回调
			addResultCallBack(operateTask);

			// When the service is already connected, only operateTask is told. Otherwise this
			// connects or binds and arms the 8000 ms connect timeout.
			connectDevice(device);
		} catch (Exception e) {
		}
	}

	@Override
	public void addPaswdAndCardKey(LEDevice device, String userId,
			String userSign, int passwordCard, String oldPasswordCardInfo,
			String passwordCardInfo, int activeYear, int activeMonth,
			int activeDay) {
		// The plain command methods follow one pattern: arm the op's timeout, report -1 when
		// boardService is null, send the frame when getConnectionState() is 2, and report -2
		// otherwise. The timeout is armed before the checks, so it is pending on the failure paths
		// too until a reply or another command cancels it.
		scheduleTimeout(opAddPasswordKey);

		BluetoothBoardService boardBlue = boardService;
		// The iterator, like scheduleTimeout above, needs objects that bleLockInit creates only on
		// a BLE device.
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.addPaswdAndCardKeyCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {
				// The frame carries the user credentials, the key type, the old and new key text,
				// and the activation date as three separate numbers. The device answers with code
				// 23.
				String blueCmd = FrameUtils.buildAddKeyCmd(userId, userSign,
						passwordCard, oldPasswordCardInfo, passwordCardInfo,
						activeYear, activeMonth, activeDay);

				// 发送指令
				FrameUtils.printLog("passwordCard: " + passwordCard + " userId:"
						+ oldPasswordCardInfo
						+ " activeYear: " + activeYear + " activeMonth: "
						+ activeMonth + " activeDay: " + activeDay);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.addPaswdAndCardKeyCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void addResultCallBack(BlueLockPubCallBack callback) {
		try {
			// Compares by identity. An existing inactive entry is switched back to true, an
			// existing active entry is left alone, and a new callback is added as true. One object
			// is therefore listed once and called once per event.
			Iterator it = callBacks.keySet().iterator();
			BlueLockPubCallBack existing;
			boolean isActive;
			while (it.hasNext()) {
				existing = (BlueLockPubCallBack) it.next();
				isActive = (Boolean) callBacks.get(existing);
				if (existing == callback) {
					if (!isActive) {
						callBacks.put(existing, true);
					}
					return;
				}
			}
			callBacks.put(callback, true);

		} catch (Exception e) {

		}

	}

	@Override
	public int bleInit(Context appContext) {

		// Returns 0 when BLE is present and the adapter is on, -4 when the feature is missing, and
		// -5 when Bluetooth is off. It reads only the context it is given and does not touch the
		// singleton, so it works before bleLockInit.
		int result = 0;
		boolean support = isBleSupported(appContext);
		if (!support) {
			result = -4;// 不支持
		} else {
			BluetoothManager bluetoothManager = (BluetoothManager) appContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (!bluetoothAdapter.isEnabled()) {
				result = -5;// 需要开启
			}
		}

		return result;
	}

	@Override
	public void closeDevice(LEDevice device, String userId, String userSign) {

		// The close frame uses the LEDevice's id and userSign. userId is only echoed back in the
		// failure callbacks. The reply is handled in the 1B group of onDataArrived.
		scheduleTimeout(opCloseDevice);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-1, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-1, 0, userId);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildCloseCmd(device.getDeviceId(),
						userSign);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-2, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-2, 0, userId);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void closeDeviceUserId(LEDevice device, String userId,
			String userSign, String userId2) {

		// Same flow as closeDevice, but the frame also carries userId2. The failure callbacks echo
		// userId, not userId2.
		scheduleTimeout(opCloseDeviceUserId);

		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-1, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-1, 0, userId);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildCloseUserIdCmd(
						device.getDeviceId(), userSign, userId2);
				boardBlue.sendCommand(blueCmd);

			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-2, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-2, 0, userId);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void configServer(LEDevice device, String userId, String userSign,
			int port, int ip1, int ip2, int ip3, int ip4, String serverString) {
		// Failure codes go to configServerCallBack, and the device's reply arrives as code 02 in
		// onDataArrived.
		scheduleTimeout(opConfigServer);

		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configServerCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configServerCallBack(-1);
					}
				}

				return;
			}
			// Each IP octet is formatted to two characters by FrameUtils.toHexPadded and the four
			// are joined in order. The result goes to the command as one string.
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(FrameUtils.toHexPadded(ip1, 2));
			stringBuilder.append(FrameUtils.toHexPadded(ip2, 2));
			stringBuilder.append(FrameUtils.toHexPadded(ip3, 2));
			stringBuilder.append(FrameUtils.toHexPadded(ip4, 2));
			String ip = stringBuilder.toString();
			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildConfigServerCmd(userId,
						userSign, ip, port, serverString);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configServerCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configServerCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void configWifiHeartBeat(LEDevice device, String userId,
			String userSign, int heartBeatTime, int normalTime) {
		// The frame is built before the connection check and simply dropped when the state is not
		// 2. The reply arrives as code 07.
		scheduleTimeout(opConfigHeartBeat);

		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configWifiHeartBeatCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiHeartBeatCallBack(-1);
					}
				}

				return;
			}

			String blueCmd = FrameUtils.buildHeartBeatCmd(userId, userSign,
					heartBeatTime, normalTime);

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				boardBlue.sendCommand(blueCmd);

			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configWifiHeartBeatCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiHeartBeatCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shares configWifiCallBack with configWifiSSID, and both replies arrive as code 0B. The
	 * callback alone does not say which of the two it answers.
	 */
	@Override
	public void configWifiPassword(LEDevice device, String userId,
			String userSign, String wifiPassword) {

		scheduleTimeout(opConfigWifiPassword);

		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildWifiPasswordCmd(userId,
						userSign, wifiPassword);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void configWifiSSID(LEDevice device, String userId,
			String userSign, String wifiSSID) {
		// Unlike configWifiPassword, this also reports -1 when the service exists but is not
		// connected. -2 is then left for a connected service whose state is not 2.
		scheduleTimeout(opConfigWifiSsid);

		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildWifiSsidCmd(userId, userSign,
						wifiSSID);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void connectDevice(LEDevice device) {

		// A null device, or any other exception, ends in the empty catch with no callback.
		try {
			// 如果后台服务不为空
			if (boardService != null) {
				// 如果设备已连接，回调连接成功
				if (boardService.isConnected()) {
					// 如果为一键操作
					if (taskState == 2) {
						// Already connected during a one-key operation: only the task is told,
						// with state 1, and no timeout is armed on this path.
						operateTask.servicefoundCallBack(0, 1);
						return;
					}
					// 不为一键操作，直接回调为连接成功
					if (resultCallBack != null) {
						// Already connected outside a one-key operation: every active listener is
						// told the service was found with state 1. The method returns without
						// arming a timeout.
						resultCallBack.servicefoundCallBack(0, 1);
					}

					BlueLockPubCallBack callback;
					for (Iterator it = callBacks.keySet().iterator(); it
							.hasNext(); ) {
						callback = (BlueLockPubCallBack) it.next();
						if ((Boolean) callBacks.get(callback)) {
							callback.servicefoundCallBack(0, 1);
						}
					}
					return;
				}
				// Service bound but not connected: the service connects to the device's address.
				boardService.connect(device.getDeviceAddr());
			} else {
				Intent intent = new Intent(appContext,
						BluetoothBoardService.class);
				// No service yet: a new connection object, given this instance and the device, is
				// bound with BIND_AUTO_CREATE, which creates the service when it is not running.
				serviceConnection = new BoardServiceConnection(this, device);

				appContext
						.bindService(
								intent,
								serviceConnection,
								Context.BIND_AUTO_CREATE);
			}

			// Both the connect path and the bind path arm the 8000 ms connect timeout.
			scheduleTimeout(opConnect);
		} catch (Exception e) {
		}
	}

	@Override
	public void deletePaswdAndCardKey(LEDevice device, String userId,
			String userSign, int keyIndex, String oldKey) {
		// The key to delete is addressed by keyIndex together with the old key text. The device
		// replies with code 24.
		scheduleTimeout(opDeletePasswordKey);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.deletePaswdAndCardKeyCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.deletePaswdAndCardKeyCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildDeleteKeyCmd(userId, userSign,
						keyIndex, oldKey);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.deletePaswdAndCardKeyCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.deletePaswdAndCardKeyCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void disconnectDevice(LEDevice device) {

		// Arms the 5000 ms disconnect timeout even when there is no service to disconnect.
		scheduleTimeout(opDisconnect);
		if (boardService != null) {
			// Removing before posting keeps at most one message 25 queued. Three calls within 200
			// ms still produce a single message, 200 ms after the last call.
			disconnectHandler.removeMessages(25);
			disconnectHandler.sendEmptyMessageDelayed(25, 200L);
		}
	}

	/**
	 * Flash add key
	 */
	@Override
	public void flashAddKey(LEDevice device, String userId, String userSign,
			int keyIndex, List cardOrPwd, List sysTimes) {
		// Both lists go straight to the frame builder, together with the device id rather than
		// userId. The frame is built before the connection check, and the reply arrives as code
		// 27.
		scheduleTimeout(opFlashAddKey);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.flashAddKeyCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashAddKeyCallBack(-1);
					}
				}

				return;
			}

			String blueCmd = FrameUtils.buildFlashAddKeyCmd(device
					.getDeviceId(), userSign, keyIndex, cardOrPwd,
					sysTimes);
			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				boardBlue.sendCommand(blueCmd);

			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.flashAddKeyCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashAddKeyCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 删除FLASH中指定位置的卡
	 */
	@Override
	public void flashDeleteKey(LEDevice device, String userId,
			String userSign, int keyIndex, String cardOrPwd) {
		// Removes the key at keyIndex in flash, matched with cardOrPwd. The reply arrives as code
		// 28.
		scheduleTimeout(opFlashDeleteKey);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.flashDeleteKeyCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashDeleteKeyCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildFlashDeleteKeyCmd(userId,
						userSign, keyIndex, cardOrPwd);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.flashDeleteKeyCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashDeleteKeyCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public String generateVisitPassword(String userId, String userSign,
			int leftMinute) {
		// leftMinute is clamped to the range 15 to 1440: 5 becomes 15, 2000 becomes 1440, and 60
		// is kept. No connection is needed; FrameUtils returns the string directly.
		if (leftMinute < 15) {
			leftMinute = 15;
		} else if (leftMinute > 1440) {
			leftMinute = 1440;
		}
		return FrameUtils.buildVisitPassword(userId, userSign, leftMinute);
	}

	@Override
	public String getBleSerial() {
		// This uses the adapter captured in bleLockInit, so init must have run on a BLE-capable
		// device.
		// The colons are stripped, then "00" is prepended until the length is at least 16.
		// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" (12 chars) and then "0000AABBCCDDEEFF".
		String bleAddress = bluetoothAdapter.getAddress().replace(":", "");
		// An address that is already 16 or more characters long is returned unchanged.
		while (bleAddress.length() < 16) {
			bleAddress = "00" + bleAddress;

		}
		return bleAddress;
	}

	@Override
	public int getDeviceStatus(LEDevice device) {

		// Returns 0 when no service is bound. Otherwise it returns the service's own state, where
		// 2 is the value the command methods require before sending.
		if (boardService == null) {
			return 0;
		} else {
			return boardService.getConnectionState();
		}
	}

	@Override
	public LEDevice getOperateLEDevice() {

		LEDevice operateDevice = null;
		// The lock scanner wins when both scan modes exist. The result is null when neither has
		// been created.
		if (lockScanMode != null) {
			operateDevice = lockScanMode.getLeDevice();
		}
		else if (beaconScanMode !=null) {
			operateDevice = beaconScanMode.getLeDevice();
		}
		return operateDevice;
	}

	@Override
	public void modifyDeviceName(LEDevice device, String userId,
			String userSign, String newName) {

		// Here the iterator is taken before the timeout is armed. A null or disconnected service
		// reports -1, and the reply arrives as code 19.
		Iterator it = callBacks.keySet().iterator();
		scheduleTimeout(opModifyName);
		BluetoothBoardService boardBlue = boardService;
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDeviceNamCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildModifyNameCmd(userId,
						userSign, newName);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDeviceNamCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void modifyDevicePassword(LEDevice device, String userId,
			String userSign, String newPassword) {

		// Same flow as modifyDeviceName, with its own builder and callback. The reply arrives as
		// code 18.
		Iterator it = callBacks.keySet().iterator();
		scheduleTimeout(opModifyPassword);
		BluetoothBoardService boardBlue = boardService;
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDevicePasswordCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildModifyPasswordCmd(userId,
						userSign, newPassword);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDevicePasswordCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/*
	 * 指令处理结果 (non-Javadoc)
	 * 
	 * @see com.dh.bluelock.callback.ServiceDataReadCallBack#onDataArrived
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public void onDataArrived(String cmd, String result) {

		// rt starts at 1 and is overwritten once the result field parses. The catch branches
		// report whatever rt holds at that point.
		int rt = 1;
		// One iterator serves both the try loop and the catch loop of the matching branch. If a
		// callback throws partway through, the catch resumes with the listeners not yet visited
		// instead of starting over.
		Iterator it = callBacks.keySet().iterator();
		// Any reply cancels every pending timeout first, whatever command it answers. A code that
		// no branch below matches is then ignored.
		cancelAllMessages();
		BlueLockPubCallBack callback;
		// Each branch matches a reply code, parses the payload with the matching FrameUtils parser
		// and passes list fields to one callback type. In most branches, index 1 of the parsed
		// list is the result code.
		if (cmd.equals("7A")) {
			try {
				List readValueList = FrameUtils.parseVerInfo(result);

				// The SDK string is a fixed prefix joined to FrameUtils.getVersionInfo(). The
				// device text comes from index 2 and the integer from index 3.
				String sdkVersion = "V1.1 2016-04-04:" + FrameUtils.getVersionInfo();

				if (resultCallBack != null) {
					resultCallBack.readVerInfoCallBack(
							0, (String) readValueList.get(2),
							sdkVersion, FrameUtils.toInt((String) (readValueList
									.get(3))));
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readVerInfoCallBack(0,
								(String) readValueList.get(2), sdkVersion,
								FrameUtils.toInt((String) (readValueList
										.get(3))));
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					// -3 marks a version reply that could not be parsed, with empty strings and 0.
					resultCallBack.readVerInfoCallBack(-3, "", "", 0);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readVerInfoCallBack(-3, "", "", 0);
					}
				}
			}

		} else if (cmd.equals("15")) {
			try {
				// Device info: the result comes from index 1, the string at index 0 is the second
				// argument, and index 2 is parsed as an int for the third. -3 is sent on a parse
				// failure.
				List readValueList = FrameUtils.parseDeviceInfo(result);

				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(
							FrameUtils.toInt((String) (readValueList
									.get(1))), (String) readValueList.get(0),
							FrameUtils.toInt((String) (readValueList.get(2))));
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceInfoCallBack(
								FrameUtils.toInt((String) (readValueList
										.get(1))),
										(String) readValueList.get(0),
										FrameUtils.toInt((String) (readValueList.get(2))));
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(-3, "", 0);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceInfoCallBack(-3, "", 0);
					}
				}
			}

		} else if (cmd.equals("16")) {
			try {
				// Reply to setDeviceConfig, with the result taken from index 1. -3 is sent on a
				// parse failure.
				List readValueList = FrameUtils.parseSetConfig(result);

				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(FrameUtils
							.toInt((String) (readValueList.get(1))));
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDeviceConfigCallBack(FrameUtils
								.toInt((String) (readValueList.get(1))));
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(-3);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDeviceConfigCallBack(-3);
					}
				}
			}
		} else if (cmd.equals("17")) {
			// The four values stay 0 if parsing stops early, and the catch reports them with rt as
			// set so far.
			int config1 = 0;
			int config2 = 0;
			int config3 = 0;
			int config4 = 0;
			try {
				List readValueList = FrameUtils.parseReadConfig(result);

				rt = FrameUtils.toInt((String) (readValueList.get(1)));
				config1 = FrameUtils.toInt((String) (readValueList.get(2)));
				config2 = FrameUtils.toInt((String) (readValueList.get(3)));
				config3 = FrameUtils.toInt((String) (readValueList.get(4)));
				config4 = FrameUtils.toInt((String) (readValueList.get(5)));

				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(rt, config1,
							config2, config3, config4);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceConfigCallBack(rt, config1,
								config2, config3, config4);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(rt, config1,
							config2, config3, config4);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceConfigCallBack(rt, config1,
								config2, config3, config4);
					}
				}
			}

		} else if (cmd.equals("18")) {
			try {
				// Reply to modifyDevicePassword. The catch sends rt as it stands.
				List readValueList = FrameUtils.parseModifyPassword(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDevicePasswordCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDevicePasswordCallBack(rt);
					}
				}

			}
		}

		else if (cmd.equals("19")) {
			try {
				// Reply to modifyDeviceName, in the same shape as the password reply above.
				List readValueList = FrameUtils.parseModifyName(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDeviceNamCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.modifyDeviceNamCallBack(rt);
					}
				}

			}
		}

		else if (cmd.equals("1A")) {

			// status starts at -1, so a failed parse reports -1 unless index 2 had already been
			// read.
			int status = -1;
			try {
				List readValueList = FrameUtils.parseInputStatus(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));
				status = FrameUtils.toInt((String) (readValueList
						.get(2)));
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(rt, status);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(rt, status);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(rt, status);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(rt, status);
					}
				}
			}
		}

		else if (cmd.equals("1C") || cmd.equals("1F")) {

			// The userId at index 0 is passed through the three-argument callback. The catch uses
			// the two-argument form because userId may not have been read yet.
			int status = 0;
			try {
				List readValueList = FrameUtils.parseOpenClose(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));
				status = FrameUtils.toInt((String) (readValueList
						.get(2)));
				String userId = (String) (readValueList.get(0));
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(rt, status,
							userId);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(rt, status, userId);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(rt, status);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(rt, status);
					}
				}
			}
		}

		else if (cmd.equals("1B")
				|| cmd.equals("20")
				|| cmd.equals("21")
				|| cmd.equals("1E")
				|| cmd.equals("30")) {
			// This group shares parseOpenCloseExt and passes index 0 as the third argument. On a
			// parse failure nothing is reported.
			int status = 0;
			try {
				List readValueList = FrameUtils.parseOpenCloseExt(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));
				status = FrameUtils.toInt((String) (readValueList
						.get(2)));

				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(rt, status,
							(String) (readValueList.get(0)));
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(rt, status,
								(String) (readValueList.get(0)));
					}
				}

			} catch (Exception e) {

			}
		} else if (cmd.equals("7F")) {
			try {
				// Reply to resetDevice. The catch sends rt as it stands.
				List readValueList = FrameUtils.parseReset(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.resetDeviceCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.resetDeviceCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.resetDeviceCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.resetDeviceCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("7E")) {
			try {
				// Reply to registeDevice, in the same shape as the reset reply.
				List readValueList = FrameUtils.parseRegister(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.registeDeviceCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.registeDeviceCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.registeDeviceCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.registeDeviceCallBack(rt);
					}
				}

			}

		} else if (cmd.equals("7C")) {
			// The clock fields start at 0. Indexes 2 to 7 fill year, month, date, hour, minute and
			// second in that order.
			int year = 0;
			int month = 0;
			int date = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			try {
				List readValueList = FrameUtils.parseReadClock(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));
				year = FrameUtils.toInt((String) (readValueList
						.get(2)));
				month = FrameUtils.toInt((String) (readValueList
						.get(3)));
				date = FrameUtils.toInt((String) (readValueList
						.get(4)));
				hour = FrameUtils.toInt((String) (readValueList
						.get(5)));
				minute = FrameUtils.toInt((String) (readValueList
						.get(6)));
				second = FrameUtils.toInt((String) (readValueList
						.get(7)));

				if (resultCallBack != null) {
					resultCallBack.readClockCallBack(rt, year, month, date,
							hour, minute, second);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readClockCallBack(rt, year, month, date,
								hour, minute, second);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readClockCallBack(rt, year, month, date,
							hour, minute, second);
				}

			}

		} else if (cmd.equals("7D")) {
			try {
				// Reply to setClock, with the result taken from index 1.
				List readValueList = FrameUtils.parseSetClock(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setClockCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(rt);
				}

			}

		} else if (cmd.equals("22")) {
			try {
				List readValueList = FrameUtils.parseKeyResult(result);

				// Key-read layout: index 1 is the result, 2 the total key count, 3 the index read,
				// 4 the key, 5 the byte after it. Index 4 comes before index 5 in the callback
				// arguments.
				int status = FrameUtils.toInt((String) (readValueList
						.get(1)));
				int total = FrameUtils.toInt((String) (readValueList
						.get(2)));

				int index = FrameUtils.toInt((String) (readValueList
						.get(3)));
				int extra = FrameUtils.toInt((String) (readValueList
						.get(5)));
				String key = (String) (readValueList.get(4));
				if (resultCallBack != null) {
					resultCallBack.readPaswdAndCardKeyCallBack(status, total,
							index, key, extra);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readPaswdAndCardKeyCallBack(status, total, index,
								key, extra);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					// -8 marks an unparsable key-read reply, sent with zero counts and an empty
					// key.
					resultCallBack.readPaswdAndCardKeyCallBack(-8, 0, 0, "",
							0);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readPaswdAndCardKeyCallBack(-8, 0, 0, "", 0);
					}
				}
			}

		}

		else if (cmd.equals("23")) {
			try {
				// Reply to adding a key. It uses the same parser as code 22, but only index 1 is
				// read.
				List readValueList = FrameUtils.parseKeyResult(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));

				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.addPaswdAndCardKeyCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(rt);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.addPaswdAndCardKeyCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("26")) {
			try {
				// Reply to a flash key read. Only the result at index 1 is passed on.
				List readValueList = FrameUtils.parseFlashReadKey(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));

				if (resultCallBack != null) {
					resultCallBack.flashReadKeyWithIndexCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashReadKeyWithIndexCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.flashReadKeyWithIndexCallBack(rt);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashReadKeyWithIndexCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("21")) {
			try {
				List readValueList = FrameUtils.parseSetPassword(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));

				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.addPaswdAndCardKeyCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(rt);
				}

				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.addPaswdAndCardKeyCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("24")) {
			try {
				// Reply to deletePaswdAndCardKey, parsed with the key-result parser.
				List readValueList = FrameUtils.parseKeyResult(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.deletePaswdAndCardKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.deletePaswdAndCardKeyCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.deletePaswdAndCardKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.deletePaswdAndCardKeyCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("27")) {
			try {
				// Reply to flashAddKey.
				List readValueList = FrameUtils.parseFlashAddKey(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1)));

				if (resultCallBack != null) {
					resultCallBack.flashAddKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashAddKeyCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.flashAddKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashAddKeyCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("28")) {
			try {
				// Reply to flashDeleteKey.
				List readValueList = FrameUtils.parseFlashDeleteKey(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.flashDeleteKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashDeleteKeyCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.flashDeleteKeyCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.flashDeleteKeyCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("79")) {
			try {
				// Reply to setDefaultDevice.
				List readValueList = FrameUtils.parseSetDefaultDevice(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.setDefaultDeviceCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDefaultDeviceCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.setDefaultDeviceCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDefaultDeviceCallBack(rt);
					}
				}
			}

		} else if (cmd.equals("02")) {
			try {
				// Reply to configServer.
				List readValueList = FrameUtils.parseConfigServer(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.configServerCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configServerCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.configServerCallBack(rt);
				}
			}

		} else if (cmd.equals("0B")) {
			try {
				// Reply to either Wi-Fi setting, SSID or password.
				List readValueList = FrameUtils.parseConfigWifi(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(rt);
				}
			}

		} else if (cmd.equals("07")) {
			try {
				// Reply to configWifiHeartBeat.
				List readValueList = FrameUtils.parseHeartBeat(result);

				rt = FrameUtils.toInt((String) (readValueList
						.get(1))); // 设备返回成功错误码

				if (resultCallBack != null) {
					resultCallBack.configWifiHeartBeatCallBack(rt);
				}
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.configWifiHeartBeatCallBack(rt);
					}
				}

			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.configWifiHeartBeatCallBack(rt);
				}
			}

		}

	}

	/*
	 * 连接状态监控 (non-Javadoc)
	 * 
	 * @see
	 * com.dh.bluelock.callback.ServiceDataReadCallBack#onDeviceConnStatus(
	 * int)
	 */
	@Override
	public void onDeviceConnStatus(int connState) {

		// Any state change cancels the pending timeout. States 1 and 2 re-arm the 8000 ms connect
		// timeout, and state 0 leaves no timeout running.
		cancelAllMessages();
		Iterator it = callBacks.keySet().iterator();
		switch (connState) {
		case 0: {
			if (resultCallBack != null) {
				// State 0 is reported as both a connection result and a disconnect, to
				// resultCallBack and to each active listener.
				resultCallBack.connectDeviceCallBack(0, connState);
				resultCallBack.disconnectDeviceCallBack(0, connState);
			}
			BlueLockPubCallBack callback;
			while (it.hasNext()) {
				callback = (BlueLockPubCallBack) it.next();
				if ((Boolean) callBacks.get(callback)) {
					callback.connectDeviceCallBack(0, connState);
					callback.disconnectDeviceCallBack(0, connState);
				}
			}
			break;

		}

		case 1: {
			scheduleTimeout(opConnect);

			if (resultCallBack != null) {
				resultCallBack.connectDeviceCallBack(0, connState);
				// State 1 adds connectingDeviceCallBack after the connection update.
				resultCallBack.connectingDeviceCallBack(0);
			}
			BlueLockPubCallBack callback;
			while (it.hasNext()) {
				callback = (BlueLockPubCallBack) it.next();
				if ((Boolean) callBacks.get(callback)) {
					callback.connectDeviceCallBack(0, connState);
					callback.connectingDeviceCallBack(0);
				}
			}

			break;
		}
		case 2: {
			scheduleTimeout(opConnect);
			BlueLockPubCallBack callback;
			if (resultCallBack != null) {
				resultCallBack.connectDeviceCallBack(0, connState);
			}

			while (it.hasNext()) {
				callback = (BlueLockPubCallBack) it.next();
				if ((Boolean) callBacks.get(callback)) {
					callback.connectDeviceCallBack(0, connState);
				}
			}

			break;
		}

		default:
			// Other states only clear the timeouts.
			break;
		}

	}

	@Override
	public void oneKeyAddPaswdAndCardKey(LEDevice device, String userId,
			String userSign, int keyType, String oldKeyInfo, String keyInfo,
			int year, int month, int date) {

		// 如果任务为空
		if (operateTask == null) {
			// userSign is stored as the task password and oldKeyInfo as its user id. The userId
			// argument is not used.
			operateTask = new PendingOperation(this, device, userSign,
					oldKeyInfo, "", oneKeyAddPasswordKey);
		}

		// A 6-character key is padded to 8 characters with two zeros, so "123456" becomes
		// "12345600". Keys of any other length pass unchanged.
		if (keyInfo.length() == 6) {
			keyInfo = keyInfo + "00";
		}
		operateTask.setDevice(device);
		operateTask.setPassword(userSign);
		operateTask.setKeyType(keyType);
		// The field called oldKeyInfo is stored as the task's user id.
		operateTask.setUserId(oldKeyInfo);
		operateTask.setKeyPassword(keyInfo);
		operateTask.setActiveYear(year);
		operateTask.setActiveMonth(month);
		operateTask.setActiveDay(date);
		operateTask.setOperation(oneKeyAddPasswordKey);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyChangeDevName(LEDevice device, String userId, String userSign,
			String devicename) {
		// 如果任务为空
		if (operateTask == null) {
			// Stores the new name on the task and starts the connection. userId is not used.
			operateTask = new PendingOperation(this, device, userSign, "", "",
					oneKeyChangeDevName);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setNewName(devicename);

		operateTask.setOperation(oneKeyChangeDevName);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyChangeDevPsw(LEDevice device, String userId,
			String userSign, String newPassword) {
		// 如果任务为空
		if (operateTask == null) {
			// Stores the new password on the task and starts the connection, with userSign as the
			// credential.
			operateTask = new PendingOperation(this, device, userSign, "", "",
					oneKeyChangeDevPsw);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setNewPassword(newPassword);

		operateTask.setOperation(oneKeyChangeDevPsw);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyCloseDevice(LEDevice device, String userId,
			String userSign) {

		// 如果任务为空
		if (operateTask == null) {
			// Only the device and userSign are stored before the connection starts.
			operateTask = new PendingOperation(this, device, userSign, "", "",
					oneKeyCloseDevice);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);
		operateTask.setOperation(oneKeyCloseDevice);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyConfigDevice(LEDevice device, String userId,
			String userSign, int param1, int param2, int param3, int param4) {
		// 如果任务为空
		if (operateTask == null) {
			// The four values are stored as config 1 to 4 in argument order.
			operateTask = new PendingOperation(this, device, userSign, "", "",
					oneKeyConfigDevice);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);
		operateTask.setDeviceConfig1(param1);
		operateTask.setDeviceConfig2(param2);
		operateTask.setDeviceConfig3(param3);
		operateTask.setDeviceConfig4(param4);
		operateTask.setOperation(oneKeyConfigDevice);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyConfigServer(LEDevice device, String userId, String userSign,
			int port, int ip1, int ip2, int ip3, int ip4, String serverString) {
		// 如果任务为空
		if (operateTask == null) {
			// The constructor receives the device's stored password, but setPassword then replaces
			// it with userSign.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeyConfigServer);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);
		operateTask.setOperation(oneKeyConfigServer);

		int ipArr[] = new int[4];
		ipArr[0] = ip1;
		ipArr[1] = ip2;
		ipArr[2] = ip3;
		ipArr[3] = ip4;
		// The four octets are stored as an int array in the order ip1 to ip4. configServer, by
		// contrast, formats the octets itself before sending.
		operateTask.setConfigValues(ipArr);
		operateTask.setServerAddress(serverString);
		operateTask.setServerPort(port);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyDeletePaswdAndCardKey(LEDevice device, String userId,
			String userSign, int keyIndex, String oldKeyInfo) {
		// 如果任务为空
		if (operateTask == null) {
			// oldKeyInfo is stored as the task's user id, next to the index to delete.
			operateTask = new PendingOperation(this, device, userSign,
					oldKeyInfo, "", oneKeyDeletePasswordKey);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);
		operateTask.setUserId(oldKeyInfo);

		operateTask.setKeyIndex(keyIndex);

		operateTask.setOperation(oneKeyDeletePasswordKey);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyDisconnectDevice(LEDevice device) {
		// 如果任务为空
		if (operateTask == null) {
			// Unlike the other oneKey methods, this one calls disconnectDevice instead of
			// connectDevice. taskState is still set to 2 here.
			operateTask = new PendingOperation(this, device, "", "", "",
					oneKeyDisconnect);
		}

		operateTask.setDevice(device);

		operateTask.setOperation(oneKeyDisconnect);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		disconnectDevice(device);

	}

	@Override
	public void oneKeyFlashAddKey(LEDevice device, String userId, String userSign,
			int keyIndex, List cardOrPwd, List sysTimes) {

		// 如果任务为空
		if (operateTask == null) {
			// Stores the flash index, the key list and the time list. The constructor's device
			// password is then replaced by userSign.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeyFlashAddKey);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setOperation(oneKeyFlashAddKey);
		operateTask.setFlashIndex(keyIndex);
		operateTask.setKeyList(cardOrPwd);
		operateTask.setKeyData(sysTimes);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyFlashDeleteKey(LEDevice device, String userId,
			String userSign, int keyIndex, String oldKeyInfo) {

		// 如果任务为空
		if (operateTask == null) {
			// Stores the flash index and the key text to delete.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeyFlashDeleteKey);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setOperation(oneKeyFlashDeleteKey);
		operateTask.setFlashIndex(keyIndex);
		operateTask.setDeleteKey(oldKeyInfo);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyOpenDevice(LEDevice device, String userId, String userSign) {

		// Mode 1 picks the lock from the scan results and ignores the passed userSign, using the
		// picked device's stored password instead. Mode 2 uses the arguments as given. Mode 3
		// hands the open to beaconScanMode with parameter 0 and never touches operateTask. Any
		// other mode does nothing.
		switch (lockMode) {
		case defaultLockModeOne:
			try {
				// 根据设备地址获取设备
				LEDevice selectedDevice = lockScanMode.selectDevice();
				// No lock selected: -9 with status 0 is reported, and nothing connects.
				if (selectedDevice == null) {
					if (resultCallBack != null) {

						resultCallBack.openCloseDeviceCallBack(-9, 0);
					}

					for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
						BlueLockPubCallBack callback = (BlueLockPubCallBack) it
								.next();
						if ((Boolean) callBacks.get(callback)) {
							callback.openCloseDeviceCallBack(-9, 0);
						}
					}

					return;
				}
				// 设置状态为连接
				lockScanMode.setOperateLockMode(defaultLockModeTwo);
				// 停止开锁扫描
				this.stopScanDevice();
				FrameUtils.printLog("*************************");

				// 如果任务为空
				if (operateTask == null) {
					operateTask = new PendingOperation(this, device, userSign, "",
							"", oneKeyOpenDevice);
				}

				// The first construction uses the passed device, but the task is pointed at the
				// selected device straight away.
				operateTask.setDevice(selectedDevice);
				operateTask.setPassword(selectedDevice.getDevicePsw());

				operateTask.setOperation(oneKeyOpenDevice);
				// 设置任务状态为开始
				taskState = 2;
				// 设置回调
				addResultCallBack(operateTask);

				connectDevice(selectedDevice);

			} catch (Exception e) {

			}
			break;

		case defaultLockModeTwo:

			// 如果任务为空
			if (operateTask == null) {
				operateTask = new PendingOperation(this, device, userSign, "", "",
						oneKeyOpenDevice);
			}

			operateTask.setDevice(device);
			operateTask.setPassword(userSign);

			operateTask.setOperation(oneKeyOpenDevice);
			// 设置任务状态为开始
			taskState = 2;
			// 设置回调
			addResultCallBack(operateTask);

			connectDevice(device);

			break;

		case 3:

			if (beaconScanMode != null) {
				// Beacon mode opens with parameter 0, which matches the plain-open case of
				// oneKeyOpenDeviceDirect.
				beaconScanMode.openDevice(0);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void oneKeyOpenDeviceEx(LEDevice device, String userId, String userSign,
			String password) {

		// 如果任务为空
		if (operateTask == null) {
			// The extra password becomes the task's user sign, and userSign becomes its password.
			operateTask = new PendingOperation(this, device, userSign, "",
					password, oneKeyOpenDeviceEx);
		}

		operateTask.setDevice(device);
		operateTask.setUserSign(password);
		operateTask.setPassword(userSign);

		operateTask.setOperation(oneKeyOpenDeviceEx);
		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyOpenDevice(LEDevice device, String userId, String userSign,
			int times) {

		// Same mode split as the three-argument form, but with the timed code 16 and times stored
		// as the open parameter. Mode 3 passes times to beaconScanMode.
		switch (lockMode) {
		case defaultLockModeOne:
			try {
				// 根据设备地址获取设备
				LEDevice selectedDevice = lockScanMode.selectDevice();

				if (selectedDevice == null) {
					if (resultCallBack != null) {

						resultCallBack.openCloseDeviceCallBack(-9, 0);
					}

					for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
						BlueLockPubCallBack callback = (BlueLockPubCallBack) it
								.next();
						if ((Boolean) callBacks.get(callback)) {
							callback.openCloseDeviceCallBack(-9, 0);
						}
					}

					return;
				}
				// 设置状态为连接
				lockScanMode.setOperateLockMode(defaultLockModeTwo);
				// 停止开锁扫描
				this.stopScanDevice();
				FrameUtils.printLog("*************************");

				// 如果任务为空
				if (operateTask == null) {
					operateTask = new PendingOperation(this, device, userSign, "",
							"", oneKeyOpenDeviceTimes);
				}

				operateTask.setDevice(selectedDevice);
				operateTask.setPassword(selectedDevice.getDevicePsw());

				operateTask.setOperation(oneKeyOpenDeviceTimes);
				// times is stored alongside the timed code.
				operateTask.setOpenParam(times);
				// 设置任务状态为开始
				taskState = 2;
				// 设置回调
				addResultCallBack(operateTask);

				connectDevice(selectedDevice);

			} catch (Exception e) {

			}
			break;

		case defaultLockModeTwo:

			// 如果任务为空
			if (operateTask == null) {
				operateTask = new PendingOperation(this, device, userSign, "", "",
						oneKeyOpenDeviceTimes);
			}

			operateTask.setDevice(device);
			operateTask.setPassword(userSign);

			operateTask.setOpenParam(times);
			operateTask.setOperation(oneKeyOpenDeviceTimes);
			// 设置任务状态为开始
			taskState = 2;
			// 设置回调
			addResultCallBack(operateTask);

			connectDevice(device);

			break;

		case 3:

			if (beaconScanMode != null) {
				beaconScanMode.openDevice(times);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void oneKeyOpenDeviceUserId(LEDevice device, String userId,
			String userSign, String password) {

		// No mode 3 branch exists here, so in beacon mode this call does nothing. In modes 1 and 2
		// the password argument is stored as the task's user id.
		switch (lockMode) {
		case defaultLockModeOne:
			try {
				// 根据设备地址获取设备
				LEDevice selectedDevice = lockScanMode.selectDevice();

				if (selectedDevice == null) {
					if (resultCallBack != null) {

						resultCallBack.openCloseDeviceCallBack(-9, 0);
					}

					for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
						BlueLockPubCallBack callback = (BlueLockPubCallBack) it
								.next();
						if ((Boolean) callBacks.get(callback)) {
							callback.openCloseDeviceCallBack(-9, 0);
						}
					}

					return;
				}
				// 设置状态为连接
				lockScanMode.setOperateLockMode(defaultLockModeTwo);
				// 停止开锁扫描
				this.stopScanDevice();
				FrameUtils.printLog("*************************");

				// 如果任务为空
				if (operateTask == null) {
					operateTask = new PendingOperation(this, device, userSign, "",
							"", oneKeyOpenDeviceUserId);
				}

				operateTask.setDevice(selectedDevice);
				operateTask.setPassword(selectedDevice.getDevicePsw());

				// 设置用户ID
				operateTask.setUserId(password);
				operateTask.setOperation(oneKeyOpenDeviceUserId);
				// 设置任务状态为开始
				taskState = 2;
				// 设置回调
				addResultCallBack(operateTask);

				connectDevice(selectedDevice);

			} catch (Exception e) {

			}
			break;

		case defaultLockModeTwo:

			// 如果任务为空
			if (operateTask == null) {
				operateTask = new PendingOperation(this, device, userSign, password,
						"", oneKeyOpenDeviceUserId);
			}

			operateTask.setOperation(oneKeyOpenDeviceUserId);
			operateTask.setDevice(device);
			operateTask.setPassword(userSign);
			operateTask.setUserId(password);

			// 设置任务状态为开始
			taskState = 2;
			// 设置回调
			addResultCallBack(operateTask);

			connectDevice(device);

			break;

		default:
			break;
		}

	}

	@Override
	public void oneKeyReadClock(LEDevice device, String userId, String userSign) {

		// 如果任务为空
		if (operateTask == null) {
			// The constructor gets the device's stored password, which setPassword then replaces
			// with userSign.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeyReadClock);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setOperation(oneKeyReadClock);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyReadDeviceConfig(LEDevice device, String userId,
			String userSign) {
		// 如果任务为空
		if (operateTask == null) {
			// Only the device and userSign are needed for a config read.
			operateTask = new PendingOperation(this, device, userSign, "", "",
					oneKeyReadDeviceConfig);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setOperation(oneKeyReadDeviceConfig);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyReadDeviceInfo(LEDevice device, String password, boolean syncTime) {

		// 如果任务为空
		if (operateTask == null) {
			// Uses the three-argument constructor, and the operation code is set afterwards as in
			// the other methods.
			operateTask = new PendingOperation(this, device, password);
		}

		operateTask.setDevice(device);

		operateTask.setOperation(oneKeyReadDeviceInfo);
		operateTask.setPassword(password);
		// syncTime is stored as a flag telling the task whether to sync the clock.
		operateTask.setSyncTime(syncTime);
		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);
		// 连接设备
		connectDevice(device);

	}

	@Override
	public void oneKeyReadIbeaconConfig(LEDevice device, String userId,
			String userSign) {
		// 如果任务为空
		if (operateTask == null) {
			// The constructor's device password is replaced by userSign before the device type is
			// checked.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeyReadIbeaconConfig);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setOperation(oneKeyReadIbeaconConfig);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);
		// Only device type 20 connects. Any other type, or a null type, takes the task out of the
		// active listeners, resets taskState to 1 and reports -11 through
		// readDeviceConfigCallBack. A type string that is not a number throws
		// NumberFormatException out of this method.
		if ((device.getDeviceType() != null)
				&& (Integer.parseInt(device.getDeviceType()) == 20)) {
			connectDevice(device);
		} else {
			// Nothing connects, so the one-key operation ends here.
			removeResultCallBack(operateTask);
			resetTaskState(this);

			if (resultCallBack != null) {
				resultCallBack.readDeviceConfigCallBack(-11, 0, 0, 0, 0);
			}

			BlueLockPubCallBack callback;
			for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
				callback = (BlueLockPubCallBack) it.next();
				if ((Boolean) callBacks.get(callback)) {
					callback.readDeviceConfigCallBack(-11, 0, 0, 0, 0);
				}
			}
		}
	}

	@Override
	public void oneKeyReadVerInfo(LEDevice device) {
		// 如果任务为空
		if (operateTask == null) {
			// The password comes from the device itself, and no user credentials are taken.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeyReadVerInfo);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(device.getDevicePsw());

		operateTask.setOperation(oneKeyReadVerInfo);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeyServiceConfigDevice(LEDevice device, String userId,
			String userSign, int heartBeatPeriod, int heartBeatCount) {
		// 如果任务为空
		if (operateTask == null) {
			// Stores the heartbeat period and count on the task.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeyServiceConfigDevice);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setOperation(oneKeyServiceConfigDevice);

		operateTask.setHeartBeatPeriod(heartBeatPeriod);
		operateTask.setHeartBeatCount(heartBeatCount);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeySetClock(LEDevice device, String userId, String userSign,
			Date dateSet) {

		// 如果任务为空
		if (operateTask == null) {
			// Stores the Date to write, and the credential is userSign.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeySetClock);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setClockTime(dateSet);

		operateTask.setOperation(oneKeySetClock);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeySetDefaultDevice(LEDevice device, String userId) {

		// 如果任务为空
		if (operateTask == null) {
			// No setPassword call is made here. The constructor passes the device's stored
			// password only when the task is first created.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeySetDefaultDevice);
		}

		operateTask.setDevice(device);

		operateTask.setOperation(oneKeySetDefaultDevice);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);

		connectDevice(device);

	}

	@Override
	public void oneKeySetIbeaconConfig(LEDevice device, String userId,
			String userSign, int major, int minor, int power, int advertisementPeriod) {
		// 如果任务为空
		if (operateTask == null) {
			// Stores major, minor, power and advertisement period on the task.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeySetIbeaconConfig);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setIbeaconMajor(major);
		operateTask.setIbeaconMinor(minor);
		operateTask.setIbeaconPower(power);
		operateTask.setIbeaconPeriod(advertisementPeriod);

		operateTask.setOperation(oneKeySetIbeaconConfig);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);
		// Same type-20 gate as oneKeyReadIbeaconConfig. Other types report -11 through
		// setDeviceConfigCallBack.
		if ((device.getDeviceType() != null)
				&& (Integer.parseInt(device.getDeviceType()) == 20)) {
			connectDevice(device);
		} else {
			removeResultCallBack(operateTask);
			resetTaskState(this);
			if (resultCallBack != null) {
				resultCallBack.setDeviceConfigCallBack(-11);
			}

			BlueLockPubCallBack callback;
			for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
				callback = (BlueLockPubCallBack) it.next();
				if ((Boolean) callBacks.get(callback)) {
					callback.setDeviceConfigCallBack(-11);
				}
			}
		}
	}

	@Override
	public void oneKeySetIbeaconUUID(LEDevice device, String userId,
			String userSign, String uuid) {
		// 如果任务为空
		if (operateTask == null) {
			// Stores the UUID text on the task.
			operateTask = new PendingOperation(this, device, device.getDevicePsw(),
					"", "", oneKeySetIbeaconUuid);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(userSign);

		operateTask.setIbeaconUuid(uuid);
		operateTask.setOperation(oneKeySetIbeaconUuid);

		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);
		// Same type-20 gate. Other types report -11 through readInputStatusCallBack, with status
		// 0.
		if ((device.getDeviceType() != null)
				&& (Integer.parseInt(device.getDeviceType()) == 20)) {
			connectDevice(device);
		} else {
			removeResultCallBack(operateTask);
			resetTaskState(this);
			if (resultCallBack != null) {
				resultCallBack.readInputStatusCallBack(-11, 0);
			}

			BlueLockPubCallBack callback;
			for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
				callback = (BlueLockPubCallBack) it.next();
				if ((Boolean) callBacks.get(callback)) {
					callback.readInputStatusCallBack(-11, 0);
				}
			}
		}
	}

	@Override
	public void oneKeyopenLockWithUserSign(LEDevice device, String userId,
			int lockIndex) {
		// 如果任务为空
		if (operateTask == null) {
			// userId is stored as the user sign, the device's own password is used, and lockIndex
			// is stored for the command.
			operateTask = new PendingOperation(this, device, "", "", userId,
					oneKeyOpenWithUserSign);
		}

		operateTask.setDevice(device);
		operateTask.setPassword(device.getDevicePsw());

		operateTask.setUserSign(userId);
		operateTask.setLockIndex(lockIndex);

		operateTask.setOperation(oneKeyOpenWithUserSign);
		// 设置任务状态为开始
		taskState = 2;
		// 设置回调
		addResultCallBack(operateTask);
		// 连接设备
		connectDevice(device);
	}

	@Override
	public void openDevice(LEDevice device, String userId, String userSign) {
		// Three failure codes, each with status 0 and userId echoed: -1 with no service, -10 when
		// the service exists but isConnected() is false, and -2 when it is connected but the state
		// is not 2.
		scheduleTimeout(opOpenDevice);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-1, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-1, 0, userId);
					}
				}

				return;
			}

			// 如果未连接到设备
			if (!boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-10, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-10, 0, userId);
					}
				}
			}

			// 如果设备已连接
			else if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				String blueCmd = FrameUtils.buildOpenCmd(device.getDeviceId(),
						userSign);
				// The open frame uses the device id and userSign. Its reply is handled in the 1C
				// branch of onDataArrived.
				boardBlue.sendCommand(blueCmd);

			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-2, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-2, 0, userId);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void openLockWithUserSign(LEDevice device, String userId,
			int lockIndex) {
		// A null service and a disconnected one both map to -1 here, and failures echo the device
		// id instead of a user id.
		scheduleTimeout(opOpenWithUserSign);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-1, 0,
							device.getDeviceId());
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-1, 0,
								device.getDeviceId());
					}
				}
				return;
			}
			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				String blueCmd = FrameUtils.buildOpenWithUserSignCmd(userId,
						lockIndex);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-2, 0,
							device.getDeviceId());
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-2, 0,
								device.getDeviceId());
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void openDevice(LEDevice device, String userId, String userSign,
			int times) {
		// Same checks and failure codes as the three-argument openDevice, and it also arms
		// opOpenDevice. The frame additionally carries times.
		scheduleTimeout(opOpenDevice);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-1, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-1, 0, userId);
					}
				}

				return;
			}

			// 如果未连接到设备
			if (!boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-10, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-10, 0, userId);
					}
				}
			}

			// 如果设备已连接
			else if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				String blueCmd = FrameUtils.buildOpenTimesCmd(
						device.getDeviceId(), userSign, times);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-2, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-2, 0, userId);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void openDeviceExt(LEDevice device, String userId, String userSign) {
		// Failure reports use the two-argument callback, so no id is echoed.
		scheduleTimeout(opOpenDeviceExt);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-1, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-1, 0);
					}
				}
				return;
			}
			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				String blueCmd = FrameUtils.buildOpenExtCmd(userId, userSign);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-2, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-2, 0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void openDeviceUserId(LEDevice device, String userId,
			String userSign, String userId2) {
		// The frame reuses the ext builder. Its first field is "FFFFFFFF" followed by userId2, and
		// its second is userId followed by userSign, so a userId2 of "0001" gives "FFFFFFFF0001".
		scheduleTimeout(opOpenDeviceUserId);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-1, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-1, 0, userId);
					}
				}
				return;
			}
			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				String blueCmd = FrameUtils.buildOpenExtCmd("FFFFFFFF"
						+ userId2, userId + userSign);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(-2, 0, userId);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.openCloseDeviceCallBack(-2, 0, userId);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void readClock(LEDevice device, String userId, String userSign) {

		// Failure codes -1 and -2 go to resultCallBack, and a reply arrives as code 7C.
		scheduleTimeout(opReadClock);
		BluetoothBoardService boardBlue = boardService;
		// 如果连接不成功
		if (boardBlue == null) {
			if (resultCallBack != null) {
				resultCallBack.readClockCallBack(-1, 0, 0, 0, 0, 0, 0);
			}
		}
		// 如果设备已连接
		else if (2 == boardBlue.getConnectionState()) {

			// 发送指令
			String blueCmd = FrameUtils.buildReadClockCmd(device.getDeviceId(),
					userSign);
			boardBlue.sendCommand(blueCmd);

		} else {
			// 如果连接不成功
			if (resultCallBack != null) {
				resultCallBack.readClockCallBack(-2, 0, 0, 0, 0, 0, 0);
			}
		}

	}

	@Override
	public void readDeviceConfig(LEDevice device, String userId, String userSign) {
		// Failures pass four zero values. The reply arrives as code 17.
		Iterator it = callBacks.keySet().iterator();
		scheduleTimeout(opReadDeviceConfig);
		BluetoothBoardService boardBlue = boardService;
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildReadConfigCmd(userId, userSign);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(-2, 0, 0, 0, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceConfigCallBack(-2, 0, 0, 0, 0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void readDeviceInfo(LEDevice device, String userId) {
		// Failures report the id as "00000000" with value 0, and the reply arrives as code 15. The
		// frame carries only userId.
		scheduleTimeout(opReadDeviceInfo);
		BluetoothBoardService boardBlue = boardService;

		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(-1, "00000000", 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceInfoCallBack(-1, "00000000", 0);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildReadDeviceInfoCmd(userId);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(-2, "00000000", 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				for (Iterator it = callBacks.keySet().iterator(); it.hasNext(); ) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceInfoCallBack(-2, "00000000", 0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void readIbeaconConfig(LEDevice device, String userId, String userSign) {

		// Results come through readDeviceConfigCallBack, the same callback used for device config
		// reads.
		scheduleTimeout(opReadIbeaconConfig);
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildReadIbeaconCmd(userId,
						userSign);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(-2, 0, 0, 0, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readDeviceConfigCallBack(-2, 0, 0, 0, 0);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void readInputStatus(LEDevice device, String userId, String userSign) {

		// No timeout is armed here, so a timeout still pending from an earlier command keeps
		// running. Failures report status -1, and the reply arrives as code 1A.
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(-1, -1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(-1, -1);
					}
				}
				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildReadInputStatusCmd(
						device.getDeviceId(), userSign);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(-2, -1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(-2, -1);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void readPaswdAndCardKey(LEDevice device, String userId,
			String userSign, int index) {
		// index selects which stored key to read. The reply, code 22, also carries the total count
		// and the index read.
		scheduleTimeout(opReadPasswordKey);

		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readPaswdAndCardKeyCallBack(-1, 0, 0, "", 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readPaswdAndCardKeyCallBack(-1, 0, 0, "", 0);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildReadKeyCmd(userId,
						userSign, index);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readPaswdAndCardKeyCallBack(-2, 0, 0, "", 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readPaswdAndCardKeyCallBack(-2, 0, 0, "", 0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void readVerInfo(LEDevice device) {

		// The frame needs no credentials. The reply arrives as code 7A, and onDataArrived adds the
		// SDK version string to it.
		scheduleTimeout(opReadVerInfo);

		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readVerInfoCallBack(-1, "", "", 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readVerInfoCallBack(-1, "", "", 0);
					}
				}
				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildReadVerCmd();
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readVerInfoCallBack(-2, "", "", 0);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void registeDevice(LEDevice device, String userId, String userSign,
			String key) {

		// No timeout is armed here. The key goes into the frame with the user credentials, and the
		// reply arrives as code 7E.
		BluetoothBoardService boardBlue = boardService;
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.registeDeviceCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.registeDeviceCallBack(-1);
					}
				}
				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				String blueCmd = FrameUtils.buildRegisterCmd(userId,
						userSign, key);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.registeDeviceCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.registeDeviceCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void removeResultCallBack(BlueLockPubCallBack callback) {
		// Only sets the flag to false, matched by identity. Putting a value for an existing key
		// does not structurally change a HashMap, so a loop already iterating callBacks keeps
		// working. removeInactiveCallBacks in the next bleLockInit deletes the entry, and
		// addResultCallBack can switch it back on. An unknown callback changes nothing.
		try {
			Iterator it = callBacks.keySet().iterator();
			BlueLockPubCallBack existing;
			boolean isActive;
			while (it.hasNext()) {
				existing = (BlueLockPubCallBack) it.next();
				isActive = (Boolean) callBacks.get(existing);
				if (existing == callback) {
					if (isActive) {
						callBacks.put(existing, false);
					}
					return;
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void resetDevice(LEDevice device, String userId, String userSign) {

		// A null or disconnected service reports -1 without returning early; the else-if chain
		// keeps the send from running. The reply arrives as code 7F.
		scheduleTimeout(opResetDevice);

		BluetoothBoardService boardBlue = boardService;

		Iterator it = callBacks.keySet().iterator();

		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.resetDeviceCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.resetDeviceCallBack(-1);
					}
				}
			}
			// 如果设备已连接
			else if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildResetCmd(device.getDeviceId(),
						userSign);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.resetDeviceCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.resetDeviceCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void scanBeaconDevice(int time, boolean ibeacon) {

		// Timed scan on the shared scanner, with the flag telling it whether to look for iBeacon
		// devices.
		bleScanManager.startScanTimed(time, ibeacon);

	}

	@Override
	public void scanDevice(int time) {
		// Goes through the static instance rather than this; once bleLockInit has run, both refer
		// to the same object.
		instance.startScan(time);
	}

	@Override
	public void setClock(LEDevice device, String userId, String userSign,
			int year, int month, int date, int hour, int minute, int second) {
		// A missing service and a state other than 2 both report -2 here.
		scheduleTimeout(opSetClock);

		BluetoothBoardService boardBlue = boardService;
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				for (Iterator it = callBacks.keySet().iterator(); it
						.hasNext(); ) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setClockCallBack(-2);
					}
				}

				return;
			}

			// Years above 2000 are sent with 2000 subtracted, so 2024 becomes 24. The year 2000
			// itself, and values such as 24, pass as they are.
			if (year > 2000) {
				year = year - 2000;
			}
			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildScheduleFrame(userId, userSign,
						year, month, date, hour, minute, second);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				for (Iterator it = callBacks.keySet().iterator(); it
						.hasNext(); ) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setClockCallBack(-2);
					}
				}

			}
		} catch (Exception e) {
		}

	}

	@Override
	public void setDefaultDevice(LEDevice device, String userId) {
		// The frame is built from userId alone before the connection check. The reply arrives as
		// code 79.
		scheduleTimeout(opSetDefaultDevice);

		BluetoothBoardService boardBlue = boardService;
		/** 遍历回调 **/
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.setDefaultDeviceCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDefaultDeviceCallBack(-1);
					}
				}

				return;
			}

			String blueCmd = FrameUtils.buildSetDefaultDeviceCmd(userId);
			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.setDefaultDeviceCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDefaultDeviceCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void setDeviceConfig(LEDevice device, String userId, String userSign,
			int heart, int power, int ibeaconSet, int wifi) {
		// The four values go into the frame in the order heart, power, ibeaconSet, wifi. The reply
		// arrives as code 16.
		Iterator it = callBacks.keySet().iterator();
		scheduleTimeout(opSetDeviceConfig);
		BluetoothBoardService boardBlue = boardService;

		try {
			if (boardBlue == null || !boardBlue.isConnected()) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(-1);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDeviceConfigCallBack(-1);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				String blueCmd = FrameUtils.buildSetConfigCmd(userId, userSign,
						heart, power, ibeaconSet, wifi);
				// 发送指令
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(-2);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.setDeviceConfigCallBack(-2);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void setIbeaconConfig(LEDevice device, String userId,
			String userSign, int major, int minor, int power,
			int advertisementPeriod) {
		// Failure codes go through readInputStatusCallBack with status 0, as in setIbeaconUUID.
		scheduleTimeout(opSetIbeaconConfig);

		BluetoothBoardService boardBlue = boardService;
		/** 遍历回调 **/
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(-1, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(-1, 0);
					}
				}

				return;
			}

			// 如果设备已连接
			if (2 == boardBlue.getConnectionState()) {

				// 发送指令
				String blueCmd = FrameUtils.buildSetIbeaconCmd(userId, userSign,
						major, minor, power, advertisementPeriod);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(-2, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(-2, 0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void setIbeaconUUID(LEDevice device, String userId,
			String userSign, String ibeaconUuId) {
		// Writes the UUID text with the user credentials. Failures use readInputStatusCallBack as
		// setIbeaconConfig does.
		scheduleTimeout(opSetIbeaconUuid);

		BluetoothBoardService boardBlue = boardService;
		/** 遍历回调 **/
		Iterator it = callBacks.keySet().iterator();
		try {
			if (boardBlue == null) {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(-1, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(-1, 0);
					}
				}

				return;
			}

			if (2 == boardBlue.getConnectionState()) {
				// 发送指令
				String blueCmd = FrameUtils.buildSetIbeaconUuidCmd(userId,
						userSign, ibeaconUuId);
				boardBlue.sendCommand(blueCmd);
			} else {
				// 如果连接不成功
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(-2, 0);
				}
				BlueLockPubCallBack callback;
				// 如果连接返回不成功
				while (it.hasNext()) {
					callback = (BlueLockPubCallBack) it.next();
					if ((Boolean) callBacks.get(callback)) {
						callback.readInputStatusCallBack(-2, 0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void setLockMode(int lockMode, List lockVerifyList, boolean nearestMode) {

		// The mode is stored before the switch, so the oneKeyOpen methods see it even for modes
		// that only tear scanners down.
		this.lockMode = lockMode;
		switch (lockMode) {
		case defaultLockModeOne:
			if (lockScanMode == null) {
				// The lock scanner registers as a result listener and starts scanning right away.
				// Later calls reuse it with the new list and setting, and register it again, since
				// bleLockUnInit clears the listeners.
				lockScanMode = new LockScanMode(appContext, lockVerifyList, nearestMode);
				this.addResultCallBack(lockScanMode);
				lockScanMode.start();
			} else {
				lockScanMode.setDeviceList(lockVerifyList);
				lockScanMode.setNeedCmpRssi(nearestMode);
				this.addResultCallBack(lockScanMode);
				lockScanMode.start();
			}

			break;
		case 3:
			// The beacon-mode object is registered as a listener but is not started here.
			if (beaconScanMode == null) {
				beaconScanMode = new BeaconScanMode(appContext, lockVerifyList,
						nearestMode);
				this.addResultCallBack(beaconScanMode);
			} else {
				beaconScanMode.setDeviceList(lockVerifyList);
				beaconScanMode.setNeedCmpRssi(nearestMode);
				this.addResultCallBack(beaconScanMode);
			}
			break;
		default:
			// Any other mode, including 2, stops or releases both scan-mode objects, marks them
			// inactive and drops them. The next mode 1 or 3 call therefore builds new ones.
			if (lockScanMode != null) {
				lockScanMode.stop();
				this.removeResultCallBack(lockScanMode);
				lockScanMode = null;
			}
			if (beaconScanMode != null) {
				beaconScanMode.release();
				this.removeResultCallBack(beaconScanMode);
				beaconScanMode = null;
			}
			break;
		}

	}

	@Override
	public void setResultCallBack(BlueLockPubCallBack callBack) {
		resultCallBack = callBack;
		// bleScanManager is null on a device without BLE, and the listener is then only stored
		// here.
		if (bleScanManager != null) {
			bleScanManager.setResultCallBack(callBack);
		}

	}

	@Override
	public synchronized void stopScanDevice() {

		// Synchronized with startScan. The mode 1 branches of the oneKeyOpen methods call this
		// before connecting to the selected lock.
		bleScanManager.stopScan();
	}
}
