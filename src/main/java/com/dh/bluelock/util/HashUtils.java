package com.dh.bluelock.util;

/**
 * A short digest of a text: the first 6 hex characters of its MD5, so that it always parses as an
 * int.
 */
public final class HashUtils {

    public static String hashHex(String text) {
        // Six hex characters are at most 0xFFFFFF, 16777215, which fits in an int.
        return Md5Utils.md5(text).substring(0, 6);
    }
}
