/*
 * Stand-in for the hybrid-app runtime's plug-in base: execute calls the plug-in's public method
 * named by the action with (IWebview, JSONArray), the array holding the page's arguments.
 */
package io.dcloud.common.DHInterface;

import java.util.Arrays;

import org.json.JSONArray;

public class StandardFeature implements IFeature {

    @Override
    public void init(AbsMgr manager, String name) {
    }

    @Override
    public String execute(IWebview webview, String action, String[] args) {
        try {
            getClass().getMethod(action, IWebview.class, JSONArray.class)
                    .invoke(this, webview, new JSONArray(Arrays.asList(args)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no action " + action, e);
        }
        return null;
    }

    @Override
    public void dispose(String name) {
    }
}
