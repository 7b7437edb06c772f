/*
 * Routes the app's requests through RequestManager.enqueue, which hands each one to Volley, the
 * executor, an AsyncTask or a loader restart according to its type. Requests other than AsyncTask
 * ones that arrive while a renewal is running are held under a shared lock. reauthenticate starts
 * one background login for all callers. When it finishes on the main thread, the waiting listeners
 * are told the outcome, and the held requests are dispatched whether or not it succeeded.
 * reauthenticationRequired is a separate flag that NetworkUtils.readResponse sets on a 401 and
 * finishReauthentication clears only on success.
 */
package com.melriro.telematics.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.loader.app.LoaderManager;

import com.android.volley.Request;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.utils.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one place where the app's requests are started. While the session is being renewed (after a
 * 401) new requests wait, and are sent once the new ticket is there.
 */
public final class Network {
    private static final String TAG = "Network";

    /** The dispatcher, under the name ApiRequest uses. */
    public static final RequestManager requestQueue = new RequestManager();

    private Network() {
    }

    public interface ReauthenticationListener {
        void onReauthenticated();

        void onReauthenticationFailed(ServiceException.ErrorType errorType);
    }

    public static final class RequestManager {
        private static final Object lock = new Object();
        private static final List<QueuedRequest> held = new ArrayList<>();
        private static final List<ReauthenticationListener> waiting = new ArrayList<>();
        /**
         * A single-thread executor, so the login and any Runnable payloads run one at a time, in
         * the order they were submitted.
         */
        private static final ExecutorService executor = Executors.newSingleThreadExecutor();
        private static boolean reauthenticating;
        private static volatile boolean reauthenticationRequired;

        /**
         * Starts the request by its type: Volley requests go to the Volley queue, an AsyncTask
         * (the LoginTask) is executed, a Loader request restarts the loader of its RequestData.
         */
        public static void enqueue(QueuedRequest request) {
            if (request == null) {
                return;
            }
            // AsyncTask requests are never held, so they still run while a renewal is in progress.
            if (request.getType() != RequestType.AsyncTask) {
                synchronized (lock) {
                    if (reauthenticating) {
                        held.add(request);
                        return;
                    }
                }
            }
            dispatch(request);
        }

        /**
         * True after a request was refused for an expired session that has not been renewed yet.
         */
        public static boolean isReauthenticationRequired() {
            return reauthenticationRequired;
        }

        public static void setReauthenticationRequired(boolean required) {
            reauthenticationRequired = required;
        }

        public static boolean isReauthenticating() {
            synchronized (lock) {
                return reauthenticating;
            }
        }

        /**
         * Renews the session with the stored ticket granting ticket, once for all who ask at the
         * same time. The listener is called on the main thread.
         */
        public static void reauthenticate(Context context, ReauthenticationListener listener) {
            // The application context is preferred because the login runs later on the executor
            // thread, so the job does not keep the caller's context.
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            synchronized (lock) {
                if (listener != null) {
                    waiting.add(listener);
                }
                // A caller arriving during a renewal only adds its listener and is told the
                // outcome of the renewal already running, instead of starting a second one.
                if (reauthenticating) {
                    return;
                }
                reauthenticating = true;
            }
            executor.execute(() -> {
                ServiceException.ErrorType result;
                try {
                    result = LoginTask.reauthenticate(appContext);
                } catch (RuntimeException e) {
                    Log.e(TAG, "re-authentication failed", e);
                    result = ServiceException.ErrorType.OTHER;
                }
                final ServiceException.ErrorType outcome = result;
                // Posting to the main looper is what makes every listener call happen on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(() -> finishReauthentication(outcome));
            });
        }

        private static void finishReauthentication(ServiceException.ErrorType result) {
            List<ReauthenticationListener> listeners;
            List<QueuedRequest> requests;
            synchronized (lock) {
                reauthenticating = false;
                // Copies are taken and the lists cleared under the lock, so listeners and dispatch
                // run without holding it. Because reauthenticating is already false, anything a
                // listener enqueues is dispatched directly, and a new reauthenticate call starts a
                // fresh login.
                listeners = new ArrayList<>(waiting);
                waiting.clear();
                requests = new ArrayList<>(held);
                held.clear();
            }
            // NA is treated as success here; any other type keeps the session marked as needing
            // renewal.
            reauthenticationRequired = result != ServiceException.ErrorType.NA;
            for (ReauthenticationListener listener : listeners) {
                if (result == ServiceException.ErrorType.NA) {
                    listener.onReauthenticated();
                } else {
                    listener.onReauthenticationFailed(result);
                }
            }
            // Held requests go out after the listeners have been told, even when the renewal
            // failed, in the order they were enqueued.
            for (QueuedRequest request : requests) {
                dispatch(request);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static void dispatch(QueuedRequest request) {
            Object payload = request.getRequest();
            switch (request.getType()) {
                case Volley:
                    VolleyManager.getInstance(request.getContext()).addToRequestQueue((Request<?>) payload);
                    break;
                case AsyncTask:
                    if (payload instanceof AsyncTask) {
                        ((AsyncTask) payload).execute();
                    } else if (payload instanceof Runnable) {
                        executor.execute((Runnable) payload);
                    }
                    break;
                case Loader:
                    RequestData data = request.getData();
                    if (payload instanceof LoaderManager && data != null
                            && data.getListener() instanceof LogonAwareLoaderCallbacks) {
                        Bundle args = data.getBundle();
                        // The RequestData id must hold an integer, since parseInt throws
                        // NumberFormatException otherwise; e.g. "3" restarts loader 3.
                        int loaderId = Integer.parseInt(data.getId());
                        ((LogonAwareLoaderCallbacks) data.getListener()).restartLoader((LoaderManager) payload, loaderId, args);
                    } else {
                        Log.w(TAG, "Loader request without a loader manager or callbacks: " + request);
                    }
                    break;
                case PrimaryDeviceWork:
                    if (payload instanceof Runnable) {
                        executor.execute((Runnable) payload);
                    }
                    break;
            }
        }
    }
}
