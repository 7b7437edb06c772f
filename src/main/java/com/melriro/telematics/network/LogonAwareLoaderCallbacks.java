/*
 * Wraps a screen's LoaderCallbacks so that a finished load with a recoverable error type opens
 * logon instead of reaching the screen. Creating and resetting loaders go straight to the wrapped
 * callbacks. The init and restart helpers register this wrapper with the LoaderManager, not the
 * delegate, and that is what sends results through the check. The nested factory builds the
 * wrapper with a per-activity ConnectionHandler from a process-wide factory created lazily.
 */
package com.melriro.telematics.network;

import android.app.Activity;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class LogonAwareLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {
    private LoaderManager.LoaderCallbacks<D> delegate;
    private ConnectionHandler logonHandler;

    public LogonAwareLoaderCallbacks(LoaderManager.LoaderCallbacks<D> delegate, ConnectionHandler logonHandler) {
        this.delegate = delegate;
        this.logonHandler = logonHandler;
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        // Every loader the delegate creates must be a ResultLoader, or this cast throws
        // ClassCastException.
        ResultLoader<D> logonLoader = (ResultLoader<D>) loader;

        // When this is true, the delegate gets no call for this result and only logon handling
        // runs.
        if (new ErrorResolver().canRecover(logonLoader.getRequestType(), loader.getContext())) {
            logonHandler.redirectToLogon(logonLoader, data);

        } else {
            delegate.onLoadFinished(logonLoader, data);
        }
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        return delegate.onCreateLoader(id, args);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
        delegate.onLoaderReset(loader);
    }

    public void restartLoader(LoaderManager loaderManager, int loaderId, Bundle args) {
        loaderManager.restartLoader(loaderId, args, this);
    }

    public void initLoader(LoaderManager loaderManager, int loaderId) {
        initOrRestartLoader(loaderManager, null, loaderId);
    }

    /**
     * Restarts the loader when one already exists for the id so the new args take effect, since
     * initLoader alone would keep the existing loader and its old args.
     */
    public void initOrRestartLoader(LoaderManager loaderManager, Bundle args, int loaderId) {
        Loader<D> loader = loaderManager.getLoader(loaderId);

        if (loader == null) {
            loaderManager.initLoader(loaderId, args, this);

        } else {
            loaderManager.restartLoader(loaderId, args, this);
        }
    }


    public static class LogonAwareLoaderFactory {
        private static ConnectionHandler.ConnectionHandlerFactory handlerFactory;
        private static final Object lock = new Object();

        public static ConnectionHandler.ConnectionHandlerFactory getHandlerFactory() {
            synchronized (lock) {
                // Created on first use under the lock, so concurrent callers share one factory.
                if (handlerFactory == null) {
                    handlerFactory = new LogonRedirectHandler.LogonRedirectHandlerFactory();
                }
                return handlerFactory;
            }
        }

        public static <D> LogonAwareLoaderCallbacks<D> forActivity(LoaderManager.LoaderCallbacks<D> delegate, Activity activity) {
            // The default factory returns null for a null activity, and that leaves the wrapper
            // without a handler.
            ConnectionHandler logonHandler = LogonAwareLoaderFactory.getHandlerFactory().create(activity);

            return new LogonAwareLoaderCallbacks<D>(delegate, logonHandler);
        }
    }
}
