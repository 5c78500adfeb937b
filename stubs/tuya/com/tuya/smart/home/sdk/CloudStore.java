/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;
import com.tuya.smart.sdk.bean.TimerTask;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one in-memory cloud of this process, shared by every manager of the stand-in: accounts,
 * verification codes, the signed-in session, homes with rooms, members, meshes, devices, groups,
 * scenes, timers and stored properties. Answers are delivered later on the main thread, as the
 * SDK does; a Robolectric test runs them by idling the main looper.
 */
final class CloudStore {

    static final CloudStore INSTANCE = new CloudStore();

    // Error codes and messages the SDK reports; the app compares some of these texts.
    static final String E_SESSION = "USER_SESSION_LOSS";
    static final String M_SESSION = "Session expired, please log in again";
    static final String E_EXISTS = "IS_EXISTS";
    static final String M_EXISTS = "Account Already Exsits";
    static final String E_NO_USER = "USER_NOT_EXISTS";
    static final String M_NO_USER = "User does not exist";
    static final String E_PASSWORD = "USER_PASSWD_WRONG";
    static final String M_PASSWORD = "Incorrect account or password";
    static final String E_CODE = "VERIFY_CODE_ERROR";
    static final String M_CODE = "Verification code is wrong or expired";
    static final String E_PARAM = "PARAM_ILLEGAL";
    static final String E_NOT_FOUND = "DATA_NOT_EXISTS";
    static final String E_TIMEOUT = "TIMEOUT";

    static final int CODE_REGISTER = 1;
    static final int CODE_RESET = 3;

    static final class Account {
        final User user;
        String password;
        String countryCode;

        Account(User user, String password, String countryCode) {
            this.user = user;
            this.password = password;
            this.countryCode = countryCode;
        }
    }

    /** A request failed; code and message go to the callback's onError unchanged. */
    static final class CloudException extends Exception {
        final String code;

        CloudException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Codes waiting to be used, by type and account. */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** The last code mailed to each account; read only by tests. */
    final Map<String, String> outbox = new LinkedHashMap<>();
    User session;

    final Map<Long, HomeBean> homes = new LinkedHashMap<>();
    final Map<Long, List<MemberBean>> members = new LinkedHashMap<>();
    final Map<Long, RoomBean> rooms = new LinkedHashMap<>();
    final Map<Long, Long> roomHome = new LinkedHashMap<>();
    final Map<String, DeviceBean> devices = new LinkedHashMap<>();
    final Map<Long, GroupBean> groups = new LinkedHashMap<>();
    final Map<String, SceneBean> scenes = new LinkedHashMap<>();
    final Map<String, List<TimerTask>> timers = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> properties = new LinkedHashMap<>();
    final Map<String, List<MessageBean>> messages = new LinkedHashMap<>();
    final Map<String, List<IDevListener>> devListeners = new LinkedHashMap<>();
    final List<IMeshDevListener> meshListeners = new ArrayList<>();
    final List<ITuyaHomeChangeListener> homeListeners = new ArrayList<>();
    /** Pairing tokens, with the home each was given for. */
    final Map<String, Long> tokens = new LinkedHashMap<>();
    /** Wi-Fi gateways reset and waiting for a pairing run: Wi-Fi name, password, product id, Bluetooth address. */
    final List<String[]> waitingGateways = new ArrayList<>();
    /** The Bluetooth address each paired Wi-Fi gateway reports as data point 103, by devId. */
    final Map<String, String> gatewayBleMacs = new LinkedHashMap<>();
    /** Each device's firmware version, by devId; a device not listed runs OtaImpl.FIRST_FIRMWARE. */
    final Map<String, String> firmware = new LinkedHashMap<>();
    /** A newer gateway firmware the cloud holds for a device, by devId. */
    final Map<String, String> firmwareOnOffer = new LinkedHashMap<>();
    /** Devices whose gateway firmware update is running. */
    final java.util.Set<String> upgrading = new java.util.HashSet<>();

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    private CloudStore() {
    }

    synchronized long newId() {
        return ++nextId;
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static String key(String account) {
        return account == null ? "" : account.trim().toLowerCase();
    }

    /** Runs r on the main thread after the current work, as a network answer arrives. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, millis);
    }

    User requireSession() throws CloudException {
        if (session == null) {
            throw new CloudException(E_SESSION, M_SESSION);
        }
        return session;
    }

    /** A home the signed-in user owns or has joined. */
    HomeBean home(long homeId) throws CloudException {
        User user = requireSession();
        HomeBean home = homes.get(homeId);
        MemberBean m = member(homeId, user.getUid());
        if (home == null || m == null || m.getMemberStatus() != MemberStatus.ACCEPTED) {
            throw new CloudException(E_NOT_FOUND, "The home does not exist");
        }
        return home;
    }

    MemberBean member(long homeId, String uid) {
        List<MemberBean> list = members.get(homeId);
        if (list != null) {
            for (MemberBean m : list) {
                if (uid != null && uid.equals(m.getUid())) {
                    return m;
                }
            }
        }
        return null;
    }

    List<HomeBean> homesOfSession() throws CloudException {
        User user = requireSession();
        List<HomeBean> list = new ArrayList<>();
        for (HomeBean home : homes.values()) {
            MemberBean m = member(home.getHomeId(), user.getUid());
            if (m != null && m.getMemberStatus() == MemberStatus.ACCEPTED) {
                list.add(home);
            }
        }
        return list;
    }

    DeviceBean device(String devId) throws CloudException {
        requireSession();
        DeviceBean device = devId == null ? null : devices.get(devId);
        if (device == null) {
            throw new CloudException(E_NOT_FOUND, "The device does not exist");
        }
        return device;
    }

    GroupBean group(long groupId) throws CloudException {
        requireSession();
        GroupBean group = groups.get(groupId);
        if (group == null) {
            throw new CloudException(E_NOT_FOUND, "The group does not exist");
        }
        return group;
    }

    RoomBean room(long roomId) throws CloudException {
        requireSession();
        RoomBean room = rooms.get(roomId);
        if (room == null) {
            throw new CloudException(E_NOT_FOUND, "The room does not exist");
        }
        return room;
    }

    SceneBean scene(String sceneId) throws CloudException {
        requireSession();
        SceneBean scene = sceneId == null ? null : scenes.get(sceneId);
        if (scene == null) {
            throw new CloudException(E_NOT_FOUND, "The scene does not exist");
        }
        return scene;
    }

    SigMeshBean mesh(String meshId) throws CloudException {
        requireSession();
        for (HomeBean home : homes.values()) {
            for (SigMeshBean mesh : home.getSigMeshList()) {
                if (mesh.getMeshId().equals(meshId)) {
                    return mesh;
                }
            }
        }
        throw new CloudException(E_NOT_FOUND, "The mesh does not exist");
    }

    /** The device of a mesh with this node id or device id. */
    DeviceBean meshNode(String meshId, String nodeOrDevId) throws CloudException {
        for (DeviceBean d : devices.values()) {
            if ((meshId == null || meshId.equals(d.getMeshId()))
                    && (nodeOrDevId != null && (nodeOrDevId.equalsIgnoreCase(d.getNodeId()) || nodeOrDevId.equals(d.getDevId())))) {
                return d;
            }
        }
        throw new CloudException(E_NOT_FOUND, "The device does not exist");
    }

    /** Merges published data points into the device and tells the device's listeners. */
    void applyDps(DeviceBean device, String dps) throws CloudException {
        Map<String, Object> values = parseDps(dps);
        device.getDps().putAll(values);
        final String devId = device.getDevId();
        final String nodeId = device.getNodeId();
        final String text = JSON.toJSONString(values);
        final List<IDevListener> listeners = new ArrayList<>(listenersOf(devId));
        final List<IMeshDevListener> mesh = new ArrayList<>(meshListeners);
        post(() -> {
            for (IDevListener l : listeners) {
                l.onDpUpdate(devId, text);
            }
            if (nodeId != null) {
                for (IMeshDevListener l : mesh) {
                    l.onDpUpdate(nodeId, text, false);
                }
            }
        });
        // a paired Wi-Fi gateway asked for data point 103 reports its Bluetooth address
        String bleMac = gatewayBleMacs.get(devId);
        if (bleMac != null && values.containsKey("103")) {
            device.getDps().put("103", bleMac);
            final String report = JSON.toJSONString(java.util.Collections.singletonMap("103", bleMac));
            post(() -> {
                for (IDevListener l : listeners) {
                    l.onDpUpdate(devId, report);
                }
            });
        }
    }

    static Map<String, Object> parseDps(String dps) throws CloudException {
        try {
            Map<String, Object> values = JSON.parseObject(dps);
            if (values == null) {
                throw new CloudException(E_PARAM, "Data points are empty");
            }
            return values;
        } catch (RuntimeException e) {
            throw new CloudException(E_PARAM, "Data points are not a JSON object");
        }
    }

    List<IDevListener> listenersOf(String devId) {
        List<IDevListener> list = devListeners.get(devId);
        if (list == null) {
            list = new ArrayList<>();
            devListeners.put(devId, list);
        }
        return list;
    }

    /** Takes a device out of its home, its groups and rooms, and tells its listeners. */
    void removeDevice(DeviceBean device) {
        final String devId = device.getDevId();
        devices.remove(devId);
        HomeBean home = homes.get(device.getHomeId());
        if (home != null) {
            home.getDeviceList().remove(device);
        }
        for (GroupBean g : groups.values()) {
            g.getDeviceBeans().remove(device);
            g.getDevIds().remove(devId);
        }
        for (RoomBean r : rooms.values()) {
            r.getDeviceList().remove(device);
        }
        timers.remove(devId);
        final List<IDevListener> listeners = new ArrayList<>(listenersOf(devId));
        final List<IMeshDevListener> mesh = new ArrayList<>(meshListeners);
        devListeners.remove(devId);
        post(() -> {
            for (IDevListener l : listeners) {
                l.onRemoved(devId);
            }
            for (IMeshDevListener l : mesh) {
                l.onRemoved(devId);
            }
        });
    }

    void removeGroup(GroupBean group) {
        groups.remove(group.getId());
        HomeBean home = homes.get(group.getHomeId());
        if (home != null) {
            home.getGroupList().remove(group);
        }
        for (RoomBean r : rooms.values()) {
            r.getGroupList().remove(group);
        }
        properties.remove("1:" + group.getId());
    }

    void tellHomes(java.util.function.Consumer<ITuyaHomeChangeListener> event) {
        final List<ITuyaHomeChangeListener> listeners = new ArrayList<>(homeListeners);
        post(() -> {
            for (ITuyaHomeChangeListener l : listeners) {
                event.accept(l);
            }
        });
    }

    /** Forgets everything; for tests that need a fresh cloud. */
    synchronized void clear() {
        accounts.clear();
        codes.clear();
        outbox.clear();
        session = null;
        homes.clear();
        members.clear();
        rooms.clear();
        roomHome.clear();
        devices.clear();
        groups.clear();
        scenes.clear();
        timers.clear();
        properties.clear();
        messages.clear();
        devListeners.clear();
        meshListeners.clear();
        homeListeners.clear();
        tokens.clear();
        waitingGateways.clear();
        gatewayBleMacs.clear();
        firmware.clear();
        firmwareOnOffer.clear();
        upgrading.clear();
    }

    /** A failure callback: onError(code, message). */
    interface ErrorSink {
        void onError(String code, String message);
    }

    /** Work done on the store; throws CloudException for a refused request. */
    interface Op<T> {
        T run() throws CloudException;
    }

    /**
     * Runs op on the store, then answers on the main thread: ok with its result, or err with the
     * refusal. Nothing is answered when the app passed no callback (cb null).
     */
    static <T> void call(Object cb, Op<T> op, java.util.function.Consumer<T> ok, ErrorSink err) {
        final T result;
        synchronized (INSTANCE) {
            try {
                result = op.run();
            } catch (CloudException e) {
                if (cb != null) {
                    post(() -> err.onError(e.code, e.getMessage()));
                }
                return;
            }
        }
        if (cb != null) {
            post(() -> ok.accept(result));
        }
    }

    /** Member states of a home. */
    static final class MemberStatus {
        static final int PENDING = 1;
        static final int ACCEPTED = 2;

        private MemberStatus() {
        }
    }
}
