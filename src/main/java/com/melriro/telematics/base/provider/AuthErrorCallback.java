package com.melriro.telematics.base.provider;

import android.app.Activity;

import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.utils.ServiceException;

import java.net.HttpURLConnection;

/**
 * Used when sending an HTTP request, to generically handle authorization errors
 */
public abstract class AuthErrorCallback<DataType> implements ApiRequest.ResponseCallback<DataType> {
    /**
     * May be null, in which case onError does nothing.
     */
    private Activity mActivity;

    public AuthErrorCallback(Activity activity) {
        mActivity = activity;
    }


    /**
     * Only 401 is handled; other codes are ignored unless a subclass overrides this. onSuccess is
     * left to subclasses.
     */
    @Override
    public void onError(int statusCode, String errorCode, String errorMessage) {
        if(mActivity != null) {
            // Check if the error should be handled here
            switch (statusCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // Return to login screen
                    LogonActivity.launch(mActivity, ServiceException.ErrorType.LOGIN_AUTH_FAIL.ordinal(), null);
                    mActivity.finish();
                    break;
                default:
                    break;
            }
        }
    }

}
