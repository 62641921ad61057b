/*
 * Bridges the Sigmob ad SDK to React Native: JavaScript registers the app, loads and shows
 * rewarded videos, and shows splash ads. Every SDK callback comes back as a SIGMOBEVENTS device
 * event whose payload is a fixed status string. The required order is init with an activity, then
 * registerApp, which starts the SDK and installs both listeners. The video listener is set on the
 * shared rewarded-video instance, while the splash listener is kept in a static field for later
 * splash requests. Until an activity is set, registration and the show calls do nothing and send
 * no event.
 */
package com.sdk.sigmobsdk;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

public class SigMobModule extends ReactContextBaseJavaModule {

    private static final String TAG = "MyApplication";

    /**
     * Set by init; it supplies the application for SDK startup and hosts the ads that are shown,
     * and while it is null every call that needs it is a no-op.
     */
    private static Activity _act;
    private static ReactApplicationContext _ct;

    /*
    * @brief 初始化
    */
    public static void init(Activity act){
      _act = act;
    }

    @Override
    public String getName() {
        return "SigMobModule";
    }

    public SigMobModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _ct = reactContext;
    }

    /**
     * @brief 注册sig程序
     */
    @ReactMethod
    public void registerApp(String appId, String appKey){
        // Before init this returns silently, which also leaves splashListener null and so keeps
        // showSplashAd from doing anything.
        if( _act != null ) {
            //注册Sigmob
            WindAds sigmobAds = WindAds.sharedAds();
            WindAdOptions option = new WindAdOptions(appId, appKey);
            sigmobAds.startWithOptions(_act.getApplication(), option);


            // Listeners are attached only after the SDK starts; a second registerApp sets the
            // video listener again and replaces the static splash listener with a new one.
            addVideoAdListener();//视频广告的监听
            addSplashAdListener();//开屏广告的监听
        }
    }

    @ReactMethod
    public void loadVideoAd(String adId, String extraData){
        // Loading does not check for an activity; its progress reaches JS only as the
        // VIDEO_PRELOAD and VIDEO_DOWNLOAD events from the video listener.
        WindRewardedVideoAd videoAd = WindRewardedVideoAd.sharedInstance();
        WindAdRequest request = new WindAdRequest(adId, extraData, null);
        videoAd.loadAd(request);
    }
    @ReactMethod
    public void showVideoAd(String adId, String extraData){
        if( _act != null ) {
            WindRewardedVideoAd videoAd = WindRewardedVideoAd.sharedInstance();
            try {
                // When the placement is not ready, the method returns without showing anything and
                // without sending an event.
                boolean isPlayReady = videoAd.isReady(adId);
                if (isPlayReady) {
                    WindAdRequest request = new WindAdRequest(adId,//广告位ID
                            extraData,//自定义的参数
                            null);

                    videoAd.show(_act,//广告播放的Activity
                            request);//播放广告的请求
                }
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and null until registerApp has run; showSplashAd checks it before building a request.
     */
    private static WindSplashADListener splashListener;
    @ReactMethod
    public void showSplashAd(String adId, String extraData, int  timeout, String optionalBidToken, String stateData){
        // Both the host activity and the registered listener are required; timeout, bid token and
        // state data are handed to the SDK unchanged.
        if( _act != null && splashListener != null ) {

            WindAdRequest request = new WindAdRequest(adId, extraData, null);
            // The created splash object is not kept anywhere, so results reach JS only through
            // splashListener's events.
            new WindSplashAD(_act,
                    request,
                    splashListener,
                    timeout, optionalBidToken, stateData);
        }
    }

    /**
     * Emits on the global device event emitter, so JS subscribes once to the event name rather
     * than per call.
     */
    private void sendEventToJavaScript(String jsFunction, Object jsParams) {
        ReactApplicationContext ctx = getReactApplicationContext();
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(jsFunction, jsParams);
    }

    /**
     * 视频广告监听
     */
    private void addVideoAdListener() {
        WindRewardedVideoAd videoAd = WindRewardedVideoAd.sharedInstance();

        // Each callback drops its string and error arguments and forwards only a fixed status
        // string, so these events carry no placement or error detail.
        videoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            //广告预加载成功回调，但没有完成下载
            @Override
            public void onVideoAdPreLoadSuccess(String s) {
                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_PRELOAD_SUCCESS");
            }

            //广告预加载失败
            @Override
            public void onVideoAdPreLoadFail(String s) {
                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_PRELOAD_FAILURE");
            }

            //视频地址下载失败，未准备好状态
            @Override
            public void onVideoAdLoadError(WindAdError windAdError, String s) {
                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_DOWNLOAD_FAILURE");
            }

            //视频下载成功
            @Override
            public void onVideoAdLoadSuccess(String s) {
                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_DOWNLOAD_SUCCESS");
            }

            //视频开始播放
            @Override
            public void onVideoAdPlayStart(String s) {
                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_PLAY_START");
            }

            @Override
            public void onVideoAdPlayEnd(String s) {

                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_PLAY_END");
            }

            //视频关闭，windRewardInfo.isComplete()标注是否完整播放
            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String s) {
                // Exactly one close event is sent: VIDEO_PLAY_COMPLETE when the reward info
                // reports a full play, otherwise VIDEO_CLOSED.
                if (windRewardInfo.isComplete()) {
                    sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_PLAY_COMPLETE");
                }else{
                    sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_CLOSED");
                }
            }

            @Override
            public void onVideoAdPlayError(WindAdError windAdError, String s) {
                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_PLAY_ERROR");
            }

            @Override
            public void onVideoAdClicked(String s) {
                sendEventToJavaScript("SIGMOBEVENTS", "VIDEO_CLICKED");
            }

        });
    }

    /**
     * 开屏广告监听
     */
    private void addSplashAdListener() {
        // Each splash outcome maps to one SPLASH string; the error and placement id passed to the
        // failure callback are not forwarded.
        splashListener = new WindSplashADListener() {
            // 广告展示回调
            @Override
            public void onSplashAdSuccessPresentScreen() {
                sendEventToJavaScript("SIGMOBEVENTS", "SPLASH_SUCCESS");
            }

            // 广告展示失败
            @Override
            public void onSplashAdFailToPresent(WindAdError error, String placementId) {
                sendEventToJavaScript("SIGMOBEVENTS", "SPLASH_FAILURE");
            }

            // 广告被点击回调
            @Override
            public void onSplashAdClicked() {
                sendEventToJavaScript("SIGMOBEVENTS", "SPLASH_CLICKED");
            }

            // 广告关闭
            @Override
            public void onSplashClosed() {
                sendEventToJavaScript("SIGMOBEVENTS", "SPLASH_CLOSED");
            }
        };
    }
}
