package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.add.schedule.ScheduleAddGatewayTypeManager;
import com.galnorex.mesh.managers.edit.schedule.ScheduleEnableManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.managers.add.timer.TimerAddGatewayTypeManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.timer.TimerDeleteManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 20: schedules and timers with a gateway, through the managers their screens call
 * (TimerEditNewFragment / TimerListPresenter, ScheduleNewActivity / ScheduleListPresenter), with
 * the real App, the in-memory database and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTimerJobsTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** J43: a 10-minute "close" timer for one blind is saved and sent to the cloud, then deleted. */
    @Test
    public void tenMinuteTimerIsCreatedThenDeleted() throws Exception {
        DeviceEntity blind = CloudHomeFixture.device(0x1a, "Blind", "C300IB");
        TimerEntity timer = new TimerEntity();
        timer.setTid(5);
        timer.setName("Nap");
        timer.setCountdownTime(600);
        timer.setDeviceOn(false);
        timer.setAddTimerMode(true);
        timer.setEnable(true);
        timer.setUid(CloudHomeFixture.UID);
        timer.setMeshPwd(CloudHomeFixture.MESH_PASS);
        timer.setLastStartTime(System.currentTimeMillis());
        TimerEditItemUiBean target = new TimerEditItemUiBean();
        target.deviceEntity = blind;

        List<String> result = new ArrayList<>();
        new TimerAddGatewayTypeManager().startAdd(timer, target, listener(result));
        CloudHomeFixture.await(() -> !result.isEmpty());
        assertEquals("ok", result.get(0));

        TimerEntity saved = TimerRepository.getInstance().getById(5).blockingFirst();
        assertEquals("Nap", saved.getName());
        assertEquals(600, saved.getCountdownTime());
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x1a).getTimerId().contains(5));
        SceneBean scene = CloudHomeFixture.scene("Nap");
        assertEquals(1, scene.getActions().size());
        assertEquals(CloudHomeFixture.devId(blind.getDid()), scene.getActions().get(0).getEntityId());
        assertEquals("01", scene.getActions().get(0).getExecutorProperty().get("105"));

        result.clear();
        new TimerDeleteManager().removeGatewayType(saved, listener(result));
        CloudHomeFixture.await(() -> !result.isEmpty());
        assertEquals("ok", result.get(0));
        assertNull(CloudHomeFixture.scene("Nap"));
        assertTrue(TimerRepository.getInstance().getAll().blockingFirst().isEmpty());
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x1a).getTimerId().isEmpty());
    }

    /** J42: "Morning", on at 07:30 on weekdays for two blinds, saved and sent; then disabled and enabled. */
    @Test
    public void weekdayScheduleIsCreatedDisabledAndEnabled() throws Exception {
        ScheduleTotalBean total = new ScheduleTotalBean();
        total.name = "Morning";
        total.scheduleId = 9;
        for (int did : new int[]{0x21, 0x22}) {
            DeviceEntity blind = CloudHomeFixture.device(did, "Blind " + did, "C300IB");
            ScheduleItemState open = new ScheduleItemState();
            open.sid = 9;
            open.curtainAction = 2;
            blind.getScheduleItems().add(open);
            blind.getScheduleId().add(9);
            total.deviceGroupScene.deviceEntities.add(blind);
        }
        // As ScheduleNewActivity fills it: hours are the picker's 1..12 index, 6 + AM is 07.
        ScheduleEntity schedule = new ScheduleEntity();
        schedule.setSid(9);
        schedule.setName("Morning");
        schedule.setStartHour(6);
        schedule.setStartMinute(30);
        schedule.setStartAmPm(0);
        schedule.setEndHour(7);
        schedule.setEndMinute(0);
        schedule.setEndAmPm(0);
        schedule.setRepeat((byte) 62);
        schedule.setEnable(true);
        schedule.setUid(CloudHomeFixture.UID);
        schedule.setMeshPwd(CloudHomeFixture.MESH_PASS);

        List<String> result = new ArrayList<>();
        new ScheduleAddGatewayTypeManager().startAddGatewayType(schedule, total, listener(result));
        CloudHomeFixture.await(() -> !result.isEmpty());
        assertEquals("ok", result.get(0));

        assertEquals("Morning", ScheduleRepository.getInstance().getById(9).blockingFirst().getName());
        SceneBean scene = CloudHomeFixture.scene("Morning");
        assertEquals(2, scene.getActions().size());
        assertEquals(CloudHomeFixture.devId(0x21), scene.getActions().get(0).getEntityId());
        assertEquals(CloudHomeFixture.devId(0x22), scene.getActions().get(1).getEntityId());
        TimerRule rule = (TimerRule) scene.getConditions().get(0).getExpr().get(1);
        assertEquals("07:30", rule.getTime());
        assertEquals("0111110", rule.getLoops());
        assertTrue(scene.isEnabled());

        ScheduleEntity saved = ScheduleRepository.getInstance().getById(9).blockingFirst();
        for (boolean enable : new boolean[]{false, true}) {
            List<List<DeviceEntity>> done = new ArrayList<>();
            new ScheduleEnableManager().startEnable(saved, enable, new OperationAddScheduleListener() {
                @Override public void onFailProgress(DeviceEntity d) { }
                @Override public void onSuccessProgress(DeviceEntity d) { }
                @Override public void onResult(List<DeviceEntity> ok, List<DeviceEntity> failed) {
                    done.add(failed);
                }
            });
            CloudHomeFixture.await(() -> !done.isEmpty());
            assertTrue(done.get(0).isEmpty());
            assertEquals(enable, CloudHomeFixture.scene("Morning").isEnabled());
            assertEquals(enable, ScheduleRepository.getInstance().getById(9).blockingFirst().isEnable());
        }
    }

    private static OperationListener listener(List<String> result) {
        return new OperationListener() {
            @Override
            public void onSuccess() {
                result.add("ok");
            }

            @Override
            public void onFail(String code, String msg) {
                result.add("fail " + code + " " + msg);
            }
        };
    }
}
