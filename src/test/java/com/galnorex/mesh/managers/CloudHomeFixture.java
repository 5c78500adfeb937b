/*
 * Builds the shared starting state for the gateway tests and gives blocking reads of the cloud
 * home. setUp resets the database and every repository singleton, sets a current user and place,
 * then walks the cloud account through email code, register, log-in, home and sig mesh creation.
 * device joins one node to that mesh and stores a matching row, while home, devId and scene fetch
 * what the cloud holds at the moment of the call. Every method waits through await, which pumps
 * the Robolectric main looper, so callers run on the test thread after setUp and before tearDown.
 */
package com.galnorex.mesh.managers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The state the gateway jobs start from: a signed-in account whose home has a mesh behind a
 * gateway in the cloud stand-in, the same place and user current in App, and a fresh ble.db
 * under the repositories. Devices are put in the cloud as a joined mesh node and in the
 * database, as after adding them.
 */
public final class CloudHomeFixture {

    /**
     * Serves as the place's passphrase and as each device's mesh password and devKey, so every row
     * and node made here shares one mesh password.
     */
    public static final String MESH_PASS = "mesh-pass";
    /**
     * Owner id of the current user, the place and every device row written here; tests that build
     * their own rows reuse it.
     */
    static final int UID = 1;

    private CloudHomeFixture() {
    }

    /**
     * Must run first: device, home and scene read NortazoManager.homeID and sigMeshBean, and only
     * this method sets them. A failing cloud callback throws AssertionError during a looper idle,
     * which fails the test.
     */
    public static void setUp() throws Exception {
        AppDatabase.reInit();
        DeviceRepository.reInit();
        GroupRepository.reInit();
        PlaceRepository.reInit();
        RoomRepository.reInit();
        SceneRepository.reInit();
        ScheduleRepository.reInit();
        TimerRepository.reInit();
        UserRepository.reInit();
        UserEntity user = new UserEntity();
        user.setUid(UID);
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setPassphrase(MESH_PASS);
        place.setUid(UID);
        App.get().setCurrentPlace(place);

        // Clears the cloud test state, since every run registers the same email address.
        TuyaCloudTestAccess.reset();
        GlobalBean.offLineMode = false;
        // One list gathers each step's result, and the awaits wait on its size: 1 after the code
        // mail, 3 after register and log-in, 4 after the home, 5 after the mesh. Each step must
        // therefore add exactly once and keep this order.
        List<Object> done = new ArrayList<>();
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode("61", "me@example.com", new IResultCallback() {
            @Override public void onError(String c, String m) { throw new AssertionError(m); }
            @Override public void onSuccess() { done.add(true); }
        });
        await(() -> !done.isEmpty());
        String code = TuyaCloudTestAccess.lastCodeMailedTo("me@example.com");
        // Register and log-in are queued with no wait between them; the single await for size 3
        // covers both.
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail("61", "me@example.com", "Secret-123", code,
                new com.tuya.smart.android.user.api.IRegisterCallback() {
                    @Override public void onSuccess(User u) { done.add(u); }
                    @Override public void onError(String c, String m) { throw new AssertionError(m); }
                });
        TuyaHomeSdk.getUserInstance().loginWithEmail("61", "me@example.com", "Secret-123", new ILoginCallback() {
            @Override public void onSuccess(User u) { done.add(u); }
            @Override public void onError(String c, String m) { throw new AssertionError(m); }
        });
        await(() -> done.size() == 3);
        TuyaHomeSdk.getHomeManagerInstance().createHome("Home", 0, 0, "", new ArrayList<>(), new ITuyaHomeResultCallback() {
            // homeID is stored before the count grows, so the mesh step that follows can read it.
            @Override public void onSuccess(HomeBean bean) { NortazoManager.homeID = bean.getHomeId(); done.add(bean); }
            @Override public void onError(String c, String m) { throw new AssertionError(m); }
        });
        await(() -> done.size() == 4);
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).createSigMesh(new ITuyaResultCallback<SigMeshBean>() {
            @Override public void onSuccess(SigMeshBean mesh) { NortazoManager.sigMeshBean = mesh; done.add(mesh); }
            @Override public void onError(String c, String m) { throw new AssertionError(m); }
        });
        await(() -> done.size() == 5);
        // Flags a gateway as present without any gateway node; tests that need one join a GW
        // device and set gatewayBean themselves.
        NortazoManager.isHaveGateway = true;
    }

    public static void tearDown() {
        NortazoManager.isHaveGateway = false;
        NortazoManager.gatewayBean = null;
        AppDatabase.getInstance().close();
    }

    /** A light already joined to the mesh: a node of the cloud home and a row of the database. */
    public static DeviceEntity device(int did, String name, String hardwareName) throws Exception {
        // nodeId is the id as four lower-case hex digits, so did 0x11 gives "0011" and devId
        // parses it back with radix 16. The mac and uuid add the id in decimal, so 0x11 gives
        // "aabbccdd0017" and "uuid17".
        Map<String, Object> join = new LinkedHashMap<>();
        join.put("meshId", NortazoManager.sigMeshBean.getMeshId());
        join.put("nodeId", String.format("%04x", did));
        join.put("mac", "aabbccdd00" + did);
        join.put("uuid", "uuid" + did);
        join.put("devKey", MESH_PASS);
        join.put("productKey", hardwareName);
        List<String> joined = new ArrayList<>();
        // Uses the generic request API with the join-mesh name and version from GlobalBean; the
        // reply string only signals that the call is done.
        TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiJoinMesh, GlobalBean.VerJoinMesh, join,
                String.class, new ITuyaDataCallback<String>() {
                    @Override public void onSuccess(String s) { joined.add(s); }
                    @Override public void onError(String c, String m) { throw new AssertionError(m); }
                });
        await(() -> !joined.isEmpty());
        DeviceEntity device = new DeviceEntity();
        device.setDid(did);
        device.setName(name);
        device.setHardwareName(hardwareName);
        device.setUid(UID);
        device.setMeshPwd(MESH_PASS);
        // blockingFirst waits for the repository's first emission and returns the stored entity.
        return DeviceRepository.getInstance().createOrUpdate(device).blockingFirst();
    }

    /** The cloud's devId of the mesh node with this device id. */
    static String devId(int did) throws Exception {
        // Matching parses each hex nodeId, so "0011" matches 17. Returns null when no node has the
        // id.
        for (com.tuya.smart.sdk.bean.DeviceBean d : home().getDeviceList()) {
            if (Integer.parseInt(d.getNodeId(), 16) == did) {
                return d.getDevId();
            }
        }
        return null;
    }

    /** The home as the cloud has it now. */
    public static HomeBean home() throws Exception {
        List<HomeBean> home = new ArrayList<>();
        // Fetched anew on every call, so a poll sees cloud changes; the one-slot list carries the
        // bean out of the callback.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override public void onSuccess(HomeBean bean) { home.add(bean); }
            @Override public void onError(String c, String m) { throw new AssertionError(m); }
        });
        await(() -> !home.isEmpty());
        return home.get(0);
    }

    /** The cloud scene of this name, or null. */
    static SceneBean scene(String name) throws Exception {
        List<List<SceneBean>> got = new ArrayList<>();
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override public void onSuccess(List<SceneBean> list) { got.add(list); }
            @Override public void onError(String c, String m) { throw new AssertionError(m); }
        });
        await(() -> !got.isEmpty());
        // The first scene whose name is exactly equal wins.
        for (SceneBean s : got.get(0)) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    /** Cloud answers come on the main looper, database and io work on other threads. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Polls for at most sixty seconds, comparing nanoTime by difference. Each round idles the
        // main looper first, so queued callbacks run before the condition is read, then sleeps 20
        // ms for other threads.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after time runs out, so a condition met during the final sleep still
        // passes.
        assertTrue("timed out", done.call());
    }
}
