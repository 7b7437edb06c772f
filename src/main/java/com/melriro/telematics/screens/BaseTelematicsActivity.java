package com.melriro.telematics.screens;

import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melriro.telematics.screens.base.BaseMapActivity;
import com.melriro.telematics.ui.resources.ContainerIds;
import app.storage.ScreenTracker;

/**
 * A map activity that can wrap its content in a main layout and reports its screen name on every
 * resume.
 */
public class BaseTelematicsActivity extends BaseMapActivity {
    protected int mainLayoutRes;
    protected String screenName;

    protected String getTrackingName() {
        return this.screenName;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The content must already be set by the superclass, and mainLayoutRes must be set before
        // this runs. A value of 0 skips wrapping.
        super.onCreate(bundle);
        // Wrap the current content in the main layout unless it already has a toolbar or drawer
        if (this.mainLayoutRes != 0 && findViewById(ContainerIds.toolbar) == null && findViewById(ContainerIds.drawer_layout) == null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                // setContentView clears the content frame, detaching the old root so it can be
                // re-added. The main layout must contain screen_content or the addView call fails.
                setContentView(this.mainLayoutRes);
                ((ViewGroup) findViewById(ContainerIds.screen_content)).addView(viewGroup2);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null tracking name skips screen tracking.
        if (getTrackingName() != null) {
            ScreenTracker.get().trackScreen(this, getTrackingName());
        }
    }
}
