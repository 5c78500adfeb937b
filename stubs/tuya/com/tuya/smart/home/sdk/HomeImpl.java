/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetRoomListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.interior.enums.BizParentTypeEnum;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.GroupDeviceBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;

/** One home of the store, by id. */
final class HomeImpl implements ITuyaHome {

    /**
     * Runs home, room, mesh and ordering requests against the in-memory CloudStore rather than a
     * network cloud. Changes go through admin(), which needs isAdmin on the home, and dismissHome
     * also needs the owner role. dismissHome also deletes the home's devices, groups, rooms and
     * scenes from the store.
     */
    private final CloudStore store = CloudStore.INSTANCE;
    private final long homeId;

    HomeImpl(long homeId) {
        this.homeId = homeId;
    }

    @Override
    public void getHomeDetail(ITuyaHomeResultCallback callback) {
        CloudStore.call(callback, () -> store.home(homeId), r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void updateHome(String name, double lon, double lat, String geoName, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = admin();
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Home name is empty");
            }
            home.setName(name);
            home.setLon(lon);
            home.setLat(lat);
            home.setGeoName(geoName);
            store.tellHomes(l -> l.onHomeInfoChanged(homeId));
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void dismissHome(IResultCallback callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = store.home(homeId);
            if (home.getRole() != TuyaHomeManager.MemberRole.OWNER) {
                throw new CloudException("PERMISSION_DENIED", "Only the owner can remove the home");
            }
            for (DeviceBean d : new ArrayList<>(home.getDeviceList())) {
                store.removeDevice(d);
            }
            for (GroupBean g : new ArrayList<>(home.getGroupList())) {
                store.removeGroup(g);
            }
            for (RoomBean r : home.getRooms()) {
                store.rooms.remove(r.getRoomId());
                store.roomHome.remove(r.getRoomId());
            }
            store.scenes.values().removeIf(s -> s.getHomeId() == homeId);
            store.homes.remove(homeId);
            store.members.remove(homeId);
            store.tellHomes(l -> l.onHomeRemoved(homeId));
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Makes the home's Bluetooth mesh network (one a home); answers the existing one if made before. */
    @Override
    public void createSigMesh(ITuyaResultCallback<SigMeshBean> callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = admin();
            if (!home.getSigMeshList().isEmpty()) {
                return home.getSigMeshList().get(0);
            }
            SigMeshBean mesh = new SigMeshBean();
            mesh.setMeshId("mesh" + store.newId());
            mesh.setHomeId(homeId);
            mesh.setName(home.getName());
            mesh.setCode(store.newToken());
            mesh.setPassword(store.newToken());
            home.getSigMeshList().add(mesh);
            return mesh;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** Stores the order of the home's groups and devices as listed. */
    @Override
    public void sortDevInHome(String homeId, List<DeviceAndGroupInHomeBean> list, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = store.home(Long.parseLong(homeId));
            List<DeviceBean> devices = new ArrayList<>();
            List<GroupBean> groups = new ArrayList<>();
            for (DeviceAndGroupInHomeBean item : list) {
                if (item.getBizType() == BizParentTypeEnum.GROUP.getType()) {
                    GroupBean g = store.groups.get(Long.parseLong(item.getBizId()));
                    if (g != null && home.getGroupList().contains(g)) {
                        g.setHomeDisplayOrder(groups.size());
                        groups.add(g);
                    }
                } else {
                    DeviceBean d = store.devices.get(item.getBizId());
                    if (d != null && home.getDeviceList().contains(d)) {
                        devices.add(d);
                    }
                }
            }
            reorder(home.getDeviceList(), devices);
            reorder(home.getGroupList(), groups);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    private static <T> void reorder(List<T> all, List<T> first) {
        List<T> rest = new ArrayList<>(all);
        rest.removeAll(first);
        all.clear();
        all.addAll(first);
        all.addAll(rest);
    }

    /** Devices of the home with this product id, each marked when it is already in the group. */
    @Override
    public void queryDeviceListToAddGroup(long groupId, String productId, ITuyaResultCallback<List<GroupDeviceBean>> callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = store.home(homeId);
            GroupBean group = store.groups.get(groupId);
            List<GroupDeviceBean> list = new ArrayList<>();
            for (DeviceBean d : home.getDeviceList()) {
                if (productId == null || productId.equals(d.getProductId()) || productId.equals(d.getCategory())) {
                    GroupDeviceBean item = new GroupDeviceBean();
                    item.setDeviceBean(d);
                    item.setChecked(group != null && group.getDevIds().contains(d.getDevId()));
                    list.add(item);
                }
            }
            return list;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void queryRoomList(ITuyaGetRoomListCallback callback) {
        CloudStore.call(callback, () -> new ArrayList<>(store.home(homeId).getRooms()), r -> callback.onSuccess(r),
                (c, m) -> callback.onError(c, m));
    }

    @Override
    public void addRoom(String name, ITuyaRoomResultCallback callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = admin();
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Room name is empty");
            }
            RoomBean room = new RoomBean();
            room.setRoomId(store.newId());
            room.setName(name);
            room.setDisplayOrder(home.getRooms().size());
            home.getRooms().add(room);
            store.rooms.put(room.getRoomId(), room);
            store.roomHome.put(room.getRoomId(), homeId);
            return room;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void removeRoom(long roomId, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = admin();
            RoomBean room = store.rooms.get(roomId);
            if (room == null || !home.getRooms().contains(room)) {
                throw new CloudException(CloudStore.E_NOT_FOUND, "The room does not exist");
            }
            home.getRooms().remove(room);
            store.rooms.remove(roomId);
            store.roomHome.remove(roomId);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** The home, when the signed-in user may change it (owner or administrator). */
    private HomeBean admin() throws CloudException {
        HomeBean home = store.home(homeId);
        if (!home.isAdmin()) {
            throw new CloudException("PERMISSION_DENIED", "No permission to change this home");
        }
        return home;
    }
}
