/*
 * Holds one int constant, cpb_stroke_width, as a compile-time resource value.
 */
package com.dd.g.a.a;

public final class b {
    public static final int cpb_stroke_width = 2131165286;
}
