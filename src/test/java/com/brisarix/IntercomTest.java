/*
 * Exercises the intercom app end to end under Robolectric. Each test feeds door-panel events into
 * talk.event, then checks which activity or service the app started, what the screens show and
 * which requests went out. Outgoing requests are read from a temp log file whose path setUp passes
 * in the talk.stub.log system property, one line per request made of a path, a tab and its data.
 * Some results come later, so awaitStarted and the other polling loops idle the main looper and
 * sleep until the expected result appears or 60 seconds pass.
 */
package com.brisarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisarix.activity.AlarmLogoActivity;
import com.brisarix.activity.TalkActivity;
import com.brisarix.smarthome.config.SysQR2DReader;
import com.brisarix.smarthome.config.SystemConfigActivity;
import com.brisarix.smarthome.control.ControlCurtainActivity;
import com.brisarix.smarthome.security.SecurityAlarmActivity;
import com.brisarix.utils.AlarmService;
import com.brisarix.v700.Sound;
import com.galnorex.ble.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdavo.v700.talk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The intercom with the real App (it starts the module): events as a door panel sends them through
 * the native library (talk.event), requests read back from the stand-in libtalk's log.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

    /**
     * One alarm as the panel sends it, from sip:panel@door; the alarm test expects its listed row
     * to read 3-0507, Emerg, Gas and No.4.
     */
    private static final String ALARM = "<params><from>sip:panel@door</from><data><type>alarm</type>"
            + "<subtype>1</subtype><sensor>1</sensor><zone>3</zone>"
            + "<build>3</build><floor>5</floor><family>7</family></data></params>";

    private Path log;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        // A new file for each test, so read returns only that test's requests.
        log = Files.createTempFile("talk", ".log");
        System.setProperty("talk.stub.log", log.toString());
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted before any screen starts, covering the microphone for calls and the camera for
        // the scanner.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** J49: a door panel calls; the user sees who rings, answers, unlocks the door and hangs up. */
    @Test
    public void incomingCallIsAnsweredAndDoorUnlocked() throws Exception {
        // The start event opens the call screen; host2id then supplies 0101, the id the title is
        // expected to show.
        talk.event("/ui/talk/start", "<params><host>panel</host></params>".getBytes());
        talk.event("/ui/talk/host2id", "<params><id>0101</id></params>".getBytes());
        Intent ring = app.getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), ring.getComponent().getClassName());
        // Gives every media source a 400 ms duration and no preparation delay so the ring can play
        // under Robolectric; it must be set before the activity is built.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        TalkActivity screen = Robolectric.buildActivity(TalkActivity.class, ring).setup().get();
        assertTrue("the ring plays", Sound.INSTANCE.getMPlayer().isPlaying());

        Thread.sleep(1200); // the screen refreshes its title every second
        // Runs the title refresh that was posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0101", ((TextView) screen.findViewById(R.id.talk_status_tv)).getText().toString());
        View answer = screen.findViewById(R.id.talk_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        answer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering hides the answer button; from then on the same button hangs up.
        assertEquals(View.INVISIBLE, answer.getVisibility());
        screen.findViewById(R.id.talk_unlock).performClick();
        screen.findViewById(R.id.talk_answer).performClick(); // while talking it hangs up

        assertTrue(screen.isFinishing());
        String sent = read();
        // Expected request order is start, open, a DTMF send whose data must contain #, and stop
        // as the last line.
        assertTrue(sent, sent.startsWith("/talk/start\t2020210\n/talk/open\t2020210\n/talk/send/dtmf\t"));
        assertTrue(sent, sent.contains("<data>#</data>"));
        assertTrue(sent, sent.endsWith("/talk/stop\t2020210\n"));
    }

    /** The user mutes the microphone during a call and hangs up: the phone's microphone is live again. */
    @Test
    public void microphoneMutedInACallIsLiveAfterIt() throws Exception {
        talk.event("/ui/talk/start", "<params><host>panel</host></params>".getBytes());
        Intent ring = app.getNextStartedActivity();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ActivityController<TalkActivity> call = Robolectric.buildActivity(TalkActivity.class, ring).setup();
        TalkActivity screen = call.get();
        screen.findViewById(R.id.talk_answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.talk_microphone).performClick();
        // The mute goes through the system AudioManager, so the check after destroy shows the app
        // undid it once the call ended.
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        assertTrue(audio.isMicrophoneMute());
        screen.findViewById(R.id.talk_answer).performClick(); // while talking it hangs up
        // Runs the screen through pause, stop and destroy, as leaving it would.
        call.pause().stop().destroy();
        assertFalse(audio.isMicrophoneMute());
    }

    /** J50: an alarm from the panel is stored and listed on the alarm screen; the user releases it. */
    @Test
    public void alarmIsStoredListedAndReleased() throws Exception {
        talk.event("/ui/center/text", ALARM.getBytes());
        Intent shown = awaitStarted();
        assertEquals(AlarmLogoActivity.class.getName(), shown.getComponent().getClassName());
        AlarmLogoActivity screen = Robolectric.buildActivity(AlarmLogoActivity.class, shown).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv);
        // Deadline loop: subtracting before comparing with zero stays correct even if nanoTime
        // wraps. It waits until the list holds two rows, so position 1 exists.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && list.getAdapter().getItemCount() < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // RecyclerView creates row views only during layout, so it is measured and laid out before
        // findViewByPosition can return row 1.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("3-0507", text(row, R.id.txtAddress));
        assertEquals("Emerg", text(row, R.id.txtType));
        assertEquals("Gas", text(row, R.id.txtSensor));
        assertEquals("No.4", text(row, R.id.txtZone));

        // Releasing the listed alarm is expected to send one sendto request to the panel's address
        // with type release.
        screen.relieveSos(row);
        String sent = read();
        assertTrue(sent, sent.startsWith("/talk/sip/sendto\t"));
        assertTrue(sent, sent.contains("<to>sip:panel@door</to>") && sent.contains("<type>release</type>"));
    }

    /** J50 on a locked phone: the alarm is posted as the service's full-screen notification, on a channel the phone has. */
    @Test
    public void alarmOnALockedPhoneIsNotified() throws Exception {
        // With the keyguard locked, the test expects the alarm to start AlarmService rather than
        // an activity, so the loop below waits for a started service.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        talk.event("/ui/center/text", ALARM.getBytes());
        Intent started = null;
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && started == null; ) {
            Thread.sleep(20);
            started = app.getNextStartedService();
        }
        // Robolectric records started services without running them, so the service is built from
        // the captured intent and created here.
        AlarmService service = Robolectric.buildService(AlarmService.class, started).create().get();
        // Polls until the service has called startForeground with a notification.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && shadowOf(service).getLastForegroundNotification() == null; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // On Android 8 and later, a notification on a channel that does not exist is not shown, so
        // the channel it names must be registered.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(shown.getChannelId()));
        // The full-screen intent must open the alarm screen, which is what a locked phone shows.
        assertEquals(AlarmLogoActivity.class.getName(), shadowOf(shown.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }

    /** An alarm that comes in during a call waits, and shows once the panel ends the call. */
    @Test
    public void alarmDuringCallShowsAfterTheCall() throws Exception {
        talk.event("/ui/sip/ringing", "<params/>".getBytes());
        // Takes the call screen's start intent, so the check below sees only what the alarm
        // starts.
        app.getNextStartedActivity();
        talk.event("/ui/center/text", ALARM.getBytes());
        // Gives the alarm 300 ms to start anything; nothing may start while the call is on.
        Thread.sleep(300);
        assertNull(app.getNextStartedActivity());

        talk.event("/ui/talk/stop", "<params/>".getBytes());
        assertEquals(AlarmLogoActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** A sensor of an emergency zone trips: the alarm screen opens. */
    @Test
    public void emergencyZoneAlarmOpensAlarmScreen() throws Exception {
        // Configures zone 3 first and then reports input 3 as tripped; the test expects the
        // security alarm screen.
        talk.event("/ui/security/data", "<params><zone3><defence>1</defence><type>2</type></zone3></params>".getBytes());
        talk.event("/ui/mcu/io", "<params><io3>1</io3></params>".getBytes());
        assertEquals(SecurityAlarmActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** The settings' QR scan: a code that holds no configuration leaves the scanner open; a configuration code is saved and closes it. */
    @Test
    public void otherQrCodeKeepsTheScannerOpenAndConfigurationCodeIsSaved() throws Exception {
        SystemConfigActivity settings = Robolectric.buildActivity(SystemConfigActivity.class).setup().get();
        settings.findViewById(R.id.config_QR).performClick();
        // The config_QR click records the scanner's start intent, which is used to build the
        // scanner here.
        SysQR2DReader scanner = Robolectric.buildActivity(SysQR2DReader.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.system_config_qrcode_preview)).getHolder();
        // The surface callbacks are called directly with a 640 by 480 size, the size of the frames
        // fed below.
        scanner.surfaceCreated(holder);
        scanner.surfaceChanged(holder, PixelFormat.TRANSLUCENT, 640, 480);

        // A readable QR code with no configuration in it: the scanner must stay open and show no
        // toast.
        scanner.onPreviewFrame(frame("https://example.com/"), null);
        assertFalse(scanner.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A configuration code is saved and closes the scanner; the test expects "3" under
        // talk.building.
        scanner.onPreviewFrame(frame("192.168.1.10|3,1,5,7,100,192.168.1.20"), null);
        assertTrue(scanner.isFinishing());
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(scanner).getString("talk.building", null));
    }

    /** The panel reports an opening curtain; the user pauses it: pause is the one command the curtain gets. */
    @Test
    public void pausedCurtainIsNotMovedAgain() throws Exception {
        talk.event("/ui/smart/conf", "<params><index>1</index><zone>0</zone><type>0</type><curtain><max>1</max></curtain></params>".getBytes());
        talk.event("/ui/smart/data", "<params><zone>0</zone><curtain><s0>1</s0></curtain></params>".getBytes());
        ControlCurtainActivity screen = Robolectric.buildActivity(ControlCurtainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the log after setup, so only the requests caused by the pause click are read.
        Files.write(log, new byte[0]);

        screen.findViewById(R.id.curtain_pause).performClick();

        String[] sent = read().split("\n");
        // Exactly one request line, carrying the curtain command with onoff 2.
        assertEquals(String.join("\n", sent), 1, sent.length);
        assertTrue(sent[0], sent[0].contains("<cmd>curtain</cmd>") && sent[0].contains("<onoff>2</onoff>"));
    }

    /** A 640x480 preview frame (its luminance plane) showing a QR code of the text. */
    private static byte[] frame(String text) throws Exception {
        // A 400 by 400 module matrix; get(x, y) is true for dark modules.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // A 4:2:0 frame: 640 * 480 luminance bytes followed by 153600 chroma bytes left at zero;
        // only the luminance plane holds the code.
        byte[] yuv = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Centres the code at x 120 to 519 and y 40 to 439, since (640 - 400) / 2 = 120
                // and (480 - 400) / 2 = 40. Everything else is 255, a light border around it.
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
                yuv[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return yuv;
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent next = null;
        // Same overflow-safe 60 second deadline; returns null if nothing starts in time.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && next == null; ) {
            Thread.sleep(20);
            next = app.getNextStartedActivity();
        }
        return next;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String read() throws Exception {
        // The whole log written so far, decoded as UTF-8.
        return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    }
}
