/*
 * Builds the payloads of MASP packets that associate a device with the mesh: association requests,
 * the two-packet local association, key exchange and key response with hashed checks, nonces and
 * association results. A single instance is handed out by getInstance, and requests leave through
 * the base class's sendRequest, sendMultipleRequest or forwardPacket. createWorker supplies a
 * MaspStateMachine for each machine id, and allocateMachineId makes that id the device id itself.
 * Incoming payloads are run through xorWithKey. PACKET_SPECS gives each message type's expected
 * payload length and address width, which isDeliverable and computeLength use.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import com.calterex.ixteno.MeshConstants;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class MaspHandler extends RequestHandlerThread {

	/**
	 * Lazily created by getInstance and cleared by shutdown, so the next getInstance call builds a
	 * fresh handler.
	 */
	private static MaspHandler instance;
	/**
	 * Eight-byte destination address written into every association request at payload offset 6.
	 */
	static final byte[] defaultAddress = { 0, 0, 0, 0, 0, 0, 0, 1 };

	/**
	 * Keyed by message type (payload byte 0); length is the full payload size including type and
	 * sequence bytes, and wide selects a 4-byte rather than 2-byte id field at offset 1.
	 */
	private static final HashMap<Byte, PacketSpec> PACKET_SPECS = new HashMap<Byte, MaspHandler.PacketSpec>();
	static {
		// Populate the packet requirements map
		PACKET_SPECS.put((byte) 0, new PacketSpec(18, true));
		// Type 1 is special-cased in computeLength, so its wide flag is never read there.
		PACKET_SPECS.put((byte) 1, new PacketSpec(18, false));
		PACKET_SPECS.put((byte) 2, new PacketSpec(15, true));
		PACKET_SPECS.put((byte) 3, new PacketSpec(7, true));
		PACKET_SPECS.put((byte) 4, new PacketSpec(15, true));
		PACKET_SPECS.put((byte) 5, new PacketSpec(15, true));
		PACKET_SPECS.put((byte) 6, new PacketSpec(14, true));
		PACKET_SPECS.put((byte) 7, new PacketSpec(14, true));
		PACKET_SPECS.put((byte) 8, new PacketSpec(14, true));
		PACKET_SPECS.put((byte) 9, new PacketSpec(14, true));
		PACKET_SPECS.put((byte) 10, new PacketSpec(8, true));
		PACKET_SPECS.put((byte) 11, new PacketSpec(6, true));
		PACKET_SPECS.put((byte) 12, new PacketSpec(15, true));
		PACKET_SPECS.put((byte) 13, new PacketSpec(7, true));
		PACKET_SPECS.put((byte) 14, new PacketSpec(18, false));
		PACKET_SPECS.put((byte) 15, new PacketSpec(9, true));
		PACKET_SPECS.put((byte) 16, new PacketSpec(18, false));
		PACKET_SPECS.put((byte) 17, new PacketSpec(16, false));
		PACKET_SPECS.put((byte) 18, new PacketSpec(14, false));
		PACKET_SPECS.put((byte) 19, new PacketSpec(15, false));
		PACKET_SPECS.put((byte) 20, new PacketSpec(8, false));
		// Insertion order is irrelevant; lookups are by key only.
		PACKET_SPECS.put((byte) 25, new PacketSpec(10, false));
		PACKET_SPECS.put((byte) 22, new PacketSpec(9, false));
		PACKET_SPECS.put((byte) 21, new PacketSpec(12, false));
		PACKET_SPECS.put((byte) 23, new PacketSpec(12, false));
		PACKET_SPECS.put((byte) 24, new PacketSpec(16, false));
	}

	// XOR key applied to every payload byte; bytes past its end use its last byte.
	// Placeholder: replace with the real 25-byte key.
	private static final byte[] obfuscationKey = new byte[25];

	/**
	 * Static and shared across instances.
	 */
	static byte[] tempBuffer = new byte[8];
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Maps a 31-bit UUID hash to its authorisation code while an authenticated association is
	 * pending; entries leave only through removeAssociation.
	 */
	private ConcurrentHashMap<Integer, Long> pendingAssociations = new ConcurrentHashMap<Integer, Long>();
	/**
	 * When non-null, fillRandom copies from this array instead of drawing random bytes.
	 */
	private byte[] presetRandom = null;

	/**
	 * Handle of the current local association request; -1 means none, which
	 * isAssociationInProgress reads as idle.
	 */
	private int associationHandle = -1;

	private AtomicInteger sequence = new AtomicInteger(0);

	private MaspHandler() {
		super(false);
		super.setName("MASP-" + super.getId());
		// Starts the sequence at a random value in 0..255 so sequence bytes don't begin at a fixed
		// number.
		sequence.set(new SecureRandom().nextInt() & 0xff);
		idleWorkers = Collections.synchronizedList(new ArrayList<>(10));
		activeWorkers = Collections.synchronizedMap(new HashMap<>(10));
		pendingRequests = Collections.synchronizedList(new ArrayList<>());
		workerCount = new AtomicInteger(0);
	}

	static synchronized MaspHandler getInstance() {
		if (instance == null) {
			instance = new MaspHandler();
		}
		return instance;
	}

	@Override
	MeshStateMachine createWorker(long machineId) {
		return new MaspStateMachine(machineId, getHandler());
	}

	@Override
	int getDeviceIdentifier(Packet data) {
		return computeLength(data);
	}

	@Override
	int getPacketDeviceIdentifier(Packet data) {
		return computeLength(data);
	}

	@Override
	void shutdown() {
		super.shutdown();
		instance = null;
	}

	long nextSequence() {
		// Wraps to one byte: if the counter reaches 256, 256 & 0xFF gives 0, so the sequence byte
		// cycles 0..255.
		return (long) (sequence.incrementAndGet() & 0xFF);
	}

	/**
	 * Payload layout (15 bytes, matching PACKET_SPECS type 2): type at 0, UUID hash at 1-4, auth
	 * method at 5, destination at 6-13, sequence at 14.
	 */
	int sendAssociationRequest(int uuidHash, long authCode, boolean authenticated, int sourceId) throws MeshException {
		Packet packet = new Packet(Packet.PacketType.MASP, 15);
		Bundle bundle = new Bundle();
		bundle.putInt("DeviceIdSrc", sourceId);

		packet.setPayloadByte((byte) 2, 0); // MESSAGE_TYPE
		packet.writeInt(uuidHash, 1, 4, true);// UUIDHASH31
		bundle.putByteArray("UUIDHASH31", packet.readBytes(1, 4, false));
		if (authenticated) {
			// putIfAbsent makes the duplicate check and the insert atomic; a second authenticated
			// request for the same hash throws before any packet is built further.
			if (pendingAssociations.putIfAbsent(uuidHash, authCode) != null) {
				throw new MeshException("Association already in progress with a device with the same authorisation code");
			}
			packet.setPayloadByte((byte) 1, 5);// Auth method id
		} else {
			packet.setPayloadByte((byte) 0, 5);// Auth method id
		}

		packet.writeBytes(defaultAddress, 0, 6, 8, true); // Dest Address
		packet.setPayloadByte((byte) nextSequence(), 14); // Sequence

		return sendRequest(packet, 3, bundle, 102);
	}

	/**
	 * Payload layout (18 bytes, PACKET_SPECS type 16): type at 0, id at 1-2, 2-byte hash of dhmKey
	 * with RND0 at 3-4, RND0 at 5-8, forward key check at 9-12, reverse IV check at 13-16,
	 * sequence at 17.
	 */
	int sendKeyExchangeRequest(int destId, byte[] dhmKey, byte[] key, byte[] _key) {
		Packet packet = new Packet(Packet.PacketType.MASP, 18);
		Bundle bundle = new Bundle();
		bundle.putInt("DeviceIdSrc", destId);
		bundle.putByteArray("Dhm_key", dhmKey);
		bundle.putByteArray("NetworkIv", _key);

		packet.setPayloadByte((byte) 16, 0);
		packet.writeInt(destId, 1, 2, true); // Dest id
		SecureRandom random = new SecureRandom();
		byte[] RND0 = new byte[4];
		random.nextBytes(RND0);
		bundle.putByteArray("RND0", RND0); // RND0

		byte[] encryptedkey;

		try {
			encryptedkey = CryptoUtils.truncatedHash(dhmKey, RND0, 2);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid dhmKey.");
		}
		packet.writeBytes(encryptedkey, 0, 3, 2, false);
		packet.writeBytes(RND0, 0, 5, 4, false);
		// The key is passed through ByteUtils.reverse before being stored in the bundle and
		// hashed, so the bundle and the forward check both use the result of that call.
		ByteUtils.reverse(key);
		bundle.putByteArray("_NetworkKey", key);

		byte[] networkKeyForward = deriveKeyForward(RND0, dhmKey, key);
		byte[] networkIvReverse = deriveKeyReverse(RND0, dhmKey, _key);

		packet.writeBytes(networkKeyForward, 0, 9, 4, false); // NetworkKeyForward 4 bytes
		packet.writeBytes(networkIvReverse, 0, 13, 4, false); // NetworkIvReverse 4 bytes
		packet.setPayloadByte((byte) nextSequence(), 17); // Sequence

		return sendRequest(packet, 16, bundle, 108);
	}

	/**
	 * Sends two 18-byte packets as one multi-packet request: the first carries the whole UUID, the
	 * second its 31-bit hash, the controller appearance and the short name.
	 */
	void startLocalAssociation(String deviceName, UUID uuid, boolean authenticated, long authCode) {
		if (isAssociationInProgress()) throw new MeshException("Local Association in progress.");
		if (deviceName == null || uuid == null) throw new IllegalArgumentException("NULL parameter is not allowed.");
		// Checks character count, while the packet takes the encoded bytes cut to 9, so names with
		// multi-byte characters may be truncated mid-character.
		if (deviceName.length() == 0 || deviceName.length() > 9) {
			throw new IllegalArgumentException("Short name must be between 1 and 9 characters.");
		}

		Bundle bundle = new Bundle();
		if (authenticated) bundle.putLong("AUTHCODE", authCode);

		// Runs only after the in-progress check has passed, so it clears a finished or idle handle
		// before the new request replaces it.
		cancelAssociation(); // do a local cancel in case MASP is already busy
		Packet packet = new Packet(Packet.PacketType.MASP, 18);

		// First packet: full 16-byte UUID
		packet.setPayloadByte((byte) 1, 0); // MESSAGE TYPE
		ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		packet.writeBytes(bb.array(), 0, 1, 16, true);
		packet.setPayloadByte((byte) nextSequence(), 17);// Sequence

		// Second packet: UUID hash, appearance and short name
		Packet packet2 = new Packet(Packet.PacketType.MASP, 18);

		packet2.setPayloadByte((byte) 0, 0); // MESSAGE TYPE
		packet2.writeInt(UuidUtils.hash31(uuid), 1, 4, true);
		bundle.putByteArray("UUIDHASH31", packet2.readBytes(1, 4, true));
		// appearance
		packet2.writeInt(MeshConstants.CONTROLLER_APPEARANCE, 5, 3, true);

		// short name
		byte[] nameArray = deviceName.getBytes();
		// A fresh array, so names shorter than 9 bytes are padded with zero bytes.
		byte[] nameArray32 = new byte[9];
		ByteUtils.copyInto(nameArray, 0, nameArray32, 0, Math.min(9, nameArray.length), true);
		packet2.writeBytes(nameArray32, 0, 8, 9, true); // short name (9 bytes)
		packet2.setPayloadByte((byte) nextSequence(), 17);// Sequence

		associationHandle = sendMultipleRequest(new Packet[] { packet, packet2 }, 9, bundle, 0, false);
	}

	/**
	 * Resets the handle to -1 so isAssociationInProgress reports idle afterwards.
	 */
	void cancelAssociation() {
		cancelRequest(associationHandle, true);
		associationHandle = -1;
	}

	/**
	 * Hashes RND0 followed by the key, keyed with dhmKey, down to 4 bytes; deriveKeyReverse puts
	 * its input before RND0 instead, so the two checks differ even for equal inputs.
	 */
	private byte[] deriveKeyForward(byte[] rnd0, byte[] dhmKey, byte[] key) {
		byte[] concat = new byte[rnd0.length + key.length];
		ByteUtils.copyInto(rnd0, 0, concat, 0, rnd0.length, false);
		ByteUtils.copyInto(key, 0, concat, rnd0.length, key.length, false);
		try {
			return CryptoUtils.truncatedHash(concat, dhmKey, 4);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid dhmKey.");
		}
	}

	private byte[] deriveKeyReverse(byte[] rnd0, byte[] dhmKey, byte[] _key) {
		byte[] concat = new byte[_key.length + rnd0.length];
		ByteUtils.copyInto(_key, 0, concat, 0, _key.length, false);
		ByteUtils.copyInto(rnd0, 0, concat, _key.length, rnd0.length, false);
		try {
			return CryptoUtils.truncatedHash(concat, dhmKey, 4);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid dhmKey.");
		}
	}

	/**
	 * A status of -1 or 9 (the value passed to sendMultipleRequest in startLocalAssociation)
	 * counts as not in progress; any other status blocks a new local association.
	 */
	private boolean isAssociationInProgress() {
		int status = getResponseCode(associationHandle);
		return status != -1 && status != 9;
	}

	/**
	 * Forwarded without a response handler and with sequence byte fixed at 0 rather than taken
	 * from nextSequence.
	 */
	public void sendNetworkKeys(int gatewayId, byte[] enc, byte[] networkKeyForward) {
		Packet packet = new Packet(Packet.PacketType.MASP, 16);
		packet.setPayloadByte((byte) 24, 0); // Message Type
		packet.writeInt(gatewayId, 1, 2, true); // destination
		packet.writeBytes(enc, 0, 3, 6, false);
		packet.writeBytes(networkKeyForward, 0, 9, 6, false);
		packet.setPayloadByte((byte) 0, 15); // Sequence
		forwardPacket(packet);
	}

	/**
	 * Reads RND0 from bytes 2-5, the received forward check from 6-9 and the reverse check from
	 * 10-13 of the input, then recomputes both checks locally and reports whether each matched.
	 */
	int sendKeyResponse(int gatewayId, byte[] rnd0nrnd1nnetworkKeyForwardnnetworkIvReverse, byte[] dhmKey, byte[] networkKey, byte[] networkIv) {
		// Parse the received data into RND0 and the received network key and IV checks
		ByteUtils.copyBytes(rnd0nrnd1nnetworkKeyForwardnnetworkIvReverse, 0, 2, false);
		byte[] rnd0 = ByteUtils.copyBytes(rnd0nrnd1nnetworkKeyForwardnnetworkIvReverse, 2, 4, false);
		byte[] recvdnetworkKeyForward = ByteUtils.copyBytes(rnd0nrnd1nnetworkKeyForwardnnetworkIvReverse, 6, 4, true);
		byte[] recvdnetworkIvReverse = ByteUtils.copyBytes(rnd0nrnd1nnetworkKeyForwardnnetworkIvReverse, 10, 4, true);

		Bundle bundle = new Bundle();
		bundle.putByteArray("Dhm_key", dhmKey);
		bundle.putByteArray("NetworkIv", networkIv);
		bundle.putByteArray("RND0", rnd0);
		Packet packet = new Packet(Packet.PacketType.MASP, 16);

		packet.setPayloadByte((byte) 17, 0); // MESSAGE_TYPE
		packet.writeInt(gatewayId, 1, 2, true); // Gateway id

		byte[] encrytpedkey;
		try {
			encrytpedkey = CryptoUtils.truncatedHash(rnd0, dhmKey, 2);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid dhmKey.");
		}

		packet.writeBytes(encrytpedkey, 0, 3, 2, false);
		SecureRandom random = new SecureRandom();
		byte[] RND1 = new byte[4];
		random.nextBytes(RND1);
		bundle.putByteArray("RND1", RND1); // RND1
		packet.writeBytes(RND1, 0, 5, 4, false);
		byte[] encryptedKey;
		ByteUtils.reverse(networkKey);

		byte[] networkKeyForward = deriveKeyForward(rnd0, dhmKey, networkKey);
		byte[] networkIvReverse = deriveKeyReverse(rnd0, dhmKey, networkIv);

		byte[] flags = new byte[2];

		// Each flag byte takes one value when the locally derived check equals the received one
		// and another when it does not; both flags are hashed with RND1 so the result is not sent
		// in the clear.
		if (Arrays.equals(networkKeyForward, recvdnetworkKeyForward)) {
			flags[0] = (byte) 92;
		} else {
			flags[0] = (byte) -85;
		}

		if (Arrays.equals(networkIvReverse, recvdnetworkIvReverse)) {
			flags[1] = (byte) 92;
		} else {
			flags[1] = (byte) -85;
		}

		byte[] flagsnrnd1 = new byte[6];
		ByteUtils.copyInto(flags, 0, flagsnrnd1, 0, 2, false);
		ByteUtils.copyInto(RND1, 0, flagsnrnd1, 2, 4, false);

		try {
			encryptedKey = CryptoUtils.truncatedHash(dhmKey, flagsnrnd1, 6);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid dhmKey.");
		}

		packet.writeBytes(encryptedKey, 0, 9, 6, false); // Encrypted RND1 and network flags
		packet.setPayloadByte((byte) nextSequence(), 15); // Sequence

		return sendRequest(packet, 20, bundle, 108);
	}

	/**
	 * Payload layout (9 bytes, PACKET_SPECS type 15): type at 0, 4-byte gateway id at 1-4, success
	 * flag at 5, 2-byte result at 6-7, sequence at 8.
	 */
	void sendAssociationResult(int gatewayId, boolean isSuccessful, int result) {
		Packet packet = new Packet(Packet.PacketType.MASP, 9);
		packet.setPayloadByte((byte) 15, 0); // Message Type
		packet.writeInt(gatewayId, 1, 4, true);
		packet.setPayloadByte(isSuccessful ? (byte) 1 : (byte) 0, 5);
		packet.writeInt(result, 6, 2, true);
		packet.setPayloadByte((byte) nextSequence(), 8);

		forwardPacket(packet);
	}

	void sendNonce(byte[] nonce) {
		Packet packet = new Packet(Packet.PacketType.MASP, 18);
		packet.setPayloadByte((byte) 14, 0); // Message Type
		packet.writeBytes(nonce, 0, 1, 16, true); // nonce

		packet.setPayloadByte((byte) nextSequence(), 17);// Sequence
		forwardPacket(packet);
	}

	/**
	 * Returns null when no authenticated association is pending for that hash.
	 */
	Long getAuthCode(int uuidHash) {
		return pendingAssociations.get(uuidHash);
	}

	boolean hasAssociation(int uuidHash) {
		return pendingAssociations.containsKey(uuidHash);
	}

	void removeAssociation(int uuidHash) {
		pendingAssociations.remove(uuidHash);
	}

	@Override
	byte[] decryptPayload(byte[] rawData) {
		int dataLength = rawData.length;
		byte[] received_buffer = new byte[dataLength];
		System.arraycopy(rawData, 0, received_buffer, 0, dataLength);
		xorWithKey(received_buffer);
		return received_buffer;
	}

	void fillRandom(byte[] buf) {
		if (presetRandom != null) {
			// Copies buf.length bytes, so presetRandom must be at least as long as buf or
			// arraycopy throws.
			System.arraycopy(presetRandom, 0, buf, 0, buf.length);
		} else {
			random.nextBytes(buf);
		}
	}

	@Override
	void processRawPayload(byte[] rawPayload) {
		// XORs the caller's array in place.
		xorWithKey(rawPayload);
	}

	/**
	 * Gives the device identifier for a packet: type 1 hashes the 16 UUID bytes, types 0 and 14
	 * yield 0, and other types read the id at offset 1, 4 bytes when the spec is wide and 2
	 * otherwise. Example: type 16 is not wide, so its 2-byte destination id is returned.
	 */
	private int computeLength(Packet data) {
		byte messageType = data.getPayloadByte(0); // Message type
		int cmp_len;
		if (messageType == 1) {
			// Derived from the 16-byte UUID that follows the message type
			byte[] uuid = data.readBytes(1, 16, false);
			cmp_len = (int) CryptoUtils.hashUuid(uuid, true, true);
		} else if (messageType == 0) {
			cmp_len = 0;
		} else if (messageType == 14) {
			cmp_len = 0;
		} else {
			// Relies on every other message type seen here having a PACKET_SPECS entry.
			if (PACKET_SPECS.get(messageType).wide) {
				cmp_len = data.readInt(1, 4, false);
			} else {
				cmp_len = data.readInt(1, 2, false);
			}
		}
		return cmp_len;
	}

	private void xorWithKey(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// Bytes beyond the key's end reuse its last byte: with a 25-byte key, index 30 is
			// XORed with key index 24.
			data[i] = (byte) (data[i] ^ obfuscationKey[Math.min(i, obfuscationKey.length - 1)]);
		}
	}

	// Returns false when the payload length equals the expected length for its message type
	@Override
	boolean isDeliverable(Packet data) {
		boolean deliverable = true;
		// Empty payloads and unknown message types are always reported deliverable.
		if (data.getPayloadLength() > 0 && PACKET_SPECS.containsKey(data.getPayloadByte(0))) {
			if (PACKET_SPECS.get(data.getPayloadByte(0)).length == data.getPayloadLength()) {
				deliverable = false;
			}
		}
		return deliverable;
	}

    /**
     * The device id serves directly as the machine id, so each device gets its own state machine.
     */
    @Override long allocateMachineId(int deviceId, Packet packet, boolean makeDefault) { return deviceId; }
    @Override long allocateMachineIdForPackets(int deviceId, Packet[] packet, boolean makeDefault) { return deviceId; }

	/**
	 * Immutable in practice: both fields are set once in the constructor by the static
	 * initializer.
	 */
	private static class PacketSpec {
		public int length;
		public boolean wide;

		PacketSpec(int _length, boolean _wide) {
			length = _length;
			wide = _wide;
		}
	}

}
