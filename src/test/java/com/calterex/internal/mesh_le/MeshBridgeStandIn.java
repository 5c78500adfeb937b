/*
 * Sits between Robolectric's shadow GATT and the app's own callback for one bridge. connect
 * installs it as the gatt callback, and it forwards the connection, discovery, descriptor and
 * write callbacks to the app. Writes are stitched into frames: a write on the first control point
 * starts a new frame, and a write on the second completes and stores it. Stored frames are decoded
 * later with the library's MeshService to list power states. Once answerGroupSettings is called,
 * each completed group-setting frame also gets a reply, notified back on a new thread. The frame
 * list and the partial buffer are only touched under the instance's lock.
 */
package com.calterex.internal.mesh_le;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.calterex.csrmeshdemo2.api.MeshLibraryManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * TEST-ONLY stand-in for a mesh bridge device on Robolectric's Bluetooth shadows: it offers the mesh
 * service with its two control points, lets the app connect to it as its bearer, and keeps every
 * frame the app writes, read back with the library's own network key. It answers nothing, unless
 * asked to answer group settings (answerGroupSettings) as the lights behind it do.
 */
public final class MeshBridgeStandIn extends BluetoothGattCallback {

    /**
     * UUID.fromString ignores case, so these equal the lower-case UUIDs that MeshDevice declares.
     */
    private static final UUID MESH_SERVICE = UUID.fromString("0000FEF1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTROL_POINT_1 = UUID.fromString("C4EDC000-9DAF-11E3-8003-00025B000B00");
    private static final UUID CONTROL_POINT_2 = UUID.fromString("C4EDC000-9DAF-11E3-8004-00025B000B00");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both are compared with payload byte 7 of decoded MCP packets; byte 8 holds the sub-opcode
     * that selects the command kind.
     */
    private static final byte POWER_OPCODE = (byte) 0x89;
    private static final byte GROUP_OPCODE = (byte) 0x82;

    private final BluetoothGattCallback app;
    /**
     * Holds the first part of a frame between the write on CONTROL_POINT_1 and the completing
     * write on CONTROL_POINT_2. It is reset at each start and after each completion, so a short
     * frame written only to CONTROL_POINT_2 becomes a frame on its own.
     */
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    /**
     * Completed frames, still encoded, in arrival order.
     */
    private final List<byte[]> frames = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattService service;
    /**
     * Volatile because the test thread sets it while writes may be delivered on another thread.
     */
    private volatile boolean answersGroups;

    private MeshBridgeStandIn(BluetoothGattCallback app) {
        this.app = app;
    }

    /** From now on every device the app puts into a group slot answers with its model group id. */
    public void answerGroupSettings() {
        answersGroups = true;
    }

    /** The app connects to a bridge at this address through MeshLibraryManager; the bridge takes it. */
    public static MeshBridgeStandIn connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        MeshLibraryManager.getInstance().connectDevice(device);
        // The shadow only lists a gatt after connectDevice has run; index 0 takes the first one
        // made for this device.
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        BluetoothGattService service = new BluetoothGattService(MESH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(controlPoint(CONTROL_POINT_1));
        service.addCharacteristic(controlPoint(CONTROL_POINT_2));
        // Added before the connection is announced, so a discovery the app starts after connecting
        // finds the service.
        gatt.addDiscoverableService(service);
        // The app's callback is captured before it is replaced, so every override below can pass
        // its event on.
        MeshBridgeStandIn bridge = new MeshBridgeStandIn(gatt.getGattCallback());
        bridge.gatt = shadowOf(device).getBluetoothGatts().get(0);
        bridge.service = service;
        gatt.setGattCallback(bridge);
        // Announced only after the callback swap, so the app's connection callback already runs
        // through the bridge.
        gatt.notifyConnection(address);
        return bridge;
    }

    private static BluetoothGattCharacteristic controlPoint(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The client configuration descriptor lets the app enable notifications on each control
        // point.
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** The power states (PowerState ordinals) the app has sent to this device or group id, in order. */
    public synchronized List<Integer> powerStatesSentTo(int deviceId) {
        // Each stored frame is decoded from offset 0, and frames that fail to decode (null) or are
        // not MCP are skipped. A frame counts when byte 7 is POWER_OPCODE, byte 8 is at most 1,
        // and the two little-endian bytes at 5 equal deviceId; the state is the single byte at 9.
        // For example, payload bytes 5 to 9 of 01 80 89 00 01 add state 1 for id 0x8001.
        List<Integer> states = new ArrayList<>();
        for (byte[] frame : frames) {
            Packet packet = MeshService.getInstance().decode(frame, 0);
            if (packet != null && packet.getType() == Packet.PacketType.MCP
                    && packet.getPayloadByte(7) == POWER_OPCODE && packet.getPayloadByte(8) <= 1
                    && packet.readInt(5, 2, true) == deviceId) {
                states.add(packet.readInt(9, 1, true));
            }
        }
        return states;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // This stays null for a write on CONTROL_POINT_1 or any other characteristic, so only a
        // completed frame can trigger an answer.
        byte[] frame = null;
        synchronized (this) {
            byte[] value = characteristic.getValue();
            if (CONTROL_POINT_1.equals(characteristic.getUuid())) {
                partial.reset();
                partial.write(value, 0, value.length);
            } else if (CONTROL_POINT_2.equals(characteristic.getUuid())) {
                partial.write(value, 0, value.length);
                frame = partial.toByteArray();
                frames.add(frame);
                partial.reset();
            }
        }
        // Called outside the synchronized block, so the bridge's lock is not held while the app's
        // callback runs.
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (frame != null && answersGroups) {
            answerGroupSetting(frame);
        }
    }

    /** A set model group id (sub-opcode 0) is answered by the model group id (1) with the same fields. */
    private void answerGroupSetting(byte[] frame) {
        // Only a set-group MCP frame (GROUP_OPCODE with sub-opcode 0) is answered; anything else
        // returns without a reply.
        MeshService mesh = MeshService.getInstance();
        Packet in = mesh.decode(frame, 0);
        if (in == null || in.getType() != Packet.PacketType.MCP
                || in.getPayloadByte(7) != GROUP_OPCODE || in.getPayloadByte(8) != 0) {
            return;
        }
        // Source and destination are swapped: the request's destination (bytes 5 and 6) becomes
        // the source and its source (bytes 3 and 4) the destination, so the reply comes from the
        // addressed device.
        Packet answer = mesh.createPacket(15, GROUP_OPCODE, in.readInt(5, 2, true), in.readInt(3, 2, true));
        answer.setPayloadByte((byte) 1, 8);
        // Payload bytes 9 to 13, five bytes in all, are copied unchanged from the request.
        for (int i = 9; i < 14; i++) {
            answer.setPayloadByte(in.getPayloadByte(i), i);
        }
        byte[] out;
        try {
            out = mesh.encode(answer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BluetoothGattCharacteristic cp1 = service.getCharacteristic(CONTROL_POINT_1);
        BluetoothGattCharacteristic cp2 = service.getCharacteristic(CONTROL_POINT_2);
        // Delivered on a new thread, so the reply does not re-enter the app from inside its own
        // write callback. Frames over 20 bytes are split the way onCharacteristicWrite joins them:
        // a 26-byte frame goes as 20 bytes on CONTROL_POINT_1, then 6 on CONTROL_POINT_2.
        new Thread(() -> {
            if (out.length > 20) {
                app.onCharacteristicChanged(gatt, cp1, Arrays.copyOf(out, 20));
                app.onCharacteristicChanged(gatt, cp2, Arrays.copyOfRange(out, 20, out.length));
            } else {
                app.onCharacteristicChanged(gatt, cp2, out);
            }
        }).start();
    }

    /**
     * These pass-throughs are needed because this object replaces the app's callback on the shadow
     * gatt.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }
}
