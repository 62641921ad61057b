package com.sdk.cmgamesdk;

import android.content.Context;
import android.widget.ImageView;

import com.cmcm.cmgame.IImageLoader;
import com.xyfanliapp.GlideApp;

public class CmGameImageLoader implements IImageLoader {

    /**
     * 加载图片，实现方式就是调用你们的图片加载库进行设置。
     * @param context 上下文
     * @param url 图片地址
     * @param imageView 加载对应的imageview
     * @param placeholder 占位及加载失败时显示的图片资源
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        // The same resource is shown while loading and after a failed load, so a broken URL looks
        // the same as an image that is still loading.
        GlideApp.with(context).load(url).placeholder(placeholder).error(placeholder)
                .into(imageView);

    }
}
