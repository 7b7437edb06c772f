/*
 * Lists one vehicle's medals for one calendar month. onCreate builds the list and progress views
 * in code and works out the month's first and last millisecond from the passed Calendar. When a
 * vehicle was given, it queues a loader request. onLoadFinished then fills two parallel lists,
 * dates and badges, sorted by date and limited to the month, and sets a fresh adapter over them. A
 * row tap opens the award found at the same index in both lists.
 */
package com.melriro.telematics.awards;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.BadgeScoreActivity;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.BadgeLoader;
import com.melriro.telematics.data.DashboardData;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.network.LogonAwareLoaderCallbacks;
import com.melriro.telematics.network.Network;
import com.melriro.telematics.network.QueuedRequest;
import com.melriro.telematics.network.RequestData;
import com.melriro.telematics.network.RequestType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The medals of one month for one vehicle, one row per award in date order (image, date, score).
 * Tapping a row opens that award's details. Started from the yearly medals screen with the
 * vehicle under {@link #EXTRA_VEHICLE} and any day of the month, as a Calendar, under
 * {@link #EXTRA_MONTH}.
 */
public class MedalsMonthlyActivity extends ImsFragmentActivity implements LoaderManager.LoaderCallbacks<DashboardData> {

    /**
     * The key strings are used as they stand; callers must put their extras under exactly these
     * keys.
     */
    public static final String EXTRA_VEHICLE = "parameter Vehicle";
    public static final String EXTRA_MONTH = "parameter Dashboard Data";

    private static final int LOADER_ID = 0;

    private Automobiles.Vehicle vehicle;
    private Date monthStart;
    private Date monthEnd;
    private ListView listView;
    private ProgressBar progressView;
    /**
     * dates and badges are kept index-aligned: entry i of one belongs to entry i of the other,
     * which both the click handler and the adapter rely on.
     */
    private final List<Date> dates = new ArrayList<>();
    private final List<Badge> badges = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        listView = new ListView(this);
        progressView = new ProgressBar(this);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        vehicle = extras != null ? extras.getParcelable(EXTRA_VEHICLE) : null;
        Calendar month = extras != null ? (Calendar) extras.getSerializable(EXTRA_MONTH) : null;
        // Without a Calendar extra, the current month is shown.
        if (month == null) {
            month = Calendar.getInstance();
        }
        monthStart = startOfMonth(month);
        monthEnd = endOfMonth(month);
        setTitle(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(monthStart));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both lists, because the adapter is backed by the badges list
                // itself.
                BadgeScoreActivity.startWithBadge(MedalsMonthlyActivity.this, badges.get(position),
                        vehicle.getVehicleId(), dates.get(position).getTime());
            }
        });

        // Without a vehicle there is nothing to load.
        if (vehicle != null) {
            startLoader();
        } else {
            // With no vehicle, the list stays empty and the spinner is hidden rather than left
            // running.
            progressView.setVisibility(View.GONE);
        }
    }

    static Date startOfMonth(Calendar month) {
        // Works on a clone, so the caller's Calendar is left unchanged.
        Calendar cal = (Calendar) month.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The last millisecond of the month.
     */
    static Date endOfMonth(Calendar month) {
        // A calendar in the input's time zone keeps the month step and the one-millisecond step
        // back in that zone; any day of February in a leap year gives the 29th at 23:59:59.999.
        Calendar cal = Calendar.getInstance(month.getTimeZone());
        cal.setTime(startOfMonth(month));
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    /**
     * Goes through the shared request queue, like the yearly screen, so an expired session is
     * renewed before the badges load.
     */
    private void startLoader() {
        progressView.setVisibility(View.VISIBLE);
        Bundle data = new Bundle();
        LogonAwareLoaderCallbacks<DashboardData> callbacks = LogonAwareLoaderCallbacks.LogonAwareLoaderFactory.forActivity(this, this);
        // The loader id travels as the string "0", and the arguments are an empty Bundle, since
        // onCreateLoader reads the vehicle and month from fields.
        RequestData requestData = new RequestData(callbacks, String.valueOf(LOADER_ID), null, data);
        Network.RequestManager.enqueue(new QueuedRequest(this, getSupportLoaderManager(), RequestType.Loader, requestData));
    }

    /**
     * The month bounds go to the loader as epoch milliseconds.
     */
    @Override
    public Loader<DashboardData> onCreateLoader(int id, Bundle args) {
        // Mode 1, the month medals, as the yearly screen's current loader.
        return new BadgeLoader(getApplicationContext(), vehicle.getVehicleId(), monthStart.getTime(), monthEnd.getTime(), 1, true);
    }

    /**
     * Keeps the awards dated inside the month, in date order.
     */
    @Override
    public void onLoadFinished(Loader<DashboardData> loader, DashboardData data) {
        progressView.setVisibility(View.GONE);
        // Both lists are cleared first, so a repeated delivery replaces the rows rather than
        // appending to them.
        dates.clear();
        badges.clear();
        HashMap<Date, Badge> byDate = data != null ? data.getBadgesByDate(0) : null;
        if (byDate != null) {
            // A TreeSet over the keys gives ascending date order. The bounds are inclusive, so an
            // award at exactly monthStart or monthEnd is kept. Dates that map to a null badge are
            // skipped, so both lists stay aligned.
            for (Date date : new TreeSet<>(byDate.keySet())) {
                if (!date.before(monthStart) && !date.after(monthEnd) && byDate.get(date) != null) {
                    dates.add(date);
                    badges.add(byDate.get(date));
                }
            }
        }
        // A new adapter is set over the refilled lists even when nothing was found, which shows an
        // empty list.
        listView.setAdapter(new BadgeAdapter(this));
    }

    @Override
    public void onLoaderReset(Loader<DashboardData> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, which returns to whatever screen started this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "MonthlyMedals";
    }

    private class BadgeAdapter extends ArrayAdapter<Badge> {
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        BadgeAdapter(Context context) {
            super(context, 0, badges);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Sizes in dp are turned into pixels: at density 2.0, the 12dp padding is 24px and the
            // 48dp icon is 96px.
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            // Each call builds a fresh row and ignores convertView.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            Badge badge = getItem(position);
            ImageView image = new ImageView(context);
            // A badge count above 0 shows the medal, as in the yearly rows.
            if (badge.getCount() > 0) {
                image.setImageResource(DrawableResources.medal);
            }
            int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
            // The image keeps its 48dp slot even without a medal, so dates line up across rows.
            row.addView(image, new LinearLayout.LayoutParams(size, size));

            TextView date = new TextView(context);
            date.setText(dateFormat.format(dates.get(position)));
            date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            date.setPadding(padding, 0, padding, 0);
            // A zero width with weight 1 gives the date all the space that the score, sized to its
            // text, leaves.
            row.addView(date, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView score = new TextView(context);
            score.setText(String.valueOf(badge.getScore()));
            score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.addView(score, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
