package com.melriro.telematics.profile;

import java.util.Map;

/**
 * Driving statistics of a user or vehicle over a period (GET .../statisticScores), filled by Gson;
 * dates are epoch milliseconds. Carries a {@link DrivingSummary}'s fields plus the scores below.
 */
public class StatisticScore extends DrivingSummary {
    private Integer averageScore;
    private Map<String, Integer> componentScores;

    public Integer getAverageScore() {
        return averageScore;
    }

    public Map<String, Integer> getComponentScores() {
        return componentScores;
    }
}
