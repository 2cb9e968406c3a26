/*
 * Plain getter and setter pair holding an airport's id and name, both as strings, with no parsing
 * or validation.
 */
package com.pelnolio.beans;

public class SpAirport {

    private String airportId;
    private String airportName;

    public String getAirportId() {
        return airportId;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportId(String airportId) {
        this.airportId = airportId;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }
}
