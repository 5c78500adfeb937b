/*
 * Drives the Settings and About screens under Robolectric against a VendorServer started once for
 * the class. That server serves files from webRoot and keeps uploads under dataDir. Each test
 * begins with AccountTest.signedIn so App has a current user, and afterwards stops App's log
 * capture. Screens are opened from the intents that earlier screens started, and asynchronous
 * results are awaited with until, which idles the main looper for up to 60 s. clickRow finds a
 * Settings row by its title text after forcing the list to lay out.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.utils.LogcatHelper;
import com.galnorex.mesh.utils.MyDate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Settings and About (a debug build): help and privacy pages, About's version and store link,
 * wiping local data, developer mode, and the log upload to the vendor-server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest {

    /**
     * Shared by all tests and closed in stopServer. Its address goes into a system property under
     * ServerSettings.PROPERTY.
     */
    private static VendorServer server;
    /**
     * Root of the files the server serves. The version test writes app/firmware/AppVersion.txt
     * here.
     */
    private static File webRoot;
    /**
     * Where the server keeps what it receives. The upload test reads dataDir/uploads.
     */
    private static File dataDir;

    /** A debug build, and one replacement server for the class (NetworkApi keeps its first address). */
    @BeforeClass
    public static void debugBuildAndServer() throws Exception {
        // Set before any screen is built, so the screens see a debug build.
        System.setProperty("app.debugBuild", "true");
        webRoot = Files.createTempDirectory("web").toFile();
        dataDir = Files.createTempDirectory("data").toFile();
        server = VendorServer.start(webRoot, dataDir);
        // The key is ServerSettings.PROPERTY with "http" appended, and the value is the server's
        // own URL.
        System.setProperty(ServerSettings.PROPERTY + "http", server.httpUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before the server closes, so later classes do not pick up a dead address.
        System.clearProperty(ServerSettings.PROPERTY + "http");
        server.close();
    }

    @Before
    public void signedIn() {
        AccountTest.signedIn();
    }

    /** The process ends, and with it the log capture its App started. */
    @After
    public void processEnds() {
        LogcatHelper.getInstance(App.get()).stop();
    }

    /** J44: Settings' Help row opens the help page, About's privacy row the privacy page. */
    @Test
    public void helpAndPrivacyPages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // clickRow returns the intent that the Help row started, which then opens the help page.
        Intent help = clickRow(settings, R.string.help);
        PrivacyActivity helpPage = Robolectric.buildActivity(PrivacyActivity.class, help).setup().get();
        assertEquals(helpPage.getString(R.string.help), text(helpPage, R.id.mainTitleTv));
        assertEquals("https://vendor.example/help", loadedUrl(helpPage));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.privacyRoot).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        PrivacyActivity privacyPage = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertEquals(privacyPage.getString(R.string.privacy_tile), text(privacyPage, R.id.mainTitleTv));
        assertEquals("https://vendor.example/privacy", loadedUrl(privacyPage));
    }

    /** J45: About shows the version; a newer one on the server enables "update", which opens the store. */
    @Test
    public void aboutShowsTheVersionAndHandsANewerOneToTheStore() throws Exception {
        // mkdirs returns false for a directory that already exists. The assertion therefore holds
        // only while this test is the one writer of the folder on this server.
        File firmware = new File(webRoot, "app/firmware");
        assertTrue(firmware.mkdirs());
        Files.write(new File(firmware, "AppVersion.txt").toPath(),
                "{\"androidVersionName\":\"0.2.0\",\"androidVersionCode\":2}".getBytes(StandardCharsets.UTF_8));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent opened = clickRow(settings, R.string.about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
        assertEquals(about.getString(R.string.app_version) + " 0.1.0", text(about, R.id.versionTv));
        // The update button turns on only after the version file has been fetched, so it is polled
        // for.
        until(() -> about.findViewById(R.id.updateBtn).isEnabled());

        about.findViewById(R.id.updateBtn).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.galnorex.ble"), store.getData());
    }

    /** J45: wiping local data empties the database, forgets the user and opens Login anew. */
    @Test
    public void wipeLocalDataOpensLogin() {
        // Fresh database and repository, then the signed-in user is stored, so the wipe has a row
        // to remove.
        AppDatabase.reInit();
        UserRepository.reInit();
        UserRepository.getInstance().createOrUpdate(App.get().getCurrentUser()).blockingFirst();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.resetTv).performClick();
        // Idling shows the confirmation dialog that the reset row opens. The second idle runs the
        // wipe after OK is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, App.get().getCurrentUser());
        // A uid of -1 from getByName means no row is left for the address.
        assertEquals(-1, UserRepository.getInstance().getByName(AccountTest.EMAIL).blockingFirst().getUid());
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the Login intent means the screens that were open are
        // dropped.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** J47: more than five tap bursts on About's log row show developer mode, which opens its screen. */
    @Test
    public void tapBurstsOpenDeveloperMode() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View develop = about.findViewById(R.id.developRoot);
        // Each pass is a burst of two clicks. The row is asserted hidden before every burst, so it
        // can appear only after the sixth.
        for (int burst = 1; burst <= 6; burst++) {
            assertTrue(develop.getVisibility() != View.VISIBLE);
            about.findViewById(R.id.logUploadRoot).performClick();
            about.findViewById(R.id.logUploadRoot).performClick();
            // A real 450 ms passes between bursts before the looper runs what the clicks posted.
            Thread.sleep(450);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, develop.getVisibility());

        develop.performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(DevelopModeActivity.class.getName(), next.getComponent().getClassName());
        // Building the developer mode screen from the started intent checks that it sets up
        // without error.
        Robolectric.buildActivity(DevelopModeActivity.class, next).setup();
    }

    /** J46: Settings' "upload log" row sends today's log to the log server, which keeps it; an older day's log is deleted. */
    @Test
    public void uploadTodaysLog() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The log folder is picked by storage state: external storage when it is mounted,
        // otherwise the app's files folder.
        File logDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "Nortazo")
                : new File(settings.getFilesDir(), "Nortazo");
        assertTrue(logDir.isDirectory() || logDir.mkdirs());
        String log = "12:00 mesh ready\n12:01 light 3 on\n";
        // Today's log is named with MyDate.getFileName, and it is the file the upload must send.
        Files.write(new File(logDir, "NORTAZO_" + MyDate.getFileName() + ".txt").toPath(),
                log.getBytes(StandardCharsets.UTF_8));
        // A log dated in the past, which the upload is expected to delete rather than send.
        File older = new File(logDir, "NORTAZO_2020-01-01.txt");
        Files.write(older.toPath(), log.getBytes(StandardCharsets.UTF_8));

        clickRow(settings, R.string.one_key_upload_log);
        // Waits for a dialog whose nameTv has text, which is where the upload result appears.
        until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.findViewById(R.id.nameTv) != null
                    && ((TextView) dialog.findViewById(R.id.nameTv)).getText().length() > 0;
        });
        assertEquals(settings.getString(R.string.log_upload_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nameTv)).getText().toString());
        // The server stores the upload under a name ending in _NORTAZO_ plus today's date and
        // .txt, after some prefix. Exactly one such file must exist.
        File[] kept = new File(dataDir, "uploads").listFiles((dir, name) -> name.endsWith("_NORTAZO_" + MyDate.getFileName() + ".txt"));
        assertEquals(1, kept.length);
        assertEquals(log, new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));
        assertTrue(!older.exists());
    }

    /** Clicks the Settings row with this text; answers the screen it opened, if any. */
    private static Intent clickRow(SettingsActivity settings, int text) {
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // A measure and a layout of 1080 by 4000 px make the RecyclerView create child views for
        // its rows. Only rows laid out within that height can be found.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.titleTv);
            // contentEquals compares the String resource with the CharSequence in the title view.
            if (settings.getString(text).contentEquals(title.getText())) {
                rows.getChildAt(i).performClick();
                // Runs what the click posted before the started intent is read. The result is null
                // if nothing was started.
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        // Fails the test when no laid-out row has this title.
        throw new AssertionError("no row " + settings.getString(text));
    }

    private static String loadedUrl(PrivacyActivity page) {
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void until(BooleanSupplier shown) {
        // Polls for up to 60 s, measured with nanoTime. The difference test stays correct even if
        // nanoTime wraps. Each pass idles the main looper and then sleeps 20 ms. After a timeout
        // the final assertion fails the test.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !shown.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(shown.getAsBoolean());
    }
}
