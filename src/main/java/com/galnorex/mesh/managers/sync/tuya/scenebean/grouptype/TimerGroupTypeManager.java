/*
 * Groups timer actions by the mesh group they target. Each action with a key "100" value is
 * decoded to bytes. Its entity id is matched against the group list of the sync manager singleton,
 * and a bare timer entry holding only a timer id from bytes 6 and 5 is filed under that group's
 * local id. No device lookup is involved, and results accumulate in one instance map across calls.
 */
package com.galnorex.mesh.managers.sync.tuya.scenebean.grouptype;

import android.util.Log;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 用于解析SceneBean的Group类型的Timer
 */
public class TimerGroupTypeManager {

    private final String TAG = getClass().getSimpleName();

    private Map<Integer, List<TimerItemState>> timerItemStateMap = new HashMap<>();

    /**
     * Returns the instance map, so repeated calls merge into earlier results. A null list or null
     * actions throws outside the catch.
     */
    public Map<Integer, List<TimerItemState>> getTimerGroupType(List<SceneBean> sceneBeanList) {
        for (SceneBean sceneBean : sceneBeanList) {
            startParse(sceneBean);
        }
        return timerItemStateMap;
    }

    private void startParse(SceneBean sceneBean) {
        for (SceneTask sceneTask : sceneBean.getActions()) {
            try {
                Object dps = sceneTask.getExecutorProperty().get("100");
                if (dps != null) {
                    byte[] dp51Bytes = BinaryUtils.hexStringToBytes(dps.toString());

                    // Stays 0 when no group matches, so all unmatched timers share the list under
                    // key 0.
                    int groupId = 0;
                    //通过entityId查找对应GroupBean的localId，找不到时为0
                    for (GroupBean groupBean : SyncTuyaAllEntryManager.getInstance().groupBeanList) {
                        // The entity id must be a decimal integer. A non-numeric one throws
                        // NumberFormatException, which is caught, so the action is skipped. The
                        // first matching group wins.
                        if (groupBean.getId() == Integer.parseInt(sceneTask.getEntityId())) {
                            Log.e(TAG, "startParse: 找到了Timer中对应的GroupBean");
                            // The local id is read as hex: "1A" gives 26.
                            groupId = Integer.valueOf(groupBean.getLocalId(), 16);
                            break;
                        }
                    }

                    Log.e(TAG, "startParse: 解析到的GroupId = " + groupId);
                    List<TimerItemState> timerItemStates = timerItemStateMap.get(groupId);
                    if (timerItemStates == null) {
                        timerItemStates = new ArrayList<>();
                        timerItemStateMap.put(groupId, timerItemStates);
                        Log.e(TAG, "startParse: 还没有对象，new 一个集合");
                    }
                    // Unlike the device variant, the entry gets only its id here; nothing is
                    // copied from the action's properties.
                    TimerItemState timerItemState = new TimerItemState();
                    // Byte 6 is high and byte 5 is low: 5 = 0xFF and 6 = 0x00 give "00FF", which
                    // is 255.
                    timerItemState.tid = Integer.valueOf(Objects.requireNonNull(BinaryUtils.bytesToHexString(new byte[]{dp51Bytes[6], dp51Bytes[5]})), 16);
                    timerItemStates.add(timerItemState);
                }
            } catch (Exception e) {
                Log.e(TAG, "startParse: 解析Group类型的Timer时异常, msg = " + e.getMessage());
            }
        }
    }
}
