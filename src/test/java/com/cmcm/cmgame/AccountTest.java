/*
 * Robolectric tests of the game SDK's account flow against the local test server: a session token
 * comes from /cmgame/token/user, then the channel game token from /cmgame/token/game, which is
 * stored in preferences under "cmcp" with an expiry. Each test resets SDK state with
 * CmGameSupport.freshStart, registers, drives initCmGameAccount or requestGameToken, and inspects
 * the requests the server recorded. Await.until polls because the SDK answers on background
 * threads.
 */
package com.cmcm.cmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.cmgame.remote.GameTokenManager;
import com.cmcm.cmgame.remote.UserAccount;
import com.cmcm.cmgame.util.PrefsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import standin.StandInServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Starts the account flow, blocks until the game token is fresh, and returns the token as
     * stored under the channel key.
     */
    private static String account() {
        CmGameSdk.INSTANCE.initCmGameAccount();
        Await.until("the game token", () -> !GameTokenManager.isExpired());
        return PrefsUtils.getString("cmcp", null);
    }

    @Test
    public void initCmGameAccountGetsASignedSessionTokenThenTheChannelGameToken() throws Exception {
        StandInServer server = CmGameSupport.freshStart();
        CmGameSupport.registerAndLoad();
        String gameToken = account();

        StandInServer.Request session = server.received("/cmgame/token/user").get(0);
        // The first session request has no session yet, so its common block starts with the app id
        // and carries a JSON null token and uid 0.
        assertTrue(session.body, session.body.startsWith("{\"common\":{\"app_id\":\"" + CmGameSupport.APP_ID + "\","));
        JsonObject common = JsonParser.parseString(session.body).getAsJsonObject().getAsJsonObject("common");
        assertTrue(common.get("token").isJsonNull());
        assertEquals("0", common.get("uid").getAsString());
        // The MD5 header must equal the hex digest of the exact body bytes, as md5 below computes
        // it.
        assertEquals(md5(session.body), session.header("X-Md5-Secret"));
        assertEquals(CmGameSupport.APP_ID + ":YOUR_ACCESS_KEY", session.header("X-Access-Key"));
        assertTrue(session.header("Content-Type").startsWith("application/octet-stream"));

        String sessionToken = UserAccount.UserSession.getToken();
        long uid = UserAccount.UserSession.getUserId();
        assertTrue(UserAccount.UserSession.isLogin());
        assertTrue(uid > 0);
        // The game-token request carries the new session token, the one channel and the app id, in
        // exactly this key order.
        assertEquals("{\"token\":\"" + sessionToken + "\",\"channel_id\":[\"cmcp\"],\"app_id\":\"" + CmGameSupport.APP_ID + "\"}",
                server.received("/cmgame/token/game").get(0).body);
        assertTrue(PrefsUtils.getLong("cmcp-expire-time", 0) > System.currentTimeMillis() / 1000);

        // the next call refreshes the same user's session and keeps the game token, which is still fresh
        CmGameSdk.INSTANCE.initCmGameAccount();
        // The wait is on a changed session token, not on the game token, which is still fresh and
        // would end the wait at once.
        Await.until("the refreshed session", () -> !sessionToken.equals(UserAccount.UserSession.getToken()));
        JsonObject again = JsonParser.parseString(server.received("/cmgame/token/user").get(1).body)
                .getAsJsonObject().getAsJsonObject("common");
        assertEquals(sessionToken, again.get("token").getAsString());
        assertEquals(String.valueOf(uid), again.get("uid").getAsString());
        assertEquals(uid, UserAccount.UserSession.getUserId());
        assertEquals(gameToken, GameTokenManager.getGameToken());
        // Still one game-token request, because a token younger than an hour is not asked for
        // again.
        assertEquals(1, server.received("/cmgame/token/game").size());
    }

    @Test
    public void theGameTokenIsAskedAgainAfterAnHourWhileTheKeptOneIsStillAnswered() throws Exception {
        StandInServer server = CmGameSupport.freshStart();
        CmGameSupport.registerAndLoad();
        String gameToken = account();
        assertFalse(GameTokenManager.isExpired());

        // Moving lastRequestTime back 3600001 ms, one millisecond past an hour, makes isExpired
        // true without waiting.
        CmGameSupport.setStatic(GameTokenManager.class, "lastRequestTime", System.currentTimeMillis() - 3600001);
        assertTrue(GameTokenManager.isExpired());
        // An expired token is still returned while a new one is fetched in the background.
        assertEquals(gameToken, GameTokenManager.getGameToken());
        Await.until("the new game token",
                () -> !gameToken.equals(PrefsUtils.getString("cmcp", null)) && !GameTokenManager.isExpired());
        assertEquals(2, server.received("/cmgame/token/game").size());
    }

    @Test
    public void aRefusedGameTokenIsAskedThreeTimesMoreThenANewCallStartsAgain() throws Exception {
        StandInServer server = CmGameSupport.freshStart();
        CmGameSupport.registerAndLoad();
        // a session token the server never gave
        PrefsUtils.putString("user_token", "not-issued");

        // The server refuses the unknown session token, so one call makes the first request plus
        // three retries, four in all; the pause checks that no fifth follows.
        GameTokenManager.requestGameToken();
        Await.until("four requests", () -> server.received("/cmgame/token/game").size() == 4);
        Thread.sleep(500);
        assertEquals(4, server.received("/cmgame/token/game").size());
        // A second call makes another round of four, eight in all, and no token is ever stored.
        GameTokenManager.requestGameToken();
        Await.until("four more", () -> server.received("/cmgame/token/game").size() == 8);
        Thread.sleep(500);
        assertEquals(8, server.received("/cmgame/token/game").size());
        assertEquals(null, PrefsUtils.getString("cmcp", null));
    }

    /**
     * The %032x format pads with leading zeros, so a digest starting with zero bytes still gives
     * 32 hex digits.
     */
    private static String md5(String text) throws Exception {
        byte[] sum = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, sum));
    }
}
