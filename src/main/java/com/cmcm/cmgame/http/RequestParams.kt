/*
 * Holds a Gson JsonObject that subclasses fill through getParams and render with toJsonString.
 */
package com.cmcm.cmgame.http

import com.google.gson.JsonObject

open class RequestParams {

    private val params = JsonObject()

    fun getParams(): JsonObject {
        return params
    }

    open fun toJsonString(): String {
        return params.toString()
    }

}
