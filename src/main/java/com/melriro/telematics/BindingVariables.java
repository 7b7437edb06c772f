package com.melriro.telematics;

/**
 * Ids of the data-binding variables of the app's layouts.
 */
public class BindingVariables {
    public static final int _all = 0;
    public static final int state = 1;
    public static final int deviceItem = 2;
}
