/*
 * Trip requests for a vehicle or a user: fetching one trip's score or JSON, fetching a list of
 * scores, or posting a trip's privacy, transport mode and purpose. The nested Builder checks the
 * required identifiers, builds the path and query, and hands the URL and trip id to a new
 * TripRequest.
 */
package com.melriro.telematics.data.trip;

import android.content.Context;
import android.util.Pair;

import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TripRequest extends HttpRequest {

	protected String tripId;

	protected TripRequest() {}

	public TripScore fetchScore(Context context) {
		String json = stripBrackets(NetworkUtils.getResponse(getUrl(), context, false));
		TripScore trip = new TripScore(json);
		// Any error code other than -1 yields null.
		if (trip.getErrorCode() != -1)
			return null;
		return trip;
	}

	public String fetchJson(Context context) {
		return stripBrackets(NetworkUtils.getResponse(getUrl(), context, false));
	}

	public List<TripScore> fetchScores(Context context) throws JSONException {
		String json = NetworkUtils.getResponse(getUrl(), context, false);
		return TripScore.parseList(json);
	}

	public String updateDetails(Context context, boolean isPrivate, String transportMode, String purpose) {
		if (this.tripId == null) {
			throw new RuntimeException("Trip ID is required to set the trip details");
		}
		List<Pair<String, String>> fields = new ArrayList<>();
		// The private flag is always sent; transport mode and purpose are sent only when non-null.
		fields.add(new Pair<>("private", Boolean.toString(isPrivate)));
		if (transportMode != null)
			fields.add(new Pair<>("transportMode", transportMode));
		if (purpose != null)
			fields.add(new Pair<>("purpose", purpose));
		return postForm(context, getUrl(),
				fields.toArray(new Pair[0]));
	}

	public static class Builder extends HttpRequest.Builder {

		private String tripId;
		private String role;
		private TripRequest request;

		public Builder() {}

		/**
		 * Both overrides delegate through setFlags and withIdentifier to the parent methods, so
		 * the returned builder is this one either way.
		 */
		@Override
		public HttpRequest.Builder withFlags(int flags) {
			setFlags(flags);
			return this;
		}

		@Override
		public HttpRequest.Builder withUserId(String uid) {
			withIdentifier(uid);
			return this;
		}

		public Builder setFlags(int flags) {
			super.withFlags(flags);
			return this;
		}

		public Builder withIdentifier(String uid) {
			super.withUserId(uid);
			return this;
		}

		public Builder(String vehicleId, long endDate) {
			super(vehicleId);
			withEndDate(endDate);
		}

		@Override
		public TripRequest build(Context context) {
			request = new TripRequest();
			request.builder = this;
			// At least one owner id is needed, and without a trip id the query needs an end date
			// (Long.MIN_VALUE means unset) or a non-zero limit.
			if (params.vehicleId == null && params.userId == null)
				throw new IllegalArgumentException("vehicleId or userId is required");
			if (tripId == null && params.endDate == Long.MIN_VALUE && params.limit == 0)
				throw new IllegalArgumentException("TripId, EndDate, or Limit required");
			request.tripId = tripId;
			request.setUrl(buildBaseUrl(context) + buildPathAndQuery());
			return request;
		}

		public String buildPathAndQuery() {
			StringBuilder builder = new StringBuilder();
			// A vehicle id wins over a user id when both are set.
			if (params.vehicleId != null) {
				builder.append(vehiclePath());
			} else if (params.userId != null) {
				builder.append(userPath());
			}
			builder.append("/trips");
			if (tripId != null) {
				builder.append("/");
				builder.append(tripId);
			}
			String s = buildQuery();
			// Without a base query a bare question mark is added, so every later parameter can
			// start with an ampersand.
			if (s != null)
				builder.append(s);
			else
				builder.append("?");
			if (role != null) {
				builder.append("&role=").append(role);
			}
			// each flag bit requests one expanded section
			if (params.flags != 0) {
				// Sections are added in the fixed order below, not bit order; for example, flags
				// 0x5 adds expand=events and then expand=scores.
				if ((params.flags & 8) != 0) {
					builder.append("&expand=").append("pois");
				}
				if ((params.flags & 4) != 0) {
					builder.append("&expand=").append("events");
				}
				if ((params.flags & 2) != 0) {
					builder.append("&expand=").append("points");
				}
				if ((params.flags & 1) != 0) {
					builder.append("&expand=").append("scores");
				}
				if ((params.flags & 0x10) != 0) {
					builder.append("&expand=").append("vehicle");
				}
				if ((params.flags & 0x20) != 0) {
					builder.append("&expand=").append("user");
				}
				if ((params.flags & 0x40) != 0) {
					builder.append("&expand=").append("alerts");
				}
			}
			// User expansion is always requested, so flag 0x20 adds it a second time.
			builder.append("&expand=").append("user");
			return builder.toString();
		}

		public Builder setRole(String role) {
			this.role = role;
			return this;
		}

		public Builder setTripId(String tripId) {
			this.tripId = tripId;
			return this;
		}
	}
}
