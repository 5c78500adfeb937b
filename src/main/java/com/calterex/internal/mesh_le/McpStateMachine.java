package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * State machine of one MCP (command) transaction with one device.
 *
 * <p>State 1 (from {@code sendRequest(packet, expectedOpcode)}) waits for the expected opcode,
 * which the base class passes on through its registered processor. The other request states wait
 * for any answer of the device and pass it on as the request's client message code: through the
 * processor registered for its opcode when there is one, else with the answer's parameter bytes
 * under "Payload". In the idle state a packet nobody asked for is passed on through its processor.
 * A request left unanswered is reported as message 223 (timeout).</p>
 */
final class McpStateMachine extends MeshStateMachine
{
    private static final int STATE_IDLE = 0x20;

    /** Request states used by the command classes. */
    private static final int[] REQUEST_STATES = { 8, 9, 10, 11, 0xC, 0xD, 18 };

    McpStateMachine(long machineId, Handler handler)
    {
        super(STATE_IDLE, machineId, handler);

        addState(STATE_IDLE, "MCP:IDLE").withDefaultResponder(new Unsolicited());
        for (int state : REQUEST_STATES)
        {
            addState(state, "MCP:REQUEST_" + state).withDefaultResponder(new ClientAnswer());
        }
    }

    @Override
    int parseStateId(Packet pkt)
    {
        if (pkt.getType() != Packet.PacketType.MCP || pkt.getPayloadLength() < 8)
        {
            throw new IllegalArgumentException("Not an MCP packet.");
        }
        return McpHandler.opcodeOf(pkt);
    }

    @Override
    void onPacketCancelled(Packet pkt)
    {
        Message msg = Message.obtain(getHandler(), 223);
        Bundle data = new Bundle();
        data.putInt("MESHREQUESTID", getUniqueHandle());
        if (pkt != null)
        {
            data.putInt("DESTDEVICEID", pkt.readInt(5, 2, true));
        }
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    void onTimeout()
    {
        onPacketCancelled(null);
    }

    private class Unsolicited extends PacketResponder
    {
        @Override
        Packet[] respond(Packet pkt, Bundle requestBundle, int opIndex)
        {
            McpMessageProcessor.dispatch(McpHandler.opcodeOf(pkt), getHandler(), 0, pkt);
            markFinished();
            return null;
        }
    }

    private class ClientAnswer extends PacketResponder
    {
        @Override
        Packet[] respond(Packet pkt, Bundle requestBundle, int opIndex)
        {
            int op = McpHandler.opcodeOf(pkt);
            McpMessageProcessor processor = McpMessageProcessor.find(op);
            if (processor == null || processor.getOpcode() != getClientResponse()
                    || !McpMessageProcessor.dispatch(op, getHandler(), getUniqueHandle(), pkt))
            {
                Message msg = Message.obtain(getHandler(), getClientResponse());
                Bundle data = new Bundle();
                data.putInt("DeviceIdSrc", pkt.readInt(3, 2, true));
                data.putInt("DESTDEVICEID", pkt.readInt(5, 2, true));
                data.putInt("MESHREQUESTID", getUniqueHandle());
                data.putInt("OPCODE", op);
                data.putByteArray("Payload", pkt.readBytes(8, pkt.getPayloadLength() - 8, false));
                if (requestBundle != null)
                {
                    data.putBundle("REQUEST", requestBundle);
                }
                msg.setData(data);
                msg.sendToTarget();
            }
            markFinished();
            return null;
        }
    }
}
