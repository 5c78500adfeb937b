package com.calterex.internal.mesh_le;

import com.calterex.ixteno.SensorValue;

/** send sensor-related messages */
public final class SensorCommands {
	public static int modelNumber = 4;
	public static int modelVersion = 4;

	/** Send a request for the current values of one or two sensors
	 * @param devId the target device ID
	 * @param sensorType1 required device sensor type
	 * @param sensorType2 optional second device sensor type, can be null
	 * @return the message serial number
	 */
	public static int requestSensorValues(int devId, SensorValue.SensorType sensorType1,
			SensorValue.SensorType sensorType2) {
		boolean two = (sensorType2 != null);
		final int secondType = two ? 2 : 0;
		// The payload starts at offset 8 after the header; each sensor type takes 2 bytes and the
		// sequence byte goes at lengthPos. With one type lengthPos is 10 and length is 11; with
		// two types they are 12 and 13.
		int lengthPos = 8 + 2 + secondType;
		int length = lengthPos + 1;

		Packet pkt = MeshService.getInstance().createPacket(length, (byte) 39, MeshService.getInstance().getSourceId(), devId);
		// The TTL is raised to at least 20 but never lowered. Every method in this class does the
		// same.
		if (pkt.getTtl() < 20) {
			pkt.setTtl(20);
		}
		int payloadOffset = 8; // offset to the type field
		// The type goes on the wire as its enum ordinal in 2 bytes, so reordering the SensorType
		// constants changes what is sent.
		pkt.writeInt(sensorType1.ordinal(), payloadOffset, 2, true);
		payloadOffset += 2;
		if (two) {
			pkt.writeInt(sensorType2.ordinal(), payloadOffset, 2, true);
			payloadOffset += 2;
		}
		// The sequence byte follows the last type field and is the final byte of the packet.
		pkt.setPayloadByte(MeshService.getInstance().nextSequence(), payloadOffset);

		return MeshService.getInstance().sendForResponse(pkt, 8, null, 217);
	}

	/** Send values for one or two sensors
	 * @param devId the target device ID
	 * @param hRef0 reference to sensor 1
	 * @param sensorType1 data for sensor 1
	 * @param hRef1 reference to optional sensor 2, only used if sensorType2 is not null
	 * @param sensorType2 optional data for sensor 2, can be null
	 * @param askForReport whether a response is requested
	 * @return the message serial number, or 0 if {@code askForReport} is false
	 */
	public static int sendSensorValues(int devId,
			byte[] hRef0, byte[] sensorType1, byte[] hRef1, byte[] sensorType2, 
			boolean askForReport) {
		boolean two = (sensorType2 != null);
		// A second entry is a 2-byte reference plus its data. With 4 bytes of sensorType1 and 3 of
		// sensorType2, lengthPos is 8+2+4+5 = 19. With askForReport the length is 20 and the
		// sequence byte sits at 19.
		final int secondSize = two ? (2 + sensorType2.length) : 0;
		int lengthPos = 8 + 2 + sensorType1.length + secondSize;
		int length = askForReport ? (1 + lengthPos) : lengthPos;

		Packet pkt = MeshService.getInstance().createPacket(
				length, 
				askForReport ? (byte) 37 : (byte) 38,
				MeshService.getInstance().getSourceId(), devId);
		if (pkt.getTtl() < 20) {
			pkt.setTtl(20);
		}

		int payloadOffset = 8; // offset to the h0 field
		// Only the first 2 bytes of each reference are copied. hRef1 is needed whenever
		// sensorType2 is not null.
		pkt.writeBytes(hRef0, 0, payloadOffset, 2, false);
		payloadOffset += 2;
		pkt.writeBytes(sensorType1, 0, payloadOffset, sensorType1.length, false);
		payloadOffset += sensorType1.length;
		if (two) {
			pkt.writeBytes(hRef1, 0, payloadOffset, 2, false);
			payloadOffset += 2;
			pkt.writeBytes(sensorType2, 0, payloadOffset, sensorType2.length, false);
			payloadOffset += sensorType2.length;
		}

		// The sequence byte exists only when a report is asked for. Otherwise the packet ends at
		// the last data byte and nothing waits for a reply.
		if (askForReport) {
			pkt.setPayloadByte(MeshService.getInstance().nextSequence(),  payloadOffset);

			return MeshService.getInstance().sendForResponse(pkt, 8, null, 217);
		} else {
			MeshService.getInstance().sendPacket(pkt);

			return 0;
		}
	}

	
	/** Sends a sensor type to a device, expecting a response
	 * @param devId the target device ID
	 * @param sensorType device sensor type
	 * @return the message serial number
	 */
	public static int setSensorType(int devId, SensorValue.SensorType sensorType) {
		int length = 8 + 2 + 1;

		Packet pkt = MeshService.getInstance().createPacket(length, (byte) 32, MeshService.getInstance().getSourceId(), devId);
		if (pkt.getTtl() < 20) {
			pkt.setTtl(20);
		}
		int payloadOffset = 8;
		pkt.writeInt(sensorType.ordinal(), payloadOffset, 2, true);
		pkt.writeInt(MeshService.getInstance().nextSequence(),  payloadOffset + 2, 1, true);

		return MeshService.getInstance().sendForResponse(pkt, 9, null, 218);
	}

	/** Sets the reporting interval of a sensor
	 * @param devId the target device ID
	 * @param sensorType device sensor type
	 * @param interval reporting interval
	 * @return the message serial number
	 */
	public static int setSensorInterval(int devId, SensorValue.SensorType sensorType,
			int interval) {
		// The type is at 8–9, the interval at 10 and the sequence at 11, so the interval has only
		// one byte of room.
		int length = 8 + 2 + 2;

		Packet pkt = MeshService.getInstance().createPacket(length, (byte) 34, MeshService.getInstance().getSourceId(), devId);
		if (pkt.getTtl() < 20) {
			pkt.setTtl(20);
		}

		int payloadOffset = 8;
		pkt.writeInt(sensorType.ordinal(), payloadOffset, 2, true);

		payloadOffset += 2;
		pkt.writeInt(interval,  payloadOffset, 1, true);

		payloadOffset += 1;
		pkt.writeInt(MeshService.getInstance().nextSequence(),  payloadOffset, 1, true);

		return MeshService.getInstance().sendForAck(pkt, 36);
	}

	/** Requests the status of a sensor
	 * @param devId the target device ID
	 * @param sensorType device sensor type
	 * @return the message serial number
	 */
	public static int sendSensorStatus(int devId, SensorValue.SensorType sensorType) {
		int length = 8 + 2 + 1;

		Packet pkt = MeshService.getInstance().createPacket(length, (byte) 35, MeshService.getInstance().getSourceId(), devId);
		if (pkt.getTtl() < 20) {
			pkt.setTtl(20);
		}
		int payloadOffset = 8;
		pkt.writeInt(sensorType.ordinal(), payloadOffset, 2, true);
		pkt.writeInt(MeshService.getInstance().nextSequence(),  payloadOffset + 2, 1, true);

		return MeshService.getInstance().sendForAck(pkt, 36);
	}


}
