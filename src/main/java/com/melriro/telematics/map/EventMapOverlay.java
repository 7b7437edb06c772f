package com.melriro.telematics.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import com.melriro.maps4.BaseMap;
import com.melriro.maps4.Line;
import com.melriro.maps4.MarkerOptions2;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.screens.base.MapHelper;

import app.geocoding.LatLng2;
import app.geocoding.LatLngBounds2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws a trip on a map: a marker where it started and where it ended, one at each driving event
 * (titled with its type), and its route (its points, else start to end) as a line, with the camera
 * fitted to them. Each marker is tagged with the event filter it belongs to (ALL for the trip
 * ends, none for an event of no filter's kind), and only the markers of the current filter are on
 * the map.
 */
public class EventMapOverlay {

    private static final int START_COLOR = 0xFF2E7D32;
    private static final int END_COLOR = 0xFFC62828;
    private static final int LINE_COLOR = 0xFF1565C0;
    private static final int EVENT_COLOR = 0xFFF9A825;

    private final BaseMap map;
    private final Context context;
    private final List<MarkerOptions2> markers = new ArrayList<>();
    private final List<MarkerOptions2> shown = new ArrayList<>();
    private Line line;
    private EventFilter filter = EventFilter.ALL;

    public EventMapOverlay(BaseMap map, Context context) {
        this.map = map;
        this.context = context;
    }

    /**
     * The info window of a marker: its title and snippet, or null when it has neither.
     */
    public static View getInfoContents(Context context, MarkerOptions2 marker, View view) {
        return marker != null ? new MapHelper().createInfoView(context, marker, view) : null;
    }

    public void setFilter(EventFilter filter) {
        this.filter = filter != null ? filter : EventFilter.ALL;
        applyFilter();
    }

    /**
     * Replaces what is drawn with this trip.
     */
    public void showScore(Context context, TripScore score) {
        clear();
        if (score == null || map == null) return;
        LatLng2 start = coordinatesOf(score.getStartLocation());
        LatLng2 end = coordinatesOf(score.getEndLocation());
        List<LatLng2> route = new ArrayList<>();
        for (TripScore.ScorePoint point : score.getPoints()) {
            route.add(point.getPosition());
        }
        if (route.isEmpty() && start != null && end != null) {
            route = Arrays.asList(start, end);
        }
        if (start != null) markers.add(createMarker(start, START_COLOR, EventFilter.ALL));
        if (end != null) markers.add(createMarker(end, END_COLOR, EventFilter.ALL));
        List<LatLng2> all = new ArrayList<>(route);
        all.add(start);
        all.add(end);
        for (TripScore.Event event : score.getEvents()) {
            markers.add(createMarker(event.getPosition(), EVENT_COLOR, filterOf(event)).setTitle(event.getType()));
            all.add(event.getPosition());
        }
        if (route.size() > 1) {
            line = map.addLine(new Line(route, score, LINE_COLOR, dp(4), 0));
        }
        applyFilter();
        LatLngBounds2 bounds = LatLngBounds2.boundsOf(all.toArray(new LatLng2[0]));
        if (bounds != null) {
            map.setBounds(bounds);
        }
    }

    /**
     * Deselects every marker and shows the markers of the current filter again.
     */
    public void resetMarkers() {
        for (MarkerOptions2 marker : markers) {
            marker.setSelected(false);
        }
        for (MarkerOptions2 marker : new ArrayList<>(shown)) {
            map.removeMarker(marker);
        }
        shown.clear();
        applyFilter();
    }

    /**
     * Selects the marker at this position (and no other); the map shows it at its next update,
     * e.g. moveCameraTo.
     */
    public void selectMarker(LatLng2 position) {
        for (MarkerOptions2 marker : markers) {
            marker.setSelected(position != null && position.equals(marker.getPosition()));
        }
    }

    public void moveCameraTo(LatLng2 position) {
        if (map != null && position != null) {
            map.setCenter(position);
        }
    }

    private void applyFilter() {
        if (map == null) return;
        for (MarkerOptions2 marker : markers) {
            boolean visible = filter == EventFilter.ALL || marker.getTag() == EventFilter.ALL || marker.getTag() == filter;
            if (visible && !shown.contains(marker)) {
                shown.add(map.addMarker(marker));
            } else if (!visible && shown.remove(marker)) {
                map.removeMarker(marker);
            }
        }
    }

    private void clear() {
        if (map == null) return;
        for (MarkerOptions2 marker : shown) {
            map.removeMarker(marker);
        }
        shown.clear();
        markers.clear();
        if (line != null) {
            map.clearLines();
            line = null;
        }
    }

    private MarkerOptions2 createMarker(LatLng2 position, int color, EventFilter type) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        dot.setStroke((int) dp(2), Color.WHITE);
        int size = (int) dp(16);
        dot.setSize(size, size);
        return new MarkerOptions2()
                .setPosition(position)
                .setIcon(dot)
                .setAnchor(0.5f, 0.5f)
                .setTag(type);
    }

    /**
     * The filter whose name the event's type holds (HARSH_BRAKING is BRAKING), or null.
     */
    private static EventFilter filterOf(TripScore.Event event) {
        String type = event.getType() != null ? event.getType().toUpperCase(java.util.Locale.US) : "";
        for (EventFilter filter : EventFilter.values()) {
            if (filter != EventFilter.ALL && type.contains(filter.name())) return filter;
        }
        return null;
    }

    private static LatLng2 coordinatesOf(TripScore.TripLocation location) {
        return location != null ? location.getCoordinates() : null;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
