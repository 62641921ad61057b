/*
 * Tests two SDK rules: PlayLimiter.checkPlayLimit, which counts one play per call in preferences
 * and answers whether that play needs an ad, and HttpManager's callback order and error codes for
 * a missing network and an empty reply. Preferences are cleared by freshStart, so counts start at
 * zero.
 */
package com.cmcm.cmgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cmcm.cmgame.http.HttpManager;
import com.cmcm.cmgame.http.callback.HttpCallback;
import com.cmcm.cmgame.util.PlayLimiter;
import com.cmcm.cmgame.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void playLimiterAsksForAnAdOnceAfterTheFreePlaysThenEveryThirdPlayOfTheDay() throws Exception {
        CmGameSupport.freshStart();
        List<Boolean> answers = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // With 2 free plays and a limit of 2, eight plays of game a give the sequence asserted
            // below.
            answers.add(PlayLimiter.checkPlayLimit("a", 2, 2));
        }
        // 2 free plays, the first one over the limit, then the daily counter: 0, 1 free, 2 asks and restarts
        assertEquals("[false, false, true, false, false, true, false, false]", answers.toString());
        // free plays count per game; the daily counter is shared
        assertEquals(false, PlayLimiter.checkPlayLimit("b", 1, 2));
        // After b's one free play, its next two plays both ask for an ad, counted on the daily
        // counter game a has already moved.
        assertEquals(true, PlayLimiter.checkPlayLimit("b", 1, 2));
        assertEquals(true, PlayLimiter.checkPlayLimit("b", 1, 2));
        // the next day the daily counter starts again
        PrefsUtils.putLong("key_last_play_game_", System.currentTimeMillis() - 86400000L);
        answers.clear();
        for (int i = 0; i < 4; i++) {
            answers.add(PlayLimiter.checkPlayLimit("a", 2, 2));
        }
        assertEquals("[false, false, false, true]", answers.toString());
    }

    /**
     * Posts through HttpManager and records the callbacks in order in a synchronized list, as they
     * may come from another thread; the list is returned at once and may still be filling.
     */
    private static List<String> post(String url, boolean withCommonParams) {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        HttpManager.INSTANCE.createRequest(withCommonParams).url(url).execute(new HttpCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onFailure(int code, Exception e) {
                calls.add("failure " + code);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onSuccess(String body, boolean fromCache, Function0<Unit> store, Function0<String> cacheKey,
                    boolean needCache) {
                calls.add("success");
            }
        });
        return calls;
    }

    @Test
    public void httpManagerFailsWith101WithoutNetworkAnd104OnAnEmptyBodyAndAlwaysFinishes() throws Exception {
        StandInServer server = CmGameSupport.freshStart();
        CmGameSupport.register(StandInServer.baseUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the request fails with -101 before anything is sent, and the
        // callbacks have already run when post returns.
        assertEquals("[start, failure -101, finish]", post(StandInServer.baseUrl() + "/cmgame/token/user", true).toString());
        assertEquals(0, server.received("/cmgame/token/user").size());

        // Restoring the saved network info lets the next requests go out.
        shadowOf(cm).setActiveNetworkInfo(network);
        File empty = new File(StandInServer.FILES, "empty.json");
        Files.write(empty.toPath(), new byte[0]);
        List<String> calls = post(StandInServer.baseUrl() + "/files/empty.json", true);
        Await.until("the answer", () -> calls.size() == 3);
        // An empty reply fails with -104, and finish still follows the failure.
        assertEquals("[start, failure -104, finish]", calls.toString());
        // without the common params the body is still JSON
        Files.write(new File(StandInServer.FILES, "plain.json").toPath(), "{}".getBytes());
        List<String> plain = post(StandInServer.baseUrl() + "/files/plain.json", false);
        Await.until("the answer", () -> plain.size() == 3);
        assertEquals("[start, success, finish]", plain.toString());
        // Even with common params off, the sent body is a JSON object holding an empty common
        // block.
        assertEquals("{\"common\":{}}", server.received("/files/plain.json").get(0).body);
    }
}
