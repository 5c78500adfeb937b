/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

/** Opens and closes the local link to a Bluetooth mesh; the in-memory cloud only records which one is open. */
public final class TuyaSigMeshClient {

    private String meshId;

    TuyaSigMeshClient() {
    }

    public synchronized void initMesh(String meshId) {
        this.meshId = meshId;
    }

    public synchronized void destroyMesh(String meshId) {
        if (meshId != null && meshId.equals(this.meshId)) {
            this.meshId = null;
        }
    }
}
