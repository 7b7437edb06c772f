/*
 * Feeds ActivityStartDetector recognition results directly through onActivity and collects the
 * DriveEvents its StateListener receives. After two IN_VEHICLE results the listener has seen
 * exactly one driving event. A following WALKING result yields exactly one notDriving event and
 * leaves the detector inactive. The list is cleared between the two phases, so each assertion sees
 * only what that phase reported.
 */
package com.melriro.globaltrackingalgorithm.locomotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The start check by activity recognition: two confident vehicle results, then a confident walk. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartDetectorTest {
    @Test
    public void aConfidentWalkAfterTwoVehicleResultsReportsOnlyNotDriving() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityStartDetector detector = new ActivityStartDetector(context, null, null, null);
        List<DriveManager.DriveEvent> events = new ArrayList<>();
        detector.setListener(new StateListener() {
            @Override
            public void onStateChanged(DriveManager.DriveEvent event, int state) {
                events.add(event);
            }

            @Override
            public void onStop() {
            }
        });
        // 80 is the confidence, on the 0 to 100 scale DetectedActivity uses.
        DetectedActivity vehicle = new DetectedActivity(DetectedActivity.IN_VEHICLE, 80);
        // Each call passes the most probable activity together with the full result list, here a
        // list holding only that activity.
        detector.onActivity(context, vehicle, Collections.singletonList(vehicle));
        detector.onActivity(context, vehicle, Collections.singletonList(vehicle));
        assertEquals(Collections.singletonList(DriveManager.DriveEvent.driving), events);

        events.clear();
        DetectedActivity walk = new DetectedActivity(DetectedActivity.WALKING, 80);
        detector.onActivity(context, walk, Collections.singletonList(walk));
        assertEquals(Collections.singletonList(DriveManager.DriveEvent.notDriving), events);
        assertFalse(detector.isActive());
    }
}
