/*
 * Callbacks to open a device's detail, control or remote-control screen by id, and toggle an empty
 * view.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface DevicesInterface {
    void goToDeviceActivity(int deviceId);

    void goToDeviceControl(int deviceId);

    void goToRemoteControl(int deviceId);

    void showEmptyView(boolean showView);
}
