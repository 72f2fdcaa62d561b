/*
 * Holds the permission name string for receiving map data, for code lookup.
 */
package hs.app.gomanila;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="map.test.permission.MAPS_RECEIVE";
  }
}
