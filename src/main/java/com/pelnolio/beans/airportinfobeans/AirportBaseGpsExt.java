/*
 * Holds one extra coordinate record for an airport, built by the static fromJson factory. The
 * factory returns a new object even for null input, leaving every field at 0.
 */
package com.pelnolio.beans.airportinfobeans;

import org.json.JSONObject;

/**
 * AirportBaseGpsExt
 * 机场GPS扩展
 */
public class AirportBaseGpsExt {
  public int airportId;
  public double extLatitude;
  public double extLongitude;
  public int extType;
  public int iid;


  public static AirportBaseGpsExt fromJson(JSONObject jsonObject) {
    AirportBaseGpsExt baseGpsExt;
    if (jsonObject == null) {
      baseGpsExt = new AirportBaseGpsExt();
    } else {
      baseGpsExt = new AirportBaseGpsExt();
      baseGpsExt.airportId = jsonObject.optInt("airportId");
      // Absent coordinates read as NaN through optDouble, while absent integer fields read as 0.
      baseGpsExt.extLatitude = jsonObject.optDouble("extLatitude");
      baseGpsExt.extLongitude = jsonObject.optDouble("extLongitude");
      baseGpsExt.extType = jsonObject.optInt("extType");
      baseGpsExt.iid = jsonObject.optInt("iid");
    }
    return baseGpsExt;
  }

  @Override
  public String toString() {
    return "AirportBaseGpsExt{" +
      "airportId=" + airportId +
      ", extLatitude=" + extLatitude +
      ", extLongitude=" + extLongitude +
      ", extType=" + extType +
      ", iid=" + iid +
      '}';
  }
}
