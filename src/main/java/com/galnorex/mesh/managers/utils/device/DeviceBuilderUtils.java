/*
 * Builds the outgoing forms of device settings from a DeviceEntity: a fixed-width hex string of
 * MultiView bind slots, a hex-encoded JSON list of the same slots for QR codes, a hex string of
 * Pangu sub-device ids, and a CSRRsibh upload object for six-input devices. Every method is static
 * and keeps no state between calls; each reads the entity, logs its result and returns it. The hex
 * and QR layouts are the ones DeviceSyncUtils slices and decodes, so slot widths and code numbers
 * here must stay in step with its parsers.
 */
package com.galnorex.mesh.managers.utils.device;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.sync.NortazoBindData;
import com.galnorex.mesh.bean.sync.sixinput.CSRAutomation;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibh;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhAction;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhSignal;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhTrigger;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceBuilderUtils {

    public static final String TAG = DeviceBuilderUtils.class.getSimpleName();

    /**
     * 重新组合混合多控的绑定类型以及值
     */
    public static String getMultiViewBindValueString(DeviceEntity deviceEntity) {
        // Each bound slot adds eight hex chars: four for the 16-bit target address (high byte
        // first), two for the RC code and two for the key bit. Slot n therefore starts at offset
        // 8*n, which is how getMultiViewSettingBean slices the string back.
        StringBuffer sb = new StringBuffer();
//        组合bindType以及value的值
        List<MulBindType> mulBindTypes = LUtils.getMultiViewMiniBindType(deviceEntity.getMulBindMsg());

        // A null or empty slot list leaves the string empty.
        if (mulBindTypes != null && mulBindTypes.size() > 0) {
            for (int i = 0; i < mulBindTypes.size(); i++) {
                MulBindType mulBindType = mulBindTypes.get(i);
//                如果都是0表示没绑定，其他参数就不需要跟着0了
                if (mulBindType.dst_address == 0) {
                    sb.append("00000000");
                } else {
//                    如果是RC1的绑定
                    if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                        // The masks keep only the low 16 bits of the address, high byte first;
                        // e.g. dst_address 4660 (0x1234) becomes bytes 0x12, 0x34 and the hex text
                        // 1234.
                        sb.append(BinaryUtils.bytesToHexString(new byte[]{(byte) (mulBindType.dst_address >> 8 & 0xFF), (byte) (mulBindType.dst_address & 0xFF)}));   //目标地址
                        // RC_INDEX_DEVICE is sent as code 01, GROUP as 02, ROOM as 03 and SCENE as
                        // 04. The parser turns code 3 into rc_index 4 and code 4 into rc_index 3.
                        sb.append(String.format("%02x", 1));  //RC 序号
                    }
//                    如果是RC2的绑定
                    else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP) {
                        sb.append(BinaryUtils.bytesToHexString(new byte[]{(byte) (mulBindType.dst_address >> 8 & 0xFF), (byte) (mulBindType.dst_address & 0xFF)}));   //目标地址
                        sb.append(String.format("%02x", 2));  //RC 序号
                    }
//                    如果是RC4的绑定
                    else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM) {
                        sb.append(BinaryUtils.bytesToHexString(new byte[]{(byte) (mulBindType.dst_address >> 8 & 0xFF), (byte) (mulBindType.dst_address & 0xFF)}));   //目标地址
                        sb.append(String.format("%02x", 3));  //RC 序号
                    }
//                    如果是Canaan的绑定
                    else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE) {
                        sb.append(BinaryUtils.bytesToHexString(new byte[]{(byte) (mulBindType.dst_address >> 8 & 0xFF), (byte) (mulBindType.dst_address & 0xFF)}));   //目标地址
                        sb.append(String.format("%02x", 4));  //RC 序号
                    }
//                    如果是RC1的绑定
                    if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                        sb.append(String.format("%02x", mulBindType.rc_index_bit));  //影响的RC按键位
                    } else {
                        sb.append("00");  //影响的RC按键位
                    }
                }
            }
        }
        Log.e(TAG, "MultiView bindData build的结果 = " + sb.toString());
        return sb.toString();
    }

    /**
     * 重新组合混合多控的绑定类型以及值
     */
    public static String getMultiViewBindValueStringForQrCode(DeviceEntity deviceEntity) {
        // Stays empty when the slot list has no entries.
        String resultStr = "";
//        组合bindType以及value的值
        List<MulBindType> deviceMulBindTypes = LUtils.getMultiViewMiniBindType(deviceEntity.getMulBindMsg());

        // The QR form is the hex of the JSON text of a NortazoBindData list, with one element per
        // slot, unbound ones included. getBytes uses the default charset, which the parser's new
        // String must match.
        if (deviceMulBindTypes.size() > 0) {
            List<NortazoBindData> nortazoMultiViewBindData = new ArrayList<>();

            for (MulBindType deviceMulBindType : deviceMulBindTypes) {
                // Each element is added before it is filled, so list order matches slot order. The
                // parser uses that position as bindHole.
                NortazoBindData nortazoBindData = new NortazoBindData();
                nortazoMultiViewBindData.add(nortazoBindData);

                // The bindType numbers match the hex form's RC codes (device 1, group 2, room 3,
                // scene 4), with 0 for unbound. An rc_index outside these cases leaves bindType at
                // the value NortazoBindData gives it.
                switch (deviceMulBindType.rc_index) {
                    case MulBindType.RC_INDEX_UNBIND:
                        nortazoBindData.bindType = 0;
                        break;
                    case MulBindType.RC_INDEX_DEVICE:
                        nortazoBindData.bindType = 1;
                        break;
                    case MulBindType.RC_INDEX_GROUP:
                        nortazoBindData.bindType = 2;
                        break;
                    case MulBindType.RC_INDEX_SCENE:
                        nortazoBindData.bindType = 4;
                        break;
                    case MulBindType.RC_INDEX_ROOM:
                        nortazoBindData.bindType = 3;
                        break;
                }
                //目标地址
                nortazoBindData.bindID = deviceMulBindType.dst_address;
                //影响的RC按键位
                nortazoBindData.rc_index = deviceMulBindType.rc_index_bit;
            }
//            转换成json字符串
            String json = JSON.toJSONString(nortazoMultiViewBindData);
//            把json字符串转换为byte
            byte[] bytes = json.getBytes();
//            转换成16进制的字符串
            resultStr = BinaryUtils.bytesToHexString(bytes);
        }

        Log.e(TAG, "MultiView bindData build的结果 = " + resultStr);
        return resultStr;
    }


    public static String getPanguBindValueString(DeviceEntity deviceEntity) {
        // Concatenates four hex chars per sub-device in list order, high byte first. Only the low
        // 16 bits of devId are kept, so 258 gives bytes 0x01, 0x02, and 65794 gives the same
        // bytes. An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();

        for (PanguSubDeviceBean subDevice : deviceEntity.getPanguSubDevices()) {
            byte[] bindBytes = new byte[]{(byte) (subDevice.devId >> 8 & 0xFF), (byte) (subDevice.devId & 0xFF)};
            sb.append(BinaryUtils.bytesToHexString(bindBytes));
        }
        Log.e(TAG, "Pangu bindData build的结果 = " + sb.toString());
        return sb.toString();
    }

    /**
     * 组合上云的6输入设备信息
     */
    public static CSRRsibh getSixInputUploadBean(DeviceEntity deviceEntity) {

        // Signals and automations are added straight into the lists CSRRsibh itself holds; its
        // binds list is replaced further down.
        CSRRsibh sixInputUpload = new CSRRsibh();
        /*配置信息*/
        for (SixInputAutomationBean.Terminal terminal : deviceEntity.getInput6SettingBean().terminals) {
            // Signals are written in terminal order. getInput6DeviceBean assigns each terminal its
            // list position as index, so this order is what links a trigger's signalChannel to a
            // signal.
            CSRRsibhSignal csrRsibhSignal = new CSRRsibhSignal();
            csrRsibhSignal.signal = terminal.type;
            csrRsibhSignal.name = terminal.name;
            sixInputUpload.signals.add(csrRsibhSignal);
        }
        /*自动化信息*/
        for (SixInputAutomationBean sixInputAutomationData : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
            // Fields are copied one to one under new names. The booleans activeTimeEnable and
            // isMinutes become 1 or 0 in periodEnable and durationType, and the parser turns them
            // back with == 1.
            CSRAutomation automation = new CSRAutomation();
            sixInputUpload.automts.add(automation);
            automation.name = sixInputAutomationData.name;
            automation.state = sixInputAutomationData.isEnable;
            automation.logicOr = sixInputAutomationData.andOr;
            automation.caseIdx = sixInputAutomationData.caseNum;
            automation.startHour = sixInputAutomationData.startHour;
            automation.startMinute = sixInputAutomationData.startMin;
            automation.stopHour = sixInputAutomationData.stopHour;
            automation.stopMinute = sixInputAutomationData.stopMin;
            automation.repeat = sixInputAutomationData.repeat;
            automation.periodEnable = sixInputAutomationData.activeTimeEnable ? 1 : 0;

            for (SixInputAutomationBean.Action action : sixInputAutomationData.actions) {
                CSRRsibhAction csrRsibhAction = new CSRRsibhAction();
                automation.actions.add(csrRsibhAction);
                csrRsibhAction.activeType = action.activeType;
                csrRsibhAction.actionPower = action.clickType;
                csrRsibhAction.actionId = action.dst_address;
                csrRsibhAction.rc_idx = action.rc_index_bit;
                csrRsibhAction.durationType = action.isMinutes ? 1 : 0;
                csrRsibhAction.duration = action.duration;
                csrRsibhAction.out_idx = action.conditionNum;
            }
            for (SixInputAutomationBean.Trigger trigger : sixInputAutomationData.triggers) {
                CSRRsibhTrigger csrRsibhTrigger = new CSRRsibhTrigger();
                automation.triggers.add(csrRsibhTrigger);
                csrRsibhTrigger.activeType = trigger.activeType;
                // signalChannel is written only for interface triggers (selectType 1); other
                // triggers keep the value CSRRsibhTrigger gives it. On the way back, the parser
                // treats activeType 0 as the interface case.
                if (trigger.selectType == 1) {
                    csrRsibhTrigger.signalChannel = trigger.terminal.index;
                }
                csrRsibhTrigger.triggerPower = trigger.clickType;
                csrRsibhTrigger.triggerId = trigger.dst_address;
                csrRsibhTrigger.rc_idx = trigger.rc_index_bit;
                csrRsibhTrigger.durationType = trigger.isMinutes ? 1 : 0;
                csrRsibhTrigger.duration = trigger.duration;
                csrRsibhTrigger.cor_idx = trigger.conditionNum;
            }
        }

        /*绑定信息*/
        List<CSRRsibhBind> binds = new ArrayList<>();
//        一定得是全覆盖
        for (int i = 0; i < 6; i++) {
            // For each signal 0 to 5, the first stored bind on that signal with a nonzero bindId
            // is kept. Later binds on the same signal, and binds on signals outside 0 to 5, are
            // dropped. A signal with no such bind gets a fresh CSRRsibhBind, so binds always has
            // exactly six entries, indexed by signal.
            boolean isBind = false;
            for (CSRRsibhBind bind : deviceEntity.getInput6SettingBean().binds) {
                if (bind.signal == i) {
                    if (bind.bindId != 0) {
                        // The entity's own bind object is added, not a copy.
                        binds.add(bind);
                        isBind = true;
                        break;
                    }
                }
            }
            if (!isBind) {
                binds.add(new CSRRsibhBind());
            }

        }
        sixInputUpload.binds = binds;

        sixInputUpload.setUpComplete = deviceEntity.getInput6SettingBean().setUpComplete;

        Log.e(TAG, "6输入上云build的结果 = " + JSON.toJSONString(sixInputUpload));
        return sixInputUpload;
    }

}
