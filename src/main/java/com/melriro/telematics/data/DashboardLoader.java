/*
 * Loads the dashboard for one vehicle: current badges when the app config enables them, the latest
 * trip score, and the scores for a single day. load runs the requests in order, because the
 * primary badge's score date picks the day for fetchScores, or the trip's local start time does
 * when badges are off. A null return means a required piece was missing. A service or JSON failure
 * returns whatever data was filled before it.
 */
package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.badges.BadgesRequest;
import com.melriro.telematics.data.scores.ScoresRequest;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.data.trip.TripScoresRequest;
import com.melriro.telematics.network.ResultLoader;
import com.melriro.telematics.utils.ServiceException;

import org.json.JSONException;

/**
 * Data loader that handles scores data fetching and giving the caller object.
 */
public class DashboardLoader extends ResultLoader<DashboardData>
{
    private String vehicleId;
    private long   startTime;
    private long   endTime;

    /**
     * With no end time, endTime is 0 and load anchors the trip-score request on startTime.
     */
    public DashboardLoader(Context context, String vehicleId, long startTime,
                           boolean isOnline)
    {
        this(context, vehicleId, startTime, 0, isOnline);
    }

    public DashboardLoader(Context context, String vehicleId,
                           long startTime, long endTime, boolean isOnline)
    {
        super(context);

        this.vehicleId = vehicleId;
        this.startTime = startTime;
        this.endTime   = endTime;
    }

    /**
     * Returns the position of the first non-null badge whose type equals tag, so later badges of
     * the same type are ignored. A null or empty array, or no match, gives -1.
     */
    private int indexOfBadge(Badge[] badges, int tag)
    {
        if (badges == null || badges.length <= 0)
            return -1;
        for (int i = 0; i < badges.length; i++)
        {
            if (badges[i] != null)
            {
                if (badges[i].getType() == tag)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shifts the trip start by the time zone's raw offset, which leaves out daylight saving. For a
     * start of 12:00 UTC and an offset of -5 hours, the result is the millisecond value of 07:00
     * UTC.
     */
    private long getLocalTime(TripScore tripScore)
    {
        return tripScore.getStartDate().getTime() + tripScore.getTimeZone().
            getRawOffset();
    }

    private Scores fetchScores(long time)
    throws ServiceException, JSONException
    {
        Scores scores;
        ScoresRequest.Builder builder = new ScoresRequest.Builder(vehicleId);

        // Start and end are the same instant, so the request covers one day, and only the first
        // returned Scores is used.
        builder.withStartDate(time);
        builder.withEndDate(time);

        Scores[] result =
            ((ScoresRequest)builder.build(getAppContext())).fetchScores(getAppContext());

        if (result == null || result.length <= 0)
        {
            // Records RESOURCE_NOT_FOUND so the caller's null return carries a reason.
            setRequestType(ServiceException.ErrorType.RESOURCE_NOT_FOUND);
            return null;
        }

        scores = result[0];

        return scores;
    }

    /**
     * Called by the parent class to load the data.
     */
    @Override
    public DashboardData load()
    {
        setRequestType(ServiceException.ErrorType.NA);

        DashboardData data = new DashboardData();
        boolean hasBadges =
                AppConfig.getInstance(getAppContext()).isBadgesEnabled();

        try
        {
            if(hasBadges)
            {
                BadgesRequest.Builder request =
                    new BadgesRequest.Builder(vehicleId);
                request.withCurrentBadges();

                Badge[] badges = request.build(getAppContext()).fetchBadges(getAppContext());
                // A null badge array aborts the whole load with null, while an empty one just
                // leaves every slot empty.
                if (badges == null)
                    return null;

                // A type 0 badge fills the primary slot; without one (no badges yet) the data has
                // no badges and the trip score still loads. Types 2 and 3 are optional and fill
                // the secondary and tertiary slots.
                int pos =  indexOfBadge(badges, 0);
                if (pos >= 0)
                {
                    data.setPrimaryBadge(badges[pos]);
                }

                pos = indexOfBadge(badges, 2);
                if (pos >= 0)
                {
                    data.setSecondaryBadge(badges[pos]);
                }

                pos = indexOfBadge(badges, 3);
                if (pos >= 0)
                {
                    data.setTertiaryBadge(badges[pos]);
                }

                if (data.getPrimaryBadge() != null)
                {
                    // Fetched only after the slots are filled, because the primary badge's score
                    // date picks the day. Missing scores abort the load with null.
                    Scores scores = fetchScores(data.getPrimaryBadge().getScoreDate());
                    if (scores == null)
                        return null;

                    data.getPrimaryBadge().setScores(scores);
                }
            }

            TripScoresRequest.Builder ts =
                new
                    TripScoresRequest.Builder(
                        vehicleId, endTime > 0?endTime:startTime);
            ts.setTripCount(1);

            TripScore tripScore =
                ts.build(getAppContext())
                    .fetchTripScore(getAppContext());

            data.tripScore = tripScore;

            // Without badges, the overall scores come from the trip's local start day. With no
            // trip, the scores stay null.
            if (!hasBadges)
            {
                if (tripScore != null)
                {
                    Scores scores = fetchScores(getLocalTime(tripScore));
                    if (scores == null)
                        return null;

                    data.setScores(scores);
                }
            }
        }
        catch(ServiceException ex)
        {
            // Errors are printed and service errors go to handleError. No request type is set
            // here, and the partly filled data is returned.
            ex.printStackTrace();
            handleError(ex);
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        return data;
    }
}
