/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.home.sdk.api.ITuyaRoom;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.GroupBean;

/** One room of the store, by id. */
final class RoomImpl implements ITuyaRoom {

    /**
     * Changes rooms held in the in-memory CloudStore. addGroup first takes the group out of every
     * other room, so a group sits in at most one room.
     */
    private final CloudStore store = CloudStore.INSTANCE;
    private final long roomId;

    RoomImpl(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void updateRoom(String name, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            RoomBean room = store.room(roomId);
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Room name is empty");
            }
            room.setName(name);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void addGroup(long groupId, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            RoomBean room = store.room(roomId);
            GroupBean group = store.group(groupId);
            for (RoomBean other : store.rooms.values()) {
                other.getGroupList().remove(group);
            }
            room.getGroupList().add(group);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void removeGroup(long groupId, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            RoomBean room = store.room(roomId);
            GroupBean group = store.group(groupId);
            if (!room.getGroupList().remove(group)) {
                throw new CloudException(CloudStore.E_NOT_FOUND, "The group is not in this room");
            }
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }
}
