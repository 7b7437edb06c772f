package com.melriro.telematics.logbook.filter.model;

import com.melriro.telematics.trips.TransportMode;
import com.melriro.telematics.trips.TripPurpose;

import java.util.Date;

/**
 * Narrows the logbook to trips with a purpose, a transport mode and/or within a date range. Every
 * criterion is optional; an empty filter lists every trip.
 */
public class LogbookFilter {

    /**
     * The trip purpose, or null.
     */
    public final TripPurpose purpose;

    /**
     * The transport mode (or role), or null.
     */
    public final TransportMode transportMode;

    /**
     * The earliest trip start, or null.
     */
    public final Date from;

    /**
     * The latest trip start, or null.
     */
    public final Date to;

    public LogbookFilter(TripPurpose purpose, TransportMode transportMode, Date from, Date to) {
        this.purpose = purpose;
        this.transportMode = transportMode;
        this.from = from;
        this.to = to;
    }

    public boolean isEmpty() {
        return purpose == null && transportMode == null && from == null && to == null;
    }
}
