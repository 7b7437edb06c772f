/*
 * Holds target, zoom and bearing only, with no tilt, unlike the SDK's CameraPosition. A Builder
 * made from null starts at (0,0), zoom 0, bearing 0.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox Maps SDK's CameraPosition (see com.mapbox.mapboxsdk.Mapbox): where the
 * map looks, how close and which way is up.
 */
public final class CameraPosition {

    public final LatLng target;
    public final double zoom;
    public final double bearing;

    CameraPosition(LatLng target, double zoom, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private double zoom;
        private double bearing;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            if (previous != null) {
                target = previous.target;
                zoom = previous.zoom;
                bearing = previous.bearing;
            }
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
