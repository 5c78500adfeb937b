/*
 * Gathers scene entries per group. For each scene, actions that carry a key "100" value and name a
 * known device are decoded to bytes; the group id comes from bytes 5 and 4 and the scene id from
 * bytes 3 and 2. One entry is created per scene and then handed to each later matching action, so
 * each device can add its state to it. Lists build up in one instance map across calls.
 */
package com.galnorex.mesh.managers.sync.tuya.scenebean.grouptype;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.managers.manager.dps.SceneItemStateGroupType;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 用于解析SceneBean的Group类型
 */
public class SceneGroupTypeManager {

    private final String TAG = getClass().getSimpleName();

    private Map<Integer, List<SceneItemState>> sceneItemStateMap = new HashMap<>();

    /**
     * Returns the shared map, which keeps growing on repeated calls. A null list, or null actions,
     * throws before the per-action catch.
     */
    public Map<Integer, List<SceneItemState>> getSceneGroupType(List<SceneBean> sceneBeanList) {
        for (SceneBean sceneBean : sceneBeanList) {
            startParse(sceneBean);
        }
        return sceneItemStateMap;
    }

    private void startParse(SceneBean sceneBean) {
        // Declared outside the loop, so every action of one scene works on the same entry. It
        // starts fresh only for the next scene.
        SceneItemState sceneItemState = null;
        for (SceneTask sceneTask : sceneBean.getActions()) {
            try {
                Object dps = sceneTask.getExecutorProperty().get("100");
                DeviceBean deviceBean = NortazoManager.allDeviceByID.get(sceneTask.getEntityId());
                if (dps != null && deviceBean != null) {
                    byte[] dp51Bytes = BinaryUtils.hexStringToBytes(dps.toString());
                    // Bytes 5 and 4 are joined high byte first: byte 4 = 0x02 and byte 5 = 0x00
                    // give "0002", so the group is 2.
                    int groupId = Integer.valueOf(Objects.requireNonNull(BinaryUtils.bytesToHexString(new byte[]{dp51Bytes[5], dp51Bytes[4]})), 16);
                    // Used only in the log, yet a node id that is not hex still throws and skips
                    // the action.
                    int deviceId = Integer.valueOf(deviceBean.getNodeId(), 16);
                    Log.e(TAG, "startParse: 解析到的设备id = " + deviceId);
                    Log.e(TAG, "startParse: 解析到的GroupId = " + groupId);
                    List<SceneItemState> sceneItemStates = sceneItemStateMap.get(groupId);
                    if (sceneItemStates == null) {
                        sceneItemStates = new ArrayList<>();
                        sceneItemStateMap.put(groupId, sceneItemStates);
                        Log.e(TAG, "startParse: 还没有对象，new 一个集合");
                    }
                    // Only the first matching action of a scene creates and stores the entry, in
                    // that action's group list. Later actions update the entry without adding it
                    // again, even when their group id differs.
                    if (sceneItemState == null) {
                        sceneItemState = new SceneItemState();
                        sceneItemState.sid = Integer.valueOf(Objects.requireNonNull(BinaryUtils.bytesToHexString(new byte[]{dp51Bytes[3], dp51Bytes[2]})), 16);
                        sceneItemStates.add(sceneItemState);
                    }
                    // The helper's return value replaces the local reference, and the next action
                    // passes that reference in.
                    sceneItemState = new SceneItemStateGroupType().getSceneItemState(sceneTask.getExecutorProperty(), deviceBean, sceneItemState);
                }
            } catch (Exception e) {
                Log.e(TAG, "startParse: 解析场景Device类型出错, msg = " + e.getMessage());
            }
        }
    }
}
