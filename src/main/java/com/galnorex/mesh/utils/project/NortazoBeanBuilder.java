/*
 * Builds a NortazoDataBean export of the current mesh from the Room repositories. Places become
 * mesh entries, and devices, groups, rooms, scenes, timers and schedules become their Nortazo
 * counterparts; floors are derived from the rooms' floor names. builder runs in a fixed order: it
 * calls clearInvaildData, fills the flat entity lists, then makes cross-entity passes (daylight
 * sensor links, group members, rooms per floor, room layout strings). Last, fillScene, fillTimer
 * and fillSchedule attach member state to each scene, timer and schedule. Most nested payloads are
 * JSON text whose bytes BinaryUtils turns into a hex string, so a reader must hex-decode and then
 * parse the JSON. The device list read once at the start is shared by every later pass, while
 * member devices of groups and scenes are partly re-read from DeviceRepository.
 */
package com.galnorex.mesh.utils.project;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.GroupTypeProvider;
import com.galnorex.mesh.bean.MultiviewSettingBean;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.SceneTypeProvider;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.sync.KSTFunctionKey;
import com.galnorex.mesh.bean.sync.NortazoBindData;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge;
import com.galnorex.mesh.bean.sync.NortazoStateDevice;
import com.galnorex.mesh.bean.sync.NortazoStateGroup;
import com.galnorex.mesh.bean.sync.NortazoStateScene;
import com.galnorex.mesh.bean.sync.NortazoType;
import com.galnorex.mesh.bean.sync.NortazoTypeUtils;
import com.galnorex.mesh.managers.bean.device.intercom.CpeEntity;
import com.galnorex.mesh.managers.utils.device.DeviceBuilderUtils;
import com.galnorex.mesh.roomdb.bean.GroupIndexBean;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.XstreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and no fields, so it keeps no state between calls; each call to builder
 * reads the repositories afresh and returns a new bean.
 */
public class NortazoBeanBuilder {
    /**
     * Takes a map from room id to an image file and returns the filled bean. A room with no entry
     * in the map falls back to its stored background URI. The map itself must not be null, because
     * map.get is called for every room whose background passes the checks below.
     */
    public static NortazoDataBean builder(Map<Integer, File> map) {
        clearInvaildData();
        // App.get() must already hold a current user and place. The uid and the place passphrase
        // choose which places are exported, and the same place passphrase is stamped on every
        // generated floor further down.
        int mUid = App.get().getCurrentUser().getUid();
        String passPhrase = App.get().getCurrentPlace().getPassphrase();
        NortazoDataBean nortazoDataBean = new NortazoDataBean();
        List<PlaceEntity> places = PlaceRepository.getInstance().getPlaceByUidMeshSync(mUid, passPhrase);
        // One mesh entry per place returned for the current user and passphrase; the place fields
        // are copied as they are.
        for (PlaceEntity place : places) {
            NortazoDataBean.NortazoMesh mesh = new NortazoDataBean.NortazoMesh();
            mesh.meshName = place.getName();
            mesh.passPhrase = place.getPassphrase();
            mesh.uid = place.getUid();
            mesh.pid = place.getPid();
            mesh.offLineMode = place.isOffLineMode();
            nortazoDataBean.mesh.add(mesh);
        }
        // This list is kept in deviceEntities and reused by the sensor, group, floor and room
        // passes below and by all three fill methods, so each of them sees the same snapshot of
        // devices.
        List<DeviceEntity> deviceEntities = DeviceRepository.getInstance().getAllSynchronized();
        for (DeviceEntity deviceEntity : deviceEntities) {
            NortazoDataBean.NortazoDevice device = new NortazoDataBean.NortazoDevice();
            // The new entry is added to the bean before its fields are set; since it is the same
            // object, every field assigned afterwards still appears in the output.
            nortazoDataBean.device.add(device);
            device.isWaringToRemote = deviceEntity.isWaringToRemote();
            // Connect state and bearer go into the nested csrPangu object, not into the device's
            // top-level fields.
            device.csrPangu.connectState = deviceEntity.getConnectState();
            device.csrPangu.bearer = deviceEntity.getBearer();
            device.activeButtonIdx = deviceEntity.getActiveButtonIdx();
            device.blColor_id = deviceEntity.getBackLightColorId();
            device.blBrightness = deviceEntity.getBackLightBrightness();
            device.backLightEnabled = deviceEntity.isBackLightEnabled();
            device.buttonBeep = deviceEntity.getBeep();
            device.sleepTimer = deviceEntity.getBackLightTimeout();
            device.appearanceShortname = deviceEntity.getHardwareName();
            //dryType 0、1、6、9 转换为 11~14，其余保持不变
            int dryType = deviceEntity.getDryType();
            // Only device.dryType is remapped; the entity keeps its raw value, and the remote
            // branch below writes that raw value unchanged into hoursData. Example: a stored 9
            // goes out here as 14, and a stored 5 stays 5.
            if (dryType == 0) {
                device.dryType = 11;
            } else if (dryType == 1) {
                device.dryType = 12;
            } else if (dryType == 6) {
                device.dryType = 13;
            } else if (dryType == 9) {
                device.dryType = 14;
            } else {
                device.dryType = deviceEntity.getDryType();
            }
            device.isConfig = deviceEntity.isConfig();
            // A hardware name accepted by DeviceBlackList.isHcsbCanConfigButtons forces isConfig
            // to true, overriding a stored false; for other names the stored flag is kept.
            if (DeviceBlackList.isHcsbCanConfigButtons(deviceEntity.getHardwareName())) {
                device.isConfig = true;
            }
            device.rate = deviceEntity.getSpeed();
            device.mac = deviceEntity.getMac();
            device.uid = deviceEntity.getUid();
            device.isHorizontal = deviceEntity.isHorizontal();
            device.fan_light_state = deviceEntity.isLampSwitch();
            device.isHaveFanLight = deviceEntity.isLampIsEnabled() ? 1 : 0;
            // A last fan switch below 1 is sent as 0, and any other value passes through
            // unchanged, without the minus one the scene and schedule paths apply. Example: 0
            // gives 0, 3 gives 3.
            device.fanSpeed = deviceEntity.getFanLastSwitch() - 1 < 0 ? 0 : deviceEntity.getFanLastSwitch();
            device.fan_state = deviceEntity.isFanSwitch() ? 1 : 0;
            device.powerState = deviceEntity.getPower();
            device.r = deviceEntity.getRed();
            device.g = deviceEntity.getGreen();
            device.b = deviceEntity.getBlue();
            device.level = deviceEntity.getLevel();
            device.warm = deviceEntity.getColorTemperature();
            device.bleVersion = deviceEntity.bleSoftWareVersion;
            // Only a stored value of exactly 1 marks the fan light as configured; 0, 2 or any
            // other value yields 0.
            if (deviceEntity.getFanIsFristSet() == 1) {
                device.isConfigFanLight = 1;
            } else {
                device.isConfigFanLight = 0;
            }
            // The product type picks which extra payload fields are filled. Exactly one branch
            // runs per device, and the final else covers every type not named, using the
            // per-button bind list.
            ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
            if (ProductType.INTERCOM.equals(productType)) {
                // Intercom devices keep their parameters as XML, which XstreamUtil parses into a
                // CpeEntity object; this payload is not hex encoded.
                device.cpeEntity = XstreamUtil.xmlToObject(deviceEntity.getIComParameterBean().xml, CpeEntity.class);
            } else if (ProductType.INPUT6.equals(productType)) {
                device.rsibh = DeviceBuilderUtils.getSixInputUploadBean(deviceEntity);
            } else if (ProductType.PANGU.equals(productType)) {
                device.bindData = DeviceBuilderUtils.getPanguBindValueString(deviceEntity);
            } else if (ProductType.MULTIVIEW.equals(productType)) {
                // Multiview devices get both a bind string and a panel mode payload. Only the link
                // page names are copied into a fresh MultiviewSettingBean, so other settings held
                // in the stored bean are not part of multiPanelModeData.
                device.bindData = DeviceBuilderUtils.getMultiViewBindValueStringForQrCode(deviceEntity);
                MultiviewSettingBean mvsb = new MultiviewSettingBean();
                mvsb.linkPageNames.addAll(deviceEntity.getMultiviewSettingBean().linkPageNames);
                device.multiPanelModeData = BinaryUtils.bytesToHexString(JSON.toJSONString(mvsb).getBytes());
            } else if (ProductType.REMOTE.equals(productType) || ProductType.AC_RB02.equals(productType)) {
                // Remote and AC_RB02 devices keep a single binding in the colour and level fields:
                // blue holds the bind kind, green the target id and level the remote index. So
                // exactly one NortazoBindData is produced for them.
                List<NortazoBindData> rkbds = new ArrayList<>();
                NortazoBindData rkbd = new NortazoBindData();
                rkbds.add(rkbd);

                // Stored kinds 3 and 4 are swapped on export (3 becomes 4, 4 becomes 3) while 0 to
                // 2 pass through, matching the MulBindType mapping below, where room maps to 3 and
                // scene to 4. Any other stored value leaves bindType at whatever NortazoBindData
                // starts with.
                switch (deviceEntity.getBlue()) {
                    case 0:
                        rkbd.bindType = 0;
                        break;
                    case 1:
                        rkbd.bindType = 1;
                        break;
                    case 2:
                        rkbd.bindType = 2;
                        break;
                    case 3:
                        rkbd.bindType = 4;
                        break;
                    case 4:
                        rkbd.bindType = 3;
                        break;
                }
                rkbd.bindID = deviceEntity.getGreen();
                rkbd.rc_index = deviceEntity.getLevel();
                // Bind lists and the other list payloads are sent as the JSON text's bytes turned
                // into a hex string by BinaryUtils; a reader must hex-decode and then parse the
                // JSON, as the daylight sensor pass below does.
                device.bindData = BinaryUtils.bytesToHexString(JSON.toJSON(rkbds).toString().getBytes()
                );

                // Each payload in this branch is a one-element JSON array. The two lists are
                // reused with clear, which is harmless because each one is serialised into a
                // string before it is cleared and refilled.
                ArrayList<Object> objects = new ArrayList<>();
                ArrayList<Object> objects1 = new ArrayList<>();
                // For this product the fields are repurposed: hoursData carries the raw dryType,
                // minsData the fan first-set value, statesData and enabelsData the left and right
                // delay enable flags, and remoteHaveTimesData the left lock flag.
                objects.add(deviceEntity.getDryType());
                device.hoursData = BinaryUtils.bytesToHexString(JSON.toJSONString(objects).getBytes());

                objects.clear();
                objects.add(deviceEntity.getFanIsFristSet());

                device.minsData = BinaryUtils.bytesToHexString(JSON.toJSON(objects).toString().getBytes());
                objects1.clear();
                // Only a stored 1 becomes true; 0 or any other number becomes false. The right
                // delay flag below follows the same rule.
                objects1.add(deviceEntity.getPowerpointLeftDelayEnable() == 1 ? true : false);
                device.statesData = BinaryUtils.bytesToHexString(JSON.toJSON(objects1).toString().getBytes());

                objects1.clear();
                objects1.add(deviceEntity.getPowerpointRightDelayEnable() == 1 ? true : false);
                device.enabelsData = BinaryUtils.bytesToHexString(JSON.toJSON(objects1).toString().getBytes());

                objects1.clear();
                objects1.add(deviceEntity.isPowerpointLeftLockOnOff());
                device.remoteHaveTimesData = BinaryUtils.bytesToHexString(JSON.toJSON(objects1).toString().getBytes());

            } else {
                // Other devices store one MulBindType per bound button. The seven lists below are
                // filled in step, so index i of every list describes the same button i.
                List<MulBindType> mbbs = deviceEntity.getMulBindMsg();
                List<NortazoBindData> rkbds = new ArrayList<>();
                List<Object> hoursData = new ArrayList<>();
                List<Object> minsData = new ArrayList<>();
                List<Object> statesData = new ArrayList<>();
                List<Object> enabelsData = new ArrayList<>();
                List<Object> isFristSetData = new ArrayList<>();
                List<Object> inputTypesData = new ArrayList<>();
                // With no bind list each payload below is still written, as the hex of an empty
                // JSON array, so none of these fields stays null in this branch.
                if (mbbs != null) {
                    for (MulBindType mbb : mbbs) {
                        NortazoBindData rkbd = new NortazoBindData();
                        rkbds.add(rkbd);
                        // Same kind mapping as the remote branch: unbound 0, device 1, group 2,
                        // room 3, scene 4. A constant not listed leaves bindType at its starting
                        // value.
                        switch (mbb.rc_index) {
                            case MulBindType.RC_INDEX_UNBIND:
                                rkbd.bindType = 0;
                                break;
                            case MulBindType.RC_INDEX_DEVICE:
                                rkbd.bindType = 1;
                                break;
                            case MulBindType.RC_INDEX_GROUP:
                                rkbd.bindType = 2;
                                break;
                            case MulBindType.RC_INDEX_SCENE:
                                rkbd.bindType = 4;
                                break;
                            case MulBindType.RC_INDEX_ROOM:
                                rkbd.bindType = 3;
                                break;
                        }
                        rkbd.bindID = mbb.dst_address;
                        // The target address goes to bindID, while rc_index takes the button's
                        // popup selection position.
                        rkbd.rc_index = mbb.popSelectPosition;
                        // device.level is overwritten for each button, so the level set from
                        // getLevel above survives only when the list is null or empty; otherwise
                        // the last button's daylight sensor level is sent.
                        device.level = mbb.daylightSensorLevel;
                        hoursData.add(mbb.hour);
                        minsData.add(mbb.minute);
                        // Timer on/off and enable are stored as ints and sent as booleans; only 1
                        // maps to true.
                        statesData.add(mbb.addTimerOnOff == 1);
                        enabelsData.add(mbb.addTimerEnable == 1);
                        isFristSetData.add(mbb.isAlreadyAddTimer);
                        // The flag is inverted: a button in toggle mode is sent as false, any
                        // other mode as true.
                        inputTypesData.add(!mbb.isToggleMode);//假如是TOGGLE模式
                    }
                }
                device.bindData = BinaryUtils.bytesToHexString(JSON.toJSONString(rkbds).getBytes());
                device.hoursData = BinaryUtils.bytesToHexString(JSON.toJSONString(hoursData).getBytes());
                device.minsData = BinaryUtils.bytesToHexString(JSON.toJSONString(minsData).getBytes());
                device.statesData = BinaryUtils.bytesToHexString(JSON.toJSONString(statesData).getBytes());
                device.enabelsData = BinaryUtils.bytesToHexString(JSON.toJSONString(enabelsData).getBytes());
                device.remoteHaveTimesData = BinaryUtils.bytesToHexString(JSON.toJSONString(isFristSetData).getBytes());
                device.inputTypesData = BinaryUtils.bytesToHexString(JSON.toJSONString(inputTypesData).getBytes());
            }
            // uuidHash goes out twice: as the int itself on the next line, and here as the hex of
            // the bytes int2BytesByLH produces from it.
            device.deviceHash = BinaryUtils.bytesToHexString(BinaryUtils.int2BytesByLH(deviceEntity.getUuidHash()));
            device.uuidHash = deviceEntity.getUuidHash();
            // deviceId holds the hardware id; the sensor pass, group, floor and room payloads all
            // identify devices by this same number.
            device.deviceId = deviceEntity.getHardwareId();

            //组生成index
            deviceEntity.getGroupIndexBeans();
            // The group index string is built by LUtils from the whole device entity.
            device.groups = LUtils.groupIndex2String(deviceEntity);
            Log.e("生成Index", "DeviceName：" + device.name + ",groups:" + device.groups);
            //图标
            device.icon = NortazoIosIconBridge.deviceIcon2Ios(deviceEntity.getIcon());
            device.leftSocketDelay = deviceEntity.getPowerpointLeftDelayTime();
            // lockleft mirrors the left socket lock flag as 1 or 0.
            if (deviceEntity.isPowerpointLeftLockOnOff()) {
                device.lockleft = 1;
            } else {
                device.lockleft = 0;
            }
            device.lockPowerleft = deviceEntity.isPowerpointLeftPowerOnOff() ? 1 : 0;
            device.lockPowerright = deviceEntity.isPowerpointRightPowerOnOff() ? 1 : 0;
            device.leftBackLight = deviceEntity.getLeftBackLight();
            device.rightBackLight = deviceEntity.getRightBackLight();
            device.lockleftname = deviceEntity.getPowerpointLeftName();
            device.lockrightname = deviceEntity.getPowerpointRightName();
            device.name = deviceEntity.getName();
            device.passPhrase = deviceEntity.getMeshPwd();
            device.rightSocketDelay = deviceEntity.getPowerpointRightDelayTime();
            // The export type code comes from the hardware short name, the same name stored in
            // appearanceShortname above and matched later against ProductType and PopType.
            device.type = NortazoTypeUtils.shorNameToType(deviceEntity.getHardwareName());
            // The device key bytes are sent as a hex string.
            device.dhmKey = BinaryUtils.bytesToHexString(deviceEntity.getDmKey());
            device.uuid = deviceEntity.getUuidMsg();
            device.delay = deviceEntity.getNormalDelayTime();
            if (deviceEntity.isPowerpointRightPowerOnOff()) {
                device.lockright = 1;
            } else {
                device.lockright = 0;
            }
        }
        // One group entry per group entity. Besides the bridged icon key, a separate type index is
        // looked up from the raw icon string by GroupTypeProvider.
        List<GroupEntity> groupEntities = GroupRepository.getInstance().getAllSynchronized();
        for (GroupEntity groupEntity : groupEntities) {
            NortazoDataBean.NortazoGroup group = new NortazoDataBean.NortazoGroup();
            nortazoDataBean.group.add(group);
            group.groupID = groupEntity.getGid();
            group.groupIcon = NortazoIosIconBridge.groupIcon2Ios(groupEntity.getIcon());
            group.groupName = groupEntity.getName();
            group.passPhrase = groupEntity.getMeshPwd();
            group.type = new GroupTypeProvider().providerIconIndexByIconStr(groupEntity.getIcon());
            group.heartbeat_Interval = groupEntity.getHeartbeat();
        }
        // Rooms are read for the current uid and mesh, unlike the other entities, which come from
        // plain sync reads.
        List<RoomEntity> roomEntities = RoomRepository.getInstance().getAllByCurrentUidMesh();
        for (RoomEntity roomEntity : roomEntities) {
            NortazoDataBean.NortazoRoom room = new NortazoDataBean.NortazoRoom();
            nortazoDataBean.room.add(room);
            // Floor names map to numbers: ground 0, first 1, and every other value, null included,
            // 2. Rooms with unrecognised floor names therefore all share floor 2.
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
            room.iconKey = NortazoIosIconBridge.roomIcon2Ios(roomEntity.getIcon());//房间图标
            // The room type is the position of the room's icon string in the names array that
            // RoomTypeProvider points to.
            String[] names = App.get().getResources().getStringArray(new RoomTypeProvider().providerNamesId());
            int i = 0;
            // The scan does not stop at a match, so if a name occurs twice the later index wins;
            // with no match the type stays 0, the same as a match at position 0.
            for (int i1 = 0; i1 < names.length; i1++) {
                if (names[i1].equals(roomEntity.getIcon())) {
                    i = i1;
                }
            }
            room.type = i;

            // An image is embedded only when a background is set and does not start with content;
            // such content URIs are skipped, leaving imageKey and imageData unset.
            if (!StringUtils.isEmpty(roomEntity.getBg()) && !roomEntity.getBg().startsWith("content")) {//content://com.android.providers.media.documents/document/image%3A1813
                try {
                    File file;
                    // A file supplied in the map for this room id takes precedence over the stored
                    // background.
                    if (map.get(roomEntity.getRid()) != null) {
                        file = map.get(roomEntity.getRid());
                    } else {
                        // Otherwise the stored string is parsed as a URI and turned into a File;
                        // java.io.File rejects a URI that is not an absolute file URI with
                        // IllegalArgumentException, which the catch below absorbs.
                        Uri uri = Uri.parse(roomEntity.getBg());
                        file = new File(new URI(uri.toString()));
                    }
                    // imageKey is the file name alone, without directories. It is set before the
                    // file is read, so a read failure after this point leaves imageKey set without
                    // imageData.
                    room.imageKey = file.getName();//房间图片名

                    // The buffer is sized from available() and filled by one read, and those bytes
                    // are then hex encoded into imageData.
                    InputStream inputStream = new FileInputStream(file);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();

                    room.imageData = BinaryUtils.bytesToHexString(buffer);//房间图片十六进制字符串
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Floors are collected as rooms are seen: an entry is added only when no earlier entry
            // has the same number. Example: rooms on floors 0, 2, 0 yield floor entries 0 and 2,
            // in that order.
            boolean b = false;
            for (NortazoDataBean.NortazoFloor floor : nortazoDataBean.floor) {
                if (room.floor == floor.floor) {
                    b = true;
                }
            }
            if (!b) {
                NortazoDataBean.NortazoFloor floor = new NortazoDataBean.NortazoFloor();
                nortazoDataBean.floor.add(floor);
                floor.floor = room.floor;
                // Every floor carries the passphrase of the current place, not one taken from its
                // rooms.
                floor.passPhrase = App.get().getCurrentPlace().getPassphrase();
            }
        }
        // Scenes get identity fields here; their member state is added later by fillScene, which
        // walks this same scene list.
        List<SceneEntity> sceneEntities = SceneRepository.getInstance().getAllsynchronized();
        for (SceneEntity sceneEntity : sceneEntities) {
            NortazoDataBean.NortazoScene scene = new NortazoDataBean.NortazoScene();
            nortazoDataBean.scene.add(scene);
            scene.passPhrase = sceneEntity.getMeshPwd();
            scene.sceneID = sceneEntity.getSid();
            scene.sceneIcon = NortazoIosIconBridge.sceneIcon2Ios(sceneEntity.getIcon());
            scene.sceneName = sceneEntity.getName();
            scene.type = new SceneTypeProvider().providerIconIndexByIconStr(sceneEntity.getIcon());
        }
        // Timers get their time fields here; fillTimer adds member state later.
        List<TimerEntity> timerEntities = TimerRepository.getInstance().getAllBySynchronized();
        for (TimerEntity timerEntity : timerEntities) {
            NortazoDataBean.NortazoTimer timer = new NortazoDataBean.NortazoTimer();
            nortazoDataBean.timer.add(timer);
            timer.enabled = timerEntity.isEnable();
            // The countdown in seconds is split into hours, minutes and seconds. Example: 3725
            // gives hour 1, min (3725 - 3600) / 60 = 2 and second 3725 % 60 = 5.
            timer.hour = timerEntity.getCountdownTime() / 3600;
            timer.min = (timerEntity.getCountdownTime() - timer.hour * 3600) / 60;
            timer.second = timerEntity.getCountdownTime() % 60;
            timer.passPhrase = timerEntity.getMeshPwd();
            timer.state = timerEntity.isDeviceOn();
            // The timer field is the finish moment in seconds: lastStartTime divided by 1000,
            // treating it as milliseconds, plus the countdown. Example: a start of 1000000 ms with
            // a 60 s countdown gives 1000 + 60 = 1060.
            timer.timer = String.valueOf(timerEntity.getLastStartTime() / 1000L + timerEntity.getCountdownTime());
            timer.timerID = timerEntity.getTid();
            timer.timerName = timerEntity.getName();
        }
        // Schedules get date, time and repeat fields here; fillSchedule adds member state later.
        List<ScheduleEntity> scheduleEntities = ScheduleRepository.getInstance().getAllSynchronized();
        for (ScheduleEntity scheduleEntity : scheduleEntities) {
            NortazoDataBean.NortazoSchedule schedule = new NortazoDataBean.NortazoSchedule();
            nortazoDataBean.schedule.add(schedule);
            schedule.enabled = scheduleEntity.isEnable();
            // All date and time parts are sent as decimal strings.
            schedule.endDay = String.valueOf(scheduleEntity.getEndDay());
            // The stored hour is turned into 24-hour form: with the flag at 1, a stored 11 gives
            // 12 and any other value v gives v + 13; otherwise 11 gives 0 and v gives v + 1.
            // Example: flag 1 with 2 gives 15, flag 0 with 11 gives 0.
            if (scheduleEntity.getStartAmPm() == 1) {
                if (scheduleEntity.getEndHour() == 11) {
                    schedule.endHour = String.valueOf(12);
                } else {
                    schedule.endHour = String.valueOf(scheduleEntity.getEndHour() + 12 + 1);
                }
            } else {
                if (scheduleEntity.getEndHour() == 11) {
                    schedule.endHour = String.valueOf(0);
                } else {
                    schedule.endHour = String.valueOf(scheduleEntity.getEndHour() + 1);
                }
            }
            schedule.endMin = String.valueOf(scheduleEntity.getEndMinute());
            schedule.endMonth = String.valueOf(scheduleEntity.getEndMonth());
            schedule.endSecond = String.valueOf(scheduleEntity.getEndSecond());
            schedule.endYear = String.valueOf(scheduleEntity.getEndYear());
            schedule.passPhrase = scheduleEntity.getMeshPwd();
            // A repeat value of 0 marks a one-off schedule (repeatType 1) and no day data is
            // written. Any other value is a weekday bit mask, which BitDayUtils.bit2Array expands
            // into an array that is sent as hex-encoded JSON with repeatType 0.
            if (scheduleEntity.getRepeat() == 0) {
                //只重复一次
                schedule.repeatType = 1;
            } else {
                //星期判断
                schedule.repeatType = 0;
                schedule.repeatDateData = BinaryUtils.bytesToHexString(JSON.toJSON(BitDayUtils.bit2Array(scheduleEntity.getRepeat())).toString().getBytes());
            }
            schedule.scheduleID = scheduleEntity.getSid();
            schedule.scheduleName = scheduleEntity.getName();
            schedule.startDay = String.valueOf(scheduleEntity.getStartDay());
            // The start hour uses the same 24-hour conversion: flag 1 with 11 gives 12, flag 1
            // with 0 gives 13, flag 0 with 11 gives 0, flag 0 with 4 gives 5.
            if (scheduleEntity.getStartAmPm() == 1) {
                if (scheduleEntity.getStartHour() == 11) {
                    schedule.startHour = String.valueOf(12);
                } else {
                    schedule.startHour = String.valueOf(scheduleEntity.getStartHour() + 12 + 1);
                }
            } else {
                if (scheduleEntity.getStartHour() == 11) {
                    schedule.startHour = String.valueOf(0);
                } else {
                    schedule.startHour = String.valueOf(scheduleEntity.getStartHour() + 1);
                }
            }
            schedule.startMin = String.valueOf(scheduleEntity.getStartMinute());
            schedule.startMonth = String.valueOf(scheduleEntity.getStartMonth());
            schedule.startSecond = String.valueOf(scheduleEntity.getStartSecond());
            schedule.startYear = String.valueOf(scheduleEntity.getStartYear());
        }
        // This pass must run after every device entry exists, because it links daylight sensors to
        // other devices by writing into those devices' entries.
        for (NortazoDataBean.NortazoDevice device : nortazoDataBean.device) {

            ProductType byName = ProductType.getByName(device.appearanceShortname);
            // Only daylight sensor devices are examined; their bindData was written by the
            // per-button branch above, so it decodes back into the bind list.
            if (ProductType.DAYLIGHT_SENSOR.equals(byName)) {
                if (device.bindData != null) {
                    // The hex string is decoded back into JSON text and parsed into bind entries,
                    // reversing the encoding used when bindData was set.
                    List<NortazoBindData> rkbds = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(device.bindData)), NortazoBindData.class);
                    for (NortazoBindData rkbd : rkbds) {
                        // Kind 1 is a device binding: each 1-10V dimmer entry whose deviceId
                        // equals the bound id gets this sensor's deviceId as its sensorID. Other
                        // device types bound to the sensor are left as they are.
                        if (rkbd.bindType == 1) {
                            for (NortazoDataBean.NortazoDevice nortazoDevice : nortazoDataBean.device) {
                                // The bound id is compared with the hardware id that was stored as
                                // deviceId.
                                if (rkbd.bindID == nortazoDevice.deviceId) {
                                    if (ProductType.DIMMER_1_10V.equals(ProductType.getByName(nortazoDevice.appearanceShortname))) {
                                        nortazoDevice.sensorID = device.deviceId;//赛选传感器
                                    }
                                }
                            }
                        }
                        // Kind 2 is a group binding: each 1-10V dimmer entity whose group ids
                        // contain the bound id is found again in the export list by hardware id,
                        // and that entry gets the sensor's deviceId.
                        if (rkbd.bindType == 2) {//遍历组中的灯带
                            for (DeviceEntity deviceEntity : deviceEntities) {
                                if (ProductType.DIMMER_1_10V.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {//假如为灯带
                                    if (deviceEntity.getGroupIds().contains(rkbd.bindID)) {
                                        for (NortazoDataBean.NortazoDevice nortazoDevice : nortazoDataBean.device) {
                                            if (nortazoDevice.deviceId == deviceEntity.getHardwareId()) {
                                                nortazoDevice.sensorID = device.deviceId;//找到组中与组ID相同的灯带，并赛选相同的传感器
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //重新赋值
                    device.bindData = BinaryUtils.bytesToHexString(JSON.toJSONString(rkbds).getBytes());
                }

            }
        }

        // Each group's entityData lists the devices of the shared snapshot whose group ids include
        // that group, each with its hardware name and id.
        for (NortazoDataBean.NortazoGroup group : nortazoDataBean.group) {
            List<NortazoStateDevice> deviceStateBeanList = new ArrayList<>();
            for (DeviceEntity deviceEntity : deviceEntities) {
                // Membership is read from the device's own group id list, not from the group
                // entity.
                if (deviceEntity.getGroupIds().contains(group.groupID)) {
                    NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                    deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();

                    deviceStateBeanList.add(deviceStateBean);
                    deviceStateBean.deviceId = deviceEntity.getHardwareId();
                    List<GroupIndexBean> beans = deviceEntity.getGroupIndexBeans();
                    // Beans with belong 0 carry group indexes; the last such bean whose groupId is
                    // among the device's group ids supplies groupIndex, and with none it keeps its
                    // starting value.
                    for (GroupIndexBean bean : beans) {
                        if (deviceEntity.getGroupIds().contains(bean.groupId)) {
                            if (bean.belong == 0) {
                                deviceStateBean.groupIndex = bean.groupIndex;
                            }
                        }
                    }
                }
            }
            // A group with no member devices still gets entityData, the hex of an empty JSON
            // array.
            group.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(deviceStateBeanList).toString().getBytes());

        }
        // Each floor's entityData lists its rooms, each written as a NortazoStateGroup whose
        // groupID is the room id and whose devices are the devices placed in that room.
        for (NortazoDataBean.NortazoFloor floor : nortazoDataBean.floor) {
            List<NortazoStateGroup> groupStateBeans = new ArrayList<>();
            for (NortazoDataBean.NortazoRoom room : nortazoDataBean.room) {
                if (room.floor == floor.floor) {
                    NortazoStateGroup group = new NortazoStateGroup();
                    group.groupID = room.roomID;
                    groupStateBeans.add(group);
                    List<NortazoStateDevice> deviceStateBeanList = new ArrayList<>();
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        // A device belongs to a room when its room id list contains the room id.
                        if (deviceEntity.getRoomIds().contains(room.roomID)) {
                            NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                            deviceStateBeanList.add(deviceStateBean);
                            deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                            deviceStateBean.deviceId = deviceEntity.getHardwareId();
                            List<RoomItemState> roomItemStates = deviceEntity.getRoomItemStates();
                            // Coordinates come from the device's room item state for this room;
                            // with several, the last one wins, and with none itemX and itemY keep
                            // their starting values.
                            for (RoomItemState item : roomItemStates) {
                                if (item.rid == room.roomID) {
                                    // Stored room coordinates are divided by 100 for this payload.
                                    // Example: a roomAxisX of 2550 gives itemX 25.5.
                                    deviceStateBean.itemX = item.roomAxisX / 100.0F;
                                    deviceStateBean.itemY = item.roomAxisY / 100.0F;
                                }
                            }
                            List<GroupIndexBean> beans = deviceEntity.getGroupIndexBeans();
                            // Beans with belong 1 carry room indexes; as with groups, the last
                            // such bean whose groupId is among the device's room ids supplies
                            // groupIndex.
                            for (GroupIndexBean bean : beans) {
                                if (deviceEntity.getRoomIds().contains(bean.groupId)) {
                                    if (bean.belong == 1) {
                                        deviceStateBean.groupIndex = bean.groupIndex;
                                    }
                                }
                            }
                        }
                    }
                    // A room without devices is still listed, with an empty device list.
                    if (deviceStateBeanList.size() > 0) {
                        group.devices.addAll(deviceStateBeanList);
                    }
                }
            }
            // entityData is written only when at least one room sits on this floor.
            if (groupStateBeans.size() > 0) {
                floor.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(groupStateBeans).toString().getBytes());
            }
        }
        // Room entityData is a plain hex string, not hex-encoded JSON: for each placement of a
        // device in this room it appends the device's hardware id in hex, then the raw float bits
        // of its X and Y coordinates.
        for (NortazoDataBean.NortazoRoom room : nortazoDataBean.room) {
            StringBuffer stringBuffer = new StringBuffer();
            for (DeviceEntity deviceEntity : deviceEntities) {
                if (deviceEntity.getRoomIds().contains(room.roomID)) {
                    List<RoomItemState> roomItemStates = deviceEntity.getRoomItemStates();
                    for (RoomItemState item : roomItemStates) {
                        if (item.rid == room.roomID) {
                            // The hardware id uses Integer.toHexString with no padding, so its
                            // width varies with the value: 255 gives ff, 4096 gives 1000.
                            stringBuffer.append(Integer.toHexString(deviceEntity.getHardwareId()));
                            // Coordinates are written as their IEEE 754 bit patterns, not divided
                            // by 100 as in the floor payload. Example: 1.0f has bits 0x3F800000
                            // and is written as 3f800000.
                            String x = Integer.toHexString(Float.floatToIntBits(item.roomAxisX));
                            String y = Integer.toHexString(Float.floatToIntBits(item.roomAxisY));
                            // A bit pattern shorter than eight hex digits, such as that of 0.0f
                            // which prints as 0, is written as eight zeros, so each coordinate
                            // takes eight characters.
                            if (x.length() < 8) {
                                x = "00000000";
                            }
                            if (y.length() < 8) {
                                y = "00000000";
                            }
                            stringBuffer.append(x);
                            stringBuffer.append(y);
                        }
                    }
                }
                // The string is stored after each device is checked, so after the loop it holds
                // all placements. If the device list is empty it stays unset, and if no device is
                // placed here it becomes an empty string.
                room.entityData = stringBuffer.toString();
            }
        }
        //场景
        fillScene(nortazoDataBean, deviceEntities, groupEntities);
        //定时
        fillTimer(nortazoDataBean, deviceEntities, groupEntities);
        //日程
        fillSchedule(nortazoDataBean, deviceEntities, groupEntities, sceneEntities);
        // By now fillScene, fillTimer and fillSchedule have completed the bean in place, using the
        // scene, timer and schedule lists built above and the same device snapshot.
        return nortazoDataBean;
    }

    /**
     * For each exported scene, gathers member devices from the shared snapshot by scene id and
     * member groups whose devices are re-read from DeviceRepository, turning stored SceneItemState
     * values into NortazoStateDevice entries. If any direct devices exist, they alone are written
     * with mgrType 0; otherwise the first group is written with mgrType 1. A scene with neither
     * keeps entityData unset.
     */
    private static void fillScene(NortazoDataBean nortazoDataBean, List<DeviceEntity> deviceEntities, List<GroupEntity> groupEntities) {
        for (NortazoDataBean.NortazoScene scene : nortazoDataBean.scene) {

            List<NortazoStateDevice> deviceStateBeans = new ArrayList<>();
            for (DeviceEntity deviceEntity : deviceEntities) {
                // A device joins the list whenever its scene ids include the scene, even if no
                // item state for that scene is found; such a device is sent with only its name and
                // id filled.
                if (deviceEntity.getSceneId().contains(scene.sceneID)) {
                    NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                    deviceStateBeans.add(deviceStateBean);

                    deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                    deviceStateBean.deviceId = deviceEntity.getHardwareId();


                    List<SceneItemState> state = deviceEntity.getSceneItemStates();

                    // Only item states whose sid is this scene are applied; if several match,
                    // later ones overwrite the fields set by earlier ones.
                    for (SceneItemState s : state) {
                        if (s.sid == scene.sceneID) {
                            // The stored curtain action is translated to a position by
                            // KSTFunctionKey.
                            deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(s.curtainAction);
                            // powerState starts from the fan switch and is then overwritten by the
                            // event handling below: the dimmer, colour and temperature tables, or
                            // the generic on/off events for other devices.
                            deviceStateBean.powerState = (s.fanSwitch == true ? 1 : 0);

                            // Fan speed is stored one-based and sent zero-based, taken from either
                            // the scene's own speed or the device's last speed, and anything below
                            // 0 is clamped. Example: a stored 3 is sent as 2, a stored 0 as 0.
                            if (!s.isFanCheckLocalSpeedValue) {
                                deviceStateBean.fanSpeed = s.fanSpeedVlaue - 1;
                            } else {
                                deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch() - 1;
                            }


                            if (deviceStateBean.fanSpeed < 0) deviceStateBean.fanSpeed = 0;
                            deviceStateBean.fan_light_state = s.fanLightPower;
                            deviceStateBean.fan_state = (s.fanSwitch == true ? 1 : 0);

                            deviceStateBean.pptLeftChannelEnabel = s.isLeftPowerSelect;
                            deviceStateBean.pptRightChannelEnabel = s.isRightPowerSelect;
                            deviceStateBean.lockPowerleft = s.powerpointLeftPowerOnOff ? 1 : 0;
                            deviceStateBean.lockPowerright = s.powerpointRightPowerOnOff ? 1 : 0;
                            deviceStateBean.panelModeData = s.panelModeData;

                            // Dimmers: 0x10 and 0x11 set power on or off, 0x12 sets power on with
                            // level eveD0, and 0x15 sets power off but still sends the last level
                            // eveD0. Other event types keep the fan-derived powerState.
                            if (PopType.getByName(deviceEntity.getHardwareName()) == PopType.DIMMER) {
                                if (s.eveType == 0x10) {//on
                                    deviceStateBean.powerState = 1;
                                } else if (s.eveType == 0x11) {//off
                                    deviceStateBean.powerState = 0;
                                } else if (s.eveType == 0x12) {// 亮度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.level = s.eveD0;
                                } else if (s.eveType == 0x15) {// 最后一次亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.level = s.eveD0;
                                }

                            } else if (PopType.getByName(deviceEntity.getHardwareName()) == PopType.RGB_CW) {
                                // Colour lights add speed (0x1c into rate), colour events (0x13,
                                // 0x14, 0x16, 0x17, with RGB in eveD1 to eveD3) and colour
                                // temperature events (0x18 to 0x1b). supports is 0 for RGB events
                                // and 1 for colour temperature; the last-value events 0x15, 0x16,
                                // 0x17, 0x1a and 0x1b send power 0 with the stored values.
                                if (s.eveType == 0x1c) {//速度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.rate = s.eveD0;
                                } else if (s.eveType == 0x10) {//on
                                    deviceStateBean.powerState = 1;
                                } else if (s.eveType == 0x11) {//off
                                    deviceStateBean.powerState = 0;
                                } else if (s.eveType == 0x12) {// 亮度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.level = s.eveD0;
                                } else if (s.eveType == 0x15) {// 最后一次亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.level = s.eveD0;
                                } else if (s.eveType == 0x13) {// 颜色
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.r = s.eveD1;
                                    deviceStateBean.g = s.eveD2;
                                    deviceStateBean.b = s.eveD3;
                                } else if (s.eveType == 0x14) {// 亮度和颜色
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.level = s.eveD0;
                                    deviceStateBean.r = s.eveD1;
                                    deviceStateBean.g = s.eveD2;
                                    deviceStateBean.b = s.eveD3;
                                } else if (s.eveType == 0x16) {// 最后的颜色
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.r = s.eveD1;
                                    deviceStateBean.g = s.eveD2;
                                    deviceStateBean.b = s.eveD3;
                                } else if (s.eveType == 0x17) {// 最后一次颜色和亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.level = s.eveD0;
                                    deviceStateBean.r = s.eveD1;
                                    deviceStateBean.g = s.eveD2;
                                    deviceStateBean.b = s.eveD3;
                                } else if (s.eveType == 0x18) {// 色温
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 1;
                                    // Colour temperature is a 16-bit value stored low byte first:
                                    // eveD1 is the low byte and eveD2 the high byte. Example:
                                    // eveD1 0x88 and eveD2 0x13 give 0x1388, which is 5000.
                                    deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                } else if (s.eveType == 0x19) {// 色温和亮度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 1;
                                    deviceStateBean.level = s.eveD0;
                                    deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                } else if (s.eveType == 0x1a) {// 最后一次色温
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 1;
                                    deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                } else if (s.eveType == 0x1b) {// 最后的一次色温和亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 1;
                                    deviceStateBean.level = s.eveD0;
                                    deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                }
                            } else if (PopType.getByName(deviceEntity.getHardwareName()) == PopType.TEMPERATURE) {
                                // Temperature devices take mode, target temperature, speed and
                                // power straight from the item state, whatever eveType holds.
                                deviceStateBean.tempMode = s.mode;
                                deviceStateBean.temperature = s.targetTemperature;
                                deviceStateBean.tempSpeed = s.speed;
                                deviceStateBean.powerState = s.power;
                            } else if (s.eveType == 0x11) {//off
                                deviceStateBean.powerState = 0;
                            } else if (s.eveType == 0x10) {//on
                                deviceStateBean.powerState = 1;
                            } else if (s.eveType == 0x12) {// 亮度
                                deviceStateBean.powerState = 1;
                            }
                        }
                    }

                }
            }
            // Group members: each group in the scene becomes one NortazoStateGroup whose devices
            // are re-read from DeviceRepository by group id, so they need not be in the shared
            // snapshot.
            List<NortazoStateGroup> groupStateBeans = new ArrayList<>();
            for (GroupEntity groupEntity : groupEntities) {
                if (groupEntity.getSceneId().contains(scene.sceneID)) {
                    NortazoStateGroup group = new NortazoStateGroup();
                    groupStateBeans.add(group);
                    group.groupID = groupEntity.getGid();
                    List<SceneItemState> state = groupEntity.getSceneItemStates();
                    for (SceneItemState s : state) {
                        if (s.sid == scene.sceneID) {
                            // The repository is queried once per matching item state, and every
                            // device read gets its own entry built from the group's shared item
                            // state.
                            List<DeviceEntity> gid = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                            for (DeviceEntity deviceEntity : gid) {
                                NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                                deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                                deviceStateBean.deviceId = deviceEntity.getHardwareId();
                                group.devices.add(deviceStateBean);

                                deviceStateBean.panelModeData = s.panelModeData;
                                deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(s.curtainAction);
                                // For groups the fan speed is taken only when the fan is on: it is
                                // reduced by one and a result of 0 is raised to 1; with the fan
                                // off it is 0. Example: a stored 1 gives 0 then 1, a stored 4
                                // gives 3, a stored 0 gives -1 and stays -1.
                                if (s.fanSwitch) {
                                    if (s.isFanCheckLocalSpeedValue) {
                                        deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch() - 1;
                                    } else {
                                        deviceStateBean.fanSpeed = s.fanSpeedVlaue - 1;
                                    }
                                    if (deviceStateBean.fanSpeed == 0) {
                                        deviceStateBean.fanSpeed = 1;
                                    }
                                } else {
                                    deviceStateBean.fanSpeed = 0;
                                }
                                deviceStateBean.fan_state = (s.fanSwitch ? 1 : 0);
                                deviceStateBean.fan_light_state = s.fanLightPower;
                                {
                                    // Socket channel selection and power are copied only for PPT
                                    // devices. Because this check is a separate if, PPT devices
                                    // then still pass through the chain below into the generic
                                    // on/off handling.
                                    PopType popType = PopType.getByName(deviceEntity.getHardwareName());
                                    if (PopType.PPT.equals(popType)) {
                                        deviceStateBean.pptLeftChannelEnabel = s.isLeftPowerSelect;
                                        deviceStateBean.pptRightChannelEnabel = s.isRightPowerSelect;

                                        deviceStateBean.lockPowerleft = s.powerpointLeftPowerOnOff ? 1 : 0;
                                        deviceStateBean.lockPowerright = s.powerpointRightPowerOnOff ? 1 : 0;
                                    }
                                    // Unlike the direct device path, powerState is not seeded from
                                    // the fan switch here, so an event not handled below leaves it
                                    // at its starting value.
                                    if (PopType.DIMMER.equals(popType)) {//灯带
                                        if (s.eveType == 0x10) {//on
                                            deviceStateBean.powerState = 1;
                                        } else if (s.eveType == 0x11) {//off
                                            deviceStateBean.powerState = 0;
                                        } else if (s.eveType == 0x12) {// 亮度
                                            deviceStateBean.powerState = 1;
                                            deviceStateBean.level = s.eveD0;
                                        } else if (s.eveType == 0x15) {// 最后一次亮度
                                            deviceStateBean.powerState = 0;
                                            deviceStateBean.level = s.eveD0;
                                        }

                                    } else if (PopType.RGB_CW.equals(popType)) {//彩灯
                                        if (s.eveType == 0x1c) {//速度
                                            deviceStateBean.powerState = 1;
                                            deviceStateBean.rate = s.eveD0;
                                        } else if (s.eveType == 0x10) {//on
                                            deviceStateBean.powerState = 1;
                                        } else if (s.eveType == 0x11) {//off
                                            deviceStateBean.powerState = 0;
                                        } else if (s.eveType == 0x12) {// 亮度
                                            deviceStateBean.powerState = 1;
                                            deviceStateBean.level = s.eveD0;
                                        } else if (s.eveType == 0x15) {// 最后一次亮度
                                            deviceStateBean.powerState = 0;
                                            deviceStateBean.level = s.eveD0;
                                        } else if (s.eveType == 0x13) {// 颜色
                                            deviceStateBean.powerState = 1;
                                            deviceStateBean.supports = 0;
                                            deviceStateBean.r = s.eveD1;
                                            deviceStateBean.g = s.eveD2;
                                            deviceStateBean.b = s.eveD3;
                                        } else if (s.eveType == 0x14) {// 亮度和颜色
                                            deviceStateBean.powerState = 1;
                                            deviceStateBean.supports = 0;
                                            deviceStateBean.level = s.eveD0;
                                            deviceStateBean.r = s.eveD1;
                                            deviceStateBean.g = s.eveD2;
                                            deviceStateBean.b = s.eveD3;
                                        } else if (s.eveType == 0x16) {// 最后的颜色
                                            deviceStateBean.powerState = 0;
                                            deviceStateBean.supports = 0;
                                            deviceStateBean.r = s.eveD1;
                                            deviceStateBean.g = s.eveD2;
                                            deviceStateBean.b = s.eveD3;
                                        } else if (s.eveType == 0x17) {// 最后一次颜色和亮度
                                            deviceStateBean.powerState = 0;
                                            deviceStateBean.supports = 0;
                                            deviceStateBean.level = s.eveD0;
                                            deviceStateBean.r = s.eveD1;
                                            deviceStateBean.g = s.eveD2;
                                            deviceStateBean.b = s.eveD3;
                                        } else if (s.eveType == 0x18) {// 色温
                                            deviceStateBean.powerState = 1;
                                            deviceStateBean.supports = 1;
                                            deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                        } else if (s.eveType == 0x19) {// 色温和亮度
                                            deviceStateBean.powerState = 1;
                                            deviceStateBean.supports = 1;
                                            deviceStateBean.level = s.eveD0;
                                            deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                        } else if (s.eveType == 0x1a) {// 最后一次色温
                                            deviceStateBean.powerState = 0;
                                            deviceStateBean.supports = 1;
                                            deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                        } else if (s.eveType == 0x1b) {// 最后的一次色温和亮度
                                            deviceStateBean.powerState = 0;
                                            deviceStateBean.supports = 1;
                                            deviceStateBean.level = s.eveD0;
                                            deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                        }
                                    } else if (s.eveType == 0x11) {//off
                                        deviceStateBean.powerState = 0;
                                    } else if (s.eveType == 0x10) {//on
                                        deviceStateBean.powerState = 1;
                                    } else if (s.eveType == 0x12) {// 亮度
                                        deviceStateBean.powerState = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Direct device members take priority: when any exist, only they are exported and
            // group members are dropped. Otherwise only the first collected group is exported,
            // even if the scene has several.
            if (!deviceStateBeans.isEmpty()) {
                scene.mgrType = 0;
                scene.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(deviceStateBeans).toString().getBytes());
            } else if (!groupStateBeans.isEmpty()) {
                scene.mgrType = 1;

                NortazoStateGroup groupStateBean = groupStateBeans.get(0);
                ArrayList<DeviceEntity> deviceEntities1 = new ArrayList<>();
                for (DeviceEntity deviceEntity : deviceEntities) {
                    if (deviceEntity.getGroupIds().contains(groupStateBean.groupID)) {
                        deviceEntities1.add(deviceEntity);
                    }
                }
                // The scene type comes from the devices of that first group in the shared
                // snapshot: GroupUtil.judgeTypeByDevice picks a hardware name and NortazoType
                // turns it into a type code.
                scene.type = NortazoType.deviceHardName2Type(GroupUtil.judgeTypeByDevice(deviceEntities1));
                scene.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(groupStateBean).toString().getBytes());
            }
        }
    }

    /**
     * Builds each timer's member payload the way fillScene does for scenes, but from
     * TimerItemState and without any event-type tables: entries carry socket, panel, fan and
     * curtain fields only. Direct devices are written with mgrType 0, otherwise the first group
     * with mgrType 1.
     */
    private static void fillTimer(NortazoDataBean nortazoDataBean, List<DeviceEntity> deviceEntities, List<GroupEntity> groupEntities) {
        for (NortazoDataBean.NortazoTimer nortazoTimer : nortazoDataBean.timer) {
            List<NortazoStateDevice> deviceStateBeans = new ArrayList<>();

            for (DeviceEntity deviceEntity : deviceEntities) {
                // Membership comes from the device's timer id list; the matching item state is
                // then looked up separately by tid.
                if (deviceEntity.getTimerId().contains(nortazoTimer.timerID)) {
                    NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                    deviceStateBeans.add(deviceStateBean);
                    deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                    deviceStateBean.deviceId = deviceEntity.getHardwareId();
                    List<TimerItemState> state = deviceEntity.getTimerItems();
                    for (TimerItemState s : state) {
                        if (nortazoTimer.timerID == s.tid) {
                            deviceStateBean.pptLeftChannelEnabel = s.isLeftPowerSelect;
                            deviceStateBean.pptRightChannelEnabel = s.isRightPowerSelect;


                            deviceStateBean.lockPowerleft = s.powerpointLeftPowerOnOff ? 1 : 0;
                            deviceStateBean.lockPowerright = s.powerpointRightPowerOnOff ? 1 : 0;
                            deviceStateBean.panelModeData = s.panelModeData;

                            deviceStateBean.fan_light_state = s.fanLightPower;

                            deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(s.curtainAction);
                            // powerState here comes only from the fan switch; nothing later in
                            // this method overrides it for direct devices.
                            deviceStateBean.powerState = (s.fanSwitch == true ? 1 : 0);


                            // Direct members send the stored one-based speed minus one, clamped at
                            // 0. Example: 2 is sent as 1.
                            if (!s.isFanCheckLocalSpeedValue) {
                                deviceStateBean.fanSpeed = s.fanSpeedVlaue - 1;
                            } else {
                                deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch() - 1;
                            }


                            if (deviceStateBean.fanSpeed < 0) deviceStateBean.fanSpeed = 0;

                            deviceStateBean.fan_state = (s.fanSwitch == true ? 1 : 0);

                        }
                    }
                }
            }
            List<NortazoStateGroup> groupStateBeans = new ArrayList<>();
            for (GroupEntity groupEntity : groupEntities) {
                if (groupEntity.getTimerId().contains(nortazoTimer.timerID)) {
                    NortazoStateGroup group = new NortazoStateGroup();
                    groupStateBeans.add(group);
                    group.groupID = groupEntity.getGid();
                    List<TimerItemState> state = groupEntity.getTimerItems();
                    for (TimerItemState s : state) {
                        if (nortazoTimer.timerID == s.tid) {
                            // Group devices are re-read from DeviceRepository by group id for each
                            // matching item state.
                            List<DeviceEntity> gid = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                            for (DeviceEntity deviceEntity : gid) {
                                NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                                deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                                deviceStateBean.deviceId = deviceEntity.getHardwareId();
                                group.devices.add(deviceStateBean);

                                deviceStateBean.pptLeftChannelEnabel = s.isLeftPowerSelect;
                                deviceStateBean.pptRightChannelEnabel = s.isRightPowerSelect;

                                deviceStateBean.lockPowerleft = s.powerpointLeftPowerOnOff ? 1 : 0;
                                deviceStateBean.lockPowerright = s.powerpointRightPowerOnOff ? 1 : 0;
                                deviceStateBean.panelModeData = s.panelModeData;

                                deviceStateBean.fan_light_state = s.fanLightPower;

                                deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(s.curtainAction);
                                // Group members send the fan speed as stored, without subtracting
                                // one, and only when the fan is on; a 0 becomes 1, and a fan that
                                // is off sends 0. Example: a stored 3 is sent as 3. powerState is
                                // not set for these entries.
                                if (s.fanSwitch) {
                                    if (s.isFanCheckLocalSpeedValue) {
                                        deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch();
                                    } else {
                                        deviceStateBean.fanSpeed = s.fanSpeedVlaue;
                                    }
                                    if (deviceStateBean.fanSpeed == 0) {
                                        deviceStateBean.fanSpeed = 1;
                                    }
                                } else {
                                    deviceStateBean.fanSpeed = 0;
                                }
                                deviceStateBean.fan_state = (s.fanSwitch ? 1 : 0);
                            }
                        }
                    }
                }
            }

            // Same priority as for scenes: devices first, else the first group only; a timer with
            // neither leaves entityData and mgrType untouched.
            if (!deviceStateBeans.isEmpty()) {
                nortazoTimer.mgrType = 0;
                nortazoTimer.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(deviceStateBeans).toString().getBytes());
            } else if (!groupStateBeans.isEmpty()) {
                nortazoTimer.mgrType = 1;
                nortazoTimer.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(groupStateBeans.get(0)).toString().getBytes());
            }
        }
    }

    /**
     * Builds each schedule's member payload from three sources: devices bound directly, groups
     * bound to the schedule, and scenes bound to the schedule, where a scene expands into its own
     * devices and groups using their scene item states. Only one source is written: devices with
     * mgrType 0, else the first group with mgrType 1, else the first scene with mgrType 3.
     */
    private static void fillSchedule(NortazoDataBean nortazoDataBean, List<DeviceEntity> deviceEntities, List<GroupEntity> groupEntities, List<SceneEntity> sceneEntities) {
        for (NortazoDataBean.NortazoSchedule nortazoSchedule : nortazoDataBean.schedule) {
            List<NortazoStateDevice> deviceStateBeans = new ArrayList<>();
            for (DeviceEntity deviceEntity : deviceEntities) {
                if (deviceEntity.getScheduleId().contains(nortazoSchedule.scheduleID)) {
                    NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                    deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                    deviceStateBeans.add(deviceStateBean);
                    deviceStateBean.deviceId = deviceEntity.getHardwareId();
                    List<ScheduleItemState> states = deviceEntity.getScheduleItems();
                    for (ScheduleItemState state : states) {
                        if (state.sid == nortazoSchedule.scheduleID) {

                            deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(state.curtainAction);
                            // powerState starts at 1 when the fan is on or when a selected socket
                            // channel is switched on. Example: left selected and on with the fan
                            // off gives 1; left on but not selected gives 0. The event handling
                            // below may override it.
                            deviceStateBean.powerState = (state.fanSwitch == true || (state.isLeftPowerSelect == true && state.powerpointLeftPowerOnOff == true) || (state.isRightPowerSelect == true && state.powerpointRightPowerOnOff == true)) ? 1 : 0;


                            // Speed is sent zero-based: the device's last speed or the schedule's
                            // own speed, minus one, clamped at 0.
                            if (state.isFanCheckLocalSpeedValue) {
                                deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch() - 1;
                            } else {
                                deviceStateBean.fanSpeed = state.fanSpeedVlaue - 1;
                            }


                            if (deviceStateBean.fanSpeed < 0) deviceStateBean.fanSpeed = 0;

                            deviceStateBean.fan_light_state = state.fanLightPower;
                            deviceStateBean.fan_state = (state.fanSwitch ? 1 : 0);

                            deviceStateBean.pptLeftChannelEnabel = state.isLeftPowerSelect;
                            deviceStateBean.pptRightChannelEnabel = state.isRightPowerSelect;

                            deviceStateBean.lockPowerleft = state.powerpointLeftPowerOnOff ? 1 : 0;
                            deviceStateBean.lockPowerright = state.powerpointRightPowerOnOff ? 1 : 0;

                            deviceStateBean.panelModeData = state.panelModeData;

                            PopType popType = PopType.getByName(deviceEntity.getHardwareName());

                            // Dimmers follow the same event rules as in fillScene: on, off, level
                            // with power on, and last level with power off.
                            if (PopType.DIMMER.equals(popType)) {
                                if (state.eveType == 0x10) {//on
                                    deviceStateBean.powerState = 1;
                                } else if (state.eveType == 0x11) {//off
                                    deviceStateBean.powerState = 0;
                                } else if (state.eveType == 0x12) {// 亮度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.level = state.eveD0;
                                } else if (state.eveType == 0x15) {// 最后一次亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.level = state.eveD0;
                                }
                            } else if (PopType.RGB_CW.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.CCT_DOWN_LIGHT.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                                // Schedules apply the colour event table to CCT down lights as
                                // well as RGB_CW devices: 0x1c sets rate, RGB events set supports
                                // 0, colour temperature events set supports 1 with eveD1 as the
                                // low byte, and the last-value events send power 0.
                                if (state.eveType == 0x1c) {//速度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.rate = state.eveD0;
                                } else if (state.eveType == 0x10) {//on
                                    deviceStateBean.powerState = 1;
                                } else if (state.eveType == 0x11) {//off
                                    deviceStateBean.powerState = 0;
                                } else if (state.eveType == 0x12) {// 亮度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.level = state.eveD0;
                                } else if (state.eveType == 0x15) {// 最后一次亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.level = state.eveD0;
                                } else if (state.eveType == 0x13) {// 颜色
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.r = state.eveD1;
                                    deviceStateBean.g = state.eveD2;
                                    deviceStateBean.b = state.eveD3;
                                } else if (state.eveType == 0x14) {// 亮度和颜色
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.level = state.eveD0;
                                    deviceStateBean.r = state.eveD1;
                                    deviceStateBean.g = state.eveD2;
                                    deviceStateBean.b = state.eveD3;
                                } else if (state.eveType == 0x16) {// 最后的颜色
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.r = state.eveD1;
                                    deviceStateBean.g = state.eveD2;
                                    deviceStateBean.b = state.eveD3;
                                } else if (state.eveType == 0x17) {// 最后一次颜色和亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 0;
                                    deviceStateBean.level = state.eveD0;
                                    deviceStateBean.r = state.eveD1;
                                    deviceStateBean.g = state.eveD2;
                                    deviceStateBean.b = state.eveD3;
                                } else if (state.eveType == 0x18) {// 色温
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 1;
                                    deviceStateBean.warm = (state.eveD2 << 8) + state.eveD1;
                                } else if (state.eveType == 0x19) {// 色温和亮度
                                    deviceStateBean.powerState = 1;
                                    deviceStateBean.supports = 1;
                                    deviceStateBean.level = state.eveD0;
                                    deviceStateBean.warm = (state.eveD2 << 8) + state.eveD1;
                                } else if (state.eveType == 0x1a) {// 最后一次色温
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 1;
                                    deviceStateBean.warm = (state.eveD2 << 8) + state.eveD1;
                                } else if (state.eveType == 0x1b) {// 最后的一次色温和亮度
                                    deviceStateBean.powerState = 0;
                                    deviceStateBean.supports = 1;
                                    deviceStateBean.level = state.eveD0;
                                    deviceStateBean.warm = (state.eveD2 << 8) + state.eveD1;
                                }
                            } else if (state.eveType == 0x11) {//off
                                // Any other device type uses only the generic off, on and level
                                // events.
                                deviceStateBean.powerState = 0;
                            } else if (state.eveType == 0x10) {//on
                                deviceStateBean.powerState = 1;
                            } else if (state.eveType == 0x12) {// 亮度
                                deviceStateBean.powerState = 1;
                            }
                        }
                    }
                }
            }
            // Groups bound to the schedule: each becomes one NortazoStateGroup, and all its
            // devices, re-read by group id, receive the group's schedule item state.
            List<NortazoStateGroup> groupStateBeans = new ArrayList<>();
            for (GroupEntity groupEntity : groupEntities) {
                if (groupEntity.getScheduleId().contains(nortazoSchedule.scheduleID)) {
                    NortazoStateGroup group = new NortazoStateGroup();
                    groupStateBeans.add(group);
                    group.groupID = groupEntity.getGid();
                    List<ScheduleItemState> state = groupEntity.getScheduleItems();
                    for (ScheduleItemState s : state) {
                        if (s.sid == nortazoSchedule.scheduleID) {
                            List<DeviceEntity> gid = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                            for (DeviceEntity deviceEntity : gid) {
                                NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                                deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                                deviceStateBean.deviceId = deviceEntity.getHardwareId();
                                group.devices.add(deviceStateBean);

                                deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(s.curtainAction);
                                // For group members powerState starts from the fan switch alone;
                                // socket channels do not contribute here as they do for direct
                                // devices.
                                deviceStateBean.powerState = (s.fanSwitch == true ? 1 : 0);
                                if (s.isFanCheckLocalSpeedValue) {
                                    deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch() - 1;
                                } else {
                                    deviceStateBean.fanSpeed = s.fanSpeedVlaue - 1;
                                }

                                if (deviceStateBean.fanSpeed < 0) deviceStateBean.fanSpeed = 0;

                                deviceStateBean.fan_state = (s.fanSwitch ? 1 : 0);
                                deviceStateBean.fan_light_state = s.fanLightPower;

                                deviceStateBean.pptLeftChannelEnabel = s.isLeftPowerSelect;
                                deviceStateBean.pptRightChannelEnabel = s.isRightPowerSelect;

                                deviceStateBean.lockPowerleft = s.powerpointLeftPowerOnOff ? 1 : 0;
                                deviceStateBean.lockPowerright = s.powerpointRightPowerOnOff ? 1 : 0;

                                deviceStateBean.panelModeData = s.panelModeData;

                                PopType popType = PopType.getByName(deviceEntity.getHardwareName());
                                if (PopType.DIMMER.equals(popType)) {//灯带
                                    if (s.eveType == 0x10) {//on
                                        deviceStateBean.powerState = 1;
                                    } else if (s.eveType == 0x11) {//off
                                        deviceStateBean.powerState = 0;
                                    } else if (s.eveType == 0x12) {// 亮度
                                        deviceStateBean.powerState = 1;
                                        deviceStateBean.level = s.eveD0;
                                    } else if (s.eveType == 0x15) {// 最后一次亮度
                                        deviceStateBean.powerState = 0;
                                        deviceStateBean.level = s.eveD0;
                                    }
                                } else if (PopType.RGB_CW.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.CCT_DOWN_LIGHT.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                                    if (s.eveType == 0x1c) {//速度
                                        deviceStateBean.powerState = 1;
                                        deviceStateBean.rate = s.eveD0;
                                    } else if (s.eveType == 0x10) {//on
                                        deviceStateBean.powerState = 1;
                                    } else if (s.eveType == 0x11) {//off
                                        deviceStateBean.powerState = 0;
                                    } else if (s.eveType == 0x12) {// 亮度
                                        deviceStateBean.powerState = 1;
                                        deviceStateBean.level = s.eveD0;
                                    } else if (s.eveType == 0x15) {// 最后一次亮度
                                        deviceStateBean.powerState = 0;
                                        deviceStateBean.level = s.eveD0;
                                    } else if (s.eveType == 0x13) {// 颜色
                                        deviceStateBean.powerState = 1;
                                        deviceStateBean.supports = 0;
                                        deviceStateBean.r = s.eveD1;
                                        deviceStateBean.g = s.eveD2;
                                        deviceStateBean.b = s.eveD3;
                                    } else if (s.eveType == 0x14) {// 亮度和颜色
                                        deviceStateBean.powerState = 1;
                                        deviceStateBean.supports = 0;
                                        deviceStateBean.level = s.eveD0;
                                        deviceStateBean.r = s.eveD1;
                                        deviceStateBean.g = s.eveD2;
                                        deviceStateBean.b = s.eveD3;
                                    } else if (s.eveType == 0x16) {// 最后的颜色
                                        deviceStateBean.powerState = 0;
                                        deviceStateBean.supports = 0;
                                        deviceStateBean.r = s.eveD1;
                                        deviceStateBean.g = s.eveD2;
                                        deviceStateBean.b = s.eveD3;
                                    } else if (s.eveType == 0x17) {// 最后一次颜色和亮度
                                        deviceStateBean.powerState = 0;
                                        deviceStateBean.supports = 0;
                                        deviceStateBean.level = s.eveD0;
                                        deviceStateBean.r = s.eveD1;
                                        deviceStateBean.g = s.eveD2;
                                        deviceStateBean.b = s.eveD3;
                                    } else if (s.eveType == 0x18) {// 色温
                                        deviceStateBean.powerState = 1;
                                        deviceStateBean.supports = 1;
                                        deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                    } else if (s.eveType == 0x19) {// 色温和亮度
                                        deviceStateBean.powerState = 1;
                                        deviceStateBean.supports = 1;
                                        deviceStateBean.level = s.eveD0;
                                        deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                    } else if (s.eveType == 0x1a) {// 最后一次色温
                                        deviceStateBean.powerState = 0;
                                        deviceStateBean.supports = 1;
                                        deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                    } else if (s.eveType == 0x1b) {// 最后的一次色温和亮度
                                        deviceStateBean.powerState = 0;
                                        deviceStateBean.supports = 1;
                                        deviceStateBean.level = s.eveD0;
                                        deviceStateBean.warm = (s.eveD2 << 8) + s.eveD1;
                                    }
                                } else if (s.eveType == 0x11) {//off
                                    deviceStateBean.powerState = 0;
                                } else if (s.eveType == 0x10) {//on
                                    deviceStateBean.powerState = 1;
                                } else if (s.eveType == 0x12) {// 亮度
                                    deviceStateBean.powerState = 1;
                                }
                            }
                        }
                    }
                }
            }
            // Scenes bound to the schedule: the scene's schedule item state only decides whether
            // the scene is expanded; the values sent come from each member's own scene item state
            // for that scene.
            List<NortazoStateScene> sceneBeans = new ArrayList<>();
            for (SceneEntity sceneEntity : sceneEntities) {
                if (sceneEntity.getScheduleId().contains(nortazoSchedule.scheduleID)) {
                    NortazoStateScene scene = new NortazoStateScene();
                    sceneBeans.add(scene);
                    scene.sceneID = sceneEntity.getSid();
                    List<ScheduleItemState> state = sceneEntity.getScheduleItems();
                    for (ScheduleItemState s : state) {
                        if (s.sid == nortazoSchedule.scheduleID) {
                            // Devices are read by scene id from DeviceRepository, so they need not
                            // be in the shared snapshot.
                            List<DeviceEntity> gid = DeviceRepository.getInstance().getBySidSynchronized(sceneEntity.getSid());
                            for (DeviceEntity deviceEntity : gid) {
                                NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                                deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                                deviceStateBean.deviceId = deviceEntity.getHardwareId();
                                scene.devices.add(deviceStateBean);
                                // Each device's scene item state with this scene's sid supplies
                                // its values; if none matches, the device is sent with only its
                                // name and id filled.
                                List<SceneItemState> states = deviceEntity.getSceneItemStates();
                                for (SceneItemState ss : states) {
                                    if (ss.sid == sceneEntity.getSid()) {

                                        deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(ss.curtainAction);
                                        deviceStateBean.powerState = (ss.fanSwitch == true ? 1 : 0);
                                        if (ss.isFanCheckLocalSpeedValue) {
                                            deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch() - 1;
                                        } else {
                                            deviceStateBean.fanSpeed = ss.fanSpeedVlaue - 1;
                                        }

                                        if (deviceStateBean.fanSpeed < 0) deviceStateBean.fanSpeed = 0;

                                        deviceStateBean.fan_state = (ss.fanSwitch == true ? 1 : 0);
                                        deviceStateBean.fan_light_state = ss.fanLightPower;

                                        deviceStateBean.pptLeftChannelEnabel = ss.isLeftPowerSelect;
                                        deviceStateBean.pptRightChannelEnabel = ss.isRightPowerSelect;

                                        deviceStateBean.lockPowerleft = ss.powerpointLeftPowerOnOff ? 1 : 0;
                                        deviceStateBean.lockPowerright = ss.powerpointRightPowerOnOff ? 1 : 0;

                                        deviceStateBean.panelModeData = ss.panelModeData;

                                        PopType popType = PopType.getByName(deviceEntity.getHardwareName());
                                        if (PopType.DIMMER.equals(popType)) {//灯带
                                            if (ss.eveType == 0x10) {//on
                                                deviceStateBean.powerState = 1;
                                            } else if (ss.eveType == 0x11) {//off
                                                deviceStateBean.powerState = 0;
                                            } else if (ss.eveType == 0x12) {// 亮度
                                                deviceStateBean.powerState = 1;
                                                deviceStateBean.level = ss.eveD0;
                                            } else if (ss.eveType == 0x15) {// 最后一次亮度
                                                deviceStateBean.powerState = 0;
                                                deviceStateBean.level = ss.eveD0;
                                            }

                                        } else if (PopType.RGB_CW.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.CCT_DOWN_LIGHT.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                                            if (ss.eveType == 0x1c) {//速度
                                                deviceStateBean.powerState = 1;
                                                deviceStateBean.rate = ss.eveD0;
                                            } else if (ss.eveType == 0x10) {//on
                                                deviceStateBean.powerState = 1;
                                            } else if (ss.eveType == 0x11) {//off
                                                deviceStateBean.powerState = 0;
                                            } else if (ss.eveType == 0x12) {// 亮度
                                                deviceStateBean.powerState = 1;
                                                deviceStateBean.level = ss.eveD0;
                                            } else if (ss.eveType == 0x15) {// 最后一次亮度
                                                deviceStateBean.powerState = 0;
                                                deviceStateBean.level = ss.eveD0;
                                            } else if (ss.eveType == 0x13) {// 颜色
                                                deviceStateBean.powerState = 1;
                                                deviceStateBean.supports = 0;
                                                deviceStateBean.r = ss.eveD1;
                                                deviceStateBean.g = ss.eveD2;
                                                deviceStateBean.b = ss.eveD3;
                                            } else if (ss.eveType == 0x14) {// 亮度和颜色
                                                deviceStateBean.powerState = 1;
                                                deviceStateBean.supports = 0;
                                                deviceStateBean.level = ss.eveD0;
                                                deviceStateBean.r = ss.eveD1;
                                                deviceStateBean.g = ss.eveD2;
                                                deviceStateBean.b = ss.eveD3;
                                            } else if (ss.eveType == 0x16) {// 最后的颜色
                                                deviceStateBean.powerState = 0;
                                                deviceStateBean.supports = 0;
                                                deviceStateBean.r = ss.eveD1;
                                                deviceStateBean.g = ss.eveD2;
                                                deviceStateBean.b = ss.eveD3;
                                            } else if (ss.eveType == 0x17) {// 最后一次颜色和亮度
                                                deviceStateBean.powerState = 0;
                                                deviceStateBean.supports = 0;
                                                deviceStateBean.level = ss.eveD0;
                                                deviceStateBean.r = ss.eveD1;
                                                deviceStateBean.g = ss.eveD2;
                                                deviceStateBean.b = ss.eveD3;
                                            } else if (ss.eveType == 0x18) {// 色温
                                                deviceStateBean.powerState = 1;
                                                deviceStateBean.supports = 1;
                                                deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                            } else if (ss.eveType == 0x19) {// 色温和亮度
                                                deviceStateBean.powerState = 1;
                                                deviceStateBean.supports = 1;
                                                deviceStateBean.level = ss.eveD0;
                                                deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                            } else if (ss.eveType == 0x1a) {// 最后一次色温
                                                deviceStateBean.powerState = 0;
                                                deviceStateBean.supports = 1;
                                                deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                            } else if (ss.eveType == 0x1b) {// 最后的一次色温和亮度
                                                deviceStateBean.powerState = 0;
                                                deviceStateBean.supports = 1;
                                                deviceStateBean.level = ss.eveD0;
                                                deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                            }
                                        } else if (ss.eveType == 0x11) {//off
                                            // In the scene expansion, other device types handle
                                            // only 0x11 and 0x10; 0x12 leaves the fan-derived
                                            // powerState.
                                            deviceStateBean.powerState = 0;
                                        } else if (ss.eveType == 0x10) {//on
                                            deviceStateBean.powerState = 1;
                                        }
                                    }
                                }
                            }
                            // Groups that belong to the scene are added next, each with its
                            // devices re-read by group id and values taken from the group's scene
                            // item state for that scene.
                            List<GroupEntity> gid1 = GroupRepository.getInstance().getBySceneIdSynchronized(sceneEntity.getSid());
                            for (GroupEntity groupEntity : gid1) {
                                NortazoStateGroup group = new NortazoStateGroup();
                                group.groupID = groupEntity.getGid();
                                scene.groups.add(group);
                                List<SceneItemState> states1 = groupEntity.getSceneItemStates();
                                for (SceneItemState ss : states1) {
                                    if (ss.sid == sceneEntity.getSid()) {
                                        List<DeviceEntity> bySidSynchronized = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                                        for (DeviceEntity deviceEntity : bySidSynchronized) {
                                            NortazoStateDevice deviceStateBean = new NortazoStateDevice();
                                            deviceStateBean.appearanceShortname = deviceEntity.getHardwareName();
                                            deviceStateBean.deviceId = deviceEntity.getHardwareId();
                                            group.devices.add(deviceStateBean);

                                            deviceStateBean.curtainAction = KSTFunctionKey.getPositionByValue(ss.curtainAction);
                                            deviceStateBean.powerState = (ss.fanSwitch == true ? 1 : 0);
                                            if (ss.isFanCheckLocalSpeedValue) {
                                                deviceStateBean.fanSpeed = deviceEntity.getFanLastSwitch() - 1;
                                            } else {
                                                deviceStateBean.fanSpeed = ss.fanSpeedVlaue - 1;
                                            }

                                            if (deviceStateBean.fanSpeed < 0) deviceStateBean.fanSpeed = 0;

                                            deviceStateBean.fan_state = (ss.fanSwitch == true ? 1 : 0);
                                            deviceStateBean.fan_light_state = ss.fanLightPower;

                                            deviceStateBean.pptLeftChannelEnabel = ss.isLeftPowerSelect;
                                            deviceStateBean.pptRightChannelEnabel = ss.isRightPowerSelect;

                                            deviceStateBean.lockPowerleft = ss.powerpointLeftPowerOnOff ? 1 : 0;
                                            deviceStateBean.lockPowerright = ss.powerpointRightPowerOnOff ? 1 : 0;

                                            deviceStateBean.panelModeData = ss.panelModeData;

                                            PopType popType = PopType.getByName(deviceEntity.getHardwareName());
                                            if (PopType.DIMMER.equals(popType)) {//灯带
                                                if (ss.eveType == 0x10) {//on
                                                    deviceStateBean.powerState = 1;
                                                } else if (ss.eveType == 0x11) {//off
                                                    deviceStateBean.powerState = 0;
                                                } else if (ss.eveType == 0x12) {// 亮度
                                                    deviceStateBean.powerState = 1;
                                                    deviceStateBean.level = ss.eveD0;
                                                } else if (ss.eveType == 0x15) {// 最后一次亮度
                                                    deviceStateBean.powerState = 0;
                                                    deviceStateBean.level = ss.eveD0;
                                                }

                                            } else if (PopType.RGB_CW.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.CCT_DOWN_LIGHT.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                                                if (ss.eveType == 0x1c) {//速度
                                                    deviceStateBean.powerState = 1;
                                                    deviceStateBean.rate = ss.eveD0;
                                                } else if (ss.eveType == 0x10) {//on
                                                    deviceStateBean.powerState = 1;
                                                } else if (ss.eveType == 0x11) {//off
                                                    deviceStateBean.powerState = 0;
                                                } else if (ss.eveType == 0x12) {// 亮度
                                                    deviceStateBean.powerState = 1;
                                                    deviceStateBean.level = ss.eveD0;
                                                } else if (ss.eveType == 0x15) {// 最后一次亮度
                                                    deviceStateBean.powerState = 0;
                                                    deviceStateBean.level = ss.eveD0;
                                                } else if (ss.eveType == 0x13) {// 颜色
                                                    deviceStateBean.powerState = 1;
                                                    deviceStateBean.supports = 0;
                                                    deviceStateBean.r = ss.eveD1;
                                                    deviceStateBean.g = ss.eveD2;
                                                    deviceStateBean.b = ss.eveD3;
                                                } else if (ss.eveType == 0x14) {// 亮度和颜色
                                                    deviceStateBean.powerState = 1;
                                                    deviceStateBean.supports = 0;
                                                    deviceStateBean.level = ss.eveD0;
                                                    deviceStateBean.r = ss.eveD1;
                                                    deviceStateBean.g = ss.eveD2;
                                                    deviceStateBean.b = ss.eveD3;
                                                } else if (ss.eveType == 0x16) {// 最后的颜色
                                                    deviceStateBean.powerState = 0;
                                                    deviceStateBean.supports = 0;
                                                    deviceStateBean.r = ss.eveD1;
                                                    deviceStateBean.g = ss.eveD2;
                                                    deviceStateBean.b = ss.eveD3;
                                                } else if (ss.eveType == 0x17) {// 最后一次颜色和亮度
                                                    deviceStateBean.powerState = 0;
                                                    deviceStateBean.supports = 0;
                                                    deviceStateBean.level = ss.eveD0;
                                                    deviceStateBean.r = ss.eveD1;
                                                    deviceStateBean.g = ss.eveD2;
                                                    deviceStateBean.b = ss.eveD3;
                                                } else if (ss.eveType == 0x18) {// 色温
                                                    deviceStateBean.powerState = 1;
                                                    deviceStateBean.supports = 1;
                                                    deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                                } else if (ss.eveType == 0x19) {// 色温和亮度
                                                    deviceStateBean.powerState = 1;
                                                    deviceStateBean.supports = 1;
                                                    deviceStateBean.level = ss.eveD0;
                                                    deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                                } else if (ss.eveType == 0x1a) {// 最后一次色温
                                                    deviceStateBean.powerState = 0;
                                                    deviceStateBean.supports = 1;
                                                    deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                                } else if (ss.eveType == 0x1b) {// 最后的一次色温和亮度
                                                    deviceStateBean.powerState = 0;
                                                    deviceStateBean.supports = 1;
                                                    deviceStateBean.level = ss.eveD0;
                                                    deviceStateBean.warm = (ss.eveD2 << 8) + ss.eveD1;
                                                }
                                            } else if (ss.eveType == 0x11) {//off
                                                deviceStateBean.powerState = 0;
                                            } else if (ss.eveType == 0x10) {//on
                                                deviceStateBean.powerState = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // Priority is devices, then groups, then scenes, and within groups or scenes only the
            // first entry is exported; mgrType 3 marks a scene-based schedule. A schedule with no
            // members leaves entityData and mgrType untouched.
            if (!deviceStateBeans.isEmpty()) {
                nortazoSchedule.mgrType = 0;
                nortazoSchedule.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(deviceStateBeans).toString().getBytes());
            } else if (!groupStateBeans.isEmpty()) {
                nortazoSchedule.mgrType = 1;
                nortazoSchedule.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(groupStateBeans.get(0)).toString().getBytes());
            } else if (!sceneBeans.isEmpty()) {
                nortazoSchedule.mgrType = 3;
                nortazoSchedule.entityData = BinaryUtils.bytesToHexString(JSON.toJSON(sceneBeans.get(0)).toString().getBytes());
            }
        }
    }

    /**
     * Asks the timer, scene and schedule repositories to clear their invalid data. builder calls
     * it before any read, so the lists it exports reflect the result; being public, it can also be
     * called on its own.
     */
    public static void clearInvaildData() {
        TimerRepository.getInstance().clearInvaildData();
        SceneRepository.getInstance().clearInvaildData();
        ScheduleRepository.getInstance().clearInvaildData();
    }

}
