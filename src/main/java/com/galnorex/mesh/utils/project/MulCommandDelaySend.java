/*
 * Paces values handed to a listener. putData queues each value, and a worker thread started in the
 * constructor takes them in turn, waits 400 ms, then calls the listener on that thread, so
 * deliveries are at least 400 ms apart.
 */
package com.galnorex.mesh.utils.project;

import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 说明:把该值放入到一个队列中，以一定延时400，出一条数据
 *
 */

public class MulCommandDelaySend {

    private int count = 0;

    private volatile boolean onStart = true;

    private Thread thread;

    private LinkedBlockingQueue<Integer> linkedBlockingQueue = new LinkedBlockingQueue<>();

    private Listener listener;

    public interface Listener {
        void onDelayEvent(Integer value);
    }

    public MulCommandDelaySend(Listener listener) {
        this.listener = listener;
        thread = new Thread(() -> {
            try {
                while (onStart) {
                    // take() blocks while the queue is empty. An interrupt from onStop throws here
                    // or in sleep, and the outer catch ends the loop.
                    Integer value = linkedBlockingQueue.take();
                    Thread.sleep(400);
                    System.out.println("time:" + System.currentTimeMillis() + " value:" + value);
                    // Rechecking the flag skips delivery once onStop has run. A runtime error from
                    // the listener is printed and the loop continues.
                    if (onStart) {
                        try {
                            listener.onDelayEvent(value);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
        });
        thread.start();
    }

    /**
     * destroy
     */
    public void onStop() {
        // The worker is interrupted, so it also stops while blocked in take() or sleeping.
        this.onStart = false;
        thread.interrupt();
    }

    public void putData(Integer value) {
        try {
            linkedBlockingQueue.put(value);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
