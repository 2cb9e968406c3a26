/*
 * Gathers every part of an airport's detail response into one object. The static fromJson hands
 * each section to its own type's parser, reading airportBase first because its airportClass
 * decides which AirportInfoExt parser runs. The AirportBase, AirportBaseAddress, AirportBaseGpsExt
 * and AirportInfo sections are never null afterwards, since those parsers always return a new
 * instance; airportInfoExt can be null.
 */
package com.pelnolio.beans.airportinfobeans;

import java.util.List;

import org.json.JSONObject;

/**
 * AirportInfoBean
 * 机场详情类
 */
public class AirportInfoBean {

  public AirportBase airportBase;//机场基本信息
  public AirportBaseAddress airportBaseAddress;//机场地址信息
  public AirportBaseGpsExt airportBaseGpsExt;//机场经纬度信息
  public AirportInfo airportInfo;//机场通用信息
  public AirportInfoExt airportInfoExt;

  public List<AirportPics> airportPics;//机场图片
  public List<AirportRunInfos> airportRunInfos;//跑道信息
  public List<AirportServiceConfig> airportServiceConfig;//服务配置
  public List<EnterpriseBases> enterpriseBases;
  public List<Types> types;

  public int code;
  public String message;

  public InfoTransport infoTransport;
  public Communication communication;

  public List<Alternates> alternates;//备降机场

  //解析json
  public static AirportInfoBean fromJson(JSONObject jsonObject) {
    // The response object itself must be non-null, because it is read without a check; only its
    // sections may be absent.
    AirportInfoBean infoBean = new AirportInfoBean();
    infoBean.airportBase = AirportBase.fromJson(jsonObject.optJSONObject("airportBase"));
    infoBean.airportBaseAddress = AirportBaseAddress.fromJson(jsonObject.optJSONObject("airportBaseAddress"));
    infoBean.airportBaseGpsExt = AirportBaseGpsExt.fromJson(jsonObject.optJSONObject("airportBaseGpsExt"));
    infoBean.airportInfo = AirportInfo.fromJson(jsonObject.optJSONObject("airportInfo"));
    // Classes 1, 3, 2 and 4 map to the general, airfield, helipad and water-aerodrome parsers. Any
    // other class, including 0 from a missing airportBase, leaves airportInfoExt null. The last
    // three parsers read their argument without a null check, so for those classes an
    // airportInfoExt section must be present.
    if (infoBean.airportBase.airportClass == 1) {
      infoBean.airportInfoExt = AirportInfoExt.fromJsonGeneral(jsonObject.optJSONObject("airportInfoExt"));
    } else if (infoBean.airportBase.airportClass == 3) {
      infoBean.airportInfoExt = AirportInfoExt.fromJsonAirfield(jsonObject.optJSONObject("airportInfoExt"));
    } else if (infoBean.airportBase.airportClass == 2) {
      infoBean.airportInfoExt = AirportInfoExt.fromJsonHelipad(jsonObject.optJSONObject("airportInfoExt"));
    } else if (infoBean.airportBase.airportClass == 4) {
      infoBean.airportInfoExt = AirportInfoExt.fromJsonWaterAerodrome(jsonObject.optJSONObject("airportInfoExt"));
    }
    infoBean.airportPics = AirportPics.fromJsonArray(jsonObject.optJSONArray("airportPics"));
    infoBean.airportRunInfos = AirportRunInfos.fromJsonArray(jsonObject.optJSONArray("airportRunInfos"));
    infoBean.airportServiceConfig = AirportServiceConfig.fromJsonArray(jsonObject.optJSONArray("airportServiceConfig"));
    infoBean.code = jsonObject.optInt("code");
    infoBean.enterpriseBases = EnterpriseBases.fromJsonArray(jsonObject.optJSONArray("enterpriseBases"));
    infoBean.message = jsonObject.optString("message");
    infoBean.types = Types.fromJsonArray(jsonObject.optJSONArray("types"));
    infoBean.infoTransport = InfoTransport.fromJsonObject(jsonObject.optJSONObject("infoTransport"));
    infoBean.communication = Communication.fromJsonObject(jsonObject.optJSONObject("communication"));
    infoBean.alternates = Alternates.fromJsonArray(jsonObject.optJSONArray("alternates"));

    return infoBean;
  }

  @Override
  public String toString() {

    // Only list sizes are printed, and a null list counts as 0, e.g. a response without
    // airportPics prints airportPics=0.
    int sizeAirportRunInfos = airportRunInfos != null ? airportRunInfos.size() : 0;
    int sizeType = types != null ? types.size() : 0;
    int sizePic = airportPics != null ? airportPics.size() : 0;
    int sizeConfig = airportServiceConfig != null ? airportServiceConfig.size() : 0;
    int sizeBases = enterpriseBases != null ? enterpriseBases.size() : 0;

    // The four always-present sections call toString directly. airportInfoExt goes through
    // concatenation, so a null value prints as null. infoTransport, communication and alternates
    // are not printed.
    return "AirportInfoBean{" +
      "airportBase=" + airportBase.toString() +
      "\n, airportBaseAddress=" + airportBaseAddress.toString() +
      "\n, airportBaseGpsExt=" + airportBaseGpsExt.toString() +
      "\n, airportInfo=" + airportInfo.toString() +
      "\n, airportInfoExt=" + airportInfoExt +
      "\n, airportPics=" + sizePic +
      "\n, airportRunInfos=" + sizeAirportRunInfos +
      "\n, airportServiceConfig=" + sizeConfig +
      "\n, code=" + code +
      "\n, enterpriseBases=" + sizeBases +
      "\n, message='" + message +
      "\n, types=" + sizeType +
      "\n" + "}";
  }
}
