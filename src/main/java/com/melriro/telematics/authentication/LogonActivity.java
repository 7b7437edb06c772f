package com.melriro.telematics.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.device.DeviceUtils;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.authentication.onboarding.OnboardingController;
import com.melriro.telematics.authentication.onboarding.OnboardingStarter;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.devices.PrimaryDeviceWork;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.pushnotification.PushNotificationRegistrationJob;
import com.melriro.telematics.reminder.ReminderScheduler;
import com.melriro.telematics.utils.HeartbeatWorker;
import com.melriro.telematics.utils.ServiceException;

/**
 * The launcher: the sign-in screen. A user who still has a session goes straight on. After a
 * successful sign-in the user goes to the EULA when the server says it is not accepted yet, else
 * to TelematicsActivity. A new user goes on to activate an account with a code.
 * <p>
 * Other screens send the user here when the session has been lost, with the reason as an
 * ErrorType ordinal ({@link #start(Context, int, Bundle)}); the form is then shown with the
 * reason.
 */
public class LogonActivity extends AppCompatActivity implements LoginTask.LoginCallback {

    public static final String EXTRA_ERROR_TYPE = "com.melriro.telematics.authentication.EXTRA_ERROR_TYPE";
    public static final int REQUEST_EULA = 4101;

    /** Tags of the form's views (for tests and accessibility tools). */
    public static final String TAG_USERNAME = "logon_username";
    public static final String TAG_PASSWORD = "logon_password";
    public static final String TAG_SIGN_IN = "logon_sign_in";
    public static final String TAG_ERROR = "logon_error";
    public static final String TAG_ACTIVATE = "logon_activate";

    private EditText usernameField;
    private EditText passwordField;
    private Button signInButton;
    private TextView errorText;
    private View progressFrame;
    private LoginTask loginTask;

    /**
     * Opens the sign-in screen. errorType is the ordinal of the ServiceException.ErrorType that
     * ended the session (NA for none); extras are passed on to the screen.
     */
    public static void start(Context context, int errorType, Bundle extras) {
        Intent intent = new Intent(context, LogonActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_ERROR_TYPE, errorType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launch(Context context, int errorType, Bundle extras) {
        start(context, errorType, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int errorOrdinal = getIntent().getIntExtra(EXTRA_ERROR_TYPE, ServiceException.ErrorType.NA.ordinal());
        ServiceException.ErrorType reason = errorTypeOf(errorOrdinal);

        if (savedInstanceState == null && reason == ServiceException.ErrorType.NA && isSignedIn(this)) {
            proceed(GrantingTicketManager.isEulaAccepted(this));
            if (isFinishing()) {
                return;
            }
        }

        setContentView(LayoutIds.activity_login);
        progressFrame = findViewById(ViewIds.logon_frame_pb);
        ViewGroup container = findViewById(ViewIds.content);
        container.addView(buildForm());
        // A sign-in still running for the screen before a rotation reports to this one.
        loginTask = (LoginTask) getLastCustomNonConfigurationInstance();
        if (loginTask != null) {
            loginTask.setCallback(this);
        }
        showProgress(loginTask != null);

        if (reason != ServiceException.ErrorType.NA) {
            showError(messageFor(reason, null));
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return loginTask;
    }

    private View buildForm() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.CENTER_HORIZONTAL);
        form.setPadding(padding, padding, padding, padding);

        usernameField = new EditText(this);
        usernameField.setTag(TAG_USERNAME);
        usernameField.setHint(StringResources.logon_username_hint);
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        usernameField.setSingleLine(true);
        String lastUser = GrantingTicketManager.getUsername(this);
        if (lastUser != null) {
            usernameField.setText(lastUser);
        }

        passwordField = new EditText(this);
        passwordField.setTag(TAG_PASSWORD);
        passwordField.setHint(StringResources.logon_password_hint);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setSingleLine(true);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signIn();
                return true;
            }
            return false;
        });

        errorText = new TextView(this);
        errorText.setTag(TAG_ERROR);
        errorText.setVisibility(View.GONE);

        signInButton = new Button(this);
        signInButton.setTag(TAG_SIGN_IN);
        signInButton.setText(StringResources.logon_sign_in);
        signInButton.setOnClickListener(v -> signIn());

        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        form.addView(usernameField, fill);
        form.addView(passwordField, new LinearLayout.LayoutParams(fill));
        form.addView(errorText, new LinearLayout.LayoutParams(fill));
        form.addView(signInButton, new LinearLayout.LayoutParams(fill));

        // A new user activates an account with a code first (PromotionCodeActivity).
        TextView activate = new TextView(this);
        activate.setTag(TAG_ACTIVATE);
        activate.setText(com.melriro.telematics.R.string.logon_activate);
        activate.setPadding(0, padding, 0, 0);
        activate.setOnClickListener(v -> new OnboardingStarter(getSupportFragmentManager(), this)
                .navigateTo(OnboardingController.OnboardingStep.ACTIVATION_CODE, null));
        form.addView(activate, new LinearLayout.LayoutParams(fill));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        return scroll;
    }

    /**
     * Sends the form; an empty field only shows an error.
     */
    void signIn() {
        if (loginTask != null) {
            return;
        }
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showError(getString(StringResources.error_password_required));
            return;
        }
        showError(null);
        showProgress(true);
        loginTask = new LoginTask(this, username, password, this);
        loginTask.execute();
    }

    @Override
    public void onLoginFinished(LoginTask request, ServiceException.ErrorType errorType) {
        loginTask = null;
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showProgress(false);
        if (errorType == ServiceException.ErrorType.NA) {
            proceed(request.isEulaAccepted());
        } else {
            showError(messageFor(errorType, request.getErrorMessage()));
        }
    }

    /**
     * On to the EULA when it is not accepted yet, else into the app.
     */
    private void proceed(boolean eulaAccepted) {
        if (eulaAccepted) {
            startSessionJobs();
            TelematicsActivity.launch(this, false);
            finish();
        } else {
            Intent intent = new Intent(this, EulaActivity.class);
            intent.putExtra("barebone", true);
            startActivityForResult(intent, REQUEST_EULA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EULA) {
            if (resultCode == Activity.RESULT_OK) {
                GrantingTicketManager.setEulaAccepted(this, true);
                startSessionJobs();
                TelematicsActivity.launch(this, false);
                finish();
            } else if (usernameField == null) {
                // refused before the form was ever shown: show it
                recreate();
            }
        }
    }

    /**
     * The background jobs of a signed-in user: the daily heartbeat, the push token registration,
     * the monthly badge reminder and the download of the remote capabilities and settings.
     * Skipped (logged) when WorkManager or the registration service is not available.
     */
    private void startSessionJobs() {
        try {
            HeartbeatWorker.enqueueHeartbeat(getApplicationContext());
        } catch (RuntimeException e) {
            Log.w("LogonActivity", "heartbeat not scheduled", e);
        }
        try {
            PushNotificationRegistrationJob.scheduleRegistration(getApplicationContext());
        } catch (RuntimeException e) {
            Log.w("LogonActivity", "push registration not scheduled", e);
        }
        new ReminderScheduler().schedule(getApplicationContext());
        new RemoteSettingsManager(getApplicationContext()).downloadCapabilitiesAndSettings(false);
        // trip detection starts once the primary-device check has run
        PrimaryDeviceWork.schedule(getApplicationContext(), DeviceUtils.getDeviceId(getApplicationContext()));
    }

    private void showProgress(boolean visible) {
        if (progressFrame != null) {
            progressFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                progressFrame.bringToFront();
            }
        }
        if (signInButton != null) {
            signInButton.setEnabled(!visible);
        }
    }

    private void showError(String message) {
        if (errorText == null) {
            return;
        }
        errorText.setText(message);
        errorText.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String messageFor(ServiceException.ErrorType errorType, String serverMessage) {
        if (serverMessage != null && !serverMessage.isEmpty()) {
            return serverMessage;
        }
        int resId = ServiceException.getMessageResId(errorType);
        return resId > 0 ? getString(resId) : "";
    }

    private static ServiceException.ErrorType errorTypeOf(int ordinal) {
        ServiceException.ErrorType[] types = ServiceException.ErrorType.values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : ServiceException.ErrorType.OTHER;
    }

    /**
     * A user is signed in when a user id and a ticket granting ticket are kept.
     */
    public static boolean isSignedIn(Context context) {
        String userId = SessionManager.getUserId(context);
        return userId != null && !userId.isEmpty() && GrantingTicketManager.hasTicket(context);
    }
}
