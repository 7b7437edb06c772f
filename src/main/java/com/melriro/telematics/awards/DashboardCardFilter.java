package com.melriro.telematics.awards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.DashboardData;
import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.data.releaseNotes.ReleaseNotes;
import com.melriro.telematics.data.CardItem;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.filter.CardFilter;
import com.melriro.telematics.utils.DateUtils2;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Filter {@link CardItem}s for display.
 */
public class DashboardCardFilter extends CardFilter {
    /**
     * Maps each visibility check to the card it governs, and a card is dropped when its check's
     * get() returns false. Map order is not fixed, so the checks must stay independent of each
     * other.
     */
    private final Map<Supplier<Boolean>, CardItem.CardId> cardVisibility;

    private DashboardData badgeData;
    private boolean enabled;
    private ReleaseNotes releaseNote;
    private LeaderboardData<?> leaderboard;

    /**
     * Create a new DashboardCardFilter that can exclude the provided cards under
     * the provided conditions.
     * @param context the context
     */
    public DashboardCardFilter(Context context) {
        super(context);
        setEnabled(true);

        cardVisibility = new HashMap<>();
        // The date is taken on each filter pass, not once at construction.
        cardVisibility.put(
                () -> isLeaderboardCardVisible(new Date()),
                CardItem.CardId.LEADERBOARD_CARD_ID);
        cardVisibility.put(this::isVersionCardVisible, CardItem.CardId.VERSION_CARD_ID);
        cardVisibility.put(this::isReleaseCardVisible, CardItem.CardId.RELEASE_CARD_ID);
        cardVisibility.put(this::isLeaderboardDue, CardItem.CardId.TOP_10_CARD_ID);
        cardVisibility.put(this::isHopeCardVisible, CardItem.CardId.HOPE_CARD_ID);
        cardVisibility.put(this::isRateCardVisible, CardItem.CardId.RATE_CARD_ID);
    }

    /**
     * The top-ten card shows only on the first day of the month, and only while online, in the top
     * ten and enabled in AppConfig.
     */
    private boolean isLeaderboardDue() {
        return leaderboard != null
                && leaderboard.isInTop()
                && !ConnectionUtils.isOffline(getContext())
                && AppConfig.getInstance(getContext()).isTop10CardEnabled()
                && new GregorianCalendar().get(Calendar.DAY_OF_MONTH) == 1;
    }

    /**
     * Only on platform versions below M.
     */
    private boolean isVersionCardVisible() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && AppConfig.getInstance(getContext()).isVersionCardEnabled();
    }

    /**
     * Shown only once a remind-later time has been stored and reached. -2 stands for no stored
     * time and keeps the card hidden. A missing primary badge or a score below the configured
     * minimum also keeps it hidden.
     */
    private boolean isRateCardVisible() {
        // if the Rate Card is disabled then don't show it
        if (!enabled) {
            return false;
        }

        // if the Rate Card in AppConfig is turned off then don't show it
        if (!AppConfig.getInstance(getContext()).isRateCardEnabled()) {
            return false;
        }

        // if the dashboard data does not exist
        if (badgeData == null) {
            // then don't show the Rate Card
            return false;
        }

        // only when the badge score reaches the configured minimum
        Badge badge = badgeData.getPrimaryBadge();

        if (badge != null && badge.getScore() >= AppConfig.getInstance(getContext()).getRateCardMinimumScore()) {
            // compare the stored remind-later time with the current time
            Calendar now = Calendar.getInstance();
            long until;
            // fetch the remind-later time from Shared Preferences (-2 when not set)
            until = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getLong(AppConfig.getInstance(getContext()).getRemindLaterPreferenceKey(), -2);

            if (until != -2 && now.getTimeInMillis() >= until) {
                // current time past the timeout time, so the card is to be displayed again
                return true;
            }
        }

        // otherwise, no, don't show the Rate Card
        return false;
    }

    /**
     * Shown only for a release note whose version is above the installed versionCode and for which
     * StringUtils.isBlank on the description returns false. If the package lookup fails, the card stays hidden.
     */
    private boolean isReleaseCardVisible() {
        if (releaseNote == null) {
            return false;
        }

        // show the release card if a newer version with release notes exists
        int versionCode;
        try {
            versionCode = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DashboardCardFilter", "failed to determine app version", e);
            return false;
        }
        int newVersionCode = releaseNote.getVersion();
        String releaseNotesText = releaseNote.getDescription();
        return (newVersionCode > versionCode) && !StringUtils.isBlank(releaseNotesText);
    }

    /**
     * Exclude cards from the collection according to the
     * conditions in {@link #cardVisibility}.
     * @param cardItems a collection
     * @return a List containing the remaining CardItems
     */
    @Override
    public List<CardItem> filter(Collection<CardItem> cardItems) {
        // Each check runs once per call, on the list super.filter returns. At most one card per id
        // is removed per pass.
        List<CardItem> cards = super.filter(cardItems);

        // remove the cards that don't qualify to be displayed
        for (Map.Entry<Supplier<Boolean>, CardItem.CardId> entry : cardVisibility.entrySet()) {
            if (!entry.getKey().get()) {
                CardItem excludeCard = CollectionUtils.find(
                        cards, t -> t.getCardID() == entry.getValue());
                if (excludeCard != null) {
                    cards.remove(excludeCard);
                }
            }
        }

        return cards;
    }

    /**
     * Set the DashboardData to filter on.
     * @param badgeData the DashboardData (may be null)
     */
    void setBadgeData(DashboardData badgeData) {
        this.badgeData = badgeData;
    }

    /**
     * Set the LeaderboardData to filter on.
     * @param leaderboard the LeaderboardData (may be null)
     */
    void setLeaderboard(LeaderboardData<?> leaderboard) {
        this.leaderboard = leaderboard;
    }

    /**
     * Set the ReleaseNote to filter on.
     * @param releaseNote the ReleaseNote (may be null)
     */
    void setReleaseNote(ReleaseNotes releaseNote) {
        this.releaseNote = releaseNote;
    }

    /**
     * Returns true if the hope card is enabled and the secondary badge's
     * current value does not exceed its target value.
     *
     * @return true if the hope card should be visible, false otherwise
     */
    boolean isHopeCardVisible() {
        if (!AppConfig.getInstance(getContext()).isHopeCardEnabled()) {
            return false;
        }

        if (badgeData == null || badgeData.getSecondaryBadge() == null) {
            return false;
        }

        Badge badge = badgeData.getSecondaryBadge();

        // Equal values still count as visible.
        return badge != null &&
                (badge.getCurrentValue() <= badge.getTargetValue());
    }

    /**
     *
     * @param date the Date to compare the preference value with
     * @return true if the leaderboard card should be shown, false otherwise
     */
    boolean isLeaderboardCardVisible(Date date) {

        // Missing preferences default to true for the show flag and 0 for the first login time.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // shown only within the first 7 days after the first login
        return (leaderboard != null && !leaderboard.isOptedIn()) &&
                AppConfig.getInstance(getContext()).isLeaderboardCardEnabled() &&
                prefs.getBoolean("needToShowLeaderboardCard", true) &&
                (DateUtils2.daysBetween(date, new Date(prefs.getLong("firstLoginTime", 0))) < 7);
    }

    /**
     *  Set the enabled state of this filter.
     *  @param enabled true to enable the filter
     */
    void setEnabled(boolean enabled) {
        // Only isRateCardVisible reads this, and the constructor sets it to true.
        this.enabled = enabled;
    }
}
