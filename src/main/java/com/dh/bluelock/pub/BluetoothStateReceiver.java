/*
 * Receives the three broadcasts of BluetoothBoardService by action name and passes each one's
 * extras to the matching BlueLockPub entry point; any other action is ignored.
 */
package com.dh.bluelock.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the broadcasts of BluetoothBoardService into calls on BlueLockPub.
 */
final class BluetoothStateReceiver extends BroadcastReceiver {

	final BlueLockPub pub;

	BluetoothStateReceiver(BlueLockPub blueLockPublic) {
		pub = blueLockPublic;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("connDevice".equals(action)) {
			// A missing "state" extra reads as 0, the disconnected state.
			pub.onDeviceConnStatus(intent.getIntExtra("state", 0));
		} else if ("dataArrive".equals(action)) {
			pub.onDataArrived(intent.getStringExtra("cmd"), intent.getStringExtra("result"));
		} else if ("serviceAction".equals(action)) {
			BlueLockPub.notifyServiceFound(pub, intent.getStringExtra("state"));
		}
	}
}
