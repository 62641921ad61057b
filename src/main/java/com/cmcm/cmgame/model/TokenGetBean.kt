package com.cmcm.cmgame.model

import com.google.gson.annotations.SerializedName

/**
 * Fields are mutable so a caller can fill them before serializing; app_id defaults unless
 * overwritten.
 */
data class TokenGetBean(
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("channel_id")
    @set:JvmName("setChannelId")
    var channel_id: List<String>? = null,
    @SerializedName("app_id")
    @set:JvmName("setAppId")
    var app_id: String? = "funnygame"

)
