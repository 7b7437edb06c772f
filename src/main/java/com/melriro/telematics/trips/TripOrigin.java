/*
 * Three trip origins; the constructor ignores its string, so toString returns the constant name.
 */
package com.melriro.telematics.trips;

public enum TripOrigin {
  UNKNOWN("UNKNOWN"),
  DEFAULT("DEFAULT"),
  USER("USER");

  private TripOrigin(String role) {
  }
}
