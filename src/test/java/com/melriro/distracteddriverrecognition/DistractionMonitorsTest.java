/*
 * Builds the call-state monitor on the system TelephonyManager and adds the audio-route monitor as
 * its listener, so the route monitor hears call-state changes. Each monitor feeds its own
 * DistractionProvider, typed 841 or 843, and both providers append to one recorded list. A
 * broadcast for a call going off-hook and one for a headset being plugged in are each delivered by
 * idling the main looper. After that the list holds one entry per change, in the order the
 * broadcasts were sent.
 */
package com.melriro.distracteddriverrecognition;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.melriro.distracteddriverrecognition.audio.AudioRouteMonitor;
import com.melriro.distracteddriverrecognition.callstate.CallStateMonitor;
import com.melriro.globaltrackingalgorithm.provider.DistractionProvider;
import com.melriro.globaltrackingalgorithm.provider.ProviderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The distraction monitors a trip records: call state and, during a call, the audio route. */
@RunWith(RobolectricTestRunner.class)
public class DistractionMonitorsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCallGoingOffHookAndAHeadsetPluggedInAreReported() {
        // as TripRecorder joins them
        AudioRouteMonitor route = new AudioRouteMonitor(context);
        CallStateMonitor telephony = new CallStateMonitor(context,
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.addListener(route);
        List<ProviderData> recorded = new ArrayList<>();
        // The number given to each provider comes back as getType on the data it records, which is
        // how the assertions tell the two sources apart.
        DistractionProvider calls = new DistractionProvider(841, telephony);
        DistractionProvider audio = new DistractionProvider(843, route);
        calls.setListener(recorded::add);
        audio.setListener(recorded::add);
        calls.start();
        audio.start();

        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        // The broadcast is queued on the main looper; idling it runs the receivers before the next
        // broadcast is sent, which keeps the recorded order fixed.
        ShadowLooper.idleMainLooper();
        // In a headset-plug broadcast, a "state" of 1 means the headset is plugged in.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();

        // call state 1 (off-hook), then audio route 2 (wired headset)
        assertEquals(2, recorded.size());
        assertEquals("841 1", recorded.get(0).getType() + " " + recorded.get(0).getName());
        assertEquals("843 2", recorded.get(1).getType() + " " + recorded.get(1).getName());
        // stop on the call monitor is expected to return true; the audio provider is stopped on
        // its own.
        assertEquals(true, telephony.stop());
        audio.stop();
    }
}
