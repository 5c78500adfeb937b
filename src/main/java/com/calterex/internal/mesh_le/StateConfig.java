package com.calterex.internal.mesh_le;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** configuration of one state of the state machine */
final class StateConfig {
	private String name;

	/** The packet builder */
	private PacketBuilder packetBuilder;
	
	/** The retry supplier */
	private PacketSupplier packetSupplier;
	
	/** A map of opcodes to packet responders which correspond to this state */
	private HashMap<Integer, PacketResponder> responders = new HashMap<Integer, PacketResponder>();

	/** The default responder if no other responder is found for the opcode */
	private PacketResponder defaultResponder;

	/** Whether the state has been marked as done */
	private AtomicBoolean done = new AtomicBoolean(false);

	/** Additional flags */
	private int flags = 0xffffffff;

	StateConfig(String name) {
		this.name = name;
	}

	/**
	 * Without this constructor, flags stays with all bits set.
	 */
	StateConfig(String name, int flags) {
		this.name = name;
		this.flags = flags;
	}

	@Override
	public String toString() {
		return name;
	}

	StateConfig withPacketBuilder(PacketBuilder packetBuilder) {
		this.packetBuilder = packetBuilder;
		return this;
	}

	PacketBuilder getPacketBuilder() {
		return packetBuilder;
	}

	StateConfig withPacketSupplier(PacketSupplier packetSupplier) {
		this.packetSupplier = packetSupplier;
		return this;
	}

	PacketSupplier getPacketSupplier() {
		return packetSupplier;
	}

	
	/**
	 * The state machine reads this on entering the state. When it is set, cancel requests are
	 * handled locally instead of passed to the caller.
	 */
	public boolean isDone() {
		return done.get();
	}
	
	/** Marks the state as done */
	public void markDone() {
		done.set(true);
	}

	/** Put a responder for the specified opcode.
	 * 
	 * @param respOp type of response packet
	 * @param responseBuilder the responder
	 * @return this
	 */
	StateConfig putResponder(byte respOp, PacketResponder responseBuilder) {
		// The byte is masked to its unsigned value, so 0xef gives 0xef rather than -17.
		// The responder lookup only ever uses op & 0xffff, which is never negative.
		responders.put(respOp & 0xff, responseBuilder);
		return this;
	}
	
	/** Put a responder for the specified opcode and sub-opcode.
	 * 
	 * @param respOp type of response packet
	 * @param subop subtype of operation from the packet
	 * @param responseBuilder the responder
	 * @return this
	 */
	StateConfig putResponderForOp(byte respOp, byte subop, PacketResponder responseBuilder) {
		// With respOp 0xef and subop 4 the key is 0xef04. The subop is masked to its unsigned
		// value, so a subop of 0x80 or more does not spill over the opcode byte.
		responders.put((((int)respOp) << 8 | (subop & 0xff)) & 0xffff, responseBuilder);
		return this;
	}

	/** Set the default responder if no opcode-specific responder is found
	 * @param responseBuilder the responder
	 * @return this
	 */
	StateConfig withDefaultResponder(PacketResponder responseBuilder) {
		defaultResponder = responseBuilder;
		return this;
	}

	PacketResponder getDefaultResponder() {
		return defaultResponder;
	}

	/** get the responder for the specified opcode index, or the default responder if none
	 * is registered for it
	 */
	PacketResponder getResponder(int index) {
		PacketResponder rspPktBdr = responders.get(index);

		// If neither a matching responder nor a default is set, this returns null.
		return rspPktBdr == null ? getDefaultResponder() : rspPktBdr;
	}
}
