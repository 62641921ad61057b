/*
 * Sets up and fronts the mini-game SDK. initCmGameSdk copies the host's settings into AppConfig,
 * puts any cached game list, categories and ad config into GameDataManager, and queues three tasks
 * that fetch fresh copies from appHost. The other functions set or clear host callbacks in
 * AppConfig, or look games up in GameDataManager. initCmGameSdk has to run first, because
 * startH5Game and H5GameActivity read the context and cmGameAppInfo it sets.
 */
package com.cmcm.cmgame

import android.app.Application
import android.content.Intent
import com.cmcm.cmgame.ad.GameDataManager
import com.cmcm.cmgame.gamedata.CmGameAppInfo
import com.cmcm.cmgame.gamedata.CmGameClassifyTabsInfo
import com.cmcm.cmgame.gamedata.GameAdConfig
import com.cmcm.cmgame.gamedata.GameInfo
import com.cmcm.cmgame.remote.AdConfigTask
import com.cmcm.cmgame.remote.ClassifyTask
import com.cmcm.cmgame.remote.GameInfoTask
import com.cmcm.cmgame.remote.UserAccount.UserSession
import com.cmcm.cmgame.util.AppConfig
import com.cmcm.cmgame.util.FileUtils
import com.cmcm.cmgame.util.PathUtils
import com.cmcm.cmgame.util.PlayLimiter
import com.cmcm.cmgame.util.TaskRunner
import com.google.gson.Gson

/**
 * 小游戏SDK入口
 */
object CmGameSdk {

    /**
     * Reading this before initCmGameSdk throws UninitializedPropertyAccessException; it can only
     * be set here.
     */
    lateinit var cmGameAppInfo: CmGameAppInfo
        private set

    /**
     * 初始化：保存接入信息，先读本地缓存的游戏数据，再从 appHost 拉取最新数据
     */
    fun initCmGameSdk(app: Application, appInfo: CmGameAppInfo, imageLoader: IImageLoader, isDebug: Boolean) {
        cmGameAppInfo = appInfo
        AppConfig.setContext(app)
        AppConfig.setApplication(app)
        AppConfig.setImageLoader(imageLoader)
        AppConfig.setDebugMode(isDebug)
        AppConfig.setAppId(appInfo.appId)

        // Cached copies are read before any fetch is queued, so games can be found at once. A file
        // that readText returns null for leaves that value as it was.
        readCache("cmgamenetinfo.json", GameInfo::class.java)?.let { GameDataManager.updateGameInfo(it) }
        readCache("cmgamenet_classify_info.json", CmGameClassifyTabsInfo::class.java)
            ?.let { GameDataManager.updateClassifyInfo(it) }
        readCache("cmgamenet_ad_config.json", GameAdConfig::class.java)?.let { GameDataManager.updateAdConfig(it) }

        // With appHost H and appId a1, this gives H/cmgame/a1/, and then
        // H/cmgame/a1/gameinfo.json. A null part is written as the text "null".
        val baseUrl = appInfo.appHost + "/cmgame/" + appInfo.appId + "/"
        TaskRunner.execute(GameInfoTask(baseUrl + "gameinfo.json"))
        TaskRunner.execute(ClassifyTask(baseUrl + "classify.json"))
        TaskRunner.execute(AdConfigTask(baseUrl + "adconfig.json"))
    }

    private fun <T> readCache(fileName: String, type: Class<T>): T? {
        // The normalized storage directory has the file name appended. Gson then parses the text
        // into the requested type.
        val path = PathUtils.normalize(FileUtils.getStorageDir(AppConfig.getContext())?.path) + fileName
        return FileUtils.readText(path)?.let { Gson().fromJson(it, type) }
    }

    fun getVersion(): String = AppConfig.getSdkVersion()

    /**
     * 申请（或刷新）用户令牌，成功后取游戏令牌
     */
    fun initCmGameAccount() {
        UserSession.requestToken()
    }

    fun setGameClickCallback(callback: IAppCallback?) {
        AppConfig.setAppCallback(callback)
    }

    fun removeGameClickCallback() {
        AppConfig.setAppCallback(null)
    }

    fun setGamePlayTimeCallback(callback: IGamePlayTimeCallback?) {
        AppConfig.setPlayTimeCallback(callback)
    }

    /**
     * 宿主页面销毁：不再持有它的游戏时长回调
     */
    @JvmStatic
    fun onPageDestroy() {
        AppConfig.setPlayTimeCallback(null)
    }

    fun hasGame(gameId: String?): Boolean = GameDataManager.findGame(gameId) != null

    /**
     * 打开H5游戏；免广告次数用完后先播放激励视频。未知的游戏ID不打开任何页面。
     */
    fun startH5Game(gameId: String?) {
        val game = GameDataManager.findGame(gameId) ?: return
        val adConfig = GameDataManager.adConfig
        // The reward video plays only when an ad config is loaded and checkPlayLimit returns true.
        // With no config loaded, the game opens directly.
        val showRewardVideo =
            adConfig != null && PlayLimiter.checkPlayLimit(game.gameId, adConfig.playLimit, adConfig.todayLimit)
        AppConfig.getAppCallback()?.gameClickCallback(game.name, game.gameId)
        val context = AppConfig.getContext()
        context.startActivity(
            Intent(context, H5GameActivity::class.java)
                .putExtra(H5GameActivity.EXTRA_GAME_ID, game.gameId)
                .putExtra(H5GameActivity.EXTRA_SHOW_REWARD_VIDEO, showRewardVideo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
