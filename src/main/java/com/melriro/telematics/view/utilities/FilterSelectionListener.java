package com.melriro.telematics.view.utilities;

/**
 * Told which event filter (its ordinal) the user picked on the trip map.
 */
public interface FilterSelectionListener {
    void onFilterSelected(int filter);
}
