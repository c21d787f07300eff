/*
 * Hashes the UTF-8 bytes of a text with MD5 and returns the digest as lower-case hex; when MD5 is
 * not available it returns an empty string.
 */
package com.dh.bluelock.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text, as 32 lower-case hex characters.
 */
public final class Md5Utils {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return FrameUtils.bytesToHex(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
