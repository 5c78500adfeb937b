/*
 * Builds JSON commands that put deviceId under "101" and one value under a key from "3" to "7" or
 * under "103". Brightness and countdown are ints and serialize as numbers; colour temperature,
 * colour data, scene data and blink are strings passed through as given. KxCCTDevice,
 * KxDimmerDevice and KxSwitchDevice reuse these builders unchanged.
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxRGBDevice extends KxDevice {

    /**
     * bright is sent as given, so ("d1", 500) yields "101":"d1" and "3":500.
     */
    public static String getBrightCommandsByDps(String deviceId, int bright) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("3", bright);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * colorTemp is a String, so it serializes in quotes even when it holds only digits.
     */
    public static String getColorTempCommandsByDps(String deviceId, String colorTemp) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("4", colorTemp);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getColourDataCommandsByDps(String deviceId, String colourData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("5", colourData);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getSceneDataCommandsByDps(String deviceId, String sceneData) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("6", sceneData);
        return JSONObject.toJSONString(stringObjectMap);
    }

    public static String getCountDownCommandsByDps(String deviceId, int countDown) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("7", countDown);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * blink uses "103", outside the 3-to-7 run of keys used by the other builders.
     */
    public static String getBlinkCommandsByDps(String deviceId, String blink) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", blink);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
