/*
 * Builds JSON commands that pair deviceId under "101" with one value under "2", "103", "104" or
 * "105".
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxDryContactDevice extends KxDevice {

    /**
     * The countdown uses key "2" rather than the 103-range keys of the other builders here, and is
     * sent as a JSON number: ("d1", 10) gives "2":10.
     */
    public static String getCountdownCommandsByDps(String deviceId, int countdown) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("2", countdown);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * The get and set pulse values are both strings, placed under "103" here and "104" in the next
     * method, and sent unchanged.
     */
    public static String getGetpulseCommandsByDps(String deviceId, String getpulse) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", getpulse);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getSetpulseCommandsByDps(String deviceId, String setpulse) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("104", setpulse);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getSceneDataCommandsByDps(String deviceId, String sceneData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("105", sceneData);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
