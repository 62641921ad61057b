/*
 * Bridges a React Native app to the WeChat open SDK for login, payment, launching mini programs
 * and sharing text, images, music, video, web pages and mini-program cards. Each exported method
 * stores its promise in a static field, builds a request object and sends it through the shared
 * IWXAPI instance. Results arrive later through the static onMessage, which copies the response
 * fields into a map and resolves the pending promise for that response type on the UI thread. The
 * constructor must run first, because every method dereferences the static API handle it creates.
 * registerApp must also be called with the app id before requests are sent.
 */
package com.sdk.wxsdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.common.Util;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Native module registered with React under the name returned by getName. All state is static, so
 * every instance shares one API handle, one context and one pending promise per request kind.
 */
public class WechatModule extends ReactContextBaseJavaModule {

    /**
     * Created in the constructor with a null app id; the id is supplied later through registerApp.
     */
    private static IWXAPI _api;
    private static ReactApplicationContext _ct;

    /**
     * Only one promise per kind is kept. A second call of the same kind before a response arrives
     * replaces the first, and the response then resolves only the newer promise.
     */
    private static Promise mAuthPromise;
    private static Promise mPayPromise;
    private static Promise mSharePromise;
    private static Promise mMiniPromise;

    /**
     * Each construction replaces the static API handle and context, so the most recently created
     * module's handle is the one all callers use.
     */
    public WechatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _api = WXAPIFactory.createWXAPI(reactContext, null);
        _ct = reactContext;
    }

    //Expose WeChat Api
    public static IWXAPI getWechatAPI() {
        // Returns the handle set by the constructor, or null if no module has been constructed
        // yet.
        return _api;
    }

    @Override
    public String getName() {
        return "WechatModule";
    }

    /**
     * Log tag for this module's messages.
     */
    private static final String TAG = "MyApplication";

    /**
     * Passes the JavaScript-supplied app id to the SDK. Sending requests before this call leaves
     * the API without a registered app id.
     */
    @ReactMethod
    public void registerApp(String appId) {
        Log.v(TAG, "wechat id:" + appId);
        _api.registerApp(appId);
    }

    /**
     * Callback form of the install check: the callback receives a single boolean, and a null
     * callback makes the call do nothing.
     */
    @ReactMethod
    public void isSupported(Callback success) {
        if(success!=null){
            try {
                success.invoke(_api.isWXAppInstalled());
            }catch (IllegalViewOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Promise form of the same check, resolving with a map of the form {support: true/false}.
     */
    @ReactMethod
    public void isSupported2(Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            map.putBoolean("support", _api.isWXAppInstalled());
            promise.resolve(map);
        } catch (IllegalViewOperationException e) {
            e.printStackTrace();
            promise.reject("ERROR", e);
        }
    }

    /**
     * Starts a WeChat login asking for the snsapi_userinfo scope. The promise resolves later in
     * onMessage with the code and state from the auth response.
     */
    @ReactMethod
    public void oAuth(String state, Promise promise) {
        mAuthPromise = promise;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in milliseconds is appended to the caller's state, so "abc" is sent as
        // something like "abc1700000000000". The state returned in the response carries that
        // suffix.
        req.state = state + System.currentTimeMillis();
        _api.sendReq(req);
    }

    @ReactMethod
    public void pay(ReadableMap map, Promise promise) {
        // The promise is stored before the parameters are read; a failure reading them rejects it.
        mPayPromise = promise;
        if (map != null) {
            try {
                final PayReq req = new PayReq();
                req.appId = map.getString("appid");
                req.partnerId = map.getString("partnerid");
                req.prepayId = map.getString("prepayid");
                req.nonceStr = map.getString("noncestr");
                req.timeStamp = map.getString("timestamp");
                req.packageValue = map.getString("package");
                req.sign = map.getString("sign");
                // extdata is optional. All other keys are read with getString, and any error while
                // building the request is logged and rejects the promise.
                if(map.hasKey("extdata")){
                    req.extData = map.getString("extdata");
                }
                _api.sendReq(req);
            } catch (Exception e) {
                Log.e(TAG, "pay params error：" + e.toString());
                promise.reject("-1", e);
            }
        }
    }

    /**
     * Opens a mini program identified by userName. The result is delivered through onMessage as a
     * map whose extdata key holds the mini program's extMsg.
     */
    @ReactMethod
    static void startMiniProgram(String userName,String path,int type,Promise promise) {
        mMiniPromise = promise;
        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // A null or empty path leaves the request's path unset.
        if(path != null && !path.isEmpty()){
            req.path = path;
        }
        //type:初始为0（正式版），1（测试版），2（体验版）
        if(type >= 0 && type <= 2){
            // Types outside 0..2 are replaced by 0; for example, type 5 is sent as 0.
            req.miniprogramType = type;
        }else{
            req.miniprogramType = 0;
        }
        _api.sendReq(req);
    }

    /**
     * Entry point for SDK responses. It builds one map of the common fields (errcode, errstr,
     * transaction, openid, type), adds fields specific to the response type, and resolves the
     * matching stored promise.
     */
    public static void onMessage(BaseResp resp) {
        Log.e(TAG, "wx onMessage");
        try {
            final WritableMap map = Arguments.createMap();
            map.putInt("errcode", resp.errCode);
            map.putString("errstr", resp.errStr);
            map.putString("transaction", resp.transaction);
            map.putString("openid", resp.openId);
            map.putInt("type", resp.getType());

            // The casts below depend on getType: each branch casts resp to the response class that
            // belongs to its command constant.
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp r = (SendAuth.Resp) resp;
                map.putString("code", r.code);
                map.putString("state", r.state);
                map.putString("url", r.url);
                map.putString("country", r.country);
                map.putString("lang", r.lang);
                // Resolution is posted to the UI thread. The map is final so the Runnable can
                // capture it.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAuthPromise != null) {
                            mAuthPromise.resolve(map);
                        }
                    }
                });
            } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                PayResp r = (PayResp) resp;
                map.putString("prepayid", r.prepayId);
                map.putString("returnkey", r.returnKey);
                map.putString("extdata", r.extData);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPayPromise != null) {
                            mPayPromise.resolve(map);
                        }
                    }
                });
            }else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                WXLaunchMiniProgram.Resp r = (WXLaunchMiniProgram.Resp) resp;
                map.putString("extdata", r.extMsg);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMiniPromise != null) {
                            mMiniPromise.resolve(map);
                        }
                    }
                });
            }else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSharePromise != null) {
                            mSharePromise.resolve(map);
                        }
                    }
                });
            }
        } catch (IllegalViewOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Target edge in pixels for share thumbnails: it bounds the longer side for images, and it is
     * the exact width and height for music, video and web thumbnails.
     */
    private static int THUMB_SIZE = 150;  //缩略图的大小为150*150

    //判断是否支持朋友圈
    private static boolean isSupportTimeline()
    {
        // Compares the installed WeChat's supported API level with the SDK's minimum level for
        // timeline sharing.
        int wxSdkVersion = _api.getWXAppSupportAPI();
        if (wxSdkVersion >= Build.TIMELINE_SUPPORTED_SDK_INT) {
            return true;
        }
        return false;
    }

    //分享到微信好友
    private static void shareToFriend(WXMediaMessage msg)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.transaction = "shareToFriend" + System.currentTimeMillis();
        req.message = msg;
        _api.sendReq(req);
    }

    //分享到微信朋友圈
    private static void shareToFriendCircle(WXMediaMessage msg)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // When the installed WeChat is too old for the timeline, the message is sent to a chat
        // session instead.
        req.scene = isSupportTimeline() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.transaction = "shareToFriendCircle" + System.currentTimeMillis();
        req.message = msg;
        _api.sendReq(req);
    }

    //分享到微信收藏
    private static void shareToFavorite(WXMediaMessage msg)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneFavorite;
        req.transaction = "saveToFavorite" + System.currentTimeMillis();
        req.message = msg;
        _api.sendReq(req);
    }

    /**
     * Maps the JavaScript scene number to a target: 0 chat, 1 timeline (Moments), 2 favorites. Any
     * other value sends no request.
     */
    private static void shareToWx(int scene, WXMediaMessage msg) {
        switch (scene) {
            case 0:
                shareToFriend(msg);
                break;
            case 1:
                shareToFriendCircle(msg);
                break;
            case 2:
                shareToFavorite(msg);
                break;
        }
    }

    @ReactMethod
    public void shareTextToWx(int scene, String text, Promise promise) {
        mSharePromise = promise;
        WXTextObject textObject = new WXTextObject(text);
        WXMediaMessage msg = new WXMediaMessage(textObject);
        // The text is also used as the message description.
        msg.description = text;
        shareToWx(scene, msg);
    }

    @ReactMethod
    public void shareBmpToWx(int scene, String bmpPath, Promise promise) {
        mSharePromise = promise;
        Bitmap bmp;
        try {
            bmp = Util.createBitmapWithFilePath(bmpPath);
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // The larger of the two ratios is chosen so the longer side becomes THUMB_SIZE. For a
            // 600x300 image, the ratios are 4.0 and 2.0, so the scale is 4.0 and the thumbnail is
            // 150x75. A 100x50 image gets a scale of 0.667 and is enlarged to 150x75.
            double scale1 = w/(double)THUMB_SIZE;
            double scale2 = h/(double)THUMB_SIZE;
            double scale = scale1 >= scale2 ? scale1 : scale2;
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage(imgObj);

            try {
                // 缩放原图，限制缩略图的大小
                w = (int)(w/scale);
                // The full bitmap goes into the image object, and only the scaled copy becomes the
                // thumbnail. Either failure path rejects the promise with code "-1".
                h = (int)(h/scale);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
                // The source bitmap is recycled once the scaled copy exists (an image of the
                // thumbnail's size is its own copy). Only the thumbnail is used after this.
                if (thumbBmp != bmp) bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);// 设置缩略图
                shareToWx(scene, msg);
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject("-1", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("-1", e);
        }
    }

    @ReactMethod
    public void shareMusicToWx(int scene, String thumbPath, String musicURL, String title, String location, Promise promise) {
        mSharePromise = promise;
        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = musicURL;
        WXMediaMessage msg = new WXMediaMessage(musicObject);
        msg.title = title;
        msg.description = location;
        Bitmap bmp = Util.createBitmapWithFilePath(thumbPath);
        // The thumbnail is forced to 150x150, so a non-square source is stretched. Errors here are
        // not caught, so the promise is not rejected.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        if (thumbBmp != bmp) bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        shareToWx(scene, msg);
    }

    @ReactMethod
    public void shareVideoToWx(int scene, String thumbPath, String videoURL, String title, String location, Promise promise) {
        mSharePromise = promise;
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = videoURL;
        WXMediaMessage msg = new WXMediaMessage(videoObject);
        msg.title = title;
        msg.description = location;
        Bitmap bmp = Util.createBitmapWithFilePath(thumbPath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        if (thumbBmp != bmp) bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        shareToWx(scene, msg);
    }

    @ReactMethod
    public void shareWebToWx(int scene, String thumbPath, String webUrl, String title, String location, Promise promise) {
        mSharePromise = promise;
        WXWebpageObject webPage = new WXWebpageObject(webUrl);
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = location;
        Bitmap bmp = Util.createBitmapWithFilePath(thumbPath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        if (thumbBmp != bmp) bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        shareToWx(scene, msg);
    }

    @ReactMethod
    public void shareMiniProgramToWx(int scene, String userName, String thumbPath, String webpageUrl, String path, String title, String description, int miniprogramType, Promise promise) {
        mSharePromise = promise;
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        // Same clamping as startMiniProgram: values outside 0..2 become 0.
        if(miniprogramType >= 0 && miniprogramType <= 2){
            miniProgramObj.miniprogramType = miniprogramType;// 正式版:0，测试版:1，体验版:2
        }else{
            miniProgramObj.miniprogramType = 0;
        }
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;          // 小程序消息desc

        Bitmap bmp = Util.createBitmapWithFilePath(thumbPath);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Mini-program covers are fitted to a 250-pixel longer side, not THUMB_SIZE. For example,
        // 1000x500 gives a scale of 4.0 and a cover of 250x125.
        double scale1 = w/250.0;
        double scale2 = h/250.0;
        double scale = scale1 >= scale2 ? scale1 : scale2;
        w = (int)(w/scale);
        h = (int)(h/scale);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
        if (thumbBmp != bmp) bmp.recycle();

        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 小程序消息封面图片

        shareToWx(scene, msg);
    }
}
