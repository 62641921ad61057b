/*
 * Holds the three current data objects in volatile fields, so that readers on other threads see
 * writes from the fetch tasks. Each update replaces a whole object.
 */
package com.cmcm.cmgame.ad

import com.cmcm.cmgame.gamedata.CmGameClassifyTabsInfo
import com.cmcm.cmgame.gamedata.GameAdConfig
import com.cmcm.cmgame.gamedata.GameInfo

/**
 * 当前的游戏列表、分类和广告配置：启动时来自本地缓存，之后由网络数据替换
 */
object GameDataManager {
    @Volatile
    var gameInfo: GameInfo? = null
        private set

    @Volatile
    var classifyInfo: CmGameClassifyTabsInfo? = null
        private set

    @Volatile
    var adConfig: GameAdConfig? = null
        private set

    fun updateGameInfo(info: GameInfo) {
        gameInfo = info
    }

    fun updateClassifyInfo(info: CmGameClassifyTabsInfo) {
        classifyInfo = info
    }

    fun updateAdConfig(config: GameAdConfig) {
        adConfig = config
    }

    fun findGame(gameId: String?): GameInfo.Game? {
        // Returns null when nothing is loaded or no id matches. With duplicate ids, the first game
        // wins.
        return gameInfo?.games?.firstOrNull { it.gameId == gameId }
    }
}
