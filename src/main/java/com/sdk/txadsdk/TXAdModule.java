/*
 * Bridges an ad SDK's rewarded video, splash and interstitial ads to React Native JS. Each SDK
 * callback is forwarded to JS as a device event named TXADEVENTS, with a phase string such as
 * VIDEO_REWARD as the payload. The host activity (static, set through init) and the app id (set
 * through registerApp) are passed into every ad constructor, so both must be set before any ad
 * call. A rewarded video is loaded into a static field and shown by a later call; splash and
 * interstitial ads are created and shown within one call.
 */
package com.sdk.txadsdk;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class TXAdModule extends ReactContextBaseJavaModule {
  /**
   * Host activity used to build every ad and to hold the splash container; only init sets it, so
   * init must run before any ad method.
   */
  private static Activity _act = null;
  private static ReactApplicationContext _ct = null;
  private String _appid = null;
  /**
   * Latest rewarded video; each loadVideoAd call replaces it, and showVideoAd reads it.
   */
  private static RewardVideoAD _videoad = null;
  private static final String TAG = "MyApplication";

  public TXAdModule(ReactApplicationContext reactContext) {
      super(reactContext);
      TXAdModule._ct = reactContext;
  }

  public static void init(Activity act){
    _act = act;
  }

  @Override
  public String getName() {
      return "TXAdModule";
  }

  @ReactMethod
  public void registerApp(String appId){
    // Kept per module instance; ad calls made before registerApp pass null as the app id.
    this._appid = appId;
  }

  @ReactMethod
  public void loadVideoAd(String rid){
    // All phases share one event name and differ only in the string payload, so JS can subscribe
    // once and switch on the string.
    _videoad = new RewardVideoAD(_act, this._appid, rid,new RewardVideoADListener() {

        @Override
        public void onADLoad() {
            sendEventToJavaScript("TXADEVENTS","VIDEO_DOWNLOAD_SUCCESS");
        }

        @Override
        public void onVideoCached() {
          Log.i(TAG, "onVideoCached");
          sendEventToJavaScript("TXADEVENTS","VIDEO_CACHED");
        }

        @Override
        public void onADShow() {
          Log.i(TAG, "onADShow");
          sendEventToJavaScript("TXADEVENTS","VIDEO_SHOW");
        }

        @Override
        public void onADExpose() {
          Log.i(TAG, "onADExpose");
          sendEventToJavaScript("TXADEVENTS","VIDEO_EXPOSE");
        }

        @Override
        public void onReward() {
          Log.i(TAG, "onReward");
          sendEventToJavaScript("TXADEVENTS","VIDEO_REWARD");
        }

        @Override
        public void onADClick() {
          Log.i(TAG, "onADClick");
          sendEventToJavaScript("TXADEVENTS","VIDEO_CLICK");
        }

        @Override
        public void onVideoComplete() {
          Log.i(TAG, "onVideoComplete");
          sendEventToJavaScript("TXADEVENTS","VIDEO_COMPLETE");
        }

        @Override
        public void onADClose() {
          Log.i(TAG, "onADClose");
          sendEventToJavaScript("TXADEVENTS","VIDEO_CLOSE");
        }

        @Override
        public void onError(AdError adError) {
          // The AdError details are dropped, so JS learns only that some error happened.
          sendEventToJavaScript("TXADEVENTS","VIDEO_ERROR");
        }

    });

    _videoad.loadAD();
  }

  @ReactMethod
  public void showVideoAd(){
    // Does nothing when no video was loaded or when the SDK reports this one as already shown;
    // calling loadVideoAd again creates a fresh ad.
    if (_videoad != null && !_videoad.hasShown()){
      _videoad.showAD();
    }
  }

  @ReactMethod
  public void showSplashAd(final String adid){
    // React methods are not called on the main thread, but ttttt adds a view to the activity, so
    // the work is posted to the UI thread.
    UiThreadUtil.runOnUiThread(new Runnable(){  
        @Override
        public void run() {  
            ttttt(adid);
        }  
    }); 
  }

  @ReactMethod
  public void ttttt(String rid){
    // Full-screen container laid over the current content with addContentView; the splash SDK
    // draws into it.
    final FrameLayout layout = new FrameLayout(_act);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    _act.addContentView(layout,params);

    SplashAD ad = new SplashAD(_act, layout, this._appid, rid,  new SplashADListener() {
        @Override
        public void onADDismissed() {
          Log.i(TAG, "SplashADDismissed");
          sendEventToJavaScript("TXADEVENTS","SPLASH_DISMISSED");
          // The container is removed on both dismissal and failure, because otherwise it would
          // keep covering the app.
          ViewGroup group = (ViewGroup) layout.getParent();
          group.removeView(layout);
        }

        @Override
        public void onNoAD(AdError error) {
          Log.i(TAG, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                            error.getErrorCode(),
                            error.getErrorMsg()));
          sendEventToJavaScript("TXADEVENTS","SPLASH_ERROR");
          ViewGroup group = (ViewGroup) layout.getParent();
          group.removeView(layout);
        }

        @Override
        public void onADPresent() {
          Log.i(TAG, "SplashADPresent");
          sendEventToJavaScript("TXADEVENTS","SPLASH_PRESENT");
        }

        @Override
        public void onADClicked() {
          Log.i(TAG, "SplashADClicked");
          sendEventToJavaScript("TXADEVENTS","SPLASH_CLICKED");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
          // Ticks are only logged, not sent to JS.
          Log.i(TAG, "SplashADTick "+millisUntilFinished +"ms");
        }

        @Override
        public void onADExposure() {
          Log.i(TAG, "SplashADExposure");
          sendEventToJavaScript("TXADEVENTS","SPLASH_EXPOSURE");
        }
    }, 0);
  }

  @ReactMethod
  public void showInteractionAd(String id){
    // Each call builds a new interstitial that only this listener references; the listener shows
    // it once onADReceive fires, so one JS call both loads and shows it.
    final InterstitialAD iad = new InterstitialAD(_act, this._appid, id);
    iad.setADListener(new AbstractInterstitialADListener() {

        @Override
        public void onNoAD(AdError adError) {
          Log.i(TAG,String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                          adError.getErrorCode(),
                          adError.getErrorMsg()));
          sendEventToJavaScript("TXADEVENTS","INTERACTION_FAILURE");
        }

        @Override
        public void onADReceive() {
          sendEventToJavaScript("TXADEVENTS","INTERACTION_SUCCESS");
          iad.show();
        }

    });

    iad.loadAD();
  }

  private void sendEventToJavaScript(String eventName,Object event){
    // Emits through RCTDeviceEventEmitter, so JS gets the payload by adding a DeviceEventEmitter
    // listener for eventName.
    this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, event);
  }
}
