/*
 * Builds up logbook pages into one ordered list, and can insert a DateHeaderItem before the first
 * trip of each new day. addData records the server total and a running count of received items. It
 * then either groups the new items by date or appends them as they are. Grouping carries on from
 * the last entry already in the list, so a day that spans two pages gets only one header.
 */
package com.melriro.telematics.logbook.model;

import com.melriro.telematics.utils.DateUtils2;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class LogbookList {

	private LinkedList<LogbookItem> entries = new LinkedList<LogbookItem>();

	private int totalCount; // total items in local dataList

	private int serverTotal; // total items in server dataList

	/**
	 * The reference day starts from the last existing entry only if that entry is a trip;
	 * otherwise it starts from the epoch with no time zone.
	 */
	private void groupByDate(List<LogbookItem> dataList) {
		Date lastDate = new Date(0);
		TimeZone lastTimeZone = null;
		if (entries.size() >0) {
			LogbookItem item = entries.get(entries.size()-1);
			if (item instanceof TripItem) {
				lastDate = ((TripItem) item).getTripScore().getStartDate();
				lastTimeZone = ((TripItem) item).getTripScore().getTimeZone();
			}
		}

		for (LogbookItem item : dataList) {
			if(item instanceof TripItem) {
				Date tripDate = ((TripItem)item).getTripScore().getStartDate();
				TimeZone tripTimezone = ((TripItem)item).getTripScore().getTimeZone();

				// When the day changes, a header goes in ahead of the trip and becomes the new
				// reference; non-trip items pass through without moving it. Example: trips at
				// 10:00 and 18:00 on one day, then 09:00 the next day, give header, trip, trip,
				// header, trip.
				if (!DateUtils2.isSameDayInZones(tripDate, lastDate, tripTimezone, lastTimeZone)) {
					entries.add(new DateHeaderItem((((TripItem)item).getTripScore().getStartDate()), (((TripItem)item).getTripScore().getTimeZone())));
					lastDate = tripDate;
					lastTimeZone = tripTimezone;
				}
			}
			entries.add(item);
		}
	}

	public void addData(LogbookData data, boolean group) {
		// A page with a null list is ignored entirely, and its total is not recorded either.
		if (data.getDataList() != null) {
			serverTotal = data.getTotal();
			// Counts only received items, not inserted headers, so it differs from entries.size()
			// once grouping adds headers.
			totalCount += data.getDataList().size();
			if (group) {
				groupByDate(data.getDataList());
			}
			else {
				entries.addAll(data.getDataList());
			}
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<LogbookItem> getEntries() {
		return entries;
	}

	public int getServerTotal() {
		return serverTotal;
	}

}
