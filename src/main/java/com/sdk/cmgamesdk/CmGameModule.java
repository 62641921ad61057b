/*
 * Exposes the game SDK to JavaScript under the name CmGameModule. The host calls the static init
 * with an Activity, then JS calls registerApp, which builds the app and ad-slot info, initialises
 * the SDK with CmGameImageLoader and sets up the account; startH5Game and hasGame are meant for
 * after that. The two callback setters store a JS callback and register this module with the SDK,
 * whose calls then arrive in gameClickCallback and gamePlayTimeCallback and are turned into a map
 * for JS.
 */
package com.sdk.cmgamesdk;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Bridges the game SDK to React Native. This instance is registered with the SDK as the listener
 * for clicks and play time, and forwards an event to the JS callback stored for it, which answers
 * once.
 */
public class CmGameModule extends ReactContextBaseJavaModule implements IAppCallback, IGamePlayTimeCallback
{
    private static final String TAG = "CmGame";
    /**
     * Static, so the Activity from init and the context from the latest constructor are shared by
     * every instance; registerApp reads _act.
     */
    private static Activity _act;
    private static ReactApplicationContext _ct;

    private static TTAdManager _ttad;
    private static TTAdNative _ttadNative;
    private static TTRewardVideoAd _videoad;

    /**
     * Each holds the JS callback for one pending event; while null, the next event of that kind is
     * only logged and nothing reaches JS.
     */
    Callback _gameClickCallback = null;
    Callback _gamePlayTimeCallback = null;

    public CmGameModule(ReactApplicationContext reactContext)
    {
        super(reactContext);
        _ct = reactContext;
    }

    public static void init(Activity act)
    {
        _act = act;
    }

    @Override
    public String getName() {
        return "CmGameModule";
    }

    @ReactMethod
    public void registerApp(String appid, String apphost)
    {
        Log.e(TAG, "registerApp");

        // The app id and host come from JS, while the ad-slot ids set on TTInfo below are fixed in
        // code.
        CmGameAppInfo info = new CmGameAppInfo();
        info.setAppId(appid);
        info.setAppHost(apphost);
        CmGameAppInfo.TTInfo ttinfo = new CmGameAppInfo.TTInfo();
        ttinfo.setRewardVideoId("YOUR_REWARD_VIDEO_ID"); //一定要在穿山甲后台注册申请
        ttinfo.setFullVideoId("YOUR_FULL_VIDEO_ID"); //一定要在穿山甲后台注册申请
        ttinfo.setInterId("YOUR_INTER_ID"); //一定要在穿山甲后台注册申请
        ttinfo.setNative_banner_id("YOUR_NATIVE_BANNER_ID"); //一定要在穿山甲后台注册申请
        info.setTtInfo(ttinfo);

        // Requires init(Activity) to have run first, because the SDK is given the Application
        // taken from _act, with CmGameImageLoader handling its image loads.
        CmGameSdk.INSTANCE.initCmGameSdk(_act.getApplication(), info, new CmGameImageLoader(), false);

        Log.e(TAG, "current sdk version : " + CmGameSdk.INSTANCE.getVersion());

        // Called only after initCmGameSdk has returned.
        CmGameSdk.INSTANCE.initCmGameAccount();
    }

    @ReactMethod
    public void setGameClickCallback(Callback callback)
    {
        _gameClickCallback = callback;
        // Registers this module itself, so SDK clicks arrive in gameClickCallback; calling again
        // replaces the stored JS callback.
        CmGameSdk.INSTANCE.setGameClickCallback(this);
    }

    @ReactMethod//游戏时长回传
    public void setGamePlayTimeCallback(Callback callback) {
        _gamePlayTimeCallback = callback;
        CmGameSdk.INSTANCE.setGamePlayTimeCallback(this);
    }

    @ReactMethod
    public void startH5Game(String gameid)
    {
        CmGameSdk.INSTANCE.startH5Game(gameid);
    }

    @ReactMethod
    public void hasGame(String gameid, final Callback callback)
    {
        boolean has = CmGameSdk.INSTANCE.hasGame(gameid);
        // Answers at once with a single boolean, e.g. callback(true) when the SDK knows the id.
        callback.invoke(has);
    }

    @Override
    public void gameADRewardVideoCallBack(boolean b) {
    }

    @Override
    public void gameClickCallback(String gamename, String gameid)
    {
        Log.d("cmgamesdk_Main2Activity", gameid + "----" + gamename);
        if(_gameClickCallback != null) {
            // JS receives a map such as {type: "game_click", game_id: "g1", game_name: "Snake"}.
            WritableMap map= Arguments.createMap();
            map.putString("type", "game_click");
            map.putString("game_id", gameid);
            map.putString("game_name", gamename);
            // A React Native callback answers once; JS sets it again for the next click.
            _gameClickCallback.invoke(map);
            _gameClickCallback = null;
        }
    }

    @Override
    public void gamePlayTimeCallback(String gameid, int playTimeInSeconds) {
        Log.e("cmgamesdk_Main2Activity", "play game ：" + gameid + "playTimeInSeconds : " + playTimeInSeconds);
        if(_gamePlayTimeCallback != null) {
            WritableMap map= Arguments.createMap();
            map.putString("type", "game_play_time_callback");
            map.putString("game_id", gameid);
            map.putInt("seconds", playTimeInSeconds);
            // Sends {type, game_id, seconds}, e.g. seconds 90 for a 90-second session, then drops
            // the callback so JS must set it again to get the next report.
            _gamePlayTimeCallback.invoke(map);
            _gamePlayTimeCallback = null;
        }
    }

    private void sendEventToJavaScript(String event, Object params)
    {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }
}
