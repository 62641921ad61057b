/*
 * Gson model of a user profile whose optional QQ, WeChat and mobile details stay null when absent.
 * isNewUser, isTourist and sex are Ints, not Booleans. token is the only var, so it can be
 * replaced after parsing while every other field stays fixed.
 */
package com.cmcm.cmgame.model

import com.google.gson.annotations.SerializedName

data class UserInfoBean(
    @SerializedName("uid")
    val uid: Long = 0,
    @SerializedName("token")
    var token: String = "",
    @SerializedName("username")
    val userName: String = "",
    @SerializedName("register_time")
    val registerTime: String = "",
    @SerializedName("avatar_url")
    val avatarUrl: String = "",
    @SerializedName("sex")
    val sex: Int = 0,
    @SerializedName("qq")
    val qq: ThirdPartyAccount? = null,
    @SerializedName("wechat")
    val wechat: ThirdPartyAccount? = null,
    @SerializedName("mobile")
    val mobile: MobileInfo? = null,
    @SerializedName("is_new_user")
    val isNewUser: Int = 0,
    @SerializedName("is_tourist")
    val isTourist: Int = 0,
)
