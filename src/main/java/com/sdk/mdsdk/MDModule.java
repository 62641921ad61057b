/*
 * Bridges an ad and task-list SDK to JavaScript as MDModule. The host's static init supplies the
 * Activity, and registerApp initialises the SDK and attaches a download listener that reports
 * downloads to JS as device events. The list methods ask the SDK asynchronously and settle a JS
 * promise on the UI thread with {code, list}, where createAdDataList flattens each AdData into a
 * map. gotoCommonDetail and openMiniProgram take such a map back from JS, rebuild the AdData with
 * getAdData and hand it to the SDK, so the two conversions must keep the same keys.
 */
package com.sdk.mdsdk;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.drabevia.sdk.mdsdk.AdManager;
import com.drabevia.sdk.mdsdk.AppDownloadListener;
import com.drabevia.sdk.mdsdk.GetAdListListener;
import com.drabevia.sdk.mdsdk.common.AdData;

import java.util.List;

public class MDModule extends ReactContextBaseJavaModule
{
    private static final String TAG = "MyApplication";
    /**
     * Static fields shared by all instances; every SDK call below passes _act, so init must run
     * before any ReactMethod here.
     */
    private static Activity _act;
    private static ReactApplicationContext _ct;

    public MDModule(ReactApplicationContext reactContext)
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
        return "MDModule";
    }

    @ReactMethod
    public void  registerApp(String appid, String appkey, String reservedInfo)
    {
        // JS passes appid, appkey, reservedInfo, while the SDK init takes appid, reservedInfo,
        // appkey, hence the reordering. Without an Activity the init is skipped, yet the download
        // listener below is still set.
        if (_act != null)
            AdManager.getInstance(_act).init(_act, appid, reservedInfo, appkey);
        // Attached during registration, before any list or detail call is made.
        setDownloadListener();
    }

    @ReactMethod
    public void getCommonAdList(int type, int page, int step, Promise promise)
    {
        // Success and empty both resolve the promise, failure rejects it with code ERROR. The data
        // map is built on the thread the SDK calls back on, and only the resolve or reject is
        // posted to the UI thread.
        GetAdListListener listener = new GetAdListListener() {
            @Override
            public void onLoadAdSuccess(List<AdData> list){
                Log.e(TAG, "getCommonAdList.onLoadAdSuccess");
                final WritableMap data = createAdDataList(0, list);
                UiThreadUtil.runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        if(promise != null){
                            promise.resolve(data);
                        }
                    }
                });
            }

            @Override
            public void onLoadAdFailure(){
                Log.e(TAG, "getCommonAdList.onLoadAdFailure");
                UiThreadUtil.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if(promise != null){
                            promise.reject("ERROR", "getCommonAdList.onLoadAdFailure");
                        }
                    }
                });
            }

            @Override
            public void onAdEmpty(){
                Log.e(TAG, "getCommonAdList.onAdEmpty");
                // An empty result is not treated as an error: JS gets {code: 0, list: []}, the
                // same shape as a success with no items.
                final WritableMap data = createAdDataList(0, null);
                UiThreadUtil.runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        if(promise != null){
                            promise.resolve(data);
                        }
                    }
                });
            }
        };
        // type selects the SDK list: 0 the sign list and 1 the ad list, both paged by page and
        // step, and 2 the market task list, which takes no paging. Any other type starts no
        // request, so the promise stays pending.
        if(type == 0){
            AdManager.getInstance(_act).getSignListAsync(_act, listener, page, step);
        }
        else if(type == 1){
            AdManager.getInstance(_act).getAdListAsync(_act, listener, page, step);
        }
        else if(type == 2){
            AdManager.getInstance(_act).getMarketTaskList(_act, listener);
        }
    }

    @ReactMethod
    public void getWechatAdList(int source, Promise promise)
    {
        // Same resolve and reject handling as getCommonAdList, with its own log and rejection
        // messages.
        GetAdListListener listener = new GetAdListListener() {
            @Override
            public void onLoadAdSuccess(List<AdData> list){
                Log.e(TAG, "getWechatAdList.onLoadAdSuccess");
                final WritableMap data = createAdDataList(0, list);
                UiThreadUtil.runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        if(promise != null){
                            promise.resolve(data);
                        }
                    }
                });
            }

            @Override
            public void onLoadAdFailure(){
                Log.e(TAG, "getWechatAdList.onLoadAdFailure");
                UiThreadUtil.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if(promise != null){
                            promise.reject("ERROR", "getWechatAdList.onLoadAdFailure");
                        }
                    }
                });
            }

            @Override
            public void onAdEmpty(){
                Log.e(TAG, "getWechatAdList.onAdEmpty");
                final WritableMap data = createAdDataList(0, null);
                UiThreadUtil.runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        if(promise != null){
                            promise.resolve(data);
                        }
                    }
                });
            }
        };
        // source is passed to the SDK unchanged; this list takes no paging arguments.
        AdManager.getInstance(_act).getWeChatTaskList(_act, listener, source);
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JS subscribes to the event name on the device event
     * emitter; params may be a plain id string or a WritableMap.
     */
    private void sendEventToJavaScript(String event, Object params)
    {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }

    private void setDownloadListener()
    {
        // Start, failure and success send only the download id string; progress sends a map such
        // as {id: "a1", progress: 40}. Each event is also logged.
        AdManager.getInstance(_act).setDownloadListener(new AppDownloadListener(){
            @Override
            public void onDownloadStart(String id){
                Log.e(TAG, "onDownloadStart");
                sendEventToJavaScript("MD_DOWNLOAD_START", id);
            }

            @Override
            public void onDownloadFail(String id){
                Log.e(TAG, "onDownloadFail");
                sendEventToJavaScript("MD_DOWNLOAD_FAILURE", id);
            }

            @Override
            public void onDownloadSuccess(String id){
                Log.e(TAG, "onDownloadSuccess");
                sendEventToJavaScript("MD_DOWNLOAD_SUCCESS", id);
            }

            @Override
            public void onProgressUpdate(String id, int progress){
                Log.e(TAG, "onProgressUpdate:"+id+"-" + progress);
                WritableMap map = Arguments.createMap();
                map.putString("id", id);
                map.putInt("progress", progress);
                sendEventToJavaScript("MD_DOWNLOAD_PROGRESS", map);
            }
        });
    }

    @ReactMethod
    public void gotoCommonDetail(int type, ReadableMap item)
    {
        AdData data = getAdData(item);
        // type uses the same numbering as getCommonAdList, so JS passes the type of the list the
        // item came from: 0 calls openOrDownLoadApps with 1, 1 calls it with 0, and 2 opens the
        // market detail screen; other types do nothing.
        if(type == 0){
            AdManager.getInstance(_act).openOrDownLoadApps(_act, data, 1);
        }
        else if(type == 1){
            AdManager.getInstance(_act).openOrDownLoadApps(_act, data, 0);
        }
        else if(type == 2){
            AdManager.getInstance(_act).goMarketDetailActivity(_act, data);
        }
    }

    @ReactMethod
    public void openMiniProgram(ReadableMap item)
    {
        // The item should be a map taken from one of the list results, so getAdData finds all its
        // keys.
        AdData data = getAdData(item);
        AdManager.getInstance(_act).openMiniProgram(_act, data);
    }

    /**
     * Callers here always pass code 0. A null list, as from onAdEmpty, still yields an empty list
     * array, so JS can read list.length without a null check. Keys are snake_case and mostly
     * follow the AdData getters, except target_id for getTargetid and today for getTodayTask.
     */
    private WritableMap createAdDataList(int code, List<AdData> list)
    {
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        WritableArray array = Arguments.createArray();
        if(list != null) {
            for (AdData data : list) {
                WritableMap ad = Arguments.createMap();
                ad.putString("activities", data.getActivities());
                ad.putString("date", data.getDate());
                ad.putString("description", data.getDescription());
                ad.putInt("duration", data.getDuration());
                ad.putString("download_count", data.getDownload_count());
                ad.putString("download_link", data.getDownload_link());
                ad.putString("exdw", data.getExdw());
                // exchange and the three uprice fields go through as doubles, and getAdData reads
                // them back with getDouble.
                ad.putDouble("exchange", data.getExchange());
                ad.putString("jumpurl", data.getJumpurl());
                ad.putString("keyword", data.getKeyword());
                // WritableMap has no long setter, so lastapplytime is narrowed to int; getAdData
                // reads it back with getInt.
                ad.putInt("lastapplytime", (int)data.getLastapplytime());
                ad.putString("logo", data.getLogo());
                ad.putString("market_code", data.getMarketCode());
                ad.putString("market_name", data.getMarketName());
                ad.putString("market_url", data.getMarketUrl());
                ad.putInt("market_status", data.getMarketStatus());
                ad.putString("market_package", data.getMarketPackage());
                ad.putString("mini_program_id", data.getMiniProgramId());
                ad.putString("name", data.getName());
                ad.putString("id", data.getId());
                ad.putString("package_name", data.getPackage_name());
                ad.putString("price", data.getPrice());
                ad.putString("price_all_exdw", data.getPrice_all_exdw());
                ad.putInt("rank", data.getRank());
                ad.putInt("remain", data.getRemain());
                ad.putString("sign_activities", data.getSign_activities());
                ad.putString("sign_description", data.getSign_description());
                ad.putString("sign_download_count", data.getSign_download_count());
                ad.putString("sign_download_profit_count", data.getSign_download_profit_count());
                ad.putString("sign_price", data.getSign_price());
                ad.putString("sign_price_total_exdw", data.getSign_price_total_exdw());
                ad.putString("sign_times", data.getSign_times());
                ad.putString("size", data.getSize());
                ad.putString("source", data.getSource());
                ad.putInt("status", data.getStatus());
                ad.putString("target_id", data.getTargetid());
                ad.putString("task_guide", data.getTask_guide());
                ad.putString("today", data.getTodayTask());
                ad.putString("type", data.getType());
                ad.putDouble("uprice", data.getUprice());
                ad.putDouble("uprice_all", data.getUprice_all());
                ad.putDouble("usign_price_total", data.getUsign_price_total());
                array.pushMap(ad);
            }
        }
        map.putArray("list", array);
        return map;
    }

    /**
     * Inverse of createAdDataList: it reads every key that method writes, so JS should pass back
     * an item as it was received rather than a hand-built map with fields left out.
     */
    private AdData getAdData(ReadableMap item)
    {
        AdData data = new AdData();
        data.setActivities(item.getString("activities"));
        data.setDate(item.getString("date"));
        data.setDescription(item.getString("description"));
        data.setDuration(item.getInt("duration"));
        data.setDownload_count(item.getString("download_count"));
        data.setDownload_link(item.getString("download_link"));
        data.setExdw(item.getString("exdw"));
        data.setExchange(item.getDouble("exchange"));
        data.setJumpurl(item.getString("jumpurl"));
        data.setKeyword(item.getString("keyword"));
        data.setLastapplytime(item.getInt("lastapplytime"));
        data.setLogo(item.getString("logo"));
        data.setMarketCode(item.getString("market_code"));
        data.setMarketName(item.getString("market_name"));
        data.setMarketUrl(item.getString("market_url"));
        data.setMarketStatus(item.getInt("market_status"));
        data.setMarketPackage(item.getString("market_package"));
        data.setMiniProgramId(item.getString("mini_program_id"));
        data.setName(item.getString("name"));
        data.setId(item.getString("id"));
        data.setPackage_name(item.getString("package_name"));
        data.setPrice(item.getString("price"));
        data.setPrice_all_exdw(item.getString("price_all_exdw"));
        data.setRank(item.getInt("rank"));
        data.setRemain(item.getInt("remain"));
        data.setSign_activities(item.getString("sign_activities"));
        data.setSign_description(item.getString("sign_description"));
        data.setSign_download_count(item.getString("sign_download_count"));
        data.setSign_download_profit_count(item.getString("sign_download_profit_count"));
        data.setSign_price(item.getString("sign_price"));
        data.setSign_price_total_exdw(item.getString("sign_price_total_exdw"));
        data.setSign_times(item.getString("sign_times"));
        data.setSize(item.getString("size"));
        data.setSource(item.getString("source"));
        data.setStatus(item.getInt("status"));
        data.setTargetid(item.getString("target_id"));
        data.setTask_guide(item.getString("task_guide"));
        data.setTodayTask(item.getString("today"));
        data.setType(item.getString("type"));
        data.setUprice(item.getDouble("uprice"));
        data.setUprice_all(item.getDouble("uprice_all"));
        data.setUsign_price_total(item.getDouble("usign_price_total"));
        return data;
    }
}
