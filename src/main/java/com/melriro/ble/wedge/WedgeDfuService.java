package com.melriro.ble.wedge;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs the Wedge firmware update (Nordic DFU). Tapping its notification opens
 * NotificationActivity, which brings the app to the front.
 */
public class WedgeDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
