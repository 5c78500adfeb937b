/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's homes: list, create, and listeners for home changes. */
public final class TuyaHomeManager {

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaHomeManager() {
    }

    /**
     * The homes the signed-in user owns or has joined, in the order they were made, then those it
     * is invited to (homeStatus 1). A home shared with the user carries the user's own role.
     */
    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        CloudStore.call(callback, () -> {
            User user = store.requireSession();
            List<HomeBean> list = new ArrayList<>();
            for (HomeBean home : store.homesOfSession()) {
                list.add(asMember(home, store.member(home.getHomeId(), user.getUid())));
            }
            for (HomeBean home : store.homes.values()) {
                MemberBean m = store.member(home.getHomeId(), user.getUid());
                if (m != null && m.getMemberStatus() == CloudStore.MemberStatus.PENDING) {
                    list.add(asMember(home, m));
                }
            }
            return list;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** The home as the member sees it: the owner gets the home itself, others a copy with their role. */
    private static HomeBean asMember(HomeBean home, MemberBean m) {
        if (m.getRole() == MemberRole.OWNER) {
            return home;
        }
        HomeBean view = new HomeBean();
        view.setHomeId(home.getHomeId());
        view.setName(home.getName());
        view.setGeoName(home.getGeoName());
        view.setLon(home.getLon());
        view.setLat(home.getLat());
        view.setDisplayOrder(home.getDisplayOrder());
        view.setRooms(home.getRooms());
        view.setDeviceList(home.getDeviceList());
        view.setGroupList(home.getGroupList());
        view.setSigMeshList(home.getSigMeshList());
        view.setRole(m.getRole());
        view.setAdmin(m.isAdmin());
        view.setHomeStatus(m.getMemberStatus());
        return view;
    }

    /** Creates a home owned by the signed-in user, with a room for each name given. */
    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
                           ITuyaHomeResultCallback callback) {
        CloudStore.call(callback, () -> {
            User user = store.requireSession();
            if (name == null || name.trim().isEmpty()) {
                throw new CloudStore.CloudException(CloudStore.E_PARAM, "Home name is empty");
            }
            HomeBean home = new HomeBean();
            home.setHomeId(store.newId());
            home.setName(name);
            home.setLon(lon);
            home.setLat(lat);
            home.setGeoName(geoName);
            home.setRole(MemberRole.OWNER);
            home.setAdmin(true);
            home.setHomeStatus(CloudStore.MemberStatus.ACCEPTED);
            home.setDisplayOrder(store.homes.size());
            store.homes.put(home.getHomeId(), home);
            MemberBean owner = new MemberBean();
            owner.setMemberId(store.newId());
            owner.setHomeId(home.getHomeId());
            owner.setUid(user.getUid());
            owner.setAccount(user.getEmail());
            owner.setNickName(user.getNickName());
            owner.setRole(MemberRole.OWNER);
            owner.setAdmin(true);
            owner.setMemberStatus(CloudStore.MemberStatus.ACCEPTED);
            List<MemberBean> members = new ArrayList<>();
            members.add(owner);
            store.members.put(home.getHomeId(), members);
            if (rooms != null) {
                for (String roomName : rooms) {
                    RoomBean room = new RoomBean();
                    room.setRoomId(store.newId());
                    room.setName(roomName);
                    room.setDisplayOrder(home.getRooms().size());
                    home.getRooms().add(room);
                    store.rooms.put(room.getRoomId(), room);
                    store.roomHome.put(room.getRoomId(), home.getHomeId());
                }
            }
            final long homeId = home.getHomeId();
            store.tellHomes(l -> l.onHomeAdded(homeId));
            return home;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    public void registerTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
        synchronized (store) {
            if (listener != null && !store.homeListeners.contains(listener)) {
                store.homeListeners.add(listener);
            }
        }
    }

    public void unRegisterTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
        synchronized (store) {
            store.homeListeners.remove(listener);
        }
    }

    /** Member roles as the cloud numbers them. */
    static final class MemberRole {
        static final int GUEST = 0;
        static final int ADMIN = 1;
        static final int OWNER = 2;

        private MemberRole() {
        }
    }
}
