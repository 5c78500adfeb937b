package com.galnorex.mesh.ui.fragments.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galnorex.mesh.ui.fragments.device.DeviceEditTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.activitys.HomeActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J35 energy usage per period: a socket's settings page (Device tab, long press, the pop's
 * settings button), its energy usage row, then the period tabs. The socket is the mesh device
 * stand-in behind an off-line mesh, or a node of the cloud stand-in's home behind a gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEnergyTest {

    private static final String MESH = "4321";
    private static final int DEVICE_ID = 0x8002;

    private MeshDevice device;
    /** The data blocks the socket was sent, in order. */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private ControlMainActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        GlobalBean.offLineMode = false;
        if (device != null) {
            MeshLibraryManager.getInstance().disconnectAllDevices();
        } else {
            NortazoManager.allDeviceByNodeID.clear();
            NortazoManager.homeBean = null;
            CloudHomeFixture.tearDown();
        }
    }

    /**
     * J35: each period tab asks the socket for its own range (type + channel, head, tail) and its
     * chart draws one point a slot, the answered values at heights in proportion; the page shows
     * the socket's clock.
     */
    @Test
    public void eachPeriodIsAskedForAndDrawn() {
        meshSocket();
        device.dataAnswer = data -> {
            received.add(data);
            if (data.length == 3 && data[0] == (byte) 0x81) { // the clock
                return new byte[]{(byte) 0xA1, 0x06, 26, 12, 16, 8, 30, 5};
            }
            if (data.length == 10 && data[0] == (byte) 0xEA && data[1] == 0x43) { // slots 0..2: 1, 2, 3 units
                return data[2] == 0x51 ? new byte[]{(byte) 0xEB, 0x43, data[2], 0, 5, 10, 15, 0, 0, 0}
                        : new byte[]{(byte) 0xEB, 0x43, data[2], 0, 0, 20, 0, 40, 0, 60};
            }
            return null;
        };
        DeviceEnergyUsageFragment usage = openUsage();
        waitUntil(() -> ((TextView) usage.requireView().findViewById(R.id.deviceTimeTv)).getText().toString()
                .endsWith("2026-12-16 8:30:5"));
        // tab, the request's type + channel 1, head, tail, points drawn
        int[][] periods = {
                {R.id.oneWeekTv, 0x41, 0, 6, 7},
                {R.id.twoMonthTv, 0x31, 0, 7, 8},
                {R.id.oneYearTv, 0x21, 0, 11, 13},
                {R.id.twoYearTv, 0x21, 0, 23, 8},
                {R.id.oneDayTv, 0x51, 0, 23, 25},
        };
        for (int[] p : periods) {
            usage.requireView().findViewById(p[0]).performClick();
            byte[] request = {(byte) 0xEA, 0x43, (byte) p[1], (byte) 0xFF, (byte) p[2], (byte) p[3], 0, 0, 0, 0};
            waitUntil(() -> received.stream().anyMatch(d -> Arrays.equals(d, request)));
            waitUntil(() -> drawnHeights(usage).length == p[4] && drawnHeights(usage)[2] > 0);
            float[] h = drawnHeights(usage);
            assertEquals(2 * h[0], h[1], 1e-3);
            assertEquals(3 * h[0], h[2], 1e-3);
            assertEquals(0, h[3], 0);
        }
    }

    /**
     * J35 through the gateway: a period's request goes to the socket's cloud node as data point
     * 105, and the socket's answer, reported back through the cloud, is drawn.
     */
    @Test
    public void periodAskedThroughTheGatewayAndDrawn() throws Exception {
        CloudHomeFixture.setUp();
        DeviceEntity socket = CloudHomeFixture.device(DEVICE_ID, "Porch", "SR2400");
        socket.setHardwareId(DEVICE_ID);
        DeviceRepository.getInstance().createOrUpdateSync(socket);
        CloudHomeFixture.device(GlobalBean.GATEWAY_BLE_DEFAULT_DID, "Gateway", "CCGW");
        // the home, its nodes and its gateway as Home keeps them after loading the home
        NortazoManager.homeBean = CloudHomeFixture.home();
        String devId = null;
        for (DeviceBean bean : NortazoManager.homeBean.getDeviceList()) {
            NortazoManager.allDeviceByNodeID.put(bean.getNodeId().toUpperCase(), bean);
            if ("CCGW".equals(bean.getProductId())) {
                NortazoManager.gatewayBean = bean;
            } else {
                devId = bean.getDevId();
            }
        }
        NortazoManager.gatewayBean.setIsOnline(true);
        NortazoManager.isOnline = true;
        HomeActivity.Companion.registerSubDeviceListener();

        DeviceEnergyUsageFragment usage = openUsage();
        usage.requireView().findViewById(R.id.oneWeekTv).performClick();
        waitUntil(() -> "410006".equals(cloudDps(DEVICE_ID, "105")));
        // the socket's answer (slots 0..2: 1, 2, 3 units) as the gateway reports it
        TuyaHomeSdk.newDeviceInstance(devId).publishDps("{\"105\":\"eb434100000a0014001e\"}", null);
        waitUntil(() -> drawnHeights(usage).length == 7 && drawnHeights(usage)[2] > 0);
        float[] h = drawnHeights(usage);
        assertEquals(2 * h[0], h[1], 1e-3);
        assertEquals(3 * h[0], h[2], 1e-3);
    }

    /** J35 clear: a clear the socket refuses is told and keeps the chart; one it accepts empties it. */
    @Test
    public void clearRefusedOrDone() {
        meshSocket();
        byte[] clearAnswer = {(byte) 0xEB, 0x46, 0};
        device.dataAnswer = data -> {
            received.add(data);
            if (data.length == 10 && data[0] == (byte) 0xEA && data[1] == 0x43) {
                return new byte[]{(byte) 0xEB, 0x43, data[2], 0, 0, 20, 0, 40, 0, 60};
            }
            return data.length == 10 && data[0] == (byte) 0xEA && data[1] == 0x46 ? clearAnswer.clone() : null;
        };
        DeviceEnergyUsageFragment usage = openUsage();
        usage.requireView().findViewById(R.id.oneWeekTv).performClick();
        waitUntil(() -> drawnHeights(usage).length == 7 && drawnHeights(usage)[2] > 0);

        usage.requireView().findViewById(R.id.clearTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        waitUntil(() -> activity.getString(R.string.clear_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(drawnHeights(usage)[2] > 0);
        assertTrue(received.stream().anyMatch(d -> Arrays.equals(d, new byte[]{(byte) 0xEA, 0x46, 1, 0, 0, 0, 0, 0, 0, 0})));

        clearAnswer[2] = 1;
        usage.requireView().findViewById(R.id.clearTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        waitUntil(() -> drawnHeights(usage)[2] == 0);
    }

    /** A socket in the database behind an off-line mesh whose bridge is the device stand-in. */
    private void meshSocket() {
        device = DeviceEditTest.offLineMesh();
        UserEntity user = App.get().getCurrentUser();
        DeviceEntity entity = new DeviceEntity();
        entity.setUid(user.getUid());
        entity.setMeshPwd(MESH);
        entity.setName("Porch");
        entity.setHardwareName("SR2400");
        entity.setHardwareId(DEVICE_ID);
        entity.setDid(DEVICE_ID);
        entity.dbId = (int) DeviceRepository.getInstance().insert(entity);
    }

    /** The Device tab, the socket's tile long pressed, the pop's settings button, the energy usage row. */
    private DeviceEnergyUsageFragment openUsage() {
        activity = DeviceEditTest.settingsPage(false, true);
        activity.findViewById(R.id.switchSocketEnergyUsageRoot).performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), DeviceEnergyUsageFragment.class) != null);
        return find(activity.getSupportFragmentManager(), DeviceEnergyUsageFragment.class);
    }

    /** The chart's points as it draws them now: each one's height above the lowest. */
    private static float[] drawnHeights(DeviceEnergyUsageFragment usage) {
        View line = usage.requireView().findViewById(R.id.line);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, line.getWidth()), Math.max(1, line.getHeight()),
                Bitmap.Config.ARGB_8888));
        line.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        float[] y = new float[drawn.getCirclePaintHistoryCount()];
        float lowest = 0;
        for (int i = 0; i < y.length; i++) {
            y[i] = drawn.getDrawnCircle(i).centerY;
            lowest = Math.max(lowest, y[i]);
        }
        for (int i = 0; i < y.length; i++) {
            y[i] = lowest - y[i];
        }
        return y;
    }

    /** A data point of the cloud node with this device id, as the cloud holds it. */
    private static Object cloudDps(int did, String dp) throws Exception {
        for (DeviceBean bean : CloudHomeFixture.home().getDeviceList()) {
            if (Integer.parseInt(bean.getNodeId(), 16) == did) {
                return bean.getDps().get(dp);
            }
        }
        return null;
    }

    private static void waitUntil(Callable condition) {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        try {
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A condition that may throw (the cloud's answers are read through callbacks). */
    private interface Callable {
        boolean call() throws Exception;
    }
}
