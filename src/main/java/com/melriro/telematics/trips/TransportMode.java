/*
 * Converts transport modes between three forms: the enum constants, the wire labels that toString
 * returns (for example PASSENGER gives "CAR_PASSENGER"), and localized display text read from
 * StringResources through a Context. fromString parses labels case-insensitively and falls back to
 * OTHER. fromLocalizedName parses display text and returns null for unmatched text or the
 * my-vehicle text. localizedName renders display text, swapping in the my-vehicle text for DRIVER
 * and PASSENGER when the given vehicle list contains it.
 */
package com.melriro.telematics.trips;

import android.content.Context;

import com.melriro.telematics.StringResources;

import java.util.List;

public enum TransportMode {
  DRIVER("DRIVER"),
  PASSENGER("CAR_PASSENGER"),
  TRAIN("TRAIN"),
  BUS("BUS"),
  AIRPLANE("AIRPLANE"),
  TAXI("TAXI"),
  MOTORCYCLE("MOTORCYCLE"),
  BOAT("BOAT"),
  WALKING("WALKING"),
  BIKING("BIKING"),
  OTHER("OTHER"),
  PUBLIC_TRANSIT("PUBLIC_TRANSPORTATION");

  /**
   * Wire label; it differs from name() for PASSENGER and PUBLIC_TRANSIT, and fromString compares
   * against it.
   */
  private String label;

  private TransportMode(String label) {
    this.label = label;
  }

  /**
   * A null value gives false; otherwise the value must equal the localized my-vehicle text,
   * ignoring case.
   */
  public static boolean isMyVehicle(Context context, String value) {
    return value != null && value.equalsIgnoreCase(context.getString(StringResources.my_vehicle));

  }

  public static TransportMode fromLocalizedName(Context context, String value) {
    if (value == null) {
      return null;
    }
    // This check comes before any mode, so the my-vehicle text yields null even if it also equals
    // a mode's text.
    if (value.equalsIgnoreCase(context.getString(StringResources.my_vehicle))) {
      return null;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.driver))) {
      return DRIVER;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.passenger))) {
      return PASSENGER;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.train))) {
      return TRAIN;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.bus))) {
      return BUS;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.airplane))) {
      return AIRPLANE;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.taxi))) {
      return TAXI;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.motorcycle))) {
      return MOTORCYCLE;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.boat))) {
      return BOAT;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.walking))) {
      return WALKING;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.biking))) {
      return BIKING;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.other))) {
      return OTHER;
    }
    if (value.equalsIgnoreCase(context.getString(StringResources.public_transit))) {
      return PUBLIC_TRANSIT;
    }
    // Unmatched text gives null here, whereas fromString falls back to OTHER.
    return null;
  }

  /**
   * A null context gives "" rather than null. If vehicles contains the localized my-vehicle text,
   * DRIVER and PASSENGER both render as that text, which fromLocalizedName turns back into null.
   */
  public String localizedName(Context context, List<String> vehicles) {
    if (context == null) {
      return "";
    }
    String localizedDriver = context.getString(StringResources.driver);
    String localizedPassenger = context.getString(StringResources.passenger);
    String myVehicle = context.getString(StringResources.my_vehicle);
    if (vehicles != null && vehicles.contains(myVehicle)) {
      localizedDriver = myVehicle;
      localizedPassenger = myVehicle;
    }
    switch (this) {
      case DRIVER:
        return localizedDriver;
      case PASSENGER:
        return localizedPassenger;
      case TRAIN:
        return context.getString(StringResources.train);
      case BUS:
        return context.getString(StringResources.bus);
      case AIRPLANE:
        return context.getString(StringResources.airplane);
      case TAXI:
        return context.getString(StringResources.taxi);
      case MOTORCYCLE:
        return context.getString(StringResources.motorcycle);
      case BOAT:
        return context.getString(StringResources.boat);
      case WALKING:
        return context.getString(StringResources.walking);
      case BIKING:
        return context.getString(StringResources.biking);
      case OTHER:
        return context.getString(StringResources.other);
      case PUBLIC_TRANSIT:
        return context.getString(StringResources.public_transit);
      default:
        return null;
    }
  }

  /**
   * Matches labels, not constant names: "car_passenger" gives PASSENGER, but "PASSENGER" matches
   * nothing and gives OTHER. A null role throws NullPointerException.
   */
  public static TransportMode fromString(String role) {
    for (TransportMode tripRole : TransportMode.values()) {
      if (role.equalsIgnoreCase(tripRole.toString())) {
        return tripRole;
      }
    }
    return OTHER;
  }

  /**
   * Returns the wire label, so string concatenation and fromString both use it.
   */
  @Override
  public String toString() {
    return label;
  }

}
