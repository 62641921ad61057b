/*
 * Singleton entry point that ties together host configuration, server requests, app launches and
 * downloads. init stores appId, appKey and reservedInfo in config, which HttpAdLoader reads for
 * every request. It then asks the server for a WeChat app id and a token. On its first call it
 * also starts a five-second ForegroundMonitorTask and registers for DownloadManager completion
 * broadcasts; onAppExit undoes both. List methods delegate to the loader, with market tasks cached
 * and WeChat tasks filtered by source. Downloads are tracked by id in concurrent maps exposed
 * through getters, and onDownloadComplete consumes those maps to notify the listener, report and
 * start the installer.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.RuntimeState;
import com.drabevia.sdk.mdsdk.utils.AppHelper;
import com.drabevia.sdk.mdsdk.utils.Logger;
import com.drabevia.sdk.mdsdk.utils.Prefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 入口: 配置, 任务列表, 应用任务 (打开或下载), 应用市场搜索任务, 小程序任务和前台时长监听
 */
public class AdManager {
  private static final String TAG = "mdsdk";
  /**
   * classify value that getSignListAsync sends with its paged list request.
   */
  private static final int SIGN_CLASSIFY = 1;
  public static boolean isTestMode;
  public static final String sdkVersion = "1.0.0";
  private static AdManager instance;
  private final Context context;
  private final HttpAdLoader loader;
  private final Map<String, String> config = new HashMap<>();
  /**
   * Package name to task id, written when an installed app is opened for a task.
   */
  private final Map<String, String> appLinkIdMap = new ConcurrentHashMap<>();
  /**
   * Download id to task id; an entry marks a download as one this SDK handles, and
   * onDownloadComplete removes it.
   */
  private final Map<Long, String> downloadAppIds = new ConcurrentHashMap<>();
  /**
   * Download id to app name, which onDownloadComplete removes and logs.
   */
  private final Map<Long, String> downloadNames = new ConcurrentHashMap<>();
  /**
   * Download id to a map whose "from" and "packageName" entries go into the download report.
   */
  private final Map<Long, Map<String, String>> fromMap = new ConcurrentHashMap<>();
  /**
   * Last market task list. It starts empty and is replaced whole, so goMarketDetailActivity can
   * read it from any thread without locking.
   */
  private volatile List<AdData> marketTasks = Collections.emptyList();
  /**
   * Set from the init reply and passed to the WeChat API by openMiniProgram; it is null until init
   * succeeds.
   */
  private volatile String wxAppId;
  private AppDownloadListener appDownloadListener;
  private RewardListener rewardListener;
  /**
   * Non-null between init and onAppExit, so it also shows whether the download receiver is
   * registered.
   */
  private Timer timer;
  /**
   * Passes each completion broadcast's download id to onDownloadComplete; a missing extra gives
   * -1, which is ignored unless some download was recorded under -1.
   */
  private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      onDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
    }
  };

  /**
   * Keeps only the application context, so the singleton holds no activity. It reads MD_SDK_HOST
   * into AdKeys.host before the loader is built, because every URL depends on it.
   */
  private AdManager(Context context) {
    this.context = context.getApplicationContext();
    try {
      AdKeys.host = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
          PackageManager.GET_META_DATA).metaData.getString("MD_SDK_HOST");
    } catch (PackageManager.NameNotFoundException e) {
      Logger.log(TAG, "no MD_SDK_HOST: " + e);
    }
    loader = new HttpAdLoader(this, this.context);
  }

  /**
   * synchronized, so concurrent first calls create a single instance; later calls ignore their
   * context argument.
   */
  public static synchronized AdManager getInstance(Context context) {
    if (instance == null) {
      instance = new AdManager(context);
    }
    return instance;
  }

  /**
   * 保存配置, 向服务器取 token (上报时带上) 和微信 AppID, 开始每 5 秒的前台监听并接收下载完成的广播
   */
  public void init(Activity activity, String appId, String reservedInfo, String appKey) {
    // These are stored before requestInit, which reads them to build the init form.
    config.put(AdKeys.appIdKey, appId);
    config.put(AdKeys.appKeyKey, appKey);
    config.put(AdKeys.reservedInfoKey, reservedInfo);
    loader.requestInit(activity, new CommonCallBack() {
      @Override
      public void onSuccess(String response) {
        // Expects data.wx_appid and data.token in the reply. The token is saved under
        // configPrefKey, where HttpAdLoader reads it for every later list and task request.
        JsonObject data = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("data");
        wxAppId = data.get("wx_appid").getAsString();
        Prefs.putString(context, AdKeys.configPrefKey, "token", data.get("token").getAsString());
      }

      @Override
      public void onFailure(String msg) {
        Logger.log(TAG, "init: " + msg);
      }

      @Override
      public void onFailure() {
        Logger.log(TAG, "init: 网络异常");
      }
    });
    // Repeated init calls start one timer and register the receiver once; after onAppExit, a new
    // init starts both again.
    if (timer == null) {
      timer = new Timer();
      // The task runs first after 5000 ms and then every 5000 ms on the Timer's own thread.
      timer.schedule(new ForegroundMonitorTask(context), 5000, 5000);
      context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
  }

  public String getConfig(String key) {
    return config.get(key);
  }

  public void getSignListAsync(Activity activity, GetAdListListener listener, int page, int step) {
    loader.requestAdListPaged(activity, listener, page, step, SIGN_CLASSIFY);
  }

  public void getAdListAsync(Activity activity, GetAdListListener listener, int page, int step) {
    loader.requestAdListPage(activity, listener, page, step);
  }

  /**
   * 应用市场搜索任务; 列表留作 goMarketDetailActivity 的完整任务
   */
  public void getMarketTaskList(Activity activity, final GetAdListListener listener) {
    loader.requestAdList(activity, new GetAdListListener() {
      @Override
      public void onLoadAdSuccess(List<AdData> list) {
        // Cached before the host sees the list, so a detail request made from inside the callback
        // already finds the full tasks.
        marketTasks = list;
        listener.onLoadAdSuccess(list);
      }

      @Override
      public void onLoadAdFailure() {
        listener.onLoadAdFailure();
      }

      @Override
      public void onAdEmpty() {
        listener.onAdEmpty();
      }
    });
  }

  /**
   * 微信任务中来源为 source 的
   */
  public void getWeChatTaskList(Activity activity, final GetAdListListener listener, final int source) {
    loader.requestRecommendedAds(activity, new GetAdListListener() {
      @Override
      public void onLoadAdSuccess(List<AdData> list) {
        // Keeps tasks whose source string equals source in decimal; for example, source 2 keeps
        // only tasks with source "2". If nothing matches, a successful load is reported as
        // onAdEmpty.
        List<AdData> found = new ArrayList<>();
        for (AdData adData : list) {
          if (String.valueOf(source).equals(adData.getSource())) {
            found.add(adData);
          }
        }
        if (found.isEmpty()) {
          listener.onAdEmpty();
        } else {
          listener.onLoadAdSuccess(found);
        }
      }

      @Override
      public void onLoadAdFailure() {
        listener.onLoadAdFailure();
      }

      @Override
      public void onAdEmpty() {
        listener.onAdEmpty();
      }
    });
  }

  /**
   * 已安装的应用直接打开并开始计时, 否则下载; flag 为签到标记 (签到任务 1)
   */
  public void openOrDownLoadApps(Activity activity, AdData adData, int flag) {
    // Flag 1 is reported as "sign"; any other value is reported as "ad".
    String from = flag == 1 ? "sign" : "ad";
    if (AppHelper.isInstalled(activity, adData.getPackage_name())) {
      appLinkIdMap.put(adData.getPackage_name(), adData.getId());
      DownloadInfo info = new DownloadInfo();
      info.setTitle(adData.getName());
      info.setSubtitle(adData.getPackage_name());
      info.setPackageName(adData.getPackage_name());
      info.setLabel(from);
      // The flag and the required duration are stored in retryCount and startTime. The info is
      // registered as the current timed task before the app is launched.
      info.setRetryCount(flag);
      info.setStartTime(adData.getDuration());
      info.setFinished(true);
      RuntimeState.setCurrent(info);
      AppHelper.launchApp(activity, adData.getPackage_name());
    } else {
      // Not installed: a DownloadTask is run through TaskDispatcher with the task id, source and
      // package name that the completion report later needs.
      DownloadTask task = new DownloadTask(activity, adData.getDownload_link(), adData.getName(),
          (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE), adData.getId(), from, adData.getPackage_name());
      // The task gets a handler bound to the main looper before it runs.
      task.setHandler(new Handler(Looper.getMainLooper()));
      TaskDispatcher.execute(task);
    }
  }

  /**
   * 打开应用市场搜索任务; 桥只带回部分字段, 所以用上次列表里同 id 的完整任务
   */
  public void goMarketDetailActivity(Activity activity, AdData adData) {
    // Linear search by id. With no match, or before any market list has loaded, the object passed
    // in is used as it is.
    for (AdData task : marketTasks) {
      if (task.getId().equals(adData.getId())) {
        adData = task;
        break;
      }
    }
    // AdData is sent as the "data" extra, so it implements Serializable or Parcelable.
    activity.startActivity(new Intent(activity, MarketDetailActivity.class).putExtra("data", adData));
  }

  public void openMiniProgram(Activity activity, AdData adData) {
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = adData.getMiniProgramId();
    req.path = adData.getJumpurl();
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
    // Uses the WeChat app id from init; before init succeeds, wxAppId is null.
    WXAPIFactory.createWXAPI(activity, wxAppId, false).sendReq(req);
  }

  public void applyTask(Activity activity, CommonCallBack callBack, AdData adData) {
    // Applying is a postTask to aso/apply inside the loader; complete and cancel send the same
    // form to their own endpoints.
    loader.submitAd(activity, adData, callBack);
  }

  public void completeTask(Activity activity, CommonCallBack callBack, AdData adData) {
    loader.postTask("aso/complete", adData, callBack);
  }

  public void cancelTask(Activity activity, CommonCallBack callBack, AdData adData) {
    loader.postTask("aso/cancel", adData, callBack);
  }

  /**
   * 请用户开启"查看使用情况"权限: 去开启打开设置页, 然后由 listener 继续
   */
  public void showUsageTipDialog(final Activity activity, final UsageTipDialog.ClickListener listener, String info) {
    final UsageTipDialog dialog = new UsageTipDialog(activity, "开启权限", null, null);
    dialog.setListener(new UsageTipDialog.ClickListener() {
      @Override
      public void onClick() {
        // Order is dismiss, open the usage access settings, then the caller's listener. Because
        // startActivity returns at once, the listener runs before the user comes back from
        // settings.
        dialog.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        listener.onClick();
      }
    });
    dialog.showTip(info, null);
  }

  /**
   * 宿主退出: 停止监听, 不再接收下载广播
   */
  public void onAppExit() {
    // A null timer means monitoring was never started or was already stopped, so there is no
    // receiver to unregister and a second call does nothing.
    if (timer != null) {
      timer.cancel();
      timer = null;
      context.unregisterReceiver(downloadReceiver);
    }
  }

  /**
   * 下载完成: 通知监听, 上报并交给安装程序; 失败时通知下载失败
   */
  private void onDownloadComplete(long downloadId) {
    // Because the entry is removed, each completion is handled at most once, and downloads without
    // an entry are ignored.
    String appId = downloadAppIds.remove(downloadId);
    if (appId == null) {
      return;
    }
    Map<String, String> from = fromMap.remove(downloadId);
    Logger.log(TAG, "下载结束: " + downloadNames.remove(downloadId));
    // DownloadManager gives a null URI when the download did not succeed, and that case is
    // reported as a failure.
    Uri apk = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(downloadId);
    if (apk == null) {
      if (appDownloadListener != null) {
        appDownloadListener.onDownloadFail(appId);
      }
      return;
    }
    if (appDownloadListener != null) {
      appDownloadListener.onDownloadSuccess(appId);
    }
    // The report runs in the background, with the source and package name taken from fromMap.
    TaskDispatcher.execute(new ReportTask(context, appId, AdKeys.reportTypeDownload, from.get("from"), from.get("packageName")));
    // NEW_TASK is needed because the activity is started from the application context, and the
    // read grant lets the installer open the content URI.
    context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
  }

  /**
   * 下载开始时登记 (DownloadTask 随后记下 id 与任务, 名称, 来源的对应)
   */
  public void registerDownload(int downloadId, String appName, String appId) {
    Logger.log(TAG, "下载开始: " + downloadId + " " + appName + " " + appId);
  }

  /**
   * Returns the live map rather than a copy, so callers can record download entries in it.
   */
  public Map<Long, String> getDownloadAppIds() {
    return downloadAppIds;
  }

  public Map<Long, String> getDownloadNames() {
    return downloadNames;
  }

  public Map<Long, Map<String, String>> getFromMap() {
    return fromMap;
  }

  public Map<String, String> getAppLinkIdMap() {
    return appLinkIdMap;
  }

  public void setDownloadListener(AppDownloadListener listener) {
    appDownloadListener = listener;
  }

  public AppDownloadListener getAppDownloadListener() {
    return appDownloadListener;
  }

  public void setRewardListener(RewardListener listener) {
    rewardListener = listener;
  }

  public RewardListener getRewardListener() {
    return rewardListener;
  }
}
