package app.trip;

import android.content.Context;

/**
 * BatteryCallback calls this with status "cancelled" and source "Low Battery".
 */
public interface TripEventListener {

  /**
   * Event call back to notify trip is ending.
   *
   * @param context Context.
   * @param status Trip status.
   * @param source Trip stop source.
   */
  void onTripEnded(Context context, String status, String source);
}
