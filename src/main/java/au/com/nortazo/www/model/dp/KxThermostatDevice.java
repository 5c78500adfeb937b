/*
 * Builds JSON commands that pair deviceId under "101" with one value under a key from "103" to
 * "107". Every parameter is a String, so all values serialize as JSON strings.
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxThermostatDevice extends KxDevice {

    /**
     * Despite the names, this method sends runMode under "103" and getModeCommandsByDps sends
     * setModeAction under "104"; choose by key, not by name.
     */
    public static String getSetModeCommandsByDps(String deviceId, String runMode) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", runMode);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getModeCommandsByDps(String deviceId, String setModeAction) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("104", setModeAction);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * The lock builders follow the same pattern: lockMode goes under "105" here, and
     * setLockModeAction under "106" in the next method.
     */
    public static String getSetLockModeCommandsByDps(String deviceId, String lockMode) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("105", lockMode);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getLockModeCommandsByDps(String deviceId, String setLockModeAction) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("106", setLockModeAction);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * sceneData takes the last key, "107".
     */
    public static String getSceneDataCommandsByDps(String deviceId, String sceneData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("107", sceneData);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
