/*
 * Adapts a TrackingProvider that emits raw string payloads: it registers itself on construction,
 * wraps each payload in a TextFix stamped with the Clock time, and hands it to the current
 * listener. Start and stop run the base class first, then the wrapped provider.
 */
package com.melriro.globaltrackingalgorithm.provider.listener;

import com.melriro.globaltrackingalgorithm.data.TextFix;
import com.melriro.globaltrackingalgorithm.provider.DataProviderBase;
import com.melriro.globaltrackingalgorithm.provider.ProviderListener;
import com.melriro.globaltrackingalgorithm.time.Clock;

public final class ForwardingProvider extends DataProviderBase implements PayloadListener{

    private final TrackingProvider provider;

    public ForwardingProvider(TrackingProvider externalProvider) {
        this.provider = externalProvider;
        provider.register(this);
    }

    @Override
    public void onPayload(String payload) {
        // Reads the field once into a local, so the null check and the delivery use the same
        // reference.
        ProviderListener listener = this.listener;
        if (listener != null) {
            TextFix textEntry = new TextFix(
                    999,
                    payload,
                    Clock.getInstance().currentTimeMillis());
            listener.deliver(textEntry);
        }
    }

    @Override
    public void start() {
        super.start();
        provider.start();
    }

    @Override
    public void stop() {
        super.stop();
        provider.stop();
    }
}
