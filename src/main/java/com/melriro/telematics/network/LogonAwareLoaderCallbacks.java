package com.melriro.telematics.network;

import android.app.Activity;
import android.os.Bundle;

public class LogonAwareLoaderCallbacks<D> implements d.n.a.a.a_2<D> {
    private d.n.a.a.a_2<D> delegate;
    private ConnectionHandler logonHandler;

    public LogonAwareLoaderCallbacks(d.n.a.a.a_2<D> delegate, ConnectionHandler logonHandler) {
        this.delegate = delegate;
        this.logonHandler = logonHandler;
    }

    @Override
    public void B(d.n.b.b<D> loader, D data) {
        ResultLoader<D> logonLoader = (ResultLoader<D>) loader;

        if (new ErrorResolver().canRecover(logonLoader.getRequestType(), loader.i())) {
            logonHandler.redirectToLogon(logonLoader, data);

        } else {
            delegate.B(logonLoader, data);
        }
    }

    @Override
    public d.n.b.b<D> F(int id, Bundle args) {
        return delegate.F(id, args);
    }

    @Override
    public void z0(d.n.b.b<D> loader) {
        delegate.z0(loader);
    }

    public void restartLoader(d.n.a.a loaderManager, int loaderId, Bundle args) {
        loaderManager.g(loaderId, args, this);
    }

    public void initLoader(d.n.a.a loaderManager, int loaderId) {
        initOrRestartLoader(loaderManager, null, loaderId);
    }

    public void initOrRestartLoader(d.n.a.a loaderManager, Bundle args, int loaderId) {
        d.n.b.b<D> loader = loaderManager.d(loaderId);

        if (loader == null) {
            loaderManager.e(loaderId, args, this);

        } else {
            loaderManager.e(loaderId, args, this);
        }
    }


    public static class LogonAwareLoaderFactory {
        private static ConnectionHandler.ConnectionHandlerFactory handlerFactory;
        private static final Object lock = new Object();

        public static ConnectionHandler.ConnectionHandlerFactory getHandlerFactory() {
            synchronized (lock) {
                if (handlerFactory == null) {
                    handlerFactory = new LogonRedirectHandler.LogonRedirectHandlerFactory();
                }
                return handlerFactory;
            }
        }

        public static <D> LogonAwareLoaderCallbacks<D> forActivity(d.n.a.a.a_2<D> delegate, Activity activity) {
            ConnectionHandler logonHandler = LogonAwareLoaderFactory.getHandlerFactory().create(activity);

            return new LogonAwareLoaderCallbacks<D>(delegate, logonHandler);
        }
    }
}
