/*
 * Manages floors by mapping each one onto a room in the Tuya home SDK. Home-level calls (list,
 * add, remove) go through a home instance built from the home id, and room-level calls (rename,
 * add or remove a group) go through a room instance built from the room id. Each method fetches a
 * fresh SDK instance, forwards to it, and reports results only through the caller's callback. If
 * the SDK hands back null, the callback's onError receives an empty code and a short message
 * instead.
 */
package au.com.nortazo.www.floor;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaRoom;
import com.tuya.smart.home.sdk.callback.ITuyaGetRoomListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

public class NortazoFloorManager {
    /**
     * Eagerly created shared instance; the class keeps no other state, so every caller works
     * through this one object.
     */
    public static final NortazoFloorManager mInstance = new NortazoFloorManager();

    public static NortazoFloorManager getInstance() {
        return mInstance;
    }

    public void queryFloorList(long homeId, ITuyaGetRoomListCallback callback) {
        ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeId);
        if (iTuyaHome != null) {
            iTuyaHome.queryRoomList(callback);
        } else {
            // The callback is dereferenced on this fallback path too, so it must be non-null even
            // when no SDK call is made.
            callback.onError("", "queryFloorList fail");
        }
    }

    public void addFloor(long homeId, String floorName, ITuyaRoomResultCallback callback) {
        ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeId);
        if (iTuyaHome != null) {
            iTuyaHome.addRoom(floorName, callback);
        } else {
            callback.onError("", "addFloor fail");
        }
    }

    public void removeFloor(long homeId, long roomId, IResultCallback callback) {
        ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeId);
        if (iTuyaHome != null) {
            iTuyaHome.removeRoom(roomId, callback);
        } else {
            callback.onError("", "removeFloor fail");
        }
    }

    /**
     * No home id is needed here because the room instance is looked up by room id alone.
     */
    public void updateFloor(long roomId, String name, IResultCallback callback) {
        ITuyaRoom iTuyaRoom = TuyaHomeSdk.newRoomInstance(roomId);
        if (iTuyaRoom != null) {
            iTuyaRoom.updateRoom(name, callback);
        } else {
            callback.onError("", "updateFloor fail");
        }
    }

    public void addGroupToFloor(long roomId, long groupId, IResultCallback callback) {
        ITuyaRoom iTuyaRoom = TuyaHomeSdk.newRoomInstance(roomId);
        if (iTuyaRoom != null) {
            iTuyaRoom.addGroup(groupId, callback);
        } else {
            callback.onError("", "addGroupToFloor fail");
        }
    }

    public void removeGroupFromFloor(long roomId, long groupId, IResultCallback callback) {
        ITuyaRoom iTuyaRoom = TuyaHomeSdk.newRoomInstance(roomId);
        if (iTuyaRoom != null) {
            iTuyaRoom.removeGroup(groupId, callback);
        } else {
            callback.onError("", "updateFloor fail");
        }
    }
}
