package com.melriro.telematics.screens;

import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melriro.telematics.screens.base.BaseMapActivity4;
import com.melriro.telematics.ui.resources.ContainerIds;
import app.storage.ScreenTracker;

/**
 * The same wrapping and screen tracking as BaseTelematicsActivity, on top of BaseMapActivity4.
 */
public class BaseTelematicsActivity4 extends BaseMapActivity4 {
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
        // The content must already be set, and mainLayoutRes must be set before this runs. A value of
        // 0 skips wrapping.
        super.onCreate(bundle);
        // Wrap the current content in the main layout unless it already has a toolbar or drawer
        if (this.mainLayoutRes != 0 && findViewById(ContainerIds.toolbar) == null && findViewById(ContainerIds.drawer_layout) == null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                // Replacing the content detaches the old root first, so adding it into
                // screen_content does not fail for having a parent.
                setContentView(this.mainLayoutRes);
                ((ViewGroup) findViewById(ContainerIds.screen_content)).addView(viewGroup2);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses can override getTrackingName. Returning null skips tracking.
        if (getTrackingName() != null) {
            ScreenTracker.get().trackScreen(this, getTrackingName());
        }
    }
}
