/*
 * Keeps the coins added in each game in preferences, keyed by game id, and also records the id
 * most recently set.
 */
package com.cmcm.cmgame.util

/**
 * 游戏内金币存储
 * 游戏ID和游戏内添加具体金币数
 */
object GameCoinStore {
    @JvmStatic
    fun setAddedCoin(gameId: String, coin: Int) {
        //保存游戏id
        PrefsUtils.putString("h5_game_id", gameId)
        PrefsUtils.putInt("added_coin_in_game_" + gameId, coin)
    }

    //根据gameid获取金额
    @JvmStatic
    fun getAddedCoin(gameId: String): Int {
        return PrefsUtils.getInt("added_coin_in_game_" + gameId, 0)
    }

}
