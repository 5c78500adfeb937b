/*
 * Checks, through the real screens under Robolectric, that renaming a light when a gateway is
 * present reaches both its database row and its cloud node. setUp builds the fixture, adds one
 * light and copies the cloud home and its nodes into NortazoManager's static fields. The test then
 * drives the long press, settings page, name dialog and save, waiting for each step's view before
 * going on. tearDown empties those static fields before the fixture closes the database.
 */
package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.ble.R;
import com.galnorex.mesh.common.Consttype;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.view.EditTextDialog;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J33 rename with a gateway: the name typed on a light's settings page (Device tab, long press,
 * the pop's settings button) is saved in the database and given to the light's node in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRenameCloudTest {

    /**
     * The same value is the device id, the hardware id and the cloud node "8003".
     */
    private static final int DID = 0x8003;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CloudHomeFixture.setUp();
        DeviceEntity light = CloudHomeFixture.device(DID, "Porch", "S350B");
        // The row that device() stores has no hardware id; it is set and saved here because the
        // last check looks the light up by hardware id.
        light.setHardwareId(DID);
        DeviceRepository.getInstance().createOrUpdateSync(light);
        // the home and its nodes as Home keeps them after loading the home
        NortazoManager.homeBean = CloudHomeFixture.home();
        for (DeviceBean bean : NortazoManager.homeBean.getDeviceList()) {
            // Keys are upper-cased, so a node such as "00ab" would be stored as "00AB".
            NortazoManager.allDeviceByNodeID.put(bean.getNodeId().toUpperCase(), bean);
        }
    }

    @After
    public void tearDown() {
        NortazoManager.allDeviceByNodeID.clear();
        NortazoManager.homeBean = null;
        CloudHomeFixture.tearDown();
    }

    @Test
    public void renameReachesTheCloudNode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlMainActivity.class)
                .putExtra(Consttype.MAIN_CONTROL_INIT_INDEX, 1);
        // Extra index 1 opens the hub on the page whose grid the test waits on; the await gives
        // the one tile time to appear.
        ControlMainActivity activity = Robolectric.buildActivity(ControlMainActivity.class, intent).setup().get();
        ViewGroup grid = activity.findViewById(R.id.container);
        CloudHomeFixture.await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performLongClick();
        CloudHomeFixture.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // nameRoot exists only after the pop's saveTv has opened the settings page, hence the wait
        // that follows.
        pop.getContentView().findViewById(R.id.saveTv).performClick();
        CloudHomeFixture.await(() -> activity.findViewById(R.id.nameRoot) != null);

        activity.findViewById(R.id.nameRoot).performClick();
        // The rename dialog is taken as the latest shown dialog, and its text is set directly.
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.content.setText("Garden");
        dialog.okTv.performClick();
        CloudHomeFixture.await(() -> "Garden".contentEquals(((android.widget.TextView) activity.findViewById(R.id.deviceNameTv)).getText()));
        activity.findViewById(R.id.editPageSaveTv).performClick();

        // devId is fixed before the wait, and each poll refetches the home until that node's name
        // reads "Garden".
        String devId = CloudHomeFixture.devId(DID);
        CloudHomeFixture.await(() -> {
            for (DeviceBean bean : CloudHomeFixture.home().getDeviceList()) {
                if (devId.equals(bean.getDevId())) {
                    return "Garden".equals(bean.getName());
                }
            }
            return false;
        });
        CloudHomeFixture.await(() -> "Garden".equals(DeviceRepository.getInstance().getByHardwareIdSynchronized(DID).getName()));
    }
}
