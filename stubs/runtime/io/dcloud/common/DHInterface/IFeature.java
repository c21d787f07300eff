/*
 * Stand-in for the hybrid-app runtime's plug-in type, which no registry serves: a plug-in that
 * the runtime starts, hands the page's actions to, and disposes.
 */
package io.dcloud.common.DHInterface;

public interface IFeature {

    void init(AbsMgr manager, String name);

    String execute(IWebview webview, String action, String[] args);

    void dispose(String name);
}
