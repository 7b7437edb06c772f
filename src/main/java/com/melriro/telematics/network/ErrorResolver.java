/*
 * Maps a ServiceException error type to the loader's reaction: recover through logon, broadcast
 * unaccepted terms, or deliver the failure. ResultLoader.handleError checks canRecover before
 * isTermsNotAccepted. LogonAwareLoaderCallbacks calls canRecover again on the request type that
 * each outcome stores.
 */
package com.melriro.telematics.network;

import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.data.ConnectionUtils;
import com.melriro.telematics.utils.ServiceException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ErrorResolver {

    /**
     * The error type is stored before delivery, so onLoadFinished sees it next to the data, which
     * is often null.
     */
    public <D> void deliverResult(ResultLoader<D> loader, ServiceException.ErrorType errorType, D data) {
        loader.setRequestType(errorType);
        loader.deliverResult(data);
    }

    protected boolean canRecover(ServiceException.ErrorType errorType, Context context) {
        boolean recover = false;

        if (errorType == ServiceException.ErrorType.NO_INTERNET_CONNECTION) {
            ConnectionUtils cu = ConnectionUtils.getInstance(context);

            if (cu.networks.isEmpty()) {
                recover = true;
            }
        }

        // Example: NO_INTERNET_CONNECTION gives false when the networks list is non-empty, while
        // SERVICE_TICKET_EXPIRED gives true whatever the connectivity.
        return recover || (errorType == ServiceException.ErrorType.SERVICE_TICKET_EXPIRED || errorType == ServiceException.ErrorType.LOGIN_AUTH_FAIL);
    }

    protected boolean isTermsNotAccepted(ServiceException.ErrorType errorType) {
        boolean needsBroadcast = false;

        if (errorType == ServiceException.ErrorType.EULA_NOT_ACCEPTED) {
            needsBroadcast = true;
        }

        return needsBroadcast;
    }

    protected <D> void broadcastTermsNotAccepted(ResultLoader<D> loader) {
        loader.setRequestType(ServiceException.ErrorType.NA);
        Intent intent = new Intent("com.melriro.telematics.ACTION_TERMS_AND_CONDITIONS_NOT_ACCEPTED");
        LocalBroadcastManager.getInstance(loader.getContext()).sendBroadcast(intent);
    }

    public void reset(ResultLoader<?> loader) {
        // Clears the error, marks the content as changed and starts the loader, so onStartLoading
        // finds takeContentChanged true and forces a fresh load.
        loader.setRequestType(ServiceException.ErrorType.NA);
        loader.onContentChanged();
        loader.startLoading();
    }
}
