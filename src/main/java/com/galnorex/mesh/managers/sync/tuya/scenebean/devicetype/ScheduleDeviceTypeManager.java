/*
 * Collects schedule entries per device from scene actions. An action qualifies only when it has a
 * value under key "100" and its entity id maps to a known device. The hex value is decoded to
 * bytes, the device's hex node id becomes the map key, and an entry built from the action's
 * properties gets a schedule id read from bytes 6 and 5.
 */
package com.galnorex.mesh.managers.sync.tuya.scenebean.devicetype;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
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
 * 用于解析SceneBean的Device类型的Schedule
 */
public class ScheduleDeviceTypeManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * The key is the node id parsed in base 16. Each list holds one device's schedules in the
     * order the actions were met, across every scene passed in.
     */
    private Map<Integer, List<ScheduleItemState>> scheduleItemStateMap = new HashMap<>();

    /**
     * The map is never cleared, so repeated calls accumulate into the same object. Scenes are
     * parsed in list order, and a null scene list throws.
     */
    public Map<Integer, List<ScheduleItemState>> getScheduleDeviceType(List<SceneBean> sceneBeanList) {
        for (SceneBean sceneBean : sceneBeanList) {
            startParse(sceneBean);
        }
        return scheduleItemStateMap;
    }

    private void startParse(SceneBean sceneBean) {
        for (SceneTask sceneTask : sceneBean.getActions()) {
            // The try covers one action, so a bad value or node id drops only that action and the
            // loop goes on.
            try {
                Object dps = sceneTask.getExecutorProperty().get("100");
                DeviceBean deviceBean = NortazoManager.allDeviceByID.get(sceneTask.getEntityId());
                if (dps != null && deviceBean != null) {
                    byte[] dp51Bytes = BinaryUtils.hexStringToBytes(dps.toString());
                    int deviceId = Integer.valueOf(Objects.requireNonNull(NortazoManager.allDeviceByID.get(sceneTask.getEntityId())).getNodeId(), 16);
                    Log.e(TAG, "startParse: 解析到的设备id = " + deviceId);
                    List<ScheduleItemState> scheduleItemStates = scheduleItemStateMap.get(deviceId);
                    if (scheduleItemStates == null) {
                        scheduleItemStates = new ArrayList<>();
                        scheduleItemStateMap.put(deviceId, scheduleItemStates);
                        Log.e(TAG, "startParse: 还没有对象，new 一个集合");
                    }
                    ScheduleItemState scheduleItemState = new com.galnorex.mesh.managers.manager.dps.ScheduleItemState().getScheduleItemState(sceneTask.getExecutorProperty(), deviceBean);
                    // Byte 6 is the high byte and byte 5 the low byte: 5 = 0x0A and 6 = 0x00 give
                    // "000A", so the id is 10. Fewer than 7 bytes throws and skips the action.
                    scheduleItemState.sid = Integer.valueOf(Objects.requireNonNull(BinaryUtils.bytesToHexString(new byte[]{dp51Bytes[6], dp51Bytes[5]})), 16);
                    scheduleItemStates.add(scheduleItemState);
                }
            } catch (Exception e) {
                Log.e(TAG, "startParse: 解析Device类型的Schedule时异常, msg = " + e.getMessage());
            }
        }
    }
}
