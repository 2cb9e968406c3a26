/*
 * Builds a list of AirportPics from a JSON array of picture records, creating one instance per
 * element and copying six keys onto its public fields.
 */
package com.pelnolio.beans.airportinfobeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AirportPics {

    public int airportId;
    public int createTime;
    public int iid;
    public int picType;
    public String picUrl;
    public int sort;

    public static List<AirportPics> fromJsonArray(JSONArray jsonArray) {
        // A null array gives null, not an empty list, so callers must null-check this result; the
        // other parsers in this package return an empty list instead.
        if (jsonArray == null)
            return null;
        List<AirportPics> airportPicsList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            AirportPics airportPics = new AirportPics();
            // Each element is expected to be a JSON object; missing or non-numeric keys read as 0
            // and a missing picUrl reads as an empty string.
            airportPics.airportId = jsonArray.optJSONObject(i).optInt("airportId");
            airportPics.createTime = jsonArray.optJSONObject(i).optInt("createTime");
            airportPics.iid = jsonArray.optJSONObject(i).optInt("iid");
            airportPics.picType = jsonArray.optJSONObject(i).optInt("picType");
            airportPics.picUrl = jsonArray.optJSONObject(i).optString("picUrl");
            airportPics.sort = jsonArray.optJSONObject(i).optInt("sort");
            airportPicsList.add(airportPics);
        }
        return airportPicsList;
    }

}
