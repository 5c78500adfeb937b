/*
 * Runs the mesh API end to end against MeshDevice on the shadow GATT. Each test calls a model or
 * association method, then waits with await for the response event that the library posts to
 * App.bus and that on() collects. Setup resets the database singletons, enables the adapter,
 * starts the library with a pass-phrase and connects the device before registering for events.
 * Teardown clears the offline flag, unregisters and disconnects. Waiting moves the main looper's
 * clock forward in steps while real threads, such as the device's notifications, keep running, so
 * timeouts arrive without waiting their full length.
 */
package com.calterex.internal.mesh_le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.model.listeners.LogLevel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent.ResponseEvent;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.edit.device.SetCommonDeviceBackLightStatusManager;
import com.galnorex.mesh.managers.interfaces.OperationBackLightStatusListener;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The mesh through the API the screens call (MeshLibraryManager, LightModel, DataModel,
 * Association) over a bridge on Robolectric's shadow GATT, with a light (MeshDevice) answering
 * behind it. Results are read where the screens read them: MeshResponseEvents on App.bus.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshBridgeTest {

    private static final String BRIDGE = "AA:BB:CC:00:00:01";

    /**
     * Events may be added while first() iterates; a copy-on-write list lets both proceed without a
     * ConcurrentModificationException.
     */
    private final List<MeshResponseEvent> events = new CopyOnWriteArrayList<>();
    private MeshLibraryManager manager;
    private MeshDevice device;

    @Subscribe
    public void on(MeshResponseEvent event) {
        events.add(event);
    }

    @Before
    public void connectBridge() {
        // the database of this test's app (statics outlive the app of an earlier test)
        AppDatabase.reInit();
        DeviceRepository.reInit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // as BleMeshManager starts the mesh, then the place's pass-phrase
        MeshLibraryManager.initInstance(App.get(), MeshLibraryManager.MeshChannel.BLUETOOTH, LogLevel.DEBUG);
        manager = MeshLibraryManager.getInstance();
        manager.setNetworkPassPhrase("home");
        device = MeshDevice.connect(manager, BRIDGE);
        // Fails here, once, if connecting did not leave the channel ready, rather than later in
        // each test's wait.
        assertTrue(manager.isChannelReady());
        // Registered last, so events posted during the connection do not land in events.
        App.bus.register(this);
    }

    @After
    public void disconnect() {
        // A static flag that backlightManagerHearsTheDeviceAnswerOnTheBus sets, reset so it does
        // not carry into later tests.
        GlobalBean.offLineMode = false;
        App.bus.unregister(this);
        manager.disconnectAllDevices();
        // Idled so that callbacks posted by the disconnect run before the next test's setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lightLevelReachesTheBridgeAsTheLibrarysPacket() {
        // Unacknowledged, so no reply is expected; the test only inspects the written bytes.
        LightModel.setLevel(5, 128, false);

        byte[] written = await(() -> shadowOf(device.gatt).getLatestWrittenBytes());
        Packet sent = MeshService.getInstance().decode(written, 0);
        assertNotNull(sent);
        MeshService lib = MeshService.getInstance();
        // The frame the library itself builds for device 5: length 10, opcode 0x8a from its own
        // source id, sub-opcode 0 at byte 8 and level 128 at byte 9.
        Packet expected = lib.createPacket(10, (byte) 0x8a, lib.getSourceId(), 5);
        expected.setPayloadByte((byte) 0, 8);
        expected.writeInt(128, 9, 1, true);
        byte[] payload = sent.copyPayload();
        Arrays.fill(payload, 0, 3, (byte) 0); // the header's sequence number
        assertArrayEquals(expected.copyPayload(), payload);
    }

    @Test
    public void associationCompletesWithTheDeviceIdGiven() throws Exception {
        // The hash of the device's own UUID, so MeshDevice.associate accepts the request; 0x8042
        // is the id the device is given.
        int request = Association.associateDevice(
                com.calterex.ixteno.MeshService.getDeviceHash31FromUuid(device.uuid), 0, false, 0x8042);

        MeshResponseEvent done = await(() -> first(ResponseEvent.DEVICE_ASSOCIATED, ResponseEvent.TIMEOUT));
        assertEquals(ResponseEvent.DEVICE_ASSOCIATED, done.what);
        assertEquals(0x8042, done.data.getInt("DeviceIdSrc"));
        assertEquals(request, done.data.getInt("INTERNALREQUESTID"));
        // The device recovers this id with the key it derived itself, so a match shows both sides
        // agreed on the key.
        assertEquals(0x8042, device.assignedId);
        // The network key the device unseals must equal the one the library stored under NETKEY.
        assertArrayEquals(CryptoUtils.getStoredKey("NETKEY"), device.networkKey());
    }

    @Test
    public void associationNobodyAnswersEndsInTheTimeoutTheAddScreenWaitsFor() {
        // A random UUID's hash matches no device, so the request is never accepted.
        int request = Association.associateDevice(
                com.calterex.ixteno.MeshService.getDeviceHash31FromUuid(java.util.UUID.randomUUID()), 0, false, 0x8043);

        // Steps of 200 ms move the library's timers ten times faster than the 20 ms real sleeps,
        // so the timeout arrives well within the one-minute bound.
        MeshResponseEvent done = await(() -> first(ResponseEvent.DEVICE_ASSOCIATED, ResponseEvent.TIMEOUT), 200);
        assertEquals(ResponseEvent.TIMEOUT, done.what);
        assertEquals(102, done.data.getInt("_EXPECTEDMESSAGE"));
        assertEquals(request, done.data.getInt("INTERNALREQUESTID"));
    }

    @Test
    public void aSecondAssociationWaitsForTheFirstAndEndsInItsOwnTimeout() {
        // Neither hash matches the device, so both requests end in timeouts; the filter below keys
        // on the second request's id to tell the two apart.
        Association.associateDevice(
                com.calterex.ixteno.MeshService.getDeviceHash31FromUuid(java.util.UUID.randomUUID()), 0, false, 0x8043);
        int second = Association.associateDevice(
                com.calterex.ixteno.MeshService.getDeviceHash31FromUuid(java.util.UUID.randomUUID()), 0, false, 0x8044);

        MeshResponseEvent done = await(() -> events.stream().filter(e -> e.what == ResponseEvent.TIMEOUT
                && e.data.getInt("INTERNALREQUESTID") == second).findFirst().orElse(null), 200);
        assertEquals(102, done.data.getInt("_EXPECTEDMESSAGE"));
    }

    @Test
    public void backlightManagerHearsTheDeviceAnswerOnTheBus() {
        App.get().setCurrentUser(new UserEntity());
        PlaceEntity place = new PlaceEntity();
        place.setPassphrase("home");
        App.get().setCurrentPlace(place);
        GlobalBean.offLineMode = true;
        DeviceEntity light = new DeviceEntity();
        light.setDid(7);
        // the light answers a backlight command (0x8f) with its backlight state (0x91)
        device.dataAnswer = data -> data[0] == (byte) 0x8f ? new byte[]{(byte) 0x91, data[1], data[2]} : null;
        final Object[] result = new Object[1];

        // The listener records either the on flag or the error code in result[0], so await stops
        // on success and on failure alike, and the assertion shows which one came.
        new SetCommonDeviceBackLightStatusManager().startSet(light, true, new OperationBackLightStatusListener() {
            @Override
            public void onSuccess(int backlightType, boolean on) {
                result[0] = on;
            }

            @Override
            public void onFail(String errorCodeScreen, String initialErrorCode) {
                result[0] = initialErrorCode;
            }
        });

        assertEquals(Boolean.TRUE, await(() -> result[0]));
        // The first frame the device decoded is the backlight command: destination 7 at bytes 5
        // and 6, and the four command bytes from byte 8.
        Packet command = device.packets.get(0);
        assertEquals(7, command.readInt(5, 2, true));
        assertArrayEquals(new byte[]{(byte) 0x8f, 2, 1, 1}, command.readBytes(8, 4, false));
        MeshResponseEvent answer = first(ResponseEvent.DATA_RECEIVE_BLOCK);
        assertEquals(7, answer.data.getInt("DeviceIdSrc"));
        // The answer must also reach the stored row found by did 7 with the pass-phrase "home".
        assertTrue(AppDatabase.getInstance().deviceDao().getById(7, 0, "home").isBackLightEnabled());
    }

    @Test
    public void dataAnswerLongerThanOneKeyStreamBlockReachesTheBus() {
        // The device sends this back as one block packet of 24 payload bytes (8 header bytes plus
        // these 16).
        byte[] reply = new byte[16];
        Arrays.fill(reply, (byte) 0x5a);
        device.dataAnswer = data -> reply;

        DataModel.sendData(9, new byte[]{1, 2, 3}, false);

        MeshResponseEvent answer = await(() -> first(ResponseEvent.DATA_RECEIVE_BLOCK));
        assertEquals(9, answer.data.getInt("DeviceIdSrc"));
        assertArrayEquals(reply, answer.data.getByteArray("DatagramOctets"));
    }

    @Test
    public void acknowledgedLevelIsAnsweredByTheLightStateOfThatRequest() {
        // MeshDevice answers an acknowledged 0x8a by returning the requested level byte in a light
        // state, so LIGHT_STATE should come before the timeout.
        int request = LightModel.setLevel(7, 200, true);

        MeshResponseEvent state = await(() -> first(ResponseEvent.LIGHT_STATE, ResponseEvent.TIMEOUT));
        assertEquals(ResponseEvent.LIGHT_STATE, state.what);
        assertEquals(7, state.data.getInt("DeviceIdSrc"));
        assertEquals(200, state.data.getInt("Level"));
        assertEquals(request, state.data.getInt("INTERNALREQUESTID"));
    }

    @Test
    public void longDataTravelsAsAStreamAndIsConfirmed() {
        // 37 bytes holding the values 0 to 36, so both the order and every offset are checked, not
        // just the length.
        byte[] data = new byte[37];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        int request = DataModel.sendData(9, data, true);

        MeshResponseEvent sent = await(() -> first(ResponseEvent.DATA_SENT, ResponseEvent.TIMEOUT));
        assertEquals(ResponseEvent.DATA_SENT, sent.what);
        assertEquals(request, sent.data.getInt("INTERNALREQUESTID"));
        assertArrayEquals(data, sent.data.getByteArray("DatagramOctets"));
        // This is the device's own reassembly of the stream parts it received.
        assertArrayEquals(data, device.stream.toByteArray());
    }

    /**
     * Returns the earliest collected event of any of the given kinds, or null, which await reads
     * as not yet.
     */
    private MeshResponseEvent first(ResponseEvent... what) {
        for (MeshResponseEvent event : events) {
            if (Arrays.asList(what).contains(event.what)) {
                return event;
            }
        }
        return null;
    }

    private static <T> T await(Supplier<T> value) {
        return await(value, 20);
    }

    /**
     * Runs the main looper, with the library's threads at work, until the value shows: each 20 ms
     * the clock of the library's timers moves on by stepMs (a minute of waiting at most).
     */
    private static <T> T await(Supplier<T> value, long stepMs) {
        // Compared as a difference, so the bound holds even if nanoTime wraps.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            // Runs whatever falls due as the looper clock advances by stepMs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            T got = value.get();
            if (got != null) {
                return got;
            }
            try {
                // The real sleep gives the device's notification threads time to deliver before
                // the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached after one minute of real time with the value still null.
        throw new AssertionError("nothing came");
    }
}
