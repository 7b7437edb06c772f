package com.melriro.globaltrackingalgorithm.locomotion.base;

/**
 * @brief Motion sensor that does nothing.
 */
public class DefaultLocomotionListener extends AbstractLocomotionListener {
}
