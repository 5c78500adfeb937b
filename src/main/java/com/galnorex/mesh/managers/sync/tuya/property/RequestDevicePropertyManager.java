/*
 * Fetches each device's property record from the Tuya cloud API "s.m.dev.property.get" and copies
 * the decoded values into the matching DeviceEntity in SyncTuyaAllEntryManager's shared deviceMap.
 * startGet sends one asynchronous request per device. Each callback files the device under
 * successList or failList and calls onLocalCall, which acts only once every device in the batch
 * has reported: it retries the failures for up to two more rounds, then calls the listener's
 * onFail or onSuccess. Decoding joins JSON split across "remark" keys, unpacks hex-packed fields
 * (groups, bindData, hex-encoded JSON arrays), then branches by product type.
 */
package com.galnorex.mesh.managers.sync.tuya.property;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.google.gson.Gson;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.MultiviewSettingBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.interfaces.RequestDevicePropertyListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.managers.utils.device.DeviceSyncUtils;
import com.galnorex.mesh.roomdb.bean.GroupIndexBean;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RequestDevicePropertyManager extends BaseManager {

    /**
     * Devices whose request or parse failed in the current round; emptied before each retry round
     * and handed to listener.onFail after the last one.
     */
    private List<DeviceBean> failList = new ArrayList<>();
    /**
     * Devices whose response was handled without an exception, including responses with no
     * property record. Entries are only ever added in this file.
     */
    private List<DeviceBean> successList = new ArrayList<>();
    /**
     * The batch passed to startGet; its size is the count onLocalCall waits for before deciding
     * anything.
     */
    private List<DeviceBean> deviceBeans = new ArrayList<>();
    private RequestDevicePropertyListener listener;
    private Map<Integer, Boolean> resultMap = new HashMap<>();
    /**
     * Message of the most recent failure, overwritten by each new one; only this last message
     * reaches onFail.
     */
    private String errorMsg = "";
    /**
     * Number of retry rounds started. onLocalCall pre-increments it, so at most two retry rounds
     * follow the first pass.
     */
    private int haveTryCount = 0;
    /**
     * Supplies the group list that processGroupIndex uses to tell group ids from room ids.
     */
    private HomeBean homeBean;

    public RequestDevicePropertyManager(Activity context) {
        super(context);
    }

    /**
     * Stores the inputs, then fires the requests; the listener is called later from the request
     * callbacks. The result lists and try count are not reset here, so onLocalCall's completion
     * count includes whatever they already hold.
     */
    public void startGet(List<DeviceBean> deviceBeans, HomeBean homeBean, RequestDevicePropertyListener listener) {
        this.listener = listener;
        this.deviceBeans = deviceBeans;
        this.homeBean = homeBean;
        onAllEntryCall();
    }

    /**
     * Every request is issued at once without waiting; completion is detected in the callbacks. An
     * empty list goes straight to onSuccess, because no callback would ever run onLocalCall.
     */
    private void onAllEntryCall() {
        if (deviceBeans.size() > 0) {
            for (DeviceBean deviceBean : deviceBeans) {
                requestDeviceProperty(deviceBean);
            }
        } else {
            onLocalSuccess();
        }
    }

    private void onLocalCall() {
        // Earlier callbacks fall through; only the one that completes the batch acts. Example:
        // with 5 devices, 3 successes and 2 failures make 5, so round 1 retries 2. The failures
        // are cleared, the sum drops to 3, and nothing more happens until both retries report.
        if (failList.size() + successList.size() == deviceBeans.size()) {
            // The pre-increment makes the first and second checks 1 and 2, which pass and retry.
            // The third becomes 3 and fails the test, so each device gets at most three attempts.
            if (failList.size() > 0 && ++haveTryCount < 3) {
                Log.e(TAG, "onLocalCall: 获取Device属性有失败的，现在重试, 失败数 = " + failList.size() + " / 正在重试count = " + haveTryCount);
                // A copy is iterated because a request that throws while being issued adds to
                // failList right away, during this loop.
                List<DeviceBean> retryList = new ArrayList<>(failList);
                // The list is cleared before the retries are issued. The retried requests report
                // back through their callbacks, which rebuild it for the next round.
                failList.clear();
                for (DeviceBean deviceBean : retryList) {
                    requestDeviceProperty(deviceBean);
                }
            } else if (failList.size() > 0) {
                Log.e(TAG, "onLocalCall: 获取Device属性重试后还是失败, 失败数 = " + failList.size());
                // The error code is passed as an empty string; failList still holds the devices
                // that failed the last round.
                if (listener != null) listener.onFail("", errorMsg, failList);
            } else {
                onLocalSuccess();
            }
        }
    }

    private void onLocalSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Sends bizType 0 and the device id. Any exception while decoding the response, including ones
     * rethrown by the helpers, counts as a failure and can be retried. The outer catch handles
     * exceptions thrown while issuing the request, which fail the device at once.
     */
    private void requestDeviceProperty(DeviceBean deviceBean) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("bizType", 0);
            map.put("devId", deviceBean.getDevId());
            TuyaHomeSdk.getRequestInstance().requestWithApiName("s.m.dev.property.get", "2.0", map, HashMap.class, new ITuyaDataCallback<HashMap>() {
                @Override
                public void onSuccess(HashMap result) {
                    try {
                        Log.e(TAG, "requestDeviceProperty: 解析的设备id = " + Integer.valueOf(deviceBean.getNodeId(), 16));
                        // The node id is a hex string, so "1a" gives key 26. The entity may be
                        // missing from the map; the record is then parsed but not applied, and the
                        // device still counts as a success.
                        DeviceEntity deviceEntity = SyncTuyaAllEntryManager.getInstance().deviceMap.get(Integer.valueOf(deviceBean.getNodeId(), 16));
                        // The whole map is searched as text, so the key name appearing anywhere in
                        // it marks a property record.
                        if (result != null && result.toString().contains("appearanceShortname")) {
                            // The record's JSON is split across "remark", "remark1", "remark2" and
                            // so on, and the chunk count is taken from the map's size. Three
                            // entries join remark + remark1 + remark2. A missing key makes
                            // requireNonNull throw, which is caught below as a failure.
                            StringBuilder stringBuilder = new StringBuilder(Objects.requireNonNull(result.get("remark")).toString());
                            if (result.size() > 1) {
                                for (int i = 1; i < result.size(); i++) {
                                    stringBuilder.append(Objects.requireNonNull(result.get("remark" + i)));
                                }
                            }
                            Gson gson = new Gson();
                            // Malformed JSON throws here and the device is recorded as failed.
                            NortazoDataBean.NortazoDevice nortazoDevice = gson.fromJson(stringBuilder.toString(), NortazoDataBean.NortazoDevice.class);
                            if (nortazoDevice != null && deviceEntity != null) {
                                // A non-empty cloud device name wins over the name stored in the
                                // record.
                                if (!deviceBean.getName().isEmpty()) {
                                    deviceEntity.setName(deviceBean.getName());
                                } else {
                                    deviceEntity.setName(nortazoDevice.name);
                                }
                                deviceEntity.setConnectState(nortazoDevice.csrPangu.connectState);
                                deviceEntity.setBearer(nortazoDevice.csrPangu.bearer);
                                deviceEntity.setPower(nortazoDevice.powerState);
                                deviceEntity.setRed(nortazoDevice.r);
                                deviceEntity.setGreen(nortazoDevice.g);
                                deviceEntity.setBlue(nortazoDevice.b);
                                deviceEntity.setLevel(nortazoDevice.level);
                                deviceEntity.setColorTemperature(nortazoDevice.warm);
                                deviceEntity.setActiveButtonIdx(nortazoDevice.activeButtonIdx);
                                deviceEntity.setBackLightBrightness(nortazoDevice.blBrightness);
                                deviceEntity.setBackLightEnabled(nortazoDevice.backLightEnabled);
                                deviceEntity.setBeep(nortazoDevice.buttonBeep);
                                deviceEntity.setBackLightTimeout(nortazoDevice.sleepTimer);
                                deviceEntity.setDryType(getLocalDryFromCloud(nortazoDevice.dryType));
                                deviceEntity.setHardwareName(nortazoDevice.appearanceShortname);
                                deviceEntity.setNormalDelayTime(nortazoDevice.delay);
                                deviceEntity.setUuidHash(nortazoDevice.uuidHash);
                                deviceEntity.setHardwareId(nortazoDevice.deviceId);
                                deviceEntity.setDid(nortazoDevice.deviceId);
                                deviceEntity.setConfig(nortazoDevice.isConfig);
                                deviceEntity.setSpeed(nortazoDevice.rate);
                                // A stored icon is mapped to the local icon set; otherwise the
                                // default icon for the hardware short name is used.
                                if (nortazoDevice.icon != null && !nortazoDevice.icon.isEmpty()) {
                                    deviceEntity.setIcon(NortazoIosIconBridge.deviceIcon2Android(nortazoDevice.icon));
                                } else {
                                    deviceEntity.setIcon(DeviceUiMap.getDeviceUiMapWithEmptyCheck(nortazoDevice.appearanceShortname).key);
                                }
                                deviceEntity.setPowerpointLeftDelayTime(nortazoDevice.leftSocketDelay);
                                deviceEntity.setPowerpointRightDelayTime(nortazoDevice.rightSocketDelay);
                                deviceEntity.setPowerpointLeftLockOnOff(nortazoDevice.lockleft != 0);
                                deviceEntity.setPowerpointRightLockOnOff(nortazoDevice.lockright != 0);
                                deviceEntity.setPowerpointLeftName(nortazoDevice.lockleftname);
                                deviceEntity.setPowerpointRightName(nortazoDevice.lockrightname);
                                deviceEntity.setPowerpointLeftLockOnOff(nortazoDevice.lockleft != 0);
                                deviceEntity.setPowerpointRightLockOnOff(nortazoDevice.lockright != 0);
                                deviceEntity.setLeftBackLight(nortazoDevice.leftBackLight);
                                deviceEntity.setRightBackLight(nortazoDevice.rightBackLight);
                                deviceEntity.setUuidMsg(nortazoDevice.uuid);
                                // Without a stored MAC, the last dash-separated part of the uuid
                                // is used in upper case, e.g. "...-a1b2c3d4e5f6" gives
                                // "A1B2C3D4E5F6". A null uuid throws and fails the device.
                                if (nortazoDevice.mac != null && !nortazoDevice.mac.isEmpty()) {
                                    deviceEntity.setMac(nortazoDevice.mac);
                                } else {
                                    String[] strings = nortazoDevice.uuid.split("-");
                                    deviceEntity.setMac(strings[strings.length - 1].toUpperCase());
                                }
                                deviceEntity.setMeshPwd(nortazoDevice.passPhrase);
                                deviceEntity.setDmKey(BinaryUtils.hexStringToBytes(nortazoDevice.dhmKey));
                                deviceEntity.setUid(App.get().getCurrentUser().getUid());
                                // The last fan speed is stored one higher than the cloud speed (2
                                // becomes 3), and only while the fan is on; otherwise the previous
                                // value stays.
                                if (nortazoDevice.fan_state == 1) {
                                    deviceEntity.setFanLastSwitch(nortazoDevice.fanSpeed + 1);
                                }
                                deviceEntity.setFanSwitch(nortazoDevice.fan_state == 1);
                                deviceEntity.setLampSwitch(nortazoDevice.fan_light_state);
                                deviceEntity.setLampIsEnabled(nortazoDevice.isHaveFanLight == 1);
                                deviceEntity.setFanIsFristSet(nortazoDevice.isConfigFanLight);
                                deviceEntity.setHorizontal(nortazoDevice.isHorizontal);
                                deviceEntity.setWaringToRemote(nortazoDevice.isWaringToRemote);
                                // Scene, timer and schedule lookups are keyed by getDid, so they
                                // must run after setDid above.
                                processGroupIndex(deviceEntity, nortazoDevice);
                                processSceneIndex(deviceEntity);
                                processTimerIndex(deviceEntity);
                                processScheduleIndex(deviceEntity);
                                // Exactly one branch runs. Any type not listed falls to the
                                // generic bindData parser, and these branches may overwrite fields
                                // set above.
                                ProductType productType = ProductType.getByName(nortazoDevice.appearanceShortname);
                                if (ProductType.INTERCOM == productType) {
                                    processIntercomProperty(deviceEntity, nortazoDevice);
                                } else if (ProductType.INPUT6 == productType) {
                                    processSixInputProperty(deviceEntity, nortazoDevice);
                                } else if (ProductType.PANGU == productType) {
                                    processPanguProperty(deviceEntity, nortazoDevice);
                                } else if (ProductType.MULTIVIEW == productType) {
                                    processMultiVueProperty(deviceEntity, nortazoDevice);
                                } else if (ProductType.REMOTE == productType || ProductType.AC_RB02 == productType) {
                                    processRb02Property(deviceEntity, nortazoDevice);
                                } else {
                                    processOtherDeviceBindDataProperty(deviceEntity, nortazoDevice);
                                }
                                // The entity is saved only under the old reorder logic; otherwise
                                // the shared map's entity is just changed in memory.
                                if (SyncTuyaAllEntryManager.getInstance().isReorderUseOldLogic) {
                                    // With a compositeDisposable, the subscription is tracked
                                    // through addDispose. Otherwise it is wrapped in a new
                                    // container that nothing holds, and the write still runs.
                                    if (compositeDisposable != null) {
                                        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                .subscribe());
                                    } else {
                                        new CompositeDisposable(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                .subscribe());
                                    }
                                }
                            }
                        } else if (deviceEntity != null && deviceBean.productId != null && deviceBean.productId.equals("awpf6wip")) {
                            Log.e(TAG, "获取网关蓝牙属性：理论上不应该进这里");
                            if (deviceBean.getMac() != null) {
                                deviceEntity.setMac(LUtils.getMacFormCloud(deviceBean.getMac()));
                            } else {
                                deviceEntity.setMac("");
                            }
                            deviceEntity.setHardwareName("Gateway");
                            deviceEntity.setUid(App.get().getCurrentUser().getUid());
                            deviceEntity.setName(deviceBean.getName());
                            deviceEntity.setIcon(DeviceUiMap.gatewayHide.key);
                            // did and hardwareId both come from the hex node id, e.g. "1a" gives
                            // 26.
                            deviceEntity.setDid(Integer.valueOf(deviceBean.getNodeId(), 16));
                            deviceEntity.setHardwareId(Integer.valueOf(deviceBean.getNodeId(), 16));
                            if (compositeDisposable != null) {
                                addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe());
                            } else {
                                new CompositeDisposable(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe());
                            }
                        }
                        // Reached for every response that did not throw, whether or not anything
                        // was applied.
                        successList.add(deviceBean);
                        onLocalCall();
                    } catch (Exception e) {
                        Log.e(TAG, "获取Device属性失败，解析异常 = " + e.getMessage());
                        errorMsg = e.getMessage();
                        failList.add(deviceBean);
                        onLocalCall();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "onError: 获取属性失败 = " + errorMessage);
                    errorMsg = errorMessage;
                    failList.add(deviceBean);
                    onLocalCall();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "requestDeviceProperty: 异常 = " + e.getMessage());
            errorMsg = e.getMessage();
            failList.add(deviceBean);
            onLocalCall();
        }
    }

    /**
     * Replaces the entity's schedule items and ids with the shared map's entry for its did. With
     * no entry, the existing lists are left as they were. processTimerIndex and processSceneIndex
     * below do the same for timers and scenes.
     */
    private void processScheduleIndex(DeviceEntity deviceEntity) {
        List<ScheduleItemState> scheduleItemStates = SyncTuyaAllEntryManager.getInstance().scheduleDeviceTypeMap.get(deviceEntity.getDid());
        if (scheduleItemStates != null) {
            deviceEntity.getScheduleItems().clear();
            deviceEntity.getScheduleItems().addAll(scheduleItemStates);
            deviceEntity.getScheduleId().clear();
            for (ScheduleItemState scheduleItemState : scheduleItemStates) {
                deviceEntity.getScheduleId().add(scheduleItemState.sid);
            }
        }
    }

    private void processTimerIndex(DeviceEntity deviceEntity) {
        List<TimerItemState> timerItemStates = SyncTuyaAllEntryManager.getInstance().timerDeviceTypeMap.get(deviceEntity.getDid());
        if (timerItemStates != null) {
            deviceEntity.getTimerItems().clear();
            deviceEntity.getTimerItems().addAll(timerItemStates);
            deviceEntity.getTimerId().clear();
            for (TimerItemState timerItemState : timerItemStates) {
                deviceEntity.getTimerId().add(timerItemState.tid);
            }
        }
    }

    private void processSceneIndex(DeviceEntity deviceEntity) {
        List<SceneItemState> sceneItemStates = SyncTuyaAllEntryManager.getInstance().sceneDeviceTypeMap.get(deviceEntity.getDid());
        if (sceneItemStates != null) {
            deviceEntity.getSceneItemStates().clear();
            deviceEntity.getSceneItemStates().addAll(sceneItemStates);
            deviceEntity.getSceneId().clear();
            for (SceneItemState sceneItemState : sceneItemStates) {
                deviceEntity.getSceneId().add(sceneItemState.sid);
            }
        }
    }

    /**
     * A 32-char string holds 8 slots of 4 hex chars. Each slot is a 16-bit id with its low byte
     * first: "0180" reads as 0x8001 = 32769. Zero slots are skipped but still advance groupIndex,
     * so groupIndex is the slot position 0 to 7. Any other length leaves the existing group lists
     * untouched.
     */
    private void processGroupIndex(DeviceEntity deviceEntity, NortazoDataBean.NortazoDevice nortazoDevice) {
        if (nortazoDevice.groups != null && nortazoDevice.groups.length() == 32) {
            int groupIndex = 0;
            deviceEntity.getGroupIndexBeans().clear();
            deviceEntity.getGroupIds().clear();
            while (true) {
                // each group id is stored as 4 hex chars, low byte first
                String lowStr2 = nortazoDevice.groups.substring(0, 2);
                String highStr2 = nortazoDevice.groups.substring(2, 4);
                int groupId = Integer.valueOf(highStr2 + lowStr2, 16);
                if (groupId > 0) {
                    GroupIndexBean groupIndexBean = new GroupIndexBean();
                    deviceEntity.getGroupIndexBeans().add(groupIndexBean);
                    deviceEntity.getGroupIds().add(groupId);
                    groupIndexBean.groupId = groupId;
                    groupIndexBean.groupIndex = groupIndex;
                    // Finds the home group whose hex local id equals this id. Its category sets
                    // belong to 0 for a group or 1 for a room; with no match, belong keeps its
                    // default.
                    for (GroupBean groupBean : homeBean.getGroupList()) {
                        if (Integer.valueOf(groupBean.getLocalId(), 16) == groupId) {
                            if (groupBean.getCategory().equals(GlobalBean.CategoryGroupType)) {
                                groupIndexBean.belong = 0;
                            } else if (groupBean.getCategory().equals(GlobalBean.CategoryRoomType)) {
                                groupIndexBean.belong = 1;
                            }
                            break;
                        }
                    }
                }
                // This consumes nortazoDevice.groups, which is empty after the call.
                nortazoDevice.groups = nortazoDevice.groups.substring(4);
                // After the eighth slot the string is empty, so the loop stops with groupIndex at
                // 7.
                if (nortazoDevice.groups.length() < 4) {
                    break;
                } else groupIndex++;
            }
        }
    }

    /**
     * bindData is a run of 8-hex-char records: 4 for the destination address, 2 for the channel
     * index and 2 for the popup selection. "00120305" gives dst 18, rcIndex 3 (mapped through
     * LUtils) and selection 5. The j-th entry of each parallel array goes with the j-th record;
     * missing entries leave the defaults.
     */
    private void processOtherDeviceBindDataProperty(DeviceEntity deviceEntity, NortazoDataBean.NortazoDevice nortazoDevice) throws Exception {
        try {
            ProductType productType = ProductType.getByName(nortazoDevice.appearanceShortname);
            if (nortazoDevice.bindData != null && nortazoDevice.bindData.length() >= 8) {
                // Each of these fields is the hex form of JSON text such as "[1,2]", decoded to
                // bytes and then parsed.
                List<Integer> hours = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.hoursData)), Integer.class);
                List<Integer> mins = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.minsData)), Integer.class);
                List<Boolean> states = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.statesData)), Boolean.class);
                List<Boolean> enables = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.enabelsData)), Boolean.class);
                List<Boolean> remoteTimes = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.remoteHaveTimesData)), Boolean.class);
                List<Boolean> inputTypes = new ArrayList<>();
                // "5b" is the hex for '[', which marks a hex-encoded JSON array.
                if (nortazoDevice.inputTypesData.startsWith("5b") || nortazoDevice.inputTypesData.startsWith("5B")) {// hex-encoded JSON array
                    inputTypes = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.inputTypesData)), Boolean.class);
                    Log.e(TAG, "processOtherDeviceBindDataProperty: 五输入处理 Toggle 走的是旧数据 = " + inputTypes.toString());
                } else if (nortazoDevice.inputTypesData.length() == 10) {// one "00"/"01" byte per input
                    Log.e(TAG, "processOtherDeviceBindDataProperty: 五输入处理 Toggle 走的是新0001数据 = " + nortazoDevice.inputTypesData);
                    String lastData = nortazoDevice.inputTypesData;
                    while (lastData.length() >= 2) {
                        String subData = lastData.substring(0, 2);
                        if (subData.equals("00")) {
                            inputTypes.add(false);
                        } else if (subData.equals("01")) {
                            inputTypes.add(true);
                        }
                        lastData = lastData.substring(2);
                    }
                }
                deviceEntity.getMulBindMsg().clear();
                // The loop eats bindData 8 chars at a time, changing the record's field, and stops
                // once fewer than 8 remain. A trailing partial record is ignored.
                for (int j = 0; ; j++) {
                    MulBindType p;
                    p = new MulBindType();
                    // A daylight sensor copies the device level into each record.
                    if (ProductType.DAYLIGHT_SENSOR == productType) {
                        p.daylightSensorLevel = nortazoDevice.level;
                    }
                    String dstStr = nortazoDevice.bindData.substring(0, 4);
                    String rcIndexStr = nortazoDevice.bindData.substring(4, 6);
                    String popBindName = nortazoDevice.bindData.substring(6, 8);
                    int dstInt = Integer.parseInt(dstStr, 16);
                    int rcIndex = Integer.parseInt(rcIndexStr, 16);
                    int popBindNameInt = Integer.parseInt(popBindName, 16);
                    p.dst_address = dstInt;
                    p.rc_index = LUtils.getLocalBindTypeFromCloud(rcIndex);
                    p.popSelectPosition = popBindNameInt;
                    nortazoDevice.bindData = nortazoDevice.bindData.substring(8);
                    if (hours.size() > j) p.hour = hours.get(j);
                    if (mins.size() > j) p.minute = mins.get(j);
                    if (states.size() > j) p.addTimerOnOff = states.get(j) ? 1 : 0;
                    if (enables.size() > j) p.addTimerEnable = enables.get(j) ? 1 : 0;
                    if (remoteTimes.size() > j) p.isAlreadyAddTimer = remoteTimes.get(j);
                    if (inputTypes.size() > j) {//这里如果是过去的设备没有设置过这里的话会直接跳出
                        // Toggle mode is the inverse of the stored input-type flag.
                        p.isToggleMode = !inputTypes.get(j);
                    }
                    deviceEntity.getMulBindMsg().add(p);
                    if (nortazoDevice.bindData.length() < 8) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Rethrown with only the message kept, so onSuccess's catch marks the device as
            // failed.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Uses only the first bind record and the first element of each array, stored in general
     * entity fields rather than a bind list. "00120305" sets green to 18, blue to the mapped value
     * of 3 and level to 5. This runs after the main copy, so these values replace the blue, green,
     * level, dryType and related fields set there.
     */
    private void processRb02Property(DeviceEntity deviceEntity, NortazoDataBean.NortazoDevice nortazoDevice) throws Exception {
        try {
            // The BLE version is stored even when there is no bind data.
            deviceEntity.bleSoftWareVersion = nortazoDevice.bleVersion;
            if (nortazoDevice.bindData != null && nortazoDevice.bindData.length() >= 8) {
                //这里跟其他设备区别很大，只需要前8个位置的数据，其余的数据无需处理
                String dstStr = nortazoDevice.bindData.substring(0, 4);
                String rcIndexStr = nortazoDevice.bindData.substring(4, 6);
                String popBindName = nortazoDevice.bindData.substring(6, 8);
                int dstInt = Integer.parseInt(dstStr, 16);
                int rcIndex = Integer.parseInt(rcIndexStr, 16);
                int popBindNameInt = Integer.parseInt(popBindName, 16);
                deviceEntity.setBlue(LUtils.getLocalBindTypeFromCloud(rcIndex));
                deviceEntity.setGreen(dstInt);
                deviceEntity.setLevel(popBindNameInt);
                List<Integer> hours = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.hoursData)), Integer.class);
                if (hours.size() > 0) deviceEntity.setDryType(hours.get(0));
                List<Integer> mins = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.minsData)), Integer.class);
                if (mins.size() > 0) deviceEntity.setFanIsFristSet(mins.get(0));
                List<Boolean> states = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.statesData)), Boolean.class);
                if (states.size() > 0) {
                    if (states.get(0))
                        deviceEntity.setPowerpointLeftDelayEnable(1);
                    else
                        deviceEntity.setPowerpointLeftDelayEnable(0);
                }
                List<Boolean> enables = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.enabelsData)), Boolean.class);
                if (enables.size() > 0) {
                    if (enables.get(0))
                        deviceEntity.setPowerpointRightDelayEnable(1);
                    else
                        deviceEntity.setPowerpointRightDelayEnable(0);
                }
                List<Boolean> remoteTimes = JSON.parseArray(new String(BinaryUtils.hexStringToBytes(nortazoDevice.remoteHaveTimesData)), Boolean.class);
                if (remoteTimes.size() > 0) deviceEntity.setPowerpointLeftLockOnOff(remoteTimes.get(0));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    private void processIntercomProperty(DeviceEntity deviceEntity, NortazoDataBean.NortazoDevice nortazoDevice) {
        deviceEntity.setIComParameterBean(DeviceSyncUtils.getInterComBean(nortazoDevice.cpeEntity));
    }

    private void processSixInputProperty(DeviceEntity deviceEntity, NortazoDataBean.NortazoDevice nortazoDevice) {
        deviceEntity.setInput6SettingBean(DeviceSyncUtils.getInput6DeviceBean(nortazoDevice.rsibh));
    }

    /**
     * Replaces the sub-device list with the devices decoded from bindData.
     */
    private void processPanguProperty(DeviceEntity deviceEntity, NortazoDataBean.NortazoDevice nortazoDevice) {
        deviceEntity.getPanguSubDevices().clear();
        deviceEntity.getPanguSubDevices().addAll(DeviceSyncUtils.getPanguDevs(nortazoDevice.bindData));
    }

    /**
     * The panel-mode settings are hex-encoded JSON; an empty string or a null parse gives a
     * default settings bean. Its link page names are used when decoding the bind list from
     * bindData.
     */
    private void processMultiVueProperty(DeviceEntity deviceEntity, NortazoDataBean.NortazoDevice nortazoDevice) {
        MultiviewSettingBean multiviewSettingBean = null;
        if (!nortazoDevice.multiPanelModeData.isEmpty()) {
            multiviewSettingBean = JSON.parseObject(new String(BinaryUtils.hexStringToBytes(nortazoDevice.multiPanelModeData)), MultiviewSettingBean.class);
        }
        if (multiviewSettingBean == null)
            multiviewSettingBean = new MultiviewSettingBean();
        deviceEntity.getMulBindMsg().clear();
        deviceEntity.setMulBindMsg(DeviceSyncUtils.getMultiViewSettingBean(nortazoDevice.bindData, multiviewSettingBean.linkPageNames));
        processMultiVueConvertChannelValue(deviceEntity);
        deviceEntity.setMultiviewSettingBean(multiviewSettingBean);
    }

    /**
     * Converts each channel value in place using the hardware name, which the main copy sets
     * before this runs.
     */
    private void processMultiVueConvertChannelValue(DeviceEntity deviceEntity) {
        for (MulBindType mulBindType : deviceEntity.getMulBindMsg()) {
            mulBindType.rc_index_bit = LUtils.convert2LocalChannel(deviceEntity.getHardwareName(), mulBindType.rc_index_bit);
        }
    }

    /**
     * Records are 8 hex chars: 4 for the room id, 2 for x and 2 for y. "00070203" gives room 7 at
     * (2, 3). Input shorter than 8 chars leaves the existing lists alone; a trailing partial
     * record is ignored.
     */
    private void processRoomItemState(DeviceEntity deviceEntity, String roomBindData) {
        if (roomBindData == null || roomBindData.length() < 8) {
            return;
        }
        deviceEntity.getRoomItemStates().clear();
        deviceEntity.getRoomIds().clear();
        for (String lastString = roomBindData; ; ) {
            String rid = lastString.substring(0, 4);
            String roomX = lastString.substring(4, 6);
            String roomY = lastString.substring(6, 8);
            int ridInt = Integer.parseInt(rid, 16);
            int xInt = Integer.parseInt(roomX, 16);
            int yInt = Integer.parseInt(roomY, 16);
            RoomItemState roomItemState = new RoomItemState();
            roomItemState.rid = ridInt;
            roomItemState.roomAxisX = xInt;
            roomItemState.roomAxisY = yInt;
            deviceEntity.getRoomItemStates().add(roomItemState);
            deviceEntity.getRoomIds().add(ridInt);
            lastString = lastString.substring(8);
            if (lastString.length() < 8) {
                break;
            }
        }
    }

    /**
     * Cloud values from 10 upward are offset by 11: 11→0, 12→1, 13→6, 14→9, 15→4, and 10 is
     * clamped to 0. Below 10, 2→6, 3→9, and other values pass through unchanged, so 5 stays 5.
     */
    private int getLocalDryFromCloud(int type) {
        if (type >= 10) {
            switch (type - 11) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 6;
                case 3:
                    return 9;
                default:
                    return Math.max(type - 11, 0);
            }
        } else {
            switch (type) {
                case 2:
                    return 6;
                case 3:
                    return 9;
                default:
                    return type;
            }
        }
    }
}
