/*
 * Screen that shows device and trip-detection status. onCreate only inflates the layout, and
 * onResume fills in the device id, the status JSON built by TripManager, and a toggle showing
 * whether detection is running. Because this happens in onResume, the values are refreshed each
 * time the screen returns to the foreground.
 */
package com.melriro.telematics.tripdetection;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.device.DeviceUtils;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ViewIds;

public final class AboutTripDetection extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_about_trip_detection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView uuidTv = findViewById(ViewIds.about_trip_tv_UUID);
        uuidTv.setText(DeviceUtils.getDeviceId(getBaseContext()));
        TextView tripDetectionStatusListTv = findViewById(ViewIds.about_trip_tv_trip_status_list);
        // getInstance creates the TripManager singleton on first use; that constructor keeps only
        // the application context.
        tripDetectionStatusListTv.setText(TripManager.getInstance(getBaseContext()).getStatusJson(getBaseContext()));
        ToggleButton statusToggle = findViewById(ViewIds.about_trip_tb_status);
        TripManager tripManager = TripManager.getInstance(getBaseContext());
        statusToggle.setChecked(tripManager.isMonitoring());
    }
}
