/*
 * Adds a badge-or-scores card, marked by entry type 2, to the trip card timeline and keeps one set
 * of such entries at the head of the list. setBadgeEntry drops every type 2 entry and then inserts
 * the new one through the parent's addEntry. View type 2 inflates the score layout and wires in
 * the badge click listener. Binding fills that card with the badge or the scores and leaves other
 * types to the parent.
 */
package com.melriro.telematics.data.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.views.ScoreViewHolder;

import java.util.Date;

public class TimelineBadgeAdapter extends TripCardAdapter {

  /**
   * Entries built from a badge or scores get type 2, which getItemViewType returns to pick the
   * score card; one built from a trip keeps the trip card's type 1.
   */
  public static class BadgeEntry extends TripEntry {

    public Badge badge;

    public BadgeEntry(TripScore trip) {
      super(trip);
    }

    public BadgeEntry(Badge badge, Date date) {
      super(date);
      this.badge = badge;
      type = 2;
    }

    public BadgeEntry(Scores scores, Date date) {
      super(date);
      this.scores = scores;
      type = 2;
    }

    public Scores scores;
  }

  /**
   * This listener is read only when a score card view is inflated, so setting it later reaches
   * only cards created afterwards.
   */
  private View.OnClickListener badgeClickListener;

  public TimelineBadgeAdapter(Context context) {
    super(context);
  }

  /**
   * Called when the badge (or scores) card is tapped.
   */
  public void setOnBadgeClickListener(View.OnClickListener listener) {
    badgeClickListener = listener;
  }

  /**
   * Shows the entry as the badge (or scores) card at the head of the timeline, replacing the one
   * shown before.
   */
  public void setBadgeEntry(BadgeEntry entry, boolean groupByDay) {
    if (entries != null) {
      // The loop walks backwards so that removing an index does not shift entries still to be
      // checked, and it removes every type 2 entry, not just the first.
      for (int i = entries.size() - 1; i >= 0; i--) {
        if (entries.get(i).type == 2) {
          entries.remove(i);
        }
      }
    }
    // addEntry puts the entry at index 0. When grouping by day, it goes below the head's day
    // header, or just after a new header if its day differs.
    addEntry(entry, groupByDay);
    notifyDataSetChanged();
  }

  @Override
  /**
   * Determine type of viewholder to create
   */
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 2:
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.view_badge_score, parent, false);
        view.setOnClickListener(badgeClickListener);
        // The second argument is whether scores are enabled in the app configuration, read again
        // for each inflated card.
        return new ScoreViewHolder(view, AppConfig.getInstance(context).isScoresEnabled());
    }
    return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (entries.get(position).type == 2) {
      BadgeEntry entry = (BadgeEntry) entries.get(position);
      // A badge takes precedence when both are set, and with neither set nothing is bound here.
      if (entry.badge != null) {
        ((ScoreViewHolder) holder).bindBadge(entry.badge);
      } else if (entry.scores != null) {
        ((ScoreViewHolder) holder).bindScores(entry.scores);
      }
    }
    // The parent binds only types 1 and 0, so this call adds nothing for a badge entry.
    super.onBindViewHolder(holder, position);
  }

}
