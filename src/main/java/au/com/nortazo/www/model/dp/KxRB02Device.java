/*
 * Builds two boolean commands, bonding under "102" and timer under "103", each alongside deviceId
 * under "101"; subclasses inherit both.
 */
package au.com.nortazo.www.model.dp;

import au.com.nortazo.www.model.KxDevice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KxRB02Device extends KxDevice {

    /**
     * For example, ("d1", true) yields "101":"d1" and "102":true.
     */
    public static String getBondingCommandsByDps(String deviceId, boolean bonding) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("102", bonding);
        return JSONObject.toJSONString(stringObjectMap);
    }

    /**
     * timer is a boolean flag here, not a duration.
     */
    public static String getTimerCommandsByDps(String deviceId, boolean timer) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("101", deviceId);
        stringObjectMap.put("103", timer);
        return JSONObject.toJSONString(stringObjectMap);
    }
}
