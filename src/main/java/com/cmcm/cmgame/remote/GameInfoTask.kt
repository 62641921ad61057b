/*
 * Requests the game list from the given URL and parses it with Gson into GameInfo. The result is
 * flagged as remote and pushed to GameDataManager, and then the response is persisted as the local
 * game info cache. Nothing is cached unless the response is non-empty and both the parse and the
 * update succeed.
 */
package com.cmcm.cmgame.remote

import android.text.TextUtils
import android.util.Log
import com.cmcm.cmgame.ad.GameDataManager
import com.cmcm.cmgame.gamedata.GameInfo
import com.cmcm.cmgame.util.AppConfig
import com.cmcm.cmgame.util.FileUtils
import com.cmcm.cmgame.util.NetworkClient
import com.cmcm.cmgame.util.PathUtils
import com.cmcm.cmgame.util.TaskRunner
import com.google.gson.Gson

/**
 * 远程获取游戏信息
 */
class GameInfoTask(private val url: String) : TaskRunner.Task {

    override fun getTaskName() = "getGameData"

    //获取网络数据
    override fun run() {
        //获取网络数据
        val response =
            NetworkClient.request(url, null, null, null)
        Log.i(
            "gamesdk_GameData",
            "got response " + response?.length
        )
        if (!TextUtils.isEmpty(response)) {
            try {
                // A body that is not a valid GameInfo JSON throws here and lands in the catch
                // below.
                val gameInfo = Gson().fromJson(response, GameInfo::class.java)
                gameInfo.isFromRemote = true
                GameDataManager.updateGameInfo(gameInfo)
                //解析成功后将服务器返回的数据保存到本地
                val storageDir = FileUtils.getStorageDir(AppConfig.getContext())
                val netFilePath =
                    PathUtils.normalize(storageDir?.path) + "cmgamenetinfo.json"
                FileUtils.writeText(netFilePath, response!!)
            } catch (e: Exception) {
                Log.e(
                    "gamesdk_GameData",
                    "parse net data error",
                    e
                )
            }
        }
    }

}
