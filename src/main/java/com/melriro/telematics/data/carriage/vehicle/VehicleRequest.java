/*
 * Builds and runs HTTP requests against a user's vehicle resource: fetching vehicle data through a
 * shared cache, uploading a nickname or avatar image, and setting the vehicle's time zone. The
 * nested Builder composes the URL, decides which form fields and image go with the request, then
 * stores itself on the request. loadVehicle uses that builder's string form as its cache key.
 * updateTimeZone opens a connection, writes the zone name and GMT offset as a form, and maps the
 * response to a ServiceException.
 */
package com.melriro.telematics.data.carriage.vehicle;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.utils.ServiceException;
import com.melriro.telematics.utils.ServiceException.ErrorType;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

public class VehicleRequest extends HttpRequest {

	private static final String TAG = VehicleRequest.class.getSimpleName();

	/**
	 * Static, so every request shares it; it holds at most five results, keyed by the builder's
	 * string form.
	 */
	private static LruCache<String, Automobiles> cache = new LruCache<>(5);

	public static void clearCache() {
		// Replaces the cache with a new empty one rather than evicting entries.
		cache = new LruCache<>(5);
	}

	private Pair<String, String>[] formFields;
	private String imagePath;
	private String imageId;

	private HttpURLConnection openTimeZoneConnection(TimeZone tz, Context context) throws IOException {
		// Returns null without a URL, which updateTimeZone turns into a ServiceException.
		if (getUrl() == null) return null;
		// offset formatted as GMT+H:MM
		int offset = Math.abs(tz.getRawOffset()) / (60 * 60000);
		// Leftover minutes after the whole hours; the sign is taken separately so both parts stay
		// non-negative.
		int minutes = Math.abs(tz.getRawOffset() / 60000) % 60;
		String sign = tz.getRawOffset() >= 0 ? "+" : "-";
		// For example, -18000000 ms gives "GMT-5:00", and 19800000 gives "GMT+5:30".
		String strOffset = String.format(Locale.US, "GMT%s%d:%02d", sign, offset, minutes);
		String url = getUrl();
		Pair[] fields = {new Pair<>("timeZoneName", tz.getID()), new Pair<>("timeZoneOffset", strOffset)};
		HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url)
				.openConnection());
		NetworkUtils.writeForm(connection, fields, context);
		return connection;
	}

	private boolean hasImageId() {
		return imageId != null && imageId.length() > 0;
	}

	public static class Builder extends HttpRequest.Builder {

		private String imagePath;
		private String imageId;
		private String nickName;
		private String plate;
		private boolean backgroundImageEnabled;

		@Override
		public VehicleRequest build(Context context) {
			VehicleRequest req = new VehicleRequest();

			StringBuilder builder = buildBaseUrl(context);
			if (params.userId != null) {
				builder.append(userPath());
			}
			if (params.vehicleId != null) {
				builder.append(vehiclePath());
			} else {
				builder.append("/vehicles");
			}

			// An image id takes precedence: the local image path is kept only when no image id is
			// set, and form fields are created only when a nickname is given.
			if (imagePath != null || nickName != null || imageId != null) {
				if (imageId == null)
					req.imagePath = imagePath;
				req.imageId = imageId;
				if (nickName != null) {
					req.formFields = new Pair[]{
							new Pair<>("nickName", nickName),
							new Pair<>("backgroundImageEnabled", String.valueOf(backgroundImageEnabled))};
				}
			}

			// The query always starts here, so the plate parameter below is joined with an
			// ampersand.
			builder.append("?expand=usersByRole");
			builder.append("&expand=health");
			builder.append("&expand=devices");
			if (this.plate != null) {
				try {
					builder.append("&plate=");
					builder.append(URLEncoder.encode(this.plate, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			req.setUrl(builder.toString());
			req.builder = this;
			return req;
		}

		public VehicleRequest buildBasic(Context context) {
			VehicleRequest req = new VehicleRequest();

			StringBuilder builder = buildBaseUrl(context);
			if (params.userId != null) {
				builder.append(userPath());
			}
			if (params.vehicleId != null) {
				builder.append(vehiclePath());
			} else {
				builder.append("/vehicles");
			}

			if (imagePath != null || nickName != null || imageId != null) {
				if (imageId == null)
					req.imagePath = imagePath;
				req.imageId = imageId;
				if (nickName != null) {
					req.formFields = new Pair[]{
							new Pair<>("nickName", nickName),
							new Pair<>("backgroundImageEnabled", String.valueOf(backgroundImageEnabled))};
				}
			}

			// With no expand parameters, the plate is the first query parameter and so starts with
			// a question mark.
			if (this.plate != null) {
				try {
					builder.append("?plate=");
					builder.append(URLEncoder.encode(this.plate, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			req.setUrl(builder.toString());
			req.builder = this;
			return req;
		}

		public Builder setImageId(String imageId) {
			this.imageId = imageId;
			return this;
		}

		public Builder setImagePath(String imagePath) {
			this.imagePath = imagePath;
			return this;
		}

		public Builder setPlate (String plate) {
			this.plate = plate;
			return this;
		}

		public Builder setNickName(String nickName) {
			this.nickName = nickName;
			return this;
		}

		/**
		 * Returns void, so it cannot be chained; the value is sent only when a nickname is also
		 * set.
		 */
		public void setBackgroundImageEnabled(boolean backgroundImageEnabled) {
			this.backgroundImageEnabled = backgroundImageEnabled;
		}
	}

	public Automobiles getVehicle(Context context) {
		return loadVehicle(context, false);
	}

	public Automobiles loadVehicle(Context context, boolean force) {

		Automobiles vehicle = cache.get(builder.toString());
		Log.v(TAG, "Cache stats: " + cache.hitCount() + " Hits " + cache.missCount() + " Misses");
		// cached data is reused for ten minutes
		if (force || (vehicle == null || vehicle.getVehicles() == null || vehicle.lastUpdated + (10*60000) <= System.currentTimeMillis())) {
			if (!force && vehicle != null && vehicle.getVehicles() != null)
				Log.v(TAG, "Vehicle cache discarded because the vehicle data is too old");
			String json = fetchVehicleJson(context);
			vehicle = Automobiles.update(json, context);
			// The fresh result replaces any entry under the same key, which may evict the least
			// recently used entry once five are held.
			cache.put(builder.toString(), vehicle);
		}
		return vehicle;
	}

	public String fetchVehicleJson(Context context) {
		return NetworkUtils.getResponseBody(getCurrentUrl(), context);
	}

	public String uploadImage(Context context) {
		// With an image id, getStatusCode is called with it and its result discarded, and the
		// request then falls through to a plain form post.
		if (hasImageId())
			getStatusCode(context, imageId);
		if (this.imagePath != null && !hasImageId()) {
			// Multipart upload of the local file as a JPEG under the avatarImageFile part, sent
			// along with any form fields.
			return postMultipart(context, getCurrentUrl(), formFields, "avatarImageFile", "image/jpeg",
					new File(imagePath));
		} else {
			return postForm(context, getCurrentUrl(), formFields);
		}
	}

	public void updateTimeZone(Context context, TimeZone timeZone) throws ServiceException {
		HttpURLConnection connection = null;
		try {
			connection = openTimeZoneConnection(timeZone, context);
			// A missing URL and a non-200 response both surface as a ServiceException of type
			// OTHER.
			if (connection == null)
				throw new ServiceException(ErrorType.OTHER, context);
			else {
				int responseCode = connection.getResponseCode();
				Log.d(TAG, "Response code " + responseCode + " for request " + connection.getURL());
				if (responseCode != 200) {
					throw new ServiceException(ErrorType.OTHER, context);
				}
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException(context.getString(StringResources.error_typo_in_url), e);
		} catch (IOException e) {
			// An IOException is logged and not rethrown, so the method returns normally.
			Log.e(TAG, "couldn't set vehicle timezone", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
