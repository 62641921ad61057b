/*
 * The host supplies this, and initCmGameSdk passes it to AppConfig.setImageLoader.
 */
package com.cmcm.cmgame

import android.content.Context
import android.widget.ImageView

/**
 * 宿主提供的图片加载
 */
interface IImageLoader {
    fun loadImage(context: Context, url: String, imageView: ImageView, placeholder: Int)
}
