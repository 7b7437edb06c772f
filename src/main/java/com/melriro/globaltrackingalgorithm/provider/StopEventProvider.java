/*
 * Delivers one TextFix stamped with the current Clock time each time it is stopped; start keeps
 * the base class's empty behavior.
 */
package com.melriro.globaltrackingalgorithm.provider;

import com.melriro.globaltrackingalgorithm.time.Clock;
import com.melriro.globaltrackingalgorithm.data.TextFix;

public class StopEventProvider extends DataProviderBase {
    private TextFix createEvent(long timestamp) {
        return new TextFix(241, timestamp);
    }
    public StopEventProvider(String trip, long timestamp) {
    }

    @Override
    public void stop() {
        if(this.listener != null) this.listener.deliver(createEvent(Clock.getInstance().currentTimeMillis()));
    }
}
