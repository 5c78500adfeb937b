/*
 * Runs a QR sharing round trip and two refusals on the scanner's album path. Sharing and joining
 * run as two users in one process. user() switches the current user, while the static
 * GlobalBean.offLineMode and the current place are set for the owner and then cleared for the
 * joiner. Gallery answers every album pick with the path in its static picked field, so pick sets
 * that path before delivering the pick result. until polls while idling the main looper, because
 * the QR image, the scan result and toasts arrive asynchronously.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.view.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J14 and J10: one phone shares its mesh by QR (SyncActivity → owner → SyncQrServerActivity, through
 * the vendor-server replacement); another account joins it from the login's network screen with a
 * gallery image of that QR (NetworkSettingActivity → "Join network" → SyncScanActivity → album).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncQrTest {

    /**
     * Authority the Gallery provider is registered under; the picked URIs use it, so resolving
     * them reaches Gallery.
     */
    private static final String AUTHORITY = "gallery.test";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VendorServer server;

    /** The phone's gallery: every picked image is the file under the test's "picked" path. */
    public static class Gallery extends ContentProvider {
        /**
         * Path returned for any query; null yields a row with no path, which the scanner must
         * refuse.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores uri, projection and selection: the answer is always one row holding only the
            // DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Granting these up front keeps permission prompts from standing between the taps and the
        // screens the test waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = VendorServer.start(folder.newFolder("web"), folder.newFolder("data"));
        // Points the app's HTTP calls at the local vendor server; cleared in tearDown so later
        // tests are not affected.
        System.setProperty(ServerSettings.PROPERTY + "http", server.httpUrl());
        Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSettings.PROPERTY + "http");
        server.close();
        // offLineMode is static and the sharing test sets it, so it is reset for whatever runs
        // next.
        GlobalBean.offLineMode = false;
    }

    @Test
    public void meshSharedByQrIsJoinedFromAGalleryImage() throws IOException {
        AccountTest.signedIn(); // the joining account, signed in to the cloud
        // Each user() call makes that account the current user, so sharing runs as the owner and
        // joining later as the joiner.
        UserEntity owner = user("owner@example.com");
        PlaceEntity shared = new PlaceEntity();
        shared.setUid(owner.getUid());
        shared.setName("Loft");
        shared.setPassphrase("loft42");
        // The shared place is the owner's current offline place, with the global offline flag
        // below set to match.
        shared.setOffLineMode(true);
        shared.setIsCurrentNetwork(true);
        App.get().setCurrentPlace(PlaceRepository.getInstance().insertSync(shared));
        GlobalBean.offLineMode = true;

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        RecyclerView rows = sync.findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView);
        // An exact 1000×2000 measure and layout make the RecyclerView bind its rows, so
        // getChildAt(0) is a real row to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.okTv).performClick();
        Intent qrScreen = shadowOf(sync).getNextStartedActivity();
        assertEquals(SyncQrServerActivity.class.getName(), qrScreen.getComponent().getClassName());
        SyncQrServerActivity qr = Robolectric.buildActivity(SyncQrServerActivity.class, qrScreen).setup().get();
        ImageView qrIv = qr.findViewById(R.id.qrIv);
        // The QR drawable appears asynchronously, so the test waits for it before saving it as the
        // PNG the joiner picks.
        until(() -> qrIv.getDrawable() != null);
        File image = png(((BitmapDrawable) qrIv.getDrawable()).getBitmap());

        UserEntity joiner = user("new.user@example.org");
        // The joiner starts with no current place and in online mode, so the join itself must
        // supply the place.
        App.get().setCurrentPlace(null);
        GlobalBean.offLineMode = false;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingActivity.class).putExtra("user", joiner);
        NetworkSettingActivity setting = Robolectric.buildActivity(NetworkSettingActivity.class, start).setup().get();
        HomeActivityTest.findButton(setting.getWindow().getDecorView(), setting.getString(R.string.words_lib_join_network)).performClick();
        Intent scanIntent = nextActivity(setting);
        assertEquals(SyncScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        SyncScanActivity scan = pick(scanIntent, image);
        until(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scanner's result intent is handed to the network screen, as a finished child's
        // result would be.
        shadowOf(setting).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());

        Intent home = nextActivity(setting);
        assertNotNull("no screen after the join", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The joiner must end with exactly one place, copying the owner's name and passphrase, and
        // that place must be current.
        List<PlaceEntity> places = PlaceRepository.getInstance().getPlaceByUidSync(joiner.getUid());
        assertEquals(1, places.size());
        assertEquals("Loft", places.get(0).getName());
        assertEquals("loft42", places.get(0).getPassphrase());
        assertEquals("loft42", App.get().getCurrentPlace().getPassphrase());
    }

    @Test
    public void anImageWithoutQrIsRefused() throws IOException {
        // A plain white 200×200 image contains no QR code to find.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        SyncScanActivity scan = pick(new Intent(RuntimeEnvironment.getApplication(), SyncScanActivity.class), png(blank));

        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(scan.getString(R.string.recognition_failed), ShadowToast.getTextOfLatestToast());
        // After the failed recognition the scanner must stay open, showing only the toast.
        assertFalse(scan.isFinishing());
    }

    /** A gallery item the gallery gives no file path for is refused, and the scanner stays open. */
    @Test
    public void aPickedImageWithoutAPathIsRefused() {
        SyncScanActivity scan = Robolectric.buildActivity(SyncScanActivity.class).setup().get();
        scan.findViewById(com.calterex.csrmeshdemo2.R.id.rightTv).performClick();
        Intent album = nextActivity(scan);
        // With picked null, Gallery returns a row whose path is null.
        Gallery.picked = null;
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + "/images/1")));

        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(scan.getString(R.string.recognition_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }

    /** Opens the scanner, taps the album and picks the image from the gallery. */
    private static SyncScanActivity pick(Intent scanIntent, File image) {
        SyncScanActivity scan = Robolectric.buildActivity(SyncScanActivity.class, scanIntent).setup().get();
        scan.findViewById(com.calterex.csrmeshdemo2.R.id.rightTv).performClick();
        Intent album = nextActivity(scan);
        // The album must be opened with ACTION_PICK; its result carries a content URI under
        // AUTHORITY, which resolves through Gallery to picked.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Set before the result arrives, since Gallery reads picked when it is queried.
        Gallery.picked = image.getPath();
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + "/images/1")));
        return scan;
    }

    private static UserEntity user(String email) {
        UserEntity entity = new UserEntity();
        entity.setName(email);
        entity.setEmail(email);
        entity.setLogin(true);
        // Inserts the user and blocks for the first emitted entity, the stored one with its uid,
        // then makes it the current user.
        UserEntity user = UserRepository.getInstance().insert(entity).blockingFirst();
        App.get().setCurrentUser(user);
        return user;
    }

    private File png(Bitmap bitmap) throws IOException {
        // Each call makes a new temporary file, removed with the folder after the test.
        File file = folder.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so 100 does not change quality; compress returning false fails the
            // test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file;
    }

    /** The next screen the activity starts (a component or the gallery), skipping permission prompts. */
    private static Intent nextActivity(Activity activity) {
        // A one-element array lets the lambda keep the found intent. until checks the condition
        // once more after its loop, and without this cached value that last check would pull
        // another intent and could find none.
        Intent[] next = new Intent[1];
        until(() -> {
            if (next[0] != null) {
                return true;
            }
            Intent i = shadowOf(activity).getNextStartedActivity();
            // Intents with neither a component nor ACTION_PICK, such as permission requests, are
            // dropped; an explicit screen or the album pick ends the search.
            while (i != null && i.getComponent() == null && !Intent.ACTION_PICK.equals(i.getAction())) {
                i = shadowOf(activity).getNextStartedActivity();
            }
            next[0] = i;
            return i != null;
        });
        return next[0];
    }

    private static void until(BooleanSupplier condition) {
        // Polls for up to 60 s, idling the main looper and sleeping 20 ms between tries; comparing
        // the difference with 0 stays correct even if nanoTime wraps.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !condition.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test with an assertion if time ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }
}
