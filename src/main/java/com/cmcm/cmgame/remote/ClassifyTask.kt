/*
 * Downloads the game classification tabs from the given URL, parses them with Gson into
 * CmGameClassifyTabsInfo and passes the result to GameDataManager. After that it stores the raw
 * response as the local classify cache file. Every step sits in one try block, so a failure at any
 * point only logs and skips the steps after it.
 */
package com.cmcm.cmgame.remote

import android.text.TextUtils
import android.util.Log
import com.cmcm.cmgame.ad.GameDataManager
import com.cmcm.cmgame.gamedata.CmGameClassifyTabsInfo
import com.cmcm.cmgame.util.AppConfig
import com.cmcm.cmgame.util.FileUtils
import com.cmcm.cmgame.util.NetworkClient
import com.cmcm.cmgame.util.PathUtils
import com.cmcm.cmgame.util.TaskRunner
import com.google.gson.Gson

/**
 * 远程获取分类数据
 */
class ClassifyTask(private val url: String) : TaskRunner.Task {
    override fun getTaskName() = "getGameClassifyData"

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
                val gameClassify =
                    Gson().fromJson(response, CmGameClassifyTabsInfo::class.java)
                // The flag lets GameDataManager tell this data apart from data that did not come
                // from the network.
                gameClassify.isFromRemote = true
                GameDataManager.updateClassifyInfo(gameClassify)
                //解析成功后将服务器返回的数据保存到本地
                val storageDir = FileUtils.getStorageDir(AppConfig.getContext())
                val netFilePath =
                    PathUtils.normalize(storageDir?.path) + "cmgamenet_classify_info.json"
                // The raw text is written rather than re-serialized, so the cache keeps exactly
                // what the server sent.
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
