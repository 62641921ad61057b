/*
 * H5GameActivity calls this once per stretch of play, with seconds truncated.
 */
package com.cmcm.cmgame

/**
 * 游戏时长回传：游戏关闭或按下Home键时调用
 */
interface IGamePlayTimeCallback {
    fun gamePlayTimeCallback(gameId: String, playTimeInSeconds: Int)
}
