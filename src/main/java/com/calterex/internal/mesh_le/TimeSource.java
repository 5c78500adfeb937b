package com.calterex.internal.mesh_le;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Pacing of the mesh: the local source id stamped into new packets, the wait for an answer that
 * a new packet carries as its timestamp, and the transmit queue that hands queued packets to the
 * bearer one packet interval apart. State machines count themselves in and out with
 * {@link #setTimerRunning(boolean)} while they wait for answers; while any waits, the bearer is
 * asked for low-latency scanning.
 */
final class TimeSource
{
    /** Default gap between two queued packets, in milliseconds. */
    private static final long DEFAULT_PACKET_INTERVAL_MS = 50;

    /** Default wait for an answer to a packet, in milliseconds. */
    private static final long DEFAULT_RESPONSE_WAIT_MS = 2000;

    private static TimeSource instance;

    /** The mesh device id of this side. */
    private static final int SOURCE_ID = 0x8001;

    /** Number of state machines waiting for an answer. */
    private int runningTimers = 0;

    private final ArrayDeque<Packet> queue = new ArrayDeque<>();

    private final Handler sender;

    /** Uptime at which the queue may send its next packet. */
    private long nextSendTime = 0;

    private boolean drainScheduled = false;

    private final Runnable drain = new Runnable()
    {
        @Override
        public void run()
        {
            drainQueue();
        }
    };

    private TimeSource()
    {
        HandlerThread thread = new HandlerThread("MeshTimeSource");
        thread.start();
        sender = new Handler(thread.getLooper());
    }

    static synchronized TimeSource getInstance()
    {
        if (instance == null)
        {
            instance = new TimeSource();
        }
        return instance;
    }

    int getSourceId()
    {
        return SOURCE_ID;
    }

    /**
     * The wait for an answer given to each new packet. State machines schedule their timeout from
     * a packet's timestamp.
     */
    long getTimestamp()
    {
        return DEFAULT_RESPONSE_WAIT_MS;
    }

    long getPacketInterval()
    {
        return DEFAULT_PACKET_INTERVAL_MS;
    }

    /**
     * Counts a state machine in (true) or out (false). The bearer scans at low latency while any
     * machine waits.
     */
    void setTimerRunning(boolean running)
    {
        boolean changed;
        boolean busy;
        synchronized (this)
        {
            int before = runningTimers;
            runningTimers = running ? runningTimers + 1 : Math.max(0, runningTimers - 1);
            busy = runningTimers > 0;
            changed = (before > 0) != busy;
        }
        if (changed)
        {
            MeshService.getInstance().requestScanning(busy);
        }
    }

    /**
     * Queues a packet; queued packets leave one packet interval apart, in the order queued.
     */
    void queuePacket(Packet packet)
    {
        synchronized (queue)
        {
            queue.add(packet);
            if (!drainScheduled)
            {
                drainScheduled = true;
                long delay = Math.max(0, nextSendTime - SystemClock.uptimeMillis());
                sender.postDelayed(drain, delay);
            }
        }
    }

    /**
     * Sends a packet at once, ahead of the queue.
     */
    void sendPacket(Packet packet)
    {
        MeshService.getInstance().transmit(packet);
    }

    private void drainQueue()
    {
        Packet packet;
        synchronized (queue)
        {
            packet = queue.poll();
            if (packet == null)
            {
                drainScheduled = false;
                return;
            }
        }
        MeshService.getInstance().transmit(packet);
        synchronized (queue)
        {
            nextSendTime = SystemClock.uptimeMillis() + DEFAULT_PACKET_INTERVAL_MS;
            if (queue.isEmpty())
            {
                drainScheduled = false;
            }
            else
            {
                sender.postDelayed(drain, DEFAULT_PACKET_INTERVAL_MS);
            }
        }
    }
}
