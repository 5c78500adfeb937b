/*
 * Synchronizes local group entities with the cloud mesh home in four stages that run one after
 * another: create the groups not yet in the cloud, rename every group, add each group's bound
 * devices, and upload each group's remark property. init fetches the home detail and builds one
 * GroupProcessBean per entity. Each stage then walks a copy of needProcessBeans held in
 * tempProcessBeans, one bean at a time, and the next step starts from the success callback of the
 * previous request. Any failing request calls onFail and ends the chain. Only the property stage,
 * once it is finished, calls onSuccess.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.bean.GroupProcessBean;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 群推送管理
 */
public class GroupUploadManager extends BaseManager {
    private final String TAG = "GroupUploadManager" + ": ";
    /**
     * Home detail from the latest init. The device and group lists read in the matching loop come
     * from it.
     */
    private HomeBean currentHomeBean;
    private long currentHomeId = -100;
    /**
     * One bean per entity, rebuilt by each init. createNewGroup writes cloud ids into it, and
     * later stages read those ids.
     */
    private List<GroupProcessBean> needProcessBeans = new ArrayList<>();
    /**
     * Work queue that is refilled from needProcessBeans before each stage. Stages pop from its
     * front, so it holds the same bean objects.
     */
    private List<GroupProcessBean> tempProcessBeans = new ArrayList<>();
    private String localId = "C001";

    public GroupUploadManager(Activity activity) {
        super(activity);
    }

    /**
     * 同步当前Mesh 下面的所有组 状态
     */
    public void startUploadCurrentMesh(UploadListener listener) {
        this.listener = listener;
        // Offline mode reports success without reading the repository.
        if (GlobalBean.offLineMode) {
            super.onSuccess();
            return;
        }
        // Reads every stored group on the io scheduler and syncs them all. The subscription is
        // registered through addDispose.
        addDispose(GroupRepository.getInstance().getAll().subscribeOn(Schedulers.io()).subscribe(
                groupEntities -> startUpload(groupEntities, listener)));
    }

    /**
     * 请求上传 Group列表
     *
     * @param groupEntity 需要同步的组
     * @param listener    回调
     */
    public void startUpload(GroupEntity groupEntity, UploadListener listener) {
        this.listener = listener;
        this.groupEntity = groupEntity;
        // Replaces the inherited target list so that it holds only this entity.
        groupEntities.clear();
        groupEntities.add(groupEntity);
        if (GlobalBean.offLineMode) {
            super.onSuccess();
            return;
        }
        init();
    }

    /**
     * 请求上传 Group列表
     *
     * @param groupEntities 需要同步的组列表
     * @param listener      回调
     */
    public void startUpload(List<GroupEntity> groupEntities, UploadListener listener) {
        // Replaces the inherited target list with the given entities and starts init.
        this.listener = listener;
        this.groupEntities.clear();
        this.groupEntities.addAll(groupEntities);
        init();
    }

    private void init() {
        Log.e("processUploadGroups", "init");
        // Cleared before the fetch so that a repeated run does not keep beans from an earlier one.
        needProcessBeans.clear();
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // The matching below runs on a new thread rather than on the home-detail callback.
                new Thread(() -> {
                    currentHomeBean = bean;
                    for (int i = 0; i < groupEntities.size(); i++) {
                        GroupProcessBean groupProcessBean = new GroupProcessBean();
                        needProcessBeans.add(groupProcessBean);
                        groupProcessBean.setHomeId(NortazoManager.homeID);
//获取GroupEntity
                        groupProcessBean.setGroupEntity(groupEntities.get(i));
//获取可用LocalId
                        groupProcessBean.setLocalId(getUsableLocalId(bean, groupEntities.get(i).getGid()));
//统计绑定到此组的设备
                        List<DeviceEntity> allDevice = DeviceRepository.getInstance().getAllSynchronized();
                        for (int j = 0; j < allDevice.size(); j++) {
                            // A device belongs to the group when its groupIds contain the group's
                            // gid.
                            if (allDevice.get(j).getGroupIds().contains(groupEntities.get(i).getGid())) {
                                groupProcessBean.getGroupDeviceEntities().add(allDevice.get(j));
                            }
                        }
//将绑定到此组的设备 变成 待推送的DeviceBean
                        List<DeviceBean> allDeviceBean = currentHomeBean.getDeviceList();
                        for (int j = 0; j < allDeviceBean.size(); j++) {
                            for (DeviceEntity d : groupProcessBean.getGroupDeviceEntities()) {
                                // Cloud devices are matched by uppercased node id against the key
                                // LUtils builds from the local device's did. A device matching
                                // several entities is queued once per match.
                                if (allDeviceBean.get(j).getNodeId().toUpperCase().equals(LUtils.getNodeIdWithDeviceId(d.getDid()))) {
                                    groupProcessBean.getNeedUploadBeans().add(allDeviceBean.get(j));
                                }
                            }
                        }
//判断是已经在云上创建过，需要修改
                        List<GroupBean> allCloudGroups = currentHomeBean.getGroupList();
                        for (int j = 0; j < allCloudGroups.size(); j++) {
                            // A cloud group whose hex local id equals the gid marks this group for
                            // modification and supplies its cloud id. Unmatched groups are created
                            // in the first stage. A group whose local id is missing or not hex is
                            // skipped.
                            try {
                                if (Integer.valueOf(allCloudGroups.get(j).getLocalId(), 16) == groupEntities.get(i).getGid()) {
                                    groupProcessBean.setModify(true);
                                    groupProcessBean.setCloudGroupId(allCloudGroups.get(j).getId());
                                    break;
                                }
                            } catch (NumberFormatException e) {
                                System.out.println(TAG + "跳过无效的group localId = " + allCloudGroups.get(j).getLocalId());
                            }
                        }
                    }
                    System.out.println(TAG + "needProcessBeans 大小 = " + needProcessBeans.size());
                    // With no entities there is nothing to sync, so the run reports success at
                    // once.
                    if (needProcessBeans.size() > 0) {
                        System.out.println(TAG + "大小大于0进入了");
                        tempProcessBeans.clear();
                        tempProcessBeans.addAll(needProcessBeans);
                        processCreteAllGroup();
                    } else {
                        System.out.println(TAG + "大小小于0没进入");
                        GroupUploadManager.this.onSuccess();
                    }
                }).start();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "请求homeDetail 失败 errorMsg = " + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Stage 1 recurses past modified beans. Only unmatched ones reach createNewGroup, whose
     * success callback returns here. When the queue is empty, it is refilled and stage 2 begins.
     */
    private void processCreteAllGroup() {
        if (tempProcessBeans.size() > 0) {
            GroupProcessBean g = tempProcessBeans.remove(0);
            if (!g.isModify()) {
                createNewGroup(g);
            } else {
                processCreteAllGroup();
            }
        } else {
            tempProcessBeans.clear();
            tempProcessBeans.addAll(needProcessBeans);
            renameAllGroup();
        }
    }

    /**
     * Stage 2 renames every bean, including newly created ones, using the cloud id that stage 1
     * stored.
     */
    private void renameAllGroup() {
        if (tempProcessBeans.size() > 0) {
            GroupProcessBean p = tempProcessBeans.remove(0);
            renameGroup(p);
        } else {
            tempProcessBeans.clear();
            tempProcessBeans.addAll(needProcessBeans);
            processAddAllDevices();
        }
    }

    private void renameGroup(GroupProcessBean groupProcessBean) {
        // The rename goes through a SIG mesh group instance keyed by the cloud group id.
        TuyaHomeSdk.newSigMeshGroupInstance(groupProcessBean.getCloudGroupId())
                .renameGroup(groupProcessBean.getGroupEntity().getName(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                System.out.println(TAG + "修改组名称失败 error = " + error);
                onFail(code, error);
            }

            @Override
            public void onSuccess() {
                // Each successful rename moves on to the next bean.
                renameAllGroup();
            }
        });
    }

    /**
     * Stage 3 hands one bean at a time to addDevices2CloudGroup, which comes back here when that
     * bean's device queue is empty.
     */
    private void processAddAllDevices() {
        if (tempProcessBeans.size() > 0) {
            addDevices2CloudGroup(tempProcessBeans.remove(0));
        } else {
            tempProcessBeans.clear();
            tempProcessBeans.addAll(needProcessBeans);
            processUpdateAllGroupProperty();
        }
    }


    /**
     * Stage 4, the last one: an empty queue means every property upload succeeded.
     */
    private void processUpdateAllGroupProperty() {
        if (tempProcessBeans.size() > 0) {
            GroupProcessBean g = tempProcessBeans.remove(0);
            updateProperty(g);
        } else {
            onSuccess();
        }
    }

    /**
     * Builds the same remark request as GroupPropertyUploadManager but on a new thread, with the
     * stored cloud group id. Success continues stage 4, and an error fails the run with no retry.
     */
    public void updateProperty(GroupProcessBean g) {
        new Thread(() -> {
            String property = NortazoBeanTuyaBuilderWithoutClearData.builderGroup(g.getGroupEntity());
            HashMap<String, Object> hashMap = new LinkedHashMap<>();
            hashMap.put("bizType", "1");
            hashMap.put("devId", String.valueOf(g.getCloudGroupId()));
            hashMap.put("code", "remark");
            hashMap.put("value", property);
            TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, hashMap, String.class, new ITuyaDataCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    System.out.println(TAG + " 修改属性成功 result = " + result);
                    processUpdateAllGroupProperty();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    System.out.println(TAG + " 修改属性失败 errorMessage = " + errorMessage);
                    onFail(errorCode, errorMessage);
                }
            });
        }).start();
    }

    private void processGroupLocalId(HomeBean homeBean) {
        int max = Integer.valueOf("C001", 16);
        System.out.println(TAG + "处理LocalId max = " + max);
        List<GroupBean> groupBeanList = homeBean.getGroupList();
        for (int i = 0; i < groupBeanList.size(); i++) {
            int temp = Integer.valueOf(groupBeanList.get(i).getLocalId(), 16);
            System.out.println(TAG + "处理LocalId temp = " + temp);
            if (temp > max) {
                max = temp;
            }
        }
        localId = Integer.toHexString(max);
    }

    /**
     * Formats the gid as uppercase hex padded to four digits, so gid 10 gives "000A" and gid 49153
     * gives "C001". Gids above 0xFFFF yield more than four digits.
     */
    private String getUsableLocalId(HomeBean homeBean, int rooId) {
        String localId = Integer.toHexString(rooId);
        while (localId.length() < 4) {
            // Prepends the int 0, which string concatenation turns into a "0" character.
            localId = 0 + localId;
        }
        return localId.toUpperCase();
    }

    private void createNewGroup(GroupProcessBean groupProcessBean) {
        System.out.println(TAG + " 开始创建新组 getLocalId = " + groupProcessBean.getLocalId());
        ITuyaBlueMeshDevice mDevice = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId());
        if (mDevice != null) {
            // Local id C000 (49152) renames the entity in place to GlobalBean.allOnOffGroupName,
            // so stage 2 also uses that name.
            if (Integer.valueOf(groupProcessBean.getLocalId(), 16) == 49152) {
                groupProcessBean.getGroupEntity().setName(GlobalBean.allOnOffGroupName);
            }
            mDevice.addGroup(groupProcessBean.getGroupEntity().getName(), groupProcessBean.getPcc(), groupProcessBean.getLocalId(), new IAddGroupCallback() {
                @Override
                public void onSuccess(long groupId) {
                    // The new cloud id is stored on the needProcessBeans entry with the same gid,
                    // which later stages read through tempProcessBeans.
                    for (GroupProcessBean bean : needProcessBeans) {
                        if (bean.getGroupEntity().getGid() == groupProcessBean.getGroupEntity().getGid()) {
                            bean.setCloudGroupId(groupId);
                            break;
                        }
                    }
                    System.out.println(TAG + " 创建组成功 groupId = " + groupId + " / name = " + groupProcessBean.getGroupEntity().getName());
                    processCreteAllGroup();
                }

                @Override
                public void onError(String errorCode, String error) {
                    System.out.println(TAG + " 创建组失败 error = " + error + " / localId =" + groupProcessBean.getLocalId());
                    onFail(errorCode, error);
                }
            });
        } else {
            // Without a mesh device instance no group can be created, so the run fails.
            onFail("", "mesh device instance unavailable");
        }
    }

    private void addDevices2CloudGroup(GroupProcessBean groupProcessBean) {
        // Consumes the bean's needUploadBeans list one device per request. Only a new init
        // rebuilds it.
        if (groupProcessBean.getNeedUploadBeans().size() > 0) {
            System.out.println(TAG + " 添加设备到Group = " + groupProcessBean.getGroupEntity().getName());
            DeviceBean device = groupProcessBean.getNeedUploadBeans().remove(0);
            // Each device is added to the cloud group named by the bean's stored cloud id. Success
            // recurses for the next device.
            TuyaHomeSdk.newGroupInstance(groupProcessBean.getCloudGroupId())
                    .addDevice(device.getDevId(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println(TAG + " 添加设备到Group失败 error = " + error);
                    onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    System.out.println(TAG + " 添加单一设备到组成功, Device = " + device.getName());
                    addDevices2CloudGroup(groupProcessBean);
                }
            });
        } else {
            processAddAllDevices();
        }
    }
}
