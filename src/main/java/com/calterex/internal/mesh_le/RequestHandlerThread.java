package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Multiplexes incoming packets to separate state machine instances.
 * 
 * <p>
 * Packets sent to this class are sent to the public handler's {@code handleMessage} method.
 * Received packets should be sent to the {@code dispatchReceived} method.
 * </p>
 */
abstract class RequestHandlerThread extends Thread
{
    /**
     * Defines the maximum number of workers
     */
    private static final int MAX_STATE_MACHINES = 10;

    /**
     * Indicate whether this handler thread can process incoming messages while sending or
     * driving a state machine.
     */
    private boolean parallelAllowed = false;
    
    /**
     * List of idle worker state machines
     */
    List<MeshStateMachine> idleWorkers;
    
    /**
     * Active worker state machines keyed by machine id
     */
    Map <Long, MeshStateMachine> activeWorkers;

    /**
     * Waiting list for requests components.
     */
    List<PendingRequest> pendingRequests;
    
    /**
     * Counts number of state machine instances
     */
    AtomicInteger workerCount;
    
    /**
     * Handler for all input
     */
    Handler handler;
    
    /**
     * Client handler to notify of a response.
     */
    Handler clientHandler = null;

    /**
     * Atomic value ensures only a single thread can call {@code start}.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    
    /**
     * Unique request id counter shared between all dispatches.
     */
    private static AtomicInteger requestIdCounter = new AtomicInteger(1);

    /**
     * Initializes the handler thread class.
     * 
     * @param parallelAllowed Indicate whether this handler thread can send or drive a state machine
     *        while sending command to another device.
     */
    RequestHandlerThread(boolean parallelAllowed)
    {
        this.parallelAllowed = parallelAllowed;
    }

    /**
     * Stores the client handler and starts the thread if it has not been started yet.
     *
     * @param clientHandler The handler used for returning packets received from the mesh network.
     */
    void attachAndStart(Handler clientHandler)
    {
        this.clientHandler = clientHandler;
        // Only allow a single call to start.
        if (started.compareAndSet(false, true) && getState() == State.NEW)
        {
            super.start();
        }
    }

    @Override
    public void run()
    {
        Looper.prepare();

        // Create the handler that dispatches the messages to the state machines
        synchronized (this)
        {
            handler = new DispatchHandler(this);

            notifyAll();
        }
 
        // Never returns until explicitly killed
        Looper.loop();
    }
    
    /**
     * Exits the thread and destroys all state machines.
     */
    void shutdown()
    {
        if (started.compareAndSet(true, false))
        {
            for (MeshStateMachine machine : activeWorkers.values())
            {
                machine.quitLooper();
            }
            
            for (MeshStateMachine machine : idleWorkers)
            {
                machine.quitLooper();
            }

            activeWorkers.clear();
            idleWorkers.clear();
            pendingRequests.clear();

            getHandler().getLooper().quit();
            interrupt();
        }
    }

    /**
     * Returns the handler to be used for sending asynchronous requests.
     * 
     * @return The Handler for this dispatcher thread.
     */
    synchronized Handler getHandler()
    {
        while (handler == null)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // Try again
            }
        }
        return handler;
    }

    /**
     * Determine if a packet is deliverable at the service level.
     * 
     * @param packet  The packet to be tested.
     * @return {@code true} if the packet is deliverable at the service level; {@code false}
     *          otherwise.
     */
    abstract boolean isDeliverable(Packet packet);
    
    /**
     * Dispatches the packet to a state machine unless it is deliverable at the service level.
     */
    void dispatchReceived(Packet packet)
    {
        if (isDeliverable(packet) == false)
        {
            // Send the packet to the handler for dispatching
            Message message = Message.obtain(getHandler(), 1);

            Bundle bundle = new Bundle();
            bundle.putInt("DEVICEIDENTIFIER", this.getPacketDeviceIdentifier(packet));
            bundle.putParcelable("PACKET", packet);

            message.setData(bundle);
            message.sendToTarget();
        }
    }
    
    void forwardPacket(Packet packet)
    {
        TimeSource.getInstance().sendPacket(packet);
    }

    /**
     * Send a request to a device to be processed.  This method generates a unique request id for
     * the call and returns it to the caller.
     *
     * @param packet This packet object clear text payload.
     * @param initialStateId The state at which to begin the transition.
     * @param stateValues The state data passed to the state machine.
     * @param expectedClientRsp The expected response from this packet.
     * @param blockParallel Indicate whether or not this request should be queued while a state
     *        machine for the same machine id is active.
     * 
     * @return The unique request id for this request.
     */
    int sendRequest(Packet packet, int initialStateId, Bundle stateValues, int expectedClientRsp, boolean blockParallel)
    {
        // Send the packet to the handler for dispatching
        Message message = Message.obtain(getHandler(), 2);
        
        Bundle bundle = new Bundle();
        
        int uniqueRequestId = nextRequestId();

        bundle.putInt("DEVICEIDENTIFIER", this.getDeviceIdentifier(packet));
        bundle.putParcelable("PACKET", packet);
        bundle.putInt("STATEID", initialStateId);
        bundle.putInt("UNIQUEREQUESTID", uniqueRequestId);
        bundle.putInt("EXPECTEDCLIENTRESPONSED", expectedClientRsp);
        bundle.putBundle("STATEDATA", stateValues);
        bundle.putBoolean("BLOCKPARALLELTRANNY", blockParallel);
        
        message.setData(bundle);
        message.sendToTarget();
        
        return uniqueRequestId;
    }
        
    /**
     * Send a request to a device to be processed.  This method generates a unique request id for
     * the call and returns it to the caller.
     *
     * @param packet This packet object clear text payload.
     * @param initialStateId The state at which to begin the transition.
     * @param stateValues The state data passed to the state machine.
     * @param expectedClientRsp The expected response from this packet.
     * 
     * @return The unique request id for this request.
     */
    int sendRequest(Packet packet, int initialStateId, Bundle stateValues, int expectedClientRsp)
    {
        return sendRequest(packet, initialStateId, stateValues, expectedClientRsp, false); 
    }

    /**
     * Send a multiple packet request to a device to be processed.  This method generates a unique
     * request id for the call and returns it to the caller.
     *
     * @param packets This packet object collection clear text payload.
     * @param initialStateId The state at which to begin the transition.
     * @param stateValues The state data passed to the state machine.
     * @param expectedClientRsp The expected response from these packets.
     * @param blockParallel Indicate whether or not this request should be queued while a state
     *                      machine for the same machine id is active.
     *
     * @return The unique request id for this request, or -1 if {@code packets} is empty.
     */
    int sendMultipleRequest(Packet[] packets, int initialStateId, Bundle stateValues,int expectedClientRsp, boolean blockParallel)
    {
        // Send the packet to the handler for dispatching
        Message message = Message.obtain(getHandler(), 4);

        Bundle bundle = new Bundle();

        if(packets.length > 0)
        {
            int uniqueRequestId = nextRequestId();

            bundle.putInt("DEVICEIDENTIFIER", this.getDeviceIdentifier(packets[0]));
            bundle.putInt("STATEID", initialStateId);
            bundle.putInt("UNIQUEREQUESTID", uniqueRequestId);
            bundle.putInt("EXPECTEDCLIENTRESPONSED", expectedClientRsp);
            bundle.putBundle("STATEDATA", stateValues);
            bundle.putParcelableArray("MULTIPLEPACKETS", packets);
            bundle.putBoolean("BLOCKPARALLELTRANNY", blockParallel);

            message.setData(bundle);
            message.sendToTarget();

            return uniqueRequestId;
        }

        return -1;
    }

    /**
     * Send a request to a device to be processed.  This method generates a unique request id for
     * the call and returns it to the caller.
     *
     * @param packet This packet object clear text payload.
     * @param expectedProcessorRsp The expected response to this packet.
     * 
     * @return The unique request id for this request.
     */
    int sendRequest(Packet packet, int expectedProcessorRsp)
    {
        // Send the packet to the handler for dispatching
        Message message = Message.obtain(getHandler(), 2);
        
        Bundle bundle = new Bundle();
        
        int uniqueRequestId = nextRequestId();

        bundle.putInt("DEVICEIDENTIFIER", getDeviceIdentifier(packet));
        bundle.putParcelable("PACKET", packet);
        bundle.putInt("UNIQUEREQUESTID", uniqueRequestId);
        bundle.putInt("STATEID", 1);
        bundle.putInt("EXPECTEDPROCESSORRSP", expectedProcessorRsp);
        bundle.putBoolean("BLOCKPARALLELTRANNY", false);
        message.setData(bundle);
        message.sendToTarget();
        
        return uniqueRequestId;
    }
    
    /**
     * Send a request to a device to be processed.  This method generates a unique request id for
     * the call and returns it to the caller.  The expected response is built from the command
     * response byte (high byte) and the get/set byte (low byte).
     * 
     * @param commandRsp The expected response command code.
     * @param getSetBit This should be the bit used in packet
     * 
     * @return The unique request id for this request.
     */
    int sendRequest(Packet packet, byte commandRsp, byte getSetBit)
    {
        int expectedProcessorRsp =  ((0x00FF & commandRsp) << 8) | (0x00FF & getSetBit);
        return this.sendRequest(packet, expectedProcessorRsp);
    }
 
    /**
     * Generates a new unique id that can be assigned to a packet.
     *  
     * @return A unique identifier.
     */
    public static int nextRequestId()
    {
        int id = requestIdCounter.getAndIncrement();
        if (id == 0)
        {
            // Skip 0 for the rollover case
            id = requestIdCounter.getAndIncrement();
        }
        return id;
    }

    // Functions to be overridden as required.


    /**
     * The raw payload received by the mesh stack.  This method allows the derived class to
     * perform additional processing on the packet other than just a decryption.
     * 
     * @param rawPayload This raw bytes received by the mesh libray and can be modified directly
     * 
     * @throws McpException Signals to the top level that the packet data was corrupted.
     */
    void processRawPayload(byte[] rawPayload) throws com.calterex.internal.mesh_le.McpException
    {
    }
    
    /**
     * Return the payload of decrypted raw bytes.  This function should throw an 
     * McpException if the packet is not decrypted correctly.
     * 
     * @param rawPayload This raw bytes received by the mesh libray and can be modified directly
     * 
     * @return The decrypted bytes.
     * @throws McpException Signals to the top level that the packet data was corrupted.
     */
    byte[] decryptPayload(byte[] rawPayload) throws com.calterex.internal.mesh_le.McpException
    {
        return rawPayload;    
    }

    /**
     * Get the device identifier of a packet that is sent.
     * 
     * @param packet The packet to use in getting the identifier.
     */
    abstract int getDeviceIdentifier(Packet packet);
    
    /**
     * Get the device identifier of a packet that is received.
     * 
     * @param packet The packet to use in getting the identifier.
     */
    abstract int getPacketDeviceIdentifier(Packet packet);

    /**
     * Get the state machine "symbolic" address based on the device identifier and packet.
     * 
     * @param deviceIdentifier The device identifier for this packet.
     * @param packet The packet associated with this identifier.
     * @param isSending Flag to indicate if this packets is sending or receiving.
     */
    abstract long allocateMachineId(int deviceIdentifier, Packet packet, boolean isSending);

    /**
     * Get the state machine "symbolic" address based on the device identifier and set of packets.
     *
     * @param deviceIdentifier The device identifier for this packet.
     * @param packets The packets associated with this identifier.
     * @param isSending Flag to indicate if this packets is sending or receiving.
     */
    abstract long allocateMachineIdForPackets(int deviceIdentifier, Packet[] packets, boolean isSending);
    
    /**
     * Get a reference to a state machine that will handle the communication with this packet.
     * 
     * @param machineId The ID returned by a prior call to {@code allocateMachineId()}.
     * @return a newly created state machine.
     */
    abstract MeshStateMachine createWorker(long machineId);
    
    // Internal classes/functions    
    
    /**
     * Handler class to multiplex packets dispatch by creating and sending packets to state 
     * machines.
     */
    private static class DispatchHandler extends Handler 
    {
        private final WeakReference<RequestHandlerThread> owner;
        
        DispatchHandler(RequestHandlerThread owner)
        {
            this.owner = new WeakReference<>(owner);
        }
        
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what)
            {
                case 1: // Dispatch the packet to a state machine.
                {
                    int deviceIdentifier = 0;
                    long machineId = 0;
                    
                    // Pull the bundle parameters from the message
                    Packet packet = msg.getData().getParcelable("PACKET");
                    if (packet != null)
                    {
                        deviceIdentifier = msg.getData().getInt("DEVICEIDENTIFIER");
                        machineId = this.owner.get().allocateMachineId(deviceIdentifier, packet, false);
                        if (this.owner.get().activeWorkers.containsKey(machineId) == true)
                        {
                            // Pass this packet to the state machine
                            this.owner.get().activeWorkers.get(machineId).sendResponse(packet);
                        }
                        else if (this.owner.get().parallelAllowed || this.owner.get().activeWorkers.size() == 0)
                        {
                            // Here no active machineId has been created then create a new one
                            this.owner.get().dispatch(Direction.RECEIVE, machineId, packet, false, 0, 0, 0, 0, null);
                        }
                    }
                }
                break;
                
                case 2: // Send the packet to the network.
                {
                    // Pull the bundle parameters from the message
                    Packet packet = msg.getData().getParcelable("PACKET");
                    
                    long machineId = this.owner.get().allocateMachineId(msg.getData().getInt("DEVICEIDENTIFIER"), packet, true);
                    int uniqueRequestId = msg.getData().getInt("UNIQUEREQUESTID");
                    
                    int stateMachineRsp = msg.getData().getInt("STATEID");
                    boolean blockOtherRequest = msg.getData().getBoolean("BLOCKPARALLELTRANNY");
                    // Set the expected responses according to the state id.
                    int expectedProcessorRsp = 0;
                    int expectedClientRsp = 0;
                    if(stateMachineRsp == 1)
                    {
                    	expectedProcessorRsp = msg.getData().getInt("EXPECTEDPROCESSORRSP");
                    }
                    else
                    {
                    	expectedClientRsp = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
                    }

                    Bundle stateData = null;
                    if (msg.getData().containsKey("STATEDATA"))
                    {
                        stateData = msg.getData().getBundle("STATEDATA");
                    }

                    if (packet != null)
                    {
                        if (this.owner.get().activeWorkers.containsKey(machineId) == true && blockOtherRequest)
                        {
                            this.owner.get().queuePacket(Direction.SEND, machineId, packet, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueRequestId, stateData);
                        }
                        else if (this.owner.get().parallelAllowed || this.owner.get().activeWorkers.size() == 0)
                        {
                            this.owner.get().dispatch(Direction.SEND, machineId, packet, true, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueRequestId, stateData);
                        }
                        else
                        {
                            this.owner.get().queuePacket(Direction.SEND, machineId, packet, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueRequestId, stateData);
                        }
                    }
                }
                break;
                case 4: // Send the packets to the network.
                {
                    // Pull the bundle parameters from the message
                    int stateMachineRsp = msg.getData().getInt("STATEID");
                    Packet[] packets = (Packet[])msg.getData().getParcelableArray("MULTIPLEPACKETS");

                    long machineId = this.owner.get().allocateMachineIdForPackets(msg.getData().getInt("DEVICEIDENTIFIER"), packets, true);
                    boolean blockOtherRequest = msg.getData().getBoolean("BLOCKPARALLELTRANNY");
                    int uniqueRequestId = msg.getData().getInt("UNIQUEREQUESTID");

                    // Set the expected responses according to the state id.
                    int expectedProcessorRsp = 0;
                    int expectedClientRsp = 0;
                    if(stateMachineRsp == 1)
                    {
                        expectedProcessorRsp = msg.getData().getInt("EXPECTEDPROCESSORRSP");
                    }
                    else
                    {
                        expectedClientRsp = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
                    }

                    Bundle stateData = null;
                    if (msg.getData().containsKey("STATEDATA"))
                    {
                        stateData = msg.getData().getBundle("STATEDATA");
                    }

                    if (this.owner.get().activeWorkers.containsKey(machineId) == true && blockOtherRequest)
                    {
                        this.owner.get().queuePackets(Direction.SEND, machineId, packets, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueRequestId, stateData);
                    }
                    else if (this.owner.get().parallelAllowed || this.owner.get().activeWorkers.size() == 0)
                    {
                        this.owner.get().dispatchMultiple(Direction.SEND, machineId, packets, true, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueRequestId, stateData);
                    }
                    else
                    {
                        this.owner.get().queuePackets(Direction.SEND, machineId, packets, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueRequestId, stateData);
                    }
                }
                    break;

                case 3: // One of the state machines has freed up the channel.
                {
                    MeshStateMachine toMove;

                    // Find the state machine 
                    long machineId = msg.getData().getLong("MACHINEID");

                    toMove = this.owner.get().activeWorkers.remove(machineId);
                    if (toMove != null)
                    {
                        this.owner.get().idleWorkers.add(toMove);
                    }
 
                    // If there is a pending request for this state machine hand it off immediately
                    int i = 0;
                    if (this.owner.get().pendingRequests.size() > 0)
                    {
                        for (PendingRequest pendingRequest : this.owner.get().pendingRequests)
                        {
                            if (pendingRequest.type == Direction.SEND)
                            {
                                long mid = pendingRequest.machineId;
                                if (this.owner.get().activeWorkers.containsKey(mid) == false)
                                {
                                    this.owner.get().pendingRequests.remove(i);
                                    // The machine is no longer in use, use it
                                    // and exit the function.
                                    if (pendingRequest.multiple == false)
                                    {
                                        this.owner.get().dispatch(Direction.SEND, mid, pendingRequest.packets[0], true, pendingRequest.stateId, pendingRequest.expectedProcessorRsp, pendingRequest.expectedClientRsp, pendingRequest.requestId, pendingRequest.stateData);
                                    }
                                    else
                                    {
                                        this.owner.get().dispatchMultiple(Direction.SEND, mid, pendingRequest.packets, true, pendingRequest.stateId, pendingRequest.expectedProcessorRsp, pendingRequest.expectedClientRsp, pendingRequest.requestId, pendingRequest.stateData);
                                    }
                                    return;
                                }
                            }
                            else if (pendingRequest.type == Direction.RECEIVE)
                            {
                                this.owner.get().pendingRequests.remove(i);

                                // The machine is no longer in use, use it
                                // and exit the function.
                                this.owner.get().dispatch(Direction.RECEIVE, pendingRequest.machineId, pendingRequest.packets[0], false, pendingRequest.stateId, pendingRequest.expectedProcessorRsp, pendingRequest.expectedClientRsp, pendingRequest.requestId, pendingRequest.stateData);
                                return;
                            }

                            ++i;
                        }
                    }
                }
                break;
                
                default: // The remaining commands are incoming
                {
                    Message message = Message.obtain(this.owner.get().clientHandler, msg.what);
                    message.setData(msg.getData());

                    message.sendToTarget();
                }
                break;
            }
        }
    }
    
    /**
     * Dispatches the packet to a state machine or adds the packet to the pending list.
     * 
     * @param type  Indicate whether this is a send or receive request.
     * @param machineId  The ID of the state machine we want to send this packet to.
     * @param packet  The incoming packet of to be dispatch according to the machide id.
     * @param blockOtherRequest Not used.
     * @param stateMachineRsp The state id of this packet.
     * @param expectedProcessorRsp The expected processor response to this packet.
     * @param expectedClientRsp The expected client response to this packet.
     * @param uniqueId This packets unique identifier.
     * @param stateData The state data passed to the state machine.
     */
    private void dispatch(Direction type, long machineId, Packet packet, boolean blockOtherRequest, int stateMachineRsp, int expectedProcessorRsp, int expectedClientRsp, int uniqueId, Bundle stateData)
    {
        MeshStateMachine worker;
         
        // Is there an idle state machine?
        if (idleWorkers.size() > 0)
        {
            // Get the head item and remove it from the list.
            worker = idleWorkers.get(0);
            idleWorkers.remove(0);
            
            // Reset the state machine to remove any/all state values
            worker.reset(machineId);
        }
        // Has the maximum number of state machines been created?
        else if (workerCount.get() < MAX_STATE_MACHINES)
        {
            worker =  createWorker(machineId);
            worker.start();
            workerCount.incrementAndGet();
        }
        else
        {
            // Add this request to the pending list and send it when a state machine is freed.
            queuePacket(type, machineId, packet, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueId, stateData);
            return;
        }
        
        activeWorkers.put(machineId, worker);

        // Send the packet to the state machine based on the type of request.
        if (type == Direction.SEND)
        {
            worker.sendPacketMessage(packet, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueId, stateData);
        }
        else if (type == Direction.RECEIVE)
        {
            worker.sendResponse(packet);
        }
    }

    /**
     * Dispatches the packets to a state machine or adds the packets to the pending list.
     *
     * @param type  Indicate whether this is a send or receive request.
     * @param machineId  The ID of the state machine we want to send this packet to.
     * @param packets  The incoming packets of to be dispatch according to the machide id.
     * @param blockOtherRequest Not used.
     * @param stateMachineRsp The state id of these packets.
     * @param expectedProcessorRsp The expected processor response to these packets.
     * @param expectedClientRsp The expected client response to these packets.
     * @param uniqueId This packets unique identifier.
     * @param stateData The state data passed to the state machine.
     */
    private void dispatchMultiple(Direction type, long machineId, Packet[] packets, boolean blockOtherRequest, int stateMachineRsp, int expectedProcessorRsp, int expectedClientRsp, int uniqueId, Bundle stateData)
    {
        MeshStateMachine worker;

        // Is there an idle state machine?
        if (idleWorkers.size() > 0)
        {
            // Get the head item and remove it from the list.
            worker = idleWorkers.get(0);
            idleWorkers.remove(0);

            // Reset the state machine to remove any/all state values
            worker.reset(machineId);
        }
        // Has the maximum number of state machines been created?
        else if (workerCount.get() < MAX_STATE_MACHINES)
        {
            worker =  createWorker(machineId);
            worker.start();
            workerCount.incrementAndGet();
        }
        else
        {
            // Add this request to the pending list and send it when a state machine is freed.
            queuePackets(type, machineId, packets, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueId, stateData);
            return;
        }

        activeWorkers.put(machineId, worker);

        // Send the packet to the state machine based on the type of request.
        if (type == Direction.SEND)
        {
            worker.sendPacketsMessage(packets, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, uniqueId, stateData);
        }
    }
    
    /**
     * Queue a packet to be sent at a later time.
     * 
     * @param type Identify whether or not this a send or receieve request.
     * @param machineId The represents identifier of the state machine.
     * @param packet The packet to queue to the pending list of request.
     * @param stateMachineRsp The state id of this packet.
     * @param expectedProcessorRsp The expected response this packet.
     * @param expectedClientRsp The expected response from this packet.
     * @param requestId The unique request id of this packet.
     * @param stateData The state data passed to the state machine.
     */
    private void queuePacket(Direction type, long machineId, Packet packet, int stateMachineRsp, int expectedProcessorRsp, int expectedClientRsp, int requestId, Bundle stateData)
    {
        PendingRequest request = new PendingRequest(type, machineId, packet, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, requestId, stateData);
        pendingRequests.add(request);
    }

    /**
     * Queue a packet to be sent at a later time.
     *
     * @param type Identify whether or not this a send or receieve request.
     * @param machineId The represents identifier of the state machine.
     * @param packets The packet collection to queue to the pending list of request.
     * @param stateMachineRsp The state id of these packets.
     * @param expectedProcessorRsp The expected response this packet.
     * @param expectedClientRsp The expected response from this packet.
     * @param requestId The unique request id of this packet.
     * @param stateData The state data passed to the state machine.
     */
    private void queuePackets(Direction type, long machineId, Packet[] packets, int stateMachineRsp, int expectedProcessorRsp, int expectedClientRsp, int requestId, Bundle stateData)
    {
        PendingRequest request = new PendingRequest(type, machineId, packets, stateMachineRsp, expectedProcessorRsp, expectedClientRsp, requestId, stateData);
        pendingRequests.add(request);
    }
    
    /**
     * Cancels a pending or active request.
     * 
     * @param uniqueRequestId The unique id associated with the request.
     * @param sendFinalFriendly Determines if the stop command is sent to the device in the network.
     * @return {@code true} if the request was removed or a state machine was asked to cancel,
     *         {@code false} otherwise.
     */
    boolean cancelRequest(int uniqueRequestId, boolean sendFinalFriendly)
    {
        // Remove the request if it is still pending
        for (PendingRequest pendingRequest : this.pendingRequests)
        {
            if (pendingRequest.requestId == uniqueRequestId)
            {
                pendingRequests.remove(pendingRequest);
                return true;
            }
        }

        return (finishWorker(uniqueRequestId, sendFinalFriendly));
    }
    
    /**
     * Finds the state machine handling the given request id and asks it to cancel.
     * 
     * @param uniqueRequestId  The UID for the request to stop.
     * @param sendFinal  Whether or not a cancel should be sent to the device.
     * 
     * @return true if the state machine was found
     */
    private boolean finishWorker(int uniqueRequestId, boolean sendFinal)
    {
        for (MeshStateMachine uniqueMachine : this.activeWorkers.values())
        {
            // Have we reached the state machine with the 
            // request id to stop?
            if (uniqueMachine.getUniqueHandle() == uniqueRequestId)
            {
                uniqueMachine.sendCancel(sendFinal);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Get the current state id of the state machine that handles the request.
     * 
     * @param uniqueRequestId The unique id associated with the request.
     * @return The state id, or -1 if no active state machine handles the request.
     */
    int getResponseCode(int uniqueRequestId)
    {
        for (MeshStateMachine uniqueMachine : this.activeWorkers.values())
        {
            // Have we reached the state machine with the 
            // request id?
            if (uniqueMachine.getUniqueHandle() == uniqueRequestId)
            {
                return uniqueMachine.getStateId();
            }
        }

        return -1;
    }
    
    // Internal classes/functions
    private enum Direction
    {
        SEND, RECEIVE
    }
    
    class PendingRequest
    {
        // Function information for the deferred call.
        Direction type;
        long machineId;
        Packet[] packets;
        boolean multiple;
        int stateId;
        
        // Range to receive responses when talking to the 
        // final destination.
        int expectedProcessorRsp;
        int expectedClientRsp;
        
        // A unique handle for this data set.
        int requestId;
        Bundle stateData;

        public PendingRequest(Direction type, long machineId, Packet packet, int stateMachineRsp, int expectedProcessorRsp, int expectedClientRsp, int uniqueRequestId, Bundle stateData) 
        {
            this.type = type;
            this.machineId = machineId;
            this.packets = new Packet[]{packet};
            this.multiple = false;
            this.stateId = stateMachineRsp;
            this.expectedProcessorRsp = expectedProcessorRsp;
            this.expectedClientRsp = expectedClientRsp;
            this.requestId = uniqueRequestId;

            if(stateData != null)
            {
                this.stateData = stateData;
            }
        }

        public PendingRequest(Direction type, long machineId, Packet[] packets, int stateMachineRsp, int expectedProcessorRsp, int expectedClientRsp, int uniqueRequestId, Bundle stateData)
        {
            this.type = type;
            this.machineId = machineId;
            if (packets != null)
            {
                this.packets = Arrays.copyOf(packets,packets.length);
            }
            this.multiple = true;
            this.stateId = stateMachineRsp;
            this.expectedProcessorRsp = expectedProcessorRsp;
            this.expectedClientRsp = expectedClientRsp;
            this.requestId = uniqueRequestId;
            if(stateData != null)
            {
                this.stateData = stateData;
            }
        }
    }
}
