/*
 * Turns device, group and room rows from the local database into JSON strings for the sync beans,
 * using fastjson for the final encoding. builderDevice looks up a product key from the device's
 * hardware name and uses it to pick one bean class. It copies the identity and mesh fields that
 * every branch shares, adds the state that kind of device needs, and flattens remote or dimmer
 * bindings into hex strings. builderGroup and builderRoom each map a single entity, but
 * builderRoom also reads every device from DeviceRepository to collect the positions placed in
 * that room. The methods are static and keep no state between calls, and clearInvaildData only
 * forwards to the timer, scene and schedule repositories.
 */
package com.galnorex.mesh.utils.project;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.GroupTypeProvider;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.device.bean.CctDeviceBean;
import com.galnorex.mesh.bean.device.bean.CurtainDeviceBean;
import com.galnorex.mesh.bean.device.bean.DimmerBean;
import com.galnorex.mesh.bean.device.bean.DryDeviceBean;
import com.galnorex.mesh.bean.device.bean.FanDeviceBean;
import com.galnorex.mesh.bean.device.bean.PPTDeviceBean;
import com.galnorex.mesh.bean.device.bean.RemoteDeviceBean;
import com.galnorex.mesh.bean.device.bean.RgbDeviceBean;
import com.galnorex.mesh.bean.device.bean.SocketDimmerDeviceBean;
import com.galnorex.mesh.bean.device.bean.SocketSwitchDeviceBean;
import com.galnorex.mesh.bean.device.bean.SwitchDeviceBean;
import com.galnorex.mesh.bean.device.bean.T3DimmerDeviceBean;
import com.galnorex.mesh.bean.device.bean.TemperatureDeviceBean;
import com.galnorex.mesh.bean.device.bean.VcalScoketDeviceBean;
import com.galnorex.mesh.bean.sync.NortazoBindData;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge;
import com.galnorex.mesh.bean.sync.NortazoTypeUtils;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialises database entities into the JSON strings of the Nortazo sync beans, one static builder
 * each for devices, groups and rooms.
 */
public class NortazoBeanTuyaBuilder {


    /**
     * Returns the JSON of one device bean, or the empty string when the product key matches none
     * of the literals below. Every branch first fills the same identity block: hardware id, uuid
     * text, the dm key as hex, deviceHash as the hex of the bytes int2BytesByLH makes from the
     * uuid hash (the raw int goes to uuidHash), name, mesh password, hardware short name, the icon
     * mapped by NortazoIosIconBridge and the numeric type from NortazoTypeUtils. Most branches
     * then add power, group indexes and delay before their own fields, but the remote and T3
     * branches leave some of these out.
     */
    public static String builderDevice(DeviceEntity deviceEntity) {
        // Stays empty unless a branch below assigns it, so an unknown product key gives "" rather
        // than null.
        String tuya_device = "";
        NortazoDataBean nortazoDataBean = new NortazoDataBean();
        // The product key comes from ProductKey's lookup of the hardware short name. Only equality
        // with the literals in the conditions decides the branch, so a new key needs its own
        // branch before it can be serialised.
        String devicetype = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName());
        if ("clniiasn".equals(devicetype) || "awpf6wip".equals(devicetype)) {
            // Two product keys share this branch. Besides the common block it carries level,
            // colour temperature as warm, the three colour channels and the supports value.
            RgbDeviceBean rgbDeviceBean = new RgbDeviceBean();
            rgbDeviceBean.deviceId = deviceEntity.getHardwareId();
            rgbDeviceBean.uuid = deviceEntity.getUuidMsg();
            rgbDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            rgbDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            rgbDeviceBean.uuidHash = deviceEntity.getUuidHash();
            rgbDeviceBean.name = deviceEntity.getName();
            rgbDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            rgbDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            rgbDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            rgbDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            rgbDeviceBean.powerState = deviceEntity.getPower();
            rgbDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            rgbDeviceBean.delay = deviceEntity.getNormalDelayTime();
            rgbDeviceBean.level = deviceEntity.getLevel();
            rgbDeviceBean.warm = deviceEntity.getColorTemperature();
            rgbDeviceBean.red = deviceEntity.getRed();
            rgbDeviceBean.green = deviceEntity.getGreen();
            rgbDeviceBean.blue = deviceEntity.getBlue();
            rgbDeviceBean.supports = deviceEntity.getSupports();
            tuya_device = JSON.toJSONString(rgbDeviceBean);
        } else if ("myfiewpc".equals(devicetype)) {
            // Like the branch above but without the colour channels and supports: only level and
            // warm are added to the common block.
            CctDeviceBean cctDeviceBean = new CctDeviceBean();
            cctDeviceBean.deviceId = deviceEntity.getHardwareId();
            cctDeviceBean.uuid = deviceEntity.getUuidMsg();
            cctDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            cctDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            cctDeviceBean.uuidHash = deviceEntity.getUuidHash();
            cctDeviceBean.name = deviceEntity.getName();
            cctDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            cctDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            cctDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            cctDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            cctDeviceBean.powerState = deviceEntity.getPower();
            cctDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            cctDeviceBean.delay = deviceEntity.getNormalDelayTime();
            cctDeviceBean.level = deviceEntity.getLevel();
            cctDeviceBean.warm = deviceEntity.getColorTemperature();
            tuya_device = JSON.toJSONString(cctDeviceBean);
        } else if ("5atdh35u".equals(devicetype)) {
            // Level is first taken from the entity, but the binding loop below overwrites it with
            // each binding's daylight sensor level. With bindings the last one wins, and with an
            // empty list the entity level stays.
            DimmerBean dimmerBean = new DimmerBean();
            dimmerBean.deviceId = deviceEntity.getHardwareId();
            dimmerBean.uuid = deviceEntity.getUuidMsg();
            dimmerBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            dimmerBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            dimmerBean.uuidHash = deviceEntity.getUuidHash();
            dimmerBean.name = deviceEntity.getName();
            dimmerBean.passPhrase = deviceEntity.getMeshPwd();
            dimmerBean.appearanceShortname = deviceEntity.getHardwareName();
            dimmerBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            dimmerBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            dimmerBean.powerState = deviceEntity.getPower();
            dimmerBean.groups = LUtils.groupIndex2String(deviceEntity);
            dimmerBean.delay = deviceEntity.getNormalDelayTime();
            dimmerBean.level = deviceEntity.getLevel();
            // The loop below iterates this list directly, so the entity must return a non-null
            // list, possibly empty; an empty list leaves every buffer empty.
            List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();
            // data collects one bind segment per binding, while the other buffers collect that
            // binding's timer values in the same order.
            StringBuffer data = new StringBuffer();
            StringBuffer hours = new StringBuffer();
            StringBuffer mins = new StringBuffer();
            StringBuffer states = new StringBuffer();
            StringBuffer enabels = new StringBuffer();
            StringBuffer remoteHaveTimesData = new StringBuffer();
            for (MulBindType mulBind : mulBindMsg) {
                // Each binding adds eight hex digits: four for the destination address, two for
                // the remote index and two for the popup position. An address that needs fewer
                // than four hex digits is left-padded with zeros, so 0x1a2 gives "01a2"
                // and 0x1a2b gives "1a2b".
                String dst_address = Integer.toHexString(mulBind.dst_address);
                if (dst_address.length() < 4) {
                    dst_address = "0000".substring(dst_address.length()) + dst_address;
                }
                data.append(dst_address);
                String rc_index = "";
                // rc_index becomes a two-digit code: unbind 0, device 1, group 2, room 3 and scene
                // 4, so scene and room are swapped relative to the case order. Any other value
                // leaves the string empty, and the padding below turns it into a single "0". For
                // example, a group binding at address 0x8001 with popup position 5 appends "8001"
                // + "02" + "05" = "80010205".
                switch (mulBind.rc_index) {
                    case MulBindType.RC_INDEX_UNBIND:
                        rc_index = Integer.toHexString(0);
                        break;
                    case MulBindType.RC_INDEX_DEVICE:
                        rc_index = Integer.toHexString(1);
                        break;
                    case MulBindType.RC_INDEX_GROUP:
                        rc_index = Integer.toHexString(2);
                        break;
                    case MulBindType.RC_INDEX_SCENE:
                        rc_index = Integer.toHexString(4);
                        break;
                    case MulBindType.RC_INDEX_ROOM:
                        rc_index = Integer.toHexString(3);
                        break;
                }
                if (rc_index.length() < 2) {
                    rc_index = "0" + rc_index;
                }
                data.append(rc_index);
                // popSelectPosition is padded to two hex digits only when it is below 16. A value
                // of 256 or more yields three digits and shifts every later segment.
                String popSelectPosition = Integer.toHexString(mulBind.popSelectPosition);
                if (popSelectPosition.length() < 2) {
                    popSelectPosition = "0" + popSelectPosition;
                }
                data.append(popSelectPosition);
                dimmerBean.level = mulBind.daylightSensorLevel;
                // Hours and minutes are written as two hex digits each per binding, so hour 9
                // gives "09" and minute 45 gives "2d".
                String chour = Integer.toHexString(mulBind.hour);
                if (chour.length() < 2) {
                    chour = "0" + chour;
                }
                hours.append(chour);
                String cmin = Integer.toHexString(mulBind.minute);
                if (cmin.length() < 2) {
                    cmin = "0" + cmin;
                }
                mins.append(cmin);
                states.append(mulBind.addTimerOnOff);
                enabels.append(mulBind.addTimerEnable);
                // One character per binding records whether a timer was already added, "1" or "0".
                if (mulBind.isAlreadyAddTimer) {
                    remoteHaveTimesData.append("1");
                } else {
                    remoteHaveTimesData.append("0");
                }
            }
            // The concatenated hex is decoded back to bytes and parsed as a JSON array of
            // NortazoBindData. sensorID is set only when that decode gives bytes and the parse
            // yields a non-empty list; raw binding bytes that are not JSON are logged and skipped.
            byte[] bytes = BinaryUtils.hexStringToBytes(data.toString());
            if (bytes != null) {
                // The bytes are turned into text with the platform default charset before parsing.
                String str = new String(bytes);
                List<NortazoBindData> nortazoBindData = null;
                try {
                    nortazoBindData = JSON.parseArray(str, NortazoBindData.class);
                } catch (JSONException e) {
                    // Only JSONException is caught. It leaves nortazoBindData null, so the checks
                    // below skip the sensor lookup.
                    Log.e("bindData", "bindData is not a JSON array: " + data);
                }
                if (nortazoBindData != null && nortazoBindData.size() > 0) {
                    for (NortazoBindData data_bean : nortazoBindData) {
                        // Only bind types 1 and 2 are examined, and any other type leaves sensorID
                        // as it is. In both cases a match sets sensorID to this dimmer's own
                        // deviceId, not to the bound id.
                        if (data_bean.bindType == 1) {
                            // bound to a single device: check whether that device is a 1-10V dimmer
                            for (NortazoDataBean.NortazoDevice device : nortazoDataBean.device) {
                                // A match needs equal numeric ids and the entry's short name to
                                // equal the 1-10V dimmer product type. The loop walks the device
                                // list of the local NortazoDataBean created at the start of this
                                // method.
                                if (data_bean.bindID == device.deviceId && ProductType.DIMMER_1_10V.equals(device.appearanceShortname)) {
                                    dimmerBean.sensorID = dimmerBean.deviceId;
                                }
                            }
                        } else if (data_bean.bindType == 2) {
                            // bound to a group: check whether this 1-10V dimmer is in that group
                            ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
                            if (ProductType.DIMMER_1_10V.equals(productType) && deviceEntity.getGroupIds().contains(data_bean.bindID)) {
                                for (NortazoDataBean.NortazoDevice device : nortazoDataBean.device) {
                                    // The hardware id is compared with each device entry, so
                                    // repeated matches only write the same value again.
                                    if (device.deviceId == deviceEntity.getHardwareId()) {
                                        dimmerBean.sensorID = dimmerBean.deviceId;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The dimmer bean is serialised whether or not the binding data parsed, so a failed
            // parse only leaves sensorID at its default.
            tuya_device = JSON.toJSONString(dimmerBean);
        } else if ("ay5nnjdm".equals(devicetype)) {
            // The plain switch carries only the common block with power, groups and delay.
            SwitchDeviceBean switchDeviceBean = new SwitchDeviceBean();
            switchDeviceBean.deviceId = deviceEntity.getHardwareId();
            switchDeviceBean.uuid = deviceEntity.getUuidMsg();
            switchDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            switchDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            switchDeviceBean.uuidHash = deviceEntity.getUuidHash();
            switchDeviceBean.name = deviceEntity.getName();
            switchDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            switchDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            switchDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            switchDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            switchDeviceBean.powerState = deviceEntity.getPower();
            switchDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            switchDeviceBean.delay = deviceEntity.getNormalDelayTime();
            tuya_device = JSON.toJSONString(switchDeviceBean);
        } else if ("zphgv5n9".equals(devicetype)) {
            DryDeviceBean dryDeviceBean = new DryDeviceBean();
            dryDeviceBean.deviceId = deviceEntity.getHardwareId();
            dryDeviceBean.uuid = deviceEntity.getUuidMsg();
            dryDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            dryDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            dryDeviceBean.uuidHash = deviceEntity.getUuidHash();
            dryDeviceBean.name = deviceEntity.getName();
            dryDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            dryDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            dryDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            dryDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            dryDeviceBean.powerState = deviceEntity.getPower();
            dryDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            dryDeviceBean.delay = deviceEntity.getNormalDelayTime();
            // The dry type values 0, 1, 6 and 9 are renumbered to 10, 11, 12 and 13, and every
            // other value is copied unchanged. For example, an entity value of 3 stays 3 while 6
            // becomes 12.
            int f_dryType = deviceEntity.getDryType();
            if (f_dryType == 0) {
                dryDeviceBean.dryType = 10;
            } else if (f_dryType == 1) {
                dryDeviceBean.dryType = 11;
            } else if (f_dryType == 6) {
                dryDeviceBean.dryType = 12;
            } else if (f_dryType == 9) {
                dryDeviceBean.dryType = 13;
            } else {
                dryDeviceBean.dryType = deviceEntity.getDryType();
            }
            // isConfig is copied from the entity here, as it also is for the curtain and remote
            // beans.
            dryDeviceBean.isConfig = deviceEntity.isConfig();
            tuya_device = JSON.toJSONString(dryDeviceBean);
        } else if ("ldiuak9c".equals(devicetype)) {
            // Curtains add only the config flag to the common block.
            CurtainDeviceBean curtainDeviceBean = new CurtainDeviceBean();
            curtainDeviceBean.deviceId = deviceEntity.getHardwareId();
            curtainDeviceBean.uuid = deviceEntity.getUuidMsg();
            curtainDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            curtainDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            curtainDeviceBean.uuidHash = deviceEntity.getUuidHash();
            curtainDeviceBean.name = deviceEntity.getName();
            curtainDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            curtainDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            curtainDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            curtainDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            curtainDeviceBean.powerState = deviceEntity.getPower();
            curtainDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            curtainDeviceBean.delay = deviceEntity.getNormalDelayTime();
            curtainDeviceBean.isConfig = deviceEntity.isConfig();
            tuya_device = JSON.toJSONString(curtainDeviceBean);
        } else if ("xdddhvid".equals(devicetype)) {
            // This branch sets no shared delay field. Instead each socket side has its own name,
            // lock flag, delay, channel selection and backlight value.
            PPTDeviceBean pptDeviceBean = new PPTDeviceBean();
            pptDeviceBean.deviceId = deviceEntity.getHardwareId();
            pptDeviceBean.uuid = deviceEntity.getUuidMsg();
            pptDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            pptDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            pptDeviceBean.uuidHash = deviceEntity.getUuidHash();
            pptDeviceBean.name = deviceEntity.getName();
            pptDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            pptDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            pptDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            pptDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            pptDeviceBean.powerState = deviceEntity.getPower();
            pptDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            pptDeviceBean.lockleftname = deviceEntity.getPowerpointLeftName();
            pptDeviceBean.lockrightname = deviceEntity.getPowerpointRightName();
            // Each lock boolean is written as 1 for true and 0 for false.
            if (deviceEntity.isPowerpointLeftLockOnOff()) {
                pptDeviceBean.lockleft = 1;
            } else {
                pptDeviceBean.lockleft = 0;
            }
            if (deviceEntity.isPowerpointRightLockOnOff()) {
                pptDeviceBean.lockright = 1;
            } else {
                pptDeviceBean.lockright = 0;
            }
            // The left and right delays come from separate entity values, not from the normal
            // delay time used by other branches.
            pptDeviceBean.leftSocketDelay = deviceEntity.getPowerpointLeftDelayTime();
            pptDeviceBean.rightSocketDelay = deviceEntity.getPowerpointRightDelayTime();
            // The channel selections are read from the entity's tmp fields rather than from
            // getters, so they carry whatever those fields hold when this method runs.
            pptDeviceBean.pptLeftChannelEnabel = deviceEntity.tmpIsLeftPowerSelect;
            pptDeviceBean.pptRightChannelEnabel = deviceEntity.tmpIsRightPowerSelect;
            pptDeviceBean.leftBackLight = deviceEntity.getLeftBackLight();
            pptDeviceBean.rightBackLight = deviceEntity.getRightBackLight();
            tuya_device = JSON.toJSONString(pptDeviceBean);
        } else if ("tb7prezu".equals(devicetype)) {
            // The fan bean adds the lamp switch state, whether a lamp is present and whether the
            // lamp has been configured.
            FanDeviceBean fanDeviceBean = new FanDeviceBean();
            fanDeviceBean.deviceId = deviceEntity.getHardwareId();
            fanDeviceBean.uuid = deviceEntity.getUuidMsg();
            fanDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            fanDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            fanDeviceBean.uuidHash = deviceEntity.getUuidHash();
            fanDeviceBean.name = deviceEntity.getName();
            fanDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            fanDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            fanDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            fanDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            fanDeviceBean.powerState = deviceEntity.getPower();
            fanDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            fanDeviceBean.delay = deviceEntity.getNormalDelayTime();
            fanDeviceBean.fan_light_state = deviceEntity.isLampSwitch();
            if (deviceEntity.isLampIsEnabled()) {
                fanDeviceBean.isHaveFanLight = 1;
            } else {
                fanDeviceBean.isHaveFanLight = 0;
            }
            // isConfigFanLight is 1 only when getFanIsFristSet returns exactly 1; 0, 2 or any
            // other value gives 0.
            if (deviceEntity.getFanIsFristSet() == 1) {
                fanDeviceBean.isConfigFanLight = 1;
            } else {
                fanDeviceBean.isConfigFanLight = 0;
            }
            tuya_device = JSON.toJSONString(fanDeviceBean);
        } else if ("k8tngzhj".equals(devicetype)) {
            // This socket adds the left backlight value to the common block.
            SocketSwitchDeviceBean socketSwitchDeviceBean = new SocketSwitchDeviceBean();
            socketSwitchDeviceBean.deviceId = deviceEntity.getHardwareId();
            socketSwitchDeviceBean.uuid = deviceEntity.getUuidMsg();
            socketSwitchDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            socketSwitchDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            socketSwitchDeviceBean.uuidHash = deviceEntity.getUuidHash();
            socketSwitchDeviceBean.name = deviceEntity.getName();
            socketSwitchDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            socketSwitchDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            socketSwitchDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            socketSwitchDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            socketSwitchDeviceBean.powerState = deviceEntity.getPower();
            socketSwitchDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            socketSwitchDeviceBean.delay = deviceEntity.getNormalDelayTime();
            socketSwitchDeviceBean.leftBackLight = deviceEntity.getLeftBackLight();
            tuya_device = JSON.toJSONString(socketSwitchDeviceBean);
        } else if ("bofkqirg".equals(devicetype)) {
            // This socket adds the entity level to the common block.
            SocketDimmerDeviceBean socketDimmerDeviceBean = new SocketDimmerDeviceBean();
            socketDimmerDeviceBean.deviceId = deviceEntity.getHardwareId();
            socketDimmerDeviceBean.uuid = deviceEntity.getUuidMsg();
            socketDimmerDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            socketDimmerDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            socketDimmerDeviceBean.uuidHash = deviceEntity.getUuidHash();
            socketDimmerDeviceBean.name = deviceEntity.getName();
            socketDimmerDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            socketDimmerDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            socketDimmerDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            socketDimmerDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            socketDimmerDeviceBean.powerState = deviceEntity.getPower();
            socketDimmerDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            socketDimmerDeviceBean.delay = deviceEntity.getNormalDelayTime();
            socketDimmerDeviceBean.level = deviceEntity.getLevel();
            tuya_device = JSON.toJSONString(socketDimmerDeviceBean);
        } else if ("7doxadh6".equals(devicetype)) {
            // Only the left lock and left backlight are carried here, and the lock boolean is
            // written as 1 or 0.
            VcalScoketDeviceBean vcalScoketDeviceBean = new VcalScoketDeviceBean();
            vcalScoketDeviceBean.deviceId = deviceEntity.getHardwareId();
            vcalScoketDeviceBean.uuid = deviceEntity.getUuidMsg();
            vcalScoketDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            vcalScoketDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            vcalScoketDeviceBean.uuidHash = deviceEntity.getUuidHash();
            vcalScoketDeviceBean.name = deviceEntity.getName();
            vcalScoketDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            vcalScoketDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            vcalScoketDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            vcalScoketDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            vcalScoketDeviceBean.powerState = deviceEntity.getPower();
            vcalScoketDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            vcalScoketDeviceBean.delay = deviceEntity.getNormalDelayTime();
            if (deviceEntity.isPowerpointLeftLockOnOff()) {
                vcalScoketDeviceBean.lockleft = 1;
            } else {
                vcalScoketDeviceBean.lockleft = 0;
            }
            vcalScoketDeviceBean.leftBackLight = deviceEntity.getLeftBackLight();
            tuya_device = JSON.toJSONString(vcalScoketDeviceBean);
        } else if ("fphjf3jj".equals(devicetype)) {
            // Mode, fan speed, target temperature and current temperature are copied as they are,
            // with no conversion.
            TemperatureDeviceBean temperatureDeviceBean = new TemperatureDeviceBean();
            temperatureDeviceBean.deviceId = deviceEntity.getHardwareId();
            temperatureDeviceBean.uuid = deviceEntity.getUuidMsg();
            temperatureDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            temperatureDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            temperatureDeviceBean.uuidHash = deviceEntity.getUuidHash();
            temperatureDeviceBean.name = deviceEntity.getName();
            temperatureDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            temperatureDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            temperatureDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            temperatureDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            temperatureDeviceBean.powerState = deviceEntity.getPower();
            temperatureDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            temperatureDeviceBean.delay = deviceEntity.getNormalDelayTime();
            temperatureDeviceBean.tempMode = deviceEntity.getMode();
            temperatureDeviceBean.fanSpeed = deviceEntity.getSpeed();
            temperatureDeviceBean.temperature = deviceEntity.getTargetTemperature();
            temperatureDeviceBean.currentTemperature = deviceEntity.getCurrentTemperature();
            tuya_device = JSON.toJSONString(temperatureDeviceBean);
        } else if ("7usnvuyc".equals(devicetype)  || "p9ms1caa".equals(devicetype) || "skr8wl4o".equals(devicetype) || "ng8eledm".equals(devicetype) || "e3xgtwu4".equals(devicetype)) {
            // Five product keys share this bean. Unlike most branches, no power state, group list
            // or delay is set; remotes carry config, orientation, active button, beep, backlight,
            // sleep timeout and BLE software version instead.
            RemoteDeviceBean remoteDeviceBean = new RemoteDeviceBean();
            remoteDeviceBean.deviceId = deviceEntity.getHardwareId();
            remoteDeviceBean.uuid = deviceEntity.getUuidMsg();
            remoteDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            remoteDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            remoteDeviceBean.uuidHash = deviceEntity.getUuidHash();
            remoteDeviceBean.name = deviceEntity.getName();
            remoteDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            remoteDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            remoteDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            remoteDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            remoteDeviceBean.isConfig = deviceEntity.isConfig();
            remoteDeviceBean.isHorizontal = deviceEntity.isHorizontal();
            remoteDeviceBean.activeButtonIdx = deviceEntity.getActiveButtonIdx();
            remoteDeviceBean.buttonBeep = deviceEntity.getBeep();
            remoteDeviceBean.backLightEnabled = deviceEntity.isBackLightEnabled();
            remoteDeviceBean.sleepTimer = deviceEntity.getBackLightTimeout();
            remoteDeviceBean.bleVersion = deviceEntity.bleSoftWareVersion;
            // The product type decides where binding and timer data come from. The two types
            // tested below read single values from entity columns, and any other remote reads the
            // full MulBindType list.
            ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
            if(ProductType.REMOTE.equals(productType) || ProductType.AC_RB02.equals(productType) ) {
                // the binding and timer data of these remotes is kept in the colour/level fields
                StringBuffer data = new StringBuffer();
                // Green is left-padded with zeros to four hex digits, like the address in the
                // MulBindType path. For example, 0x12 gives "0012".
                String green = Integer.toHexString(deviceEntity.getGreen());
                if (green.length() < 4) {
                    green = "0000".substring(green.length()) + green;
                }
                data.append(green);
                String blue = "";
                // Blue is coded the same way as rc_index in the list path: 0, 1 and 2 are kept,
                // while 3 gives "04" and 4 gives "03". Any other value ends as a single "0" after
                // padding.
                switch (deviceEntity.getBlue()) {
                    case 0:
                        blue = Integer.toHexString(0);
                        break;
                    case 1:
                        blue = Integer.toHexString(1);
                        break;
                    case 2:
                        blue = Integer.toHexString(2);
                        break;
                    case 3:
                        blue = Integer.toHexString(4);
                        break;
                    case 4:
                        blue = Integer.toHexString(3);
                        break;
                }
                if (blue.length() < 2) {
                    blue = "0" + blue;
                }
                data.append(blue);
                // Level is padded only to two hex digits, so 200 gives "c8" while 300 gives "12c".
                // Together, green 0x12, blue 2 and level 5 give bindData "0012" + "02" + "05" =
                // "00120205".
                String level = Integer.toHexString(deviceEntity.getLevel());
                if (level.length() < 2) {
                    level = "0" + level;
                }
                data.append(level);
                remoteDeviceBean.bindData= data.toString();
                // Each timer field here is a one-element JSON array whose text bytes are written
                // as hex, the same list form the other remotes use. For example, a dry type of 7
                // is encoded from the text "[7]".
                List<Integer> hours = new ArrayList<>();
                List<Boolean> statesData = new ArrayList<>();
                // In this form the hour slot is filled from the dry type, the minute slot from the
                // fan first-set value, states and enables from the left and right delay enables,
                // and the already-added flag from the left lock state.
                hours.add(deviceEntity.getDryType());
                remoteDeviceBean.hoursData = BinaryUtils.bytesToHexString(JSON.toJSONString(hours).getBytes());
                hours.clear();
                hours.add(deviceEntity.getFanIsFristSet());
                // JSON.toJSON(...).toString() and toJSONString produce the same array text for
                // these lists, so minsData has the same format as hoursData.
                remoteDeviceBean.minsData = BinaryUtils.bytesToHexString(JSON.toJSON(hours).toString().getBytes());
                statesData.clear();
                // Each delay enable value becomes a boolean by comparing it with 1, so any other
                // value is written as false. The list is cleared before each use so every field
                // holds exactly one element.
                statesData.add(deviceEntity.getPowerpointLeftDelayEnable() == 1);
                remoteDeviceBean.statesData = BinaryUtils.bytesToHexString(JSON.toJSON(statesData).toString().getBytes());
                statesData.clear();
                statesData.add(deviceEntity.getPowerpointRightDelayEnable() == 1);
                remoteDeviceBean.enabelsData = BinaryUtils.bytesToHexString(JSON.toJSON(statesData).toString().getBytes());
                statesData.clear();
                statesData.add(deviceEntity.isPowerpointLeftLockOnOff());
                remoteDeviceBean.remoteHaveTimesData = BinaryUtils.bytesToHexString(JSON.toJSON(statesData).toString().getBytes());
            } else {
                // Each binding adds one bind segment and one element to each of the six lists, so
                // the lists stay index-aligned with the segments. Two bindings with hours 8 and 20
                // give hoursData from the text "[8,20]", and an empty list gives empty bindData
                // and "[]" in every timer field.
                List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();
                List<Integer> hours = new ArrayList<>();
                List<Integer> minsData = new ArrayList<>();
                List<Boolean> statesData = new ArrayList<>();
                List<Boolean> enabelsData = new ArrayList<>();
                List<Boolean> remoteHaveTimesData = new ArrayList<>();
                List<Boolean> isToggleMode = new ArrayList<>();
                StringBuffer data = new StringBuffer();
                for (MulBindType mulBind : mulBindMsg) {
                    String dst_address = Integer.toHexString(mulBind.dst_address);
                    if (dst_address.length() < 4) {
                        dst_address = "0000".substring(dst_address.length()) + dst_address;
                    }
                    data.append(dst_address);
                    String rc_index = "";
                    switch (mulBind.rc_index) {
                        case MulBindType.RC_INDEX_UNBIND:
                            rc_index = Integer.toHexString(0);
                            break;
                        case MulBindType.RC_INDEX_DEVICE:
                            rc_index = Integer.toHexString(1);
                            break;
                        case MulBindType.RC_INDEX_GROUP:
                            rc_index = Integer.toHexString(2);
                            break;
                        case MulBindType.RC_INDEX_SCENE:
                            rc_index = Integer.toHexString(4);
                            break;
                        case MulBindType.RC_INDEX_ROOM:
                            rc_index = Integer.toHexString(3);
                            break;
                    }
                    if (rc_index.length() < 2) {
                        rc_index = "0" + rc_index;
                    }
                    data.append(rc_index);
                    String popSelectPosition = Integer.toHexString(mulBind.popSelectPosition);
                    if (popSelectPosition.length() < 2) {
                        popSelectPosition = "0" + popSelectPosition;
                    }
                    data.append(popSelectPosition);
                    // As in the dimmer branch, level ends up as the last binding's daylight sensor
                    // level, and it stays unset when there are no bindings.
                    remoteDeviceBean.level = mulBind.daylightSensorLevel;
                    hours.add(mulBind.hour);
                    minsData.add(mulBind.minute);
                    // The on/off and enable values are stored as true only when they equal 1.
                    statesData.add(mulBind.addTimerOnOff == 1);
                    enabelsData.add(mulBind.addTimerEnable == 1);
                    remoteHaveTimesData.add(mulBind.isAlreadyAddTimer);
                    // The input type entry is the inverse of isToggleMode, so a toggle-mode
                    // binding is written as false.
                    isToggleMode.add(!mulBind.isToggleMode);
                }
                remoteDeviceBean.bindData = data.toString();
                remoteDeviceBean.hoursData = BinaryUtils.bytesToHexString(JSON.toJSONString(hours).getBytes());
                remoteDeviceBean.minsData = BinaryUtils.bytesToHexString(JSON.toJSONString(minsData).getBytes());
                remoteDeviceBean.statesData = BinaryUtils.bytesToHexString(JSON.toJSONString(statesData).getBytes());
                remoteDeviceBean.enabelsData = BinaryUtils.bytesToHexString(JSON.toJSONString(enabelsData).getBytes());
                remoteDeviceBean.remoteHaveTimesData = BinaryUtils.bytesToHexString(JSON.toJSONString(remoteHaveTimesData).getBytes());
                remoteDeviceBean.inputTypesData = BinaryUtils.bytesToHexString(JSON.toJSONString(isToggleMode).getBytes());
            }
            // Both remote paths end here, so the bean is serialised once with whichever set of
            // data fields was filled.
            tuya_device = JSON.toJSONString(remoteDeviceBean);

        } else if ("fybufemo".equals(devicetype) || "acqhrjul".equals(devicetype)) {
            // Two product keys share this bean. It has no power state, and panelModeData is the
            // hex of the JSON text of the entity's panel mode data.
            T3DimmerDeviceBean t3DimmerDeviceBean = new T3DimmerDeviceBean();
            t3DimmerDeviceBean.deviceId = deviceEntity.getHardwareId();
            t3DimmerDeviceBean.uuid = deviceEntity.getUuidMsg();
            t3DimmerDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            t3DimmerDeviceBean.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            t3DimmerDeviceBean.uuidHash = deviceEntity.getUuidHash();
            t3DimmerDeviceBean.name = deviceEntity.getName();
            t3DimmerDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            t3DimmerDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            t3DimmerDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            t3DimmerDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            t3DimmerDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            t3DimmerDeviceBean.delay = deviceEntity.getNormalDelayTime();
            t3DimmerDeviceBean.panelModeData = BinaryUtils.bytesToHexString(JSON.toJSONString(deviceEntity.getPanelModeData()).getBytes());
            tuya_device = JSON.toJSONString(t3DimmerDeviceBean);
        }
        // Returns the JSON of the matched bean, or "" if no branch ran.
        return tuya_device;
    }

    /**
     * Serialises a group into a NortazoGroup JSON string.
     */
    public static String builderGroup(GroupEntity groupEntity) {
        NortazoDataBean.NortazoGroup group = new NortazoDataBean.NortazoGroup();
        group.groupID = groupEntity.getGid();
        // The stored icon string is mapped through groupIcon2Ios, while the type below is derived
        // from the same unmapped string.
        group.groupIcon = NortazoIosIconBridge.groupIcon2Ios(groupEntity.getIcon());
        group.groupName = groupEntity.getName();
        group.passPhrase = groupEntity.getMeshPwd();
        // powerState is set to 1 only when the group state reports on, and otherwise keeps the
        // bean's default. The group state must be non-null because isOn is read directly.
        if (groupEntity.getGroupState().isOn) {
            group.powerState = 1;
        }
        // type is the icon index that GroupTypeProvider derives from the icon string, using a new
        // provider on each call.
        group.type = new GroupTypeProvider().providerIconIndexByIconStr(groupEntity.getIcon());
        group.heartbeat_Interval = groupEntity.getHeartbeat();
        return JSON.toJSONString(group);
    }

    /**
     * Builds the room bean, including a hex string of the positions of every device placed in the
     * room. It reads the whole device list from DeviceRepository on each call, so the cost grows
     * with the number of devices and the result reflects the repository contents at call time.
     */
    public static String builderRoom(RoomEntity roomEntity) {
        NortazoDataBean.NortazoRoom room = new NortazoDataBean.NortazoRoom();
        // The floor text maps to 0 for "ground", 1 for "first" and 2 for anything else. Because
        // the literal's equals is used, a null or unknown floor name also gives 2.
        if ("ground".equals(roomEntity.getFloor())) {
            room.floor = 0;
        } else if ("first".equals(roomEntity.getFloor())) {
            room.floor = 1;
        } else {
            room.floor = 2;
        }
        room.passPhrase = roomEntity.getMeshPwd();
        room.roomID = roomEntity.getRid();
        room.roomName = roomEntity.getName();
        room.iconKey = roomEntity.getIcon();
        // type comes from the GroupUiMap entry for the icon, looked up with the empty-check
        // variant.
        room.type = GroupUiMap.getUiMapWithEmptyCheck(roomEntity.getIcon()).type;
        StringBuffer sb = new StringBuffer();
        // For each device whose room ids include this room, each room item state with the same
        // room id appends the hardware id in unpadded hex, then the bit patterns of the X and Y
        // floats as hex. For example, a device with id 0x2a at X 1.0 and Y 0.5 appends "2a" +
        // "3f800000" + "3f000000".
        for (DeviceEntity deviceEntity : DeviceRepository.getInstance().getAllSynchronized()) {
            if (deviceEntity.getRoomIds().contains(room.roomID)) {
                for (RoomItemState roomItemState : deviceEntity.getRoomItemStates()) {
                    if (roomItemState.rid == room.roomID) {
                        sb.append(Integer.toHexString(deviceEntity.getHardwareId()));
                        String data = Integer.toHexString(Float.floatToIntBits(roomItemState.roomAxisX));
                        String data2 = Integer.toHexString(Float.floatToIntBits(roomItemState.roomAxisY));
                        // A bit pattern shorter than eight hex digits, such as that of 0.0f, whose
                        // bits are 0, is written as eight zeros.
                        if (data.length() < 8) {
                            data = "00000000";
                        }
                        if (data2.length() < 8) {
                            data2 = "00000000";
                        }
                        sb.append(data);
                        sb.append(data2);
                    }
                }
            }
            // entityData is reassigned after each device with the text collected so far, so it
            // ends holding all entries. With no devices in the repository it is never assigned.
            room.entityData = sb.toString();
        }
        return JSON.toJSONString(room);
    }

    /**
     * Asks the timer, scene and schedule repositories, in that order, to clear their invalid data.
     * It returns nothing.
     */
    public static void clearInvaildData() {
        TimerRepository.getInstance().clearInvaildData();
        SceneRepository.getInstance().clearInvaildData();
        ScheduleRepository.getInstance().clearInvaildData();
    }
}
