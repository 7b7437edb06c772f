/*
 * Opens LogonActivity from the held activity when a loader's error is recoverable, and ignores the
 * loaded data.
 */
package com.melriro.telematics.network;

import android.app.Activity;

import com.melriro.telematics.authentication.LogonActivity;

public class LogonRedirectHandler implements ConnectionHandler {
    private Activity activity;

    public LogonRedirectHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public <D> void redirectToLogon(ResultLoader<D> loader, D data) {
        // Passes the error type's ordinal, so reordering the ServiceException.ErrorType constants
        // changes what LogonActivity receives.
        LogonActivity.start(activity, loader.getRequestType().ordinal(), null);
    }

    static class LogonRedirectHandlerFactory implements ConnectionHandlerFactory {
        @Override
        public ConnectionHandler create(Activity activity) {
            return activity != null ? new LogonRedirectHandler(activity) : null;
        }
    }

}
