/*
 * Reads one JSON object of operational airport data into an InfoTransport instance. Integer codes
 * and elevation default to 0, openTime is read as a long, and the five text fields fall back to a
 * fixed placeholder string when absent. Null input still returns an instance, so callers never
 * receive null from this method.
 */
package com.pelnolio.beans.airportinfobeans;

import org.json.JSONObject;

public class InfoTransport {

    public int airWindIndicator;
    /**
     * airportElevation is an int, so fractional elevations in the JSON are truncated by optInt;
     * for example, 12.7 becomes 12.
     */
    public int airportElevation;
    public int airportElevationUnit;
    public int fuel;
    public int internationalOperation;
    public int landingFee;
    public int lighting;
    public int linesRoute;
    public int magneticVariation;
    public int magneticVariationUnit;
    public long openTime;
    public String alternateAirport;
    public String notice;
    public String takeOffRemark;
    public String device;//导航设备
    public String landingCount;//落地次数


    public static InfoTransport fromJsonObject(JSONObject jsonObject) {
        InfoTransport infoTransport;
        // With null input every int is 0, openTime is 0 and all five strings are null, because the
        // placeholders are applied only in the else branch.
        if (jsonObject == null) {
            infoTransport = new InfoTransport();
        } else {
            infoTransport = new InfoTransport();
            infoTransport.airWindIndicator = jsonObject.optInt("airWindIndicator");
            infoTransport.airportElevation = jsonObject.optInt("airportElevation");
            infoTransport.airportElevationUnit = jsonObject.optInt("airportElevationUnit");
            infoTransport.fuel = jsonObject.optInt("fuel");
            infoTransport.internationalOperation = jsonObject.optInt("internationalOperation");
            // The explicit 0 matches optInt's own default, so landingFee behaves like the other
            // int fields.
            infoTransport.landingFee = jsonObject.optInt("landingFee",0);
            infoTransport.lighting = jsonObject.optInt("lighting");
            infoTransport.linesRoute = jsonObject.optInt("linesRoute");
            infoTransport.magneticVariation = jsonObject.optInt("magneticVariation");
            infoTransport.magneticVariationUnit = jsonObject.optInt("magneticVariationUnit");
            infoTransport.openTime = jsonObject.optLong("openTime");
            // The placeholder replaces a missing or JSON-null value only; an empty string that is
            // present stays empty.
            infoTransport.alternateAirport = jsonObject.optString("alternateAirport","暂无");
            infoTransport.notice = jsonObject.optString("notice","暂无");
            infoTransport.takeOffRemark = jsonObject.optString("takeOffRemark","暂无");
            infoTransport.device = jsonObject.optString("device","暂无");
            infoTransport.landingCount = jsonObject.optString("landingCount","暂无");
        }
        return infoTransport;
    }
}
