/*
 * Sends the SDK's server requests with OkHttp's asynchronous enqueue and turns the replies into
 * listener calls. Every list and task request carries cid, which is the configured appId, and
 * token, which is the value init saved in preferences. init itself posts appid, appkey and
 * reserved as a form. Both getList and commonCallback go through parse, which gives null for a
 * non-200 status or a body that is not a JSON object. All callbacks run on OkHttp's worker thread,
 * not on the main thread.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.content.Context;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器接口: 初始化, 任务列表和任务操作; 应答为 {"code":1,"msg":"","data":...}, code 不为 1 即失败
 */
class HttpAdLoader implements AdLoader {
  private final OkHttpClient client = new OkHttpClient();
  private final AdManager manager;
  private final Context context;

  HttpAdLoader(AdManager manager, Context context) {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void requestInit(Activity activity, CommonCallBack commonCallBack) {
    // Before init stores them, String.valueOf turns a missing value into the text "null" instead
    // of failing.
    FormBody.Builder form = new FormBody.Builder()
        .add("appid", String.valueOf(manager.getConfig(AdKeys.appIdKey)))
        .add("appkey", String.valueOf(manager.getConfig(AdKeys.appKeyKey)))
        .add("reserved", String.valueOf(manager.getConfig(AdKeys.reservedInfoKey)));
    send(new Request.Builder().url(AdKeys.getUrl("sdk/init")).post(form.build()).build(), commonCallback(commonCallBack));
  }

  @Override
  public void requestAdList(Activity activity, GetAdListListener adListener) {
    // The ASO task list is requested without paging parameters.
    getList("aso/list", "", adListener);
  }

  @Override
  public void requestAdListPage(Activity activity, GetAdListListener adListener, int page, int size) {
    // The query starts with & because the route already holds a ?. For example, page 2 and size 10
    // give index.php?s=/api/ads/list&page=2&size=10.
    getList("ads/list", "&page=" + page + "&size=" + size, adListener);
  }

  @Override
  public void requestAdListPaged(Activity activity, GetAdListListener adListener, int page, int size, int classify) {
    getList("ads/list", "&page=" + page + "&size=" + size + "&classify=" + classify, adListener);
  }

  /**
   * SDK 里没有调用方
   */
  @Override
  public void requestCplList(Activity activity, GetCplListListener cplListListener) {
  }

  @Override
  public void submitAd(Activity activity, AdData adData, CommonCallBack commonCallBack) {
    postTask("aso/apply", adData, commonCallBack);
  }

  /**
   * 微信任务列表
   */
  @Override
  public void requestRecommendedAds(Activity activity, GetAdListListener adListener) {
    getList("wechat/list", "", adListener);
  }

  /**
   * 任务操作 (申请, 完成, 放弃), 带任务 id
   */
  void postTask(String api, AdData adData, CommonCallBack callBack) {
    // The form always carries id, cid and token; only the api path chooses the action.
    FormBody form = new FormBody.Builder().add("id", adData.getId()).add("cid", cid()).add("token", token()).build();
    send(new Request.Builder().url(AdKeys.getUrl(api)).post(form).build(), commonCallback(callBack));
  }

  private void getList(String api, String query, final GetAdListListener listener) {
    // HttpUrl.get parses the assembled string, and cid and token are then added as encoded query
    // parameters.
    HttpUrl url = HttpUrl.get(AdKeys.getUrl(api) + query).newBuilder()
        .addQueryParameter("cid", cid()).addQueryParameter("token", token()).build();
    send(new Request.Builder().url(url).build(), new HttpCallback() {
      @Override
      public void onResponse(HttpResponse response) {
        JsonObject body = parse(response);
        // A non-1 code and an unreadable reply both become onLoadAdFailure, the same outcome as a
        // network error.
        if (body == null || body.get("code").getAsInt() != 1) {
          listener.onLoadAdFailure();
          return;
        }
        // The anonymous TypeToken subclass keeps the List<AdData> element type for Gson.
        List<AdData> list = new Gson().fromJson(body.get("data"), new TypeToken<List<AdData>>() {
        }.getType());
        // An empty data array goes to onAdEmpty, so onLoadAdSuccess only receives non-empty lists.
        if (list.isEmpty()) {
          listener.onAdEmpty();
        } else {
          listener.onLoadAdSuccess(list);
        }
      }

      @Override
      public void onError(Exception e) {
        listener.onLoadAdFailure();
      }
    });
  }

  private HttpCallback commonCallback(final CommonCallBack callBack) {
    return new HttpCallback() {
      @Override
      public void onResponse(HttpResponse response) {
        JsonObject body = parse(response);
        // A null body is reported like a network error; code 1 passes the raw reply text; any
        // other code passes the server's msg.
        if (body == null) {
          callBack.onFailure();
        } else if (body.get("code").getAsInt() == 1) {
          // The whole reply text is passed on, so callers read data themselves, as AdManager.init
          // does.
          callBack.onSuccess(response.getResponse());
        } else {
          callBack.onFailure(body.get("msg").getAsString());
        }
      }

      @Override
      public void onError(Exception e) {
        callBack.onFailure();
      }
    };
  }

  /**
   * 应答的 JSON, HTTP 出错或不是 JSON 时为 null
   */
  private static JsonObject parse(HttpResponse response) {
    // Only exactly 200 counts as a reply; any other status is treated like an error.
    if (response.getCode() != 200) {
      return null;
    }
    try {
      return JsonParser.parseString(response.getResponse()).getAsJsonObject();
    } catch (RuntimeException e) {
      return null;
    }
  }

  private void send(Request request, final HttpCallback callback) {
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        callback.onError(e);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // The body is read fully on the OkHttp thread before the callback runs; the headers are
        // passed as a multimap.
        callback.onResponse(new HttpResponse(response.body().string(), response.headers().toMultimap(), response.code()));
      }
    });
  }

  private String cid() {
    // Same value that init sends as appid.
    return String.valueOf(manager.getConfig(AdKeys.appIdKey));
  }

  private String token() {
    // Empty string until init has saved a token.
    return Prefs.getString(context, AdKeys.configPrefKey, "token", "");
  }
}
