/*
 * Tracks where audio is routed while a call is active and reports each new route as an
 * AudioRouteEvent. Call codes arriving through onStateChanged decide when an AudioChangeReceiver
 * subclass is registered or removed. start registers nothing. Each broadcast that receiver gets is
 * resolved to a route code, and the code goes to the listener only when it differs from the
 * previous one.
 */
package com.melriro.distracteddriverrecognition.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import app.detect.Detector;

import com.melriro.distracteddriverrecognition.callstate.CallStateReceiver;

public class AudioRouteMonitor extends Detector implements CallStateReceiver.CallStateListener {
    private final Context context;
    private AudioChangeReceiver receiver;
    /**
     * -2 matches no route code, so the first resolved route always counts as a change.
     */
    private int lastRoute = -2;

    public AudioRouteMonitor(Context context) {
        // The application context is used for both register and unregister, so the receiver is
        // removed from the same context it was added to.
        this.context = context.getApplicationContext();
    }

    // Routes: 0 none, 1 speaker, 2 wired headset, 3 bluetooth
    private int resolveRoute(Context context, Intent intent) {

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (intent != null) {
            AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction());
        }
        // A plug broadcast is decided by its own state extra alone; for example, an unplug with
        // A2DP on still gives 1 or 0, never 3.
        if (intent != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            boolean isConnected = isHeadsetPlugged(intent);
            return isConnected ? 2 : speakerRoute(manager);
        } else if (!(manager.isBluetoothA2dpOn() || manager.isBluetoothScoOn())) {
            return speakerRoute(manager);
        }
        // Reached when A2DP or SCO is on, even if the speakerphone is also on.
        return 3;
    }

    private int speakerRoute(AudioManager manager) {
        if (manager != null && manager.isSpeakerphoneOn()) {
            return 1;
        }
        return 0;
    }

    private boolean isHeadsetPlugged(Intent intent) {
        // EXTRA_AUDIO_PLUG_STATE is tried first, then "state"; if both are missing the value stays
        // -1, and only 1 counts as plugged.
        int state = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1);
        if (state == -1) {
            state = intent.getIntExtra("state", -1);
        }
        return state == 1;
    }

    // Audio changes are only watched while a call is off-hook (1); any other state (2) stops it
    @Override
    public void onStateChanged(int state) {
        if (state == 1) {
            startReceiver();
        } else if (state == 2) {
            stopReceiver();
        }
    }

    @Override
    public boolean start() {
        // Nothing is registered here; the receiver appears only once onStateChanged gets 1.
        return true;
    }

    @Override
    public boolean stop() {
        return this.stopReceiver();
    }

    protected void onAudioChanged(Context context, Intent intent) {
        int route = resolveRoute(context, intent);
        if (route != lastRoute) {
            Log.d("DDR", "Audio route " + route);
            if (listener != null) {
                listener.onResult(new AudioRouteEvent(route));
            }
        }
        // Updated even when there is no listener, so a listener added later is not sent an old
        // route as if it were new.
        lastRoute = route;
    }

    protected boolean startReceiver() {
        if (receiver == null) {
            // The subclass keeps the base logging and then resolves and reports the route.
            receiver = new AudioChangeReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    super.onReceive(context, intent);
                    onAudioChanged(context, intent);
                }
            };
            receiver.register(context);
        }
        return true;
    }

    protected boolean stopReceiver() {
        if (receiver != null) {
            receiver.unregister(context);
            // Clearing the field lets the next startReceiver build and register a fresh receiver,
            // and makes a second stop a no-op.
            receiver = null;
        }
        return true;
    }
}
