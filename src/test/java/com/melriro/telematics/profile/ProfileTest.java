/*
 * Drives the signed-in app through the profile, guest-driver and change-password screens against a
 * local backend, then checks both the screens and the records the backend holds. Each test starts
 * from the main screen that signIn reaches. The helpers walk the side navigation to a form and
 * return the next started activity. Tests that change backend records do so while holding the lock
 * on the backend's data object. After triggering a save, a test waits with LocalHttp.await until
 * the screen finishes or a toast appears, and only then asserts on the screen or on the records.
 */
package com.melriro.telematics.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.authentication.PasswordValidator;
import com.melriro.utility.android.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import testutil.AppFlow;
import testutil.LocalHttp;
import testutil.StubBackend;

/** The profile screen and its edit form, and the password change, from the side navigation. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The rule runs a backend for each test, and the tests reach its stored records through
     * backend.server.
     */
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();
    /**
     * The main screen after sign-in, from which every side-navigation walk starts.
     */
    private Activity main;

    @Before
    public void signIn() throws Exception {
        // If sign-in lands anywhere but the main activity, every test fails here, before its own
        // steps run.
        main = AppFlow.signIn("driver@example.com", "Drive2024");
        assertTrue(main instanceof TelematicsActivity);
    }

    /** The edit form, reached from the side nav's profile through the toolbar's Edit profile. */
    private Activity editForm() {
        AppFlow.sideNav(main, "Profile");
        Activity profile = AppFlow.next();
        assertTrue(profile instanceof DriverProfileActivity);
        // Idling the main looper lets the profile screen inflate its toolbar menu; without that,
        // the Edit item would not be there to trigger.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item exists and its action was
        // handled, so a missing Edit item fails here rather than at the next screen.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.edit_option, 0));
        Activity edit = AppFlow.next();
        assertTrue(edit instanceof EditProfileActivity);
        return edit;
    }

    /**
     * Fields are found by view tag on the decor view, not by id, and a tag that matches nothing
     * throws a NullPointerException.
     */
    private static void type(Activity screen, String tag, String text) {
        ((TextView) screen.getWindow().getDecorView().findViewWithTag(tag)).setText(text);
    }

    @Test
    public void anEditSavedFromTheProfileKeepsTheFieldsNotEdited() throws Exception {
        // The user record is the backend's own object, so the assertions below read what the save
        // actually stored.
        JsonObject user = AppFlow.user(backend.server, "1001");
        // These two fields are never typed into, so a save that rebuilt the record from the typed
        // fields alone would drop them.
        synchronized (backend.server.getData()) {
            user.addProperty("postalcode", "M5V 2T6");
            user.addProperty("shareUserProfile", true);
        }
        Activity edit = editForm();
        type(edit, EditProfileActivity.TAG_FIRST_NAME, "Danielle");
        type(edit, EditProfileActivity.TAG_CITY, "Ottawa");
        edit.getWindow().getDecorView().findViewWithTag(EditProfileActivity.TAG_SAVE).performClick();
        // The edit screen finishes only after its save reply is handled, so the record checks wait
        // on that.
        LocalHttp.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Danielle", user.get("firstName").getAsString());
        assertEquals("Ottawa", user.get("city").getAsString());
        // The last name comes from the backend's seeded record; keeping it shows untouched fields
        // survive the save.
        assertEquals("Driver", user.get("lastName").getAsString());
        assertEquals("M5V 2T6", user.get("postalcode").getAsString());
        assertTrue(user.get("shareUserProfile").getAsBoolean());
    }

    @Test
    public void anEmptiedRequiredFieldIsNotSavedAsSuccess() throws Exception {
        Activity edit = editForm();
        type(edit, EditProfileActivity.TAG_LAST_NAME, "");
        type(edit, EditProfileActivity.TAG_DISPLAY_NAME, "Dee");
        edit.getWindow().getDecorView().findViewWithTag(EditProfileActivity.TAG_SAVE).performClick();
        // The toast marks the reply as handled, so the screen is expected to stay open at that
        // point.
        LocalHttp.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(edit.isFinishing());
        // The display name keeps its seeded value, which shows that "Dee", typed together with the
        // empty last name, was not stored.
        assertEquals("Dana D.", AppFlow.user(backend.server, "1001").get("publicDisplayName").getAsString());
    }

    @Test
    public void theProfileOpenedAsAScreenShowsTheSignedInUser() {
        // This opens the profile through the app config's screen id, with no extras, instead of
        // through the side navigation; the call returns true once it has started a screen.
        assertTrue(AppConfig.getInstance(main).openScreen(main, R.id.screen_profile, null));
        Activity profile = AppFlow.next();
        assertEquals("Dana D.", ((TextView) profile.findViewById(R.id.view_profile_name)).getText().toString());
    }

    @Test
    public void aGuestDriversProfileOffersTheRemovalInItsToolbar() throws Exception {
        // The guest record has an accountId and is appended to the users array, so the backend can
        // find it and detach it.
        JsonObject guest = new JsonObject();
        guest.addProperty("userId", "1003");
        guest.addProperty("accountId", "5001");
        guest.addProperty("firstName", "Gus");
        guest.addProperty("guest", true);
        synchronized (backend.server.getData()) {
            backend.server.getData().getAsJsonArray("users").add(guest);
        }
        // The intent carries the guest's profile, the signed-in user's profile and the guest flag
        // that the toolbar's remove item depends on.
        Intent intent = new Intent(main, DriverProfileActivity.class)
                .putExtra(UserProfile.EXTRA_PROFILE, (Serializable) new UserProfile(guest.toString()))
                .putExtra("USER_PROFILE", (Serializable) com.melriro.telematics.data.activation.SessionManager
                        .getInstance().getUserProfile(main))
                .putExtra("IS_GUEST_DRIVER", true);
        Activity profile = AppFlow.open(intent);
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.guestdriver_btn_remove, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the removal, and the screen finishes after the backend
        // replies; removal shows up as a JSON null accountId.
        LocalHttp.await(profile::isFinishing);
        assertTrue(guest.get("accountId").isJsonNull());
    }

    /** The change-password form, from the side nav's Account, once it has the backend's password rule and message. */
    private Activity changePasswordForm() throws InterruptedException {
        AppFlow.sideNav(main, "Account");
        AppFlow.next().findViewById(R.id.account_bt_change_password).performClick();
        Activity form = AppFlow.next();
        assertTrue(form instanceof ChangePasswordActivity);
        // The form stores the backend's password regex and message in preferences, and submit
        // checks against them, so the form waits until both are present.
        LocalHttp.await(() -> PreferenceUtils.getString(form, PasswordValidator.PREF_PASSWORD_REGEX, null) != null
                && PreferenceUtils.getString(form, PasswordValidator.PREF_PASSWORD_MESSAGE, null) != null);
        return form;
    }

    /**
     * The current password is the one used at sign-in, and the new and confirm fields match, so
     * only a password rule can refuse the submit.
     */
    private static void submit(Activity form, String newPassword) {
        ((TextView) form.findViewById(R.id.change_password_et_current_password)).setText("Drive2024");
        ((TextView) form.findViewById(R.id.change_password_et_new_password)).setText(newPassword);
        ((TextView) form.findViewById(R.id.change_password_et_confirm_new_password)).setText(newPassword);
        form.findViewById(R.id.change_pasword_bt_save).performClick();
    }

    /** The stand-in's password rule: at least 12 characters, with its message. */
    private void serveTwelveCharacterRule() {
        // The regex asks for at least one letter, at least one digit and 12 or more characters in
        // total.
        synchronized (backend.server.getData()) {
            AppFlow.record(backend.server, "capabilities", "key", "PASSWORD_VALIDATION_REGEX")
                    .addProperty("value", "^(?=.*[A-Za-z])(?=.*\\d).{12,}$");
            backend.server.getData().getAsJsonObject("i18n")
                    .addProperty("account.message.error.passwordPolicyValidation", "At least 12 characters.");
        }
    }

    @Test
    public void aPasswordRefusedByTheServersPolicyShowsItsMessage() throws Exception {
        // The form has already fetched the earlier rule, so "Newpass2025" (7 letters plus 4
        // digits, 11 characters) passes on the client and is refused only by the server.
        Activity form = changePasswordForm();
        serveTwelveCharacterRule(); // the rule changed after the form fetched it
        submit(form, "Newpass2025");
        LocalHttp.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("At least 12 characters.", ShadowToast.getTextOfLatestToast());
        // The backend still holds the sign-in password, so the refused change was not applied.
        assertEquals("Drive2024", AppFlow.user(backend.server, "1001").get("password").getAsString());
    }

    @Test
    public void aPasswordBreakingTheServedRuleIsNotSentAndItsMessageIsShown() throws Exception {
        // Serving the rule before the form opens means the form checks the 11-character
        // "Newpass2025" against it.
        serveTwelveCharacterRule();
        Activity form = changePasswordForm();
        submit(form, "Newpass2025"); // good by the built-in rule, too short by the served one
        // The absence of the task fragment shows that the form made no change-password request.
        assertNull(((ChangePasswordActivity) form).getSupportFragmentManager().findFragmentByTag("ChangePasswordTaskFragment"));
        TextView banner = form.findViewById(R.id.banner_txt);
        assertNotNull(banner);
        assertEquals("At least 12 characters.", banner.getText().toString());
        // The message is shown in a banner, and the banner's enclosing view must be visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.view_no_connection).getVisibility());
    }
}
