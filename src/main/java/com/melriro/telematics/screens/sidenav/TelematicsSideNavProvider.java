/*
 * Registers the app's side-navigation destinations and builds the drawer's three sections from
 * them. The constructor stores each destination once in a SparseArray keyed by its R.id.screen_*
 * id, and getDestination looks them up by that id. The section groups refer to items only by id,
 * so any id a group adds must also be registered in the constructor. createGroups creates the
 * main, services and help groups in that order. Several items carry their own click listener,
 * which reads the signed-in profile or the selected vehicle before opening its screen.
 */
package com.melriro.telematics.screens.sidenav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ContactUs;
import com.melriro.telematics.DamageReportNavigationActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.alerts.GeofenceAlertsActivity;
import com.melriro.telematics.awards.MedalsYearlyActivity;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.AccountActivity;
import com.melriro.telematics.profile.DriverProfileActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.repairpal.RepairPalCodeDetailsActivity;
import com.melriro.telematics.roadsideassistance.RoadSideAssistanceFragment;
import com.melriro.telematics.screens.AboutScreen;
import com.melriro.telematics.setup.DashboardFragment;
import com.melriro.telematics.setup.TutorialActivity;
import com.melriro.telematics.snooze.SnoozeActivity;

/**
 * The app's side navigation. Screens are found by their R.id.screen_* id (AppConfig.findScreen);
 * fragment screens are shown inside TelematicsActivity, activity screens are started.
 */
public class TelematicsSideNavProvider extends SideNavProvider {

    /**
     * Screen id to destination; a second add with the same id replaces the first entry.
     */
    private final SparseArray<SideNavItem> destinations = new SparseArray<>();

    public TelematicsSideNavProvider() {
        // The dashboard is the home screen; trip-recording notifications open it as well.
        add(R.id.screen_dashboard, TelematicsActivity.class, DashboardFragment.class, R.string.side_nav_dashboard);
        // Same activity, fragment and title as the dashboard, so this id lands on the dashboard
        // too.
        add(R.id.screen_trip_recording, TelematicsActivity.class, DashboardFragment.class, R.string.side_nav_dashboard);
        add(R.id.screen_profile, DriverProfileActivity.class, null, R.string.side_nav_profile);
        add(R.id.screen_account, AccountActivity.class, null, R.string.side_nav_account);
        add(R.id.screen_alerts, GeofenceAlertsActivity.class, null, R.string.side_nav_alerts);
        add(R.id.screen_snooze, SnoozeActivity.class, null, R.string.side_nav_snooze);
        add(R.id.screen_roadside_assistance, TelematicsActivity.class, RoadSideAssistanceFragment.class, R.string.side_nav_roadside_assistance);
        add(R.id.screen_vehicle_health, RepairPalCodeDetailsActivity.class, null, R.string.side_nav_vehicle_health);
        add(R.id.screen_damage_report, DamageReportNavigationActivity.class, null, R.string.side_nav_damage_report);
        add(R.id.screen_tutorial, TutorialActivity.class, null, R.string.side_nav_tutorial);
        add(R.id.screen_contact_us, ContactUs.class, null, R.string.side_nav_contact_us);
        // Title resource 0: the help group sets the About title as text, with the app name filled
        // in.
        add(R.id.screen_about, AboutScreen.class, null, 0);
        // Medals and badges
        add(R.id.screen_medals, MedalsYearlyActivity.class, null, R.string.side_nav_medals);
        // The destination is the sign-in screen; the help group's listener does the actual logout.
        add(R.id.screen_sign_out, LogonActivity.class, null, R.string.side_nav_sign_out);
    }

    private void add(int id, Class<? extends android.app.Activity> activity,
                     Class<? extends androidx.fragment.app.Fragment> fragment, int titleRes) {
        // A null fragment marks an activity screen. Only id, activity, fragment and title vary
        // here; the other two arguments are 0 for every item.
        destinations.put(id, new SideNavItem(id, activity, fragment, 0, titleRes, 0));
    }

    @Override
    public SideNavDestination getDestination(int destinationId) {
        // Null for an id that the constructor never added.
        return destinations.get(destinationId);
    }

    @Override
    public SideNavGroupList createGroups(Context context, SideNavAdapter adapter) {
        // Groups are added in drawer order: main, services, help.
        SideNavGroupList groups = new SideNavGroupList();
        groups.add(new MainGroup(context, adapter));
        groups.add(new ServicesGroup(context, adapter));
        groups.add(new HelpGroup(context, adapter));
        return groups;
    }

    /**
     * The driver's own screens, under no header.
     */
    static class MainGroup extends SideNavSectionGroup {
        MainGroup(Context context, SideNavAdapter adapter) {
            super(context, adapter);
        }

        @Override
        protected void populateItems(final Context context, SideNavItemList items) {
            AppConfig config = AppConfig.getInstance(context);
            items.addItem(R.id.screen_dashboard);
            // The profile screen needs the signed-in user's profile.
            items.addItemWithListener(R.id.screen_profile, v -> {
                Intent intent = new Intent(v.getContext(), DriverProfileActivity.class);
                // May be null when no profile is stored; the extras below then carry null.
                UserProfile profile = SessionManager.getInstance().getUserProfile(v.getContext());
                intent.putExtra(UserProfile.EXTRA_PROFILE, (java.io.Serializable) profile);
                // The same profile goes under two keys, so the profile screen finds it under
                // either.
                intent.putExtra("USER_PROFILE", (java.io.Serializable) profile);
                // False when there is no profile, so a missing profile is treated as not a guest.
                intent.putExtra("IS_GUEST_DRIVER", profile != null && profile.isGuest());
                v.getContext().startActivity(intent);
            });
            items.addItem(R.id.screen_account);
            // The geofence screen is for the selected vehicle.
            items.addItemFull(R.id.screen_alerts, config.isGeofenceAlertsEnabled(), false, null, v -> {
                Automobiles.Vehicle vehicle = Automobiles.getInstance().getSelectedVehicle();
                Bundle extras = new Bundle();
                // Without a selected vehicle the bundle stays empty, and the alerts screen opens
                // with no vehicle id or target type.
                if (vehicle != null) {
                    extras.putString(GeofenceAlertsActivity.INTENT_VEHICLE_ID, vehicle.getVehicleId());
                    extras.putString(GeofenceAlertsActivity.INTENT_TARGET_TYPE, "VEHICLE");
                }
                // Opens by screen id through AppConfig with the extras, instead of starting
                // GeofenceAlertsActivity directly here.
                AppConfig.getInstance(v.getContext()).openScreen(v.getContext(), R.id.screen_alerts, extras);
            });
            items.addVisibleItem(R.id.screen_snooze, config.isSnoozeEnabled());
            // The yearly medals of the selected vehicle
            items.addItemFull(R.id.screen_medals, config.isBadgesEnabled(), false, null, v -> v.getContext().startActivity(
                    MedalsYearlyActivity.createIntent(v.getContext(), Automobiles.getInstance().getSelectedVehicle())));
        }
    }

    /**
     * Help on the road.
     */
    static class ServicesGroup extends SideNavSectionGroup {
        ServicesGroup(Context context, SideNavAdapter adapter) {
            super(context, adapter, false, R.string.side_nav_services, 0);
        }

        @Override
        protected void populateItems(Context context, SideNavItemList items) {
            AppConfig config = AppConfig.getInstance(context);
            // Registered as a fragment screen, so it is shown inside TelematicsActivity.
            items.addVisibleItem(R.id.screen_roadside_assistance, config.isRoadsideAssistanceEnabled());
            // RepairPal: the selected vehicle's trouble codes
            items.addItemWithListener(R.id.screen_vehicle_health, v -> RepairPalCodeDetailsActivity.chooseCode(
                    v.getContext(), Automobiles.getInstance().getSelectedVehicle()));
            items.addVisibleItem(R.id.screen_damage_report, config.isDamageReportEnabled());
        }
    }

    /**
     * Guides, contact and About.
     */
    static class HelpGroup extends SideNavSectionGroup {
        HelpGroup(Context context, SideNavAdapter adapter) {
            super(context, adapter, false, R.string.side_nav_help, 0);
        }

        @Override
        protected void populateItems(Context context, SideNavItemList items) {
            items.addItem(R.id.screen_tutorial);
            items.addItem(R.id.screen_contact_us);
            // The title is built here because the registration has title resource 0.
            items.addItemWithTitle(R.id.screen_about, true,
                    context.getString(R.string.side_nav_about, context.getString(R.string.app_name)));
            // Signing out deletes the ticket and opens the sign-in screen in place of this one.
            items.addItemWithListener(R.id.screen_sign_out, v -> {
                // This is the authentication SessionManager, not the data.activation one imported
                // above; the full name keeps the two apart.
                new com.melriro.telematics.authentication.SessionManager(v.getContext()).logout();
                // Uses the context given to populateItems, not the clicked view's; it is finished
                // only when it is an Activity, otherwise the current screen stays open.
                if (context instanceof android.app.Activity) {
                    ((android.app.Activity) context).finish();
                }
            });
        }
    }
}
