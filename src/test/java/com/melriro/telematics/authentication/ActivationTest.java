/*
 * Walks account activation through the real screens against the backend that the
 * StubBackend.Running rule supplies. enterCode goes from the activate button to the code screen,
 * submits a code and waits for either a started activity or an error on the code field.
 * completeActivation agrees to the EULA step, fills the onboarding form and follows the sign-in it
 * opens. The tests then read the stored user back from the backend. Two further tests check that a
 * rotated code screen shows no stale error, and that a registration without a code is refused by
 * the backend.
 */
package com.melriro.telematics.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeActivity;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.activation.UserRegistrationRequest;
import com.melriro.telematics.eula.WelcomeActivity;
import com.melriro.telematics.network.VolleyManager;
import com.melriro.telematics.utils.ServiceException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import testutil.AppFlow;
import testutil.LocalHttp;
import testutil.StubBackend;

/** Activation from the sign-in screen: the code, the EULA step, the new account's credentials. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * The rule gives each test a running backend and exposes it as backend.server for reading
     * stored users.
     */
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();


    /** From the launcher to the screen after the code; null when the code stays refused. */
    private Activity enterCode(String code) throws InterruptedException {
        // Each run starts from a fresh LogonActivity; the activities that clicks start are taken
        // in turn with AppFlow.next.
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.getWindow().getDecorView().findViewWithTag(LogonActivity.TAG_ACTIVATE).performClick();
        Activity codeScreen = AppFlow.next();
        assertTrue(codeScreen instanceof PromotionCodeActivity);
        ((TextView) codeScreen.findViewById(R.id.onboarding_et_activation_code)).setText(code);
        codeScreen.findViewById(R.id.sign_in_btn).performClick();
        TextInputLayout container = codeScreen.findViewById(R.id.onboarding_et_activation_container);
        // Whichever comes first ends the wait, so a refused code, which starts no activity, does
        // not stall the test.
        LocalHttp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || container.getError() != null);
        return AppFlow.next();
    }

    /** Accepts the EULA step and fills the credentials form, which activates and signs in. */
    private Activity completeActivation(Activity eula, String activationId, String email) throws InterruptedException {
        assertTrue(eula instanceof WelcomeActivity);
        // The agree button both finishes this screen and starts the form that is read next.
        eula.findViewById(R.id.welcome_btn_agree).performClick();
        assertTrue(eula.isFinishing());
        Activity form = AppFlow.next();
        assertTrue(form instanceof OnBoardActivity);
        View root = form.getWindow().getDecorView();
        TextView idField = root.findViewWithTag(OnBoardActivity.TAG_ACTIVATION_ID);
        // The test requires the id field to be visible exactly when an activation id is passed:
        // hidden for "WELCOME1", shown for "ACTIVATE2" with "5002".
        assertEquals(activationId != null, idField.getVisibility() == View.VISIBLE);
        if (activationId != null) idField.setText(activationId);
        ((TextView) root.findViewWithTag(OnBoardActivity.TAG_DISPLAY_NAME)).setText("Newbie");
        ((TextView) root.findViewWithTag(OnBoardActivity.TAG_EMAIL)).setText(email);
        ((TextView) root.findViewWithTag(OnBoardActivity.TAG_EMAIL_CONFIRM)).setText(email);
        ((TextView) root.findViewWithTag(OnBoardActivity.TAG_PASSWORD)).setText("Fresh2024");
        ((CheckBox) root.findViewWithTag(OnBoardActivity.TAG_TERMS)).setChecked(true);
        // Submitting opens LogonActivity, which in turn opens the main screen; that is why two
        // next calls follow.
        root.findViewWithTag(OnBoardActivity.TAG_SUBMIT).performClick();
        LocalHttp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity signIn = AppFlow.next();
        assertTrue(signIn instanceof LogonActivity);
        return AppFlow.next();
    }

    @Test
    public void aValidCodeRegistersThroughTheEulaStepAndSignsIn() throws Exception {
        Activity main = completeActivation(enterCode("WELCOME1"), null, "new@example.com");
        assertTrue(main instanceof TelematicsActivity);
        // The new user's record is looked up through the user id the session saved after sign-in.
        JsonObject user = AppFlow.user(backend.server, SessionManager.getUserId(main));
        assertEquals("new@example.com", user.get("username").getAsString());
        assertEquals("Newbie", user.get("publicDisplayName").getAsString());
        assertTrue(user.get("eulaAccepted").getAsBoolean());
    }

    @Test
    public void anExistingAccountIsActivatedWithItsIdAndCode() throws Exception {
        Activity main = completeActivation(enterCode("ACTIVATE2"), "5002", "pat@example.com");
        assertTrue(main instanceof TelematicsActivity);
        // The signed-in user is the existing account 1002, not the activation id 5002, and its
        // username and password now hold the form's values.
        assertEquals("1002", SessionManager.getUserId(main));
        JsonObject user = AppFlow.user(backend.server, "1002");
        assertEquals("pat@example.com", user.get("username").getAsString());
        assertEquals("Fresh2024", user.get("password").getAsString());
    }

    @Test
    public void anInvalidCodeStaysOnTheCodeScreen() throws Exception {
        assertNull(enterCode("NOPE123"));
    }

    @Test
    public void aCodeScreenTurnedWhileTheCodeIsCheckedDropsTheAnswerOfTheScreenItLeft() throws Exception {
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.getWindow().getDecorView().findViewWithTag(LogonActivity.TAG_ACTIVATE).performClick();
        ActivityController<PromotionCodeActivity> screen = Robolectric.buildActivity(PromotionCodeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((TextView) screen.get().findViewById(R.id.onboarding_et_activation_code)).setText("NOPE123");
        // The latch counts down when Volley finishes any request, marking the moment the code
        // check's answer has arrived.
        CountDownLatch checked = new CountDownLatch(1);
        VolleyManager.getInstance(screen.get()).getRequestQueue().addRequestFinishedListener(request -> checked.countDown());
        screen.get().findViewById(R.id.sign_in_btn).performClick();
        // Recreating right after the click destroys the screen that sent the check; the rebuilt
        // screen must show no error once the refusal arrives.
        screen.recreate();
        LocalHttp.await(() -> checked.getCount() == 0);
        assertNull(((TextInputLayout) screen.get().findViewById(R.id.onboarding_et_activation_container)).getError());
    }

    @Test
    public void theBackendRefusesARegistrationWithoutACode() {
        AccountActivationInfo info = new AccountActivationInfo();
        info.setContactCode("nocode@example.com");
        info.setLabel("Fresh2024");
        try {
            // The request is built and sent directly, without the screens, so only the backend's
            // own check decides the outcome.
            new UserRegistrationRequest.Builder().setAccountInfo(info).build(RuntimeEnvironment.getApplication())
                    .registerUser(RuntimeEnvironment.getApplication());
            fail("registered without a code");
        } catch (ServiceException refused) {
            // The backend's refusal text reaches the caller as the ServiceException message.
            assertEquals("The activation code is not valid.", refused.getMessage());
        }
        // The backend's data must not mention the contact code used, which shows nothing was
        // stored.
        assertFalse(backend.server.getData().toString().contains("nocode@example.com"));
    }
}
