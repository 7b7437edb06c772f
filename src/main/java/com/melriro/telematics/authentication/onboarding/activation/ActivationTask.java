/*
 * Runs one ActivationStep through the CoroutineAsync lifecycle and reports to an
 * OnboardingHandler. onPreExecute signals the start and doInBackground executes the step.
 * onPostExecute then passes the outcome to onActivationFinished, where null means success. A null
 * callback is allowed: the step still runs, but nothing is reported.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.authentication.onboarding.OnboardingHandler;
import com.melriro.telematics.utils.ServiceException;

public class ActivationTask extends CoroutineAsync<Void, Void, ServiceException> {

    private OnboardingHandler callback;

    private ActivationStep step;

    private Context context;

    public ActivationTask(ActivationStep step, Context context, OnboardingHandler callback) {
        super();
        this.callback = callback;
        this.step = step;
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onActivationStarted();
        }
    }

    @Override
    public ServiceException doInBackground(Void... params) {
        try {
            step.execute(context);
            return null;
        } catch (ServiceException e) {
            // The exception is returned instead of thrown, which is what carries the failure to
            // onPostExecute. Other exception types are not caught here.
            return e;
        }

    }

    @Override
    public void onPostExecute(ServiceException error) {
        if (this.callback != null) {
            this.callback.onActivationFinished(error);
        }
    }

}
