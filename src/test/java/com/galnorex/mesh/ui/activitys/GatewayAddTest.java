/*
 * Walks the add-gateway screens under Robolectric, from the add screen to the Wi-Fi page, and
 * checks that the gateway is activated in the cloud home, gets a mesh id and is stored under the
 * name typed in the success dialog. resetGatewayInReach must run first. It builds the mesh with a
 * new device and registers a waiting Wi-Fi gateway whose Bluetooth MAC comes from that device's
 * UUID, so the cloud side and the mesh side describe one gateway. enterWifi and
 * resetGatewayInReach are package-visible, and GatewayAddFailureTest reuses them with a different
 * password.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.ui.activitys.gateway.GatewayConfigActivity;
import com.galnorex.mesh.ui.activitys.gateway.SelectGatewayActivity;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J29: a Wi-Fi gateway is activated on the Wi-Fi given, joined to the mesh over Bluetooth and kept. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAddTest {

    static final String WIFI = "attic-wifi";
    static final String WIFI_PASSWORD = "attic-pass-7";
    /**
     * The product id the waiting gateway reports; the success test looks for it among the cloud
     * home's devices.
     */
    static final String WIFI_GATEWAY_PRODUCT = "3sqq8siv";

    private MeshDevice gateway;

    @Before
    public void setUp() throws Exception {
        gateway = resetGatewayInReach();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** A home's mesh in reach over Bluetooth, and a reset gateway waiting for the Wi-Fi and advertising its Bluetooth side. */
    static MeshDevice resetGatewayInReach() throws Exception {
        MeshDevice gateway = AddDeviceTest.meshWithANewDevice();
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The MAC is stripped of colons and upper-cased, so aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF
        // before it is handed to the waiting gateway.
        String bleMac = LUtils.getMacByUuid(gateway.uuid.toString()).replace(":", "").toUpperCase();
        // Registers WIFI and WIFI_PASSWORD with the waiting gateway; the failure test runs this
        // same setup and then types a different password.
        TuyaCloudTestAccess.wifiGatewayWaiting(WIFI, WIFI_PASSWORD, WIFI_GATEWAY_PRODUCT, bleMac);
        return gateway;
    }

    /** J29: Wi-Fi name and password given, the gateway joins cloud and mesh, is named in the success dialog and kept. */
    @Test
    public void gatewayIsActivatedJoinedToTheMeshNamedAndKept() throws Exception {
        enterWifi(gateway, WIFI_PASSWORD);

        // The success dialog is recognised by its name field; nameField returns null until a shown
        // dialog has one.
        AddDeviceTest.await(() -> nameField() != null);
        Dialog success = ShadowDialog.getLatestDialog();
        nameField().setText("Attic gateway");
        success.findViewById(R.id.tv_config_success).performClick();
        // Both conditions are awaited because the stored name only appears some time after the
        // click returns, not at once.
        AddDeviceTest.await(() -> !success.isShowing() && "Attic gateway".equals(AddDeviceTest.stored().getName()));
        assertTrue(NortazoManager.isHaveGateway);
        assertTrue(gateway.assignedId > 0);
        DeviceEntity stored = AddDeviceTest.stored();
        // The stored did is the fixed gateway default, not the id the mesh assigned.
        assertEquals(GlobalBean.GATEWAY_BLE_DEFAULT_DID, stored.getDid());
        assertEquals("CCGW", stored.getHardwareName());
        List<String> products = new ArrayList<>();
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            products.add(d.getProductId());
        }
        // Exactly two cloud devices are expected, one of them the gateway product; the list is the
        // failure message, so a failure shows what was there.
        assertTrue(products.toString(), products.contains(WIFI_GATEWAY_PRODUCT) && products.size() == 2);
        List<String> names = new ArrayList<>();
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            names.add(d.getName());
        }
        assertTrue(names.toString(), names.contains("Attic gateway"));
    }

    /** From the add screen to the gateway's Wi-Fi page: gateway type, reset steps, Wi-Fi name and password, Next. */
    static GatewayConfigActivity enterWifi(MeshDevice gateway, String password) throws Exception {
        AddNewModelActivity add = Robolectric.buildActivity(AddNewModelActivity.class).setup().get();
        click(add, "Add gateway");
        SelectGatewayActivity select = started(add, SelectGatewayActivity.class);
        RecyclerView types = select.findViewById(R.id.recyclerView);
        // A RecyclerView creates no item views until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition(0) returns null.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 1000);
        // Position 0 picks the first gateway type in the list.
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        select.findViewById(R.id.addDeviceBt).performClick();
        GatewayConfigActivity config = started(select, GatewayConfigActivity.class);
        // Each press first asserts that its panel is visible; the order and the No/Yes answers
        // follow the panels the screen shows in turn until the Wi-Fi input appears.
        clickIn(config, R.id.include_gateway_step_1, R.string.next);
        clickIn(config, R.id.include_gateway_step_2_a, R.string.next);
        clickIn(config, R.id.include_gateway_step_2, R.string.no);
        clickIn(config, R.id.include_ez_reset_help, R.string.yes);
        ((EditText) config.findViewById(R.id.et_wifi_name)).setText(WIFI);
        ((EditText) config.findViewById(R.id.et_wifi_password)).setText(password);
        clickIn(config, R.id.include_gateway_input_wifi, R.string.next);
        // An always-true condition only lets the work queued by Next run before the gateway starts
        // advertising its Bluetooth side.
        AddDeviceTest.await(() -> true);
        // The hardware name given here is the CCGW that the success test later finds on the stored
        // device.
        gateway.advertise(0x0101, "CCGW");
        return config;
    }

    private static EditText nameField() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is hidden, or when it has no such field,
        // because findViewById returns null for an absent id.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.et_edit_gateway_name);
    }

    /**
     * Idles the looper so the pending startActivity is recorded, checks the target class, then
     * builds the activity from that same intent so that its extras reach it; if no screen was
     * started, next is null and the test fails here.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void click(Activity screen, String button) {
        // findButton returns null when no button shows that text, so a missing button fails here
        // with a NullPointerException.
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
