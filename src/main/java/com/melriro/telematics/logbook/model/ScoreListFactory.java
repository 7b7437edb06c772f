/*
 * Turns a logbook list into the trip identifiers used for trip details, and finds where the
 * current trip sits among them. Headers, invites and trips without a score are skipped, so the
 * returned index counts only the trips that were kept.
 */
package com.melriro.telematics.logbook.model;

import android.util.Pair;

import com.melriro.telematics.data.TripDetailsItem;
import com.melriro.telematics.data.TripScore;

import java.util.ArrayList;

public class ScoreListFactory {

	public static Pair<ArrayList<TripDetailsItem>, Integer> buildScoreList(LogbookList logbookList, TripItem currentItem) {
		ArrayList<TripDetailsItem> tripDetailsArray = new ArrayList<TripDetailsItem>();
		int currentIndex = 0;
		for (LogbookItem item: logbookList.getEntries()) {
			if (item instanceof TripItem) {
				TripScore tripScore = ((TripItem) item).getTripScore();
				if (tripScore != null) {
					TripDetailsItem tripDetailsItem = new TripDetailsItem(tripScore.getTripId(), tripScore.getVehicleId(), tripScore.getUserId());
					tripDetailsArray.add(tripDetailsItem);
					// Compared by identity. If currentItem is not found or has no score, the index
					// stays 0. Example: header, trip A, header, trip B with B current gives index
					// 1.
					if (item == currentItem) {
						currentIndex = tripDetailsArray.size() - 1;
					}
				}
			}
		}
		return new Pair<ArrayList<TripDetailsItem>, Integer>(tripDetailsArray, currentIndex);
	}
}
