/*
 * Builds up to two uppercase initials from a user profile and hands them to the base avatar view
 * with no picture URL, so the initials circle is all that is drawn.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;

import com.melriro.telematics.profile.UserProfile;

/**
 * The avatar of a user: the initials of the first and last name (or of the display name).
 */
public class AvatarImageView extends BaseAvatarImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null profile shows an empty avatar.
     */
    public void setProfile(Context context, UserProfile profile) {
        setAvatar(null, profile != null ? initialsOf(profile) : null);
    }

    static String initialsOf(UserProfile profile) {
        String first = profile.getFirstName();
        String last = profile.getLastName();
        StringBuilder initials = new StringBuilder();
        // Trimmed names are used, so blank or whitespace-only names add nothing; for example,
        // first name " anna" and last name "Lee" give "aL", which is uppercased to "AL" on return.
        if (first != null && !first.trim().isEmpty()) initials.append(first.trim().charAt(0));
        if (last != null && !last.trim().isEmpty()) initials.append(last.trim().charAt(0));
        if (initials.length() == 0) {
            String name = profile.getDisplayName();
            if (name != null) {
                // The display name is split on whitespace runs only when neither name gives a
                // letter; "mary ann smith" gives "MA", because the loop stops adding after two
                // letters.
                for (String word : name.trim().split("\\s+")) {
                    if (!word.isEmpty() && initials.length() < 2) initials.append(word.charAt(0));
                }
            }
        }
        return initials.toString().toUpperCase();
    }
}
