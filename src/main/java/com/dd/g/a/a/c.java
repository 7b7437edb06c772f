/*
 * Holds one int constant, cpb_background, as a compile-time resource value.
 */
package com.dd.g.a.a;

public final class c {
    public static final int cpb_background = 2131230922;
}
