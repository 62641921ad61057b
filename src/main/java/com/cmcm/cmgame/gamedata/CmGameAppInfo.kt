/*
 * A mutable holder that the host fills before initCmGameSdk; any field may stay null.
 */
package com.cmcm.cmgame.gamedata

/**
 * 接入信息：appId 标识应用，appHost 是游戏服务器地址，ttInfo 是穿山甲广告位
 */
class CmGameAppInfo {
    var appId: String? = null
    var appHost: String? = null
    var ttInfo: TTInfo? = null

    class TTInfo {
        /**
         * H5GameActivity uses this as the code id of its reward video slot.
         */
        var rewardVideoId: String? = null
        var fullVideoId: String? = null
        var interId: String? = null
        var native_banner_id: String? = null
    }
}
