/*
 * Maps a JSON array of runway records onto AirportRunInfos instances, one per element, reading
 * each field by key with org.json's opt accessors so that absent keys give defaults instead of
 * exceptions. Numeric fields fall back to 0 or NaN depending on their type. Several descriptive
 * string fields fall back to fixed text, while the rest fall back to an empty string. toString
 * prints a subset of the fields for logging.
 */
package com.pelnolio.beans.airportinfobeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AirportRunInfos {

    public double bearing;
    public int bearingMethod;
    public int bearingPavementUnit;
    public int bearingPressure;
    public int bearingStrength;
    public double datumTemperatures;
    public int infoId;
    public int magneticHeading;
    public int magneticVariation;
    public int magneticVariationUnit;
    public String runDeclination;
    public String runEndHeight;
    public String runEntryHeight;
    public String runGroundingHeight;
    public double runLatitude;
    public double runLength;
    public double runLongitude;
    public String runNumber;
    public double runSlope;
    public double runWide;
    public int airportId;
    public int approachLights;
    /**
     * The two timestamps are long and read with optLong, so values beyond int range are kept
     * whole; an absent key gives 0.
     */
    public long createTime;
    public long lastTime;
    public String nightSupport;
    public int runApproach;
    public double runEntryShift;
    public String runObviousHeight;
    public int runSurfaceType;
    public String runTrueAzimuth;
    public String runwayCenterLight;
    public int runwayLight;
    public double runwayObviousElevation;
    public int runwayObviousElevationUnit;
    public double runwayElevation;
    public int runwayElevationUnit;
    public int rvrDevice;
    public int takeOffRoutes;
    public int trueAirline;
    public int visualIndicator;
    public String approachZoneLight;
    public String runwayEndLight;


    public static List<AirportRunInfos> fromJsonArray(JSONArray jsonArray) {
        // A null array gives a fresh empty list, so callers can iterate the result without a null
        // check.
        if (jsonArray == null)
            return new ArrayList<>();
        List<AirportRunInfos> airportRunInfosList = new ArrayList<>();
        // Each field re-fetches optJSONObject(i) for the same index, and every element is expected
        // to be a JSON object.
        for (int i = 0; i < jsonArray.length(); i++) {
            AirportRunInfos airportRunInfos = new AirportRunInfos();
            // optDouble yields NaN, not 0, when a key is missing or not numeric, so the double
            // fields (coordinates, elevations, length, width, slope, temperature, bearing) may
            // hold NaN; test them with Double.isNaN, because NaN never equals itself.
            airportRunInfos.runLongitude = jsonArray.optJSONObject(i).optDouble("runLongitude");
            airportRunInfos.runLatitude = jsonArray.optJSONObject(i).optDouble("runLatitude");
            airportRunInfos.runwayCenterLight = jsonArray.optJSONObject(i).optString("runwayCenterLight");
            airportRunInfos.runwayElevation = jsonArray.optJSONObject(i).optDouble("runwayElevation");
            airportRunInfos.runwayElevationUnit = jsonArray.optJSONObject(i).optInt("runwayElevationUnit");
            // The fallback text is used only when the key is missing or holds JSON null; an empty
            // string sent by the server is kept as is.
            airportRunInfos.runwayEndLight = jsonArray.optJSONObject(i).optString("runwayEndLight","未知");
            airportRunInfos.runwayLight = jsonArray.optJSONObject(i).optInt("runwayLight");
            airportRunInfos.runwayObviousElevation = jsonArray.optJSONObject(i).optDouble("runwayObviousElevation");
            airportRunInfos.runwayObviousElevationUnit = jsonArray.optJSONObject(i).optInt("runwayObviousElevationUnit");
            airportRunInfos.rvrDevice = jsonArray.optJSONObject(i).optInt("rvrDevice");
            airportRunInfos.takeOffRoutes = jsonArray.optJSONObject(i).optInt("takeOffRoutes");
            airportRunInfos.trueAirline = jsonArray.optJSONObject(i).optInt("trueAirline");
            airportRunInfos.visualIndicator = jsonArray.optJSONObject(i).optInt("visualIndicator");
            airportRunInfos.airportId = jsonArray.optJSONObject(i).optInt("airportId");
            airportRunInfos.magneticVariationUnit = jsonArray.optJSONObject(i).optInt("magneticVariationUnit");
            airportRunInfos.magneticVariation = jsonArray.optJSONObject(i).optInt("magneticVariation");
            // The explicit 0 is the same default optInt already uses, so this reads exactly like
            // the other int fields.
            airportRunInfos.magneticHeading = jsonArray.optJSONObject(i).optInt("magneticHeading",0);
            airportRunInfos.bearingStrength = jsonArray.optJSONObject(i).optInt("bearingStrength");
            airportRunInfos.bearingPressure = jsonArray.optJSONObject(i).optInt("bearingPressure");
            airportRunInfos.bearingPavementUnit = jsonArray.optJSONObject(i).optInt("bearingPavementUnit");
            airportRunInfos.bearingMethod = jsonArray.optJSONObject(i).optInt("bearingMethod");
            airportRunInfos.approachLights = jsonArray.optJSONObject(i).optInt("approachLights");
            airportRunInfos.runApproach = jsonArray.optJSONObject(i).optInt("runApproach");
            airportRunInfos.createTime = jsonArray.optJSONObject(i).optLong("createTime");
            airportRunInfos.infoId = jsonArray.optJSONObject(i).optInt("infoId");
            airportRunInfos.lastTime = jsonArray.optJSONObject(i).optLong("lastTime");
            // nightSupport, approachZoneLight, runwayEndLight, runEntryHeight, runObviousHeight
            // and runTrueAzimuth get fallback text; every other string field becomes an empty
            // string when its key is absent.
            airportRunInfos.nightSupport = jsonArray.optJSONObject(i).optString("nightSupport","未知");
            airportRunInfos.approachZoneLight = jsonArray.optJSONObject(i).optString("approachZoneLight","未知");
            airportRunInfos.runDeclination = jsonArray.optJSONObject(i).optString("runDeclination");
            // runEndHeight has no fallback while runEntryHeight on the next line does, so for a
            // record missing both keys, runEndHeight is "" and runEntryHeight is the fallback
            // text.
            airportRunInfos.runEndHeight = jsonArray.optJSONObject(i).optString("runEndHeight");
            airportRunInfos.runEntryHeight = jsonArray.optJSONObject(i).optString("runEntryHeight","未知");
            airportRunInfos.runGroundingHeight = jsonArray.optJSONObject(i).optString("runGroundingHeight");
            airportRunInfos.runLength = jsonArray.optJSONObject(i).optDouble("runLength");
            airportRunInfos.runNumber = jsonArray.optJSONObject(i).optString("runNumber");
            airportRunInfos.runObviousHeight = jsonArray.optJSONObject(i).optString("runObviousHeight","未知");
            airportRunInfos.runSurfaceType = jsonArray.optJSONObject(i).optInt("runSurfaceType");
            airportRunInfos.runTrueAzimuth = jsonArray.optJSONObject(i).optString("runTrueAzimuth","未知");
            airportRunInfos.datumTemperatures = jsonArray.optJSONObject(i).optDouble("datumTemperatures");
            airportRunInfos.runWide = jsonArray.optJSONObject(i).optDouble("runWide");
            airportRunInfos.runSlope = jsonArray.optJSONObject(i).optDouble("runSlope");
            airportRunInfos.runEntryShift = jsonArray.optJSONObject(i).optDouble("runEntryShif");
            airportRunInfos.bearing = jsonArray.optJSONObject(i).optDouble("bearing");
            airportRunInfosList.add(airportRunInfos);
        }
        return airportRunInfosList;
    }

    @Override
    public String toString() {
        // Only ids, timestamps, some runway strings, length, width and surface type are printed;
        // for example, a record missing runWide ends with "runWide=NaN}". Coordinates, lighting
        // codes and bearing data never appear in the output.
        return "AirportRunInfos{" +
                "airportId=" + airportId +
                ", createTime=" + createTime +
                ", infoId=" + infoId +
                ", lastTime=" + lastTime +
                ", nightSupport='" + nightSupport + '\'' +
                ", runDeclination='" + runDeclination + '\'' +
                ", runEndHeight='" + runEndHeight + '\'' +
                ", runEntryHeight='" + runEntryHeight + '\'' +
                ", runGroundingHeight='" + runGroundingHeight + '\'' +
                ", runLength=" + runLength +
                ", runNumber='" + runNumber + '\'' +
                ", runObviousHeight='" + runObviousHeight + '\'' +
                ", runSurfaceType=" + runSurfaceType +
                ", runTrueAzimuth='" + runTrueAzimuth + '\'' +
                ", runWide=" + runWide +
                '}';
    }
}
