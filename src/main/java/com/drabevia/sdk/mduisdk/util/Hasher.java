package com.drabevia.sdk.mduisdk.util;

import java.security.MessageDigest;

/** The MD5 digest of a text as lower-case hex, the key code that signs the CPL page's address. */
public class Hasher {

    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
