/*
 * Constants for preference and config keys, report types and server URLs. AdManager's constructor
 * sets host from manifest metadata. getUrl joins host, the index.php?s=/api/ route and the api
 * path.
 */
package com.drabevia.sdk.mdsdk;

/**
 * 键名, 上报类型和服务器地址; host 来自 manifest 的 meta-data MD_SDK_HOST, 接口按 index.php?s=/api/... 路由
 */
public class AdKeys {
  public static final String configPrefKey = "mdsdk_config";
  public static final String appIdKey = "appId";
  public static final String appKeyKey = "appKey";
  public static final String reservedInfoKey = "reservedInfo";
  public static final String reportTypeSearch = "search";
  public static final String reportTypeDownload = "download";
  public static final String reportTypeMiniProgram = "miniprogram";
  public static final String reportTypeActive = "active";
  /**
   * volatile, so a host written in AdManager's constructor is seen by the threads that build
   * requests.
   */
  static volatile String host;

  /**
   * For example, api ads/list gives host + "index.php?s=/api/ads/list"; host must already end with
   * its own separator.
   */
  static String getUrl(String api) {
    return host + "index.php?s=/api/" + api;
  }

  public static String getAddRecordUrl() {
    return getUrl("ads/addrecord");
  }

  public static String getMonitorUrl() {
    return getUrl("ads/monitor");
  }

  public static String getAsoMonitorUrl() {
    return getUrl("aso/monitor");
  }
}
