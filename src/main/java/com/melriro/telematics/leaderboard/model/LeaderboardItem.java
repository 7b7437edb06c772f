/*
 * Abstract ranked entry: subclasses supply id, name, detail and the underlying source object,
 * while the nullable points and position are shared fields.
 */
package com.melriro.telematics.leaderboard.model;

public abstract class LeaderboardItem {

    protected Integer leaderboardEntryId;
    protected Integer points;
    protected Integer position;

    public abstract String getDetail();

    public abstract String getId();

    public abstract String getName();

    public Integer getPoints() {
        return points;
    }

    public Integer getPosition() {
        return position;
    }

    public abstract Object getSource();
}
