/*
 * Converts trip purposes between constants, labels and localized text through a Context.
 * fromString matches toString labels ignoring case, fromLocalizedName matches the business and
 * personal strings, and both return null when nothing matches.
 */
package com.melriro.telematics.trips;

import android.content.Context;

import com.melriro.telematics.StringResources;

public enum TripPurpose {
  BUSINESS("BUSINESS"),
  PERSONAL("PERSONAL");

  private String label;

  private TripPurpose(String label) {
    this.label = label;
  }

  /**
   * A null value throws NullPointerException, unlike TransportMode and TripRole, which return
   * null.
   */
  public static TripPurpose fromLocalizedName(Context context, String value) {
    if (value.equalsIgnoreCase(context.getString(StringResources.business))) {
      return BUSINESS;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.personal))) {
      return PERSONAL;
    }
    return null;
  }

  public String localizedName(Context context) {
    switch (this) {
      case BUSINESS:
        return context.getString(StringResources.business);
      case PERSONAL:
        return context.getString(StringResources.personal);
      default:
        return null;
    }
  }

  /**
   * A null purpose throws NullPointerException.
   */
  public static TripPurpose fromString(String purpose) {
    for (TripPurpose tripPurpose : TripPurpose.values()) {
      if (purpose.equalsIgnoreCase(tripPurpose.toString())) {
        return tripPurpose;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return label;
  }
}
