/*
 * Shows one repair shop passed in through the intent: its name, rating, certification, phone and
 * address, plus a map pinned at its coordinates. start packs the ServiceLocation as a parcelable
 * extra, and onCreate unpacks it before anything reads it. The map's ready callback and the call
 * and directions buttons all use that same field, and both button taps also report an analytics
 * event.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.geocoding.LatLng2;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.melriro.maps4.BaseMap;
import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.Line;
import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.DrawableResources;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.device.IntentHelper;

public class RepairPalServiceLocationActivity extends ImsFragmentActivity {

	/**
	 * Set in onCreate from the intent extra; populateViews and the map listener both dereference
	 * it, so the extra must be present.
	 */
	public ServiceLocation location;
	public static String EXTRA_LOCATION = "LOCATION_DETAILS";
	private BaseMap mapController;

	/**
	 * The shop travels as a Parcelable and is rebuilt on the other side through ServiceLocation's
	 * parcel constructor.
	 */
	public static void start(Context context, ServiceLocation location) {
		Intent intent = new Intent(context, RepairPalServiceLocationActivity.class);
		intent.putExtra(EXTRA_LOCATION, location);
		context.startActivity(intent);
	}

	@Override
	protected String getScreenName() {
		return "RepairPalServiceLocation";
	}

	/**
	 * Asks the Google Maps app for directions with the destination set to "lat,lng". The pair is
	 * URI-encoded so the comma survives, and when no activity in that package can handle the
	 * intent a toast is shown and nothing is started.
	 */
	private void openDirections(String latitude, String longitude) {
		String uri = "http://maps.google.com/maps?f=d&daddr=" + Uri.encode(latitude + "," + longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage("com.google.android.apps.maps");

		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "Unable to find map application", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Needs setContentView and location to have run first, since it looks up views and reads the
	 * shop's fields.
	 */
	private void populateViews() {
		setTitle(location.name);

		findViewById(ViewIds.location_call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.dialNumber(RepairPalServiceLocationActivity.this, location.phoneNumber);
				AnalyticsFactory.createAnalytics(getApplicationContext()).trackCallServiceLocation();
			}
		});

		findViewById(ViewIds.location_directions_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String latitude = String.valueOf(location.location.getLatitude());
				String longitude = String.valueOf(location.location.getLongitude());
				openDirections(latitude, longitude);
				AnalyticsFactory.createAnalytics(getApplicationContext()).trackServiceLocationDirections();
			}
		});

		((RatingBar)findViewById(ViewIds.location_rating)).setRating((float)location.getRating());

		// An uncertified shop loses both the certified badge and the rating line.
		if (!location.isCertified()) {
			findViewById(ViewIds.certified_location).setVisibility(View.GONE);
			findViewById(ViewIds.rating_line).setVisibility(View.GONE);
		}

		TextView phoneNumberView = (TextView)findViewById(ViewIds.location_phone_number);
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// A number without a country code is read as a US number and shown in national format,
			// so ten plain digits gain parentheses around the area code and a dash.
			PhoneNumber phoneNumber = phoneUtil.parse(location.phoneNumber, "US");
			phoneNumberView.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
		} catch (NumberParseException e) {
			Toast.makeText(this, "Number parsing error", Toast.LENGTH_LONG).show();
		}
		((TextView)findViewById(ViewIds.service_location_address)).setText(location.address + "\n" +
				location.city + ", " + location.state + " " + location.zipCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the map container and the other views are looked up by id.
		setContentView(LayoutIds.repairpal_service_location_details);
		location = getIntent().getParcelableExtra(EXTRA_LOCATION);

		// The map is set up only after location is read, because its ready callback places the
		// marker from that field.
		mapController = ImsMapManager.getInstance().getDefaultMap();
		mapController.initWithResources(this,
				(ViewGroup)findViewById(ViewIds.service_location_map),
				DimenResources.map_padding,
				0,
				savedInstanceState,
				mapListener);

		populateViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Created together with the activity instance, so it already exists when onCreate hands it to
	 * the map.
	 */
	protected final MapEventListener mapListener = new MapEventListener() {
		@Override
		public void onMapReady() {
			mapController.setCompassEnabled(false);

			// Pins the shop at its coordinates with its name as title and z-index 100, then
			// centers the camera on it at zoom 17.
			LatLng2 pinLocation = new LatLng2(location.location.getLatitude(), location.location.getLongitude());
			MarkerOptions2 markerOptions = new MarkerOptions2();
			markerOptions.setPosition(pinLocation);
			markerOptions.setIcon(ResourcesCompat.getDrawable(getResources(), DrawableResources.poimarker, null));
			markerOptions.setTitle(location.name);
			markerOptions.setZIndex(100);
			mapController.addMarker(markerOptions);
			mapController.setCenterAndZoom(pinLocation, 17);
			mapController.isMapReady();
		}

		// The remaining callbacks take no action.
		@Override
		public void onCameraChange(LatLng2 position, float zoom, float bearing) {

		}

		@Override
		public void onMarkerInfoClick(MarkerOptions2 v) {

		}

		@Override
		public View getInfoContents(Context context, MarkerOptions2 marker, View convertView) {
			return null;
		}

		@Override
		public boolean onMarkerClick(MarkerOptions2 v) {
			return false;
		}

		@Override
		public boolean onLineClick(Line v) {
			return false;
		}
	};
}
