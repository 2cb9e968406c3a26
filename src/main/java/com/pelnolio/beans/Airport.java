/*
 * Holds one airport record whose fields are public and also exposed through getters and setters,
 * so both routes read and write the same values. It carries two coordinate pairs, one under Baidu
 * names and one under GPS names, stored side by side with no conversion between them. The
 * no-argument constructor leaves text fields null and numbers 0; the full constructor sets all
 * sixteen fields at once.
 */
package com.pelnolio.beans;

public class Airport {

    public String address;
    public int airNumbers;
    public int airportClass;
    /**
     * The two codes are independent strings; this class does not fix which code system each holds.
     */
    public String airportCode1;
    public String airportCode2;
    public int airportId;
    public String airportName;
    /**
     * airportType and airportTypeText are stored separately; changing one leaves the other as it
     * was.
     */
    public int airportType;
    public String airportTypeText;

    /**
     * Doubles default to 0, so a zero coordinate can mean either unset or a real zero.
     */
    public double baiduLatitude;
    public double baiduLongitude;
    public double gpsLatitude;
    public double gpsLongitude;

    public String landmarkPlace;
    public String picUrl;
    /**
     * Stored and returned as given, with no formatting or validation.
     */
    public String telFox;

    public Airport() {}

    /**
     * Parameters do not follow field order: the id comes first, then eight strings, three ints and
     * four doubles. Neighbours often share a type, so swapped arguments compile without error; the
     * doubles go Baidu latitude, Baidu longitude, GPS latitude, GPS longitude.
     */
    public Airport(int airportId, String address, String airportCode1, String airportCode2, String airportName, String airportTypeText, String landmarkPlace, String picUrl, String telFox, int airNumbers, int airportClass, int airportType, double baiduLatitude, double baiduLongitude, double gpsLatitude, double gpsLongitude) {
        this.airportId = airportId;
        this.address = address;
        this.airportCode1 = airportCode1;
        this.airportCode2 = airportCode2;
        this.airportName = airportName;
        this.airportTypeText = airportTypeText;
        this.landmarkPlace = landmarkPlace;
        this.picUrl = picUrl;
        this.telFox = telFox;
        this.airNumbers = airNumbers;
        this.airportClass = airportClass;
        this.airportType = airportType;
        this.baiduLatitude = baiduLatitude;
        this.baiduLongitude = baiduLongitude;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
    }

    public String getAddress() {
        return address;
    }

    public int getAirNumbers() {
        return airNumbers;
    }

    public int getAirportClass() {
        return airportClass;
    }

    public String getAirportCode1() {
        return airportCode1;
    }

    public String getAirportCode2() {
        return airportCode2;
    }

    public int getAirportId() {
        return airportId;
    }

    public String getAirportName() {
        return airportName;
    }

    public int getAirportType() {
        return airportType;
    }

    public String getAirportTypeText() {
        return airportTypeText;
    }

    public double getBaiduLatitude() {
        return baiduLatitude;
    }

    public double getBaiduLongitude() {
        return baiduLongitude;
    }

    public double getGpsLatitude() {
        return gpsLatitude;
    }

    public double getGpsLongitude() {
        return gpsLongitude;
    }

    public String getLandmarkPlace() {
        return landmarkPlace;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTelFox() {
        return telFox;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAirNumbers(int airNumbers) {
        this.airNumbers = airNumbers;
    }

    public void setAirportClass(int airportClass) {
        this.airportClass = airportClass;
    }

    public void setAirportCode1(String airportCode1) {
        this.airportCode1 = airportCode1;
    }

    public void setAirportCode2(String airportCode2) {
        this.airportCode2 = airportCode2;
    }

    public void setAirportId(int airportId) {
        this.airportId = airportId;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public void setAirportType(int airportType) {
        this.airportType = airportType;
    }

    public void setAirportTypeText(String airportTypeText) {
        this.airportTypeText = airportTypeText;
    }

    public void setBaiduLatitude(double baiduLatitude) {
        this.baiduLatitude = baiduLatitude;
    }

    public void setBaiduLongitude(double baiduLongitude) {
        this.baiduLongitude = baiduLongitude;
    }

    public void setGpsLatitude(double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setLandmarkPlace(String landmarkPlace) {
        this.landmarkPlace = landmarkPlace;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setTelFox(String telFox) {
        this.telFox = telFox;
    }
}
