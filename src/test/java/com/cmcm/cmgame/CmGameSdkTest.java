/*
 * Tests of game SDK registration and its catalogue: registering loads gameinfo.json and
 * classify.json from the app host, hasGame answers from the loaded list, and each parsed response
 * is written to a cache file that a later registration reads first. A third test checks that the
 * host's click and play-time callbacks fire while a game is played and stop after removal. Every
 * test starts from CmGameSupport.freshStart, so no SDK state carries over between tests.
 */
package com.cmcm.cmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.cmgame.ad.GameDataManager;
import com.cmcm.cmgame.remote.GameInfoTask;
import com.cmcm.cmgame.util.AppConfig;
import com.cmcm.cmgame.util.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class CmGameSdkTest {

    @Test
    public void registerLoadsTheCatalogueFromTheAppHostCachesItAndHasGameAnswersFromIt() throws Exception {
        StandInServer server = CmGameSupport.freshStart();
        assertFalse(CmGameSdk.INSTANCE.hasGame(CmGameSupport.GAME));

        CmGameSupport.registerAndLoad();

        // Registering stores the same application object as both context and application in
        // AppConfig.
        assertSame(RuntimeEnvironment.getApplication(), AppConfig.getContext());
        assertSame(RuntimeEnvironment.getApplication(), AppConfig.getApplication());
        assertEquals(StandInServer.baseUrl(), CmGameSdk.INSTANCE.getCmGameAppInfo().getAppHost());
        assertTrue(CmGameSdk.INSTANCE.hasGame("tiaoyitiao"));
        assertFalse(CmGameSdk.INSTANCE.hasGame("unknown"));
        // Unknown and null ids answer false rather than throwing.
        assertFalse(CmGameSdk.INSTANCE.hasGame(null));
        assertEquals(1, GameDataManager.INSTANCE.getAdConfig().getPlayLimit());
        assertTrue(GameDataManager.INSTANCE.getGameInfo().isFromRemote());
        // The classify tabs load apart from the game list that registerAndLoad waited for, so they
        // need their own wait.
        Await.until("the classify tabs", () -> GameDataManager.INSTANCE.getClassifyInfo() != null);
        assertEquals("热门", GameDataManager.INSTANCE.getClassifyInfo().getTabs().get(0).getName());
        // One request for each file: nothing is fetched twice during registration.
        assertEquals(1, server.received("/cmgame/" + CmGameSupport.APP_ID + "/gameinfo.json").size());
        assertEquals(1, server.received("/cmgame/" + CmGameSupport.APP_ID + "/classify.json").size());
        // each response that parsed is kept for the next start
        Await.until("the cached files", () -> CmGameSupport.cacheFile("cmgamenetinfo.json").exists()
                && CmGameSupport.cacheFile("cmgamenet_classify_info.json").exists()
                && CmGameSupport.cacheFile("cmgamenet_ad_config.json").exists());
        String cached = read("cmgamenetinfo.json");
        // The cached list keeps each game's URL under the server's base URL.
        assertTrue(cached, cached.contains("\"h5_url\":\"" + StandInServer.baseUrl() + "/cmgame/h5/game.html?id=xiaoxiaole\""));
    }

    @Test
    public void theCacheIsReadAtRegisterAndAResponseThatDoesNotParseLeavesIt() throws Exception {
        StandInServer server = CmGameSupport.freshStart();
        String cached = "{\"games\":[{\"game_id\":\"cached\",\"name\":\"缓存游戏\",\"h5_url\":\"http://localhost/g.html\"}]}";
        Files.write(CmGameSupport.cacheFile("cmgamenetinfo.json").toPath(), cached.getBytes(StandardCharsets.UTF_8));

        // a host that answers nothing: only the cache is there
        CmGameSupport.register(StandInServer.baseUrl() + "/offline");
        // The game from the pre-written file is known at once, and isFromRemote false shows the
        // list came from the cache, since the offline host answers nothing.
        assertTrue(CmGameSdk.INSTANCE.hasGame("cached"));
        assertFalse(GameDataManager.INSTANCE.getGameInfo().isFromRemote());

        // Running GameInfoTask on a file that isn't JSON drives the parse-failure path directly.
        TaskRunner.execute(new GameInfoTask(StandInServer.baseUrl() + "/files/sample.apk"));
        Await.until("the parse error", () -> ShadowLog.getLogsForTag("gamesdk_GameData").stream()
                .anyMatch(log -> "parse net data error".equals(log.msg)));
        // The failed parse leaves the cache file byte-for-byte unchanged and the cached game still
        // answered.
        assertEquals(cached, read("cmgamenetinfo.json"));
        assertTrue(CmGameSdk.INSTANCE.hasGame("cached"));
    }

    @Test
    public void callbacksReachTheHostUntilRemovedAndTheVersionIsTheSdks() throws Exception {
        CmGameSupport.freshStart();
        CmGameSupport.registerAndLoad();
        assertEquals("20190617112135", CmGameSdk.INSTANCE.getVersion());
        List<String> events = new ArrayList<>();
        IAppCallback click = new IAppCallback() {
            @Override
            public void gameClickCallback(String gameName, String gameId) {
                events.add("click " + gameId);
            }

            @Override
            public void gameADRewardVideoCallBack(boolean isRewarded) {
            }
        };
        CmGameSdk.INSTANCE.setGameClickCallback(click);
        CmGameSdk.INSTANCE.setGamePlayTimeCallback((gameId, seconds) -> events.add("time " + gameId));

        play();
        // Opening a game reports the click first; closing it reports the play time.
        assertEquals("[click xiaoxiaole, time xiaoxiaole]", events.toString());

        // the host page's onDestroy (SdkPackage.onDestroy)
        CmGameSdk.INSTANCE.removeGameClickCallback();
        // After the click callback is removed and onPageDestroy runs, a second play adds no event,
        // so neither callback is kept.
        CmGameSdk.onPageDestroy();
        play();
        assertEquals(2, events.size());
    }

    /** Opens the game, plays it (after the reward video, if one comes) for a second, and closes it. */
    private static void play() {
        CmGameSdk.INSTANCE.startH5Game(CmGameSupport.GAME);
        // startH5Game only records an intent; Robolectric builds the screen from it, and idling
        // the main looper lets the timed play run.
        ActivityController<H5GameActivity> game = Robolectric.buildActivity(H5GameActivity.class, CmGameSupport.startedGame()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.pause().stop().destroy();
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(CmGameSupport.cacheFile(name).toPath()), StandardCharsets.UTF_8);
    }
}
