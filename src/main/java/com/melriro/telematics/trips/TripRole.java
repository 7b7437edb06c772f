/*
 * Driver and passenger roles whose labels equal those of TransportMode's DRIVER and PASSENGER,
 * converted to and from localized text through a Context.
 */
package com.melriro.telematics.trips;

import android.content.Context;

import com.melriro.telematics.StringResources;

public enum TripRole {
  DRIVER("DRIVER"),
  PASSENGER("CAR_PASSENGER");

  private String label;

  private TripRole(String role) {
    this.label = role;
  }

  /**
   * Null or unmatched text gives null; the match ignores case.
   */
  public static TripRole fromLocalizedName(Context context, String value) {
    if (value != null) {
      if (value.equalsIgnoreCase(context.getString(StringResources.driver))) {
        return DRIVER;
      }
      if (value.equalsIgnoreCase(context.getString(StringResources.passenger))) {
        return PASSENGER;
      }
    }
    return null;
  }

  /**
   * Reads the same driver and passenger strings as TransportMode, with no my-vehicle substitution.
   */
  public String localizedName(Context context) {
    switch (this) {
      case DRIVER:
        return context.getString(StringResources.driver);
      case PASSENGER:
        return context.getString(StringResources.passenger);
      default:
        return null;
    }
  }

  @Override
  public String toString() {
    return label;
  }
}
