/*
 * Fetches the signed-in user's profile JSON, parses it into a UserProfile, marks it as the current
 * user and stores it in the session. With no signed-in user it records LOGIN_AUTH_FAIL and gives
 * null.
 */
package com.melriro.telematics.profile;

import android.content.Context;

import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.ResultLoader;
import com.melriro.telematics.utils.ServiceException;

/**
 * Loads the signed-in user's profile from the backend and keeps it in the session. On failure the
 * stored profile is given (or null).
 */
public class UserProfileLoader extends ResultLoader<UserProfile> {

    public UserProfileLoader(Context context) {
        super(context);
    }

    @Override
    public UserProfile load() {
        Context context = getAppContext();
        String userId = SessionManager.getUserId(context);
        if (userId == null) {
            setRequestType(ServiceException.ErrorType.LOGIN_AUTH_FAIL);
            return null;
        }
        try {
            UserProfile profile = new UserProfile(NetworkUtils.fetch(NetworkUtils.getUserProfileUrl(context, userId), context));
            profile.init(context);
            // Stored before returning, so the session copy is whatever was just parsed.
            SessionManager.getInstance().saveUserProfile(context, profile);
            return profile;
        } catch (ServiceException e) {
            // handleError records the failure, and the stored profile stands in for the fresh one.
            handleError(e);
            return SessionManager.getInstance().getUserProfile(context);
        }
    }
}
