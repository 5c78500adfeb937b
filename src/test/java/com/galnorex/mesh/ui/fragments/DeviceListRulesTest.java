package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DeviceListRulesTest extends MeshGridFixture {

    /**
     * J19–J25: the Device tab puts lights, curtains and thermostats on the Lights page and sockets,
     * sensors and remotes on the Appliances page; there a power point or dry contact shows its stored
     * power (not its outlets), a PIR or remote (whose off state cannot be seen) always shows on.
     */
    @Test
    public void devicesGoToLightsOrAppliances() {
        device("Hall", "D300IB", 0x8021);
        device("Blind", "C300IB", 0x8022);
        device("Lounge", "TSTATB", 0x8023);
        DeviceEntity socket = entity("Kettle", "P2400B-H", 0x8024);
        socket.setPowerpointRightPowerOnOff(true);
        DeviceRepository.getInstance().insert(socket);
        device("Motion", "RB04", 0x8025);
        device("Remote", "RB02", 0x8026);
        device("Contact", "S10IBH", 0x8027);
        ControlMainActivity activity = openDeviceTab();
        ViewGroup lights = activity.findViewById(R.id.container);
        waitUntil(() -> lights.getChildCount() == 3);
        assertEquals("Hall Blind Lounge | false false false", tiles(lights));

        ViewGroup appliances = activity.findViewById(R.id.containerRight);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            activity.findViewById(R.id.topRightTv).performClick();
            return appliances.getChildCount() == 4;
        });
        assertEquals("Kettle Motion Remote Contact | false true true false", tiles(appliances));
    }

    private static String tiles(ViewGroup grid) {
        List<String> names = new ArrayList<>();
        List<String> states = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            LargeListItemUiBean tile = (LargeListItemUiBean) grid.getChildAt(i).getTag();
            names.add(tile.name);
            states.add(String.valueOf(tile.isOn));
        }
        return String.join(" ", names) + " | " + String.join(" ", states);
    }
}
