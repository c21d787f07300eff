/*
 * Stand-in for the hybrid-app runtime's app, the one IWebview.obtainApp returns: it passes
 * system events, such as a permission result, to the listeners registered for them.
 */
package io.dcloud.common.DHInterface;

public interface IApp {

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
