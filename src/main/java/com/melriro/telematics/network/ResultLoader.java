package com.melriro.telematics.network;

import android.content.Context;

import com.melriro.telematics.utils.ServiceException;

public abstract class ResultLoader<D> extends d.n.b.a<D> {

    protected D data;
    private ServiceException.ErrorType requestType = ServiceException.ErrorType.NA;
    protected ErrorResolver errorResolver;

    public ResultLoader(Context context) {
        super(context);
        errorResolver = new ErrorResolver();
    }

    @Override
    public void G(D result) {
        super.G(result);

        discardResult(result);
    }

    @Override
    public void f(D result) {
        if (l()) {
            discardResult(data);

        } else {
            D oldData = data;
            data = result;

            if (m()) {
                super.f(result);
            }

            if (oldData != null && oldData != result) {
                discardResult(oldData);
            }
        }
    }

    @Override
    protected void r() {
        t();

        if (data != null) {
            discardResult(data);
            data = null;
        }
    }

    @Override
    protected void s() {
        setRequestType(ServiceException.ErrorType.NA);

        if (data != null) {
            f(data);
        }

        if (z() || data == null) {
            h();
        }
    }

    @Override
    protected void t() {
        b();
    }

    private void discardResult(D result) {
    }

    public ServiceException.ErrorType getRequestType() {
        return requestType;
    }

    protected void handleError(ServiceException exArg) {
        b();

        if (errorResolver.canRecover(exArg.getErrorType(), i())) {
            NetworkUtils.retry(this);
        }
        else if (errorResolver.isTermsNotAccepted(exArg.getErrorType())) {
            errorResolver.broadcastTermsNotAccepted(this);
        }
        else {
            errorResolver.deliverResult(this, exArg.getErrorType(), null);
        }
    }

    protected void setRequestType(ServiceException.ErrorType requestType) {
        this.requestType = requestType;
    }
}
