/*
 * Copies the app's stored mesh data (devices, groups, rooms, scenes) into the cloud home held by
 * NortazoManager, and reads device "remark" properties back into the local database. The upload
 * starts at getLocalEntities and runs as one chain of callbacks: a step removes the head of a
 * queue list and registers that item, and the SDK callback calls the step again, so only one
 * request is in flight at a time. When a queue empties, the home or scene list is fetched again
 * and the next stage starts, in the order devices, groups, rooms, scenes, timers, schedules. The
 * download starts at syncTYData and walks a copy of the home's device list the same way, one
 * property read at a time. Both directions share this singleton's queue fields and
 * NortazoManager's static homeBean, sigMeshBean and lookup maps, so a second run started before
 * the first ends would take items from the same queues.
 */
package com.galnorex.mesh.utils.project;

import android.content.Context;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.base.NortazoSigMeshPcc;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose queues and local id counters live for the life of the process. The counters keep
 * advancing across runs instead of being reset.
 */
public class TuyaUtils {
    private static Context context;
    public static final TuyaUtils mInstance = new TuyaUtils();
    private List<NortazoDataBean.NortazoMesh> meshs = new ArrayList<>();
    private List<NortazoDataBean.NortazoGroup> groups = new ArrayList<>();
    private List<NortazoDataBean.NortazoRoom> rooms = new ArrayList<>();
    private List<NortazoDataBean.NortazoDevice> devices = new ArrayList<>();
    private List<NortazoDataBean.NortazoDevice> reNameDevices = new ArrayList<>();
    private List<NortazoDataBean.NortazoScene> scenes = new ArrayList<>();
    private List<NortazoDataBean.NortazoTimer> timers = new ArrayList<>();
    public List<NortazoDataBean.NortazoFloor> floors = new ArrayList<>();
    /**
     * Queue for the download: syncTYData fills it with a copy of the home's devices, and each
     * property callback removes the next head.
     */
    private List<DeviceBean> deviceBeans = new ArrayList<>();
    private List<GroupBean> groupBeans = new ArrayList<>();
    private Map<String, String> deviceDataMap = new LinkedHashMap<>();
    private Map<String, String> groupDataMap = new LinkedHashMap<>();

    private String nortazoFloorDevId = "";
    private String devKey = "";

    /**
     * Upload queues, one per stage. Each stage removes index 0 until its list is empty, so a
     * finished run leaves them drained until getLocalEntities reloads them.
     */
    List<DeviceEntity> deviceEntities = new ArrayList<>();
    List<GroupEntity> groupEntities = new ArrayList<>();
    List<RoomEntity> roomEntities = new ArrayList<>();
    List<SceneEntity> sceneEntities = new ArrayList<>();
    List<TimerEntity> timerEntities = new ArrayList<>();
    List<ScheduleEntity> scheduleEntities = new ArrayList<>();


    /**
     * Lookup lists read while registering groups, rooms and scenes, to find which local devices
     * and groups belong to the item.
     */
    List<DeviceEntity> deviceAllEntities = new ArrayList<>();
    List<GroupEntity> groupAllEntities = new ArrayList<>();
    List<RoomEntity> roomAllEntities = new ArrayList<>();
    List<SceneEntity> sceneAllEntities = new ArrayList<>();


    /**
     * Cloud devices still to be added to the group or room just created. It is rebuilt at the
     * start of every group and room registration and consumed by addDeviceToGroup.
     */
    List<DeviceBean> deviceBeansAddToGroup = new ArrayList<>();
    /**
     * Cloud scenes of the home, used only for the name check in registerSceneEntities. It starts
     * empty, so if every scene query fails, no local scene is seen as existing.
     */
    List<SceneBean> sceneBeans = new ArrayList<>();
    /**
     * Next group localId to hand out: 0xC001 = 49153. getGroupLocalID raises it past the highest
     * id seen in the home.
     */
    int localID = Integer.valueOf("C001", 16);
    /**
     * Next room localId: 0xDF80 = 57216. Rooms are created as mesh groups in this higher range,
     * and getRoomLocalID keeps this counter at or above localID.
     */
    int localRoomID = Integer.valueOf("DF80", 16);


    /**
     * The context is kept in a static field and replaced on every call. All later NortazoManager
     * calls use the context from the most recent caller.
     */
    public static TuyaUtils getInstance(Context mContext) {
        context = mContext;
        return mInstance;
    }

    /*获取 MyData内的 全部 数据*/

    public void getLocalEntities() {
        deviceEntities = DeviceRepository.getInstance().getAllSynchronized();
        groupEntities = GroupRepository.getInstance().getAllSynchronized();
        roomEntities = RoomRepository.getInstance().getAllByCurrentUidMesh();
        sceneEntities = SceneRepository.getInstance().getAllsynchronized();
        timerEntities = TimerRepository.getInstance().getAllBySynchronized();
        scheduleEntities = ScheduleRepository.getInstance().getAllSynchronized();


        // temp cache
        deviceAllEntities = deviceEntities;
        groupAllEntities = groupEntities;
        roomAllEntities = roomEntities;
        sceneAllEntities = sceneEntities;

        // 把 Device 逐条上传到 tuya
        uploadDeviceEntities();
    }


    /**
     * Device stage step. A null head is skipped by calling this method again at once. A real entry
     * goes to registerDeviceEntities, whose callbacks call back here. Once the queue is empty, the
     * home is reloaded so that the group and room checks see the devices that were just bound.
     */
    private void uploadDeviceEntities() {
        if (deviceEntities != null && deviceEntities.size() > 0) {
            DeviceEntity deviceEntity = deviceEntities.remove(0);
            if (deviceEntity != null) {
                registerDeviceEntities(deviceEntity);
            } else {
                uploadDeviceEntities();
            }
        } else {
            // The reload replaces NortazoManager.homeBean and adds each device and group to the
            // static lookup maps. On error the next stage still starts, working with the previous
            // homeBean.
            NortazoManager.getInstance(context).queryHomeListByHomeID(NortazoManager.homeID, new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    NortazoManager.homeBean = bean;
                    for (DeviceBean bean1 : bean.getDeviceList()) {
                        // A device with this product id is stored as the gateway and its online
                        // flag is copied. It is left out of the MAC map but still goes into the id
                        // and node id maps below.
                        if (bean1.getProductId().equals("3sqq8siv")) {
                            if (bean1 != null) {
                                NortazoManager.gatewayBean = bean1;
                                NortazoManager.isHaveGateway = true;
                                NortazoManager.isOnline = bean1.getIsOnline();
                            }
                        } else {
                            // The MAC key is normalised before LUtils.getMacFormCloud maps it:
                            // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
                            String mMac = bean1.getMac().toUpperCase().replace(":", "");
                            NortazoManager.allDevice.put(LUtils.getMacFormCloud(mMac), bean1);
                        }

                        NortazoManager.allDeviceByID.put(bean1.getDevId(), bean1);
                        NortazoManager.allDeviceByNodeID.put(bean1.getNodeId().toUpperCase(), bean1);
                    }
                    //解析Group

                    for (GroupBean bean1 : bean.getGroupList()) {
                        // Groups without a localId are left out of both group maps.
                        if (bean1 != null && bean1.getLocalId() != null) {
                            NortazoManager.allGroups.put(bean1.getLocalId(), bean1);
                            NortazoManager.allGroupById.put(bean1.getId(), bean1);
                        }

                    }

                    uploadGroupEntities();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                    uploadGroupEntities();

                }
            });
        }
    }


    /**
     * Group stage step, with the same pattern as the device stage. When the group queue is empty,
     * this step takes the first room itself and registers it, so the room stage begins without a
     * home reload. The reload happens here only when there are no rooms; it then leads to
     * uploadRoomEntities, which finds the room queue empty and moves on.
     */
    private void uploadGroupEntities() {
        if (groupEntities != null && groupEntities.size() > 0) {
            GroupEntity groupEntity = groupEntities.remove(0);
            if (groupEntity != null) {
                registerGroupEntities(groupEntity);
            } else {
                uploadGroupEntities();
            }
        } else {

            if (roomEntities != null && roomEntities.size() > 0) {
                RoomEntity roomEntity = roomEntities.remove(0);
                if (roomEntity != null) {
                    registerRoomEntities(roomEntity);
                } else {
                    uploadRoomEntities();
                }
            } else {
                // Same home reload and map filling as after the device stage, leading into
                // uploadRoomEntities on success or error.
                NortazoManager.getInstance(context).queryHomeListByHomeID(NortazoManager.homeID, new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        NortazoManager.homeBean = bean;
                        for (DeviceBean bean1 : bean.getDeviceList()) {
                            if (bean1.getProductId().equals("3sqq8siv")) {
                                if (bean1 != null) {
                                    NortazoManager.gatewayBean = bean1;
                                    NortazoManager.isHaveGateway = true;
                                    NortazoManager.isOnline = bean1.getIsOnline();
                                }
                            } else {
                                String mMac = bean1.getMac().toUpperCase().replace(":", "");
                                NortazoManager.allDevice.put(LUtils.getMacFormCloud(mMac), bean1);
                            }

                            NortazoManager.allDeviceByID.put(bean1.getDevId(), bean1);
                            NortazoManager.allDeviceByNodeID.put(bean1.getNodeId().toUpperCase(), bean1);
                        }
                        //解析Group

                        for (GroupBean bean1 : bean.getGroupList()) {
                            if (bean1 != null && bean1.getLocalId() != null) {
                                NortazoManager.allGroups.put(bean1.getLocalId(), bean1);
                                NortazoManager.allGroupById.put(bean1.getId(), bean1);
                            }

                        }
                        uploadRoomEntities();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        uploadRoomEntities();

                    }
                });
            }
        }
    }

    /**
     * Room stage step. When the rooms run out, it reloads the home once more and then fetches the
     * scene list before the scenes are registered.
     */
    private void uploadRoomEntities() {
        if (roomEntities != null && roomEntities.size() > 0) {
            RoomEntity roomEntity = roomEntities.remove(0);
            if (roomEntity != null) {
                registerRoomEntities(roomEntity);
            } else {
                uploadRoomEntities();
            }
        } else {
            NortazoManager.getInstance(context).queryHomeListByHomeID(NortazoManager.homeID, new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    NortazoManager.homeBean = bean;
                    for (DeviceBean bean1 : bean.getDeviceList()) {
                        if (bean1.getProductId().equals("3sqq8siv")) {
                            if (bean1 != null) {
                                NortazoManager.gatewayBean = bean1;
                                NortazoManager.isHaveGateway = true;
                                NortazoManager.isOnline = bean1.getIsOnline();
                            }
                        } else {
                            String mMac = bean1.getMac().toUpperCase().replace(":", "");
                            NortazoManager.allDevice.put(LUtils.getMacFormCloud(mMac), bean1);
                        }

                        NortazoManager.allDeviceByID.put(bean1.getDevId(), bean1);
                        NortazoManager.allDeviceByNodeID.put(bean1.getNodeId().toUpperCase(), bean1);
                    }
                    //解析Group

                    for (GroupBean bean1 : bean.getGroupList()) {
                        if (bean1 != null && bean1.getLocalId() != null) {
                            NortazoManager.allGroups.put(bean1.getLocalId(), bean1);
                            NortazoManager.allGroupById.put(bean1.getId(), bean1);
                        }

                    }
                    querySceneBeansAndUpload();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    querySceneBeansAndUpload();

                }
            });
        }
    }

    /**
     * Refreshes sceneBeans before the scene queue starts, so that names already in the cloud are
     * skipped. On error the old list is kept and the scene stage starts anyway.
     */
    private void querySceneBeansAndUpload() {
        NortazoManager.getInstance(context).querySceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                sceneBeans = result;
                uploadSceneEntities();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                uploadSceneEntities();
            }
        });
    }

    /**
     * Scene stage step; the callbacks of registerSceneEntities return here. Scenes created during
     * this stage are not added to sceneBeans, so two local scenes with the same name are both sent
     * to createScene.
     */
    private void uploadSceneEntities() {
        if (sceneEntities != null && sceneEntities.size() > 0) {
            SceneEntity sceneEntity = sceneEntities.remove(0);
            if (sceneEntity != null) {
                registerSceneEntities(sceneEntity);
            } else {
                uploadSceneEntities();
            }
        } else {
            NortazoManager.getInstance(context).querySceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                @Override
                public void onSuccess(List<SceneBean> result) {
                    // sceneBeans is refreshed before the scene queue starts and again here, after
                    // it is empty. The name check in registerSceneEntities compares against the
                    // list read before the queue started.
                    sceneBeans = result;
                    uploadTimerEntities();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {

                    uploadTimerEntities();
                }
            });
        }
    }


    /**
     * Timer stage step. A null head is skipped by recursion. Once the queue is empty, the scene
     * list is refreshed again and the schedule stage starts, on error as well.
     */
    private void uploadTimerEntities() {
        if (timerEntities != null && timerEntities.size() > 0) {
            TimerEntity timerEntity = timerEntities.remove(0);
            if (timerEntity == null) {
                uploadTimerEntities();
            }
        } else {
            NortazoManager.getInstance(context).querySceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                @Override
                public void onSuccess(List<SceneBean> result) {
                    sceneBeans = result;
                    uploadScheduleEntities();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    uploadScheduleEntities();

                }
            });
        }
    }

    /**
     * Final stage of the upload chain; null entries are skipped by recursion.
     */
    private void uploadScheduleEntities() {
        if (scheduleEntities != null && scheduleEntities.size() > 0) {
            ScheduleEntity scheduleEntity = scheduleEntities.remove(0);
            if (scheduleEntity == null) {
                uploadScheduleEntities();
            }
        }
    }


    /**
     * Binds a local device unless a home device already has the same node id. Requires
     * NortazoManager.homeBean and sigMeshBean to be set. Every failure path moves on to the next
     * device, so one bad entry does not stop the chain.
     */
    private void registerDeviceEntities(DeviceEntity entity) {
        boolean isExist = false;
        for (DeviceBean deviceBean : NortazoManager.homeBean.getDeviceList()) {
            // The home device's node id is upper-cased before it is compared with the id that
            // LUtils derives from the local did, so lowercase cloud ids still match.
            if (deviceBean.getNodeId().toUpperCase().equals(LUtils.getNodeIdWithDeviceId(entity.getDid()))) {
                isExist = true;
                break;
            }
        }

        // A missing mesh id or an existing node id skips binding and moves straight to the next
        // device.
        if (NortazoManager.sigMeshBean.getMeshId() != null && !isExist) {

            String mDevMac = entity.getMac() != null ? entity.getMac().toUpperCase() : null;
            if (mDevMac != null && mDevMac.contains(":")) {
                mDevMac = mDevMac.replace(":", "");
            }
            // Hyphens are dropped from the stored UUID, so "0a1b-2c3d" becomes "0a1b2c3d".
            String mDevUUID = entity.getUuidMsg().replace("-", "");


            Map options = new LinkedHashMap();
            options.put("isFK", false);

            Map<String, Object> params = new LinkedHashMap<>();
            params.put("meshId", NortazoManager.sigMeshBean.getMeshId());
            // The device key is the current place's passphrase, so App's current place must belong
            // to this mesh before the upload starts.
            params.put("devKey", (App.get().getCurrentPlace()).getPassphrase());
            params.put("uuid", mDevUUID);
            // The node id is the hardware id as lowercase hex padded to four digits: 10 becomes
            // "000a" and 4660 becomes "1234". Ids above 0xFFFF give more than four digits.
            params.put("nodeId", String.format("%04x", entity.getHardwareId()));
            params.put("productKey", "awpf6wip");
            params.put("ver", "0.1");
            params.put("mac", mDevUUID);
            params.put("options", options);

            // New Device
            NortazoManager.getInstance(context).bindDeviceToHome(params, new DeviceCallBack() {
                @Override
                public void didBindGateway(NortazoCode errorCode, Map<String, String> map) {
                    if (map != null && map.get("devId") != null) {
                        String mDevId = map.get("devId");
                        reDeviceName(mDevId, entity);

                    } else {
                        uploadDeviceEntities();
                    }
                }
            });

        } else {
            uploadDeviceEntities();
        }


    }


    /**
     * Renames the newly bound sub device to its local name, through a sig mesh instance for the
     * current mesh id. A failed rename skips the property upload but still continues the device
     * queue.
     */
    private void reDeviceName(String mDevId, DeviceEntity deviceEntity) {
        ITuyaBlueMeshDevice mTmepDevice = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId());
        if (mTmepDevice != null) {
            mTmepDevice.renameMeshSubDev(mDevId, deviceEntity.getName(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    uploadDeviceEntities();
                }

                @Override
                public void onSuccess() {
                    uploadDeviceProperty(mDevId, deviceEntity);

                }
            });

        } else {
            uploadDeviceEntities();
        }

    }


    /**
     * Stores the local record, serialised by NortazoBeanTuyaBuilder.builderDevice, in the device's
     * "remark" property; getDeviceProperty parses this text back during sync. A null serialisation
     * skips the save, and both save outcomes continue with the next device.
     */
    private void uploadDeviceProperty(String mDevId, DeviceEntity deviceEntity) {
        String values = NortazoBeanTuyaBuilder.builderDevice(deviceEntity);
        if (values != null) {

            Map<String, Object> map2 = new LinkedHashMap<>();
            map2.put("bizType", 0);
            map2.put("devId", mDevId);
            map2.put("code", "remark");
            map2.put("value", values);

            NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(map2, new DeviceCallBack() {
                @Override
                public void onSuccess() {
                    uploadDeviceEntities();
                }

                @Override
                public void onError(String error) {
                    uploadDeviceEntities();
                }
            });
        } else {
            uploadDeviceEntities();
        }

    }


    /**
     * A group counts as existing when some home group's localId, read as hex, equals gid, e.g.
     * "c001" → 49153. Home groups without a localId are not compared.
     */
    private void registerGroupEntities(GroupEntity groupEntity) {
        boolean isExist = false;
        for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
            if (groupBean.getLocalId() != null && Integer.valueOf(groupBean.getLocalId(), 16).intValue() == groupEntity.getGid()) {
                isExist = true;
                break;
            }
        }
        // The member queue is rebuilt for every group before the existence check is used, so a
        // skipped group leaves it empty.
        deviceBeansAddToGroup = new ArrayList<>();
        if (NortazoManager.sigMeshBean.getMeshId() != null && !isExist) {

            if (deviceAllEntities != null && deviceAllEntities.size() > 0) {
                List<DeviceEntity> deviceEntities = new ArrayList<>();
                for (DeviceEntity deviceEntity : deviceAllEntities) {
                    // Members are the local devices whose groupIds list holds this group's gid.
                    // getGroupIds must return a list for every entry, since contains is called on
                    // it directly.
                    if (deviceEntity.getGroupIds().contains(groupEntity.getGid())) {
                        deviceEntities.add(deviceEntity);
                    }

                }

                if (deviceEntities.size() > 0) {
                    for (DeviceEntity entity : deviceEntities) {
                        // Only local devices with a MAC are matched, each to the first home device
                        // with the same node id. Devices not yet in the cloud home are left out of
                        // the group.
                        if (entity != null && entity.getMac() != null) {
                            for (DeviceBean deviceBean : NortazoManager.homeBean.getDeviceList()) {
                                if (deviceBean.getNodeId().toUpperCase().equals(LUtils.getNodeIdWithDeviceId(entity.getDid()))) {
                                    deviceBeansAddToGroup.add(deviceBean);
                                    break;
                                }
                            }
                        }
                    }
                }
            }


            // The local id is taken before the call, so a failed addGroup still uses up that id.
            String mGroupLocalID = getGroupLocalID();
            String mGroupId = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1");
            NortazoManager.getInstance(context).addGroup(NortazoManager.sigMeshBean.getMeshId(), groupEntity.getName(), mGroupId, mGroupLocalID, new IAddGroupCallback() {
                @Override
                public void onSuccess(long groupId) {
                    // Members are added one at a time. Passing true makes addDeviceToGroup return
                    // to the group queue when it is done.
                    if (deviceBeansAddToGroup != null && deviceBeansAddToGroup.size() > 0) {
                        addDeviceToGroup(groupId, deviceBeansAddToGroup.remove(0), true);
                    } else {
                        uploadGroupEntities();
                    }
                }

                @Override
                public void onError(String errorCode, String error) {
                    uploadGroupEntities();
                }
            });

        } else {
            uploadGroupEntities();
        }


    }


    /**
     * Rooms are created as mesh groups in the same way as groups. Existence is checked against the
     * room's rid, members are the local devices whose groupIds holds the rid, and the local id
     * comes from the room range.
     */
    private void registerRoomEntities(RoomEntity roomEntity) {
        boolean isExist = false;
        for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
            if (groupBean.getLocalId() != null && Integer.valueOf(groupBean.getLocalId(), 16).intValue() == roomEntity.getRid()) {
                isExist = true;
                break;
            }
        }
        deviceBeansAddToGroup = new ArrayList<>();
        if (NortazoManager.sigMeshBean.getMeshId() != null && !isExist) {

            if (deviceAllEntities != null && deviceAllEntities.size() > 0) {
                List<DeviceEntity> deviceEntities = new ArrayList<>();
                for (DeviceEntity deviceEntity : deviceAllEntities) {
                    if (deviceEntity.getGroupIds().contains(roomEntity.getRid())) {
                        deviceEntities.add(deviceEntity);
                    }
                }

                if (deviceEntities.size() > 0) {
                    for (DeviceEntity entity : deviceEntities) {
                        if (entity != null && entity.getMac() != null) {
                            for (DeviceBean deviceBean : NortazoManager.homeBean.getDeviceList()) {
                                if (deviceBean.getNodeId().toUpperCase().equals(LUtils.getNodeIdWithDeviceId(entity.getDid()))) {
                                    deviceBeansAddToGroup.add(deviceBean);
                                    break;
                                }
                            }
                        }
                    }
                }
            }


            String mGroupLocalID = getRoomLocalID();
            String mGroupId = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1");
            NortazoManager.getInstance(context).addGroup(NortazoManager.sigMeshBean.getMeshId(), roomEntity.getName(), mGroupId, mGroupLocalID, new IAddGroupCallback() {
                @Override
                public void onSuccess(long groupId) {

                    if (deviceBeansAddToGroup != null && deviceBeansAddToGroup.size() > 0) {
                        // Passing false sends the member chain back to the room queue when it
                        // ends.
                        addDeviceToGroup(groupId, deviceBeansAddToGroup.remove(0), false);
                    } else {
                        uploadRoomEntities();
                    }
                }

                @Override
                public void onError(String errorCode, String error) {
                    uploadRoomEntities();
                }
            });

        } else {
            uploadRoomEntities();
        }


    }


    /**
     * Adds queued members to the cloud group one per call. Success and failure are handled alike:
     * the next member is taken from deviceBeansAddToGroup, or, when that list is empty, the group
     * or room queue chosen by isGroup is resumed. The queue is a shared field, so only one group's
     * members can be in flight at a time.
     */
    private void addDeviceToGroup(long groupId, DeviceBean deviceBean, boolean isGroup) {
        NortazoManager.getInstance(context).addDeviceToTYGroup(groupId, deviceBean.devId, new IResultCallback() {
            @Override
            public void onSuccess() {
                if (deviceBeansAddToGroup != null && deviceBeansAddToGroup.size() > 0) {
                    addDeviceToGroup(groupId, deviceBeansAddToGroup.remove(0), isGroup);
                } else {
                    if (isGroup) {
                        uploadGroupEntities();
                    } else {
                        uploadRoomEntities();
                    }


                }

            }

            @Override
            public void onError(String errorCode, String error) {
                if (deviceBeansAddToGroup != null && deviceBeansAddToGroup.size() > 0) {
                    addDeviceToGroup(groupId, deviceBeansAddToGroup.remove(0), isGroup);
                } else {
                    if (isGroup) {
                        uploadGroupEntities();
                    } else {
                        uploadRoomEntities();
                    }
                }
            }
        });
    }


    /**
     * A scene counts as existing when a cloud scene has exactly the same name, compared
     * case-sensitively. Devices whose sceneId list holds the sid are collected, and groups are
     * collected only when no device matched.
     */
    private void registerSceneEntities(SceneEntity sceneEntity) {
        boolean isExist = false;
        for (SceneBean sceneBean : sceneBeans) {
            if (sceneBean.getName().equals(sceneEntity.getName())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {


            List<DeviceEntity> deviceEntities = new ArrayList<>();
            List<GroupEntity> groupEntities = new ArrayList<>();
            ArrayList<SceneTask> sceneTasks = new ArrayList<>();

            for (DeviceEntity deviceEntity : deviceAllEntities) {
                if (deviceEntity.getSceneId().contains(sceneEntity.getSid())) {
                    deviceEntities.add(deviceEntity);
                }

            }

            if (deviceEntities.size() == 0) {
                for (GroupEntity groupEntity : groupAllEntities) {
                    if (groupEntity.getSceneId().contains(sceneEntity.getSid())) {
                        groupEntities.add(groupEntity);
                    }

                }
            }


            ArrayList<SceneCondition> sceneConditions = new ArrayList<>();


            // Either result moves on to the next scene, so a failed create is not retried.
            NortazoManager.getInstance(context).createScene(NortazoManager.homeID,
                    sceneEntity.getName(),
                    "",
                    sceneConditions,
                    sceneTasks,
                    1,
                    new ITuyaResultCallback<SceneBean>() {
                        @Override
                        public void onSuccess(SceneBean sceneBean) {
                            uploadSceneEntities();
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            uploadSceneEntities();
                        }
                    });

        }else {
            uploadSceneEntities();
        }


    }

    //通用接口


    public void saveSigleDeviceProperty(String devId, String values, DeviceCallBack callBack) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("bizType", 0);
        map.put("devId", devId);
        map.put("code", "remark");
        map.put("value", values);

        NortazoManager.getInstance(context).saveProperty(map, callBack);
    }

    /**
     * Same write without reporting the result; both callback methods are empty.
     */
    public void saveSigleDeviceProperty(String devId, String values) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("bizType", 0);
        map.put("devId", devId);
        map.put("code", "remark");
        map.put("value", values);

        NortazoManager.getInstance(context).saveProperty(map, new DeviceCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Group version of the write: bizType 1, with the group's numeric id under the same "devId"
     * key.
     */
    public void saveSigleGroupProperty(long groupID, String values, DeviceCallBack callBack) {

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("bizType", 1);
        map.put("devId", groupID);
        map.put("code", "remark");
        map.put("value", values);

        NortazoManager.getInstance(context).saveProperty(map, callBack);
    }


    /**
     * Group write with the result ignored.
     */
    public void saveSigleGroupProperty(long groupID, String values) {

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("bizType", 1);
        map.put("devId", groupID);
        map.put("code", "remark");
        map.put("value", values);

        NortazoManager.getInstance(context).saveProperty(map, new DeviceCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private String getGroupLocalID() {

        if (NortazoManager.homeBean != null && NortazoManager.homeBean.getGroupList() != null && NortazoManager.homeBean.getGroupList().size() > 0) {
            // Start from 49152 (0xC000), keep the highest hex localId above it, then add one. For
            // example, groups "c001" and "c005" give 0xC005 + 1 = 0xC006, returned as "c006",
            // unless an earlier call already handed out a higher id. With no groups in the home,
            // the last stored localID is returned, which starts at 0xC001 ("c001"). localID
            // advances after each call, so two calls without a homeBean refresh return different ids.
            int idex = 49152;
            for (int i = 0; i < NortazoManager.homeBean.getGroupList().size(); i++) {
                if (NortazoManager.homeBean.getGroupList().get(i).getLocalId() != null && Integer.valueOf((NortazoManager.homeBean.getGroupList().get(i).getLocalId()), 16) > idex) {
                    idex = Integer.valueOf((NortazoManager.homeBean.getGroupList().get(i).getLocalId()), 16);
                }
            }
            //多取一个
            if (idex >= localID) {
                localID = idex + 1;
            }
        }

        // toHexString gives lowercase hex without padding, so 49153 becomes "c001". The existence
        // checks parse localIds with radix 16, which accepts either case.
        return Integer.toHexString(localID++);


    }

    private String getRoomLocalID() {
        if (NortazoManager.homeBean != null && NortazoManager.homeBean.getGroupList() != null && NortazoManager.homeBean.getGroupList().size() > 0) {
            // The scan is the same as in getGroupLocalID but starts at 0xDF80 = 57216. For
            // example, groups "c003" and "df82" give 0xDF82 + 1 = 0xDF83, returned as "df83".
            // Every home group counts in the scan, whether it was created as a group or as a room.
            int idex = 57216;
            for (int i = 0; i < NortazoManager.homeBean.getGroupList().size(); i++) {
                if (NortazoManager.homeBean.getGroupList().get(i).getLocalId() != null && Integer.valueOf((NortazoManager.homeBean.getGroupList().get(i).getLocalId()), 16) > idex) {
                    idex = Integer.valueOf((NortazoManager.homeBean.getGroupList().get(i).getLocalId()), 16);
                }
            }
            //多取一个
            if (idex >= localRoomID) {
                localRoomID = idex + 1;
            }
        }

        // Groups handed out above 0xDF80 in this run are not in homeBean yet, so rooms go past them.
        localRoomID = Math.max(localRoomID, localID);
        // With no groups in the home, the scan is skipped and the stored counter is used as it is,
        // for example "df80" on the first call while localID is still lower.
        return Integer.toHexString(localRoomID++);

    }

    //数据同步
    public void syncTYData() {
        // Walks a copy of homeBean's device list by removing from the copy, so the shared list is
        // left as it is. Each property callback requests the next device.
        if (NortazoManager.homeBean != null && NortazoManager.homeBean.getDeviceList() != null && NortazoManager.homeBean.getDeviceList().size() > 0) {
            deviceBeans = new ArrayList<>(NortazoManager.homeBean.getDeviceList());
            DeviceBean bean = deviceBeans.remove(0);
            getDeviceProperty(bean);
        }
    }

    /**
     * Reads a device's properties and parses its "remark". Every result, null or not, leads on to
     * the next device.
     */
    public void getDeviceProperty(DeviceBean currentDeviceBean) {

        // The request names the device by devId with bizType 0. The callback receives the
        // properties as a JSON object string.
        Map<String, Object> mParam = new LinkedHashMap<>();
        mParam.put("bizType", 0);
        mParam.put("devId", currentDeviceBean.getDevId());
        NortazoManager.getInstance(context).getProperty(mParam, new DeviceCallBack() {
            @Override
            public void didGetProperty(NortazoCode errorCode, Object result) {

                Map<String, Object> map = new LinkedHashMap<>();

                if (result != null) {
                    // The JSON text is parsed into a map, and only its "remark" entry is used.
                    map = JSON.parseObject((String) result, Map.class);

                    if (map != null && map.size() > 0 && map.get("remark") != null) {

                        // For a device whose MAC equals this fixed string, the remark is read as a
                        // JSON array of mesh records. For every other device it is read as one
                        // device record.
                        if (currentDeviceBean.getMac().equals("888888888888")) {
                            String body = (String) map.get("remark");
                            // Only the text before the first "&&" is parsed, so "[{...}]&&more"
                            // gives "[{...}]".
                            if (body != null && body.contains("&&")) {
                                String[] mString = body.split("&&");
                                if (mString != null && mString.length > 0) {
                                    body = mString[0];
                                    String bodys = mString[1];
                                } else {
                                    body = "";
                                }
                            }
                            List<NortazoDataBean.NortazoMesh> listMesh = JSON.parseArray(body, NortazoDataBean.NortazoMesh.class);
                            // Only the first mesh record is used. SyncMeshBean continues the queue
                            // itself, so this branch advances it only when no record was parsed.
                            if (listMesh != null && listMesh.size() > 0) {
                                SyncMeshBean(listMesh.get(0));
                            } else {
                                if (deviceBeans != null && deviceBeans.size() > 0) {
                                    DeviceBean bean = deviceBeans.remove(0);
                                    getDeviceProperty(bean);
                                }
                            }


                        } else {
                            // Any other device's remark is parsed as a single NortazoDevice.
                            NortazoDataBean.NortazoDevice deviceBeans = JSON.parseObject((String) map.get("remark"), NortazoDataBean.NortazoDevice.class);
                            // SyncDeviceBean advances the queue itself; when parsing gives null,
                            // the queue is advanced here instead.
                            if (deviceBeans != null) {
                                SyncDeviceBean(deviceBeans);

                            } else {
                                // The local variable above has the same name as the field, so the
                                // queue field is reached through TuyaUtils.this.
                                if (TuyaUtils.this.deviceBeans != null && TuyaUtils.this.deviceBeans.size() > 0) {
                                    DeviceBean bean = TuyaUtils.this.deviceBeans.remove(0);
                                    getDeviceProperty(bean);
                                }
                            }

                        }

                    } else {
                        // Devices without a remark, or with an empty property map, are skipped and
                        // the next device is read.
                        if (deviceBeans != null && deviceBeans.size() > 0) {
                            DeviceBean bean = deviceBeans.remove(0);
                            getDeviceProperty(bean);
                        }
                    }


                } else {
                    // A null result is skipped the same way, so a failed read does not stop the
                    // sync.
                    if (deviceBeans != null && deviceBeans.size() > 0) {
                        DeviceBean bean = deviceBeans.remove(0);
                        getDeviceProperty(bean);
                    }
                }

            }
        });


    }


    /**
     * Reads a group's properties with bizType 1 and the group id and parses the JSON. Unlike
     * getDeviceProperty, it starts no chain.
     */
    public void getGroupProperty(GroupBean currentGroupBean) {

        Map<String, Object> mParam = new LinkedHashMap<>();
        mParam.put("bizType", 1);
        mParam.put("devId", currentGroupBean.getId());
        NortazoManager.getInstance(context).getProperty(mParam, new DeviceCallBack() {
            @Override
            public void didGetProperty(NortazoCode errorCode, Object result) {

                Map<String, Object> map = new LinkedHashMap<>();

                if (result != null) {

                    map = JSON.parseObject((String) result, Map.class);

                }
            }
        });
    }

    /**
     * Converts a device record with TuyaSyncUtils. It stores the result only when it has a MAC and
     * the current user's uid is positive, then always reads the next device. App's current user
     * must be set.
     */
    public void SyncDeviceBean(NortazoDataBean.NortazoDevice device) {

        DeviceEntity myDevice = TuyaSyncUtils.Companion.parseDeviceToMyData(device);

        int CurrentUid = App.get().getCurrentUser().getUid();

        if (myDevice != null && myDevice.getMac() != null && CurrentUid > 0) {
            CompositeDisposable mCompositeDisposable = new CompositeDisposable();
            // The save's result is not observed; the next device is requested right after
            // subscribing.
            mCompositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(myDevice).compose(RxGenericHelper.subIoObMain()).subscribe());
        }

        if (deviceBeans != null && deviceBeans.size() > 0) {
            DeviceBean bean = deviceBeans.remove(0);
            getDeviceProperty(bean);
        }

    }

    /**
     * Makes the mesh record the current user and place. With an empty mesh name, a new passphrase
     * is created and no name is set; otherwise the name and passphrase come from the record. The
     * user's email field is filled with the mesh name.
     */
    public void SyncMeshBean(NortazoDataBean.NortazoMesh mNortazoMesh) {

        PlaceEntity mPlaceEntity = new PlaceEntity();
        mPlaceEntity.setUid(mNortazoMesh.uid);
        mPlaceEntity.setIsCurrentNetwork(true);
        mPlaceEntity.setPid(mNortazoMesh.pid);

        if (StringUtils.isEmpty(mNortazoMesh.meshName)) {
            mPlaceEntity.setPassphrase(PlacePassphraseUtils.create());
        } else {
            mPlaceEntity.setName(mNortazoMesh.meshName);
            mPlaceEntity.setPassphrase(mNortazoMesh.passPhrase);
        }

        UserEntity mUserEntity = new UserEntity();
        mUserEntity.setUid(mNortazoMesh.uid);
        mUserEntity.setName(mNortazoMesh.meshName);
        mUserEntity.setEmail(mNortazoMesh.meshName);

        // The current user and place are set before the saves. SyncDeviceBean's uid check for
        // devices read after this one therefore uses this record's uid, while devices read before
        // it were checked against the previous user.
        App.get().setCurrentUser(mUserEntity);
        App.get().setCurrentPlace(mPlaceEntity);

        CompositeDisposable mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(UserRepository.getInstance().createOrUpdate(mUserEntity).compose(RxGenericHelper.subIoObMain()).subscribe());

        // Both saves are subscribed without waiting, and the device queue continues right away.
        mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(PlaceRepository.getInstance().createOrUpdateSyncs(mPlaceEntity).compose(RxGenericHelper.subIoObMain()).subscribe());
        if (deviceBeans != null && deviceBeans.size() > 0) {
            DeviceBean bean = deviceBeans.remove(0);
            getDeviceProperty(bean);
        }

    }

}
