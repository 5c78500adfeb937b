/*
 * Builds JSON commands, each holding deviceId under "101" and one value under a key from "103" to
 * "108". Every parameter here, the countdown included, is a String, so each value serializes as a
 * JSON string rather than as a number or boolean. The backing HashMap does not fix entry order.
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxPowerPointDevice extends KxDevice {

    /**
     * Unlike the int countdowns of other device classes, this one takes a String, so ("d1","30")
     * gives "103":"30" in quotes.
     */
    public static String getCountdownCommandsByDps(String deviceId, String countdown) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", countdown);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getSingleSwitchCommandsByDps(String deviceId, String singleSwitch) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("104", singleSwitch);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getChildLockCommandsByDps(String deviceId, String childLock) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("105", childLock);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getPowerStatisticCommandsByDps(String deviceId, String powerStatistic) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("106", powerStatistic);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * The clear value goes under "107" exactly as given.
     */
    public static String getClearCommandsByDps(String deviceId, String clear) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("107", clear);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * Scene data takes the last key, "108".
     */
    public static String getSceneDataCommandsByDps(String deviceId, String sceneData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("108", sceneData);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
