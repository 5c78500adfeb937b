/*
 * Fetches the cloud property record of each Tuya room group and merges it into the RoomEntity
 * objects and device room placements held by SyncTuyaAllEntryManager. startGet stores the listener
 * and the list, then requests every room at once. Each callback adds the room to successList or
 * failList and calls onLocalCall, which acts once all rooms have reported. Failures are
 * re-requested for up to three attempts in total, then onFail is called, or onSuccess when nothing
 * failed. The remark JSON supplies the floor, password, icon and an encoded list of device
 * positions, which processRoomItem decodes.
 */
package com.galnorex.mesh.managers.sync.tuya.property;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge;
import com.galnorex.mesh.managers.interfaces.RequestGroupRoomPropertyListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RequestRoomPropertyManager extends BaseManager {

    /**
     * Last recorded failure message; earlier ones are overwritten.
     */
    private String errorMsg = "";
    /**
     * Retry rounds started so far for the whole batch; once it reaches 2, the third round is the
     * last.
     */
    private int haveTryCount = 0;

    public RequestRoomPropertyManager(Activity mActivity) {
        super(mActivity);
    }

    private RequestGroupRoomPropertyListener listener;

    /**
     * There is no fallback password here, so rooms without a remark are left unchanged. State is
     * not reset between calls.
     */
    public void startGet(List<GroupBean> data, RequestGroupRoomPropertyListener listener){
        this.listener = listener;
        groupBeans = data;
        onAllEntryCall();
    }

    private List<GroupBean> failList = new ArrayList<>();
    private List<GroupBean> successList = new ArrayList<>();
    private List<GroupBean> groupBeans = new ArrayList<>();

    /**
     * An empty list must report success directly, because no request callback would ever trigger
     * onLocalCall.
     */
    private void onAllEntryCall(){
        if (groupBeans.size() > 0){
            for (GroupBean groupBean : groupBeans) {
                requestRoomProperty(groupBean);
            }
        }
        else {
            onLocalSuccess();
        }
    }

    private void onLocalSuccess(){
        if (listener != null){
            listener.onSuccess();
        }
    }

    private void onLocalCall(){
        // Fires only when every room has reported. failList is emptied before retries, so the sum
        // drops below the size until the retried rooms answer again.
        if (failList.size() + successList.size() == groupBeans.size()){
            if (failList.size() > 0 && haveTryCount + 1 < 3){
                haveTryCount += 1;
                Log.e(TAG, "onLocalCall: 获取Room属性有失败的，现在重试, 失败数 = " + failList.size());
                List<GroupBean> retryList = new ArrayList<>(failList);
                failList.clear();
                for (GroupBean groupBean : retryList) {
                    requestRoomProperty(groupBean);
                }
            }
            else if (failList.size() > 0){
                Log.e(TAG, "onLocalCall: 获取Room属性重试后还是失败, 失败数 = " + failList.size());
                if (listener != null){
                    listener.onFail("", errorMsg, failList);
                }
            }
            else {
                onLocalSuccess();
            }
        }
    }

    /**
     * Device ids whose old room data has already been wiped during this instance's life. The wipe
     * therefore happens once per device, so rooms processed later append instead of erasing
     * earlier ones.
     */
    private HashSet<Integer> haveClearSet = new HashSet<>();

    private void requestRoomProperty(final GroupBean groupBean){
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("bizType", 1);
            data.put("devId", groupBean.getId());
            TuyaHomeSdk.getRequestInstance().requestWithApiName("s.m.dev.property.get", "2.0",
                    data, HashMap.class, new ITuyaDataCallback<HashMap>() {
                @Override
                public void onSuccess(HashMap result) {
                    try {
                        Log.e(TAG, "onSuccess: 处理的room为， name = " + groupBean.getName());
                        // Rooms without a remark, or without a matching local entity, still count
                        // as successes with nothing changed.
                        if (result != null && result.get("remark") != null){
                            Log.e(TAG, "onSuccess: remark字段不为空");
                            NortazoDataBean.NortazoRoom nortazoRoom = JSON.parseObject(Objects.requireNonNull(result.get("remark")).toString(), NortazoDataBean.NortazoRoom.class);
                            // The local id is hexadecimal, so "0B" gives room id 11.
                            int roomId = Integer.valueOf(groupBean.getLocalId(), 16);
                            RoomEntity roomEntity = SyncTuyaAllEntryManager.getInstance().roomMap.get(roomId);
                            if (nortazoRoom != null && roomEntity != null){
                                Log.e(TAG, "onSuccess: nortazoRoom和roomEntity都不为空");
                                // Floor 0 maps to ground, 1 to first, and any other value,
                                // including negatives, to second.
                                if (nortazoRoom.floor == 0){
                                    roomEntity.setFloor("ground");
                                }
                                else if (nortazoRoom.floor == 1){
                                    roomEntity.setFloor("first");
                                }
                                else {
                                    roomEntity.setFloor("second");
                                }
                                roomEntity.setMeshPwd(nortazoRoom.passPhrase);
                                roomEntity.setRid(roomId);
                                roomEntity.setName(groupBean.getName());
                                if (nortazoRoom.iconKey != null && !nortazoRoom.iconKey.isEmpty()){
                                    roomEntity.setIcon(NortazoIosIconBridge.roomIcon2Android(nortazoRoom.iconKey));
                                }
                                else {
                                    // Without an icon key, the numeric type indexes the room type
                                    // name array. An index outside the array throws, and the room
                                    // is retried as a failure.
                                    String[] roomIcons = App.get().getResources().getStringArray(new RoomTypeProvider().providerNamesId());
                                    roomEntity.setIcon(roomIcons[nortazoRoom.type]);
                                }
                                // The cloud icon URL becomes the background unless it is the
                                // default group image. A null URL would throw and count as a
                                // failure.
                                if (!groupBean.getIconUrl().contains("defalut_device_group_icon.png")) roomEntity.setBg(groupBean.getIconUrl());
                                roomEntity.setUid(App.get().getCurrentUser().getUid());

                                //处理RoomItem
                                processRoomItem(roomId, nortazoRoom.entityData);

                                // The room is persisted only under the old-reorder flag; otherwise
                                // changes stay in the shared roomMap entity. Without
                                // compositeDisposable, the subscription goes into a new container
                                // that is not kept.
                                if (SyncTuyaAllEntryManager.getInstance().isReorderUseOldLogic){
                                    if (compositeDisposable != null){
                                        //执行
                                        addDispose(RoomRepository.getInstance().createOrUpdate(roomEntity).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe());
                                    }
                                    else {
                                        new CompositeDisposable(RoomRepository.getInstance().createOrUpdate(roomEntity).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe());
                                    }
                                }
                            }
                        }
                        successList.add(groupBean);
                        onLocalCall();
                    } catch (Exception e) {
                        Log.e(TAG, "获取Room属性失败，解析异常 = " + e.getMessage());
                        errorMsg = e.getMessage();
                        failList.add(groupBean);
                        onLocalCall();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "onError: 请求房间属性失败， msg = " + errorMessage);
                    errorMsg = errorMessage;
                    failList.add(groupBean);
                    onLocalCall();
                }
            }) ;
        } catch (Exception ex) {
            Log.e(TAG, "requestRoomProperty: 异常 = " + ex.getMessage());
            errorMsg = ex.getMessage();
            failList.add(groupBean);
            onLocalCall();
        }
    }

    /**
     * Decodes entityData as back-to-back 20-hex-character records and adds a placement in room rid
     * to each known device. Unknown device ids are skipped, and trailing characters shorter than a
     * record are ignored. Example: "001A3F80000040000000" gives device 26 at X 1.0 and Y 2.0.
     */
    private void processRoomItem(int rid, String entityData){
        // Each entry: 4 hex chars device id, 8 hex chars X float bits, 8 hex chars Y float bits
        if (entityData != null &&  entityData.length() >= 4 + 8 + 8){
            do {
                String mDeviceId = entityData.substring(0, 4);
                String mGroupAxisX = entityData.substring(4, 12);
                String mGroupAxisY = entityData.substring(12, 20);
                int entityId = Integer.valueOf(mDeviceId, 16);
                // BigInteger is used because values such as C0000000 exceed the signed int range
                // that Integer.valueOf accepts. intValue keeps the low 32 bits, which
                // intBitsToFloat reads as an IEEE 754 float.
                float entityX = Float.intBitsToFloat(new BigInteger(mGroupAxisX,16).intValue());
                float entityY = Float.intBitsToFloat(new BigInteger(mGroupAxisY,16).intValue());

                DeviceEntity deviceEntity = SyncTuyaAllEntryManager.getInstance().deviceMap.get(entityId);
                if (deviceEntity != null) {
                    // The first record for a device in this instance clears its previous rooms and
                    // placements.
                    if (!haveClearSet.contains(entityId)){
                        haveClearSet.add(entityId);
                        deviceEntity.getRoomIds().clear();
                        deviceEntity.getRoomItemStates().clear();
                    }

                    // A room id is listed only once, yet every record still adds its own
                    // placement. A device repeated within one room therefore gets several item
                    // states.
                    if (!deviceEntity.getRoomIds().contains(rid)){
                        deviceEntity.getRoomIds().add(rid);
                    }

                    RoomItemState itemState = new RoomItemState();
                    itemState.roomAxisX = entityX;
                    itemState.roomAxisY = entityY;
                    itemState.rid = rid;
                    deviceEntity.getRoomItemStates().add(itemState);
                }

                // Drops the consumed record; the loop condition stops when fewer than 20
                // characters remain.
                entityData = entityData.substring(20);
            }
            while (entityData.length() >= 4 + 8 + 8);
        }
    }
}
