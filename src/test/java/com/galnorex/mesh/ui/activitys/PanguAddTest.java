package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.ble.server.VendorServer;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.net.ServerSettings;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.gateway.PanguConfigActivity;
import com.galnorex.mesh.ui.activitys.gateway.SelectGatewayActivity;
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
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * J30: an Ethernet gateway found over the mesh is added, given the place's pass-phrase, handed the
 * home's devices over its LAN API (the replacement server on loopback), and named.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // TLS of the JDK, which takes the trust store below
public class PanguAddTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VendorServer lan;
    private File data;
    private MeshDevice pangu;
    /** The pass-phrase pages the gateway took, in order. */
    private final ByteArrayOutputStream pin = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        pangu = AddDeviceTest.meshWithANewDevice();
        CloudHomeFixture.device(0x0123, "Porch", "S350B"); // a device of the home, for the gateway to take
        data = folder.newFolder("data");
        lan = VendorServer.start(folder.newFolder("web"), data);
        System.setProperty(ServerSettings.PROPERTY + "https", lan.httpsUrl());
        // the phone trusts the replacement's certificate as it would the gateway's
        System.setProperty("javax.net.ssl.trustStore", lan.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", VendorServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the phone on the same LAN as the gateway (127.0.0.1)
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(wifi).setConnectionInfo(info);
        // the gateway: connected to Ethernet (EA 77 07), at 127.0.0.1 (EA 77 01); it keeps each page of
        // the pass-phrase (EA AA count index data) and confirms it (EB ...)
        pangu.dataAnswer = data -> {
            if (data[0] == (byte) 0xEA && data[1] == 0x77 && data[2] == 0x07) {
                return new byte[]{(byte) 0xEB, 0x77, 0x07, 1};
            }
            if (data[0] == (byte) 0xEA && data[1] == 0x77 && data[2] == 0x01) {
                return new byte[]{(byte) 0xEB, 0x77, 0x01, 127, 0, 0, 1};
            }
            if (data[0] != (byte) 0xEA || data[1] != (byte) 0xAA) {
                return null;
            }
            synchronized (pin) {
                pin.write(data, 4, data.length - 4);
            }
            byte[] confirm = data.clone();
            confirm[0] = (byte) 0xEB;
            return confirm;
        };
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSettings.PROPERTY + "https");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        lan.close();
        CloudHomeFixture.tearDown();
    }

    /** J30: guide steps, gateway added over the mesh, pass-phrase sent, devices handed over the LAN, named; kept locally and in the cloud. */
    @Test
    public void ethernetGatewayIsAddedGivenThePassPhraseAndNamed() throws Exception {
        SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier hosts = HttpsURLConnection.getDefaultHostnameVerifier();
        AddNewModelActivity add = Robolectric.buildActivity(AddNewModelActivity.class).setup().get();
        click(add, "Add gateway");
        SelectGatewayActivity select = started(add, SelectGatewayActivity.class);
        RecyclerView types = select.findViewById(R.id.recyclerView);
        types.measure(0, 0);
        types.layout(0, 0, 1000, 1000);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.addDeviceBt).performClick();
        PanguConfigActivity config = started(select, PanguConfigActivity.class);
        clickIn(config, R.id.include_pangu_step_1, R.string.next);
        clickIn(config, R.id.include_pangu_step_3, R.string.yes);
        clickIn(config, R.id.include_pangu_step_4_a, R.string.next);
        clickIn(config, R.id.include_pangu_step_5, R.string.next);
        clickIn(config, R.id.include_pangu_step_6, R.string.next);
        clickIn(config, R.id.include_pangu_step_7, R.string.yes);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(config.getString(R.string.dialog_title_pangu_configing), ((TextView) progress.findViewById(R.id.configTx)).getText().toString());
        assertEquals(config.getString(R.string.dialog_content_pangu_configing), ((TextView) progress.findViewById(R.id.content)).getText().toString());
        pangu.advertise(0x0202, "PGW");

        AddDeviceTest.await(() -> config.findViewById(R.id.include_pangu_step_9).isShown());
        clickIn(config, R.id.include_pangu_step_9, R.string.yes);
        AddDeviceTest.await(() -> nameField() != null);
        nameField().setText("Cellar gateway");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_config_success).performClick();
        AddDeviceTest.await(config::isFinishing);

        DeviceEntity stored = DeviceRepository.getInstance().getByHardwareIdSynchronized(pangu.assignedId);
        assertEquals("Cellar gateway", stored.getName());
        assertEquals("PGW", stored.getHardwareName());
        DeviceBean cloud = null;
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            if (Integer.parseInt(d.getNodeId(), 16) == stored.getDid()) {
                cloud = d;
            }
        }
        assertEquals("Cellar gateway", cloud.getName());
        String sent = new String(pin.toByteArray(), StandardCharsets.UTF_8).replace("\u0000", "");
        assertEquals(CloudHomeFixture.MESH_PASS, sent);
        String devices = new String(Files.readAllBytes(new File(data, "pangu/devices.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(devices, devices.contains("\"id\":\"" + 0x0123 + "\"") && devices.contains("Porch"));
        // the gateway's checks are its request's own; the phone's other HTTPS calls keep theirs
        assertSame(tls, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(hosts, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    private static EditText nameField() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.et_edit_gateway_name);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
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
        assertTrue(screen.findViewById(step).isShown());
        HomeActivityTest.findButton(screen.findViewById(step), screen.getString(word)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
