/*
 * Shows a confirmation screen built in code: a title, a message naming the guest, and remove and
 * cancel buttons. Both profiles come from the intent; without either one the activity finishes as
 * cancelled before showing anything. Removing runs the delete request on a worker thread with the
 * guest's userId and the user's accountId, and posts the HTTP status to done on the main thread.
 * There, 200 or 204 ends the screen with RESULT_OK, while any other status re-enables the button
 * and shows an error.
 */
package com.melriro.telematics.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.guests.DeleteAccountRequest;

import java.net.HttpURLConnection;

/**
 * Asks whether to remove a guest driver ("GUEST_PROFILE") from the user's account
 * ("USER_PROFILE") and removes it (DELETE api/v2/users/{guestId}/accounts/{accountId}). Ends with
 * RESULT_OK and the user's profile under "USER_PROFILE".
 */
public class RemoveGuestDriver extends AppCompatActivity {

    /**
     * Tags set on the two buttons, so they can be found with findViewWithTag.
     */
    public static final String TAG_REMOVE = "remove_guest_ok";
    public static final String TAG_CANCEL = "remove_guest_cancel";

    private UserProfile guest;
    private UserProfile user;
    private Button remove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object guestExtra = getIntent().getSerializableExtra("GUEST_PROFILE");
        Object userExtra = getIntent().getSerializableExtra("USER_PROFILE");
        guest = guestExtra instanceof UserProfile ? (UserProfile) guestExtra : null;
        user = userExtra instanceof UserProfile ? (UserProfile) userExtra : null;
        // An extra that is missing or not a UserProfile counts as absent.
        if (guest == null || user == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(StringResources.remove_guest_dialog_title);
        TextView content = new TextView(this);
        // The guest's display name goes on its own line below the message.
        content.setText(getString(StringResources.remove_guest_dialog_content) + "\n" + guest.getDisplayName());
        remove = new Button(this);
        remove.setTag(TAG_REMOVE);
        remove.setText(StringResources.remove_guest_dialog_ok_button);
        remove.setOnClickListener(v -> removeGuest());
        Button cancel = new Button(this);
        cancel.setTag(TAG_CANCEL);
        cancel.setText(StringResources.remove_guest_dialog_cancel_button);
        cancel.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(title, fill);
        // Each view gets its own copy of the fill parameters rather than sharing one object.
        layout.addView(content, new LinearLayout.LayoutParams(fill));
        layout.addView(remove, new LinearLayout.LayoutParams(fill));
        layout.addView(cancel, new LinearLayout.LayoutParams(fill));
        setContentView(layout);
    }

    private void removeGuest() {
        // Stays disabled until done runs, so only one request is in flight; on failure done
        // enables it again.
        remove.setEnabled(false);
        final Context context = getApplicationContext();
        final DeleteAccountRequest.DeleteAccountBuilder builder = new DeleteAccountRequest.DeleteAccountBuilder();
        builder.setUserId(guest.getUserId());
        builder.setAccountId(user.getAccountId());
        new Thread(() -> {
            // Blocking call; its status is handed to the main thread because done touches views
            // and finishes the activity.
            int status = builder.build(context).execute(context);
            new Handler(Looper.getMainLooper()).post(() -> done(status));
        }, "remove-guest").start();
    }

    private void done(int status) {
        // The status can arrive after the screen is closing; nothing is done then.
        if (isFinishing()) {
            return;
        }
        // Only 200 and 204 count as success; for example, 404 or 500 keeps the screen open.
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT) {
            Toast.makeText(this, StringResources.remove_guest_toast_success, Toast.LENGTH_LONG).show();
            Intent data = new Intent();
            // The user's profile goes back as it was received; this screen does not reload it.
            data.putExtra("USER_PROFILE", (java.io.Serializable) user);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            remove.setEnabled(true);
            Toast.makeText(this, StringResources.error_occurred, Toast.LENGTH_LONG).show();
        }
    }
}
