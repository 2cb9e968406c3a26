/*
 * Holds one aircraft's live state decoded from JSON by parseJson, which fills this instance in
 * place and returns it for chaining.
 */
package com.pelnolio.beans;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.pelnolio.utils.AirportMapController;

import org.json.JSONObject;

/**
 * 飞机的实体类
 */
public class PlaneBean {
    /**
     * 高度
     */
    public long altitude;

    /**
     * 飞机的移动速度
     */
    public long speed;

    /**
     * 国测局的经纬度
     */
    public LatLng cnLatLng;

    /**
     * 方向
     */
    public float directionAngle;

    /**
     * 注册号
     */
    public String aircraftNumber;

    /**
     * 与飞机的距离,单位：米
     */
    public int distance;
    /**
     * 机型
     */
    public int aircraftType;

    /**
     * 解析json
     */
    public PlaneBean parseJson(JSONObject jsonObject) {
        this.aircraftNumber = jsonObject.optString("aircraftNumber");
        this.altitude = jsonObject.optLong("altitude");
        this.speed = jsonObject.optLong("speed");
        cnLatLng = new LatLng(jsonObject.optDouble("cnLatitude"), jsonObject.optDouble("cnLongitude"));
        this.directionAngle = (float) jsonObject.optDouble("directionAngle");
        // Straight-line distance in metres from AirportMapController.localPosition at parse time,
        // rounded to int, e.g. 1234.6 becomes 1235. It is not refreshed when the local position
        // later changes.
        this.distance = Math.round(AMapUtils.calculateLineDistance(cnLatLng, AirportMapController.localPosition));
        // Read from the key aircraft_type, unlike the camelCase keys above, and an absent key
        // gives 0.
        this.aircraftType = jsonObject.optInt("aircraft_type");
        return this;
    }
}
