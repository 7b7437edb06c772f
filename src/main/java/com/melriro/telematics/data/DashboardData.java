/*
 * Holds what the dashboard shows: a trip score, overall scores and up to three badges in fixed
 * slots (primary 0, secondary 1, tertiary 2). Loaders fill the slots through the setters, and
 * getBadgesByDate and getBadgeScoresByDate turn the trips of one slot's badge into date-keyed
 * maps.
 */
package com.melriro.telematics.data;

import android.util.Log;

import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DashboardData
{
    public TripScore tripScore;

    public Badge getPrimaryBadge()
    {
        return getBadge(0);
    }

    public Badge getSecondaryBadge()
    {
        return getBadge(1);
    }

    public Badge getTertiaryBadge()
    {
        return getBadge(2);
    }

    /**
     * Returns null until a setter has run. After that the array exists and unset slots read as
     * null.
     */
    private Badge getBadge(int index)
    {
        if (badges != null) return badges[index];
        else return null;
    }

    public void setPrimaryBadge(Badge badge)
    {
        setBadge(badge, 0);
    }

    public void setSecondaryBadge(Badge badge)
    {
        setBadge(badge, 1);
    }

    public void setTertiaryBadge(Badge badge)
    {
        setBadge(badge, 2);
    }

    private void setBadge(Badge badge, int index)
    {
        // The three-slot array is created on the first set, so setting one slot leaves the others
        // null.
        if (badges == null) badges = new Badge[3];
        badges[index] = badge;
    }

    public HashMap<Date, Badge> getBadgesByDate(int type)
    {
        Badge badge = null;
        // The type is mapped in reverse: 0 reads the tertiary slot, 1 the secondary and 2 the
        // primary.
        if (type == 0) badge = getTertiaryBadge();
        else if (type == 1) badge = getSecondaryBadge();
        else if (type == 2) badge = getPrimaryBadge();

        if (badge != null && badge.trips != null
            && badge.trips.size() > 0)
        {
            HashMap<Date, Badge> map = new HashMap<>();

            for (Badge b : badge.trips)
            {
                if(b != null)
                {
                    try
                    {
                        // Each trip timestamp is written out as UTC wall-clock text and then read
                        // back by a second formatter in the device's default time zone, so the key
                        // holds the UTC clock time as a local time. Trips falling in the same
                        // second share a key, and the later one replaces the earlier.
                        SimpleDateFormat sdf =
                                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date d =
                                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                                        Locale.US)
                                        .parse(sdf.format(b.getTimestamp()));
                        map.put(d, b);
                    }
                    catch (ParseException e)
                    {
                        Log.e("DashboardData", "Unable to parse date");
                        Log.e("DashboardData", "error", e);
                    }
                }
            }
            return map;
        }

        // Returns null, not an empty map, when the slot is empty or its badge has no trips. A
        // returned map can still be empty if every trip was null or failed to parse.
        return null;
    }

    public HashMap<Date, Integer> getBadgeScoresByDate(int type)
    {
        HashMap<Date, Badge> badges = getBadgesByDate(type);
        if (badges != null && badges.size() > 0)
        {
            HashMap<Date, Integer> map = new HashMap<>(badges.size());

            for (Map.Entry<Date, Badge> entry : badges.entrySet())
            {
                // The keys are the same as those from getBadgesByDate, so both maps line up date
                // for date.
                map.put(entry.getKey(), entry.getValue().getScore());
            }
            return map;
        }

        return null;
    }

    public Scores getScores()
    {
        return scores;
    }

    public void setScores(Scores scores)
    {
        this.scores = scores;
    }

    private Scores scores;
    private Badge[] badges;
}
