/*
 * Builds hospital records from a JSON array, copying ids, rank, city, verify state, address and
 * raw GPS coordinates into each. The name is cut at the first slash, and location is made by
 * passing the GPS point through AirportMapController's coordinate converter, so latitude and
 * longitude keep the raw values while location holds the converted one.
 */
package com.pelnolio.beans;

import com.amap.api.maps.model.LatLng;
import com.pelnolio.utils.AirportMapController;

import java.util.ArrayList;

import org.json.JSONArray;

public class Hospital {
    public int cityId;
    public String name;
    public String address;
    public double longitude;
    public double latitude;
    public LatLng location;
    public int rank;
    public int id;
    public int verifyState;

    /**
     * An instance method that never reads its own fields; a null array gives null and an empty
     * array gives an empty list.
     */
    public ArrayList<Hospital> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<Hospital> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Hospital hospital = new Hospital();
            hospital.id = array.optJSONObject(i).optInt("hospitalId");
            hospital.rank = array.optJSONObject(i).optInt("hospitalRank");
            hospital.latitude = array.optJSONObject(i).optDouble("gpsLatitude");
            hospital.longitude = array.optJSONObject(i).optDouble("gpsLongitude");
            hospital.cityId = array.optJSONObject(i).optInt("cityId");
            hospital.verifyState = array.optJSONObject(i).optInt("vstate");

            String tempName = array.optJSONObject(i).optString("hospitalName");
            // The full-width slash is checked before the ASCII one; for example "A／B/C" gives "A",
            // and "A/B" also gives "A".
            if (tempName.contains("／")){
                hospital.name = tempName.split("／")[0];
            }else if (tempName.contains("/")){
                hospital.name = tempName.split("/")[0];
            }else {
                hospital.name = tempName;
            }

            hospital.address = array.optJSONObject(i).optString("address");

            hospital.location = AirportMapController.coordConverter.coord(new LatLng(array.optJSONObject(i).optDouble("gpsLatitude"), array.optJSONObject(i).optDouble("gpsLongitude"))).convert();
            list.add(hospital);
        }
        return list;
    }
}
