/*
 * Builds EnterpriseBases objects from a JSON array of enterprise records, copying ids, name, type
 * codes, URL, state and two long timestamps by key. The list is created before the null check, so
 * the method always returns a list, empty when the input is null or has no elements.
 */
package com.pelnolio.beans.airportinfobeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EnterpriseBases {

    public long createTime;
    public int enterpriseId;
    public String enterpriseName;
    public int enterpriseType;
    public int enterpriseTypeId;
    public String enterpriseUrl;
    public int state;
    public long updateTime;

    public static List<EnterpriseBases> fromJsonArray(JSONArray jsonArray) {
        // Creating the list first means both the null case and the empty-array case return this
        // same empty list.
        List<EnterpriseBases> enterpriseBasesList = new ArrayList<>();
        if (jsonArray!=null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                EnterpriseBases enterpriseBases = new EnterpriseBases();
                // optLong returns 0 for a missing createTime or updateTime; string keys fall back
                // to an empty string.
                enterpriseBases.createTime = jsonArray.optJSONObject(i).optLong("createTime");
                enterpriseBases.enterpriseId = jsonArray.optJSONObject(i).optInt("enterpriseId");
                enterpriseBases.enterpriseName = jsonArray.optJSONObject(i).optString("enterpriseName");
                enterpriseBases.enterpriseType = jsonArray.optJSONObject(i).optInt("enterpriseType");
                enterpriseBases.enterpriseTypeId = jsonArray.optJSONObject(i).optInt("enterpriseTypeId");
                enterpriseBases.enterpriseUrl = jsonArray.optJSONObject(i).optString("enterpriseUrl");
                enterpriseBases.state = jsonArray.optJSONObject(i).optInt("state");
                enterpriseBases.updateTime = jsonArray.optJSONObject(i).optLong("updateTime");
                enterpriseBasesList.add(enterpriseBases);
            }
        }
        return enterpriseBasesList;
    }
}
