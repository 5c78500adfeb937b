/*
 * Tests a room's background photo chosen as the stock picture of the room's type. Offline, the
 * picture is compressed into a file, Study's bg becomes a file: URI and the room view's background
 * drawable changes. On a cloud account, a local VendorServer is started and the app's http base is
 * pointed at it through a system property. The hub is reached from HomeActivity's started intent,
 * and the test checks that the cloud group's icon URL serves exactly the stored file's bytes.
 * saveTheStockPicture drives the edit page and waits out the background compression before saving.
 */
package com.galnorex.mesh.ui.fragments.room;

import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.RID;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openEdit;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openRooms;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openStudy;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.studyAndTwoLights;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.studyWithItsCloudGroup;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.find;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.idle;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.activitys.HomeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J18: a room's background photo. */
@RunWith(RobolectricTestRunner.class)
public class RoomPhotoTest {

    /**
     * Gives the local server fresh web and data directories for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void online() {
        GlobalBean.offLineMode = false;
    }

    /**
     * The stock picture of the room's type, taken as its photo, is compressed into the app's
     * files, stored with the room and shown behind its devices.
     */
    @Test
    public void theStockPictureBecomesTheRoomsPhoto() throws InterruptedException {
        // No answerGroupSettings: setting the photo does not need mesh replies.
        studyAndTwoLights();
        ControlMainActivity hub = openRooms();
        RoomShowFragment room = openStudy(hub);
        ImageView shown = room.requireView().findViewById(R.id.bgIv);
        // The room's current background is kept so a later identity check can tell it was
        // replaced.
        until(() -> shown.getDrawable() != null);
        Drawable before = shown.getDrawable();
        saveTheStockPicture(hub, room);

        // String.valueOf turns a null bg into "null", so the wait keeps polling instead of
        // throwing.
        until(() -> String.valueOf(RoomRepository.getInstance().getByIdSync(RID).getBg()).startsWith("file:"));
        String bg = RoomRepository.getInstance().getByIdSync(RID).getBg();
        // The URI's path must name a non-empty file, which shows the compressed picture was
        // written.
        assertTrue(new File(Uri.parse(bg).getPath()).length() > 0);
        // Compared by identity: any new drawable set behind the devices ends the wait.
        until(() -> shown.getDrawable() != before);
    }

    /**
     * On a cloud account, opened from Home: the photo is also put in the cloud's file storage, and
     * the room's cloud group takes the stored file as its icon; fetched, it is the room's photo.
     */
    @Test
    public void onACloudAccountThePhotoIsStoredAsTheRoomGroupsIcon() throws Exception {
        VendorServer server = VendorServer.start(folder.newFolder("web"), folder.newFolder("data"));
        // Points the app's http server setting at the local server; it is cleared again in the
        // finally block.
        System.setProperty(ServerSettings.PROPERTY + "http", server.httpUrl());
        try {
            CloudHomeFixture.setUp();
            studyWithItsCloudGroup();

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            idle();
            // Opens the home item tagged "0", which starts the control hub through an intent.
            home.findViewById(android.R.id.content).findViewWithTag("0").performClick();
            Intent opened = null;
            // Drains every started intent and keeps the last one that names a component, skipping
            // those without one.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                opened = i.getComponent() != null ? i : opened;
            }
            // Starts the hub with that intent, as Home would.
            ControlMainActivity hub = Robolectric.buildActivity(ControlMainActivity.class, opened).setup().get();
            saveTheStockPicture(hub, openStudy(hub));

            // The edit page closing after Save marks the save, and its cloud upload, as done.
            until(() -> find(hub.getSupportFragmentManager(), RoomEditFragment.class) == null);
            String bg = RoomRepository.getInstance().getByIdSync(RID).getBg();
            String icon = CloudHomeFixture.home().getGroupList().get(0).getIconUrl();
            // The icon must be served from the local server; on failure the assertion message
            // shows the URL.
            assertTrue(icon, icon.startsWith(server.httpUrl()));
            try (InputStream fetched = new URL(icon).openStream()) {
                // The fetched icon must match the room's stored photo byte for byte.
                assertArrayEquals(Files.readAllBytes(new File(Uri.parse(bg).getPath()).toPath()), fetched.readAllBytes());
            }
        } finally {
            System.clearProperty(ServerSettings.PROPERTY + "http");
            server.close();
            CloudHomeFixture.tearDown();
        }
    }

    /** On the room's edit page: Photo, the stock picture, and once it is compressed, Save. */
    private static void saveTheStockPicture(ControlMainActivity hub, RoomShowFragment room) throws InterruptedException {
        // Camera and storage permissions and mounted external storage let the photo choice proceed
        // without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RoomEditFragment edit = openEdit(hub, room);
        edit.requireView().findViewById(R.id.photoRoot).performClick();
        // Waits for the photo dialog that offers the stock picture.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.stockImageTv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.stockImageTv).performClick();
        // The picture is compressed in the background, one image after the other: once a task queued
        // behind it has run, its result waits on the main looper.
        CountDownLatch compressed = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(compressed::countDown);
        // Fails after 10 s rather than hanging if the serial queue never drains.
        assertTrue(compressed.await(10, TimeUnit.SECONDS));
        // Delivers the compression result waiting on the main looper before Save is pressed.
        idle();
        edit.requireView().findViewById(R.id.rightTv).performClick();
    }
}
