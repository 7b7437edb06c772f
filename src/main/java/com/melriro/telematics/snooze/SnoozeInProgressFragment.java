/*
 * Shows a days/hours/minutes countdown for the running snooze and lets the user end it early.
 * onViewCreated fetches the shared SnoozeManager, paints the remaining time once, then starts a
 * Timer that posts a repaint to the UI thread every 30 seconds. When the remaining time reaches
 * zero, the timer stops itself and asks the host SnoozeActivity to switch pages. onResume makes
 * the same switch whenever the manager no longer reports an active snooze. It relies on
 * onViewCreated having already set snoozeManager. The unsnooze button cancels the timer before
 * handing control to SnoozeActivity.cancelSnooze.
 */
package com.melriro.telematics.snooze;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;

import java.util.Timer;
import java.util.TimerTask;

public class SnoozeInProgressFragment extends AnalyticsFragment {
    private Button unsnoozeButton;
    private TextView daysView;
    private TextView hoursView;
    private TextView minutesView;

    private SnoozeManager snoozeManager;
    /**
     * Created in onViewCreated and cancelled in three places: the unsnooze click, a tick that
     * finds no activity, and a tick that finds no time left.
     */
    private Timer timer;

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringResources.settings_snooze_title);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Splits seconds into whole days, hours and minutes by successive division and remainder,
     * dropping leftover seconds. For example, 90061 s gives 1 day with 3661 left, then 1 hour with
     * 61 left, then 1 minute, shown as 01 / 01 / 01.
     */
    private void updateCountdown(long remainingSeconds) {
        long remainingDays = remainingSeconds / (24 * 60 * 60);
        remainingSeconds = remainingSeconds % (24 * 60 * 60);
        long remainingHours = remainingSeconds / (60 * 60);
        remainingSeconds = remainingSeconds % (60 * 60);
        long remainingMinutes = remainingSeconds / (60);

        // Anything under a minute, including zero, reads as 00 / 00 / 01 rather than all zeros; 45
        // s left shows one minute.
        if (remainingDays == 0 && remainingHours == 0 && remainingMinutes == 0) remainingMinutes = 1;
        // %02d pads to at least two digits, so 5 becomes "05", while 100 or more days still print
        // in full.
        daysView.setText(String.format("%02d", remainingDays));
        hoursView.setText(String.format("%02d", remainingHours));
        minutesView.setText(String.format("%02d", remainingMinutes));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_snooze_in_progress, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // isActive is false both after the end second and before a future start second, so either
        // case leaves this page on resume.
        if (! snoozeManager.isActive() && getActivity() instanceof SnoozeActivity) {
            ((SnoozeActivity) getActivity()).switchSnoozePage();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);

        // Find our days, hours, minutes views
        daysView = view.findViewById(ViewIds.days_num);
        hoursView = view.findViewById(ViewIds.hours_num);
        minutesView = view.findViewById(ViewIds.minutes_num);
        // Joins the two resource strings with the second one upper-cased inside <b> tags, so
        // Html.fromHtml renders it bold.
        Spanned onSnooze = Html.fromHtml(getString(StringResources.settings_snooze_snooze_is) + " <b>" + getString(StringResources.settings_snooze_on).toUpperCase() + "</b>");
        TextView snoozeIsOn = view.findViewById(ViewIds.snooze_is_on);
        snoozeIsOn.setText(onSnooze);

        // Unsnooze button
        unsnoozeButton = view.findViewById(ViewIds.unsnooze_button);

        unsnoozeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel the timer.
                if (timer != null) timer.cancel();
                // The cast requires the host to be a SnoozeActivity; unlike onResume and the timer
                // task, there is no instanceof check here.
                SnoozeActivity snoozeActivity = (SnoozeActivity) getActivity();
                snoozeActivity.cancelSnooze();
            }
        });

        // Trigger an update
        snoozeManager = SnoozeManager.getInstance(getContext());
        // Paints the current value once before any tick; the snoozeManager assigned just above is
        // what the timer task and onResume read later.
        updateCountdown(snoozeManager.getRemainingTime());

        // Schedule update time
        timer = new Timer();
        // The first run has delay 0 and later runs repeat every 30 * 1000 = 30,000 ms, so each
        // displayed minute gets about two refreshes.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                // A null activity means the fragment is detached, so the timer is stopped instead
                // of posting work with no host.
                if (activity == null) {
                    timer.cancel();
                } else {
                    // TimerTask.run executes on the Timer's own background thread, so view updates
                    // are routed through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long remainingSeconds = snoozeManager.getRemainingTime();
                            updateCountdown(remainingSeconds);

                            // getRemainingTime clamps at 0, so this test fires on the first tick
                            // at or after the end second.
                            if (remainingSeconds <= 0) {
                                // If there's no remaining time, then cancel the timer and switch the snooze page
                                timer.cancel();
                                try {
                                    if (activity instanceof SnoozeActivity) {
                                        ((SnoozeActivity) activity).switchSnoozePage();
                                    }
                                } catch (IllegalStateException e) {
                                    // Switching pages while the app is in the background throws;
                                    // the error is logged and the page stays until the onResume
                                    // check runs.
                                    Log.e(SnoozeInProgressFragment.class.getSimpleName(), "IllegalStateException. We tried to switch snooze pages when the app was in the background.", e);
                                }
                            }
                        }
                    });
                }
            }
        }, 0, 30 * 1000);
    }

    @Override
    protected String getScreenName() {
        // Screen name this fragment returns to AnalyticsFragment.
        return "SnoozeInProgress";
    }
}
