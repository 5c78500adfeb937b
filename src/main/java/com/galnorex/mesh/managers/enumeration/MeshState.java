/*
 * Enum of eight states; MeshListener.onNotReady takes one of them as its first argument.
 */
package com.galnorex.mesh.managers.enumeration;

public enum MeshState {
    StateBleDeviceNotFound,
    StateBleNotEnable,
    StateGpsNotEnable,
    StateClickCancelOpen,
    StateClickOkOpen,
    StateChannelNotReady,
    StateMonitorTimeout,
    StateBleEnabled
}
