/*
 * Holds the custom permission name for receiving maps as a constant.
 */
package com.velroto.activity;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.velroto.activity.permission.MAPS_RECEIVE";
  }
}
