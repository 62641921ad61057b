package com.cmcm.cmgame.model

/**
 * 绑定的手机号；SDK 不读取其中的字段
 */
class MobileInfo
