/*
 * Shows a trip on a map with its event markers, a distance and duration bar, and an event filter
 * spinner. The map manager is either passed in or taken as the default in onCreate, and lifecycle
 * callbacks are forwarded to it. The map is set up in onCreateView only when the fragment is
 * visible to the user. The filter moves between spinner, EventMapOverlay and saved state as an
 * EventFilter ordinal. showScore applies one trip and must come after onCreateView, because it
 * uses the spinner and overlay built there.
 */
package com.melriro.telematics.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melriro.maps4.BaseMap;
import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.Line;
import com.melriro.maps4.MapEventListener;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.DimenIds;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.MapContainerFragment;
import com.melriro.telematics.PluralsIds;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.view.utilities.FilterSelectionListener;

import app.geocoding.LatLng2;

public class TelematicsMapFragment extends BaseFragment {

	public static final String TAG = TelematicsMapFragment.class.getSimpleName();

	// The overlay adding event markers and line
	private EventMapOverlay mapOverlay;

	// whether a score has already been applied to the map
	private boolean scoreApplied;

	/**
	 * The active event filter. onCreate sets it to ALL, unless saved state or arguments supply an
	 * ordinal.
	 */
	protected EventFilter filter;

	// The view where the map is rendered
	private ViewGroup mapView;

	// Optional bottom bar displaying trip info
	private ViewGroup bottomBar;

	private TextView distanceText;

	private TextView timeText;

	private Resources resources;

	private EventFilterSpinner filterSpinner;

	/**
	 * The position of the last tapped marker, saved and restored across recreation as two doubles.
	 */
	private LatLng2 position;

	private BaseMap mapManager;

	/**
	 * Optional. Allows to put a custom callback for filter selection
	 */
	private FilterSelectionListener filterCallback;

	/**
	 * Handed to initWithFragment. Info window contents come from EventMapOverlay, and a marker tap
	 * records its position for saving.
	 */
	protected final MapEventListener mapCallbacks = new MapEventListener() {

		@Override
		public View getInfoContents(Context context, MarkerOptions2 markerOptions, View view) {
			return EventMapOverlay.getInfoContents(context, markerOptions, view);
		}

		@Override
		public void onMapReady() {
			mapView.setAlpha(1);
			// Makes the map fully opaque, then tells a MapContainerFragment parent, if there is
			// one, that the map has loaded.
			Fragment fragment = getParentFragment();
			if (fragment!=null && fragment instanceof MapContainerFragment)
				((MapContainerFragment) fragment).onMapLoaded();
		}

		@Override
		public void onMarkerInfoClick(MarkerOptions2 marker) {
			// empty
		}

		@Override
		public boolean onMarkerClick(MarkerOptions2 markerOptions) {
			position = markerOptions.getPosition();
			return true;
		}

		@Override
		public boolean onLineClick(Line line) {
			return true;
		}

		@Override
		public void onCameraChange(LatLng2 location, float zoom, float bearing) {
			// empty
		}
	};

	/**
	 * Lets a caller supply the map. When Android recreates the fragment it uses the no-argument
	 * constructor, so mapManager is null and onCreate falls back to the default map.
	 */
	public TelematicsMapFragment(BaseMap mapManager) {
		this.mapManager = mapManager;
	}

	public TelematicsMapFragment() {
		super();
	}

	private void showDistance (double meters) {
		String distance = AppConfig.getInstance(getContext()).getDistanceFormatter().format(getContext(),(float) meters);
		distanceText.setText(distance);
	}

	/**
	 * Splits seconds into whole hours and leftover minutes and drops the remaining seconds. For
	 * example, 3725 s shows hours then minutes (1 and 2), while 125 s shows only 2 minutes.
	 */
	private void showDuration (int secs) {

		long duration = secs;
		long hours = duration/3600;
		long mins = (duration%3600)/60;
		String minsStr =  resources.getQuantityString(PluralsIds.mins,(int) mins,mins);
		String hoursStr = resources.getQuantityString(PluralsIds.hrs,(int) hours,hours);

		if(hours>0)
			timeText.setText(hoursStr+", "+ minsStr);
		else
			timeText.setText(minsStr);
	}

	/**
	 * These builder-style setters return this so calls can be chained. Each does nothing when its
	 * map manager or view is absent.
	 */
	public TelematicsMapFragment disableOverlay() {
		if(mapManager!=null)
			mapManager.setLocationVisible(false);
		return this;
	}

	public TelematicsMapFragment disableClicks() {
		if(mapManager!=null)
			mapManager.setClickable(false);
		return this;
	}


	public TelematicsMapFragment hideBottomBar() {
		if (bottomBar != null) {
			bottomBar.setVisibility(View.GONE);
		}
		return this;
	}

	public TelematicsMapFragment hideFilterBar() {
		if(filterSpinner!=null) {
			filterSpinner.setAnchorVisible(false);
		}
		return this;
	}

	/**
	 * Picking the filter that is already active switches back to ALL; for example, BRAKING twice
	 * gives ALL. The result is then pushed to the spinner and overlay when they exist.
	 */
	public TelematicsMapFragment setFilter(EventFilter f) {
		this.filter = f==filter? EventFilter.ALL : f;
		if(filterSpinner!=null) {
			filterSpinner.select(filter);
		}

        if(mapOverlay!=null) {
            mapOverlay.setFilter(filter);
        }
		return this;
	}

	public TelematicsMapFragment showScore(TripScore score) {
		// Only the first score is applied and later calls are ignored. filterSpinner and
		// mapOverlay are used without null checks, so this needs onCreateView to have run.
		if (!scoreApplied) {
			scoreApplied = true;
			// The spinner drops its last entry when the score has no cornering events.
			filterSpinner.updateEvents(getContext(),score);
			mapOverlay.showScore(getContext(), score);
			showDuration(score.getDuration());
			showDistance(score.getDistance());
		}
		return this;
	}

	public void resetMarkers () {
        if(mapOverlay!=null) {
            mapOverlay.resetMarkers();
        }
    }

	public TelematicsMapFragment setMapInteractive(boolean interactive) {
		if (mapManager!=null) {
			mapManager.setRotationEnabled(interactive);
		}
		return this;
	}

	public void takeSnapshot(BaseMap.SnapshotCallback callback) {
		if (mapManager!=null) {
			mapManager.takeSnapshot(callback);
		}
	}

	/**
	 * Highlights the marker at the given position and moves the camera there. Before onCreateView
	 * creates the overlay, it does nothing.
	 */
	public void selectPosition(LatLng2 position) {
		if (mapOverlay!=null) {
			mapOverlay.selectMarker(position);
			mapOverlay.moveCameraTo(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mapManager == null) {
			mapManager = ImsMapManager.getInstance().getDefaultMap();
		}
		this.filter = EventFilter.ALL;
		// Saved state takes priority over arguments. Position is restored only if its latitude key
		// was saved, and the filter ordinal defaults to 0.
		if (savedInstanceState != null) {
			position =  savedInstanceState.containsKey("positionLat") ?
					new LatLng2( savedInstanceState.getDouble("positionLat"),  savedInstanceState.getDouble("positionLon")):null;
			int type = savedInstanceState.getInt("com.melriro.telematics.KEY_EVENT_TYPE", 0);
			filter = EventFilter.values()[type];
		}
		else if (getArguments() != null){
			EventFilter type = EventFilter.values()[getArguments().getInt("marker_filter",0)];
			this.filter = type;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		Log.w(TAG, "MapFrag onCreateView");
		View fragmentView = inflater.inflate(LayoutIds.fragment_map_view, parent, false);

		// The anchor view uses event_name_spinner2 and the spinner itself uses event_name_spinner.
		// Tapping the anchor opens the spinner.
		filterSpinner = new EventFilterSpinner(getContext(), fragmentView, ViewIds.event_name_spinner2,ViewIds.event_name_spinner , new EventFilterSpinner.OnFilterSelectedListener() {

			@Override
            public void onSelected(EventFilter newFilter) {
                // The spinner reports the filter it shows again when setFilter selects it; that is
                // no new choice (setFilter would turn it into ALL and select again, without end).
                if (newFilter == filter) return;
                setFilter(newFilter);

                if (filterCallback!=null) {
                    filterCallback.onFilterSelected(newFilter.ordinal());
                }
            }

		});

		mapView = (ViewGroup)fragmentView.findViewById(ViewIds.mapView);
		// The overlay draws onto the same map manager that is initialized below.
		mapOverlay = new EventMapOverlay(mapManager, getContext());

		bottomBar = (ViewGroup)fragmentView.findViewById(ViewIds.bottom_bar);
		distanceText = (TextView) fragmentView.findViewById(ViewIds.distance_txt);
		timeText = (TextView) fragmentView.findViewById(ViewIds.time_txt);
		resources = fragmentView.getResources();

		// sets a square map when requested by the launching intent
		if (getBaseActivity().getIntent().getBooleanExtra("SQUARE_MAP", false)) {
			DisplayMetrics widthScreen = new DisplayMetrics();
			getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(widthScreen);
			// Sets the map height to the screen width in pixels, which makes the map square.
			mapView.getLayoutParams().height = widthScreen.widthPixels;
		}

		mapView.setAlpha(1);

		// If the fragment is not marked as visible to the user at this point, the map is not set
		// up here and mapCallbacks is not registered.
		if (mapManager!=null && getUserVisibleHint()) {
			mapManager.initWithFragment(this, mapView, DimenIds.map_padding,0,savedInstanceState,mapCallbacks);
		}

		return fragmentView;
	}

	/**
	 * Each lifecycle callback calls super first, then forwards to the map manager if there is one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mapManager!=null)
			mapManager.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(mapManager!=null)
			mapManager.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mapManager!=null)
			mapManager.onPause(getContext());
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mapManager!=null)
			mapManager.onStart(getContext());
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mapManager!=null)
			mapManager.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mapManager!=null)
			mapManager.onResume(getContext());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (position != null) {
			outState.putDouble("positionLat", position.latitude);
			outState.putDouble("positionLon", position.longitude);
		}
		// Uses the same key that onCreate reads, so the selected filter survives recreation.
		outState.putInt("com.melriro.telematics.KEY_EVENT_TYPE", filter.ordinal());
	}
}
