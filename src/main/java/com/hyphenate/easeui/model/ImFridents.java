/*
 * Holds one node of a tree: an id, a text label, a stored count, child nodes of the same type and
 * a list of ImUser entries. Both classes implement Serializable, so a whole tree can go through
 * Java serialization when the list instances it holds are serializable.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;
import java.util.List;

public class ImFridents implements Serializable {

  @Override public String toString() {
    // Concatenating the lists calls their toString, so children and users are printed recursively
    // down the whole tree, and a null list prints as null.
    return "ImFridents{"
        + "id='"
        + id
        + '\''
        + ", text='"
        + text
        + '\''
        + ", userCount="
        + userCount
        + ", children="
        + children
        + ", user="
        + user
        + '}';
  }

  private String id;

  private String text;

  /**
   * Set only through its setter and never computed from the size of user, so the two can differ.
   */
  private int userCount;

  private List<ImFridents> children;

  private List<ImUser> user;

  public List<ImFridents> getChildren() {
    return children;
  }

  public String getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  public List<ImUser> getUser() {
    return user;
  }

  public int getUserCount() {
    return userCount;
  }

  public void setChildren(List<ImFridents> children) {
    this.children = children;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setUser(List<ImUser> user) {
    this.user = user;
  }

  public void setUserCount(int userCount) {
    this.userCount = userCount;
  }
}
