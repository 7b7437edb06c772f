package com.melriro.telematics.awards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.melriro.telematics.data.badges.Badge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The month tracks of one policy year: one bar per month, as high as that month's score (0 to
 * 100), in month order. Earned months (rank 0) are drawn in full colour, others faded. In the last
 * (ongoing) period the months after the current one have no bar yet. Touches go to the given
 * listener, so swiping over the card changes the year like the rest of the screen.
 */
public class YearCard implements AwardItems.BadgeRow {
    private static final int MAX_SCORE = 100;

    private final List<Date> months = new ArrayList<>();
    private final List<Badge> badges = new ArrayList<>();
    private final boolean isLastPeriod;
    private final Badge yearBadge;
    private final View.OnTouchListener touchListener;
    private final int barColor;

    /**
     * The map is copied, because the builder clears it after this row is made. Months without a
     * badge map to null.
     */
    public YearCard(Context context, HashMap<Date, Badge> badgesByMonth, Boolean isLastPeriod, Badge yearBadge,
                    View.OnTouchListener touchListener) {
        if (badgesByMonth != null) {
            for (Date month : new TreeSet<>(badgesByMonth.keySet())) {
                months.add(month);
                badges.add(badgesByMonth.get(month));
            }
        }
        this.isLastPeriod = Boolean.TRUE.equals(isLastPeriod);
        this.yearBadge = yearBadge;
        this.touchListener = touchListener;
        TypedValue value = new TypedValue();
        // The theme's accent colour, or a neutral blue when the context has none.
        barColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : 0xFF3F51B5;
    }

    public Badge getYearBadge() {
        return yearBadge;
    }

    @Override
    public AwardItems.ItemType getItemType() {
        return AwardItems.ItemType.CARD_ITEM;
    }

    @Override
    public View createView(Resources resources, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        TrackView view = new TrackView(parent.getContext());
        int height = Math.round(160 * resources.getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        if (touchListener != null) {
            view.setOnTouchListener(touchListener);
        }
        return view;
    }

    /**
     * True for a month after the current one in the ongoing period.
     */
    boolean isFuture(Date month) {
        if (!isLastPeriod) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(month);
        return cal.get(Calendar.YEAR) > now.get(Calendar.YEAR)
                || (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.MONTH) > now.get(Calendar.MONTH));
    }

    /**
     * Score of the month's badge clamped to 0..100; a missing badge or score counts as 0.
     */
    static int scoreOf(Badge badge) {
        if (badge == null) {
            return 0;
        }
        Number score = badge.getScore();
        if (score == null) {
            return 0;
        }
        return Math.max(0, Math.min(MAX_SCORE, score.intValue()));
    }

    private class TrackView extends View {
        private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

        TrackView(Context context) {
            super(context);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            textPaint.setColor(0xFF757575);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = months.size();
            if (count == 0) {
                return;
            }
            float slot = (float) getWidth() / count;
            float labelHeight = textPaint.getTextSize() * 1.6f;
            float chartHeight = getHeight() - labelHeight - getPaddingTop();
            for (int i = 0; i < count; i++) {
                float centre = slot * i + slot / 2;
                canvas.drawText(monthFormat.format(months.get(i)), centre, getHeight() - textPaint.getTextSize() * 0.4f, textPaint);
                if (isFuture(months.get(i))) {
                    continue;
                }
                Badge badge = badges.get(i);
                float top = getPaddingTop() + chartHeight * (1f - scoreOf(badge) / (float) MAX_SCORE);
                barPaint.setColor(barColor);
                barPaint.setAlpha(badge != null && badge.getRank() == 0 ? 255 : 110);
                canvas.drawRect(centre - slot * 0.3f, top, centre + slot * 0.3f, getPaddingTop() + chartHeight, barPaint);
            }
        }
    }
}
