/*
 * Holds an airport's basic record, decoded from JSON by the static fromJson factory. The factory
 * never returns null: a null input yields an object with zero numbers and null strings. Missing
 * keys read as 0 for numbers and as an empty string for text.
 */
package com.pelnolio.beans.airportinfobeans;

import org.json.JSONObject;

/**
 * AirportBase
 * 机场基本信息
 */
public class AirportBase {

  /**
   * AirportInfoBean.fromJson uses this value to pick the AirportInfoExt parser. Values 1, 2, 3 and
   * 4 each have a parser, and any other value leaves the extension null.
   */
  public int airportClass;//机场级别
  public String airportCode1;
  public String airportCode2;
  public int airportId;
  public String airportName;//机场名称
  public int airportType;
  public long closeTime;
  public String closeTimeStr;
  public long createTime;
  public long lastTime;
  public long openTime;
  public String openTimeStr;
  public int state;
  public int vstate;
  public int uid;
  public int uidType;
  public String weatherUrl;
  public int industryCategory;
  public String picUrl;


  public static AirportBase fromJson(JSONObject jsonObject) {
    AirportBase base = new AirportBase();
    if (jsonObject != null) {
      base.airportClass = jsonObject.optInt("airportClass");
      base.airportCode1 = jsonObject.optString("airportCode1");
      // The explicit "" fallback equals optString's own default, so a missing code reads as an
      // empty string like the other text fields.
      base.airportCode2 = jsonObject.optString("airportCode2", "");
      base.airportId = jsonObject.optInt("airportId");
      base.industryCategory = jsonObject.optInt("industryCategory", 0);
      base.airportName = jsonObject.optString("airportName");
      base.airportType = jsonObject.optInt("airportType");
      base.closeTime = jsonObject.optLong("closeTime");
      base.closeTimeStr = jsonObject.optString("closeTimeStr");
      base.createTime = jsonObject.optLong("createTime");
      base.lastTime = jsonObject.optLong("lastTime");
      base.openTime = jsonObject.optLong("openTime");
      base.openTimeStr = jsonObject.optString("openTimeStr");
      base.state = jsonObject.optInt("state");
      base.vstate = jsonObject.optInt("vstate");
      base.uid = jsonObject.optInt("uid");
      base.uidType = jsonObject.optInt("uidType");
      base.weatherUrl = jsonObject.optString("weatherUrl");
      base.picUrl = jsonObject.optString("picUrl");
      base.vstate = jsonObject.optInt("vstate");

    }
    return base;
  }

  /**
   * Omits industryCategory, picUrl and vstate, so logs built from this output won't show those
   * fields.
   */
  @Override
  public String toString() {
    return "AirportBase{" +
      "airportClass=" + airportClass +
      ", airportCode1='" + airportCode1 + '\'' +
      ", airportCode2='" + airportCode2 + '\'' +
      ", airportId=" + airportId +
      ", airportName='" + airportName + '\'' +
      ", airportType=" + airportType +
      ", closeTime=" + closeTime +
      ", closeTimeStr='" + closeTimeStr + '\'' +
      ", createTime=" + createTime +
      ", lastTime=" + lastTime +
      ", openTime=" + openTime +
      ", openTimeStr='" + openTimeStr + '\'' +
      ", state=" + state +
      ", uid=" + uid +
      ", uidType=" + uidType +
      ", weatherUrl='" + weatherUrl + '\'' +
      '}';
  }
}
