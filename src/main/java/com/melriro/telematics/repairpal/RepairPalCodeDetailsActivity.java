package com.melriro.telematics.repairpal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.device.IntentHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * RepairPal details of one trouble code of a vehicle: what the code means, what a diagnosis
 * costs and the repairs with their price ranges near the user's location. The screen first asks
 * the app's backend for the RepairPal endpoint and key, then maps the vehicle's VIN (once per
 * process), then fetches the estimates. Without location it shows the location-off row, and on
 * any failure an error row. Service locations that come with the estimates are listed below the
 * repairs and open RepairPalServiceLocationActivity. Extras: the vehicle under {@link #EXTRA_VEHICLE} and the code under
 * {@link #EXTRA_CODE}.
 */
public class RepairPalCodeDetailsActivity extends ImsFragmentActivity {

	public static final String EXTRA_VEHICLE = "VEHICLE_EXTRA";
	public static final String EXTRA_CODE = "CODE_EXTRA";

	private Automobiles.Vehicle vehicle;
	private String code;
	private RepairPalAdapter adapter;

	public static void start(Context context, Automobiles.Vehicle vehicle, String code) {
		Intent intent = new Intent(context, RepairPalCodeDetailsActivity.class);
		intent.putExtra(EXTRA_VEHICLE, (Parcelable) vehicle);
		intent.putExtra(EXTRA_CODE, code);
		context.startActivity(intent);
	}

	/**
	 * The side navigation's way in: the vehicle's trouble codes in a list, the chosen one opens its
	 * details; without a vehicle or codes the dialog says so.
	 */
	public static void chooseCode(final Context context, final Automobiles.Vehicle vehicle) {
		final List<String> codes = vehicle != null && vehicle.getDtcCodes() != null ? vehicle.getDtcCodes() : new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.side_nav_vehicle_health);
		if (codes.isEmpty()) {
			builder.setMessage(R.string.vh_no_codes);
		} else {
			builder.setItems(codes.toArray(new String[0]), (dialog, which) -> start(context, vehicle, codes.get(which)));
		}
		builder.show();
	}

	/**
	 * Opens the system location settings (the location-off row calls this).
	 */
	public static void openLocationSettings(Context context) {
		IntentHelper.openLocationSettings(context);
	}

	@Override
	protected String getScreenName() {
		return "RepairPalCodeDetails";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		adapter = new RepairPalAdapter(this);
		list.setAdapter(adapter);
		setContentView(list);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		vehicle = getIntent().getParcelableExtra(EXTRA_VEHICLE);
		code = getIntent().getStringExtra(EXTRA_CODE);
		if (code != null) {
			setTitle(code);
		}
		if (vehicle == null || code == null) {
			showError();
			return;
		}
		loadProvider();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadProvider() {
		new RepairPalProviderRequest().fetchProviders(this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				TelematicsApi.getInstance().configure(response);
				loadVehicleMapping();
			}
		}, errorListener);
	}

	/**
	 * A VIN is mapped once per process; only a mapped VIN can get estimates.
	 */
	private void loadVehicleMapping() {
		VehicleMapping mapping = TelematicsApi.getInstance().getVehicleMapping(vehicle);
		if (mapping != null && mapping.isMapped()) {
			loadEstimates();
			return;
		}
		new ConnectedCarsRequest(TelematicsApi.getInstance().getApiKey()).fetchConnectedCars(this, vehicle,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							VehicleMapping newMapping = new VehicleMapping(response);
							TelematicsApi.getInstance().putVehicleMapping(vehicle, newMapping);
							if (newMapping.isMapped()) {
								loadEstimates();
							} else {
								showError();
							}
						} catch (JSONException e) {
							showError();
						}
					}
				}, errorListener);
	}

	private void loadEstimates() {
		Location location = lastKnownLocation();
		if (location == null) {
			adapter.addItem(new RepairPalAdapter.ListItem(7));
			adapter.addItem(new RepairPalAdapter.ListItem(2));
			adapter.notifyDataSetChanged();
			return;
		}
		new EstimateRequest().fetchEstimates(this, vehicle, code, location, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					showEstimates(new JSONObject(response));
				} catch (JSONException e) {
					showError();
				}
			}
		}, errorListener);
	}

	/**
	 * The reply holds "codes" (the code details, first entry used), an optional "diagnosis"
	 * estimate, the "repairs" estimates and the service "locations". Rows: header, diagnosis, one
	 * card per repair (or the no-solutions row), one per location, footer.
	 */
	private void showEstimates(JSONObject response) {
		if (response.optJSONArray("codes") != null && response.optJSONArray("codes").length() > 0) {
			adapter.addItem(new RepairPalAdapter.ListItem(new RepairPalTroubleCodeData(response.optJSONArray("codes"))));
		}
		JSONObject diagnosis = response.optJSONObject("diagnosis");
		if (diagnosis != null) {
			adapter.addItem(new RepairPalAdapter.ListItem(new RepairPalEstimate(diagnosis), 4));
		}
		List<RepairPalEstimate> repairs = RepairPalEstimate.parseList(response.optJSONArray("repairs"));
		if (repairs == null || repairs.isEmpty()) {
			adapter.addItem(new RepairPalAdapter.ListItem(5));
		} else {
			for (RepairPalEstimate repair : repairs) {
				adapter.addItem(new RepairPalAdapter.ListItem(repair, 3));
			}
		}
		List<ServiceLocation> locations = ServiceLocation.parseList(response.optJSONArray("locations"));
		if (locations != null) {
			for (ServiceLocation location : locations) {
				adapter.addItem(new RepairPalAdapter.ListItem(location));
			}
		}
		adapter.addItem(new RepairPalAdapter.ListItem(2));
		adapter.notifyDataSetChanged();
	}

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showError();
		}
	};

	private void showError() {
		adapter.addItem(new RepairPalAdapter.ListItem(getString(StringResources.vh_error), 6));
		adapter.notifyDataSetChanged();
	}

	/**
	 * The newest fix of the enabled providers, or null without the location permission, with
	 * location off, or without any fix.
	 */
	private Location lastKnownLocation() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
