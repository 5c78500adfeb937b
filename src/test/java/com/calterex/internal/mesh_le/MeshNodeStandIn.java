package com.calterex.internal.mesh_le;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.calterex.csrmeshdemo2.api.MeshLibraryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * TEST-ONLY public handle on the {@link MeshDevice} stand-in for tests outside this package: the app
 * connects to it as its bridge; it keeps the commands it is sent, answers an acknowledged level with
 * its light state, an acknowledged power with its power state, an action with its acknowledgement and
 * a data block with what the test gives it; it can advertise itself to be associated.
 */
public final class MeshNodeStandIn {

    private final MeshDevice device;

    private MeshNodeStandIn(MeshDevice device) {
        this.device = device;
    }

    /** The app's mesh library connects to a device at this address and uses it as its bridge. */
    public static MeshNodeStandIn connect(String address) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return new MeshNodeStandIn(MeshDevice.connect(MeshLibraryManager.getInstance(), address));
    }

    /** Advertises the device as not yet associated, with this appearance and short name. */
    public void advertise(int appearance, String shortName) {
        device.advertise(appearance, shortName);
    }

    /** The id the controller gave the device when it associated it, -1 before. */
    public int assignedId() {
        return device.assignedId;
    }

    /** The parameters (the bytes after the opcode) of each command with this opcode sent to the id. */
    public List<byte[]> commandsTo(int id, int opcode) {
        List<byte[]> out = new ArrayList<>();
        for (Packet packet : device.packets) {
            if (packet.getType() == Packet.PacketType.MCP && packet.readInt(5, 2, true) == id
                    && (packet.getPayloadByte(7) & 0xff) == opcode) {
                out.add(packet.readBytes(8, packet.getPayloadLength() - 8, false));
            }
        }
        return out;
    }

    /** The data blocks sent to the id (acknowledged or not), without the acknowledgement's sequence byte. */
    public List<byte[]> dataTo(int id) {
        List<byte[]> out = new ArrayList<>();
        for (Packet packet : device.packets) {
            int op = packet.getType() == Packet.PacketType.MCP ? packet.getPayloadByte(7) & 0xff : -1;
            if (packet.getType() == Packet.PacketType.MCP && packet.readInt(5, 2, true) == id
                    && (op == (BluetoothDataModel.BLOCK & 0xff) || op == (BluetoothDataModel.BLOCK_ACK & 0xff))) {
                int trailer = op == (BluetoothDataModel.BLOCK_ACK & 0xff) ? 1 : 0;
                out.add(packet.readBytes(8, packet.getPayloadLength() - 8 - trailer, false));
            }
        }
        return out;
    }

    /** Leaves the actions to store unanswered, as a device out of reach does. */
    public void silentToActions() {
        device.silentToActions = true;
    }

    /** How the devices answer a data block: the answer's bytes, null for none. */
    public void answerData(UnaryOperator<byte[]> answer) {
        device.dataAnswer = answer;
    }
}
