/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.pelsaza.t4story;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pelsaza.t4story.permission.C2D_MESSAGE";
  }
}
