/*
 * Builds and sends a request that updates a user's record on the server. The nested builder
 * collects profile fields, builds the request URL with fixed expand options and turns the fields
 * into form pairs. It stores those pairs on the new request together with either the avatar file
 * or the pending user id. updateUser then posts the pairs as multipart with the avatar image, or
 * as a plain form. The request can also fetch the session's user id, or download the user profile
 * from the URL set by build.
 */
package com.melriro.telematics.data.activation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.profile.UserProfile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserUpdateRequest extends HttpRequest {
    /**
     * Set by build only when non-empty, and never together with avatarFile, because build drops
     * the avatar whenever a pending id was given.
     */
    protected String pendingUserId;
    protected File avatarFile;
    /**
     * Form pairs in the order build added them; updateUser posts them unchanged.
     */
    protected Pair[] params;

    public static class Builder extends HttpRequest.Builder {

        /**
         * Boxed so that null can mean not set, which lets build leave the flag out instead of
         * sending false.
         */
        private Boolean shareUserProfile;
        /**
         * First name for the user
         */
        private String firstName;

        /**
         * Last name for the user
         */
        private String lastName;

        /**
         * Name to be displayed as public user name
         */
        private String publicDisplayName;

        /**
         * E-mail address of the user
         */
        private String email;

        /**
         * Gender for the user
         */
        private String gender;


        /**
         * Users postal code
         */
        private String postalCode;

        /**
         * Facebook info of the user
         */
        private String facebookInfo;

        /**
         * Driver type of the user
         */
        private String driverType;

        /**
         * if associated users should be expanded in the response this should be TRUE
         */
        private boolean includeAssociatedUsers;

        /**
         * Primary vehicle of the user
         */
        private String primaryVehicle;

        /**
         * User's description of themself
         */
        private String selfDescription;

        /**
         * City of the user
         */
        private String city;

        /**
         * User's state or territory
         */
        private String subdivision;

        /**
         * Date of birth of the user, URL-encoded when sent
         */
        private String dateOfBirth;

        /**
         * Avatar image file of the user
         */
        private File avatarFile;

        /**
         * Pending user id; when set, the avatar file is not sent
         */
        private String pendingUserId;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder setShareUserProfile(boolean shareUserProfile) {
            this.shareUserProfile = shareUserProfile;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setIncludeAssociatedUsers(boolean includeAssociatedUsers) {
            this.includeAssociatedUsers = includeAssociatedUsers;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder setPrimaryVehicle(String primaryVehicle) {
            this.primaryVehicle = primaryVehicle;
            return this;
        }

        public Builder setSelfDescription(String selfDescription) {
            this.selfDescription = selfDescription;
            return this;

        }

        public Builder setSubdivision(String subdivision) {
            this.subdivision = subdivision;
            return this;
        }

        public Builder setUserId(String userId) {
            // Stores the id on the params object inherited from HttpRequest.Builder, not on a
            // field of this class; build reads it from there.
            params.userId = userId;
            return this;
        }

        public Builder() {
            super();
        }

        /**
         * Delegates to setUserId so both ways of setting the id end up in the same place. The
         * object returned is still this Builder.
         */
        @Override
        public HttpRequest.Builder withUserId(String userId) {
            this.setUserId(userId);
            return this;
        }

        @Override
        public UserUpdateRequest build(Context context) {
            UserUpdateRequest request = new UserUpdateRequest();
            request.builder = this;
            StringBuilder urlBuilder = buildBaseUrl(context);

            if (params.userId == null) {
                throw new IllegalArgumentException("User id is required to make a User request");
            }

            // With includeAssociatedUsers set, the query becomes
            // ?expand=sharedInformation&expand=associatedAccount&expand=role&expand=associatedUsers&expand=customFields.
            // Without it the associatedUsers entry is left out and customFields follows role
            // directly.
            urlBuilder.append(userPath());
            urlBuilder.append("?expand=");
            urlBuilder.append("sharedInformation");
            urlBuilder.append("&expand=associatedAccount");
            urlBuilder.append("&expand=role");

            if (includeAssociatedUsers) {
                urlBuilder.append("&expand=");
                urlBuilder.append("associatedUsers");
            }

            urlBuilder.append("&expand=customFields");

            request.setUrl(urlBuilder.toString());

            // This local list shadows the inherited params object that holds the user id.
            List<Pair> params = new ArrayList<>();
            // Without first name, last name and email only publicDisplayName (when set) is sent.
            // Every other field, including shareUserProfile, is left out. Only some of the three
            // given is refused, as the server needs all three.
            if (firstName == null && lastName == null && email == null) {
                if (this.publicDisplayName != null) {
                    params.add(Pair.create("publicDisplayName", this.publicDisplayName));
                }
            } else if (firstName == null || lastName == null || email == null) {
                throw new IllegalArgumentException("First name, last name and email are required together");
            } else {
                params.add(Pair.create("firstName", firstName));
                params.add(Pair.create("lastName", lastName));
                params.add(Pair.create("email", email));

                if (this.publicDisplayName != null) {
                    params.add(Pair.create("publicDisplayName", this.publicDisplayName));
                }

                // Added whether or not gender was set, so this pair may carry a null value.
                params.add(Pair.create("gender", gender));


                if (dateOfBirth != null) {
                    try {
                        // Only the date is URL-encoded here; every other value is passed as given.
                        // On an encoding error the date is left out and the build carries on.
                        params.add(Pair.create("dateOfBirth", URLEncoder.encode(this.dateOfBirth, "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (primaryVehicle != null) {
                    params.add(Pair.create("primaryVehicle", primaryVehicle));
                }

                if (postalCode != null) {
                    params.add(Pair.create("postalcode", postalCode));
                }

                if (selfDescription != null) {
                    params.add(Pair.create("selfDescription", selfDescription));
                }
                if (city != null) {
                    params.add(Pair.create("city", city));
                }
                if (subdivision != null) {
                    params.add(Pair.create("subdivision", subdivision));
                }
                if (facebookInfo != null) {
                    params.add(Pair.create("facebookInfo", facebookInfo));
                }
                if (driverType != null) {
                    params.add(Pair.create("driverType", driverType));
                }
                // Sent only when set, so a save keeps the user's choice.
                if (shareUserProfile != null) {
                    params.add(Pair.create("shareUserProfile", String.valueOf(shareUserProfile)));
                }
            }

            // Copied into an array sized to the list, so the request keeps its own snapshot of the
            // pairs.
            request.params = new Pair[params.size()];
            params.toArray(request.params);

            // Example: an avatar with a null pending id sends the avatar. Pending id "abc" drops
            // the avatar and keeps the id. Pending id "" drops the avatar and stores no id either,
            // so updateUser posts a plain form.
            if (avatarFile != null && pendingUserId == null) {
                request.avatarFile = avatarFile;
            }
            if (pendingUserId != null && pendingUserId.length() > 0) {
                request.pendingUserId = pendingUserId;
            }
            return request;
        }

        public File getAvatarFile() {
            return avatarFile;
        }

        public Builder setAvatarFile(File avatarFile) {
            this.avatarFile = avatarFile;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setDateOfBirth(String dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
            return this;
        }

        public Builder setPendingUserId(String pendingUserId) {
            this.pendingUserId = pendingUserId;
            return this;
        }

        public Builder setPublicDisplayName(String publicDisplayName) {
            this.publicDisplayName = publicDisplayName;
            return this;
        }


        public Builder setDriverType(String driverType) {
            this.driverType = driverType;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setFacebookInfo(String facebookInfo) {
            this.facebookInfo = facebookInfo;
            return this;
        }
    }

    public UserUpdateRequest() {
        super();
    }

    /**
     * Parse the JSON result sent back by the server when a session is requested.
     *
     * @param json - the response including the user id from the server.
     * @return the parsed userId or null if an error occurred.
     */
    private String parseUserId(String json) {
        try {
            final JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString("userId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same non-empty test as build, so a request made by build has a pending id exactly
     * when this field is set.
     */
    private boolean hasPendingUserId() {
        return pendingUserId != null && pendingUserId.length() > 0;
    }

    /**
     * Posts nothing. It requests api/v2/session under the base URL and returns the userId field of
     * the reply, or null when the reply can't be parsed.
     */
    public String fetchUserId(Context context) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(NetworkUtils.getBaseUrl(context));

        urlBuilder.append("api/v2/session");
        return parseUserId(NetworkUtils.request(urlBuilder.toString(), context));
    }

    /**
     * Uses the URL that build stored, so it depends on a request made by build. The response body
     * goes to the UserProfile constructor, and the profile is then initialized with the context.
     */
    public UserProfile fetchUserProfile(Context context) {
        UserProfile userProfile =
                new UserProfile(NetworkUtils.request(getUrl(), context));
        userProfile.initialize(context);
        return userProfile;
    }

    /**
     * @param context - the context.
     */
    public String updateUser(Context context) {
        Log.i("savelog","in UpdateUserInfo");
        // With a pending id the status call runs first. The flow then falls through to the form
        // post, because the multipart branch requires that no pending id is set.
        if (hasPendingUserId()) {
            getStatusCode(context, pendingUserId);
        }
        if (avatarFile != null && !hasPendingUserId()) {
            Log.i("savelog","in UpdateUserInfo second if");
            // The avatar goes in a part named avatarImageFile, sent as image/jpeg alongside the
            // same form pairs.
            return HttpRequest.postMultipart(context, getCurrentUrl(), params, "avatarImageFile", "image/jpeg", avatarFile);
        }
        Log.i("savelog","in UpdateUserInfo else");
        return postForm(context, getCurrentUrl(), params);
    }

}
