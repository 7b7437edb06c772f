package com.melriro.telematics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.globaltrackingalgorithm.provider.Receivers;
import com.melriro.maps.ImsMapboxMapProvider;
import com.melriro.telematics.network.NWConnectionChangeReceiver;
import com.melriro.telematics.utils.HeartbeatWorker;
import com.melriro.telematics.utils.Notifications;
import com.melriro.telematics.network.NetworkUtils;
import com.norsatia.mobile.devices.beacon.BluetoothBeaconMultiDexApplication;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.b2.VehicleDeviceSearch;
import com.melriro.telematics.utils.ServiceException;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.bluetooth.AllianzBleProvider;
import com.norsatia.mobile.devices.bluetooth.AudioProfileProvider;
import com.norsatia.mobile.devices.bluetooth.BluetoothAclProvider;
import com.norsatia.mobile.devices.bluetooth.BluetoothLeProvider;
import com.norsatia.mobile.devices.bluetooth.HeadsetProfileProvider;
import com.norsatia.mobile.devices.bluetooth.Tep12VDongleProvider;

/**
 * The application: loads the build configuration, sets up maps and the notification channel,
 * moves a heartbeat still kept on the old alarm to its worker, and follows the network state
 * (networkConnected).
 */
public class TelematicsApplication extends BluetoothBeaconMultiDexApplication {

    private static final String TAG = TelematicsApplication.class.getSimpleName();

    /**
     * The notification channel of the app's trip and reminder notifications.
     */
    public static final String CHANNEL_ID = "c.i.t.channelID";

    /**
     * Whether the device had a network connection at the last change seen.
     */
    public static boolean networkConnected;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance(this);
        AppSettings.getInstance(this);

        networkConnected = NetworkUtils.isConnected(this);
        watchNetwork();

        try {
            // Mapbox token, geocoder and the map providers of both map managers.
            new ImsMapboxMapProvider().initialize(this);
        } catch (RuntimeException | LinkageError e) {
            Log.e(TAG, "Maps are not available", e);
        }

        Notifications.ensureChannel(this, CHANNEL_ID);
        HeartbeatWorker.upgradeFromAlarm(this);

        watchDevices();
    }

    /**
     * The Bluetooth providers the device manager scans and verifies with, and the search for the
     * signed-in driver's vehicle devices: at start when signed in, and after each sign-in.
     */
    private void watchDevices() {
        // the device manager lives as long as the process: its providers are added once
        if (DeviceManager.getInstance().getDevices() == null) {
            DeviceManager.getInstance().addScanner(new BluetoothAclProvider()).addScanner(new BluetoothLeProvider())
                    .addScanner(new AllianzBleProvider()).addScanner(new Tep12VDongleProvider())
                    .addScanner(new AudioProfileProvider()).addScanner(new HeadsetProfileProvider());
        }
        if (LogonActivity.isSignedIn(this)) {
            VehicleDeviceSearch.start(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(LoginTask.EXTRA_ERROR_TYPE, -1) == ServiceException.ErrorType.NA.ordinal()) {
                    VehicleDeviceSearch.start(TelematicsApplication.this);
                }
            }
        }, new IntentFilter(LoginTask.ACTION_LOGIN_FINISHED));
    }

    /**
     * System connectivity changes go to NWConnectionChangeReceiver, which re-broadcasts them inside
     * the app; networkConnected follows those.
     */
    private void watchNetwork() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        Receivers.registerNotExported(this, new NWConnectionChangeReceiver(), filter);

        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkConnected = intent.getBooleanExtra("com.melriro.telematics.PARAM_NETWORK_IS_CONNECTED", false);
            }
        }, new IntentFilter("com.melriro.telematics.action.ACTION_NW_CONNECTION_CHANGED"));
    }
}
