/*
 * Stand-in for libnative-gamesdk (the mini-game SDK's signer): the lowercase hex MD5 of the UTF-8
 * bytes of data, computed with the JVM's MessageDigest. len is not needed for that.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_gm_commonlib_gpvm_stringFromJNI(JNIEnv *env, jclass cls, jstring data, jint len) {
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject digest = (*env)->CallStaticObjectMethod(env, digestClass,
            (*env)->GetStaticMethodID(env, digestClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobject bytes = (*env)->CallObjectMethod(env, data,
            (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B"),
            (*env)->NewStringUTF(env, "UTF-8"));
    jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, digest,
            (*env)->GetMethodID(env, digestClass, "digest", "([B)[B"), bytes);
    jbyte md5[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, md5);
    for (int i = 0; i < 16; i++) {
        sprintf(hex + 2 * i, "%02x", (unsigned char) md5[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}
