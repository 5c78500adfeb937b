/*
 * Stores a place with its setting, two devices, an area and an event through the DBManager the app
 * component hands out. It then reads each back by id and through the list queries, checking that
 * device subclasses, byte arrays, group lists and long codes survive the round trip. setUp runs
 * before each test and leaves one saved place, whose id the tests pass on as the owner of every
 * row they add. The exported JSON is parsed back to check that it carries the same devices in the
 * same order.
 */
package com.calterex.csrmeshdemo2.data.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.Setting;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.LightDevice;
import com.calterex.csrmeshdemo2.data.model.devices.TemperatureDevice;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.galnorex.mesh.managers.mesh.BleMeshManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mesh library's tables, through the DBManager the app's component hands out. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private App app;
    private DBManager db;
    private Place place;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        db = App.getAppComponent().getDBManager();
        // The setting is saved first so that the place can point at its id.
        Setting setting = db.getFirstSetting();
        setting.setCloudTenantId("tenant-1");
        db.createOrUpdateSetting(setting);
        place = new Place();
        place.setName("Home");
        place.setPassphrase("pass");
        place.setNetworkKey(new byte[]{1, 2, 3});
        place.setSettingsID(setting.getId());
        place.setCloudSiteID("site-1");
        // The returned place carries the id the database gave it, and every later row uses that id
        // as its owner.
        place = db.createOrUpdatePlace(place);
        Utils.setLatestPlaceIdUsed(app, place.getId());
    }

    @Test
    public void placeWithDevicesAndSettingsIsReadBack() {
        LightDevice lamp = new LightDevice();
        lamp.setName("Lamp");
        lamp.setDeviceID(0x8001);
        // Two group slots, the first holding 3, which is the hall's area id and the only link the
        // test sets between lamp and hall; the count below matches the array length.
        lamp.setGroups(new int[]{3, 0});
        lamp.setNumGroups(2);
        lamp.setDmKey(new byte[]{9, 8});
        lamp.setFavourite(true);
        // The value is above the int range, so reading it back checks that all 64 bits are kept.
        lamp.setAuthCode(123456789012L);
        lamp.setPlaceID(place.getId());
        db.createOrUpdateDevice(lamp);
        TemperatureDevice heater = new TemperatureDevice();
        heater.setName("Heater");
        heater.setDeviceID(0x8002);
        heater.setDmKey(new byte[]{7});
        heater.setPlaceID(place.getId());
        db.createOrUpdateDevice(heater);
        Area hall = new Area();
        hall.setName("Hall");
        hall.setAreaID(3);
        hall.setPlaceID(place.getId());
        hall = db.createOrUpdateArea(hall);

        Place read = db.getPlace(place.getId());
        assertEquals("Home", read.getName());
        assertArrayEquals(new byte[]{1, 2, 3}, read.getNetworkKey());
        assertEquals("tenant-1", db.getSetting(read.getSettingsID()).getCloudTenantId());

        List<Device> devices = db.getAllDevicesList();
        // Heater comes first although the lamp was saved first, so this list is not in insertion
        // order, and the indexes used below depend on this order.
        assertEquals(Arrays.asList("Heater", "Lamp"), names(devices));
        assertTrue(devices.get(0) instanceof TemperatureDevice);
        Device readLamp = devices.get(1);
        assertTrue(readLamp instanceof LightDevice);
        // The 0 slot comes back as well, so group slots are read back exactly as stored.
        assertEquals(Arrays.asList(3, 0), readLamp.getGroupsList());
        assertArrayEquals(new byte[]{9, 8}, readLamp.getDmKey());
        assertEquals(123456789012L, readLamp.getAuthCode());
        assertEquals(Arrays.asList("Lamp"), names(db.getAllFavDevicesList()));
        // The hall is looked up by its row id while the lamp holds its area id 3, and the heater,
        // with no groups, is left out.
        assertEquals(Arrays.asList("Lamp"), names(db.getDevicesInArea(hall.getId())));

        BleMeshManager.getInstance(); // the mesh channel the screens start; the export names its mesh
        String json = db.getDataBaseAsJson();
        // The export is parsed back for the same place id and must give the same names in the same
        // order as the database list.
        assertEquals(Arrays.asList("Heater", "Lamp"), names(db.getListDevicesByJson(json, place.getId())));
    }

    @Test
    public void eventKeepsItsDeviceEvents() {
        Event event = new Event();
        event.setType(2);
        event.setName("Night");
        event.setDevicesList(Arrays.asList(0x8001));
        event.setPlaceId(place.getId());
        // The test relies on setDevicesList having made one device event for 0x8001, which is
        // filled in here before the event is saved.
        DeviceEvent deviceEvent = event.getDeviceEvents().get(0);
        deviceEvent.setDeviceEventId(1);
        deviceEvent.setTime(1000);
        // 86400000 ms is one day.
        deviceEvent.setRepeatMls(86400000L);
        event = db.createOrUpdateEvent(event);

        Event read = db.getEvent(event.getId());
        assertEquals(Arrays.asList(0x8001), read.getDevicesList());
        assertEquals(1, read.getDeviceEvents().size());
        assertEquals(86400000L, read.getDeviceEvents().get(0).getRepeatMls());
        // With device event id 1 already stored for 0x8001, asking for two new ids gives the next
        // two, 2 and 3.
        assertEquals(Arrays.asList(2, 3), db.getNewIdsForDeviceEvent(0x8001, 2));
        assertTrue(db.removeEvent(event.getId()));
        // setUp saves no event, so after this removal none is left.
        assertEquals(0, db.getAllEvents().size());
    }

    /**
     * Keeps the devices' order, so the assertions compare order as well as names.
     */
    private static List<String> names(List<Device> devices) {
        List<String> names = new ArrayList<>();
        for (Device device : devices) {
            names.add(device.getName());
        }
        return names;
    }
}
