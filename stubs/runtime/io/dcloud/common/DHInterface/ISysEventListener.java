/*
 * Stand-in for the hybrid-app runtime's system event listener.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

    enum SysEventType {
        /** args: Object[] { requestCode, String[] permissions, int[] grantResults } */
        onRequestPermissionsResult
    }

    boolean onExecute(SysEventType type, Object args);
}
