/*
 * Gson model of the game list, where each game has an id, a name, an icon URL and an H5 URL, and
 * all of them default to empty.
 */
package com.cmcm.cmgame.gamedata

import com.google.gson.annotations.SerializedName

/**
 * 游戏列表
 */
data class GameInfo(
    @SerializedName("games")
    val games: List<Game> = emptyList(),
) {
    /**
     * Gson skips transient fields, so this flag stays false after parsing until the caller sets
     * it.
     */
    @Transient
    var isFromRemote = false

    data class Game(
        @SerializedName("game_id")
        val gameId: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("icon_url")
        val iconUrl: String = "",
        @SerializedName("h5_url")
        val h5Url: String = "",
    )
}
