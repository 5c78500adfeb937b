/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.android.blemesh.api;

import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;

public interface ITuyaBlueMeshDevice {
    void renameMeshSubDev(String devId, String name, IResultCallback callback);

    void addGroup(String name, String pcc, String localId, IAddGroupCallback callback);

    void publishDps(String nodeId, String pcc, String dps, IResultCallback callback);

    void multicastDps(String localId, String pcc, String dps, IResultCallback callback);

    void registerMeshDevListener(IMeshDevListener listener);

    void unRegisterMeshDevListener();
}
