/*
 * Gives the Awareness entry point's API and FenceApi members, whose calls end in failure results
 * without contacting Google Play services.
 */
package com.google.android.gms.awareness;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Awareness API entry point of com.google.android.gms:play-services-awareness,
 * which no registry serves here. It is a plain stand-in: the Awareness service is never available,
 * so a GoogleApiClient built with {@link #API} fails to connect with API_UNAVAILABLE, and fence
 * updates answer with a failed Status.
 */
public final class Awareness {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Awareness.API",
			new Api.AbstractClientBuilder<UnavailableClient, Api.ApiOptions.NoOptions>() {
				@Override
				public UnavailableClient buildClient(Context context, Looper looper, ClientSettings settings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener failedListener) {
					return new UnavailableClient();
				}
			}, new Api.ClientKey<UnavailableClient>());

	public static final FenceApi FenceApi = new FenceApi() {
		@Override
		public PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request) {
			// Unlike the library, which sends the request to Google Play services, this stub
			// ignores both the client and the request and answers at once with API_NOT_CONNECTED.
			return PendingResults.immediatePendingResult(
					new Status(CommonStatusCodes.API_NOT_CONNECTED, "Awareness API is not available"));
		}
	};

	private Awareness() {
	}

	/** A client for a service that is not installed: every connect reports API_UNAVAILABLE. */
	static final class UnavailableClient implements Api.Client {
		@Override public int getMinApkVersion() { return 0; }
		@Override public Intent getSignInIntent() { return null; }
		@Override public IBinder getServiceBrokerBinder() { return null; }
		@Override public String getEndpointPackageName() { return "com.google.android.gms"; }
		@Override public String getLastDisconnectMessage() { return null; }
		@Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
		@Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
			callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
		}
		@Override public void disconnect() { }
		@Override public void disconnect(String reason) { }
		@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
		@Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
		@Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
		@Override public boolean isConnected() { return false; }
		@Override public boolean isConnecting() { return false; }
		@Override public boolean providesSignIn() { return false; }
		@Override public boolean requiresAccount() { return false; }
		@Override public boolean requiresGooglePlayServices() { return false; }
		@Override public boolean requiresSignIn() { return false; }
		@Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
		@Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
	}
}
