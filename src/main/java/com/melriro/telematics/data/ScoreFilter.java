package com.melriro.telematics.data;

import java.util.List;

/**
 * Thins the scored points of a trip for display.
 */
public interface ScoreFilter {
    List<TripScore.ScorePoint> filter(TripScore.ScorePoint[] scores);
}
