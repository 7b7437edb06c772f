/*
 * Loads badges for one vehicle over a time range and packs them into a DashboardData for the
 * caller. load builds a BadgesRequest from the fields set at construction, fetches the badge array
 * and places it according to mode, either as the trips of a new wrapper Badge or also with the
 * first fetched badge as the primary. Failures are reported through setRequestType, which load
 * resets to NA first so an earlier run's error type does not linger.
 */
package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.ArrayResources;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.badges.BadgesRequest;
import com.melriro.telematics.network.ResultLoader;
import com.melriro.telematics.utils.ServiceException;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Data loader that handles badge data fetching and giving the caller object.
 */
public class BadgeLoader extends ResultLoader<DashboardData>
{
    private String vehicleId;
    private long   startTime;
    private long   endTime;
    private int    mode;

    public BadgeLoader(Context context, String vehicleId, long startTime,
                       long endTime, int mode, boolean isOnline)
    {
        super(context);

        init(context, vehicleId, startTime, endTime, mode, isOnline);
    }

    private void init(Context context, String vehicleId,
                        long startTime, long endTime, int mode, boolean isOnline)
    {
        this.vehicleId = vehicleId;
        this.startTime = startTime;
        this.endTime   = endTime;
        this.mode      = mode;
    }

    /**
     * Called by the parent class to load the data.
     */
    @Override
    public DashboardData load()
    {
        setRequestType(ServiceException.ErrorType.NA);

        DashboardData data = new DashboardData();

        BadgesRequest.Builder request = new BadgesRequest.Builder(vehicleId, startTime);
        // An endTime of 0 means no end time is sent, so the range is open-ended from startTime.
        if(endTime != 0)
            request.setEndTime(endTime);
        request.setMode(mode);

        try
        {
            Badge[] badges =
                request.build(getAppContext()).fetchBadges(getAppContext());

            // Null or empty results give an empty DashboardData, not null, whose badge getters all
            // return null.
            if(badges == null || badges.length <= 0)
                return data;

            // Modes 2 and 0 put the wrapper where DashboardData.getBadgesByDate reads it: type 1
            // reads the secondary slot and type 0 the tertiary. Any mode other than 0, 1 or 2
            // leaves the data empty.
            if (mode == 2)
            {
                Badge badge =
                    new Badge(
                        getAppContext().getResources().
                            getIntArray(ArrayResources.badge_configuration_offline));
                // The wrapper is built from the offline badge configuration array and holds every
                // fetched badge, in fetch order, as a trip.
                ArrayList<Badge> trips = new ArrayList<>(badges.length);
                for(Badge b: badges)
                    trips.add(b);
                badge.setTrips(trips);

                data.setSecondaryBadge(badge);
            }
            else if (mode == 1)
            {
                // Mode 1 also keeps the first fetched badge on its own as the primary badge.
                data.setPrimaryBadge(badges[0]);
                Badge badge =
                    new Badge(
                        getAppContext().getResources().
                            getIntArray(ArrayResources.badge_configuration_offline));
                ArrayList<Badge> trips = new ArrayList<>(badges.length);
                for(Badge b: badges)
                    trips.add(b);
                badge.setTrips(trips);

                data.setTertiaryBadge(badge);
            }
            else if (mode == 0)
            {
                ArrayList<Badge>  trips = new ArrayList<>(badges.length);
                for(Badge b: badges)
                    trips.add(b);

                Badge badge =
                    new Badge(getAppContext().getResources().
                    getIntArray(ArrayResources.badge_configuration_offline));
                badge.setTrips(trips);

                data.setTertiaryBadge(badge);
            }
        }
        catch (ServiceException e)
        {
            // A socket timeout only records its error type and skips handleError. Every other
            // service error is both recorded and passed to handleError, and the empty data is
            // still returned.
            if(e.getErrorType() ==
                    ServiceException.ErrorType.SOCKET_TIME_OUT_EXCEPTION)
                setRequestType(ServiceException.ErrorType.SOCKET_TIME_OUT_EXCEPTION);
            else
            {
                setRequestType(e.getErrorType());

                handleError(e);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();

            // Malformed JSON returns null instead of data and is tagged OTHER.
            data = null;

            setRequestType(ServiceException.ErrorType.OTHER);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();

            // A bad argument also returns null, tagged RESOURCE_NOT_FOUND.
            data = null;

            setRequestType(ServiceException.ErrorType.RESOURCE_NOT_FOUND);
        }

        return data;
    }
}
