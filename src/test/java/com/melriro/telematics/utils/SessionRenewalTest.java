/*
 * Checks that a lost and regained Wi-Fi connection, seen while the welcome screen is up, renews a
 * signed-in user's service ticket and leaves the ticket null when nobody is signed in.
 * connection() sends the system broadcast that the screen's receiver listens to. The tests compare
 * the ticket before and after the two broadcasts.
 */
package com.melriro.telematics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.eula.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.LocalHttp;
import testutil.AppFlow;
import testutil.StubBackend;

/** The welcome screen renews the session when the connection comes back (TelematicsStatusReceiver). */
@RunWith(RobolectricTestRunner.class)
public class SessionRenewalTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();

    @Test
    public void aSignedInUsersSessionIsRenewedWhenTheConnectionComesBack() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
        String ticket = GrantingTicketManager.getServiceTicket(context);
        // The welcome screen has to be set up first, or the broadcasts below would find no
        // receiver.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        connection(false);
        // The connection is dropped and then restored, in that order, before the ticket is
        // checked.
        connection(true);
        LocalHttp.await(() -> !ticket.equals(GrantingTicketManager.getServiceTicket(context)));
        assertNotEquals(ticket, GrantingTicketManager.getServiceTicket(context));
    }

    @Test
    public void withNobodySignedInNothingIsRenewed() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        connection(false);
        connection(true);
        // Gives any renewal time to happen, so the null check below would catch one.
        Thread.sleep(300);
        LocalHttp.await(() -> true);
        assertEquals(null, GrantingTicketManager.getServiceTicket(context));
    }

    /** The system's broadcast of a Wi-Fi connection change. */
    private void connection(boolean connected) throws InterruptedException {
        context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, connected));
        LocalHttp.await(() -> true);
    }
}
