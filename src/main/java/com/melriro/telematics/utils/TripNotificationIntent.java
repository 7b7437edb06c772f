/*
 * Intent that opens the trip recording screen from a trip notification and carries the event kind,
 * trip id, start and end times and vehicle id as extras. The copy constructor wraps a received
 * intent so getNotificationType and hasVehicleId can read those extras back. The target activity
 * comes from the app configuration. The extras are written even when that screen is not
 * configured, which leaves an intent with no target class.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melriro.globaltrackingalgorithm.persistance.Trip;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.screens.sidenav.SideNavDestination;

/**
 * Intent carrying a trip notification type and the trip details.
 */
public class TripNotificationIntent extends Intent
{
	public TripNotificationIntent(Intent i)
	{
		super(i);
	}

    /**
     * The type is stored by ordinal, so reordering TripEvent.Kind changes what stored intents
     * mean. An out-of-range index throws. Null when the extra is absent.
     */
    public TripEvent.Kind getNotificationType()
    {
        if (hasExtra("notification type"))
        {
            int typeIndex = getIntExtra("notification type", 0);
            return TripEvent.Kind.values()[typeIndex];
        }
        else
        {
            return null;
        }
    }
	/**
	 * True only when a vehicle id string was stored; the constructor taking just a context and a
	 * kind stores null, so for it this gives false.
	 */
	public boolean hasVehicleId()
	{
		return getStringExtra("vehicle_id") != null;
	}

	public TripNotificationIntent(Context context, TripEvent.Kind type)
	{
		this(context, type, null, 0, 0, null);
	}

	/**
	 * Maps the trip's name to the trip id, its min and max times to start and end, and its
	 * destination to the vehicle id extra.
	 */
	public TripNotificationIntent(Context context, TripEvent.Kind type, Trip trip)
	{
		this(context, type, trip.getName(), trip.getMinTime(), trip.getMaxTime(), trip.getDestination());
	}

    public TripNotificationIntent(Context context, TripEvent.Kind type, String tripId, long start, long end, String vehicleId)
    {
        SideNavDestination tripRecordingScreen = AppConfig.getInstance(context).findScreen(ViewIds.screen_trip_recording);

        if (tripRecordingScreen != null)
        {
            setClass(context, tripRecordingScreen.activityClass);
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // For recording started and completed, CLEAR_TASK together with NEW_TASK replaces the
            // whole existing task with the recording screen, and that screen is kept out of the
            // recent apps list.
            if (type == TripEvent.Kind.RECORDING_STARTED || type == TripEvent.Kind.RECORDING_COMPLETED)
            {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        else {
            Log.e("TripNotification","Cannot find trip recording screen");
        }

		// type must be non-null, because its ordinal is what gets stored.
		putExtra("notification type", type.ordinal());
        putExtra("trip_id", tripId);
        putExtra("start_trip", start);
        putExtra("end_trip", end);
		putExtra("vehicle_id", vehicleId);
    }
}
