/*
 * Checks how local device and group rows turn into the cloud's forms and back, under a Robolectric
 * runner with CloudHomeFixture set up before each test and torn down after it. One test gives a
 * dimmer a remote binding and reads the level out of the JSON that
 * NortazoBeanTuyaBuilder.builderDevice returns. The other hands two scenes to
 * TuyaSyncUtils.parseScene and polls the group repository until group 3 holds both scene ids.
 */
package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder;
import com.galnorex.mesh.utils.project.TuyaSyncUtils;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Device settings and scenes between the database and the cloud's forms of them. */
@RunWith(RobolectricTestRunner.class)
public class Timer59CloudSyncTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** A dimmer a remote is bound to is written out as the cloud's device remark, its level that of the binding. */
    @Test
    public void boundDimmerIsWrittenForTheCloud() throws Exception {
        // The device comes from the fixture. The binding added below is the only source of the
        // level of 90 that the JSON must carry.
        DeviceEntity dimmer = CloudHomeFixture.device(0x41, "Hall", "D300IB");
        MulBindType bind = new MulBindType();
        bind.dst_address = 0x1a2;
        bind.rc_index = MulBindType.RC_INDEX_DEVICE;
        bind.daylightSensorLevel = 90;
        dimmer.getMulBindMsg().add(bind);
        assertEquals(90, JSON.parseObject(NortazoBeanTuyaBuilder.builderDevice(dimmer)).getIntValue("level"));
    }

    /** Two scenes of the group 3 synced from the cloud: the group keeps both scene ids. */
    @Test
    public void twoSyncedScenesOfOneGroupAreBothKept() throws Exception {
        GroupEntity front = new GroupEntity();
        front.setGid(3);
        front.setName("Front");
        // Group 3 is stored before the scenes are parsed, so parseScene has a row to attach scene
        // ids to.
        GroupRepository.getInstance().createOrUpdateSync(front);
        List<SceneBean> scenes = new ArrayList<>();
        for (String sid : new String[]{"12", "13"}) {
            SceneTask action = new SceneTask();
            action.setEntityId("3");
            // For sid 12 the property value is "S12&&3". The assertions expect exactly these ids,
            // 12 and 13, to end up on group 3.
            action.getExecutorProperty().put("8", "S" + sid + "&&3");
            SceneBean scene = new SceneBean();
            scene.setName("Scene " + sid);
            scene.setActions(Collections.singletonList(action));
            scenes.add(scene);
        }
        TuyaSyncUtils.Companion.parseScene(scenes);
        // parseScene's result is polled for through the fixture rather than read straight away.
        // The wait ends once more than one id is present, and the next line then checks which
        // ones.
        CloudHomeFixture.await(() -> GroupRepository.getInstance().getByIdSync(3).getSceneId().size() > 1);
        assertTrue(GroupRepository.getInstance().getByIdSync(3).getSceneId().containsAll(Arrays.asList(12, 13)));
    }
}
