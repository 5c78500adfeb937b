/*
 * Runs both sides of a MASP association, plus a later key and IV update, as a table of states that
 * map an incoming message type to a responder. Each responder parses the packet, updates the
 * shared fields, moves to the next state with enterState and returns the reply packets; null means
 * no reply. On the requesting side the flow is association response, then public key parts in
 * lock-step, then confirm, random, the encrypted device ID and two network key parts. The
 * advertising side mirrors this from an association request. Results, progress, cancellation and
 * timeout go to the Handler as Message objects carrying a Bundle.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

final class MaspStateMachine extends MeshStateMachine {

    private static final String TAG = "Mesh:MaspStateMachine";
    
    /**
     * States of the requesting side. Each one is registered in the constructor with the message
     * types it accepts, and responders move between them through enterState. STATE_IDLE accepts
     * only advertisements and network ID notices.
     */
    private static final int STATE_IDLE                             = 0x02;
    private static final int STATE_ASSOC_REQUEST_SENT               = 0x03;
    private static final int STATE_PUB_KEY_REQUEST_SENT             = 0x04;
    private static final int STATE_CONFIRM_REQUEST_SENT             = 0x05;
    private static final int STATE_RANDOM_REQUEST_SENT              = 0x06;
    private static final int WAIT_ID_DIST_ACK                       = 0x07;
    private static final int STATE_KEY_DISTRIBUTE_SENT              = 0x08;

    /**
     * The advertising side starts here and waits for an association request; the states below it
     * mirror the requesting side step by step.
     */
    private static final int STATE_ADVERTISE_FOR_ASSOCIATION        = 0x09;
    
    /* Inbound States */

    private static final int STATE_ASSOC_RESPONSE_SENT              = 0x0A;
    /**
     * PUB_KEY_RESPONSE_SENT is re-entered after every public key part except the last. _FINAL is
     * entered once the last part has arrived, and it waits for the confirm request.
     */
    private static final int STATE_PUB_KEY_RESPONSE_SENT            = 0x0B;
    private static final int STATE_PUB_KEY_RESPONSE_SENT_FINAL      = 0x0C;
    private static final int STATE_CONFIRM_RESPONSE_SENT            = 0x0D;
    private static final int STATE_RANDOM_RESPONSE_SENT             = 0x0E;
    private static final int STATE_EXPECT_KEY                       = 0x0F;

    /**
     * States of the key and IV update exchange. Each state waits for a single acknowledgement or
     * status message type.
     */
    private static final int STATE_IV_STATUS_SENT                   = 0x10;
    private static final int STATE_NEW_KEY_REQUEST_SENT             = 0x11;
    private static final int STATE_IV_DISTRIBUTION_SENT             = 0x12;
    private static final int STATE_DISTRIBUTION_END_SENT            = 0x13;
    private static final int STATE_WAITING_NK_IV                    = 0x14;

    /**
     * Message type codes. Every packet built here carries one at payload offset 0, and
     * parseStateId returns it so the matching responder is chosen.
     */
    private static final byte MESSAGE_TYPE_ASSOCIATION_NAME_ADVERTISE       = 0x00;
    private static final byte MESSAGE_TYPE_ASSOCIATION_UUID_ADVERTISE       = 0x01;
    private static final byte MESSAGE_TYPE_ASSOCIATION_REQUEST              = 0x02;
    private static final byte MESSAGE_TYPE_ASSOCIATION_RESPONSE             = 0x03;
    private static final byte MESSAGE_TYPE_PUBLIC_KEY_REQUEST               = 0x04;
    private static final byte MESSAGE_TYPE_PUBLIC_KEY_RESPONSE              = 0x05;
    private static final byte MESSAGE_TYPE_CONFIRM_REQUEST                  = 0x06;
    private static final byte MESSAGE_TYPE_CONFIRM_RESPONSE                 = 0x07;
    private static final byte MESSAGE_TYPE_RANDOM_REQUEST                   = 0x08;
    private static final byte MESSAGE_TYPE_RANDOM_RESPONSE                  = 0x09;
    private static final byte MESSAGE_TYPE_DEVICE_ID_DIST                   = 0x0A;
    private static final byte MESSAGE_TYPE_DEVICE_ID_ACK                    = 0x0B;
    private static final byte MESSAGE_TYPE_NETWORK_KEY_PART                 = 0x0C;
    private static final byte MESSAGE_TYPE_NETWORK_KEY_PART_ACK             = 0x0D;
    private static final byte MESSAGE_TYPE_NETWORK_ID                       = 0x10;
    private static final byte MESSAGE_TYPE_KEY_IV_VERIFY                    = 0x11;
    private static final byte MESSAGE_TYPE_IV_DIST                          = 0x12;
    private static final byte MESSAGE_TYPE_NETWORK_KEY_DIST                 = 0x13;
    private static final byte MESSAGE_TYPE_KEY_IV_DIST_ACK                  = 0x14;
    private static final byte MESSAGE_TYPE_DISTRIBUTION_END                 = 0x15;
    private static final byte MESSAGE_TYPE_KEY_IV_STATUS                    = 0x16;
    private static final byte MESSAGE_TYPE_DISTRIBUTION_END_ACK             = 0x17;
    
    /**
     * Key/IV status values. KeyIvStatus reads one as an unsigned byte from offset 7, and KeyVerify
     * finds one by HMAC matching. buildKeyIvPackets throws for any other value.
     */
    private static final int STATUS_KEY_IV_EQUAL = 0;
    private static final int STATUS_KEY_NEWER = 0x0F;
    private static final int STATUS_KEY_OLDER = 0xF0;
    private static final int STATUS_KEY_IV_DISCONNECT = 0xFF;

    /**
     * Sent at offset 5 of the association response. AssocResponse reads that same offset as the
     * auth mode, so a peer running this class sees mode 1, the only mode that continues.
     */
    private static final byte PROTOCOL_VERSION = 1;
    private static final byte RETRY_LIMIT = 3;

    /* Per-instance data */
    private byte[] remoteUuid;
    /**
     * Device ID decrypted from a DEVICE_ID_DIST packet on the advertising side. It is reported as
     * DeviceIdSrc with message 104.
     */
    private int deviceId;
    /**
     * Result code sent with message 108. It is 2 after an older-key status, 3 when a disconnect
     * status ends with IV distribution, and 4 when the end-ack signature fails or inputs are null.
     * Otherwise it keeps its earlier value, which is 0 in a new instance.
     */
    private int secResult;
    /**
     * Derived by CryptoUtils.deriveKeyFromBuffer from the peer's full public key buffer once the
     * last part arrives. Every later device ID and network key encryption uses it, and it is
     * reported as EXTRA_RESET_KEY.
     */
    private byte[] resetKey;

    /**
     * The local confirmation value.
     */
    private byte[] localConfirm;
    /**
     * The peer's 8-byte confirmation, stored before the peer's random arrives. That random is
     * later used to recompute the value, and a mismatch aborts the session.
     */
    private byte[] remoteConfirm;

    /**
     * The encrypted form of the mesh device ID.
     */
    private byte[] encryptedDeviceId;
    /**
     * Has three uses. On the requesting side it holds the stored network key encrypted with
     * resetKey and sent 8 bytes per part. On the advertising side it is a 16-byte buffer filled
     * from two received parts. In the update flow it holds the masked key built by
     * buildNetworkKeyPacket.
     */
    private byte[] encryptedNetworkKey;
    /**
     * Set from getDeviceId once the last public key part arrives. A value of -1 aborts the
     * session, and a valid value is reported as DeviceIdSrc with message 102.
     */
    private int meshDeviceId;
    /**
     * Goes into the confirmation input as one byte. The requesting side sets it from whether
     * MaspHandler knows the peer. The advertising side sets it from the bundle and then overwrites
     * it from byte 5 of the association request.
     */
    private boolean authenticated;
    private byte authType;
    /**
     * The last non-null batch passed to onPacketsSent. advertisePackets resends it while
     * advertising.
     */
    private Packet[] pendingPackets;
    private byte[] localUuid = null;
    /**
     * Offset of the next 8 local key bytes to send. Both key-part builders advance it by 8, and
     * finishMachine resets it.
     */
    private int keyOffset = 0;
    /**
     * Count of the peer's key bytes received so far. A part is accepted only if its number equals
     * this divided by 8. For example, after parts 0 and 1 it is 16, so only part 2 is accepted.
     */
    private int remoteKeyOffset = 0;
    /**
     * Set to 6 for auth type 1. That gives 6 * 8 = 48 bytes, which exactly fills each key buffer.
     */
    private byte totalParts = 0;
    /**
     * 48 bytes, which is two 24-byte halves that finishMachine fills with CryptoUtils constants A
     * and B. It is the key for local confirmations.
     */
    private byte[] localKeyBuffer = new byte[24 * 2];
    private byte[] remoteKeyBuffer = new byte[24 * 2];
    /**
     * A counter shared by three flows: the public key part number, the network key part number and
     * the key-update step. finishMachine, RestartState and buildNetworkKeyPacket each reset or
     * overwrite it before their flow uses it.
     */
    private byte packetIndex = 0;
    /**
     * Filled by MaspHandler.fillRandom before each local confirmation. It is sent later in the
     * random request or random response so the peer can check that confirmation.
     */
    private byte[] localRandom = new byte[8];
    /**
     * Written as 8 bytes at the end of the confirmation input. The requesting side sets it to 0
     * when MaspHandler has no association for the peer.
     */
    private long authCode = 0L;
    /**
     * Set when an association request arrives and cleared by reset. It selects message 105 or 103
     * on cancel, and 106 or 216 for progress.
     */
    private boolean associationInProgress = false;

    /**
     * One responder or builder instance per role, registered in the constructor. None of them has
     * fields of its own, so all session data lives in the outer fields above.
     */
    private final SetAssocId assocIdSetter = new SetAssocId();
    private final UuidInfo uuidState = new UuidInfo();
    private final AppearanceInfo shortNameState = new AppearanceInfo();
    private final NetworkIdNotify keyInfoState = new NetworkIdNotify();
    private final AssocResponse assocResponseState = new AssocResponse();
    private final PublicKeyResponse pubKeyResponseState = new PublicKeyResponse();
    private final ConfirmResponse confirmResponseState = new ConfirmResponse();
    private final DeviceIdSend randomResponseState = new DeviceIdSend();
    private final RestartState idDistAckState = new RestartState();
    private final KeyDistributionEnd keyDistState = new KeyDistributionEnd();
    private final SetAssocBundle setAssocBundle = new SetAssocBundle();
    /**
     * Supplies the packets to resend while advertising. Each pending packet first goes through
     * onPacketReceived, so every resend carries its final byte incremented by one.
     */
    private final PacketSupplier advertisePackets = new PacketSupplier() {
        @Override
        Packet[] getPackets() {
            ArrayList<Packet> packets = new ArrayList<>();

            // Null entries are skipped. If pendingPackets is set but every entry is null, the
            // result is an empty array rather than null.
            if (pendingPackets != null) {
                for (Packet p : pendingPackets) {
                    if (p != null) {
                        onPacketReceived(p);
                        packets.add(p);
                    }
                }

                return packets.toArray(new Packet[packets.size()]);
            }

            // Nothing has been sent yet, so there is nothing to resend.
            return null;
        }
    };
    private final AssocRequest assocRequestState = new AssocRequest();
    private final PublicKeyPart pubKeyPartState = new PublicKeyPart();
    private final ConfirmRequest confirmRspState = new ConfirmRequest();
    private final RemoteConfirm remoteConfirmState = new RemoteConfirm();
    private final ExpectKeyState deviceIdState = new ExpectKeyState();
    private final PublicKeyExchange pubKeyState = new PublicKeyExchange();
    private final KeyVerify keyVerifyState = new KeyVerify();
    private final KeyIvStatus keyIvState = new KeyIvStatus();
    private final DistributionEndAck keyDistEndAckState = new DistributionEndAck();
    private final IvDistribution ivDistState = new IvDistribution();
    private final KeyDistribution keyDistributionState = new KeyDistribution();


    MaspStateMachine(long timeout, Handler handle) {
        super(2, timeout, handle);

        // Each addState call registers a state with its name and the responders keyed by message
        // type; in a given state, only the listed types get a responder.
        addState(STATE_IDLE, "MASP:IDLE")
            .putResponder(MESSAGE_TYPE_ASSOCIATION_UUID_ADVERTISE, uuidState)
            .putResponder(MESSAGE_TYPE_ASSOCIATION_NAME_ADVERTISE, shortNameState)
            .putResponder(MESSAGE_TYPE_NETWORK_ID, keyInfoState);
        
        // SetAssocId records localUuid from the request bundle. The first 4 bytes of localUuid
        // identify this association when it is removed or reported.
        addState(STATE_ASSOC_REQUEST_SENT, "MASP:STATE_ASSOC_REQUEST_SENT")
            .withPacketBuilder(assocIdSetter)
            .putResponder(MESSAGE_TYPE_ASSOCIATION_RESPONSE, assocResponseState)
            .markDone();
        
        addState(STATE_PUB_KEY_REQUEST_SENT, "MASP:STATE_PUB_KEY_REQUEST_SENT")
            .putResponder(MESSAGE_TYPE_PUBLIC_KEY_RESPONSE, pubKeyResponseState)
            .markDone();
        
        addState(STATE_CONFIRM_REQUEST_SENT, "MASP:STATE_CONFIRM_REQUEST_SENT")
            .putResponder(MESSAGE_TYPE_CONFIRM_RESPONSE, confirmResponseState)
            .markDone();
        
        addState(STATE_RANDOM_REQUEST_SENT, "MASP:STATE_RANDOM_REQUEST_SENT")
            .putResponder(MESSAGE_TYPE_RANDOM_RESPONSE, randomResponseState)
            .markDone();
        
        addState(WAIT_ID_DIST_ACK, "MASP:WAIT_ID_DIST_ACK")
            .putResponder(MESSAGE_TYPE_DEVICE_ID_ACK, idDistAckState)
            .markDone();

        addState(STATE_KEY_DISTRIBUTE_SENT, "MASP:STATE_KEY_DISTRIBUTE_SENT")
            .putResponder(MESSAGE_TYPE_NETWORK_KEY_PART_ACK, keyDistState);

        addState(STATE_ADVERTISE_FOR_ASSOCIATION, "MASP:STATE_ADVERTISE_FOR_ASSOCIATION")
            .withPacketBuilder(setAssocBundle)
            .withPacketSupplier(advertisePackets)
            .putResponder(MESSAGE_TYPE_ASSOCIATION_REQUEST, assocRequestState)
            .markDone();
        
        // Both states share pubKeyPartState because the peer's public key parts arrive one at a
        // time. The responder then picks the next state itself.
        addState(STATE_ASSOC_RESPONSE_SENT, "MASP:STATE_ASSOC_RESPONSE_SENT")
            .putResponder(MESSAGE_TYPE_PUBLIC_KEY_REQUEST, pubKeyPartState)
            .markDone();
        
        addState(STATE_PUB_KEY_RESPONSE_SENT, "MASP:STATE_PUB_KEY_RESPONSE_SENT")
            .putResponder(MESSAGE_TYPE_PUBLIC_KEY_REQUEST, pubKeyPartState)
            .markDone();

        addState(STATE_PUB_KEY_RESPONSE_SENT_FINAL, "MASP:STATE_PUB_KEY_RESPONSE_SENT_FINAL")
            .putResponder(MESSAGE_TYPE_CONFIRM_REQUEST, confirmRspState)
            .markDone();
        
        addState(STATE_CONFIRM_RESPONSE_SENT, "MASP:STATE_CONFIRM_RESPONSE_SENT")
            .putResponder(MESSAGE_TYPE_RANDOM_REQUEST, remoteConfirmState)
            .markDone();
        
        addState(STATE_RANDOM_RESPONSE_SENT, "MASP:STATE_RANDOM_RESPONSE_SENT")
            .putResponder(MESSAGE_TYPE_DEVICE_ID_DIST, deviceIdState)
            .markDone();
        
        // A single responder handles both network key parts. It finishes the machine after part 1.
        addState(STATE_EXPECT_KEY, "MASP:STATE_EXPECT_KEY")
            .putResponder(MESSAGE_TYPE_NETWORK_KEY_PART, pubKeyState);

        addState(STATE_IV_STATUS_SENT, "MASP:STATE_IV_STATUS_SENT")
            .putResponder(MESSAGE_TYPE_KEY_IV_VERIFY, keyVerifyState)
            .markDone();
        
        // The same acknowledgement type is handled by different responders, depending on whether a
        // key part or the IV was sent last.
        addState(STATE_NEW_KEY_REQUEST_SENT, "MASP:STATE_NEW_KEY_REQUEST_SENT")
            .putResponder(MESSAGE_TYPE_KEY_IV_DIST_ACK, keyDistributionState);
        
        addState(STATE_IV_DISTRIBUTION_SENT, "MASP:STATE_IV_DISTRIBUTION_SENT")
            .putResponder(MESSAGE_TYPE_KEY_IV_DIST_ACK, ivDistState);
        
        addState(STATE_DISTRIBUTION_END_SENT, "MASP:STATE_DISTRIBUTION_END_SENT")
            .putResponder(MESSAGE_TYPE_DISTRIBUTION_END_ACK, keyDistEndAckState);
        
        addState(STATE_WAITING_NK_IV, "MASP:STATE_WAITING_NK_IV")
                .putResponder(MESSAGE_TYPE_KEY_IV_STATUS, keyIvState);
    }

    @Override
    void reset(long timeout) {
        // Cleared before the base reset so that later cancel and progress messages use the
        // non-association codes 103 and 216.
        associationInProgress = false;
        super.reset(timeout);
    }

    @Override
    protected int parseStateId(Packet packet) {
        // Payload byte 0 is the message type that putResponder keys on, so this value selects the
        // responder in the current state.
        return packet.getPayloadByte(0);
    }

    /**
     * Prepares a public key exchange. It fills localKeyBuffer with the two 24-byte constants and
     * zeroes the part and offset counters. Both AssocResponse and AssocRequest call it before any
     * key part moves. remoteKeyBuffer is not cleared; because its offset goes back to 0, it is
     * overwritten from the start.
     */
    private void finishMachine() {
        System.arraycopy(CryptoUtils.getConstantA(), 0, localKeyBuffer, 0, 24);
        System.arraycopy(CryptoUtils.getConstantB(), 0, localKeyBuffer, 24, 24);
        
        packetIndex = 0;
        keyOffset = 0;
        remoteKeyOffset = 0;
    }

    /**
     * Builds the next PUBLIC_KEY_REQUEST. The layout is type, localUuid bytes at 1–4, the part
     * number at 5, 8 key bytes at 6–13, and 0 at 14. On the third call, packetIndex is 2 and
     * keyOffset is 16, so bytes 16–23 of localKeyBuffer are sent.
     */
    private Packet getWorkerHandler() {
        Packet packet = new Packet(Packet.PacketType.MASP, 15);

        packet.setPayloadByte(MESSAGE_TYPE_PUBLIC_KEY_REQUEST, 0);
        packet.writeBytes(localUuid, 0, 1, 4, false);
        packet.setPayloadByte(packetIndex, 5);
        packet.writePayloadBytes(localKeyBuffer, keyOffset, 6, 8);
        packet.setPayloadByte((byte) 0, 14);
        packetIndex++;
        keyOffset += 8;

        return packet;
    }

    /**
     * The input is defaultAddress, then the auth type byte, the authenticated flag as 1 or 0, the
     * random and authCode as 8 bytes. computeHmac runs over this input with the given key buffer
     * and keeps 8 bytes. With an 8-byte random, the input is defaultAddress.length + 18 bytes
     * long.
     */
    private byte[] computeConfirmation(byte[] buffer, byte[] random, byte type, boolean authenticated, long authCode)
            throws InvalidKeyException {

        byte[] confirmBuffer = new byte[MaspHandler.defaultAddress.length + 1 + 1 + random.length + 8];
        int confirmBufferPointer = 0;
        
        ByteUtils.copyInto(MaspHandler.defaultAddress, 0, confirmBuffer, confirmBufferPointer, MaspHandler.defaultAddress.length, true);
        confirmBufferPointer += MaspHandler.defaultAddress.length;
        confirmBuffer[confirmBufferPointer] = type;
        ++confirmBufferPointer;
        confirmBuffer[confirmBufferPointer] = (byte) (authenticated ? 1 : 0);
        ++confirmBufferPointer;
        
        ByteUtils.copyInto(random, 0, confirmBuffer, confirmBufferPointer, random.length, false);
        confirmBufferPointer += random.length;
        
        ByteUtils.writeLong(authCode, confirmBuffer, confirmBufferPointer, 8, true);

        return CryptoUtils.computeHmac(confirmBuffer, buffer, 8);
    }

    /**
     * Sends 8 bytes of encryptedNetworkKey, starting at packetIndex * 8. Progress is 10 for part 0
     * and 11 for part 1; for example, 10 becomes 1000 / 12 = 83 percent.
     */
    private Packet buildNetworkKeyPart() {
        Packet newPacket = new Packet(Packet.PacketType.MASP, 15);

        newPacket.setPayloadByte(MESSAGE_TYPE_NETWORK_KEY_PART, 0);
        newPacket.writeBytes(localUuid, 0, 1, 4, false);
        newPacket.setPayloadByte(packetIndex, 5);
        newPacket.writeBytes(encryptedNetworkKey, packetIndex * 8, 6, 8, false);
        newPacket.setPayloadByte((byte) 0, 14);
        reportProgress(packetIndex + 10, "Sending encrypted network key part " + (packetIndex + 1) + "/2");
        packetIndex++;
        return newPacket;
    }
    
    /**
     * The advertising side's reply to each PUBLIC_KEY_REQUEST. It sends the next 8 bytes of
     * localKeyBuffer, with remoteUuid written at offsets 1–4.
     */
    private Packet buildRemoteKeyPart() {
        Packet newPacket = new Packet(Packet.PacketType.MASP, 15);

        newPacket.setPayloadByte(MESSAGE_TYPE_PUBLIC_KEY_RESPONSE, 0);
        newPacket.writeBytes(remoteUuid, 0, 1, 4, true);
        newPacket.setPayloadByte(packetIndex, 5);
        newPacket.writePayloadBytes(localKeyBuffer, keyOffset, 6, 8);
        newPacket.setPayloadByte((byte) 0, 14);

        packetIndex++;
        keyOffset += 8;

        return newPacket;
    }

    /**
     * Chooses the first update packet from the status. Equal goes straight to distribution end.
     * Newer or disconnect sends network key part 0. Older sets secResult to 2 and sends the IV.
     */
    private Packet[] buildKeyIvPackets(int statusReport, Bundle bundle) {
        int deviceIdSrc = bundle.getInt("DeviceIdSrc");
        byte[] remoteKeyDist = bundle.getByteArray("Dhm_key");
        byte[] networkIv = bundle.getByteArray("NetworkIv");
        byte[] networkKey = bundle.getByteArray("_NetworkKey");
        byte[] random0 = bundle.getByteArray("RND0");
        byte[] random1 = bundle.getByteArray("RND1");

        // Stored so that KeyDistribution can read the status back from its bundle after the key
        // part is acknowledged.
        bundle.putInt("STATUS_KEY_IV", statusReport);

        if (statusReport == STATUS_KEY_IV_EQUAL) {
            return new Packet[] { buildKeyDistributionPacket(deviceIdSrc, remoteKeyDist, random0,
                    random1, networkIv, networkKey, 0) };
        }
        else if (statusReport == STATUS_KEY_NEWER || statusReport == STATUS_KEY_IV_DISCONNECT) {
            return new Packet[] { buildNetworkKeyPacket(deviceIdSrc, random0, random1,
                    remoteKeyDist, 0, networkKey) };
        }
        else if (statusReport == STATUS_KEY_OLDER) {
            secResult = 2;
            return new Packet[] { buildNetworkIvPacket(deviceIdSrc, random0, random1,
                    remoteKeyDist, networkIv) };
        }
        else {
            throw new IllegalArgumentException("Invalid keyIvUpdateState.");
        }
    }

    private Packet buildNetworkIvPacket(int deviceIdSrc, byte[] random0,
            byte[] random1, byte[] remoteKeyDist, byte[] networkIv) {
        
        // The layout is type, deviceIdSrc as 2 bytes, a 2-byte tag at 3, the masked 8-byte IV at 5
        // and the sequence at 13.
        Packet nPacket = new Packet(Packet.PacketType.MASP, 14);

        nPacket.setPayloadByte(MESSAGE_TYPE_IV_DIST, 0);
        nPacket.writeInt(deviceIdSrc, 1, 2, true);
        
        byte[] p1dhm;
        try {
            // The same 2-byte tag, computed from remoteKeyDist and random0, starts every packet in
            // the update flow.
            p1dhm = CryptoUtils.computeHmac(remoteKeyDist, random0, 2);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }
        nPacket.writeBytes(p1dhm, 0, 3, 2, false);

        // The mask input is random1 followed by random0. This is the reverse of the order
        // buildNetworkKeyPacket uses.
        byte[] buffer = new byte[random1.length + random0.length];
        int bufferPointer = 0;

        ByteUtils.copyInto(random1, 0, buffer, bufferPointer, random1.length, false);
        bufferPointer += random1.length;
        ByteUtils.copyInto(random0, 0, buffer, bufferPointer, random0.length, false);

        byte[] hmac;
        try {
            hmac = CryptoUtils.computeHmac(buffer, remoteKeyDist, networkIv.length);
        }
        catch (Exception ex) {
            Log.e(TAG, "Error calculating HMAC for network IV packet.");
            markFinished();
            return null;
        }

        if (hmac != null) {
            // XORing with an HMAC of the IV's length hides the IV. The peer can remove the mask
            // only with the same remoteKeyDist and randoms.
            byte[] initSecVector = new byte[networkIv.length];
            for (int i = 0; i < initSecVector.length; i++) {
                initSecVector[i] = (byte) (networkIv[i] ^ hmac[i]);
            }
            nPacket.writeBytes(initSecVector, 0, 5, 8, false);
            nPacket.setPayloadByte((byte) MaspHandler.getInstance().nextSequence(), 13);
        } else {
            Log.e(TAG, "Error calculating HMAC for network IV packet.");
            markFinished();
            return null;
        }
        // The next KEY_IV_DIST_ACK is routed to IvDistribution, which sends distribution end.
        enterState(STATE_IV_DISTRIBUTION_SENT);
        return nPacket;
    }
    
    private Packet buildNetworkKeyPacket(int deviceIdSrc, byte[] random0,
            byte[] random1, byte[] remoteKeyDist, int in_seq, byte[] networkKey) {
        // The layout is type, deviceIdSrc at 1–2, the tag at 3–4, the part number at 5, 8 masked
        // key bytes at 6–13 and the sequence at 14.
        Packet p2 = new Packet(Packet.PacketType.MASP, 15);

        p2.setPayloadByte(MESSAGE_TYPE_NETWORK_KEY_DIST, 0);
        p2.writeInt(deviceIdSrc, 1, 2, true);

        byte[] p2dhm;
        
        try {
            p2dhm = CryptoUtils.computeHmac(remoteKeyDist, random0, 2);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }

        p2.writeBytes(p2dhm, 0, 3, 2, false);
        // packetIndex takes the part number without being incremented. KeyDistribution therefore
        // sees 0 after part 0 and 1 after part 1.
        packetIndex = (byte) in_seq;
        
        p2.writeInt(packetIndex, 5, 1, true);
        
        // The mask is computed only for part 0. Part 1 sends the second 8 bytes of the
        // encryptedNetworkKey produced here.
        if (packetIndex == 0) {

            // The mask input is random0 followed by random1, and it yields an HMAC the length of
            // networkKey, which is XORed over the key.
            byte[] nkBuffer = new byte[random0.length + random1.length];
            int index = 0;

            ByteUtils.copyInto(random0, 0, nkBuffer, index, random0.length, false);
            index += random0.length;

            ByteUtils.copyInto(random1, 0, nkBuffer, index, random1.length, false);

            byte[] tmpNetworkKey;
            try {
                tmpNetworkKey = CryptoUtils.computeHmac(nkBuffer, remoteKeyDist, networkKey.length);
            }
            catch (Exception ex) {
                Log.e(TAG, "Error calculating HMAC for network key packet.");
                markFinished();
                return null;
            }

            if (tmpNetworkKey != null) {
                encryptedNetworkKey = new byte[networkKey.length];
                
                for (int i = 0; i < encryptedNetworkKey.length; i++) {
                    encryptedNetworkKey[i] = (byte) (networkKey[i] ^ tmpNetworkKey[i]);
                }
            } else {
                Log.e(TAG, "Error calculating HMAC for network key packet.");
                markFinished();
                return null;
            }
        }

        p2.writeBytes(encryptedNetworkKey, packetIndex * 8, 6, 8, false);
        p2.setPayloadByte((byte) MaspHandler.getInstance().nextSequence(), 14);

        // The acknowledgement for this part goes to KeyDistribution.
        enterState(STATE_NEW_KEY_REQUEST_SENT);
        return p2;
    }
    
    /**
     * Ends the update. Its 6-byte signature at offsets 5–10 lets the peer verify the whole
     * exchange. The sequence goes at 11.
     */
    private Packet buildKeyDistributionPacket(int deviceIdSrc, byte[] remoteKeyDist,
            byte[] random0, byte[] random1, byte[] networkIv, byte[] networkKey, 
            int secResult) {
        
        Packet p3 = new Packet(Packet.PacketType.MASP, 12);

        p3.setPayloadByte(MESSAGE_TYPE_DISTRIBUTION_END, 0);
        p3.writeInt(deviceIdSrc, 1, 2, true);
        
        byte[] p3dhm;

        try {
            p3dhm = CryptoUtils.computeHmac(remoteKeyDist, random0, 2);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }
        
        p3.writeBytes(p3dhm, 0, 3, 2, false);

        // The signed input is deviceIdSrc as 2 bytes, then networkKey, networkIv, random0 and
        // random1. DistributionEndAck checks a differently ordered buffer.
        byte[] buffer = new byte[networkKey.length + 2 + networkIv.length
                                  + random0.length + random1.length];
        int bufferPointer = 0;

        ByteUtils.writeInt(deviceIdSrc, buffer, bufferPointer, 2, true);
        bufferPointer += 2;
        ByteUtils.copyInto(networkKey, 0, buffer, bufferPointer, networkKey.length, false);
        bufferPointer += networkKey.length;
        ByteUtils.copyInto(networkIv, 0, buffer, bufferPointer, networkIv.length, false);
        bufferPointer += networkIv.length;
        ByteUtils.copyInto(random0, 0, buffer, bufferPointer, random0.length, false);
        bufferPointer += random0.length;
        ByteUtils.copyInto(random1, 0, buffer, bufferPointer, random1.length, false);

        byte[] hmac;
        try {
            hmac = CryptoUtils.computeHmac(buffer, remoteKeyDist, 6);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }

        p3.writeBytes(hmac, 0, 5, 6, false);
        p3.setPayloadByte((byte) MaspHandler.getInstance().nextSequence(), 11);

        // The peer's DISTRIBUTION_END_ACK is checked by DistributionEndAck.
        enterState(STATE_DISTRIBUTION_END_SENT);
        return p3;
    }

    @Override
    void onPacketsSent(Packet[] packets) {
        // A null batch is ignored, so advertising keeps resending the previous batch.
        if (packets != null) {
            pendingPackets = packets;
        }
    }

    /* Increments the trailing byte at the offset that belongs to the packet's opcode. */
    @Override
    protected void onPacketReceived(Packet packet) {
        // For every packet type built in this class, the chosen offset is that packet's last
        // written byte. For example, type 2 maps to 14 and type 11 to 5. For an unlisted type,
        // nextState stays 0, so byte 0 itself is incremented.
        int nextState = 0;

        switch (packet.getPayloadByte(0)) {
            case 0:
            case 1:
            case 14:
            case 16:
                nextState = 17;
                break;
            case 2:
            case 4:
            case 5:
            case 12:
            case 19:
                nextState = 14;
                break;
            case 3:
            case 13:
                nextState = 6;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 18:
                nextState = 13;
                break;
            case 10:
            case 20:
                nextState = 7;
                break;
            case 11:
                nextState = 5;
                break;
            case 15:
            case 22:
                nextState = 8;
                break;
            case 17:
            case 24:
                nextState = 15;
                break;
            case 21:
            case 23:
                nextState = 11;
                break;
            case 25:
                nextState = 9;
                break;
            default:
                break;
        }

        packet.setPayloadByte((byte) (packet.getPayloadByte(nextState) + 1), nextState);
    }

    @Override
    protected void onPacketCancelled(Packet packet) {
        Bundle bundle = new Bundle();
        Message msg;

        if (localUuid != null) {
            int uuidHash31 = ByteUtils.readInt(localUuid, 0, 4, true);
            MaspHandler.getInstance().removeAssociation(uuidHash31);
            bundle.putInt("UUIDHASH31", uuidHash31);
        }

        if (associationInProgress) {
            msg = Message.obtain(getHandler(), 105);
        } else {
            msg = Message.obtain(getHandler(), 103);
        }

        bundle.putInt("MESHREQUESTID", getUniqueHandle());
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    protected void onTimeout() {
        Bundle bundle = new Bundle();
        Message msg;

        if (localUuid != null) {
            int uuidHash31 = ByteUtils.readInt(localUuid, 0, 4, true);
            MaspHandler.getInstance().removeAssociation(uuidHash31);
        } 
        
        msg = Message.obtain(getHandler(), 223);

        bundle.putInt("MESHREQUESTID", getUniqueHandle());
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void abortSession() {
        // Every validation failure in the responders comes through here after returning null or
        // just before.
        abort();
    }

    private void reportProgress(int progress, String message) {
        // The integer division happens before Math.ceil. For example, step 1 gives 100 / 12 = 8
        // percent, and step 9 gives 900 / 12 = 75.
        int percent = (int) Math.ceil(progress * 100 / 12);
        Bundle bundle = new Bundle();
        Message msg;

        Log.d(TAG, "* Association Progress: " + progress + "/12 - " + message + " - " + percent + "%");

        if (associationInProgress) {
            // Progress uses code 106 during an inbound association and 216 otherwise.
            msg = Message.obtain(getHandler(), 106);
        } else {
            msg = Message.obtain(getHandler(), 216);
        }

        bundle.putInt("_ Association progress", percent);
        bundle.putString("_ Association progress message", message);
        bundle.putBoolean("_CANCELLABLE", isCancelled());
        
        // The hash is added only when localUuid has at least the 4 bytes that readInt needs.
        if (localUuid != null && localUuid.length >= 4) {
            bundle.putInt("UUIDHASH31", ByteUtils.readInt(localUuid, 0, 4, true));
        }
        
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Handles acknowledgements in STATE_NEW_KEY_REQUEST_SENT. After part 0, packetIndex is 0, so
     * part 1 is sent. After part 1 it is 1, so a disconnect status sends the IV with secResult 3,
     * and any other status ends distribution.
     */
    private class KeyDistribution extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle bundle, int requestId) {
            byte[] remoteKeyDist = bundle.getByteArray("Dhm_key");
            byte[] random0 = bundle.getByteArray("RND0");
            byte[] random1 = bundle.getByteArray("RND1");
            int deviceIdSrc = bundle.getInt("DeviceIdSrc");
            byte[] networkIv = bundle.getByteArray("NetworkIv");
            byte[] networkKey = bundle.getByteArray("_NetworkKey");

            if (packetIndex == 1) {
                int statusReport = bundle.getInt("STATUS_KEY_IV");
                
                if (statusReport == STATUS_KEY_IV_DISCONNECT) {
                    secResult = 3;
                    return new Packet[]{buildNetworkIvPacket(deviceIdSrc, random0,
                            random1, remoteKeyDist, networkIv)};
                } else {
                    return new Packet [] { buildKeyDistributionPacket(deviceIdSrc,
                    		remoteKeyDist, random0, random1, networkIv, networkKey, 1) };
                }

            } else if (packetIndex == 0) {
                return new Packet [] { buildNetworkKeyPacket(deviceIdSrc,
                        random0, random1, remoteKeyDist, 1, networkKey) };
            }
            // Any other packetIndex means the steps ran out of order, so the machine finishes
            // without a reply.
            Log.e(TAG, "Invalid state for key distribution.");
            markFinished();

            return null;
        }
    }

    /**
     * The IV was acknowledged, so the exchange ends with a distribution end packet carrying the
     * current secResult.
     */
    private class IvDistribution extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle bundle, int requestId) {
            byte[] remoteKeyDist = bundle.getByteArray("Dhm_key");
            byte[] random0 = bundle.getByteArray("RND0");
            byte[] random1 = bundle.getByteArray("RND1");
            byte[] networkIv = bundle.getByteArray("NetworkIv");
            byte[] networkKey = bundle.getByteArray("_NetworkKey");
            int deviceIdSrc = bundle.getInt("DeviceIdSrc");
            
            return new Packet[]{buildKeyDistributionPacket(deviceIdSrc, remoteKeyDist,
                    random0, random1, networkIv, networkKey, secResult)};
        }
    }

    /**
     * Verifies the peer's closing signature and reports the outcome with message 108, then
     * finishes. There is no reply packet, whether the check passes or fails.
     */
    private class DistributionEndAck extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle bundle, int requestId) {
            byte[] remoteKeyDist = bundle.getByteArray("Dhm_key");
            byte[] networkIv = bundle.getByteArray("NetworkIv");
            byte[] random0 = bundle.getByteArray("RND0");
            byte[] networkKey = bundle.getByteArray("_NetworkKey");
            byte[] random1 = bundle.getByteArray("RND1");
            int deviceIdSrc = bundle.getInt("DeviceIdSrc");
            // The peer's 6-byte signature sits at payload offsets 5–10.
            byte[] signature = packet.readBytes(5, 6, false);

            if (networkKey == null || random0 == null || random1 == null || networkIv == null) {
                Log.d(TAG, "Null input fields!");
                secResult = 4;
            } else {
                // The peer signs random1, random0, networkKey, networkIv and then deviceIdSrc.
                // This is the reverse of the order that buildKeyDistributionPacket signs.
                byte[] buffer = new byte[random0.length + random1.length + 2 + networkKey.length + networkIv.length];
                int bufferPointer = 0;

                ByteUtils.copyInto(random1, 0, buffer, bufferPointer, random1.length, false);
                bufferPointer += random1.length;

                ByteUtils.copyInto(random0, 0, buffer, bufferPointer, random0.length, false);
                bufferPointer += random0.length;

                ByteUtils.copyInto(networkKey, 0, buffer, bufferPointer, networkKey.length, false);
                bufferPointer += networkKey.length;

                ByteUtils.copyInto(networkIv, 0, buffer, bufferPointer, networkIv.length, false);
                bufferPointer += networkIv.length;

                ByteUtils.writeInt(deviceIdSrc, buffer, bufferPointer, 2, true);

                Log.d(TAG, "Key Distribution End ACK Signature (before HMAC): " + buffer.length + " bytes");

                byte[] hmac;
                try {
                    hmac = CryptoUtils.computeHmac(buffer, remoteKeyDist, 6);
                }
                catch (Exception ex) {
                    throw new IllegalArgumentException("Invalid dhmKey.");
                }

                // A mismatch does not abort. It only sets secResult to 4, so the handler still
                // receives the result.
                if (!Arrays.equals(signature, hmac)) {
                    secResult = 4;
                }
            }
            
            Bundle b = new Bundle();
            Message m = Message.obtain(getHandler(), 108);
            b.putInt("SECRESULT", secResult);
            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("DeviceIdSrc", bundle.getInt("DeviceIdSrc"));
            m.setData(b);
            m.sendToTarget();
            markFinished();
            return null;
        }
    }

    private class KeyIvStatus extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle bundle, int requestId) {
            // The status is masked to 0–255 so that 0xF0 and 0xFF compare equal to their
            // constants.
            int statusReport = packet.getPayloadByte(7) & 0xFF;
            return buildKeyIvPackets(statusReport, bundle);
        }
    }

    /**
     * Finds the peer's key/IV status without reading it directly. It tries each of the four
     * statuses as a 2-byte prefix before the nonce and keeps the one whose 6-byte HMAC under
     * Dhm_key matches the peer's verification.
     */
    private class KeyVerify extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            byte[] dhmKey = b.getByteArray("Dhm_key");
            byte[] verification = packet.readBytes(9, 6, false);
            // The 4-byte nonce at offsets 5–8 is the peer's random. It is saved as RND1 for every
            // later packet in the update.
            byte[] nonce = packet.readBytes(5, 4, false);

            b.putByteArray("RND1", nonce);

            byte[] buffer = new byte[nonce.length + 2];
            // Statuses are tried in this order. Each sets the two prefix bytes from the pair of
            // values below; for example, equal uses the same value twice.
            int[] keyIvCombos = { STATUS_KEY_IV_EQUAL,
                                  STATUS_KEY_OLDER,
                                  STATUS_KEY_NEWER,
                                  STATUS_KEY_IV_DISCONNECT,
                                };

            for (int keyIvCombo : keyIvCombos) {
                if (keyIvCombo == STATUS_KEY_IV_EQUAL) {
                    ByteUtils.writeInt(92, buffer, 0, 1, false);
                    ByteUtils.writeInt(92, buffer, 1, 1, false);
                } else if (keyIvCombo == STATUS_KEY_OLDER) {
                    ByteUtils.writeInt(92, buffer, 0, 1, false);
                    ByteUtils.writeInt(-85, buffer, 1, 1, false);
                } else if (keyIvCombo == STATUS_KEY_NEWER) {
                    ByteUtils.writeInt(-85, buffer, 0, 1, false);
                    ByteUtils.writeInt(92, buffer, 1, 1, false);
                } else if (keyIvCombo == STATUS_KEY_IV_DISCONNECT) {
                    ByteUtils.writeInt(-85, buffer, 0, 1, false);
                    ByteUtils.writeInt(-85, buffer, 1, 1, false);
                }

                // The prefix occupies buffer bytes 0–1 and the nonce fills bytes 2–5, so the
                // buffer is reused for each attempt.
                ByteUtils.copyInto(nonce, 0, buffer, 2, nonce.length, false);

                byte[] thisMac;
                try {
                    thisMac = CryptoUtils.computeHmac(buffer, dhmKey, 6);
                }
                catch (Exception ex) {
                    throw new IllegalArgumentException("Invalid dhmKey.");
                }

                // The first matching status starts the update through buildKeyIvPackets with the
                // same bundle.
                if (Arrays.equals(thisMac, verification)) {
                    return buildKeyIvPackets(keyIvCombo, b);
                }
            }
            // No status produced the peer's verification, so the machine finishes without a reply.
            markFinished();
            return null;
        }
    }

    /**
     * Receives the two network key parts on the advertising side and acknowledges each one. After
     * part 1, it turns the 16 assembled bytes into the network key and reports it with message
     * 104.
     */
    private class PublicKeyExchange extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            byte part = packet.getPayloadByte(5);

            // Only parts 0 and 1 fit in the 16-byte buffer that ExpectKeyState allocated. Any
            // other number gets no reply.
            if (part < 0 || part >= 2) {
                return null;
            }

            packet.readPayloadBytes(6, encryptedNetworkKey, part * 8, 8);
            // Progress steps are 11 and 12, the last of the 12 steps. Step 12 gives 100 percent.
            reportProgress(part + 1 + 10, "Public key received (" + (part + 1) + "/" + totalParts + ")");

            Packet newPacket = new Packet(Packet.PacketType.MASP, 7);
            newPacket.setPayloadByte(MESSAGE_TYPE_NETWORK_KEY_PART_ACK, 0);
            // The acknowledgement echoes the part number at 5 so the requesting side's
            // KeyDistributionEnd can match it to the part it sent.
            newPacket.writeBytes(remoteUuid, 0, 1, 4, true);
            newPacket.writeInt(part, 5, 1, true);
            newPacket.setPayloadByte((byte) 0x00, 6);

            if (part == 1) {
                byte[] networkKey;
                try {
                    // The assembled bytes go through encryptWithKey with resetKey and the
                    // NetworkKey label, the same call the requesting side used to produce them.
                    networkKey = CryptoUtils.encryptWithKey(encryptedNetworkKey, resetKey, "NetworkKey");
                } catch (InvalidKeyException ike) {
                    Log.e(TAG, "Invalid key when decrypting device id!");
                    abortSession();
                    return null;
                }

                // The machine finishes before the result is posted, but the acknowledgement for
                // part 1 is still returned below.
                markFinished();

                int remoteIdInt = ByteUtils.readInt(remoteUuid, 0, 4, true);
                Message msg = Message.obtain(getHandler(), 104);
                Bundle data = new Bundle();
                // The key bytes are reversed in place before they are stored. The requesting side
                // also reports its stored key reversed.
                ByteUtils.reverse(networkKey);
                data.putByteArray("_NetworkKey", networkKey);
                data.putInt("UUIDHASH31", remoteIdInt);
                data.putByteArray("EXTRA_RESET_KEY", resetKey);
                data.putInt("DeviceIdSrc", deviceId);
                msg.setData(data);
                msg.sendToTarget();
            }

            return new Packet [] { newPacket };
        }
    }

    /**
     * Receives the encrypted device ID. It converts the ID with resetKey, stores it in deviceId,
     * and prepares to receive the network key.
     */
    private class ExpectKeyState extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            // The 2 encrypted ID bytes sit at offsets 5–6.
            byte[] remoteDeviceId = packet.readBytes(5, 2, false);

            Packet newPacket = new Packet(Packet.PacketType.MASP, 6);

            newPacket.setPayloadByte(MESSAGE_TYPE_DEVICE_ID_ACK, 0);
            newPacket.writeBytes(remoteUuid, 0, 1, 4, true);
            newPacket.setPayloadByte((byte) 0, 5);

            try {
                remoteDeviceId = CryptoUtils.encryptWithKey(remoteDeviceId, resetKey, "DeviceID");
                // The ID is read as a 2-byte value from the converted bytes.
                deviceId = ByteUtils.readInt(remoteDeviceId, 0, 2, true);
            } catch (InvalidKeyException ike) {
                Log.e(TAG, "Invalid key when decrypting device id!");
                abortSession();
                return null;
            }

            // A new 16-byte buffer is allocated for each session, so parts from an earlier session
            // are not carried over.
            encryptedNetworkKey = new byte[16];

            enterState(STATE_EXPECT_KEY);
            reportProgress(10, "Expecting key");
            return new Packet [] { newPacket };
        }
    }

    /**
     * On the advertising side, this checks the peer's confirmation once the peer's random arrives.
     * Only a match releases this side's own random.
     */
    private class RemoteConfirm extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            // These 8 bytes at offset 5 of a RANDOM_REQUEST are the peer's localRandom, which it
            // used for its confirmation.
            byte[] confirm = packet.readBytes(5, 8, false);
            byte[] expectedConfirm;

            try {
                // The peer confirmed with its own key buffer, so remoteKeyBuffer is used as the
                // key when the value is recomputed.
                expectedConfirm = computeConfirmation(remoteKeyBuffer, confirm, authType, authenticated, authCode);
            } catch (InvalidKeyException ike) {
                Log.e(TAG, "Invalid key when generating remote confirmation.");
                abortSession();
                return null;
            }

            // A mismatch aborts before localRandom is sent, so the peer never receives a random it
            // could check against an unverified confirmation.
            if (!Arrays.equals(remoteConfirm, expectedConfirm)) {
                abortSession();

                return null;
            }

            Packet newPacket = new Packet(Packet.PacketType.MASP, 14);

            newPacket.setPayloadByte(MESSAGE_TYPE_RANDOM_RESPONSE, 0);
            newPacket.writeBytes(remoteUuid, 0, 1, 4, true);
            newPacket.writeBytes(localRandom, 0, 5, 8, false);
            newPacket.setPayloadByte((byte) 0, 13);
            
            enterState(STATE_RANDOM_RESPONSE_SENT);
            reportProgress(9, "Remote confirmation received. Sending random response.");

            return new Packet [] { newPacket };
        }
    }

    /**
     * Stores the peer's confirmation and answers with this side's own confirmation, computed over
     * a fresh random and localKeyBuffer.
     */
    private class ConfirmRequest extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            remoteConfirm = packet.readBytes(5, 8, false);

            MaspHandler.getInstance().fillRandom(localRandom);

            try {
                localConfirm = computeConfirmation(localKeyBuffer, localRandom, authType, authenticated, authCode);
            } catch (InvalidKeyException ike) {
                Log.e(TAG, "Invalid key when generating local confirmation value.");
                abortSession();
                return null;
            }

            Packet newPacket = new Packet(Packet.PacketType.MASP, 14);

            newPacket.setPayloadByte(MESSAGE_TYPE_CONFIRM_RESPONSE, 0);
            newPacket.writeBytes(remoteUuid, 0, 1, 4, true);
            newPacket.writeBytes(localConfirm, 0, 5, 8, false);
            newPacket.setPayloadByte((byte) 0, 13);

            enterState(STATE_CONFIRM_RESPONSE_SENT);

            reportProgress(8, "Requesting MASP confirmation");

            return new Packet[] { newPacket };
        }
    }

    /**
     * Receives the peer's public key parts on the advertising side and answers each one with the
     * matching local part. Both keys therefore move in lock-step, one 8-byte part per message.
     */
    private class PublicKeyPart extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            byte part = packet.getPayloadByte(5);
            
            // A part is rejected when it is out of order, beyond totalParts, or would overflow the
            // 48-byte buffer. Resends and skipped parts get no reply.
            if (part != (byte) (remoteKeyOffset / 8) || part >= totalParts
                    || remoteKeyOffset + 8 > remoteKeyBuffer.length) {
                return null;
            }

            packet.readPayloadBytes(6, remoteKeyBuffer, remoteKeyOffset, 8);
            remoteKeyOffset += 8;

            // With totalParts 6, parts 0–4 return to PUB_KEY_RESPONSE_SENT. Part 5 derives
            // resetKey and moves to _FINAL to wait for the confirm request.
            if (part < (totalParts - 1)) {
                enterState(STATE_PUB_KEY_RESPONSE_SENT);
            } else {
                resetKey = CryptoUtils.deriveKeyFromBuffer(remoteKeyBuffer);

                enterState(STATE_PUB_KEY_RESPONSE_SENT_FINAL);
            }

            // Progress steps run from 2 to 7 for parts 0 through 5.
            reportProgress(part + 1 + 1, "Public key response received (" + (part + 1) + "/" + totalParts + ")");

            // Six replies send exactly the 48 bytes of localKeyBuffer, because keyOffset advances
            // by 8 with each reply.
            return new Packet [] { buildRemoteKeyPart() };
        }
    }

    /**
     * Starts the advertising side. It accepts the request only if feature bit 0 is set, then fixes
     * auth type 1 with 6 key parts and answers with the protocol version.
     */
    private class AssocRequest extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            long features;

            associationInProgress = true;
            // The 8-byte feature field sits at offsets 6–13. For example, features 0x3 pass the
            // check and 0x2 aborts.
            features = packet.readLong(6, 8, true);

            if ((features & 1L) == 0L) {
                abortSession();

                return null;
            }

            authType = 1;
            totalParts = 6;

            // This overwrites the value SetAssocBundle derived from AUTHCODE. Only a 1 at offset 5
            // counts as authenticated.
            authenticated = (packet.getPayloadByte(5) == 1);

            Packet newPacket = new Packet(Packet.PacketType.MASP, 7);

            newPacket.setPayloadByte(MESSAGE_TYPE_ASSOCIATION_RESPONSE, 0);
            newPacket.writeBytes(remoteUuid, 0, 1, 4, true);

            newPacket.setPayloadByte(PROTOCOL_VERSION, 5);
            newPacket.setPayloadByte((byte) MaspHandler.getInstance().nextSequence(), 6);

            enterState(STATE_ASSOC_RESPONSE_SENT);

            // The key buffers and counters are reset before the first public key request arrives.
            finishMachine();
            reportProgress(1, "Got association request");

            return new Packet[] { newPacket };
        }
    }

    /**
     * Captures the peer's UUID bytes and the auth code from the bundle when advertising starts. It
     * sends nothing itself, and the packets come from advertisePackets.
     */
    private class SetAssocBundle extends PacketBuilder {
        @Override
        Packet[] buildPackets(Bundle b) {
            if (b.containsKey("UUIDHASH31")) {
                remoteUuid = b.getByteArray("UUIDHASH31");
            } else {
                remoteUuid = null;
            }

            if (b.containsKey("AUTHCODE")) {
                authCode = b.getLong("AUTHCODE") & 0xFFFFFFFF;
                /* Make authenticated if there is an auth code present. */
                authenticated = true;
            } else {
                authenticated = false;
            }

            return null;
        }
    }

    /**
     * Handles acknowledgements of network key parts on the requesting side. After both parts are
     * acknowledged, it drops the association and reports success with message 102.
     */
    private class KeyDistributionEnd extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            byte in_seq = packet.getPayloadByte(5);

            // The acknowledgement must be for the part just sent. For example, after part 0
            // packetIndex is 1, so only an acknowledgement numbered 0 moves on. Other
            // acknowledgements get no reply.
            if (in_seq != packetIndex - 1) {
                return null;
            }

            // packetIndex 2 means parts 0 and 1 have both been acknowledged.
            if (packetIndex == 2) {
                int uuidHash = ByteUtils.readInt(localUuid, 0, 4, true);

                MaspHandler.getInstance().removeAssociation(uuidHash);
                markFinished();
                
                Bundle bundle = new Bundle();
                Message msg = Message.obtain(getHandler(), 102);

                bundle.putInt("UUIDHASH31", uuidHash);
                bundle.putInt("DeviceIdSrc", meshDeviceId);
                bundle.putByteArray("EXTRA_RESET_KEY", resetKey);
                // The stored network key is reported reversed, matching the byte order the
                // advertising side reports.
                bundle.putByteArray("_NetworkKey", ByteUtils.reversed(CryptoUtils.getStoredKey("NETKEY")));
                bundle.putInt("MESHREQUESTID", getUniqueHandle());

                msg.setData(bundle);
                msg.sendToTarget();

                return null;
            } else {
                // Only one part is outstanding, so part 1 is sent next.
                enterState(STATE_KEY_DISTRIBUTE_SENT);

                return new Packet [] { buildNetworkKeyPart() };
            }
        }
    }

    /**
     * The device ID acknowledgement arrived, so packetIndex restarts at 0 and network key part 0
     * is sent.
     */
    private class RestartState extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            packetIndex = 0;
            enterState(STATE_KEY_DISTRIBUTE_SENT);

            return new Packet [] { buildNetworkKeyPart() };
        }
    }

    /**
     * On the requesting side, this checks the peer's confirmation against the peer's random. If it
     * matches, this side sends the device ID it encrypted when the last public key part arrived.
     */
    private class DeviceIdSend extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            byte[] remoteRandom = packet.readBytes(5, 8, false);
            byte[] expectedConfirm;

            try {
                // The peer confirmed with its own key, so remoteKeyBuffer is the key here, and the
                // random just received takes the place of localRandom.
                expectedConfirm = computeConfirmation(remoteKeyBuffer, remoteRandom, authType, authenticated, authCode);
            } catch (InvalidKeyException ike) {
                Log.e(TAG, "Invalid key when generating remote confirmation.");
                abortSession();
                return null;
            }

            // confirmations don't match
            if (!Arrays.equals(remoteConfirm, expectedConfirm)) {
                abortSession();

                return null;
            }

            // Send encrypted device ID
            Packet newPacket = new Packet(Packet.PacketType.MASP, 8);

            newPacket.setPayloadByte(MESSAGE_TYPE_DEVICE_ID_DIST, 0);
            newPacket.writeBytes(localUuid, 0, 1, 4, false);
            // The 2 bytes at 5–6 are the encryptedDeviceId prepared in PublicKeyResponse.
            newPacket.writeBytes(encryptedDeviceId, 0, 5, 2, false);
            newPacket.setPayloadByte((byte) 0, 7);

            reportProgress(9, "Sending encrypted device id");

            enterState(WAIT_ID_DIST_ACK);

            return new Packet [] { newPacket };
        }
    }

    /**
     * Stores the peer's confirmation and reveals localRandom so the peer can check the
     * confirmation this side sent earlier.
     */
    private class ConfirmResponse extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            reportProgress(8, "Got confirm rsp");
            remoteConfirm = packet.readBytes(5, 8, false);

            Packet newPacket = new Packet(Packet.PacketType.MASP, 14);

            newPacket.setPayloadByte(MESSAGE_TYPE_RANDOM_REQUEST, 0);
            newPacket.writeBytes(localUuid, 0, 1, 4, false);
            newPacket.writeBytes(localRandom, 0, 5, 8, false);
            newPacket.setPayloadByte((byte) 0, 13);

            enterState(STATE_RANDOM_REQUEST_SENT);

            return new Packet [] { newPacket };
        }
    }

    /**
     * Receives each of the peer's public key parts on the requesting side. For parts 0 to 4 it
     * sends the next local part. At part 5 it derives resetKey, prepares the encrypted device ID
     * and network key, and sends its confirmation.
     */
    private class PublicKeyResponse extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            byte part = packet.getPayloadByte(5);

            // A part is rejected when it is out of order, beyond totalParts, or would overflow the
            // buffer. A rejected part gets no reply, and the state is unchanged.
            if (part != (byte) (remoteKeyOffset / 8) || part >= totalParts
                    || remoteKeyOffset + 8 > remoteKeyBuffer.length) {
                return null;
            }

            packet.readPayloadBytes(6, remoteKeyBuffer, remoteKeyOffset, 8);
            remoteKeyOffset += 8;

            // Progress steps run from 2 to 7, the same as on the advertising side.
            reportProgress(part + 1 + 1, "Public key response received (" + (part + 1) + "/" + totalParts + ")");

            // With totalParts 6, this runs once, when part 5 has been copied and remoteKeyOffset
            // has reached 48.
            if (part == (totalParts - 1)) {
                resetKey = CryptoUtils.deriveKeyFromBuffer(remoteKeyBuffer);

                if (resetKey == null) {
                    abortSession();
                    return null;
                }

                meshDeviceId = getDeviceId();
                if (meshDeviceId == -1) {
                    Log.e(TAG, "Invalid mesh device ID.");
                    abortSession();
                    return null;
                }
                
                byte[] deviceId = new byte[2];
                
                // The ID goes into 2 bytes, low byte first. For example, 0x0123 becomes {0x23,
                // 0x01} before encryption.
                deviceId[1] = (byte) ((meshDeviceId >> 8) & 0xFF);
                deviceId[0] = (byte) ((meshDeviceId) & 0xFF);

                try {
                    encryptedDeviceId = CryptoUtils.encryptWithKey(deviceId, resetKey, "DeviceID");
                } catch (InvalidKeyException ike) {
                    Log.e(TAG, "Invalid key when generating encrypted device id.");
                    abortSession();
                    return null;
                }

                try {
                    // The stored network key is encrypted now, so buildNetworkKeyPart only has to
                    // slice it into two 8-byte parts later.
                    encryptedNetworkKey = CryptoUtils.encryptWithKey(CryptoUtils.getStoredKey("NETKEY"), resetKey, "NetworkKey");
                } catch (InvalidKeyException ike) {
                    Log.e(TAG, "Invalid key when generating encrypted network key.");
                    abortSession();
                    return null;
                }

                MaspHandler.getInstance().fillRandom(localRandom);

                try {
                    // The local confirmation is computed with localKeyBuffer, so the peer can
                    // check it against the key bytes it received.
                    localConfirm = computeConfirmation(localKeyBuffer, localRandom, authType, authenticated, authCode);
                } catch (InvalidKeyException ike) {
                    Log.e(TAG, "Invalid key when generating local confirmation value.");
                    abortSession();
                    return null;
                }

                Packet newPacket = new Packet(Packet.PacketType.MASP, 14);

                newPacket.setPayloadByte(MESSAGE_TYPE_CONFIRM_REQUEST, 0);
                newPacket.writeBytes(localUuid, 0, 1, 4, false);
                newPacket.writeBytes(localConfirm, 0, 5, 8, false);
                newPacket.setPayloadByte((byte) 0, 13);

                enterState(STATE_CONFIRM_REQUEST_SENT);
                
                return new Packet [] { newPacket };
            }

            // More parts are still expected, so the next local part is sent. Each peer response
            // triggers exactly one request.
            enterState(STATE_PUB_KEY_REQUEST_SENT);

            return new Packet [] { getWorkerHandler() };
        }
    }

    /**
     * Starts the key exchange on the requesting side. It looks up any auth code held for the peer,
     * then accepts only auth mode 1, which uses 6 key parts. Every other mode aborts the session.
     */
    private class AssocResponse extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            int authMode;
            int remoteId;

            reportProgress(1, "Got association response");

            // Bytes 1–4 are the peer's identifier, used to look up a stored association and its
            // auth code.
            remoteId = packet.readInt(1, 4, true);
            
            if (MaspHandler.getInstance().hasAssociation(remoteId)) {
                authenticated = true;
                authCode = MaspHandler.getInstance().getAuthCode(remoteId);
            } else {
                authCode = 0L;
                authenticated = false;
            }
            authMode = packet.getPayloadByte(5);

            // Mode 3 records 8 parts and auth type 3, but it still aborts without sending
            // anything.
            if (authMode == 3) {
                totalParts = 8;
                authType = 3;
                abortSession();
                return null;
            } else if (authMode == 1) {
                authType = 1;
                totalParts = 6;

                finishMachine();
                // The next state is entered before part 0 is built, so the peer's first response
                // is routed to PublicKeyResponse.
                enterState(STATE_PUB_KEY_REQUEST_SENT);

                return new Packet [] { getWorkerHandler() };
            }

            abortSession();

            return null;
        }
    }

    /**
     * Forwards a network ID notice to the handler as message 107. It neither sends a reply nor
     * changes state.
     */
    public class NetworkIdNotify extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            Message msg = Message.obtain(getHandler(), 107);
            Bundle bundle = new Bundle();
            // DeviceIdSrc is 2 bytes at offsets 1–2, and the network ID is the 14 bytes at 3–16.
            int deviceIdSrc = packet.readInt(1, 2, true);
            byte[] networkId = packet.readBytes(3, 14, false);
            bundle.putInt("DeviceIdSrc", deviceIdSrc);
            bundle.putByteArray("NetworkId", networkId);
            msg.setData(bundle);
            msg.sendToTarget();
            return null;
        }
    }

    private class AppearanceInfo extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            // An advertisement shorter than 17 payload bytes ends the machine without a report.
            if (packet.getPayloadLength() < 17) {
                markFinished();
                return null;
            }

            // The UUID hash is at 1–4, the appearance at 5–7 and the short name at 8–16, which is
            // why 17 payload bytes are required.
            int uuidHash = packet.readInt(1, 4, true);
            byte[] appearance = packet.readBytes(5, 3, true);
            byte[] shortname = packet.readBytes(8, 9, false);

            markFinished();

            Bundle bundle = new Bundle();
            Message msg = Message.obtain(getHandler(), 100);
            
            bundle.putByteArray("APPEARANCE", appearance);
            // The 9 name bytes are decoded with the platform default charset, including any
            // padding bytes.
            bundle.putString("SHORTNAME", new String(shortname));
            bundle.putInt("UUIDHASH31", uuidHash);
            
            msg.setData(bundle);
            msg.sendToTarget();
            return null;
        }
    }

    /**
     * Reports a UUID advertisement to the handler as message 101. The report carries the 16-byte
     * UUID as a ParcelUuid, its 31-bit and 64-bit hashes, and the packet's flags and option as
     * RSSI and TTL.
     */
    private class UuidInfo extends PacketResponder {
        @Override
        Packet[] respond(Packet packet, Bundle b, int requestId) {
            byte[] uuid, uuidTwo;
            int uuidHash31;
            long uuidHash, twoLong, threeLong;
            int ttl;

            // The same 16 bytes are read twice: once as sent, for hashing, and once with the
            // reverse flag, for building the UUID.
            uuid = packet.readBytes(1, 16, false);
            uuidTwo = packet.readBytes(1, 16, true);
            ttl = packet.getOption();

            uuidHash31 = (int) CryptoUtils.hashBytes(uuid, false, true);
            uuidHash = CryptoUtils.hashBytes(uuid, false, false);
            // The two 8-byte halves become the most and least significant longs of the UUID.
            twoLong = ByteUtils.readLong(uuidTwo, 0, 8, false);
            threeLong = ByteUtils.readLong(uuidTwo, 8, 8, false);

            UUID u = new UUID(twoLong, threeLong);
            ParcelUuid parcelUuid = new ParcelUuid(u);
            
            markFinished();

            Bundle bundle = new Bundle();
            Message msg = Message.obtain(getHandler(), 101);

            bundle.putParcelable("UUID", parcelUuid);
            bundle.putInt("UUIDHASH31", uuidHash31);
            bundle.putLong("UUIDHASH64", uuidHash);
            bundle.putInt("RSSI", packet.getFlags());
            bundle.putInt("TTL", ttl);
            
            msg.setData(bundle);
            msg.sendToTarget();
            return null;
        }
    }

    /**
     * Records the UUID bytes from the request bundle as localUuid before the association request
     * goes out. A bundle without UUIDHASH31 clears it to null, which the cancel and timeout paths
     * check.
     */
    private class SetAssocId extends PacketBuilder {
        @Override
        Packet[] buildPackets(Bundle b) {
            if (b.containsKey("UUIDHASH31")) {
                localUuid = b.getByteArray("UUIDHASH31");
            } else {
                localUuid = null;
            }

            return null;
        }
    }
}
