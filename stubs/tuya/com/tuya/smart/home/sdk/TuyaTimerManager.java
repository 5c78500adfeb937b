/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IGetDeviceTimerStatusCallback;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;
import com.tuya.smart.sdk.bean.TimerTaskStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Timers of a device, kept in named tasks; each timer has a time, a week loop and data points. */
public final class TuyaTimerManager {

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaTimerManager() {
    }

    /**
     * isAppPush is never read in this stub, so choosing it changes nothing; in the Tuya SDK it
     * sets whether the app gets a push notification when the timer runs.
     */
    public void addTimerWithTask(String taskName, String devId, String loops, Map<String, Object> dps, String time,
                                 boolean isAppPush, String aliasName, IResultStatusCallback callback) {
        CloudStore.call(callback, () -> {
            store.device(devId);
            if (loops == null || !loops.matches("[01]{7}")) {
                throw new CloudException(CloudStore.E_PARAM, "Loops must be seven 0/1 characters");
            }
            Timer timer = new Timer();
            timer.setTimerId("timer" + store.newId());
            timer.setTime(time);
            timer.setLoops(loops);
            timer.setValue(dps == null ? "{}" : JSON.toJSONString(dps));
            timer.setRemark(aliasName);
            timer.setStatus(1);
            task(devId, taskName, true).getTimerList().add(timer);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void removeTimerWithTask(String taskName, String devId, String timerId, IResultStatusCallback callback) {
        CloudStore.call(callback, () -> {
            TimerTask task = task(devId, taskName, false);
            if (!task.getTimerList().remove(timer(task, timerId))) {
                throw new CloudException(CloudStore.E_NOT_FOUND, "The timer does not exist");
            }
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void updateTimerWithTask(String taskName, String devId, String timerId, String loops, String time,
                                    IResultStatusCallback callback) {
        CloudStore.call(callback, () -> {
            Timer timer = timer(task(devId, taskName, false), timerId);
            if (loops == null || !loops.matches("[01]{7}")) {
                throw new CloudException(CloudStore.E_PARAM, "Loops must be seven 0/1 characters");
            }
            timer.setLoops(loops);
            timer.setTime(time);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void getTimerTaskStatusWithDeviceId(String devId, IGetDeviceTimerStatusCallback callback) {
        CloudStore.call(callback, () -> {
            store.device(devId);
            ArrayList<TimerTaskStatus> list = new ArrayList<>();
            for (TimerTask task : tasks(devId)) {
                list.add(task.getTimerTaskStatus());
            }
            return list;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** Switches a whole task: status 1 is on, 0 is off. */
    public void updateTimerTaskStatusWithTask(String taskName, String devId, int status, IResultStatusCallback callback) {
        CloudStore.call(callback, () -> {
            task(devId, taskName, false).getTimerTaskStatus().setOpen(status == 1);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void updateTimerStatusWithTask(String taskName, String devId, String timerId, boolean isOpen,
                                          IResultStatusCallback callback) {
        CloudStore.call(callback, () -> {
            timer(task(devId, taskName, false), timerId).setStatus(isOpen ? 1 : 0);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void getTimerWithTask(String taskName, String devId, IGetTimerWithTaskCallback callback) {
        CloudStore.call(callback, () -> task(devId, taskName, false), r -> callback.onSuccess(r),
                (c, m) -> callback.onError(c, m));
    }

    public void getAllTimerWithDeviceId(String devId, IGetAllTimerWithDevIdCallback callback) {
        CloudStore.call(callback, () -> {
            store.device(devId);
            return new ArrayList<>(tasks(devId));
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    private List<TimerTask> tasks(String devId) {
        return store.timers.computeIfAbsent(devId, k -> new ArrayList<>());
    }

    private TimerTask task(String devId, String taskName, boolean create) throws CloudException {
        store.device(devId);
        for (TimerTask task : tasks(devId)) {
            if (java.util.Objects.equals(task.getTimerTaskStatus().getTimerName(), taskName)) {
                return task;
            }
        }
        if (!create) {
            throw new CloudException(CloudStore.E_NOT_FOUND, "The timer task does not exist");
        }
        TimerTaskStatus status = new TimerTaskStatus();
        status.setTimerName(taskName);
        status.setDevId(devId);
        status.setOpen(true);
        TimerTask task = new TimerTask();
        task.setTimerTaskStatus(status);
        tasks(devId).add(task);
        return task;
    }

    private static Timer timer(TimerTask task, String timerId) throws CloudException {
        for (Timer timer : task.getTimerList()) {
            if (timer.getTimerId().equals(timerId)) {
                return timer;
            }
        }
        throw new CloudException(CloudStore.E_NOT_FOUND, "The timer does not exist");
    }
}
