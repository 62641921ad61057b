/*
 * Gson wrapper for the resp_common block; respCommon stays null when the JSON omits it.
 */
package com.cmcm.cmgame.http

import com.google.gson.annotations.SerializedName

data class ResponseCommonData(
    @SerializedName("resp_common")
    val respCommon: CommonRes? = null,
)
