package com.calterex.csrmeshdemo2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.LightDevice;
import com.calterex.csrmeshdemo2.data.model.listeners.LogLevel;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.internal.mesh_le.MeshBridgeStandIn;
import com.calterex.internal.mesh_le.MeshLight;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** A light's control screen sends the brightness the user sets through the bridge to the light. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    private static final String BRIDGE = "00:11:22:33:44:D2";

    @After
    public void disconnectBridge() {
        MeshLibraryManager.getInstance().disconnectAllDevices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brightnessSliderSendsTheLevelThroughTheBridge() {
        App app = (App) RuntimeEnvironment.getApplication();
        DBManager db = App.getAppComponent().getDBManager();
        Place place = new Place();
        place.setName("Home");
        place.setPassphrase("pass");
        place.setSettingsID(db.getFirstSetting().getId());
        place = db.createOrUpdatePlace(place);
        Utils.setLatestPlaceIdUsed(app, place.getId());
        LightDevice lamp = new LightDevice();
        lamp.setName("Lamp");
        lamp.setDeviceID(0x8000);
        lamp.setPlaceID(place.getId());
        Device stored = db.createOrUpdateDevice(lamp);

        // The mesh on a bridge of Robolectric's Bluetooth (the bridge stand-in offers the mesh service).
        MeshLibraryManager.initInstance(app, MeshLibraryManager.MeshChannel.BLUETOOTH, LogLevel.DEBUG);
        MeshLibraryManager.getInstance().setNetworkPassPhrase(place.getPassphrase());
        MeshBridgeStandIn.connect(BRIDGE);
        ShadowBluetoothGatt bridge = shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BRIDGE))
                .getBluetoothGatts().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        DeviceControlActivity activity = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra(DeviceControlActivity.EXTRA_DEVICE, stored.getDatabaseId()))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView(); // drawn once, as the user sees it
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ((SeekBar) activity.findViewById(R.id.seekBrightness)).setProgress(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        byte[] packet = MeshLight.open(bridge.getLatestWrittenBytes());
        assertNotNull(packet);
        assertEquals(0x8000, (packet[5] & 0xff) | (packet[6] & 0xff) << 8);
        assertEquals((byte) 0x8a, packet[7]);
        assertEquals(0x02, packet[8]); // light model: set colour and level, no answer
        int red = packet[10] & 0xff, green = packet[11] & 0xff, blue = packet[12] & 0xff;
        assertEquals(127, Math.max(red, Math.max(green, blue)), 1); // half brightness
    }
}
