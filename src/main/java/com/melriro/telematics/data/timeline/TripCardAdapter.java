/*
 * Shows trips as clickable cards in a timeline, built on the base adapter's day headers and list
 * handling. Each entry's type picks its holder: type 1 builds a trip card here and other types go
 * to the parent. A tap reads the holder's current position and gathers every trip in list order
 * into a navigation list, along with the tapped trip's index. It then opens trip details from the
 * fragment if one was given, otherwise from the context.
 */
package com.melriro.telematics.data.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.data.TripDetailsItem;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.ui.cards.TripCardViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Timeline adapter for trip cards. A click on a trip card opens the trip details.
 */
public class TripCardAdapter extends TimelineBaseAdapter<TripCardAdapter.TripEntry> {

  /**
   * Type becomes 1 only for entries built from a trip; the empty and date-only constructors keep
   * the base type 0.
   */
  public static class TripEntry extends TimelineBaseAdapter.TimelineEntry {

    public TripScore trip;

    public TripEntry() {
      super();
    }

    public TripEntry(TripScore trip) {
      // The label comes from the trip's start date in the trip's own time zone, and it stays null
      // if no adapter has stored a context yet.
      super(trip.getStartDate(), trip.getTimeZone());
      type = 1;
      this.trip = trip;
    }

    public TripEntry(Date date) {
      super(date);
    }
  }

  protected class TripCardClickListener implements View.OnClickListener {

    private RecyclerView.ViewHolder holder;

    public TripCardClickListener(RecyclerView.ViewHolder holder) {
      this.holder = holder;
    }

    /**
     * Returns the target's index in items, or the offset passed in if the target is not among the
     * trip entries. For example, entries [header, trip A, header, trip B] with B tapped give items
     * [A, B] and the result 1.
     */
    private int addEntriesToNavigation(TripEntry target, List<TripDetailsItem> items, int offset) {
      // Collect every trip entry and remember the index of the target
      for (TimelineEntry entry : entries) {
        if ((entry instanceof TripEntry) && (((TripEntry) entry).trip != null)) {
          TripEntry current = (TripEntry) entry;
          items.add(new TripDetailsItem(current.trip.getTripId(), current.trip.getStartTimestamp(), current.trip.getEndTimestamp()));
          // The match is by identity, so a separate but equal entry is not treated as the target.
          if (entry == target) {
            offset = items.size() - 1;
          }
        }
      }
      return offset;
    }

    @Override
    public void onClick(View view) {
      // The position is read at tap time rather than kept from binding, so it follows later
      // inserts and removals. NO_POSITION means the item is no longer in the adapter's data.
      int position = holder.getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      TimelineEntry start = entries.get(position);
      if (start instanceof TripEntry) {
        int offset = 0;
        ArrayList<TripDetailsItem> items = new ArrayList<>();
        offset = addEntriesToNavigation((TripEntry) start, items, offset);
        // Launch trip details activity
        Intent intent = TripDetailsActivity.createIntent(context, items, offset);
        if (fragment != null) {
          // Request code 1 routes the result back to the fragment's onActivityResult.
          fragment.startActivityForResult(intent, 1);
        } else {
          context.startActivity(intent);
        }
      }
    }
  }

  protected Context context;
  protected Fragment fragment;

  /**
   * Default constructor, no fragment
   */
  public TripCardAdapter(Context context) {
    this(context, null);
  }

  /**
   * Builds an adapter; trip details are started from the fragment if one is given.
   */
  public TripCardAdapter(Context context, Fragment fragment) {
    // The parent constructor stores the context in the static appContext, which trip entry labels
    // are formatted with.
    super(context);
    this.context = context;
    this.fragment = fragment;
  }

  @Override
  /**
   * Determine type of viewholder to create
   */
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 1:
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_trip_card, parent, false);
        RecyclerView.ViewHolder holder = new TripCardViewHolder(parent.getContext(), view);
        holder.itemView.setOnClickListener(new TripCardClickListener(holder));
        return holder;
    }
    return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public int getItemCount() {
    return entries.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Every view-type lookup also reports the position and the entry total to the listener, which
    // serves as the scroll position notice.
    if (listener != null) {
      listener.onPositionChanged(position, entries.size());
    }
    return entries.get(position).type;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    TimelineEntry entry = entries.get(position);

    if (entry.type == 1) {
      ((TripCardViewHolder) viewHolder).bindTrip(((TripEntry) entry).trip);
    }
    // The parent sets the text for type 0 headers, so it is called for every type.
    super.onBindViewHolder(viewHolder, position);
  }

}
