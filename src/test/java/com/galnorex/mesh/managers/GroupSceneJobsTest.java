package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.managers.add.group.GroupAddDeviceManager;
import com.galnorex.mesh.managers.add.scene.SceneAddAllEntryManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.mvp.presenter.SceneListPresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import au.com.nortazo.www.NortazoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 19: groups and scenes, through the managers their screens call (GroupEditFragment,
 * SceneEditNewFragment, SceneListPresenter), with the real App, a fresh database and the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSceneJobsTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** J38: a new group of two lights, as GroupEditFragment saves it. */
    @Test
    public void groupOfTwoLightsIsCreated() throws Exception {
        DeviceEntity hall = CloudHomeFixture.device(0x11, "Hall", "DL");
        DeviceEntity porch = CloudHomeFixture.device(0x12, "Porch", "DL");
        GroupEntity group = new GroupEntity();
        group.setGid(0xc123);
        group.setName("Front");
        group.setUid(CloudHomeFixture.UID);
        group.setMeshPwd(CloudHomeFixture.MESH_PASS);

        List<String> result = new ArrayList<>();
        new GroupAddDeviceManager().startAdd(group, Arrays.asList(hall, porch), new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                result.add("ok");
            }

            @Override
            public void onFail(List<DeviceEntity> failed, String code, String msg) {
                result.add("fail " + failed.size() + " " + code + " " + msg);
            }
        });
        // The device stand-in: each light answers the group-id command once the app has sent it
        // to that light (the manager logs each send), as the mesh library reports an answer.
        // There is no bridge here: the frames themselves are the mesh tests' part.
        int[] answered = {0, 0};
        int[] lights = {0x11, 0x12};
        CloudHomeFixture.await(() -> {
            int sent = commandsSent("GroupAddDeviceLocalManager 日志");
            if (answered[0] < lights.length && sent > answered[1]) {
                Bundle data = new Bundle();
                data.putInt("DeviceIdSrc", lights[answered[0]++]);
                answered[1] = sent;
                App.bus.post(new MeshResponseEvent(MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID, data));
            }
            return !result.isEmpty();
        });
        assertEquals("ok", result.get(0));

        assertEquals("Front", GroupRepository.getInstance().getById(0xc123).blockingFirst().getName());
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x11).getGroupIds().contains(0xc123));
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x12).getGroupIds().contains(0xc123));
        GroupBean cloud = CloudHomeFixture.home().getGroupList().get(0);
        assertEquals("Front", cloud.getName());
        assertEquals(0xc123, Integer.parseInt(cloud.getLocalId(), 16));
        List<String> members = new ArrayList<>();
        for (DeviceBean d : cloud.getDeviceBeans()) {
            members.add(d.getNodeId());
        }
        assertEquals(Arrays.asList("0011", "0012"), members);
    }

    /** J40: a scene that turns one light on and sets the other to 40%, as SceneEditNewFragment saves it. */
    @Test
    public void sceneOfTwoLightsIsCreated() throws Exception {
        SceneEntity scene = new SceneEntity();
        scene.setSid(0x0204);
        scene.setName("Dinner");
        scene.setUid(CloudHomeFixture.UID);
        scene.setMeshPwd(CloudHomeFixture.MESH_PASS);
        // The light pops store the state as SceneDataContent's five bytes: event, level, ...
        String[] states = {"1000000000", "1266000000"};
        int[] lights = {0x41, 0x42};
        List<SceneEditItemUiBean> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SceneEditItemUiBean item = new SceneEditItemUiBean();
            item.deviceEntity = CloudHomeFixture.device(lights[i], "Light " + i, "DL");
            item.deviceEntity.setSceneMsg(states[i]);
            item.sceneMsg = states[i];
            item.isSelected = true;
            picked.add(item);
        }

        List<List<DeviceEntity>> result = new ArrayList<>();
        new SceneAddAllEntryManager().startAdd("", scene, new ArrayList<>(), picked, new HaveProgressAndResultListener() {
            @Override public void onFailProgress(DeviceEntity d) { }
            @Override public void onSuccessProgress(DeviceEntity d) { }
            @Override public void onResult(String screen, String code, List<DeviceEntity> ok, List<DeviceEntity> failed) {
                result.add(ok);
                result.add(failed);
            }
        });
        // Each light acknowledges the scene packet (0x94 0x03 ... status 1) once the app sent it.
        int[] answered = {0, 0};
        CloudHomeFixture.await(() -> {
            int sent = commandsSent("SceneAddSendCommandManager 日志");
            if (answered[0] < lights.length && sent > answered[1]) {
                Bundle data = new Bundle();
                data.putInt("DeviceIdSrc", lights[answered[0]++]);
                data.putByteArray("DatagramOctets", new byte[]{(byte) 0x94, 0x03, 0x04, 0x02, 0x01});
                answered[1] = sent;
                App.bus.post(new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, data));
            }
            return !result.isEmpty();
        });
        assertEquals(0, result.get(1).size());
        assertEquals(2, result.get(0).size());

        for (int i = 0; i < 2; i++) {
            DeviceEntity stored = DeviceRepository.getInstance().getByIdSynchronized(lights[i]);
            assertTrue(stored.getSceneId().contains(0x0204));
        }
        SceneBean cloud = CloudHomeFixture.scene("Dinner");
        assertEquals(2, cloud.getActions().size());
        assertEquals(CloudHomeFixture.devId(0x41), cloud.getActions().get(0).getEntityId());
        assertEquals(CloudHomeFixture.devId(0x42), cloud.getActions().get(1).getEntityId());
        // What the gateway runs carries each light's state: on, and level 0x66.
        assertEquals(true, cloud.getActions().get(0).getExecutorProperty().get("1"));
        assertEquals("66", cloud.getActions().get(1).getExecutorProperty().get("104"));
    }

    /** J41: tapping a scene tile runs it through the gateway: dp 109 carries the scene id. */
    @Test
    public void tappedSceneRunsThroughTheGateway() throws Exception {
        SceneEntity scene = new SceneEntity();
        scene.setSid(0x0203);
        scene.setName("Evening");
        scene.setUid(CloudHomeFixture.UID);
        scene.setMeshPwd(CloudHomeFixture.MESH_PASS);
        SceneRepository.getInstance().createOrUpdateSynchronized(scene);
        CloudHomeFixture.device(0x30, "Gateway", "GW");
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            NortazoManager.gatewayBean = d;
        }
        NortazoManager.gatewayBean.setIsOnline(true);
        NortazoManager.isOnline = true;

        List<Object> shown = new ArrayList<>();
        GridViewpagerContract.View view = (GridViewpagerContract.View) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GridViewpagerContract.View.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showDatas")) {
                        shown.add(args[0]);
                    }
                    return null;
                });
        SceneListPresenter presenter = new SceneListPresenter(view, App.get());
        presenter.onViewCreated();
        presenter.loadDatas();
        CloudHomeFixture.await(() -> shown.size() > 1 || (shown.size() == 1 && !((List<?>) shown.get(0)).isEmpty()));

        presenter.onItemClick(0, null);
        CloudHomeFixture.await(() -> CloudHomeFixture.home().getDeviceList().get(0).getDps().containsKey("109"));
        assertEquals("0302", CloudHomeFixture.home().getDeviceList().get(0).getDps().get("109"));
        presenter.onDestroy();
    }

    /** How many times a manager has sent its command to the current device (it logs each send). */
    private static int commandsSent(String tag) {
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("onTimerRun")) {
                sent++;
            }
        }
        return sent;
    }
}
