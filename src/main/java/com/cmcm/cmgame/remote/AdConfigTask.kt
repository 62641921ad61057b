/*
 * Fetches the ad configuration from the given URL as a background task, parses it with Gson into
 * GameAdConfig, marks it as remote and hands it to GameDataManager. The raw response text is then
 * cached in the storage directory. If parsing or the update throws, the exception is only logged
 * and the cache file is not written.
 */
package com.cmcm.cmgame.remote

import android.text.TextUtils
import android.util.Log
import com.cmcm.cmgame.ad.GameDataManager
import com.cmcm.cmgame.gamedata.GameAdConfig
import com.cmcm.cmgame.util.AppConfig
import com.cmcm.cmgame.util.FileUtils
import com.cmcm.cmgame.util.NetworkClient
import com.cmcm.cmgame.util.PathUtils
import com.cmcm.cmgame.util.TaskRunner
import com.google.gson.Gson

/**
 * 远程获取广告配置
 */
class AdConfigTask(private val url: String) : TaskRunner.Task {

    override fun getTaskName() = "getGameAdConfigData"

    //获取网络广告数据
    override fun run() {
        //获取网络广告数据
        val response =
            NetworkClient.request(url, null, null, null)
        Log.i("gamesdk_GameData", "getGameAdConfigData got response " + response?.length)
        // A null or empty response is skipped, so nothing is parsed, updated or cached.
        if (!TextUtils.isEmpty(response)) {
            try {
                val config = Gson().fromJson(response, GameAdConfig::class.java)
                config.isFromRemote = true
                GameDataManager.updateAdConfig(config)
                //解析成功后将服务器返回的数据保存到本地
                val storageDir = FileUtils.getStorageDir(AppConfig.getContext())
                val netFilePath =
                    PathUtils.normalize(storageDir?.path) + "cmgamenet_ad_config.json"
                FileUtils.writeText(netFilePath, response!!)
            } catch (e: Exception) {
                Log.e("gamesdk_GameData", "parse net data error", e)
            }
        }
    }

}
