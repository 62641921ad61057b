/*
 * Stand-in for the native request signer of the mini-game SDK (outside code, loaded from
 * libnative-gamesdk by RequestBuilder). The library is built from native-gamesdk.c beside this
 * file: it answers the lowercase hex MD5 of the data, which the stand-in server checks.
 */
package com.gm.commonlib;

public class gpvm {
    public static native String stringFromJNI(String data, int len);
}
