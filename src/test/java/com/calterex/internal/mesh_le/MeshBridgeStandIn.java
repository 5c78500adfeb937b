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
import java.util.List;
import java.util.UUID;

/**
 * TEST-ONLY stand-in for a mesh bridge device on Robolectric's Bluetooth shadows: it offers the mesh
 * service with its two control points, lets the app connect to it as its bearer, and keeps every
 * frame the app writes, read back with the library's own network key. It answers nothing.
 */
public final class MeshBridgeStandIn extends BluetoothGattCallback {

    private static final UUID MESH_SERVICE = UUID.fromString("0000FEF1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTROL_POINT_1 = UUID.fromString("C4EDC000-9DAF-11E3-8003-00025B000B00");
    private static final UUID CONTROL_POINT_2 = UUID.fromString("C4EDC000-9DAF-11E3-8004-00025B000B00");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte POWER_OPCODE = (byte) 0x89;

    private final BluetoothGattCallback app;
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private final List<byte[]> frames = new ArrayList<>();

    private MeshBridgeStandIn(BluetoothGattCallback app) {
        this.app = app;
    }

    /** The app connects to a bridge at this address through MeshLibraryManager; the bridge takes it. */
    public static MeshBridgeStandIn connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        MeshLibraryManager.getInstance().connectDevice(device);
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        BluetoothGattService service = new BluetoothGattService(MESH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(controlPoint(CONTROL_POINT_1));
        service.addCharacteristic(controlPoint(CONTROL_POINT_2));
        gatt.addDiscoverableService(service);
        MeshBridgeStandIn bridge = new MeshBridgeStandIn(gatt.getGattCallback());
        gatt.setGattCallback(bridge);
        gatt.notifyConnection(address);
        return bridge;
    }

    private static BluetoothGattCharacteristic controlPoint(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** The power states (PowerState ordinals) the app has sent to this device or group id, in order. */
    public synchronized List<Integer> powerStatesSentTo(int deviceId) {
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
        synchronized (this) {
            byte[] value = characteristic.getValue();
            if (CONTROL_POINT_1.equals(characteristic.getUuid())) {
                partial.reset();
                partial.write(value, 0, value.length);
            } else if (CONTROL_POINT_2.equals(characteristic.getUuid())) {
                partial.write(value, 0, value.length);
                frames.add(partial.toByteArray());
                partial.reset();
            }
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
    }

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
