/*
 * Drives the EULA screen with a stub backend. The user's eulaAccepted flag is set before or after
 * sign-in, to decide whether the screen appears at sign-in or after a later request is refused.
 * loaded waits for the EULA text and completes the page load by hand so the buttons show.
 * returnResult passes the EULA's result back to the screen that opened it. The tests check the
 * flag at the backend, the ticket and the screen that follows.
 */
package com.melriro.telematics.eula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.data.DiscountLoader;
import com.melriro.telematics.data.GrantingTicketManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import testutil.AppFlow;
import testutil.LocalHttp;
import testutil.StubBackend;

/** The EULA at sign-in (accepted, declined) and brought back when the backend answers 403. */
@RunWith(RobolectricTestRunner.class)
public class EulaTest {
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();


    /**
     * Changes user 1001's record at the backend while holding the data lock; the app only sees the
     * change on its next request.
     */
    private void setAccepted(boolean accepted) {
        synchronized (backend.server.getData()) {
            AppFlow.user(backend.server, "1001").addProperty("eulaAccepted", accepted);
        }
    }

    /** The EULA screen with its text loaded; its buttons show without any scrolling. */
    private Activity loaded(Activity eula) throws InterruptedException {
        assertTrue(eula instanceof EulaActivity);
        ShadowWebView web = shadowOf((WebView) eula.findViewById(R.id.welcome_webview));
        LocalHttp.await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Terms"));
        // the page load ends as the WebView engine would end it
        WebView view = eula.findViewById(R.id.welcome_webview);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadDataWithBaseURL().baseUrl);
        // 200 ms of main looper time lets the work posted after the page finishes run, so the
        // agreement layout is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, eula.findViewById(R.id.welcome_layout_agreement1).getVisibility());
        return eula;
    }

    /** Hands the EULA screen's result back to the screen that opened it. */
    private static void returnResult(Activity eula, Activity opener) {
        assertTrue(eula.isFinishing());
        shadowOf(opener).receiveResult(eula.getIntent(), shadowOf(eula).getResultCode(), null);
    }

    @Test
    public void acceptingAtSignInIsSentAndOpensTheMainScreen() throws Exception {
        setAccepted(false);
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        // With the flag false, signing in on this form leads to the EULA screen, which signIn
        // returns.
        Activity eula = loaded(AppFlow.signIn(logon, "driver@example.com", "Drive2024"));
        eula.findViewById(R.id.welcome_btn_agree).performClick();
        // Agreeing sends the acceptance and closes the screen asynchronously, so the test waits
        // for finishing.
        LocalHttp.await(eula::isFinishing);
        returnResult(eula, logon);
        assertTrue(AppFlow.next() instanceof TelematicsActivity);
        assertTrue(AppFlow.user(backend.server, "1001").get("eulaAccepted").getAsBoolean());
    }

    @Test
    public void decliningAtSignInSignsOutAndStaysOnTheForm() throws Exception {
        setAccepted(false);
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        Activity eula = loaded(AppFlow.signIn(logon, "driver@example.com", "Drive2024"));
        // A ticket exists while the EULA is shown, so its absence after the decline shows that
        // declining removed it.
        assertTrue(GrantingTicketManager.hasTicket(logon));
        eula.findViewById(R.id.welcome_btn_cancel).performClick();
        returnResult(eula, logon);
        assertFalse(GrantingTicketManager.hasTicket(logon));
        assertFalse(LogonActivity.isSignedIn(logon));
        // The form stays open, so the user can sign in again.
        assertFalse(logon.isFinishing());
        assertFalse(AppFlow.user(backend.server, "1001").get("eulaAccepted").getAsBoolean());
    }

    @Test
    public void aRefusalForWithdrawnTermsBringsTheEulaBackAndDecliningSignsOut() throws Exception {
        Activity main = AppFlow.signIn("driver@example.com", "Drive2024");
        assertTrue(main instanceof TelematicsActivity);
        // Withdrawing acceptance after sign-in makes the next request from the app be refused.
        setAccepted(false);
        // a screen's loader meets the backend's 403
        new DiscountLoader(main.getApplicationContext(), "1001", null).loadInBackground();
        // Waits until an activity start is queued, because the refusal is handled asynchronously.
        LocalHttp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity eula = loaded(AppFlow.next());
        eula.findViewById(R.id.welcome_btn_cancel).performClick();
        returnResult(eula, main);
        // Declining here finishes the main screen, drops the ticket and opens the sign-in form.
        assertTrue(main.isFinishing());
        assertFalse(GrantingTicketManager.hasTicket(main));
        assertTrue(AppFlow.next() instanceof LogonActivity);
    }
}
