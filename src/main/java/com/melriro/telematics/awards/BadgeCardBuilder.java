/*
 * Builds the ordered list of award rows for one policy period. buildYearCards stores its arguments
 * in static fields and calls buildCards. buildCards walks month by month from the start date
 * through the end month and looks up each month's badge and count by calendar month. It then
 * appends a year summary row, one month summary row per full group of four months in date order,
 * and one card holding every month's badge. The helpers read and replace shared static state, so
 * builds must not run at the same time. The public date helpers compute policy-year bounds from
 * calendar fields in the default time zone.
 */
package com.melriro.telematics.awards;

import android.content.Context;
import android.view.View;

import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class BadgeCardBuilder {

    /**
     * Each build makes a new list, so a list returned earlier is not changed by later builds.
     */
    private static List<AwardItems.BadgeRow> cards;
    private static Date startDate;
    private static Date endDate;
    private static Boolean isLastPeriod;
    private static Badge badge;
    private static HashMap<Date, Badge> badgesByDate;

    /**
     * Wraps every month's badge in one card, then clears the given map; the caller's map is
     * emptied too, since the same instance is passed.
     */
    private static void addMonthCard(Context ctx, HashMap<Date, Badge> sources, View.OnTouchListener touchListener) {
        YearCard mc = new YearCard(ctx, sources, isLastPeriod, badge, touchListener);
        cards.add(mc);
        sources.clear();
    }

    /**
     * Adds one summary row for the given months and clears the map, so buildCards can reuse it for
     * the next group of four; a null or empty map adds nothing.
     */
    private static void addMonthSummary(MonthSelectListener monthHandler,
                                        HashMap<Date, Integer> targets) {
        if (targets == null || targets.isEmpty()) {
            return;
        } else {
            YearAwardsAdapter ms = new YearAwardsAdapter(monthHandler, targets);
            cards.add(ms);
            targets.clear();
        }
    }

    /**
     * Calendar.add keeps the day of month but clamps it to the target month's length: 31 Jan plus
     * one month gives 28 Feb in a non-leap year, and adding one more from there gives 28 Mar.
     */
    private static Date addMonths(Date d, int monthsToAdd) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.MONTH, monthsToAdd);
        return cal.getTime();
    }


    /**
     * The summary is flagged complete only when allMonthsEarned holds for the stored badge map.
     */
    private static void addYearSummary(Context context, Badge badge) {
        YearSummaryCard ysc = new YearSummaryCard(context, badge, allMonthsEarned());
        cards.add(ysc);
    }

    private static void buildCards(Context ctx,
                                   MonthSelectListener monthSelectHandler,
                                   HashMap<Date, Badge> targetsByDate,
                                   View.OnTouchListener touchListener) {
        cards = new ArrayList<>();
        // Null when targetsByDate is null or empty, and then findCountOnDate yields -1 for every
        // month.
        final HashMap<Date, Integer> counts = countsByDate(targetsByDate);
        final HashMap<Date, Integer> sums = new HashMap<>(4);
        final HashMap<Date, Badge> mTracks = new HashMap<>(12);
        // Month keys in mTracks and sums are startDate plus whole months, so they carry
        // startDate's day and time, not the badge map's own dates.
        Date loopDate = startDate;

        // The end month is included, because a loop date later in the same month as endDate still
        // passes. Example: start 15 Apr 2022 and end 15 Mar 2023 give twelve months.
        while (loopDate.before(endDate) || DateUtils2.isSameMonth(loopDate, endDate)) {
            // Null when no badge falls in this month; it is stored anyway, so the month card still
            // gets a slot.
            Badge currentBadge = findBadgeOnDate(targetsByDate, loopDate);
            mTracks.put(loopDate, currentBadge);

            // -1 marks a month without a count.
            int currentCount = findCountOnDate(counts, loopDate);
            sums.put(loopDate, currentCount);

            loopDate = addMonths(loopDate, 1);
        }

        // Added first, so the year summary heads the list.
        addYearSummary(ctx, badge);
        // month summaries are added in groups of four, in date order
        Map<Date, Integer> ordCounts = new TreeMap<>(sums);
        // Reused for each group, because addMonthSummary empties it after each row.
        final HashMap<Date, Integer> tmpCounts = new HashMap<>(4);
        Iterator<Map.Entry<Date, Integer>> it = ordCounts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Date, Integer> mc = it.next();
            tmpCounts.put(mc.getKey(), mc.getValue());
            // A trailing group of fewer than four months reaches no addMonthSummary call; twelve
            // months give exactly three rows.
            if (tmpCounts.size() >= 4) {
                addMonthSummary(monthSelectHandler, tmpCounts);
            }
        }
        // Added last, after all the summaries.
        addMonthCard(ctx, mTracks, touchListener);
    }

    /**
     * Counts entries in the static badgesByDate, not the months walked by buildCards. It returns
     * false with fewer than twelve dated entries; otherwise it returns true only when every badge
     * has rank 0. Example: twelve entries with one at rank 2 give false.
     */
    private static Boolean allMonthsEarned() {
        if (badgesByDate.isEmpty() || badgesByDate.keySet().size() < 12) {
            return Boolean.FALSE;
        }
        int earnedCount = 0;
        for (Map.Entry<Date, Badge> b : badgesByDate.entrySet()) {
            if (b.getValue().getRank() == 0) {
                earnedCount++;
            }
        }
        if (earnedCount == badgesByDate.keySet().size()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Calendar.MONTH is zero-based, so 0 is January.
     */
    public static boolean isNotJanuary(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        if (cal.get(Calendar.MONTH) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Find the badge for the provided date from the provided collection.
     * @param badgeByDate the badges (may be null)
     * @param date the date (not null)
     * @return the badge or null if no badge matches the date
     */
    private static Badge findBadgeOnDate(HashMap<Date, Badge> badgeByDate, Date date) {
        // Dates are checked in ascending order, so when several entries fall in the matching month
        // the earliest one wins.
        Badge result = null;
        if (badgeByDate == null || badgeByDate.isEmpty()) {

        } else {
            for (Iterator<Date> it = sortedDates(badgeByDate); it.hasNext(); ) {
                Date d = it.next();
                if (DateUtils2.isSameMonth(d, date)) {
                    result = badgeByDate.get(d);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches by month the same way as findBadgeOnDate, but over the count map ordered by
     * YearAwardsAdapter.sortedDates; returns -1 for a null or empty map or when no month matches.
     */
    private static int findCountOnDate(HashMap<Date, Integer> values, Date date) {
        int result = -1;
        if (values == null || values.isEmpty()) {
        } else {
            for (Iterator<Date> it = YearAwardsAdapter.sortedDates(values); it.hasNext(); ) {
                Date d = it.next();
                if (DateUtils2.isSameMonth(d, date)) {
                    result = values.get(d);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Measures against the present moment, not a supplied date.
     */
    public static Date endOfPolicyYear(Date st) {
        return computePolicyEnd(st, Calendar.getInstance(TimeZone.getDefault()).getTime());
    }

    /**
     * The end is start plus 11 months, or plus 23 when start plus 11 months lies before current in
     * an earlier calendar month. Example: start 1 Mar 2022 and current 10 Apr 2023 give 1 Feb
     * 2023, which is before April, so the end is 1 Feb 2024. With current 15 Feb 2023 the months
     * match, and the end stays 1 Feb 2023.
     */
    public static Date computePolicyEnd(Date start, Date current) {
        Calendar startCal = Calendar.getInstance(TimeZone.getDefault());
        startCal.setTime(start);

        startCal.add(Calendar.MONTH, 11);
        Calendar currentCal = Calendar.getInstance(TimeZone.getDefault());
        currentCal.setTime(current);
        int monthIncr = 11;
        if (startCal.before(currentCal) && (startCal.get(Calendar.YEAR) < currentCal.get(Calendar.YEAR) || startCal.get(Calendar.MONTH) < currentCal.get(Calendar.MONTH))) {
            monthIncr = 23;
        }
        // Resets to start, so the chosen increment is applied once from the original date.
        startCal.setTime(start);
        startCal.add(Calendar.MONTH, monthIncr);
        return startCal.getTime();
    }

    /**
     * Stores every argument in the static fields before building, because the helpers read those
     * fields instead of taking parameters.
     */
    static List<AwardItems.BadgeRow> buildYearCards(Context ctx,
                                                    MonthSelectListener monthSelectHandler,
                                                    HashMap<Date, Badge> targetsByDate,
                                                    Date startDate,
                                                    Date endDate,
                                                    Boolean isLastPeriod,
                                                    Badge targetBadge,
                                                    View.OnTouchListener touchListener) {
        cards = null;

        BadgeCardBuilder.startDate = startDate;
        BadgeCardBuilder.endDate = endDate;
        BadgeCardBuilder.isLastPeriod = isLastPeriod;
        BadgeCardBuilder.badge = targetBadge;
        BadgeCardBuilder.badgesByDate = targetsByDate;
        buildCards(ctx, monthSelectHandler, targetsByDate, touchListener);

        return cards;
    }

    /**
     * Maps each date to its badge's count; returns null for a null or empty map.
     */
    private static HashMap<Date, Integer> countsByDate(HashMap<Date, Badge> badgesByDate) {
        HashMap<Date, Integer> counts;
        if (badgesByDate != null
                && badgesByDate.size() > 0) {
            counts = new HashMap<>(badgesByDate.size());
            for (Map.Entry<Date, Badge> b : badgesByDate.entrySet()) {
                counts.put(b.getKey(), b.getValue().getCount());
            }
        } else {
            counts = null;
        }
        return counts;
    }

    /**
     * Sort the badges collection and return an iterator over the sorted set of dates.
     * @param badgeByDate the value (not null)
     * @return an Iterator (not null)
     */
    private static Iterator<Date> sortedDates(HashMap<Date, Badge> badgeByDate) {
        // TreeSet orders the dates ascending by time value.
        return new TreeSet<>(badgeByDate.keySet()).iterator();
    }

    /**
     * Keeps x's month and day and shifts it by whole years toward y; a null argument counts as
     * now. Example: x Mar 2019 and y May 2023 give a gap of 4, cut to 3, so Mar 2022. x Sep 2019
     * and y May 2023 cut 4 to 2, so Sep 2021. x Sep 2022 and y May 2023 give Sep 2022. The start
     * can be a year before the current anniversary, and endOfPolicyYear may then reach 23 months
     * on.
     */
    public static Date computePolicyYearStart(Date x, Date y) {
        Calendar date = Calendar.getInstance();
        if (x != null) {
            date.setTime(x);
        }
        Calendar targetDate = Calendar.getInstance();
        if (y != null) {
            targetDate.setTime(y);
        }
        int year = targetDate.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        // When x's month is the same as or earlier than y's, a positive year gap is cut by one.
        if (date.get(Calendar.MONTH) <= targetDate.get(Calendar.MONTH)) {
            if (year > 0) {
                year--;
            }
            date.add(Calendar.YEAR, year);
        } else {
            if (year > 1) {
                year--;
            }
            year--;
            date.add(Calendar.YEAR, year);
        }
        return date.getTime();
    }

    /**
     * Compares year and month in the default time zone and ignores day and time.
     */
    static boolean isSameMonth(Date a, Date b) {
        Calendar aCal = Calendar.getInstance();
        Calendar bCal = Calendar.getInstance();
        aCal.setTime(a);
        bCal.setTime(b);
        return aCal.get(Calendar.YEAR) == bCal.get(Calendar.YEAR) && aCal.get(Calendar.MONTH) == bCal.get(Calendar.MONTH);
    }
}
