/*
 * Opens the main screen the way the intercom's talk screen hands over to it, then checks the
 * drawer. The tests cover the starting section, what each row shows or starts, section titles, an
 * area page's name check, the hints on new place and area forms, and the two ways a place is
 * shared from the controllers screen. fromIntercom and place are shared with the other screen
 * tests, which build their places and main screen through them. A click changes fragments through
 * the fragment manager, so each click is followed by idling the main looper before the container
 * is read. Started activities are not run by Robolectric, so tests read each one from the shadow
 * and build it with that intent.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.brisarix.activity.TalkActivity;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.listeners.LogLevel;
import com.calterex.csrmeshdemo2.ui.fragments.AreasFragment;
import com.calterex.csrmeshdemo2.ui.fragments.DevicesFragment;
import com.calterex.csrmeshdemo2.ui.fragments.EventsFragment;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.calterex.csrmeshdemo2.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** The mesh library's main screen: its drawer and the screens its rows lead to. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerRowsShowTheirScreens() {
        MainActivity activity = fromIntercom().get();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer starts open, with the container on the devices section.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DevicesFragment);

        ListView rows = activity.findViewById(R.id.staticList);
        String[] items = activity.getResources().getStringArray(R.array.nav_drawer_items);
        // One drawer row for each entry of the string array.
        assertEquals(items.length, rows.getAdapter().getCount());

        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        // Idling runs the fragment transaction the click committed before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AreasFragment);
        assertEquals(items[1], activity.getSupportActionBar().getTitle().toString());

        // Row 4 starts a separate activity instead of swapping the container.
        rows.performItemClick(rows.getChildAt(4), 4, rows.getItemIdAtPosition(4));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void everyDrawerRowLeadsToAScreen() {
        MainActivity activity = fromIntercom().get();
        ListView rows = activity.findViewById(R.id.staticList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The fragment shown before the click, to tell whether the click replaced it.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only what
            // its own row started; a row passes if it started an activity or put a different
            // fragment instance in the container.
            boolean opened = shadowOf(activity).getNextStartedActivity() != null
                    || activity.getSupportFragmentManager().findFragmentById(R.id.container) != shown;
            assertTrue("row " + i + " leads nowhere", opened);
        }
    }

    @Test
    public void eventsSectionKeepsItsTitleWithItsPages() {
        MainActivity activity = fromIntercom().get();
        ListView rows = activity.findViewById(R.id.staticList);
        // SECTION_EVENTS is used as the row position, so the constant must match the events
        // entry's place in the drawer array.
        rows.performItemClick(rows.getChildAt(MainActivity.SECTION_EVENTS), MainActivity.SECTION_EVENTS,
                rows.getItemIdAtPosition(MainActivity.SECTION_EVENTS));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventsFragment);
        // The events section must bring at least one page with it.
        assertTrue(((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount() > 0);
        assertEquals(activity.getResources().getStringArray(R.array.nav_drawer_items)[MainActivity.SECTION_EVENTS],
                activity.getSupportActionBar().getTitle().toString());
    }

    /** L4: an area's page, opened from its row, saves under its own name but not under another area's. */
    @Test
    public void anAreaKeepsItsOwnNameButNotAnothers() {
        MainActivity activity = fromIntercom().get();
        // The place is made after main is open, and the areas saved next belong to it through the
        // latest place id.
        place("4321");
        DBManager db = App.getAppComponent().getDBManager();
        for (String name : new String[]{"Hall East", "Hall West"}) {
            Area area = new Area();
            area.setName(name);
            // Asked for inside the loop, after the previous area is saved, so each area gets its
            // own id.
            area.setAreaID(db.getNewAreaId());
            area.setPlaceID(Utils.getLatestPlaceIdUsed(activity));
            db.createOrUpdateArea(area);
        }
        ListView rows = activity.findViewById(R.id.staticList);
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView areas = activity.findViewById(R.id.rv_areas_list);
        // An exact size makes the list lay out its rows so getChildAt(0) has a view; the test
        // relies on that first row being Hall East.
        areas.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        areas.layout(0, 0, 1000, 4000);
        areas.getChildAt(0).findViewById(R.id.bt_settings).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        DetailAreaActivity page = Robolectric.buildActivity(DetailAreaActivity.class, open).setup().get();

        ((EditText) page.findViewById(R.id.name)).setText("Hall West");
        // Pressing home with the other area's name must leave the page open, so that name is
        // refused.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.name)).setText("Hall East");
        // With the area's own name, home saves and closes the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    /** A new place and a new area, opened from the drawer and the areas screen, say what each field is for. */
    @Test
    public void newPlaceAndAreaFieldsShowTheirHints() {
        MainActivity activity = fromIntercom().get();
        activity.findViewById(R.id.dynamicMenuButton).performClick();
        ListView places = activity.findViewById(R.id.listDynamic);
        int create = places.getAdapter().getCount() - 2; // "create new place", above the shared header
        places.performItemClick(places.getChildAt(create), create, places.getItemIdAtPosition(create));
        // Built from the intent the create row started.
        DetailPlaceActivity place = Robolectric.buildActivity(DetailPlaceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Place name", ((EditText) place.findViewById(R.id.name)).getHint().toString());
        assertEquals("Network pass phrase", ((EditText) place.findViewById(R.id.passphrase)).getHint().toString());

        ListView rows = activity.findViewById(R.id.staticList);
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        // With the areas section shown, the add button opens a blank area page.
        activity.findViewById(R.id.add_button).performClick();
        DetailAreaActivity area = Robolectric.buildActivity(DetailAreaActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Area name", ((EditText) area.findViewById(R.id.name)).getHint().toString());
    }

    /** A place shared by Beam from the controllers screen, on a phone without NFC, is refused with a message. */
    @Test
    public void beamWithoutNfcSaysItCannotShare() {
        MainActivity activity = fromIntercom().get();
        // NFC is switched off before the dialog opens, so the share takes the no-NFC path.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        exportDialog(activity).getButtonCancel().performClick(); // Android Beam

        // Exactly one zip is in the root folder, because the place was packed before sharing was
        // refused.
        assertEquals(1, new File(FileUtils.getRootAbsolutePath()).list((dir, name) -> name.endsWith(".zip")).length); // packed
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_sharing_configuration)));
        // The refusal leaves the main screen open.
        assertFalse(activity.isFinishing());
    }

    /** A place shared to another app hands it the packed zip by a readable content address, not a file path. */
    @Test
    public void otherShareHandsTheZipAsContent() throws Exception {
        MainActivity activity = fromIntercom().get();
        exportDialog(activity).getButtonAccept().performClick(); // Other

        // The shared intent is wrapped in a chooser, and the send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        // The receiving app can read the content address only through this grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File zip = new File(FileUtils.getRootAbsolutePath()).listFiles((dir, name) -> name.endsWith(".zip"))[0];
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Reading all bytes on both sides compares the whole contents, not just the length.
            assertArrayEquals(Files.readAllBytes(zip.toPath()), in.readAllBytes());
        }
    }

    /** The export choice of the only controller of a place, as its row's button opens it on the controllers screen. */
    private static DialogMaterial exportDialog(MainActivity activity) {
        // The same pass-phrase, 4321, is given to the place and to the library below.
        place("4321");
        // The library is set up on the Bluetooth channel with debug logging before the controller
        // is shown.
        MeshLibraryManager.initInstance(activity.getApplicationContext(), MeshLibraryManager.MeshChannel.BLUETOOTH, LogLevel.DEBUG);
        MeshLibraryManager.getInstance().setNetworkPassPhrase("4321");
        Controller panel = new Controller();
        // The only controller in the place, so its row is the first one.
        panel.setDeviceID(0x8003);
        panel.setName("Wall panel");
        panel.setUpdateDate(System.currentTimeMillis());
        panel.setPlaceID(Utils.getLatestPlaceIdUsed(activity));
        App.getAppComponent().getDBManager().createOrUpdateController(panel);

        ListView rows = activity.findViewById(R.id.staticList);
        // As with events, the section constant doubles as the row position.
        rows.performItemClick(rows.getChildAt(MainActivity.SECTION_CONTROLLERS), MainActivity.SECTION_CONTROLLERS,
                rows.getItemIdAtPosition(MainActivity.SECTION_CONTROLLERS));
        shadowOf(Looper.getMainLooper()).idle();
        // The controllers section uses the same list view id as the devices section.
        RecyclerView controllers = activity.findViewById(R.id.rv_devices_list);
        controllers.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        controllers.layout(0, 0, 1000, 4000);
        controllers.getChildAt(0).findViewById(R.id.updateButton).performClick();
        // The export choice is the latest dialog shown; its cancel button is Beam and its accept
        // button is the other share.
        return (DialogMaterial) ShadowDialog.getLatestDialog();
    }

    /** A place of the library's own with this pass-phrase, as made on its places screen. */
    static Place place(String passphrase) {
        // Uses the first setting's id as owner, saves, and records the new id as the latest place
        // used, which later code reads back through Utils.getLatestPlaceIdUsed.
        DBManager db = App.getAppComponent().getDBManager();
        Place place = new Place();
        place.setName("Home");
        place.setPassphrase(passphrase);
        place.setSettingsID(db.getFirstSetting().getId());
        place = db.createOrUpdatePlace(place);
        Utils.setLatestPlaceIdUsed(RuntimeEnvironment.getApplication(), place.getId());
        return place;
    }

    /** The library's main screen as the intercom opens it: its talk screen, with no call, hands over. */
    static ActivityController<MainActivity> fromIntercom() {
        // Both permissions are granted before the talk screen is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The talk screen is only created, not resumed, so creation alone must start MainActivity.
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class).create().get();
        Intent next = shadowOf(talk).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup runs MainActivity through create, start and resume, and the idle then runs the
        // work those steps posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
