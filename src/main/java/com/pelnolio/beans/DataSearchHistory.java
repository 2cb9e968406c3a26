/*
 * Holds one search history record: a database row id, an airport id and name, and the time of the
 * last query, with getters, setters and a toString that prints all four.
 */
package com.pelnolio.beans;

public class DataSearchHistory {

    private int dbId;//数据库 ==> 当前记录ID
    private String airportId;//储库ID
    /**
     * A long, so records can be ordered by it directly.
     */
    private long lastTime;//最后一次查询时间
    private String airportName;

    public String getAirportId() {
        return airportId;
    }

    public String getAirportName() {
        return airportName;
    }

    public int getDbId() {
        return dbId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setAirportId(String airportId) {
        this.airportId = airportId;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public String toString() {
        return "DataSearchHistory{" +
                "dbId=" + dbId +
                ", airportId='" + airportId + '\'' +
                ", lastTime=" + lastTime +
                ", airportName='" + airportName + '\'' +
                '}';
    }
}
