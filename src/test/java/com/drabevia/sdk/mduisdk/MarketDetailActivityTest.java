/*
 * Drives MarketDetailActivity, the screen of a market (aso) task, in four tests: from applying to
 * completion, giving up, the case where the market app is missing, and a table of formatTime
 * cases. Each test starts from MdUiSupport.freshStart and a registered host and takes the first
 * task from requestAppMarketList. The checks read the server's recorded requests, toasts, dialogs
 * and started intents. The helper applied is the shared prefix that installs the market package
 * and applies the task, leaving copy enabled and apply disabled.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drabevia.sdk.mduisdk.model.AdData2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.stream.Collectors;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class MarketDetailActivityTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = MdUiSupport.freshStart();
    }

    /**
     * Passes the task as the "data" extra; setup() creates, starts and resumes the screen as the
     * system would.
     */
    private MarketDetailActivity open(AdData2 task) {
        return Robolectric.buildActivity(MarketDetailActivity.class,
                new Intent(app, MarketDetailActivity.class).putExtra("data", task)).setup().get();
    }

    /**
     * With the market package installed, tapping countButton applies the task; copyButton stays
     * disabled until the apply answer arrives, so the wait is on it becoming enabled.
     */
    private MarketDetailActivity applied(Activity host) {
        MdUiSupport.install("com.standin.market");
        MarketDetailActivity screen = open(MdUiSupport.marketTasks(host).get(0));
        assertFalse(screen.copyButton.isEnabled());
        screen.countButton.performClick();
        Await.until("the task applied", () -> screen.copyButton.isEnabled());
        assertEquals("任务申请成功", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.countButton.isEnabled());
        assertEquals(View.VISIBLE, screen.giveUpText.getVisibility());
        return screen;
    }

    @Test
    public void theMarketTaskRunsFromApplyingToCompletion() {
        Activity host = MdUiSupport.registered();
        // The overlay permission is granted here; the test later expects screen.floatView to be
        // set.
        ShadowSettings.setCanDrawOverlays(true);
        MarketDetailActivity screen = applied(host);
        // Copying puts the task's keyword on the clipboard and shows a dialog with the expected
        // ranking; confirming it opens a market search for that keyword inside the market package
        // and starts MonitorService.
        screen.copyButton.performClick();
        assertEquals("示例记账", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(MdUiSupport.dialogMessage().contains("排名第5左右"));
        ShadowDialog.getLatestDialog().findViewById(R.id.mdui_confirm).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://search?q=示例记账", search.getData().toString());
        assertEquals("com.standin.market", search.getPackage());
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(screen.floatView);

        // the user installs the task's app from the market and keeps it in front for the task's 10 seconds
        MdUiSupport.install("com.standin.ledger");
        // A foreground event for the task's app, just before now, is what the monitoring reads;
        // idling the main looper and then advancing it five seconds lets the delayed checks run
        // until the completion dialog shows.
        shadowOf((UsageStatsManager) screen.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.standin.ledger", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("任务完成，获得80金币", MdUiSupport.dialogMessage());
        // Reports arrive asynchronously, so the test waits for all five and sorts their status
        // values before comparing, since arrival order is not fixed.
        Await.until("the reports", () -> server.received("/mdui/report").size() == 5);
        assertEquals("[2, 4, 5, 6, 7]", server.received("/mdui/report").stream().map(r -> r.param("status")).sorted()
                .collect(Collectors.toList()).toString());
        // The answer to the report is stored in PendingTaskHolder; for a market task its type is
        // aso.
        Await.until("the task's record", () -> PendingTaskHolder.get() != null);
        assertEquals("aso", PendingTaskHolder.get().getType());
        ShadowDialog.getLatestDialog().findViewById(R.id.mdui_confirm).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void givingTheTaskUpCancelsItAndClosesTheScreen() {
        MarketDetailActivity screen = applied(MdUiSupport.registered());
        // Giving up sends the task id, 301, to /mdui/aso/cancel and finishes the screen after the
        // cancel toast.
        screen.giveUpText.performClick();
        Await.until("the screen closed", screen::isFinishing);
        assertEquals("任务已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("301", server.received("/mdui/aso/cancel").get(0).param("id"));
    }

    @Test
    public void withoutTheMarketAppTheTaskOffersToDownloadIt() {
        Activity host = MdUiSupport.registered();
        // No market package is installed here, so applying offers to download the market app
        // instead of calling /mdui/aso/apply.
        MarketDetailActivity screen = open(MdUiSupport.marketTasks(host).get(0));
        screen.countButton.performClick();
        assertTrue(MdUiSupport.dialogMessage().endsWith("是否下载应用市场"));
        ShadowDialog.getLatestDialog().findViewById(R.id.mdui_confirm).performClick();
        assertEquals("正在下载示例市场", ShadowToast.getTextOfLatestToast());
        AdManager manager = AdManager.getInstance(host);
        // Only one download is queued, so the first key is its DownloadManager id; its params
        // record the source "market" and the market package, and the request points at the
        // server's sample apk.
        long id = manager.getDownloadAdIds().keySet().iterator().next();
        assertEquals("market", manager.getDownloadParams().get(id).get("from"));
        assertEquals("com.standin.market", manager.getDownloadParams().get(id).get("packageName"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://127.0.0.1:18080/files/sample.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        assertTrue(server.received("/mdui/aso/apply").isEmpty());
    }

    @Test
    public void formatTimeShowsMinutesAndSecondsAndHoursFromAnHourOn() {
        // Each pair is seconds and expected text: under an hour mm:ss, e.g. 75 gives 01:15; from
        // 3600 on hh:mm:ss, e.g. 3725 = 1 h + 2 min + 5 s gives 01:02:05. The input also serves as
        // the assertion message.
        String[][] cases = {{"0", "00:00"}, {"5", "00:05"}, {"59", "00:59"}, {"75", "01:15"}, {"600", "10:00"},
                {"3599", "59:59"}, {"3600", "01:00:00"}, {"3725", "01:02:05"}, {"4209", "01:10:09"}, {"36000", "10:00:00"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], MarketDetailActivity.formatTime(Integer.parseInt(c[0])));
        }
    }
}
