/*
 * Decides from preference counters whether a game launch should be limited. Each game first gets a
 * number of free plays, then one limited launch marked by a per-game flag. After that, a counter
 * shared by all games allows plays up to a daily limit, and it resets when the last play was on an
 * earlier day. The check reads isPlayedToday before it stores the new timestamp.
 */
package com.cmcm.cmgame.util

import java.util.Calendar
import java.util.Date

object PlayLimiter {
    private var firstPlayNumPrefix = "key_first_play_num_"
    private var firstPlayTimePrefix = "key_first_play_first_"
    private var todayPlayNumKey = "key_today_play_game_num_"
    private var lastPlayGameKey = "key_last_play_game_"

    @JvmStatic
    fun checkPlayLimit(gameId: String, playLimit: Int, todayLimit: Int): Boolean {
        val num = getPlayNum(gameId)
        val playedToday = isPlayedToday()
        //刷新标志
        PrefsUtils.putLong(lastPlayGameKey, System.currentTimeMillis())
        //限制前
        if (num < playLimit) {
            PrefsUtils.putInt(firstPlayNumPrefix + gameId, num + 1)
            return false
        }
        //限制首次后
        if (!PrefsUtils.getBoolean(firstPlayTimePrefix + gameId, false)) {
            PrefsUtils.putBoolean(firstPlayTimePrefix + gameId, true)
            return true
        }
        //限制后
        if (!playedToday) {
            // The first launch on a new day resets the shared counter and is not limited.
            PrefsUtils.putInt(todayPlayNumKey, 0)
        } else {
            val todayNum = getTodayPlayNum()
            PrefsUtils.putInt(todayPlayNumKey, todayNum + 1)
            if (todayNum < todayLimit) {
                return false
            }
            PrefsUtils.putInt(todayPlayNumKey, 0)
            return true
        }
        return false
    }

    private fun getTodayPlayNum(): Int {
        return PrefsUtils.getInt(todayPlayNumKey, 0)
    }

    /**
     * Compares the calendar year, month and day in the default time zone; a stored 0 means there
     * was no earlier play.
     */
    private fun isPlayedToday(): Boolean {
        val time = PrefsUtils.getLong(lastPlayGameKey, 0)
        if (time == 0L) {
            return false
        }
        val lastPlayDate = Date(time)
        val now = Calendar.getInstance()
        now.time = Date()
        val lastPlay = Calendar.getInstance()
        lastPlay.time = lastPlayDate
        return now[Calendar.YEAR] == lastPlay[Calendar.YEAR] &&
                now[Calendar.MONTH] == lastPlay[Calendar.MONTH] && now[Calendar.DAY_OF_MONTH] == lastPlay[Calendar.DAY_OF_MONTH]
    }

    private fun getPlayNum(gameId: String): Int {
        return PrefsUtils.getInt(firstPlayNumPrefix + gameId, 0)
    }
}
