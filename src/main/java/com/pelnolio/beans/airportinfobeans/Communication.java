/*
 * Reads a single JSON object of radio and contact details into a Communication instance. Numeric
 * frequencies default to 0 when absent. Runway, control, tower and emergency-call strings fall
 * back to fixed placeholder text. A null object still yields an instance, but one with no
 * fallbacks applied.
 */
package com.pelnolio.beans.airportinfobeans;

import org.json.JSONObject;

public class Communication {

    /**
     * Most frequencies are int, but controlFrequency and towerFrequency are strings, so those two
     * keep whatever text form the server sends.
     */
    public int approachFrequency;
    public String approachRunway;
    public String controlFrequency;
    public int dataIntelligenceFrequency;
    public int departureFrequency;
    public String departureRunway;
    public String emergencyCall;
    public int emergencyFrequency;
    public int fiveFrequency;
    public String fiveRunway;
    public int prePermitFrequency;
    public int releasePermitFrequency;
    public int screenFrequency;
    public String towerFrequency;
    public int unicom;


    public static Communication fromJsonObject(JSONObject jsonObject) {
        Communication communication;
        // For null input the instance keeps Java defaults: every int is 0 and every String is
        // null, not the placeholder text, so callers reading strings must allow for null in this
        // case.
        if (jsonObject == null)
            communication = new Communication();
        else {
            communication = new Communication();
            // A missing or non-numeric key reads as 0, which cannot be told apart from an actual
            // value of 0.
            communication.approachFrequency = jsonObject.optInt("approachFrequency");
            communication.dataIntelligenceFrequency = jsonObject.optInt("dataIntelligenceFrequency");
            communication.departureFrequency = jsonObject.optInt("departureFrequency");
            communication.emergencyFrequency = jsonObject.optInt("emergencyFrequency");
            communication.fiveFrequency = jsonObject.optInt("fiveFrequency");
            communication.prePermitFrequency = jsonObject.optInt("prePermitFrequency");
            communication.releasePermitFrequency = jsonObject.optInt("releasePermitFrequency");
            communication.screenFrequency = jsonObject.optInt("screenFrequency");
            communication.unicom = jsonObject.optInt("unicom");

            // The placeholder is used when the key is missing or JSON null; an empty string that
            // is present is kept.
            communication.approachRunway = jsonObject.optString("approachRunway","暂无");
            communication.controlFrequency = jsonObject.optString("controlFrequency","暂无");
            communication.departureRunway = jsonObject.optString("departureRunway","暂无");
            communication.emergencyCall = jsonObject.optString("emergencyCall","暂无");
            communication.fiveRunway = jsonObject.optString("fiveRunway","暂无");
            communication.towerFrequency = jsonObject.optString("towerFrequency","暂无");
        }
        return communication;
    }
}
