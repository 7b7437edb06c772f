/*
 * Checks which cards the dashboard lists after sign-in, and what their buttons do, against a local
 * backend started and stopped around each test. cards waits until the card list's adapter holds at
 * least the expected count, then creates one view holder per position from that position's view
 * type, so the card classes can be read in order. After each test the snooze state is cleared
 * through the SnoozeManager instance obtained from getInstance, and the backend is stopped. Tests
 * change permissions, the snooze state, a backend message or the rating choice, then open the main
 * screen again to see the rebuilt list.
 */
package com.melriro.telematics.setup.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.setup.Ids;
import com.melriro.telematics.snooze.SnoozeActivity;
import com.melriro.telematics.snooze.SnoozeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import testutil.LocalHttp;
import testutil.AppFlow;
import testutil.StubBackend;

/** The dashboard after sign-in: each card is listed exactly while its spec applies, and its button does its job. */
@RunWith(RobolectricTestRunner.class)
public class DashboardCardsTest {
    private BackendServer backend;

    /**
     * The backend is started by hand rather than through a rule, so that the matching After method
     * can also clear the snooze state.
     */
    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void stopBackend() {
        SnoozeManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        StubBackend.stop(backend);
    }

    private TelematicsActivity signedIn() throws Exception {
        return (TelematicsActivity) AppFlow.signIn("driver@example.com", "Drive2024");
    }

    /** The main screen opened again, as when the user comes back to the app. */
    private static TelematicsActivity reopened() {
        return Robolectric.buildActivity(TelematicsActivity.class).setup().get();
    }

    /** The cards listed, in order, once the server's replies (release notes, message, marketing) are in. */
    private static List<CardViewHolder> cards(TelematicsActivity activity, int expected) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.dashboard_card_list);
        // The count is a minimum, so a list that already holds more cards than expected does not
        // block the wait.
        LocalHttp.await(() -> list.getAdapter().getItemCount() >= expected);
        List<CardViewHolder> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Holders come from onCreateViewHolder only, so each one's card class follows the view
            // type at that position.
            cards.add((CardViewHolder) list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(i)));
        }
        return cards;
    }

    private static String names(List<CardViewHolder> cards) {
        List<String> names = new ArrayList<>();
        for (CardViewHolder holder : cards) names.add(holder.card.getClass().getSimpleName());
        return names.toString();
    }

    private static String text(CardViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardListsTheCardsThatApplyAndHidesTheRest() throws Exception {
        TelematicsActivity activity = signedIn();
        // No location permission, no battery exemption, the stand-in's release notes (version 2),
        // system message and marketing message; not snoozed and on a current Android.
        assertEquals("[LocationCard, BatteryCard, BackgroundCard, NewReleaseCard, MarketingCard, SystemMessageCard, "
                + "RatingCard, DeviceTestCard]", names(cards(activity, 8)));
        // Index 3 is NewReleaseCard in the order asserted just above.
        CardViewHolder release = cards(activity, 8).get(3);
        assertEquals("Medals for every month of the policy year.", text(release, Ids.update_card_tv_detail));
        // A resolve entry for the store listing intent lets the release card's button find an app
        // to open.
        Intent listing = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Listing";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(listing, storeApp); // a phone with a store
        release.itemView.findViewById(Ids.update_card_button_left).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must point at this app's own store listing.
        assertEquals(listing.getData(), store.getData());
    }

    @Test
    public void backOnTheDashboardAfterLocationWasAllowedEachRowShowsItsOwnCard() throws Exception {
        signedIn();
        // The screen is built as a controller, so the test can drive its lifecycle below.
        ActivityController<TelematicsActivity> dashboard = Robolectric.buildActivity(TelematicsActivity.class).setup();
        RecyclerView list = dashboard.get().findViewById(R.id.dashboard_card_list);
        cards(dashboard.get(), 8);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out, the location card first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A full stop-and-restart, done once location is granted, rebuilds the list without the
        // location card, leaving seven cards.
        dashboard.pause().stop().restart().start().resume();
        List<CardViewHolder> listed = cards(dashboard.get(), 7);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // More than one row must be laid out, and each laid-out row's card class must match the
        // adapter's card at that position, so no row keeps the card it held before the rebuild.
        assertTrue(list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(listed.get(i).card.getClass(), ((CardViewHolder) list.findViewHolderForAdapterPosition(i)).card.getClass());
        }
    }

    @Test
    public void theSnoozeCardShowsOnlyWhileSnoozedAndOpensTheSnoozeScreen() throws Exception {
        // The snooze started 60 seconds ago and lasts 3600 seconds, with both times in seconds, so
        // it is active when the main screen reopens.
        SnoozeManager.getInstance(signedIn()).start(System.currentTimeMillis() / 1000 - 60, 3600);
        // The snooze card joins the eight cards, making nine, and it sits at index 3.
        CardViewHolder snooze = cards(reopened(), 9).get(3);
        assertEquals("SnoozeCard", snooze.card.getClass().getSimpleName());
        assertTrue(text(snooze, Ids.update_card_tv_status).startsWith("Trip recording is off until"));
        snooze.itemView.findViewById(Ids.update_card_button_left).performClick();
        assertTrue(AppFlow.next() instanceof SnoozeActivity);
    }

    @Test
    public void neverRatingHidesTheRatingCardAndAFailedMarketingCallHidesItsCard() throws Exception {
        synchronized (backend.getData()) {
            // Removing the marketing message makes the backend's marketing call fail, so seven
            // cards are expected.
            backend.getData().getAsJsonObject("i18n").remove("marketing.message");
        }
        List<CardViewHolder> cards = cards(signedIn(), 7);
        assertTrue(!names(cards).contains("MarketingCard"));
        // With seven cards the rating card is second to last, just before the device test card.
        CardViewHolder rating = cards.get(cards.size() - 2);
        rating.itemView.findViewById(Ids.update_card_button_left).performClick(); // "No": the feedback dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Never"
        // Idling lets the "Never" choice take effect before the screen reopens, which then lists
        // six cards without the rating card.
        ShadowLooper.idleMainLooper();
        assertTrue(!names(cards(reopened(), 6)).contains("RatingCard"));
    }
}
