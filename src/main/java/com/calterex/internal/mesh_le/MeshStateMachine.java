package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** defines a simple finite state machine to control the mesh */
abstract class MeshStateMachine extends Thread {

	/** The ID for the first state in the machine */
	private int machineId;
	/** The handler to use when notifying the caller */
	private Handler handler;

	/** Set from the state configuration when a state is entered; a cancel request is then
	 * handled locally */
	private boolean cancelled = false;

	/** The value set on reset and reported as MACHINEID when the machine finishes */
	private long timeout = 0;

	/** Set to true if a timer has been started */
	private AtomicBoolean pending = new AtomicBoolean(false);

	/** The expected response opcode */
	private int expectedRspOp = 0;
	/** The client's serial number to include in the response */
	private int clientResponse = 0;
	/** The unique serial number of this transaction */
	private int uniqueHandle = 0;

	/** The ID of the last packet sent or received */
	private long lastPacketTime = 0;

	/** The scheduled timeout task */
	private final Runnable timeoutTask = new Runnable() {
		// Retries go in a fixed order. A state's packet supplier is tried first, then the current
		// packet is resent while resending is allowed and its TTL is above 0. Otherwise the packet
		// is cancelled and the machine finishes.
		@Override public void run() {
			if ((getCurrentState() != null) && (getCurrentState().getPacketSupplier() != null)) {
				Packet[] pkts = getCurrentState().getPacketSupplier().getPackets();
				if ((pkts == null) || (pkts.length == 0)) {
					// can't retry, this is as far as we go
					finishMachine();
				} else {
					for (Packet pkt : pkts) {
						onPacketReceived(pkt);
					}
					// Supplier packets go out as one batch, which timestamps them and picks the
					// timeout reference.
					sendPacketsDirect(pkts);
				}
			} else if (resending && (currentPacket != null) && (currentPacket.getTtl() > 0)) {
				// The TTL is decremented on each send through message 1, so resends stop once it
				// reaches 0.
				onPacketReceived(currentPacket);
				resendCurrent();
			} else {
				// nothing left to retry, so just abort
				if (currentPacket != null) {
					onPacketCancelled(currentPacket);
					currentPacket = null;
				}
				finishMachine();
			}
		}
	};

	/** A map of states */
	private HashMap<Integer, StateConfig> states = new HashMap<Integer, StateConfig>();

	/** The worker thread and its handler */
	private Handler workerHandler;

	/** The current state */
	private int stateId;
	/** The request packet for the current state */
	private Packet currentPacket;
	/** The request bundle for the current transaction */
	private Bundle requestBundle;

	/** Whether the machine should finish after the current response */
	private boolean finished = false;
	/** Whether the machine should finish instead of sending further packets */
	private boolean stopped = false;
	/** Whether the current packet may be resent on timeout */
	private boolean resending;

	/** Construct the machine.
	 * @param machineId the initial state ID
	 * @param timeout the value reported as MACHINEID when the machine finishes
	 * @param handler the handler to notify the caller
	 */
	MeshStateMachine(int machineId, long timeout, Handler handler) {
		// machineId must be set before reset, which copies it into stateId.
		this.machineId = machineId;
		this.handler = handler;
		reset(timeout);
	}

	/** Stop the worker thread */
	void quitLooper() {
		getWorkerHandler().getLooper().quit();
	}

	/** Send cancel request
	 * @param forceCancel whether to force cancellation
	 */
	void sendCancel(boolean forceCancel) {
		// This blocks until the worker thread has created its handler.
		Message msg = Message.obtain(getWorkerHandler(), MSG_CANCEL);
		Bundle data = new Bundle();
		data.putBoolean(EXTRA_FORCE_CANCEL, forceCancel);
		msg.setData(data);
		msg.sendToTarget();
	}

	/** Handles a cancel request
	 * 
	 * @param forceCancel whether to force cancellation
	 */
	private void handleCancel(boolean forceCancel) {
		// cancelled comes from the state's done flag on entry. Without it, and unless forced, the
		// request goes to the caller as 225 with the request ID and the machine keeps running.
		if ((cancelled) || (forceCancel)) {
			Log.d("Mesh:StateMachine", "Transaction was cancelled");
			// abort
			onTimeout();
			finishMachine();
		} else {
			// pass up chain
			Message msg = Message.obtain(getHandler(), 225);
			Bundle data = new Bundle();
			data.putInt("MESHREQUESTID", getUniqueHandle());
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	// methods called on caller's thread --------------------------------------
	/** Reset the state machine
	 * @param timeout the value reported as MACHINEID when the machine finishes
	 */
	void reset(long timeout) {
		// expectedRspOp, clientResponse and requestBundle are not cleared here.
		stateId = machineId;
		cancelled = false;
		this.timeout = timeout;
		uniqueHandle = 0;
		resending = true;
		currentPacket = null;
		pending.set(false);
		finished = false;
		stopped = false;
	}

	/** get the value set on reset */
	long getTimeout() {
		return timeout;
	}

	int getUniqueHandle() {
		return uniqueHandle;
	}

	/** Add state-specific configuration
	 * @param stateId the state ID
	 * @param name a descriptive name of the state
	 */
	StateConfig addState(int stateId, String name) {
		StateConfig cfg = new StateConfig(name);
		states.put(stateId, cfg);
		return cfg;
	}

	/** Add state-specific configuration, caching the value
	 * @param stateId the state ID
	 * @param name a descriptive name of the state
	 * @param value the cached value
	 */
	StateConfig addStateWithValue(int stateId, String name, int value) {
		StateConfig cfg = new StateConfig(name, value);
		states.put(stateId, cfg);
		return cfg;
	}

	/** Get the completion response handler
	 * @return the completion response handler
	 */
	Handler getHandler() {
		return handler;
	}

	/** Whether the current packet may be resent on timeout */
	void setResending(boolean resending) {
		this.resending = resending;
	}

	// messages: 1 = send packet, 2 = process response packet, 3 = cancel, 4 = send packets -----
	/** send a packet on the worker handler
	 * @param pkt the packet to send
	 * @param stateId the new state
	 * @param rspOp the expected response opcode
	 * @param clientResponse the client-friendly serial number
	 * @param uniqueHandle the unique serial number of this transaction
	 * @param callbackBundle the bundle to pass to the callback, or null for none
	 */
	void sendPacketMessage(Packet pkt, int stateId, int rspOp, int clientResponse, int uniqueHandle,
			Bundle callbackBundle) {
		// The bundle is stored on the caller's thread before the message is queued, because
		// enterState reads it on the worker thread.
		requestBundle = callbackBundle;
		Message msg = Message.obtain(getWorkerHandler(), 1); // send packet
		Bundle data = new Bundle();
		data.putParcelable("PACKET", pkt);
		data.putInt("STATEID", stateId);
		data.putInt("EXPECTEDRSPOP", rspOp);
		data.putInt("UNIQUEHANDLE", uniqueHandle);
		data.putInt("CLIENTRESPONSE", clientResponse);
		msg.setData(data);
		msg.sendToTarget();
	}

	/** send a packet on the worker handler
	 * @param pkts the packets to send
	 * @param stateId the new state
	 * @param rspOp the expected response opcode
	 * @param clientResponse the client-friendly serial number
	 * @param uniqueHandle the unique serial number of this transaction
	 * @param callbackBundle the bundle to pass to the callback, or null for none
	 */
	void sendPacketsMessage(Packet[] pkts, int stateId, int rspOp, int clientResponse, int uniqueHandle,
						   Bundle callbackBundle) {
		requestBundle = callbackBundle;
		Message msg = Message.obtain(getWorkerHandler(), 4); // send packets
		Bundle data = new Bundle();
		data.putInt("STATEID", stateId);
		data.putInt("EXPECTEDRSPOP", rspOp);
		data.putInt("UNIQUEHANDLE", uniqueHandle);
		data.putInt("CLIENTRESPONSE", clientResponse);
		data.putParcelableArray("MULTIPACKETDATA", pkts);
		msg.setData(data);
		msg.sendToTarget();
	}

	/** Send a packet to be processed on the worker handler
	 * @param pkt the response packet
	 */
	void sendResponse(Packet pkt) {
		Message msg = Message.obtain(getWorkerHandler(), 2); // process response
		Bundle data = new Bundle();
		data.putParcelable("PACKET", pkt);
		msg.setData(data);
		msg.sendToTarget();
	}
	// methods called on worker thread of form "void xxx()" -------------------

	/** enter the specified state from the worker handler
	 * @param newStateId the new state
	 */
	void enterState(int newStateId) {
		// Re-entering the current state does nothing and does not run the builder again. That
		// includes finishMachine when the machine is already in its initial state.
		if (stateId == newStateId) {
			// no state change
			return;
		}
		stateId = newStateId;
		cancelled = false;
		StateConfig cfg = states.get(stateId);
		Packet[] pktArr = null;
		if (cfg != null) {
			cancelled = cfg.isDone();
			PacketBuilder pktBld = cfg.getPacketBuilder();
			if (pktBld != null) {
				pktArr = pktBld.buildPackets(requestBundle);
			}
		}
		// send the packets
		if ((pktArr != null) && (pktArr.length != 0)) {
			for (int pktId = 0; pktId < pktArr.length; pktId++) {
				// Built packets expect no response opcode but keep this transaction's handle. Each
				// is sent through message 1, so each becomes currentPacket in turn.
				sendPacketMessage(pktArr[pktId], stateId, 0, clientResponse, uniqueHandle, requestBundle);
			}
		}
	}

	/** get the configuration for the current state
	 * @return the state configuration
	 */
	StateConfig getCurrentState() {
		return states.get(stateId);
	}

	/** Gets the current state ID */
	int getStateId() {
		return stateId;
	}

	/** Gets the expected response opcode */
	int getExpectedRspOp() {
		return expectedRspOp;
	}

	/** Gets the client response serial number */
	int getClientResponse() {
		return clientResponse;
	}

	/** Gets the source Device ID from the request bundle, or -1 */
	int getDeviceId() {
		return (requestBundle != null) ? requestBundle.getInt("DeviceIdSrc", -1) : -1;
	}

	/** Whether the state machine has been cancelled */
	boolean isCancelled() {
		return cancelled;
	}

	/** Causes the machine to be finished after the next handled response */
	void markFinished() {
		finished = true;
	}

	/** Causes the machine to be finished instead of sending further packets */
	void markStopped() {
		stopped = true;
	}

	/** Cancel machine and mark for finishing */
	void abort() {
		onPacketCancelled(currentPacket);
		currentPacket = null;
		markFinished();
	}

	// implementation for this class ------------------------------------------
	private static final int MSG_CANCEL = 3;

	private static final String EXTRA_FORCE_CANCEL = "FORCECANCEL";

	private void finishMachine() {
		currentPacket = null;
		cancelTimeout();
		// go to initial state just to be safe
		enterState(machineId);
		// stop the shared timer if this machine started it
		if (pending.getAndSet(false)) {
			TimeSource.getInstance().setTimerRunning(false);
		}

		// The caller gets the same what code as a cancel, with the reset value as MACHINEID.
		Message msg = Message.obtain(handler, MSG_CANCEL);
		Bundle data = new Bundle();
		data.putLong("MACHINEID", getTimeout());
		msg.setData(data);
		msg.sendToTarget();
	}

	private void processPacket(Packet pkt) {
		int op = 0;
		try {
			// A packet rejected by parseStateId is dropped, but case 2 has already restarted the
			// timeout.
			op = parseStateId(pkt);
		} catch (IllegalArgumentException ex) {
			return;
		}
		// special case if at end of machine, just check for unique response
		if (stateId == 1) {
			// currently expecting no specific response
			finishIfUnique(pkt, op);
		} else {
			// In state 0 the reset moves stateId back to machineId before the lookup below.
			if (stateId == 0) {
				reset(getTimeout());
			}

			// Every state reached here must have been added, or getResponder has no config to work
			// on.
			StateConfig cfg = states.get(stateId);

			// Only the low 16 bits are used, to match keys made by putResponder or
			// putResponderForOp.
			int index = op & 0xffff;

			// find the response handler based on the opcode
			PacketResponder responder = cfg.getResponder(index);

			if (responder != null) {
				Packet[] pktArr = responder.respond(pkt, requestBundle, index);
				// send the packets
				if ((pktArr != null) && (pktArr.length != 0)) {
					for (int pktId = 0; pktId < pktArr.length; pktId++) {
						sendPacketMessage(pktArr[pktId], stateId, 0, clientResponse, uniqueHandle, requestBundle);
					}
				}
				// Finishing is only checked after a responder ran, so markFinished called inside
				// respond takes effect here.
				if (finished) {
					finishMachine();
				}
			} else if (stateId == machineId) {
				// no responder in the initial state, so exit immediately
				finishMachine();
			}
		}
	}

	/** If the packet carries the expected response opcode and is dispatched, finish the machine
	 */
	private void finishIfUnique(Packet pkt, int op) {
		// In state 1 only the expected opcode, and only if dispatch accepts it, ends the machine.
		// Other packets are ignored.
		if (op == expectedRspOp) {
			if (McpMessageProcessor.dispatch(op, handler, uniqueHandle, pkt)) {
				finishMachine();
			}
		}
	}

	private boolean getAndSetPending(boolean val) {
		return pending.getAndSet(val);
	}

	// machine handler methods ------------------------------------------------
	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			// The handler must be created on this thread after Looper.prepare. notifyAll wakes
			// callers waiting in getWorkerHandler.
			workerHandler = new MachineHandler(this);
			notifyAll();
		}
		Looper.loop();
	}

	private synchronized Handler getWorkerHandler() {
		// The loop covers spurious wakeups. Interrupts are ignored, so callers wait until run has
		// started.
		while (workerHandler == null) {
			try {
				wait();
			} catch (InterruptedException e) {

			}
		}
		return workerHandler;
	}

	/** Schedule a timeout, to be called on the worker thread */
	protected void scheduleTimeout() {
		cancelTimeout();
		if (currentPacket != null) {
			// The delay is the packet's timestamp. A batch of 3 packets with an interval of 50
			// gives 150.
			workerHandler.postDelayed(timeoutTask, currentPacket.getTimestamp());
		}
	}

	private void cancelTimeout() {
		// The field is used directly because this runs only on the worker thread, after the
		// handler exists.
		workerHandler.removeCallbacks(timeoutTask);
	}

	/** Queue the current packet again with the current transaction data */
	private void resendCurrent() {
		Message msg = Message.obtain(getWorkerHandler(), 1); // send packet
		Bundle data = new Bundle();
		data.putParcelable("PACKET", currentPacket);
		data.putInt("STATEID", stateId);
		data.putInt("EXPECTEDRSPOP", expectedRspOp);
		data.putInt("UNIQUEHANDLE", uniqueHandle);
		data.putInt("CLIENTRESPONSE", clientResponse);
		msg.setData(data);
		msg.sendToTarget();
	}

	/** Queue the packets with the current transaction data */
	private void sendPacketsDirect(Packet[] pkts) {
		Message msg = Message.obtain(getWorkerHandler(), 4); // send packets
		Bundle data = new Bundle();
		data.putParcelableArray("MULTIPACKETDATA", pkts);
		data.putInt("STATEID", stateId);
		data.putInt("EXPECTEDRSPOP", expectedRspOp);
		data.putInt("UNIQUEHANDLE", uniqueHandle);
		data.putInt("CLIENTRESPONSE", clientResponse);
		msg.setData(data);
		msg.sendToTarget();
	}

	private static class MachineHandler extends Handler {
		private final WeakReference<MeshStateMachine> machineRef;

		MachineHandler(MeshStateMachine machine) {
			machineRef = new WeakReference<MeshStateMachine>(machine);
		}

		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: { // send packet
				Packet pkt = msg.getData().getParcelable("PACKET");
				int stateId = msg.getData().getInt("STATEID");
				int rspOp = msg.getData().getInt("EXPECTEDRSPOP");
				int clientResponse = msg.getData().getInt("CLIENTRESPONSE");
				int uniqueHandle = msg.getData().getInt("UNIQUEHANDLE");
				if (pkt != null) {
					machineRef.get().lastPacketTime = pkt.getId();
					// State 0 never starts the shared timer.
					if ((stateId != 0) && (!machineRef.get().getAndSetPending(true))) {
						// was no current timer, so schedule a new one
						TimeSource.getInstance().setTimerRunning(true);
					}
					// The packet is queued before the stopped check, so a stopped machine still
					// sends it and then finishes.
					TimeSource.getInstance().queuePacket(pkt);
					if (machineRef.get().stopped) {
						machineRef.get().finishMachine();
					} else if (stateId != 0) {
						// record data required for reply
						pkt.decrementTtl();
						// Transaction data is recorded before enterState, so packets built on
						// entry carry this handle. The timeout is scheduled last, from the new
						// currentPacket.
						machineRef.get().currentPacket = pkt;
						machineRef.get().expectedRspOp = rspOp;
						machineRef.get().clientResponse = clientResponse;
						machineRef.get().uniqueHandle = uniqueHandle;
						machineRef.get().enterState(stateId);				
						machineRef.get().scheduleTimeout();
					} else {
						// no action can be reached from the new state, so exit immediately
						machineRef.get().finishMachine();
					}
				}
				break;
			}
			case 4: { // send multiple packets
				Packet[] pktArr = (Packet[]) msg.getData().getParcelableArray("MULTIPACKETDATA");
				int stateId = msg.getData().getInt("STATEID");
				int rspOp = msg.getData().getInt("EXPECTEDRSPOP");
				int clientResponse = msg.getData().getInt("CLIENTRESPONSE");
				int uniqueHandle = msg.getData().getInt("UNIQUEHANDLE");
				if (pktArr != null) {
					// time between packets
					long delta = TimeSource.getInstance().getPacketInterval();
					if (pktArr.length != 0) {
						// Every packet in the batch gets the total delay. An empty batch sends
						// nothing and leaves currentPacket as it was.
						delta = pktArr.length * TimeSource.getInstance().getPacketInterval();
					}
					if ((stateId != 0) && (!machineRef.get().getAndSetPending(true))) {
						// was no current timer, so schedule a new one
						TimeSource.getInstance().setTimerRunning(true);
					}
					for (Packet p : pktArr) {
						p.setTimestamp(delta);
						TimeSource.getInstance().queuePacket(p);
						machineRef.get().lastPacketTime = p.getId();
					}
					if (machineRef.get().stopped) {
						machineRef.get().finishMachine();
					} else if (stateId != 0) {
						// record data required for reply
						machineRef.get().expectedRspOp = rspOp;
						machineRef.get().clientResponse = clientResponse;
						machineRef.get().uniqueHandle = uniqueHandle;
						machineRef.get().onPacketsSent(pktArr);
						// After the loop currentPacket is the batch's last packet, which is what
						// the timeout resends.
						for (Packet pkt : pktArr) {
							pkt.decrementTtl();
							machineRef.get().currentPacket = pkt;
						}
						machineRef.get().enterState(stateId);				
						machineRef.get().scheduleTimeout();
					} else {
						// no action can be reached from the new state, so exit immediately
						machineRef.get().finishMachine();
					}
				}
				break;
			}
			case 2: { // process response packet
				Packet respPkt = msg.getData().getParcelable("PACKET");
				if (respPkt != null) {
					machineRef.get().lastPacketTime = respPkt.getId();
					// Each response restarts the timeout before processing, so the timeout
					// measures the time since the last packet.
					machineRef.get().scheduleTimeout();
					machineRef.get().processPacket(respPkt);
				}
				break;
			}
			case MSG_CANCEL: { // Cancel
				boolean force = msg.getData().getBoolean(EXTRA_FORCE_CANCEL);
				machineRef.get().handleCancel(force);
				break;
			}
			}
		}
	}

	/** called when packets are about to be sent */
	void onPacketsSent(Packet[] pkts) { }

	/** called before a packet is sent again on timeout */
	void onPacketReceived(Packet pkt) { }

	/** called when the current packet is abandoned */
	abstract void onPacketCancelled(Packet pkt);

	/** Parse the opcode of a received packet
	 * @param pkt the packet to parse
	 * @return the opcode used to look up the responder
	 * @throws IllegalArgumentException if the packet is to be ignored
	 */
	abstract int parseStateId(Packet pkt);
	
	/** called when the transaction is cancelled */
	abstract void onTimeout();

}
