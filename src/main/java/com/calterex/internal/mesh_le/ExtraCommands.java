package com.calterex.internal.mesh_le;

/** handles messages which use opcode 0xef */
public final class ExtraCommands {
	public static int statusLength = 28;

	/** generator for status messages (sub-opcode 5)
	 * 
	 * @param deviceId the target device ID
	 * @param ack whether an acknowledgement is requested
	 * @return the message serial number, or 0 if {@code ack} is false
	 */
	public static int sendStatus(
			int deviceId, int color, int state, int frequency, int factor, int schedule,
			int fw_version,
			boolean ack) {

		// create packet
		Packet pkt = MeshService.getInstance().createPacket(
			17,
			(byte)0xef,
			MeshService.getInstance().getSourceId(), deviceId);

		// Subop 5 is at 8, six one-byte fields at 9–14 and the ack flag at 15. Byte 16 is written
		// only when an ack is requested.
		pkt.setPayloadByte((byte)5, 8);
		pkt.writeInt(color, 9, 1, true);
		pkt.writeInt(state, 10, 1, true);
		pkt.writeInt(frequency, 11, 1, true);
		pkt.writeInt(factor, 12, 1, true);
		pkt.writeInt(schedule, 13, 1, true);
		pkt.writeInt(fw_version, 14, 1, true);
		pkt.writeInt(ack ? 1 : 0, 15, 1, true);

		if (ack) {
			pkt.setPayloadByte(MeshService.getInstance().nextSequence(), 16);
			// The acknowledgement is matched on opcode 0xef with sub-opcode 4.
			return MeshService.getInstance().sendForSubopAck(pkt, (byte)0xef, (byte)4);
		} else {
			MeshService.getInstance().sendPacket(pkt);
			return 0;
		}
	}

	/** generator for mode messages (sub-opcode 2)
	 * 
	 * @param deviceId the target device ID
	 * @param modeMask 4-byte mode mask
	 */
	public static void sendMode(int deviceId, int modeMask) {

		// create packet
		Packet pkt = MeshService.getInstance().createPacket(
			13,
			(byte)0xef,
			MeshService.getInstance().getSourceId(), deviceId);

		// set subop
		pkt.setPayloadByte((byte)2, 8);
		// mask
		pkt.writeInt(modeMask, 9, 4, true);

		// The subop is at 8 and the mask at 9–12, filling the length of 13. No sequence is written
		// and no ack is awaited.
		MeshService.getInstance().sendPacket(pkt);
	}

}
