/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.sdk.api;

import java.util.List;

public interface ITuyaGroup {
    void addDevice(String devId, IResultCallback callback);

    void removeDevice(String devId, IResultCallback callback);

    void dismissGroup(IResultCallback callback);

    void updateDeviceList(List<String> devIds, IResultCallback callback);

    void renameGroup(String name, IResultCallback callback);
}
