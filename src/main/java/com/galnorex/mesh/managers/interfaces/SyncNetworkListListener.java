/*
 * onSuccess receives two String HashSets, local devices and group addresses, so neither set
 * contains duplicates.
 */
package com.galnorex.mesh.managers.interfaces;

import java.util.HashSet;

public interface SyncNetworkListListener {
    void onSuccess(HashSet<String> localDeviceList, HashSet<String> groupAddressList);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
