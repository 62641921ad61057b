/*
 * Bridges a native ad SDK to React Native JavaScript. JS first calls registerApp to build the ad
 * loader, then asks for reward video, splash or interaction ads, and each SDK callback becomes a
 * string payload emitted on the device event "TTADEVENTS". The host Activity must be passed to the
 * static init before registerApp, because creating the loader, adding the splash window and
 * showing ads all use it. State sits in static fields shared by every module instance, so a later
 * call replaces the loader or the pending video rather than adding to it. Reward video is split
 * into loadVideoAd, which stores the ad, and showVideoAd, which shows it and drops it; splash and
 * interaction ads are shown as soon as they load.
 */
package com.sdk.ttadsdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class TTAdModule extends ReactContextBaseJavaModule{
    private static TTAdManager _ttad;
    /**
     * Host Activity from init. It creates the ad loader, shows the reward and interaction ads, and
     * supplies the WindowManager for the splash, so it must be set before registerApp runs.
     */
    private static Activity _act;
    /**
     * Set by the constructor; registerApp takes its application context for the SDK setup.
     */
    private static ReactApplicationContext _ct;
    /**
     * Ad loader built in registerApp. Every load method dereferences it, so each needs registerApp
     * to have run first.
     */
    private static TTAdNative _ttadNative;
    /**
     * The one reward video waiting to be shown. A newer load overwrites it, and showVideoAd clears
     * it after showing.
     */
    private static TTRewardVideoAd _videoad;
    private static final String TAG = "MyApplication";   //打印日志用

    public TTAdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // This is a static field written through the instance, so the most recently constructed
        // module's context is the one kept.
        this._ct = reactContext;
    }

    //初始化Activity，接口参数是activity
    public static void init(Activity act){
        // Must run before registerApp, which hands this Activity to createAdNative.
        _act = act;
    }

    /**
     * Exposed to JS. It sets up the SDK with the given app id and name, then builds the loader
     * from the Activity set by init; calling it again replaces _ttadNative.
     */
    @ReactMethod
    public void registerApp(String appId, String appName){
        Log.e("XXXXXXXXXXXXXXXXXX",appId + ":" + appName);
        TTAdManagerHolder.init(this._ct.getApplicationContext(), appId, appName);
        _ttadNative = TTAdManagerHolder.get().createAdNative(_act);
    }

    /**
     * Requests a portrait reward video for the given ad slot id and user id. The result is only
     * stored, and JS learns from events such as VIDEO_INFO_RECEVIED or VIDEO_CACHED when
     * showVideoAd has something to show.
     */
    @ReactMethod
    public void loadVideoAd(String appId, String userId){
        //appId为头条广告后台配置的对应id，userId为开发者自己的用户uid
        //竖屏，尺寸1080*1920
        AdSlot ad = new AdSlot.Builder().setCodeId(appId).setUserID(userId).setOrientation(TTAdConstant.VERTICAL)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920).build();

        _ttadNative.loadRewardVideoAd(ad, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // Every load error maps to the same payload, and the error code and message are
                // dropped.
                sendEventToJavaScript("TTADEVENTS", "VIDEO_DOWNLOAD_FAILURE");
            }

            @Override
            public void onRewardVideoCached() {
                sendEventToJavaScript("TTADEVENTS", "VIDEO_CACHED");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                sendEventToJavaScript("TTADEVENTS", "VIDEO_INFO_RECEVIED");
                // Storing the ad here is what lets showVideoAd show anything; an earlier ad that
                // was never shown is discarded.
                _videoad = ttRewardVideoAd;
                // Each playback callback maps one to one onto a VIDEO_* payload, except reward
                // verification, which sends nothing.
                _videoad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        sendEventToJavaScript("TTADEVENTS", "VIDEO_SHOW");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        sendEventToJavaScript("TTADEVENTS", "VIDEO_CLICK");
                    }

                    @Override
                    public void onAdClose() {
                        sendEventToJavaScript("TTADEVENTS", "VIDEO_CLOSE");
                    }

                    @Override
                    public void onVideoComplete() {
                        sendEventToJavaScript("TTADEVENTS", "VIDEO_COMPLETE");
                    }

                    @Override
                    public void onVideoError() {
                        sendEventToJavaScript("TTADEVENTS", "VIDEO_ERROR");
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }
                });

                // Download progress for app-install ads becomes DOWNLOAD_* payloads without the
                // byte counts or names.
                _videoad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        sendEventToJavaScript("TTADEVENTS", "DOWNLOAD_IDLE");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        sendEventToJavaScript("TTADEVENTS", "DOWNLOAD_ACTIVE");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        sendEventToJavaScript("TTADEVENTS", "DOWNLOAD_PAUSED");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        sendEventToJavaScript("TTADEVENTS", "DOWNLOAD_FAILED");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        sendEventToJavaScript("TTADEVENTS", "DOWNLOAD_FINISHED");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        sendEventToJavaScript("TTADEVENTS", "DOWNLOAD_INSTALLED");
                    }
                });
            }
        });
    }

    /**
     * Shows the stored video on the UI thread. A second call with no new loadVideoAd does nothing,
     * because the ad is cleared after showing, and no event tells JS that nothing was shown.
     */
    @ReactMethod
    public void showVideoAd(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_videoad != null && _act != null) {
                    _videoad.showRewardVideoAd(_act);
                    _videoad = null;    //展示后清空视频对象
                }
            }
        });
    }

    /**
     * Loads a splash ad and, once it loads, adds its view straight onto the host Activity's window
     * as a full-screen layer outside the React view tree.
     */
    @ReactMethod
    public void showSplashAd(String appId, String userId){
        //全屏展示广告，单位是像素(px)
        AdSlot ad = new AdSlot.Builder().setCodeId(appId).setUserID(userId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920).build();
        _ttadNative.loadSplashAd(ad, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "开屏广告: " + s);
                sendEventToJavaScript("TTADEVENTS", "SPLASH_ERROR");
            }

            @MainThread
            @Override
            public void onTimeout() {
                Log.d(TAG, "开屏广告加载超时");
                sendEventToJavaScript("TTADEVENTS", "SPLASH_TIMEOUT");
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d(TAG, "开屏广告请求成功");
                // This payload is sent before the null check, so JS can receive
                // SPLASH_DOWNLOAD_SUCCESS even when no view gets added.
                sendEventToJavaScript("TTADEVENTS", "SPLASH_DOWNLOAD_SUCCESS");
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                final View view = ttSplashAd.getSplashView();
                WindowManager.LayoutParams wmlps = new WindowManager.LayoutParams();
                // Uses the window manager of the Activity from init, so the splash covers that
                // Activity's window.
                final WindowManager wm = (WindowManager) _act.getSystemService(Context.WINDOW_SERVICE);

                // The sub-window type, MATCH_PARENT width and height, FLAG_FULLSCREEN and centered
                // gravity together make the splash cover the whole screen.
                wmlps.type = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
                wmlps.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmlps.height = WindowManager.LayoutParams.MATCH_PARENT;
                wmlps.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                wmlps.gravity = Gravity.CENTER;

                // The view stays on the window until onAdSkip or onAdTimeOver removes it; no other
                // path in this class removes it.
                wm.addView(view, wmlps);
                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                        sendEventToJavaScript("TTADEVENTS", "SPLASH_CLICKED");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                        sendEventToJavaScript("TTADEVENTS", "SPLASH_SHOW");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        sendEventToJavaScript("TTADEVENTS", "SPLASH_SKIP");
                        wm.removeView(view);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        // Reuses SPLASH_TIMEOUT, the same payload as the load timeout above, so
                        // the payload alone cannot tell JS whether loading timed out or the
                        // display time ended.
                        sendEventToJavaScript("TTADEVENTS", "SPLASH_TIMEOUT");
                        wm.removeView(view);
                    }
                });

            }
        }, 1000); //开屏广告请求超时设置
    }

    /**
     * Loads a 600 by 600 interaction ad and shows it on the host Activity as soon as it loads. JS
     * gets only events and never a handle to the ad.
     */
    @ReactMethod
    public void showInteractionAd(String appId, String userId){
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(appId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 600)
                .setUserID(userId)//用户id
                .build();
        //请求广告
        _ttadNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                sendEventToJavaScript("TTADEVENTS", "INTERACTION_ERROR");
            }

            @Override
            public void onInteractionAdLoad(final TTInteractionAd ad) {
                //在获取到广告后展示
                ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "被点击");
                        sendEventToJavaScript("TTADEVENTS", "INTERACTION_CLICKED");
                    }

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "被展示");
                        sendEventToJavaScript("TTADEVENTS", "INTERACTION_SHOW");
                    }

                    @Override
                    public void onAdDismiss() {
                        Log.d(TAG, "插屏广告消失");
                        sendEventToJavaScript("TTADEVENTS", "INTERACTION_DISMISS");
                    }
                });

                //下载类广告设置下载监听
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
                    // Only download-type ads get this listener, so the INTERACTION_IDLE through
                    // INTERACTION_INSTALLED payloads never arrive for other ads.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.d(TAG, "点击开始下载");
                            sendEventToJavaScript("TTADEVENTS", "INTERACTION_IDLE");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG, "下载中");
                            sendEventToJavaScript("TTADEVENTS", "INTERACTION_ACTIVE");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG, "下载暂停");
                            sendEventToJavaScript("TTADEVENTS", "INTERACTION_PAUSED");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG, "下载失败");
                            sendEventToJavaScript("TTADEVENTS", "INTERACTION_FAILED");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.d(TAG, "下载完成");
                            sendEventToJavaScript("TTADEVENTS", "INTERACTION_FINISHED");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.d(TAG, "安装完成");
                            sendEventToJavaScript("TTADEVENTS", "INTERACTION_INSTALLED");
                        }
                    });
                }
                // Called last, so the interaction and download listeners are in place before the
                // ad can report being shown.
                ad.showInteractionAd(_act);

            }
        });
    }

    /**
     * Emits through React Native's device event emitter: JS subscribes to the event name and
     * receives the payload as the argument. Every caller here passes "TTADEVENTS" and a String.
     */
    private void sendEventToJavaScript(String eventName, Object params) {
        //获取JSModule对象
        ReactContext context = this.getReactApplicationContext();

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * JS looks this module up among the native modules by this name.
     */
    @Override
    public String getName() {
        return "TTAdModule";
    }
}
