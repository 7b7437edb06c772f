/*
 * Lets the user change their password with live checks and a background task that survives
 * recreation. Typing in the new or confirm field, or focusing it, either runs PasswordValidator or
 * checks that the two fields match, and shows the outcome as a validation message. Submitting,
 * from the save button or the confirm field's editor action, repeats the checks. If they pass, it
 * adds a ChangePasswordTaskFragment carrying the old and new passwords. The fragment reports back
 * through ChangePasswordCallbacks: start disables save and shows progress, and both result and
 * error go to handleResult, which removes the fragment and re-enables save.
 */
package com.melriro.telematics.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.authentication.ChangePasswordCallbacks;
import com.melriro.telematics.authentication.ChangePasswordTaskFragment;
import com.melriro.telematics.authentication.PasswordValidator;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.ServiceException;
import com.melriro.telematics.view.utilities.KeyboardUtils;

public class ChangePasswordActivity extends ImsFragmentActivity implements
        TextWatcher, View.OnFocusChangeListener, ChangePasswordCallbacks {
    private EditText currentPasswordField;
    private EditText newPasswordField;

    private EditText confirmPasswordField;
    private Button saveButton;
    /**
     * Holds the running task, or null. It is found again by tag after recreation and cleared in
     * handleResult.
     */
    ChangePasswordTaskFragment taskFragment;

    @Override
    protected String getScreenName() {
        return "ChangePassword";
    }

    /**
     * Looking the task up by tag lets a new activity instance take over a task added before a
     * configuration change.
     */
    private ChangePasswordTaskFragment findTaskFragment() {
        return (ChangePasswordTaskFragment) getSupportFragmentManager().findFragmentByTag("ChangePasswordTaskFragment");
    }

    /**
     * The server message is read before the fragment is removed, because taskFragment is set to
     * null right after.
     */
    private void handleResult(int status) {
        setProgressBarIndeterminateVisibility(false);
        String serverMessage = taskFragment != null ? taskFragment.getErrorMessage() : null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(taskFragment);
        commitTransaction(transaction);
        taskFragment = null;

        // 0 shows the password-changed toast and closes the screen. RESULT_FAILED, RESULT_NO_NETWORK
        // and RESULT_PASSWORD_REQUIRED show their messages and keep the screen open. Any other value
        // is treated as an ErrorType ordinal.
        switch (status) {
            case 0:
                Toast toast = Toast.makeText(getApplicationContext(),
                        getString(StringResources.password_changed), Toast.LENGTH_LONG);
                toast.show();
                finish();
                break;

            case ChangePasswordTaskFragment.RESULT_FAILED:
                // The server's reason (e.g. its password policy) when it gave one.
                toast = Toast.makeText(getApplicationContext(), serverMessage != null ? serverMessage
                        : getString(StringResources.error_occurred), Toast.LENGTH_LONG);
                toast.show();
                break;

            case ChangePasswordTaskFragment.RESULT_NO_NETWORK:
                toast = Toast.makeText(getApplicationContext(),
                        getString(StringResources.no_network_connection), Toast.LENGTH_LONG);
                toast.show();
                break;

            case ChangePasswordTaskFragment.RESULT_PASSWORD_REQUIRED:
                toast = Toast.makeText(getApplicationContext(),
                        getString(StringResources.error_password_required), Toast.LENGTH_LONG);
                toast.show();
                break;

            // Any status other than NA's ordinal is shown as an error. An ordinal outside
            // ErrorType's range falls back to NA through the caught exception, but error stays
            // true. For example, status 99 shows NA's message, styled as an error.
            default:
                boolean error = false;
                if (status != ServiceException.ErrorType.NA.ordinal()) {
                    error = true;
                }
                ServiceException.ErrorType errorType = ServiceException.ErrorType.NA;
                try {
                    errorType = ServiceException.ErrorType.values()[status];
                } catch (Exception e) {

                }

                int messageId = ServiceException.getMessageResId(errorType);
                String message = "";
                // A resource id of 0 or less means there is no message, so empty text is shown.
                if (messageId > 0) {
                    message = getString(messageId);
                }
                ErrorMessages.showMessage(findViewById(android.R.id.content), message, error);
                break;
        }

        // Save is re-enabled after every outcome; on success the screen is already finishing.
        saveButton.setEnabled(true);
    }

    /**
     * Checks the given password with PasswordValidator and passes the current-password field's
     * text along with it. A null or empty error text clears the validation message; otherwise the
     * errors are shown as an error.
     */
    private void checkCurrentPassword(String newPassword) {
        String oldPassword = currentPasswordField.getText().toString();
        StringBuilder errorMessage = PasswordValidator.getPasswordErrors(getApplicationContext(), newPassword, oldPassword);

        if (errorMessage != null && errorMessage.length() > 0) {
            ErrorMessages
                    .showValidationMessage(getWindow().findViewById(android.R.id.content), errorMessage.toString(), true);
        } else {
            ErrorMessages.showValidationMessage(getWindow().findViewById(android.R.id.content), null, false);
        }
    }

    private void submitPasswordChange() {
        String currentPassword = currentPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        // The checks run in order: all three fields filled, then new and confirm equal, then the
        // password rules, and only then is a task started.
        if (currentPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            ErrorMessages.showValidationMessage(getWindow().findViewById(android.R.id.content),
                    getString(StringResources.please_enter_password), true);
        } else if (!newPassword.equals(confirmPassword)) {
            ErrorMessages.showValidationMessage(getWindow().findViewById(android.R.id.content),
                    getString(StringResources.passwords_dont_match), true);
        } else if (PasswordValidator.getPasswordErrors(getApplicationContext(), newPassword, currentPassword).length() > 0) {
            // The password rules are checked before anything is sent.
            checkCurrentPassword(newPassword);
        } else {
            // Clears any earlier message before the request is made.
            ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), null, false);

            // If a task with this tag already exists, no second one is added. A repeated tap while
            // a change is pending therefore sends only one request.
            taskFragment = findTaskFragment();
            if (taskFragment == null) {
                taskFragment = new ChangePasswordTaskFragment();
                Bundle args = new Bundle();
                args.putString("old_pass", currentPassword);
                args.putString("new_pass", newPassword);
                taskFragment.setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(taskFragment, "ChangePasswordTaskFragment");
                commitTransaction(transaction);
            }
        }
    }

    @Override
    public void onPasswordChangeResult(int result) {
        handleResult(result);
    }

    @Override
    public void onPasswordChangeStarted() {
        setProgressBarIndeterminateVisibility(true);
        saveButton.setEnabled(false);
    }

    @Override
    public void onPasswordChangeError(int error) {
        handleResult(error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before super.onCreate and setContentView. It enables the spinner that is
        // toggled while the task runs.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminate(true);

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_change_password);
        // The policy is refreshed before any field check runs.
        PasswordValidator.refreshPolicy(this);

        saveButton = (Button) findViewById(ViewIds.change_pasword_bt_save);
        currentPasswordField = (EditText) findViewById(ViewIds.change_password_et_current_password);
        newPasswordField = (EditText) findViewById(ViewIds.change_password_et_new_password);
        confirmPasswordField = (EditText) findViewById(ViewIds.change_password_et_confirm_new_password);

        // Both fields share this activity as text watcher and focus listener. onTextChanged tells
        // them apart by which view has focus, since the callback does not say which field changed.
        newPasswordField.addTextChangedListener(this);
        confirmPasswordField.addTextChangedListener(this);
        newPasswordField.setOnFocusChangeListener(this);
        confirmPasswordField.setOnFocusChangeListener(this);

        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Any editor action on the confirm field, whatever its actionId, hides the
                // keyboard, submits and consumes the event.
                KeyboardUtils.hideKeyboard(ChangePasswordActivity.this);
                submitPasswordChange();
                return true;
            }
        });

        // This is the same button as saveButton, found again through the same id.
        Button page2TrackButton = (Button) findViewById(ViewIds.change_pasword_bt_save);
        page2TrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });

        // A task that is still running from before a recreation keeps the screen busy
        taskFragment = findTaskFragment();
        if (taskFragment != null) {
            setProgressBarIndeterminateVisibility(true);
            saveButton.setEnabled(false);
        }
    }

    /**
     * Runs both when a field gains focus and when it loses it. Here the confirm field's text is
     * checked against the password rules, not compared with the new password.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == newPasswordField) {
            String password = newPasswordField.getText().toString();
            checkCurrentPassword(password);
        } else if (v == confirmPasswordField) {
            String password = confirmPasswordField.getText().toString();
            checkCurrentPassword(password);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignore

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Ignore

    }

    /**
     * Only the focused field is checked, so text changes in a field without focus are ignored. In
     * the confirm field the check is a match test. For example, with new "abc1", typing confirm
     * "abc" shows the mismatch message until the "1" is added.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        View currentFocusedView = getWindow().getDecorView()
                .findViewById(android.R.id.content).findFocus();
        if (currentFocusedView == newPasswordField) {
            String password = s.toString();
            checkCurrentPassword(password);
        } else if (currentFocusedView == confirmPasswordField) {
            boolean didConfirm = PasswordValidator.passwordsMatch(confirmPasswordField.getText().toString(),
                    newPasswordField.getText().toString());
            if (!didConfirm) {
                ErrorMessages.showValidationMessage(getWindow().findViewById(android.R.id.content),
                        getString(StringResources.passwords_dont_match), true);
            } else {
                ErrorMessages
                        .showValidationMessage(getWindow().findViewById(android.R.id.content), null, false);
            }
        }
    }
}
