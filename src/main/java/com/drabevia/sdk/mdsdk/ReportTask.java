/*
 * Sends one tracking record to the ad server as a form POST. The constructor chosen sets the
 * endpoint: the callback overload targets add-record, the four-argument one targets ASO monitor,
 * and the rest target monitor; test mode switches to the test host. run builds a key=value string
 * with cid, link id, status, time, package, source, an optional message and check-in flag, and
 * device details as JSON. It encrypts that string with Crypto and posts it as a URL-encoded sign
 * together with the stored token. The response body or failure goes to the callback only if one
 * was given.
 */
package com.drabevia.sdk.mdsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabevia.sdk.mdsdk.utils.Crypto;
import com.drabevia.sdk.mdsdk.utils.DeviceInfo;
import com.drabevia.sdk.mdsdk.utils.Prefs;

/**
 * 上报任务
 */
public class ReportTask implements Runnable {
  private String appLinkId;
  private String url;
  private String packageName;
  private String from;
  private Map<String, String> params;
  private Context context;
  private String status;
  private CommonCallBack callback;
  /**
   * Only the value 1 adds the is_qiandao field to the signed data.
   */
  private int checkInFlag = 0;
  private String message;


  /**
   * This is the only constructor that sets a callback; with every other constructor the server's
   * answer is read and dropped.
   */
  public ReportTask(Context context, String appLinkId, String status, CommonCallBack callback, int checkInFlag,
      String from, String packageName) {
    this.url = AdManager.isTestMode ? "http://test.adhost.example/api/ads/addrecord" : AdKeys.getAddRecordUrl();
    this.params = new HashMap<>();
    this.context = context;
    this.appLinkId = appLinkId;
    this.status = status;
    this.callback = callback;
    this.checkInFlag = checkInFlag;
    this.from = from;
    this.packageName = packageName;
  }

  public ReportTask(Context context, String appLinkId, String status, String packageName) {
    this.url = AdManager.isTestMode ? "http://test.adhost.example/api/aso/monitor" : AdKeys.getAsoMonitorUrl();
    this.params = new HashMap<>();
    this.context = context;
    this.appLinkId = appLinkId;
    this.status = status;
    this.packageName = packageName;
  }

  public ReportTask(Context context, String appLinkId, String status, String from, String packageName) {
    this.url = AdManager.isTestMode ? "http://test.adhost.example/api/ads/monitor" : AdKeys.getMonitorUrl();
    this.params = new HashMap<>();
    this.context = context;
    this.appLinkId = appLinkId;
    this.status = status;
    this.from = from;
    this.packageName = packageName;
  }

  /**
   * A call with a trailing int, such as the search report, resolves here rather than to the
   * six-String message overload.
   */
  public ReportTask(Context context, String appLinkId, String status, String from, String packageName, int checkInFlag) {
    this.url = AdManager.isTestMode ? "http://test.adhost.example/api/ads/monitor" : AdKeys.getMonitorUrl();
    this.params = new HashMap<>();
    this.context = context;
    this.appLinkId = appLinkId;
    this.status = status;
    this.from = from;
    this.packageName = packageName;
    this.checkInFlag = checkInFlag;
  }


  /**
   * @param message 异常信息
   */
  public ReportTask(Context context, String appLinkId, String status, String message, String from, String packageName) {
    this.url = AdManager.isTestMode ? "http://test.adhost.example/api/ads/monitor" : AdKeys.getMonitorUrl();
    this.params = new HashMap<>();
    this.context = context;
    this.appLinkId = appLinkId;
    this.status = status;
    this.message = message;
    this.from = from;
    this.packageName = packageName;
  }

  @SuppressWarnings("all")
  @Override
  public void run() {
    StringBuilder data = new StringBuilder();
    // The token defaults to an empty string when none is stored.
    String token = Prefs.getString(context, AdKeys.configPrefKey, "token", "");
    String cid = AdManager.getInstance(context).getConfig(AdKeys.appIdKey);

    StringBuilder signData = new StringBuilder();
    // The millisecond time makes the signed string differ on every run. A null package or source
    // is appended as the text "null".
    signData.append("cid=" + cid + "&applinkid=" + appLinkId + "&status=" + status + "&time=" + System.currentTimeMillis());
    signData.append("&package=").append(packageName);
    signData.append("&from=").append(from);
    JSONObject extraData = new JSONObject();
    try {
      extraData.put("bright", "" + DeviceInfo.getBrightness(context));
      extraData.put("connectionType", DeviceInfo.getConnectionType(context));
      extraData.put("operatorType", DeviceInfo.getOperatorType(context));
      extraData.put("userAgent", DeviceInfo.getUserAgent(context));
      extraData.put("vendor", DeviceInfo.getVendor());
      extraData.put("model", android.os.Build.MODEL);
      extraData.put("osVersion", android.os.Build.VERSION.RELEASE);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(message)) {
      signData.append("&msg=" + message);
    }
    if (checkInFlag == 1) {
      signData.append("&is_qiandao=" + checkInFlag);
    }
    signData.append("&extra=").append(extraData.toString());
    // The whole plain string is encrypted and then URL-encoded, so it can travel as a form value.
    String signStr = Crypto.encrypt(signData.toString());
    params.put("sign", URLEncoder.encode(signStr));
    params.put("token", token);
    // params holds just sign and token. Because it is a HashMap, their order in the body is not
    // fixed.
    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> postData = iterator.next();
      data.append(postData.getKey() + "=" + postData.getValue());
      if (iterator.hasNext()) {
        data.append("&");
      }
    }
    try {
      // Example: an endpoint ending in /monitor becomes /monitor?sdkversion= followed by the SDK
      // version. An existing query string gets & instead of ?.
      url = url + (url.contains("?") ? "&" : "?") + "sdkversion=" + AdManager.sdkVersion;
      URL httpUrl = new URL(url);
      HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      urlConnection.setRequestProperty("Connection", "Keep-Alive");
      urlConnection.setRequestProperty("Charset", "UTF-8");
      urlConnection.connect();

      DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
      // writeBytes keeps only the low byte of each char, so the body must be ASCII; the
      // URL-encoded sign meets this.
      dos.writeBytes(data.toString());
      dos.flush();
      dos.close();
      // Any status other than 200, and any IOException, ends in the no-argument onFailure. Other
      // exceptions are not caught here.
      if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
        StringBuffer strBuffer = new StringBuffer();
        String line;
        InputStream stream = urlConnection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        // readLine drops line breaks, so a multi-line body is joined into one line before being
        // passed to onSuccess on this worker thread.
        while ((line = reader.readLine()) != null) {
          strBuffer.append(line);
        }
        if (callback != null) {
          callback.onSuccess(strBuffer.toString());
        }
        reader.close();
      } else {
        if (callback != null) {
          callback.onFailure();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (callback != null) {
        callback.onFailure();
      }
    }
  }
}
