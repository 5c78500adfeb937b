/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaRoom;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.api.ITuyaOta;

/**
 * Entry points of the cloud SDK. Every manager works on the same in-memory cloud of this process
 * (CloudStore); answers arrive on the main thread.
 */
public final class TuyaHomeSdk {

    private static final TuyaUser USER = new TuyaUser();
    private static final TuyaHomeManager HOME_MANAGER = new TuyaHomeManager();
    private static final TuyaSceneManager SCENE_MANAGER = new TuyaSceneManager();
    private static final TuyaTimerManager TIMER_MANAGER = new TuyaTimerManager();
    private static final TuyaActivatorManager ACTIVATOR = new TuyaActivatorManager();
    private static final TuyaRequest REQUEST = new TuyaRequest();
    private static final TuyaMemberManager MEMBER = new TuyaMemberManager();
    private static final TuyaMessageManager MESSAGE = new TuyaMessageManager();
    private static final TuyaSigMeshClient SIG_MESH_CLIENT = new TuyaSigMeshClient();

    private static android.app.Application application;

    private TuyaHomeSdk() {
    }

    /** Starts the SDK for the application; the in-memory cloud needs no keys or network. */
    public static void init(android.app.Application app) {
        application = app;
    }

    public static TuyaUser getUserInstance() {
        return USER;
    }

    public static TuyaHomeManager getHomeManagerInstance() {
        return HOME_MANAGER;
    }

    public static ITuyaHome newHomeInstance(long homeId) {
        return new HomeImpl(homeId);
    }

    public static ITuyaRoom newRoomInstance(long roomId) {
        return new RoomImpl(roomId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new DeviceImpl(devId);
    }

    public static ITuyaGroup newGroupInstance(long groupId) {
        return new GroupImpl(groupId);
    }

    public static ITuyaGroup newSigMeshGroupInstance(long groupId) {
        return new GroupImpl(groupId);
    }

    public static ITuyaBlueMeshDevice newSigMeshDeviceInstance(String meshId) {
        return new BlueMeshDeviceImpl(meshId);
    }

    public static TuyaSigMeshClient getTuyaSigMeshClient() {
        return SIG_MESH_CLIENT;
    }

    public static TuyaSceneManager getSceneManagerInstance() {
        return SCENE_MANAGER;
    }

    public static TuyaScene newSceneInstance(String sceneId) {
        return new TuyaScene(sceneId);
    }

    public static TuyaTimerManager getTimerManagerInstance() {
        return TIMER_MANAGER;
    }

    public static TuyaActivatorManager getActivatorInstance() {
        return ACTIVATOR;
    }

    public static TuyaRequest getRequestInstance() {
        return REQUEST;
    }

    public static TuyaMemberManager getMemberInstance() {
        return MEMBER;
    }

    public static TuyaMessageManager getMessageInstance() {
        return MESSAGE;
    }

    public static ITuyaOta newOTAInstance(String devId) {
        return new OtaImpl(devId);
    }
}
