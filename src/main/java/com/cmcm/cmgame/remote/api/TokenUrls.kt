/*
 * Token endpoint addresses, built by appending fixed paths to the appHost in CmGameSdk's app info.
 */
package com.cmcm.cmgame.remote.api

import com.cmcm.cmgame.CmGameSdk

/**
 * 令牌接口地址，跟随接入信息里的 appHost
 */
object TokenUrls {
    @JvmStatic
    fun getTokenUrl() = CmGameSdk.cmGameAppInfo.appHost + "/cmgame/token/game"

    fun getUserTokenUrl() = CmGameSdk.cmGameAppInfo.appHost + "/cmgame/token/user"
}
