/*
 * Callbacks to associate a scanned device, with a flag for the association side, and to switch
 * device scanning on or off.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;

public interface NewDeviceInterface {
    void associateDevice(final ScanDevice device, boolean isAssociationSide);

    void setDeviceScanEnabled(boolean enabled);
}
