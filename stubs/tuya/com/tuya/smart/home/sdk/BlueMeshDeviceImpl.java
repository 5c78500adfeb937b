/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

/** A Bluetooth mesh network of the store, by mesh id: its nodes, groups and their data points. */
final class BlueMeshDeviceImpl implements ITuyaBlueMeshDevice {

    private final CloudStore store = CloudStore.INSTANCE;
    private final String meshId;
    private IMeshDevListener listener;

    BlueMeshDeviceImpl(String meshId) {
        this.meshId = meshId;
    }

    @Override
    public void renameMeshSubDev(String devId, String name, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.mesh(meshId);
            DeviceBean device = store.meshNode(meshId, devId);
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Device name is empty");
            }
            device.setName(name);
            DeviceImpl.tellInfo(device);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Makes a group in this mesh's home; a missing local id gets the next free one (hex, from c001). */
    @Override
    public void addGroup(String name, String pcc, String localId, IAddGroupCallback callback) {
        CloudStore.call(callback, () -> {
            SigMeshBean mesh = store.mesh(meshId);
            HomeBean home = store.home(mesh.getHomeId());
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Group name is empty");
            }
            String id = localId;
            if (id == null || id.isEmpty()) {
                int next = 0xc001;
                for (GroupBean g : home.getGroupList()) {
                    try {
                        next = Math.max(next, Integer.parseInt(g.getLocalId(), 16) + 1);
                    } catch (RuntimeException ignored) {
                        // a local id that is not hex takes no number
                    }
                }
                id = String.format("%04x", next);
            }
            GroupBean group = new GroupBean();
            group.setId(store.newId());
            group.setName(name);
            group.setLocalId(id);
            group.setPcc(pcc);
            group.setCategory(pcc);
            group.setMeshId(meshId);
            group.setHomeId(home.getHomeId());
            group.setHomeDisplayOrder(home.getGroupList().size());
            home.getGroupList().add(group);
            store.groups.put(group.getId(), group);
            return group.getId();
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** Stores data points on the mesh node with this node id. */
    @Override
    public void publishDps(String nodeId, String pcc, String dps, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.mesh(meshId);
            store.applyDps(store.meshNode(meshId, nodeId), dps);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Stores data points on every member of the mesh group with this local id. */
    @Override
    public void multicastDps(String localId, String pcc, String dps, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.mesh(meshId);
            CloudStore.parseDps(dps);
            for (GroupBean g : store.groups.values()) {
                if (meshId.equals(g.getMeshId()) && g.getLocalId() != null && g.getLocalId().equalsIgnoreCase(localId)) {
                    for (DeviceBean d : g.getDeviceBeans()) {
                        store.applyDps(d, dps);
                    }
                    return null;
                }
            }
            throw new CloudException(CloudStore.E_NOT_FOUND, "The group does not exist");
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void registerMeshDevListener(IMeshDevListener listener) {
        synchronized (store) {
            unRegisterMeshDevListener();
            this.listener = listener;
            if (listener != null) {
                store.meshListeners.add(listener);
            }
        }
    }

    @Override
    public void unRegisterMeshDevListener() {
        synchronized (store) {
            if (listener != null) {
                store.meshListeners.remove(listener);
                listener = null;
            }
        }
    }
}
