package com.galnorex.mesh.ui.activitys.tuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.ble.R;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** #61: the cloud test screens for timers and schedules (Settings), with a home that has a light. */
@RunWith(RobolectricTestRunner.class)
public class Part61CloudTestScreensTest {

    private String devId;

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
        CloudHomeFixture.device(1, "Light", "S350B");
        devId = CloudHomeFixture.home().getDeviceList().get(0).getDevId();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** Find 69: opened with a home, the timer screen reads the home's groups and devices. */
    @Test
    public void timerScreenWithHomeQueriesTheHome() throws Exception {
        Robolectric.buildActivity(TestTuyaTimer.class).setup();
        awaitToast("Group size is 0");
    }

    /** Find 68: a long press switches the schedule of the row pressed, not a one-timer task before it. */
    @Test
    public void longPressSwitchesThePressedSchedule() throws Exception {
        addTimer("Wake", "07:00"); // a timer of the timer screen: a task of one timer
        addTimer("Lights", "18:00"); // a schedule: its start and its end
        addTimer("Lights", "23:00");
        TestTuyaSchedule screen = scheduleScreenListing(2);

        RecyclerView list = screen.findViewById(R.id.schedule_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        awaitToast("update success");
        assertFalse(isOpen("Lights"));
        assertTrue(isOpen("Wake"));
    }

    /** Clear removes the listed schedule's timers, and the next query lists it no more. */
    @Test
    public void clearedScheduleLeavesTheList() throws Exception {
        addTimer("Lights", "18:00");
        addTimer("Lights", "23:00");
        TestTuyaSchedule screen = scheduleScreenListing(1);

        screen.clearSchedule(null); // the Clear schedule button
        awaitToast("removeTimerWithTask success");
        ShadowToast.reset();
        screen.querySchedule(null);
        awaitToast("querySchedule size is 1");
        RecyclerView list = screen.findViewById(R.id.schedule_list);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The schedule screen once it has read the home and the first light's timer tasks. */
    private static TestTuyaSchedule scheduleScreenListing(int tasks) throws Exception {
        TestTuyaSchedule screen = Robolectric.buildActivity(TestTuyaSchedule.class).setup().get();
        awaitToast("Group size is 0");
        screen.querySchedule(null);
        awaitToast("querySchedule size is " + tasks);
        return screen;
    }

    /** A timer as the test screens add one: a name, the week loop, the light, its value and time. */
    private void addTimer(String name, String time) throws Exception {
        List<Boolean> done = new ArrayList<>();
        HashMap<String, Object> dps = new HashMap<>();
        dps.put("102", true);
        NortazoManager.getInstance(RuntimeEnvironment.getApplication()).addTimerWithTask(name, "1111111", devId, dps, time,
                new IResultStatusCallback() {
                    @Override public void onSuccess() { done.add(true); }
                    @Override public void onError(String c, String m) { throw new AssertionError(m); }
                });
        CloudHomeFixture.await(() -> !done.isEmpty());
    }

    private boolean isOpen(String name) throws Exception {
        List<List<TimerTask>> got = new ArrayList<>();
        TuyaHomeSdk.getTimerManagerInstance().getAllTimerWithDeviceId(devId, new IGetAllTimerWithDevIdCallback() {
            @Override public void onSuccess(ArrayList<TimerTask> tasks) { got.add(tasks); }
            @Override public void onError(String c, String m) { throw new AssertionError(m); }
        });
        CloudHomeFixture.await(() -> !got.isEmpty());
        for (TimerTask task : got.get(0)) {
            if (name.equals(task.getTimerTaskStatus().getTimerName())) {
                return task.getTimerTaskStatus().isOpen();
            }
        }
        throw new AssertionError(name);
    }

    private static void awaitToast(String text) throws Exception {
        CloudHomeFixture.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
