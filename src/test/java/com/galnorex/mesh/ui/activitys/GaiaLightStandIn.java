/*
 * Plays the light's side of a GAIA upgrade on Robolectric's Bluetooth shadows. For each new
 * BluetoothGatt the app opens on the device, it offers a service with a write and a notify
 * characteristic and wraps the app's callback. Each write is answered with notifications before
 * being passed on: first an acknowledgement of the command, then, for CONTROL writes, an event
 * built from answer. answer maps each upgrade op code to the light's reply and gathers the data
 * packets in received. Tests call ignoreOpenConnections before the update and answerNewConnections
 * while polling.
 */
package com.galnorex.mesh.ui.activitys;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a light taking a GAIA VM upgrade (test use only), on Robolectric's Bluetooth
 * shadows, answering as stubs/qualcomm-gaia's OtauBleService expects: each command acknowledged,
 * sync, start, the whole file asked for (kept in {@link #received}), validation, then transfer
 * complete, commit and complete without a restart.
 */
class GaiaLightStandIn {

    /**
     * The GAIA service, its command and response characteristics, and CCCD, the standard client
     * characteristic configuration descriptor, attached to the response characteristic.
     */
    private static final UUID GAIA = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5"),
            COMMAND = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5"),
            RESPONSE = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5"),
            CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Command whose payload carries upgrade packets; other commands get only the acknowledgement.
     */
    private static final int CONTROL = 0x0642;

    /**
     * Payloads of every 0x04 packet, in arrival order, without their first byte.
     */
    final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final BluetoothDevice device;
    /**
     * Gatts already served or set aside; answerNewConnections skips them.
     */
    private final List<BluetoothGatt> answered = new ArrayList<>();

    GaiaLightStandIn(BluetoothDevice device) {
        this.device = device;
    }

    /** Connections opened so far that the light leaves unanswered. */
    void ignoreOpenConnections() {
        answered.addAll(((ShadowBluetoothDevice) Shadow.extract(device)).getBluetoothGatts());
    }

    /** Accepts each connection the app opened since the last call. */
    void answerNewConnections() {
        // Walks a copy, so changes to the shadow's list during the loop cannot disturb the
        // iteration.
        for (BluetoothGatt gatt : new ArrayList<>(((ShadowBluetoothDevice) Shadow.extract(device)).getBluetoothGatts())) {
            if (!answered.contains(gatt)) {
                answered.add(gatt);
                // serve runs before notifyConnection, so the service and wrapped callback are in
                // place when the app learns of the connection.
                serve(gatt);
                ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyConnection(device.getAddress());
            }
        }
    }

    private void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(GAIA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(response);
        // Makes service discovery on this gatt report the GAIA service.
        shadow.addDiscoverableService(service);
        // The app's callback is kept and wrapped; the forwarded events reach it unchanged.
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue();
                // The command is bytes 2 and 3 of the write, high byte first: for example, 0x06
                // then 0x42 gives CONTROL.
                int cmd = (v[2] & 0xff) << 8 | (v[3] & 0xff);
                // The acknowledgement sets the command's high bit. For CONTROL it is 0, 0x0A,
                // 0x86, 0x42 followed by a status byte 0.
                notify(g, response, new byte[]{0, 0x0A, (byte) (0x80 | cmd >> 8), (byte) cmd, 0});
                if (cmd == CONTROL) {
                    // Byte 4 of the write is the op code, and the packet data starts at byte 7.
                    byte[] reply = answer(v[4] & 0xff, Arrays.copyOfRange(v, 7, v.length));
                    if (reply != null) {
                        // The event is five header bytes followed by the reply, so its length is
                        // 8+n-3 = n+5. For example, the 4-byte sync reply makes a 9-byte event.
                        byte[] event = new byte[8 + reply.length - 3];
                        event[1] = 0x0A;
                        event[2] = 0x40;
                        event[3] = 0x03;
                        event[4] = 0x12;
                        System.arraycopy(reply, 0, event, 5, reply.length);
                        notify(g, response, event);
                    }
                }
                // The app's write callback comes after the notifications, so the responses are
                // already delivered when it learns the write finished.
                app.onCharacteristicWrite(g, c, status);
            }

            private void notify(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                c.setValue(value);
                app.onCharacteristicChanged(g, c);
            }
        });
    }

    /** The VM upgrade packet (op code, length, data) the light sends back, or null. */
    private byte[] answer(int op, byte[] data) {
        switch (op) {
            case 0x13: // sync: resume from the data transfer
                // Each reply is an op code, a two-byte length, then that many bytes. Here the
                // length is 1, followed by one zero byte.
                return new byte[]{0x14, 0, 1, 0};
            case 0x01: // start: ready
                return new byte[]{0x02, 0, 1, 0};
            case 0x15: // start data: the whole file from its start
                // Length 8, followed by exactly eight bytes.
                return new byte[]{0x03, 0, 8, 0x7f, -1, -1, -1, 0, 0, 0, 0};
            case 0x04:
                // The first data byte is skipped and the rest is appended; this reply is null, so
                // only the acknowledgement goes back.
                received.write(data, 1, data.length - 1);
                return null;
            case 0x16: // validation done
                // Length 0, so the reply is the op code and two zero length bytes only.
                return new byte[]{0x0B, 0, 0};
            case 0x0C: // transfer complete answered
                return new byte[]{0x0F, 0, 0};
            case 0x10: // commit confirmed
                return new byte[]{0x12, 0, 0};
            default:
                return null;
        }
    }
}
