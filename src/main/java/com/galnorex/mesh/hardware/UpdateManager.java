/*
 * Keeps one shared Timer and a synchronized map from UpdateBean keys to pending UpdateTask
 * timeouts. Registering with putUpdateTask and scheduling with startUpdateTask are separate calls.
 * stopUpdateTask removes and cancels a task, while a task that fires removes its own entry.
 */
package com.galnorex.mesh.hardware;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class UpdateManager {
    private static Timer timer;
    private static Map<UpdateBean, UpdateTask> updateTasks;
    static{
        timer = new Timer();
        updateTasks = Collections.synchronizedMap(new HashMap<UpdateBean, UpdateTask>());
    }

    public static void putUpdateTask(UpdateBean msgBean, UpdateTask task){
        synchronized(updateTasks){
            // A second put with an equal key replaces the stored task without cancelling the
            // earlier one.
            updateTasks.put(msgBean, task);
        }
    }

    public static void startUpdateTask(UpdateTask task){
        // Runs once after getDeltaTime milliseconds; Timer throws if the task was already
        // scheduled or cancelled.
        timer.schedule(task, task.getDeltaTime());
    }

    public static UpdateTask removeUpdateTask(UpdateBean key) {
        synchronized(updateTasks) {
            return updateTasks.remove(key);
        }
    }

    /**
     * Returns false when no task is registered, for example after it has fired and removed itself.
     */
    public static boolean stopUpdateTask(UpdateBean key) {
        UpdateTask task = removeUpdateTask(key);
        if(task != null) {
            task.cancel();
            return true;
        }
        return false;
    }
}
