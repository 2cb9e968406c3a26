/*
 * Converts a JSON array of service entries into AirportServiceConfig objects holding an id, a name
 * and a type code, in the same order as the array.
 */
package com.pelnolio.beans.airportinfobeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AirportServiceConfig {

    public int serviceId;
    public String serviceName;
    public int serviceType;

    public static List<AirportServiceConfig> fromJsonArray(JSONArray jsonArray) {
        // A null array gives an empty list; within an element, missing ints read as 0 and a
        // missing serviceName reads as an empty string.
        if (jsonArray == null)
            return new ArrayList<>();
        List<AirportServiceConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            AirportServiceConfig airportServiceConfig = new AirportServiceConfig();
            airportServiceConfig.serviceId = jsonArray.optJSONObject(i).optInt("serviceId");
            airportServiceConfig.serviceName = jsonArray.optJSONObject(i).optString("serviceName");
            airportServiceConfig.serviceType = jsonArray.optJSONObject(i).optInt("serviceType");
            list.add(airportServiceConfig);
        }
        return list;
    }
}
