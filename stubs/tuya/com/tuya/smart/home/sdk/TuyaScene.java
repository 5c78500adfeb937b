/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** One scene of the store, by id. */
public final class TuyaScene {

    private final CloudStore store = CloudStore.INSTANCE;
    private final String sceneId;

    TuyaScene(String sceneId) {
        this.sceneId = sceneId;
    }

    /** Replaces the scene's name, cover, conditions, actions and state with the bean's. */
    public void modifyScene(SceneBean sceneBean, ITuyaResultCallback<SceneBean> callback) {
        CloudStore.call(callback, () -> {
            SceneBean scene = store.scene(sceneId);
            if (sceneBean.getName() == null || sceneBean.getName().trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Scene name is empty");
            }
            scene.setName(sceneBean.getName());
            scene.setBackground(sceneBean.getBackground());
            scene.setCoverIcon(sceneBean.getCoverIcon());
            scene.setMatchType(sceneBean.getMatchType());
            scene.setEnabled(sceneBean.isEnabled());
            scene.setConditions(new ArrayList<>(sceneBean.getConditions()));
            scene.setActions(new ArrayList<>(sceneBean.getActions()));
            return scene;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    public void deleteScene(IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.scenes.remove(store.scene(sceneId).getId());
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void enableScene(String sceneId, IResultCallback callback) {
        setEnabled(sceneId, true, callback);
    }

    public void disableScene(String sceneId, IResultCallback callback) {
        setEnabled(sceneId, false, callback);
    }

    /** Runs the scene's device and group actions now (delays are not waited for). */
    public void executeScene(IResultCallback callback) {
        CloudStore.call(callback, () -> {
            // The real SDK asks the cloud to run the scene, and the devices then report their new
            // values. This stub writes each action's values straight into the stored devices. An
            // action naming a device, group or scene that is not stored is skipped without an
            // error.
            run(store.scene(sceneId), new HashSet<>());
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void onDestroy() {
        // nothing is held between calls
    }

    private void setEnabled(String id, boolean enabled, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.scene(id).setEnabled(enabled);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    private void run(SceneBean scene, Set<String> running) throws CloudException {
        if (!running.add(scene.getId())) {
            return;
        }
        for (SceneTask task : scene.getActions()) {
            String executor = task.getActionExecutor();
            String dps = JSON.toJSONString(task.getExecutorProperty());
            if (TuyaSceneManager.EXECUTOR_DP.equals(executor)) {
                DeviceBean device = store.devices.get(task.getEntityId());
                if (device != null) {
                    store.applyDps(device, dps);
                }
            } else if (TuyaSceneManager.EXECUTOR_GROUP_DP.equals(executor)) {
                try {
                    GroupBean group = store.groups.get(Long.parseLong(task.getEntityId()));
                    if (group != null) {
                        for (DeviceBean device : group.getDeviceBeans()) {
                            store.applyDps(device, dps);
                        }
                    }
                } catch (NumberFormatException ignored) {
                    // not a group id: nothing to run
                }
            } else if (TuyaSceneManager.EXECUTOR_SCENE.equals(executor)) {
                SceneBean other = store.scenes.get(task.getEntityId());
                if (other != null) {
                    run(other, running);
                }
            }
        }
    }
}
