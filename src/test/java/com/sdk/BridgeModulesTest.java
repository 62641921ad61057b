/*
 * Checks what reaches JS from each module: constants, promises resolved or rejected through
 * Answer, started activities, log lines and view events. Several modules get their state from
 * StandInServer or from a support class's freshStart. Views are changed through updateProperties
 * or receiveCommand. Answers that arrive asynchronously are awaited, and activity starts are read
 * from the Robolectric shadow of the main activity.
 */
package com.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Bridge.array;
import static testsupport.Bridge.map;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.CpuAdView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.fc.tjcpl.sdk.TJActivity;
import com.cmcm.cmgame.CmGameSupport;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.MdUiSupport;
import com.drabevia.sdk.mduisdk.TaskActivity;
import com.drabevia.sdk.mduisdk.WechatTaskSetActivity;
import com.opensource.svgaplayer.SVGAImageView;
import com.sdk.cmgamesdk.CmGameModule;
import com.sdk.mdsdk.MDUIModule;
import com.sdk.platform.PlatformModule;
import com.sdk.tjadsdk.TJAdModule;
import com.sdk.umengsdk.AnalyticsModule;
import com.sdk.umengsdk.UMengModule;
import com.sdk.wxsdk.WechatModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;
import testsupport.Await;
import testsupport.Bridge;
import testsupport.Bridge.Answer;

/** The bridge's own modules and views as JS calls them through SdkPackage. */
@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    private Bridge bridge;

    @Before
    public void setUp() {
        // Each test gets its own Bridge, so events and started activities from one test never
        // reach the next.
        bridge = new Bridge();
    }

    @Test
    public void theChannelComesFromTheManifestThenFromChannelDat() throws Exception {
        PlatformModule platform = bridge.module("PlatformModule");
        assertEquals(false, platform.getConstants().get("PLATFORM_TEST_VERSION"));
        // The first read takes the channel from the manifest meta-data and writes it to
        // channel.dat in the files directory.
        assertEquals("xyfanli", platform.getConstants().get("PLATFORM_CHANNEL"));
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "channel.dat");
        assertEquals("xyfanli", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Once the file exists it takes precedence over the manifest: a different value written
        // there is returned by the next getConstants.
        Files.write(saved.toPath(), "huawei".getBytes("UTF-8"));
        assertEquals("huawei", platform.getConstants().get("PLATFORM_CHANNEL"));
        Answer developMode = new Answer();
        // isDevelopeMode answers before it returns, with false.
        platform.isDevelopeMode(developMode);
        assertEquals(false, developMode.value);
        // a manifest without meta-data and nothing saved: the default
        saved.delete();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app)
                .applicationInfo.metaData = null;
        assertEquals("OFFICIAL", platform.getConstants().get("PLATFORM_CHANNEL"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // an image file that can't be read gives no bitmap
    public void weChatAnswersResolveTheirOwnPromise() {
        WechatModule wechat = bridge.module("WechatModule");
        wechat.registerApp("wxapp");
        Answer login = new Answer();
        wechat.oAuth("state", login);
        Answer pay = new Answer();
        // Both requests are only sent here; nothing is answered until a response comes back
        // through the static onMessage.
        wechat.pay(map("appid", "wxapp", "partnerid", "p", "prepayid", "pre-1", "noncestr", "n", "timestamp", "1",
                "package", "Sign=WXPay", "sign", "s"), pay);
        bridge.takeEvents();
        assertFalse(login.answered() || pay.answered());

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code-1";
        auth.state = "state123";
        // The auth response resolves the login promise with its code and the SENDAUTH command
        // type, and leaves the pay promise pending.
        WechatModule.onMessage(auth);
        Await.until("the login answer", login::answered);
        JavaOnlyMap answer = (JavaOnlyMap) login.value;
        assertEquals("code-1", answer.getString("code"));
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, answer.getInt("type"));
        assertFalse(pay.answered());

        PayResp paid = new PayResp();
        paid.prepayId = "pre-1";
        // A pay response carrying the prepay id resolves the pay promise with that id.
        WechatModule.onMessage(paid);
        Await.until("the pay answer", pay::answered);
        assertEquals("pre-1", ((JavaOnlyMap) pay.value).getString("prepayid"));

        // what can't be sent is refused at once
        Answer badPay = new Answer();
        // A pay map that lacks most fields and has a numeric timestamp is rejected, and so is an
        // image path that can't be read; neither waits for a response.
        wechat.pay(map("appid", "wxapp", "timestamp", 1), badPay);
        Answer badImage = new Answer();
        wechat.shareBmpToWx(0, "/no/such.png", badImage);
        assertTrue(badPay.rejected + " " + badImage.rejected, badPay.rejected != null && badImage.rejected != null);
    }

    @Test
    public void theGameModuleRegistersAnswersHasGameAndReportsAClick() throws Exception {
        // The game support state is reset first; registration then points the module at
        // StandInServer, whose catalogue must load before hasGame answers true.
        CmGameSupport.freshStart();
        CmGameModule game = bridge.module("CmGameModule");
        game.registerApp("standin-app", StandInServer.baseUrl());
        Await.until("the catalogue", () -> Boolean.TRUE.equals(hasGame(game, "saiche")));
        assertEquals(false, hasGame(game, "no-such-game"));
        Answer click = new Answer();
        game.setGameClickCallback(click);
        game.startH5Game("saiche");
        Await.until("the click", click::answered);
        // The click callback answers with a JSON string holding the game's id and name.
        assertEquals("{\"type\":\"game_click\",\"game_id\":\"saiche\",\"game_name\":\"极速赛车\"}", click.value.toString());
        // a React Native callback answers once
        Answer playTime = new Answer();
        game.setGamePlayTimeCallback(playTime);
        game.gamePlayTimeCallback("saiche", 30);
        game.startH5Game("xiaoxiaole");
        game.gamePlayTimeCallback("xiaoxiaole", 40);
        // After two starts and two play-time calls, the answers still hold the first game and the
        // first value, 30.
        assertTrue(click.value.toString().contains("saiche") && playTime.value.toString().contains("30"));
    }

    /**
     * Reads the answer right after the call; it is null if hasGame has not answered yet, which the
     * await above treats as not yet true.
     */
    private static Object hasGame(CmGameModule game, String id) {
        Answer has = new Answer();
        game.hasGame(id, has);
        return has.value;
    }

    @Test
    public void theTaskWallHubsOpenFromJs() throws Exception {
        MdUiSupport.freshStart();
        MDUIModule mdui = bridge.module("MDUIModule");
        // The user id includes System.nanoTime, so each run registers a different user.
        mdui.registerApp("app1", "key1", "u" + System.nanoTime());
        // The config arrives asynchronously; the hubs are opened only once getAsoShow reads 1.
        Await.until("the config", () -> AdManager.getInstance(bridge.main.get()).getAsoShow() == 1);
        mdui.gotoCommonAdList();
        // getNextStartedActivity consumes the intent it returns, so the next check sees only the
        // activity that the following call starts.
        assertEquals(TaskActivity.class.getName(), shadowOf(bridge.main.get()).getNextStartedActivity().getComponent().getClassName());
        mdui.gotoWechatAdList();
        assertEquals(WechatTaskSetActivity.class.getName(),
                shadowOf(bridge.main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void umengStartsWithManualPagesWhichJsReports() {
        UMengModule umeng = bridge.module("UMengModule");
        umeng.registerApp("channel-1", "umeng-key", "push-secret");
        AnalyticsModule analytics = bridge.module("AnalyticsModule");
        analytics.onPageStart("home");
        analytics.onPageEnd("home");
        // UMConfigure logs the wrapper type first, then the init with key, channel and 1.
        assertEquals("[setWraperType react-native 2.0, init umeng-key channel-1 1]", logs("UMConfigure").toString());
        // The first two MobclickAgent lines are skipped; the next four show manual page mode and
        // crash catching being set before the page calls from JS.
        assertEquals("[setPageCollectionMode LEGACY_MANUAL, setCatchUncaughtExceptions true, onPageStart home, onPageEnd home]",
                logs("MobclickAgent").subList(2, 6).toString());
    }

    /**
     * Gathers the messages Robolectric's ShadowLog recorded under one tag, in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void tjOpensTheDownloadScreenOfATask() {
        TJAdModule tj = bridge.module("TJAdModule");
        // openTask starts TJActivity from the main activity and passes the task id and package as
        // extras.
        tj.openTask("t1", "示例应用", "com.standin.sample", StandInServer.baseUrl() + "/files/sample.apk");
        Intent intent = shadowOf(bridge.main.get()).getNextStartedActivity();
        assertEquals(TJActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t1", intent.getStringExtra(TJActivity.EXTRA_TASK_ID));
        assertEquals("com.standin.sample", intent.getStringExtra(TJActivity.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void baiduViewsAreBuiltFromTheirIds() throws Exception {
        // A feed view with only its app id has no child; the CpuAdView is added once a block id is
        // set as well.
        RelativeLayout feed = bridge.view("BDCpuAdView", map("appSid", "bdapp"));
        assertEquals(0, feed.getChildCount());
        bridge.manager("BDCpuAdView").updateProperties(feed, map("blockId", "block-1"));
        assertEquals(1, feed.getChildCount());
        assertTrue(feed.getChildAt(0) instanceof CpuAdView);
        // each feed view waits for its own ids
        assertEquals(0, ((RelativeLayout) bridge.view("BDCpuAdView", map("appSid", "bdapp2"))).getChildCount());

        RelativeLayout banner = bridge.view("BDBannerAdView", map("adId", "banner-1"));
        View first = banner.getChildAt(0);
        assertTrue(first instanceof AdView);
        // Updating with the same ad id keeps the very same AdView; a new id replaces it, leaving
        // one new child.
        bridge.manager("BDBannerAdView").updateProperties(banner, map("adId", "banner-1"));
        assertTrue(first == banner.getChildAt(0));
        bridge.manager("BDBannerAdView").updateProperties(banner, map("adId", "banner-2"));
        assertEquals(1, banner.getChildCount());
        assertFalse(first == banner.getChildAt(0));
    }

    @Test
    public void svgaCommandsDriveThePlayerAndComeBackAsEvents() throws Exception {
        StandInServer.start();
        // The player loads its source URL from StandInServer, plays one loop and does not clear
        // when it stops.
        SVGAImageView player = bridge.view("SVGAPlayer", map("source", map("uri", StandInServer.baseUrl()
                + "/files/sample.apk"), "loops", 1, "clearsAfterStop", false));
        int tag = player.getId();
        Await.until("the animation", player::isAnimating);
        // Two seconds of main-looper time let the single loop end, so the last event is FINISHED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> played = bridge.takeEvents();
        assertEquals("SVGAEVENT [" + tag + ", {\"CALLBACK\":\"FINISHED\"}]", played.get(played.size() - 1));

        // Command 6 with frame 3 and false, then command 5 with no arguments, come back as a STEP
        // event at frame 3 with percentage 0.2 and then a RUNNING false event.
        bridge.manager("SVGAPlayer").receiveCommand(player, 6, array(3, false));
        bridge.manager("SVGAPlayer").receiveCommand(player, 5, array());
        assertEquals(asList("SVGAEVENT [" + tag + ", {\"CALLBACK\":\"STEP\",\"FRAME\":3,\"PERCENTAGE\":0.2}]",
                "SVGAEVENT [" + tag + ", {\"RUNNING\":false}]"), bridge.takeEvents());
    }
}
