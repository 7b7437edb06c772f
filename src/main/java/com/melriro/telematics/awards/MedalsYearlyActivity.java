/*
 * Shows a vehicle's medals one policy year at a time and lets the user move between years.
 * onCreate reads the intent extras, derives the policy range, yearCount and yearOffset, and starts
 * the loader with previousLoaderId. That loader's result fills previousBadges and starts the
 * current loader, whose result fills currentBadges and draws the page. A redraw runs updateCards,
 * which sets the period and builds rows with BadgeCardBuilder, then updateYearLabels, which reads
 * the period just set, then bindNavigationClicks. Swipes and label taps keep yearOffset between 0
 * and yearCount minus one and redraw in the same order, and picking a month opens the monthly
 * screen.
 */
package com.melriro.telematics.awards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.BadgeLoader;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.DashboardData;
import com.melriro.telematics.network.LogonAwareLoaderCallbacks;
import com.melriro.telematics.network.Network;
import com.melriro.telematics.network.QueuedRequest;
import com.melriro.telematics.network.RequestData;
import com.melriro.telematics.network.RequestType;

import androidx.core.view.GestureDetectorCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MedalsYearlyActivity extends ImsFragmentActivity implements
        MonthSelectListener, LoaderManager.LoaderCallbacks<DashboardData> {

    /**
     * True when the shown period is the last year, which then ends at policyEnd; passed on to the
     * card builder.
     */
    private Boolean isLastPeriod;

    /**
     * Whole range requested from the loaders; set once in onCreate.
     */
    private Date policyStart;
    private Date policyEnd;
    /**
     * Range of the year now shown; updateCards recomputes it on each redraw.
     */
    private Date periodStart;
    private Date periodEnd;
    private ListView listView;
    private View progressView;
    /**
     * Badges keyed by date from the current loader; filterBadges narrows them to the shown period
     * before the cards are built.
     */
    private HashMap<Date, Badge> currentBadges;
    /**
     * From the previous loader; findBadgeForYear takes at most one entry from it as the shown
     * year's badge.
     */
    private HashMap<Date, Badge> previousBadges;
    /**
     * The two ids must differ, because onCreateLoader picks the BadgeLoader variant by id and
     * onLoadFinished routes each result by comparing against them.
     */
    private int previousLoaderId = 0;
    private int currentLoaderId = 1;
    /**
     * Intent extras, copied into each loader request bundle.
     */
    private Bundle extras;
    private String vehicleId;
    /**
     * Passive swipe listener made in onCreate; it is also handed to the card builder.
     */
    private View.OnTouchListener touchListener;


    private TextView previousYearView;
    private TextView currentYearView;
    private TextView nextYearView;
    /**
     * Number of policy years from policyStart to policyEnd, counted in months and rounded up.
     */
    int yearCount;
    /**
     * Zero-based index of the shown year; showNextYear and showPreviousYear only move it within 0
     * to yearCount minus one.
     */
    int yearOffset;
    private LinearLayout container;

    Automobiles.Vehicle vehicle;

    /**
     * Detects horizontal flings and turns them into year changes.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * This is onDown's return value. True makes a touch listener that returns this detector's
         * result claim the gesture so it gets the later events; false leaves the touch to the
         * view's own handling.
         */
        private boolean consumeDown = false;

        public void setConsumeDown(boolean consume) {
            consumeDown = consume;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.d("Gestures", "onDown: " + motionEvent.toString());
            return consumeDown;
        }

        /**
         * Rejects movement within touch slop on both axes, movement more vertical than horizontal,
         * and horizontal speed outside the system fling limits. This keeps taps and list scrolling
         * from counting as year swipes.
         */
        private boolean isFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            ViewConfiguration configuration = ViewConfiguration.get(MedalsYearlyActivity.this);
            if (Math.abs(event1.getX() - event2.getX()) < configuration.getScaledTouchSlop() && Math.abs(event1.getY() - event2.getY()) < configuration.getScaledTouchSlop()) {
                Log.d("Gestures", "Sloppy touch event");
                return false;
            }
            if (Math.abs(event1.getY() - event2.getY()) > Math.abs(event1.getX() - event2.getX())) {
                Log.d("Gestures", "Possible vertical scroll");
                return false;
            }
            if (Math.abs(velocityX) < configuration.getScaledMinimumFlingVelocity() || Math.abs(velocityX) > configuration.getScaledMaximumFlingVelocity()) {
                Log.d("Gestures", "Fling velocity too low or too high: " + velocityX);
                return false;
            }
            Log.d("Gestures", "Fling gesture detected!");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float
                velocityX, float velocityY) {

            // Guards against a missing first event.
            if (event1 == null || event2 == null) return false;
            Log.d("Gestures", String.format("onFling: (%f,%f) -> (%f,%f)", event1.getX(), event1.getY(), event2.getX(), event2.getY()));
            Log.d("Gestures", String.format("onFling: vX = %f, vY = %f", velocityX, velocityY));

            if (isFling(event1, event2, velocityX, velocityY)) {
                // A positive velocity means the finger moved right, which shows the earlier year.
                if (velocityX > 0) {
                    showPreviousYear();
                } else {
                    showNextYear();
                }
            }
            // Returns true even when the fling is rejected.
            return true;
        }
    }

    /**
     * Matches by calendar year only. HashMap iteration order is unspecified, so if several entries
     * share that year any one of them may be returned. Returns null when nothing matches or the
     * map is null or empty.
     */
    private Badge findBadgeForYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (previousBadges != null) {
            Set<Date> dates = previousBadges.keySet();
            if (!dates.isEmpty()) {
                for (Date d : dates) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    if (c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                        return previousBadges.get(d);
                    }
                }
            }
        }
        return null;
    }

    private void showNextYear() {
        // Does nothing on the last year.
        if (yearOffset + 1 < yearCount) {
            yearOffset++;
            // updateCards must run before updateYearLabels, because the labels read the new
            // periodStart.
            updateCards();
            updateYearLabels();
            bindNavigationClicks();
        }
    }

    private void showPreviousYear() {
        // Does nothing on the first year.
        if (yearOffset > 0) {
            yearOffset--;
            updateCards();
            updateYearLabels();
            bindNavigationClicks();
        }
    }

    private void startCurrentLoader() {
        // A started loader with the same id is abandoned before a new request for that id is
        // queued.
        Loader f = getSupportLoaderManager().getLoader(currentLoaderId);
        if (f != null && f.isStarted()) {
            f.abandon();
        }

        final Bundle data = new Bundle();
        // Copies the extras, so the request bundle is separate from the intent's bundle.
        data.putAll(extras);
        LogonAwareLoaderCallbacks listener = LogonAwareLoaderCallbacks.LogonAwareLoaderFactory.forActivity(this, this);
        // The loader id travels in the request as a string.
        RequestData requestData = new RequestData(listener, String.valueOf(currentLoaderId), null, data);
        QueuedRequest queuedRequest = new QueuedRequest(this,
                getSupportLoaderManager(), RequestType.Loader, requestData);
        Network.RequestManager.enqueue(queuedRequest);
    }

    /**
     * Example: periodStart 15 Apr 2022 gives "2022/2023", with neighbours "2023/2024" and
     * "2021/2022"; a January start shows plain years such as "2022".
     */
    private void updateYearLabels() {
        Calendar calendarTwoYears = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(periodStart);
        calendarTwoYears.setTime(periodStart);
        if (calendar.get(Calendar.MONTH) == 0) { // January
            currentYearView.setText(Integer.toString(calendarTwoYears.get(Calendar.YEAR)));
        } else {
            currentYearView.setText(calendarTwoYears.get(Calendar.YEAR) + "/" + (calendarTwoYears.get(Calendar.YEAR) + 1));
        }

        // Blank on the last year or when there is only one year.
        if (yearCount == 1 || (yearOffset + 1 >= yearCount)) {
            nextYearView.setText("");
        } else {
            if (calendar.get(Calendar.MONTH) == 0) {
                nextYearView.setText(Integer.toString(calendarTwoYears.get(Calendar.YEAR) + 1));
            } else {
                nextYearView.setText((calendarTwoYears.get(Calendar.YEAR) + 1) + "/" + (calendarTwoYears.get(Calendar.YEAR) + 2));
            }
        }

        // Blank on the first year.
        if (yearCount == 1 || yearOffset <= 0) {
            previousYearView.setText("");
        } else {
            if (calendar.get(Calendar.MONTH) == 0) {
                previousYearView.setText(Integer.toString(calendarTwoYears.get(Calendar.YEAR) - 1));
            } else {
                previousYearView.setText((calendarTwoYears.get(Calendar.YEAR) - 1) + "/" + calendarTwoYears.get(Calendar.YEAR));
            }
        }
    }

    /**
     * Sets periodStart, periodEnd and isLastPeriod for yearOffset. A single year uses the whole
     * policy range, and the last year ends at policyEnd. Any other year ends in the month before
     * the start month, one year on, keeping the start day, or that month's last day if it is shorter.
     * Example: start 15 Apr 2022 at offset 0
     * gives 15 Apr 2022 to 15 Mar 2023, and start 10 Jan 2022 gives 10 Jan to 10 Dec 2022.
     */
    private void updateCards() {
        // A single year covers the whole policy range.
        if (yearCount == 1) {
            periodStart = policyStart;
            periodEnd = policyEnd;
            isLastPeriod = true;
        } else {
            Calendar calendarTwoYears = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendarTwoYears.setTime(policyStart);
            calendar.setTime(policyStart);
            // Moves the start into the shown year and keeps the policy start's month and day.
            if (yearOffset != 0)
                calendar.add(Calendar.YEAR, yearOffset);
            // The last year ends at policyEnd instead of at a computed date.
            if (yearCount == yearOffset + 1) { // Last Year
                periodStart = calendar.getTime();
                periodEnd = policyEnd;
                isLastPeriod = true;
            } else {
                // the period ends in the month before the policy start month, one year later
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(calendar.getTime());
                // The day is set to 1 before the month changes, so a late day such as 31 cannot
                // roll the lenient Calendar into the following month.
                calendar1.set(Calendar.DAY_OF_MONTH, 1);
                // A January start ends in December of the same year; any other start ends in the
                // month before it, in the next year.
                if (calendarTwoYears.get(Calendar.MONTH) == 0) {
                    calendar1.set(Calendar.MONTH, 11);
                } else {
                    calendar1.set(Calendar.MONTH, calendarTwoYears.get(Calendar.MONTH) - 1);
                    calendar1.add(Calendar.YEAR, 1);
                }
                // Restores the start day, clamped to the end month's length; e.g. a start of 31
                // May ends on 30 Apr.
                calendar1.set(Calendar.DAY_OF_MONTH, Math.min(calendar.get(Calendar.DAY_OF_MONTH), calendar1.getActualMaximum(Calendar.DAY_OF_MONTH)));
                periodStart = calendar.getTime();
                periodEnd = calendar1.getTime();
                isLastPeriod = false;
            }
        }

        // Year badge taken from previousBadges for the year periodStart falls in.
        Badge badge = findBadgeForYear(periodStart);
        // Only the current badges inside the period reach the builder.
        List<AwardItems.BadgeRow> rows = BadgeCardBuilder.buildYearCards(this.getApplicationContext(), this, filterBadges(periodStart, periodEnd), this.periodStart, this.periodEnd, isLastPeriod, badge, touchListener);
        // Each redraw replaces the old adapter with a new one.
        listView.setAdapter(new AwardItems(this.getApplicationContext(), rows));
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }


    /**
     * Runs on every redraw, and each call replaces the listeners set before.
     */
    private void bindNavigationClicks() {
        // Tapping the current year does nothing.
        this.currentYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        this.previousYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousYear();
            }
        });

        this.nextYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextYear();
            }
        });
    }

    /**
     * Keeps current badges in start's year from start's month on, and those in end's year up to
     * end's month; the day of month is ignored. Example: 15 Apr 2022 to 15 Mar 2023 keeps Apr to
     * Dec 2022 and Jan to Mar 2023. Returns an empty map when currentBadges is null or empty.
     */
    private HashMap<Date, Badge> filterBadges(Date start, Date end) {
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarStart.setTime(start);
        calendarEnd.setTime(end);
        final HashMap<Date, Badge> filteredBadges = new HashMap<>();

        if (currentBadges != null) {
            Set<Date> badgeDateSet = currentBadges.keySet();
            if (!badgeDateSet.isEmpty()) {
                for (Date d : currentBadges.keySet()) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    if ((c.get(Calendar.MONTH) >= calendarStart.get(Calendar.MONTH) && c.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR)) ||
                                    (c.get(Calendar.MONTH) <= calendarEnd.get(Calendar.MONTH) && c.get(Calendar.YEAR) == calendarEnd.get(Calendar.YEAR))) {
                        filteredBadges.put(d, currentBadges.get(d));
                    }
                }
            }
        }

        return filteredBadges;
    }

    /**
     * Called when a loader is created; the views change only when the progress view exists.
     */
    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
    }

    private void startPreviousLoader() {
        Loader f = getSupportLoaderManager().getLoader(previousLoaderId);
        if (f != null && f.isStarted()) {
            f.abandon();
        }

        final Bundle data = new Bundle();
        data.putAll(extras);
        LogonAwareLoaderCallbacks callbacks = LogonAwareLoaderCallbacks.LogonAwareLoaderFactory.forActivity(this, this);
        RequestData requestData = new RequestData(callbacks, String.valueOf(previousLoaderId), null, data);
        QueuedRequest queuedRequest = new QueuedRequest(this, getSupportLoaderManager(), RequestType.Loader, requestData);
        Network.RequestManager.enqueue(queuedRequest);
    }

    /**
     * Runs only on the current loader's result, so the progress view stays up while the previous
     * loader runs.
     */
    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(Loader<DashboardData> loader, DashboardData data) {
        // A null result changes nothing.
        if (data != null) {
            if (loader.getId() == currentLoaderId) {
                currentBadges = data.getBadgesByDate(0);
                hideProgress();
                updateCards();
                updateYearLabels();
                bindNavigationClicks();
            } else if (loader.getId() == previousLoaderId) {
                // The previous result only stores badges and starts the current loader, so the two
                // loads run one after the other.
                this.previousBadges = data.getBadgesByDate(0);
                startCurrentLoader();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<DashboardData> arg0) {
    }

    @Override
    public Loader<DashboardData> onCreateLoader(int loaderId, Bundle bundle) {
        showProgress();
        // Both variants cover policyStart to policyEnd and differ only in the fifth argument, 0 or
        // 1.
        if (loaderId == previousLoaderId) {
            return new BadgeLoader(this.getApplicationContext(), vehicleId, policyStart.getTime(), policyEnd.getTime(), 0, true);
        } else {
            return new BadgeLoader(this.getApplicationContext(), vehicleId, policyStart.getTime(), policyEnd.getTime(), 1, true);
        }
    }

    @Override
    public void onMonthSelected(Calendar selectedDashboardCal) {
        // Passes the vehicle and the chosen month's calendar to the monthly screen under the keys
        // shown.
        Intent dashboardIntent = new Intent(this.getBaseContext(), MedalsMonthlyActivity.class);
        dashboardIntent.putExtra("parameter Vehicle", (Parcelable) vehicle);
        dashboardIntent.putExtra("parameter Dashboard Data", selectedDashboardCal);
        startActivity(dashboardIntent);
    }


    /**
     * Opens the medals of the vehicle for the policy year that holds today, with the extras
     * onCreate reads. A policy year starts in the enrolment month, so before that month it began
     * the calendar year before.
     */
    public static Intent createIntent(Context context, Automobiles.Vehicle vehicle) {
        Calendar now = Calendar.getInstance();
        Calendar enrolled = Calendar.getInstance();
        // Without a vehicle the enrolment counts as now, so the start year is the current year.
        enrolled.setTimeInMillis(vehicle != null ? vehicle.getEnrollmentDate() : now.getTimeInMillis());
        // Example: with now in May 2023, enrolment in September gives 2022 and enrolment in March
        // gives 2023.
        int startYear = now.get(Calendar.YEAR) - (now.get(Calendar.MONTH) < enrolled.get(Calendar.MONTH) ? 1 : 0);
        return new Intent(context, MedalsYearlyActivity.class)
                .putExtra("parameter Vehicle", (Parcelable) vehicle)
                .putExtra("current date", now.getTime())
                .putExtra("current starting policy year", startYear);
    }

    /**
     * Method: onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call super method
        super.onCreate(savedInstanceState);

        // Set Content View
        setContentView(LayoutIds.activity_medal_year);

        previousYearView = (TextView) findViewById(ViewIds.medal_previous_year);
        currentYearView = (TextView) findViewById(ViewIds.medal_current_year);
        nextYearView = (TextView) findViewById(ViewIds.medal_next_year);

        listView = (ListView) findViewById(ViewIds.gridview);
        progressView = findViewById(ViewIds.dashboard_pb);
        container = (LinearLayout) findViewById(ViewIds.activity_year_container);

        LinearLayout year_layout = (LinearLayout) findViewById(ViewIds.activity_year_layout);
        // Both detectors use the same listener class; the passive one returns false from onDown
        // and the consuming one returns true.
        final SwipeGestureListener gestureListenerPassive = new SwipeGestureListener();
        gestureListenerPassive.setConsumeDown(false);
        final SwipeGestureListener gestureListenerConsumer = new SwipeGestureListener();
        gestureListenerConsumer.setConsumeDown(true);
        final GestureDetectorCompat passiveDetector = new GestureDetectorCompat(this, gestureListenerPassive);
        final GestureDetectorCompat consumerDetector = new GestureDetectorCompat(this, gestureListenerConsumer);

        // Set on the year labels, the list and the cards; returning false on the down event leaves
        // taps and scrolling to those views.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                boolean isFling = passiveDetector.onTouchEvent(event);
                return isFling;
            }
        };

        // The year layout takes the whole gesture, so swipes on its empty space reach the
        // detector.
        year_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                boolean isFling = consumerDetector.onTouchEvent(event);
                return isFling;
            }
        });

        previousYearView.setOnTouchListener(touchListener);
        currentYearView.setOnTouchListener(touchListener);
        nextYearView.setOnTouchListener(touchListener);
        listView.setOnTouchListener(touchListener);

        // Create Vehicle object from incoming intent data
        extras = getIntent().getExtras();
        // Assumes the extras exist, as createIntent provides them.
        vehicle = extras.getParcelable("parameter Vehicle");
        Date currentDate = (Date) extras.get("current date");
        // Bundle.getInt returns 0 when the key is missing.
        Integer Startyear = extras.getInt("current starting policy year");

        // If vehicle clicked not null
        if (vehicle != null) {
            vehicleId = vehicle.getVehicleId();
            // The start can be a year before the current anniversary, so two years can be browsed.
            policyStart = BadgeCardBuilder.computePolicyYearStart(new Date(vehicle.getEnrollmentDate()), currentDate);
            // The end is measured against the present moment, not against currentDate.
            policyEnd = BadgeCardBuilder.endOfPolicyYear(policyStart);

            Calendar calendarTwoYears = Calendar.getInstance();
            calendarTwoYears.setTime(policyStart);

            Calendar calendarLastYear = Calendar.getInstance();
            calendarLastYear.setTime(policyEnd);
            // number of months covered, rounded up to whole years
            int diffYears = (calendarLastYear.get(Calendar.YEAR) - calendarTwoYears.get(Calendar.YEAR)) * 12 + calendarLastYear.get(Calendar.MONTH) - calendarTwoYears.get(Calendar.MONTH) + 1;
            this.yearCount = diffYears / 12 + (diffYears % 12 > 0 ? 1 : 0);

            // Example: start year 2023 with a policy start in 2022 gives offset 1, the second
            // year.
            this.yearOffset = Startyear - calendarTwoYears.get(Calendar.YEAR);
            // The previous loader runs first, and its result starts the current one.
            startPreviousLoader();
        }
    }

    @Override
    protected String getScreenName() {
        return "YearlyMedals";
    }
}
