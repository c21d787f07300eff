package com.dh.bluelock.util;

/**
 * SDK-wide switches. Both are off: the scanners report only lock types 0 to 10 outside beacon
 * mode, and printLog stays silent.
 */
public final class Constants {
    /**
     * These are public and not final, so either switch can be changed at run time.
     */
    public static boolean SCAN_IBEACON = false;
    public static boolean DEBUGGABLE = false;
}
