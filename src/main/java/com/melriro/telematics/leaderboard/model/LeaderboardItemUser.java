/*
 * Leaderboard entry backed by a user profile, which supplies its name, detail and id.
 */
package com.melriro.telematics.leaderboard.model;

import com.melriro.telematics.profile.UserProfile;

public class LeaderboardItemUser extends LeaderboardItem {

    private UserProfile publicUserResource;

    @Override
    public String getDetail() {
        return publicUserResource != null ? publicUserResource.getDetail() : null;
    }

    @Override
    public String getId() {
        // Returns an empty string instead of null when there is no profile, so
        // LeaderboardData.indexOfEntry can call equals on the result.
        return publicUserResource != null ? publicUserResource.getId() : "";
    }

    @Override
    public String getName() {
        return publicUserResource != null ? publicUserResource.getName() : null;
    }

    @Override
    public Object getSource() {
        return publicUserResource;
    }
}
