/*
 * Runs the cloud group and schedule test screens with home id 0 and checks the failure toast they
 * show. It also draws the room list with its sticky-header decoration: once empty, where it must
 * lay out no rows, and once with two rooms, where taps on each header's edit icon must report that
 * room's position. setUp supplies a current user and place and zeroes the static
 * NortazoManager.homeID; tearDown restores the saved id.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.ui.adapter.RoomListAdapter;
import com.galnorex.mesh.ui.adapter.itemdecoration.StickHeaderDecoration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cloud test screens opened from Settings before any home is chosen, and the room list's
 * sticky header drawn over an empty list and tapped on its edit icon.
 */
@RunWith(RobolectricTestRunner.class)
public class Ui159ScreensTest {

    /**
     * Holds the static home id seen before each test, so tearDown can put it back.
     */
    private long homeID;

    @Before
    public void setUp() {
        UserEntity user = new UserEntity();
        user.setUid(1);
        App.get().setCurrentUser(user);
        PlaceEntity place = new PlaceEntity();
        place.setUid(1);
        place.setPassphrase("mesh-pass");
        App.get().setCurrentPlace(place);
        homeID = NortazoManager.homeID;
        // Home id 0 is the "no home chosen" state the two query tests expect to fail on.
        NortazoManager.homeID = 0;
    }

    @After
    public void tearDown() {
        NortazoManager.homeID = homeID;
    }

    @Test
    public void groupScreenWithoutHomeSaysQueryFailed() {
        Robolectric.buildActivity(TestTuyaGroup.class).setup();
        // The toast arrives through background work, so latestToast polls for it instead of
        // reading it straight away.
        assertEquals("queryGroup fail0", latestToast());
    }

    @Test
    public void scheduleScreenWithoutHomeSaysQueryFailed() {
        Robolectric.buildActivity(TestTuyaSchedule.class).setup();
        assertEquals("queryGroup fail0", latestToast());
    }

    @Test
    public void emptyRoomListDrawsWithStickyHeader() {
        // A bare Activity only supplies a context for the list built by hand below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RoomListAdapter(activity, new ArrayList<>()));
        list.addItemDecoration(new StickHeaderDecoration(activity));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // Drawing runs the decoration over a list with no rows; the test passes if drawing
        // completes and no child was laid out.
        list.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(0, list.getChildCount());
    }

    /** #61 find 71: a tap on the edit icon drawn in a room's header band reports that room. */
    @Test
    public void headerIconTapReportsItsRoom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RoomEntity> rooms = new ArrayList<>();
        for (String name : new String[]{"Kitchen", "Hall"}) {
            RoomEntity room = new RoomEntity();
            room.setName(name);
            rooms.add(room);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RoomListAdapter(activity, rooms));
        StickHeaderDecoration decoration = new StickHeaderDecoration(activity);
        List<Integer> clicked = new ArrayList<>();
        // Each icon tap appends the reported adapter position, so the final list shows which rooms
        // were hit and in what order.
        decoration.setIconClickListener(clicked::add);
        list.addItemDecoration(decoration);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        list.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));

        // The icon sits 30dp from the right edge, 24dp wide, in the middle of the 45dp band.
        float density = activity.getResources().getDisplayMetrics().density;
        // 30 dp from the right edge plus half of the 24 dp icon is 42 dp, so the tap lands on the
        // icon's centre; at density 1 that is x = 358.
        float x = 400 - 42 * density;
        // Half of the 45 dp band above each row's top is 22.5 dp, so each tap hits the middle of
        // that room's header band.
        tap(list, x, list.getChildAt(0).getTop() - 22.5f * density);
        tap(list, x, list.getChildAt(1).getTop() - 22.5f * density);
        assertEquals(Arrays.asList(0, 1), clicked);
    }

    private static void tap(View view, float x, float y) {
        // A down followed by an up at the same point, both with time 0, forms a single tap
        // delivered through the list's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper while the device table is read on the io scheduler. */
    private static String latestToast() {
        // Up to 250 rounds, each advancing the looper by 20 ms and sleeping 20 ms of real time so
        // the other thread can run; this gives about 5 s in all, and returns null if no toast ever
        // appears.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
