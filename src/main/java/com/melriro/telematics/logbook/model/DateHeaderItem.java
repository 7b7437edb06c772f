/*
 * A logbook row that marks the start of a new day, with the date and time zone used to decide the
 * day. Both constructors set type code 0.
 */
package com.melriro.telematics.logbook.model;

import java.util.Date;
import java.util.TimeZone;

public class DateHeaderItem extends LogbookItem{

	private Date date;

	private TimeZone timeZone;

	DateHeaderItem() {
		type = 0;
	}

	public Date getDate() {
		return date;
	}

	public TimeZone getTimeZone() { return timeZone; }

	DateHeaderItem(Date date, TimeZone timeZone) {
		// Chains to the no-argument constructor so the type code is set before the date and zone
		// are stored.
		this();
		this.date = date;
		this.timeZone = timeZone;
	}

}
