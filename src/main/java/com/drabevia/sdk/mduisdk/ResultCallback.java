package com.drabevia.sdk.mduisdk;

/** The answer to a task action (apply, complete, cancel, sign, reward, status), with the server's message, on the main thread. */
public interface ResultCallback {
    void onSuccess(String msg);

    void onFailure(String msg);
}
