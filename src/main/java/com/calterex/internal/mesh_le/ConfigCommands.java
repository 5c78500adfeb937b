/*
 * Builds fixed-length mesh packets through the MeshService singleton and sends them; only
 * sendRequest adds a sequence byte and waits for an acknowledgement.
 */
package com.calterex.internal.mesh_le;

/** Sends the various mesh-level messages */
public class ConfigCommands {

	public static int sendRequest(int devId, int value) {

		// Length 11 is the 8 bytes before offset 8, plus the 2-byte value and the sequence byte at
		// offset 10.
		Packet pkt = MeshService.getInstance().createPacket(
			11,
			(byte) 68,
			MeshService.getInstance().getSourceId(), devId);
	
		pkt.writeInt(value,
			8,
			2, true);
		pkt.setPayloadByte(MeshService.getInstance().nextSequence(), 10);
		return MeshService.getInstance().sendForAck(pkt, 69);
	}

	public static void sendReset(int devId) {

		Packet pkt = MeshService.getInstance().createPacket(
			8,
			(byte) 71,
			MeshService.getInstance().getSourceId(), devId);
	
		MeshService.getInstance().sendPacket(pkt);
	}

	public static void sendConfig(int devId, int b, int v, int ht, int hto, int l, int lto, int fs) {

		// Length 17 is 8 plus nine payload bytes at offsets 8 to 16; hto and fs take two bytes
		// each, and each other value is cast to one byte.
		Packet pkt = MeshService.getInstance().createPacket(
			17,
			(byte) 72,
			MeshService.getInstance().getSourceId(), devId);
	
		pkt.setPayloadByte((byte)b, 8);
		pkt.setPayloadByte((byte)v, 9);
		pkt.setPayloadByte((byte)ht, 10);
		pkt.writeInt(hto,
				11,
				2, true);
		pkt.setPayloadByte((byte)l, 13);
		pkt.setPayloadByte((byte)lto, 14);
		pkt.writeInt(fs,
				15,
				2, true);
		MeshService.getInstance().sendPacket(pkt);
	}

}
