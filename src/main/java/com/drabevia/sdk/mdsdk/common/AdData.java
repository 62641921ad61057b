/*
 * Holds one task exactly as Gson fills it from the server's JSON, with getters for every field and
 * setters for most of them. It has no logic, so each value is whatever the server sent or a caller
 * last set. It implements Serializable, so a whole task can go through Java serialization, since
 * every field is a String or a primitive.
 */
package com.drabevia.sdk.mdsdk.common;

import java.io.Serializable;

/**
 * 一条任务, 字段名即服务器 JSON 的键 (Gson 按字段名解析); duration/timeout 为秒, lastapplytime 为申请时刻 (Unix 秒)
 */
public class AdData implements Serializable {
  /**
   * Gson builds this object through its implicit no-arg constructor, so any key missing from the
   * JSON leaves a String field null and a numeric field 0 or 0.0; callers must expect null
   * strings.
   */
  private String activities;
  private String date;
  private String description;
  private int duration;
  private String download_count;
  private String download_link;
  private String exdw;
  /**
   * This is a double, while the similarly shaped price fields below are Strings, so arithmetic is
   * only possible on the double fields without parsing text first.
   */
  private double exchange;
  private String jumpurl;
  private String keyword;
  /**
   * Kept as long because it is in Unix seconds; compare it with System.currentTimeMillis() / 1000
   * rather than with raw milliseconds, and do any multiplication by 1000 in long arithmetic so it
   * cannot overflow an int.
   */
  private long lastapplytime;
  private String logo;
  /**
   * The market_* fields are reached through camel-case accessors such as getMarketCode, but the
   * fields themselves must keep their snake_case names, because Gson matches JSON keys to field
   * names; renaming a field to match its accessor would leave it unset after parsing.
   */
  private String market_code;
  private String market_name;
  private String market_url;
  private int market_status;
  private String market_package;
  private String mini_program_id;
  private String name;
  private String id;
  private String package_name;
  /**
   * This price stays as the text the server sent; the numeric counterparts uprice, uprice_all and
   * usign_price_total are separate double fields, and nothing here keeps the two forms in step.
   */
  private String price;
  private String price_all_exdw;
  private int rank;
  private int remain;
  private String sign_activities;
  private String sign_description;
  private String sign_download_count;
  private String sign_download_profit_count;
  private String sign_price;
  private String sign_price_total_exdw;
  private String sign_times;
  private String size;
  private String source;
  private int status;
  /**
   * Read and written through getTargetid/setTargetid, so the accessor name differs from the JSON
   * key target_id that the field name must keep.
   */
  private String target_id;
  private String task_guide;
  /**
   * Exposed as getTodayTask/setTodayTask; the JSON key stays "today" because the field name sets
   * it.
   */
  private String today;
  private String type;
  private double uprice;
  private double uprice_all;
  private double usign_price_total;
  private int installed;
  /**
   * Neither timeout nor aso_guide has a setter, so only deserialization gives them a value; code
   * that builds an AdData by hand cannot set them and will read 0 and null.
   */
  private int timeout;
  private String aso_guide;

  public String getActivities() {
    return activities;
  }

  public void setActivities(String activities) {
    this.activities = activities;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public String getDownload_count() {
    return download_count;
  }

  public void setDownload_count(String download_count) {
    this.download_count = download_count;
  }

  public String getDownload_link() {
    return download_link;
  }

  public void setDownload_link(String download_link) {
    this.download_link = download_link;
  }

  public String getExdw() {
    return exdw;
  }

  public void setExdw(String exdw) {
    this.exdw = exdw;
  }

  public double getExchange() {
    return exchange;
  }

  public void setExchange(double exchange) {
    this.exchange = exchange;
  }

  public String getJumpurl() {
    return jumpurl;
  }

  public void setJumpurl(String jumpurl) {
    this.jumpurl = jumpurl;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public long getLastapplytime() {
    return lastapplytime;
  }

  public void setLastapplytime(long lastapplytime) {
    this.lastapplytime = lastapplytime;
  }

  public String getLogo() {
    return logo;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public String getMarketCode() {
    return market_code;
  }

  public void setMarketCode(String market_code) {
    this.market_code = market_code;
  }

  public String getMarketName() {
    return market_name;
  }

  public void setMarketName(String market_name) {
    this.market_name = market_name;
  }

  public String getMarketUrl() {
    return market_url;
  }

  public void setMarketUrl(String market_url) {
    this.market_url = market_url;
  }

  public int getMarketStatus() {
    return market_status;
  }

  public void setMarketStatus(int market_status) {
    this.market_status = market_status;
  }

  public String getMarketPackage() {
    return market_package;
  }

  public void setMarketPackage(String market_package) {
    this.market_package = market_package;
  }

  public String getMiniProgramId() {
    return mini_program_id;
  }

  public void setMiniProgramId(String mini_program_id) {
    this.mini_program_id = mini_program_id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPackage_name() {
    return package_name;
  }

  public void setPackage_name(String package_name) {
    this.package_name = package_name;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getPrice_all_exdw() {
    return price_all_exdw;
  }

  public void setPrice_all_exdw(String price_all_exdw) {
    this.price_all_exdw = price_all_exdw;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getRemain() {
    return remain;
  }

  public void setRemain(int remain) {
    this.remain = remain;
  }

  public String getSign_activities() {
    return sign_activities;
  }

  public void setSign_activities(String sign_activities) {
    this.sign_activities = sign_activities;
  }

  public String getSign_description() {
    return sign_description;
  }

  public void setSign_description(String sign_description) {
    this.sign_description = sign_description;
  }

  public String getSign_download_count() {
    return sign_download_count;
  }

  public void setSign_download_count(String sign_download_count) {
    this.sign_download_count = sign_download_count;
  }

  public String getSign_download_profit_count() {
    return sign_download_profit_count;
  }

  public void setSign_download_profit_count(String sign_download_profit_count) {
    this.sign_download_profit_count = sign_download_profit_count;
  }

  public String getSign_price() {
    return sign_price;
  }

  public void setSign_price(String sign_price) {
    this.sign_price = sign_price;
  }

  public String getSign_price_total_exdw() {
    return sign_price_total_exdw;
  }

  public void setSign_price_total_exdw(String sign_price_total_exdw) {
    this.sign_price_total_exdw = sign_price_total_exdw;
  }

  public String getSign_times() {
    return sign_times;
  }

  public void setSign_times(String sign_times) {
    this.sign_times = sign_times;
  }

  public String getSize() {
    return size;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getTargetid() {
    return target_id;
  }

  public void setTargetid(String target_id) {
    this.target_id = target_id;
  }

  public String getTask_guide() {
    return task_guide;
  }

  public void setTask_guide(String task_guide) {
    this.task_guide = task_guide;
  }

  public String getTodayTask() {
    return today;
  }

  public void setTodayTask(String today) {
    this.today = today;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public double getUprice() {
    return uprice;
  }

  public void setUprice(double uprice) {
    this.uprice = uprice;
  }

  public double getUprice_all() {
    return uprice_all;
  }

  public void setUprice_all(double uprice_all) {
    this.uprice_all = uprice_all;
  }

  public double getUsign_price_total() {
    return usign_price_total;
  }

  public void setUsign_price_total(double usign_price_total) {
    this.usign_price_total = usign_price_total;
  }

  public int getInstalled() {
    return installed;
  }

  public void setInstalled(int installed) {
    this.installed = installed;
  }

  /**
   * Returns 0 when the server's JSON had no timeout key, so a caller that adds it to lastapplytime
   * gets back the apply time itself.
   */
  public int getTimeout() {
    return timeout;
  }

  public String getAso_guide() {
    return aso_guide;
  }
}
