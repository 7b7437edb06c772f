/*
 * Builds one horizontal list row of four award cells from a map of dates to medal counts.
 * createView sorts the dates, inflates one cell per slot and fills its month label and medal
 * image. It then calls bindAwardCell, which shows or hides the cell's views and, for a positive
 * count, adds a click listener that passes that month to the MonthSelectListener. The map is
 * copied in the constructor, so later changes to the caller's map do not reach the row.
 */
package com.melriro.telematics.awards;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ViewIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

public class YearAwardsAdapter implements AwardItems.BadgeRow {
	private MonthSelectListener navigator;
	private HashMap<Date, Integer> awardsByDate;

	public YearAwardsAdapter(MonthSelectListener navigator, HashMap<Date, Integer> awardsByDate)
	{
		this.navigator = navigator;
		// Shallow copy: the Date keys are shared with the caller's map, but adding or removing
		// entries there has no effect here.
		this.awardsByDate = new HashMap<>(awardsByDate);
	}

	/**
	 * Returns the full month name in the default locale for date shifted by month_offset, or ""
	 * when date is null or the shift lands in another year. Example: a December date with offset 1
	 * moves to January of the next year, so the years differ and "" is returned. With offset 0 the
	 * year cannot change, so a non-null date always gives its month name.
	 */
	private static String monthNameIfSameYear(Date date, int month_offset)
	{
		String month = "";
		if(date != null) {
			DateFormat formatter = new SimpleDateFormat("MMMM", Locale.getDefault());
			Calendar otherCalendar = new GregorianCalendar(TimeZone.getDefault());
			int this_year, other_year;

			otherCalendar.setTime(date);
			this_year = otherCalendar.get(Calendar.YEAR);
			otherCalendar.add(Calendar.MONTH, month_offset);
			other_year = otherCalendar.get(Calendar.YEAR);

			month = formatter.format(otherCalendar.getTime());
			if (this_year != other_year) {
				month = "";
			}
		}

		return month;
	}

	static Iterator<Date> sortedDates(HashMap<Date, Integer> dates)
	{
		// TreeSet uses Date's natural order, so iteration runs from the earliest date to the
		// latest; keys must be non-null for that ordering.
		TreeSet<Date> sorted = new TreeSet<>(dates.keySet());
		return sorted.iterator();
	}

	/**
	 * The map value is the month's medal count: only values above 0 get the medal image and a
	 * click listener.
	 */
	private void bindAwardCell(View view, final Date date)
	{
		String month = monthNameIfSameYear(date, 0);
		TextView date_label = (TextView) view.findViewById(ViewIds.image_award_tv);
		ImageView award_image = (ImageView) view.findViewById(ViewIds.image_award_img);

		// With offset 0 this test only fails for a null date; the else branch hides both views.
		if(month != null && !month.isEmpty()) {
			date_label.setVisibility(View.VISIBLE);
			award_image.setVisibility(View.VISIBLE);
			date_label.setText(month);
			// Add On Click Listener to navigate the user to correct month
			if(awardsByDate.get(date) > 0){
				award_image.setImageResource(DrawableResources.medal);
				award_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Calendar calendarToSelect = Calendar.getInstance();
						calendarToSelect.setTime(date);
						navigator.onMonthSelected(calendarToSelect);
					}
				});
			}
		}else{
			// INVISIBLE, unlike GONE, keeps the cell's space in the row.
			date_label.setVisibility(View.INVISIBLE);
			award_image.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public AwardItems.ItemType getItemType()
	{
		return AwardItems.ItemType.LIST_ITEM;
	}

	@Override
	public View createView(Resources resources, LayoutInflater inflater, int position, View convertView, ViewGroup parent)
	{
		LinearLayout row = new LinearLayout(parent.getContext());
		// A weight sum of 4 matches the four slots built below.
		row.setWeightSum(4);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		// A fresh iterator on each call, so every row built starts from the earliest date.
		// Example: with 6 dates the 4 earliest fill the slots; with 2 dates slots 2 and 3 get no
		// date.
		Iterator<Date> iter = sortedDates(awardsByDate);

		for(int slot = 0; slot < 4; slot++) {
			Date date = null;

			if(iter.hasNext()) {
				date = iter.next();
			}

			// attachToRoot is false so the cell gets layout params from row without being added;
			// it is added explicitly at its slot below.
			View cell = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.view_image_year_award, row, false);
			if (date == null) {
				// An empty slot still takes its share of the row because INVISIBLE keeps its
				// space.
				cell.setVisibility(View.INVISIBLE);
			} else {

				TextView date_label = (TextView) cell.findViewById(ViewIds.image_award_tv);
				date_label.setText(monthNameIfSameYear(date, 0));
				ImageView award_image = (ImageView) cell.findViewById(ViewIds.image_award_img);
				if(awardsByDate.get(date) > 0) {
					award_image.setImageResource(DrawableResources.medal);
				}

				// bindAwardCell reads the same two views again, sets their visibility and adds the
				// click listener for a positive count.
				bindAwardCell(cell, date);
			}

			row.addView(cell, slot);
		}

		return row;
	}
}
