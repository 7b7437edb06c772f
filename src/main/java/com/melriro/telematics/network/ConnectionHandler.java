/*
 * Hook that redirects a loader's result to logon, with a per-activity factory.
 */
package com.melriro.telematics.network;

import android.app.Activity;

public interface ConnectionHandler {
    <D> void redirectToLogon(ResultLoader<D> loader, D data);

    interface ConnectionHandlerFactory {
        ConnectionHandler create(Activity activity);
    }
}
