package com.melriro.telematics.b2;

import android.content.Context;

import app.device.DeviceUtils;
import app.res.IntegerRes;
import app.text.TextUtils2;
import app.text.log.Logger;

import com.melriro.ble.ImsBleManager;
import com.melriro.ble.wedge.WedgeDevice;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.utils.ServiceException;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.norsatia.mobile.devices.bluetooth.WedgeConnector;

import org.json.JSONException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device association path of the signed-in driver: the device manager's scan reports the
 * devices in range; one the backend associates with the driver's vehicle (a Wedge sensor or 12 V
 * dongle is associated on first sight) is stored as the vehicle's device. The stored devices are
 * then verified (after a new one is stored, and when the scan ends), and a verified Wedge is connected: its battery and firmware are read and stored
 * (WedgeConnector) and its packets are subscribed (ImsBleManager).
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
        worker.execute(() -> DeviceManager.getInstance().startScan(app, timeout,
                device -> {
                    if (device != null) {
                        worker.execute(() -> associate(app, device, timeout));
                    }
                },
                () -> worker.execute(() -> verify(app, timeout))));
    }

    static void associate(Context context, ExternalDevice device, long timeout) {
        String vehicleId = ConnectionUtils.getVehicleId(context);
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

    static void verify(Context context, long timeout) {
        ExternalDevices devices = DeviceManager.getInstance().loadDevices(context);
        if (devices.size() == 0) {
            return;
        }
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
