package com.melriro.telematics.profile;

import java.util.Date;
import java.util.Map;

/**
 * Driving statistics of a user or vehicle over a period (GET .../statisticScores), filled by Gson;
 * dates are epoch milliseconds.
 */
public class StatisticScore {
    private Date startDate;
    private Date endDate;
    private int tripCount;
    private double distance;
    private long duration;
    private Integer score;
    private Integer averageScore;
    private Map<String, Integer> componentScores;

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

    public Integer getAverageScore() {
        return averageScore;
    }

    public Map<String, Integer> getComponentScores() {
        return componentScores;
    }
}
