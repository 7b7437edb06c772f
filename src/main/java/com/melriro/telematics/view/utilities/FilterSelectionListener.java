package com.melriro.telematics.view.utilities;

/**
 * Told which filter was picked, by its index.
 */
public interface FilterSelectionListener {

    void onFilterSelected(int filter);
}
