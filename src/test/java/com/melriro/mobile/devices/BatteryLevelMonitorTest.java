/*
 * Sets the same listener twice through BatteryLevelMonitor.setListener, which returns the monitor
 * so the calls chain. It then sends the "_OK" broadcast synchronously through
 * LocalBroadcastManager. The listener must receive exactly one true, so setting it a second time
 * must not leave a second registration behind.
 */
package com.melriro.mobile.devices;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The battery watchdog a trip sets up: one report per broadcast, however often it is set. */
@RunWith(RobolectricTestRunner.class)
public class BatteryLevelMonitorTest {
    @Test
    public void aListenerSetTwiceIsToldOnceThatTheBatteryIsOkAgain() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> told = new ArrayList<>();
        BatteryLevelMonitor.BatteryLevelListener listener = told::add;
        BatteryLevelMonitor monitor = new BatteryLevelMonitor().setListener(context, listener).setListener(context, listener);
        // The action is the monitor's class name plus "_OK"; sendBroadcastSync delivers it before
        // returning, so the assertion can follow directly.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(BatteryLevelMonitor.class.getName() + "_OK"));
        assertEquals(Collections.singletonList(true), told);
        monitor.setListener(context, null);
    }
}
