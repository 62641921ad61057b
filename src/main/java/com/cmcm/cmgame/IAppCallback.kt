/*
 * The host implements this; startH5Game and H5GameActivity reach it through AppConfig.
 */
package com.cmcm.cmgame

/**
 * 宿主接收游戏点击和激励视频结果的回调
 */
interface IAppCallback {
    fun gameClickCallback(gameName: String, gameId: String)

    fun gameADRewardVideoCallBack(isRewarded: Boolean)
}
