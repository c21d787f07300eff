package io.dcloud.feature;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime's part for the plug-ins in the tests and the example: a page in an activity that
 * writes down each reply as "callbackId OK|ERROR message", and an app that hands a permission
 * result to the listeners registered for it.
 */
public class StandInPage implements IWebview, IApp {
    public final List<String> replies = new ArrayList<>();
    private final List<ISysEventListener> listeners = new ArrayList<>();
    private final Activity activity;

    public StandInPage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public IApp obtainApp() {
        return this;
    }

    @Override
    public void onCallback(String callbackId, int status, String message, boolean keepCallback) {
        // keepCallback is ignored, so every callback is recorded once, in order.
        replies.add(callbackId + (status == JSUtil.OK ? " OK " : " ERROR ") + message);
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        // The event type is ignored, so each listener gets every permission result handed in.
        listeners.add(listener);
    }

    public void permissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Iterates a copy, so a listener may register another during dispatch without a
        // ConcurrentModificationException.
        for (ISysEventListener listener : new ArrayList<>(listeners)) {
            listener.onExecute(ISysEventListener.SysEventType.onRequestPermissionsResult,
                    new Object[] {requestCode, permissions, grantResults});
        }
    }

    public String lastReply() {
        // No reply yet gives "", so assertions compare strings instead of failing on an index.
        return replies.isEmpty() ? "" : replies.get(replies.size() - 1);
    }
}
