package com.dh.bluelock.pub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BluetoothBoardService;

/**
 * Hands the bound service to BlueLockPub and connects it to the device the binding was made for.
 */
final class BoardServiceConnection implements ServiceConnection {

	final BlueLockPub pub;
	final LEDevice device;

	BoardServiceConnection(BlueLockPub blueLockPublic, LEDevice leDevice) {
		pub = blueLockPublic;
		device = leDevice;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only for a binding to BluetoothBoardService in this process, whose onBind
		// returns its LocalBinder.
		pub.boardService = ((BluetoothBoardService.LocalBinder) service).getService();
		// Each binding connects to the device it was made for, as soon as the service is bound.
		pub.boardService.connect(device.getDeviceAddr());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		pub.boardService = null;
	}
}
