/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.List;

/** One group of the store, by id (Wi-Fi and mesh groups alike). */
final class GroupImpl implements ITuyaGroup {

    /**
     * Changes group membership in the in-memory CloudStore. A device being added must belong to
     * the group's home, and one already in the group is skipped. updateDeviceList checks that
     * every id exists before it replaces the list.
     */
    private final CloudStore store = CloudStore.INSTANCE;
    private final long groupId;

    GroupImpl(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void addDevice(String devId, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            add(store.group(groupId), devId);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Makes the group's members exactly the devices listed. */
    @Override
    public void updateDeviceList(List<String> devIds, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            GroupBean group = store.group(groupId);
            for (String devId : devIds) {
                store.device(devId);
            }
            group.getDevIds().clear();
            group.getDeviceBeans().clear();
            for (String devId : devIds) {
                add(group, devId);
            }
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void removeDevice(String devId, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            GroupBean group = store.group(groupId);
            if (!group.getDevIds().remove(devId)) {
                throw new CloudException(CloudStore.E_NOT_FOUND, "The device is not in this group");
            }
            group.getDeviceBeans().removeIf(d -> devId.equals(d.getDevId()));
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void renameGroup(String name, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            GroupBean group = store.group(groupId);
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Group name is empty");
            }
            group.setName(name);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void dismissGroup(IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.removeGroup(store.group(groupId));
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    private void add(GroupBean group, String devId) throws CloudException {
        DeviceBean device = store.device(devId);
        if (device.getHomeId() != group.getHomeId()) {
            throw new CloudException(CloudStore.E_PARAM, "The device is in another home");
        }
        if (!group.getDevIds().contains(devId)) {
            group.getDevIds().add(devId);
            group.getDeviceBeans().add(device);
        }
    }
}
