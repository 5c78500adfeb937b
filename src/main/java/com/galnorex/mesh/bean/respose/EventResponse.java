/*
 * Turns device reports into typed response objects that callers tell apart with instanceof. Mesh
 * events and cloud gateway results both end in parseWithBytes, which matches a frame's leading
 * bytes against a fixed list of headers and fills the matching class, or returns a plain Object
 * when nothing matches. parseEditDeviceEvent instead picks data-point keys by product id, and
 * parseStateEvent updates an entity's power and the per-node cache in NortazoDataUtil. The last
 * three methods depend on NortazoManager's device maps being filled first, and parseAllStateEvent
 * copies power flags from NortazoDataUtil.allDpResult onto list rows matched by MAC.
 */
package com.galnorex.mesh.bean.respose;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.util.NortazoDataUtil;

import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.TYResult;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventResponse {

    private static final String TAG = "EventResponse";

    /**
     * Reads source id, destination id and raw octets from the event bundle under fixed keys and
     * passes them on; a missing int key reads as 0 under Bundle rules, and missing octets arrive
     * as null, which parseWithBytes turns into a plain Object.
     */
    public static Object parseEvent(final MeshResponseEvent event) {
        int id = event.data.getInt("DeviceIdSrc");
        int desDeviceId = event.data.getInt("DESTDEVICEID");

        byte[] data = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "蓝牙回显parseEvent, id:" + id + " data:" + BinaryUtils.bytesToHexString(data));
        return parseWithBytes(id, desDeviceId, data);
    }

    /**
     * Treats the gateway's nodeID as the device id in hex and uses it as both source and
     * destination. Each String value in the map is decoded from hex and parsed, and only the last
     * one parsed is returned, so with several string data points the result follows the map's
     * iteration order. Any exception is logged and the model set so far is returned.
     */
    public static Object parseCloudEvent(TYResult tyResult) {
        Object model = new Object();
        if (tyResult == null || tyResult.map == null || tyResult.nodeID == null) {
            return model;
        }
        try {
            // Radix 16, so a nodeID of "1A" gives id 26; a non-hex nodeID throws and ends in the
            // catch below.
            int id = Integer.valueOf(tyResult.nodeID, 16);

            for (Object value : tyResult.map.values()) {
                if (value instanceof String) {
                    // Replaces any earlier result, so a later value that matches no header resets
                    // the model to a plain Object.
                    model = parseWithBytes(id, id, BinaryUtils.hexStringToBytes((String) value));
                }
            }
        }catch (Exception e){
            Log.e("解析网关回显数据异常：", e.getMessage());
        }
        return model;
    }

    /**
     * Tests headers in order and takes the first match, so a frame fitting two tests uses the
     * earlier branch. Each branch checks the length it needs before reading fixed offsets. Bytes
     * copied without & 0xFF keep Java's sign, so 0xF0 becomes -16, while masked bytes stay in
     * 0..255. The id given to each response is the source device, except in the RGB speed branch.
     */
    private static Object parseWithBytes(int id, int desDeviceId, byte[] data) {

        Object model = new Object();

        Log.e("parseEvent", "id:"+ id +"  data:" + BinaryUtils.bytesToHexString(data));

        // Fewer than two bytes cannot hold a header, so the result is a plain Object.
        if (data == null || data.length < 2) {
            return model;
        } else if (data.length >= 3 && data[0] == (byte) 0xEB && data[1] == (byte) 0x71) {
            DryContactResponse dryContactModel = new DryContactResponse();
            dryContactModel.deviceId = id;
            dryContactModel.state = data[2];
            model = dryContactModel;
        } else if (data.length >= 6 && data[0] == (byte) 0x52 && data[1] == (byte) 0x04) {
            SwitchLevelResponse switchLevelResponse = new SwitchLevelResponse();
            switchLevelResponse.deviceId = id;
            switchLevelResponse.channel = data[2] & 0xFF;
            switchLevelResponse.seq = data[3] & 0xFF;
            switchLevelResponse.state = data[4] & 0xFF;
            switchLevelResponse.level = data[5] & 0xFF;
            model = switchLevelResponse;
        } else if (data.length >= 3 && data[0] == (byte) 0x7A && data[1] == (byte) 0x01) {
            CurtainResponse curtainResponse = new CurtainResponse();
            curtainResponse.deviceId = id;
            curtainResponse.state = data[2];
            model = curtainResponse;
        } else if (data.length >= 4 && data[0] == (byte) 0xB6 && data[1] == (byte) 0x02 && data[2] == (byte) 0x02) {
            AddTimerResponse addTimerResponse = new AddTimerResponse();
            addTimerResponse.deviceId = id;
            addTimerResponse.state = data[3];
            model = addTimerResponse;
        } else if (data.length >= 10 && data[0] == (byte) 0xEB && data[1] == (byte) 0x54) {     //遥控器是否自动建模
            RemoteKeyModeResponse remoteKeyModeResponse = new RemoteKeyModeResponse();
            remoteKeyModeResponse.deviceId = id;
            for (int i = 0; i < 8; i++) {
                if (data[i + 2] == (byte) 0) {
                    remoteKeyModeResponse.isToggleModes[i] = true;
                } else {
                    remoteKeyModeResponse.isToggleModes[i] = false;
                }
            }
            model = remoteKeyModeResponse;
        } else if (data.length >= 5 && data[0] == (byte) 0xEB && data[1] == (byte) 0x48){
            PowerExceptionResponse powerExceptionResponse = new PowerExceptionResponse();
            powerExceptionResponse.deviceId = id;
            powerExceptionResponse.channel = data[2];
            powerExceptionResponse.enable = data[3];
            powerExceptionResponse.pValue = data[4];
            model = powerExceptionResponse;
        }  else if (data.length >= 4 && data[0] == (byte) 0xEB && data[1] == (byte) 0x49){
            PowerExceptionLogResponse powerExceptionLogResponse = new PowerExceptionLogResponse();
            powerExceptionLogResponse.deviceId = id;
            powerExceptionLogResponse.channel = data[2];
            powerExceptionLogResponse.errorCode = data[3];
            model = powerExceptionLogResponse;
        } else if (data.length >= 5 && data[0] == (byte) 0xEB && data[1] == (byte) 0x47){
            PowerExceptionLogSettingResponse performReportResponse = new PowerExceptionLogSettingResponse();
            performReportResponse.deviceId = id;
            performReportResponse.channel = data[2];
            performReportResponse.enable = data[3];
            performReportResponse.pValue = data[4];
            model = performReportResponse;
        } else if (data.length >= 5 && data[0] == (byte) 0xEB && data[1] == (byte) 0x52 && data[2] == (byte) 0x01) {
            DaliResponse daliResponse = new DaliResponse();
            daliResponse.deviceId = id;

            daliResponse.state = data[4] & 0xFF;;
            model = daliResponse;
        } else if (data.length >= 8 && data[0] == (byte) 0x9F && data[1] == (byte) 0x06){
            ThermostatResponse thermostatResponse = new ThermostatResponse();
            thermostatResponse.deviceId = id;
            thermostatResponse.channel = data[2];
            thermostatResponse.power = data[3] & 0x01;
            thermostatResponse.mode = (data[3]) >> 1;
            if (thermostatResponse.mode == 1) {
                thermostatResponse.mode = 2;
            } else if (thermostatResponse.mode == 2) {
                thermostatResponse.mode = 1;
            }
            thermostatResponse.temperature = (data[4] << 8) + (data[5] & 0xff);
            thermostatResponse.speed = data[6];
            thermostatResponse.seq = data[7];
            model = thermostatResponse;
        } else if (data.length >= 4 && data[0] == (byte) 0xEB && data[1] == (byte) 0x0C){
            ThermostatRealTimeResponse thermostatRealTimeResponse = new ThermostatRealTimeResponse();
            thermostatRealTimeResponse.deviceId = id;
            thermostatRealTimeResponse.temperature = (data[2] << 8) + (data[3] & 0xff);
            model = thermostatRealTimeResponse;
        } else if (data.length >= 3 && (data[0] == (byte) 0xEB) && (data[1] == (byte) 0x4A)) {
            EnergyAlertFuntionResponse response = new EnergyAlertFuntionResponse();
            response.deviceId = id;
            response.state = data[2] & 0xFF;
            model = response;
        } else if (data.length >= 4 && (data[0] == (byte) 0x76) && (data[1] == (byte) 0x02) && (data[2] == (byte) 0x01)) {
            DayLightSensorResponse response = new DayLightSensorResponse();
            response.deviceId = id;
            response.state = data[3] & 0xFF;
            model = response;
        } else if (data.length >= 10 && data[0] == (byte) 0x8e && data[1] == (byte) 0x08) {
            RgbcwResponse rgbcwResponse = new RgbcwResponse();
            rgbcwResponse.deviceId = id;
            rgbcwResponse.datagramOctetReq = data[2] & 0xFF;
            rgbcwResponse.EXTRA_POWER_STATE = data[3] & 0x01;
            rgbcwResponse.EXTRA_COLOR_TEMP = (data[8] << 8) + (data[9] & 0xFF);
            rgbcwResponse.EXTRA_SUPPORTS = ((data[3]) >> 1) & 0x01;
            rgbcwResponse.EXTRA_R = data[5] & 0xFF;
            rgbcwResponse.EXTRA_G = data[6] & 0xFF;
            rgbcwResponse.EXTRA_B = data[7] & 0xFF;
            // Level is forced to 0 when power is off, whatever byte four holds: byte three 0x02
            // gives power 0, supports 1 and level 0.
            if (rgbcwResponse.EXTRA_POWER_STATE == 0){
                rgbcwResponse.EXTRA_LEVEL = 0;
            } else {
                rgbcwResponse.EXTRA_LEVEL = data[4] & 0xFF;
            }
            model = rgbcwResponse;
        } else if (data.length >= 3 && data[0] == (byte) 0x92 && data[1] == (byte) 0x01) {
            RgbSpeedResponse rgbSpeedResponse = new RgbSpeedResponse();
            rgbSpeedResponse.deviceId = desDeviceId;
            rgbSpeedResponse.EXTRA_SPEED = data[2] & 0xFF;
            model = rgbSpeedResponse;
        } else if (data.length >= 4 && data[0] == (byte) 0xb0 && data[1] == (byte) 0x02) {
            Rb02Response rb02Response = new Rb02Response();
            rb02Response.deviceId = id;
            rb02Response.state = data[3];
            rb02Response.sw_type = data[2];
            model = rb02Response;
        } else if (data.length >= 5 && data[0] == (byte) 0x87 && data[1] == (byte) 0x03) {     //87 03 24 02 00
            OtherLightResponse rb02Response = new OtherLightResponse();
            rb02Response.deviceId = id;
            rb02Response.dataSeq = data[2] & 0xFF;
            rb02Response.state = data[3] & 0xFF;
            rb02Response.level = data[4] & 0xFF;
            model = rb02Response;
        } else if (data.length >= 6 && (data[0] == (byte) 0xEB && data[1] == (byte) 0x42)) {      //门锁状态
            LockStateResponse lockStateResponse = new LockStateResponse();
            lockStateResponse.deviceId = id;
            lockStateResponse.channel1 = data[2] & 0xFF;
            lockStateResponse.channel2 = data[3] & 0xFF;
            lockStateResponse.channel3 = data[4] & 0xFF;
            lockStateResponse.channel4 = data[5] & 0xFF;
            model = lockStateResponse;
        } else if (data.length >= 4 && (data[0] == (byte) 0x79) && (data[1] == (byte) 0x02) && (data[2] == (byte) 0x05)) {      //窗帘状态
            CurtainMsgResponse curtainMsgResponse = new CurtainMsgResponse();
            curtainMsgResponse.deviceId = id;
            curtainMsgResponse.state = data[3] & 0xFF;
            model = curtainMsgResponse;
        } else if (data.length >= 6 && (data[0] == (byte) 0x9D) && (data[1] == (byte) 0x04)) {
            FanStateResponse fanStateResponse = new FanStateResponse();
            fanStateResponse.deviceId = id;
            fanStateResponse.fanState = data[2] & 0xFF;
            fanStateResponse.fanSpeed = data[3] & 0xFF;
            fanStateResponse.lightEnabled = data[4] & 0xFF;
            fanStateResponse.seq = data[5] & 0xFF;
            model = fanStateResponse;
        } else if (data.length >= 4 && (data[0] == (byte) 0x7B) && (data[1] == (byte) 0x02)) {
            FanLightEnabledResponse fanLightEnabledResponse = new FanLightEnabledResponse();
            fanLightEnabledResponse.deviceId = id;
            fanLightEnabledResponse.lightEnabled = (byte) ((data[3] >> 1) & 1);
            model = fanLightEnabledResponse;
        } else if (data.length >= 8 && data[0] == (byte) 0xEB && data[1] == (byte) 0x08){
            ThermostatParamResponse thermostatParamResponse = new ThermostatParamResponse();
            thermostatParamResponse.deviceId = id;
            thermostatParamResponse.channel = data[2] & 0xFF;
            thermostatParamResponse.validBit = data[3] & 0xFF;
            thermostatParamResponse.fanCoilType = data[4] & 0xFF;
            thermostatParamResponse.antifreeze = data[5] & 0xFF;
            thermostatParamResponse.fanUnit = data[6] & 0xFF;
            thermostatParamResponse.language = data[7] & 0xFF;
            model = thermostatParamResponse;
        } else if (data[0] == (byte) 0xAA && data[1] == (byte) 0x02){
            DevcieRequstUpdateTimeResponse devcieRequstUpdateTimeResponse = new DevcieRequstUpdateTimeResponse();
            devcieRequstUpdateTimeResponse.deviceId = id;
            model = devcieRequstUpdateTimeResponse;
        } else if (data.length >= 5 && data[0] == (byte) 0xB6 && data[1] == (byte) 0x02 && data[2] == (byte) 0x24){
            MultiviewPageResponse multiviewPageResponse = new MultiviewPageResponse();
            multiviewPageResponse.deviceId = id;
            multiviewPageResponse.PageIndex = data[3] & 0xFF;
            multiviewPageResponse.state = data[4] & 0xFF;
            model = multiviewPageResponse;
        }
        return model;
    }

    /**
     * Looks up the cloud device by upper-cased nodeID to get its product id, then reads the
     * data-point keys that product uses at fixed byte offsets. The id comes from the given
     * entity's hardware id, not from nodeID. A plain Object comes back when either global device
     * map is empty, the device or product id is unknown, the expected key is absent, or the
     * decoded value is too short.
     */
    public static Object parseEditDeviceEvent(TYResult tyResult, DeviceEntity entity) {
        Object model = new Object();
        if (tyResult == null || tyResult.map == null || tyResult.nodeID == null || entity == null ||
                NortazoManager.allDeviceByID.size() == 0 || NortazoManager.allDeviceByNodeID.size() == 0) {
            return model;
        }
        // The key is upper-cased, so a match needs allDeviceByNodeID to hold its node ids in upper
        // case.
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(tyResult.nodeID.toUpperCase());
        if (deviceBean == null || deviceBean.getProductId() == null){
            return model;
        }
        int id = entity.getHardwareId();
        Map map = tyResult.map;
        if (deviceBean.getProductId().trim().equals("p9ms1caa")) {
            if (map.get("106") != null) {//p9ms1caa 101 102 光照/温度/125
                PirStateResponse pirStateResponse = new PirStateResponse();
                pirStateResponse.deviceId = id;
                byte[] data = BinaryUtils.hexStringToBytes(String.valueOf(map.get("106")));
                if (data != null && data.length > 2) {
                    pirStateResponse.state = data[2] & 0xFF;
                    model = pirStateResponse;
                }
            }
        } else if (deviceBean.getProductId().trim().equals("zphgv5n9")) {
            // Key 104 is tried before 102, so when both are present only 104 is read.
            if (map.get("104") != null) {   //zphgv5n9 101 干接点
                DryContactResponse dryContactResponse = new DryContactResponse();
                dryContactResponse.deviceId = id;
                byte[] data = BinaryUtils.hexStringToBytes(String.valueOf(map.get("104")));
                if (data != null && data.length > 2) {
                    dryContactResponse.state = data[2] & 0xFF;
                    model = dryContactResponse;
                }
            } else if (map.get("102") != null) {    //zphgv5n9 201 红外感应器
                DryContactResponse dryContactResponse = new DryContactResponse();
                dryContactResponse.deviceId = id;
                byte[] data = BinaryUtils.hexStringToBytes(String.valueOf(map.get("102")));
                if (data == null) {
                    return model;
                }
                // Unlike the other branches, a value of four bytes or fewer still returns the
                // response, with state left at 0.
                if (data.length > 4){
                    dryContactResponse.state = data[4] & 0xFF; //[0]eb,[1]7f,[2]03,[3]01,[4]01,[5]03
                }
                model = dryContactResponse;
            }
        } else if (deviceBean.getProductId().trim().equals("k8tngzhj")) {
            if (map.get("107") != null) {
                EnergyAlertFuntionResponse response = new EnergyAlertFuntionResponse();
                response.deviceId = id;
                byte[] data = BinaryUtils.hexStringToBytes(String.valueOf(map.get("107")));
                if (data != null && data.length > 2) {
                    response.state = data[2] & 0xFF;
                    model = response;
                }
            }
        } else if (deviceBean.getProductId().trim().equals("xdddhvid")) {
            if (map.get("104") != null) {
                LockStateResponse lockStateResponse = new LockStateResponse();
                lockStateResponse.deviceId = id;
                byte[] data = BinaryUtils.hexStringToBytes(String.valueOf(map.get("104")));
                // Only the first two lock channels are filled, from offsets two and three.
                if (data != null && data.length > 3) {
                    lockStateResponse.channel1 = data[2] & 0xFF;
                    lockStateResponse.channel2 = data[3] & 0xFF;
                    model = lockStateResponse;
                }
            }
        } else if (deviceBean.getProductId().trim().equals("tb7prezu")) {
            if (map.get("108") != null) {//风扇
                FanStateResponse fanStateResponse = new FanStateResponse();
                byte[] data = BinaryUtils.hexStringToBytes(String.valueOf(map.get("108")));
                fanStateResponse.deviceId = id;
                // Only lightEnabled is set, from offset five; fan state and speed stay 0.
                if (data != null && data.length > 5) {
                    fanStateResponse.lightEnabled = data[5] & 0xFF;
                    model = fanStateResponse;
                }
            }
        } // 未接入设备
        return model;
    }

    /**
     * Finds the list entity whose MAC matches the cloud device's after both are trimmed, stripped
     * of colons and upper-cased, then applies the data points to it and to the node's entry in
     * NortazoDataUtil.mapAllResult. The same list is returned, with at most that one entity's
     * power changed. Power is parsed with Boolean.valueOf on the value's string form, so only
     * "true" in any letter case counts as on.
     */
    public static ArrayList<DeviceEntity> parseStateEvent(TYResult tyResult, ArrayList<DeviceEntity> arrayList) {
        if (tyResult == null || tyResult.map == null || tyResult.nodeID == null ||
                arrayList == null || arrayList.size() == 0 
                || NortazoManager.allDeviceByID.size() == 0 
                || NortazoManager.allDeviceByNodeID.size() == 0) {
            return arrayList;
        }
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(tyResult.nodeID.toUpperCase());
        if (deviceBean == null || deviceBean.getProductId() == null) {
            return arrayList;
        }
        String localMac = deviceBean.getMac().trim().replace(":", "").toUpperCase();
        DeviceEntity currDeviceEntity = null;
        for (DeviceEntity entity : arrayList) {
            if (entity != null && entity.getMac() != null && localMac.equals(entity.getMac().trim().replace(":", "").toUpperCase())) {
                currDeviceEntity = entity;
                break;
            }
        }
        if (currDeviceEntity == null) {
            return arrayList;
        }
        Map map = tyResult.map;
        try {
            Iterator entries = map.entrySet().iterator();
            // the last power value seen is stored for the other data points
            boolean value = false;
            // Order matters: with entries "2" then "1", key "2" goes into the old cached map as
            // false, then key "1" replaces that map with one holding only "1", dropping "2".
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) entry.getKey();
                if (key.equals("1")) {
                    value = Boolean.valueOf(String.valueOf(entry.getValue()));
                    LinkedHashMap dps = new LinkedHashMap();
                    dps.put("1", value);
                    if (value) {
                        currDeviceEntity.setPower(1);
                    } else {
                        currDeviceEntity.setPower(0);
                    }
                    // A fresh map per node discards every data point cached for it by earlier
                    // calls.
                    NortazoDataUtil.getInstance().mapAllResult.put(deviceBean.getNodeId(), dps);
                } else {
                    Map dps = NortazoDataUtil.getInstance().mapAllResult.get(deviceBean.getNodeId());
                    if (dps != null) {
                        // Keys other than "1" are cached only when the node already has a map.
                        dps.put(key, value);
                    }
                }
            }
        } catch (Exception e) { }
        return arrayList;
    }

    /**
     * For each node id in NortazoDataUtil.allDpResult that allDeviceByNodeID knows, finds the list
     * row whose MAC matches after the same trimming, colon-stripping and upper-casing, and sets
     * its isOn from data point "1". Rows are changed in place and the same list is returned. Node
     * ids are looked up as stored, without upper-casing.
     */
    public static ArrayList<LargeListItemUiBean> parseAllStateEvent(ArrayList<LargeListItemUiBean> arrayList) {
        Map<String, Map> map = NortazoDataUtil.getInstance().allDpResult;
        if (map == null) {
            return arrayList;
        }
        for (Map.Entry entry : map.entrySet()) {
            String key = (String) entry.getKey();
            if (key != null) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(key);
                if (deviceBean != null) {
                    String localMac = deviceBean.getMac().trim().replace(":", "").toUpperCase();
                    for (LargeListItemUiBean largeListItemUiBean : arrayList) {
                        if (largeListItemUiBean != null && largeListItemUiBean.mac != null && localMac.equals(largeListItemUiBean.mac.trim().replace(":", "").toUpperCase())) {
                            Map dps = (Map) entry.getValue();
                            // A row whose data point "1" is missing keeps its isOn; the break
                            // stops at the first match, so a MAC repeated in the list updates only
                            // its first row.
                            if (dps != null && dps.get("1") != null) {
                                largeListItemUiBean.isOn = Boolean.valueOf(String.valueOf(dps.get("1")));
                            }
                            break;
                        }
                    }
                }
            }
        }
        return arrayList;
    }
}
