package com.melriro.telematics.profile;

import java.util.Date;

/**
 * Driving of a user in one period (a day, or a month when aggregated), filled by Gson from
 * GET api/v2/users/{userId}/drivingSummary; dates are epoch milliseconds.
 */
public class DrivingSummary {
    private Date startDate;
    private Date endDate;
    private int tripCount;
    private double distance;
    private long duration;
    private Integer score;

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getTripCount() {
        return tripCount;
    }

    /** Kilometres. */
    public double getDistance() {
        return distance;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    public Integer getScore() {
        return score;
    }
}
