/*
 * Keeps the app's vehicle list in one shared Automobiles instance, built from JSON vehicle
 * payloads and kept in a private file so it can be restored on the next start. update sends each
 * payload through parseVehicles: a JSON array replaces the whole list, sorted by vehicleComparator
 * so vehicles the signed-in user owns come first, while a single JSON object replaces the one
 * vehicle with the same id. Only payloads that do not begin with an object brace are written back
 * through saveVehicles, and loadSavedVehicles reads that file back into update with saving
 * switched off. The static filters split vehicles by their Bluetooth OBD device and by whether
 * OBDManager reports it as connected. The nested Vehicle class holds one vehicle's data, is built
 * from JSON or a Parcel, and loads its avatar image through Picasso.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.views.BaseAvatarImageView.AvatarProvider;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Automobiles {

    /**
     * Set to false by loadSavedVehicles while it replays the saved payload through update, so that
     * the file just read is not written again.
     */
    private static boolean           persistEnabled  = true;
    /**
     * Created lazily by getInstance or update, and shared by every static helper that reads the
     * vehicle list.
     */
    private static Automobiles       instance;
    /**
     * Stays null until the first JSON array payload is parsed. After that it holds the parsed
     * vehicles in vehicleComparator order, so index 0 is the default vehicle.
     */
    private        Vehicle[]         vehicles;
    /**
     * Not touched by parseVehicles, so after a reload it can still point to an object from the
     * earlier array. indexOf still finds it, because Vehicle.equals compares only vehicle ids.
     */
    private        Vehicle           selectedVehicle;
    /**
     * Fallback time zone ID returned by getTimeZoneName when there is no vehicle or the first
     * vehicle has no time zone name.
     */
    private static String            defaultTimeZone = "Canada/Eastern";

    /**
     * Wall-clock milliseconds of the last update call with a non-null string, including
     * single-vehicle updates and replays from the saved file.
     */
    public              long lastUpdated;
    /**
     * This method is used to clear the saved vehicles
     *
     * @param appContext Context
     */
    public static void clearSavedVehicles(Context appContext) {
        // Overwrites the saved payload with an empty string. The in-memory list and the selected
        // vehicle are left unchanged.
        Automobiles.saveVehicles(appContext, "");
    }

    //region Getters
    public static Vehicle[] filterBluetooth(Vehicle[] vehicles) {
        // Keeps only vehicles whose active OBD device is Bluetooth. Vehicles with no device, or
        // with another device type, are dropped, and input order is kept.
        ArrayList<Vehicle> filteredVehicles = new ArrayList<>();
        for (Vehicle vehicle : vehicles) {
            OBDDevice device = vehicle.getObdDevice();
            if (device != null && device.getType() == OBDDevice.Type.BLUETOOTH) {
                filteredVehicles.add(vehicle);
            }
        }
        return filteredVehicles.toArray(new Vehicle[filteredVehicles.size()]);
    }

    public static Automobiles getInstance() {
        if (instance == null) {
            instance = new Automobiles();
        }

        return instance;
    }

    /**
     * A null string returns the current instance without touching lastUpdated or the saved file.
     * Otherwise the raw string is parsed and then stored as given, so the file always holds the
     * last server payload that is not a single-vehicle update.
     */
    public static Automobiles update(String str, Context appContext) {
        // The instance is created before the null check, so even update(null, ...) returns a
        // usable, possibly empty, instance.
        if (instance == null) instance = new Automobiles();
        if (str == null) return instance;
        instance.lastUpdated = System.currentTimeMillis();
        instance.parseVehicles(appContext, str);
        // The saved file gets only payloads that can hold the full list. A single-object update
        // changes just the in-memory array, so on the next start the last full list is restored
        // without that change.
        if (persistEnabled && !str.trim().startsWith("{")) saveVehicles(appContext, str);
        return instance;
    }

    public static Vehicle[] filterConnected(Context appContext, Vehicle[] vehicles) {
        // The connected devices are keyed by serial number, and each Bluetooth vehicle is matched
        // on its device's serial number.
        HashMap<String, OBDDevice> obdDevices = OBDManager.getConnectedDevices(appContext);
        ArrayList<Vehicle> filteredVehicles = new ArrayList<>();
        for (Vehicle vehicle : vehicles) {
            OBDDevice device = vehicle.getObdDevice();
            if (device != null && device.getType() == OBDDevice.Type.BLUETOOTH) {
                // If OBDManager returns no map, no vehicle counts as connected and the result is
                // empty.
                if (obdDevices != null && obdDevices.keySet().contains(device.getSerialNumber())) {
                    filteredVehicles.add(vehicle);
                }
            }
        }

        return filteredVehicles.toArray(new Vehicle[filteredVehicles.size()]);
    }

    /**
     * Returns the first vehicle of the sorted list, which is one the current user owns if there is
     * any, else the one with the highest numeric id.
     */
    private static Vehicle getDefaultVehicle(Context appContext) {
        return Automobiles.getInstance().getFirstVehicle();
    }

    public static String getTimeZoneName(Context appContext) {
        String tz = "";
        Vehicle defaultVehicle = Automobiles.getDefaultVehicle(appContext);
        if (defaultVehicle != null) {
            // retrieve the time zone from the vehicle
            tz = defaultVehicle.getTimeZoneName();
        }
        // An empty string also falls back, which matters because the JSON constructor uses
        // optString, so a missing timeZoneName is stored as an empty string.
        if (tz == null || tz.isEmpty()) {
            // return a default;
            tz = defaultTimeZone;
        }
        return tz;
    }

    public static Vehicle[] filterNotConnected(Context appContext, Vehicle[] vehicles) {
        // Works like filterConnected with the test reversed, so both filters skip vehicles without
        // a Bluetooth device and only Bluetooth vehicles are split between them.
        HashMap<String, OBDDevice> obdDevices = OBDManager.getConnectedDevices(appContext);
        ArrayList<Vehicle> filteredVehicles = new ArrayList<>();
        for (Vehicle vehicle : vehicles) {
            OBDDevice device = vehicle.getObdDevice();
            if (device != null && device.getType() == OBDDevice.Type.BLUETOOTH) {
                // A null map counts every Bluetooth vehicle as not connected.
                if (obdDevices == null || !obdDevices.keySet().contains(device.getSerialNumber())) {
                    filteredVehicles.add(vehicle);
                }
            }
        }

        return filteredVehicles.toArray(new Vehicle[filteredVehicles.size()]);
    }

    /**
     * This comparator can be used to sort a list of vehicle for a specific user id, the order
     * of priority is:
     * - the first in the list will be the one where that user is also owner
     * - next we sort by vehicleId in descending order to get the one with the highest id
     *
     * @param userId optional
     *
     * @return Vehicle comparator
     */
    public static Comparator<Vehicle> vehicleComparator(final String userId) {
        return new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle lhs, Vehicle rhs) {
                // Each side gets 1 if the user is among its owners. rhs minus lhs is negative when
                // only lhs is owned, so lhs sorts first. For example, lhs owned and rhs not gives
                // 0 - 1 = -1.
                int rhsOwner = rhs.hasOwnerProfile(userId) ? 1 : 0;
                int lhsOwner = lhs.hasOwnerProfile(userId) ? 1 : 0;
                int result = rhsOwner - lhsOwner;
                if (result == 0) {
                    try {
                        // Descending numeric id: for lhs "12" and rhs "7", 7 - 12 = -5, so vehicle
                        // 12 sorts first.
                        result = Integer.parseInt(rhs.getVehicleId()) - Integer.parseInt(lhs.getVehicleId());
                    } catch (NumberFormatException e) {
                        // If either id is not an integer, or is null, the pair is treated as
                        // equal. Owner ordering still applies, but those vehicles keep no defined
                        // id order.
                        return 0;
                    }
                }

                return result;
            }
        };
    }

    /**
     * Builds a profile-like name from the vehicle's display name so vehicle avatars can be shown
     * where user profiles are expected. For a display name of "2015 Honda Civic" the year token is
     * skipped, giving first name "Honda" and last name "Civic".
     */
    public static UserProfile toUserProfile(Vehicle vehicle) {
        String firstName = "";
        String lastName = "";
        String nameStr = vehicle != null ? vehicle.getDisplayName() : null;
        if (nameStr != null && !nameStr.isEmpty()) {
            // Splitting on single spaces can produce empty tokens when spaces repeat. Those are
            // skipped by the blank check below, as are any tokens after the first two name tokens.
            String[] nameComponents = nameStr.split(" ");
            int nameIndex = 0;
            for (String str : nameComponents) {
                if (str == null || str.trim().isEmpty() || nameIndex >= 2) {
                    continue;
                }
                int year = -1;
                try {
                    // Any token that parses as an integer is skipped, not only years. "Car 2"
                    // gives first name "Car" and an empty last name.
                    year = Integer.parseInt(str);
                } catch (Exception e) {
                    // not a number
                }

                if (year != -1) {
                    // Got a name element that is a year,
                    // so, we don't consider it a name
                    continue;
                }
                if (nameIndex == 0) {
                    firstName = str;
                } else if (nameIndex == 1) {
                    lastName = str;
                }
                nameIndex++;
            }
        }
        // A null vehicle gives a profile with empty names and no avatar.
        return new UserProfile(firstName, lastName, null, null, false, vehicle != null ? vehicle.getAvatar() : null);
    }


    public static void loadSavedVehicles(Context appContext) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // Reads the single String object written by saveVehicles with Java serialization. A
            // missing file is expected on a first run and is only logged.
            fis = appContext.openFileInput("vehicles.txt");
            ois = new ObjectInputStream(fis);
            Object response = ois.readObject();
            // If the file holds a non-String object, the cast throws ClassCastException, which the
            // generic catch below logs.
            String str = (String) response;
            // Saving is switched off around the replay so update does not rewrite the same payload
            // it was just given.
            persistEnabled = false;
            Automobiles.update(str, appContext);
            persistEnabled = true;
        } catch (FileNotFoundException fnf) {
            Log.e("Vehicle", "file vehicles.txt not found.");
        } catch (IOException ioe) {
            Log.e("Vehicle", "error when reading file", ioe);
        } catch (Exception e) {
            Log.e("Vehicle", "error", e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    Log.e("Vehicle", "error when closing file", e);
                }
            }
        }
    }

    /**
     * Overwrites the private file with the payload as one serialized String object, the format
     * loadSavedVehicles expects. Any failure is only logged, and the in-memory list is not
     * affected.
     */
    private static void saveVehicles(Context appContext, String data) {

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = appContext.openFileOutput("vehicles.txt", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.close();
            fos.close();
        } catch (Exception e) {
            Log.e("Vehicle", "error when saving trip id", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    if (oos != null) {
                        oos.close();
                    }
                } catch (Exception e) {
                    Log.e("Vehicle", "error when closing file", e);
                }
            }
        }
    }

    /**
     * Decides by the first JSON value in the string. Any other value type, such as a bare string
     * or number, changes nothing.
     */
    private void parseVehicles(Context appContext, String str) {
        JSONTokener tokener = new JSONTokener(str);
        try {
            Object object = tokener.nextValue();
            // A single-vehicle object is applied only when a list already exists. Before the first
            // array arrives, the object is parsed but then dropped.
            if (object instanceof JSONObject && null != vehicles) {
                JSONObject jObject = (JSONObject) object;
                Vehicle vehicle = new Vehicle(jObject);
                // Refreshes the avatar image in Picasso before the vehicle goes into the list, so
                // later avatar loads show the current image.
                vehicle.fetchAvatarNoCache(appContext);
                //Replace the vehicle
                for (int i = 0; i < vehicles.length; i++) {
                    // If no existing vehicle has the same id, the parsed vehicle is discarded and
                    // the list is unchanged. The position in the list is kept, so the sort order
                    // is not re-applied.
                    if (vehicles[i].getVehicleId() != null && vehicles[i].getVehicleId().equals(vehicle.getVehicleId())) {
                        vehicles[i] = vehicle;
                        break;
                    }
                }
            } else if (object instanceof JSONArray) {
                JSONArray jArray = (JSONArray) object;
                ArrayList<Vehicle> vehList = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    // If any element fails to parse, for example because make or model is missing,
                    // the JSONException leaves this loop. The previous array is then kept, because
                    // the field is replaced only after the whole array is parsed and sorted.
                    Vehicle vehicle = new Vehicle(jArray.getJSONObject(i));
                    vehList.add(vehicle);
                    vehicle.fetchAvatarNoCache(appContext);
                }

                /* order the list to have first the
                    vehicle owner by the current user
                 */
                Collections.sort(vehList,vehicleComparator(SessionManager.getUserId(appContext)));

                // Assigns a new array to the field and fills it with the sorted list in one
                // statement, so readers never see a partly filled list.
                vehList.toArray(vehicles = new Vehicle[jArray.length()]);
            }
        } catch (JSONException e) {
            Log.e("Vehicle", "error parsing json string " + str, e);

            //throw it as a runtime to fail the unit test
            if (Build.FINGERPRINT.equals("robolectric")){
                throw new RuntimeException("Couldn't parse the vehicle JSON", e);
            }
        }
    }

    public Vehicle getSelectedVehicle() {
        // With nothing selected, the first sorted vehicle is used, or null if there are no
        // vehicles.
        if(selectedVehicle == null)
            return getFirstVehicle();

        return selectedVehicle;
    }

    public Vehicle getFirstVehicle() {
        return getVehicle(0);
    }

    public Vehicle getVehicle(int i) {
        // Returns null when no list has been parsed yet or when the index is past the end.
        if (vehicles != null && vehicles.length > i) {
            return vehicles[i];

        } else {
            return null;
        }
    }
     // Finds a vehicle by its vehicle id
    /**
     * The vehicle with this id, or null (same as findById).
     */
    public Vehicle getVehicle(String id) {
        return findById(id);
    }

    public Vehicle findById(String id) {
         if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                // A null id never matches, even if a vehicle also has a null id.
                if (vehicle != null && id != null && id.equals(vehicle.getVehicleId())) {
                    return vehicle;
                }
            }

        }
        return null;
    }

    public int indexOf(Vehicle vehicle) {
        if (vehicles != null) {
            for (int i = 0; i < vehicles.length; i++) {
                // Matches by vehicle id through Vehicle.equals, so a Vehicle object from an
                // earlier list still finds its replacement's index.
                if (vehicles[i].equals(vehicle)) {
                    return i;
                }
            }

        }
        return -1;
    }

    public String[] getVehicleNames() {

        if (vehicles != null) {
            String[] carNames = new String[vehicles.length];
            for (int i = 0; i < vehicles.length; i++) {
                // Entries are null for vehicles with no nickname in the JSON. Callers that need a
                // label for every vehicle should use getDisplayName.
                carNames[i] = vehicles[i].getNickName();
            }
            return carNames;
        }

        return null;
    }

    public Vehicle[] getVehicles() {
        // Returns the live array, so changes to its elements affect the shared list.
        return vehicles;
    }

    public boolean hasVehicles() {
        return vehicles != null && vehicles.length > 0;
    }

    //endregion
    //region Setters

    public void setSelectedVehicle(Vehicle vehicle) {
        this.selectedVehicle = vehicle;
    }
    //endregion

    //region Inner classes
    public static class Vehicle implements Serializable, Parcelable, AvatarProvider {
        /**
         * getCanonicalName returns null for local and anonymous classes. The fallback keeps this a
         * non-null class name either way.
         */
        public static final String CLASS_NAME = Vehicle.class.getCanonicalName()!=null?
                Vehicle.class.getCanonicalName(): Vehicle.class.getName();

        /**
         * These are the keys looked up inside the usersByRole object of the vehicle JSON.
         */
        public static String OWNER_ROLE = "OWNER";
        public static String OPERATOR_ROLE = "OPERATOR";

        public enum AccountField {
            ACCOUNT_ID, ACCOUNT_NUMBER, EXTRA_ACCOUNT_NUMBER
        }

        /**
         * Lets Android rebuild a Vehicle from a Parcel through the Parcel constructor, which must
         * read fields in the order writeToParcel writes them.
         */
        public static final Parcelable.Creator<Vehicle> CREATOR = new Creator<Vehicle>() {

            @Override
            public Vehicle createFromParcel(Parcel source) {
                return new Vehicle(source);
            }

            @Override
            public Vehicle[] newArray(int size) {
                return new Vehicle[size];
            }
        };
        private String               vin;
        private String               timeZoneName;
        private String               timeZoneOffset;
        /**
         * These Gson names match the JSON keys. The JSON constructor reads the same keys directly
         * with org.json.
         */
        @SerializedName("year")
        private int                  year;
        private long                 enrollmentDate;
        private ArrayList<UserProfile> ownerProfiles;
        private ArrayList<UserProfile> operatorProfiles;
        private boolean              backgroundImageEnabled;
        private boolean              requireOdometerSnapshot;
        private ArrayList<String>    dtcCodes;
        private boolean              milStatus;
        /**
         * Only the first device in the JSON that is active for data collection is kept. It stays
         * null when there is none, which drops the vehicle from every Bluetooth filter.
         */
        private OBDDevice            obdDevice;
        @SerializedName("make")
        private String               make;
        @SerializedName("model")
        private String               model;
        @SerializedName("nickName")
        private String               nickName;
        @SerializedName("vehicleId")
        private String               vehicleId;
        @SerializedName("accountId")
        private String accountId;
        @SerializedName("accountNumber")
        private String accountNumber;
        @SerializedName("extraAccountNumber")
        private String               extraAccountNumber;
        @SerializedName("plate")
        private String               plate;
        @SerializedName("avatar")
        private String               avatar;

        public Vehicle() {
        }

        /**
         * make and model are required: getString throws JSONException when either is missing, and
         * that ends parsing of the whole payload. Keys read with optString become empty strings
         * when absent, while plate, nickName, avatar and the account ids stay null. year stays 0
         * and the boolean flags stay false when those keys are absent.
         */
        public Vehicle(JSONObject jObject) throws JSONException {
            this.vin = jObject.optString("vin");
            if(!jObject.isNull("plate")){
                plate = jObject.optString("plate");
            }
            this.timeZoneName = jObject.optString("timeZoneName");
            this.timeZoneOffset = jObject.optString("timeZoneOffset");
            make = jObject.getString("make");
            model = jObject.getString("model");
            if(!jObject.isNull("year")){
                year = jObject.getInt("year");
            }
            if(!jObject.isNull("nickName")){
                nickName = jObject.getString("nickName");
            }

            // A null fallback means a vehicle without an id keeps a null id, so findById and the
            // list replacement never match it.
            vehicleId = jObject.optString("vehicleId", null);
            enrollmentDate = jObject.optLong("enrollmentDate");

            JSONObject usersByRole = jObject.optJSONObject("usersByRole");
            // Without a usersByRole object both profile lists stay null, and hasOwnerProfile then
            // returns false for every user.
            if(usersByRole != null){
                this.ownerProfiles = parseProfiles(usersByRole.optJSONArray(OWNER_ROLE));
                this.operatorProfiles = parseProfiles(usersByRole.optJSONArray(OPERATOR_ROLE));
            }


            if(!jObject.isNull("avatar")){
                avatar = jObject.optString("avatar");
            }
            if(!jObject.isNull("accountId")){
                accountId = jObject.getString("accountId");
            }
            if(!jObject.isNull("accountNumber")){
                accountNumber = jObject.getString("accountNumber");
            }
            extraAccountNumber = jObject.optString("extraAccountNumber");

            JSONArray dTCArray = jObject.optJSONArray("dtcCodes");
            if(dTCArray != null){
                if(dTCArray != null){
                    try
                    {
                        // dtcCodes stays null when the array is empty or absent. Callers must
                        // handle null rather than an empty list.
                        if (dTCArray.length() > 0)
                        {
                            dtcCodes = new ArrayList<>(dTCArray.length());
                            for (int ir = 0; ir < dTCArray.length(); ir++)
                            {
                                dtcCodes.add(dTCArray.getString(ir));
                            }
                        }
                    }
                    catch (JSONException jex)
                    {
                        jex.printStackTrace();
                    }
                }
            }

            // A missing milStatus means false.
            milStatus= jObject.optBoolean("milStatus", false);

            if(!jObject.isNull("backgroundImageEnabled")){
                backgroundImageEnabled = jObject.getBoolean("backgroundImageEnabled");
            }
            if(!jObject.isNull("requireOdometerSnapshot")){
                requireOdometerSnapshot = jObject.getBoolean("requireOdometerSnapshot");
            }

            // Get the OBD device information, if we have a device specified
            if(!jObject.isNull("devices")){
                JSONArray devices = jObject.getJSONArray("devices");
                // and there is at least one device in the list
                for (int i = 0; i < devices.length(); i++){
                    {
                        // Entries that are not objects are skipped, and the loop stops at the
                        // first device flagged active for data collection.
                        JSONObject device = devices.optJSONObject(i);
                        if (device != null){
                            // make sure the device is active for data collection
                            boolean activeForCollection = device.optBoolean("activeForDataCollection");
                            if(activeForCollection){
                                obdDevice = new OBDDevice(device);
                                break;
                            }
                        }
                    }
                }

            }

        }

        /**
         * Returns null for a missing or empty array. If one element fails to parse, the stack
         * trace is printed and the profiles parsed before it are returned.
         */
        private ArrayList<UserProfile> parseProfiles(JSONArray array ) {
            ArrayList<UserProfile> profiles = null;
            try
            {
                if (array != null )
                {
                    if( array.length() > 0)
                    {
                        profiles = new ArrayList<>(array.length());
                        for (int ir = 0; ir < array.length(); ir++)
                        {
                            // Each element is passed to UserProfile as JSON text.
                            profiles.add(new UserProfile(array.getJSONObject(ir).toString()));
                        }
                    }
                }
            }
            catch (JSONException jex)
            {
                jex.printStackTrace();
            }
            return profiles;
        }

        public boolean hasTimeZoneName() {
            return this.timeZoneName != null && !this.timeZoneName.isEmpty();
        }

        /**
         * this method will try to load the image for the avatar, if case of error it will use the given placeholder as an
         * alternative.
         *
         * @param context ContextWrapper
         *
         * @param target An ImageView to set the downloaded bitmap into.
         * @param placeHolderResId A nullable drawable resource to set onto the target imageView
         *                         in case of an error.
         */
        public void loadAvatar(final Context context, final ImageView target, int placeHolderResId) {
            Drawable placeHolder = null;
            // A resource id of 0 means no placeholder.
            if(placeHolderResId != 0){
                placeHolder = ContextCompat.getDrawable(context, placeHolderResId);
            }
            loadAvatar(context, target, placeHolder);
        }

        /**
         * this method will try to load the image for the avatar, if case of error it will use the given placeholder as an
         * alternative.
         *
         * @param context ContextWrapper
         *
         * @param target An ImageView to set the downloaded bitmap into.
         * @param placeHolder A nullable drawable to set onto the target imageView in case of an error
         */
        public void loadAvatar(final Context context, final ImageView target, Drawable placeHolder) {
            // With an empty or null avatar URL the target ImageView is left unchanged.
            if(!android.text.TextUtils.isEmpty(avatar)){
                // With a placeholder, the same drawable is shown while the image loads and again
                // if the load fails.
                if(placeHolder != null){
                    RequestCreator requestCreator = Picasso.with(context).load(avatar);
                    requestCreator.placeholder(placeHolder);
                    requestCreator.error(placeHolder);
                    requestCreator.into(target);
                }else{
                    Picasso.with(context).load(avatar).into(target);
                }
            }
        }
        /**
         * this method will try to force the fetch of the image for the avatar and ignore/skip the cache.
         *
         * @param context ContextWrapper
         */
        public void fetchAvatarNoCache(final Context context) {
            if(!android.text.TextUtils.isEmpty(avatar)){
                // Skips the Picasso memory cache and the HTTP cache so the image is downloaded
                // again. fetch() loads it without a target, so the next loadAvatar for this URL
                // can use the fresh image.
                RequestCreator requestCreator = Picasso.with(context).load(avatar);
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
                requestCreator.fetch();
            }
        }

        /**
         * @return the account number
         */
        public String getAccountNumber() {
            return accountNumber;
        }

        /**
         * @return the url to the avatar image, null if no avatar image associated to the vehicle
         */
        public String getAvatar() {
            return avatar;
        }

        /**
         * @return String associated to the URL to avatar image. if not return null
         */
        @Override
        public String getAvatarUrl(){
            return avatar;
        }

        /**
         * @return String associated to avatar initials.
         */
        @Override
        public String getInitials(Context context){
            return getInitials();
        }

        /**
         * @return the list of diagnostic trouble codes, ex. "P150" or "P1367"
         */

        public ArrayList<String> getDtcCodes() {
            return dtcCodes;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Vehicle)) {
                return false;
            }

            Vehicle that =  (Vehicle) o;

            // Two vehicles are equal when their ids are equal, including when both ids are null,
            // since StringUtils.equals treats two nulls as equal. All other fields are ignored.
            return org.apache.commons.lang3.StringUtils.equals(this.getVehicleId(),that.getVehicleId());
        }

        /**
         * A user provided nickname otherwise the make/type/year is returned
         *
         * @return a String representing the vehicle
         */
        public String getDisplayName() {
            // When there is no nickname, the name is built from year, make and model. For example,
            // year 2015, make "Honda" and no model gives "2015 Honda", and year 0 with make
            // "Honda" gives "Honda" after the trim.
            if (this.nickName != null && !this.nickName.isEmpty()) {
                return this.nickName;
            } else {
                StringBuilder ret = new StringBuilder();
                if (this.year > 0) {
                    ret.append(year);
                }
                if (this.make != null && !this.make.isEmpty()) {
                    ret.append(" " + make);
                }
                if (this.model != null && !this.model.isEmpty()) {
                    ret.append(" " + model);
                }
                return ret.toString().trim();
            }
        }

        public long getEnrollmentDate() {
            return enrollmentDate;
        }

        /**
         * When the vehicle's program started: its enrollment date (ms).
         */
        public long getStartTime() {
            return enrollmentDate;
        }

        public String getId() {
            return getVehicleId();
        }

        public String getName() {
            return getDisplayName();
        }

        /**
         * The plate, else the make and model.
         */
        public String getDetail() {
            if (plate != null && !plate.isEmpty()) {
                return plate;
            }
            // With no plate and both make and model null, the result is an empty string.
            return ((make != null ? make : "") + " " + (model != null ? model : "")).trim();
        }
        public String getAccountId() {
            return accountId;
        }

        /**
         * @return get the extra account number
         */
        public String getExtraAccountNumber() {
            return extraAccountNumber;
        }

        /**
         * @return the initials from the nickName, otherwise from the make and model
         */
        public String getInitials() {
            StringBuilder ret = new StringBuilder();
            // Trimming and splitting on whitespace runs keep the first component non-empty. "Blue
            // Car Two" gives "BC" from the first two words, and "Truck" gives "Tr" from its first
            // two letters.
            if (this.nickName != null && !this.nickName.trim().isEmpty()) {
                String[] components = this.nickName.trim().split("\\s+");
                if (components.length > 1) {
                    for (int ir = 0; ir < 2; ir++) {
                        ret.append(components[ir].charAt(0));
                    }
                } else {
                    for (int ir = 0; ir < 1; ir++) {
                        ret.append(components[ir].charAt(0));
                        if (components[ir].length() > 1) {
                            ret.append(components[ir].charAt(1));
                        }
                    }
                }
                // Any nickname that is not blank yields at least one character, so the make and
                // model initials are used only when there is no nickname. For example, make
                // "Honda" and model "Civic" gives "HC".
                if (ret.length() > 0) {
                    return ret.toString();
                }
            } // no nick name
            if (this.make != null && !this.make.isEmpty()) {
                ret.append(this.make.charAt(0));
            }
            if (this.model != null && !this.model.isEmpty()) {
                ret.append(this.model.charAt(0));
            }
            return ret.toString();
        }

        /**
         * @return string The vehicle license plate
         */
        public String getPlate() {
            return plate;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getNickName() {
            return nickName;
        }

        public OBDDevice getObdDevice() {
            return obdDevice;
        }

        public ArrayList<UserProfile> getOperatorProfiles() {
            return operatorProfiles;
        }

        public ArrayList<UserProfile> getOwnerProfiles() {
            return ownerProfiles;
        }

        public String getTimeZoneName() {
            return timeZoneName;
        }

        public String getVin() {
            return vin;
        }

        public String getVehicleId() {
            return vehicleId;
        }

        @Override
        public String toString() {
            String nick = getNickName();
            // Display nickname if avail
            if (null != nick && !nick.isEmpty()) {
                return getNickName();
            } else {
                return getMake() + " " + getModel();
            }
        }

        public boolean isBackgroundImageEnabled() {
            return backgroundImageEnabled;
        }

        public boolean isMilStatus() {
            return milStatus;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the Parcel constructor field by field. A new field
            // has to be added at the same position in both methods.
            dest.writeString(this.vin);
            dest.writeString(this.plate);
            dest.writeString(this.timeZoneName);
            dest.writeString(this.timeZoneOffset);
            dest.writeString(this.make);
            dest.writeString(this.model);
            dest.writeInt(this.year);
            dest.writeString(this.nickName);
            dest.writeString(this.vehicleId);
            dest.writeLong(enrollmentDate);
            dest.writeSerializable(ownerProfiles);
            dest.writeSerializable(operatorProfiles);
            dest.writeString(avatar);
            dest.writeByte((byte) (backgroundImageEnabled ? 1 : 0));
            dest.writeByte((byte) (requireOdometerSnapshot ? 1 : 0));
            dest.writeSerializable(dtcCodes);
            // milStatus is written as an int while the other booleans are bytes. The Parcel
            // constructor reads it with readInt to match.
            dest.writeInt(milStatus ? 1 : 0);
            dest.writeString(accountNumber);
            dest.writeString(extraAccountNumber);
            dest.writeParcelable(obdDevice,flags);
            dest.writeString(accountId);
        }

        public boolean hasOwnerProfile(String userId) {
            // Without owner profiles no user counts as owner. A null userId never matches, because
            // each owner's id is compared with equals.
            if (ownerProfiles == null || ownerProfiles.size() == 0 || ownerProfiles == null) {
                return false;
            }

            for (int ir = 0; ir < ownerProfiles.size(); ir++) {
                if(ownerProfiles.get(ir).getUserId().equals(userId)) {
                    return true;
                }
            }

            return false;
        }

        public boolean isRequireOdometerSnapshot() {
            return requireOdometerSnapshot;
        }

        public void setBackgroundImageEnabled(boolean backgroundImageEnabled) {
            this.backgroundImageEnabled = backgroundImageEnabled;
        }

        public void setRequireOdometerSnapshot(boolean requireOdometerSnapshot) {
            this.requireOdometerSnapshot = requireOdometerSnapshot;
        }

        public void setTimeZoneName(String timeZoneName, Context appContext) {
            this.timeZoneName = timeZoneName;
            if(this.hasTimeZoneName()){

            }
        }
        /**
         * Reads fields in the exact order writeToParcel wrote them. The Serializable lists are
         * cast back unchecked, and the OBD device is read with the OBDDevice class loader.
         */
        public Vehicle(Parcel parcel) {
            this.vin = parcel.readString ();
            this.plate = parcel.readString ();
            this.timeZoneName = parcel.readString ();
            this.timeZoneOffset = parcel.readString ();
            this.make = parcel.readString ();
            this.model = parcel.readString ();
            this.year = parcel.readInt ();
            this.nickName = parcel.readString ();
            this.vehicleId = parcel.readString ();
            this.enrollmentDate = parcel.readLong();
            this.ownerProfiles = (ArrayList<UserProfile> ) parcel.readSerializable();
            this.operatorProfiles = (ArrayList<UserProfile> ) parcel.readSerializable();
            this.avatar = parcel.readString ();
            this.backgroundImageEnabled = parcel.readByte() != 0;
            this.requireOdometerSnapshot = parcel.readByte() != 0;
            this.dtcCodes = (ArrayList<String> )parcel.readSerializable();
            this.milStatus = parcel.readInt() != 0;
            this.accountNumber = parcel.readString();
            this.extraAccountNumber = parcel.readString();
            this.obdDevice = parcel.readParcelable(OBDDevice.class.getClassLoader());
            this.accountId = parcel.readString();
        }

    }
    //endregion
}
