/*
 * Shows a form of five single-line fields prefilled from a profile, sends the edited values to the
 * backend and returns the profile it reads back afterwards. onCreate builds the views in code and
 * takes the profile from the "USER_PROFILE" extra, else from the session. save() reads the fields
 * on the main thread, runs the update and the re-fetch on a worker thread, and posts the outcome
 * to finishWith on the main thread. finishWith either stores the new profile in the session and
 * finishes, or re-enables the button and shows an error.
 */
package com.melriro.telematics.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.activation.UserUpdateRequest;

/**
 * Edits the signed-in user's names, email and city (POST api/v2/users/{userId} as a form). Ends
 * with RESULT_OK and the updated profile under "USER_PROFILE".
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Each view is tagged with one of these constants, so it can be found with findViewWithTag.
     */
    public static final String TAG_FIRST_NAME = "edit_profile_first_name";
    public static final String TAG_LAST_NAME = "edit_profile_last_name";
    public static final String TAG_DISPLAY_NAME = "edit_profile_display_name";
    public static final String TAG_EMAIL = "edit_profile_email";
    public static final String TAG_CITY = "edit_profile_city";
    public static final String TAG_SAVE = "edit_profile_save";

    private UserProfile profile;
    private EditText firstName, lastName, displayName, email, city;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("USER_PROFILE");
        // An extra that is missing or not a UserProfile falls back to the session's profile, which
        // may still be null; every prefill below checks for that.
        profile = extra instanceof UserProfile ? (UserProfile) extra : SessionManager.getInstance().getUserProfile(this);

        // 16 dp in pixels: at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        firstName = field(form, TAG_FIRST_NAME, StringResources.edit_profile_first_name, profile != null ? profile.getFirstName() : null);
        lastName = field(form, TAG_LAST_NAME, StringResources.edit_profile_last_name, profile != null ? profile.getLastName() : null);
        displayName = field(form, TAG_DISPLAY_NAME, StringResources.onboarding_display_name_hint, profile != null ? profile.getDisplayName() : null);
        email = field(form, TAG_EMAIL, StringResources.onboarding_email_hint, profile != null ? profile.getEmail() : null);
        // Only the email field gets the email input type; the other fields keep the EditText
        // default.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        city = field(form, TAG_CITY, StringResources.edit_profile_city, profile != null ? profile.getCity() : null);
        save = new Button(this);
        save.setTag(TAG_SAVE);
        save.setText(StringResources.edit_profile_save);
        save.setOnClickListener(v -> save());
        form.addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText field(LinearLayout form, String tag, int hint, String value) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setSingleLine(true);
        // A null value leaves the field empty.
        field.setText(value);
        form.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    private static String text(EditText field) {
        // Whitespace-only input counts as empty: "  " gives null, so the builder gets null rather
        // than a blank string.
        String value = field.getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    private void save() {
        // Disabled until finishWith runs, so a second tap cannot start a second request in the
        // meantime.
        save.setEnabled(false);
        final Context context = getApplicationContext();
        final UserUpdateRequest.Builder builder = new UserUpdateRequest.Builder();
        // All values are read here on the main thread; the worker thread only uses the finished
        // builder.
        builder.setUserId(SessionManager.getUserId(this));
        builder.setFirstName(text(firstName));
        builder.setLastName(text(lastName));
        builder.setEmail(text(email));
        builder.setPublicDisplayName(text(displayName));
        builder.setCity(text(city));
        // Gender has no field on this form, so the loaded profile's value is sent back unchanged.
        builder.setGender(profile != null ? profile.getGender() : null);
        new Thread(() -> {
            UserProfile updated = null;
            try {
                UserUpdateRequest request = builder.build(context);
                // The profile is fetched again only when updateUser returns non-null; otherwise,
                // or when any RuntimeException is thrown, updated stays null and finishWith
                // reports an error.
                if (request.updateUser(context) != null) {
                    updated = request.fetchUserProfile(context);
                }
            } catch (RuntimeException ignored) {
            }
            final UserProfile result = updated;
            // finishWith touches views and finishes the activity, so it must run on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> finishWith(result));
        }, "edit-profile").start();
    }

    private void finishWith(UserProfile updated) {
        // The reply can arrive after the screen is closing; nothing is done then.
        if (isFinishing()) {
            return;
        }
        // A profile without a non-blank userId counts as a failure too, so the button comes back
        // for another try.
        if (updated == null || !updated.isValid()) {
            save.setEnabled(true);
            Toast.makeText(this, StringResources.error_occurred, Toast.LENGTH_LONG).show();
            return;
        }
        // Stored before finishing, so the session and the returned extra hold the same updated
        // profile.
        SessionManager.getInstance().saveUserProfile(this, updated);
        Intent data = new Intent();
        data.putExtra("USER_PROFILE", (java.io.Serializable) updated);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
