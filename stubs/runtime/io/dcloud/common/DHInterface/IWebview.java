/*
 * Stand-in for the hybrid-app runtime's page: where a plug-in's context and activity come
 * from, and where its replies go.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {

    Context getContext();

    Activity getActivity();

    IApp obtainApp();

    /**
     * Delivers a reply to the page's callback: its status (JSUtil.OK or JSUtil.ERROR), the message
     * (text or JSON) and whether the callback stays for more replies.
     */
    void onCallback(String callbackId, int status, String message, boolean keepCallback);
}
