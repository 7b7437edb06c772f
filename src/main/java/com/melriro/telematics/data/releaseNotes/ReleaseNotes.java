/*
 * Holds the version and description of one release, read from a JSON object.
 */
package com.melriro.telematics.data.releaseNotes;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseNotes {
    private Integer version;
    private String description;

    /**
     * Throws JSONException if either key is missing or the version isn't an int. The version may
     * already be set when reading the description fails.
     */
    public void loadFromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        version = jsonObject.getInt("version");
        description = jsonObject.getString("description");
    }

    public String getDescription() { return description; }

    public Integer getVersion() { return version; }
}
