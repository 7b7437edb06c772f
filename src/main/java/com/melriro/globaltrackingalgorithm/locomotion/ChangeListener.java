/*
 * Argument-free callback fired after an observed value changes; ObservableState calls it.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

public interface ChangeListener {
    void onStateChanged();
}
