/*
 * A TimerTask that, on each run, finds the foreground app and credits time to the current task
 * held in RuntimeState. tick refreshes activity history and then calls monitorForeground.
 * monitorForeground gets the foreground package and compares it with the task package (the current
 * DownloadInfo's subtitle). While they match, it adds windowSeconds to the task's progress. A
 * one-time leave warning is shown if the user switches away after the task is armed. Once progress
 * reaches the task's start time, the task is replaced with an empty one and a status "1" report is
 * sent; its response decides between doTaskSuccess and doTaskFail. The static activity and package
 * fields are shared by every instance.
 */
package com.drabevia.sdk.mdsdk;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

import com.drabevia.sdk.mdsdk.utils.Logger;
import com.drabevia.sdk.mdsdk.utils.ToastUtils;
import com.drabevia.sdk.mdsdk.common.RuntimeState;

/**
 * 前台应用监听任务
 */
public class ForegroundMonitorTask extends TimerTask {
  private ActivityManager activityManager;
  private static String olderActivity = "";
  private static String previousActivity = "";
  private static String topPackage = "";
  private static String previousPackage = "";
  private static String topActivity = "";
  private static String historyActivity = "";
  private static String historyPackage = "";
  private UsageStatsManager usageStatsManager;
  /**
   * Set when the required time is reached and cleared in the same call once the reward report is
   * dispatched.
   */
  private boolean rewardReady = false;
  /**
   * Set once the task app has been credited more than 3 seconds. It is cleared when the user
   * leaves or when the reward is sent.
   */
  private boolean taskArmed;
  private String lastRewardedPackage = "";
  /**
   * Time of the last leave warning. A new warning needs more than 10000 ms to have passed since
   * then.
   */
  private long lastRewardTime;
  /**
   * Used both as the seconds credited per tick and as the look-back window for usage events.
   */
  private int windowSeconds = 5;
  private Context context;
  /**
   * Keeps the last non-empty foreground package, so an empty query result does not clear it.
   */
  private String watchedPackage = "";
  private void monitorForeground(String pkg, String activity, double seconds) {
    String foregroundPackage = getForegroundPackage(context);
    if (!TextUtils.isEmpty(foregroundPackage)) {
      watchedPackage = foregroundPackage;
    }
    DownloadInfo info = RuntimeState.getCurrent();
    Logger.log("mdsdk", "info: " + info.getSubtitle() + "  " + pkg);
    if (info.getSubtitle().equals(watchedPackage)) {
      // Arming is checked before this tick's credit is added. With 5-second ticks, progress is 0
      // on the first matching tick and 5 on the second, so the task is armed on the second.
      if (RuntimeState.getCurrent().getProgress() > 3) {
        taskArmed = true;
      }
    }
    long now = System.currentTimeMillis();

    // The task app was left after the task had started
    if (taskArmed && now - lastRewardTime > 10000) {

      if (!TextUtils.isEmpty(info.getSubtitle())) {
        if (!info.getSubtitle().equals(watchedPackage)) {
          taskArmed = false;
          lastRewardTime = now;
          ToastUtils.show(context, CryptoConfig.getSwitchedAwayMessage());
          Logger.log("mdsdk", CryptoConfig.getSwitchedAwayMessage());
        }
      }
    }
    if (!TextUtils.isEmpty(info.getSubtitle())) {
      if (info.getSubtitle().equals(watchedPackage)) {
        final String appkey = AdManager.getInstance(context).getAppLinkIdMap().get(info.getSubtitle());
        // Example: with a start time of 30 and ticks of 5, progress runs 5, 10, … 30. The sixth
        // matching tick sets rewardReady.
        RuntimeState.getCurrent().setProgress(RuntimeState.getCurrent().getProgress() + seconds);
        Logger.log("mdsdk", "任务包名:" + info.getSubtitle() + " 时长" + RuntimeState.getCurrent().getProgress());
        // The finished flag triggers a single search-type report and is reset to false, so that
        // report is sent only once.
        if (RuntimeState.getCurrent().isFinished()) {
          if (appkey != null) {
            RuntimeState.getCurrent().setFinished(false);
            TaskDispatcher.execute(new ReportTask(context, appkey, AdKeys.reportTypeSearch, info.getLabel(), info.getSubtitle(),
                info.getRetryCount()));
            ToastUtils.show(context, "" + info.getPackageName());
          }
        }
        if (RuntimeState.getCurrent().getStartTime() <= RuntimeState.getCurrent().getProgress()) {
          rewardReady = true;
        }
        if (rewardReady) {
          Logger.log("mdsdk", CryptoConfig.getTaskCompleteMessage());
          rewardReady = false;
          taskArmed = false;
          lastRewardedPackage = info.getSubtitle();
          if (context != null) {
            final RewardListener rewardListener = AdManager.getInstance(context).getRewardListener();
            // Swapping in a DownloadInfo with an empty subtitle stops any further matching and
            // crediting. The local info still points to the old task, so the callback below reads
            // its label and subtitle.
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setTitle(info.getTitle());
            downloadInfo.setSubtitle("");
            RuntimeState.setCurrent(downloadInfo);
            if (!TextUtils.isEmpty(appkey)) {
              TaskDispatcher.execute(new ReportTask(context, appkey, "1", new CommonCallBack() {
                @Override
                public void onSuccess(String response) {
                  if (response != null) {
                    try {
                      JSONObject jsonObject = new JSONObject(response);
                      Logger.log("mdsdk", jsonObject + "");
                      int code = jsonObject.optInt("code");
                      String msg = jsonObject.optString("msg", "");
                      // A response code of 1 means the server accepted the task. Any other code is
                      // reported as an active-type record carrying the server's msg, and
                      // doTaskFail is called.
                      if (code == 1) {
                        TaskDispatcher.execute(new ReportTask(context, appkey, AdKeys.reportTypeMiniProgram, info.getLabel(),
                            info.getSubtitle()));
                        if (rewardListener != null) {
                          rewardListener.doTaskSuccess(lastRewardedPackage);
                        }
                      } else {
                        TaskDispatcher
                            .execute(
                                new ReportTask(context, appkey, AdKeys.reportTypeActive, msg, info.getLabel(), info
                                    .getSubtitle()));
                        if (rewardListener != null) {
                          rewardListener.doTaskFail(CryptoConfig.getTaskFailMessage());
                        }
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                      TaskDispatcher
                          .execute(new ReportTask(context, appkey, AdKeys.reportTypeActive, e.toString() + "", info
                              .getSubtitle()));
                    }
                  }
                }

                @Override
                public void onFailure(String result) {
                }

                @Override
                public void onFailure() {
                  TaskDispatcher
                      .execute(new ReportTask(context, appkey, AdKeys.reportTypeActive, "onFailure", info
                          .getSubtitle()));
                  ToastUtils.show(context, "网络异常，请稍后查看");
                }
              }, info.getRetryCount(), info.getLabel(), info.getSubtitle()));
            }
          }
        } else {
          Logger.log("mdsdk", CryptoConfig.getTaskProgressMessage() + "time: " + RuntimeState.getCurrent().getProgress());
        }
      }
    }
  }

  public ForegroundMonitorTask(Context context) {
    this.context = context;
    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
  }

  private void tick() {
    updateTopActivity();
    monitorForeground(topPackage, previousActivity, windowSeconds);
  }


  /**
   * Below Lollipop, this reads the top running task. From Lollipop on, it scans usage events from
   * the last windowSeconds * 1000 ms (5000 for 5), and the last MOVE_TO_FOREGROUND event wins. It
   * returns an empty string if there is no such event, which includes the case where usage access
   * has not been granted.
   */
  public String getForegroundPackage(Context ctx) {
    String result = "";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> pkgTaskInfos = am.getRunningTasks(1);
      if (pkgTaskInfos != null && !pkgTaskInfos.isEmpty()) {
        ActivityManager.RunningTaskInfo taskInfo = pkgTaskInfos.get(0);
        result = taskInfo.topActivity.getPackageName();
      }
    } else {
      long now = System.currentTimeMillis();
      long startTime = now - windowSeconds * 1000;
      if (usageStatsManager == null) {
        usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
      }
      UsageEvents.Event event = new UsageEvents.Event();
      UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, now);
      while (usageEvents.hasNextEvent()) {
        usageEvents.getNextEvent(event);
        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
          result = event.getPackageName();
          // Also publishes the class of each foreground event, so RuntimeState ends up holding the
          // class from the same event as the returned package.
          RuntimeState.topActivity = event.getClassName();
        }

      }
      if (!TextUtils.isEmpty(result)) {
        RuntimeState.topPackage = result;
        return result;
      }
    }
    return result;
  }


  /**
   * From Lollipop on, this only shifts the stored activity history. Below Lollipop, it reads the
   * top task and publishes it to RuntimeState; get(0) there assumes at least one task is returned.
   */
  public void updateTopActivity() {
    List<ActivityManager.RunningTaskInfo> runningTaskInfoList = new ArrayList<ActivityManager.RunningTaskInfo>();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      previousPackage = topPackage;
      olderActivity = previousActivity;
      previousActivity = topActivity;
    } else {
      runningTaskInfoList = activityManager.getRunningTasks(1);
      ComponentName componentInfo = runningTaskInfoList.get(0).topActivity;
      previousPackage = topPackage;
      topPackage = componentInfo.getPackageName();
      topActivity = componentInfo.getClassName();
      RuntimeState.topPackage = topPackage;
      RuntimeState.topActivity = topActivity;
      olderActivity = previousActivity;
      previousActivity = topActivity;
      Logger.log("mdsdk", "< 5.0 top package:" + topPackage);
      Logger.log("mdsdk", "< 5.0 top activity:" + topActivity);
    }

  }

  @Override
  public void run() {
    tick();
  }
}
