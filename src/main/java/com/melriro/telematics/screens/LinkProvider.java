package com.melriro.telematics.screens;

import android.content.Context;

import java.util.List;

/**
 * Supplies the links the About screen lists.
 */
public interface LinkProvider {

    void populateLinks(Context context, List<AboutScreen.AboutLink> links);
}
