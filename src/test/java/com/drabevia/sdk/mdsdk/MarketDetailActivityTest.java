package com.drabevia.sdk.mdsdk;

import static com.drabevia.sdk.mdsdk.MdSupport.app;
import static com.drabevia.sdk.mdsdk.MdSupport.calls;
import static com.drabevia.sdk.mdsdk.MdSupport.install;
import static com.drabevia.sdk.mdsdk.MdSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.utils.ResourceUtils;
import com.drabevia.sdk.mdsdk.view.FloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import standin.StandInServer;
import testsupport.Await;

/**
 * The DeviceDownloads shadow gives device-like download ids and getInt reads for the market
 * download test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MdSupport.DeviceDownloads.class)
public class MarketDetailActivityTest {
    private StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Resets the SDK singleton and runtime state and clears the server's records before each
        // test.
        server = MdSupport.freshStart();
        host = Robolectric.buildActivity(Activity.class).setup().get(); // MDModule's activity
    }

    @Test
    public void theMarketSearchTaskRunsFromApplyToCompletion() {
        install("com.standin.market");
        AdManager manager = register(host, "mkt1");
        // Loading the market list lets AdManager fill in an item it was handed with only its id.
        MdSupport.marketTasks(manager, host);
        // MDModule hands back only the bridged keys of the item JS got
        AdData fromJs = new AdData();
        fromJs.setId("101");
        manager.goMarketDetailActivity(host, fromJs);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The started intent carries the full item: the timeout of 1800 comes from the stored
        // list, not from the bare item.
        assertEquals(1800, ((AdData) started.getSerializableExtra("data")).getTimeout());
        MarketDetailActivity screen = Robolectric.buildActivity(MarketDetailActivity.class, started).setup().get();
        // the device has the usage access screen, the user has not allowed it yet
        ResolveInfo usageScreen = new ResolveInfo();
        usageScreen.activityInfo = new ActivityInfo();
        usageScreen.activityInfo.packageName = "com.android.settings";
        usageScreen.activityInfo.name = "UsageAccessSettings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageScreen);
        // Usage access is denied, so applying first sends the user to the usage access screen.
        usageAccess(AppOpsManager.MODE_IGNORED);

        view(screen, "btn_count").performClick();
        // The dialog's download button opens the usage access settings while the apply request
        // goes ahead.
        click(ShadowDialog.getLatestDialog(), "tv_download");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        Await.until("the apply", () -> "任务申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view(screen, "btn_count").isEnabled());
        // The countdown begins at 30:00 and may already have ticked once by the time it is read.
        assertTrue(text(screen, "btn_count"), text(screen, "btn_count").startsWith("29:") || text(screen, "btn_count").equals("30:00"));

        // With usage access and overlays allowed, the copy step can start the search and show the
        // floating view.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        view(screen, "tv_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the task's keyword on the clipboard before the helper dialog opens.
        assertEquals("示例应用", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(ShadowDialog.getLatestDialog(), "mdsdk_helper_start");
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://search?q=示例应用 com.standin.market", search.getDataString() + " " + search.getPackage());
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is the floating helper.
        assertTrue(overlays.get(overlays.size() - 1) instanceof FloatView);

        // the user starts the search again, installs the app from the market and keeps it in front
        // for its 10 seconds (it came to the front once)
        view(screen, "tv_copy").performClick();
        click(ShadowDialog.getLatestDialog(), "mdsdk_helper_start");
        install("com.standin.sample");
        MdSupport.front("com.standin.sample", System.currentTimeMillis() - 1);
        // Two five-second idles give the timer the ten seconds the task requires, with the event
        // already in the window.
        MdSupport.idleFor(5000);
        MdSupport.idleFor(5000);
        Await.until("the completion", () -> "任务完成".equals(ShadowToast.getTextOfLatestToast()));
        // The task is completed exactly once, even though the search was started twice.
        assertEquals(1, calls(server, "aso/complete").size());
        Await.until("the reports", () -> MdSupport.signs(server, "aso/monitor", "status").size() == 8);
        // signs sorts the statuses, so this lists the eight aso/monitor reports without depending
        // on the order the threads sent them in.
        assertEquals("[2, 2, 4, 4, 5, 5, 6, 7]", MdSupport.signs(server, "aso/monitor", "status").toString());
        // Confirming the completion dialog finishes the screen.
        click(ShadowDialog.getLatestDialog(), "mdsdk_dialog_confirm");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAppliedTaskResumesItsCountdownFromTheApplyTimeAndCanBeGivenUp() {
        install("com.standin.market");
        AdManager manager = register(host, "mkt2");
        // the user leaves the screen before the answer comes
        ActivityController<MarketDetailActivity> left = Robolectric.buildActivity(MarketDetailActivity.class,
                new Intent(app(), MarketDetailActivity.class).putExtra("data", MdSupport.marketTasks(manager, host).get(0))).setup();
        view(left.get(), "btn_count").performClick();
        // The screen is destroyed before the apply answer arrives; the toast still shows, so the
        // answer is handled without the screen.
        left.destroy();
        Await.until("the apply", () -> "任务申请成功".equals(ShadowToast.getTextOfLatestToast()));
        AdData task = MdSupport.marketTasks(manager, host).get(0);
        // A newly fetched list shows the task as applied, status 1.
        assertEquals(1, task.getStatus());
        // as if it was applied for five minutes ago
        task.setLastapplytime(task.getLastapplytime() - 300);
        MarketDetailActivity resumed = open(task);
        String shown = text(resumed, "btn_count");
        // 30 minutes less 5 leaves 25:00, or 24:59 if a second has passed in between.
        assertTrue(shown, shown.equals("25:00") || shown.equals("24:59"));
        assertFalse(view(resumed, "btn_count").isEnabled());
        assertTrue(view(resumed, "tv_copy").isEnabled());

        // Another 1500 s makes 1800 s since applying, the full 30 minutes, so the countdown has
        // run out.
        task.setLastapplytime(task.getLastapplytime() - 1500);
        MarketDetailActivity expired = open(task);
        // An expired task goes back to the apply label, and the copy button is disabled.
        assertEquals("申请任务", text(expired, "btn_count"));
        assertFalse(view(expired, "tv_copy").isEnabled());

        view(resumed, "tv_giveup").performClick();
        Await.until("the cancel", () -> "任务已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(resumed.isFinishing());
        // The give-up after the apply sends status 3 after the apply's 2.
        assertEquals("[2, 3]", MdSupport.signs(server, "aso/monitor", "status").toString());
        // After cancelling, the task's status in the list is back to 0.
        assertEquals(0, MdSupport.marketTasks(manager, host).get(0).getStatus());
    }

    @Test
    public void theMarketDownloadReportsProgressNotFailure() {
        // The market app isn't installed in this test.
        AdManager manager = register(host, "mkt3");
        List<String> downloads = new java.util.concurrent.CopyOnWriteArrayList<>();
        manager.setDownloadListener(MdSupport.recorder(AppDownloadListener.class, downloads));
        MarketDetailActivity screen = open(MdSupport.marketTasks(manager, host).get(0));
        // the market is missing: applying offers to download it
        view(screen, "btn_count").performClick();
        // Confirming the dialog downloads the market app under the task's id, 101.
        click(ShadowDialog.getLatestDialog(), "mdsdk_dialog_confirm");

        Await.until("the download", () -> downloads.contains("onDownloadStart 101"));
        long id = manager.getDownloadAppIds().keySet().iterator().next();
        // The download is tagged as coming from the market task.
        assertEquals("market", manager.getFromMap().get(id).get("from"));
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(dm).getRequest(id)).setTotalSize(2000000);
        // 500,000 of 2,000,000 bytes makes 25 percent at the next poll.
        shadowOf(shadowOf(dm).getRequest(id)).setBytesSoFar(500000);
        Await.until("the progress", () -> {
            MdSupport.idleFor(100);
            return downloads.size() > 1;
        });
        // Only the start and the progress are reported, with no failure callback.
        assertEquals("[onDownloadStart 101, onProgressUpdate 101 25]", downloads.toString());
    }

    @Test
    public void formatTimeGivesMinutesAndSecondsOrHoursAndPadsEachFieldUnderTen() {
        // Each pair is seconds=expected. For example, 125 s is 2 min 5 s, giving 02:05, and 3725 s
        // is 1 h 2 min 5 s, giving 01:02:05; values under 3600 show mm:ss.
        String cases = "7=00:07 45=00:45 125=02:05 570=09:30 609=10:09 3599=59:59 3725=01:02:05 3790=01:03:10 "
                + "7800=02:10:00 35950=09:59:10 36005=10:00:05 36015=10:00:15 36605=10:10:05 39915=11:05:15";
        for (String pair : cases.split(" ")) {
            // The pair itself is the failure message, so a broken case names its own input.
            assertEquals(pair, pair.substring(pair.indexOf('=') + 1),
                    MarketDetailActivity.formatTime(Integer.parseInt(pair.substring(0, pair.indexOf('=')))));
        }
    }

    private static MarketDetailActivity open(AdData task) {
        Intent intent = new Intent(app(), MarketDetailActivity.class).putExtra("data", task);
        MarketDetailActivity screen = Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
        // Runs the work that the screen's setup posted to the main looper, such as its first
        // countdown text.
        MdSupport.idleFor(0);
        return screen;
    }

    private static void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage stats op for this app's uid and package, the mode the screen reads to
        // decide whether access is allowed.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    private static View view(Activity screen, String id) {
        // Ids are looked up by resource name at run time.
        return screen.findViewById(ResourceUtils.getIdentifier(screen, "id", id));
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static void click(Dialog dialog, String id) {
        // Dialog views are looked up by name in the dialog's own context.
        dialog.findViewById(ResourceUtils.getIdentifier(dialog.getContext(), "id", id)).performClick();
    }
}
