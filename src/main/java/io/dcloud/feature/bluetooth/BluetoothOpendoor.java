/*
 * Drives a Bluetooth door-lock library for three JS actions: automatic opening, scanning for known
 * locks, and opening one given lock. execute resets the per-call state, starts the library and
 * keeps the callback id and the JSON array from pArgs. It also posts a delayed message whose
 * handler starts a scan. LockCallBack collects the scan hits. At the first scan end,
 * callBackBlueLockresult sorts them by signal, drops repeated addresses, then opens the first
 * known match or reports the matching entries, depending on paramType. Open results come back
 * through openCloseDeviceCallBack. init must run before execute, because execute posts to the
 * handler init creates.
 */
package io.dcloud.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.google.gson.Gson;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothOpendoor implements IFeature {

	/**
	 * Created anew by each call to execute; dispose stops its lock mode when it is set.
	 */
	public BlueLockPub blueLockPub;
	private List<LEDevice> serverList; // 扫描设备集合
	/**
	 * Copy of serverList taken at the first scan end, then sorted and deduplicated; the matching
	 * code reads only this list.
	 */
	private List<LEDevice> scanList;
	private int paramType; // 自动开门 扫描蓝牙门锁 打开门锁 1 2 3
	public Context ctx;
	private Handler mHandler;

	@Override
	public void init(AbsMgr manager, String name) {
		System.out.println("init=====");
		initHandler();
	}

	private void initHandler() {
		// Created without a looper argument, so it runs on the looper of the thread that calls
		// init, and that is where scans start.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MST_WHAT_START_SCAN_DEVICE:
					if (isScanIbeacon == true) {
						// The handler reads blueLockPub, so a scan depends on execute having
						// assigned it first.
						blueLockPub.scanBeaconDevice(2000, isScanIbeacon);
						System.out.println("isScanIbeacon1: " + isScanIbeacon);
					} else {
						System.out.println("isScanIbeacon2: " + isScanIbeacon);
						blueLockPub.scanDevice(3000); // 扫描
					}
					break;
				}
			};
		};
	}

	public int count = 1;
	private List<LEDevice> list; // 要开门的设备集合，即ScanList 与 传进来的callBackResult
									// 匹配的
	private JSONArray callBackResult; // 返回的结果class，或用json解析。
	private LockCallBack lockCallBack;
	private String CallBackID;
	private String ReturnString = null;
	private IWebview pWebview;
	private final int MST_WHAT_START_SCAN_DEVICE = 1;
	private boolean isScanIbeacon;

	@Override
	public String execute(IWebview pWebview, String action,
			String[] pArgs) {

		this.pWebview = pWebview; // 才能真正的调用回掉。
		ctx = pWebview.getContext();

		// Resets the once-only flags and lists, so every call starts a fresh scan-and-reply cycle.
		// status makes an open failure report "-9" only once per call.
		status = 0 ; // 回调状态置为0
		isScanNum = true;
		isLockCallBack = true;
		scanList = new ArrayList<LEDevice>();
		serverList = new ArrayList<LEDevice>();
		list = new ArrayList<LEDevice>();

		System.out.println("pArgs=====" + pArgs[0]);
		System.out.println("pArgs2=====" + pArgs[1]);

		String s = pArgs[1];
		CallBackID = pArgs[0]; // 真正的JS调用返回
		try {
			boolean bluetoothEnabled = isBluetoothEnabled();
			System.out.println("bluetoothEnabled======" + bluetoothEnabled);
			if (bluetoothEnabled) {
				// Posted before blueLockPub is assigned below; the message runs at least 500 ms
				// later, so on a shared looper thread the assignment has already happened.
				mHandler.sendEmptyMessageDelayed(MST_WHAT_START_SCAN_DEVICE, 500);
				lockCallBack = new LockCallBack();
				blueLockPub = BlueLockPub.bleLockInit(pWebview // 门锁
						.getContext());
				blueLockPub.bleInit(pWebview.getContext()); // 初始化蓝牙

				// pArgs[1] must be a JSON array; if it is not, the exception is caught below and
				// no reply is sent, though the scan is already posted.
				callBackResult = new JSONArray(pArgs[1]);
				System.out.println("callBackResult=====" + callBackResult);

				if ("autoOpenDoor".equals(action)) { // 自动开门
					paramType = 1;
					// list is still empty here; beginAutoOpenBlueLock adds the matched device to
					// it after the scan.
					blueLockPub.setLockMode(1, list, false); // 单纯蓝牙自动开
					blueLockPub.addResultCallBack(lockCallBack);
				}

				else if ("scanDoor".equals(action)) { // 蓝牙设备扫描
					// Reset for each scan, so scanDoor reports only the matches from this call.
					scanOpenDoor = new ArrayList<String>();
					paramType = 2;
					blueLockPub.addResultCallBack(lockCallBack);
				}

				else if ("openDoor".equals(action)) { // 蓝牙设备打开
					System.out.println("openDoor");
					// The whole input array is echoed back as "door" in the success reply.
					deviceOpendoor = callBackResult;
					paramType = 3;
					// For openDoor the array holds the lock id at index 0 and its key at index 1.
					id = callBackResult.getString(0);
					pwd = callBackResult.getString(1);
					initMyLockKeyList();
					// Clearing it stops any scan end from replying, so only the open result
					// answers this call.
					isScanNum = false;

					blueLockPub.addResultCallBack(lockCallBack);

					blueLockPub.oneKeyOpenDevice(null, null, null);// 单独对这几个设备开门
				}
			} else {
				// Bluetooth is off or has no adapter: reply "-5" at once, without starting the
				// library or a scan.
				ReturnString = "-5";
				JSUtil.execCallback(pWebview, CallBackID, ReturnString,
						JSUtil.ERROR, true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private int status;
	private String id;
	private String pwd;

	private List<String> scanOpenDoor;
	private Object deviceOpendoor;
	private boolean isScanNum; // 保证只扫描了一次
	private boolean isLockCallBack; // 保证只返回了一次

	private void initMyLockKeyList() {
		System.out.println("initMyLockKeyList");
		// 秘钥匙是由JS传进来的秘钥匙
		System.out.println("id===" + id);
		// A local list, separate from the field list, holding one device built from id and pwd
		// with its rssi set to -100.
		List<LEDevice> list = new ArrayList<LEDevice>();
		LEDevice tempDev = new LEDevice();
		tempDev.setDeviceId(id);
		tempDev.setDevicePsw(pwd);
		tempDev.setRssi(-100);
		list.add(tempDev);
		blueLockPub.setLockMode(1, list, false);
	}

	@Override
	public void dispose(String name) {
		// Mode 4 is passed when the feature is disposed; there is nothing to stop if execute never
		// created blueLockPub.
		if (blueLockPub != null) {
			// Mode 4 is passed with a null list when the feature is disposed.
			blueLockPub.setLockMode(4, null, true);
		}
	}

	/**
	 * 获得BluetoothAdapter 以及 jduge status
	 */
	public static boolean isBluetoothEnabled() {
		// A device with no Bluetooth adapter gets null here and counts as disabled.
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean enabled = false;
		if (btAdapter != null) {
			enabled = btAdapter.isEnabled();
		}
		return enabled;
	}

	// 继承回调接口
	class LockCallBack extends BlueLockPubCallBackBase {

		// 返回扫描到的设备，但是不一定是成功的。 所以下面callbackdefault 筛选后，在回掉 开门 状态

		@Override
		public void scanDeviceCallBack(LEDevice ledevice, int result, int rssi) {

			// Every hit is kept until the scan ends, where the list is sorted by signal and its
			// repeats are removed.
			serverList.add(ledevice);
		}

		// 返回设备扫描完毕，可用来回调用已经扫描完毕的设备 进行筛选，然后开门。
		@Override
		public void scanDeviceEndCallBack(int result) {
			// Only the first scan end in a call is handled; later ends, and every end during
			// openDoor, only reach the base class.
			if (isScanNum) {
				System.out.println("scanDeviceEndCallBack1");
				scanList.addAll(serverList);
				callBackBlueLockresult();
				isScanNum = false;
			}
			super.scanDeviceEndCallBack(result);
		}

		// 开门会返回状态 ，此状态是打开的回传信息，状态不对有错误信息。

		@Override
		public void openCloseDeviceCallBack(int action, int error, String... str) {
			// Results that arrive after Bluetooth has been switched off send nothing to JS.
			boolean bluetoothEnabled = isBluetoothEnabled();
			if (bluetoothEnabled) {
				if (isLockCallBack) {
					// Action 0 counts as success and clears isLockCallBack, so later results in
					// this call send nothing.
					if (action == 0) {
						isLockCallBack = false;
						ReturnString = "200";
						JSONObject reply = new JSONObject();
						try {

							reply.putOpt("result", "200");
							reply.putOpt("door", deviceOpendoor);
							System.out.println("jsonObject===jsonObject=="
									+ reply);
							JSUtil.execCallback(pWebview, CallBackID,
									reply, JSUtil.OK, true);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// status lets only the first failure send "-9"; a success can still follow
						// it.
						if(status == 0){
							ReturnString = "-9";
							JSUtil.execCallback(pWebview, CallBackID,
									ReturnString, JSUtil.ERROR, true);
							status++;
						}
						
					}
				}
			} else {
				System.out.println("蓝牙没开");
			}
		}

	}

	/*
	 * 扫描结束判断开启哪种蓝牙开门 (那个设备扫描到后，就开哪个设备的门)
	 */
	private void callBackBlueLockresult() {

		// 对扫描到的列表按信号强度由高到低排列。
		Collections.sort(scanList, new Comparator<LEDevice>() {

			@Override
			public int compare(LEDevice o1, LEDevice o2) {
				// Returns 1 when o1 is weaker, so a device at -50 sorts ahead of one at -80.
				int flag;
				if (o1.getRssi() < o2.getRssi()) {
					flag = 1;
				} else if (o1.getRssi() == o2.getRssi()) {
					flag = 0;
				} else {
					flag = -1;
				}
				return flag;
			}

		});

		if (!scanList.isEmpty()) {

			// 去掉scanList 重复设备，按 扫描时信号强的优先 ，(此list 里面不能重量同一个设备号，不然可能开的不是信号强的那个
			for (int i = 0; i < scanList.size(); i++) {
				// j runs downward, so remove(j) shifts only entries already checked. For example,
				// [A -50, B -60, A -70] drops the second A and keeps the stronger one.
				for (int j = scanList.size() - 1; j > i; j--) {
					if (scanList.get(j).getDeviceAddr()
							.equals(scanList.get(i).getDeviceAddr())) {
						scanList.remove(j);
					}
				}
			}

		}

		// 在此处调用JS 警告扫到 为null 的情况。 JS状态为-9
		System.out.println("去重复后2scanList===" + scanList);

		// An empty result replies "-9" for both autoOpenDoor and scanDoor.
		if (scanList.isEmpty()) {
			ReturnString = "-9";
			JSUtil.execCallback(pWebview, CallBackID, ReturnString,
					JSUtil.ERROR, true);
		} else if (paramType == 1) {
			beginAutoOpenBlueLock();
		} else if (paramType == 2) {
			scanDoor();
		}
	}

	/*
	 * 蓝牙门锁扫描
	 */
	private void scanDoor() {
		// Each scanned device is compared with every JSON string in callBackResult, parsed into a
		// BluetootjBean; a string is added once for each scanned device carrying its id.
		for (int i = 0; i < scanList.size(); i++) {
			for (int j = 0; j < callBackResult.length(); j++) {
				try {
					Gson gson = new Gson();
					String object = callBackResult.getString(j);
					BluetootjBean bean = gson.fromJson(object,
							BluetootjBean.class);
					String id = bean.getDEVICE_ID_();
					if (scanList.get(i).getDeviceId().equals(id)) {
						System.out.println(object);
						scanOpenDoor.add(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("获取扫描到的蓝牙设备==" + scanOpenDoor);
		JSONArray jsonArray = new JSONArray();
		// The reply is an outer array with one element, an array of the matched strings, and it is
		// sent even when nothing matched.
		jsonArray.put(new JSONArray(scanOpenDoor));
		JSUtil.execCallback(pWebview, CallBackID, jsonArray, JSUtil.OK,
				true);
	}

	/*
	 * 匹配扫描到的设备并自动开门
	 */
	private void beginAutoOpenBlueLock() {
		// Strongest devices come first, so the first scanned device whose id appears in the input
		// is opened and the method returns; at most one open is started.
		for (int i = 0; i < scanList.size(); i++) {
			for (int j = 0; j < callBackResult.length(); j++) {
				try {
					Gson gson = new Gson();
					String object = callBackResult.getString(j);
					BluetootjBean bean = gson.fromJson(object,
							BluetootjBean.class);
					String id = bean.getDEVICE_ID_();
					if (scanList.get(i).getDeviceId().equals(id)) {
						deviceOpendoor = callBackResult.get(j);
						System.out.println("deviceOpendoor"+deviceOpendoor);
					
						System.out.println("匹配成功");
						System.out.println("id======" + id);

						System.out.println(callBackResult.getString(j));

						LEDevice tempDev = new LEDevice();
						tempDev.setDeviceId(id);
						tempDev.setDevicePsw(bean.getDEVICE_KEY_());
						list.add(tempDev);

						blueLockPub.oneKeyOpenDevice(scanList.get(i), id,
								bean.getDEVICE_KEY_());

						return;// 目前开门后直接跳出来，否则就会重复。
					} else {
						// Reaching the last input on the last device means no earlier pair
						// matched. For example, two devices and three entries with no common id
						// send "-9" once, at i=1 and j=2.
						if (i == scanList.size() - 1
								&& j == callBackResult.length() - 1) {
							System.out.println("5555555555"); // 扫描到的设备 与查询到的 皆不为一致。
							String lastObject = callBackResult.getString(j);
							BluetootjBean lastBean = gson.fromJson(lastObject,
									BluetootjBean.class);
							String lastId = lastBean.getDEVICE_ID_();
							if (!scanList.get(i).getDeviceId().equals(lastId)) {
								ReturnString = "-9";
								JSUtil.execCallback(pWebview, CallBackID,
										ReturnString, JSUtil.ERROR, true);
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
