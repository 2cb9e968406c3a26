/*
 * Holds a tile's byte content together with its url and an integer hot value, with no logic beyond
 * the accessors.
 */
package com.pelnolio.beans;

public class TileBean {

  public String url;
  public int hot;
  public byte[] tile;

  public TileBean(){ }

  /**
   * Stores the array reference as given, so later changes to the caller's array show through.
   */
  public TileBean(String url, int hot, byte[] tile) {
    this.url = url;
    this.hot = hot;
    this.tile = tile;
  }

  public int getHot() {
    return hot;
  }

  public byte[] getTile() {
    return tile;
  }

  public String getUrl() {
    return url;
  }

  public void setHot(int hot) {
    this.hot = hot;
  }

  public void setTile(byte[] tile) {
    this.tile = tile;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
