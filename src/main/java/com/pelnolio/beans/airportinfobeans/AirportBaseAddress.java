/*
 * Holds an airport's postal and geographic address, decoded from JSON by the static fromJson
 * factory. Both branches create a new object, so the result is never null. For a null input, every
 * string stays null and every number stays 0.
 */
package com.pelnolio.beans.airportinfobeans;

import org.json.JSONObject;

/**
 * AirportBaseAddress
 * 机场地址数据
 */

public class AirportBaseAddress {

  public String address;
  public String postcode;//邮编
  public String telFox;//传真
  public String messageAddress;//电报地址
  public int airportId;
  public int cityId;
  public String cityName;
  public int countryId;
  public String countryName;
  public long createTime;
  public String districtName;
  /**
   * Read with optDouble, so a missing coordinate is NaN rather than 0; check it with Double.isNaN
   * before using it for distances.
   */
  public double gpsLatitude;
  public double gpsLongitude;
  public String landmarkPlace;
  public long lastTime;
  public int provinceId;
  public String provinceName;


  /**
   * A missing integer id reads as 0, e.g. a record without cityId reports cityId 0, which can't be
   * told apart from a real 0.
   */
  public static AirportBaseAddress fromJson(JSONObject jsonObject) {
    AirportBaseAddress baseAddress;
    if (jsonObject == null) {
      baseAddress = new AirportBaseAddress();
    } else {
      baseAddress = new AirportBaseAddress();
      baseAddress.address = jsonObject.optString("address");
      // A missing postcode, landmarkPlace or provinceName shows 未知, while a missing countryName or
      // other text field becomes an empty string. A value that is present but empty is kept as is.
      baseAddress.postcode = jsonObject.optString("postcode", "未知");
      baseAddress.airportId = jsonObject.optInt("airportId");
      baseAddress.cityId = jsonObject.optInt("cityId");
      baseAddress.cityName = jsonObject.optString("cityName");
      baseAddress.countryId = jsonObject.optInt("countryId");
      baseAddress.countryName = jsonObject.optString("countryName", "");
      baseAddress.createTime = jsonObject.optLong("createTime");
      baseAddress.districtName = jsonObject.optString("districtName");
      baseAddress.gpsLatitude = jsonObject.optDouble("gpsLatitude");
      baseAddress.gpsLongitude = jsonObject.optDouble("gpsLongitude");
      baseAddress.landmarkPlace = jsonObject.optString("landmarkPlace", "未知");
      baseAddress.lastTime = jsonObject.optLong("lastTime");
      baseAddress.provinceId = jsonObject.optInt("provinceId");
      baseAddress.provinceName = jsonObject.optString("provinceName", "未知");
      baseAddress.telFox = jsonObject.optString("telFox");
      baseAddress.messageAddress = jsonObject.optString("messageAddress");

    }
    return baseAddress;
  }

  /**
   * Leaves out postcode and messageAddress, so they never appear in logged output.
   */
  @Override
  public String toString() {
    return "AirportBaseAddress{" +
      "address='" + address + '\'' +
      ", airportId=" + airportId +
      ", cityId=" + cityId +
      ", cityName='" + cityName + '\'' +
      ", countryId=" + countryId +
      ", countryName='" + countryName + '\'' +
      ", createTime=" + createTime +
      ", districtName='" + districtName + '\'' +
      ", gpsLatitude=" + gpsLatitude +
      ", gpsLongitude=" + gpsLongitude +
      ", landmarkPlace='" + landmarkPlace + '\'' +
      ", lastTime=" + lastTime +
      ", provinceId=" + provinceId +
      ", provinceName='" + provinceName + '\'' +
      ", telFox='" + telFox + '\'' +
      '}';
  }
}
