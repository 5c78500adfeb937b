/*
 * Tests power point timers two ways. The first builds a cloud group and a matching local group
 * 0x8001 that carries timer 4, uploads timer 4, and reads the cloud scene's first action. The
 * second turns the gateway off, opens the timers tile and deletes timer 4 by swipe. Once the
 * removal manager has logged, it posts Kettle's outlet acknowledgements on App.bus itself. nap()
 * and item() both use tid 4, so the timer and the items that point to it match.
 */
package com.galnorex.mesh.managers;

import static com.galnorex.mesh.managers.HubScreens.openTile;
import static com.galnorex.mesh.managers.HubScreens.pause;
import static com.galnorex.mesh.managers.HubScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoSigMeshPcc;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.manager.TimerUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.view.ConfirmDialog;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** #63: timers of power points, for a group through the gateway and deleted over the mesh. */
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
        // The hex string "8001" given here is the same id the local group takes below as 0x8001.
        // This ties the cloud group to the group Kettle joins.
        NortazoManager.getInstance(App.get()).addGroup(NortazoManager.sigMeshBean.getMeshId(), "Sockets",
                NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1"), "8001", new IAddGroupCallback() {
                    @Override public void onSuccess(long groupId) { }
                    @Override public void onError(String code, String error) { throw new AssertionError(error); }
                });
        // Waits until the cloud home lists the new group, before the upload that relies on it.
        CloudHomeFixture.await(() -> !CloudHomeFixture.home().getGroupList().isEmpty());
        GroupEntity sockets = new GroupEntity();
        sockets.setGid(0x8001);
        sockets.setName("Sockets");
        // The group carries timer 4 both by id and by item. The item selects only the left outlet.
        sockets.getTimerId().add(4);
        sockets.getTimerItems().add(item(true, false));
        GroupRepository.getInstance().createOrUpdateSync(sockets);
        DeviceEntity kettle = CloudHomeFixture.device(0x11, "Kettle", "P2400B-H");
        // Kettle becomes a member of group 0x8001, so the group timer has a power point to act on.
        kettle.getGroupIds().add(0x8001);
        DeviceRepository.getInstance().createOrUpdate(kettle).blockingFirst();
        List<Boolean> done = new ArrayList<>();
        // Both outcomes add to the list, so the wait below ends on failure as well as on success.
        new TimerUploadManager(null).startUpload(nap(), new UploadListener() {
            @Override public void onSuccess() { done.add(true); }
            @Override public void onFail(String code, String msg) { done.add(false); }
        });
        CloudHomeFixture.await(() -> !done.isEmpty());
        // The scene is looked up by the timer's name, "Nap", which nap() sets.
        Map<String, Object> dps = CloudHomeFixture.scene("Nap").getActions().get(0).getExecutorProperty();
        assertEquals("0201", dps.get("107"));
        assertFalse(dps.containsKey("1"));
    }

    /**
     * Find 85: without a gateway, Kettle's timer (both outlets) is deleted by swipe; Kettle
     * acknowledges the left outlet twice and never the right one. The delete fails for Kettle and
     * the timer stays.
     */
    @Test
    public void secondAckOfOneOutletDoesNotRemoveTheOther() throws Exception {
        // With no gateway, the delete goes over the mesh and depends on the devices'
        // acknowledgements.
        NortazoManager.isHaveGateway = false;
        DeviceEntity kettle = CloudHomeFixture.device(0x11, "Kettle", "P2400B-H");
        kettle.getTimerId().add(4);
        kettle.getTimerItems().add(item(true, true));
        DeviceRepository.getInstance().createOrUpdate(kettle).blockingFirst();
        // The timer is stored so that the timer tile lists it as row 0.
        TimerRepository.getInstance().createOrUpdate(nap()).blockingFirst();
        ControlMainActivity hub = openTile(5);
        SwipeRecyclerView list = top(hub).getView().findViewById(R.id.recyclerView);
        list.smoothOpenRightMenu(0);
        // Lets the swipe menu open before its first button, the delete, is tapped.
        pause();
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        // Waits for the removal manager's first log under its tag, so the acknowledgements below
        // are posted only after it has started sending.
        CloudHomeFixture.await(() -> !ShadowLog.getLogsForTag("TimerRemoveMultiSendCommandManager 日志").isEmpty());
        App.bus.post(outletAck(1));
        App.bus.post(outletAck(1));
        // The wait ends on either outcome: the timer gone from the repository, or a confirm dialog
        // showing. The asserts then tell the two apart.
        CloudHomeFixture.await(() -> TimerRepository.getInstance().getAll().blockingFirst().isEmpty() || confirmShown());
        assertFalse(TimerRepository.getInstance().getAll().blockingFirst().isEmpty());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.nameTv);
        // The title is passed as the failure message, so a mismatch shows the text that was
        // displayed.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Kettle,"));
    }

    private static TimerEntity nap() {
        TimerEntity timer = new TimerEntity();
        timer.setTid(4);
        timer.setName("Nap");
        // A ten-minute timer made on its screens in ScheduleTimerEditTest saves 600, so this
        // countdown is in seconds.
        timer.setCountdownTime(600);
        timer.setDeviceOn(true);
        return timer;
    }

    private static TimerItemState item(boolean left, boolean right) {
        TimerItemState item = new TimerItemState();
        // Tid 4 matches nap(), and that match is what ties the item to the timer.
        item.tid = 4;
        item.isLeftPowerSelect = left;
        item.isRightPowerSelect = right;
        return item;
    }

    /** Kettle's acknowledgement that this outlet's timer is removed: 50 05 58, the outlet. */
    private static MeshResponseEvent outletAck(int outlet) {
        Bundle data = new Bundle();
        // 0x11 is Kettle's device id in both tests of this file.
        data.putInt("DeviceIdSrc", 0x11);
        data.putByteArray("DatagramOctets", new byte[]{0x50, 0x05, 0x58, (byte) outlet});
        // Wrapped as a DATA_RECEIVE_BLOCK event, the same form ScheduleTimerEditTest uses for
        // schedule answers.
        return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, data);
    }

    private static boolean confirmShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a ConfirmDialog that is still showing counts. A dismissed dialog, or a dialog of
        // another type, does not end the wait.
        return dialog instanceof ConfirmDialog && dialog.isShowing();
    }
}
