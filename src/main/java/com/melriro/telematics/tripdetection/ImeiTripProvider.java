/*
 * Data provider that emits one text fix each time it is started. The constructor joins the imei
 * and the build info with a comma, and start delivers that string as a TextFix stamped with the
 * current wall-clock time to the listener given through setListener. stop does nothing.
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.data.TextFix;
import com.melriro.globaltrackingalgorithm.provider.DataProvider;
import com.melriro.globaltrackingalgorithm.provider.ProviderListener;

public final class ImeiTripProvider implements DataProvider {
    private ProviderListener listener;
    private final String imei;
    private final String buildInfo;
    private String payload;

    public ImeiTripProvider(Context context, String imei, String buildInfo) {
        this.imei = imei;
        this.buildInfo = buildInfo;
        payload = this.imei + "," + this.buildInfo;
    }

    @Override
    public void setListener(ProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // A fix is delivered only if a listener was set before start; otherwise nothing is
        // delivered and nothing is kept for later.
        if (listener != null) {
            listener.deliver(new TextFix(100000, payload, System.currentTimeMillis()));
        }
    }

    @Override
    public void stop() {
    }
}
