/*
 * Test card whose button loads the known external devices and asks DeviceManager to verify them.
 * Each device reported back is logged.
 */
package com.melriro.telematics.setup;

import android.content.Context;
import android.view.View;

import app.text.log.Logger;

import com.norsatia.mobile.devices.DeviceListener;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.melriro.telematics.setup.cards.InfoCard;

public class DeviceTestCard extends InfoCard {

    public DeviceTestCard(Context context) {
        super(4, 100, DrawableIds.ic_warning_black_24dp, 0, 0);
        // Sets the card as shown from the moment it is built.
        shown = true;
        setTitle("Test");
        setMessage("Test buttons");
        setButton(0,
                StringIds.button_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExternalDevices devices = DeviceManager.getInstance().loadDevices(context);
                        // Verification runs only when at least one device was loaded; with none,
                        // the click does nothing.
                        if (devices.size() > 0) {
                            DeviceManager.getInstance().verifyDevices(context, devices, 1000 * 60 * 60, new DeviceListener() {
                                @Override
                                public void onDeviceFound(ExternalDevice device) {
                                    // Runs once for each device the verification reports.
                                    Logger.log("Test", "Detected " + device);
                                }
                            });
                        }
                    }
                });
    }
}
