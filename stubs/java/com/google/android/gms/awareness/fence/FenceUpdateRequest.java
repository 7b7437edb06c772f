package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the fence update request of play-services-awareness (not served here): fences to
 * register under a key with the PendingIntent that receives their state, and keys to remove.
 */
public final class FenceUpdateRequest {

	private final Map<String, AwarenessFence> added;
	private final Map<String, PendingIntent> intents;
	private final List<String> removed;

	FenceUpdateRequest(Builder builder) {
		added = Collections.unmodifiableMap(new LinkedHashMap<>(builder.added));
		intents = Collections.unmodifiableMap(new LinkedHashMap<>(builder.intents));
		removed = Collections.unmodifiableList(new ArrayList<>(builder.removed));
	}

	public static final class Builder {
		final Map<String, AwarenessFence> added = new LinkedHashMap<>();
		final Map<String, PendingIntent> intents = new LinkedHashMap<>();
		final List<String> removed = new ArrayList<>();

		public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
			added.put(fenceKey, fence);
			intents.put(fenceKey, pendingIntent);
			removed.remove(fenceKey);
			return this;
		}

		public Builder removeFence(String fenceKey) {
			added.remove(fenceKey);
			intents.remove(fenceKey);
			removed.add(fenceKey);
			return this;
		}

		public FenceUpdateRequest build() {
			return new FenceUpdateRequest(this);
		}
	}
}
