package com.galnorex.mesh.ui.fragments.room;

import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.RID;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openEdit;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openRooms;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.openStudy;
import static com.galnorex.mesh.ui.fragments.room.RoomEditTest.studyAndTwoLights;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.idle;
import static com.galnorex.mesh.ui.fragments.room.RoomShowTest.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J18: a room's background photo. */
@RunWith(RobolectricTestRunner.class)
public class RoomPhotoTest {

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
        studyAndTwoLights();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ControlMainActivity hub = openRooms();
        RoomShowFragment room = openStudy(hub);
        ImageView shown = room.requireView().findViewById(R.id.bgIv);
        until(() -> shown.getDrawable() != null);
        Drawable before = shown.getDrawable();
        RoomEditFragment edit = openEdit(hub, room);
        edit.requireView().findViewById(R.id.photoRoot).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.stockImageTv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.stockImageTv).performClick();
        // The picture is compressed in the background, one image after the other: once a task queued
        // behind it has run, its result waits on the main looper.
        CountDownLatch compressed = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(compressed::countDown);
        assertTrue(compressed.await(10, TimeUnit.SECONDS));
        idle();
        edit.requireView().findViewById(R.id.rightTv).performClick();

        until(() -> String.valueOf(RoomRepository.getInstance().getByIdSync(RID).getBg()).startsWith("file:"));
        String bg = RoomRepository.getInstance().getByIdSync(RID).getBg();
        assertTrue(new File(Uri.parse(bg).getPath()).length() > 0);
        until(() -> shown.getDrawable() != before);
    }
}
