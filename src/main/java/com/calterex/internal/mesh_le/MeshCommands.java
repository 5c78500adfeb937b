package com.calterex.internal.mesh_le;

/** Sends the various mesh-level messages */
public final class MeshCommands {
	public static int commandLength = 16;

	/** Send a value to a device, expecting an acknowledgement
	 * 
	 * @param devId DeviceId to send to
	 * @param value the value to send
	 * @return request ID
	 */
	public static int sendSetValue(int devId, int value) {

		// The length of 11 covers the 8-byte header, the value at 8–9 and the sequence at 10.
		Packet pkt = MeshService.getInstance().createPacket(
			11,
			(byte) 117,
			MeshService.getInstance().getSourceId(), devId);
	
		pkt.writeInt(value,  
			8,
			2, true);
		pkt.setPayloadByte(MeshService.getInstance().nextSequence(), 10);
		return MeshService.getInstance().sendForAck(pkt, 119);
	}

	/** Send a query to a device, expecting an acknowledgement
	 * 
	 * @param devId DeviceId to send to
	 * @return request ID
	 */
	public static int sendQuery(int devId) {

		// The length is the header plus one sequence byte at 8.
		Packet pkt = MeshService.getInstance().createPacket(
			9,
			(byte) 118,
			MeshService.getInstance().getSourceId(), devId);
	
		pkt.setPayloadByte(MeshService.getInstance().nextSequence(), 8);
		return MeshService.getInstance().sendForAck(pkt, 119);
	}

	/** Send an update message to device 0 without waiting for a response
	 *
	 * @param customer 6-byte value
	 * @param role role byte
	 * @param autostart flag byte
	 */
	public static void sendUpdate(long customer, byte role, boolean autostart) {

		Packet pkt = MeshService.getInstance().createPacket(
				16,
				(byte) 127,
				MeshService.getInstance().getSourceId(), 0);

		// The customer value gets 6 bytes at 8–13. Role at 14 and the flag at 15 fill the length
		// of 16.
		pkt.writeLong(customer,
				8,
				6, true);
		pkt.setPayloadByte(role, 14);
		pkt.setPayloadByte((byte)(autostart ? 1 : 0), 15);
		// No repeats are set and nothing waits for a reply.
		pkt.setTtl(0);
		MeshService.getInstance().sendPacket(pkt);
	}

}
