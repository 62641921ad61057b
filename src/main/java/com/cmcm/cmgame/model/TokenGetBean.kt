package com.cmcm.cmgame.model

import com.google.gson.annotations.SerializedName

/**
 * Fields are mutable so a caller can fill them before serializing; appId defaults unless
 * overwritten.
 */
data class TokenGetBean(
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("channel_id")
    var channelId: List<String>? = null,
    @SerializedName("app_id")
    var appId: String? = "funnygame"

)
