package com.melriro.telematics.b2;

import android.content.Context;

import app.device.DeviceUtils;
import app.res.IntegerRes;
import app.text.TextUtils2;
import app.text.log.Logger;

import com.melriro.ble.ImsBleManager;
import com.melriro.ble.wedge.WedgeDevice;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.data.carriage.vehicles.catalog.UserVehiclesRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.norsatia.mobile.devices.bluetooth.WedgeConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device association path of the signed-in driver: the device manager's scan reports the
 * devices in range; one the backend associates with the driver's vehicle (a Wedge sensor or 12 V
 * dongle is associated on first sight) is stored as the vehicle's device. The stored devices are
 * then verified (after a new one is stored, and when the scan ends), and a verified Wedge is
 * connected: its battery and firmware are read and stored, and its firmware checked against the
 * backend's (WedgeConnector), and its packets are subscribed (ImsBleManager).
 */
public final class VehicleDeviceSearch {
    private static final String TAG = VehicleDeviceSearch.class.getSimpleName();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Set<String> connected = Collections.synchronizedSet(new HashSet<>());

    private VehicleDeviceSearch() {
    }

    /**
     * Searches in the background; does nothing while Bluetooth is off.
     */
    public static void start(Context context) {
        final Context app = context.getApplicationContext();
        if (!WedgeConnector.isBluetoothEnabled()) {
            return;
        }
        final long timeout = app.getResources().getInteger(IntegerRes.device_verify_timeout);
        // each device in range is looked at once per search
        final Set<String> seen = Collections.synchronizedSet(new HashSet<>());
        worker.execute(() -> DeviceManager.getInstance().startScan(app, timeout,
                device -> {
                    if (device != null && seen.add(device.getAddress())) {
                        worker.execute(() -> associate(app, device, timeout));
                    }
                },
                () -> worker.execute(() -> verify(app, timeout))));
    }

    static void associate(Context context, ExternalDevice device, long timeout) {
        String vehicleId = ConnectionUtils.getVehicleId(context);
        if (vehicleId == null) {
            // the driver's vehicles are not loaded yet
            String url = new UserVehiclesRequest(context).buildVehiclesUrl(null, null);
            Automobiles.update(NetworkUtils.httpGet(url, context), context);
            vehicleId = ConnectionUtils.getVehicleId(context);
        }
        if (vehicleId == null || DeviceManager.getInstance().getDevice(context, device.getAddress()) != null) {
            return;
        }
        if (TextUtils2.containsIgnoreCase(device.getName(), "Wedge")) {
            device.setType("WedgeDevice");
        }
        String userDevice = DeviceUtils.getDeviceId(context);
        DeviceAssociationService service = new DeviceAssociationService();
        try {
            service.updateLastConnectionDate(context,
                    service.findAssociation(context, userDevice, vehicleId, device.getAddress()));
        } catch (ServiceException e) {
            if (e.getErrorType() != ServiceException.ErrorType.RESOURCE_NOT_FOUND
                    || !(device.isSameType("WedgeDevice") || device.isSameType("12VDongle"))) {
                return;
            }
            try {
                service.createAssociation(context, userDevice, vehicleId, device.getAddress());
            } catch (JSONException | RuntimeException e2) {
                Logger.error(TAG, "Association not created for " + device, e2);
                return;
            }
        } catch (JSONException | RuntimeException e) {
            Logger.error(TAG, "Association not read for " + device, e);
            return;
        }
        Logger.info(TAG, "Vehicle " + vehicleId + " device: " + device);
        DeviceManager.getInstance().addDevice(context, device.setVehicleId(vehicleId));
        verify(context, timeout);
    }

    /**
     * Keeps the latest Wedge firmware the backend offers, its version and update package (in
     * filesDir), which the firmware update compares the device's version against.
     */
    static void loadFirmware(Context context) {
        String url = NetworkUtils.getBaseUrl(context) + "api/v2/firmware/wedge";
        String json = NetworkUtils.httpGet(url, context);
        if (json == null) {
            return;
        }
        try {
            JSONObject firmware = new JSONObject(json);
            String filename = firmware.getString("filename");
            File file = new File(context.getFilesDir(), filename);
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + filename).openConnection();
                NetworkUtils.prepareGet(connection, context);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    file.delete();
                    throw e;
                } finally {
                    connection.disconnect();
                }
            }
            context.getSharedPreferences("com.telematics.device_settings", Context.MODE_PRIVATE).edit()
                    .putString("wedgeFirmwareFilename", filename)
                    .putString("wedgeFirmwareVersion", firmware.getString("version")).apply();
        } catch (JSONException | IOException e) {
            Logger.error(TAG, "Wedge firmware not loaded", e);
        }
    }

    static void verify(Context context, long timeout) {
        ExternalDevices devices = DeviceManager.getInstance().loadDevices(context);
        if (devices.size() == 0) {
            return;
        }
        loadFirmware(context);
        DeviceManager.getInstance().verifyDevices(context, devices, timeout, device -> {
            if (device != null && device.isSameType("WedgeDevice") && connected.add(device.getAddress())) {
                WedgeConnector.fetchBatteryAndVersion(context, device,
                        AppConfig.getInstance(context).getBatteryThreshold() > 0);
                ImsBleManager.INSTANCE.connectToDevice(context, WedgeDevice.FACTORY.create(device.getName(),
                        device.getAddress(), device.getInfo(), device.getVehicleId(), device.isConnected(), null));
            }
        });
    }
}
