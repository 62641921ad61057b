package com.cmcm.cmgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cmcm.cmgame.ad.GameDataManager;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.remote.GameTokenManager;
import com.cmcm.cmgame.util.AppConfig;
import com.cmcm.cmgame.util.FileUtils;
import com.sdk.cmgamesdk.CmGameImageLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

import standin.StandInServer;
import testsupport.Await;

/** What the game SDK tests share: a fresh SDK state per test (as after a process start), the registration as CmGameModule does it, with the app's image loader. */
public final class CmGameSupport {
    static final String APP_ID = "standin-app";
    static final String GAME = "xiaoxiaole";

    public static StandInServer freshStart() throws Exception {
        for (String field : new String[] {"gameInfo", "classifyInfo", "adConfig"}) {
            setStatic(GameDataManager.class, field, null);
        }
        setStatic(GameTokenManager.class, "lastRequestTime", 0L);
        setStatic(GameTokenManager.class, "retryCount", 0);
        AppConfig.setAppCallback(null);
        AppConfig.setPlayTimeCallback(null);
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        // a new install: the SDK's preferences outlive a test's Application
        RuntimeEnvironment.getApplication().getSharedPreferences("cmgame_sdk", 0).edit().clear().commit();
        ShadowLog.clear();
        StandInServer server = StandInServer.start();
        server.clear();
        return server;
    }

    /** CmGameModule.registerApp's call, with the stand-in server as the app host. */
    static void register(String appHost) {
        CmGameAppInfo info = new CmGameAppInfo();
        info.setAppId(APP_ID);
        info.setAppHost(appHost);
        CmGameAppInfo.TTInfo ttInfo = new CmGameAppInfo.TTInfo();
        ttInfo.setRewardVideoId("reward-video-id");
        ttInfo.setFullVideoId("full-video-id");
        ttInfo.setInterId("inter-id");
        ttInfo.setNative_banner_id("native-banner-id");
        info.setTtInfo(ttInfo);
        Application app = RuntimeEnvironment.getApplication();
        CmGameSdk.INSTANCE.initCmGameSdk(app, info, new CmGameImageLoader(), false);
    }

    /** Registers against the stand-in server and waits for the game list and the ad config. */
    static void registerAndLoad() {
        register(StandInServer.baseUrl());
        Await.until("the catalogue", () -> CmGameSdk.INSTANCE.hasGame(GAME) && GameDataManager.INSTANCE.getAdConfig() != null);
    }

    /** The game screen the SDK started last (the newest comes first; the others, like the permission request, are passed over), or null. */
    static Intent startedGame() {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (found == null && next.getComponent() != null && H5GameActivity.class.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    static File cacheFile(String name) {
        return new File(FileUtils.INSTANCE.getStorageDir(RuntimeEnvironment.getApplication()), name);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
