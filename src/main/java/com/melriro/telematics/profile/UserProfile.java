/*
 * Holds one backend user, built in three ways. From the backend's JSON text, key aliases are
 * resolved and nested objects are flattened to strings. From a Parcel, fields are read in the
 * order writeToParcel writes them. Gson and Java serialization use the no-argument constructor and
 * the field names. currentUser is never read from JSON; init sets it by comparing userId with the
 * session's id. The display helpers derive a name and a location line from whichever fields are
 * filled.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.activation.SessionManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the backend describes it (GET api/v2/users/{userId}). Kept as JSON by Gson in the
 * session, passed between screens as Parcelable or Serializable.
 */
public class UserProfile implements Serializable, Parcelable {
    /**
     * Java serialization rejects stored or passed forms whose serialVersionUID differs from this
     * one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key for a profile in a Bundle; ProfileTabFragment reads its argument under it.
     */
    public static final String EXTRA_PROFILE = "com.melriro.telematics.profile.EXTRA_PROFILE";

    /**
     * Parsed from text by enumOf; a name that matches no constant gives null.
     */
    public enum ENROLLMENT_TYPE_ENUM {
        MOBILE,
        MOBILE_FLEXIBLE,
        MOBILE_WITH_VEHICLE_IDENTIFIER,
        OBD
    }

    public enum DATA_COLLECTION_TYPE_ENUM {
        MOBILE,
        OBD
    }

    public enum Gender {
        MALE(StringResources.gender_male),
        FEMALE(StringResources.gender_female),
        UNSPECIFIED(StringResources.gender_unspecified);

        /**
         * String resource id, resolved only when getLocalizedName is called, so the text follows
         * the given context's locale.
         */
        private final int nameRes;

        Gender(int nameRes) {
            this.nameRes = nameRes;
        }

        public String getLocalizedName(Context context) {
            return context.getString(nameRes);
        }
    }

    private String userId;
    private String accountId;
    private String username;
    private String firstName;
    private String lastName;
    private String publicDisplayName;
    private String email;
    private String avatar;
    private String gender;
    private String dateOfBirth;
    private String city;
    private String subdivision;
    private String postalcode;
    private String selfDescription;
    private String primaryVehicle;
    private String role;
    private String type;
    private String driverType;
    private boolean shareUserProfile;
    private boolean guest;
    /**
     * Not part of the backend's JSON; set by init and carried through Parcels.
     */
    private boolean currentUser;
    private ENROLLMENT_TYPE_ENUM enrollmentType;
    private DATA_COLLECTION_TYPE_ENUM dataCollectionType;

    /**
     * Every field starts null or false, so isValid() is false until userId is filled.
     */
    public UserProfile() {
    }

    /**
     * A profile built locally (e.g. for a vehicle shown as a driver).
     */
    public UserProfile(String firstName, String lastName, String username, String userId, boolean guest, String avatar) {
        // Every field not passed here stays null or false.
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.userId = userId;
        this.guest = guest;
        this.avatar = avatar;
    }

    /**
     * Reads the backend's JSON; text that is not a JSON object gives an empty (invalid) profile.
     */
    public UserProfile(String json) {
        // Null, empty or whitespace-only text leaves every field at its default.
        if (json == null || json.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json.trim());
            // "userId" wins over "id"; when both are absent userId stays null and the profile is
            // invalid.
            userId = string(o, "userId", string(o, "id", null));
            accountId = string(o, "accountId", null);
            // A top-level accountId wins; otherwise it is taken from the nested associatedAccount
            // object, if there is one.
            if (accountId == null && o.optJSONObject("associatedAccount") != null) {
                accountId = string(o.optJSONObject("associatedAccount"), "accountId", null);
            }
            username = string(o, "username", null);
            firstName = string(o, "firstName", null);
            lastName = string(o, "lastName", null);
            // "publicDisplayName" wins over "displayName".
            publicDisplayName = string(o, "publicDisplayName", string(o, "displayName", null));
            email = string(o, "email", null);
            avatar = string(o, "avatar", null);
            gender = string(o, "gender", null);
            dateOfBirth = string(o, "dateOfBirth", null);
            city = string(o, "city", null);
            subdivision = string(o, "subdivision", null);
            postalcode = string(o, "postalcode", null);
            selfDescription = string(o, "selfDescription", null);
            primaryVehicle = string(o, "primaryVehicle", null);
            role = string(o, "role", null);
            type = string(o, "type", null);
            driverType = string(o, "driverType", null);
            // Missing booleans read as false.
            shareUserProfile = o.optBoolean("shareUserProfile", false);
            guest = o.optBoolean("guest", false);
            // Enrollment and data collection types match case-insensitively; unknown text gives
            // null.
            enrollmentType = enumOf(ENROLLMENT_TYPE_ENUM.class, string(o, "enrollmentType", null));
            dataCollectionType = enumOf(DATA_COLLECTION_TYPE_ENUM.class, string(o, "dataCollectionType", null));
        } catch (JSONException e) {
            // Only new JSONObject can throw here, on text that is not an object, so no field has
            // been read yet; userId is cleared so isValid() reports the failure.
            userId = null;
        }
    }

    private static String string(JSONObject o, String key, String fallback) {
        // A missing key and an explicit JSON null both give the fallback; for example, {"city":
        // null} gives null.
        if (o == null || !o.has(key) || o.isNull(key)) {
            return fallback;
        }
        Object value = o.opt(key);
        // A nested object gives its "name", else its "value", else the fallback.
        if (value instanceof JSONObject) {
            // e.g. "role": {"name": "OWNER"}
            JSONObject inner = (JSONObject) value;
            return inner.optString("name", inner.optString("value", fallback));
        }
        // Other values are turned into text: 42 gives "42", true gives "true", and an array gives
        // its JSON text.
        return String.valueOf(value);
    }

    private static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            // Trimmed and upper-cased with Locale.US, so matching does not depend on the device
            // locale: " obd " gives OBD.
            return Enum.valueOf(type, name.trim().toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Marks whether this is the signed-in user's own profile.
     */
    public void init(Context context) {
        // With no context, no signed-in user or a null userId, currentUser becomes false; the flag
        // is not updated by itself when the session changes later.
        String sessionUser = context != null ? SessionManager.getUserId(context) : null;
        currentUser = userId != null && userId.equals(sessionUser);
    }

    /**
     * Same as init.
     */
    public void initialize(Context context) {
        init(context);
    }

    public boolean isValid() {
        // Whitespace-only ids count as missing: "  " gives false.
        return userId != null && !userId.trim().isEmpty();
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getCity() {
        return city;
    }

    public String getPrimaryVehicle() {
        return primaryVehicle;
    }

    public String getRole() {
        return role;
    }

    /**
     * The account type given at registration ("trial", "SELF_ENROLLMENT" ...).
     */
    public String getType() {
        return type;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }

    public boolean isShareUserProfile() {
        return shareUserProfile;
    }

    public ENROLLMENT_TYPE_ENUM getEnrollmentType() {
        return enrollmentType;
    }

    public DATA_COLLECTION_TYPE_ENUM getDataCollectionType() {
        return dataCollectionType;
    }

    /**
     * The public display name, else "first last", else the username.
     */
    public String getDisplayName() {
        // A blank public name is skipped. For example, first "A" and last "B" give "A B", only
        // last "B" gives "B", and with no names and no username the result is "".
        if (publicDisplayName != null && !publicDisplayName.trim().isEmpty()) {
            return publicDisplayName;
        }
        StringBuilder name = new StringBuilder();
        if (firstName != null && !firstName.isEmpty()) {
            name.append(firstName);
        }
        if (lastName != null && !lastName.isEmpty()) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        if (name.length() > 0) {
            return name.toString();
        }
        return username != null ? username : "";
    }

    public String getName() {
        return getDisplayName();
    }

    /**
     * Where the user is ("City, Region"), or "" when unknown.
     */
    public String getSubtitle() {
        // City "X" and subdivision "Y" give "X, Y"; if only one is set, it appears alone.
        // postalcode is not used.
        StringBuilder subtitle = new StringBuilder();
        if (city != null && !city.isEmpty()) {
            subtitle.append(city);
        }
        if (subdivision != null && !subdivision.isEmpty()) {
            if (subtitle.length() > 0) {
                subtitle.append(", ");
            }
            subtitle.append(subdivision);
        }
        return subtitle.toString();
    }

    public String getDetail() {
        return getSubtitle();
    }

    /**
     * Shown when there is no subtitle: the username, else the user's role as a driver.
     */
    public String getFallbackSubtitle(Context context) {
        // context must be non-null here, unlike in init.
        if (username != null && !username.isEmpty()) {
            return username;
        }
        return context.getString(StringResources.driver);
    }

    @Override
    public String toString() {
        // Shows the id and the derived display name, not the raw fields.
        return "UserProfile(" + userId + ", " + getDisplayName() + ")";
    }

    // Parcelable

    protected UserProfile(Parcel in) {
        // Reads in exactly the order writeToParcel writes: 18 strings, three booleans as bytes,
        // then two enum names. A new field must be added at the same place in both methods.
        userId = in.readString();
        accountId = in.readString();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        publicDisplayName = in.readString();
        email = in.readString();
        avatar = in.readString();
        gender = in.readString();
        dateOfBirth = in.readString();
        city = in.readString();
        subdivision = in.readString();
        postalcode = in.readString();
        selfDescription = in.readString();
        primaryVehicle = in.readString();
        role = in.readString();
        type = in.readString();
        driverType = in.readString();
        // Any non-zero byte reads as true.
        shareUserProfile = in.readByte() != 0;
        guest = in.readByte() != 0;
        currentUser = in.readByte() != 0;
        // A null name, written for a null enum, reads back as null.
        enrollmentType = enumOf(ENROLLMENT_TYPE_ENUM.class, in.readString());
        dataCollectionType = enumOf(DATA_COLLECTION_TYPE_ENUM.class, in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(accountId);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(publicDisplayName);
        dest.writeString(email);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(dateOfBirth);
        dest.writeString(city);
        dest.writeString(subdivision);
        dest.writeString(postalcode);
        dest.writeString(selfDescription);
        dest.writeString(primaryVehicle);
        dest.writeString(role);
        dest.writeString(type);
        dest.writeString(driverType);
        dest.writeByte((byte) (shareUserProfile ? 1 : 0));
        dest.writeByte((byte) (guest ? 1 : 0));
        dest.writeByte((byte) (currentUser ? 1 : 0));
        // Enums travel as their names; a null enum is written as a null string.
        dest.writeString(enrollmentType != null ? enrollmentType.name() : null);
        dest.writeString(dataCollectionType != null ? dataCollectionType.name() : null);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
