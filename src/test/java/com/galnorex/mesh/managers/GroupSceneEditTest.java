package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.activitys.HomeActivity;

import android.widget.ListView;

import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.view.EditTextDialog;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import org.robolectric.shadows.ShadowDialog;
import java.util.Arrays;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.bean.GroupTypeProvider;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 19: groups and scenes made on their screens, from the Home tiles. */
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

    /** J38: a group of two lights, made on GroupEditFragment, sent to both and to the cloud, back in the tab. */
    @Test
    public void groupOfTwoLightsIsMadeOnItsScreen() throws Exception {
        CloudHomeFixture.device(0x11, "Hall", "DL");
        CloudHomeFixture.device(0x12, "Porch", "DL");
        ControlMainActivity hub = openTile(2);
        click(hub, R.id.leftIv);
        click(hub, R.id.groupNameTv);
        EditTextDialog name = (EditTextDialog) ShadowDialog.getLatestDialog();
        name.content.setText("Front");
        name.okTv.performClick();
        pause();
        click(hub, R.id.deviceIconIv);
        shadowOf((ListView) top(hub).getView().findViewById(R.id.listView)).performItemClick(2);
        click(hub, R.id.rightTv);
        click(hub, R.id.groupAddDevice);
        ViewGroup grid = top(hub).getView().findViewById(R.id.container);
        dump(hub);
        System.out.println("GRID " + grid.getChildCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        click(hub, R.id.addToTv);
        dump(hub);
        click(hub, R.id.rightTv);
        answerEach("GroupAddDeviceLocalManager 日志", new int[]{0x11, 0x12}, id -> {
            Bundle data = new Bundle();
            data.putInt("DeviceIdSrc", id);
            return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID, data);
        });
        dump(hub);
        GroupBean cloud = CloudHomeFixture.home().getGroupList().get(0);
        assertEquals("Front", cloud.getName());
        List<String> members = new ArrayList<>();
        for (DeviceBean d : cloud.getDeviceBeans()) {
            members.add(d.getNodeId());
        }
        assertEquals(Arrays.asList("0011", "0012"), members);
        int gid = Integer.parseInt(cloud.getLocalId(), 16);
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x11).getGroupIds().contains(gid));
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x12).getGroupIds().contains(gid));

        hub.finish();
        hub = openTile(2);
        grid = top(hub).getView().findViewById(R.id.container);
        assertEquals(1, grid.getChildCount());
        assertEquals(new GroupTypeProvider().providerIconStrByIndex(2), GroupRepository.getInstance().getById(gid).blockingFirst().getIcon());

        // Edit: the group's pop leads to its settings, where Porch is taken out.
        grid.getChildAt(0).performLongClick();
        pause();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.saveTv).performClick();
        pause();
        dump(hub);
        click(hub, R.id.removeDeviceTv);
        grid = top(hub).getView().findViewById(R.id.container);
        System.out.println("GRID " + grid.getChildCount());
        grid.getChildAt(1).performClick();
        click(hub, R.id.addToTv);
        click(hub, R.id.rightTv);
        answerEach("GroupRemoveDeviceLocalManager 日志", new int[]{0x12}, id -> {
            Bundle data = new Bundle();
            data.putInt("DeviceIdSrc", id);
            return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID, data);
        });
        dump(hub);
        members.clear();
        for (DeviceBean d : CloudHomeFixture.home().getGroupList().get(0).getDeviceBeans()) {
            members.add(d.getNodeId());
        }
        assertEquals(Arrays.asList("0011"), members);
        assertTrue(DeviceRepository.getInstance().getByIdSynchronized(0x11).getGroupIds().contains(gid));
        assertTrue(!DeviceRepository.getInstance().getByIdSynchronized(0x12).getGroupIds().contains(gid));
    }

    /** Answers for each device, in turn, the command the manager logs it sent, as the mesh would. */
    static void answerEach(String tag, int[] devices, java.util.function.IntFunction<MeshResponseEvent> answer) throws Exception {
        int[] answered = {0, 0};
        for (int i = 0; i < 200 && answered[0] < devices.length; i++) {
            int sent = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith("onTimerRun")) sent++;
            }
            if (sent > answered[1]) {
                answered[1] = sent;
                App.bus.post(answer.apply(devices[answered[0]++]));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        pause();
        pause();
    }

    static ControlMainActivity openTile(int tag) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CloudHomeFixture.await(() -> true);
        home.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
        Intent opened = null;
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) opened = i;
        }
        assertEquals(ControlMainActivity.class.getName(), opened.getComponent().getClassName());
        ControlMainActivity hub = Robolectric.buildActivity(ControlMainActivity.class, opened).setup().get();
        pause();
        return hub;
    }

    /** Lets the main looper and io threads run, and the 800 ms tap guard of the containers pass. */
    static void pause() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Clicks the shown view of this id on the top fragment. */
    static void click(ControlMainActivity hub, int id) throws Exception {
        View v = top(hub).getView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        pause();
    }

    static Fragment top(ControlMainActivity hub) {
        Fragment found = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !f.isHidden()) {
                found = deepest(f);
            }
        }
        return found;
    }

    private static Fragment deepest(Fragment f) {
        List<Fragment> children = f.getChildFragmentManager().getFragments();
        Fragment last = null;
        for (Fragment c : children) if (c.isVisible()) last = c;
        return last == null ? f : deepest(last);
    }

    static void dump(ControlMainActivity hub) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f + " visible=" + f.isVisible() + " hidden=" + f.isHidden());
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                System.out.println("   CHILD " + c + " visible=" + c.isVisible());
            }
        }
        System.out.println("TOP " + top(hub));
    }
}
