/*
 * Opens HomeActivity for a signed-in user with a current place and checks three things: the
 * pass-phrase field, the groups tile and a Bluetooth-on broadcast. openHome sets the place on App
 * before it builds the activity. findButton is a recursive search by button text; GatewayAddTest
 * and IntercomAddTest use it too.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.ui.fragments.group.GroupContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Home: a tile opens the control hub on its page (the tile's tag), and the hub shows that
 * container alone; the mesh pass-phrase typed on Home is set on the mesh, an empty one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity openHome() {
        AccountTest.signedIn();
        PlaceEntity place = new PlaceEntity();
        place.setName("Home");
        place.setPassphrase("home-pass");
        place.setIsCurrentNetwork(true);
        // The place is only set on App; it is not written to the database.
        App.get().setCurrentPlace(place);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void setTheMeshPassPhraseByHand() {
        HomeActivity home = openHome();
        EditText passPhrase = home.findViewById(R.id.setMesh);
        // First an empty value and then a real one go through the same confirm button, and each is
        // checked by the latest toast.
        passPhrase.setText("");
        home.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mesh 不能为空", ShadowToast.getTextOfLatestToast());

        passPhrase.setText("attic-mesh-7");
        home.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The typed phrase must reach the mesh library manager, not just the field.
        assertEquals("attic-mesh-7", MeshLibraryManager.getInstance().getPassPhrase());
    }

    @Test
    public void groupsTileOpensTheHubOnTheGroupPage() {
        HomeActivity home = openHome();
        findButton(home.getWindow().getDecorView(), home.getString(R.string.group)).performClick();

        // The click only records the started intent; the hub is built from that intent by hand, so
        // the tile's tag travels in its extras.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ControlMainActivity.class.getName(), opened.getComponent().getClassName());
        ControlMainActivity hub = Robolectric.buildActivity(ControlMainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Fragments are counted only if they have a visible view; exactly one must be visible, and
        // it must be the group container.
        int shown = 0;
        for (Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE) {
                shown++;
                assertTrue(fragment instanceof GroupContainerFragment);
            }
        }
        assertEquals(1, shown);
    }

    /** Bluetooth switched on while Home is open (as its enable prompt asks): Home stays open. */
    @Test
    public void bluetoothSwitchedOnWhileHomeIsOpen() {
        HomeActivity home = openHome();
        BleMeshManager.getInstance(); // started by Splash with the current place
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The broadcast the system sends when Bluetooth turns on; idling delivers it to Home's
        // receivers.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
    }

    /**
     * Searches depth first and returns the first Button whose text equals the string, or null.
     * contentEquals compares against the CharSequence from getText without converting it.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
