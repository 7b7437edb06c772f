package com.melriro.maps4;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Map that keeps native overlays in sync with the overlay lists
 */
public abstract class NativeMap<MarkerT, LineT, PolygonT> extends BaseMap {

    // Handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The markers synchronizer
    protected final Synchronizer<MarkerOptions2, MarkerT> markerSync = createMarkerSync();

    // The lines synchronizer
    protected final Synchronizer<Line, LineT> lineSync = createLineSync();

    // The polygons synchronizer
    protected final Synchronizer<CircleOptions, PolygonT> polygonSync = createPolygonSync();

    /**
     * copy is the item's state at the last sync. Items are mutable, so comparing against this
     * snapshot is how edits are detected.
     */
    protected static class NativeEntry<ItemT extends Copyable<ItemT>, NativeT> {

        // Client value
        public final ItemT item;
        // Native holder
        public final NativeT nativeObject;
        // Locally maintained copy
        public final ItemT copy;

        public NativeEntry(ItemT item, NativeT nativeObject) {
            this.item = item;
            this.nativeObject = nativeObject;
            // Holds a copy since the client may modify our internal copy
            this.copy = item.copy(item);
        }
    }

    /**
     * Entries are keyed by the item's equals/hashCode. Line does not override them, so lines are
     * matched by identity.
     */
    public abstract static class Synchronizer<ItemT extends Copyable<ItemT>, NativeT> {

        // Native entries
        protected final Map<ItemT, NativeEntry<ItemT, NativeT>> entries = new HashMap<ItemT, NativeEntry<ItemT, NativeT>>();

        public abstract NativeT createNative(ItemT item);

        public abstract void updateNative(NativeT nativeObject, ItemT current, ItemT item);

        public abstract void removeNative(NativeT nativeObject);

        protected void addItem(ItemT item) {
            // Create native state
            NativeT nativeObject = createNative(item);

            // Finally add to list
            entries.put(item, new NativeEntry<ItemT, NativeT>(item, nativeObject));
        }

        public ItemT findItem(NativeT nativeObject) {
            for (NativeEntry<ItemT, NativeT> entry : entries.values()) {
                // Native objects are matched by reference with a linear scan over all entries.
                if (entry.nativeObject == nativeObject) {
                    return entry.item;
                }
            }

            return null;
        }

        protected void removeItem(ItemT item) {
            NativeEntry<ItemT, NativeT> entry = entries.get(item);
            if (entry != null) {
                // Remove from native
                removeNative(entry.nativeObject);

                // Remove from local
                entries.remove(item);
            }
        }

        /**
         * Iterates a copy of the list, so the callbacks may change the client list without
         * ConcurrentModificationException. Adds and updates happen first and removals last.
         * updateNative gets the old copy before copyFrom overwrites it.
         */
        public void sync(List<ItemT> items) {
            // Items present in the list
            HashSet<ItemT> added = new HashSet<ItemT>();

            // Update others that has changed
            for (ItemT item : new ArrayList<ItemT>(items)) {
                // Add to added
                added.add(item);

                // New or updated
                if (entries.containsKey(item)) {
                    // Get from tracker
                    NativeEntry<ItemT, NativeT> entry = entries.get(item);
                    if (entry != null) {
                        // Same as previous copy?
                        if (!entry.copy.isSameAs(item)) {
                            // Update native
                            updateNative(entry.nativeObject, entry.copy, item);

                            // Copy to holder
                            entry.copy.copyFrom(item);
                        }
                    }
                } else {
                    // Add it
                    addItem(item);
                }
            }

            // Removed others not in the added list
            for (ItemT item : new ArrayList<ItemT>(entries.keySet())) {
                // Iterates a copy of the keys because removeItem removes from entries.
                if (!added.contains(item)) {
                    // Remove this one
                    removeItem(item);
                }
            }
        }
    }

    /**
     * Called from NativeMap's field initializers, before the subclass's own fields are
     * initialized, so implementations must not rely on them.
     */
    protected abstract Synchronizer<CircleOptions, PolygonT> createPolygonSync();

    protected abstract Synchronizer<Line, LineT> createLineSync();

    protected abstract Synchronizer<MarkerOptions2, MarkerT> createMarkerSync();

    /**
     * Skipped before onMapReady or while activeCount is nonzero. The posted task reads the lists
     * when it runs, not when posted. Each refresh posts another full sync.
     */
    @Override
    protected void syncOverlays(final List<MarkerOptions2> markers, final List<Line> lines, final List<CircleOptions> polygons) {
        // Do this only if we are ready and no requests are pending
        if (ready && activeCount == 0) {
            // Execute on main thread
            mainHandler.post(() -> {
                // Check we have it
                if (isMapReady()) {
                    // Clear any pending request
                    pendingUpdate = new CameraUpdate();

                    // Synchronize state
                    markerSync.sync(markers);
                    lineSync.sync(lines);
                    polygonSync.sync(polygons);
                }
            });
        }
    }

}
