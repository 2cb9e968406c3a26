/*
 * Parses one history record from JSON and precomputes its date and duration texts for display.
 */
package com.pelnolio.beans;

import com.pelnolio.utils.AppConfig;

import org.json.JSONObject;

public class HistoryItemBean {
    public String aircraftNumber;
    public long createTime;
    public long finishTime;
    public long startTime;
    public int taskId;
    public int uid;

    public String createTimeText;
    public String durationText;

    public HistoryItemBean fromJson(JSONObject json) {
        // The opt getters do not throw on a missing key: a missing string becomes empty and a
        // missing number becomes 0.
        aircraftNumber = json.optString("aircraftNumber");
        createTime = json.optLong("createTime");
        finishTime = json.optLong("finishTime");
        startTime = json.optLong("startTime");
        taskId = json.optInt("taskId");
        uid = json.optInt("uid");

        //转换
        createTimeText = AppConfig.formatDate(createTime);
        // Duration is finishTime minus startTime, so when both are missing the text is formatted
        // from 0.
        durationText = AppConfig.formatDuration((int) (finishTime - startTime));

        return this;
    }

}
