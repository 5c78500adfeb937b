/*
 * Gathers schedule entries per group from scene actions. Every action with a key "100" value and a
 * known device is decoded to bytes; bytes 8 and 7 give the group id and bytes 6 and 5 the schedule
 * id. Within one scene a single entry is created by the first matching action, and every later
 * action passes it through a helper that merges its device's state. The resulting lists accumulate
 * in one map kept by the instance.
 */
package com.galnorex.mesh.managers.sync.tuya.scenebean.grouptype;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.managers.manager.dps.ScheduleItemStateGroupType;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 用于解析SceneBean的Group类型的Schedule
 */
public class ScheduleGroupTypeManager {

    private final String TAG = getClass().getSimpleName();

    private Map<Integer, List<ScheduleItemState>> scheduleItemStateMap = new HashMap<>();

    /**
     * Each call parses scenes in order into the same map and returns it, so earlier results are
     * kept. A null list throws.
     */
    public Map<Integer, List<ScheduleItemState>> getScheduleGroupType(List<SceneBean> sceneBeanList) {
        for (SceneBean sceneBean : sceneBeanList) {
            startParse(sceneBean);
        }
        return scheduleItemStateMap;
    }

    private void startParse(SceneBean sceneBean) {
        // Shared across the actions of one scene, so they all feed a single schedule entry. It is
        // reset when the next scene begins.
        ScheduleItemState scheduleItemState = null;
        for (SceneTask sceneTask : sceneBean.getActions()) {
            try {
                Object dps = sceneTask.getExecutorProperty().get("100");
                DeviceBean deviceBean = NortazoManager.allDeviceByID.get(sceneTask.getEntityId());
                if (dps != null && deviceBean != null) {
                    byte[] dp51Bytes = BinaryUtils.hexStringToBytes(dps.toString());
                    // Reads a little-endian 16-bit group id: byte 7 = 0x05 and byte 8 = 0x00 give
                    // "0005", so the group is 5. Fewer than 9 bytes throws and skips the action.
                    int groupId = Integer.valueOf(Objects.requireNonNull(BinaryUtils.bytesToHexString(new byte[]{dp51Bytes[8], dp51Bytes[7]})), 16);
                    // Only logged, but a non-hex node id still throws, so that action is dropped.
                    int deviceId = Integer.valueOf(deviceBean.getNodeId(), 16);
                    Log.e(TAG, "startParse: 解析到的设备id = " + deviceId);
                    Log.e(TAG, "startParse: 解析到的GroupId = " + groupId);
                    List<ScheduleItemState> scheduleItemStates = scheduleItemStateMap.get(groupId);
                    if (scheduleItemStates == null) {
                        scheduleItemStates = new ArrayList<>();
                        scheduleItemStateMap.put(groupId, scheduleItemStates);
                        Log.e(TAG, "startParse: 还没有对象，new 一个集合");
                    }
                    // The entry enters a list only once, under the group of the scene's first
                    // matching action. Later actions change it in place, whatever group their
                    // bytes name.
                    if (scheduleItemState == null) {
                        scheduleItemState = new ScheduleItemState();
                        scheduleItemState.sid = Integer.valueOf(Objects.requireNonNull(BinaryUtils.bytesToHexString(new byte[]{dp51Bytes[6], dp51Bytes[5]})), 16);
                        scheduleItemStates.add(scheduleItemState);
                    }
                    // The returned object becomes the entry passed to the next action of this
                    // scene.
                    scheduleItemState = new ScheduleItemStateGroupType().getMulItemState(sceneTask.getExecutorProperty(), deviceBean, scheduleItemState);
                }
            } catch (Exception e) {
                Log.e(TAG, "startParse: 解析场景Device类型出错, msg = " + e.getMessage());
            }
        }
    }
}
