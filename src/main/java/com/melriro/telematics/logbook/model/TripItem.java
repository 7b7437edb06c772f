/*
 * A logbook row for one trip, with type code 1. Its TripScore supplies the start date and time
 * zone that LogbookList groups by, and the ids that ScoreListFactory collects.
 */
package com.melriro.telematics.logbook.model;

import com.melriro.telematics.data.TripScore;

public class TripItem extends LogbookItem{

	private TripScore tripScore;

	public TripItem() {
		type = 1;
	}

	public TripScore getTripScore() {
		return tripScore;
	}

	public void setTripScore(TripScore tripScore) {
		this.tripScore = tripScore;
	}
}
