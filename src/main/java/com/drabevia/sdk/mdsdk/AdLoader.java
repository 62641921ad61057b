/*
 * Declares the client-side request operations of the ad SDK: initialization, full and paged ad
 * lists, a CPL list, ad submission and recommended ads. Each takes the calling Activity and
 * reports its result through a listener or callback rather than a return value.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;

import com.drabevia.sdk.mdsdk.common.AdData;

/**
 * 广告列表获取接口
 */
public interface AdLoader {
  void requestInit(Activity activity, CommonCallBack commonCallBack);

  /**
   * 获取广告列表
   */
  void requestAdList(Activity activity, GetAdListListener adListener);

  /**
   * 获取广告列表
   */
  void requestAdListPage(Activity activity, GetAdListListener adListener, int page, int size);

  /**
   * 获取更多广告列表
   */
  void requestAdListPaged(Activity activity, GetAdListListener adListener, int page, int size, int classify);

  void requestCplList(Activity activity, GetCplListListener cplListListener);

  /**
   * 提交广告
   */
  void submitAd(Activity activity, AdData adData, CommonCallBack commonCallBack);

  /**
   * 获取推荐广告列表
   */
  void requestRecommendedAds(Activity activity, GetAdListListener adListener);
}
