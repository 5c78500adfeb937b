package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.managers.edit.timer.TimerEnableManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.GroupSortManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cloud jobs of the timer list's switch and of the group order, through the gateway home. */
@RunWith(RobolectricTestRunner.class)
public class Part61CloudJobsTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
    }

    @After
    public void tearDown() {
        NortazoManager.homeBean = null;
        CloudHomeFixture.tearDown();
    }

    /**
     * J43 through the gateway: the timer "Nap" of Hall, whose cloud scene carries a full dp 100
     * (seven bytes and the time it ends), is switched on from its row; dp 100 keeps its seven
     * bytes and ends in the new end time, all four bytes of it, low byte first.
     */
    @Test
    public void timerSwitchedOnKeepsItsWholeEndTime() throws Exception {
        DeviceEntity hall = CloudHomeFixture.device(0x21, "Hall", "S350B");
        hall.getTimerId().add(1);
        DeviceRepository.getInstance().createOrUpdate(hall).blockingFirst();
        TimerEntity timer = new TimerEntity();
        timer.setTid(1);
        timer.setName("Nap");
        timer.setCountdownTime(600);
        TimerRepository.getInstance().createOrUpdate(timer).blockingFirst();
        Map<String, Object> dps = new HashMap<>();
        dps.put("1", true);
        dps.put("100", "0100010000000012345678");
        SceneTask action = TuyaHomeSdk.getSceneManagerInstance().createDpTask(CloudHomeFixture.devId(0x21), dps);
        List<SceneBean> made = new ArrayList<>();
        TuyaHomeSdk.getSceneManagerInstance().createScene(NortazoManager.homeID, "Nap", "", new ArrayList<>(),
                Collections.singletonList(action), 1, new ITuyaResultCallback<SceneBean>() {
                    @Override public void onSuccess(SceneBean scene) { made.add(scene); }
                    @Override public void onError(String c, String m) { throw new AssertionError(m); }
                });
        CloudHomeFixture.await(() -> !made.isEmpty());
        NortazoManager.homeBean = CloudHomeFixture.home();

        List<Boolean> done = new ArrayList<>();
        TimerEnableManager manager = new TimerEnableManager();
        manager.setIsGatewayType(true);
        manager.startEnable(timer, true, new HaveProgressAndResultListener() {
            @Override public void onFailProgress(DeviceEntity d) { }
            @Override public void onSuccessProgress(DeviceEntity d) { }
            @Override public void onResult(String code, String msg, List<DeviceEntity> success, List<DeviceEntity> fail) {
                done.add(true);
            }
        });
        CloudHomeFixture.await(() -> !done.isEmpty());
        int endTime = (int) (timer.getLastStartTime() / 1000) + 600;
        assertEquals("01000100000000" + BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(endTime)),
                CloudHomeFixture.scene("Nap").getActions().get(0).getExecutorProperty().get("100"));
    }

    /** The group order goes up while the sign-in has ended: the cloud refuses every try, and the caller is told. */
    @Test
    public void groupOrderTheCloudRefusesIsReported() throws Exception {
        NortazoManager.homeBean = CloudHomeFixture.home();
        TuyaHomeSdk.getUserInstance().logout(null);
        List<String> failed = new ArrayList<>();
        new GroupSortManager(null).startSort(new UploadListener() {
            @Override public void onSuccess() { failed.add("success"); }
            @Override public void onFail(String code, String msg) { failed.add(code); }
        });
        CloudHomeFixture.await(() -> !failed.isEmpty());
        assertFalse(failed.contains("success"));
    }
}
