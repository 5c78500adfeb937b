/*
 * Builds JSON command strings with fastjson: each builder puts entries into a map, logs the
 * serialized form and returns it.
 */
package au.com.nortazo.www.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class KxDevice {

    /**
     * The LinkedHashMap keeps insertion order, so "101" with deviceId comes first: ("d1","3",50)
     * gives {"101":"d1","3":50}. If key is "101", the value replaces deviceId.
     */
    public static String getCommandsByDps(String deviceId, String key, Object value) {
        Map<String, Object> stringObjectMap = new LinkedHashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put(key, value);
        Log.e("Send Cmd：", JSONObject.toJSONString(stringObjectMap));
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getGatewayCommandsByDps(String key, Object value) {
        Map<String, Object> stringObjectMap = new LinkedHashMap<>();
        stringObjectMap.put(key, value);
        Log.e("Gateway Send Cmd：", JSONObject.toJSONString(stringObjectMap));
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * Works like getCommandsByDps, then appends a fixed "100" entry last; a caller's key of "100"
     * is overwritten by it.
     */
    public static String getTestCommandsByDps(String deviceId, String key,Object value) {
        Map<String, Object> stringObjectMap = new LinkedHashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put(key, value);
        stringObjectMap.put("100", "010067b6000000");
        Log.e("Send Cmd：", JSONObject.toJSONString(stringObjectMap));
        return JSONObject.toJSONString(stringObjectMap);
    }
}
