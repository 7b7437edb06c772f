/*
 * Shows the signed-in account's name and username, and links to the password-change screen.
 * onCreate first uses a UserProfile passed as a parcelable extra. If there is none, it starts
 * loader 1, whose UserProfileLoader result reaches showProfile through onLoadFinished. The
 * progress indicator stays on from onCreateLoader until the load finishes. On every resume,
 * onResume hides the reset-password text and sets the contact text.
 */
package com.melriro.telematics.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;

public class AccountActivity extends ImsFragmentActivity implements
        LoaderManager.LoaderCallbacks<UserProfile> {

    private TextView nameView;

    private TextView usernameView;

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * The full name is the first name, a space, then the last name, and a missing part is skipped.
     * For example, a profile with only a last name shows just that. A null username leaves the old
     * text in place, and a null profile changes neither view.
     */
    private void showProfile(UserProfile profile) {
        if (profile != null) {
            StringBuilder nameText = new StringBuilder();
            if (profile.getFirstName() != null) {
                nameText.append(profile.getFirstName());
                nameText.append(" ");
            }
            if (profile.getLastName() != null) {
                nameText.append(profile.getLastName());
            }
            nameView.setText(nameText.toString());

            if (profile.getUsername() != null) {
                usernameView.setText(profile.getUsername());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView. This one
        // enables the progress indicator shown while the profile loads.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_account);

        nameView = (TextView) findViewById(ViewIds.account_tv_name_value);
        usernameView = (TextView) findViewById(ViewIds.account_tv_username_value);

        UserProfile profile = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                profile = extras.getParcelable(UserProfile.EXTRA_PROFILE);
                showProfile(profile);
            }
        }

        // No profile was passed in, so load it
        if (profile == null) {
            LoaderManager.LoaderCallbacks<UserProfile> loader = this;
            LoaderManager loaderManager = getSupportLoaderManager();
            // Loader id 1 is reused. An existing loader is restarted so a new load runs, instead
            // of handing back its earlier result.
            if (loaderManager.getLoader(1) == null) {
                loaderManager.initLoader(1, null, loader);
            } else {
                loaderManager.restartLoader(1, null, loader);
            }
        }

        Button changePassword = findViewById(ViewIds.account_bt_change_password);
        changePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resetPassIntent = new Intent(AccountActivity.this,
                        ChangePasswordActivity.class);
                startActivity(resetPassIntent);
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar home button, behaves as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((TextView) findViewById(ViewIds.account_tv_reset_password))
                .setVisibility(View.GONE);
        ((TextView) findViewById(ViewIds.account_tv_contact_insurance))
                .setText(getString(StringResources.contact_insurance_try_and_buy));
    }

    /***
     * Loader
     ***/

    @Override
    public Loader<UserProfile> onCreateLoader(int arg0, Bundle arg1) {
        setProgressBarIndeterminateVisibility(true);
        Loader<UserProfile> loader = new UserProfileLoader(this);
        loader.onContentChanged();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<UserProfile> arg0, UserProfile profile) {
        if (profile != null) {
            showProfile(profile);
        }
        // The indicator is hidden even when the result is null, so it never stays on after a load
        // ends.
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onLoaderReset(Loader<UserProfile> arg0) {

    }
}
