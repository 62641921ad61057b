/*
 * Gson reads play_limit and today_limit, and startH5Game passes both to
 * PlayLimiter.checkPlayLimit.
 */
package com.cmcm.cmgame.gamedata

import com.google.gson.annotations.SerializedName

/**
 * 广告配置：每个游戏免广告的次数，之后每天每隔多少次播放一次激励视频
 */
data class GameAdConfig(
    @SerializedName("play_limit")
    val playLimit: Int = 0,
    @SerializedName("today_limit")
    val todayLimit: Int = 0,
) {
    @Transient
    var isFromRemote = false
}
