/*
 * Collection of ExternalDevice objects keyed by address, kept in insertion order. It offers
 * lookups by address or vehicle id and converts to and from a JSON array with Gson. Adding an
 * address that is already present replaces the device but keeps its original position. The JSON
 * constructor parses the text twice: Gson builds the devices, and org.json checks which entries
 * carried batteryLevel. The two results are paired by index.
 */
package com.norsatia.mobile.devices;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.text.TextUtils2;
import app.text.log.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalDevices implements Iterable<ExternalDevice> {
    private static final String LOG_TAG = ExternalDevices.class.getSimpleName();
    /**
     * Keys are the exact address strings, so lookups are case-sensitive and a null address is a
     * valid key.
     */
    protected final Map<String, ExternalDevice> devices = new LinkedHashMap<>();

    public ExternalDevices() {
    }

    public void add(ExternalDevice device) {
        // A repeated address replaces the stored device, and the LinkedHashMap keeps the key at
        // its first insertion position.
        this.devices.put(device.getAddress(), device);
    }

    public boolean contains(ExternalDevice device) {
        return this.devices.containsKey(device.getAddress());
    }

    public boolean containsAddress(String address) {
        return this.devices.containsKey(address);
    }

    public void clear() {
        this.devices.clear();
    }

    public ExternalDevice findByDevice(ExternalDevice device) {
        return device != null ? this.devices.get(device.getAddress()) : null;
    }

    public ExternalDevice getByAddress(String address) {
        return this.devices.get(address);
    }

    public List<ExternalDevice> findByVehicleId(String vehicleId) {
        // Returns an empty list, never null, including for a null vehicle id; the vehicle id match
        // ignores case.
        List<ExternalDevice> result = new ArrayList<>();
        if (vehicleId != null) {
            for (ExternalDevice device : this.devices.values()) {
                if (TextUtils2.isSameTextIgnoreCase(device.getVehicleId(), vehicleId)) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    public ArrayList<ExternalDevice> getAll() {
        // The list is a new copy, so changing it leaves this collection unchanged, but the device
        // objects are shared.
        return new ArrayList<>(this.devices.values());
    }

    public void remove(ExternalDevice device) {
        this.devices.remove(device.getAddress());
    }

    public String toJson() {
        // Returns null rather than an empty array when there are no devices; the JSON constructor
        // treats null as no devices.
        return this.devices.size() > 0 ? new Gson().toJson(this.devices.values()) : null;
    }

    @Override
    public Iterator<ExternalDevice> iterator() {
        // Iterates the live map values, so the iterator's remove deletes from this collection.
        return this.devices.values().iterator();
    }

    public int size() {
        return this.devices.size();
    }

    public ExternalDevices(String json) {
        // A null string leaves the collection empty.
        if (json != null) {
            try {
                Type collectionType = new TypeToken<Collection<ExternalDevice>>() {
                }.getType();
                // The org.json copy is used only to see which keys each stored entry had.
                JSONArray jArray = new JSONArray(json);
                Collection<ExternalDevice> collection = (Collection) new Gson().fromJson(json, collectionType);
                // Index i pairs each Gson result with its org.json entry; Gson returns the entries
                // in array order.
                int i = 0;
                for (ExternalDevice extDevice : collection) {
                    // Entries stored without a battery level default to full
                    JSONObject jObject = new JSONObject(jArray.get(i).toString());
                    if (!jObject.has("batteryLevel")) {
                        extDevice.setBatteryLevel(100);
                    }
                    // When the stored array repeats an address, the first entry is kept, unlike
                    // add, where the later device wins.
                    if (findByDevice(extDevice) == null) {
                        add(extDevice);
                    }
                    i++;
                }
            } catch (Exception e) {
                // A malformed string fails before any device is added, leaving the collection
                // empty; a failure inside the loop keeps the devices added before it.
                Logger.error(e, LOG_TAG, "Parse json " + json);
            }
        }
    }
}
