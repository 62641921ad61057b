/*
 * Tests of the H5 game screen: startH5Game reports a click and starts H5GameActivity, which shows
 * the game's icon and name and loads its URL in a WebView. The tests drive the page's JavaScript
 * bridge, the home key, lifecycle steps and permission results, and compare the events that listen
 * collects from both host callbacks.
 */
package com.cmcm.cmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.util.GameCoinStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private void listen() {
        CmGameSdk.INSTANCE.setGameClickCallback(new IAppCallback() {
            @Override
            public void gameClickCallback(String gameName, String gameId) {
                events.add("click " + gameName + " " + gameId);
            }

            @Override
            public void gameADRewardVideoCallBack(boolean isRewarded) {
                events.add("reward " + isRewarded);
            }
        });
        CmGameSdk.INSTANCE.setGamePlayTimeCallback((gameId, seconds) -> events.add("time " + gameId + " " + seconds));
    }

    @Test
    public void startH5GameOpensTheGameWithItsIconAndNameAndReportsCoinsAndPlayTime() throws Exception {
        CmGameSupport.freshStart();
        CmGameSupport.registerAndLoad();
        listen();

        CmGameSdk.INSTANCE.startH5Game(CmGameSupport.GAME);
        assertEquals("[click 开心消消乐 xiaoxiaole]", events.toString());
        Intent started = CmGameSupport.startedGame();
        assertEquals(H5GameActivity.class.getName(), started.getComponent().getClassName());
        // The game is started with FLAG_ACTIVITY_NEW_TASK set on its intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<H5GameActivity> controller = Robolectric.buildActivity(H5GameActivity.class, started).setup();
        H5GameActivity activity = controller.get();
        String game = StandInServer.baseUrl() + "/cmgame/h5/";
        // the app's image loader shows the placeholder while the icon loads
        assertNotNull(((ImageView) activity.findViewById(R.id.cmgame_game_icon)).getDrawable());
        assertEquals("开心消消乐", ((TextView) activity.findViewById(R.id.cmgame_game_name)).getText().toString());
        WebView webView = activity.findViewById(R.id.cmgame_web_view);
        assertEquals(game + "game.html?id=xiaoxiaole", shadowOf(webView).getLastLoadedUrl());

        // the page's script hands over the coins won
        ((H5GameActivity.GameJsInterface) shadowOf(webView).getJavascriptInterface("CmGame")).setAddedCoin(30);
        // Coins handed over by the page are kept per game id in GameCoinStore.
        assertEquals(30, GameCoinStore.getAddedCoin(CmGameSupport.GAME));

        // After 42 seconds on the clock, the home-key close-dialogs broadcast makes the screen
        // report 42 seconds of play.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(42));
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Await.until("the home key", () -> events.size() == 2);
        // back in the game for 8 more seconds, then closed
        controller.pause().stop();
        // The 100 seconds spent stopped are not counted: the next report is 8, the time since the
        // resume.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        controller.restart().resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        controller.pause().stop().destroy();
        assertEquals("[click 开心消消乐 xiaoxiaole, time xiaoxiaole 42, time xiaoxiaole 8]", events.toString());
    }

    @Test
    public void afterTheFreePlaysARewardVideoPlaysBeforeTheGameAndAnUnknownIdOpensNothing() throws Exception {
        CmGameSupport.freshStart();
        CmGameSupport.registerAndLoad();
        listen();
        // the ad config allows one play without an ad
        CmGameSdk.INSTANCE.startH5Game(CmGameSupport.GAME);

        // This second start is past the free play, so even with only create() the reward video
        // plays and reports true, and then the game URL is loaded.
        CmGameSdk.INSTANCE.startH5Game(CmGameSupport.GAME);
        Intent started = CmGameSupport.startedGame();
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class, started).create().get();
        WebView webView = activity.findViewById(R.id.cmgame_web_view);
        Await.until("the reward video", () -> events.contains("reward true"));
        assertEquals(StandInServer.baseUrl() + "/cmgame/h5/game.html?id=xiaoxiaole", shadowOf(webView).getLastLoadedUrl());
        assertEquals("[click 开心消消乐 xiaoxiaole, click 开心消消乐 xiaoxiaole, reward true]", events.toString());

        // An unknown id starts no screen and reports no click, so the count stays at three.
        CmGameSdk.INSTANCE.startH5Game("unknown");
        assertNull(CmGameSupport.startedGame());
        assertEquals(3, events.size());
    }

    @Test
    public void refusedPermissionsShowTheSettingsDialog() throws Exception {
        CmGameSupport.freshStart();
        CmGameSupport.registerAndLoad();
        CmGameSdk.INSTANCE.startH5Game(CmGameSupport.GAME);
        Intent started = CmGameSupport.startedGame();
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class, started).setup().get();

        // Setting up the screen asks for permissions, READ_PHONE_STATE first.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Request code 10 with both permissions denied brings up the settings dialog, whose
        // message and positive button text are checked below.
        activity.onRequestPermissionsResult(10, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lacked_imei_permission_tips), shadowOf(dialog).getMessage().toString());
        assertEquals("去设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
