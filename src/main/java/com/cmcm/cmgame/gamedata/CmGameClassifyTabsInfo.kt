/*
 * Gson maps the JSON keys tabs, name and game_ids onto these fields. Keys missing from the JSON
 * keep the defaults.
 */
package com.cmcm.cmgame.gamedata

import com.google.gson.annotations.SerializedName

/**
 * 游戏分类：每个分类的名称和游戏ID
 */
data class CmGameClassifyTabsInfo(
    @SerializedName("tabs")
    val tabs: List<Tab> = emptyList(),
) {
    @Transient
    var isFromRemote = false

    data class Tab(
        @SerializedName("name")
        val name: String = "",
        @SerializedName("game_ids")
        val gameIds: List<String> = emptyList(),
    )
}
