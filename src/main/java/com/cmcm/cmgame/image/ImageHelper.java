/*
 * Static entry points that hand image loads to the IImageLoader registered in AppConfig.
 */
package com.cmcm.cmgame.image;

import android.content.Context;
import android.widget.ImageView;

import com.cmcm.cmgame.util.AppConfig;

public class ImageHelper {
  public static void loadImage(Context context, String url, ImageView imageView) {
    // Passes 0 as the placeholder resource id.
    loadImage(context, url, imageView, 0);
  }

  public static void loadImage(
      Context context, String url, ImageView imageView, int placeHolderRes) {
    // Throws NullPointerException if AppConfig.setImageLoader was never called.
    AppConfig.getImageLoader().loadImage(context, url, imageView, placeHolderRes);
  }
}
