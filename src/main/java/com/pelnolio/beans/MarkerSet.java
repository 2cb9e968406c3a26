package com.pelnolio.beans;

import com.amap.api.maps.model.Marker;

/**
 * Groups an aircraft's icon marker and label marker with its sweep mark and the altitude it was
 * first drawn at.
 */
public class MarkerSet {

    public Marker iconMarker;
    public Marker labelMarker;
    public int mark;
    public long altitude;

    public MarkerSet(Marker iconMarker, Marker labelMarker, int mark, long altitude) {
        this.iconMarker = iconMarker;
        this.labelMarker = labelMarker;
        this.mark = mark;
        this.altitude = altitude;
    }
}
