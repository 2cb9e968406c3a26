/*
 * Holds one named route point with its orderBy position. The same location is stored as three
 * latitude/longitude string pairs under the baidu, cn and gps prefixes. The accessors only get and
 * set fields, and nothing converts between the pairs or checks that they agree.
 */
package com.pelnolio.beans;

public class TaskPoint {
    /**
     * Position of the point in its sequence; this class neither sorts nor validates it.
     */
    private int orderBy;
    private String endpointName;
    /**
     * Coordinates are kept as strings, so callers must parse them before any arithmetic.
     */
    private String baiduLatitude;
    private String baiduLongitude;
    private String cnLatitude;
    private String cnLongitude;
    private String gpsLatitude;
    private String gpsLongitude;

    public String getBaiduLatitude() {
        return baiduLatitude;
    }

    public String getBaiduLongitude() {
        return baiduLongitude;
    }

    public String getCnLatitude() {
        return cnLatitude;
    }

    public String getCnLongitude() {
        return cnLongitude;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getGpsLatitude() {
        return gpsLatitude;
    }

    public String getGpsLongitude() {
        return gpsLongitude;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setBaiduLatitude(String baiduLatitude) {
        this.baiduLatitude = baiduLatitude;
    }

    public void setBaiduLongitude(String baiduLongitude) {
        this.baiduLongitude = baiduLongitude;
    }

    public void setCnLatitude(String cnLatitude) {
        this.cnLatitude = cnLatitude;
    }

    public void setCnLongitude(String cnLongitude) {
        this.cnLongitude = cnLongitude;
    }

    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }
}
