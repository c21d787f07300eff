package io.dcloud.util;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Replies to the page from a plug-in.
 */
public class PlusUtil {

	/**
	 * Sends the map to the page as the JSON reply to callbackId.
	 */
	public static void sendAsyncResult(IWebview webview, String callbackId, Map<String, Object> result) {
		// The reply goes with status OK, so the page sees success whatever the map holds.
		JSUtil.execCallback(webview, callbackId, new JSONObject(result), JSUtil.OK, false);
	}
}
