/*
 * Converts a JSON array of enterprise type entries into Types objects pairing a type id with its
 * display name, one per element.
 */
package com.pelnolio.beans.airportinfobeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Types {

    public int enterpriseTypeId;
    public String enterpriseTypeName;


    public static List<Types> fromJsonArray(JSONArray jsonArray) {
        // Null input gives an empty list; a missing id reads as 0 and a missing name as an empty
        // string.
        if (jsonArray == null)
            return new ArrayList<>();
        List<Types> typesList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Types types = new Types();
            types.enterpriseTypeId = jsonArray.optJSONObject(i).optInt("enterpriseTypeId");
            types.enterpriseTypeName = jsonArray.optJSONObject(i).optString("enterpriseTypeName");
            typesList.add(types);
        }
        return typesList;
    }
}
