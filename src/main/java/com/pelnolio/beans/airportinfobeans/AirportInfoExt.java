/*
 * Holds the extension data for one airport, with separate field groups for the kinds of site that
 * AirportInfoBean selects by airportClass. Four static factories each create a new object and fill
 * only the keys of their kind, leaving every other field at 0, 0.0 or null. fromJsonGeneral
 * accepts a null argument and returns an empty object; the other three read the argument directly
 * and need it non-null. toString prints only the fields the general factory fills.
 */
package com.pelnolio.beans.airportinfobeans;

import org.json.JSONObject;

/**
 * AirportInfoExt
 * 机场扩展信息
 */
public class AirportInfoExt {

  // 通用机场
  public String nightSupport;
  public long createTime;
  public String elevation;
  public long lastTime;
  public long openTime;
  public int code;
  public String operationStandard;

  public int airportId;
  public String message;

  public long closeTime;
  public String closeTimeStr;
  public String openTimeStr;
  public int apronCount;

  /**
   * The water fields are filled only by fromJsonWaterAerodrome, and a missing key reads as NaN,
   * not 0.
   */
  public double waterFlyingLength;
  public double waterFlyingWide;

  public double waterFlyingAreaDeep;
  public double waterFlyingAreaWide;
  public double waterFlyingAreaLength;

  public double waterTaxiwayDeep;
  public double waterTaxiwayWide;
  public double waterTaxiwayLength;

  /**
   * Filled only by fromJsonWaterAerodrome, as an int, with 0 when the key is missing.
   */
  public int havaLandArea;
  public String landSupportingFacilities;

  /**
   * The tlof, fato, safe, groundTaxiway and airTaxiway fields are filled only by fromJsonHelipad.
   */
  public double tlofElevation;
  public double tlofSize;
  public int tlofSurfaceType;
  public double tlofBearing;

  public String fatoType;
  public String fatoTrueAzimuth;
  public String fatoNumber;
  public double fatoLength;
  public double fatoWide;
  public double fatoSlope;
  public int fatoSurfaceType;

  public double safeLength;
  public double safeWide;
  public double safeHeight;
  public int safeSurfaceType;


  public String groundTaxiwayNumber;
  public double groundTaxiwayWide;
  public int groundTaxiwaySurfaceType;

  public String airTaxiwayNumber;
  public double airTaxiwayWide;
  public int airTaxiwaySurfaceType;

  /**
   * apronSurfaceType and the clearway fields are filled by both the airfield and helipad
   * factories, but apronBearing is filled only by the airfield one.
   */
  public int apronSurfaceType;
  public double apronBearing;

  public double clearwayLength;
  public int clearwayHaveGroundProfile;


  /**
   * A null argument returns an object with all defaults. A missing nightSupport, elevation or
   * operationStandard reads as 未知, other missing text as an empty string, and a missing apronCount
   * as 0.
   */
  public static AirportInfoExt fromJsonGeneral(JSONObject jsonObject) {
    AirportInfoExt infoExt = new AirportInfoExt();
    if (jsonObject != null) {
      infoExt.nightSupport = jsonObject.optString("nightSupport", "未知");
      infoExt.createTime = jsonObject.optLong("createTime");
      infoExt.elevation = jsonObject.optString("elevation", "未知");
      infoExt.lastTime = jsonObject.optLong("lastTime");
      infoExt.openTime = jsonObject.optLong("openTime");
      infoExt.code = jsonObject.optInt("code");
      infoExt.airportId = jsonObject.optInt("airportId");
      infoExt.message = jsonObject.optString("message");
      infoExt.closeTime = jsonObject.optLong("closeTime");
      infoExt.closeTimeStr = jsonObject.optString("closeTimeStr");
      infoExt.operationStandard = jsonObject.optString("operationStandard", "未知");
      infoExt.openTimeStr = jsonObject.optString("openTimeStr");
      infoExt.apronCount = jsonObject.optInt("apronCount", 0);
    }
    return infoExt;
  }

  /**
   * Unlike fromJsonGeneral, nightSupport and operationStandard get no 未知 fallback here, so a
   * missing key leaves an empty string. code and message are not read.
   */
  public static AirportInfoExt fromJsonAirfield(JSONObject jsonObject) {
    AirportInfoExt infoExt = new AirportInfoExt();
    infoExt.airportId = jsonObject.optInt("airportId");
    infoExt.createTime = jsonObject.optLong("createTime");
    infoExt.lastTime = jsonObject.optLong("lastTime");
    infoExt.elevation = jsonObject.optString("elevation", "未知");
    infoExt.apronCount = jsonObject.optInt("apronCount", 0);
    infoExt.apronSurfaceType = jsonObject.optInt("apronSurfaceType");
    // optDouble returns NaN for a missing key, e.g. an airfield record without apronBearing gives
    // NaN, which formats as NaN if shown unchanged.
    infoExt.apronBearing = jsonObject.optDouble("apronBearing");
    infoExt.clearwayLength = jsonObject.optDouble("clearwayLength");
    infoExt.clearwayHaveGroundProfile = jsonObject.optInt("clearwayHaveGroundProfile");
    infoExt.nightSupport = jsonObject.optString("nightSupport");
    infoExt.operationStandard = jsonObject.optString("operationStandard");
    infoExt.openTime = jsonObject.optLong("openTime");
    infoExt.closeTime = jsonObject.optLong("closeTime");
    infoExt.closeTimeStr = jsonObject.optString("closeTimeStr");
    infoExt.openTimeStr = jsonObject.optString("openTimeStr");
    return infoExt;
  }

  /**
   * Fills the common id, time and elevation fields plus the water flying, water flying area and
   * water taxiway dimensions. Open and close times are not read, so they stay 0 and null.
   */
  public static AirportInfoExt fromJsonWaterAerodrome(JSONObject jsonObject) {
    AirportInfoExt infoExt = new AirportInfoExt();
    infoExt.airportId = jsonObject.optInt("airportId");
    infoExt.createTime = jsonObject.optLong("createTime");
    infoExt.lastTime = jsonObject.optLong("lastTime");
    infoExt.elevation = jsonObject.optString("elevation", "未知");
    infoExt.waterFlyingLength = jsonObject.optDouble("waterFlyingLength");
    infoExt.waterFlyingWide = jsonObject.optDouble("waterFlyingWide");
    infoExt.waterFlyingAreaLength = jsonObject.optDouble("waterFlyingAreaLength");
    infoExt.waterFlyingAreaWide = jsonObject.optDouble("waterFlyingAreaWide");
    infoExt.waterFlyingAreaDeep = jsonObject.optDouble("waterFlyingAreaDeep");
    infoExt.waterTaxiwayLength = jsonObject.optDouble("waterTaxiwayLength");
    infoExt.waterTaxiwayWide = jsonObject.optDouble("waterTaxiwayWide");
    infoExt.waterTaxiwayDeep = jsonObject.optDouble("waterTaxiwayDeep");
    // A missing havaLandArea reads as 0, so it can't be told apart from an explicit 0.
    infoExt.havaLandArea = jsonObject.optInt("havaLandArea");
    infoExt.landSupportingFacilities = jsonObject.optString("landSupportingFacilities", "未知");
    return infoExt;
  }

  /**
   * Fills the common fields, the tlof, fato, safe-area and taxiway groups, apronCount and
   * apronSurfaceType, the clearway data and nightSupport. apronBearing, operationStandard and the
   * open and close times are not read here.
   */
  public static AirportInfoExt fromJsonHelipad(JSONObject jsonObject) {
    AirportInfoExt infoExt = new AirportInfoExt();
    infoExt.airportId = jsonObject.optInt("airportId");
    infoExt.createTime = jsonObject.optLong("createTime");
    infoExt.lastTime = jsonObject.optLong("lastTime");
    infoExt.elevation = jsonObject.optString("elevation", "未知");
    infoExt.tlofElevation = jsonObject.optDouble("tlofElevation");
    infoExt.tlofSize = jsonObject.optDouble("tlofSize");
    infoExt.tlofSurfaceType = jsonObject.optInt("tlofSurfaceType");
    infoExt.tlofBearing = jsonObject.optDouble("tlofBearing");
    // The fato and ground taxiway text identifiers default to 未知, but airTaxiwayNumber and
    // nightSupport have no fallback and read as an empty string when missing.
    infoExt.fatoType = jsonObject.optString("fatoType", "未知");
    infoExt.fatoTrueAzimuth = jsonObject.optString("fatoTrueAzimuth", "未知");
    infoExt.fatoNumber = jsonObject.optString("fatoNumber", "未知");
    infoExt.fatoLength = jsonObject.optDouble("fatoLength");
    infoExt.fatoWide = jsonObject.optDouble("fatoWide");
    infoExt.fatoSlope = jsonObject.optDouble("fatoSlope");
    infoExt.fatoSurfaceType = jsonObject.optInt("fatoSurfaceType");
    infoExt.safeLength = jsonObject.optDouble("safeLength");
    infoExt.safeWide = jsonObject.optDouble("safeWide");
    infoExt.safeHeight = jsonObject.optDouble("safeHeight");
    infoExt.safeSurfaceType = jsonObject.optInt("safeSurfaceType");
    infoExt.groundTaxiwayNumber = jsonObject.optString("groundTaxiwayNumber", "未知");
    infoExt.groundTaxiwayWide = jsonObject.optDouble("groundTaxiwayWide");
    infoExt.groundTaxiwaySurfaceType = jsonObject.optInt("groundTaxiwaySurfaceType");
    infoExt.airTaxiwayNumber = jsonObject.optString("airTaxiwayNumber");
    infoExt.airTaxiwayWide = jsonObject.optDouble("airTaxiwayWide");
    infoExt.airTaxiwaySurfaceType = jsonObject.optInt("airTaxiwaySurfaceType");
    infoExt.apronCount = jsonObject.optInt("apronCount", 0);
    infoExt.apronSurfaceType = jsonObject.optInt("apronSurfaceType");
    infoExt.clearwayLength = jsonObject.optDouble("clearwayLength");
    infoExt.clearwayHaveGroundProfile = jsonObject.optInt("clearwayHaveGroundProfile");
    infoExt.nightSupport = jsonObject.optString("nightSupport");
    return infoExt;
  }


  /**
   * Prints only the general fields, so values filled only by the airfield, water-aerodrome or
   * helipad factories do not appear.
   */
  @Override
  public String toString() {
    return "AirportInfoExt{" +
      "nightSupport='" + nightSupport + '\'' +
      ", createTime=" + createTime +
      ", elevation='" + elevation + '\'' +
      ", lastTime=" + lastTime +
      ", openTime=" + openTime +
      ", code=" + code +
      ", airportId=" + airportId +
      ", message='" + message + '\'' +
      ", closeTime=" + closeTime +
      ", closeTimeStr='" + closeTimeStr + '\'' +
      ", operationStandard='" + operationStandard + '\'' +
      ", openTimeStr='" + openTimeStr + '\'' +
      ", apronCount=" + apronCount +
      '}';
  }
}
