/*
 * Leaderboard entry backed by a vehicle; name and detail come from the vehicle and are null
 * without one, and getSource returns the vehicle itself.
 */
package com.melriro.telematics.leaderboard.model;

import com.melriro.telematics.data.Automobiles;

public class LeaderboardItemVehicle extends LeaderboardItem {

    private Automobiles.Vehicle vehicle;

    @Override
    public String getDetail() {
        return vehicle != null ? vehicle.getDetail() : null;
    }

    @Override
    public String getId() {
        return vehicle.getVehicleId();
    }

    @Override
    public String getName() {
        return vehicle != null ? vehicle.getDisplayName() : null;
    }

    @Override
    public Object getSource() {
        return vehicle;
    }
}
