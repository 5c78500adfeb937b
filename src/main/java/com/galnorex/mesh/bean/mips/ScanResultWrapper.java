/*
 * Wraps a BLE scan result so that equality and hashing depend only on the remote device's address.
 * A hash set then keeps one entry per device, and since a set's add keeps the held element, a
 * later scan of the same address does not replace the first.
 */
package com.galnorex.mesh.bean.mips;

import android.bluetooth.le.ScanResult;

public class ScanResultWrapper {
    public ScanResult scanResult;
    public ScanResultWrapper(ScanResult scanResult) {
        this.scanResult = scanResult;
    }
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof ScanResultWrapper)) {
            return false;
        }
        ScanResultWrapper otherWrapper = (ScanResultWrapper)other;

        return  scanResult.getDevice().getAddress().equals(otherWrapper.scanResult.getDevice().getAddress());
    }

    @Override
    public int hashCode() {
        //overriding hashCode to use the MAC as key in set
        return scanResult.getDevice().getAddress().hashCode();
    }
}
