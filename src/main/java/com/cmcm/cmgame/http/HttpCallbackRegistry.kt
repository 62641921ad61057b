/*
 * Groups HttpCallback instances under any host key so they can be cancelled later. Both methods
 * lock the map itself, so they can run on different threads. unregister calls onCancel on the
 * first callback equal to the target, removes it, and drops the host entry once its list is empty.
 * A callback registered twice needs two unregister calls.
 */
package com.cmcm.cmgame.http

import com.cmcm.cmgame.http.callback.HttpCallback

/**
 * Keeps HTTP callbacks per host so they can be cancelled.
 */
object HttpCallbackRegistry {
    private val callbacksByHost = HashMap<Any, ArrayList<HttpCallback>>()

    fun register(host: Any, httpCallback: HttpCallback) {
        synchronized(callbacksByHost) {
            if (callbacksByHost.containsKey(host)) {
                callbacksByHost[host]?.add(httpCallback)
            } else {
                callbacksByHost[host] = ArrayList<HttpCallback>().apply {
                    add(httpCallback)
                }
            }
        }
    }

    fun unregister(host: Any, targetCallback: HttpCallback) {
        synchronized(callbacksByHost) {
            if (callbacksByHost.containsKey(host)) {
                if ((callbacksByHost[host]?.size ?: 0) > 0) {

                    // Breaking right after remove ends the loop before the iterator can hit a
                    // ConcurrentModificationException on the changed list.
                    for (target in callbacksByHost[host]!!) {
                        if (target == targetCallback) {
                            target.onCancel()
                            callbacksByHost[host]?.remove(target)

                            break
                        }
                    }

                }

                if ((callbacksByHost[host]?.size ?: 0) == 0) {
                    callbacksByHost.remove(host)
                }
            }


        }

    }
}
