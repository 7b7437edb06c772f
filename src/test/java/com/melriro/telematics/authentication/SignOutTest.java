/*
 * Signs in through the app, signs out from the side navigation, and checks that the ticket is gone
 * at the server: a renewal POST answers 200 before sign-out and 401 after. The second test gives a
 * local HTTP server three answers, 500, 503 and 204. It then drives the LogoutJob service by hand
 * with runJob until the third request succeeds, and checks that no further job is started. The
 * StubBackend rule supplies the server that renewal probes, and the shadow application records the
 * service starts that runJob picks up.
 */
package com.melriro.telematics.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.data.GrantingTicketManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import testutil.AppFlow;
import testutil.LocalHttp;
import testutil.StubBackend;

/** Sign-out from the side navigation, and the LogoutJob that retries a failed ticket deletion. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    /**
     * A fresh stub backend runs for each test; renewal builds its URL from this server's base URL.
     */
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();
    /**
     * Records the services the app starts, so runJob can pick up the intent the dispatcher fires.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());


    @Test
    public void signOutFromTheSideNavDeletesTheTicketAndReturnsToSignIn() throws Exception {
        Activity main = AppFlow.signIn("driver@example.com", "Drive2024");
        assertTrue(main instanceof TelematicsActivity);
        String tgt = GrantingTicketManager.getTGTid(main);
        // A 200 here proves the ticket is live, so the later 401 can only come from signing out.
        assertEquals(200, renewal(tgt));

        AppFlow.sideNav(main, "Sign out");

        assertTrue(main.isFinishing());
        Activity next = AppFlow.next();
        assertTrue(next instanceof LogonActivity);
        assertFalse(next.isFinishing());
        assertFalse(GrantingTicketManager.hasTicket(main));
        // The deletion reaches the server asynchronously, so the test polls until the renewal is
        // refused before asserting it.
        LocalHttp.await(() -> renewal(tgt) == 401);
        assertEquals(401, renewal(tgt));
    }

    @Test
    public void aFailedDeletionIsRetriedByTheJobUntilTheServerTakesIt() throws Exception {
        try (LocalHttp server = new LocalHttp().answer(500, "").answer(503, "").answer(204, "")) {
            String url = server.url("/api/v2/logout?ticketGrantingTicketId=TGT-1");
            // The first attempt gets the 500, so after one job run the server has seen two
            // requests (500 and 503), and after a second run three (the 204).
            new LogoutJob.TicketDeleter(RuntimeEnvironment.getApplication()).requestTicketDeletion("TGT-1", url);
            runJob();
            LocalHttp.await(() -> server.paths.size() == 2);
            runJob();
            LocalHttp.await(() -> server.paths.size() == 3);
            // After the 204, another 25 hours of looper time must start no service, and the
            // request count must stay at three.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
            assertNull(app.getNextStartedService());
            assertEquals(3, server.paths.size());
        }
    }

    /** Runs the job the dispatcher starts once it is due, as the system would. */
    private void runJob() throws InterruptedException {
        // A one-element array lets the polling lambda hand the found intent out to this method.
        Intent[] job = new Intent[1];
        LocalHttp.await(() -> {
            // Each poll moves the main looper clock 25 hours ahead, past any delay the job was
            // scheduled with, and stops once a service start has been recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
            return (job[0] = app.getNextStartedService()) != null;
        });
        // Runs the job as the system would, through onCreate and then onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(LogoutJob.class, job[0]).create().startCommand(0, 1);
    }

    /**
     * POSTs a renewal for the ticket and returns the status code: 200 while the ticket lives, 401
     * once it is deleted. The base URL is joined directly to the path, so it must end with a
     * slash.
     */
    private int renewal(String tgt) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.getBaseUrl()
                    + "api/v2/session?ticketGrantingTicketId=" + tgt).openConnection();
            connection.setRequestMethod("POST");
            return connection.getResponseCode();
        } catch (java.io.IOException e) {
            // An IOException is rethrown unchecked so that renewal can be called inside an await
            // lambda.
            throw new AssertionError(e);
        }
    }
}
