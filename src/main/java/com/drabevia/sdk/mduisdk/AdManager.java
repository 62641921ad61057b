/*
 * Makes one lazily created instance bound to the application context, and every server request
 * passes through call(). call() builds the form on the calling thread, posts it on TaskExecutor,
 * and hands the parsed answer, or null on any error, back on the main thread, where ok() and
 * message() turn it into a callback. init must run before other requests, because form() reads the
 * app id and user id it saves. Downloads are tracked in maps keyed by the DownloadManager id and
 * by ad id; the receiver reads the first three and must call removeDownloadTask before the same ad
 * can be downloaded again.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.drabevia.sdk.mduisdk.model.AdData2;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The entry of the task-wall SDK with screens: keeps the app's parameters and the server's config,
 * opens the screens, loads the task lists, sends the tasks' actions and downloads their APKs. The
 * server (its address is the manifest meta-data MDUI_SDK_HOST) answers JSON {"code":1 when done,
 * "msg", "data"}; the callbacks get the answer on the main thread.
 */
public class AdManager {
    /** What a download report says where the download came from, when its entry is gone. */
    public static String defaultFrom = "wall";
    public static String defaultPackageName = "";
    /**
     * Only getInstance writes this, and it is synchronized, so two threads cannot create two
     * instances.
     */
    private static AdManager instance;

    private final Context context;
    private final String host;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These three maps are plain HashMaps keyed by DownloadManager id and are handed out by the
     * getters, so all their readers and writers must stay on one thread.
     */
    private final Map<Long, String> downloadFileNames = new HashMap<>();
    private final Map<Long, Integer> downloadAdIds = new HashMap<>();
    private final Map<Long, Map<String, String>> downloadParams = new HashMap<>();
    /** The running download of each ad. */
    private final Map<Integer, Long> downloadTasks = new HashMap<>();

    private interface Reply {
        /** The server's answer, null when it could not be had. */
        void onReply(JSONObject answer);
    }

    private AdManager(Context context) {
        this.context = context;
        String url = null;
        try {
            url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("MDUI_SDK_HOST");
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.log("mduisdk", "no MDUI_SDK_HOST: " + e);
        }
        // The host is read once when the instance is made, so a changed meta-data value takes
        // effect only in a new process.
        host = url;
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            AppUtils.init(context);
            // The application context is kept instead of the caller's, so the singleton does not
            // hold on to an activity.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Keeps the parameters and loads the server's config (flags, theme colour, titles) into the preferences. */
    public void init(Activity activity, String appId, String reservedInfo, String appKey) {
        // reservedInfo is saved as CUID and appKey as CHANNEL_ID. apply() updates the in-memory
        // values at once, so the form built by the call() below already carries them.
        prefs().edit().putString(Constants.APP_ID, appId).putString(Constants.CUID, reservedInfo)
                .putString(Constants.CHANNEL_ID, appKey).apply();
        call("init", "", answer -> {
            JSONObject config = ok(answer) ? answer.optJSONObject("data") : null;
            if (config == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs().edit();
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = config.opt(key);
                // Integers are stored as ints so getTagShow and the other getters can read them
                // with getInt. Every other type is stored as its string, for example true becomes
                // "true" and 1.5 becomes "1.5", so a flag that arrives out of int range or as a
                // Long would make getInt throw ClassCastException.
                if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else {
                    editor.putString(key, String.valueOf(value));
                }
            }
            editor.apply();
        });
    }

    public String getParam(String key) {
        // Gives "" for a key that was never saved, but throws ClassCastException for a key that
        // init stored as an int.
        return prefs().getString(key, "");
    }

    public int getTagShow() {
        // Gives 0 until the init config has arrived and been saved.
        return prefs().getInt(ConfigKeys.TAG_SHOW, 0);
    }

    public int getAsoShow() {
        return prefs().getInt(ConfigKeys.ASO_SHOW, 0);
    }

    public int getAppAsoDisplayType() {
        return prefs().getInt(ConfigKeys.ASO_DISPLAY_TYPE, 0);
    }

    /** The task hub: common, sign, WeChat and market tasks. */
    public void openCommonTaskList(Activity activity) {
        activity.startActivity(new Intent(activity, TaskActivity.class).putExtra("showWechatTask", true));
    }

    public void openWeChatTaskSetList(Activity activity) {
        activity.startActivity(new Intent(activity, WechatTaskSetActivity.class));
    }

    public void openWallList(Activity activity) {
        activity.startActivity(new Intent(activity, WallListActivity.class));
    }

    public void openDailySign(Activity activity) {
        activity.startActivity(new Intent(activity, DailySignActivity.class));
    }

    public void openWeChatTasks(Activity activity) {
        activity.startActivity(new Intent(activity, WeChatTaskActivity.class));
    }

    public void onAppExit() {
        context.stopService(new Intent(context, MonitorService.class));
    }

    /** A page of the tasks of a type: 1 common, 2 sign. */
    public void requestTaskList(Activity activity, ListCallback callback, int type, int page, int size) {
        // For example type 1, page 2 and size 20 give "&type=1&page=2&size=20"; the activity
        // argument is not used.
        loadList("list", "&type=" + type + "&page=" + page + "&size=" + size, callback);
    }

    public void requestAppMarketList(Activity activity, ListCallback callback) {
        loadList("aso/list", "", callback);
    }

    public void loadWeChatTasks(Activity activity, ListCallback callback) {
        loadList("wechat/list", "", callback);
    }

    /** Succeeds when the WeChat task is done. */
    public void checkTaskStatus(AdData2 adData, ResultCallback callback) {
        result("wechat/status", adData.getId(), callback);
    }

    public void applyTask(AdData2 adData, ResultCallback callback) {
        result("aso/apply", adData.getId(), callback);
    }

    public void completeTask(AdData2 adData, ResultCallback callback) {
        result("aso/complete", adData.getId(), callback);
    }

    public void cancelTask(AdData2 adData, ResultCallback callback) {
        result("aso/cancel", adData.getId(), callback);
    }

    public void sign(String taskId, ResultCallback callback) {
        result("sign", taskId, callback);
    }

    /** The reward of a finished common task. */
    public void reward(String adId, ResultCallback callback) {
        result("reward", adId, callback);
    }

    public Map<Long, String> getDownloadFileNames() {
        return downloadFileNames;
    }

    public Map<Long, Integer> getDownloadAdIds() {
        return downloadAdIds;
    }

    public Map<Long, Map<String, String>> getDownloadParams() {
        return downloadParams;
    }

    public void removeDownloadTask(int adId) {
        downloadTasks.remove(adId);
    }

    /**
     * Downloads an ad's APK with the system DownloadManager into Downloads/external_files, one
     * download per ad at a time; CompleteReceiver reports and installs it.
     */
    public void download(Context ctx, String url, String name, String adId, String from, String packageName) {
        // adId must be a decimal integer, or parseInt throws NumberFormatException before anything
        // is queued.
        int id = Integer.parseInt(adId);
        if (downloadTasks.containsKey(id)) {
            ToastUtils.show(ctx, "正在下载" + name);
            return;
        }
        // Slashes would create subdirectories, so they become underscores, for example "A/B" is
        // saved as "A_B.apk".
        String fileName = name.replace('/', '_') + ".apk";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "external_files/" + fileName);
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // The maps are filled with the id that enqueue returned, and that is the same id the
        // completion broadcast later carries.
        downloadFileNames.put(downloadId, fileName);
        downloadAdIds.put(downloadId, id);
        Map<String, String> params = new HashMap<>();
        params.put("from", from);
        params.put("packageName", packageName);
        downloadParams.put(downloadId, params);
        downloadTasks.put(id, downloadId);
    }

    String url(String path) {
        // Plain concatenation with no separator, so the MDUI_SDK_HOST meta-data must end with "/"
        // for url("list") to give a proper path.
        return host + path;
    }

    /** The request's form: the app and the user, then the extra parameters. */
    String form(String extra) {
        // Only appid and cuid are URL-encoded, for example "a b" becomes "a%20b"; extra is
        // appended as it is, so it must start with "&" and be encoded already.
        return "appid=" + Uri.encode(getParam(Constants.APP_ID)) + "&cuid=" + Uri.encode(getParam(Constants.CUID)) + extra;
    }

    static List<AdData2> parseList(JSONObject answer) {
        // Copies the result into an ArrayList because Arrays.asList is fixed-size, and callers may
        // need to add or remove items.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(answer.optJSONArray("data").toString(), AdData2[].class)));
    }

    private static boolean ok(JSONObject answer) {
        // A missing code counts as 0, and optInt turns a string "1" into 1, so either form of
        // success passes.
        return answer != null && answer.optInt("code") == 1;
    }

    private static String message(JSONObject answer) {
        // A null answer means the request or the parsing failed and gives the network message;
        // otherwise it returns the server's msg, or "" when msg is absent.
        return answer == null ? "网络异常,请稍后再试" : answer.optString("msg");
    }

    private void loadList(String path, String extra, final ListCallback callback) {
        call(path, extra, answer -> {
            if (ok(answer)) {
                callback.onSuccess(parseList(answer));
            } else {
                callback.onFailure(message(answer));
            }
        });
    }

    private void result(String path, String id, final ResultCallback callback) {
        call(path, "&id=" + id, answer -> {
            if (ok(answer)) {
                // On success the callback gets the server's msg text, which can be "".
                callback.onSuccess(message(answer));
            } else {
                callback.onFailure(message(answer));
            }
        });
    }

    private void call(final String path, String extra, final Reply reply) {
        // The form is built on the caller's thread before the work is queued, so it carries the
        // parameters saved at the moment of the call.
        final String form = form(extra);
        TaskExecutor.execute(() -> {
            JSONObject answer = null;
            try {
                // Any exception, whether a network error or a body that is not JSON, leaves answer
                // null, and that null sends every caller down its failure path.
                answer = new JSONObject(AppUtils.post(url(path), form));
            } catch (Exception e) {
                AppUtils.log("mduisdk", path + " failed: " + e);
            }
            final JSONObject result = answer;
            // The reply is posted to the main thread exactly once per call, so callbacks can touch
            // views directly.
            mainHandler.post(() -> reply.onReply(result));
        });
    }
}
