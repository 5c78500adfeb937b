/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.dev.TaskListBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Scenes of a home: list, create, order, and the building blocks of scene actions. */
public final class TuyaSceneManager {

    static final String EXECUTOR_DP = "dpIssue";
    static final String EXECUTOR_GROUP_DP = "deviceGroupDpIssue";
    static final String EXECUTOR_SCENE = "ruleTrigger";
    static final String EXECUTOR_DELAY = "delay";

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaSceneManager() {
    }

    /** The home's scenes in their stored order. */
    public void getSceneList(long homeId, ITuyaResultCallback<List<SceneBean>> callback) {
        CloudStore.call(callback, () -> scenesOf(store.home(homeId).getHomeId()), r -> callback.onSuccess(r),
                (c, m) -> callback.onError(c, m));
    }

    public void createScene(long homeId, String name, String background, List<SceneCondition> conditions,
                            List<SceneTask> tasks, int matchType, ITuyaResultCallback<SceneBean> callback) {
        CloudStore.call(callback, () -> {
            HomeBean home = store.home(homeId);
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Scene name is empty");
            }
            SceneBean scene = new SceneBean();
            scene.setId("scene" + store.newId());
            scene.setHomeId(home.getHomeId());
            scene.setName(name);
            scene.setBackground(background);
            scene.setCoverIcon(background);
            scene.setMatchType(matchType);
            scene.setEnabled(true);
            scene.setConditions(conditions == null ? new ArrayList<>() : new ArrayList<>(conditions));
            scene.setActions(tasks == null ? new ArrayList<>() : new ArrayList<>(tasks));
            store.scenes.put(scene.getId(), scene);
            return scene;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** An action that sets these data points on one device. */
    public SceneTask createDpTask(String devId, Map<String, Object> dps) {
        SceneTask task = new SceneTask();
        task.setEntityId(devId);
        task.setActionExecutor(EXECUTOR_DP);
        task.getExecutorProperty().putAll(dps);
        synchronized (store) {
            DeviceBean device = store.devices.get(devId);
            task.setEntityName(device == null ? null : device.getName());
        }
        return task;
    }

    /** An action that sets these data points on every device of a group. */
    public SceneTask createDpGroupTask(long groupId, Map<String, Object> dps) {
        SceneTask task = new SceneTask();
        task.setEntityId(String.valueOf(groupId));
        task.setActionExecutor(EXECUTOR_GROUP_DP);
        task.getExecutorProperty().putAll(dps);
        synchronized (store) {
            com.tuya.smart.sdk.bean.GroupBean group = store.groups.get(groupId);
            task.setEntityName(group == null ? null : group.getName());
        }
        return task;
    }

    /** An action that runs another scene. */
    public SceneTask createSceneTask(SceneBean sceneBean) {
        SceneTask task = new SceneTask();
        task.setEntityId(sceneBean.getId());
        task.setEntityName(sceneBean.getName());
        task.setActionExecutor(EXECUTOR_SCENE);
        return task;
    }

    /** A pause between actions. */
    public SceneTask createDelayTask(int hours, int minutes) {
        SceneTask task = new SceneTask();
        task.setEntityId(EXECUTOR_DELAY);
        task.setActionExecutor(EXECUTOR_DELAY);
        task.getExecutorProperty().put("hours", String.valueOf(hours));
        task.getExecutorProperty().put("minutes", String.valueOf(minutes));
        return task;
    }

    /** Stores the order of the home's scenes as listed by id; scenes not listed keep their order after them. */
    public void sortSceneList(long homeId, List<String> sceneIds, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            long id = store.home(homeId).getHomeId();
            List<SceneBean> ordered = new ArrayList<>();
            for (String sceneId : sceneIds) {
                SceneBean s = store.scenes.get(sceneId);
                if (s != null && s.getHomeId() == id && !ordered.contains(s)) {
                    ordered.add(s);
                }
            }
            for (SceneBean s : new ArrayList<>(store.scenes.values())) {
                if (s.getHomeId() == id && !ordered.contains(s)) {
                    ordered.add(s);
                }
            }
            for (SceneBean s : ordered) {
                store.scenes.remove(s.getId());
                store.scenes.put(s.getId(), s);
            }
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** The home's devices that can serve as a scene condition. */
    public void getConditionDevList(long homeId, ITuyaResultCallback<List<DeviceBean>> callback) {
        CloudStore.call(callback, () -> new ArrayList<>(store.home(homeId).getDeviceList()), r -> callback.onSuccess(r),
                (c, m) -> callback.onError(c, m));
    }

    /** One operation for each data point the device has reported, with its current value. */
    public void getDeviceConditionOperationList(String devId, ITuyaResultCallback<List<TaskListBean>> callback) {
        CloudStore.call(callback, () -> {
            DeviceBean device = store.device(devId);
            List<TaskListBean> list = new ArrayList<>();
            for (Map.Entry<String, Object> dp : device.getDps().entrySet()) {
                TaskListBean item = new TaskListBean();
                item.setName(dp.getKey());
                try {
                    item.setDpId(Long.parseLong(dp.getKey()));
                } catch (NumberFormatException ignored) {
                    // a named data point has no number
                }
                Object value = dp.getValue();
                item.setType(value instanceof Boolean ? "bool" : value instanceof Number ? "value" : "enum");
                item.getTasks().put(value, String.valueOf(value));
                list.add(item);
            }
            return list;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    public void onDestroy() {
        // nothing is held between calls
    }

    List<SceneBean> scenesOf(long homeId) {
        List<SceneBean> list = new ArrayList<>();
        for (SceneBean s : store.scenes.values()) {
            if (s.getHomeId() == homeId) {
                list.add(s);
            }
        }
        return list;
    }
}
