/*
 * Relays detector results to the provider listener as TextFix records tagged with the given id and
 * the event's own timestamp.
 */
package com.melriro.globaltrackingalgorithm.provider;

import app.detect.Detector;
import app.detect.DetectorListener;
import app.event.Event;
import com.melriro.globaltrackingalgorithm.data.TextFix;
import shared.tools.log.AppLogger;

public class DistractionProvider extends DataProviderBase implements DataProvider, DetectorListener {
    private final Detector monitor;
    private final int id;

    public DistractionProvider(int id, Detector monitor) {
        this.monitor = monitor;
        this.id = id;
        // The provider becomes the detector's listener at construction; results arriving before
        // setListener are only logged.
        monitor.setListener(this);
    }

    @Override
    public void onResult(Event event) {
        AppLogger.notice("Distracted event "+event.getType()+" "+event.toString());
        if(this.listener != null) this.listener.deliver(new TextFix(this.id, event.toString(), event.timestamp));
    }

    @Override
    public void start() {
        monitor.start();
    }

    @Override
    public void stop() {
        monitor.stop();
    }
}
