/*
 * Builds JSON commands holding deviceId under "101" plus one value under a key from "103" to
 * "106"; the backing HashMap does not fix entry order.
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxDayLightSensorDevice extends KxDevice {

    /**
     * switchOn serializes as a JSON boolean, so true gives "103":true.
     */
    public static String getSwitchCommandsByDps(String deviceId, boolean switchOn) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", switchOn);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * This setter sends an int under "104", while the similarly named getConfigCommandsByDps sends
     * a boolean under "105".
     */
    public static String setConfigCommandsByDps(String deviceId, int data) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("104", data);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getConfigCommandsByDps(String deviceId, boolean enable) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("105", enable);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * Scene data is a caller-built string, passed through unchanged under "106".
     */
    public static String getSceneDataCommandsByDps(String deviceId, String sceneData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("106", sceneData);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
