/*
 * Fills one TextView with a trip's start or end address, chosen by the TripPhase given at
 * construction. bind shows the stored address at once. If the location is not resolved, it shows
 * the progress bar and reverse-geocodes the coordinates, writes the formatted result back onto the
 * TripLocation, and then shows it or the address-unavailable text. Display changes go through
 * textView.post, so they run on the view's UI thread whichever thread delivers the geocoding
 * callback.
 */
package com.melriro.telematics.trips.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.TripScore;

import app.geocoding.CompositeAddress;
import app.geocoding.LocationHelper;

public class TripScoreBinder {

  /**
   * Any phase other than TRIP_START selects the end location.
   */
  private final TripScore.TripPhase purpose;
  private final TextView textView;
  private final ProgressBar progressBar;

  public TripScoreBinder(TripScore.TripPhase purpose, TextView textView,
      ProgressBar progressBar) {
    this.purpose = purpose;
    this.textView = textView;
    this.progressBar = progressBar;
  }

  /**
   * A null value shows the address_unavailable resource; the progress bar is hidden in both cases.
   */
  private void showAddress(String value) {
    if (textView != null) {
      textView.post(() -> {
        if (value != null) {
          textView.setText(value);
        } else {
          textView.setText(StringResources.address_unavailable);
        }
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
      });
    }
  }

  public void bind(Context context, TripScore tripScore) {
    if (textView != null && tripScore != null) {
      textView.setVisibility(View.VISIBLE);
      TripScore.TripLocation address;
      if (purpose == TripScore.TripPhase.TRIP_START) {
        address = tripScore.getStartLocation();
      } else {
        address = tripScore.getEndLocation();
      }
      if (address != null) {
        // The current text shows even when unresolved (null shows the unavailable text) and is
        // replaced once the lookup finishes.
        showAddress(address.getAddress());

        // Address not known yet: look it up from the coordinates
        if (!address.isResolved()) {
          if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
          }
          TripScore.TripLocation finalAddress = address;
          LocationHelper.reverseGeocodeAt(context, address.getCoordinates(), resolvedAddress -> {
            if (resolvedAddress != null) {
              // Writes onto the TripLocation that tripScore holds, so later binds of the same
              // TripScore see this address.
              finalAddress.setAddress(resolvedAddress.format(context, CompositeAddress.FormatStyle.TRIP));
            }
            // A null lookup result, or an address still unresolved, ends with the unavailable
            // text.
            if (finalAddress.isResolved()) {
              showAddress(finalAddress.getAddress());
            } else {
              showAddress(null);
            }
          });
        }
      }

    } else {
      // A null tripScore hides the view instead of leaving the previous address showing.
      if (textView != null) {
        textView.setVisibility(View.GONE);
      }
    }
  }

  public void hide() {
    if (textView != null) {
      textView.setVisibility(View.GONE);
    }
  }
}
