/*
 * Wraps a point for AMap's multi-point overlay, keeping its own copy of every value the overlay
 * asks for. Each accessor inherited from MultiPointItem is overridden to read or write this
 * class's fields. equals and hashCode are defined over the same six fields plus the superclass's
 * result, so items that are equal also hash alike.
 */
package com.pelnolio.beans;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import com.autonavi.amap.mapcore.IPoint;

public class CustomPointItem extends MultiPointItem {

    private LatLng latLng;
    private IPoint iPoint;
    private Object object;
    private String customerId;
    private String title;
    private String snippet;

    /**
     * Protected, so only subclasses and this package can build an item; the superclass gets null
     * and the fields here start null.
     */
    protected CustomPointItem() {
        super(null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain
        // CustomPointItem, and the superclass's equals must also agree.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CustomPointItem that = (CustomPointItem) o;

        // Each field is compared null-safely: two nulls match, a null and a value do not.
        if (latLng != null ? !latLng.equals(that.latLng) : that.latLng != null) return false;
        if (iPoint != null ? !iPoint.equals(that.iPoint) : that.iPoint != null) return false;
        if (object != null ? !object.equals(that.object) : that.object != null) return false;
        if (customerId != null ? !customerId.equals(that.customerId) : that.customerId != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return snippet != null ? snippet.equals(that.snippet) : that.snippet == null;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    @Override
    public IPoint getIPoint() {
        return iPoint;
    }

    @Override
    public void setIPoint(IPoint iPoint) {
        this.iPoint = iPoint;
    }

    @Override
    public Object getObject() {
        return object;
    }

    @Override
    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String getCustomerId() {
        return customerId;
    }

    @Override
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each field with the multiplier 31, using 0
        // for a null field, covering the fields equals checks.
        int result = super.hashCode();
        result = 31 * result + (latLng != null ? latLng.hashCode() : 0);
        result = 31 * result + (iPoint != null ? iPoint.hashCode() : 0);
        result = 31 * result + (object != null ? object.hashCode() : 0);
        result = 31 * result + (customerId != null ? customerId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (snippet != null ? snippet.hashCode() : 0);
        return result;
    }
}
