/*
 * Holds the fields of one invitation and works out its kind from them. A positive leaderboard id
 * makes it a leaderboard invite. Otherwise it is a guest invite when a vehicle is attached, when
 * the app settings don't require a vehicle for guests, or when the current user enrolled as mobile
 * flexible. It is unknown when none of these holds.
 */
package com.melriro.telematics.data.guests;

import android.content.Context;

import com.melriro.telematics.AppSettings;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;

/**
 * Invite encapsulates the data of an invitation.
 */
public class Invite {

    public enum InviteType {
        GUEST,
        LEADERBOARD,
        UNKNOWN
    }

    public String invitationId;

    public String status;

    public long creationTimestamp;

    public long lastUpdatedTimestamp;

    public UserProfile fromUser;

    public UserProfile toUser;

    public String leaderboardName;

    public int leaderboardId;

    public Automobiles.Vehicle vehicle;

    public InviteType resolveInviteType(Context context) {
        // Loaded before any check, so even a leaderboard invite reads the stored profile.
        UserProfile mUserProfile = SessionManager.getInstance().getUserProfile(context);
        if (leaderboardId > 0) {
            return InviteType.LEADERBOARD;
        }

        if (vehicle != null
                || !AppSettings.getInstance(context).isVehicleRequiredForGuests()
                || (mUserProfile != null && mUserProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE)) {
            return InviteType.GUEST;
        }
        return InviteType.UNKNOWN;
    }
}
