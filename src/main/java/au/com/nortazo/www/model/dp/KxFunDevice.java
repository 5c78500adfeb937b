/*
 * Builds JSON commands with deviceId under "101" and one value under a key from "103" to "107";
 * values keep their Java type, so ints become numbers and booleans become true or false.
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxFunDevice extends KxDevice {

    public static String getModeCommandsByDps(String deviceId, String mode) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", mode);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * delay is an int, so ("d1", 60) gives "104":60.
     */
    public static String getCloseDelayCommandsByDps(String deviceId, int delay) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("104", delay);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * Both work-status builders take a boolean but use different keys: this setter writes "105",
     * and the getter below writes "106".
     */
    public static String setWorksSatusCommandsByDps(String deviceId, boolean worksSatus) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("105", worksSatus);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getWorkStatusCommandsByDps(String deviceId, boolean workStatus) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("106", workStatus);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * sceneData goes under "107" as a string, unchanged.
     */
    public static String getSceneDataCommandsByDps(String deviceId, String sceneData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("107", sceneData);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
