/*
 * Groups a task id, platform code and aircraft number with a list of GPoint track points; within
 * this class only toString reads them, printing the points under the key list.
 */
package com.pelnolio.beans;

import java.util.List;

public class FlyTrack {

    private String taskId;
    private String platformCode;
    private String aircraftNumber;
    private List<GPoint> points;

    /**
     * A point list never set prints as null.
     */
    @Override
    public String toString() {
        return "FlyTrack{" +
                "taskId='" + taskId + '\'' +
                ", platformCode='" + platformCode + '\'' +
                ", aircraftNumber='" + aircraftNumber + '\'' +
                ", list=" + points +
                '}';
    }
}
