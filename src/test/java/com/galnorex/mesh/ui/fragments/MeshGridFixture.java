package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.internal.mesh_le.MeshNodeStandIn;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.common.Consttype;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.warkiz.tickseekbar.TickSeekBar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Start of the grid tests: a signed-in user's current mesh made on the phone, with the mesh stand-in
 * connected as its bridge; devices are put in the database as after adding them. One test a class,
 * as the mesh library and the repositories outlive the application between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MeshGridFixture {

    protected static final String MESH = "4321";
    /** The light model's opcode (level, colour temperature, state). */
    protected static final int LIGHT_MODEL = 0x8a;

    /** The control hub the test opened last. */
    protected static ControlMainActivity hub;

    protected MeshNodeStandIn mesh;
    protected UserEntity user;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        user = new UserEntity();
        user.setEmail("pops@example.com");
        user = UserRepository.getInstance().insert(user).blockingFirst();
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(user.getUid());
        place.setName("Home");
        place.setPassphrase(MESH);
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(place));
        GlobalBean.offLineMode = true;
        BleMeshManager.getInstance();
        mesh = MeshNodeStandIn.connect("00:11:22:33:44:66");
    }

    protected void device(String name, String hardware, int id) {
        DeviceRepository.getInstance().insert(entity(name, hardware, id));
    }

    protected DeviceEntity entity(String name, String hardware, int id) {
        DeviceEntity device = new DeviceEntity();
        device.setUid(user.getUid());
        device.setMeshPwd(MESH);
        device.setName(name);
        device.setHardwareName(hardware);
        device.setHardwareId(id);
        device.setDid(id);
        device.setPower(0);
        return device;
    }

    protected static ControlMainActivity openDeviceTab() {
        return openTab(1);
    }

    /** The Device tab's Appliances page, once its devices are loaded. */
    protected static ViewGroup openAppliances(int count) {
        ControlMainActivity activity = openDeviceTab();
        ViewGroup grid = activity.findViewById(R.id.containerRight);
        // The page tab takes a tap 200 ms after the last one; the list's first showing counts as one.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            activity.findViewById(R.id.topRightTv).performClick();
            return grid.getChildCount() == count;
        });
        return grid;
    }

    /** The control hub on a tab, as the Home tile with this tag opens it. */
    protected static ControlMainActivity openTab(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlMainActivity.class)
                .putExtra(Consttype.MAIN_CONTROL_INIT_INDEX, tab);
        hub = Robolectric.buildActivity(ControlMainActivity.class, intent).setup().get();
        return hub;
    }

    protected static PopupWindow longPress(View tile) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tile.performLongClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The fragment of that class resumed in the manager or a child manager, else null. */
    protected static Fragment shown(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return fragment;
            }
            Fragment inner = shown(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Drags the slider's thumb to the fraction of its track, as a finger does; the percent it shows then. */
    protected static int slide(TickSeekBar bar, float fraction) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 60);
        float radius = 8 * bar.getResources().getDisplayMetrics().density;
        float start = bar.getPaddingLeft() + radius;
        float x = start + (bar.getWidth() - bar.getPaddingRight() - radius - start) * fraction;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 30, 0));
        return bar.getProgress();
    }

    /** Runs the main looper while Room and Rx io work finish, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
