/*
 * Turns a numbered message into a failure report for one device operation and delivers it on this
 * handler's thread. Each message code selects one BlueLockPubCallBack method. The handler first
 * calls pub.resultCallBack, if one is set, and then every listener in pub.callBacks whose map
 * value is true, passing the same fixed values to each. The first argument is always -6. Code 1
 * also disconnects the board service before reporting. The listener map, the result callback and
 * the service are read from the shared BlueLockPub when the message is handled, so changes made
 * there after posting are what the listeners see.
 */
package com.dh.bluelock.pub;

import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.Iterator;

final class CallbackDispatchHandler extends Handler {
	/**
	 * The owner whose resultCallBack, callBacks map and boardService are read each time a message
	 * is handled.
	 */
	final BlueLockPub pub;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object, so handleMessage runs on that thread; building it on a thread without a Looper
	 * throws.
	 */
	CallbackDispatchHandler(BlueLockPub blueLockPublic) {
		super();

		pub = blueLockPublic;
	}

	/**
	 * Codes that have no case, such as 26 to 31 or anything above 38, fall out of the switch and
	 * notify nobody.
	 */
	@Override
	public final void handleMessage(Message msg) {
		// The try covers the whole dispatch. An exception from a listener, from the Boolean cast
		// or from unboxing a null map value is swallowed, and listeners later in the iteration are
		// not called for this message.
		try {
			// One iterator is made before the switch, and each case walks it exactly once; a case
			// that looped over it a second time would find it already exhausted.
			Iterator iterator = pub.callBacks.keySet()
					.iterator();
			switch (msg.what) {
			// Only this code acts on the connection itself: it disconnects boardService when
			// present, then reports the connect result.
			case 1:
				if (pub.boardService != null) {
					pub.boardService.disconnect();
				}

				// resultCallBack is always told before the map listeners and is not looked up in
				// the map, so if it is also a key there with value true it receives the report
				// twice.
				if (pub.resultCallBack != null) {
					pub.resultCallBack.connectDeviceCallBack(-6, -6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					// The map value gates delivery: true delivers and false skips. A null value
					// makes the unboxing throw, which ends the dispatch through the catch.
					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.connectDeviceCallBack(-6, -6);
					}
				}

				break;
			// Code 2 reports the disconnect result with -6 for both the device and the status
			// argument.
			case 2:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.disconnectDeviceCallBack(-6, -6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.disconnectDeviceCallBack(-6, -6);
					}
				}

				break;
			// Version-read report with null strings and 0; code 24 calls the same method with
			// empty strings and -1, so listeners cannot assume these strings are non-null.
			case 3:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.readVerInfoCallBack(-6, null, null, 0);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack
								.readVerInfoCallBack(-6, null, null, 0);
					}
				}

				break;
			// Code 4 reports a device-info read with a null info string.
			case 4:
				if (pub.resultCallBack != null) {
					pub.resultCallBack
							.readDeviceInfoCallBack(-6, null, -6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.readDeviceInfoCallBack(
								-6, null, -6);
					}
				}

				break;
			// Config-read report with all four values set to -6, while code 35 sends the same
			// method with 0 in those places.
			case 5:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.readDeviceConfigCallBack(-6,
							-6, -6, -6, -6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.readDeviceConfigCallBack(
								-6, -6, -6, -6, -6);
					}
				}

				break;
			// Codes 6 and 36 both produce setDeviceConfigCallBack(-6), so a listener cannot tell
			// which code caused it.
			case 6:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.setDeviceConfigCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.setDeviceConfigCallBack(-6);
					}
				}

				break;
			// Code 7 reports a password change with status -6.
			case 7:
				if (pub.resultCallBack != null) {
					pub.resultCallBack
							.modifyDevicePasswordCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack
								.modifyDevicePasswordCallBack(-6);
					}
				}

				break;
			// Code 8 reports a name change with status -6.
			case 8:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.modifyDeviceNamCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.modifyDeviceNamCallBack(-6);
					}
				}

				break;
			// Codes 9, 10, 12, 13, 14 and 20 all end in openCloseDeviceCallBack(-6, -6); the
			// listener gets no sign of which code produced it.
			case 9:
				if (pub.resultCallBack != null) {
					pub.resultCallBack
							.openCloseDeviceCallBack(-6, -6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.openCloseDeviceCallBack(
								-6, -6);
					}
				}

				break;
			case 10:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.openCloseDeviceCallBack(-6,
							-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.openCloseDeviceCallBack(
								-6, -6);
					}
				}

				break;
			// Code 11 reports a reset with status -6.
			case 11:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.resetDeviceCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.resetDeviceCallBack(-6);
					}
				}

				break;
			case 12:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.openCloseDeviceCallBack(-6,
							-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.openCloseDeviceCallBack(
								-6, -6);
					}
				}

				break;
			case 13:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.openCloseDeviceCallBack(-6,
							-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.openCloseDeviceCallBack(
								-6, -6);
					}
				}

				break;
			case 14:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.openCloseDeviceCallBack(-6,
							-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.openCloseDeviceCallBack(
								-6, -6);
					}
				}

				break;
			// Code 15 passes the string "0" and zeros after the status in the key-read report.
			case 15:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.readPaswdAndCardKeyCallBack(
							-6, 0, 0, "0", 0);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.readPaswdAndCardKeyCallBack(
								-6, 0, 0, "0", 0);
					}
				}

				break;
			// Code 16 reports adding a key with status -6.
			case 16:
				if (pub.resultCallBack != null) {
					pub.resultCallBack
							.addPaswdAndCardKeyCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack
								.addPaswdAndCardKeyCallBack(-6);
					}
				}

				break;
			// Code 17 reports deleting a key with status -6.
			case 17:
				if (pub.resultCallBack != null) {
					pub.resultCallBack
							.deletePaswdAndCardKeyCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack
								.deletePaswdAndCardKeyCallBack(-6);
					}
				}

				break;
			// Clock-read report: each of the six date and time fields is -99 rather than -6.
			case 18:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.readClockCallBack(-6, -99,
							-99, -99, -99, -99, -99);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.readClockCallBack(-6,
								-99, -99, -99, -99, -99, -99);
					}
				}

				break;
			// Code 19 reports setting the clock with status -6.
			case 19:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.setClockCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.setClockCallBack(-6);
					}
				}

				break;
			case 20:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.openCloseDeviceCallBack(-6,
							-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.openCloseDeviceCallBack(
								-6, -6);
					}
				}

				break;
			// Codes 21 and 22 both report configWifiCallBack(-6).
			case 21:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.configWifiCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.configWifiCallBack(-6);
					}
				}

				break;
			case 22:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.configWifiCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.configWifiCallBack(-6);
					}
				}

				break;
			// Code 23 reports the server configuration with status -6.
			case 23:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.configServerCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.configServerCallBack(-6);
					}
				}

				break;
			case 24:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.readVerInfoCallBack(-6, "",
							"", -1);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.readVerInfoCallBack(-6, "",
								"", -1);
					}
				}

				break;
			// Code 25 reports the heartbeat configuration with status -6.
			case 25:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.configWifiHeartBeatCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.configWifiHeartBeatCallBack(-6);
					}
				}

				break;
			// Codes 32 to 34 cover the flash key callbacks, and each receives only the status.
			case 32:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.flashAddKeyCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.flashAddKeyCallBack(-6);
					}
				}

				break;
			case 33:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.flashReadKeyWithIndexCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.flashReadKeyWithIndexCallBack(-6);
					}
				}

				break;
			case 34:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.flashDeleteKeyCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.flashDeleteKeyCallBack(-6);
					}
				}

				break;
			// Code 35 sends zeros rather than -6 for the four config values.
			case 35:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.readDeviceConfigCallBack(-6, 0, 0, 0, 0);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.readDeviceConfigCallBack(-6, 0, 0, 0, 0);
					}
				}

				break;
			case 36:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.setDeviceConfigCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.setDeviceConfigCallBack(-6);
					}
				}

				break;
			// Input-status report pairs -6 with an input value of 0.
			case 37:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.readInputStatusCallBack(-6, 0);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.readInputStatusCallBack(-6, 0);
					}
				}

				break;
			// Code 38, the highest handled code, reports setDefaultDeviceCallBack(-6).
			case 38:
				if (pub.resultCallBack != null) {
					pub.resultCallBack.setDefaultDeviceCallBack(-6);
				}

				while (iterator.hasNext()) {
					BlueLockPubCallBack blueLockPubCallBack = (BlueLockPubCallBack) iterator
							.next();

					if ((Boolean) pub.callBacks.get(blueLockPubCallBack)) {
						blueLockPubCallBack.setDefaultDeviceCallBack(-6);
					}
				}

				break;
			}
		} catch (Exception e) {

		}
	}
}
