/*
 * Simulates, on Robolectric's Bluetooth shadows, a light that answers the app's GATT connections
 * with one of two services, chosen by inBootloader at the moment each connection is answered.
 * serve installs the service and wraps the app's callback, so every characteristic write first
 * passes through answer. answer fills values for later reads, records image data in received and
 * flips inBootloader. A mode switch is reported as a disconnect right after the write's own
 * callback, so the app must open a new connection, and answerNewConnections must run again, before
 * the other service is seen. CS block reads and CS key reads both take their bytes from csBlock.
 */
package com.galnorex.mesh.ui.activitys;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a mesh light taking a firmware image over the air (test use only), on Robolectric's
 * Bluetooth shadows. Application mode: version, CS block reads, switch to the bootloader (the link
 * drops). Bootloader mode: CS keys, transfer control, image data (kept in {@link #received});
 * transfer complete drops the link and the light runs the new application.
 */
class OtaLightStandIn {

    /**
     * Puts n in the 16-bit field after the leading zeros, e.g. 0x1016 gives
     * 00001016-d102-11e1-9b23-00025b00a5a5.
     */
    private static UUID uuid(int n) {
        return UUID.fromString(String.format("0000%04x-d102-11e1-9b23-00025b00a5a5", n));
    }

    private static final UUID APP = uuid(0x1016), BOOT = uuid(0x1010), VERSION = uuid(0x1011),
            CURRENT_APP = uuid(0x1013), DATA = uuid(0x1014), TRANSFER = uuid(0x1015),
            CS_KEY = uuid(0x1017), CS_BLOCK = uuid(0x1018);
    /**
     * Standard Bluetooth client characteristic configuration descriptor, through which
     * notifications on a characteristic are enabled.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Build id (2 bytes), then the keys of cskey_db build 0: address, trim, two roots. */
    final byte[] csBlock = new byte[2 + 42];
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Picks the service for the next connection answered; a bootloader-switch write sets it and a
     * transfer-complete write clears it.
     */
    boolean inBootloader;

    private final BluetoothDevice device;
    /**
     * Connections already handled, either served or passed over by ignoreOpenConnections, so each
     * one is served at most once.
     */
    private final List<BluetoothGatt> answered = new ArrayList<>();

    OtaLightStandIn(BluetoothDevice device) {
        this.device = device;
        // Resulting 44 bytes: [0..1] build id 3, 0; [2..7] the address; [8..9] zero; [10..11]
        // 0x20, 0x00; [12..27] 0 to 15; [28..43] 0x80 to 0x8F.
        csBlock[0] = 3;
        byte[] address = {0x66, 0x55, 0x44, 0x33, 0x22, 0x11};
        System.arraycopy(address, 0, csBlock, 2, 6);
        csBlock[2 + 8] = 0x20;
        for (int i = 0; i < 16; i++) {
            csBlock[2 + 10 + i] = (byte) i;
            csBlock[2 + 26 + i] = (byte) (0x80 + i);
        }
    }

    /** Connections opened so far that the light leaves unanswered (e.g. the mesh bridge's). */
    void ignoreOpenConnections() {
        answered.addAll(((ShadowBluetoothDevice) Shadow.extract(device)).getBluetoothGatts());
    }

    /** Accepts each connection the app opened since the last call. */
    void answerNewConnections() {
        // Walks a copy of the list, so changes to the device's connection list during the loop do
        // not disturb the iteration.
        for (BluetoothGatt gatt : new ArrayList<>(((ShadowBluetoothDevice) Shadow.extract(device)).getBluetoothGatts())) {
            if (!answered.contains(gatt)) {
                answered.add(gatt);
                // The service and the wrapped callback are put in place before the connection is
                // reported, so whatever the app does on hearing of the connection already meets
                // this light's service and callback.
                serve(gatt);
                ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyConnection(device.getAddress());
            }
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID id, byte... value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // With no value given, the characteristic's value is left unset; only VERSION and TRANSFER
        // are created with one.
        if (value.length > 0) {
            c.setValue(value);
        }
        return c;
    }

    private void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service;
        if (!inBootloader) {
            service = new BluetoothGattService(APP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(characteristic(VERSION, (byte) 5));
            service.addCharacteristic(characteristic(CS_BLOCK));
            service.addCharacteristic(characteristic(CURRENT_APP));
        } else {
            service = new BluetoothGattService(BOOT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(characteristic(VERSION, (byte) 6));
            // Transfer starts as 1, 0 and carries a CCCD, so notifications on it can be turned on.
            BluetoothGattCharacteristic transfer = characteristic(TRANSFER, (byte) 1, (byte) 0);
            transfer.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(transfer);
            service.addCharacteristic(characteristic(DATA));
            service.addCharacteristic(characteristic(CURRENT_APP));
            service.addCharacteristic(characteristic(CS_KEY));
        }
        shadow.addDiscoverableService(service);
        // The app's own callback is kept so the wrapper can pass events on; only the five
        // callbacks overridden below are forwarded.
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
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // answer runs before the app hears the write finished, so values it sets (a CS
                // slice, a key in DATA) are already in place for the app's next read.
                boolean dropLink = answer(g, c.getUuid(), c.getValue(), c);
                app.onCharacteristicWrite(g, c, status);
                // The disconnect, with success status, follows the write callback, as a restarting
                // light would drop the link.
                if (dropLink) {
                    app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }

    /** Acts on a write; whether the light restarts (and the link drops). */
    private boolean answer(BluetoothGatt gatt, UUID id, byte[] v, BluetoothGattCharacteristic c) {
        if (id.equals(CS_BLOCK)) {
            // Offset and length are little-endian 16-bit values from the first four bytes: 02 00
            // 06 00 gives offset 2 and length 6, i.e. the address bytes 66 55 44 33 22 11.
            int offset = (v[0] & 0xff) | (v[1] & 0xff) << 8, length = (v[2] & 0xff) | (v[3] & 0xff) << 8;
            c.setValue(Arrays.copyOfRange(csBlock, offset, offset + length));
        } else if (id.equals(CURRENT_APP) && !inBootloader && v[0] == 0) {
            inBootloader = true;
            return true;
        } else if (id.equals(CS_KEY)) {
            // The key byte selects the slice: 1 gives 6 bytes from offset 0, 2 gives 2 bytes from
            // 8, 17 gives 16 bytes from 10, any other gives 16 bytes from 26. Offsets count past
            // the 2-byte build id, so key 2 yields 0x20, 0x00.
            int key = v[1];
            int offset = key == 1 ? 0 : key == 2 ? 8 : key == 17 ? 10 : 26;
            int length = key == 1 ? 6 : key == 2 ? 2 : 16;
            // The key is placed in DATA rather than CS_KEY, so the app reads it back from DATA.
            gatt.getService(BOOT).getCharacteristic(DATA)
                    .setValue(Arrays.copyOfRange(csBlock, 2 + offset, 2 + offset + length));
        } else if (id.equals(DATA)) {
            received.write(v, 0, v.length);
        } else if (id.equals(TRANSFER) && v[0] == 4) {
            inBootloader = false;
            return true;
        }
        return false;
    }
}
