/*
 * Holds the helpers shared by the leaderboard requests: a Gson configured for the leaderboard
 * model, parsers for each reply shape, and building blocks for member-id lists and query values.
 * Each parse builds a fresh Gson through gson(). The class is package-private and cannot be
 * instantiated.
 */
package com.melriro.telematics.api.leaderboard;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardItem;
import com.melriro.telematics.leaderboard.model.LeaderboardItemUser;
import com.melriro.telematics.leaderboard.model.LeaderboardItemVehicle;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.profile.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsing and URL helpers shared by the leaderboard requests. Leaderboard entries are users when
 * they carry "publicUserResource" and vehicles when they carry "vehicle"; both wrapped objects are
 * built with the same parsers the rest of the app uses for them.
 */
final class LeaderboardJson {

    private LeaderboardJson() {
    }

    /**
     * Registers three adapters. A LeaderboardItem becomes a vehicle entry when its object has a
     * "vehicle" key and a user entry otherwise. UserProfile and Automobiles.Vehicle are built from
     * their JSON text by their own constructors instead of by field reflection.
     */
    static Gson gson() {
        return new GsonBuilder()
                .registerTypeAdapter(LeaderboardItem.class, (JsonDeserializer<LeaderboardItem>) (json, type, context) -> {
                    // getAsJsonObject throws IllegalStateException, not JsonParseException, when
                    // an entry is not a JSON object.
                    JsonObject object = json.getAsJsonObject();
                    return context.deserialize(json, object.has("vehicle")
                            ? LeaderboardItemVehicle.class : LeaderboardItemUser.class);
                })
                .registerTypeAdapter(UserProfile.class, (JsonDeserializer<UserProfile>) (json, type, context) ->
                        new UserProfile(json.toString()))
                .registerTypeAdapter(Automobiles.Vehicle.class, (JsonDeserializer<Automobiles.Vehicle>) (json, type, context) -> {
                    try {
                        return new Automobiles.Vehicle(new JSONObject(json.toString()));
                    } catch (JSONException e) {
                        // Wrapping the checked JSONException lets it leave the lambda and surface
                        // as Gson's own parse failure.
                        throw new JsonParseException(e);
                    }
                })
                .create();
    }

    static LeaderboardData<LeaderboardItem> parseData(String body) {
        // The anonymous TypeToken subclass keeps the generic argument, so entries are read through
        // the LeaderboardItem adapter instead of as plain maps.
        return gson().fromJson(body, new TypeToken<LeaderboardData<LeaderboardItem>>() {}.getType());
    }

    static PersonalLeaderboard parseLeaderboard(String body) {
        return gson().fromJson(body, PersonalLeaderboard.class);
    }

    static List<PersonalLeaderboard> parseLeaderboards(String body) {
        return gson().fromJson(body, new TypeToken<List<PersonalLeaderboard>>() {}.getType());
    }

    /**
     * A JSON array of user profiles; null or empty input gives null.
     */
    static List<UserProfile> parseProfiles(String body) {
        // trim makes a body of only whitespace count as empty too.
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        List<UserProfile> profiles = new ArrayList<>();
        // Each element is turned back into its JSON text and passed to the UserProfile
        // constructor. A body that is not an array makes Gson throw.
        for (JsonElement element : gson().fromJson(body, com.google.gson.JsonArray.class)) {
            profiles.add(new UserProfile(element.toString()));
        }
        return profiles;
    }

    /**
     * Comma-separated ids of the given profiles, in list order.
     */
    static String joinUserIds(List<UserProfile> members) {
        StringBuilder ids = new StringBuilder();
        // A null or empty list gives an empty string, which callers still send as an empty userIds
        // value.
        if (members != null) {
            for (UserProfile member : members) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                // Example: profiles with ids "7" and "12" give "7,12".
                ids.append(member.getId());
            }
        }
        return ids.toString();
    }

    static String encode(String value) {
        // Null becomes the empty string, so callers always get a value. Uri.encode escapes
        // everything except letters, digits and _-!.~'()*, so a space becomes %20 and a comma
        // becomes %2C.
        return Uri.encode(value != null ? value : "");
    }
}
