/*
 * Drives the hub's group and scene screens from the Home tiles and checks the results in both the
 * cloud home and the database. HubScreens supplies the user's side, opening tiles and tapping
 * views on the top fragment, and plays the mesh's side: answerEach posts one MeshResponseEvent per
 * device each time the named manager logs another sent command. Group replies come from
 * groupReply, and scene replies are DATA_RECEIVE_BLOCK datagrams that carry the scene id. Every
 * test starts from the fixture's fresh cloud home and database.
 */
package com.galnorex.mesh.managers;

import static com.galnorex.mesh.managers.HubScreens.answerEach;
import static com.galnorex.mesh.managers.HubScreens.click;
import static com.galnorex.mesh.managers.HubScreens.openTile;
import static com.galnorex.mesh.managers.HubScreens.pause;
import static com.galnorex.mesh.managers.HubScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GroupTypeProvider;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.view.EditTextDialog;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Groups and scenes made on their screens, from the Home tiles. */
@RunWith(RobolectricTestRunner.class)
public class GroupSceneEditTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /**
     * J38: a group of two lights made on GroupEditFragment (name, icon, members), sent to both and
     * to the cloud, back in the tab; edited from its pop, one light taken out again.
     */
    @Test
    public void groupOfTwoLightsIsMadeOnItsScreen() throws Exception {
        ControlMainActivity hub = newGroupNamedFront();
        click(hub, R.id.deviceIconIv);
        // List item 2 is picked as the icon; after saving, the stored icon must equal
        // GroupTypeProvider's string for index 2.
        shadowOf((ListView) top(hub).getView().findViewById(R.id.listView)).performItemClick(2);
        click(hub, R.id.rightTv);
        addHallAndPorch(hub);
        // The lights answer in order, 0x11 then 0x12, each only after the manager logs its own
        // send.
        answerEach("GroupAddDeviceLocalManager 日志", new int[]{0x11, 0x12}, id -> groupReply(id));
        // The fresh home holds just this group, so index 0 is it; members come back as four-digit
        // hex node ids.
        GroupBean cloud = CloudHomeFixture.home().getGroupList().get(0);
        assertEquals("Front", cloud.getName());
        List<String> members = new ArrayList<>();
        for (DeviceBean d : cloud.getDeviceBeans()) {
            members.add(d.getNodeId());
        }
        assertEquals(Arrays.asList("0011", "0012"), members);
        // The cloud group's local id is hex; parsed, it must appear in both rows' group ids.
        int gid = Integer.parseInt(cloud.getLocalId(), 16);
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x11).getGroupIds().contains(gid));
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x12).getGroupIds().contains(gid));

        hub.finish();
        // The hub is rebuilt from Home, so the Group tab shows what was stored rather than what
        // the editor held.
        hub = openTile(2);
        ViewGroup grid = top(hub).getView().findViewById(R.id.container);
        assertEquals(1, grid.getChildCount());
        assertEquals(new GroupTypeProvider().providerIconStrByIndex(2), GroupRepository.getInstance().getById(gid).blockingFirst().getIcon());

        // Edit: the group's pop leads to its settings, where Porch is taken out.
        grid.getChildAt(0).performLongClick();
        pause();
        // The long press opened the group's pop; its saveTv leads to the group's settings.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.saveTv).performClick();
        pause();
        click(hub, R.id.removeDeviceTv);
        grid = top(hub).getView().findViewById(R.id.container);
        // Child 1 is marked for removal; the checks below expect it to be Porch, 0x12.
        grid.getChildAt(1).performClick();
        click(hub, R.id.addToTv);
        click(hub, R.id.rightTv);
        // Only the removed light is waited on, so only 0x12 answers.
        answerEach("GroupRemoveDeviceLocalManager 日志", new int[]{0x12}, id -> groupReply(id));
        members.clear();
        for (DeviceBean d : CloudHomeFixture.home().getGroupList().get(0).getDeviceBeans()) {
            members.add(d.getNodeId());
        }
        assertEquals(Arrays.asList("0011"), members);
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x11).getGroupIds().contains(gid));
        assertTrue(!DeviceRepository.getInstance().getByIdSynchronized(0x12).getGroupIds().contains(gid));
    }

    /**
     * J38, a light late: Porch answers only just after its time is up, so it stays failed and is
     * neither put in the cloud group nor stored in it; Hall is.
     */
    @Test
    public void lightAnsweringAfterItsTimeIsUpStaysOutOfTheGroup() throws Exception {
        ControlMainActivity hub = newGroupNamedFront();
        addHallAndPorch(hub);
        // Only Hall answers here; Porch gets no reply yet.
        answerEach("GroupAddDeviceLocalManager 日志", new int[]{0x11}, id -> groupReply(id));
        // Porch's ticks run out; its answer comes right after the time-up, before anything else.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time instead of idling the whole looper, so the loop stops right
        // after onTimeUp is logged and before anything queued later has run. An empty looper means
        // a sleep, so the timer threads can move.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !timeUp(); ) {
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        // Porch's reply is posted only now, after its time-up; the two pauses let its handling and
        // any cloud save finish before the checks.
        App.bus.post(groupReply(0x12));
        pause();
        pause();
        GroupBean cloud = CloudHomeFixture.home().getGroupList().get(0);
        List<String> members = new ArrayList<>();
        for (DeviceBean d : cloud.getDeviceBeans()) {
            members.add(d.getNodeId());
        }
        assertEquals(Arrays.asList("0011"), members);
        int gid = Integer.parseInt(cloud.getLocalId(), 16);
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x11).getGroupIds().contains(gid));
        assertTrue(!DeviceRepository.getInstance().getByIdSynchronized(0x12).getGroupIds().contains(gid));
    }

    /** Hall and Porch in the cloud home; a new group opened on GroupEditFragment and named "Front". */
    private ControlMainActivity newGroupNamedFront() throws Exception {
        // Ids 0x11 and 0x12 become cloud nodes "0011" and "0012", both with hardware name "DL".
        CloudHomeFixture.device(0x11, "Hall", "DL");
        CloudHomeFixture.device(0x12, "Porch", "DL");
        ControlMainActivity hub = openTile(2);
        click(hub, R.id.leftIv);
        click(hub, R.id.groupNameTv);
        EditTextDialog name = (EditTextDialog) ShadowDialog.getLatestDialog();
        name.content.setText("Front");
        name.okTv.performClick();
        pause();
        return hub;
    }

    /** Picks both lights of the grid as members and saves the group. */
    private void addHallAndPorch(ControlMainActivity hub) throws Exception {
        click(hub, R.id.groupAddDevice);
        ViewGroup grid = top(hub).getView().findViewById(R.id.container);
        // Children 0 and 1 of the picker are the two lights, so both are chosen before addToTv and
        // save.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        click(hub, R.id.addToTv);
        click(hub, R.id.rightTv);
    }

    /**
     * The reply carries only the answering device's id, under DeviceIdSrc.
     */
    private static MeshResponseEvent groupReply(int id) {
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", id);
        return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID, data);
    }

    private static boolean timeUp() {
        // Any log line under the manager's tag that starts with onTimeUp counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GroupAddDeviceLocalManager 日志")) {
            if (item.msg.startsWith("onTimeUp")) {
                return true;
            }
        }
        return false;
    }

    /**
     * J40: a scene that turns Hall on and sets Porch to 40%, each through its pop, saved to both
     * lights and the cloud and back in the Scene tab; with no device, or an empty name, it is refused.
     */
    @Test
    public void sceneOfTwoLightsIsMadeOnItsScreen() throws Exception {
        dimmer(0x41, "Hall");
        dimmer(0x42, "Porch");
        ControlMainActivity hub = openTile(3);
        click(hub, R.id.leftIv);
        // Saving with no device is refused first, and the device_can_not_be_empty toast is
        // checked.
        click(hub, R.id.rightTv);
        assertEquals(App.get().getString(R.string.device_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        click(hub, R.id.groupNameTv);
        EditTextDialog name = (EditTextDialog) ShadowDialog.getLatestDialog();
        // OK on an empty name must show input_name_please; the same dialog then takes the real
        // name.
        name.okTv.performClick();
        assertEquals(App.get().getString(R.string.input_name_please), ShadowToast.getTextOfLatestToast());
        name.content.setText("Dinner");
        name.okTv.performClick();
        pause();

        click(hub, R.id.removeDeviceTv);
        ViewGroup devices = top(hub).getView().findViewById(R.id.deviceViewPage);
        // Hall's pop: powerIv turns it on and saveTv keeps that action.
        devices.getChildAt(0).performClick();
        pause();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.powerIv).performClick();
        pause();
        pop.findViewById(R.id.saveTv).performClick();
        pause();
        devices.getChildAt(1).performClick();
        pause();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View level = pop.findViewById(R.id.lightSb);
        // The bar is laid out 100000 px wide and touched at x 40000, so the level lands at 40%;
        // 40% of 255 is 102, the "66" checked below.
        level.layout(0, 0, 100000, 40);
        long t = SystemClock.uptimeMillis();
        level.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40000, 20, 0));
        level.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40000, 20, 0));
        pause();
        pop.findViewById(R.id.saveTv).performClick();
        pause();
        click(hub, R.id.rightTv);
        // The scene id is read between the two rightTv taps; substring(3) drops the first three
        // characters and the rest is parsed as decimal.
        String id = ((TextView) top(hub).getView().findViewById(R.id.groupIdTv)).getText().toString();
        int sid = Integer.parseInt(id.substring(3));
        click(hub, R.id.rightTv);
        answerEach("SceneAddSendCommandManager 日志", new int[]{0x41, 0x42}, did -> {
            Bundle data = new Bundle();
            data.putInt("DeviceIdSrc", did);
            // The scene id follows the two leading bytes, low byte first, then 0x01; for example
            // sid 515 gives 0x03, 0x02.
            data.putByteArray("DatagramOctets", new byte[]{(byte) 0x94, 0x03, (byte) sid, (byte) (sid >> 8), 0x01});
            return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, data);
        });

        SceneBean cloud = CloudHomeFixture.scene("Dinner");
        // Actions keep the order the lights were set, Hall then Porch, and each is tied to its
        // node by cloud devId.
        assertEquals(2, cloud.getActions().size());
        assertEquals(CloudHomeFixture.devId(0x41), cloud.getActions().get(0).getEntityId());
        assertEquals(CloudHomeFixture.devId(0x42), cloud.getActions().get(1).getEntityId());
        // On at the level it was left at; the other at 40% (0x66 of 0xff).
        assertEquals("ff", cloud.getActions().get(0).getExecutorProperty().get("104"));
        assertEquals("66", cloud.getActions().get(1).getExecutorProperty().get("104"));
        // Both rows must list the scene id.
        for (int did : new int[]{0x41, 0x42}) {
            DeviceEntity stored = DeviceRepository.getInstance().getByIdSynchronized(did);
            assertTrue(stored.getSceneId().contains(sid));
        }

        hub.finish();
        hub = openTile(3);
        ViewGroup grid = top(hub).getView().findViewById(R.id.container);
        assertEquals(1, grid.getChildCount());
    }

    /**
     * J40 through the gateway: a power point's left outlet switched on in the scene's pop is sent
     * to it as data point 107, "02" (left) then "01" (on).
     */
    @Test
    public void scenePowerPointLeftOutletIsSentAsItsDp() throws Exception {
        // Kettle is joined before the gateway, so the loop leaves gatewayBean on the last node
        // listed, and list entry 0 is the one checked for dp 107.
        CloudHomeFixture.device(0x43, "Kettle", "P2400B-H");
        CloudHomeFixture.device(0x30, "Gateway", "GW");
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            NortazoManager.allDeviceByNodeID.put(d.getNodeId().toUpperCase(), d);
            NortazoManager.gatewayBean = d;
        }
        // Gateway and manager are marked online only for the send; isOnline is cleared again once
        // dp 107 is seen.
        NortazoManager.gatewayBean.setIsOnline(true);
        NortazoManager.isOnline = true;
        ControlMainActivity hub = openTile(3);
        click(hub, R.id.leftIv);
        click(hub, R.id.removeDeviceTv);
        ((ViewGroup) top(hub).getView().findViewById(R.id.deviceViewPage)).getChildAt(0).performClick();
        pause();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.leftPowerIv).performClick();
        CloudHomeFixture.await(() -> CloudHomeFixture.home().getDeviceList().get(0).getDps().containsKey("107"));
        NortazoManager.isOnline = false;
        assertEquals("0201", CloudHomeFixture.home().getDeviceList().get(0).getDps().get("107"));
    }

    /** A dimmer joined to the mesh, its mesh address its device id. */
    static void dimmer(int did, String name) throws Exception {
        DeviceEntity d = CloudHomeFixture.device(did, name, "D300IB");
        d.setHardwareId(did);
        // Level 255 is why Hall, only switched on, is expected at "ff".
        d.setLevel(255); // last left at full
        DeviceRepository.getInstance().createOrUpdate(d).blockingFirst();
    }
}
