package com.pelnolio.beans;

import com.amap.api.maps.model.Marker;

/**
 * Groups a start marker and an end marker with an index and a sequence number.
 */
public class MarkerSet {

    public Marker startMarker;
    public Marker endMarker;
    public int markerIndex;
    public long sequence;

    public MarkerSet(Marker startMarker, Marker endMarker, int markerIndex, long sequence) {
        this.startMarker = startMarker;
        this.endMarker = endMarker;
        this.markerIndex = markerIndex;
        this.sequence = sequence;
    }
}
