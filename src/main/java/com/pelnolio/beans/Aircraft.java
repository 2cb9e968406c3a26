/*
 * Holds one aircraft record as thirteen private strings, each with a getter and setter and no
 * other logic. Identifiers, names, state and times are all kept as text, so any parsing of
 * createTime or lastTime, or comparison of state, happens in the code that reads them. The class
 * has only the implicit no-argument constructor, so every field is null until its setter runs.
 */
package com.pelnolio.beans;

public class Aircraft {
    private String aircraftId;
    private String aircraftNumber;
    private String aircraftType;
    /**
     * The airport and enterprise each appear as an id and a name; setting one of a pair does not
     * change the other.
     */
    private String airportId;
    private String airportName;
    private String brandName;
    private String coverPic;
    /**
     * Kept as text like lastTime; no date conversion is done in this class.
     */
    private String createTime;
    private String enterpriseId;
    private String enterpriseName;
    private String lastTime;
    private String modelName;
    /**
     * A string rather than a number or enum, so any value the source sends is stored unchanged.
     */
    private String state;

    public String getAircraftId() {
        return aircraftId;
    }

    public String getAircraftNumber() {
        return aircraftNumber;
    }

    public String getAircraftType() {
        return aircraftType;
    }

    public String getAirportId() {
        return airportId;
    }

    public String getAirportName() {
        return airportName;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getModelName() {
        return modelName;
    }

    public String getState() {
        return state;
    }

    public void setAircraftId(String aircraftId) {
        this.aircraftId = aircraftId;
    }

    public void setAircraftNumber(String aircraftNumber) {
        this.aircraftNumber = aircraftNumber;
    }

    public void setAircraftType(String aircraftType) {
        this.aircraftType = aircraftType;
    }

    public void setAirportId(String airportId) {
        this.airportId = airportId;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setState(String state) {
        this.state = state;
    }
}
