/*
 * Builds JSON commands that pair deviceId under "101" with one value under "103", "104" or "105".
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxCurtainDevice extends KxDevice {

    /**
     * countdown is an int, so it serializes as a JSON number: ("d1", 30) gives "101":"d1" and
     * "103":30.
     */
    public static String getCountdownCommandsByDps(String deviceId, int countdown) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", countdown);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * Unlike the countdown, level is sent as a JSON string.
     */
    public static String getLevelCommandsByDps(String deviceId, String level) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("104", level);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getSceneDataCommandsByDps(String deviceId, String sceneData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("105", sceneData);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
