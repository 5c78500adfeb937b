/*
 * Tests schedules and timers in two ways: by driving their screens from ControlMainActivity's
 * tiles with the HubScreens helpers, and by calling their managers directly. With the gateway,
 * each test checks the scene that CloudHomeFixture's cloud home holds. Without it, isHaveGateway
 * is set to false and device replies are posted on App.bus as MeshResponseEvents. Every wait polls
 * a log, a list or the repositories while idling the main looper. meshSchedule and scheduleOf
 * build the same schedule for the managers, and results, awaitSends and awaitResult collect and
 * time their outcomes.
 */
package com.galnorex.mesh.managers;

import static com.galnorex.mesh.managers.HubScreens.click;
import static com.galnorex.mesh.managers.HubScreens.fullSize;
import static com.galnorex.mesh.managers.HubScreens.openTile;
import static com.galnorex.mesh.managers.HubScreens.pause;
import static com.galnorex.mesh.managers.HubScreens.spin;
import static com.galnorex.mesh.managers.HubScreens.text;
import static com.galnorex.mesh.managers.HubScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.add.schedule.ScheduleAddAllEntryManager;
import com.galnorex.mesh.managers.add.timer.TimerAddAllLoginEntryManager;
import com.galnorex.mesh.managers.edit.timer.TimerEnableManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationAddTimerListener;
import com.galnorex.mesh.managers.manager.TimerUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.fragments.schedule.SchedulePeriodTimeFragment;
import com.galnorex.mesh.view.EditTextDialog;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Schedules and timers made on their screens, from the Home tiles. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTimerEditTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
        // The shadow Bluetooth adapter reports itself as enabled in every test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** J43: a 10-minute timer for a blind, made through its screens, listed back, deleted by swipe. */
    @Test
    public void tenMinuteTimerIsMadeOnItsScreens() throws Exception {
        // A blind, device 0x1a, is the only device, so it is row 0 on the timer's device list.
        CloudHomeFixture.device(0x1a, "Blind", "C300IB");
        ControlMainActivity hub = openTile(5);
        // leftIv starts a new timer. The name row then opens an EditTextDialog, which is filled in
        // and confirmed.
        click(hub, R.id.leftIv);
        click(hub, R.id.nameRoot);
        EditTextDialog name = (EditTextDialog) ShadowDialog.getLatestDialog();
        name.content.setText("Nap");
        name.okTv.performClick();
        click(hub, R.id.addTv);
        RecyclerView devices = top(hub).getView().findViewById(R.id.deviceViewPage);
        // Picks the blind as the timer's device.
        devices.getChildAt(0).findViewById(R.id.itemTv).performClick();
        pause();
        // rightTv moves on one step at a time: off is chosen, then the minute picker is spun to
        // 10, then the time page is confirmed.
        click(hub, R.id.rightTv);
        click(hub, R.id.offTv);
        click(hub, R.id.rightTv);
        spin(top(hub).getView().findViewById(R.id.startMinutePicker), 10);
        click(hub, R.id.rightTv);
        // Ten on the minute picker reads back as "00:10" before the final save.
        assertEquals("00:10", text(hub, R.id.timePeriodTv));
        click(hub, R.id.rightTv);
        // The cloud scene comes first. The local timer is then awaited separately, since the two
        // appear at different times.
        CloudHomeFixture.await(() -> CloudHomeFixture.scene("Nap") != null);
        pause();
        CloudHomeFixture.await(() -> !TimerRepository.getInstance().getAll().blockingFirst().isEmpty());

        TimerEntity saved = TimerRepository.getInstance().getAll().blockingFirst().get(0);
        assertEquals("Nap", saved.getName());
        // Ten minutes is kept as 600, so the countdown is in seconds (10 × 60).
        assertEquals(600, saved.getCountdownTime());
        assertTrue(!saved.isDeviceOn());
        SceneBean scene = CloudHomeFixture.scene("Nap");
        assertEquals(CloudHomeFixture.devId(0x1a), scene.getActions().get(0).getEntityId());
        // The off chosen through offTv reaches the cloud as data point 105 with value "01".
        assertEquals("01", scene.getActions().get(0).getExecutorProperty().get("105"));

        // Finishing the activity and reopening the tile makes the list load from the repository
        // rather than keep the screen's own state.
        hub.finish();
        hub = openTile(5);
        SwipeRecyclerView list = top(hub).getView().findViewById(R.id.recyclerView);
        assertEquals("Nap", ((TextView) list.getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
        list.getChildAt(0).performClick();
        pause();
        assertEquals("Nap", text(hub, R.id.timerNameTv));
        // The page's picture, timer.gif from assets: a 120x120 orange circle.
        GifDrawable picture = (GifDrawable) ((GifImageView) top(hub).getView().findViewById(R.id.activity_gif_giv)).getDrawable();
        assertEquals(Arrays.asList(120, 120), Arrays.asList(picture.getIntrinsicWidth(), picture.getIntrinsicHeight()));
        assertEquals(0xFFF58A1F, picture.getPixel(60, 60));
        // Goes back from the timer page to the list, so the row can be swiped.
        click(hub, R.id.leftIv);

        // Opens row 0's swipe menu. Its first button is the delete.
        list.smoothOpenRightMenu(0);
        pause();
        ViewGroup menu = list.getChildAt(0).findViewById(R.id.swipe_right);
        menu.getChildAt(0).performClick();
        pause();
        // Deletion is checked in three places: the cloud scene, the repository and the list's
        // rows.
        CloudHomeFixture.await(() -> CloudHomeFixture.scene("Nap") == null);
        assertTrue(TimerRepository.getInstance().getAll().blockingFirst().isEmpty());
        assertEquals(0, list.getChildCount());
    }

    /**
     * J42: "Morning", on at 07:30 and off at 08:00 on weekdays, for two switches, made through its
     * screens; listed back, its time opened again (still repeating), switched on and off, deleted by swipe.
     */
    @Test
    public void weekdayScheduleIsMadeOnItsScreens() throws Exception {
        CloudHomeFixture.device(0x21, "Hall", "S350B");
        CloudHomeFixture.device(0x22, "Porch", "S350B");
        // As the start-up sync leaves it: the cloud's mesh nodes by node id.
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            NortazoManager.allDeviceByNodeID.put(d.getNodeId().toUpperCase(), d);
        }
        NortazoManager.isOnline = true; // the gateway
        // Tile 4 holds the schedules; leftIv starts a new one.
        ControlMainActivity hub = openTile(4);
        click(hub, R.id.leftIv);
        click(hub, R.id.nameLayout);
        EditTextDialog name = (EditTextDialog) ShadowDialog.getLatestDialog();
        name.content.setText("Morning");
        name.okTv.performClick();
        pause();
        RecyclerView tasks = top(hub).getView().findViewById(R.id.recyclerView);
        // The first task row is the time condition; its icon opens the time pickers.
        tasks.getChildAt(0).findViewById(R.id.taskIconIv).performClick();
        pause();
        click(hub, R.id.one_repeat_tx);
        // The hour pickers take an index over 01..12, so 6 is 07 and 7 is 08. With minute 30 and
        // AM index 0, this sets 07:30 to 08:00 AM.
        spin(top(hub).getView().findViewById(R.id.startHourPicker), 6);
        spin(top(hub).getView().findViewById(R.id.startMinutePicker), 30);
        spin(top(hub).getView().findViewById(R.id.startAmPmPicker), 0);
        spin(top(hub).getView().findViewById(R.id.stopHourPicker), 7);
        spin(top(hub).getView().findViewById(R.id.stopMinutePicker), 0);
        spin(top(hub).getView().findViewById(R.id.stopAmPmPicker), 0);
        click(hub, R.id.nextTv);
        click(hub, R.id.dayBtn); // by weekday; Sunday comes ticked
        RecyclerView days = top(hub).getView().findViewById(R.id.recyclerView);
        // The days list gets its full size before its rows are taken by position.
        fullSize(days);
        // Row 0, Sunday, came ticked, so this tap unticks it. Rows 1 to 5 tick Monday to Friday.
        for (int d = 0; d <= 5; d++) {
            days.getChildAt(d).performClick();
        }
        click(hub, R.id.nextTv);
        tasks = top(hub).getView().findViewById(R.id.recyclerView);
        // The second task row shows the start time, with its spaced format "07 : 30 ".
        assertEquals("07 : 30 ", ((TextView) tasks.getChildAt(1).findViewById(R.id.taskValuesTv1)).getText().toString());
        // The last task row is the action. Its icon opens the device list.
        tasks.getChildAt(tasks.getChildCount() - 1).findViewById(R.id.taskIconIv).performClick();
        pause();
        RecyclerView devices = top(hub).getView().findViewById(R.id.deviceViewPage);
        // Each switch is tapped, its pop's power is turned on, and the pop is saved, with a pause
        // so each pop is current before it is read.
        for (int i = 0; i < 2; i++) {
            devices.getChildAt(i).findViewById(R.id.itemTv).performClick();
            pause();
            View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            pop.findViewById(R.id.powerIv).performClick();
            pause();
            pop.findViewById(R.id.saveTv).performClick();
            pause();
        }
        // The first rightTv leaves the task list and the second saves.
        click(hub, R.id.rightTv);
        click(hub, R.id.rightTv);
        CloudHomeFixture.await(() -> CloudHomeFixture.scene("Morning") != null);
        pause();

        ScheduleEntity saved = ScheduleRepository.getInstance().getAll().blockingFirst().get(0);
        assertEquals("Morning", saved.getName());
        // The pickers' hour index (01..12 from 0) and AM: 6 is 07, 7 is 08.
        assertEquals(Arrays.asList(6, 30, 0, 7, 0, 0), Arrays.asList(saved.getStartHour(), saved.getStartMinute(),
                saved.getStartAmPm(), saved.getEndHour(), saved.getEndMinute(), saved.getEndAmPm()));
        // Sunday unticked and Monday to Friday ticked set bits 1 to 5: 2 + 4 + 8 + 16 + 32 = 62.
        assertEquals(62, saved.getRepeat());
        SceneBean scene = CloudHomeFixture.scene("Morning");
        // Expression 1 of the first condition is the TimerRule that holds the start time.
        TimerRule rule = (TimerRule) scene.getConditions().get(0).getExpr().get(1);
        assertEquals("07:30", rule.getTime());
        // The seven-character loops string has 1 at positions 1 to 5, the same days that 62 sets
        // as bits.
        assertEquals("0111110", rule.getLoops());
        // Actions follow the order the devices were picked: Hall (0x21), then Porch (0x22).
        assertEquals(CloudHomeFixture.devId(0x21), scene.getActions().get(0).getEntityId());
        assertEquals(CloudHomeFixture.devId(0x22), scene.getActions().get(1).getEntityId());

        hub.finish();
        hub = openTile(4);
        SwipeRecyclerView list = top(hub).getView().findViewById(R.id.recyclerView);
        assertEquals("Morning", ((TextView) list.getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
        // Its time opened again from the list stays repeating: Next leads on to its days.
        list.getChildAt(0).performClick();
        pause();
        tasks = top(hub).getView().findViewById(R.id.recyclerView);
        // Opens the time condition of the saved schedule again.
        tasks.getChildAt(0).findViewById(R.id.taskIconIv).performClick();
        pause();
        click(hub, R.id.nextTv);
        // Reaching the period screen shows the repeat choice survived the reload.
        assertTrue(top(hub) instanceof SchedulePeriodTimeFragment);
        // Reopened so the list shows the row as stored, off.
        hub.finish();
        hub = openTile(4);
        list = top(hub).getView().findViewById(R.id.recyclerView);
        // The new schedule is listed off (its row stands as saved); the switch turns it on, then off.
        for (boolean enabled : new boolean[]{true, false}) {
            // Each pass taps the row's switch. The state is awaited in the cloud scene first, then
            // in the repository; enabled is the loop value the waits compare with.
            list.getChildAt(0).findViewById(R.id.powerIv).performClick();
            CloudHomeFixture.await(() -> CloudHomeFixture.scene("Morning").isEnabled() == enabled);
            CloudHomeFixture.await(() -> ScheduleRepository.getInstance().getAll().blockingFirst().get(0).isEnable() == enabled);
            pause();
        }
        // Deletes the schedule through row 0's swipe menu, then waits for the cloud scene to go.
        list.smoothOpenRightMenu(0);
        pause();
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        CloudHomeFixture.await(() -> CloudHomeFixture.scene("Morning") == null);
        pause();
        assertTrue(ScheduleRepository.getInstance().getAll().blockingFirst().isEmpty());
    }

    /**
     * J42 without a gateway: while Hall's schedule is on its way, time-outs of another device's
     * requests come in; Hall's own answer still makes the schedule.
     */
    @Test
    public void otherDevicesTimeoutsLeaveAScheduleAddAlone() throws Exception {
        NortazoManager.isHaveGateway = false;
        DeviceEntity hall = CloudHomeFixture.device(0x21, "Hall", "S350B");
        // meshSchedule adds schedule 0x0107 to Hall's items and ids before the add starts.
        ScheduleTotalBean bean = meshSchedule(hall);
        List<List<DeviceEntity>> result = new ArrayList<>();
        new ScheduleAddAllEntryManager().startAdd(scheduleOf(bean), bean, results(result));
        // Waits for the first packet, so the time-outs and the answer below arrive while the add
        // is underway.
        awaitSends(1);
        for (int i = 0; i < 4; i++) {
            // Four time-outs name device 0x22, not Hall's 0x21.
            App.bus.post(new MeshResponseEvent(MeshResponseEvent.ResponseEvent.TIMEOUT, bundle("DESTDEVICEID", 0x22)));
        }
        // Hall stores the schedule, so the answer carries 1 in its last byte.
        App.bus.post(scheduleAnswer(0x21, bean.scheduleId, 1));
        awaitResult(result);
        // results() puts the success list first and the fail list second.
        assertEquals(Arrays.asList("Hall"), names(result.get(0)));
        assertEquals(Arrays.asList(), names(result.get(1)));
    }

    /**
     * J42 without a gateway, for a group: Hall takes the schedule, Porch refuses it, the cloud
     * takes it. Porch is told as failed, and only as failed.
     */
    @Test
    public void groupMemberThatRefusesAScheduleStaysFailed() throws Exception {
        // Group 0x8001, "Front", with Hall (0x11) and Porch (0x12) saved as members.
        GroupEntity front = new GroupEntity();
        front.setGid(0x8001);
        front.setName("Front");
        for (int did : new int[]{0x11, 0x12}) {
            DeviceEntity d = CloudHomeFixture.device(did, did == 0x11 ? "Hall" : "Porch", "S350B");
            d.getGroupIds().add(front.getGid());
            DeviceRepository.getInstance().createOrUpdate(d).blockingFirst();
        }
        // Hall answers 1 and Porch answers 0; hallTakesPorchRefuses waits for each send before
        // answering it.
        List<List<DeviceEntity>> result = hallTakesPorchRefuses(meshSchedule(front));
        assertEquals(Arrays.asList("Hall"), names(result.get(0)));
        assertEquals(Arrays.asList("Porch"), names(result.get(1)));
    }

    /** The same for a scene of Hall and Porch. */
    @Test
    public void sceneMemberThatRefusesAScheduleStaysFailed() throws Exception {
        // The scene gets CloudHomeFixture's uid and mesh password before it is saved.
        SceneEntity dinner = new SceneEntity();
        dinner.setSid(0x0203);
        dinner.setName("Dinner");
        dinner.setUid(CloudHomeFixture.UID);
        dinner.setMeshPwd(CloudHomeFixture.MESH_PASS);
        SceneRepository.getInstance().createOrUpdateSynchronized(dinner);
        for (int did : new int[]{0x11, 0x12}) {
            DeviceEntity d = CloudHomeFixture.device(did, did == 0x11 ? "Hall" : "Porch", "S350B");
            // Each device is tied to the scene twice: by the scene id and by a SceneItemState with
            // the same sid.
            SceneItemState item = new SceneItemState();
            item.sid = dinner.getSid();
            d.getSceneId().add(dinner.getSid());
            d.getSceneItemStates().add(item);
            DeviceRepository.getInstance().createOrUpdate(d).blockingFirst();
        }
        List<List<DeviceEntity>> result = hallTakesPorchRefuses(meshSchedule(dinner));
        assertEquals(Arrays.asList("Hall"), names(result.get(0)));
        assertEquals(Arrays.asList("Porch"), names(result.get(1)));
    }

    /**
     * J42: the condition screen takes a stop time before the start time on as it is (it has no
     * check); the period screen refuses to go on with no day ticked.
     */
    @Test
    public void stopBeforeStartGoesOnButNoDayIsRefused() throws Exception {
        ControlMainActivity hub = openTile(4);
        click(hub, R.id.leftIv);
        click(hub, R.id.nameLayout);
        EditTextDialog name = (EditTextDialog) ShadowDialog.getLatestDialog();
        name.content.setText("Late");
        name.okTv.performClick();
        pause();
        RecyclerView tasks = top(hub).getView().findViewById(R.id.recyclerView);
        tasks.getChildAt(0).findViewById(R.id.taskIconIv).performClick();
        pause();
        click(hub, R.id.one_repeat_tx);
        // Start is index 6 AM (07:00) and stop is index 5 AM (06:00), so the stop comes an hour
        // before the start.
        spin(top(hub).getView().findViewById(R.id.startHourPicker), 6);
        spin(top(hub).getView().findViewById(R.id.startAmPmPicker), 0);
        spin(top(hub).getView().findViewById(R.id.stopHourPicker), 5);
        spin(top(hub).getView().findViewById(R.id.stopAmPmPicker), 0);
        click(hub, R.id.nextTv);
        // The condition screen still moves on to the period screen.
        assertTrue(top(hub) instanceof SchedulePeriodTimeFragment);

        click(hub, R.id.dayBtn);
        RecyclerView days = top(hub).getView().findViewById(R.id.recyclerView);
        fullSize(days);
        days.getChildAt(0).performClick(); // Sunday off: no day left
        click(hub, R.id.nextTv);
        // The refusal shows as a toast with select_period_please, and the screen stays on the
        // period fragment.
        assertEquals(App.get().getString(R.string.select_period_please), ShadowToast.getTextOfLatestToast());
        assertTrue(top(hub) instanceof SchedulePeriodTimeFragment);
    }

    /**
     * J43 without a gateway: the cloud refuses a new timer for Hall on every try (the sign-in has
     * ended); the timer is taken off Hall again, and neither Hall nor the timer list keeps it.
     */
    @Test
    public void timerTheCloudRefusesIsNotKept() throws Exception {
        TimerEditItemUiBean bean = new TimerEditItemUiBean();
        // Hall exists only as a fixture device, with no timer yet.
        bean.deviceEntity = CloudHomeFixture.device(0x21, "Hall", "S350B");
        assertTrue(newTimerTheCloudRefuses(bean));
        // Tid 1 is the id newTimerTheCloudRefuses gives the timer.
        assertFalse(DeviceRepository.getInstance().getByIdSynchronized(0x21).getTimerId().contains(1));
    }

    /** The same for a new timer of the group Front. */
    @Test
    public void groupTimerTheCloudRefusesIsNotKept() throws Exception {
        TimerEditItemUiBean bean = new TimerEditItemUiBean();
        bean.groupEntity = new GroupEntity();
        bean.groupEntity.setGid(0x8001);
        bean.groupEntity.setName("Front");
        // The group is saved first, so the check after the failed save can read it back.
        GroupRepository.getInstance().createOrUpdateSync(bean.groupEntity);
        assertTrue(newTimerTheCloudRefuses(bean));
        // Read back from the repository, the group does not carry tid 1.
        assertFalse(GroupRepository.getInstance().getByIdSync(0x8001).getTimerId().contains(1));
    }

    /**
     * J43 without a gateway: a timer that no device carries any more is given Hall on its screen
     * and saved; Hall carries it.
     */
    @Test
    public void timerThatNothingCarriesIsGivenADevice() throws Exception {
        NortazoManager.isHaveGateway = false;
        TimerEntity timer = new TimerEntity();
        timer.setTid(2);
        timer.setName("Tea");
        timer.setCountdownTime(300);
        // Timer 2 is stored, but no device or group is given it.
        TimerRepository.getInstance().createOrUpdate(timer).blockingFirst();
        TimerEditItemUiBean bean = new TimerEditItemUiBean();
        bean.deviceEntity = CloudHomeFixture.device(0x21, "Hall", "S350B");
        // oldName and oldCountDownTime equal the stored timer's name and countdown.
        bean.oldName = "Tea";
        bean.oldCountDownTime = 300;
        List<Object> done = new ArrayList<>();
        // Both the failure code and the success list are recorded, so the wait ends on either
        // outcome.
        new TimerAddAllLoginEntryManager().startAdd(timer, bean, new OperationAddTimerListener() {
            @Override public void onFail(String code, String msg) { done.add(code); }
            @Override public void onResult(List<DeviceEntity> fail, List<DeviceEntity> success) { done.add(success); }
            @Override public void onSuccessProgress(DeviceEntity d) { }
            @Override public void onFailProgress(DeviceEntity d) { }
        });
        awaitResult(done);
        // Hall, read back, now carries tid 2.
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x21).getTimerId().contains(2));
    }

    /**
     * J43 through the gateway: a timer of a power point (its left outlet) and a blind goes up as
     * one action each, each with its own data points.
     */
    @Test
    public void timerOfAPowerPointAndABlindGivesEachItsOwnDps() throws Exception {
        TimerEntity timer = new TimerEntity();
        timer.setTid(4);
        timer.setName("Nap");
        timer.setCountdownTime(600);
        timer.setDeviceOn(true);
        // Kettle (0x11, P2400B-H) has its left outlet selected. The blind (0x1a) keeps the item's
        // defaults, and both items have tid 4.
        for (int did : new int[]{0x11, 0x1a}) {
            DeviceEntity d = CloudHomeFixture.device(did, did == 0x11 ? "Kettle" : "Blind", did == 0x11 ? "P2400B-H" : "C300IB");
            TimerItemState item = new TimerItemState();
            item.tid = 4;
            item.isLeftPowerSelect = did == 0x11;
            d.getTimerItems().add(item);
            DeviceRepository.getInstance().createOrUpdate(d).blockingFirst();
        }
        List<Boolean> done = new ArrayList<>();
        new TimerUploadManager(null).startUpload(timer, new UploadListener() {
            @Override public void onSuccess() { done.add(true); }
            @Override public void onFail(String code, String msg) { done.add(false); }
        });
        // awaitResult ends as soon as either callback adds to the list.
        awaitResult(done);
        List<SceneTask> actions = CloudHomeFixture.scene("Nap").getActions();
        // Kettle's action comes first. It carries data point 107, and the blind's action carries
        // none.
        assertEquals(CloudHomeFixture.devId(0x11), actions.get(0).getEntityId());
        assertEquals("0201", actions.get(0).getExecutorProperty().get("107"));
        assertEquals(null, actions.get(1).getExecutorProperty().get("107"));
    }

    /** J43: after the first of two timers is deleted by swipe, the row left opens the second. */
    @Test
    public void rowLeftAfterATimerIsDeletedOpensItsOwnTimer() throws Exception {
        // Nap gets tid 1 and Tea gets tid 2.
        for (String name : new String[]{"Nap", "Tea"}) {
            TimerEntity timer = new TimerEntity();
            timer.setTid("Nap".equals(name) ? 1 : 2);
            timer.setName(name);
            timer.setCountdownTime(600);
            TimerRepository.getInstance().createOrUpdate(timer).blockingFirst();
        }
        ControlMainActivity hub = openTile(5);
        SwipeRecyclerView list = top(hub).getView().findViewById(R.id.recyclerView);
        // Deletes the first row, which the final assert expects to be Nap.
        list.smoothOpenRightMenu(0);
        pause();
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        // Once one timer is left, the remaining row must open Tea, not the deleted one.
        CloudHomeFixture.await(() -> TimerRepository.getInstance().getAll().blockingFirst().size() == 1);
        pause();
        list.getChildAt(0).performClick();
        pause();
        assertEquals("Tea", text(hub, R.id.timerNameTv));
    }

    /**
     * J43 offline: a timer that no device carries is switched on as its row's switch does; the
     * result comes back on the main thread.
     */
    @Test
    public void timerSwitchedOfflineAnswersOnTheMainThread() throws Exception {
        TimerEntity timer = new TimerEntity();
        timer.setTid(3);
        timer.setName("Nap");
        // No device carries tid 3.
        TimerRepository.getInstance().createOrUpdate(timer).blockingFirst();
        List<Boolean> onMain = new ArrayList<>();
        // A static flag. It is put back to false once the result is in.
        GlobalBean.offLineMode = true;
        new TimerEnableManager().startEnable(timer, true, new HaveProgressAndResultListener() {
            @Override public void onFailProgress(DeviceEntity d) { }
            @Override public void onSuccessProgress(DeviceEntity d) { }
            @Override public void onResult(String code, String msg, List<DeviceEntity> success, List<DeviceEntity> fail) {
                // True only when the callback runs on the thread whose looper is the main looper.
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        awaitResult(onMain);
        GlobalBean.offLineMode = false;
        // Exactly one result arrived, and it came on the main thread.
        assertEquals(Arrays.asList(true), onMain);
    }

    /**
     * J42: a schedule that no device, group or scene carries any more is switched on from its row;
     * the wait ends and the row stays off.
     */
    @Test
    public void scheduleThatNothingCarriesEndsItsWaitWhenSwitched() throws Exception {
        ScheduleEntity orphan = new ScheduleEntity();
        orphan.setSid(7);
        orphan.setName("Orphan");
        // The schedule is stored, but no device, group or scene carries sid 7.
        ScheduleRepository.getInstance().createOrUpdate(orphan).blockingFirst();
        ControlMainActivity hub = openTile(4);
        SwipeRecyclerView list = top(hub).getView().findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.powerIv).performClick();
        // The switch tap opens a ProgressTipDialog at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressTipDialog);
        // The wait ends when that dialog closes, even though nothing carries the schedule.
        CloudHomeFixture.await(() -> !loading.isShowing());
        // The stored row stays off.
        assertFalse(ScheduleRepository.getInstance().getAll().blockingFirst().get(0).isEnable());
    }

    /** A new weekday schedule, 06:30 to 07:00, for one device, group or scene. */
    private static ScheduleTotalBean meshSchedule(Object target) {
        ScheduleTotalBean bean = new ScheduleTotalBean();
        // Id 0x0107, 06:30 to 07, and repeat 62, the weekday bits Monday to Friday used in
        // weekdayScheduleIsMadeOnItsScreens.
        bean.scheduleId = 0x0107;
        bean.name = "Morning";
        bean.startHm.h = 6;
        bean.startHm.m = 30;
        bean.stopHm.h = 7;
        bean.repeat = 62;
        ScheduleItemState item = new ScheduleItemState();
        item.sid = bean.scheduleId;
        item.eveType = 1;
        // DeviceType is 1 for a device, 2 for a group and 3 for a scene. A device or group also
        // gets the schedule item and id; a scene is only added to the targets.
        if (target instanceof DeviceEntity) {
            bean.DeviceType = 1;
            ((DeviceEntity) target).getScheduleItems().add(item);
            ((DeviceEntity) target).getScheduleId().add(bean.scheduleId);
            bean.deviceGroupScene.deviceEntities.add((DeviceEntity) target);
        } else if (target instanceof GroupEntity) {
            bean.DeviceType = 2;
            ((GroupEntity) target).getScheduleItems().add(item);
            ((GroupEntity) target).getScheduleId().add(bean.scheduleId);
            bean.deviceGroupScene.groupEntities.add((GroupEntity) target);
        } else {
            bean.DeviceType = 3;
            bean.deviceGroupScene.sceneEntities.add((SceneEntity) target);
        }
        return bean;
    }

    /** Without a gateway: the schedule is sent to Hall (0x11), which takes it, then to Porch (0x12), which refuses it. */
    private static List<List<DeviceEntity>> hallTakesPorchRefuses(ScheduleTotalBean bean) throws Exception {
        NortazoManager.isHaveGateway = false;
        List<List<DeviceEntity>> result = new ArrayList<>();
        new ScheduleAddAllEntryManager().startAdd(scheduleOf(bean), bean, results(result));
        // Each answer is posted only after the send it answers: Hall's after the first packet,
        // Porch's after the second.
        awaitSends(1);
        App.bus.post(scheduleAnswer(0x11, bean.scheduleId, 1));
        awaitSends(2);
        // A last byte of 0 is Porch's refusal.
        App.bus.post(scheduleAnswer(0x12, bean.scheduleId, 0));
        awaitResult(result);
        return result;
    }

    private static ScheduleEntity scheduleOf(ScheduleTotalBean bean) {
        // Copies id, name, start hour and minute, end hour and repeat from the bean, and uses the
        // fixture's uid.
        ScheduleEntity schedule = new ScheduleEntity();
        schedule.setSid(bean.scheduleId);
        schedule.setName(bean.name);
        schedule.setUid(CloudHomeFixture.UID);
        schedule.setStartHour(bean.startHm.h);
        schedule.setStartMinute(bean.startHm.m);
        schedule.setEndHour(bean.stopHm.h);
        schedule.setRepeat(bean.repeat);
        return schedule;
    }

    private static OperationAddScheduleListener results(List<List<DeviceEntity>> result) {
        return new OperationAddScheduleListener() {
            @Override public void onSuccessProgress(DeviceEntity d) { }
            @Override public void onFailProgress(DeviceEntity d) { }
            // Copies are taken when onResult is called, so later changes to the lists passed in do
            // not change what the test reads.
            @Override public void onResult(List<DeviceEntity> success, List<DeviceEntity> fail) {
                result.add(new ArrayList<>(success));
                result.add(new ArrayList<>(fail));
            }
        };
    }

    private static Bundle bundle(String key, int value) {
        Bundle data = new Bundle();
        data.putInt(key, value);
        return data;
    }

    /** A device's answer to a schedule it was sent: A3 03, the schedule id, 1 when stored. */
    private static MeshResponseEvent scheduleAnswer(int did, int sid, int stored) {
        Bundle data = bundle("DeviceIdSrc", did);
        // The id goes low byte first: 0x0107 is sent as 0x07, then 0x01. The stored flag follows
        // it.
        data.putByteArray("DatagramOctets", new byte[]{(byte) 0xa3, 0x03, (byte) sid, (byte) (sid >> 8), (byte) stored});
        return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, data);
    }

    /** Waits, the clock running, until ScheduleAddSendCommandManager has sent this many packets. */
    private static void awaitSends(int count) throws Exception {
        // Gives up after 60 s of real time. Comparing with end by subtraction keeps the check
        // right even if nanoTime overflows.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            int sent = 0;
            // Counts only messages under the send manager's tag that start with the packet prefix,
            // one per packet.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScheduleAddSendCommandManager 日志")) {
                if (item.msg.startsWith("组成的包内容")) {
                    sent++;
                }
            }
            if (sent >= count) {
                return;
            }
            // Each pass moves the main looper 100 ms of simulated time, then sleeps 20 ms of real
            // time so background work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("not sent");
    }

    private static void awaitResult(List<?> result) throws Exception {
        // Same 60 s deadline and stepping as awaitSends. It stops as soon as anything is added to
        // the list.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && result.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // An empty list after the deadline fails the test here.
        assertFalse(result.isEmpty());
    }

    private static List<String> names(List<DeviceEntity> devices) {
        // Keeps the list's order, so the asserts compare names in the order the manager reported
        // them.
        List<String> names = new ArrayList<>();
        for (DeviceEntity d : devices) {
            names.add(d.getName());
        }
        return names;
    }

    /**
     * Saves a new timer "Nap" (tid 1) as its screen does without a gateway, the cloud refusing
     * every upload; true when the save failed and left no timer in the list.
     */
    private static boolean newTimerTheCloudRefuses(TimerEditItemUiBean bean) throws Exception {
        NortazoManager.isHaveGateway = false;
        bean.oldName = "Nap";
        TimerEntity timer = new TimerEntity();
        timer.setTid(1);
        timer.setName("Nap");
        timer.setCountdownTime(600);
        // Marked as a new timer, like a timer the screen adds.
        timer.setAddTimerMode(true);
        // Signing out makes the cloud refuse every upload.
        TuyaHomeSdk.getUserInstance().logout(null);
        List<String> failed = new ArrayList<>();
        new TimerAddAllLoginEntryManager().startAdd(timer, bean, new OperationAddTimerListener() {
            // Only onFail records, so the wait ends on the failure alone.
            @Override public void onFail(String code, String msg) { failed.add(code); }
            @Override public void onResult(List<DeviceEntity> fail, List<DeviceEntity> success) { }
            @Override public void onSuccessProgress(DeviceEntity d) { }
            @Override public void onFailProgress(DeviceEntity d) { }
        });
        awaitResult(failed);
        // True when the timer repository is left empty after the failure.
        return TimerRepository.getInstance().getAll().blockingFirst().isEmpty();
    }
}
