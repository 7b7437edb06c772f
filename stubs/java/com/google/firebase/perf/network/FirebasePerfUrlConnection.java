package com.google.firebase.perf.network;

import java.io.IOException;

/**
 * Stand-in for Firebase Performance Monitoring's URL connection instrumentation (firebase-perf,
 * not served here). It records nothing: the connection is handed back unchanged.
 */
public final class FirebasePerfUrlConnection {

	private FirebasePerfUrlConnection() {
	}

	/** Returns the given connection as it is. */
	public static Object instrument(Object connection) throws IOException {
		return connection;
	}
}
