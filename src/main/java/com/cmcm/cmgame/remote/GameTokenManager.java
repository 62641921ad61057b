/*
 * Keeps a channel game token ("cmcp") and its expiry in preferences and refreshes it from the
 * token server on a background task. getGameToken returns whatever is cached right away and, when
 * the cache is empty or stale, starts requestGameToken, so a fresh value only shows up on a later
 * call. The request needs the user session token; without it nothing is sent. Failed requests go
 * through retryRequest, which shares the static retryCount, while a successful save stamps
 * lastRequestTime, which isExpired reads.
 */
package com.cmcm.cmgame.remote;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.model.BaseResponse;
import com.cmcm.cmgame.model.GameTokenBean;
import com.cmcm.cmgame.model.TokenGetBean;
import com.cmcm.cmgame.remote.api.TokenUrls;
import com.cmcm.cmgame.util.JsonUtils;
import com.cmcm.cmgame.util.NetworkClient;
import com.cmcm.cmgame.util.PrefsUtils;
import com.cmcm.cmgame.util.TaskRunner;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameTokenManager {

  /**
   * Wall-clock millis of the last successful save. It is held only in memory, so it is 0 after
   * each process start and the first check always counts as expired.
   */
  private static long lastRequestTime;

  public static String getGameToken() {
    // No user session token yet: ask for one and return null, since the game token request needs
    // it.
    if (TextUtils.isEmpty(UserAccount.UserSession.getToken())) {
      UserAccount.UserSession.requestToken();
      return null;
    }
    String cmcpToken = PrefsUtils.getString("cmcp", null);
    long expireTime = PrefsUtils.getLong("cmcp-expire-time", 0L);
    long curTimeSecs = System.currentTimeMillis() / 1000L;
    Log.d(
        "gamesdk_token",
        "getGameToken isLogin: "
            + UserAccount.UserSession.isLogin()
            + " gameToken: "
            + mask(cmcpToken)
            + " expireTime: "
            + expireTime
            + " curTimeSecs: "
            + curTimeSecs);
    // The cached token is still returned below while the refresh runs in the background.
    if (TextUtils.isEmpty(cmcpToken)) {
      requestGameToken();
    } else if (isExpired()){
      requestGameToken();
    }
    return cmcpToken;
  }

  public static boolean isExpired(){
    long curTime = System.currentTimeMillis();

    // No successful fetch in this process yet, for example right after a restart, even if a token
    // is stored.
    if (lastRequestTime == 0) {
      return true;
    }

    // Stale after one hour: a save at t and a call at t + 3,600,001 ms returns true.
    return curTime - lastRequestTime > TimeUnit.HOURS.toMillis(1);
  }

  public static void requestGameToken() {
    final String cmcpToken = PrefsUtils.getString("cmcp", "");
    long expireTime = PrefsUtils.getLong("cmcp-expire-time", -1L);
    final long curTimeSecs = System.currentTimeMillis() / 1000;
    final String token = UserAccount.UserSession.getToken();
    // True when more than 30 days remain before the stored expiry (in seconds); an unset expiry of
    // -1 makes it false. It is used only in log output.
    final boolean moreThan30DaysLeft =
        expireTime - TimeUnit.DAYS.toSeconds(30) > curTimeSecs;
    final boolean isUserTokenBind = UserAccount.UserSession.isUserTokenBind();
    // Without a session token the request is only logged, never sent.
    if (TextUtils.isEmpty(token)) {
      Log.d(
          "gamesdk_token",
          "requestH5GameToken "
              + "token is null and isTempGameToken: "
              + moreThan30DaysLeft
              + " isUserTokenBind: "
              + isUserTokenBind
              + " savedGameToken: "
              + mask(cmcpToken));
    } else {
      TaskRunner.execute(
          new TaskRunner.Task() {
            @Override
            public void run() {
              TokenGetBean request = new TokenGetBean();
              request.setAppId(CmGameSdk.INSTANCE.getCmGameAppInfo().getAppId());
              request.setToken(token);
              List<String> ids = new ArrayList<>();
              ids.add("cmcp");
              request.setChannelId(ids);
              String json = JsonUtils.toJson(request);
              String url = TokenUrls.getTokenUrl();
              try {
                Log.d(
                    "gamesdk_token", "getTokenUrl: " + url + " request params: " + mask(json));
                // Blocking POST on the TaskRunner thread; network or parse errors land in the
                // catch below and trigger a retry.
                String response = NetworkClient.post(url, null, json);
                BaseResponse<Map<String, GameTokenBean>> gameTokenJson =
                    JsonUtils.fromJson(
                        new TypeToken<BaseResponse<Map<String, GameTokenBean>>>() {
                        },
                        response);
                if (gameTokenJson == null || !gameTokenJson.isSuccess()) {
                  Log.d("gamesdk_token", "initGameAccountInfo fail2 response: " + response);
                  retryRequest();
                } else {
                  Map<String, GameTokenBean> map = gameTokenJson.getData();
                  GameTokenBean tokenBean = null;
                  if (map != null) {
                    // The server answers with a map keyed by channel id, matching the single id
                    // sent in the request.
                    tokenBean = map.get("cmcp");
                  }
                  if (tokenBean != null) {
                    String gameToken = tokenBean.getGameToken();
                    long expireTime = tokenBean.getExpireTime();
                    Log.d(
                        "gamesdk_token",
                        "saveGameTokenToLocal isUserTokenBind: "
                            + isUserTokenBind
                            + " isTempGameToken: "
                            + moreThan30DaysLeft
                            + " game_token: "
                            + mask(gameToken)
                            + " expire_time: "
                            + expireTime
                            + " response: "
                            + mask(response));
                    saveGameToken(tokenBean);
                    // Stamped only after the token is persisted, so isExpired stays true until a
                    // fetch succeeds.
                    lastRequestTime = System.currentTimeMillis();
                  } else {
                    Log.d("gamesdk_token", "initGameAccountInfo fail response: " + response);
                    retryRequest();
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
                Log.d("gamesdk_token", "initGameAccountInfo fail3 e: " + e.getMessage());
                retryRequest();
              }
            }

            @Override
            public String getTaskName() {
              return "initGameAccountInfo";
            }
          });
    }
  }

  /**
   * Allows three retries after the first failure, each scheduling a new background task through
   * requestGameToken; the fourth failure resets the counter to 0 so a later call starts a new
   * round of three.
   */
  private static void retryRequest() {
    if (retryCount < 3) {
      ++retryCount;
      requestGameToken();
    } else {
      retryCount = 0;
    }
  }

  private static int retryCount;

  private static void saveGameToken(GameTokenBean tokenBean) {
    if (tokenBean == null) {
      return;
    }
    PrefsUtils.putString("cmcp", tokenBean.getGameToken());
    PrefsUtils.putLong("cmcp-expire-time", tokenBean.getExpireTime());
  }

  // Hides token-bearing values in log output, keeping only whether they are empty
  private static String mask(String value) {
    return TextUtils.isEmpty(value) ? String.valueOf(value) : "***";
  }
}
