/*
 * Encodes text as Base64 of its UTF-8 bytes on one line; NO_WRAP keeps line breaks out of form
 * values.
 */
package com.drabevia.sdk.mdsdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 上报参数的编码: UTF-8 的 Base64, 服务器还原
 */
public final class Crypto {
  public static String encrypt(String plain) {
    return Base64.encodeToString(plain.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
  }
}
