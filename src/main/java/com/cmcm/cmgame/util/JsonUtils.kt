package com.cmcm.cmgame.util

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /**
     * null when json is null or does not parse as the type
     */
    @JvmStatic
    fun <T> fromJson(type: TypeToken<T>, json: String?): T? {
        return try {
            gson.fromJson<T>(json, type.type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
