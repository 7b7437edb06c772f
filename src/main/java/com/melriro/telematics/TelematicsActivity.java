package com.melriro.telematics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.awards.MedalsYearlyActivity;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.authentication.SessionManager;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.device.LocationSettingsHelper;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.screens.sidenav.SideNavAdapter;
import com.melriro.telematics.screens.sidenav.SideNavDestination;
import com.melriro.telematics.screens.sidenav.SideNavItem;
import com.melriro.telematics.screens.sidenav.SideNavProvider;
import com.melriro.telematics.screens.sidenav.SideNavSectionGroup;

/**
 * The main screen once signed in: a side navigation (drawer) over the current screen. Fragment
 * screens (the dashboard first) are shown here; activity screens are started from the drawer.
 */
public class TelematicsActivity extends ImsFragmentActivity implements SideNavProvider.SideNavClickListener {

    /**
     * The R.id.screen_* id of the screen to show.
     */
    public static final String EXTRA_SCREEN = "com.melriro.telematics.EXTRA_SCREEN";
    private static final String STATE_SCREEN = "screen";

    /**
     * When set, a failed location-settings check opens the system location settings once
     * (LocationSettingsHelper clears it). Set on each fresh start of this screen.
     */
    public boolean openLocationSettingsOnFailure;

    /**
     * Set once the location settings have been checked by this screen.
     */
    public boolean locationSettingsChecked;

    private DrawerLayout drawerLayout;
    private ExpandableListView sideNavList;
    private SideNavAdapter sideNavAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private int currentScreen;

    private static final int REQUEST_EULA = 4102;
    private boolean eulaShown;

    /**
     * A request refused with 403 (ErrorResolver: the terms are no longer accepted) brings the EULA
     * back; declining it signs out.
     */
    private final BroadcastReceiver termsNotAcceptedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!eulaShown) {
                eulaShown = true;
                startActivityForResult(new Intent(TelematicsActivity.this, EulaActivity.class)
                        .putExtra("barebone", true), REQUEST_EULA);
            }
        }
    };

    /**
     * Opens the main screen. With clearTask the screens below (sign-in, EULA) are removed, so back
     * leaves the app.
     */
    public static void launch(Context context, boolean clearTask) {
        Intent intent = new Intent(context, TelematicsActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * An intent that opens the main screen on the given screen.
     */
    public static Intent createIntent(Context context, int screenId) {
        return new Intent(context, TelematicsActivity.class)
                .putExtra(EXTRA_SCREEN, screenId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens put their own toolbar in the action bar, so the window has none.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createLayout());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.side_nav_open, R.string.side_nav_close);
        drawerLayout.addDrawerListener(drawerToggle);

        SideNavProvider provider = AppConfig.getInstance(this).getFeatures().getSideNavProvider();
        sideNavAdapter = new SideNavAdapter(this, provider, this);
        sideNavList.setAdapter(sideNavAdapter);
        sideNavAdapter.attachListView(this, sideNavList);

        LocalBroadcastManager.getInstance(this).registerReceiver(termsNotAcceptedReceiver,
                new IntentFilter("com.melriro.telematics.ACTION_TERMS_AND_CONDITIONS_NOT_ACCEPTED"));

        if (savedInstanceState == null) {
            openLocationSettingsOnFailure = true;
            showScreen(getIntent().getIntExtra(EXTRA_SCREEN, R.id.screen_dashboard));
            if (getIntent().getBooleanExtra("rewardsNotifcationClicked", false)) {
                AnalyticsFactory.createAnalytics(this).logEvent("Rewards notification clicked");
                // A rewards notification opens the medals of the selected vehicle over the dashboard.
                if (!Automobiles.getInstance().hasVehicles()) {
                    Automobiles.loadSavedVehicles(getApplicationContext());
                }
                startActivity(MedalsYearlyActivity.createIntent(this, Automobiles.getInstance().getSelectedVehicle()));
            }
        } else {
            currentScreen = savedInstanceState.getInt(STATE_SCREEN, R.id.screen_dashboard);
            updateTitle(AppConfig.getInstance(this).findScreen(currentScreen));
        }
    }

    /**
     * A drawer holding the toolbar and the screen frame, with the side navigation list at the
     * start edge.
     */
    private DrawerLayout createLayout() {
        drawerLayout = new DrawerLayout(this);
        drawerLayout.setId(R.id.drawer_layout);

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        main.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.screen_content);
        main.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        sideNavList = new ExpandableListView(this);
        sideNavList.setId(R.id.side_nav_list);
        sideNavList.setGroupIndicator(null);
        sideNavList.setBackgroundColor(Color.WHITE);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        drawerParams.gravity = Gravity.START;
        drawerLayout.addView(sideNavList, drawerParams);
        return drawerLayout;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_SCREEN)) {
            showScreen(intent.getIntExtra(EXTRA_SCREEN, R.id.screen_dashboard));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trips are recorded from location: check once that Play services are there and location
        // is switched on.
        if (!locationSettingsChecked) {
            locationSettingsChecked = true;
            IntentHelper.checkPlayServices(this);
            LocationSettingsHelper.checkLocationSettings(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EULA) {
            eulaShown = false;
            if (resultCode == Activity.RESULT_OK) {
                GrantingTicketManager.setEulaAccepted(this, true);
            } else {
                new SessionManager(this).logout();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(termsNotAcceptedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SCREEN, currentScreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClicked(SideNavItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        // A locked group reports the empty item, which leads nowhere.
        if (item != null && item != SideNavSectionGroup.emptyItem) {
            showDestination(item);
        }
    }

    /**
     * Shows the screen with this id, or the dashboard when the id names no screen.
     */
    public void showScreen(int screenId) {
        SideNavDestination destination = AppConfig.getInstance(this).findScreen(screenId);
        if (destination == null) {
            destination = AppConfig.getInstance(this).findScreen(R.id.screen_dashboard);
        }
        if (destination != null) {
            showDestination(destination);
        }
    }

    private void showDestination(SideNavDestination destination) {
        if (destination.fragmentClass != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), destination.fragmentClass.getName());
            if (destination.getExtras() != null) {
                fragment.setArguments(new Bundle(destination.getExtras()));
            }
            commitTransaction(getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_content, fragment, String.valueOf(destination.destinationId)));
            currentScreen = destination.destinationId;
            updateTitle(destination);
        } else if (destination.activityClass != null && destination.activityClass != TelematicsActivity.class) {
            startActivity(destination.createIntent(this, null));
        }
    }

    private void updateTitle(SideNavDestination destination) {
        if (destination instanceof SideNavItem) {
            SideNavItem item = (SideNavItem) destination;
            if (item.title != null) {
                setTitle(item.title);
            } else if (item.titleRes != 0) {
                setTitle(item.titleRes);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Main";
    }
}
