/*
 * Receives drive events with optional parameters; DriveManager implements it to drive its state
 * machine.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

public interface DriveEventHandler {
    void handleDriveEvent(DriveManager.DriveEvent event, Object... param);
}
