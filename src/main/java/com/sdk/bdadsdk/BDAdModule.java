/*
 * Exposes an ad SDK's rewarded video, splash, interstitial and feed-channel URL features to
 * JavaScript as the native module "BDAdModule". All state sits in static fields shared by every
 * instance: the React context from the constructor, the activity from init, the app id from
 * registerApp, and the current video and interstitial ads. init and registerApp must run before
 * the other methods, because ads are built on the stored activity and the feed URL is requested
 * with the stored app id. Ad progress reaches JavaScript as string values of the "BDADEVENTS"
 * device event, not through per-call callbacks.
 */
package com.sdk.bdadsdk;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.CpuInfoManager;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class BDAdModule extends ReactContextBaseJavaModule {
    private static final String TAG = "MyApplication";
    /**
     * Overwritten by each constructor call. registerApp and getFeedChannelUrl pass this context to
     * the SDK.
     */
    private static ReactApplicationContext _ct = null;
    /**
     * Null until init runs. loadVideoAd, ttttt and showInteractionAd all build their ads or views
     * on this activity.
     */
    private static Activity _act = null;
    /**
     * Set by registerApp and read by getFeedChannelUrl, so it is null until registerApp runs.
     */
    private static String _appid = null;
    /**
     * Created by the first showInteractionAd call and reused by every later call, so the adid
     * passed to later calls is not used.
     */
    private static InterstitialAd _interAd = null;
    /** A showInteractionAd call waits for the ad that is loading. */
    private static boolean _interWaiting = false;
    /**
     * Replaced on each loadVideoAd call, so showVideoAd shows whichever ad was loaded last.
     */
    private static RewardVideoAd _videoAd = null;

    public BDAdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _ct = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "BDAdModule";
    }

    public static void init(Activity context) {
        _act = context;
    }

    @ReactMethod
    public void registerApp(String appid) {
        // The same app id goes to the view-based ads and to the video ad manager before the SDK
        // manager is initialised. It is also stored for getFeedChannelUrl.
        _appid = appid;
        AdView.setAppSid(_ct, appid);//百度广告初始化
        AdSettings.setSupportHttps(true);
        // Sets the SDK's landing-page activity to use its red action bar theme.
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_RED_THEME);
        XAdManager.getInstance(_ct).setAppSid(appid);
        BaiduManager.init(_ct);
    }

    @ReactMethod
    public void getFeedChannelUrl(int cpuId, Callback cb) {
        // Requests the content-channel URL for cpuId asynchronously and passes it to cb. A React
        // Native Callback may be invoked only once, so cb suits a single onUrl.
        CpuInfoManager.getCpuInfoUrl(_ct, _appid, cpuId, new CpuInfoManager.UrlListener() {
            @Override
            public void onUrl(String url) {
                try {
                    if (cb != null) {
                        cb.invoke(url);
                    }
                } catch (IllegalViewOperationException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @ReactMethod
    public void loadVideoAd(String adid) {
        // The listener reads the static _videoAd, so its isReady log describes whichever ad was
        // created last, even when the callback comes from an earlier one.
        _videoAd = new RewardVideoAd(_act, adid,//baidu
                new RewardVideoAd.RewardVideoAdListener() {

                    @Override
                    public void onVideoDownloadSuccess() {
                        //  Media load success, the ad is ready to play at this time
                        Log.i(TAG, "onVideoDownloadSuccess,isReady=" + _videoAd.isReady());
                        // Every callback below sends a "BDADEVENTS" event whose value is a
                        // "VIDEO_*" string; JavaScript listeners branch on these strings. This one
                        // means the ad can now be shown with showVideoAd.
                        sendEventToJavaScript("BDADEVENTS", "VIDEO_DOWNLOAD_SUCCESS");
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        //  Media load failure
                        Log.i(TAG, "onVideoDownloadFailed");
                        sendEventToJavaScript("BDADEVENTS", "VIDEO_DOWNLOAD_FAILURE");
                    }

                    @Override
                    public void playCompletion() {
                        // Video playback completed
                        Log.i(TAG, "playCompletion");
                        sendEventToJavaScript("BDADEVENTS", "VIDEO_PLAY_COMPLETION");
                    }

                    @Override
                    public void onAdShow() {
                        //  Ad display callback
                        Log.i(TAG, "onAdShow");
                        sendEventToJavaScript("BDADEVENTS", "VIDEO_SHOW");
                    }

                    @Override
                    public void onAdClick() {
                        //  Ad click callback
                        Log.i(TAG, "onAdClick");
                        sendEventToJavaScript("BDADEVENTS", "VIDEO_CLICK");
                    }

                    @Override
                    public void onAdClose(float playScale) {
                        // Callback when ad closed
                        Log.i(TAG, "onAdClose" + playScale);
                        // playScale is only logged; JavaScript receives just "VIDEO_CLOSE".
                        sendEventToJavaScript("BDADEVENTS", "VIDEO_CLOSE");
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // Callback when ad presentation failed, including reason for failure
                        Log.i(TAG, "onAdFailed");
                        // The failure reason is neither logged nor sent; JavaScript sees only
                        // "VIDEO_FAILED".
                        sendEventToJavaScript("BDADEVENTS", "VIDEO_FAILED");
                    }
                });
        // Starts the download. Success or failure comes back through the listener above.
        _videoAd.load();
    }

    @ReactMethod
    public void showVideoAd() {
        // Does nothing if loadVideoAd was never called.
        if (_videoAd != null) _videoAd.show();
    }

    @ReactMethod
    public void showSplashAd(String adid) {
        // ttttt adds views to the activity, so it is posted to the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ttttt(adid);
            }
        });
    }

    @ReactMethod
    public void ttttt(String adid) {
        // The splash draws into a full-screen FrameLayout laid over the activity's current
        // content, and the listener removes it again on dismissal or failure.
        FrameLayout layout = new FrameLayout(_act);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // addContentView adds the layout on top of the existing content instead of replacing it.
        _act.addContentView(layout, params);

        SplashLpCloseListener listener = new SplashLpCloseListener() {
            @Override
            public void onLpClosed() {
                Log.i("RSplashActivity", "onLpClosed");
                sendEventToJavaScript("BDADEVENTS", "SPLASH_LP_CLOSED");
            }

            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                // Taking the overlay out of the parent that addContentView gave it uncovers the
                // app's content again.
                sendEventToJavaScript("BDADEVENTS", "SPLASH_DISMISSED");
                ((ViewGroup) layout.getParent()).removeView(layout);
            }

            @Override
            public void onAdFailed(String reason) {
                // The failure reason is only logged; JavaScript receives "SPLASH_FAILED".
                sendEventToJavaScript("BDADEVENTS", "SPLASH_FAILED");
                Log.i("RSplashActivity", reason);
                ((ViewGroup) layout.getParent()).removeView(layout);
            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
                sendEventToJavaScript("BDADEVENTS", "SPLASH_PRESENT");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
                sendEventToJavaScript("BDADEVENTS", "SPLASH_CLICK");
            }
        };
        // Creating the SplashAd starts the request. No reference is kept, because the listener and
        // the layout carry the rest of the flow.
        new SplashAd(_act, layout, listener, adid, true);
    }

    @ReactMethod
    public void showInteractionAd(String adid) {
        Log.e("InterstitialAd", "showInteractionAd");
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first call creates and configures the ad, using that call's adid.
                if (_interAd == null && _act != null) {
                    _interAd = new InterstitialAd(_act, adid);
                    _interAd.setListener(new InterstitialAdListener() {
                        public void onAdReady() {
                            Log.e("InterstitialAd", "onAdReady");
                            sendEventToJavaScript("BDADEVENTS", "INTERACTION_READY");
                            // Shows as soon as loading ends when a call made before the ad was
                            // ready waits for it; a preload stays until the next call.
                            if (_interWaiting) {
                                // The flag is cleared before showing, so a later onAdReady from
                                // the reload in onAdDismissed only emits "INTERACTION_READY".
                                _interWaiting = false;
                                _interAd.showAd(_act);
                            }
                        }

                        public void onAdPresent() {
                            Log.e("InterstitialAd", "onAdPresent");
                            sendEventToJavaScript("BDADEVENTS", "INTERACTION_PRESENT");
                        }

                        public void onAdClick(InterstitialAd ad) {
                            Log.e("InterstitialAd", "onAdClick");
                            sendEventToJavaScript("BDADEVENTS", "INTERACTION_CLICK");
                        }

                        public void onAdDismissed() {
                            Log.e("InterstitialAd", "onAdDismissed");
                            sendEventToJavaScript("BDADEVENTS", "INTERACTION_DISMISSED");
                            // Preloads the next ad once this one closes, so the next
                            // showInteractionAd call finds it ready and shows it at once.
                            _interAd.loadAd();
                        }

                        public void onAdFailed(String reason) {
                            Log.e("InterstitialAd", "onAdFailed");
                            // The reason is not forwarded, and _interWaiting keeps its value.
                            sendEventToJavaScript("BDADEVENTS", "INTERACTION_FAILED");
                        }
                    });
                }
                // For example, on the first call the ad is not ready, so _interWaiting becomes
                // true and loadAd runs; onAdReady then shows it. After it is dismissed the preload
                // completes, and the second call takes this branch and shows it immediately.
                if (_interAd.isAdReady()) {
                    _interAd.showAd(_act);
                } else {
                    _interWaiting = true;
                    _interAd.loadAd();
                }
            }
        });
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript subscribes with DeviceEventEmitter under
     * the event name, here always "BDADEVENTS" with a string value.
     */
    private void sendEventToJavaScript(String event, Object params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }
}
