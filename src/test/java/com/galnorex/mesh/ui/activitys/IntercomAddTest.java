/*
 * Adds an intercom through the add screens with a PIN, against a provisioning server started for
 * each test, and checks where the resulting SIP account ends up: the local device row, shared
 * preferences, the cloud home and the talk log. setUp points the app's https setting and the JDK
 * trust store at that server through system properties; tearDown clears them, closes the server
 * and tears down the cloud fixture. The second test deletes the local row and runs the cloud sync
 * to see the SIP password come back. Both tests call addIntercom, which returns once the config
 * screen is finishing.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.thirdparty.IntercomConfigActivity;
import com.galnorex.mesh.ui.activitys.thirdparty.ThirdPartyDeviceSelectActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** J31: add an intercom from the add screen; the PIN is exchanged for a SIP account on the provisioning server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // TLS of the JDK, which takes the trust store below
public class IntercomAddTest {

    /**
     * The PIN typed in the dialog; both tests expect it back as the SIP user.
     */
    private static final String PIN = "482913";

    /**
     * Gives each test fresh web and data folders for the server, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VendorServer server;
    private Path talkLog;

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
        server = VendorServer.start(folder.newFolder("web"), folder.newFolder("data"));
        // The key is ServerSettings.PROPERTY followed by "https", and it holds the URL of this
        // test's server.
        System.setProperty(ServerSettings.PROPERTY + "https", server.httpsUrl());
        // the phone trusts the replacement's certificate as it would the provisioning server's
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", VendorServer.TRUST_STORE_PASSWORD);
        // The type and password must match the PKCS12 store the server hands out, or the TLS
        // handshake cannot load it.
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        talkLog = Files.createTempFile("talk", ".log");
        // The talk stub writes to this file; the first test reads it afterwards to find the setcfg
        // call.
        System.setProperty("talk.stub.log", talkLog.toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // System properties outlive the test, so every one set in setUp is cleared here before the
        // server closes.
        System.clearProperty(ServerSettings.PROPERTY + "https");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        server.close();
        CloudHomeFixture.tearDown();
    }

    /** J31: PIN, SIP account stored and handed to talk.setConfig, name; the intercom is kept locally and in the cloud. */
    @Test
    public void pinGivesSipAccountAndTheNamedIntercomIsSavedLocallyAndInTheCloud() throws Exception {
        IntercomConfigActivity config = addIntercom();

        DeviceEntity stored = intercom();
        assertNotNull(stored);
        assertEquals("Front door", stored.getName());
        // The stored parameters carry the PIN as the SIP user.
        assertEquals(PIN, stored.getIComParameterBean().user);
        assertEquals(PIN, PreferenceManager.getDefaultSharedPreferences(config).getString("sip.user", null));
        List<DeviceBean> cloud = CloudHomeFixture.home().getDeviceList();
        assertEquals(1, cloud.size());
        // The cloud node id is hexadecimal: a did of 26 is node "1a", so parsing in base 16 makes
        // it comparable with the local did.
        assertEquals(stored.getDid(), Integer.parseInt(cloud.get(0).getNodeId(), 16));
        assertEquals("Front door", cloud.get(0).getName());
        String sent = new String(Files.readAllBytes(talkLog), StandardCharsets.UTF_8);
        // The log must start with the setcfg path and a tab and must contain the PIN; the log text
        // is the failure message.
        assertTrue(sent, sent.startsWith("/talk/setcfg\t") && sent.contains(PIN));
    }

    /** The home's sync brings down an intercom the phone lacks (no concierge in its reply) with its SIP password. */
    @Test
    public void intercomSyncedFromTheCloudKeepsItsSipPassword() throws Exception {
        IntercomConfigActivity config = addIntercom();
        // The SIP password is read before the local row is deleted, so it can be compared after
        // the sync.
        String password = PreferenceManager.getDefaultSharedPreferences(config).getString("sip.password", null);
        // blockingFirst waits for the delete, so the sync starts with the intercom missing
        // locally.
        DeviceRepository.getInstance().delete(intercom()).blockingFirst();

        // the home screen's listener on the mesh, which the sync takes down first
        NortazoManager.mTuyaSigMeshDevice = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId());
        // Collects "synced" or the failure message; only the first entry is checked.
        List<String> done = new ArrayList<>();
        SyncTuyaAllEntryManager.getInstance().registerAllDoneListener(new OperationListener() {
            @Override public void onSuccess() { done.add("synced"); }
            @Override public void onFail(String code, String msg) { done.add(msg); }
        });
        SyncTuyaAllEntryManager.getInstance().startSyncFromNetworkList(CloudHomeFixture.home(), null);
        // Waits until either callback has fired.
        AddDeviceTest.await(() -> !done.isEmpty());
        // Comparing with "synced" makes a failed sync show its message in the assertion.
        assertEquals("synced", done.get(0));
        assertEquals(PIN, intercom().getIComParameterBean().user);
        assertEquals(password, intercom().getIComParameterBean().pwd);
    }

    /** The add screen's way to a new intercom: PIN, then the name "Front door"; the config screen once it closes. */
    private static IntercomConfigActivity addIntercom() throws Exception {
        AddNewModelActivity add = Robolectric.buildActivity(AddNewModelActivity.class).setup().get();
        ThirdPartyDeviceSelectActivity select = open(add, "Add third party device", ThirdPartyDeviceSelectActivity.class);
        IntercomConfigActivity config = open(select, "Add intercom", IntercomConfigActivity.class);
        // The four steps are pressed in order, each one asserted visible before its Next is
        // pressed.
        for (int step : new int[]{R.id.include_pangu_step_1, R.id.include_pangu_step_2,
                R.id.include_pangu_step_3, R.id.include_pangu_step_4}) {
            clickIn(config, step, R.string.next);
        }
        // After the last Next, the latest dialog is the PIN prompt.
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.nameEt)).setText(PIN);
        pin.findViewById(R.id.okTv).performClick();

        // Waits for a dialog other than the PIN prompt that has the rename field; the PIN is
        // exchanged with the server in between.
        AddDeviceTest.await(() -> ShadowDialog.getLatestDialog() != pin
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_gateway_name) != null);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_edit_gateway_name)).setText("Front door");
        rename.findViewById(R.id.tv_config_success).performClick();
        // The config screen finishing marks the end of the save.
        AddDeviceTest.await(config::isFinishing);
        return config;
    }

    private static DeviceEntity intercom() {
        // Takes the first emission of all devices and returns the first one with hardware name
        // INTERCOM, or null if there is none.
        for (DeviceEntity device : DeviceRepository.getInstance().getAllObservable().blockingFirst()) {
            if ("INTERCOM".equals(device.getHardwareName())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Unlike GatewayAddTest.started, no extra idle is needed here because click has already idled
     * the looper.
     */
    private static <T extends Activity> T open(Activity from, String button, Class<T> screen) {
        click(from, button);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void click(Activity screen, String button) {
        HomeActivityTest.findButton(screen.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button with this word on the step the screen shows now. */
    private static void clickIn(Activity screen, int step, int word) {
        // Several steps share the Next text, so the visibility check keeps the press on the step
        // that is meant.
        assertTrue(screen.findViewById(step).isShown());
        HomeActivityTest.findButton(screen.findViewById(step), screen.getString(word)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
