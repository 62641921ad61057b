package com.drabevia.sdk.mdsdk;

import static com.drabevia.sdk.mdsdk.MdSupport.app;
import static com.drabevia.sdk.mdsdk.MdSupport.calls;
import static com.drabevia.sdk.mdsdk.MdSupport.front;
import static com.drabevia.sdk.mdsdk.MdSupport.install;
import static com.drabevia.sdk.mdsdk.MdSupport.register;
import static com.drabevia.sdk.mdsdk.MdSupport.signs;
import static com.drabevia.sdk.mdsdk.MdSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.RuntimeState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MdRoutes;
import standin.StandInServer;
import testsupport.Await;

/**
 * The DeviceDownloads shadow replaces Robolectric's download manager shadow, so download ids start
 * at 1 and size columns can be read with getInt, as the code under test does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MdSupport.DeviceDownloads.class)
public class AdManagerTest {
    private StandInServer server;
    private Activity host;
    /**
     * A copy-on-write list, because SDK threads append recorded callbacks while the test thread
     * reads the list inside Await.until.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // This runs before the activity is built, so the requests counted by calls() and signs()
        // are only this test's own.
        server = MdSupport.freshStart();
        host = Robolectric.buildActivity(Activity.class).setup().get(); // MDModule's activity
    }

    @Test
    public void initKeepsTheConfigStoresTheServersTokenAndRegistersOnce() {
        AdManager manager = register(host, "app1");
        // This is a second init on top of the one register already made; the receiver count below
        // checks that it adds no second download-complete receiver.
        manager.init(host, "app1", "user-app1", "key-app1");
        assertEquals("app1", manager.getConfig(AdKeys.appIdKey));
        // The init request carries the app id, the key and the user id in the appid, appkey and
        // reserved parameters, in that order.
        StandInServer.Request init = calls(server, "sdk/init").get(0);
        assertEquals("app1 key-app1 user-app1", init.param("appid") + " " + init.param("appkey") + " " + init.param("reserved"));
        assertEquals(1, downloadReceivers());
    }

    @Test
    public void theFourListsAnswerTasksEmptyOrFailure() {
        AdManager manager = register(host, "app2");
        MdSupport.ListAnswer sign = new MdSupport.ListAnswer();
        manager.getSignListAsync(host, sign, 1, 10);
        MdSupport.ListAnswer second = new MdSupport.ListAnswer();
        manager.getAdListAsync(host, second, 2, 2);
        MdSupport.ListAnswer past = new MdSupport.ListAnswer();
        manager.getAdListAsync(host, past, 3, 2);
        MdSupport.ListAnswer refused = new MdSupport.ListAnswer();
        manager.getAdListAsync(host, refused, 0, 2);
        MdSupport.ListAnswer weChat = new MdSupport.ListAnswer();
        manager.getWeChatTaskList(host, weChat, 2);
        MdSupport.ListAnswer noSource = new MdSupport.ListAnswer();
        manager.getWeChatTaskList(host, noSource, 3);
        // The market list is fetched to the end here, so its items can be checked below next to
        // the other answers.
        List<AdData> market = MdSupport.marketTasks(manager, host);

        assertEquals("301", sign.await().answer);
        assertEquals("3", sign.list.get(0).getSign_times());
        assertEquals("203", second.await().answer);
        assertEquals("empty", past.await().answer);
        assertEquals("failure", refused.await().answer);
        assertEquals("402", weChat.await().answer);
        assertEquals("gh_6f5e4d3c2b1a", weChat.list.get(0).getMiniProgramId());
        assertEquals("empty", noSource.await().answer);
        assertEquals(1800, market.get(0).getTimeout());
        assertEquals("com.standin.reader.MainActivity", market.get(1).getActivities());
        // Every list request carries the app id as cid and the token the server handed back at
        // init.
        StandInServer.Request request = calls(server, "ads/list").get(0);
        assertEquals("app2 " + token(), request.param("cid") + " " + request.param("token"));
    }

    @Test
    public void anInstalledAppIsOpenedAndTimedAMissingOneIsDownloadedAndInstalled() {
        // With the sample app installed, task 0, whose package is com.standin.sample, is opened
        // rather than downloaded.
        install("com.standin.sample");
        AdManager manager = register(host, "app3");
        manager.setDownloadListener(MdSupport.recorder(AppDownloadListener.class, calls));
        List<AdData> tasks = adList(manager);

        // With 1 as the last argument, the timed task that RuntimeState keeps carries the label
        // "sign" and a retry count of 1, as the next assertion shows.
        manager.openOrDownLoadApps(host, tasks.get(0), 1);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("com.standin.sample", opened.getComponent().getPackageName());
        DownloadInfo timed = RuntimeState.getCurrent();
        assertEquals("com.standin.sample 5 1 sign", timed.getSubtitle() + " " + timed.getStartTime() + " "
                + timed.getRetryCount() + " " + timed.getLabel());
        // The opened package is mapped to its applinkid, 201; the later reward and report requests
        // send that id.
        assertEquals("201", manager.getAppLinkIdMap().get("com.standin.sample"));

        // Task 1's app isn't installed, so it is enqueued on the download manager and the listener
        // hears onDownloadStart for id 202.
        manager.openOrDownLoadApps(host, tasks.get(1), 0);
        Await.until("the download", () -> calls.contains("onDownloadStart 202"));
        // This is the only download enqueued. Thanks to DeviceDownloads its id is at least 1.
        long id = manager.getDownloadAppIds().keySet().iterator().next();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(tasks.get(1).getDownload_link(), request.getUri().toString());
        // 1,000,000 of 2,000,000 bytes makes the 50 percent reported by the next poll; idled moves
        // the looper clock on 100 ms per check until that poll runs.
        request.setTotalSize(2000000);
        request.setBytesSoFar(1000000);
        Await.until("the progress", () -> idled(calls.contains("onProgressUpdate 202 50")));
        request.setBytesSoFar(2000000);
        // A successful status with every byte written gives progress 100 on the next poll.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Await.until("the end", () -> idled(calls.contains("onProgressUpdate 202 100")));
        // The completion broadcast reaches the receiver that init registered. It reports success,
        // starts the package installer on the downloaded file and sends a download report.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        MdSupport.idleFor(0);

        assertEquals("[onDownloadStart 202, onProgressUpdate 202 50, onProgressUpdate 202 100, onDownloadSuccess 202]", calls.toString());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(dm.getUriForDownloadedFile(id), install.getData());
        Await.until("the download report", () -> !calls(server, "ads/monitor").isEmpty());
        // The download report carries applinkid 202, status download, from ad and the task's
        // package.
        assertEquals("[202 download ad com.standin.reader]", signs(server, "ads/monitor", "applinkid status from package").toString());
    }

    @Test
    public void theMonitorRewardsTheOpenedAppOnceItWasInFrontForItsDuration() {
        install("com.standin.sample");
        AdManager manager = register(host, "app4");
        manager.setRewardListener(MdSupport.recorder(RewardListener.class, calls));
        // The open starts the timing, and the monitor thread that register started does the
        // ticking; nothing here ticks by hand.
        manager.openOrDownLoadApps(host, adList(manager).get(0), 0);
        // the monitor looks at the last 5 seconds every 5 seconds: one tick sees this
        front("com.standin.sample", System.currentTimeMillis() + 2500);

        // This wait is in real time, because the reward comes from the monitor's own thread after
        // a tick of up to five seconds.
        Await.until("the reward", () -> !calls.isEmpty());
        assertEquals("[doTaskSuccess com.standin.sample]", calls.toString());
        // The reward is claimed through ads/addrecord with status 1 for the opened app's
        // applinkid.
        assertEquals("[201 1 com.standin.sample]", signs(server, "ads/addrecord", "applinkid status package").toString());
        Await.until("the reports", () -> calls(server, "ads/monitor").size() == 2);
        // The reward is followed by two monitor reports. signs sorts their statuses, so the order
        // in which the threads finish doesn't matter.
        assertEquals("[miniprogram, search]", signs(server, "ads/monitor", "status").toString());
        // the reward answer's thread ends
        Await.until("the report threads", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("mdsdk-task")));
    }

    @Test
    public void theMonitorWarnsWhenTheTaskAppIsLeftAndClaimsEachRewardOnce() throws Exception {
        install("com.standin.sample");
        install("com.standin.weather");
        AdManager manager = register(host, "app5");
        manager.onAppExit(); // the test ticks the monitor itself
        manager.setRewardListener(MdSupport.recorder(RewardListener.class, calls));
        // Built by hand so that each tick runs on the test thread through run(), after onAppExit
        // has stopped the manager's own monitor.
        ForegroundMonitorTask monitor = new ForegroundMonitorTask(app());
        List<AdData> tasks = adList(manager);

        manager.openOrDownLoadApps(host, tasks.get(2), 0);
        // On the first tick with the task's app in front, the monitor records the top activity and
        // toasts the package name.
        tick(monitor, "com.standin.weather");
        assertEquals("com.standin.weather.MainActivity", RuntimeState.topActivity);
        assertEquals("com.standin.weather", ShadowToast.getTextOfLatestToast());
        tick(monitor, "com.standin.weather");
        // A third tick with another app in front brings the switched-away warning. The timed
        // progress stays at 10.0, from the ticks spent in the task's app.
        tick(monitor, "com.other");
        assertEquals(CryptoConfig.getSwitchedAwayMessage(), ShadowToast.getTextOfLatestToast());
        assertEquals(10.0, RuntimeState.getCurrent().getProgress(), 0);

        manager.openOrDownLoadApps(host, tasks.get(0), 0);
        tick(monitor, "com.standin.sample");
        Await.until("the reward", () -> !calls.isEmpty());
        // Opening and ticking the already rewarded app a second time yields doTaskFail with the
        // task-fail message instead of a second reward.
        manager.openOrDownLoadApps(host, tasks.get(0), 0);
        tick(monitor, "com.standin.sample");
        Await.until("the refusal", () -> calls.size() == 2);
        assertEquals("[doTaskSuccess com.standin.sample, doTaskFail " + CryptoConfig.getTaskFailMessage() + "]", calls.toString());
        // By the refusal, five monitor reports have arrived. The first in sorted order is the
        // active report that carries the server's refusal message.
        Await.until("the refusal report", () -> calls(server, "ads/monitor").size() == 5);
        assertEquals("active 该任务奖励已领取", signs(server, "ads/monitor", "status msg").get(0));
    }

    @Test
    public void reportsCarryTheSignFieldsTheTokenAndTheSdkVersion() {
        register(host, "app6");
        // ReportTask.run is called directly, so each report is sent on the test thread before the
        // assertions. The second form's extra int shows up as is_qiandao.
        new ReportTask(app(), "a1", AdKeys.reportTypeActive, "超时", "ad", "com.x").run();
        new ReportTask(app(), "a2", AdKeys.reportTypeSearch, "sign", "com.y", 1).run();

        StandInServer.Request first = calls(server, "ads/monitor").get(0);
        assertEquals("1.0.0 " + token(), first.param("sdkversion") + " " + first.param("token"));
        // signs prints "null" for a field the report didn't carry, for example is_qiandao on the
        // first report and msg on the second.
        assertEquals("[app6 a1 active com.x ad 超时 null, app6 a2 search com.y sign null 1]",
                signs(server, "ads/monitor", "cid applinkid status package from msg is_qiandao").toString());
        // The extra field is JSON that holds the device model, which Robolectric reports as
        // "robolectric".
        assertTrue(MdRoutes.sign(first).get("extra").contains("\"model\":\"robolectric\""));
        // a server that can't be reached is a failure
        AdKeys.host = "http://127.0.0.1:1/md/";
        // The callback form of ReportTask reports a connection that can't be made to its
        // CommonCallBack as onFailure and nothing else.
        new ReportTask(app(), "a3", "1", MdSupport.recorder(CommonCallBack.class, calls), 0, "sign", "com.z").run();
        assertEquals("[onFailure]", calls.toString());
    }

    @Test
    public void aFailedDownloadIsNoLongerPolled() {
        AdManager manager = register(host, "app10");
        manager.setDownloadListener(MdSupport.recorder(AppDownloadListener.class, calls));
        manager.openOrDownLoadApps(host, adList(manager).get(1), 0);
        Await.until("the download", () -> calls.contains("onDownloadStart 202"));
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The failed status is set before any poll has seen progress, so the next poll reads the
        // failure.
        shadowOf(shadowOf(dm).getRequest(manager.getDownloadAppIds().keySet().iterator().next()))
                .setStatus(DownloadManager.STATUS_FAILED);
        // Two seconds of looper time cover two of the one-second progress polls.
        MdSupport.idleFor(2000);
        // Robolectric reports zero when nothing is queued on the main looper, so the progress poll
        // stopped rescheduling itself after it saw the failure.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aDisabledDownloadProviderSendsTheUserToItsSettings() {
        AdManager manager = register(host, "app7");
        manager.setDownloadListener(MdSupport.recorder(AppDownloadListener.class, calls));
        // The download provider is disabled by the user, which the SDK checks before it enqueues
        // anything.
        app().getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // Task 1 isn't installed, so this would download it if the provider were enabled.
        manager.openOrDownLoadApps(host, adList(manager).get(1), 0);

        Await.until("the settings", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // No request is enqueued and no listener call is made; the user only lands on the
        // provider's app details screen.
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aMiniProgramTaskIsLaunchedInWeChatWithTheAppIdFromInit() {
        // Installs the package whose content provider the mini-program launch queries.
        install("com.tencent.mm");
        AdManager manager = register(host, "app8");
        MdSupport.ListAnswer weChat = new MdSupport.ListAnswer();
        manager.getWeChatTaskList(host, weChat, 1);
        // A one-slot holder, so the anonymous cursor can hand the query's selection arguments back
        // to the test.
        String[][] launched = new String[1][];
        // WeChat's provider, which the OpenSDK asks to launch the mini program
        shadowOf(app().getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"),
                new BaseCursor() {
                    @Override
                    public void setQuery(Uri uri, String[] projection, String selection, String[] args, String order) {
                        // Only the selection arguments are kept; the launch passes its parameters
                        // there.
                        launched[0] = args;
                    }

                    @Override
                    public void close() {
                    }
                });
        manager.openMiniProgram(host, weChat.await().list.get(0));
        // The first four arguments are the app id from the init answer, the task's mini program
        // id, its page path and 0.
        assertEquals("[wx5d1c3a9b7e2f4680, gh_0a1b2c3d4e5f, pages/index/index?from=task, 0]",
                Arrays.toString(Arrays.copyOf(launched[0], 4)));
    }

    @Test
    public void exitStopsTheMonitorAndTheDownloadReceiver() throws Exception {
        install("com.standin.sample");
        AdManager manager = register(host, "app9");
        manager.openOrDownLoadApps(host, adList(manager).get(0), 0);
        // Exit unregisters the download-complete receiver and stops the monitor thread.
        manager.onAppExit();
        assertEquals(0, downloadReceivers());
        // This event would be seen by a running monitor's next tick, as in the reward test.
        front("com.standin.sample", System.currentTimeMillis() + 2500);
        // Six seconds of real time are longer than one monitor period, so a monitor still running
        // would have ticked.
        Thread.sleep(6000);
        assertEquals("", RuntimeState.topPackage);
        assertFalse(RuntimeState.getCurrent().getProgress() > 0);
    }

    /** One monitor tick with the app in front. */
    private static void tick(ForegroundMonitorTask monitor, String packageName) throws Exception {
        // The event is stamped 1 ms in the past, so it lies inside the window that the synchronous
        // run() reads.
        front(packageName, System.currentTimeMillis() - 1);
        monitor.run();
        // Runs what the tick posted to the main looper, such as toasts, so the assertions can see
        // it.
        MdSupport.idleFor(0);
    }

    /** Lets the main looper's clock run on a little (the download's progress polls each second). */
    private static boolean idled(boolean done) {
        // Returns the condition unchanged; it only gives the looper's clock 100 ms each time Await
        // checks.
        MdSupport.idleFor(100);
        return done;
    }

    private List<AdData> adList(AdManager manager) {
        MdSupport.ListAnswer answer = new MdSupport.ListAnswer();
        // Page 1 of type 3 gives the three tasks these tests index: the sample app, the
        // downloadable reader app and the weather app.
        manager.getAdListAsync(host, answer, 1, 3);
        return answer.await().list;
    }

    /**
     * Counts the registered receivers that listen for download completion and belong to the SDK
     * package.
     */
    private static int downloadReceivers() {
        int count = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // mdsdk's own; the other task wall declares its receiver in the manifest
            count += wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    && wrapper.broadcastReceiver.getClass().getName().startsWith("com.drabevia.sdk.mdsdk.") ? 1 : 0;
        }
        return count;
    }
}
