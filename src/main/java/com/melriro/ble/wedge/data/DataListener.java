/*
 * Callback that receives a byte array together with an addr string.
 */
package com.melriro.ble.wedge.data;

public interface DataListener {
    void onData(String addr, byte[] data);
}
