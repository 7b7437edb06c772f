/*
 * Contract for delivered data: a name, a timestamp and an integer type.
 */
package com.melriro.globaltrackingalgorithm.provider;

public interface ProviderData {
    String getName();

    long getTimestamp();

    int getType();
}
