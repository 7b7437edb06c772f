package com.melriro.telematics.awards;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.data.badges.Badge;

/**
 * Top row of a policy year: the year's award and its progress as "current / target". The award
 * image is shown at full strength only when every month of the year was earned; a missing badge
 * leaves the row empty.
 */
public class YearSummaryCard implements AwardItems.BadgeRow {
    /**
     * Alpha of the award image while the year is not complete.
     */
    private static final float NOT_EARNED_ALPHA = 0.35f;

    private final Badge badge;
    private final boolean allMonthsEarned;

    public YearSummaryCard(Context context, Badge badge, Boolean allMonthsEarned) {
        this.badge = badge;
        this.allMonthsEarned = Boolean.TRUE.equals(allMonthsEarned);
    }

    @Override
    public AwardItems.ItemType getItemType() {
        return AwardItems.ItemType.HEADER_ITEM;
    }

    @Override
    public View createView(Resources resources, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        int padding = Math.round(16 * resources.getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        if (badge != null) {
            // Like the month cells, a badge count above 0 shows the medal.
            if (badge.getCount() > 0) {
                ImageView image = new ImageView(parent.getContext());
                image.setImageResource(DrawableResources.medal);
                image.setAlpha(allMonthsEarned ? 1f : NOT_EARNED_ALPHA);
                row.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView progress = new TextView(parent.getContext());
            progress.setGravity(Gravity.CENTER_HORIZONTAL);
            progress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            progress.setText(formatProgress(badge.getCurrentValue(), badge.getTargetValue()));
            row.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    /**
     * For example 7 of 12 gives "7 / 12".
     */
    static String formatProgress(Number current, Number target) {
        return current + " / " + target;
    }
}
