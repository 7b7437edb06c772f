package com.melriro.telematics.ui.resources;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the view id resource of the same name in R.
 */
public final class ContainerIds {
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int screen_content = R.id.screen_content;
    public static final int toolbar = R.id.toolbar;

    private ContainerIds() {
    }
}
