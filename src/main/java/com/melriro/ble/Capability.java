/*
 * A no-argument action; BleScannerManager runs one after stopping a scan.
 */
package com.melriro.ble;

public interface Capability {

    void perform();

}
