/*
 * Exposes platform facts to React Native JavaScript as a module named PlatformModule: a
 * development-mode flag through a callback, plus a test-version flag and a channel name as
 * constants. The channel is resolved inside getConstants. It tries a saved channel.dat file first,
 * then the Walle channel reader on the app context, then the UMENG_CHANNEL meta-data of the
 * package, and finally a default. Whatever value is chosen is written back to channel.dat. The
 * manifest step can only read anything after init has stored an activity.
 */
package com.sdk.platform;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.common.Util;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.meituan.android.walle.WalleChannelReader;

import java.util.HashMap;
import java.util.Map;

public class PlatformModule extends ReactContextBaseJavaModule {

    private static final String TAG = "MyApplication";

    private static Activity _act;
    private static ReactApplicationContext _ct;

    //测试版标识
    private Boolean mTestVersion = false;
    //渠道名
    private String mChannelName = mTestVersion ? "TEST" : "OFFICIAL";

  /*
   * @brief 初始化
   */
    public static void init(Activity act){
      _act = act;
    }

    @Override
    public String getName() {
        return "PlatformModule";
    }

    public PlatformModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _ct = reactContext;
    }

    /**
   * @brief 获取开发模式
   */
    @ReactMethod
    public void isDevelopeMode(Callback callback){
        // A null callback is skipped without error, and the answer sent back is always false.
        if(callback != null) {
            try {
                callback.invoke(false);
            } catch (IllegalViewOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @brief 开放基本数据到js
     */
    @Override
    public
    Map<String, Object> getConstants(){
        Map<String, Object> map = new HashMap<>();
        map.put("PLATFORM_TEST_VERSION", mTestVersion);
        // The whole channel lookup, with its file reads and writes, runs here each time the bridge
        // asks for constants.
        map.put("PLATFORM_CHANNEL", getChannelName());
        return map;
    }

    /**
     * 从manifest的meta-data里读取渠道名
     */
    private String getChannelFromManifest()
    {
        // Returns an empty string when init has not run, the package is not found or it has no
        // meta-data.
        if( _act != null) {
            try {
                PackageManager pm = _act.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(_act.getPackageName(), PackageManager.GET_META_DATA);
                return appInfo.metaData == null ? "" : appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        return "";
    }

    /***
     * 获取渠道名，过程：
     * 1：查找保存的渠道标签文件。
     * 2：通过walle方法获取
     * 3：通过从manifest里面获取
     * 4：以上均无，采用默认值 "OFFICIAL"
     */
    private String getChannelName(){
        String channel = Util.readFile("channel.dat");
        Log.e("XXXX", String.valueOf(channel));
        // A non-empty cached file wins outright, so once a channel has been written the later
        // sources are never consulted again.
        if( channel != null && !channel.isEmpty()){
            return channel;
        }

        channel = WalleChannelReader.getChannel(this.getReactApplicationContext());
        if( channel == null || channel.isEmpty()){
            channel = getChannelFromManifest();
        }

        if( channel == null || channel.isEmpty() ){
            //默认值
            channel = mChannelName;
        }

       // Saving the result, even the default, makes the first branch return that same value on
       // every later call.
       Util.writeFile( "channel.dat", channel);
        return channel;
    }
}
