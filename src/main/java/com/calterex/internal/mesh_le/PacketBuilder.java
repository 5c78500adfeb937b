package com.calterex.internal.mesh_le;

import android.os.Bundle;

/** defines a class which can build packets */
abstract class PacketBuilder {

	/** Build the packets
	 * @param callbackData the bundle of the current request. May be null
	 * @return the packets to be sent
	 */
	abstract Packet[] buildPackets(Bundle callbackData);
}
