/*
 * Groups schedule entries, keyed by scene id, out of a list of scene beans. For each scene it
 * walks the actions until one carries an executor property under key "100". It reads that property
 * as a hex string, takes bytes 8 and 7 as the scene id and bytes 6 and 5 as the sid, and appends
 * one ScheduleItemState to the map under that id. The map is an instance field, so repeated calls
 * on one instance keep adding to the same map.
 */
package com.galnorex.mesh.managers.sync.tuya.scenebean.scenetype;

import android.util.Log;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleSceneTypeManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * Never cleared, and returned directly by getScheduleSceneType, so callers share this
     * instance's live map.
     */
    private Map<Integer, List<ScheduleItemState>> sceneItemStateMap = new HashMap<>();

    public Map<Integer, List<ScheduleItemState>> getScheduleSceneType(List<SceneBean> sceneBeanList) {
        for (SceneBean item : sceneBeanList) {
            startParse(item);
        }
        return sceneItemStateMap;
    }

    private void startParse(SceneBean item) {
        List<SceneTask> actions = item.getActions();
        for (SceneTask sceneTask : actions) {
            try {
                Object obj = sceneTask.getExecutorProperty().get("100");
                if (obj == null) {
                    continue;
                }
                String s = obj.toString();
                byte[] bytes = BinaryUtils.hexStringToBytes(s);
                //sceneId 在第八位和第七位
                String sceneIdStr = BinaryUtils.bytesToHexString(new byte[]{bytes[8], bytes[7]});
                // A string shorter than nine bytes throws here, and the catch below moves on to
                // the next action.
                int i = Integer.valueOf(sceneIdStr, 16);
                Log.e(TAG, "startParse: 解析到的SceneId = " + i);
                List<ScheduleItemState> scheduleSceneBeanList = sceneItemStateMap.get(i);
                if (scheduleSceneBeanList == null) {
                    scheduleSceneBeanList = new ArrayList<>();
                    sceneItemStateMap.put(i, scheduleSceneBeanList);
                    Log.e(TAG, "startParse: 还没有对象，new 一个集合");
                }
                ScheduleItemState scheduleItemState = new ScheduleItemState();

                //sid 在第五位和第六位
                String sidStr = BinaryUtils.bytesToHexString(new byte[]{bytes[6], bytes[5]});
                scheduleItemState.sid = Integer.valueOf(sidStr, 16);
                scheduleSceneBeanList.add(scheduleItemState);
                // Only the first action that parses contributes, so each scene adds at most one
                // entry.
                break;
            } catch (Exception e) {
                Log.e(TAG, "startParse: 解析Schedule Scene类型出错, msg = " + e.getMessage());
            }
        }

    }
}
