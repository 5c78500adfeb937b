package com.calterex.internal.mesh_le;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.ixteno.MeshService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

/**
 * Device stand-in for the tests: a mesh light that is also the bridge, reached over Robolectric's
 * shadow GATT. It sits in front of the app's GATT callback: each frame the library writes to the
 * control points is decoded with the library's own key and kept, and the light answers what the
 * tests need (association, its light and power state, stored actions, data) as notifications of the same characteristics.
 */
public final class MeshDevice extends BluetoothGattCallback {

    static final UUID SERVICE = UUID.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
    static final UUID CP1 = UUID.fromString("c4edc000-9daf-11e3-8003-00025b000b00");
    static final UUID CP2 = UUID.fromString("c4edc000-9daf-11e3-8004-00025b000b00");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The frames the app wrote, decoded. */
    final List<Packet> packets = new CopyOnWriteArrayList<>();
    /** Data received as a stream, in order. */
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    /** The answer of this device to a data block, null for none. */
    public volatile UnaryOperator<byte[]> dataAnswer;
    /** The answer of this device to a data block sent back as a stream (as data longer than a block goes), null for none. */
    public volatile UnaryOperator<byte[]> streamAnswer;
    /** While set, association requests go unanswered, as by a device out of reach. */
    public volatile boolean silentToAssociation;
    /** While set, actions to store go unanswered, as by a device out of reach. */
    public volatile boolean silentToActions;

    public final UUID uuid = UUID.randomUUID();
    /** Association: the id the controller gave, the key both sides derived, the network key sent under it. */
    public volatile int assignedId = -1;
    volatile byte[] resetKey;
    private final byte[] sealedKey = new byte[16];

    private final byte[] keyBuffer = new byte[48];
    private final byte[] random = new byte[8];

    final BluetoothGatt gatt;
    private final BluetoothGattCallback app;
    private final BluetoothGattCharacteristic cp1;
    private final BluetoothGattCharacteristic cp2;
    private byte[] head = new byte[0];

    private MeshDevice(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattService service) {
        this.gatt = gatt;
        this.app = app;
        cp1 = service.getCharacteristic(CP1);
        cp2 = service.getCharacteristic(CP2);
        System.arraycopy(CryptoUtils.getConstantA(), 0, keyBuffer, 0, 24);
        System.arraycopy(CryptoUtils.getConstantB(), 0, keyBuffer, 24, 24);
        Arrays.fill(random, (byte) 7);
    }

    /** Has the manager connect to this device at the address; returns once its services are found. */
    public static MeshDevice connect(MeshLibraryManager manager, String address) {
        manager.connectDevice(address);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                .getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : new UUID[]{CP1, CP2}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        shadow.addDiscoverableService(service);
        MeshDevice device = new MeshDevice(gatt, shadow.getGattCallback(), service);
        shadow.setGattCallback(device);
        shadow.notifyConnection(address);
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    // ---- the app's side passes through ----

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
            advertising = false; // out of reach: no more adverts
        }
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    /** A write reached the device: the first 20 bytes of a long frame on CP1, the rest (or all) on CP2. */
    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] value = c.getValue();
        if (CP1.equals(c.getUuid())) {
            head = value;
        } else {
            byte[] frame = Arrays.copyOf(head, head.length + value.length);
            System.arraycopy(value, 0, frame, head.length, value.length);
            head = new byte[0];
            receive(frame);
        }
        app.onCharacteristicWrite(g, c, status);
    }

    // ---- the light ----

    private void receive(byte[] frame) {
        Packet in = com.calterex.internal.mesh_le.MeshService.getInstance().decode(frame, 0);
        if (in == null) {
            return;
        }
        packets.add(in);
        try {
            if (in.getType() == Packet.PacketType.MASP) {
                associate(in.copyPayload());
            } else {
                command(in);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void command(Packet in) throws Exception {
        int controller = in.readInt(3, 2, true);
        int self = in.readInt(5, 2, true);
        int op = in.getPayloadByte(7) & 0xff;
        int length = in.getPayloadLength();
        if (op == 0x8a && in.getPayloadByte(8) == 0x01) {
            // acknowledged level: the light state, power on, at that level
            Packet state = packet(18, (byte) 0x8a, self, controller);
            state.setPayloadByte((byte) 0x08, 8);
            state.writeInt(1, 9, 1, true);
            state.writeInt(in.getPayloadByte(9) & 0xff, 10, 1, true);
            send(state);
        } else if (op == 0x89 && in.getPayloadByte(8) == 0x01) {
            // acknowledged power: the power state (sub-opcode 0x05), the state set, the sequence
            Packet state = packet(11, (byte) 0x89, self, controller);
            state.setPayloadByte((byte) 0x05, 8);
            state.writeInt(in.getPayloadByte(9) & 0xff, 9, 1, true);
            state.setPayloadByte(in.getPayloadByte(10), 10);
            send(state);
        } else if (op == 0x82 && in.getPayloadByte(8) == 0x00) {
            // set model group id: the model group id of that slot
            Packet group = packet(15, (byte) 0x82, self, controller);
            group.setPayloadByte((byte) 0x01, 8);
            group.writeBytes(in.readBytes(9, 5, false), 0, 9, 5, false);
            send(group);
        } else if (op == 0x50 && !silentToActions) {
            // an action to store: acknowledged with its action id and transaction id
            Packet ack = packet(10, (byte) 0x51, self, controller);
            ack.setPayloadByte(in.getPayloadByte(8), 8);
            ack.setPayloadByte(in.getPayloadByte(length - 1), 9);
            send(ack);
        } else if (op == 0x05 && length == 18) {
            // config reset: the device leaves the network and advertises itself as not associated
            if (!advertising) {
                advertise(0, "");
            }
        } else if (op == BluetoothDataModel.BLOCK || op == BluetoothDataModel.BLOCK_ACK) {
            UnaryOperator<byte[]> answer = dataAnswer;
            byte[] data = in.readBytes(8, length - 8 - (op == BluetoothDataModel.BLOCK_ACK ? 1 : 0), false);
            byte[] reply = answer != null ? answer.apply(data) : null;
            if (reply != null) {
                Packet block = packet(8 + reply.length, BluetoothDataModel.BLOCK, self, controller);
                block.writeBytes(reply, 0, 8, reply.length, false);
                send(block);
            }
            UnaryOperator<byte[]> streamed = streamAnswer;
            byte[] longAnswer = streamed != null ? streamed.apply(data) : null;
            if (longAnswer != null) {
                sendStream(op == BluetoothDataModel.BLOCK_ACK ? in : null, longAnswer, self, controller);
            } else if (op == BluetoothDataModel.BLOCK_ACK) {
                confirm(in, self, controller);
            }
        } else if (op == BluetoothDataModel.STREAM) {
            synchronized (stream) {
                stream.write(in.copyPayload(), 10, length - 10);
            }
        } else if (op == BluetoothDataModel.STREAM_END && length > 10) {
            confirm(in, self, controller);
        }
    }

    /**
     * Data as a stream: the confirmation of the acknowledged block asked (if any), parts of ten
     * bytes at their offsets, then the end with the whole length, in this order on one thread.
     */
    private void sendStream(Packet asked, byte[] data, int self, int controller) throws Exception {
        List<byte[]> frames = new java.util.ArrayList<>();
        if (asked != null) {
            Packet sent = packet(9, BluetoothDataModel.DATA_SENT, self, controller);
            sent.setPayloadByte(asked.getPayloadByte(asked.getPayloadLength() - 1), 8);
            frames.add(com.calterex.internal.mesh_le.MeshService.getInstance().encode(sent));
        }
        for (int offset = 0; offset < data.length; offset += 10) {
            int n = Math.min(10, data.length - offset);
            Packet part = packet(10 + n, BluetoothDataModel.STREAM, self, controller);
            part.writeInt(offset, 8, 2, true);
            part.writeBytes(data, offset, 10, n, false);
            frames.add(com.calterex.internal.mesh_le.MeshService.getInstance().encode(part));
        }
        Packet end = packet(10, BluetoothDataModel.STREAM_END, self, controller);
        end.writeInt(data.length, 8, 2, true);
        frames.add(com.calterex.internal.mesh_le.MeshService.getInstance().encode(end));
        new Thread(() -> {
            for (byte[] frame : frames) {
                if (frame.length > 20) {
                    app.onCharacteristicChanged(gatt, cp1, Arrays.copyOf(frame, 20));
                    app.onCharacteristicChanged(gatt, cp2, Arrays.copyOfRange(frame, 20, frame.length));
                } else {
                    app.onCharacteristicChanged(gatt, cp2, frame);
                }
            }
        }).start();
    }

    private void confirm(Packet in, int self, int controller) throws Exception {
        Packet sent = packet(9, BluetoothDataModel.DATA_SENT, self, controller);
        sent.setPayloadByte(in.getPayloadByte(in.getPayloadLength() - 1), 8);
        send(sent);
    }

    private static Packet packet(int length, byte opcode, int src, int dest) {
        return com.calterex.internal.mesh_le.MeshService.getInstance().createPacket(length, opcode, src, dest);
    }

    /** Association as the device side of MASP, for an association request carrying its UUID hash. */
    private void associate(byte[] b) throws Exception {
        advertising = false;
        if (silentToAssociation) {
            return;
        }
        byte[] hash = Arrays.copyOfRange(b, 1, 5);
        if (b[0] == 2 && ByteUtils.readInt(b, 1, 4, true) != MeshService.getDeviceHash31FromUuid(uuid)) {
            return;
        }
        byte[] out;
        switch (b[0]) {
            case 2: // association request: accepted, mode 1
                out = answer(7, 3, hash);
                out[5] = 1;
                break;
            case 4: { // public key part N of ours
                int part = b[5];
                out = answer(15, 5, hash);
                out[5] = (byte) part;
                System.arraycopy(keyBuffer, part * 8, out, 6, 8);
                if (part == 5) {
                    resetKey = CryptoUtils.deriveKeyFromBuffer(keyBuffer);
                }
                break;
            }
            case 6: // confirm
                out = answer(14, 7, hash);
                System.arraycopy(confirmValue(), 0, out, 5, 8);
                break;
            case 8: // random
                out = answer(14, 9, hash);
                System.arraycopy(random, 0, out, 5, 8);
                break;
            case 10: { // device id
                byte[] id = CryptoUtils.encryptWithKey(Arrays.copyOfRange(b, 5, 7), resetKey, "DeviceID");
                assignedId = ByteUtils.readInt(id, 0, 2, true);
                out = answer(6, 11, hash);
                break;
            }
            case 12: { // network key part
                int part = b[5];
                System.arraycopy(b, 6, sealedKey, part * 8, 8);
                out = answer(7, 13, hash);
                out[5] = (byte) part;
                break;
            }
            default:
                return;
        }
        send(new Packet(Packet.PacketType.MASP, out, 0));
    }

    private volatile boolean advertising;

    /**
     * Advertises this device as not yet associated, as a bridge relays it: its UUID, then its
     * appearance and short name, again every half second until the controller starts associating
     * it (the library reads one advert at a time).
     */
    public void advertise(int appearance, String shortName) {
        byte[] id = new byte[18];
        id[0] = 1;
        System.arraycopy(UuidUtils.toWireBytes(uuid), 0, id, 1, 16);
        byte[] name = new byte[18];
        ByteUtils.writeInt(MeshService.getDeviceHash31FromUuid(uuid), name, 1, 4, true);
        ByteUtils.writeInt(appearance, name, 5, 3, true);
        byte[] text = shortName.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, name, 8, Math.min(9, text.length));
        advertising = true;
        Thread adverts = new Thread(() -> {
            try {
                while (advertising) {
                    send(new Packet(Packet.PacketType.MASP, id, 0));
                    Thread.sleep(250);
                    send(new Packet(Packet.PacketType.MASP, name, 0));
                    Thread.sleep(250);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        adverts.setDaemon(true);
        adverts.start();
    }

    /** The network key the controller handed over. */
    byte[] networkKey() throws Exception {
        return CryptoUtils.encryptWithKey(sealedKey, resetKey, "NetworkKey");
    }

    private static byte[] answer(int length, int type, byte[] hash) {
        byte[] out = new byte[length];
        out[0] = (byte) type;
        System.arraycopy(hash, 0, out, 1, 4);
        return out;
    }

    private byte[] confirmValue() throws Exception {
        byte[] buf = new byte[8 + 1 + 1 + 8 + 8];
        ByteUtils.copyInto(MaspHandler.defaultAddress, 0, buf, 0, 8, true);
        buf[8] = 1;
        System.arraycopy(random, 0, buf, 10, 8);
        return CryptoUtils.computeHmac(buf, keyBuffer, 8);
    }

    /** Notifies a packet to the app, as a bridge does: a long frame's first 20 bytes on CP1, the rest on CP2. */
    private void send(Packet packet) throws Exception {
        byte[] frame = com.calterex.internal.mesh_le.MeshService.getInstance().encode(packet);
        new Thread(() -> {
            if (frame.length > 20) {
                app.onCharacteristicChanged(gatt, cp1, Arrays.copyOf(frame, 20));
                app.onCharacteristicChanged(gatt, cp2, Arrays.copyOfRange(frame, 20, frame.length));
            } else {
                app.onCharacteristicChanged(gatt, cp2, frame);
            }
        }).start();
    }
}
