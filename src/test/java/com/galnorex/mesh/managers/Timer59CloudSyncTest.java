package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        DeviceEntity dimmer = CloudHomeFixture.device(0x41, "Hall", "D300IB");
        MulBindType bind = new MulBindType();
        bind.dst_address = 0x1a2;
        bind.rc_index = MulBindType.RC_INDEX_DEVICE;
        bind.daylightSensorLevel = 90;
        dimmer.getMulBindMsg().add(bind);
        assertEquals(90, JSON.parseObject(NortazoBeanTuyaBuilder.builderDevice(dimmer)).getIntValue("level"));
    }
}
