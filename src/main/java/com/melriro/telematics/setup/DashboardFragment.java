/*
 * Setup dashboard screen that shows a list of info cards. onCreateView builds the CardManager on
 * the inflated card list. onStart then clears the list and adds every card again, and onResume
 * refreshes the cards and turns on the status progress. The Android lifecycle calls these in that
 * order, so the cards always exist before the first refresh.
 */
package com.melriro.telematics.setup;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.geocoding.LocationAccuracy;

import com.melriro.telematics.ViewIds;
import com.melriro.telematics.screens.ScreenFragment;
import com.melriro.telematics.setup.cards.CardManager;
import com.melriro.telematics.setup.items.AndroidUpdateSpec;
import com.melriro.telematics.setup.items.BackgroundSpec;
import com.melriro.telematics.setup.items.BatterySpec;
import com.melriro.telematics.setup.items.LocationSpec;
import com.melriro.telematics.setup.items.MarketingSpec;
import com.melriro.telematics.setup.items.NewReleaseSpec;
import com.melriro.telematics.setup.items.RatingSpec;
import com.melriro.telematics.setup.items.SnoozeSpec;
import com.melriro.telematics.setup.items.SystemMessageSpec;

/**
 * Shows dashboard to control app setup.
 */

public class DashboardFragment extends ScreenFragment {
    /**
     * Passes the screen name, title, toolbar, layout and LocationAccuracy.NONE to ScreenFragment.
     */
    public DashboardFragment() {
        super("Dashboard", StringIds.info_card_title, ViewIds.toolbar,
                SetupLayouts.info_fragment_cards, 0, LocationAccuracy.NONE);
    }

    /**
     * onStart calls this on every start, so the list is cleared first; otherwise cards from an
     * earlier start would be added a second time. Cards are added in the order shown.
     */
    protected void addCards(Context context, CardManager cards) {
        // Setup cards relevant to the current configuration
        cards.clearCards();
        // TODO Add your card here
        cards.addCard(new DeviceTestCard(context));
        cards.addCard(new AndroidUpdateSpec.AndroidUpdateCard(context));
        cards.addCard(new RatingSpec.RatingCard(context));
        cards.addCard(new BackgroundSpec.BackgroundCard(context));
        cards.addCard(new LocationSpec.LocationCard(context));
        cards.addCard(new MarketingSpec.MarketingCard(context));
        cards.addCard(new BatterySpec.BatteryCard(context));
        cards.addCard(new NewReleaseSpec.NewReleaseCard(context));
        cards.addCard(new SnoozeSpec.SnoozeCard(context));
        cards.addCard(new SystemMessageSpec.SystemMessageCard(context));
    }

    /**
     * Left empty, so any location delivered to this screen is ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            setHasOptionsMenu(true);
            // onStart and onResume both use cardController, which exists only if the parent
            // created a view here.
            // Each card is listed only while its spec applies.
            cardController = new CardManager(view.getContext(), view.findViewById(ViewIds.dashboard_card_list));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getContext returns null while the fragment is not attached; the refresh and the progress
        // change are skipped in that case.
        if (getContext() != null) {
            cardController.refreshCards(getContext());
            setStatusProgress(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on start picks up any change in configuration made while the screen was
        // stopped.
        if (getContext() != null)
            addCards(getContext(), cardController);
    }

    private CardManager cardController;
}
