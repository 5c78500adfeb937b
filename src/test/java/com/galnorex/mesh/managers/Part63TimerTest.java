package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoSigMeshPcc;
import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.managers.manager.TimerUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** #63: timers of power points, for a group through the gateway. */
@RunWith(RobolectricTestRunner.class)
public class Part63TimerTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** Find 84: a timer of the power point group Sockets, left outlet only, switches that outlet alone. */
    @Test
    public void groupTimerOfOneOutletSwitchesThatOutletAlone() throws Exception {
        NortazoManager.getInstance(App.get()).addGroup(NortazoManager.sigMeshBean.getMeshId(), "Sockets",
                NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1"), "8001", new IAddGroupCallback() {
                    @Override public void onSuccess(long groupId) { }
                    @Override public void onError(String code, String error) { throw new AssertionError(error); }
                });
        CloudHomeFixture.await(() -> !CloudHomeFixture.home().getGroupList().isEmpty());
        GroupEntity sockets = new GroupEntity();
        sockets.setGid(0x8001);
        sockets.setName("Sockets");
        sockets.getTimerId().add(4);
        sockets.getTimerItems().add(item(true, false));
        GroupRepository.getInstance().createOrUpdateSync(sockets);
        DeviceEntity kettle = CloudHomeFixture.device(0x11, "Kettle", "P2400B-H");
        kettle.getGroupIds().add(0x8001);
        DeviceRepository.getInstance().createOrUpdate(kettle).blockingFirst();
        List<Boolean> done = new ArrayList<>();
        new TimerUploadManager(null).startUpload(nap(), new UploadListener() {
            @Override public void onSuccess() { done.add(true); }
            @Override public void onFail(String code, String msg) { done.add(false); }
        });
        CloudHomeFixture.await(() -> !done.isEmpty());
        Map<String, Object> dps = CloudHomeFixture.scene("Nap").getActions().get(0).getExecutorProperty();
        assertEquals("0201", dps.get("107"));
        assertFalse(dps.containsKey("1"));
    }

    private static TimerEntity nap() {
        TimerEntity timer = new TimerEntity();
        timer.setTid(4);
        timer.setName("Nap");
        timer.setCountdownTime(600);
        timer.setDeviceOn(true);
        return timer;
    }

    private static TimerItemState item(boolean left, boolean right) {
        TimerItemState item = new TimerItemState();
        item.tid = 4;
        item.isLeftPowerSelect = left;
        item.isRightPowerSelect = right;
        return item;
    }
}
