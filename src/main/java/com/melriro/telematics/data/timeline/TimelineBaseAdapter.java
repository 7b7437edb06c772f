package com.melriro.telematics.data.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.utils.DateUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base adapter for the timeline trip list. Provides base view holder for date/header items, and the
 * list management (add, insert) functions.
 */
public class TimelineBaseAdapter<T extends TimelineBaseAdapter.TimelineEntry> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Types: 0 header, 1 trip card, 2 badge or score card.
   */
  public static class TimelineEntry implements Comparator<TimelineEntry> {

    public int type = 0;
    public Date date = null;
    public String label;

    public TimelineEntry() {
    }

    public TimelineEntry(String label) {
      this.label = label;
      this.type = 0;
    }

    public TimelineEntry(Date date) {
      this.date = date;
      label = DateUtils2.formatDate(date, TimeZone.getDefault(), DateFormat.LONG);
      type = 0;
    }

    public TimelineEntry(Date date, TimeZone timeZone) {
      this.date = date;

      // The label stays null if no adapter context has been set yet
      if (appContext != null) {
        if (AppConfig.getInstance(appContext).isLongDateFormatEnabled()) {
          // The pattern comes from a string resource and is applied in the entry's own time zone,
          // not the device's.
          SimpleDateFormat format = new SimpleDateFormat(appContext.getString(StringResources.long_date_format));
          format.setTimeZone(timeZone);
          label = format.format(date);
        } else {
          label = DateUtils2.formatDate(date, timeZone, DateFormat.LONG);
        }
      }
      type = 0;
    }

    /**
     * Compares calendar days in the default time zone; same-day instants give 0, and dated entries
     * sort before undated ones.
     */
    public int compare(TimelineEntry e1, TimelineEntry e2) {
      if (e1.date == null && e2.date == null) {
        return 0;
      }
      if (e1.date == null) {
        return 1;
      }
      if (e2.date == null) {
        return -1;
      }

      // yyyyMMdd strings sort lexically in date order for four-digit years; Locale.US keeps the
      // digits ASCII.
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
      return format.format(e1.date).compareTo(format.format(e2.date));
    }

    @Override
    public String toString() {
      return label;
    }
  }

  public class HeaderViewHolder extends RecyclerView.ViewHolder {

    protected TextView headerText;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      headerText = (TextView) itemView.findViewById(ViewIds.logbook_header_text);
    }
  }

  /*
   * Position listener interface
   *
   * Onscroll item position notification
   */
  public static interface PositionListener {

    public void onPositionChanged(int position, int total);
  }

  protected PositionListener listener;
  /**
   * Shared by all adapters; each context constructor overwrites it, and trip entry labels read it.
   */
  public static Context appContext;
  public List<TimelineEntry> entries = new ArrayList<>();

  /**
   * Default constructor
   */
  public TimelineBaseAdapter() {
  }

  public TimelineBaseAdapter(Context context) {
    appContext = context;
  }

  /**
   * Add the following list of entries to our list of timeline entries. If groupByDay is true, then
   * we insert a header entry whenever the label changes.
   *
   * @param newEntries List of entries to add to list.
   * @param groupByDay If true, group the timeline items by day
   */
  public void addEntries(List<TimelineEntry> newEntries, boolean groupByDay) {
    // lastDate resets per call, so each batch's first labelled entry gets a header even if the
    // list already ends with that label.
    String lastDate = null;

    if (entries == null) {
      entries = new ArrayList<>();
    }
    if (!groupByDay) {
      entries.addAll(newEntries);
    } else {
      for (TimelineEntry entry : newEntries) {
        // A null label gets no header and keeps lastDate; equal labels must be adjacent to share
        // one header.
        if (entry.label != null && !entry.label.equals(lastDate)) {
          lastDate = entry.label;
          entries.add(new TimelineEntry(lastDate));
        }
        entries.add(entry);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Add the following entry at the head of our list of timeline entries. If groupByDay is true, then
   * we insert a "date" entry for new dates.
   *
   * @param newEntry   TimelineEntry containing a trip item to add to list.
   * @param groupByDay If true, group the timeline items by day
   */
  public void addEntry(TimelineEntry newEntry, boolean groupByDay) {
    insertEntry(newEntry, groupByDay, true);
  }

  /**
   * Does nothing for a null entry. If groupByDay is true, the entry has a date and the list is not
   * empty, a date entry is put before it when the nearest dated entry on its end is from another
   * day. The entry itself is added to the head (below a same-day header) or the tail of the list.
   *
   * @param newEntry   Entry to add
   * @param groupByDay If true, add a date entry for a new day
   * @param append     If true, insert the entry at the start of the list, else at the end
   */
  private void insertEntry(TimelineEntry newEntry, boolean groupByDay, boolean append) {
    if (newEntry != null) {
      if (entries == null) {
        entries = new ArrayList<>();
      }
      int position = append ? 0 : entries.size();
      if (groupByDay && newEntry.date != null && entries.size() > 0) {
        // Compares with the dated entry nearest to where the new entry goes (index 0 included).
        TimelineEntry nearest = null;
        for (int k = 0; k < entries.size() && nearest == null; k++) {
          TimelineEntry other = entries.get(append ? k : entries.size() - 1 - k);
          if (other.date != null) {
            nearest = other;
          }
        }
        if (nearest != null && nearest.compare(nearest, newEntry) != 0) {
          // A new day: its header goes on the same end as the entry, just before it.
          entries.add(position, new TimelineEntry(newEntry.date));
          position++;
        } else if (append && entries.get(0).type == 0) {
          // The same day as the head: below that day's header.
          position = 1;
        }
      }
      entries.add(position, newEntry);
    }
  }

  /**
   * Replace the list of entries with a different list
   *
   * @param entries        List of entries to add to list.
   * @param withDateGroups If true, group the timeline items by day
   */
  public void setEntries(List<TimelineEntry> entries, boolean withDateGroups) {
    // A new list replaces the old one instead of clearing it; the given entries are copied, not
    // kept.
    this.entries = null;
    addEntries(entries, withDateGroups);
  }

  @Override
  /**
   * Determine type of viewholder to create
   */
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Only headers are created here; subclasses must create types 1 and 2 before delegating, else
    // null is returned.
    if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.activity_logbook_header, parent, false);
      return new HeaderViewHolder(view);
    }
    return null;
  }

  @Override
  public int getItemCount() {
    return entries != null ? entries.size() : 0;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    TimelineEntry entry = entries.get(position);

    if (entry.type == 0) {
      ((HeaderViewHolder) viewHolder).headerText.setText(entry.toString());
    }
  }
}
