/*
 * Gson model of the shared response status block, reached through ResponseCommonData.respCommon;
 * fields missing from the JSON keep these defaults.
 */
package com.cmcm.cmgame.http

import com.google.gson.annotations.SerializedName

data class CommonRes(
    @SerializedName("ret")
    val ret: Int = -100,
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("request_id")
    val requestId: String = "",
    @SerializedName("retry_ms")
    val retryMs: String = "",
    @SerializedName("echo_token")
    val echoToken: String = "",
)
