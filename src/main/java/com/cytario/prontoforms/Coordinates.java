/*
 * An immutable pair set once in the constructor; the getters read latitude and longitude back
 * unchanged.
 */
package com.cytario.prontoforms;

/**
 * A position in degrees.
 */
public class Coordinates {

  private final double mLatitude;
  private final double mLongitude;

  public Coordinates(double latitude, double longitude) {
    mLatitude = latitude;
    mLongitude = longitude;
  }

  public double getLatitude() {
    return mLatitude;
  }

  public double getLongitude() {
    return mLongitude;
  }
}
