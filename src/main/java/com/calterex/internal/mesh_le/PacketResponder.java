package com.calterex.internal.mesh_le;

import android.os.Bundle;

/** defines a class which can build a response based on a packet. Allows
 * the mapping of packet opcodes to packet builders. */
abstract class PacketResponder {

	/**
	 * Build packets in response to the specified packet
	 * @param pkt the packet to respond to
	 * @param requestBundle the bundle of the current request
	 * @param opIndex the opcode index the responder was looked up by
	 * @return the response packets
	 */
	abstract Packet[] respond(Packet pkt, Bundle requestBundle, int opIndex);
}
