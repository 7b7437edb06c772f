package com.melriro.telematics.bluetoothOBD;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.melriro.telematics.data.OBDDevice;
import com.melriro.utility.android.PreferenceUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Bluetooth OBD adapters of the driver's vehicles. The known adapters are kept in the default
 * preferences under "obd.adapters", a JSON array of objects with identifier, serialNumber,
 * deviceType, macAddress and lastConnectedDate (ms), and are keyed here by serial number.
 * connect() opens a serial-port (SPP) link to each adapter that has a MAC address; an adapter
 * whose link is open counts as connected, and its last connection date is stamped and saved.
 */
public final class OBDManager {
    private static final String TAG = OBDManager.class.getSimpleName();
    private static final String PREF_ADAPTERS = "obd.adapters";
    /** The Serial Port Profile, which ELM327-style OBD adapters serve. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Open links, keyed by serial number. */
    private static final Map<String, BluetoothSocket> links = new HashMap<>();
    /** Connection times not yet saved, keyed by serial number. */
    private static final Map<String, Long> lastConnected = new HashMap<>();

    private OBDManager() {
    }

    /**
     * The stored adapters keyed by serial number, in stored order. Entries that cannot be parsed
     * are skipped.
     */
    public static Map<String, OBDDevice> getAdapters(Context context) {
        Map<String, OBDDevice> adapters = new LinkedHashMap<>();
        String json = PreferenceUtils.getString(context, PREF_ADAPTERS);
        if (json == null) {
            return adapters;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                try {
                    OBDDevice device = new OBDDevice(item);
                    device.setMacAddress(item.optString("macAddress", null));
                    long last = item.optLong("lastConnectedDate", 0L);
                    if (last > 0L) {
                        device.setLastConnectedDate(new Date(last));
                    }
                    device.setConnected(isLinked(device.getSerialNumber()));
                    adapters.put(device.getSerialNumber(), device);
                } catch (JSONException e) {
                    Log.e(TAG, "Skipping adapter " + item, e);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse stored adapters", e);
        }
        return adapters;
    }

    /**
     * The adapters whose link is open, keyed by serial number; null when Bluetooth is missing or
     * off, so that no adapter can be connected.
     */
    public static HashMap<String, OBDDevice> getConnectedDevices(Context context) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null || !bluetooth.isEnabled()) {
            return null;
        }
        HashMap<String, OBDDevice> connected = new HashMap<>();
        for (OBDDevice device : getAdapters(context).values()) {
            if (device.isConnected()) {
                connected.put(device.getSerialNumber(), device);
            }
        }
        return connected;
    }

    /**
     * Opens, on a worker thread, a link to every stored adapter that has a MAC address and is
     * not linked yet. Does nothing when Bluetooth is missing or off.
     */
    public static void connect(Context context) {
        final Context appContext = context.getApplicationContext();
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null || !bluetooth.isEnabled()) {
            Log.w(TAG, "Bluetooth is off, no OBD connection");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stamped = false;
                for (OBDDevice device : getAdapters(appContext).values()) {
                    String mac = device.getMacAddress();
                    if (mac == null || device.isConnected() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                        continue;
                    }
                    stamped |= open(bluetooth, device);
                }
                if (stamped) {
                    saveConnectionDates(appContext);
                }
            }
        }, "OBDConnect").start();
    }

    private static boolean open(BluetoothAdapter bluetooth, OBDDevice device) {
        BluetoothSocket socket = null;
        try {
            BluetoothDevice remote = bluetooth.getRemoteDevice(device.getMacAddress());
            // Discovery slows a connection down, so it is stopped first.
            bluetooth.cancelDiscovery();
            socket = remote.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            synchronized (links) {
                links.put(device.getSerialNumber(), socket);
            }
            lastConnected.put(device.getSerialNumber(), System.currentTimeMillis());
            Log.i(TAG, "Connected to OBD adapter " + device.getSerialNumber());
            return true;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "OBD adapter " + device.getSerialNumber() + " not reachable", e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            return false;
        }
    }

    private static boolean isLinked(String serialNumber) {
        synchronized (links) {
            BluetoothSocket socket = links.get(serialNumber);
            return socket != null && socket.isConnected();
        }
    }

    /** Writes the new last connection dates into the stored adapters. */
    private static void saveConnectionDates(Context context) {
        String json = PreferenceUtils.getString(context, PREF_ADAPTERS);
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Long time = lastConnected.remove(item.optString("serialNumber"));
                if (time != null) {
                    item.put("lastConnectedDate", time.longValue());
                }
            }
            PreferenceUtils.putString(context, PREF_ADAPTERS, array.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Could not save connection dates", e);
        }
    }
}
