/*
 * Turns the app's stored devices, groups and rooms into JSON strings for upload, using fastjson to
 * serialize purpose-built bean objects. builderDevice picks one bean class per product: first by
 * the ProductType resolved from the hardware name, then by the product key looked up for that
 * name. It fills a shared set of identity and mesh fields, then adds product-specific state, often
 * as hex text of encoded bytes or of JSON. builderGroup and the two builderRoom overloads do the
 * same for groups and rooms, and the room output also carries positions of devices placed in the
 * room. getDeviceMultiviewProperty stores collected page names on a device's MultiviewSettingBean,
 * the same list that builderDevice's multiview branch uploads, while clearInvaildData hands
 * cleanup to three repositories.
 */
package com.galnorex.mesh.utils.project;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.GroupTypeProvider;
import com.galnorex.mesh.bean.MultiviewSettingBean;
import com.galnorex.mesh.bean.MultiviewSettingBeanForUpload;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.device.bean.CctDeviceBean;
import com.galnorex.mesh.bean.device.bean.CurtainDeviceBean;
import com.galnorex.mesh.bean.device.bean.DimmerBean;
import com.galnorex.mesh.bean.device.bean.DryDeviceBean;
import com.galnorex.mesh.bean.device.bean.FanDeviceBean;
import com.galnorex.mesh.bean.device.bean.IComDeviceBean;
import com.galnorex.mesh.bean.device.bean.Input6DeviceBean;
import com.galnorex.mesh.bean.device.bean.MultiviewDeviceBean;
import com.galnorex.mesh.bean.device.bean.PPTDeviceBean;
import com.galnorex.mesh.bean.device.bean.PanguDeviceBean;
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
import com.galnorex.mesh.managers.bean.device.intercom.CpeEntity;
import com.galnorex.mesh.managers.utils.device.DeviceBuilderUtils;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.XstreamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so the builders keep no state between calls. They read
 * the entities passed in and the repository singletons and return JSON text.
 */
public class  NortazoBeanTuyaBuilderWithoutClearData {

    /**
     * Builds a hex string of link targets from the device's multiview bindings. As a side effect
     * it replaces the device's MultiviewSettingBean.linkPageNames with the page names it collects.
     * A device, group, room or scene binding contributes six hex characters, a two-digit kind code
     * followed by a two-byte id, but only when its target is found with a positive id. Bindings of
     * any other kind contribute six zeros.
     */
    private static String getDeviceMultiviewProperty(DeviceEntity deviceEntity) {
        List<MulBindType> mulBindMsg =  deviceEntity.getMulBindMsg();
        MultiviewSettingBean multiviewSettingBean = deviceEntity.getMultiviewSettingBean();
        // Position of the current binding within its page of four. It runs 0, 1, 2, 3 and wraps
        // back to 0, so page names are taken from bindings 0, 4, 8 and so on.
        int multidex= 0;
        List<String> linkPageNames = new ArrayList<>();
        StringBuffer multi = new StringBuffer();
        // With three or fewer bindings the loop is skipped entirely, so the result is empty and no
        // page names are collected.
        if(mulBindMsg.size() > 3){
             for (int i = 0; i < mulBindMsg.size(); i++){
                 MulBindType mulBindType = mulBindMsg.get(i);
                 // The counter wraps before the page-start test below, so the first binding of
                 // every group of four is the one treated as a page start.
                 if(multidex >= 4){
                     multidex = 0;
                 }
                 // Only a page's first binding supplies its name, and the name is added even when
                 // null or empty, keeping one list entry per page. Example: seven bindings give
                 // two names, taken from bindings 0 and 4.
                 if(multidex == 0){
                     String pageName = mulBindType.pageName;
                     if(pageName != null && pageName.length() > 0) {
                         // The bytes are used only for the log message, which shows the name, its
                         // bytes in hex and the string rebuilt from those bytes. The name added to
                         // the list is the original string.
                         byte[] bytes = pageName.getBytes();
                         Log.e("pageName", "转化前的name:"+ pageName + "，字符的name:" + BinaryUtils.bytesToHexString(bytes) + "，转化后的name:" + new String(bytes));
                     }else {
                         Log.e("pageName", "没有分页名字");
                     }
                     linkPageNames.add(pageName);
                 }
                 //通道id:1
                 if(mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE){
                     // Looks up the bound device through the repository's synchronous call. Only a
                     // found device with a did above zero writes an entry, so a missing device
                     // adds nothing to the result.
                     DeviceEntity device = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                     if(device != null && device.getDid() > 0){
                         // Splits did into two bytes, low byte first, before hex-encoding.
                         // Example: did 0x1234 is written as the byte 0x34 followed by 0x12, after
                         // the kind code 01.
                         byte[] deviceId = new byte[2];
                         deviceId[0] = (byte) (device.getDid() & 0xff);
                         deviceId[1] = (byte) ((device.getDid() >> 8) & 0xff);
                         String deviceid = BinaryUtils.bytesToHexString(deviceId);
                         Log.e("id", "deviceID:"+deviceid);
                         // append returns the same buffer, so linkType is simply multi. The code
                         // and the id go straight into the result in that order.
                         StringBuffer linkType = multi.append("01");
                         linkType.append(deviceid);
                     }
                 //通道id:2
                 }else if(mulBindType.rc_index == MulBindType.RC_INDEX_GROUP){
                     // Group bindings follow the device pattern with code 02 and the group's gid.
                     // A missing group, or a gid of zero or less, adds nothing.
                     GroupEntity group = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                     if(group != null && group.getGid() > 0){
                         byte[] groupId = new byte[2];
                         groupId[0] = (byte) (group.getGid() & 0xff);
                         groupId[1] = (byte) ((group.getGid() >> 8) & 0xff);
                         String groupid = BinaryUtils.bytesToHexString(groupId);
                         Log.e("id", "GroupID:"+groupid);
                         StringBuffer linkType = multi.append("02");
                         linkType.append(groupid);
                     }
                 //通道id:4
                 }else if(mulBindType.rc_index == MulBindType.RC_INDEX_ROOM){
                     // Room bindings use code 03 with the room's rid, low byte first. A missing
                     // room or a non-positive rid adds nothing.
                     RoomEntity room = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                     if(room != null && room.getRid() > 0){
                         byte[] roomId = new byte[2];
                         roomId[0] = (byte) (room.getRid() & 0xff);
                         roomId[1] = (byte) ((room.getRid() >> 8) & 0xff);
                         String roomid = BinaryUtils.bytesToHexString(roomId);
                         Log.e("id", "RoomID:"+roomid);
                         StringBuffer linkType = multi.append("03");
                         linkType.append(roomid);
                     }
                 //通道id:3
                 }else if(mulBindType.rc_index == MulBindType.RC_INDEX_SCENE){
                     // Scene bindings use code 04 with the scene's sid, low byte first. A missing
                     // scene or a non-positive sid adds nothing.
                     SceneEntity scene = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                     if(scene != null && scene.getSid() > 0){
                         byte[] sceneId = new byte[2];
                         sceneId[0] = (byte) (scene.getSid() & 0xff);
                         sceneId[1] = (byte) ((scene.getSid() >> 8) & 0xff);
                         String sceneid = BinaryUtils.bytesToHexString(sceneId);
                         Log.e("id", "SceneID:"+sceneid);
                         StringBuffer linkType = multi.append("04");
                         linkType.append(sceneid);
                     }
                 } else {
                     // Any other binding kind, including an unbound slot, is written as six zeros,
                     // the same width as a filled entry, so the slot still occupies its place in
                     // the string.
                     Log.e("id","000000");
                     multi.append("000000");
                 }
                 // The counter advances for every binding, including ones whose target was not
                 // found. Page grouping therefore follows list position, not the number of entries
                 // actually written.
                 multidex++;
             }
        }
        // linkPageNames is always overwritten, with an empty list when there were three or fewer
        // bindings, and the bean is then set back on the entity.
        multiviewSettingBean.linkPageNames = linkPageNames;
        deviceEntity.setMultiviewSettingBean(multiviewSettingBean);
        return multi.toString();
    }

    /**
     * Serializes one device to JSON for upload, or returns an empty string when neither its
     * ProductType nor its product key matches a branch. The four ProductType checks come first, so
     * a device matching one of them never reaches the product-key checks. Every branch fills the
     * same identity fields: hardware id, uuid, dhmKey as hex of the device key, deviceHash as hex
     * of the bytes int2BytesByLH makes from the uuid hash, the raw uuidHash, name, mesh password,
     * hardware name, the icon mapped by NortazoIosIconBridge and the type from NortazoTypeUtils.
     * The branches differ only in the extra state fields.
     */
    public static String builderDevice(DeviceEntity deviceEntity){
        // Only the dimmer branch reads this bean, looking through its device list when matching
        // parsed bindings.
        NortazoDataBean nortazoDataBean = new NortazoDataBean();
        // Looked up once from the hardware name. It selects the branch for every product that none
        // of the ProductType checks matched first.
        String productKey = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName());
        // ProductType.getByName is evaluated again for each of the four type checks, in order:
        // intercom, six-input, pangu, multiview.
        if(ProductType.INTERCOM.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            IComDeviceBean iComDeviceBean = new IComDeviceBean();
            iComDeviceBean.deviceId = deviceEntity.getHardwareId();
            iComDeviceBean.uuid = deviceEntity.getUuidMsg();
            iComDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            iComDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            iComDeviceBean.uuidHash = deviceEntity.getUuidHash();
            iComDeviceBean.name = deviceEntity.getName();
            iComDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            iComDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            iComDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            iComDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            // The intercom's parameters are kept on the entity as XML. XstreamUtil parses them
            // into a CpeEntity, so they are serialized as a nested JSON object instead of XML
            // text.
            CpeEntity byIComPara = XstreamUtil.xmlToObject(deviceEntity.getIComParameterBean().xml, CpeEntity.class);
            iComDeviceBean.cpeEntity = byIComPara;
            Log.e("Icom上云",  "builderDevice: " + iComDeviceBean.cpeEntity.toString());
            return JSON.toJSONString(iComDeviceBean);
        }else if(ProductType.INPUT6.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            //6输入
            Input6DeviceBean input6DeviceBean = new Input6DeviceBean();
            input6DeviceBean.deviceId = deviceEntity.getHardwareId();
            input6DeviceBean.uuid = deviceEntity.getUuidMsg();
            input6DeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            input6DeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            input6DeviceBean.uuidHash = deviceEntity.getUuidHash();
            input6DeviceBean.name = deviceEntity.getName();
            input6DeviceBean.passPhrase = deviceEntity.getMeshPwd();
            input6DeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            input6DeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            input6DeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            // Six-input settings come from DeviceBuilderUtils.getSixInputUploadBean instead of
            // fields copied here. The JSON and its length are logged before it is returned.
            input6DeviceBean.rsibh = DeviceBuilderUtils.getSixInputUploadBean(deviceEntity);
            String input6DeictBean =  JSON.toJSONString(input6DeviceBean);
            Log.e("6输入",  "builderDevice: " + input6DeictBean);
            Log.e("6输入", "JSON 长度: " + input6DeictBean.length());
            return input6DeictBean;
        }else if(ProductType.PANGU.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            PanguDeviceBean panguDeviceBean = new PanguDeviceBean();
            // Pangu devices also upload isConfig, plus the connection state and bearer inside the
            // nested csrPangu object. Their bindings come as a string from DeviceBuilderUtils.
            panguDeviceBean.isConfig = deviceEntity.isConfig();
            panguDeviceBean.deviceId = deviceEntity.getHardwareId();
            panguDeviceBean.uuid = deviceEntity.getUuidMsg();
            panguDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            panguDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            panguDeviceBean.uuidHash = deviceEntity.getUuidHash();
            panguDeviceBean.name = deviceEntity.getName();
            panguDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            panguDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            panguDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            panguDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            panguDeviceBean.csrPangu.connectState = deviceEntity.getConnectState();
            panguDeviceBean.csrPangu.bearer = deviceEntity.getBearer();
            panguDeviceBean.bindData = DeviceBuilderUtils.getPanguBindValueString(deviceEntity);
            return JSON.toJSONString(panguDeviceBean);
        }  else if(ProductType.MULTIVIEW.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            MultiviewDeviceBean multiviewDeviceBean = new MultiviewDeviceBean();
            multiviewDeviceBean.isConfig = deviceEntity.isConfig();
            multiviewDeviceBean.deviceId = deviceEntity.getHardwareId();
            multiviewDeviceBean.uuid = deviceEntity.getUuidMsg();
            multiviewDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            multiviewDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            multiviewDeviceBean.uuidHash = deviceEntity.getUuidHash();
            multiviewDeviceBean.name = deviceEntity.getName();
            multiviewDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            multiviewDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            multiviewDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            multiviewDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            // Bindings come from DeviceBuilderUtils, while page names come from the entity's
            // MultiviewSettingBean, the list getDeviceMultiviewProperty fills.
            multiviewDeviceBean.bindData = DeviceBuilderUtils.getMultiViewBindValueString(deviceEntity);
            // Only the page names are copied into the upload settings bean. That bean is
            // serialized to JSON, and the JSON's bytes are hex-encoded, two hex digits per byte;
            // for example the opening bracket becomes 5b.
            MultiviewSettingBeanForUpload multiviewSettingBean = new MultiviewSettingBeanForUpload();
            multiviewSettingBean.linkPageNames.addAll(deviceEntity.getMultiviewSettingBean().linkPageNames);
            String para = JSON.toJSONString(multiviewSettingBean);
            multiviewDeviceBean.multiPanelModeData = BinaryUtils.bytesToHexString(para.getBytes());
            return JSON.toJSONString(multiviewDeviceBean);
        }else if("clniiasn".equals(productKey)||
                "awpf6wip".equals(productKey)){
            // Both product keys in this branch share RgbDeviceBean. Besides the common fields, it
            // uploads power, the group text from LUtils, the normal delay, level, colour
            // temperature, the red, green and blue values, and supports.
            RgbDeviceBean rgbDeviceBean = new RgbDeviceBean();
            rgbDeviceBean.deviceId = deviceEntity.getHardwareId();
            rgbDeviceBean.uuid = deviceEntity.getUuidMsg();
            rgbDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            rgbDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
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
            return JSON.toJSONString(rgbDeviceBean);
        }else if("myfiewpc".equals(productKey)){
            // This bean carries the same lighting fields as the RGB branch, without the colour
            // channels and supports.
            CctDeviceBean cctDeviceBean = new CctDeviceBean();
            cctDeviceBean.deviceId = deviceEntity.getHardwareId();
            cctDeviceBean.uuid = deviceEntity.getUuidMsg();
            cctDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            cctDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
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
            return JSON.toJSONString(cctDeviceBean);
        }else if("5atdh35u".equals(productKey)){
            // Dimmers upload power, groups, delay and level, then walk their multiview bindings. A
            // binding's daylight sensor level can replace the level set here.
            DimmerBean dimmerBean = new DimmerBean();
            dimmerBean.deviceId = deviceEntity.getHardwareId();
            dimmerBean.uuid = deviceEntity.getUuidMsg();
            dimmerBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            dimmerBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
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

            List<MulBindType> multiViewBindDatas = deviceEntity.getMulBindMsg();
            StringBuffer address = new StringBuffer();
            StringBuffer hourData = new StringBuffer();
            StringBuffer minData = new StringBuffer();
            StringBuffer timeOnOff = new StringBuffer();
            StringBuffer timeEnabel = new StringBuffer();
            StringBuffer isHaveTimer = new StringBuffer();


            // Each binding adds an address record: the destination address in hex, two characters
            // for the bind kind and two for popSelectPosition. Example: address 0x1a2b bound to a
            // group with popSelectPosition 5 gives 1a2b0205.
            for (MulBindType mulBindType: multiViewBindDatas){
                String dst_address = Integer.toHexString(mulBindType.dst_address);
                if (dst_address.length() < 4){
                    dst_address = "0000";
                }
                address.append(dst_address);
                String rc_index = "";
                // Kind codes are unbound 0, device 1, group 2, room 3 and scene 4, padded below to
                // two characters, so a device binding writes 01.
                switch (mulBindType.rc_index){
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
                if (rc_index.length() < 2){
                    rc_index = "0" + rc_index;
                }
                address.append(rc_index);



                String popSelect = Integer.toHexString(mulBindType.popSelectPosition);
                if (popSelect.length() < 2){
                    popSelect = "0" + popSelect;
                }
                address.append(popSelect);
                // Each binding overwrites level, so the last binding's daylightSensorLevel is
                // uploaded. With no bindings, the entity's level from above stays.
                dimmerBean.level = mulBindType.daylightSensorLevel;

                // Hour and minute are appended as two hex digits each. Example: hour 9 becomes 09
                // and minute 30 becomes 1e.
                String allHour = Integer.toHexString(mulBindType.hour);
                if (allHour.length() < 2){
                    allHour = "0" + allHour;
                }
                hourData.append(allHour);

                String allMin = Integer.toHexString(mulBindType.minute);
                if (allMin.length() < 2){
                    allMin = "0" + allMin;
                }
                minData.append(allMin);
                // The timer on/off and enable values are appended as decimal text, and
                // isAlreadyAddTimer as 1 or 0, one entry per binding.
                timeOnOff.append(mulBindType.addTimerOnOff);
                timeEnabel.append(mulBindType.addTimerEnable);

                if (mulBindType.isAlreadyAddTimer){
                    isHaveTimer.append("1");
                }else {
                    isHaveTimer.append("0");
                }
            }

            String bindData = address.toString();
            // hexStringToBytes may return null, in which case the parse and the sensor-id matching
            // are skipped.
            byte[] aa = BinaryUtils.hexStringToBytes(bindData);
            if (aa != null){
                List<NortazoBindData> nortazoBindData = null;
                try {
                    // A JSONException is only logged, which leaves the list null, so no sensorID
                    // is set on that path.
                    nortazoBindData = JSON.parseArray(new String(aa),NortazoBindData.class);
                } catch (JSONException e) {
                    Log.e("bindData", "bindData is not a JSON array: " + bindData);
                }
                // For bindType 1, the bind id is compared with ids in nortazoDataBean's device
                // list. For bindType 2, this device must be a DIMMER_1_10V, belong to the bound
                // group and appear in that list. A match copies dimmerBean's own deviceId into
                // sensorID.
                if (nortazoBindData != null && nortazoBindData.size() > 0){
                    for (NortazoBindData bind : nortazoBindData){
                        if (bind.bindType == 1){
                            for (NortazoDataBean.NortazoDevice device : nortazoDataBean.device){
                                if (bind.bindID == device.deviceId) {
                                    if(ProductType.DIMMER_1_10V.equals(device.appearanceShortname)){
                                        dimmerBean.sensorID = dimmerBean.deviceId;
                                    }

                                }
                            }
                        }else if (bind.bindType == 2) {
                            if (ProductType.DIMMER_1_10V.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                                    && deviceEntity.getGroupIds().contains(bind.bindID)) {
                                for (NortazoDataBean.NortazoDevice device : nortazoDataBean.device) {
                                    if (device.deviceId == deviceEntity.getHardwareId()) {
                                        dimmerBean.sensorID = dimmerBean.deviceId;
                                    }
                                }
                            }
                        }
                    }

                }
            }

            return JSON.toJSONString(dimmerBean);
        }else if("ay5nnjdm".equals(productKey)){
            // Switches upload only power, groups and delay on top of the common fields.
            SwitchDeviceBean switchDeviceBean = new SwitchDeviceBean();
            switchDeviceBean.deviceId = deviceEntity.getHardwareId();
            switchDeviceBean.uuid = deviceEntity.getUuidMsg();
            switchDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            switchDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            switchDeviceBean.uuidHash = deviceEntity.getUuidHash();
            switchDeviceBean.name = deviceEntity.getName();
            switchDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            switchDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            switchDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            switchDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            switchDeviceBean.powerState = deviceEntity.getPower();
            switchDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            switchDeviceBean.delay = deviceEntity.getNormalDelayTime();
            return JSON.toJSONString(switchDeviceBean);
        }else if("zphgv5n9".equals(productKey)){//除湿机设备
            DryDeviceBean dryDeviceBean = new DryDeviceBean();
            dryDeviceBean.deviceId = deviceEntity.getHardwareId();
            dryDeviceBean.uuid = deviceEntity.getUuidMsg();
            dryDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            dryDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            dryDeviceBean.uuidHash = deviceEntity.getUuidHash();
            dryDeviceBean.name = deviceEntity.getName();
            dryDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            dryDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            dryDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            dryDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            dryDeviceBean.powerState = deviceEntity.getPower();
            dryDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            dryDeviceBean.delay = deviceEntity.getNormalDelayTime();

            // The stored dry type is remapped for upload: 0 to 11, 1 to 12, 6 to 13 and 9 to 14.
            // Any other value, for example 3, is sent unchanged.
            switch (deviceEntity.getDryType()){
                case 0:
                    dryDeviceBean.dryType = 11;
                    break;
                case 1:
                    dryDeviceBean.dryType = 12;
                    break;
                case 6:
                    dryDeviceBean.dryType = 13;
                    break;
                case 9:
                    dryDeviceBean.dryType = 14;
                    break;
                default:
                    dryDeviceBean.dryType = deviceEntity.getDryType();
                    break;
            }

            // isConfig is set last, after the dry type mapping, and the bean is serialized as is.
            dryDeviceBean.isConfig = deviceEntity.isConfig();

            return JSON.toJSONString(dryDeviceBean);

        }else if("ldiuak9c".equals(productKey)){
            // Curtains add isConfig to power, groups and delay. This branch sets no level.
            CurtainDeviceBean curtainDeviceBean = new CurtainDeviceBean();
            curtainDeviceBean.deviceId = deviceEntity.getHardwareId();
            curtainDeviceBean.uuid = deviceEntity.getUuidMsg();
            curtainDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            curtainDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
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
            return JSON.toJSONString(curtainDeviceBean);

        }else if("xdddhvid".equals(productKey)){
            PPTDeviceBean pptDeviceBean = new PPTDeviceBean();
            pptDeviceBean.deviceId = deviceEntity.getHardwareId();
            pptDeviceBean.uuid = deviceEntity.getUuidMsg();
            pptDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            pptDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            pptDeviceBean.uuidHash = deviceEntity.getUuidHash();
            pptDeviceBean.name = deviceEntity.getName();
            pptDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            pptDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            pptDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            pptDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            pptDeviceBean.powerState = deviceEntity.getPower();
            pptDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);

            // The left and right names and lock flags are uploaded, with each lock boolean turned
            // into 1 for on and 0 for off.
            pptDeviceBean.lockleftname = deviceEntity.getPowerpointLeftName();
            pptDeviceBean.lockrightname = deviceEntity.getPowerpointRightName();

            if(deviceEntity.isPowerpointLeftLockOnOff()){
                pptDeviceBean.lockleft = 1;
            }else {
                pptDeviceBean.lockleft = 0;
            }
            if(deviceEntity.isPowerpointRightLockOnOff()){
                pptDeviceBean.lockright = 1;
            }else {
                pptDeviceBean.lockright = 0;
            }

            // Delay times and backlight values are copied separately for the left and right sides.
            pptDeviceBean.leftSocketDelay = deviceEntity.getPowerpointLeftDelayTime();
            pptDeviceBean.rightSocketDelay = deviceEntity.getPowerpointRightDelayTime();
            pptDeviceBean.leftBackLight = deviceEntity.getLeftBackLight();
            pptDeviceBean.rightBackLight = deviceEntity.getRightBackLight();

            return JSON.toJSONString(pptDeviceBean);

        }else if("tb7prezu".equals(productKey)){
            FanDeviceBean fandDeviceBean = new FanDeviceBean();
            fandDeviceBean.deviceId = deviceEntity.getHardwareId();
            fandDeviceBean.uuid = deviceEntity.getUuidMsg();
            fandDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            fandDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            fandDeviceBean.uuidHash = deviceEntity.getUuidHash();
            fandDeviceBean.name = deviceEntity.getName();
            fandDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            fandDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            fandDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            fandDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            fandDeviceBean.powerState = deviceEntity.getPower();

            // fan_state is one less than the last stored fan switch value, and 0 when that value
            // is zero or negative. Example: last switch 3 uploads 2, and last switch 1 uploads 0.
            if(deviceEntity.getFanLastSwitch() > 0){
                fandDeviceBean.fan_state = deviceEntity.getFanLastSwitch() - 1;
            }else {
                fandDeviceBean.fan_state = 0;
            }
            fandDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            fandDeviceBean.delay = deviceEntity.getNormalDelayTime();
            // The light state is copied as stored, while the enabled flag becomes 1 or 0.
            fandDeviceBean.fan_light_state = deviceEntity.isLampSwitch();
            fandDeviceBean.isHaveFanLight = deviceEntity.isLampIsEnabled() ? 1 : 0;
            // isConfigFanLight is 1 only when getFanIsFristSet() is exactly 1. A stored 2, for
            // example, uploads 0.
            if(deviceEntity.getFanIsFristSet() == 1){
                fandDeviceBean.isConfigFanLight = 1;
            }else {
                fandDeviceBean.isConfigFanLight = 0;
            }

            return JSON.toJSONString(fandDeviceBean);

        }else if("k8tngzhj".equals(productKey)){
            SocketSwitchDeviceBean socketSwitchDeviceBean = new SocketSwitchDeviceBean();
            socketSwitchDeviceBean.deviceId = deviceEntity.getHardwareId();
            socketSwitchDeviceBean.uuid = deviceEntity.getUuidMsg();
            socketSwitchDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            socketSwitchDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            socketSwitchDeviceBean.uuidHash = deviceEntity.getUuidHash();
            socketSwitchDeviceBean.name = deviceEntity.getName();
            socketSwitchDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            socketSwitchDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            socketSwitchDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            socketSwitchDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            socketSwitchDeviceBean.powerState = deviceEntity.getPower();
            socketSwitchDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            socketSwitchDeviceBean.delay = deviceEntity.getNormalDelayTime();
            // This product uploads only the left backlight besides power, groups and delay.
            socketSwitchDeviceBean.leftBackLight = deviceEntity.getLeftBackLight();
            return JSON.toJSONString(socketSwitchDeviceBean);

        }else if("bofkqirg".equals(productKey)){//调光插座
            SocketDimmerDeviceBean socketDimmerDeviceBean = new SocketDimmerDeviceBean();
            socketDimmerDeviceBean.deviceId = deviceEntity.getHardwareId();
            socketDimmerDeviceBean.uuid = deviceEntity.getUuidMsg();
            socketDimmerDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            socketDimmerDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            socketDimmerDeviceBean.uuidHash = deviceEntity.getUuidHash();
            socketDimmerDeviceBean.name = deviceEntity.getName();
            socketDimmerDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            socketDimmerDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            socketDimmerDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            socketDimmerDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            socketDimmerDeviceBean.powerState = deviceEntity.getPower();
            socketDimmerDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            socketDimmerDeviceBean.delay = deviceEntity.getNormalDelayTime();
            // Level is the only extra field on top of power, groups and delay.
            socketDimmerDeviceBean.level = deviceEntity.getLevel();

            return JSON.toJSONString(socketDimmerDeviceBean);

        } else if("7doxadh6".equals(productKey)) {
            VcalScoketDeviceBean Vcal = new VcalScoketDeviceBean();
            Vcal.deviceId = deviceEntity.getHardwareId();
            Vcal.uuid = deviceEntity.getUuidMsg();
            Vcal.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            Vcal.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            Vcal.uuidHash = deviceEntity.getUuidHash();
            Vcal.name = deviceEntity.getName();
            Vcal.passPhrase = deviceEntity.getMeshPwd();
            Vcal.appearanceShortname = deviceEntity.getHardwareName();
            Vcal.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            Vcal.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            Vcal.powerState = deviceEntity.getPower();
            Vcal.groups = LUtils.groupIndex2String(deviceEntity);
            Vcal.delay = deviceEntity.getNormalDelayTime();

            // Only the left lock and the left backlight are taken, and the lock becomes 1 or 0 as
            // in the PPT branch.
            Vcal.lockleft = deviceEntity.isPowerpointLeftLockOnOff() ? 1 : 0;

            Vcal.leftBackLight = deviceEntity.getLeftBackLight();

            return JSON.toJSONString(Vcal);

        } else if("fphjf3jj".equals(productKey)) {
            TemperatureDeviceBean t = new TemperatureDeviceBean();
            t.deviceId = deviceEntity.getHardwareId();
            t.uuid = deviceEntity.getUuidMsg();
            t.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            t.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            t.uuidHash = deviceEntity.getUuidHash();
            t.name = deviceEntity.getName();
            t.passPhrase = deviceEntity.getMeshPwd();
            t.appearanceShortname = deviceEntity.getHardwareName();
            t.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            t.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            t.powerState = deviceEntity.getPower();
            t.groups = LUtils.groupIndex2String(deviceEntity);
            t.delay = deviceEntity.getNormalDelayTime();

            // Mode, fan speed, target temperature and current temperature are copied unchanged
            // from the entity.
            t.tempMode = deviceEntity.getMode();
            t.fanSpeed = deviceEntity.getSpeed();
            t.temperature= deviceEntity.getTargetTemperature();
            t.currentTemperature = deviceEntity.getCurrentTemperature();

            return JSON.toJSONString(t);
        } else if( "7usnvuyc".equals(productKey)||
                "p9ms1caa".equals(productKey)||
                "skr8wl4o".equals(productKey)||
                "ng8eledm".equals(productKey)||
                "e3xgtwu4".equals(productKey)||
                "opz0gj1q".equals(productKey)) {
            // Six product keys share RemoteDeviceBean. After the common, configuration and
            // backlight fields, the encoding of bindings and timers depends on whether the
            // ProductType is REMOTE or AC_RB02.
            RemoteDeviceBean remoteDeviceBean = new RemoteDeviceBean();

            remoteDeviceBean.deviceId = deviceEntity.getHardwareId();
            remoteDeviceBean.powerState = deviceEntity.getPower();
            remoteDeviceBean.uuid = deviceEntity.getUuidMsg();
            remoteDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            remoteDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            remoteDeviceBean.uuidHash = deviceEntity.getUuidHash();
            remoteDeviceBean.name = deviceEntity.getName();
            remoteDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            remoteDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            remoteDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            remoteDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            remoteDeviceBean.isConfig = deviceEntity.isConfig();
            remoteDeviceBean.isHorizontal = deviceEntity.isHorizontal();
            remoteDeviceBean.bleVersion = deviceEntity.bleSoftWareVersion;
            remoteDeviceBean.activeButtonIdx = deviceEntity.getActiveButtonIdx();

            // The backlight colour id, brightness, enabled flag, beep setting and backlight
            // timeout (sent as sleepTimer) are copied unchanged, as is the warning flag.
            remoteDeviceBean.blColor_id = deviceEntity.getBackLightColorId();
            remoteDeviceBean.blBrightness = deviceEntity.getBackLightBrightness();
            remoteDeviceBean.backLightEnabled = deviceEntity.isBackLightEnabled();

            remoteDeviceBean.buttonBeep = deviceEntity.getBeep();
            remoteDeviceBean.sleepTimer = deviceEntity.getBackLightTimeout();

            remoteDeviceBean.isWaringToRemote = deviceEntity.isWaringToRemote();


            boolean isRemoteOrACRB02 = false;

            ProductType currentDeviceProductType = ProductType.getByName(deviceEntity.getHardwareName());
            if (ProductType.REMOTE.equals(currentDeviceProductType) || ProductType.AC_RB02.equals(currentDeviceProductType)) {
                isRemoteOrACRB02 = true;
            }

            // For REMOTE and AC_RB02, bindData is green in hex without padding, then blue remapped
            // so 3 and 4 swap (3 becomes 04, 4 becomes 03), then level as two hex digits. Example:
            // green 10, blue 3 and level 100 give a, 04 and 64, so bindData is a0464.
            if (isRemoteOrACRB02) {
                StringBuffer hsl = new StringBuffer();
                hsl.append(Integer.toHexString(deviceEntity.getGreen()));

                String blueData = "";
                switch (deviceEntity.getBlue()) {
                    case 0:
                        blueData = Integer.toHexString(0);
                        break;
                    case 1:
                        blueData = Integer.toHexString(1);
                        break;
                    case 2:
                        blueData = Integer.toHexString(2);
                        break;
                    case 3:
                        blueData = Integer.toHexString(4);
                        break;
                    case 4:
                        blueData = Integer.toHexString(3);
                        break;
                }
                if (blueData.length() < 2){
                    blueData = "0" + blueData;
                }
                hsl.append(blueData);

                String levelData = Integer.toHexString(deviceEntity.getLevel());
                if (levelData.length() < 2){
                    levelData = "0" + levelData;
                }
                hsl.append(levelData);

                remoteDeviceBean.bindData = hsl.toString();

                // Each timer field here carries one stored value in a one-element JSON array,
                // hex-encoded from its bytes. hoursData holds getDryType(), minsData holds
                // getFanIsFristSet(), statesData holds whether the left delay enable equals 1,
                // enabelsData holds the same for the right, and remoteHaveTimesData holds the left
                // lock flag. Example: dry type 2 gives [2].
                ArrayList<Object> hoursDatas = new ArrayList<>();
                ArrayList<Object> minsDatas = new ArrayList<>();
                hoursDatas.add(deviceEntity.getDryType());
                remoteDeviceBean.hoursData = BinaryUtils.bytesToHexString(JSON.toJSONString(hoursDatas).getBytes());
                // The lists are cleared between uses, so each encoded array holds exactly one
                // element.
                hoursDatas.clear();
                hoursDatas.add(deviceEntity.getFanIsFristSet());
                remoteDeviceBean.minsData = BinaryUtils.bytesToHexString(JSON.toJSON(hoursDatas).toString().getBytes());
                minsDatas.clear();
                minsDatas.add(deviceEntity.getPowerpointLeftDelayEnable() == 1);
                remoteDeviceBean.statesData = BinaryUtils.bytesToHexString(JSON.toJSON(minsDatas).toString().getBytes());
                minsDatas.clear();
                minsDatas.add(deviceEntity.getPowerpointRightDelayEnable() == 1);
                remoteDeviceBean.enabelsData = BinaryUtils.bytesToHexString(JSON.toJSON(minsDatas).toString().getBytes());
                minsDatas.clear();
                minsDatas.add(deviceEntity.isPowerpointLeftLockOnOff());
                remoteDeviceBean.remoteHaveTimesData = BinaryUtils.bytesToHexString(JSON.toJSON(minsDatas).toString().getBytes());


            } else {
                // Other remote products encode every multiview binding as eight hex characters and
                // collect timer values into parallel lists, one entry per binding in list order.
                List<MulBindType> multiViewBindDatas = deviceEntity.getMulBindMsg();
                StringBuffer addressBindData = new StringBuffer();

                List<Integer> hoursData = new ArrayList<>();
                List<Integer> minData = new ArrayList<>();
                List<Boolean> timeOnOffData = new ArrayList<>();
                List<Boolean> timeEnabelData = new ArrayList<>();
                List<Boolean> isHaveTimerData = new ArrayList<>();
                List<Boolean> inputTypeData = new ArrayList<>();

                for (MulBindType mulBindType: multiViewBindDatas){
                    // Addresses of fewer than four hex digits are zero-padded to four digits.
                    String addressBindDataDstAddr = Integer.toHexString(mulBindType.dst_address);
                    if (addressBindDataDstAddr.length() < 4){
                        // Example: address 0x1a gives 1a, and "0000".substring(2) prefixes 00 to
                        // make 001a.
                        addressBindDataDstAddr = "0000".substring(addressBindDataDstAddr.length()) + addressBindDataDstAddr;
                    }
                    addressBindData.append(addressBindDataDstAddr);
                    String rc_index = "";
                    // These are the same kind codes as in the dimmer branch: unbound 00, device
                    // 01, group 02, room 03 and scene 04.
                    switch (mulBindType.rc_index){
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
                    if (rc_index.length() < 2){
                        rc_index = "0" + rc_index;
                    }
                    addressBindData.append(rc_index);
                    // The pop-up selection is the last byte of the record. Example: address 0x1a,
                    // a device binding and popSelectPosition 2 give 001a0102.
                    String cmd = Integer.toHexString(mulBindType.popSelectPosition);
                    if (cmd.length() < 2){
                        cmd = "0" + cmd;
                    }
                    addressBindData.append(cmd);
                    // As in the dimmer branch, the last binding's daylightSensorLevel wins. With
                    // no bindings, this branch never sets level.
                    remoteDeviceBean.level = mulBindType.daylightSensorLevel;
                    hoursData.add(mulBindType.hour);
                    minData.add(mulBindType.minute);
                    // Timer on/off and enable are ints that become true only when equal to 1,
                    // while isAlreadyAddTimer and isToggleMode are copied as they are.
                    timeOnOffData.add(mulBindType.addTimerOnOff == 1);
                    timeEnabelData.add(mulBindType.addTimerEnable == 1);
                    isHaveTimerData.add(mulBindType.isAlreadyAddTimer);
                    inputTypeData.add(mulBindType.isToggleMode);
                }

                remoteDeviceBean.bindData = addressBindData.toString();
                // With no bindings the string would be empty, so a zero record of eight characters
                // per button is used instead, chosen by DeviceBlackList's button-count checks:
                // eight zeros for one button, up to 48 for six. A hardware name that none of the
                // checks accept keeps the empty string.
                if (remoteDeviceBean.bindData.isEmpty()) {
                    if (DeviceBlackList.isPanelTypeButtonEqual1(deviceEntity.getHardwareName())) {
                        remoteDeviceBean.bindData = "00000000";
                    } else if (DeviceBlackList.isPanelTypeButtonEqual2(deviceEntity.getHardwareName())) {
                        remoteDeviceBean.bindData = "0000000000000000";
                    } else if (DeviceBlackList.isPanelTypeButtonEqual3(deviceEntity.getHardwareName())) {
                        remoteDeviceBean.bindData = "000000000000000000000000";
                    } else if (DeviceBlackList.isPanelTypeButtonEqual4(deviceEntity.getHardwareName())) {
                        remoteDeviceBean.bindData = "00000000000000000000000000000000";
                    } else if(DeviceBlackList.isPanelTypeButtonEqual5(deviceEntity.getHardwareName())) {
                        remoteDeviceBean.bindData = "0000000000000000000000000000000000000000";
                    } else if(DeviceBlackList.isPanelTypeButtonEqual6(deviceEntity.getHardwareName())) {
                        remoteDeviceBean.bindData = "000000000000000000000000000000000000000000000000";
                    }
                }

                // Each list is serialized to a JSON array and hex-encoded from its bytes. Example:
                // hours 8 and 20 give [8,20], whose first two characters become 5b and 38.
                remoteDeviceBean.hoursData = BinaryUtils.bytesToHexString(JSON.toJSONString(hoursData).getBytes());
                remoteDeviceBean.minsData = BinaryUtils.bytesToHexString(JSON.toJSONString(minData).getBytes());
                remoteDeviceBean.statesData = BinaryUtils.bytesToHexString(JSON.toJSONString(timeOnOffData).getBytes());
                remoteDeviceBean.enabelsData = BinaryUtils.bytesToHexString(JSON.toJSONString(timeEnabelData).getBytes());
                remoteDeviceBean.remoteHaveTimesData = BinaryUtils.bytesToHexString(JSON.toJSONString(isHaveTimerData).getBytes());

                for (Boolean isInputType : inputTypeData) {
                    isInputType.booleanValue();
                }
                // Toggle-mode flags are encoded the same way, for example [true,false] for two
                // bindings.
                remoteDeviceBean.inputTypesData = BinaryUtils.bytesToHexString(JSON.toJSONString(inputTypeData).getBytes());
            }
            return JSON.toJSONString(remoteDeviceBean);
        } else if ("acqhrjul".equals(productKey)  ||
                "fybufemo".equals(productKey)) {
            // Both keys here upload panelModeData as the JSON of the entity's panel mode data,
            // hex-encoded from its bytes, alongside groups and delay. This branch sets no power
            // state.
            T3DimmerDeviceBean t3DimmerDeviceBean = new T3DimmerDeviceBean();
            t3DimmerDeviceBean.deviceId = deviceEntity.getHardwareId();
            t3DimmerDeviceBean.uuid = deviceEntity.getUuidMsg();
            t3DimmerDeviceBean.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            t3DimmerDeviceBean.deviceHash = BinaryUtils.bytesToHexString((BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash())));
            t3DimmerDeviceBean.uuidHash = deviceEntity.getUuidHash();
            t3DimmerDeviceBean.name = deviceEntity.getName();
            t3DimmerDeviceBean.passPhrase = deviceEntity.getMeshPwd();
            t3DimmerDeviceBean.appearanceShortname = deviceEntity.getHardwareName();
            t3DimmerDeviceBean.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            t3DimmerDeviceBean.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            t3DimmerDeviceBean.groups = LUtils.groupIndex2String(deviceEntity);
            t3DimmerDeviceBean.delay = deviceEntity.getNormalDelayTime();

            String panelModeData = JSON.toJSONString(deviceEntity.getPanelModeData());
            byte[] data = panelModeData.getBytes();
            String finData = BinaryUtils.bytesToHexString(data);
            t3DimmerDeviceBean.panelModeData = finData;
            return JSON.toJSONString(t3DimmerDeviceBean);
        }
        // Reached only when no branch matched, so callers get an empty string instead of null.
        return "";
    }

    /**
     * Serializes a group with its gid, its icon mapped by NortazoIosIconBridge, its name and its
     * mesh password. powerState is set to 1 only when the group state reports on; otherwise the
     * value NortazoGroup starts with stays. The heartbeat interval is copied unchanged.
     */
    public static String builderGroup(GroupEntity groupEntity){
        NortazoDataBean.NortazoGroup nortazoGroup = new NortazoDataBean.NortazoGroup();
        nortazoGroup.groupID = groupEntity.getGid();
        nortazoGroup.groupIcon = NortazoIosIconBridge.groupIcon2Ios(groupEntity.getIcon());
        nortazoGroup.groupName = groupEntity.getName();
        nortazoGroup.passPhrase = groupEntity.getMeshPwd();
        if(groupEntity.getGroupState().isOn){
            nortazoGroup.powerState = 1;
        }
        // The type is the icon's index from GroupTypeProvider, while groupIcon carries the icon
        // mapped through NortazoIosIconBridge.
        nortazoGroup.type =  new GroupTypeProvider().providerIconIndexByIconStr(groupEntity.getIcon());
        nortazoGroup.heartbeat_Interval = groupEntity.getHeartbeat();
        return JSON.toJSONString(nortazoGroup);
    }

    /**
     * Serializes a room with its floor, password, id, name, icon key, icon index and the packed
     * positions of the devices placed in it. Every device is read from DeviceRepository through
     * its synchronous call. The overload below takes the device list from the caller and otherwise
     * does the same work.
     */
    public static String builderRoom(RoomEntity roomEntity){
        NortazoDataBean.NortazoRoom nortazoRoom = new NortazoDataBean.NortazoRoom();
        // Floor text maps ground to 0 and first to 1. Any other value gives 2, including null,
        // because the literals are the receivers of equals.
        if("ground".equals(roomEntity.getFloor())){
            nortazoRoom.floor = 0;
        }else if("first".equals(roomEntity.getFloor())) {
            nortazoRoom.floor = 1;
        }else {
            nortazoRoom.floor = 2;
        }
        nortazoRoom.passPhrase = roomEntity.getMeshPwd();
        nortazoRoom.roomID = roomEntity.getRid();
        nortazoRoom.roomName = roomEntity.getName();
        nortazoRoom.iconKey = NortazoIosIconBridge.roomIcon2Ios(roomEntity.getIcon());

        // type is the position of the room's icon name in the string array that RoomTypeProvider
        // names, read through the application's resources. The last match wins, and an icon not in
        // the array gives 0, the same as the first entry.
        String[] iconResourceNames = App.get().getResources().getStringArray(new RoomTypeProvider().providerNamesId());
        int iconIndex = 0;
        for (int i = 0;i<iconResourceNames.length;i++){
            if(iconResourceNames[i].equals(roomEntity.getIcon())){
                iconIndex = i;
            }
        }
        nortazoRoom.type = iconIndex;

        StringBuffer roomEntityData = new StringBuffer();
        List<DeviceEntity> deviceEntityList = DeviceRepository.getInstance().getAllSynchronized();
        // For each device assigned to this room, each of its room item states with the same room
        // id adds a record. The record is the hardware id in unpadded hex, then the X and Y
        // coordinates as the hex of their IEEE 754 float bits.
        for (DeviceEntity deviceEntity : deviceEntityList){
            if(deviceEntity.getRoomIds().contains(nortazoRoom.roomID)){
                List<RoomItemState> roomItemStateList = deviceEntity.getRoomItemStates();
                for (RoomItemState roomItemState : roomItemStateList){
                    if(roomItemState.rid == nortazoRoom.roomID){
                        roomEntityData.append(Integer.toHexString(deviceEntity.getHardwareId()));
                        // Example: 1.0f has bits 0x3f800000 and is written 3f800000. 0.0f has bits
                        // 0, whose hex is shorter than eight characters, so it is written
                        // 00000000.
                        String itemX = Integer.toHexString(Float.floatToIntBits(roomItemState.roomAxisX));
                        String itemY = Integer.toHexString(Float.floatToIntBits(roomItemState.roomAxisY));
                        if(itemX.length() < 8){
                            itemX = "00000000";
                        }
                        if(itemY.length() < 8){
                            itemY = "00000000";
                        }
                        roomEntityData.append(itemX);
                        roomEntityData.append(itemY);
                    }
                }
            }
            // entityData is reassigned after every device, so it ends up holding all records. If
            // there are no devices, the loop never runs and entityData is not set here.
            nortazoRoom.entityData = roomEntityData.toString();
        }

        // The room is serialized twice, once for the log and once for the return value, from the
        // same unchanged bean.
        Log.e("Room属性","builderRoom = " + JSON.toJSONString(nortazoRoom));
        return JSON.toJSONString(nortazoRoom);
    }

    /**
     * Works like the single-argument builderRoom but scans only the given device list, so no
     * repository read happens per call.
     */
    public static String builderRoom(List<DeviceEntity> deviceEntityList,RoomEntity roomEntity){
        NortazoDataBean.NortazoRoom nortazoRoom = new NortazoDataBean.NortazoRoom();
        if("ground".equals(roomEntity.getFloor())){
            nortazoRoom.floor = 0;
        }else if("first".equals(roomEntity.getFloor())) {
            nortazoRoom.floor = 1;
        }else {
            nortazoRoom.floor = 2;
        }
        nortazoRoom.passPhrase = roomEntity.getMeshPwd();
        nortazoRoom.roomID = roomEntity.getRid();
        nortazoRoom.roomName = roomEntity.getName();
        nortazoRoom.iconKey = NortazoIosIconBridge.roomIcon2Ios(roomEntity.getIcon());

        // The icon index uses the same last-match search over the resource array, defaulting to 0.
        String[] iconResourceNames = App.get().getResources().getStringArray(new RoomTypeProvider().providerNamesId());
        int iconIndex = 0;
        for (int i = 0;i<iconResourceNames.length;i++){
            if(iconResourceNames[i].equals(roomEntity.getIcon())){
                iconIndex = i;
            }
        }
        nortazoRoom.type = iconIndex;

        StringBuffer roomEntityData = new StringBuffer();
        // A device assigned to the room but absent from the passed list contributes no record.
        for (DeviceEntity deviceEntity : deviceEntityList){
            if(deviceEntity.getRoomIds().contains(nortazoRoom.roomID)){
                List<RoomItemState> roomItemStateList = deviceEntity.getRoomItemStates();
                for (RoomItemState roomItemState : roomItemStateList){
                    if(roomItemState.rid == nortazoRoom.roomID){
                        roomEntityData.append(Integer.toHexString(deviceEntity.getHardwareId()));
                        // Coordinates are packed as eight-character hex of their float bits, as in
                        // the other overload, with 0.0f written as eight zeros.
                        String itemX = Integer.toHexString(Float.floatToIntBits(roomItemState.roomAxisX));
                        String itemY = Integer.toHexString(Float.floatToIntBits(roomItemState.roomAxisY));
                        if(itemX.length() < 8){
                            itemX = "00000000";
                        }
                        if(itemY.length() < 8){
                            itemY = "00000000";
                        }
                        roomEntityData.append(itemX);
                        roomEntityData.append(itemY);
                    }
                }
            }
            nortazoRoom.entityData = roomEntityData.toString();
        }

        Log.e("Room属性","builderRoom = " + JSON.toJSONString(nortazoRoom));
        return JSON.toJSONString(nortazoRoom);
    }

    /**
     * 清除timer、scene、schedule中的无效数据
    */
    public static void clearInvaildData() {
        // The three repository cleanups run one after another in this order. The builders above
        // never call this method, so cleanup happens only when a caller invokes it.
        TimerRepository.getInstance().clearInvaildData();
        SceneRepository.getInstance().clearInvaildData();
        ScheduleRepository.getInstance().clearInvaildData();
    }
}
