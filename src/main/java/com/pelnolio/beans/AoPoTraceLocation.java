/*
 * Extends the AMap trace point with an integer position type, read and written through
 * underscore-named accessors.
 */
package com.pelnolio.beans;

import com.amap.api.trace.TraceLocation;

public class AoPoTraceLocation extends TraceLocation {

    public int positionType;

    public int getPosition_type() {
        return positionType;
    }

    public void setPosition_type(int positionType) {
        this.positionType = positionType;
    }
}
