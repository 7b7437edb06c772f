/*
 * Converts gender key strings into their localized display names through the UserProfile.Gender
 * enum.
 */
package com.melriro.telematics.utils;

import android.content.Context;

import com.melriro.telematics.profile.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class GenderUtils {
    public static String[] getLocalizedGenders(String[] genderKeys, Context context) {
        List<String> localizedGenders = new ArrayList<>();

        for (String gKey : genderKeys) {
            // Keys must match enum constant names exactly, because valueOf throws
            // IllegalArgumentException otherwise; the output keeps the input order.
            UserProfile.Gender gEnum = UserProfile.Gender.valueOf(gKey);

            localizedGenders.add(gEnum.getLocalizedName(context));
        }

        return localizedGenders.toArray(new String[0]);
    }
}
