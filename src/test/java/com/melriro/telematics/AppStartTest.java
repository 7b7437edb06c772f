/*
 * Exercises the app from sign-in onward against a backend that StubBackend starts before each test
 * and stops after it. AppFlow.signIn returns the activity reached after signing in, or null when
 * sign-in fails. Activities started by clicks are read from the ShadowApplication's record of
 * started intents and, where needed, built with Robolectric. One test clicks every child row of
 * the side navigation and records what each row opened, whether a fragment, an activity or a
 * dialog, in click order so the whole menu can be compared as a single string.
 */
package com.melriro.telematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.setup.DashboardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer;
import testutil.StubBackend;
import testutil.AppFlow;
import testutil.LocalHttp;

/** The app's start: the launcher signs in against the stand-in and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private BackendServer backend;
    /**
     * The shadow records started activities: peekNextStartedActivity leaves the next intent in
     * place and getNextStartedActivity removes it, so a wait can peek before an assertion takes
     * it.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void stopBackend() {
        StubBackend.stop(backend);
    }

    @Test
    public void theApplicationComesFromTheManifestAndAWrongPasswordStaysOnTheForm() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TelematicsApplication);
        // A wrong password gives null from signIn, meaning no main screen was reached.
        assertEquals(null, AppFlow.signIn("driver@example.com", "wrong"));
    }

    @Test
    public void aSignInStillRunningWhenTheScreenTurnsOpensTheMainScreen() throws Exception {
        // setup takes the activity through create, start and resume, so its views exist for the
        // tag lookups below.
        ActivityController<LogonActivity> logon = Robolectric.buildActivity(LogonActivity.class).setup();
        View root = logon.get().getWindow().getDecorView();
        ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText("driver@example.com");
        ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText("Drive2024");
        root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
        // recreate destroys and rebuilds the activity while the sign-in may still be running, and
        // the started activity must still be the main screen.
        logon.recreate();
        // Sign-in completes asynchronously, so the test polls for a started activity before
        // reading it.
        LocalHttp.await(() -> app.peekNextStartedActivity() != null);
        assertEquals(TelematicsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingInOpensTheMainScreenWhoseSideNavigationOpensEachScreen() throws Exception {
        TelematicsActivity activity = (TelematicsActivity) AppFlow.signIn("driver@example.com", "Drive2024");
        // Right after sign-in, screen_content holds the DashboardFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.screen_content) instanceof DashboardFragment);

        ExpandableListView nav = activity.findViewById(R.id.side_nav_list);
        // Every group is expanded first so that its children get flat positions in the adapter; a
        // collapsed group would hide its rows.
        for (int g = 0; g < nav.getExpandableListAdapter().getGroupCount(); g++) nav.expandGroup(g);
        Map<String, String> opened = new LinkedHashMap<>();
        ListAdapter rows = nav.getAdapter();
        for (int position = 0; position < rows.getCount(); position++) {
            // Only child rows are clicked; group headers are skipped by their packed position
            // type.
            if (ExpandableListView.getPackedPositionType(nav.getExpandableListPosition(position))
                    != ExpandableListView.PACKED_POSITION_TYPE_CHILD) continue;
            View row = rows.getView(position, null, nav);
            // A row's first text is its title; a row with no text is recorded under "?".
            String title = AppFlow.texts(row).isEmpty() ? "?" : AppFlow.texts(row).get(0);
            nav.performItemClick(row, position, rows.getItemId(position));
            // Running pending transactions makes a fragment swap visible to findFragmentById right
            // after the click.
            activity.getSupportFragmentManager().executePendingTransactions();
            Intent started = app.getNextStartedActivity();
            // The checks run in this order: no started activity but a showing dialog means the row
            // asked for a choice; no activity and no dialog means a fragment replaced the content;
            // otherwise an activity was started.
            if (started == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                opened.put(title, "dialog"); // a choice first (RepairPal's trouble codes)
                // Dismissing the dialog keeps it from being read as the result of the next row.
                ShadowDialog.getLatestDialog().dismiss();
            } else if (started == null) {
                opened.put(title, activity.getSupportFragmentManager().findFragmentById(R.id.screen_content).getClass().getSimpleName());
            } else if (started.getComponent().getClassName().endsWith("GeofenceAlertsActivity")) {
                // GeofenceAlertsActivity is recorded by name and is not built.
                opened.put(title, "GeofenceAlertsActivity"); // a map screen: the maps part opens it
            } else {
                // Any other started activity is built from its own intent, so its setup must run
                // without throwing.
                Activity screen = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                opened.put(title, screen.getClass().getSimpleName());
            }
        }
        // LinkedHashMap keeps click order, so the string lists the menu from top to bottom;
        // "Vehicle health" is the one row that opens a dialog.
        assertEquals("{Dashboard=DashboardFragment, Profile=DriverProfileActivity, Account=AccountActivity, "
                + "Alerts=GeofenceAlertsActivity, Snooze=SnoozeActivity, Medals=MedalsYearlyActivity, "
                + "Roadside assistance=RoadSideAssistanceFragment, Vehicle health=dialog, "
                + "Damage report=DamageReportNavigationActivity, "
                + "Tutorial=TutorialActivity, Contact us=ContactUs, About Telematics=AboutScreen, Sign out=LogonActivity}", opened.toString());
    }

    @Test
    public void contactUsOpensTheProgramsPageFromTheCompanyLogo() throws Exception {
        // sideNav clicks the "Contact us" row, and next returns the activity that click started.
        AppFlow.sideNav(AppFlow.signIn("driver@example.com", "Drive2024"), "Contact us");
        Activity contactUs = AppFlow.next();
        // Registers an activity that answers https VIEW intents in the default category, so the
        // package manager can resolve the intent the logo sends.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        shadowOf(contactUs.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(contactUs.getPackageManager()).addIntentFilterForActivity(browser, web);
        contactUs.findViewById(IdResources.company_logo_contactus).performClick();
        // Only the action and the https scheme are checked, not the full address.
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https", opened.getData().getScheme());
    }

    @Test
    public void theScreensStartedFromOtherScreensOpen() {
        // DamageReportNavigationActivity is opened directly, without signing in first.
        Activity navigation = Robolectric.buildActivity(DamageReportNavigationActivity.class).setup().get();
        navigation.findViewById(IdResources.dmg_report_button).performClick();
        Intent report = app.getNextStartedActivity();
        assertEquals(DamageReportActivity.class.getName(), report.getComponent().getClassName());
        // The captured intent is replayed, so DamageReportActivity is built with whatever extras
        // the click put on it.
        Robolectric.buildActivity(DamageReportActivity.class, report).setup();
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The Fact is built from three resource ids and passed under "PARAM_FACT"; the assertion
        // checks the text DrivingFactActivity resolves into fact_content.
        Intent factIntent = new Intent(RuntimeEnvironment.getApplication(), DrivingFactActivity.class)
                .putExtra("PARAM_FACT", new com.melriro.telematics.drivingfacts.Fact(
                        R.string.side_nav_help, R.string.app_name, R.bool.config_badges_enabled));
        Activity fact = Robolectric.buildActivity(DrivingFactActivity.class, factIntent).setup().get();
        assertEquals("Telematics", ((TextView) fact.findViewById(IdResources.fact_content)).getText().toString());
    }
}
