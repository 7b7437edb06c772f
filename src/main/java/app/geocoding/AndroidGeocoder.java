/*
 * Looks up addresses with the platform Geocoder, on a new thread for each attempt, and turns each
 * returned Address into an AddressResult inside a CompositeAddress. geocode and reverseGeocode
 * build a lookup lambda only when Geocoder.isPresent(). They pass it, together with a retrying
 * listener, to geocodeForward or reverseLookup, which wrap the results through wrapAddresses. Both
 * directions share the retryCount field. Forward lookups answer on the worker thread, while
 * reverse results are posted back to the calling thread.
 */
package app.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import app.text.TextUtils2;
import app.text.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"StaticFieldReferencedViaSubclass", "FieldNameHidesFieldInSuperclass"})
public class AndroidGeocoder implements GeocoderProvider
{
	// Blocking lookup run on a worker thread; an IOException is logged and null is delivered.
	protected interface ForwardLookup
	{
		List<Address> lookup(String location, int maxResults) throws IOException;
	}


	// Counterpart of ForwardLookup for coordinates, under the same contract; the lambda in
	// reverseGeocode always asks for one result, whatever maxResults is.
	protected interface ReverseLookup
	{
		List<Address> lookup(LatLng2 location, int maxResults) throws IOException;
	}


	private static final String TAG = "d";

	// shared by all lookups of this instance, never reset
	private int retryCount;


	// A null list and an empty list both come back as null, so callers test a single case; an
	// empty list from the Geocoder leads to the "No geocode" log and a null result.
	private static List<GeoAddress> wrapAddresses(List<Address> addresses) {
		if (addresses != null && !addresses.isEmpty()) {
			List<GeoAddress> results = new ArrayList<>();
			for (Address address : addresses)
				results.add(new AddressResult(address));
			return results;
		} else
			return null;
	}


	// Asks for a single match on a new thread and calls the listener on that worker thread. With a
	// null lookup the listener gets null at once on the calling thread. With no match or an
	// exception it gets null.
	protected static void geocodeForward(final CompositeAddress.GeocoderSource source, final String address, final ForwardLookup lookup,
			final Listener listener) {
		if (lookup != null) {
			new Thread(new Runnable()
			{
				public void run() {
					try {
						// Only one match is requested; whatever list comes back is wrapped whole,
						// and the CompositeAddress answers from its first entry.
						List<GeoAddress> addresses = wrapAddresses(lookup.lookup(address, 1));
						if (addresses != null)
							listener.onResult(new CompositeAddress(source, address, addresses));
						else {
							Logger.log(TAG, "No geocode locations for " + address);
							listener.onResult(null);
						}
					} catch (Exception e) {
						Logger.logError(e, TAG, "Get geocode address result");
						listener.onResult(null);
					}
				}
			}).start();
		} else
			listener.onResult(null);
	}


	// Reverse variant of geocodeForward that delivers on the thread that called it. The Handler is
	// created on that thread, so the thread needs a Looper, and every outcome is posted back
	// through it. A null lookup answers at once, without starting a thread.
	protected static void reverseLookup(final CompositeAddress.GeocoderSource source, final LatLng2 latLng, final ReverseLookup lookup,
			final Listener listener) {
		if (lookup != null) {
			final Handler handler = new Handler();
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					try {
						List<GeoAddress> addresses = wrapAddresses(lookup.lookup(latLng, 1));
						if (addresses != null)
							handler.post(() -> listener.onResult(new CompositeAddress(source, latLng, addresses)));
						else {
							Logger.log(TAG, "No geocode addresses for " + latLng);
							handler.post(() -> listener.onResult(null));
						}
					} catch (Exception e) {
						Logger.logError(e, TAG, "Get geocode location result");
						handler.post(() -> listener.onResult(null));
					}
				}
			}).start();
		} else
			listener.onResult(null);
	}


	@Override
	public void geocode(final Context context, final String address, final Listener listener) {
		// A null result (no Geocoder, no match or a failed lookup) is retried while the
		// shared counter stays below 3, so an instance retries at most twice in its whole
		// lifetime.
		geocodeForward(CompositeAddress.GeocoderSource.ANDROID, address, Geocoder.isPresent() ?
				(location, maxResults) -> new Geocoder(context, Locale.getDefault()).getFromLocationName(location, maxResults) : null, new Listener()
				{
					@Override
					public void onResult(CompositeAddress result) {
						if (result != null)
							listener.onResult(result);
						else if (++retryCount < 3)
							geocode(context, address, listener);
						else
							listener.onResult(null);
					}
				});
	}


	// Shares retryCount with geocode, so failures in either direction use the same budget. If two
	// failed forward attempts have raised it to 2, the first failed reverse attempt raises it to 3
	// and returns null with no retry.
	@Override
	public void reverseGeocode(final Context context, final LatLng2 latLng, final Listener listener) {
		reverseLookup(CompositeAddress.GeocoderSource.ANDROID, latLng, Geocoder.isPresent() ?
				(location, maxResults) -> new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1)
				: null, new Listener()
				{
					@Override
					public void onResult(CompositeAddress address) {
						if (address != null)
							listener.onResult(address);
						else if (++retryCount < 3)
							reverseGeocode(context, latLng, listener);
						else
							listener.onResult(null);
					}
				});
	}


	// Adapts a platform Address. The constructor copies street, city, region, country and postal
	// code into the components map and joins the address lines into COMBINED; the name passed to
	// the base class is null.
	@SuppressWarnings({"MagicConstant", "StringBufferWithoutInitialCapacity"})
	public static class AddressResult extends GeoAddress
	{
		private final Address address;

		public AddressResult(Address address) {
			super(null, new LatLng2(address.getLatitude(), address.getLongitude()));
			this.address = address;
			components.put(AddressPart.STREET_NAME, address.getThoroughfare());
			components.put(AddressPart.CITY, address.getLocality());
			components.put(AddressPart.REGION, address.getAdminArea());
			components.put(AddressPart.COUNTRY, address.getCountryName());
			components.put(AddressPart.POSTAL_CODE, address.getPostalCode());
			// getMaxAddressLineIndex is -1 when there are no lines, which leaves COMBINED unset.
			// Blank lines are skipped, so the lines "1 Main St", "" and "Springfield" become "1
			// Main St, Springfield".
			if (address.getMaxAddressLineIndex() >= 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
					if (!TextUtils2.isBlank(address.getAddressLine(i))) {
						if (sb.length() > 0)
							sb.append(", ");
						sb.append(address.getAddressLine(i));
					}
				if (sb.length() > 0)
					components.put(AddressPart.COMBINED, sb.toString());
			}
		}

		// Builds multi-line POI text: " " plus the postal code is removed from each address line,
		// and lines left blank are dropped. For example, the lines "1 Main St" and "Springfield
		// 12345" with postal code 12345 give "1 Main St\nSpringfield".
		private static String formatLines(GeoAddress address) {
			StringBuilder addressBuilder = new StringBuilder();
			List<String> addressLines = address.getLines();
			if (addressLines != null) {
				String zip = TextUtils2.defaultIfBlank(address.getComponent(AddressPart.POSTAL_CODE), null);
				for (String line : addressLines) {
					if (zip != null)
						line = line.replace(" " + zip, "");
					if (!TextUtils2.isBlank(line)) {
						if (addressBuilder.length() > 0)
							addressBuilder.append("\n");
						addressBuilder.append(line);
					}
				}
			}
			return addressBuilder.toString();
		}

		// Builds two-line trip text from street, city and region. Street "Main St", city
		// "Springfield" and region "IL" give "Main St,\nSpringfield, IL"; with no street the break
		// moves after the city: "Springfield,\nIL".
		private static String formatTrip(GeoAddress address) {
			StringBuilder addressBuilder = new StringBuilder();
			if (address.getComponent(AddressPart.STREET_NAME) != null)
				addressBuilder.append(address.getComponent(AddressPart.STREET_NAME));
			// after a line break before the city, the region follows on the same line
			boolean brokeBeforeCity = false;
			if (!TextUtils2.isBlank(address.getComponent(AddressPart.CITY))) {
				if (addressBuilder.length() > 0) {
					addressBuilder.append(",\n");
					brokeBeforeCity = true;
				}
				addressBuilder.append(address.getComponent(AddressPart.CITY));
			}
			if (!TextUtils2.isBlank(address.getComponent(AddressPart.REGION))) {
				if (addressBuilder.length() > 0)
					addressBuilder.append(brokeBeforeCity ? ", " : ",\n");
				addressBuilder.append(address.getComponent(AddressPart.REGION));
			}
			return addressBuilder.toString();
		}

		// Unlike GeoAddress.format, POI here uses the raw address lines rather than COMBINED, and
		// TRIP keeps an "Unnamed Road" street.
		public String format(Context context, CompositeAddress.FormatStyle style) {
			switch (style) {
				case TRIP:
					return formatTrip(this);
				case POI:
					return formatLines(this);
			}
			return null;
		}

		// Returns the non-blank address lines; when there are none it falls back to the base
		// class, which gives COMBINED as one line or null.
		public List<String> getLines() {
			if (address.getMaxAddressLineIndex() >= 0) {
				List<String> lines = new ArrayList<>();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
					if (!TextUtils2.isBlank(address.getAddressLine(i)))
						lines.add(address.getAddressLine(i));
				if (lines.size() > 0)
					return lines;
			}
			return super.getLines();
		}
	}
}
