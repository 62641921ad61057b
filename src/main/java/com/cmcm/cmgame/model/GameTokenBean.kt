/*
 * Gson model of a game token; expireTime is 0 when the field is absent.
 */
package com.cmcm.cmgame.model

import com.google.gson.annotations.SerializedName

data class GameTokenBean(
    @SerializedName("game_token")
    val gameToken: String? = null,
    @SerializedName("expire_time")
    val expireTime: Long = 0,
)
