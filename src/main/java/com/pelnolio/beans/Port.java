/*
 * Plain holder for a labelled map point with a size and a type.
 */
package com.pelnolio.beans;

import com.amap.api.maps.model.LatLng;

public class Port {

  public int id;
  public int width;
  public int height;
  public LatLng latLng;
  public String label;
  public int type;

  /**
   * Needs latLng to be non-null, and label is not part of the output.
   */
  @Override
  public String toString() {
    return "Port{" +
      "id=" + id +
      ", width=" + width +
      ", height=" + height +
      ", latLng=" + latLng.toString() +
      ", type=" + type +
      '}';
  }
}
