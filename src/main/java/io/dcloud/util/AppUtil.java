package io.dcloud.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * System screens a plug-in opens for the page.
 */
public class AppUtil {

	/**
	 * Starts the system's app-details settings screen for this app.
	 */
	public static void openApplicationInfo(IWebview webview, JSONArray args) {
		Activity activity = webview.getActivity();
		// The package URI names this app, so the settings screen shows this app's details.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		// It is started from the page's activity, so no new-task flag is needed.
		activity.startActivity(intent);
	}
}
