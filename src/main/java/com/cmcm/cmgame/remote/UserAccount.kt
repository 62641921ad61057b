/*
 * Keeps the user session in the SDK's preferences and fetches it from the user token endpoint.
 * requestToken sends the request through HttpManager. When the common ret of the reply is 0, it
 * parses the same body again as UserInfoBean and stores the token, the user id and the tourist
 * flag. It then asks GameTokenManager for a game token. The getters read the stored values back,
 * so the session survives restarts until a new token replaces it.
 */
package com.cmcm.cmgame.remote

import android.text.TextUtils
import android.util.Log
import com.cmcm.cmgame.http.HttpManager
import com.cmcm.cmgame.http.ResponseCommonData
import com.cmcm.cmgame.http.callback.HttpCallback
import com.cmcm.cmgame.model.UserInfoBean
import com.cmcm.cmgame.remote.api.TokenUrls
import com.cmcm.cmgame.util.PrefsUtils
import com.google.gson.Gson

object UserAccount {

    /**
     * 用户会话：服务器发放的令牌和用户ID，保存在本地
     */
    object UserSession {
        private const val KEY_TOKEN = "user_token"
        private const val KEY_UID = "user_uid"
        private const val KEY_TOURIST = "user_is_tourist"

        @JvmStatic
        fun getToken(): String? = PrefsUtils.getString(KEY_TOKEN, null)

        /**
         * 0 means no user id has been stored yet.
         */
        @JvmStatic
        fun getUserId(): Long = PrefsUtils.getLong(KEY_UID, 0)

        /**
         * A null token and an empty token both count as logged out.
         */
        @JvmStatic
        fun isLogin() = !TextUtils.isEmpty(getToken())

        // A tourist token is not bound to a real account.
        @JvmStatic
        fun isUserTokenBind() = isLogin() && !PrefsUtils.getBoolean(KEY_TOURIST, true)

        /**
         * 向服务器申请（或刷新）用户令牌，成功后保存并取游戏令牌
         */
        @JvmStatic
        fun requestToken() {
            HttpManager.createRequest().url(TokenUrls.getUserTokenUrl()).execute(object : HttpCallback {
                override fun onFailure(code: Int, e: Exception) {
                    Log.d("gamesdk_token", "requestToken fail code: $code")
                }

                override fun onSuccess(
                    body: String,
                    fromCache: Boolean,
                    store: () -> Unit,
                    cacheKey: () -> String,
                    needCache: Boolean,
                ) {
                    val common = Gson().fromJson(body, ResponseCommonData::class.java).respCommon
                    // If respCommon is missing, common?.ret is null, which is not 0, so that reply
                    // is also treated as a failure.
                    if (common?.ret != 0) {
                        Log.d("gamesdk_token", "requestToken fail ret: ${common?.ret} msg: ${common?.msg}")
                        return
                    }
                    val user = Gson().fromJson(body, UserInfoBean::class.java)
                    PrefsUtils.putString(KEY_TOKEN, user.token)
                    PrefsUtils.putLong(KEY_UID, user.uid)
                    // Only isTourist equal to 1 marks a tourist; any other value is stored as a
                    // bound account.
                    PrefsUtils.putBoolean(KEY_TOURIST, user.isTourist == 1)
                    GameTokenManager.getGameToken()
                }
            })
        }
    }
}
