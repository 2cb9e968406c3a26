/*
 * Holds one recorded track point with two coordinate pairs, altitude, speed, heading and counters,
 * all in public fields. toMap turns a point into a map of string values, filling two entries from
 * the shared AppState rather than from the point, and toString prints most fields.
 */
package com.pelnolio.beans;

import com.pelnolio.utils.AppState;

import java.util.HashMap;
import java.util.Map;

public class GPoint {

    public int gpsIntensity;
    public long trackTime;
    public float gpsError;
    public double gpsLongitude;
    public double gpsLatitude;
    public double cnLongitude;
    public double cnLatitude;
    public long altitude;
    public float speed;
    /**
     * toMap does not send this field; it sends a time computed from AppState.startTime instead.
     */
    public long totalTime;
    public long totalLength;
    public int isSelectPoint;//是否选点
    public float directionAngle;//角度
    public int aircraftType;//飞机类型
    public int firstFlag;//每次上传的第一个点为1

    public GPoint() {
    }

    /**
     * Sets ten fields; totalTime, totalLength, isSelectPoint, aircraftType and firstFlag stay 0
     * until assigned.
     */
    public GPoint(int gpsIntensity, long trackTime, float gpsError, double gpsLongitude, double gpsLatitude, double cnLongitude, double cnLatitude, long altitude, float speed, float directionAngle) {
        this.gpsIntensity = gpsIntensity;
        this.trackTime = trackTime;
        this.gpsError = gpsError;
        this.gpsLongitude = gpsLongitude;
        this.gpsLatitude = gpsLatitude;
        this.cnLongitude = cnLongitude;
        this.cnLatitude = cnLatitude;
        this.altitude = altitude;
        this.speed = speed;
        this.directionAngle = directionAngle;
    }

    /**
     * Every value is sent as a String. totalTime comes from the current clock, not the field. For
     * example, a startTime 65,400 ms ago gives "65" seconds, because the integer division drops
     * the remainder.
     */
    public Map toMap() {
        // Thirteen entries are written; gpsError and totalLength are not included, and the raw map
        // holds only String values.
        Map map = new HashMap<>();

        map.put("trackTime", String.valueOf(trackTime));
        map.put("gpsIntensity", String.valueOf(gpsIntensity));
        map.put("gpsLongitude", String.valueOf(gpsLongitude));
        map.put("gpsLatitude", String.valueOf(gpsLatitude));
        map.put("cnLongitude", String.valueOf(cnLongitude));
        map.put("cnLatitude", String.valueOf(cnLatitude));
        map.put("altitude", String.valueOf(altitude));
        map.put("speed", String.valueOf(speed));
        // The result depends on AppState.startTime being set when the flight starts.
        map.put("totalTime", (System.currentTimeMillis() - AppState.startTime) / 1000 + "");
        map.put("isSelectPoint", String.valueOf(isSelectPoint));
        map.put("directionAngle", String.valueOf(directionAngle));
        map.put("firstFlag", String.valueOf(firstFlag));
        // The type comes from AppState, not from this point's aircraftType field, so every point
        // mapped while AppState holds a given type sends that type, whatever its own field says.
        map.put("aircraft_type", String.valueOf(AppState.aircraftType));//飞机类型

        return map;
    }

    @Override
    public String toString() {
        // Prints every field except firstFlag; totalTime here is the stored field, not the
        // clock-based value toMap sends.
        return "GPoint{" +
                "gpsIntensity=" + gpsIntensity +
                ", trackTime=" + trackTime +
                ", gpsError=" + gpsError +
                ", gpsLongitude=" + gpsLongitude +
                ", gpsLatitude=" + gpsLatitude +
                ", cnLongitude=" + cnLongitude +
                ", cnLatitude=" + cnLatitude +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", totalTime=" + totalTime +
                ", totalLength=" + totalLength +
                ", isSelectPoint=" + isSelectPoint +
                ", directionAngle=" + directionAngle +
                ", aircraft_type=" + aircraftType +
                '}';
    }
}
