package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the style resource of the same name in R.
 */
public final class StyleResources {
    public static final int AlertDialogTheme = R.style.AlertDialogTheme;
    public static final int CustomDialogTheme = R.style.CustomDialogTheme;

    private StyleResources() {
    }
}
