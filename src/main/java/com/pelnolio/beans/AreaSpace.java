/*
 * Describes one area by type, id and shape type, with fields for a point list and for a center and
 * radius.
 */
package com.pelnolio.beans;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class AreaSpace {

    public int type;

    public int id;
    public int shapeType;

    public List<LatLng> points;
    public LatLng center;
    public Integer radius;

    /**
     * Prints only type, id and shape type; points, center and radius are left out.
     */
    @Override
    public String toString() {
        return "AreaSpace{" +
                "type=" + type +
                ", id=" + id +
                ", shapeTpe=" + shapeType +
                '}';
    }
}
