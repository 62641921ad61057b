/*
 * Runs one mini-game. It looks up the game by id, shows its icon and name over a loading view, and
 * loads the game's h5Url into a WebView, either at once or after a reward video closes or fails to
 * load. Play time is measured with elapsedRealtime in playStart: startGame and onResume set it,
 * and reportPlayTime turns it into whole seconds, passes them to the play-time callback and resets
 * it to -1. The home key and onDestroy both trigger that report, and the page's script stores
 * coins through GameJsInterface.
 */
package com.cmcm.cmgame

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cmcm.cmgame.ad.GameDataManager
import com.cmcm.cmgame.gamedata.GameInfo
import com.cmcm.cmgame.image.ImageHelper
import com.cmcm.cmgame.util.AppConfig
import com.cmcm.cmgame.util.GameCoinStore
import com.cmcm.cmgame.util.HomeKeyReceiver
import com.cmcm.cmgame.util.PermissionDialogs
import com.cmcm.cmgame.util.PermissionUtils

/**
 * H5游戏页：加载时显示游戏图标和名称，需要时先播放激励视频，再在 WebView 中打开游戏；
 * 关闭或按下Home键时回传游戏时长
 */
class H5GameActivity : Activity() {

    companion object {
        const val EXTRA_GAME_ID = "game_id"
        const val EXTRA_SHOW_REWARD_VIDEO = "show_reward_video"
        /**
         * Only a permission result carrying this code leads to the missing-permission dialog.
         */
        private const val REQUEST_PERMISSIONS = 10
    }

    private lateinit var game: GameInfo.Game
    private lateinit var webView: WebView
    private lateinit var homeKeyReceiver: HomeKeyReceiver
    /**
     * This tells "not started yet" apart from "paused", so onResume does not start timing while
     * the reward video is still loading or showing.
     */
    private var gameStarted = false

    // elapsedRealtime when the current stretch of play began, -1 while not playing
    private var playStart = -1L

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val found = GameDataManager.findGame(intent.getStringExtra(EXTRA_GAME_ID))
        if (found == null) {
            // Finishing here leaves game, webView and homeKeyReceiver unset, which is why
            // onDestroy tests ::game.isInitialized.
            finish()
            return
        }
        game = found
        setContentView(R.layout.cmgame_activity_h5_game)
        ImageHelper.loadImage(this, game.iconUrl, findViewById<ImageView>(R.id.cmgame_game_icon)!!,
            R.drawable.cmgame_icon_placeholder)
        findViewById<TextView>(R.id.cmgame_game_name)!!.text = game.name

        webView = findViewById(R.id.cmgame_web_view)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The page's script reaches this object as window.CmGame.
        webView.addJavascriptInterface(GameJsInterface(), "CmGame")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The loading view is hidden once the page has finished loading.
                findViewById<View>(R.id.cmgame_loading)!!.visibility = View.GONE
            }
        }

        homeKeyReceiver = HomeKeyReceiver(this)
        homeKeyReceiver.setOnHomePressListener(object : HomeKeyReceiver.HomeKeyListener {
            override fun onHomePressed() {
                // Each stretch of play is reported separately. For example, 95 s of play then home
                // reports 95, and a return followed by 30 s then close reports 30.
                reportPlayTime()
            }
        })
        homeKeyReceiver.startListening()

        // Permissions are requested on both paths, whether or not a reward video plays.
        PermissionUtils.requestPermissions(this)
        if (intent.getBooleanExtra(EXTRA_SHOW_REWARD_VIDEO, false)) {
            playRewardVideo()
        } else {
            startGame()
        }
    }

    private fun playRewardVideo() {
        // The slot's code id is the host's rewardVideoId, or null when ttInfo is null.
        val slot = AdSlot.Builder().setCodeId(CmGameSdk.cmGameAppInfo.ttInfo?.rewardVideoId).build()
        TTAdManager().createAdNative(this).loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                // A failed load still opens the game and reports that no reward was earned.
                onRewardVideoEnd(false)
            }

            override fun onRewardVideoCached() {
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    // This stays false unless onRewardVerify reports true before the ad closes.
                    private var rewarded = false

                    override fun onAdShow() {
                    }

                    override fun onAdVideoBarClick() {
                    }

                    override fun onAdClose() {
                        // The game only starts once the ad is closed.
                        onRewardVideoEnd(rewarded)
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onVideoError() {
                    }

                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                        rewarded = rewardVerify
                    }
                })
                ad.showRewardVideoAd(this@H5GameActivity)
            }
        })
    }

    private fun onRewardVideoEnd(rewarded: Boolean) {
        AppConfig.getAppCallback()?.gameADRewardVideoCallBack(rewarded)
        startGame()
    }

    private fun startGame() {
        gameStarted = true
        playStart = SystemClock.elapsedRealtime()
        webView.loadUrl(game.h5Url)
    }

    override fun onResume() {
        super.onResume()
        // Timing restarts only after a report has reset playStart, so the time of the same stretch
        // is never counted twice.
        if (gameStarted && playStart < 0) {
            playStart = SystemClock.elapsedRealtime()
        }
    }

    private fun reportPlayTime() {
        if (playStart < 0) {
            return
        }
        // Integer division truncates, so 1999 ms reports 1 s.
        val seconds = ((SystemClock.elapsedRealtime() - playStart) / 1000).toInt()
        // Resetting before the callback means a home press followed by onDestroy does not report
        // the same stretch twice.
        playStart = -1
        AppConfig.getPlayTimeCallback()?.gamePlayTimeCallback(game.gameId, seconds)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSIONS) {
            PermissionUtils.getMissingPermissions(this)?.let { PermissionDialogs.showLackedPermissionDialog(this, it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::game.isInitialized) {
            reportPlayTime()
            homeKeyReceiver.stopListening()
            webView.destroy()
        }
    }

    /**
     * 游戏页面通过 window.CmGame 调用
     */
    inner class GameJsInterface {
        @JavascriptInterface
        fun setAddedCoin(coin: Int) {
            // Methods marked @JavascriptInterface run on the WebView's JavaScript thread, not on
            // the main thread.
            GameCoinStore.setAddedCoin(game.gameId, coin)
        }
    }
}
