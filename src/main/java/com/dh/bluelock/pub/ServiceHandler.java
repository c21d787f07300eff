/*
 * Handles message code 25 by disconnecting BlueLockPub's board service when one exists, and
 * ignores every other code.
 */
package com.dh.bluelock.pub;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {

	final BlueLockPub pub;

	ServiceHandler(BlueLockPub blueLockPublic) {
		super();

		pub = blueLockPublic;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 25:
			if (pub.boardService != null) {
				pub.boardService.disconnect();
			}
		}
	}

}
