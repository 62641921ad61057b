package com.fc.tjcpl.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A stable, file-system safe name for a download URL: the MD5 hex of the URL. */
public final class FileNameUtils {

    public static String getFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode() & 0x7fffffff);
        }
    }
}
