package com.melriro.maps4;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.geocoding.LatLng2;
import app.geocoding.LatLngBounds2;
import app.res.drawables.DrawableRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the map
 */
public abstract class BaseMap {

	public interface SnapshotCallback {
		void onSnapshotReady(Bitmap bitmap);
	}

	/**
	 * NativeMap uses this to detect changes. isSameAs compares an item with its kept copy,
	 * copyFrom overwrites that copy, and copy(other) builds a new copy of the argument.
	 */
	public interface Copyable<ItemT> {

		public abstract boolean isSameAs(ItemT other);

		void copyFrom(ItemT other);

		ItemT copy(ItemT other);
	}

	/**
	 * Encapsulates a camera update request
	 */
	protected final static class CameraUpdate {

		/**
		 * Boxed types so null means "not requested"; these are passed as-is to
		 * attachToActivity/attachToFragment.
		 */
		public LatLng2 center;
		public Float zoom;
		public Float tilt;
		public LatLngBounds2 bounds;
		public Object tag;
		public Boolean animated;
		// A native camera position, applied as is when set
		public Object cameraPosition;
		public Float bearing;
		// Satellite or street style; null keeps the streets style
		public Boolean satellite;


		public CameraUpdate setAnimated(boolean to)
		{
			animated=to;
			return this;
		}
		/**
		 * Sets the camera center
		 * @param center to set the camera center
		 * @return itself
		 */
		public CameraUpdate setCenterTarget(LatLng2 center) {
			// A center target and a bounds target exclude each other. Setting center or zoom drops
			// bounds, and setting bounds drops both center and zoom.
			this.center = center;
			this.bounds = null;
			return this;
		}

		/**
		 * Sets the zoom level
		 * @param zoom the zoom level
		 * @return itself
		 */
		public CameraUpdate setZoomTarget(float zoom) {
			this.zoom = zoom;
			this.bounds = null;
			return this;
		}

		/**
		 * Sets the camera bounds
		 * @param bounds to set the camera bounds
		 * @return itself
		 */
		public CameraUpdate setBoundsTarget(LatLngBounds2 bounds) {
			this.bounds = bounds;
			this.center = null;
			this.zoom = null;
			return this;
		}

	}

	// Markers
	private final List<MarkerOptions2> markers = new ArrayList<MarkerOptions2>();

	// Lines
	private final List<Line> lines = new ArrayList<Line>();

	// Polygone
	private final List<CircleOptions> polygons = new ArrayList<CircleOptions>();

	// Location marker
	protected MarkerOptions2 locationMarker;

	// Listener
	protected MapEventListener listener;

	// Top yoffset
	private float topOffset;

	// Map ready status
	protected boolean ready = false;

	// Active count
	protected int activeCount = 0;

	// Pending update
	protected CameraUpdate pendingUpdate = new CameraUpdate();

	// Map container
	protected ViewGroup container;

	// Is enabled
	protected boolean enabled = true;

	/**
	 * The map layout id
	 */
	protected int layoutId;

	/**
	 * Creates the component
	 */
	protected BaseMap() {
	}

	/**
	 * Receives the live overlay lists, not copies; implementations see later changes to them.
	 */
	protected abstract void syncOverlays(final List<MarkerOptions2> markers, final List<Line> lines, final List<CircleOptions> polygons);

	private BaseMap refresh() {
		this.syncOverlays(markers, lines, polygons);

		return this;
	}

	private BaseMap applyUpdate(CameraUpdate update) {
		// Update
		this.refresh();

		return this;
	}

	/**
	 * Turns pixel padding into degrees using the current degrees-per-pixel of the bounds. Example:
	 * a 0.1° latitude span over a 1000 px tall container gives 0.0001°/px, so top = 50 raises the
	 * north edge by 0.005°. A positive value widens the bounds and a negative one shrinks them.
	 * With no container the bounds come back unchanged. The container must be laid out, because a
	 * zero width or height divides by zero.
	 */
	protected LatLngBounds2 adjustBounds(LatLngBounds2 bounds, float left, float top, float right, float bottom) {
		LatLngBounds2 theBounds = bounds;

		// Recompute adjusted bounds
		if (container != null) {
			//
			// Compute usable view port
			//
			double vpHPix = container.getHeight();  // View port height
			double vpWPix = container.getWidth();  // View port width

			//
			// Compute lat/lon span for 1 pixel
			//
			double HPixFactor = bounds.getLatitudeSpan() / vpHPix;
			double WPixFactor = bounds.getLongitudeSpan() / vpWPix;

			//
			// Adjust
			//
			double westLon = bounds.getSouthWest().getLongitude();
			double eastLon = bounds.getNorthEast().getLongitude();
			double northLat = bounds.getNorthEast().getLatitude();
			double southLat = bounds.getSouthWest().getLatitude();

			//
			// Offset to the left
			//
			if (left != 0.0f) {
				westLon = (westLon - (left * WPixFactor));
			}

			//
			// Offset top
			//
			if (top != 0.0f) {
				northLat = (northLat + (top * HPixFactor));
			}

			//
			// Offset to the right
			//
			if (right != 0.0f) {
				eastLon = (eastLon + (right * WPixFactor));
			}

			//
			// Offset to the bottom
			//
			if (bottom != 0.0f) {
				southLat = (southLat - (bottom * HPixFactor));
			}

			//
			// Recompute
			//
			theBounds = new LatLngBounds2(southLat, westLon, northLat, eastLon);
		}

		return theBounds;
	}

	/**
	 * Clears all lines
	 *
	 * @return this
	 */
	public BaseMap clearLines() {
		// Remove all
		lines.clear();

		// Refresh
		refresh();

		return this;
	}

	/**
	 * Clears all markers
	 *
	 * @return this
	 */
	public final BaseMap clearMarkers() {
		// Remove all
		markers.clear();

		// Refresh
		refresh();

		return this;
	}

	/**
	 * Removes the specified marker
	 *
	 * @param marker the marker
	 * @return this
	 */
	public final BaseMap removeMarker(MarkerOptions2 marker) {
		if (marker != null) {
			// Remove
			markers.remove(marker);

			// Refresh
			refresh();
		}
		return this;
	}

	/**
	 * Sets camera bounds
	 *
	 * @param bounds to set the map bounds
	 * @return this
	 */
	public final BaseMap setBounds(LatLngBounds2 bounds) {
		return setBoundsWithPadding(bounds, 0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Set camera bounds using pixel offset<br/>
	 * A positive offset extends the bounds in its direction<br/>
	 * For example if left is positive, bounds will get larger to the west
	 *
	 * @param bounds to set the map bounds
	 * @return this
	 */
	public final BaseMap setBoundsWithPadding(LatLngBounds2 bounds, float left, float top, float right, float bottom) {
		// Recompute adjusted bounds
		LatLngBounds2 theBounds = adjustBounds(bounds, left, top+topOffset, right, bottom);

		// Update
		CameraUpdate update = pendingUpdate.setBoundsTarget(theBounds);
		// pendingUpdate is changed in place. Targets set before the map attaches are what
		// initialize passes to attachToActivity.
		applyUpdate(update);

		return this;
	}

	/**
	 * Sets the center
	 *
	 * @param center to set the map center
	 * @return this
	 */
	public final BaseMap setCenter(LatLng2 center) {
		// Update
		CameraUpdate update = pendingUpdate.setCenterTarget(center);
		applyUpdate(update);

		return this;
	}

	/**
	 * Sets center and zoom
	 *
	 * @param center to set the map center
	 * @param zoom   the zoom
	 * @return this
	 */
	public final BaseMap setCenterAndZoom(LatLng2 center, float zoom) {
		// Update
		CameraUpdate update = pendingUpdate.setCenterTarget(center).setZoomTarget(zoom);
		applyUpdate(update);

		return this;
	}

	/**
	 * Sets the location marker
	 *
	 * @param myLocation the current location
	 * @return this
	 */
	public BaseMap setLocationMarker(LatLng2 myLocation) {
		// Change it
		if (myLocation != null) {
			// An existing marker gets the new location through setPosition. No refresh
			// runs in this branch, so the move shows at the next refresh.
			if (locationMarker != null) {
				locationMarker.setPosition(myLocation);
			}
			else {
				// Create marker
				locationMarker = createLocationMarker(container.getContext(), myLocation);

				// Add
				addMarker(locationMarker);
			}
		} else {
			// A null location removes the marker; a later non-null one creates a fresh marker.
			// Creating one needs the container, so initialize must run first.
			if (locationMarker != null) {
				// Remove it
				removeMarker(locationMarker);

				// Null it
				locationMarker = null;
			}
		}

		return this;
	}

	/**
	 * Sets the location is visible
	 *
	 * @param locationVisible the location visibility
	 * @return this
	 */
	public BaseMap setLocationVisible(boolean locationVisible) {
		return this;
	}

	/**
	 * Sets the zoom
	 *
	 * @param zoom sets the map zoom level
	 * @return this
	 */
	public final BaseMap setZoom(float zoom) {
		// Update
		CameraUpdate update = pendingUpdate.setZoomTarget(zoom);
		applyUpdate(update);

		return this;
	}

	public final BaseMap setRotationEnabled(boolean allow) {
		// Update
		CameraUpdate update = pendingUpdate.setAnimated(allow);
		applyUpdate(update);

		return this;
	}


	/**
	 * No null or duplicate checks. The same object added twice appears twice in the list but maps
	 * to one native entry in NativeMap, which keys by the item. Returns the argument so callers
	 * can keep it for removal.
	 */
	public final Line addLine(Line line) {
		lines.add(line);

		// Refreh
		refresh();

		return line;
	}

	public final MarkerOptions2 addMarker(MarkerOptions2 markerOptions) {
		markers.add(markerOptions);

		// Refreh
		refresh();

		return markerOptions;
	}

	public final CircleOptions addPolygon(CircleOptions polygon) {
		polygons.add(polygon);

		// Refreh
		refresh();

		return polygon;
	}

	protected abstract void attachToActivity(AppCompatActivity activity, ViewGroup container, float bottomInset, LatLng2 center, Float zoom, LatLngBounds2 bounds, Bundle mapState, MapEventListener listener);

	protected abstract void attachToFragment(Fragment fragment, ViewGroup container, float bottomInset, LatLng2 center, Float zoom, LatLngBounds2 bounds, Bundle mapState, MapEventListener listener);

	/**
	 * Called when the map has been created
	 *
	 * @param context the context
	 */
	public abstract void onCreate(Context context);

	/**
	 * Initializes the map
	 *
	 * @param activity       the activity
	 * @param container      the container
	 * @param bottomInset    the bottom inset
	 * @param topOffset      the top offset
	 * @param mapState       the map state
	 * @param listener       the listener
	 */
	public final void initialize(AppCompatActivity activity, ViewGroup container, float bottomInset, float topOffset, Bundle mapState, MapEventListener listener) {
		// Hold onto the container
		this.container = container;
		// The caller's listener is stored but the map gets internalListener. That way ready is set
		// and overlays are pushed before the caller's onMapReady runs.
		this.topOffset = topOffset;
		this.listener = listener;

		// Start in activity mode
		attachToActivity(activity, container, bottomInset, pendingUpdate.center, pendingUpdate.zoom, pendingUpdate.bounds, mapState, internalListener);
	}


	/**
	 * Initializes the map
	 *
	 * @param activity       the activity
	 * @param container      the container
	 * @param mapState       the map state
	 * @param listener       the listener
	 */
	public final void initWithResources(AppCompatActivity activity, ViewGroup container, int bottomPaddingRes, int topOffsetRes, Bundle mapState, MapEventListener listener) {
		// Compute padding
		float bottomPadding = (bottomPaddingRes != 0) ? activity.getResources().getDimension(bottomPaddingRes) : 0.0f;
		// A resource id of 0 means no padding; getDimension returns pixels.
		float topOffset = (topOffsetRes != 0) ? activity.getResources().getDimension(topOffsetRes) : 0.0f;

		// Init
		initialize(activity, container, bottomPadding, topOffset, mapState, listener);
	}

	/**
	 * Initializes the map
	 *
	 * @param fragment         the fragment
	 * @param container        the container
	 * @param bottomPaddingRes the bottom padding id
	 * @param topOffset        the top offset
	 * @param mapState         the map state
	 * @param listener         the listener
	 */
	public final void initWithFragment(Fragment fragment, ViewGroup container, int bottomPaddingRes, float topOffset, Bundle mapState, MapEventListener listener) {
		// Set elements
		this.container = container;
		// Unlike initWithResources, bottomPaddingRes is not checked for 0, so it must name a real
		// dimension resource.
		this.topOffset = topOffset;
		this.listener = listener;

		// Compute top offset padding
		float topOffsetPadding = fragment.getResources().getDimension(bottomPaddingRes);

		// Start map
		attachToFragment(fragment, container, topOffsetPadding, pendingUpdate.center, pendingUpdate.zoom, pendingUpdate.bounds, mapState, internalListener);
	}

	/**
	 * Called when map is about to start
	 *
	 * @param context the context
	 */
	public abstract void onStart(Context context);

	/**
	 * Called when map is about to be resumed
	 *
	 * @param context the context
	 */
	public abstract void onResume(Context context);

	/**
	 * Called when map is about to be paused
	 *
	 * @param context the context
	 */
	public abstract void onPause(Context context);

	/**
	 * Called when map is about to be stopped
	 */
	public abstract void onStop();

	/**
	 * Called when the system runs low on memory
	 */
	public void onLowMemory() {
	}

	/**
	 * Called when map is about to be destroyed
	 */
	public abstract void onDestroy();

	/**
	 * Sets camera position quickly
	 * @param center the target center
	 * @param zoom the target zoom
	 */
	public abstract void setCameraPosition(LatLng2 center, Float zoom);

	/**
	 * Gets the zoom level
	 *
	 * @return the zoom level
	 */
	public abstract double getZoom();

	/**
	 * Sets the compass enabled value
	 *
	 * @param enabled to enable the compass
	 */
	public abstract void setCompassEnabled(final Boolean enabled);

	/**
	 * Sets the location
	 *
	 * @param enabled the location enabled value
	 * @param context the context
	 */
	public abstract void setMyLocationEnabled(final Boolean enabled, final Context context);

	/**
	 * Makes this map clickable
	 *
	 * @param state the state
	 * @return this
	 */
	public BaseMap setClickable(boolean state) {
		// Change state
		enabled = state;

		// Only marker clicks check this flag; line clicks and info clicks are still dispatched.
		return this;
	}

	/**
	 * Takes a snapshot and pass the result to this callback
	 *
	 * @param callback the callback
	 */
	public abstract void takeSnapshot(SnapshotCallback callback);

	/**
	 * Gets the current map bounds
	 *
	 * @return the map bounds
	 */
	public abstract LatLngBounds2 getBounds();

	/**
	 * Get last location (known)
	 *
	 * @return the last known location
	 */
	public abstract Location getLastLocation(Context context);

	/**
	 * Get the lines
	 *
	 * @return the lines
	 */
	public List<Line> getLines() {
		// Returns the live list. Changes made through it skip refresh and show only at the next
		// one.
		return lines;
	}

	/**
	 * Creates the location marker
	 *
	 * @param context   the context
	 * @param myCenter  the my center
	 * @return the marker
	 */
	protected MarkerOptions2 createLocationMarker(Context context, LatLng2 myCenter) {
		// Create marker
		MarkerOptions2 myLocation = new MarkerOptions2();

		// Set location
		myLocation.setPosition(myCenter);

		// Set icon
		myLocation.setIcon(ContextCompat.getDrawable(context, DrawableRes.ic_mapbox_location_dot));

		// Set anchor
		myLocation.setAnchor(0.5f, 0.5f);

		// Put it above everything
		myLocation.setZIndex(100);

		return myLocation;
	}

	// Internal listener
	private final MapEventListener internalListener = new MapEventListener() {

		// Without a listener the proposed view is returned unchanged.
		@Override
		public View getInfoContents(Context context, MarkerOptions2 marker, View view) {
			View holder = view;

			// Dispatch
			if (listener != null)
				holder = listener.getInfoContents(context, marker, view);

			return holder;
		}

		@Override
		public boolean onLineClick(Line line) {
			// Is it valid?
			if (line != null && listener != null) {
				// Dispatch
				return listener.onLineClick(line);
			}

			return false;
		}

		@Override
		public void onMapReady() {
			// Set before refresh because syncOverlays does nothing until ready. Overlays added
			// earlier appear here.
			ready = true;

			// Refresh content
			refresh();

			// Dispatch
			if (listener != null)
				listener.onMapReady();
		}

		@Override
		public void onCameraChange(LatLng2 center, float zoom, float direction) {
			// Dispatch
			if (listener != null)
				listener.onCameraChange(center, zoom, direction);
		}

		@Override
		public void onMarkerInfoClick(MarkerOptions2 marker) {
			if (marker != null && listener != null)
				listener.onMarkerInfoClick(marker);
		}

		@Override
		public boolean onMarkerClick(MarkerOptions2 marker) {
			// A disabled map or null marker reports unhandled. With no listener an enabled click
			// counts as handled.
			boolean handled = false;

			// When enabled
			if (enabled && marker != null) {

				// Dispatch, handled when nobody listens
				handled = listener == null || listener.onMarkerClick(marker);
			}

			return handled;
		}
	};

	/**
	 * Checks that the map is ready
	 *
	 * @return <code>true</code> if it is ready
	 */
	public boolean isReady() {
		// Becomes true on the first onMapReady; nothing in this class sets it back to false.
		return ready;
	}

	/**
	 * Checks that the map has been initialized
	 * @return <code>true</code> when it is initialized
	 */
	public abstract boolean isMapReady();
}
