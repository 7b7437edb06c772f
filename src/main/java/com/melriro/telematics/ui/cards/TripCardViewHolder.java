/*
 * Holds the views of one timeline trip card and fills them from a TripScore in bindTrip. The
 * constructor looks up the views once. bindTrip skips any view the layout lacks and hands the
 * start address and the progress bar to a TripScoreBinder.
 */
package com.melriro.telematics.ui.cards;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.R;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.trips.view.TripScoreBinder;

/**
 * A trip card of the timeline (layout item_trip_card): when the trip started, where it started and
 * ended, its distance and its duration.
 */
public class TripCardViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView timeView;
    private final TextView startView;
    private final TextView endView;
    private final TextView distanceView;
    private final TextView durationView;
    private final TripScoreBinder startBinder;

    public TripCardViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        timeView = itemView.findViewById(R.id.trip_card_time);
        startView = itemView.findViewById(R.id.trip_card_start);
        endView = itemView.findViewById(R.id.trip_card_end);
        distanceView = itemView.findViewById(R.id.trip_card_distance);
        durationView = itemView.findViewById(R.id.trip_card_duration);
        ProgressBar progress = itemView.findViewById(R.id.trip_card_progress);
        startBinder = new TripScoreBinder(TripScore.TripPhase.TRIP_START, startView, progress);
    }

    public void bindTrip(TripScore trip) {
        // A null trip leaves every view as it is.
        if (trip == null) return;
        // The start time shows both date and time, formatted for the device's locale and 12- or
        // 24-hour setting.
        if (timeView != null && trip.getStartDate() != null) {
            timeView.setText(DateUtils.formatDateTime(context, trip.getStartDate().getTime(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
        }
        // The start address is looked up when not yet known.
        startBinder.bind(context, trip);
        if (endView != null) {
            TripScore.TripLocation end = trip.getEndLocation();
            // An unknown end location or address sets empty text, so a recycled card shows no
            // address left from another trip.
            endView.setText(end != null && end.getAddress() != null ? end.getAddress() : "");
        }
        if (distanceView != null) {
            // The distance is cast to float and formatted by the formatter AppConfig supplies.
            distanceView.setText(AppConfig.getInstance(context).getDistanceFormatter()
                    .format(context, (float) trip.getDistance()));
        }
        if (durationView != null) {
            // formatElapsedTime reads the value as seconds: 3725 gives 1:02:05 and 125 gives
            // 02:05.
            durationView.setText(DateUtils.formatElapsedTime(trip.getDuration()));
        }
    }
}
