package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the fence interface of play-services-awareness (not served here): registers and
 * removes fences through a connected GoogleApiClient.
 */
public interface FenceApi {
	PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request);
}
