/*
 * Builds the shared request fields: each toJsonString call writes app, device, version, client,
 * session and user identifiers, plus an echo_token, into the JsonObject inherited from
 * RequestParams, then lets the parent render it. HttpManager.createRequest hands the result to
 * RequestBuilder.body.
 */
package com.cmcm.cmgame.http

import com.cmcm.cmgame.remote.UserAccount.UserSession
import com.cmcm.cmgame.util.AppConfig
import com.cmcm.cmgame.util.DeviceUtils
import com.cmcm.cmgame.util.VersionUtils

class CommonParams : RequestParams() {

    override fun toJsonString(): String {
        val context = AppConfig.getContext()
        getParams().run {

            addProperty("app_id", AppConfig.getAppId())
            addProperty("device_id", DeviceUtils.getDeviceId(context))
            addProperty("client_ver", VersionUtils.getVersionCode(context).toString())
            addProperty("client_cn", "")
            addProperty("client_iid", AppConfig.getClientIid())

            addProperty("token", UserSession.getToken())
            addProperty("uid", AppConfig.getUserId().toString())
            // Whole Unix seconds, e.g. 1700000123456 ms becomes "1700000123"; addProperty replaces
            // an existing key, so repeat calls refresh values instead of adding duplicates.
            addProperty("echo_token", (System.currentTimeMillis() / 1000).toString())
            addProperty("access_key", "YOUR_ACCESS_KEY")
        }

        return super.toJsonString()
    }
}
