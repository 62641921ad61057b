package com.cmcm.cmgame.model

/**
 * 绑定的第三方账号（QQ、微信）；SDK 不读取其中的字段
 */
class ThirdPartyAccount
