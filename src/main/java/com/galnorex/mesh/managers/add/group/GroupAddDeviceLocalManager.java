/*
 * Assigns devices to a group over the mesh, then mirrors the result to the cloud and the local
 * database, rolling back the devices that fail. When online, it first fetches the home and creates
 * the cloud group if it is missing; when offline, it goes straight to the mesh step. Each device
 * gets a timed mesh command that ends on a matching bus reply or on timeout, sorting it into
 * successLists or failList. Successes are written to the cloud group, properties and database;
 * devices in needResetList get a mesh reset, a database update and removal from the cloud group
 * before the listener hears the outcome.
 */
package com.galnorex.mesh.managers.add.group;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.GroupUploadManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.group.GroupRemoveDeviceBeanManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupAddDeviceLocalManager extends RxBusBaseManager {

    private OperationAddGroupListener listener;
    /**
     * Devices still waiting for their mesh command; addLocalDevices takes them from the front.
     */
    private List<DeviceEntity> deviceEntities;
    /**
     * Every device that did not make it, handed to the listener on failure.
     */
    private List<DeviceEntity> failList;
    /**
     * Devices whose mesh reply arrived, waiting for their cloud and database steps.
     */
    private List<DeviceEntity> successLists;
    /**
     * Devices to roll back: the reset phase drains a copy of this list over the mesh, then drains
     * the list itself against the cloud.
     */
    private List<DeviceEntity> needResetList;
    /**
     * Copy walked by the mesh reset, so needResetList stays intact for the database and cloud
     * rollback.
     */
    private List<DeviceEntity> tempResetList;
    /*当前一条数据*/
    private DeviceEntity currentEntity;
    private GroupEntity groupEntity;
    /*当前重置组别*/
    private boolean isResetMode;

    /*云端所需的数据对比封装*/
    private List<DeviceBean> needAddDeviceBean;

    /*云端保存*/
    private HomeBean mHomeBean;
    /**
     * Cloud group whose hex local id equals the group's gid, set by compareCloud; null means the
     * cloud group has to be created first.
     */
    private GroupBean groupBean;

    public GroupAddDeviceLocalManager() {
        deviceEntities = new ArrayList<>();
        failList = new ArrayList<>();
        successLists = new ArrayList<>();
        needResetList = new ArrayList<>();
        tempResetList = new ArrayList<>();
        needAddDeviceBean = new ArrayList<>();
    }

    /**
     * The given devices are appended to the pending list. The bus is registered and the timer
     * settings are passed to the base class before any startTimer call, so the first device's
     * reply and timing are handled.
     */
    public void startAdd(GroupEntity groupEntity, List<DeviceEntity> entityList, OperationAddGroupListener listener) {
        this.listener = listener;
        this.groupEntity = groupEntity;
        this.deviceEntities.addAll(entityList);
        registerBus();
        setTimerPeriod(5 * 1000);
        setTimerCount(3);
        isResetMode = false;
        if (isOffLine())
            addLocalDevices();
        else
            requestDeviceListInit();
    }

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // The fetched home is kept because the later per-device cloud add, property upload
                // and removal all reuse it without another fetch.
                mHomeBean = bean;
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                // No mesh command has gone out yet, so every pending device is reported as failed.
                failList.addAll(deviceEntities);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    private void compareCloud(HomeBean homeBean) {
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> tempAddList = new ArrayList<>();
            //-------------------------------------- group ---------------------------------------//
            for (GroupBean group : homeBean.getGroupList()) {
                // A local id that won't parse as hex lands in the outer catch and fails every
                // device.
                int gId = Integer.valueOf(group.getLocalId(), 16);
                if (gId == groupEntity.getGid()) {
                    groupBean = group;
                    break;
                }
            }
            //------------------------------------- device ----------------------------------//
            for (DeviceEntity deviceEntity : deviceEntities) {
                for (DeviceBean cloudBean : homeBean.getDeviceList()) {
                    try {
                        int cloudId = Integer.valueOf(cloudBean.getNodeId(), 16);
                        if (deviceEntity.getDid() == cloudId)
                            tempAddList.add(cloudBean);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + cloudBean.getNodeId());
                    }
                }
            }
            // The list is filled only after both loops finish, so an error partway leaves it
            // empty; a cloud device whose node id won't parse is only skipped.
            needAddDeviceBean.addAll(tempAddList);
            addDeviceBean();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalFail("", e.getMessage());
        }
    }

    private void addDeviceBean() {
        if (groupBean != null) {//有云端数据了
            Log.e(TAG, "addDeviceBean: 云端有了，直接添加");
            addLocalDevices();
        } else {
            Log.e(TAG, "addDeviceBean: 云端没有，先添加");
            createCloudGroup();
        }
    }

    private void createCloudGroup() {
        new GroupUploadManager(null).startUpload(groupEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 创建云端Group成功");
                // After the cloud group is created, it is saved locally and the home is fetched
                // again, so compareCloud runs once more against the updated home.
                addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(entity -> requestDeviceListInit()));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Log.e(TAG, "onFail: 创建云端Group失败 = " + errorMsg);
                failList.addAll(deviceEntities);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    private void addLocalDevices() {
        // One device per pass: the type-10 timer drives onTimerRun until onEvent cancels it or
        // onTimeUp fires, and either of those calls back here for the next device.
        if (deviceEntities.size() > 0) {
            currentEntity = deviceEntities.remove(0);
            startTimer(10);
        } else if (successLists.size() > 0) {
            processAllAddEntry();
        } else if (failList.size() > 0) {
            onLocalFail("", "");
        } else {
            onLocalSuccess();
        }
    }

    private void processAllAddEntry() {
        if (successLists.size() > 0) {
            // Draining from the front, with each finished device calling back here, keeps one
            // cloud or database write in flight at a time.
            DeviceEntity tempEntity = successLists.remove(0);
            DeviceEntity newEntity = LUtils.processAddLocalGroupIndex(groupEntity.getGid(), tempEntity);
            if (isOffLine())//断网情况下直接写数据库
                processLocal(newEntity);
            else //联网情况下先写云端
                addSingleDeviceToGroupBean(newEntity);
        } else {
            // With every success handled, the reset phase starts on a copy of needResetList.
            tempResetList.clear();
            tempResetList.addAll(needResetList);
            processResetLocal();
        }
    }

    private void addSingleDeviceToGroupBean(DeviceEntity deviceEntity) {
        List<DeviceEntity> tempList = new ArrayList<>();
        tempList.add(deviceEntity);
        // Runs the cloud add for this single device with the saved home, so no new fetch is made.
        new GroupAddDeviceBeanManager(null).startAdd(mHomeBean, groupEntity, tempList, new UploadListener() {
            @Override
            public void onSuccess() {
                processDeviceProperty(deviceEntity);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // retryCount is one field for the whole run, tested before it is decremented: if
                // it holds 2, the device gets two more tries, and retries spent here are gone for
                // later devices and for saveSingleProperty.
                if (retryCount-- > 0)
                    addSingleDeviceToGroupBean(deviceEntity);
                else {
                    // A device that can't be added in the cloud is both rolled back and reported
                    // as failed.
                    needResetList.add(deviceEntity);
                    failList.add(deviceEntity);
                    processAllAddEntry();
                }
            }
        });
    }

    private void processLocal(DeviceEntity entity) {
        // There is no observeOn, so the next processAllAddEntry runs on the io scheduler thread
        // that did the write.
        addDispose(DeviceRepository.getInstance().createOrUpdate(entity)
                .subscribeOn(Schedulers.io())
                .subscribe(entity1 -> processAllAddEntry()));
    }

    private void processDeviceProperty(DeviceEntity deviceEntity) {
        // The property upload starts only after the cloud group add succeeds, and the database
        // write only after the upload succeeds.
        new PropertyUploadManager().startUpload(mHomeBean, deviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                processLocal(deviceEntity);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // A failed property upload is not retried; the device joins both the reset and
                // failure lists.
                needResetList.add(deviceEntity);
                failList.add(deviceEntity);
                processAllAddEntry();
            }
        });
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode = " + isResetMode + " count = " + count);
        if (isResetMode) {
            // Reset removes this group from the entity's local index and sends 0 where the add
            // branch sends the group's gid.
            currentEntity = LUtils.processDelLocalGroupRoomIndex(groupEntity.getGid(), currentEntity);
            int index = LUtils.processGetLocalGroupIndex(groupEntity.getGid(), currentEntity);
            GroupModel.setModelGroupIdReal(currentEntity.getDid(), 255, index, 0, 0);
            Log.e(TAG, "onTimerRun: 正在重置设备 index = " + index + " / reqId = ");
        } else {
            // Each tick re-sends the group command for currentEntity, so a device can get several
            // attempts before onTimeUp.
            currentEntity = LUtils.processAddLocalGroupIndex(groupEntity.getGid(), currentEntity);
            int index = LUtils.processGetLocalGroupIndex(groupEntity.getGid(), currentEntity);
            GroupModel.setModelGroupIdReal(currentEntity.getDid(), 255, index, 0, groupEntity.getGid());
            Log.e(TAG, "onTimerRun: 正在配置设备 index = " + index + " / reqId = ");
        }
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // In reset mode a timeout just moves to the next device; in add mode the device counts as
        // failed and its did goes into reqMap, so a late reply is ignored.
        if (isResetMode) {
            processResetLocal();
        } else {
            failList.add(currentEntity);
            reqMap.add(currentEntity.getDid());
            addLocalDevices();
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID) {
            int deviceIdSrc = event.data.getInt("DeviceIdSrc");
            int requestId = event.data.getInt("INTERNALREQUESTID", -1);
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceIdSrc + " / requestId = " + requestId);
            // Only a reply from the device now being configured counts, and only once, because
            // reqMap holds dids already answered or timed out. The timer is then cancelled and the
            // flow moves on, with the device counted as a success.
            if (currentEntity != null && deviceIdSrc == currentEntity.getDid() && !reqMap.contains(deviceIdSrc)) {
                reqMap.add(deviceIdSrc);
                if (isResetMode) {
                    cancelTimerInterval();
                    processResetLocal();
                } else {
                    successLists.add(currentEntity);
                    cancelTimerInterval();
                    addLocalDevices();
                }
            }
        }
    }

    //--------------------------------------- 写云端DP点 ----------------------------------------//
    private void processDeviceProperty() {
        if (successLists.size() > 0)
            saveSingleProperty(successLists.remove(0));
        else {
            tempResetList.clear();
            tempResetList.addAll(needResetList);
            processResetLocal();
        }
    }

    //----------------------------------------- 重置设备 ------------------------------------//
    private void processResetLocal() {
        // The flag switches onTimerRun, onTimeUp, onEvent and saveSingleProperty to their reset
        // branches for the rest of the run.
        isResetMode = true;
        // tempResetList is filled from needResetList before the first call. When it is empty, only
        // the database and cloud rollback below runs.
        if (tempResetList.size() > 0) {
            currentEntity = tempResetList.remove(0);
            startTimer(20);
        } else {
            // The database rollback runs on a new thread, and resetCloudAllEntry and its callbacks
            // start from that thread; each entity has this group removed from its local index
            // before updateGroupIndex.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DeviceEntity resetEntity : needResetList) {
                        DeviceEntity newEntity = LUtils.processDelLocalGroupRoomIndex(groupEntity.getGid(), resetEntity);
                        DeviceRepository.getInstance().updateGroupIndex(newEntity);
                    }
                    resetCloudAllEntry();
                }
            }).start();
        }
    }

    private void resetCloudAllEntry() {
        isResetMode = true;
        // Drains needResetList itself, so by the time onLocalSuccess runs that list is empty and
        // any failure has to come from failList.
        if (needResetList.size() > 0) {
            Log.e(TAG, "resetCloudAllEntry: 开始重置");
            resetDeviceFromCloud(needResetList.remove(0));
        } else {
            Log.e(TAG, "resetCloudAllEntry: 全部重置完了");
            onLocalSuccess();
        }
    }

    private void resetDeviceFromCloud(DeviceEntity deviceEntity) {
        List<DeviceEntity> tempList = new ArrayList<>();
        tempList.add(deviceEntity);
        // Both outcomes of the cloud removal go on to upload the device, so one failed removal
        // does not stop the rest.
        new GroupRemoveDeviceBeanManager(null).startRemove(mHomeBean, groupEntity, tempList, new UploadListener() {
            @Override
            public void onSuccess() {
                saveSingleProperty(deviceEntity);
                Log.e(TAG, "onSuccess: 重置从Group移除成功");
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Log.e(TAG, "onFail: 重置从Group移除失败 msg =" + errorMsg);
                saveSingleProperty(deviceEntity);
            }
        });
    }

    private void saveSingleProperty(DeviceEntity deviceEntity) {
        GlobalBean.getInstance().setOverWriteUpgrade(false);
        new DeviceUploadManager(null).startUpload(deviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理云端设备成功");
                // In reset mode, success and failure both continue with the next device, so each
                // rollback upload is tried once.
                if (isResetMode)
                    resetCloudAllEntry();
                else
                    processDeviceProperty();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Log.e(TAG, "onFail: 处理云端设备失败 msg = " + errorMsg);
                if (isResetMode)
                    resetCloudAllEntry();
                else {
                    if (retryCount-- > 0)
                        saveSingleProperty(deviceEntity);
                    else {
                        needResetList.add(deviceEntity);
                        failList.add(deviceEntity);
                        processDeviceProperty();
                    }
                }
            }
        });
    }

    private void onLocalSuccess() {
        // With no listener, nothing is reported, not even to the base class.
        if (listener != null) {
            // Any failed device turns the run into a failure even on this path, e.g. with 3
            // devices and 1 timeout, if the other two pass their cloud steps, onFail gets a list
            // holding that one device.
            if (failList.size() > 0 || needResetList.size() > 0)
                onLocalFail("", "");
            else {
                listener.onSuccess();
                GroupAddDeviceLocalManager.super.onSuccess();
            }
        }
    }

    private void onLocalFail(String code, String msg) {
        // failList goes to the listener first; unlike onLocalSuccess, the base class is told even
        // when there is no listener.
        if (listener != null)
            listener.onFail(failList, code, msg);
        GroupAddDeviceLocalManager.super.onFail(code, msg);
    }
}
