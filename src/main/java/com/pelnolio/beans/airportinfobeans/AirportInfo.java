/*
 * Holds an airport's general operating data, mostly text values, decoded by the static fromJson
 * factory. Text fields pass through valueOrPlaceholder, so an empty value shows as 暂无, and numeric
 * fields take optInt defaults. A null input gives a fresh object whose strings are all null,
 * because the placeholder step runs only in the non-null branch.
 */
package com.pelnolio.beans.airportinfobeans;

import org.json.JSONObject;

/**
 * AirportInfo
 * 机场通用数据
 */
public class AirportInfo {

  public String aircraftModelMax;
  public String aircraftRegister;
  public String aircraftResident;
  public int airportId;
  public String airspaceRange;
  public String atisRate;
  public String controlAirportRate;
  public String controlAtisRate;
  public String controlCommandRate;
  public String controlEmergencyRate;
  public String controlTerminalRate;
  public int createTime;
  public String ctafRate;
  public String fssRate;
  public String fssTel;
  public String hangarDes;
  public int lastTime;
  public String towerCallNum;
  /**
   * Tower open and close times are kept both as ints and as preformatted strings, and the class
   * never derives one from the other.
   */
  public int towerCloseTime;
  public String towerCloseTimeStr;
  public String towerMainRate;
  public int towerOpenTime;
  public String towerOpenTimeStr;
  public String towerSpareRate;
  public String unicomRate;
  public String vfrRate;
  /**
   * Read with optInt and no fallback, so a missing key gives 0.
   */
  public int haveSurveillance;
  /**
   * Defaults to -1 when the key is missing, so -1 marks an unknown rating while 0 remains a real
   * value from the data.
   */
  public int fireRating;


  public static AirportInfo fromJson(JSONObject jsonObject) {
    AirportInfo info;
    if (jsonObject == null) {
      info = new AirportInfo();
    } else {
      info = new AirportInfo();
      // Two layers of default apply here: optString's fallback covers a missing key, and
      // valueOrPlaceholder covers a key that is present with an empty string. Both cases end as
      // 暂无.
      info.aircraftModelMax = valueOrPlaceholder(jsonObject.optString("aircraftModelMax", "暂无"));
      info.aircraftRegister = valueOrPlaceholder(jsonObject.optString("aircraftRegister", "暂无"));
      info.aircraftResident = valueOrPlaceholder(jsonObject.optString("aircraftResident", "暂无"));
      info.airportId = jsonObject.optInt("airportId");
      info.fireRating = jsonObject.optInt("fireRating", -1);
      info.haveSurveillance = jsonObject.optInt("haveSurveillance");
      // Here the two layers differ: a missing airspaceRange gives 未知, but an empty one gives 暂无.
      info.airspaceRange = valueOrPlaceholder(jsonObject.optString("airspaceRange", "未知"));
      info.atisRate = valueOrPlaceholder(jsonObject.optString("atisRate", "暂无"));
      info.controlAirportRate = valueOrPlaceholder(jsonObject.optString("controlAirportRate", "暂无"));
      info.controlAtisRate = valueOrPlaceholder(jsonObject.optString("controlAtisRate", "暂无"));
      info.controlCommandRate = valueOrPlaceholder(jsonObject.optString("controlCommandRate", "暂无"));
      // No fallback is passed, so a missing key yields an empty string, which valueOrPlaceholder
      // then turns into 暂无. The result matches the fields that pass 暂无 explicitly.
      info.controlEmergencyRate = valueOrPlaceholder(jsonObject.optString("controlEmergencyRate"));
      info.controlTerminalRate = valueOrPlaceholder(jsonObject.optString("controlTerminalRate", "暂无"));
      info.createTime = jsonObject.optInt("createTime");
      info.ctafRate = valueOrPlaceholder(jsonObject.optString("ctafRate", "暂无"));
      info.fssRate = valueOrPlaceholder(jsonObject.optString("fssRate", "暂无"));
      info.fssTel = valueOrPlaceholder(jsonObject.optString("fssTel", "暂无"));
      info.hangarDes = valueOrPlaceholder(jsonObject.optString("hangarDes", "暂无"));
      info.lastTime = jsonObject.optInt("lastTime");
      info.towerCallNum = valueOrPlaceholder(jsonObject.optString("towerCallNum", "暂无"));
      info.towerCloseTime = jsonObject.optInt("towerCloseTime");
      info.towerCloseTimeStr = valueOrPlaceholder(jsonObject.optString("towerCloseTimeStr"));
      info.towerMainRate = valueOrPlaceholder(jsonObject.optString("towerMainRate"));
      info.towerOpenTime = jsonObject.optInt("towerOpenTime");
      info.towerOpenTimeStr = valueOrPlaceholder(jsonObject.optString("towerOpenTimeStr"));
      info.towerSpareRate = valueOrPlaceholder(jsonObject.optString("towerSpareRate", "暂无"));
      info.unicomRate = valueOrPlaceholder(jsonObject.optString("unicomRate", "暂无"));
      info.vfrRate = valueOrPlaceholder(jsonObject.optString("vfrRate", "暂无"));
    }
    return info;
  }

  // 空字符串替换为"暂无"
  private static String valueOrPlaceholder(String src){
      // Expects a non-null string. optString with a literal fallback always returns one, and a
      // value of only spaces is not empty, so it is kept.
      if (src.isEmpty()) return "暂无";
      return src;
  }

  /**
   * Leaves out haveSurveillance and fireRating, so those two values appear in no output built from
   * it.
   */
  @Override
  public String toString() {
    return "AirportInfo{" +
      "aircraftModelMax='" + aircraftModelMax + '\'' +
      ", aircraftRegister='" + aircraftRegister + '\'' +
      ", aircraftResident='" + aircraftResident + '\'' +
      ", airportId=" + airportId +
      ", airspaceRange='" + airspaceRange + '\'' +
      ", atisRate='" + atisRate + '\'' +
      ", controlAirportRate='" + controlAirportRate + '\'' +
      ", controlAtisRate='" + controlAtisRate + '\'' +
      ", controlCommandRate='" + controlCommandRate + '\'' +
      ", controlEmergencyRate='" + controlEmergencyRate + '\'' +
      ", controlTerminalRate='" + controlTerminalRate + '\'' +
      ", createTime=" + createTime +
      ", ctafRate='" + ctafRate + '\'' +
      ", fssRate='" + fssRate + '\'' +
      ", fssTel='" + fssTel + '\'' +
      ", hangarDes='" + hangarDes + '\'' +
      ", lastTime=" + lastTime +
      ", towerCallNum='" + towerCallNum + '\'' +
      ", towerCloseTime=" + towerCloseTime +
      ", towerCloseTimeStr='" + towerCloseTimeStr + '\'' +
      ", towerMainRate='" + towerMainRate + '\'' +
      ", towerOpenTime=" + towerOpenTime +
      ", towerOpenTimeStr='" + towerOpenTimeStr + '\'' +
      ", towerSpareRate='" + towerSpareRate + '\'' +
      ", unicomRate='" + unicomRate + '\'' +
      ", vfrRate='" + vfrRate + '\'' +
      '}';
  }
}
