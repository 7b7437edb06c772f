/*
 * Walks the medals screens against a stub backend that is started fresh for each test and stopped
 * after it. Before any sign-in, the sample badges and scores are moved forward by whole years so
 * that they fall in the current year. The tests follow the side navigation from the year view
 * through a month and a day to the peer comparison. They also tap a rewards notification, load
 * dashboard and day data with the badges or scores emptied, recreate a day screen, and read two
 * providers through the answer helper. findList and collectClickable search view trees, because
 * the assertions look for views by kind rather than by id.
 */
package com.melriro.telematics.awards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriro.telematics.BadgeScoreActivity;
import com.melriro.telematics.PeerComparisonActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TripsFragment;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.DashboardData;
import com.melriro.telematics.data.DashboardLoader;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.users.provider.UserProvider;
import com.melriro.telematics.profile.StatisticScore;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.pushnotification.RewardsNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import stubs.backend.BackendServer;
import testutil.LocalHttp;
import testutil.AppFlow;

import static org.robolectric.Shadows.shadowOf;

/** Medals and badges: from the side navigation or a rewards notification down to a day's peer comparison. */
@RunWith(RobolectricTestRunner.class)
public class MedalsTest {
    /**
     * Set in startBackend and released in stopBackend, so each test gets its own data.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = testutil.StubBackend.start();
        // Runs before any test signs in, so the app only ever reads the shifted dates.
        badgesUpToThisMonth();
    }

    @After
    public void stopBackend() {
        testutil.StubBackend.stop(backend);
    }

    /** Moves the sample's badges and scores by whole years so they fall in this year. */
    private void badgesUpToThisMonth() {
        JsonObject data = backend.getData();
        long latest = 0;
        for (JsonElement badge : data.getAsJsonArray("badges")) {
            latest = Math.max(latest, badge.getAsJsonObject().get("timestamp").getAsLong());
        }
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(latest);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        for (String list : new String[]{"badges", "scores"}) {
            for (JsonElement record : data.getAsJsonArray(list)) {
                for (String field : new String[]{"timestamp", "scoreDate", "date"}) {
                    if (record.getAsJsonObject().has(field)) {
                        Calendar time = Calendar.getInstance();
                        time.setTimeInMillis(record.getAsJsonObject().get(field).getAsLong());
                        time.add(Calendar.YEAR, years);
                        record.getAsJsonObject().addProperty(field, time.getTimeInMillis());
                    }
                }
            }
        }
        // Without save the edits would stay in this in-memory copy and not be what the server
        // hands out.
        backend.save();
    }

    private TelematicsActivity signedIn() throws Exception {
        return (TelematicsActivity) AppFlow.signIn("driver@example.com", "Drive2024");
    }

    @Test
    public void theSideNavigationOpensTheYearWhoseMonthDayAndPeerComparisonShowTheSampleBadges() throws Exception {
        TelematicsActivity main = signedIn();
        // Vehicle 2001 must be selected, because the medal counts and scores asserted below belong
        // to its sample data.
        assertEquals("2001", Automobiles.getInstance().getSelectedVehicle().getVehicleId());
        AppFlow.sideNav(main, "Medals");

        Activity year = AppFlow.next();
        ListView list = year.findViewById(ViewIds.gridview);
        // The year's adapter is set asynchronously once the badges arrive, so the test waits for
        // it before counting rows.
        LocalHttp.await(() -> list.getAdapter() != null);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) year.findViewById(ViewIds.medal_current_year)).getText().toString());
        // Gathers every clickable view from every row; only month cells that hold badges are
        // expected to be clickable.
        List<View> months = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collectClickable(list.getAdapter().getView(i, null, list), months);
        }
        // Row 0 carries the year's badge, whose texts read "2 / 12".
        assertEquals("[2 / 12]", AppFlow.texts(list.getAdapter().getView(0, null, list)).toString()); // the year's badge
        assertEquals(2, months.size()); // November and December
        // The second clickable cell in tree order is the later month.
        months.get(1).performClick();

        Activity month = AppFlow.next();
        assertTrue(month instanceof MedalsMonthlyActivity);
        // The month screen's list is found by walking its window, taking the first ListView in
        // depth-first order.
        ListView badges = findList(month.getWindow().getDecorView());
        LocalHttp.await(() -> badges.getAdapter() != null);
        assertEquals(1, badges.getAdapter().getCount());
        View badgeRow = badges.getAdapter().getView(0, null, badges);
        assertTrue(AppFlow.texts(badgeRow).contains("91"));
        // Clicks the badge row as position 0 with id 0, which opens that badge's day.
        badges.performItemClick(badgeRow, 0, 0);

        Activity day = AppFlow.next();
        assertTrue(day instanceof BadgeScoreActivity);
        // The holder array lets the lambda return the view; the wait ends only when the score view
        // exists and its text is filled in.
        View[] card = new View[1];
        LocalHttp.await(() -> (card[0] = day.findViewById(R.id.badge_score_value)) != null
                && ((TextView) card[0]).getText().length() > 0);
        assertEquals("91", ((TextView) card[0]).getText().toString());
        ((View) card[0].getParent()).performClick();

        Activity peer = AppFlow.next();
        assertTrue(peer instanceof PeerComparisonActivity);
        assertTrue(AppFlow.texts(peer.getWindow().getDecorView()).toString().contains("Overall: 91 (drivers' average 82)"));
    }

    @Test
    public void aRewardsNotificationOpensTheMedalsOfTheSelectedVehicle() throws Exception {
        signedIn();
        new RewardsNotification("2001", false, "Medal", "You earned a medal", 0)
                .showRewardsNotification(RuntimeEnvironment.getApplication(), "rewards");
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        // Takes the intent saved in the posted notification's PendingIntent and opens it the way a
        // tap would.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        AppFlow.open(tap);
        Intent medals = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MedalsYearlyActivity.class.getName(), medals.getComponent().getClassName());
        // The vehicle travels as a parcelable extra under the key "parameter Vehicle".
        Automobiles.Vehicle vehicle = medals.getParcelableExtra("parameter Vehicle");
        assertEquals("2001", vehicle.getVehicleId());
    }

    @Test
    public void withoutBadgesTheDashboardDataStillHoldsTheTripScore() throws Exception {
        signedIn();
        synchronized (backend.getData()) {
            // Replacing the array while holding the data object's lock keeps the edit whole for
            // any reader that synchronizes on it.
            backend.getData().add("badges", new com.google.gson.JsonArray());
        }
        DashboardData data = new DashboardLoader(RuntimeEnvironment.getApplication(), "2001",
                System.currentTimeMillis(), true).load();
        assertNotNull(data);
        assertNull(data.getPrimaryBadge());
        assertEquals("3001", data.tripScore.getTripId());
    }

    @Test
    public void aMedalsDayWithoutScoresShowsNoData() throws Exception {
        TelematicsActivity main = signedIn();
        synchronized (backend.getData()) {
            backend.getData().add("scores", new com.google.gson.JsonArray());
        }
        // Index 2 of the sample badges, converted from Gson to org.json for the Badge constructor.
        Badge badge = new Badge(new org.json.JSONObject(backend.getData().getAsJsonArray("badges").get(2).toString()));
        BadgeScoreActivity.startWithBadge(main, badge, "2001", badge.getTimestamp().getTime());
        Activity day = AppFlow.next();
        View noData = day.findViewById(R.id.dashboard_stub_no_data);
        // The no-data stub becomes visible only after the empty score answer is handled, so the
        // test polls for it.
        LocalHttp.await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void aMedalsDayTurnedKeepsOneListOfItsTrips() throws Exception {
        TelematicsActivity main = signedIn();
        Badge badge = new Badge(new org.json.JSONObject(backend.getData().getAsJsonArray("badges").get(2).toString()));
        BadgeScoreActivity.startWithBadge(main, badge, "2001", badge.getTimestamp().getTime());
        // startWithBadge only queues an intent; the activity is built from that intent and brought
        // up to resumed with setup.
        ActivityController<BadgeScoreActivity> day = Robolectric.buildActivity(BadgeScoreActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // After recreation, exactly one TripsFragment may sit in the fragment manager; restoring
        // it and adding it again would give two.
        day.recreate(); // the phone turned
        assertEquals(1, day.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TripsFragment).count());
    }

    @Test
    public void theRewardsAndStatisticScoresOfTheSignedInUserComeFromTheStandIn() throws Exception {
        signedIn();
        // The type witness fixes the callback's type, because answer cannot infer it from a lambda
        // alone.
        Object rewards = MedalsTest.<String>answer(callback -> new RewardsProvider(RuntimeEnvironment.getApplication()).loadRewards(callback));
        assertTrue(String.valueOf(rewards), String.valueOf(rewards).contains("You earned your December medal."));
        // Statistic score for user 1001 from the epoch up to now; its average must be 81.
        Object scores = MedalsTest.<StatisticScore>answer(callback -> new UserProvider(RuntimeEnvironment.getApplication())
                .getStatisticScore(false, "1001", new Date(0), new Date(), callback));
        assertEquals(Integer.valueOf(81), ((StatisticScore) scores).getAverageScore());
    }

    /** What a provider call hands its callback: the data, or "error <status>". */
    private static <T> Object answer(Consumer<ApiRequest.ResponseCallback<T>> call) throws InterruptedException {
        Object[] answer = new Object[1];
        call.accept(new ApiRequest.ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answer[0] = data;
            }

            @Override
            public void onError(int code, String details, String message) {
                answer[0] = "error " + code;
            }
        });
        LocalHttp.await(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Depth-first over the children in order; returns the first ListView found, or null if the
     * tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Pre-order walk that adds a view before its children, ViewGroups included, whenever it has a
     * click listener.
     */
    private static void collectClickable(View view, List<View> out) {
        if (view.hasOnClickListeners()) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectClickable(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
