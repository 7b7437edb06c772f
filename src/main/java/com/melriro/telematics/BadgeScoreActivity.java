/*
 * Shows one day's trips with a badge or score card, in a mode picked by the badges-enabled config.
 * With badges on, the day comes from startWithBadge (a badge and a timestamp) or from startForDay
 * (a date and a badge configuration). With badges off, startWithScores passes a Scores object
 * whose date sets both the title and the loader. onCreate copies the extras into fields before
 * initLoader, because onCreateLoader builds the BadgeScoreLoader from those fields. onLoadFinished
 * then gives the trips to the TripsFragment and a BadgeEntry to the shared adapter, or shows an
 * error.
 */
package com.melriro.telematics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.data.BadgeScoreLoader;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.data.timeline.TimelineBadgeAdapter;
import com.melriro.telematics.utils.ServiceException;

import java.util.Date;

/**
 * Activity to display single Badge or Scores details
 */
public class BadgeScoreActivity extends ImsFragmentActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<BadgeScoreLoader.LoadResult>

{
private TripsFragment tripsFragment;
private View progressBar;
private String vehicleId;
private boolean badgesEnabled;
/**
 * True only when started with a badge; in badge mode it decides which loader constructor is used.
 */
private boolean incomingScoreData = false;
private TimelineBadgeAdapter badgeAdapter;
private Badge badge;
/**
 * In score mode this comes from the intent. In badge mode it is replaced by the loaded scores and
 * later passed to the peer comparison.
 */
private Scores scores;
private int[] badgeConfiguration;
/**
 * Milliseconds of the shown day; 0 means no day was given, and the title then becomes the
 * dashboard string.
 */
private long dayTimestamp;

/**
 * This may be called off the main thread, so the UI work is posted to it. A network error gets its
 * own message, and every other type gets the generic one.
 */
private void showError(final ServiceException.ErrorType errorType)
{
    runOnUiThread(new Runnable()
    {
        @Override
        public void run()
        {
            final View frame = findViewById(IdResources.dashboard_stub_no_data);
            if (frame != null)
                frame.setVisibility(View.VISIBLE);

            if (errorType == ServiceException.ErrorType.NO_INTERNET_CONNECTION)
                Toast.makeText(getBaseContext(), getString(StringResources.error_network), Toast.LENGTH_LONG)
                        .show();
            else
                Toast.makeText(getBaseContext(), getString(StringResources.error_occurred), Toast.LENGTH_LONG)
                        .show();
            progressBar.setVisibility(View.GONE);
        }
    });
}

/**
 * With a null badge, incomingScoreData is not set and reads as false. onCreate then looks for the
 * absent "day" extra, so dayTimestamp stays 0, the title is the dashboard string and timeInMillis
 * is ignored.
 */
public static void startWithBadge(Context context, Badge badge, String vehID, long timeInMillis)
{
    Intent intent = new Intent(context, BadgeScoreActivity.class);
    if (badge != null)
    {
        intent.putExtra("badge", badge);
        intent.putExtra("incomingScoreData", true);
        intent.putExtra("badgeConfiguration", badge.configuration);
    }
    intent.putExtra("vehicleID", vehID);
    intent.putExtra("timestamp", timeInMillis);
    context.startActivity(intent);
}

public static void startWithScores(Context context, String vehicleId, Scores sd)
{
    Intent intent = new Intent(context, BadgeScoreActivity.class);
    intent.putExtra("vehicleID", vehicleId);
    intent.putExtra("scores", sd);
    context.startActivity(intent);
}

/**
 * A null date leaves dayTimestamp at 0, with the same dashboard title as above.
 */
public static void startForDay(Context context, Date date, String vehicleId, int[] badgeConfiguration)
{
    Intent intent = new Intent(context, BadgeScoreActivity.class);
    intent.putExtra("day", date);
    intent.putExtra("vehicleID", vehicleId);
    intent.putExtra("incomingScoreData", false);
    intent.putExtra("badgeConfiguration", badgeConfiguration);
    context.startActivity(intent);
}

@Override
public void onLoadFinished(Loader<BadgeScoreLoader.LoadResult> loader, BadgeScoreLoader.LoadResult data)
{
    progressBar.setVisibility(View.GONE);
    ServiceException.ErrorType errorType = ((BadgeScoreLoader) loader).getErrorType();

    // Success needs trips, scores as well when badges are on, and an error type of NA. Any other
    // case goes to showError, even if some data arrived.
    if (data != null && data.trips != null && (!badgesEnabled || data.scores != null) && errorType == ServiceException.ErrorType.NA)
    {
        tripsFragment.setTrips(data.trips);
        if (badgesEnabled)
        {
            // kept for the peer comparison
            scores = data.scores;
            // Badge mode dates the entry by the requested day. Score mode reuses the intent's
            // scores and their own date.
            badgeAdapter.setBadgeEntry(new TimelineBadgeAdapter.BadgeEntry(data.scores, new Date(dayTimestamp)),
                false);
        }
        else
            badgeAdapter.setBadgeEntry(new TimelineBadgeAdapter.BadgeEntry(scores,
                    new Date(scores.getDate())), false);

    }
    else
        showError(errorType);
}

@Override
public void onLoaderReset(Loader<BadgeScoreLoader.LoadResult> loader)
{
}

@Override
public Loader<BadgeScoreLoader.LoadResult> onCreateLoader(int id, Bundle args)
{
    // Badge mode picks the constructor by how the activity was started: a badge object, or a badge
    // configuration for a plain day.
    if (badgesEnabled)
    {
        if (incomingScoreData)
            return new BadgeScoreLoader(
                    this, vehicleId, dayTimestamp, badge);
        else
            //dayBadge
            return new BadgeScoreLoader(
                    this, vehicleId, dayTimestamp, badgeConfiguration);
    }

    // Score mode loads only by the date of the Scores passed in the intent.
    return new BadgeScoreLoader(
            this, vehicleId, scores.getDate());
}

@Override
public void onClick(View v)
{
    // A tap on the day's card opens the peer comparison of its scores, only when badges are
    // enabled.
    if (badgesEnabled)
        startActivity(new Intent(this, PeerComparisonActivity.class).putExtra(PeerComparisonActivity.EXTRA_SCORES, scores));
}

@Override
public void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(LayoutResources.activity_badge_score);

    Intent arguments = getIntent();
    // With no intent the screen stays empty, because no loader or fragment is set up.
    if (arguments == null)
        return;
    progressBar = findViewById(IdResources.progress_bar);
    progressBar.setVisibility(View.VISIBLE);

    //loader is initiated according to base type
    vehicleId = arguments.getStringExtra("vehicleID");
    badgesEnabled = AppConfig.getInstance(this).isBadgesEnabled();

    if (badgesEnabled)
    {
        incomingScoreData = arguments.getBooleanExtra("incomingScoreData", false);
        if (!incomingScoreData)
        {
            //initialized with a day, use to init badge loader
            Date day = (Date) arguments.getSerializableExtra("day");
            if (day != null)
                dayTimestamp = day.getTime();
            badgeConfiguration = arguments.getIntArrayExtra("badgeConfiguration");
        }
        else
        {
            badge = arguments.getParcelableExtra("badge");
            dayTimestamp = arguments.getLongExtra("timestamp", 0);
        }

        if (dayTimestamp == 0)
            setTitle(getString(StringResources.dashboard));
        else
            setTitle(DateUtils.formatDateTime(getBaseContext(),
                    dayTimestamp, DateUtils.FORMAT_SHOW_YEAR));

    }
    else
    {
        scores = arguments.getParcelableExtra("scores");
        // Without scores, onCreate returns before the loader starts, since the loader needs their
        // date.
        if (scores == null)
            return;
        setTitle(DateUtils.formatDateTime(getBaseContext(),
                scores.getDate(), DateUtils.FORMAT_SHOW_YEAR));

    }

    //init trips fragment, load data
    getSupportLoaderManager().initLoader(0, null, this);
    // The "TAG" lookup reuses the fragment the system restored after recreation. The adapter is
    // still created new each time and attached to that fragment.
    tripsFragment = (TripsFragment) getSupportFragmentManager().findFragmentByTag("TAG");
    boolean restored = tripsFragment != null;
    if (!restored)
        tripsFragment = new TripsFragment();
    badgeAdapter = new TimelineBadgeAdapter(this);
    badgeAdapter.setOnBadgeClickListener(this);
    tripsFragment.setBadgeAdapter(badgeAdapter);
    if (!restored)
    {
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.add(IdResources.badge_score_frag_trips, tripsFragment, "TAG");
        commitTransaction(transaction);
    }
}

/* Action Bar */
@Override
public boolean onOptionsItemSelected(MenuItem item)
{
    switch (item.getItemId())
    {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
}

@Override
protected String getScreenName()
{
    // This depends on badgesEnabled, which is set in onCreate; before that it reads false and
    // gives "DayScore".
    return badgesEnabled ? "DayBadge" : "DayScore";
}
}
