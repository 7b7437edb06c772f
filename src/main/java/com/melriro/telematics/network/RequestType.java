/*
 * Four kinds of request that a QueuedRequest records as its type.
 */
package com.melriro.telematics.network;

public enum RequestType {
    Volley,
    AsyncTask,
    Loader,
    PrimaryDeviceWork
}
