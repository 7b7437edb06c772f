/*
 * Reduces a series of score points to one point per burst. Consecutive points no more than a
 * second apart form a group, and each group keeps its highest-scoring point.
 */
package com.melriro.telematics.data;

import java.util.ArrayList;
import java.util.List;

public class TripScoreFilter implements ScoreFilter
{

    @Override
    public List<TripScore.ScorePoint> filter(TripScore.ScorePoint[] scores)
    {
        // Null input gives null. Empty input skips the loop and gives an empty list.
        if (scores == null) return null;
        List<TripScore.ScorePoint> result = new ArrayList<TripScore.ScorePoint>(scores.length);
        TripScore.ScorePoint previous = null;
        TripScore.ScorePoint current = null;
        TripScore.ScorePoint max = null;

        for (TripScore.ScorePoint score : scores)
        {
            current = score;
            // On the first point, previous and max both start as that point, so the gap is 0 and
            // it opens the first group.
            if (previous == null)
            {
                previous = current;
            }

            if (max == null)
            {
                max = previous;
            }

            // a gap of more than a second starts a new group
            if (current.getTimestamp().getTime() - previous.getTimestamp().getTime()
                > 1_000L)
            {
                // Example: points at 0, 500 and 2,000 ms scoring 3, 5 and 4 yield 5 and then 4.
                // Ties keep the earlier point, and a negative gap from out-of-order points stays
                // in the current group.
                result.add(max);
                max = current;
            }
            else
            {
                if (current.getScore() > max.getScore())
                {
                    max = current;
                }
            }
            previous = current;
        }

        if (max != null) // add the last max
        {
            // The last group's max is only added here, and it is skipped if an equal point is
            // already in the list.
            if (!result.contains(max)) result.add(max);
        }

        return result;
    }

}
