package com.dh.bluelock.pub;

/**
 * Turns the Bluetooth adapter on, off the caller's thread.
 */
final class EnableBluetoothTask implements Runnable {

	final BlueLockPub pub;

	EnableBluetoothTask(BlueLockPub blueLockPublic) {
		pub = blueLockPublic;
	}

	@Override
	public final void run() {
		// enable() only starts turning the adapter on; the adapter may still be off when it
		// returns.
		pub.bluetoothAdapter.enable();
	}
}
