/*
 * Shows the start and end of a scheduled snooze along with a cancel button. A local broadcast
 * receiver is registered in onCreate and unregistered in onDestroy. When the
 * "c.i.t.s.SnoozeStarted" broadcast arrives, it asks the host SnoozeActivity to switch pages.
 * onCreateView fills the status line and the formatted start and end times from the shared
 * SnoozeManager; this also sets the snoozeManager field that onResume reads. onResume switches
 * pages once the manager no longer reports a scheduled snooze.
 */
package com.melriro.telematics.snooze;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;

import java.text.DateFormat;
import java.util.Date;

public class SnoozeScheduledFragment extends AnalyticsFragment {
    private SnoozeManager snoozeManager;

    /**
     * Reacts to the local "snooze started" broadcast by asking the host activity to change pages.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A page switch attempted while the app is in the background throws
            // IllegalStateException; it is logged and ignored.
            try {
                if (getActivity() instanceof SnoozeActivity) {
                    ((SnoozeActivity) getActivity()).switchSnoozePage();
                }
            } catch (IllegalStateException e) {
                Log.e(SnoozeScheduledFragment.class.getSimpleName(), "IllegalStateException. We tried to switch snooze pages when the app was in the background.", e);
            }
        }
    };

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringResources.settings_snooze_title);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registered in onCreate and removed in onDestroy, so broadcasts are received for the
        // fragment's whole life, even while its view is gone or it is not resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("c.i.t.s.SnoozeStarted"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_snooze_scheduled, container, false);

        TextView snoozeStart = view.findViewById(ViewIds.snooze_scheduled_start);
        TextView snoozeEnd = view.findViewById(ViewIds.snooze_scheduled_end);
        TextView snoozeStatus = view.findViewById(ViewIds.snooze_scheduled_status);

        // Joins the two resource strings with the second one upper-cased inside <b> tags, which
        // Html.fromHtml renders bold.
        Spanned status = Html.fromHtml(getString(StringResources.settings_snooze_snooze_is) + " <b>" + getString(StringResources.settings_snooze_scheduled).toUpperCase() + "</b>");
        snoozeStatus.setText(status);

        Button cancelBtn = view.findViewById(ViewIds.snooze_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SnoozeActivity) getActivity()).cancelSnooze();
            }
        });

        // Must be assigned here, because onResume dereferences it after the view has been created.
        snoozeManager = SnoozeManager.getInstance(getContext());

        Date startDate = snoozeManager.getStartDate();
        Date endDate = snoozeManager.getEndDate();

        // Uses the default locale with a medium date style and a short time style for both the
        // start and end times.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        snoozeStart.setText(format.format(startDate));
        snoozeEnd.setText(format.format(endDate));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // isScheduled returns only the stored flag and never checks the clock, so a snooze past
        // its end still counts as scheduled until clear() runs.
        if (! snoozeManager.isScheduled() && getActivity() instanceof SnoozeActivity) {
            ((SnoozeActivity) getActivity()).switchSnoozePage();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
    }

    @Override
    protected String getScreenName() {
        // Screen name this fragment returns to AnalyticsFragment.
        return "SnoozeScheduled";
    }
}
