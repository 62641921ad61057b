/*
 * Follows each kind of task from its list to its detail screen: a wall task's apk download, the
 * completion broadcast, the report and the install intent; a failed download; a sign task gated by
 * its date; a WeChat task that copies text and opens WeChat; and a game page with its signed
 * default address. Each screen is built from the intent the previous screen started, via
 * MdUiSupport.next. The helpers downloads, clip and loaded read Robolectric's DownloadManager, the
 * clipboard and the WebView's last URL.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = MdUiSupport.freshStart();
    }

    @Test
    public void aTaskDownloadsItsApkWhichTheReceiverReportsAndInstalls() {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openWallList(host);
        WallListActivity list = MdUiSupport.next(host, WallListActivity.class);
        Await.until("the tasks", () -> list.adapter.getItemCount() == 5);
        // clickRow binds row 0 into a new holder and clicks it, which starts the detail screen of
        // the first wall task, id 101.
        MdUiSupport.clickRow(list.adapter, 0);
        WallListDetailActivity detail = MdUiSupport.next(list, WallListDetailActivity.class);
        assertEquals("立即下载", detail.actionButton.getText().toString());
        detail.actionButton.performClick();

        AdManager manager = AdManager.getInstance(host);
        // One download is queued, so the first key is its DownloadManager id; getDownloadAdIds
        // maps it to ad 101 and getDownloadParams to its source, "wall".
        long id = manager.getDownloadAdIds().keySet().iterator().next();
        assertEquals(101, (int) manager.getDownloadAdIds().get(id));
        assertEquals("wall", manager.getDownloadParams().get(id).get("from"));
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals("http://127.0.0.1:18080/files/sample.apk", shadowOf(request).getUri().toString());
        // The apk is saved under the external Downloads folder that freshStart sets up, named
        // after the task's app.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/external_files/示例阅读.apk"));

        // The request is marked successful before the broadcast so that the receiver's status
        // query sees success; the wait is on PendingTaskHolder, where the report's answer is
        // stored.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Await.until("the report", () -> PendingTaskHolder.get() != null);
        // The report body ends with the ad id, status 1, the source and the package, in that
        // order.
        assertTrue(server.received("/mdui/report").get(0).body.endsWith("&id=101&status=1&from=wall&package=com.standin.reader"));
        // The install intent carries the package-archive MIME type and a content URI under the
        // FileProvider authority pointing at the apk.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.xyfanliapp.mduifileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/示例阅读.apk"));
    }

    @Test
    public void aFailedDownloadIsNeitherReportedNorInstalledAndMayStartAgain() {
        Activity host = MdUiSupport.registered();
        AdManager manager = AdManager.getInstance(host);
        // The second identical call is ignored while the first download runs, so one request is
        // queued and the toast names the app.
        manager.download(host, "http://127.0.0.1:18080/files/sample.apk", "示例天气", "102", "wall", "com.standin.weather");
        manager.download(host, "http://127.0.0.1:18080/files/sample.apk", "示例天气", "102", "wall", "com.standin.weather");
        assertEquals("one download an ad at a time", 1, downloads().getRequestCount());
        assertEquals("正在下载示例天气", ShadowToast.getTextOfLatestToast());
        long id = manager.getDownloadAdIds().keySet().iterator().next();
        // A failed status makes the receiver skip both the report and the install; idle() runs the
        // broadcast first. The same download can then be queued again, giving two requests.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        manager.download(host, "http://127.0.0.1:18080/files/sample.apk", "示例天气", "102", "wall", "com.standin.weather");
        assertEquals(2, downloads().getRequestCount());
        assertTrue(server.received("/mdui/report").isEmpty());
    }

    @Test
    public void aSignTaskActsOnlyOnItsDate() {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openDailySign(host);
        DailySignActivity sign = MdUiSupport.next(host, DailySignActivity.class);
        Await.until("the sign tasks", () -> sign.adapter.getItemCount() == 3);
        // The sign list asks /mdui/list with type 2, page 1 and size 30.
        assertTrue(server.received("/mdui/list").get(0).body.endsWith("&type=2&page=1&size=30"));
        MdUiSupport.clickRow(sign.adapter, 0);
        // Row 0's date is not today: its button shows the not-yet text, is not clickable, and a
        // click queues no download.
        WallListDetailActivity yesterday = MdUiSupport.next(sign, WallListDetailActivity.class);
        assertEquals("任务时间还没到喔", yesterday.actionButton.getText().toString());
        assertFalse(yesterday.actionButton.isClickable());
        yesterday.actionButton.performClick();
        assertEquals(0, downloads().getRequestCount());

        // With the task's app installed, today's row offers to continue, and its button launches
        // that app.
        MdUiSupport.install("com.standin.news");
        MdUiSupport.clickRow(sign.adapter, 1);
        WallListDetailActivity today = MdUiSupport.next(sign, WallListDetailActivity.class);
        assertEquals("继续体验", today.actionButton.getText().toString());
        today.actionButton.performClick();
        assertEquals("com.standin.news", shadowOf(today).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aWeChatTaskCopiesAndOpensWeChatAndShowsItsStatusOnEachResume() {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openWeChatTasks(host);
        WeChatTaskActivity list = MdUiSupport.next(host, WeChatTaskActivity.class);
        Await.until("the WeChat tasks", () -> list.adapter.getItemCount() == 2);
        MdUiSupport.clickRow(list.adapter, 0);
        ActivityController<WeChatTaskDetailActivity> controller = Robolectric.buildActivity(
                WeChatTaskDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        WeChatTaskDetailActivity detail = controller.get();
        // The detail screen checks the task's status when it opens and shows the finished dialog.
        assertEquals("任务已完成，获得30金币", MdUiSupport.dialogMessage());

        // Each copy button puts its text on the clipboard and then tries to open WeChat; without
        // the com.tencent.mm package only a toast appears, and with it the WeChat launcher
        // activity starts.
        detail.findViewById(R.id.copy_no_pn_ym).performClick();
        assertEquals("示例生活", clip());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        MdUiSupport.install("com.tencent.mm");
        detail.findViewById(R.id.copy_an_pn_ym).performClick();
        assertEquals("领取福利", clip());
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The status is checked on each resume, so pausing and resuming makes the server see a
        // second /mdui/wechat/status.
        controller.pause().resume();
        Await.until("the second check", () -> server.received("/mdui/wechat/status").size() == 2);
    }

    @Test
    public void aGameTaskOpensItsPageWhoseBarOpensTheGame() throws Exception {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openWallList(host);
        WallListActivity list = MdUiSupport.next(host, WallListActivity.class);
        Await.until("the tasks", () -> list.adapter.getItemCount() == 5);
        MdUiSupport.install("com.standin.game");
        MdUiSupport.clickRow(list.adapter, 2);
        CplWebViewActivity page = MdUiSupport.next(list, CplWebViewActivity.class);
        // The page loads the server's cpl URL with the task id and package; its bottom bar
        // launches the installed game.
        assertEquals("http://127.0.0.1:18080/mdui/cpl?id=103&packagename=com.standin.game", loaded(page));
        page.findViewById(R.id.bottom_ll).performClick();
        assertEquals("com.standin.game", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());

        // without an address: the default page, signed with the app key
        String url = loaded(Robolectric.buildActivity(CplWebViewActivity.class).setup().get());
        String signed = url.substring(url.indexOf('?') + 1, url.indexOf("&keycode="));
        assertTrue(signed, signed.startsWith("t=2&cid=app1&cuid=u"));
        byte[] digest = MessageDigest.getInstance("MD5").digest((signed + "key1").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), url.substring(url.indexOf("&keycode=") + 9));
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
