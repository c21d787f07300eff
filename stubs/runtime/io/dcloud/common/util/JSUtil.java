/*
 * Stand-in for the hybrid-app runtime's reply helper: it hands a plug-in's reply to the page
 * through IWebview.onCallback.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean keepCallback) {
        webview.onCallback(callbackId, status, message, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status,
                                    boolean keepCallback) {
        webview.onCallback(callbackId, status, message.toString(), keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status,
                                    boolean keepCallback) {
        webview.onCallback(callbackId, status, message.toString(), keepCallback);
    }
}
