/*
 * AsyncTaskLoader base that caches the last result, delivers it again on restart, and reloads only
 * when the content changed or nothing is cached. Subclasses implement load and report failures
 * through handleError. handleError asks ErrorResolver whether to retry, broadcast unaccepted
 * terms, or deliver null tagged with the error type, and LogonAwareLoaderCallbacks reads that
 * type.
 */
package com.melriro.telematics.network;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melriro.telematics.utils.ServiceException;

public abstract class ResultLoader<D> extends AsyncTaskLoader<D> {

    protected D data;
    /**
     * NA means no error. ErrorResolver sets the value before delivery, and every start resets it
     * to NA.
     */
    private ServiceException.ErrorType requestType = ServiceException.ErrorType.NA;
    protected ErrorResolver errorResolver;

    public ResultLoader(Context context) {
        super(context);
        errorResolver = new ErrorResolver();
    }

    @Override
    public void onCanceled(D result) {
        super.onCanceled(result);

        discardResult(result);
    }

    @Override
    public void deliverResult(D result) {
        // A reset loader keeps nothing: the cached value is discarded and the incoming result is
        // not stored.
        if (isReset()) {
            discardResult(data);

        } else {
            D oldData = data;
            data = result;

            if (isStarted()) {
                super.deliverResult(result);
            }

            // The old result is released only after the new one has been delivered, and not when
            // the same object is delivered again.
            if (oldData != null && oldData != result) {
                discardResult(oldData);
            }
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if (data != null) {
            discardResult(data);
            data = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Clearing first means a cached result delivered again here is not mistaken for an error
        // by the callbacks.
        setRequestType(ServiceException.ErrorType.NA);

        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    private void discardResult(D result) {
    }

    public ServiceException.ErrorType getRequestType() {
        return requestType;
    }

    /**
     * Subclasses load here, on the loader's background thread.
     */
    public abstract D load();

    @Override
    public D loadInBackground() {
        return load();
    }

    public Context getAppContext() {
        return getContext();
    }

    protected void handleError(ServiceException exArg) {
        cancelLoad();

        if (errorResolver.canRecover(exArg.getErrorType(), getContext())) {
            NetworkUtils.retry(this);
        }
        else if (errorResolver.isTermsNotAccepted(exArg.getErrorType())) {
            errorResolver.broadcastTermsNotAccepted(this);
        }
        else {
            // Delivering null replaces the cached data, and the stored error type tells the
            // receiver why.
            errorResolver.deliverResult(this, exArg.getErrorType(), null);
        }
    }

    protected void setRequestType(ServiceException.ErrorType requestType) {
        this.requestType = requestType;
    }
}
