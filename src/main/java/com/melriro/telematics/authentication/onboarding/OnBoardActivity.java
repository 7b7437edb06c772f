/*
 * Completes an account activation for a code that was already accepted, then signs the new user
 * in. onCreate sends every other request to the sign-in screen. Otherwise it builds the form in
 * code and hands an OnboardingCredentialsPresenter this activity as both view and navigator. The
 * presenter decides which optional fields to show and whether the input is valid. On success,
 * onValidationSucceeded copies the input into the shared AccountActivationInfo and runs the
 * activation task, which reports back through onActivationStarted and onActivationFinished. After
 * a successful activation a LoginTask signs in with the new email and password, and either outcome
 * ends on LogonActivity.
 */
package com.melriro.telematics.authentication.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.authentication.onboarding.activation.ActivationConfig;
import com.melriro.telematics.authentication.onboarding.activation.ActivationTaskFactory;
import com.melriro.telematics.authentication.onboarding.activation.OnboardingCredentialsPresenter;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.utils.ServiceException;

/**
 * Onboarding screen, opened with a Mode ordinal under {@link #PARAM_MODE}. SIGN_IN hands over to
 * the sign-in screen. COMPLETE_ACCOUNT_ACTIVATION takes the accepted activation code (the
 * AccountActivationInfo under {@link #PARAM_ACTIVATION_INFO}), asks for the credentials of the new
 * account, activates it (registration or account activation, by the code's status) and signs in.
 */
public class OnBoardActivity extends AppCompatActivity implements OnboardingHandler,
        OnboardingCredentialsPresenter.CredentialsView, OnboardingCredentialsPresenter.CredentialsNavigator {

    /**
     * Holds a Mode ordinal; when the key or all extras are missing, onCreate reads SIGN_IN.
     */
    public static final String PARAM_MODE = "com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE";
    public static final String PARAM_ACTIVATION_INFO = "c.i.t.authentication.onboarding.activation_info";

    /**
     * Tags set on the views built in buildForm; these views get no IDs, so a view can only be
     * looked up by its tag.
     */
    public static final String TAG_ACTIVATION_ID = "onboarding_activation_id";
    public static final String TAG_DISPLAY_NAME = "onboarding_display_name";
    public static final String TAG_EMAIL = "onboarding_email";
    public static final String TAG_EMAIL_CONFIRM = "onboarding_email_confirm";
    public static final String TAG_PASSWORD = "onboarding_password";
    public static final String TAG_TERMS = "onboarding_terms";
    public static final String TAG_SUBMIT = "onboarding_submit";
    public static final String TAG_ERROR = "onboarding_error";

    /**
     * The same object is filled from the form in onValidationSucceeded, given to the activation
     * task, and read again for the follow-up LoginTask.
     */
    private AccountActivationInfo activationInfo;
    /**
     * Assigned only after buildForm has run; updateSubmit returns early while it is still null.
     */
    private OnboardingCredentialsPresenter presenter;
    private EditText activationIdField, displayNameField, emailField, emailConfirmField, passwordField;
    private CheckBox termsBox;
    private Button submitButton;
    private TextView errorText;
    private View progressFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        int mode = extras != null ? extras.getInt(PARAM_MODE, Mode.SIGN_IN.ordinal()) : Mode.SIGN_IN.ordinal();
        activationInfo = extras != null ? extras.getParcelable(PARAM_ACTIVATION_INFO) : null;

        // Any mode other than COMPLETE_ACCOUNT_ACTIVATION, or a missing AccountActivationInfo,
        // goes to the sign-in screen with no error; the return skips building the form.
        if (mode != Mode.COMPLETE_ACCOUNT_ACTIVATION.ordinal() || activationInfo == null) {
            LogonActivity.start(this, ServiceException.ErrorType.NA.ordinal(), null);
            finish();
            return;
        }

        setContentView(LayoutIds.activity_login);
        progressFrame = findViewById(ViewIds.logon_frame_pb);
        // The shared sign-in layout's progress frame starts hidden here and is shown only once an
        // activation starts.
        if (progressFrame != null) {
            progressFrame.setVisibility(View.GONE);
        }
        ViewGroup container = findViewById(ViewIds.content);
        container.addView(buildForm());

        // A non-null status with code 0 means registration. That gives ActivationConfig(true,
        // false, true); any other status gives (false, true, true) when no account id is known
        // yet, and (false, false, true) when one is.
        boolean registration = activationInfo.getStatus() != null && activationInfo.getStatus().code == 0;
        presenter = new OnboardingCredentialsPresenter(
                new ActivationConfig(registration, !registration && activationInfo.getAccountId() == null, true),
                this, this, null);
        // The presenter is registered as a lifecycle observer, so it receives this activity's
        // lifecycle events.
        getLifecycle().addObserver(presenter);
    }

    private View buildForm() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        activationIdField = field(TAG_ACTIVATION_ID, StringResources.onboarding_activation_id_hint, InputType.TYPE_CLASS_TEXT);
        displayNameField = field(TAG_DISPLAY_NAME, StringResources.onboarding_display_name_hint, InputType.TYPE_CLASS_TEXT);
        emailField = field(TAG_EMAIL, StringResources.onboarding_email_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailConfirmField = field(TAG_EMAIL_CONFIRM, StringResources.onboarding_email_confirm_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = field(TAG_PASSWORD, StringResources.logon_password_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The activation id, display name and terms views start hidden and appear only when the
        // presenter calls showActivationIdField, showDisplayNameField or showAcceptanceField.
        activationIdField.setVisibility(View.GONE);
        displayNameField.setVisibility(View.GONE);

        termsBox = new CheckBox(this);
        termsBox.setTag(TAG_TERMS);
        termsBox.setText(StringResources.terms_and_conditions_title);
        termsBox.setVisibility(View.GONE);
        termsBox.setOnCheckedChangeListener((button, checked) -> updateSubmit());

        errorText = new TextView(this);
        errorText.setTag(TAG_ERROR);
        errorText.setVisibility(View.GONE);

        submitButton = new Button(this);
        submitButton.setTag(TAG_SUBMIT);
        submitButton.setText(StringResources.onboarding_activate);
        // Validation is left to the presenter, which was given this activity as its
        // CredentialsNavigator.
        submitButton.setOnClickListener(v -> presenter.completeValidation());

        // This array order is the top-to-bottom order of the views on screen.
        for (View view : new View[]{activationIdField, displayNameField, emailField, emailConfirmField,
                passwordField, termsBox, errorText, submitButton}) {
            form.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        return scroll;
    }

    private EditText field(String tag, int hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        // Every edit in any field re-runs updateSubmit, so the button state follows the input
        // keystroke by keystroke.
        field.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmit();
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        return field;
    }

    private void updateSubmit() {
        if (presenter == null || submitButton == null) {
            return;
        }
        // The button is enabled only when the presenter accepts the trimmed fields and the trimmed
        // password is non-empty. A password of three spaces, for example, keeps it disabled.
        boolean valid = presenter.isValidCredentials(text(activationIdField), text(displayNameField),
                activationInfo.getActivationCode(), text(emailField), text(emailConfirmField), termsBox.isChecked())
                && text(passwordField).length() > 0;
        submitButton.setEnabled(valid);
    }

    private static String text(EditText field) {
        // Trims the text, so leading and trailing spaces never count in these checks.
        return field.getText().toString().trim();
    }

    // CredentialsView

    @Override
    public void showActivationIdField() {
        activationIdField.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAcceptanceField() {
        termsBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisplayNameField() {
        displayNameField.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearErrors() {
        // Only hides the message; the old text stays until onActivationFinished sets a new one.
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void clearInputErrors() {
        // Clears the inline errors on the two email fields only.
        emailField.setError(null);
        emailConfirmField.setError(null);
    }

    @Override
    public void setSubmitEnabled(boolean value) {
        submitButton.setEnabled(value);
    }

    // CredentialsNavigator

    @Override
    public void onValidationSucceeded() {
        // The account id is taken only when the presenter showed the field; otherwise
        // activationInfo keeps the value it came with.
        if (activationIdField.getVisibility() == View.VISIBLE) {
            activationInfo.setAccountId(text(activationIdField));
        }
        String displayName = text(displayNameField);
        // An empty display name is stored as null rather than as an empty string.
        activationInfo.setExtraCode(displayName.isEmpty() ? null : displayName);
        activationInfo.setContactCode(text(emailField));
        // The email doubles as the alias, which onActivationFinished later uses as the sign-in
        // username.
        activationInfo.setAlias(text(emailField));
        // The password goes in untrimmed as the label, which becomes the LoginTask password.
        activationInfo.setLabel(passwordField.getText().toString());
        // The terms box stays unchecked while it is hidden, so in that case this stores false.
        activationInfo.setActivated(termsBox.isChecked());
        activationInfo.setReference(app.device.DeviceUtils.getDeviceId(this));
        new ActivationTaskFactory().createTask(activationInfo, this, this).execute();
    }

    // OnboardingHandler

    @Override
    public void onActivationStarted() {
        if (progressFrame != null) {
            progressFrame.setVisibility(View.VISIBLE);
            progressFrame.bringToFront();
        }
    }

    @Override
    public void onActivationFinished(ServiceException error) {
        // On failure the progress frame is hidden, the server's message is shown and the button
        // state is recomputed, so the user can correct the input and try again.
        if (error != null) {
            if (progressFrame != null) {
                progressFrame.setVisibility(View.GONE);
            }
            errorText.setText(error.getMessage());
            errorText.setVisibility(View.VISIBLE);
            updateSubmit();
            return;
        }
        // A successful activation signs in with the same email and password that were just
        // submitted.
        new LoginTask(this, activationInfo.getAlias(), activationInfo.getLabel(), (request, errorType) -> {
            // If the screen is already finishing, no sign-in screen is started from the callback.
            if (isFinishing()) {
                return;
            }
            // Both branches pass errorType's ordinal. With NA and a kept session, LogonActivity
            // goes straight on into the app or to the EULA; with any other type it shows the form
            // with that reason.
            LogonActivity.start(this, errorType == ServiceException.ErrorType.NA
                    ? ServiceException.ErrorType.NA.ordinal() : errorType.ordinal(), null);
            finish();
        }).execute();
    }

    /**
     * The intent that opens the activation completion for an accepted code.
     */
    public static Intent completeActivationIntent(android.content.Context context, AccountActivationInfo info) {
        // Builds the intent this screen needs to complete the activation: the mode ordinal
        // together with the parcelable AccountActivationInfo.
        Intent intent = new Intent(context, OnBoardActivity.class);
        intent.putExtra(PARAM_MODE, Mode.COMPLETE_ACCOUNT_ACTIVATION.ordinal());
        intent.putExtra(PARAM_ACTIVATION_INFO, info);
        return intent;
    }
}
