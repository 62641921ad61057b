/*
 * Runs a "search a keyword in an app market" task screen. onCreate reads an AdData from the intent
 * extras, fills the views and works out how many seconds remain from the last apply time and the
 * timeout. The count button applies for the task through AdManager. The copy button copies the
 * keyword and opens MarketHelper. MarketHelper's onStartSearch opens the market search and starts
 * three things: a 1-second countdown, a 5-second foreground monitor and, if allowed, a floating
 * overlay. The monitor adds dwell time while the target package is in front and calls completeTask
 * once the required duration is reached. Both loops share one Handler, which onDestroy clears
 * along with the overlay.
 */
package com.drabevia.sdk.mdsdk;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.RuntimeState;
import com.drabevia.sdk.mdsdk.market.ConfirmDialog;
import com.drabevia.sdk.mdsdk.market.MarketHelper;
import com.drabevia.sdk.mdsdk.market.MdTitleBar;
import com.drabevia.sdk.mdsdk.market.TipDialog;
import com.drabevia.sdk.mdsdk.utils.AppHelper;
import com.drabevia.sdk.mdsdk.utils.DeviceInfo;
import com.drabevia.sdk.mdsdk.utils.Logger;
import com.drabevia.sdk.mdsdk.utils.ResourceUtils;
import com.drabevia.sdk.mdsdk.utils.ToastUtils;
import com.drabevia.sdk.mdsdk.view.FloatView;

import java.util.List;

public class MarketDetailActivity extends FragmentActivity {
    private Button countButton, openButton, copyButton;
    private ConfirmDialog marketDialog, giveUpDialog;
    /**
     * Starts from adData.getStatus() in onCreate and is set to 1 after a successful apply. It is
     * only read in onCreate, to decide whether to resume the countdown.
     */
    private int taskStatus = 0;
    private MdTitleBar titleBar;
    AdData adData;
    private Handler handler;
    private TipDialog tipDialog;
    /**
     * Set once the user confirms the market download. After that, the copy button shows a toast
     * instead of offering the market dialog again.
     */
    private boolean downloadStarted;
    private ImageView logoImage;
    private TextView titleText, coinsText, giveUpText, tipKeywordText, keywordText, rankText, taskGuideText, asoGuideText;
    private LinearLayout guideTopLayout, guideBottomLayout;
    /**
     * Seconds left before the task expires. The 1800 default is overwritten in onCreate (timeout
     * minus time since apply) or on apply success (full timeout). The running countdown loop reads
     * this field on every tick, so assigning it while the loop runs takes effect on the next
     * second.
     */
    int countdown = 1800;
    private String keyword, marketName, packageName, searchTip, logoUrl;
    private MarketHelper marketHelper;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
     * example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5 rather than 4.
     */
    private int dpToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 将秒数格式化为 mm:ss 或 hh:mm:ss
    public static String formatTime(int time) {
        int hour;
        int minute;
        int second;
        // Values under 60 always print as 00:ss, padded to two digits when under 10. For example,
        // 7 becomes "00:07" and 45 becomes "00:45".
        if (time < 10) {
            return new StringBuilder().append("00:0").append(time).toString();
        } else if (time < 60) {
            return new StringBuilder().append("00:").append(time).toString();
        } else if (time >= 3600) {
            // Splits off whole hours, then minutes from the remainder. For example, 3725 gives
            // hour 1, remainder 125, minute 2, second 5, printed as "01:02:05". Hours of 10 or
            // more are not padded, so 36000 prints as "10:00:00".
            hour = time / 3600;
            minute = (time - (hour * 3600)) / 60;
            second = (time - (hour * 3600)) - (minute * 60);
            if (hour < 10) {
                if (minute < 10) {
                    if (second < 10) {
                        return new StringBuilder().append("0").append(hour).append(":0").append(minute).append(":0").append(second).toString();
                    }
                    return new StringBuilder().append("0").append(hour).append(":0").append(minute).append(":").append(second).toString();
                } else if (second < 10) {
                    return new StringBuilder().append("0").append(hour).append(":").append(minute).append(":0").append(second).toString();
                } else {
                    return new StringBuilder().append("0").append(hour).append(":").append(minute).append(":").append(second).toString();
                }
            } else if (minute < 10) {
                if (second < 10) {
                    return new StringBuilder().append(hour).append(":0").append(minute).append(":0").append(second).toString();
                }
                return new StringBuilder().append(hour).append(":0").append(minute).append(":").append(second).toString();
            } else if (second < 10) {
                return new StringBuilder().append(hour).append(":").append(minute).append(":0").append(second).toString();
            } else {
                return new StringBuilder().append(hour).append(":").append(minute).append(":").append(second).toString();
            }
        } else {
            // Covers 60 to 3599 seconds. For example, 125 gives minute 2 and second 5, printed as
            // "02:05". Only fields under 10 get a leading zero.
            minute = time / 60;
            second = time - (minute * 60);
            if (minute < 10) {
                if (second < 10) {
                    return new StringBuilder().append("0").append(minute).append(":0").append(second).toString();
                }
                return new StringBuilder().append("0").append(minute).append(":").append(second).toString();
            } else if (second < 10) {
                return new StringBuilder().append(minute).append(":0").append(second).toString();
            } else {
                return new StringBuilder().append(minute).append(":").append(second).toString();
            }
        }
    }

    /**
     * Dwell seconds added up by the monitor in steps of 5. It is never reset in this class.
     */
    private int elapsedSeconds = 0;
    /** The monitor runs once per screen, however often the search is started. */
    private boolean monitorStarted = false;
    /**
     * Set from adData.getDuration() in onCreate. It stays 0 when no AdData arrives, in which case
     * the first qualifying tick already meets the target.
     */
    private int taskDuration; // 任务需要停留的总秒数
    /**
     * Holds the last non-empty foreground package (RuntimeState.topPackage, or getTopPackageName),
     * so a tick that reads an empty value still compares against the previous foreground package.
     */
    private String lastTopPackage = "";

    /**
     * Polls on the shared handler. The first run is immediate, then it reposts itself every 5
     * seconds until the task completes or onDestroy clears the handler. There are two modes. When
     * adData carries an activities string, it uses RuntimeState and counts a tick only if that
     * exact activity is in front. Otherwise it asks getTopPackageName and counts any tick where
     * the target package is in front. For example, a taskDuration of 30 needs 6 counted ticks,
     * about 30 seconds.
     */
    private void startTaskMonitor() {
        if (monitorStarted) return;
        monitorStarted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Picks the mode. A non-empty activities string selects the RuntimeState path;
                // anything else falls back to the usage-stats or running-tasks lookup below.
                if (adData != null && !TextUtils.isEmpty(adData.getActivities())) {
                    String activities = adData.getActivities();
                    // 在这里获取顶部activity的逻辑
                    Logger.log("mdsdk", "top activity: " + RuntimeState.topActivity + " " + "任务activity：" + activities + " 任务时长：" + taskDuration + "当前时长：" + elapsedSeconds);
                    String name = RuntimeState.topPackage;
                    if (!TextUtils.isEmpty(name)) {
                        lastTopPackage = name;
                    }
                    // Nothing is counted or checked unless the remembered foreground package
                    // equals the task's package_name.
                    if (packageName != null && packageName.equals(lastTopPackage)) {
                        // appInstalled gates the install check, so report "6" is sent at most once
                        // while it stays true. setInstalled(1) also tells the copy button and
                        // giveUpDialog that the install happened during this task.
                        if (!appInstalled && adData != null) {
                            boolean isInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getPackage_name());
                            if (isInstalled) {
                                TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "6", adData.getPackage_name()));
                                appInstalled = true;
                                adData.setInstalled(1);
                            }
                        }
                        // Plain string equality with RuntimeState.topActivity. Being inside the
                        // target package but on another activity counts nothing.
                        if (activities.equals(RuntimeState.topActivity)) {
                            elapsedSeconds += 5; // 每5秒钟停留的时间加5秒钟
                        }
                        // Once the dwell target is met, it sends report "7" and asks AdManager to
                        // complete the task. The callbacks post to the UI thread before showing
                        // toasts or the dialog.
                        if (elapsedSeconds >= taskDuration) {
                            TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "7", adData.getPackage_name()));
                            AdManager.getInstance(MarketDetailActivity.this).completeTask(MarketDetailActivity.this, new CommonCallBack() {
                                @Override
                                public void onFailure(String errMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(MarketDetailActivity.this, errMsg);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String response) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(MarketDetailActivity.this, "任务完成");
                                            // tipDialog finishes the activity on either button, so
                                            // a successful completion ends the screen once the
                                            // user dismisses it.
                                            tipDialog.show("");
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {

                                }
                            }, adData);
                            return; // 任务完成，停止监控
                        }
                    }
                } else {
                    // Fallback mode: the foreground package comes from getTopPackageName, which
                    // returns an empty string when nothing came to the front lately; the last
                    // package found is then still in front.
                    String name = getTopPackageName(MarketDetailActivity.this);
                    if (!TextUtils.isEmpty(name)) {
                        lastTopPackage = name;
                    }
                    Log.e("mdsdk", "market top app is " + lastTopPackage);
                    if (packageName != null && packageName.equals(lastTopPackage)) {
                        if (!appInstalled && adData != null) {
                            boolean isInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getPackage_name());
                            if (isInstalled) {
                                appInstalled = true;
                                TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "6", adData.getPackage_name()));
                                adData.setInstalled(1);
                            }
                        }
                        // In this mode, any tick where the target package is in front counts, with
                        // no activity check.
                        elapsedSeconds += 5; // 每5秒钟停留的时间加5秒钟
                        if (elapsedSeconds >= taskDuration) {
                            TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "7", adData.getPackage_name()));
                            AdManager.getInstance(MarketDetailActivity.this).completeTask(MarketDetailActivity.this, new CommonCallBack() {
                                @Override
                                public void onFailure(String errMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(MarketDetailActivity.this, errMsg);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String response) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(MarketDetailActivity.this, "任务完成");
                                            tipDialog.show("");
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {

                                }
                            }, adData);
                            return; // 任务完成，停止监控
                        }
                    }
                }
                // Reached only when the task did not complete on this tick. The early returns
                // above skip this, which is what stops the loop.
                handler.postDelayed(this, 5000);// 检测目标activity,每5秒钟检测一次
            }
        });
    }

    private UsageStatsManager usageStatsManager;

    /**
     * Below API 21, it reads the top activity of the first running task. From API 21, it scans
     * usage events from the last 5 seconds and keeps the package of the last MOVE_TO_FOREGROUND
     * event. If no such event falls in that window, the result is an empty string. The 5-second
     * window matches the monitor's polling period.
     */
    private String getTopPackageName(Context context) {
        String topPackageName = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> processes = manager.getRunningTasks(1);
            if (processes != null && !processes.isEmpty()) {
                topPackageName = processes.get(0).topActivity.getPackageName();
            }
        } else {
            long end = System.currentTimeMillis();
            long begin = end - 5000;
            if (usageStatsManager == null) {
                // The manager is fetched once and cached in the field for later ticks.
                usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            }
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(begin, end);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    topPackageName = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(topPackageName)) {
                return topPackageName;
            }
        }
        return topPackageName;
    }

    private WindowManager windowManager;
    private FloatView floatView;
    private boolean floatShowing = false;

    /**
     * Adds a FloatView directly to the WindowManager so it can stay visible over the market app
     * after this activity goes to the background. Callers check AppHelper.canDrawOverlays first.
     * It is removed only in onDestroy.
     */
    private void showFloatView() {
        // floatShowing makes this a one-shot. It is set before addView, so later onStartSearch
        // calls never add a second overlay.
        if (isFinishing() || floatShowing) {
            return;
        }
        floatShowing = true;
        if (windowManager == null)
            windowManager = (WindowManager) getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, PixelFormat.RGBA_8888);
        // The window type is chosen by API level, and later checks override earlier ones.
        // TYPE_TOAST is the default, TYPE_SYSTEM_ALERT applies below KitKat, TYPE_PHONE from
        // N_MR1, and TYPE_APPLICATION_OVERLAY from O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        params.x = 30;
        params.y = 0;
        //适当调整显示位置

        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        int height = outSize.y;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP|LEFT gravity, y places the view 320dp above the bottom edge. For example, a
        // 1920px-tall screen at density 3 gives 1920 - 960 = 960.
        params.y = height - dpToPx(MarketDetailActivity.this, 320);
        floatView = new FloatView(MarketDetailActivity.this);
        floatView.setParams(params);
        floatView.setIsShowing(true);
        floatView.setData(adData, searchTip);
        // The view is added through the application-context WindowManager, so it does not belong
        // to this activity's window.
        windowManager.addView(floatView, params);
    }

    /**
     * Runs at most once because of countdownStarted. Each tick shows formatTime(countdown),
     * decrements the counter and reposts after 1 second while it is above 0. At 0 it shows the
     * expired text and disables the copy button. For example, starting at 2, the ticks show
     * "00:02" and "00:01", then "00:00" followed by the expired text, and the loop stops. Starting
     * at 0, it shows the expired text at once.
     */
    private void startCountdown() {
        // handler is null once the screen is destroyed (an apply answer can come after that)
        if (countdownStarted || handler == null) return;
        countdownStarted = true;
        countButton.setVisibility(View.VISIBLE);
        giveUpText.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                countButton.setText(formatTime(countdown));
                if (countdown > 0) {
                    countdown--;
                    handler.postDelayed(this, 1000);
                }
                if (countdown == 0) {
                    countButton.setText("任务已过期");
                    copyButton.setEnabled(false);
                }
            }
        });
    }

    private boolean countdownStarted = false;


    //获取StatusBar高度
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name. The result stays 0 when the resource id is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void openMarketSearch(String keyword, String marketPackage) {
        TaskDispatcher.execute(new ReportTask(this, adData.getId(), "5", adData.getPackage_name()));
        try {
            Uri uri = Uri.parse("market://search?q=" + keyword);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            ToastUtils.show(MarketDetailActivity.this, searchTip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyToClipboard(final String label, final String claimCode) {
        // The "copied" toast is shown before the clip is set, so it appears even if setting the
        // clip then fails.
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, claimCode));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(AdKeys.configPrefKey, Context.MODE_PRIVATE);
        // From API 21 the window colours the status bar itself. Older versions get a coloured
        // View, sized by getStatusBarHeight, added over the top of the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#E43C3D"));
        } else {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(Color.parseColor("#E43C3D"));//设置状态栏背景色
            decorView.addView(statusBarView, lp);
        }
        // Layouts and view ids are resolved by name at runtime through ResourceUtils, not through
        // R constants.
        setContentView(ResourceUtils.getIdentifier(MarketDetailActivity.this, "layout", "mdtec_market_detail"));
        // Every path in onStartSearch ends with the same steps: open the search, start the
        // countdown and monitor, show the overlay if allowed, and dismiss the helper. With no
        // usage-access setting on the device, it proceeds at once. With the setting and the
        // permission granted, it also proceeds. Without the permission, it shows the usage tip
        // dialog first, and onClick proceeds from there.
        marketHelper = new MarketHelper(MarketDetailActivity.this, new MarketHelper.MarketHelperListener() {
            @Override
            public void onStartSearch() {
                boolean isUsageSettingOpen = AppHelper.hasUsageStatsSetting(MarketDetailActivity.this);
                if (!isUsageSettingOpen) {
                    openMarketSearch(keyword, adData.getMarketPackage());
                    startCountdown();
                    startTaskMonitor();
                    if (AppHelper.canDrawOverlays(MarketDetailActivity.this)) {
                        showFloatView();
                    }
                    marketHelper.dismiss();
                } else {
                    boolean hasUsagePermission = AppHelper.hasUsageStatsPermission(MarketDetailActivity.this);
                    if (hasUsagePermission) {
                        openMarketSearch(keyword, adData.getMarketPackage());
                        startCountdown();
                        startTaskMonitor();
                        if (AppHelper.canDrawOverlays(MarketDetailActivity.this)) {
                            showFloatView();
                        }
                        marketHelper.dismiss();
                    } else {
                        AdManager.getInstance(MarketDetailActivity.this).showUsageTipDialog(MarketDetailActivity.this, new UsageTipDialog.ClickListener() {
                            @Override
                            public void onClick() {
                                openMarketSearch(keyword, adData.getMarketPackage());
                                startCountdown();
                                startTaskMonitor();
                                if (AppHelper.canDrawOverlays(MarketDetailActivity.this)) {
                                    showFloatView();
                                }
                                marketHelper.dismiss();
                            }
                        }, DeviceInfo.getInfo(MarketDetailActivity.this));
                    }
                }
            }
        });
        keywordText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_keyword"));
        copyButton = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_copy"));
        titleText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "title"));
        coinsText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_coins"));
        giveUpText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_giveup"));
        tipKeywordText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_tip_keyword"));
        openButton = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_open"));
        logoImage = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "iv_logo"));
        rankText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_rank"));
        countButton = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "btn_count"));
        titleBar = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "titlebar"));
        taskGuideText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_task_guide"));
        asoGuideText = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "tv_aso_guide"));
        guideTopLayout = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "ll_guide_top"));
        guideBottomLayout = findViewById(ResourceUtils.getIdentifier(MarketDetailActivity.this, "id", "ll_guide_bottom"));
        // Both buttons finish the activity. This dialog is shown only after completeTask succeeds.
        tipDialog = new TipDialog(MarketDetailActivity.this, null, null, new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        tipDialog.setConfirmText("知道啦");
        titleBar.setTitleText("任务详情");
        // The handler must exist before startCountdown or startTaskMonitor run. The startCountdown
        // call further down in onCreate comes after this line.
        handler = new Handler();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // All task fields below are set only when the extras carry a non-null AdData under "data".
        // Otherwise they keep their defaults.
        if (bundle != null) {
            adData = (AdData) bundle.getSerializable("data");
            if (adData != null) {
                taskDuration = adData.getDuration();
                marketName = adData.getMarketName();
                keyword = adData.getKeyword();
                packageName = adData.getPackage_name();
                // Converted to seconds so it can be subtracted from getLastapplytime().
                long nowTimestamp = System.currentTimeMillis() / 1000;
                long applyTime = adData.getLastapplytime();
                // A non-empty aso_guide hides both guide layouts and shows the HTML guide in their
                // place.
                if (!TextUtils.isEmpty(adData.getAso_guide())) {
                    guideTopLayout.setVisibility(View.GONE);
                    guideBottomLayout.setVisibility(View.GONE);
                    // 设置Html格式文本
                    asoGuideText.setText(Html.fromHtml(adData.getAso_guide()));
                    asoGuideText.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(adData.getTask_guide())) {
                    taskGuideText.setText(Html.fromHtml(adData.getTask_guide()));
                } else {
                    taskGuideText.setText("");
                }
                // Remaining time is the timeout minus the seconds since the last apply. For
                // example, a timeout of 1800 applied 300 seconds ago gives countdown 1500, shown
                // as "25:00". When the elapsed time reaches the timeout, countdown is 0.
                int diff = (int) (nowTimestamp - applyTime);
                int expireTime = adData.getTimeout();
                if (diff < expireTime) {
                    countdown = expireTime - diff;
                    taskStatus = adData.getStatus();
                    // Status 1 resumes an unexpired task that was already applied for. It restarts
                    // the countdown, locks the apply button and unlocks the copy button.
                    if (taskStatus == 1) {
                        startCountdown();
                        countButton.setEnabled(false);
                        copyButton.setEnabled(true);
                    }
                } else {
                    countdown = 0;
                }
                logoUrl = adData.getLogo();
                Glide.with(MarketDetailActivity.this).load(logoUrl).into(logoImage);
                titleText.setText("在" + adData.getMarketName() + "搜索" + adData.getKeyword());
                coinsText.setText(adData.getPrice());
                tipKeywordText.setText(keyword);
                rankText.setText(adData.getRank() + "");
                // Shared text for the toast after opening the search and for the overlay's
                // content.
                searchTip = "搜索关键词“" + adData.getKeyword() + "”,排名在第" + adData.getRank() + "左右,找到图标对应的应用，下载该应用并打开";
                // Shown when the required market app is missing. Confirming records
                // downloadStarted and hands the market's URL and package to a DownloadTask.
                marketDialog = new ConfirmDialog(MarketDetailActivity.this, null, "当前设备需要安装“" + adData.getMarketName() + "”后才能继续下载应用\n是否下载应用市场", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        downloadStarted = true;
                        Toast.makeText(MarketDetailActivity.this, "正在下载" + adData.getMarketName(), Toast.LENGTH_LONG).show();
                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        DownloadTask downloadTask = new DownloadTask(MarketDetailActivity.this, adData.getMarketUrl(), adData.getMarketName(), downloadManager, adData.getId(), "market", adData.getMarketPackage());
                        downloadTask.setHandler(handler);
                        TaskDispatcher.execute(downloadTask);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Shown by the count button when getMarketStatus() is 1. If the target app is
                // already installed and the task has not recorded an install, it only shows a
                // toast. Otherwise it applies and, on success, resets the countdown to the full
                // timeout. In both cases it then offers the market download if the market is
                // missing, and sends report "2".
                giveUpDialog = new ConfirmDialog(MarketDetailActivity.this, null, "你有正在进行的任务,是否放弃", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        boolean isInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getPackage_name());
                        if (isInstalled && adData.getInstalled() == 0) {
                            ToastUtils.show(MarketDetailActivity.this, "系统检测到已经安装了该应用，建议卸载后到应用市场重新安装");
                        } else {
                            AdManager.getInstance(MarketDetailActivity.this).applyTask(MarketDetailActivity.this, new CommonCallBack() {
                                @Override
                                public void onFailure(String errMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String response) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            countdown = adData.getTimeout();
                                            startCountdown();
                                            countButton.setEnabled(false);
                                            giveUpText.setVisibility(View.VISIBLE);
                                            copyButton.setEnabled(true);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                        }
                                    });
                                }
                            }, adData);
                        }
                        boolean isMarketInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getMarketPackage());
                        if (!isMarketInstalled) {
                            marketDialog.show();
                        }
                        TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "2", adData.getPackage_name()));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                marketDialog.setCancelText("取消");
                marketDialog.setConfirmText("确定");

                giveUpDialog.setCancelText("取消");
                giveUpDialog.setConfirmText("确定");
            }
        }
        keywordText.setText("“" + keyword + "”");
        copyButton.setText("点击按钮复制关键词");
        // There are three outcomes. If the target is installed and recorded as installed by this
        // task, it reports "4", copies the keyword and opens the helper. If the target is
        // installed but not recorded, it asks the user to reinstall. If the target is not
        // installed, it goes through the market: it reports, copies and opens the helper when the
        // market exists; otherwise it offers the market download once and shows a toast after
        // that.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getPackage_name());
                if (isInstalled) {
                    if (adData.getInstalled() == 1) {
                        appInstalled = true;
                        TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "4", adData.getPackage_name()));
                        copyToClipboard("keyword", keyword);
                        marketHelper.show(adData.getRank() + "", logoUrl);
                    } else {
                        ToastUtils.show(MarketDetailActivity.this, "系统检测到已经安装了该应用，建议卸载后到应用市场重新安装");
                        return;
                    }
                } else {
                    boolean isMarketInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getMarketPackage());
                    if (isMarketInstalled) {
                        TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "4", adData.getPackage_name()));
                        copyToClipboard("keyword", keyword);
                        // This path starts from a missing target app, so appInstalled is cleared.
                        // The monitor will then check the install again and send report "6" when
                        // it appears.
                        appInstalled = false;
                        marketHelper.show(adData.getRank() + "", logoUrl);
                    } else {
                        if (!downloadStarted) {
                            marketDialog.show();
                        } else {
                            ToastUtils.show(MarketDetailActivity.this, "应用市场没有安装好哟");
                            return;
                        }
                    }
                }
            }
        });
        // Launches the target app only if it is installed. Otherwise the tap does nothing.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInstalled = AppHelper.isInstalled(MarketDetailActivity.this, packageName);
                if (isInstalled) {
                    AppHelper.launchApp(MarketDetailActivity.this, packageName);
                }
            }
        });

        // A market status of 1 routes to giveUpDialog. Any other status runs the same pre-install
        // check and usage-access gating as onStartSearch. It then applies for the task when the
        // market app is present, or offers the market download when it is not.
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adData.getMarketStatus() == 1) {
                    giveUpDialog.show();
                } else {
                    boolean isInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getPackage_name());
                    if (isInstalled && adData.getInstalled() == 0) {
                        ToastUtils.show(MarketDetailActivity.this, "系统检测到已经安装了该应用，建议卸载后到应用市场重新安装");
                    } else {
                        boolean isUsageSettingOpen = AppHelper.hasUsageStatsSetting(MarketDetailActivity.this);
                        if (!isUsageSettingOpen) {
                            boolean isMarketInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getMarketPackage());
                            if (isMarketInstalled) {
                                AdManager.getInstance(MarketDetailActivity.this).applyTask(MarketDetailActivity.this, new CommonCallBack() {
                                    @Override
                                    public void onFailure(String errMsg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On apply success, the counter gets the full
                                                // timeout and the task is marked as status 1
                                                // locally, so later checks in this screen treat it
                                                // as applied.
                                                countdown = adData.getTimeout();
                                                startCountdown();
                                                countButton.setEnabled(false);
                                                adData.setStatus(1);
                                                taskStatus = 1;
                                                giveUpText.setVisibility(View.VISIBLE);
                                                copyButton.setEnabled(true);
                                                Toast.makeText(MarketDetailActivity.this, "任务申请成功", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                            }
                                        });
                                    }
                                }, adData);
                            } else {
                                marketDialog.show();
                            }
                        } else {
                            boolean hasUsagePermission = AppHelper.hasUsageStatsPermission(MarketDetailActivity.this);
                            if (hasUsagePermission) {
                                boolean isMarketInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getMarketPackage());
                                if (isMarketInstalled) {
                                    AdManager.getInstance(MarketDetailActivity.this).applyTask(MarketDetailActivity.this, new CommonCallBack() {
                                        @Override
                                        public void onFailure(String errMsg) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    countdown = adData.getTimeout();
                                                    startCountdown();
                                                    countButton.setEnabled(false);
                                                    adData.setStatus(1);
                                                    taskStatus = 1;
                                                    giveUpText.setVisibility(View.VISIBLE);
                                                    copyButton.setEnabled(true);
                                                    Toast.makeText(MarketDetailActivity.this, "任务申请成功", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                                }
                                            });
                                        }
                                    }, adData);
                                } else {
                                    marketDialog.show();
                                }
                            } else {
                                AdManager.getInstance(MarketDetailActivity.this).showUsageTipDialog(MarketDetailActivity.this, new UsageTipDialog.ClickListener() {
                                    @Override
                                    public void onClick() {
                                        // Dismisses the helper before continuing, because the
                                        // usage tip dialog can be reached while the helper is
                                        // showing.
                                        marketHelper.dismiss();
                                        boolean isMarketInstalled = AppHelper.isInstalled(MarketDetailActivity.this, adData.getMarketPackage());
                                        if (isMarketInstalled) {
                                            AdManager.getInstance(MarketDetailActivity.this).applyTask(MarketDetailActivity.this, new CommonCallBack() {
                                                @Override
                                                public void onFailure(String errMsg) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSuccess(String response) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            countdown = adData.getTimeout();
                                                            startCountdown();
                                                            countButton.setEnabled(false);
                                                            adData.setStatus(1);
                                                            taskStatus = 1;
                                                            giveUpText.setVisibility(View.VISIBLE);
                                                            copyButton.setEnabled(true);
                                                            Toast.makeText(MarketDetailActivity.this, "任务申请成功", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.show(MarketDetailActivity.this, "网络异常,请稍后再试");
                                                        }
                                                    });
                                                }
                                            }, adData);
                                        } else {
                                            marketDialog.show();
                                        }
                                        TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "2", adData.getPackage_name()));
                                    }
                                }, DeviceInfo.getInfo(MarketDetailActivity.this));
                            }
                        }
                    }
                    // Runs for every press that does not go to giveUpDialog, including the
                    // pre-install toast path. The usage-dialog path also sends it again from
                    // onClick.
                    TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "2", adData.getPackage_name()));
                }
            }
        });
        // Sends report "3" and asks AdManager to cancel the task. Only a successful cancel shows a
        // toast and finishes the screen; both failure callbacks do nothing.
        giveUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskDispatcher.execute(new ReportTask(MarketDetailActivity.this, adData.getId(), "3", adData.getPackage_name()));
                AdManager.getInstance(MarketDetailActivity.this).cancelTask(MarketDetailActivity.this, new CommonCallBack() {
                    @Override
                    public void onFailure(String errMsg) {

                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MarketDetailActivity.this, "任务已取消", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }

                }, adData);
            }
        });
    }

    /**
     * Shared by the monitor and the copy button. While it is true, the monitor skips the install
     * check and does not send report "6" again.
     */
    private boolean appInstalled;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every callback stops both the countdown and monitor loops. Clearing the field
        // drops the reference to the handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (floatView != null) {
            floatView.setIsShowing(false);
        }
        floatShowing = false;
        // floatView is non-null only after showFloatView has run. In that case the overlay is
        // removed at once, so it does not outlive the activity.
        if (wm != null && floatView != null) {
            wm.removeViewImmediate(floatView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is created in onCreate, so it is normally present here. Forwarding the resume
        // lets it react when the user returns from the market or from a settings screen.
        if (marketHelper != null) {
            marketHelper.onResume();
        }
    }
}
