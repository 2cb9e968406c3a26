/*
 * Parses a JSON array of alternate-airport records into Alternates objects, one per element in
 * array order. Integer codes default to 0, the four timestamps are read as longs defaulting to 0,
 * and the name and weather URL default to an empty string when their keys are absent.
 */
package com.pelnolio.beans.airportinfobeans;

import java.util.ArrayList;

import org.json.JSONArray;

public class Alternates {

    public int airportId;
    public int airportType;
    /**
     * The four time fields are long, so large epoch-style values fit; a missing key leaves 0.
     */
    public long closeTime;
    public long createTime;
    public long lastTime;
    public long openTime;
    public int state;
    public int uid;
    public int uidType;
    public int vstate;
    public String airportName;
    public String weatherUrl;
    public int airportClass;


    /**
     * The return type is the concrete ArrayList, not List as in the sibling parsers, so callers
     * may rely on ArrayList-specific methods.
     */
    public static
    ArrayList<Alternates> fromJsonArray(JSONArray jsonArray) {
        // Null input gives an empty list rather than null.
        if (jsonArray == null)
            return new ArrayList<>();
        ArrayList<Alternates> alternatesArrayList = new ArrayList<Alternates>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Alternates alternates = new Alternates();
            // Each element must be a JSON object; every field is read independently, so a missing
            // key affects only that field.
            alternates.airportClass = jsonArray.optJSONObject(i).optInt("airportClass");
            alternates.airportName = jsonArray.optJSONObject(i).optString("airportName");
            alternates.airportId = jsonArray.optJSONObject(i).optInt("airportId");
            alternates.airportType = jsonArray.optJSONObject(i).optInt("airportType");
            alternates.state = jsonArray.optJSONObject(i).optInt("state");
            alternates.uid = jsonArray.optJSONObject(i).optInt("uid");
            alternates.uidType = jsonArray.optJSONObject(i).optInt("uidType");
            alternates.vstate = jsonArray.optJSONObject(i).optInt("vstate");
            alternates.closeTime = jsonArray.optJSONObject(i).optLong("closeTime");
            alternates.createTime = jsonArray.optJSONObject(i).optLong("createTime");
            alternates.lastTime = jsonArray.optJSONObject(i).optLong("lastTime");
            alternates.openTime = jsonArray.optJSONObject(i).optLong("openTime");
            alternates.weatherUrl = jsonArray.optJSONObject(i).optString("weatherUrl");
            alternatesArrayList.add(alternates);
        }
        return alternatesArrayList;
    }
}
