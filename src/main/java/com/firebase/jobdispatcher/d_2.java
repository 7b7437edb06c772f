/*
 * Used by f_2, which calls b only when c is true and wraps a's result in a0.
 */
package com.firebase.jobdispatcher;

public interface d_2
{
    boolean c();
    int b(final o_2 job);
    v a();
}
