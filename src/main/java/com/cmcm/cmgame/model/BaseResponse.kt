/*
 * Generic server reply parsed by Gson; ret starts at -1, so a reply without ret is not a success.
 */
package com.cmcm.cmgame.model

import com.google.gson.annotations.SerializedName

/**
 * 游戏服务器的通用应答：ret 为 0 表示成功，data 为数据
 */
class BaseResponse<T> {
    @SerializedName("ret")
    val ret: Int = -1

    @SerializedName("msg")
    val msg: String = ""

    @SerializedName("data")
    val data: T? = null

    fun isSuccess() = ret == 0
}
