/*
 * Shows a driver's profile header above a tab pager, and lets the owner edit it or an account
 * holder remove a guest driver. onCreate takes the profile from the intent, falls back to the
 * session's own profile, fills in the header, then builds tabs in the order AppConfig gives.
 * Editing and guest removal both start activities with request code 1. onActivityResult then
 * refreshes the header and the trips tab. Removal with the driver-based guest model runs
 * RemoveGuestDriverTask, which on success drops the guest from a cached list in shared preferences
 * and closes the screen.
 */
package com.melriro.telematics.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.guests.DeleteAccountRequest;
import com.melriro.telematics.network.Network;
import com.melriro.telematics.network.QueuedRequest;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.utils.ServiceException;
import com.melriro.telematics.views.AvatarImageView;

import app.text.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DriverProfileActivity extends ToolbarAppCompatActivity {

    /**
     * User id of the guest confirmed for removal. It is set when the dialog's OK is pressed and
     * used by RemoveGuestDriverTask to find that guest in the cached list.
     */
    private String removedGuestName;
    private FragmentAdapter adapter;
    private TextView nameView, subtextView;
    private AvatarImageView avatarView;
    private ViewPager viewPager;
    /**
     * profile is the one shown on screen. currentUserProfile is the account holder passed as
     * USER_PROFILE, and its account id is used when a guest is removed.
     */
    private UserProfile profile, currentUserProfile;

    /**
     * Taken from the IS_GUEST_DRIVER extra. It selects the remove-guest menu and leaves out the
     * driving-history tab.
     */
    private boolean isGuestDriver;

    @Override
    protected String getScreenName() {
        return "DriverProfile";
    }

    /**
     * Enqueued as an AsyncTask-type QueuedRequest. The callback only logs, so the screen carries
     * on whether the login succeeds or fails.
     */
    private void checkReauthentication() {
        LoginTask loginTask = new LoginTask(this, (request, errorType) -> {
            if (errorType == ServiceException.ErrorType.NA) {
                Logger.info("DriverProfileActivity", "Reauthentication request succeeded");
            } else {
                Log.e("DriverProfileActivity", "Reauthentication request is failed. Need to authenticate manually.");
            }
        });
        QueuedRequest request = new QueuedRequest(this, loginTask, RequestType.AsyncTask,
                null);
        Network.RequestManager.enqueue(request);
    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i in each belongs to the same
     * tab. Both lists must therefore change together, through addFragment.
     */
    static class FragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentAdapter(FragmentManager supportFragmentManager) {
            // Behaviour 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
            // the visible page is resumed.
            super(supportFragmentManager, 1);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            // Tells the ViewPager, and through it the TabLayout, that the page count changed.
            notifyDataSetChanged();
        }
    }

    /**
     * The detailed header enlarges the name and replaces a null or empty subtitle with
     * getFallbackSubtitle. The plain header shows empty text instead. In both cases the subtitle's
     * drawables are cleared and it is made visible.
     */
    private void updateHeader() {
        if (AppConfig.getInstance(this).useDetailedProfileHeader()) {
            nameView.setTextSize(26);
            nameView.setText(profile.getDisplayName());
            if (profile.getSubtitle() != null) {
                if (profile.getSubtitle().isEmpty()) {
                    subtextView.setText(profile.getFallbackSubtitle(this));
                } else {
                    subtextView.setText(profile.getSubtitle());
                }
            } else {
                subtextView.setText(profile.getFallbackSubtitle(this));
            }
        } else {
            nameView.setText(profile.getDisplayName());
            if (profile.getSubtitle() == null) {
                subtextView.setText("");
            } else {
                if (profile.getSubtitle().isEmpty()) {
                    subtextView.setText("");
                } else {
                    subtextView.setText(profile.getSubtitle());
                }
            }
        }

        subtextView.setCompoundDrawables(null, null, null, null);
        subtextView.setVisibility(View.VISIBLE);
    }

    /**
     * The ids are compared as numbers, so "007" and "7" match. A non-numeric id on either side
     * throws NumberFormatException.
     */
    private boolean isOwnProfile() {
        return profile != null && Long.parseLong(profile.getUserId()) == Long.parseLong(SessionManager.getUserId(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // An OK result for code 1 is expected to carry a profile under USER_PROFILE, which
        // replaces the one shown.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            profile = (UserProfile) intent.getSerializableExtra("USER_PROFILE");

            avatarView.setProfile(this, profile);
            updateHeader();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // The trips tab is identified by its title at position 0. It reloads after every result,
        // not only OK ones.
        if (adapter != null && adapter.getCount() > 0 && adapter.getPageTitle(0) != null &&
                adapter.getPageTitle(0).toString().equals(getString(StringResources.profile_tab_trips))) {
            ((ProfileTabFragment) adapter.getItem(0)).reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_profile);
        // The layout's toolbar is the action bar that carries the edit / remove-guest menu.
        setSupportActionBar(findViewById(ViewIds.toolbar));

        // EXTRA_PROFILE is the profile to show. When a guest is shown, USER_PROFILE carries the
        // account holder.
        profile = (UserProfile) getIntent().getSerializableExtra(UserProfile.EXTRA_PROFILE);
        currentUserProfile = (UserProfile) getIntent().getSerializableExtra("USER_PROFILE");
        if (profile == null) {
            // Opened as a screen (AppConfig.openScreen) without extras: the signed-in user's own.
            profile = SessionManager.getInstance().getUserProfile(this);
        }


        isGuestDriver = getIntent().getBooleanExtra("IS_GUEST_DRIVER", false);

        avatarView = (AvatarImageView) findViewById(ViewIds.view_profile_avatar);
        avatarView.setProfile(this, profile);
        nameView = (TextView) findViewById(ViewIds.view_profile_name);
        subtextView = (TextView) findViewById(ViewIds.view_profile_name_subtext);
        // updateHeader and the avatar read profile right away.
        updateHeader();

        viewPager = (ViewPager) findViewById(ViewIds.activity_profile_view_pager);
        adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(ViewIds.activity_profile_tab);
        tabLayout.setupWithViewPager(viewPager);

        // Tabs follow the configured order, and each name is matched against a resource string.
        // Trends and awards get their own titles, names that match nothing are skipped, and
        // driving history is left out for guests.
        String[] profileTabs = AppConfig.getInstance(this).getProfileTabs();
        if (isOwnProfile()) {
            setTitle(StringResources.txt_my_profile);
        }
        for (String tabName : profileTabs) {
            if (tabName.compareTo(getResources().getString(StringResources.profile_tab_trips)) == 0) {
                // Only the trips tab receives the profile as an argument.
                Bundle args = new Bundle();
                args.putSerializable(UserProfile.EXTRA_PROFILE, profile);
                Fragment tripFragment = new ProfileTabFragment();
                tripFragment.setArguments(args);
                adapter.addFragment(tripFragment, tabName);

            } else if (tabName.compareTo(getResources().getString(StringResources.profile_tab_trends)) == 0) {
                ProfileTabFragment trendsFragment = new ProfileTabFragment();
                adapter.addFragment(trendsFragment, getResources().getString(StringResources.trends));
            } else if (tabName.compareTo(getResources().getString(StringResources.profile_tab_awards)) == 0) {
                Fragment awardsFragment = new ProfileTabFragment();
                adapter.addFragment(awardsFragment,  "Awards");
            } else if (tabName.compareTo(getResources().getString(StringResources.profile_tab_driving_history)) == 0 && !isGuestDriver) {

                DrivingHistoryFragment drivingHistoryFragment = new DrivingHistoryFragment();
                adapter.addFragment(drivingHistoryFragment, tabName);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Your own profile shows the edit menu only when editing is enabled. Otherwise a guest
        // gets the remove menu. Returning false shows no menu.
        if (isOwnProfile()) {
            if (AppConfig.getInstance(this).isProfileEditingEnabled()) {
                getMenuInflater().inflate(MenuResources.edit_menu, menu);
                return true;
            }
        } else if (isGuestDriver) {
            getMenuInflater().inflate(MenuResources.menu_remove_guestdriver, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.edit_option) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            // Sent under the key that onActivityResult reads back with request code 1.
            intent.putExtra("USER_PROFILE", (java.io.Serializable) profile);

            startActivityForResult(intent, 1);
            return true;
        } else if (id == ViewIds.guestdriver_btn_remove) {
            UserProfile.ENROLLMENT_TYPE_ENUM type = AppConfig.getInstance(getBaseContext()).getEnrollmentType();

            // Vehicle-identifier and OBD enrollment use a separate removal screen. Other
            // enrollment types get a confirmation dialog only with the driver-based guest model;
            // otherwise the item does nothing but is still consumed.
            if (type != null && (type == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER ||
                    type == UserProfile.ENROLLMENT_TYPE_ENUM.OBD)) {
                Intent intent = new Intent(this, RemoveGuestDriver.class);
                intent.putExtra("GUEST_PROFILE", (java.io.Serializable) profile);
                intent.putExtra("USER_PROFILE", (java.io.Serializable) currentUserProfile);

                startActivityForResult(intent, 1);
            } else if (AppConfig.getInstance(getBaseContext()).getGuestModel() == AppConfig.GuestModel.DRIVER_BASED) {
                try {
                    String gUserId = profile.getUserId();
                    AlertDialog.Builder dialog;
                    dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(StringResources.remove_guest_dialog_title);
                    dialog.setMessage(StringResources.remove_guest_dialog_content);
                    dialog.setPositiveButton(StringResources.remove_guest_dialog_ok_button, (dialog1, which) -> {
                        DeleteAccountRequest.DeleteAccountBuilder builder = new DeleteAccountRequest.DeleteAccountBuilder();
                        builder.setUserId(profile.getUserId());
                        // The delete names the shown guest's user id and the account holder's
                        // account id.
                        builder.setAccountId(currentUserProfile.getAccountId());

                        new RemoveGuestDriverTask(getBaseContext()).execute(builder);
                        removedGuestName = gUserId;
                    });
                    dialog.setNegativeButton(StringResources.remove_guest_dialog_cancel_button, (dialog12, which) -> {
                    });
                    AlertDialog dialog1 = dialog.create();
                    dialog1.show();
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getBaseContext(), "Could not remove guest driver",
                            Toast.LENGTH_LONG).show();
                }

            }

            // The remove item is consumed in every branch.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so coming back to this screen when the request manager asks for
        // reauthentication queues a new login.
        if (Network.RequestManager.isReauthenticationRequired()) {
            checkReauthentication();
        }
    }


    /**
     * Runs the delete request off the main thread and turns its HTTP status into an ErrorType.
     */
    protected class RemoveGuestDriverTask extends CoroutineAsync<DeleteAccountRequest.DeleteAccountBuilder, Void, ServiceException.ErrorType> {
        private Context appContext;

        RemoveGuestDriverTask(Context context) {
            appContext = context;

        }

        @Override
        public ServiceException.ErrorType doInBackground(DeleteAccountRequest.DeleteAccountBuilder... params) {
            DeleteAccountRequest.DeleteAccountBuilder request = params[0];

            int status = request.build(appContext).execute(appContext);

            // 200 and 204 count as success (NA). Any other code, for example 403, is mapped by
            // ServiceException.typeFor with no exception.
            return status == 200 || status == 204 ? ServiceException.ErrorType.NA
                    : ServiceException.typeFor(null, status);
        }

        @Override
        public void onPostExecute(ServiceException.ErrorType code) {
            super.onPostExecute(code);

            // On failure only a toast is shown, and the screen stays open.
            if (code != ServiceException.ErrorType.NA) {
                Toast.makeText(getBaseContext(), "Error removing guest driver",
                        Toast.LENGTH_LONG).show();

                return;
            } else {
                Toast.makeText(getBaseContext(), StringResources.remove_guest_toast_success, Toast.LENGTH_LONG).show();
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                        "RemoveGuestDriver", MODE_PRIVATE);
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // GuestChange and any list update are written together by the one apply below.
                    editor.putBoolean("GuestChange", true);

                    //If this is null then you better be on the web
                    if (!preferences.getString("guestsList", "web").equals("web")) {
                        Gson gson = new Gson();
                        List<UserProfile> list = gson.fromJson(
                                preferences.getString("guestsList", null),
                                new TypeToken<List<UserProfile>>() {
                                }.getType());

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getUserId().equals(removedGuestName)) {
                                list.remove(i);
                                break;
                            }
                        }

                        editor.putString("guestsList", gson.toJson(list));
                    }

                    editor.apply();
                }

                // Closes the profile of the guest that was just removed.
                finish();
            }

        }

    }



}
