/*
 * Parses incoming device data back into app beans: the MultiView hex bind string and its QR JSON
 * form into MulBindType slots, the Pangu hex string into sub-device ids, a server CSRRsibh into an
 * Input6SettingBean, and a CpeEntity intercom reply into an IComParameterBean. The four parsers
 * return an empty result for null or too-short input. They catch any exception, log it and return
 * whatever they built up to that point, so bad input yields a partial or empty result instead of
 * an error. The MultiView and Pangu layouts mirror the writers in DeviceBuilderUtils.
 */
package com.galnorex.mesh.managers.utils.device;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.sync.NortazoBindData;
import com.galnorex.mesh.bean.sync.sixinput.CSRAutomation;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibh;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhAction;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhTrigger;
import com.galnorex.mesh.managers.bean.device.intercom.CpeEntity;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.bean.IComParameterBean;
import com.galnorex.mesh.roomdb.bean.Input6SettingBean;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.XstreamUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceSyncUtils {

    //    打印log
    private static final String TAG = DeviceBuilderUtils.class.getSimpleName();

    /**
     * 解析MultiView设备的绑定串
     */
    public static List<MulBindType> getMultiViewSettingBean(String bindData, List<String> includeLinkPageNames) {
        List<MulBindType> mulBindTypes = new ArrayList<>();
        // Input that is null, empty or shorter than one eight-char slot returns the empty list.
        if (bindData == null || bindData.isEmpty() || bindData.length() < 8) {
            return mulBindTypes;
        }
        try {
//            按照8位去分割
            for (int i = 0; i < bindData.length() / 8; i++) {
                // Integer division drops a trailing partial slot; e.g. 20 chars give two slots,
                // and the last four chars are ignored. The slot is added to the list before its
                // fields are parsed, so a bad hex digit leaves a half-filled slot at the end of
                // the returned list.
                MulBindType mulBindType = new MulBindType();
                mulBindTypes.add(mulBindType);
                // Within a slot, chars 0-3 are the address, 4-5 the wire RC code and 6-7 the key
                // bit; 12340105 gives address 4660, code 1 and key bit 5.
                mulBindType.dst_address = Integer.valueOf(bindData.substring(8 * i, 8 * i + 4), 16);

                int originRcIndex = Integer.valueOf(bindData.substring(8 * i + 4, 8 * i + 6), 16);
                int originRcIndexBit = Integer.valueOf(bindData.substring(8 * i + 6, 8 * i + 8), 16);
                int rcIndex;
//                根据是RC1，RC2，RC4，Canaan来对照
                if (originRcIndex == 1) {
                    // Only code 1 keeps the key bit from the string. Codes 2 and 3 get 32, and
                    // code 4 gets the address as its key bit; codes 3 and 4 swap into rc_index 4
                    // and 3. Any other code, such as 0 from an unbound 00000000 slot, is kept as
                    // rc_index, and rc_index_bit stays at the value MulBindType gives it.
                    rcIndex = 1;
                    mulBindType.rc_index_bit = originRcIndexBit;
                } else if (originRcIndex == 2) {
                    rcIndex = 2;
                    mulBindType.rc_index_bit = 32;
                } else if (originRcIndex == 3) {
                    rcIndex = 4;
                    mulBindType.rc_index_bit = 32;
                } else if (originRcIndex == 4) {
                    rcIndex = 3;
                    mulBindType.rc_index_bit = mulBindType.dst_address;
                } else {
                    rcIndex = originRcIndex;
                }
                mulBindType.rc_index = rcIndex;
                // bindHole is the slot position, and LUtils derives the page from it. pageName
                // stays unset when the page index is beyond the supplied names.
                mulBindType.bindHole = i;
                mulBindType.currentPage = LUtils.getMultiViewPageIdx(mulBindType.bindHole);
//                把页码对应的页面名称找出来
                if (includeLinkPageNames.size() > mulBindType.currentPage) {
                    mulBindType.pageName = includeLinkPageNames.get(mulBindType.currentPage);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getMultiViewSettingBean: 解析MultiViewSettingBean出错：" + e.getMessage());
        }

        return mulBindTypes;
    }

    /**
     * 解析二维码中MultiView设备的绑定串
     */
    public static List<MulBindType> getMultiViewSettingBeanForQrCode(String bindData, List<String> includeLinkPageNames) {
        List<MulBindType> mulBindTypes = new ArrayList<>();
        // There is no minimum length check here, because the content is hex-encoded JSON, not
        // fixed-width slots.
        if (bindData == null || bindData.isEmpty()) {
            return mulBindTypes;
        }
        try {
//            json字符串
            byte[] deviceMultiViewBindDataBytes = BinaryUtils.hexStringToBytes(bindData);
            // The bytes are decoded with the default charset, which matches the plain getBytes
            // call in the QR writer.
            String nortazoMultiViewBindDataJson = new String(deviceMultiViewBindDataBytes);
//            json转List
            List<NortazoBindData> nortazoMultiViewBindDataList = JSON.parseArray(nortazoMultiViewBindDataJson, NortazoBindData.class);

            // List position becomes bindHole exactly as in the hex parser. bindType uses the same
            // 1 to 4 codes and the same remapping, so bindType 3 gives rc_index 4 and bindType 4
            // gives rc_index 3.
            for (int i = 0; i < nortazoMultiViewBindDataList.size(); i++) {
                MulBindType mulBindType = new MulBindType();
                mulBindTypes.add(mulBindType);
//                目标地址
                mulBindType.dst_address = nortazoMultiViewBindDataList.get(i).bindID;

                int originRcIndex = nortazoMultiViewBindDataList.get(i).bindType;
                int originRcIndexBit;
//                根据是RC1，RC2，RC4，Canaan来对照
                int rcIndex;
                if (originRcIndex == 1) {
                    rcIndex = 1;
                    // The element's rc_index is read only for device binds (bindType 1).
                    originRcIndexBit = nortazoMultiViewBindDataList.get(i).rc_index;
                    mulBindType.rc_index_bit = originRcIndexBit;
                } else if (originRcIndex == 2) {
                    rcIndex = 2;
                    mulBindType.rc_index_bit = 32;
                } else if (originRcIndex == 3) {
                    rcIndex = 4;
                    mulBindType.rc_index_bit = 32;
                } else if (originRcIndex == 4) {
                    rcIndex = 3;
                    mulBindType.rc_index_bit = mulBindType.dst_address;
                } else {
                    rcIndex = originRcIndex;
                }
                mulBindType.rc_index = rcIndex;
                mulBindType.bindHole = i;
                mulBindType.currentPage = LUtils.getMultiViewPageIdx(mulBindType.bindHole);
//                把页码对应的页面名称找出来
                if (includeLinkPageNames.size() > mulBindType.currentPage) {
                    mulBindType.pageName = includeLinkPageNames.get(mulBindType.currentPage);
                }
            }
        } catch (Exception e) {
            // The log text names getMultiViewSettingBean, so failures from both MultiView parsers
            // read the same in the log.
            Log.e(TAG, "getMultiViewSettingBean: 解析MultiViewSettingBean出错：" + e.getMessage());
        }

        return mulBindTypes;
    }

    /**
     * 解析Pangu设备的子设备串
     */
    public static List<PanguSubDeviceBean> getPanguDevs(String bindData) {
        List<PanguSubDeviceBean> panguDevs = new ArrayList<>();
        // Fewer than four chars returns the empty list.
        if (bindData == null || bindData.isEmpty() || bindData.length() < 4) {
            return panguDevs;
        }
        try {
//            按照4位去分割
            for (int i = 0; i < bindData.length() / 4; i++) {
                // Each four hex chars become one devId, in order; a trailing remainder under four
                // chars is ignored. For example, 0102ff gives one id, 258.
                PanguSubDeviceBean panguSubDeviceBean = new PanguSubDeviceBean();
                panguDevs.add(panguSubDeviceBean);
                panguSubDeviceBean.devId = Integer.valueOf(bindData.substring(4 * i, 4 * i + 4), 16);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPanguDevs: 解析PanguSubDeviceBean出错：" + e.getMessage());
        }
        return panguDevs;
    }

    /**
     * 解析服务器传过来的6输入设备信息
     */
    public static Input6SettingBean getInput6DeviceBean(CSRRsibh appRsibh) {
        Input6SettingBean input6SettingBean = new Input6SettingBean();
        // A null source gives a bean holding only its own defaults.
        if (appRsibh == null) {
            return input6SettingBean;
        }
        // binds becomes the same list object as appRsibh.binds, while terminals and automations
        // are rebuilt into the bean's own lists.
        try {
//            是否安装完成
            input6SettingBean.setUpComplete = appRsibh.setUpComplete;
            /*绑定数据*/
            input6SettingBean.binds = appRsibh.binds;
            /*配置数据*/
            for (int i = 0; i < appRsibh.signals.size(); i++) {
                // Server signals become terminals in list order, so a trigger's signalChannel
                // doubles as a position in both lists.
                SixInputAutomationBean.Terminal terminal = new SixInputAutomationBean.Terminal();
//              更换索引，默认按照输入个数设置，而不是其他id
                terminal.index = i;
                terminal.name = appRsibh.signals.get(i).name;
                terminal.type = appRsibh.signals.get(i).signal;
                input6SettingBean.terminals.add(terminal);
            }

            /*自动化数据*/
            for (CSRAutomation appAutomate : appRsibh.automts) {
                SixInputAutomationBean sixInputAutomationData = new SixInputAutomationBean();
                input6SettingBean.sixInputAutomationList.add(sixInputAutomationData);
                sixInputAutomationData.name = appAutomate.name;
                sixInputAutomationData.isEnable = appAutomate.state;
                sixInputAutomationData.andOr = appAutomate.logicOr;
                sixInputAutomationData.caseNum = appAutomate.caseIdx;
                sixInputAutomationData.startMin = appAutomate.startMinute;
                sixInputAutomationData.startHour = appAutomate.startHour;
                sixInputAutomationData.stopHour = appAutomate.stopHour;
                sixInputAutomationData.stopMin = appAutomate.stopMinute;
                // The cast to byte keeps the low eight bits; SixInputUtils reads bits 0 to 6 of it
                // as weekdays.
                sixInputAutomationData.repeat = (byte) appAutomate.repeat;
                sixInputAutomationData.activeTimeEnable = appAutomate.periodEnable == 1;
//                触发数据
                for(CSRRsibhTrigger appTrigger:appAutomate.triggers){
                    SixInputAutomationBean.Trigger trigger = new SixInputAutomationBean.Trigger();
                    sixInputAutomationData.triggers.add(trigger);
                    // conditionNum and activeType are both taken from activeType; cor_idx is not
                    // read.
                    trigger.conditionNum = appTrigger.activeType;
                    trigger.activeType = appTrigger.activeType;
//                    当选择接口的时候 接口
                    if(appTrigger.activeType == 0){
                        // An interface trigger (activeType 0) looks up its terminal by
                        // signalChannel. A channel outside the signals list throws, which jumps to
                        // the catch and returns the bean filled so far.
                        trigger.terminal.type = appRsibh.signals.get(appTrigger.signalChannel).signal;
                        trigger.terminal.name = appRsibh.signals.get(appTrigger.signalChannel).name;
                        trigger.terminal.index = appTrigger.signalChannel;
                        trigger.selectType = 1;
                    }
                    else{
                        // Any other activeType gets selectType 2, so the uploader sends no
                        // signalChannel for it.
                        trigger.selectType = 2;
                    }
                    trigger.dst_address = appTrigger.triggerId;
                    trigger.rc_index_bit = appTrigger.rc_idx;
                    trigger.clickType = appTrigger.triggerPower;
                    trigger.isMinutes = appTrigger.durationType==1;
                    trigger.duration = appTrigger.duration;
                }
//                动作信息
                for(CSRRsibhAction appAction:appAutomate.actions){
                    SixInputAutomationBean.Action action = new SixInputAutomationBean.Action();
                    sixInputAutomationData.actions.add(action);
                    // As with triggers, conditionNum mirrors activeType; out_idx is not read.
                    action.conditionNum = appAction.activeType;
                    action.activeType = appAction.activeType;
                    action.dst_address = appAction.actionId;
                    action.rc_index_bit= appAction.rc_idx;
                    action.clickType = appAction.actionPower;
                    action.isMinutes = appAction.durationType==1;
                    action.duration = appAction.duration;
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "getInput6DeviceBean: 解析getInput6DeviceBean出错：" + e.getMessage());
        }

        return input6SettingBean;
    }

    /**
     * 初始化对讲的对讲协议和配置信息
     */
    public static IComParameterBean getInterComBean(CpeEntity intercomBaseDto){
        // Keeps the whole reply as XML and takes the SIP fields from its app, sip and concierge_1
        // parts. Nothing here is caught, so the reply must carry non-null app and sip parts, a
        // node and a server port.
        IComParameterBean iComParameterBean = new IComParameterBean();
        //对象转换为xml
        iComParameterBean.xml = XstreamUtil.objectToXml(intercomBaseDto);
//        服务器node
        String node = intercomBaseDto.getApp().getNode();
        // The sip: prefix is added only when it is absent, so both sip:host and host end up as
        // sip:host.
        if( !intercomBaseDto.getApp().getNode().startsWith("sip:")){
            node = "sip:"+ intercomBaseDto.getApp().getNode();
        }
        // A port other than "5060" is appended to that node, e.g. "host" and "5070" give
        // "sip:host:5070". proxyRealm and sipProxyIP both take this same node value.
        if (!intercomBaseDto.getSip().getServer_port().equals("5060")) {
            String port = intercomBaseDto.getSip().getServer_port();
            node = node + ":" + port;
        }
        //node
        iComParameterBean.proxyRealm = node;
        //是否公版   1是公版  0私版
        iComParameterBean.sipSwitch = "1";
        //子域名
        iComParameterBean.user = intercomBaseDto.getApp().getUser();
        //密码
        iComParameterBean.pwd = intercomBaseDto.getApp().getPasswd();
        //sip地址
        iComParameterBean.sipProxyIP = node;
        //group concierge_1
        // A reply without concierge_1 keeps group and local empty, as the add screen does.
        if (intercomBaseDto.getConcierge_1() != null) {
            iComParameterBean.group = intercomBaseDto.getConcierge_1().getGroup();
            //local
            iComParameterBean.local = intercomBaseDto.getConcierge_1().getLocal();
        }
        //building
        iComParameterBean.building = intercomBaseDto.getApp().getBuilding();
        //unit
        iComParameterBean.unit = intercomBaseDto.getApp().getUnit();
        //floor
        iComParameterBean.floor = intercomBaseDto.getApp().getFloor();
        //family
        iComParameterBean.family = intercomBaseDto.getApp().getFamily();

        // user must not be null here. The branch only writes a log entry when a user name is set;
        // it makes no other call.
        if (!iComParameterBean.user.isEmpty()) {
            Log.e(TAG, "getInterComBean: 调用了SetConfig");
        }

        return iComParameterBean;
    }

}
