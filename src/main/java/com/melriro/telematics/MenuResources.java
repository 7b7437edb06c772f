package com.melriro.telematics;

/**
 * Resource ids of the app: each field is the menu resource of the same name in R.
 */
public final class MenuResources {
    public static final int edit_menu = R.menu.edit_menu;
    public static final int menu_remove_guestdriver = R.menu.menu_remove_guestdriver;

    private MenuResources() {
    }
}
