package com.melriro.telematics.snooze;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.PluralsResources;
import com.melriro.telematics.StringResources;

/**
 * Pauses trip recording for a while ("snooze"). Shows the running snooze (SnoozeInProgressFragment),
 * the scheduled one (SnoozeScheduledFragment), or, without a snooze, the choice of how long to
 * snooze for. The fragments bring their own toolbar, so the window has no action bar.
 */
public class SnoozeActivity extends AppCompatActivity {

    /** Snooze lengths offered, in hours. */
    static final int[] SNOOZE_HOURS = {1, 2, 4, 8, 24};
    public static final String TAG_SNOOZE_BUTTON_PREFIX = "snooze_hours_";

    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        switchSnoozePage();
    }

    /**
     * Shows the page that matches the snooze state now.
     */
    public void switchSnoozePage() {
        SnoozeManager manager = SnoozeManager.getInstance(this);
        if (manager.isActive()) {
            show(new SnoozeInProgressFragment());
        } else if (manager.isScheduled() && manager.getRemainingTime() > 0) {
            show(new SnoozeScheduledFragment());
        } else {
            Fragment current = getSupportFragmentManager().findFragmentById(container.getId());
            if (current != null) {
                getSupportFragmentManager().beginTransaction().remove(current).commit();
            }
            showChoice();
        }
    }

    private void show(Fragment fragment) {
        container.removeAllViews();
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }

    private void showChoice() {
        container.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout choice = new LinearLayout(this);
        choice.setOrientation(LinearLayout.VERTICAL);
        choice.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(StringResources.settings_snooze_title);
        choice.addView(title);
        for (int hours : SNOOZE_HOURS) {
            Button button = new Button(this);
            button.setTag(TAG_SNOOZE_BUTTON_PREFIX + hours);
            button.setText(getResources().getQuantityString(PluralsResources.hrs, hours, hours));
            button.setOnClickListener(v -> startSnooze(hours * 3600L));
            choice.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.addView(choice);
    }

    /**
     * Snoozes from now for the given number of seconds: the snooze starts at once.
     */
    public void startSnooze(long seconds) {
        SnoozeManager manager = SnoozeManager.getInstance(this);
        manager.start(manager.currentSeconds(), seconds);
        new SnoozeScheduler(this).schedule(manager);
        SnoozeScheduler.onSnoozeStarted(this);
        switchSnoozePage();
    }

    /**
     * Ends the snooze (running or scheduled) and lets recording resume.
     */
    public void cancelSnooze() {
        new SnoozeScheduler(this).cancel();
        SnoozeScheduler.onSnoozeEnded(this, false);
        switchSnoozePage();
    }
}
