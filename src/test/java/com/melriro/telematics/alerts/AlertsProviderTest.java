/*
 * Reads and updates the alert settings of vehicle "2001" through AlertsProvider, with the SignedIn
 * rule in place. SignedIn.call turns each callback-based request into a returned value. The update
 * carries its change as a query fragment in the StringBuilder, and a later read returns the new
 * threshold, so the change was kept by the backend.
 */
package com.melriro.telematics.alerts;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.SignedIn;

/** The sample vehicle's alert settings through AlertsProvider against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlertsProviderTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    private final AlertsProvider provider = new AlertsProvider(RuntimeEnvironment.getApplication());

    @Test
    public void theVehiclesAlertsAreReadAndChanged() throws Exception {
        Alerts alerts = (Alerts) SignedIn.call(callback -> provider.getAlerts("2001", "VEHICLE", new StringBuilder(), callback));
        assertEquals("true", alerts.getEnableAlerts().value);
        assertEquals("120", alerts.getThresholdAlertSpeeding().value);

        Alerts changed = (Alerts) SignedIn.call(callback -> provider.updateAlerts("2001", "VEHICLE",
                new StringBuilder("&thresholdAlertSpeeding=100"), callback));
        assertEquals("100", changed.getThresholdAlertSpeeding().value);
        // The answer to the update carries the resolved description text of the setting as well as
        // its value.
        assertEquals("Alert above this speed (km/h)", changed.getThresholdAlertSpeeding().resolvedDescriptionText);
        Alerts again = (Alerts) SignedIn.call(callback -> provider.getAlerts("2001", "VEHICLE", new StringBuilder(), callback));
        assertEquals("100", again.getThresholdAlertSpeeding().value);
    }
}
