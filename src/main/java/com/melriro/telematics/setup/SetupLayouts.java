package com.melriro.telematics.setup;

import com.melriro.telematics.R;

/**
 * Resource ids of the app: each field is the layout resource of the same name in R.
 */
public final class SetupLayouts {
    public static final int info_fragment_cards = R.layout.info_fragment_cards;

    private SetupLayouts() {
    }
}
