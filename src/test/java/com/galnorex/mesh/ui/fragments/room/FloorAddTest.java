/*
 * Two tests drive the hub's floor list to the floor add screen, add the first room type and
 * confirm. Offline, the stored room is checked for the ground floor and the place's passphrase,
 * and the list must then show it. Online, with a sig mesh the cloud refuses, the test expects an
 * error toast and a closed progress dialog. The helpers search fragments recursively, lay out
 * recycler views so their rows exist, and poll the main looper for up to 60 seconds.
 */
package com.galnorex.mesh.ui.fragments.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.ui.activitys.AccountTest;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.tuya.smart.sdk.bean.SigMeshBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * J18: on the rooms page of the control hub the user adds a floor with a room (an offline
 * network, so the user is its admin); the room is stored on the ground floor and shown there.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorAddTest {

    @After
    public void online() {
        // These are static fields that the tests set, so they are reset here to keep them from
        // carrying into later tests in the same process.
        GlobalBean.offLineMode = false;
        NortazoManager.sigMeshBean = null;
    }

    @Test
    public void addAFloorWithARoom() {
        AccountTest.signedIn();
        PlaceEntity place = new PlaceEntity();
        place.setName("Cabin");
        place.setPassphrase("cabin-pass");
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        App.get().setCurrentPlace(place);
        // Set before the hub is built, so both the place and the global flag are offline when it
        // starts.
        GlobalBean.offLineMode = true;

        ControlMainActivity hub = Robolectric.buildActivity(ControlMainActivity.class,
                new Intent().putExtra("main_control_init_index", 0)).setup().get();
        idle();
        FloorListFragment list = find(hub.getSupportFragmentManager(), FloorListFragment.class);
        list.requireView().findViewById(R.id.leftIv).performClick();
        idle();
        FloorAddFragment add = find(hub.getSupportFragmentManager(), FloorAddFragment.class);
        RecyclerView types = add.requireView().findViewById(R.id.recyclerView);
        // A RecyclerView creates no rows until it is measured and laid out; a 1000 by 4000 box
        // makes the first row exist, so getChildAt(0) is not null.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 4000);
        View firstType = types.getChildAt(0);
        // The room type's name is read here, because the stored room and the list row are later
        // matched by this name.
        String roomName = ((TextView) firstType.findViewById(R.id.itemRoomTv)).getText().toString();
        firstType.findViewById(R.id.addBtn).performClick();
        add.requireView().findViewById(R.id.rightTv).performClick();

        // Asked whether to add another floor: "No". The question is built on a worker thread, which
        // sets its answers and then closes the progress dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.okTv) != null
                && !ShadowDialog.getShownDialogs().get(0).isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        idle();

        // The loop keeps the last room with that name; if none matches, stored stays null and the
        // next line fails the test.
        RoomEntity stored = null;
        for (RoomEntity room : RoomRepository.getInstance().getAll().blockingFirst()) {
            if (roomName.equals(room.getName())) {
                stored = room;
            }
        }
        assertEquals("ground", stored.getFloor());
        // The room's mesh password must equal the passphrase set on the place above, "cabin-pass".
        assertEquals("cabin-pass", stored.getMeshPwd());
        // Polled rather than checked once, since the list may refresh after the dialog closes.
        until(() -> shows(list.requireView(), roomName));
    }

    /** Online, the cloud refuses the room's mesh group: its error is shown and the progress closes. */
    @Test
    public void aRefusedRoomClosesTheProgress() {
        AccountTest.signedIn();
        PlaceEntity place = new PlaceEntity();
        place.setPassphrase("home-pass");
        App.get().setCurrentPlace(place);
        // No offline flag is set, so the hub takes the online path with this sig mesh bean.
        SigMeshBean mesh = new SigMeshBean();
        mesh.setMeshId("removed-mesh");
        NortazoManager.sigMeshBean = mesh;

        ControlMainActivity hub = Robolectric.buildActivity(ControlMainActivity.class,
                new Intent().putExtra("main_control_init_index", 0)).setup().get();
        idle();
        find(hub.getSupportFragmentManager(), FloorListFragment.class).requireView().findViewById(R.id.leftIv).performClick();
        idle();
        FloorAddFragment add = find(hub.getSupportFragmentManager(), FloorAddFragment.class);
        RecyclerView types = add.requireView().findViewById(R.id.recyclerView);
        types.measure(0, 0);
        types.layout(0, 0, 1000, 4000);
        types.getChildAt(0).findViewById(R.id.addBtn).performClick();
        add.requireView().findViewById(R.id.rightTv).performClick();

        until(() -> "The mesh does not exist".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed by the time the error toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Searches depth first, checking each fragment before its children, and returns the first
     * match in fragment manager order, or null when none is attached.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        RecyclerView recycler = view.findViewById(R.id.recyclerView);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 4000);
        return contains(recycler, text);
    }

    /**
     * Recurses through every child view; contentEquals compares the given text with the view's
     * CharSequence.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier shown) {
        // The condition is checked before each idle, then the loop sleeps 20 ms; the deadline is
        // compared as a nanoTime difference so it holds even if the counter wraps.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !shown.getAsBoolean(); ) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition that never became true fails here, and it is evaluated once more at this
        // point.
        assertTrue(shown.getAsBoolean());
    }
}
