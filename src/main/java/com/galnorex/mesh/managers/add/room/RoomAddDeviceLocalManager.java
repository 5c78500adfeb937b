/*
 * Adds a batch of devices to a room's mesh group and reports the devices that failed. Online, it
 * first loads the home detail and, if no cloud group matches the room, creates one and reloads;
 * offline it goes straight to the mesh step. Devices are then sent the group command one at a
 * time, each driven by a timer that ends either on a matching mesh response or on time-up. Devices
 * that answered are saved locally and, online, added to the cloud group and get their properties
 * uploaded. Devices that fail a cloud step are undone over the mesh, locally and in the cloud
 * before the final callback, with isResetMode and the shared lists steering every timer tick,
 * event and upload callback.
 */
package com.galnorex.mesh.managers.add.room;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.RoomUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.room.RoomRemoveDeviceBeanManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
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

//房间增加多个设备
public class RoomAddDeviceLocalManager extends RxBusBaseManager {
    /**
     * Devices still waiting for the mesh step; addLocalDevices takes them from the front, so the
     * list is empty once that step is over.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Devices handed to the listener's onFail; any entry here turns the final success into a
     * failure report.
     */
    private List<DeviceEntity> failList = new ArrayList<>();
    /**
     * Devices that acknowledged the group command over the mesh, drained one at a time by
     * processAllAddEntry or by the no-argument processDeviceProperty.
     */
    private List<DeviceEntity> successLists = new ArrayList<>();
    /**
     * Devices that took the mesh command but failed a later cloud step; they are undone over the
     * mesh, in the local database and in the cloud, and are removed from this list one at a time
     * during the cloud reset.
     */
    private List<DeviceEntity> needResetList = new ArrayList<>();
    /**
     * Working copy for the mesh reset pass, so needResetList itself stays intact for the later
     * local and cloud reset.
     */
    private List<DeviceEntity> tempResetList = new ArrayList<>();
    /**
     * Device that the running timer and incoming mesh responses refer to.
     */
    private DeviceEntity currentEntity;
    private OperationAddGroupListener listener;
    private RoomEntity roomEntity;
    /**
     * False while devices are being added and true once the reset pass starts; it picks the branch
     * in onTimerRun, onTimeUp, onEvent and saveSingleProperty.
     */
    private boolean isResetMode = false;
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();
    /**
     * Cloud group whose localId matches the room; null means the group has to be created in the
     * cloud first.
     */
    private GroupBean groupBean;

    /**
     * The bus is registered before any mesh command goes out so that responses reach onEvent, and
     * the timer settings are fixed before any timer starts.
     */
    public void startAdd(RoomEntity roomEntity, List<DeviceEntity> deviceEntities, OperationAddGroupListener listener) {
        this.listener = listener;
        this.roomEntity = roomEntity;
        this.deviceEntities.addAll(deviceEntities);
        registerBus();
        setTimerPeriod(2000);
        setTimerCount(5);
        isResetMode = false;
        if (GlobalBean.offLineMode) {
            addLocalDevices();
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * Home detail from the last successful request, reused by the cloud group and property
     * uploads.
     */
    private HomeBean mHomeBean;

    private void requestDeviceListInit() {
        System.out.println(TAG + "init开始请求HomeList ");
        // On error every pending device counts as failed and the run ends before any mesh command
        // is sent.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                System.out.println(TAG + "init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                failList.addAll(deviceEntities);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    private void compareCloud(HomeBean bean) {
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> deviceBeans = new ArrayList<>();
            List<GroupBean> groupBeanList = bean.getGroupList();
            for (GroupBean groupBean : groupBeanList) {
                // localId is read as hex, e.g. "1A" gives 26 and matches a room with rid 26; a
                // localId that is not hex throws and ends the run through the outer catch.
                int groupLocalId = Integer.valueOf(groupBean.getLocalId(), 16);
                if (groupLocalId == roomEntity.getRid()) {
                    this.groupBean = groupBean;
                    break;
                }
            }
            for (DeviceEntity entity : deviceEntities) {
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    try {
                        // nodeId is also hex, e.g. "0A" matches a device with did 10; an
                        // unparsable nodeId only skips that cloud device.
                        int meshAddress = Integer.valueOf(deviceBean.getNodeId(), 16);
                        if (entity.getDid() == meshAddress) {
                            deviceBeans.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            needAddDeviceBean.addAll(deviceBeans);
            addDeviceBean();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalFail("", e.getMessage());
        }
    }

    private void addDeviceBean() {
        if (groupBean != null) {
            Log.e(TAG, "addDeviceBean: 云端有了，直接添加");
            addLocalDevices();
        } else {
            //云端没有
            Log.e(TAG, "addDeviceBean: 云端没有，先添加");
            createCloudGroup();
        }
    }

    private void createCloudGroup() {
        new RoomUploadManager(null).startUpload(roomEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 创建云端Group成功");
                // The room is saved locally and the home detail requested again, so compareCloud
                // reruns against the refreshed group list.
                addDispose(RoomRepository.getInstance().createOrUpdate(roomEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(entity -> {
                            requestDeviceListInit();
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 创建云端Group失败 = " + msg);
                failList.addAll(deviceEntities);
                onLocalFail(code, msg);
            }
        });
    }

    //--------------------------------------------------------本地--------------------------------------------------------

    private void addLocalDevices() {
        if (deviceEntities.size() > 0) {
            // The timer started here, together with onEvent, decides when the next device is
            // taken.
            currentEntity = deviceEntities.remove(0);
            startTimer(10);
        } else {
            // With all devices done, acknowledged ones go through the follow-up steps; with none
            // acknowledged, any failure ends in onLocalFail, otherwise in onLocalSuccess.
            if (successLists.size() > 0) {
                processAllAddEntry();
            } else if (failList.size() > 0) {
                onLocalFail("", "");
            } else {
                onLocalSuccess();
            }
        }
    }

    private void processAllAddEntry() {
        if (successLists.size() > 0) {
            DeviceEntity deviceEntity = successLists.remove(0);
            // The entity returned here carries the room's index and is the one that gets saved or
            // uploaded.
            deviceEntity = LUtils.processAddLocalRoomIndex(roomEntity.getRid(), deviceEntity);
            if (isOffLine()) {
                processLocal(deviceEntity);
            } else {
                addSingleDeviceToGroupBean(deviceEntity);
            }
        } else {
            // Once every acknowledged device is handled, the reset pass runs over a copy of
            // needResetList; an empty list goes straight to the local and cloud reset.
            tempResetList.clear();
            tempResetList.addAll(needResetList);
            processResetLocal();
        }
    }

    private void addSingleDeviceToGroupBean(DeviceEntity deviceEntity) {
        List<DeviceEntity> list = new ArrayList<>();
        list.add(deviceEntity);
        // Adds this one device to the cloud group using the home detail loaded earlier; success
        // continues with the property upload.
        new RoomAddDeviceBeanManager(null).startAdd(mHomeBean, roomEntity, list, new UploadListener() {
            @Override
            public void onSuccess() {
                processDeviceProperty(deviceEntity);
            }

            @Override
            public void onFail(String code, String msg) {
                //replay
                if (retryCount-- > 0) {
                    addSingleDeviceToGroupBean(deviceEntity);
                } else {
                    needResetList.add(deviceEntity);
                    failList.add(deviceEntity);
                    processAllAddEntry();
                }
            }
        });
    }

    private void processLocal(DeviceEntity deviceEntity) {
        // Saves the entity on an io thread, then takes the next acknowledged device.
        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(entity -> processAllAddEntry()));
    }

    private void processDeviceProperty(DeviceEntity deviceEntity) {
        new PropertyUploadManager().startUpload(mHomeBean, deviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                processLocal(deviceEntity);
            }

            @Override
            public void onFail(String code, String msg) {
                // A failed property upload marks the device for reset and failure, and the loop
                // moves on.
                needResetList.add(deviceEntity);
                failList.add(deviceEntity);
                processAllAddEntry();
            }
        });
    }


    //--------------------------------------------------------管理器部分-----------------------------------------------------


    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 isResetMode = " + isResetMode + " count = " + count);
        // Each tick resends the command for currentEntity: reset mode frees the room's index and
        // sends 0 as the last argument, while add mode assigns the index and sends the room's rid.
        if (isResetMode) {
            currentEntity = LUtils.processDelLocalGroupRoomIndex(roomEntity.getRid(), currentEntity);
            int currentModelIndex = LUtils.processGetLocalGroupIndex(roomEntity.getRid(), currentEntity);
            int reqId = GroupModel.setModelGroupIdReal(currentEntity.getDid(), 255, currentModelIndex, 0, 0);
            Log.e(TAG, "onTimerRun: 正在重置设备 index = " + currentModelIndex + " / reqId = " + reqId);
        } else {
            currentEntity = LUtils.processAddLocalRoomIndex(roomEntity.getRid(), currentEntity);
            int currentModelIndex = LUtils.processGetLocalGroupIndex(roomEntity.getRid(), currentEntity);
            int reqId = GroupModel.setModelGroupIdReal(currentEntity.getDid(), 255, currentModelIndex, 0, roomEntity.getRid());
            Log.e(TAG, "onTimerRun: 正在配置设备 index = " + currentModelIndex + " / reqId = " + reqId);
        }
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // In reset mode a device that never answered is simply skipped; in add mode it counts as
        // failed and its did goes into reqMap so a late response is ignored.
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
            int deviceId = event.data.getInt("DeviceIdSrc");
            int requestId = event.data.getInt("INTERNALREQUESTID", -1);
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " / requestId = " + requestId);
            // Only the first response from currentEntity counts, e.g. after did 10 is added to
            // reqMap a second reply from did 10 is dropped, as are replies from earlier devices.
            if (currentEntity != null && deviceId == currentEntity.getDid() && !reqMap.contains(deviceId)) {
                reqMap.add(deviceId);
                if (isResetMode) {
                    // The timer is cancelled before moving on so this device's time-up handling
                    // does not also advance the chain.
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


    /**
     * Variant without arguments: drains successLists through saveSingleProperty, then starts the
     * reset pass the same way processAllAddEntry does.
     */
    private void processDeviceProperty() {
        if (successLists.size() > 0) {
            DeviceEntity deviceEntity = successLists.remove(0);
            saveSingleProperty(deviceEntity);
        } else {
            tempResetList.clear();
            tempResetList.addAll(needResetList);
            processResetLocal();
        }
    }

    private void processResetLocal() {
        // Reset mode stays on from here to the end, which is why later upload callbacks go to
        // resetCloudAllEntry.
        isResetMode = true;
        if (tempResetList.size() > 0) {
            currentEntity = tempResetList.remove(0);
            startTimer(20);
        } else {
            // After the mesh reset, every device in needResetList has the room's index freed in
            // the database on a plain background thread, and the cloud reset then starts from that
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DeviceEntity entity : needResetList) {
                        DeviceEntity entity1 = LUtils.processDelLocalGroupRoomIndex(roomEntity.getRid(), entity);
                        DeviceRepository.getInstance().updateGroupIndex(entity1);
                    }
                    resetCloudAllEntry();
                }
            }).start();
        }
    }


    //----------------------------------------------复位部分---------------------------------------------------------------------

    private void resetCloudAllEntry() {
        isResetMode = true;
        // Both outcomes of the cloud removal lead to saveSingleProperty, which in reset mode calls
        // back here, so the loop ends only once needResetList is empty.
        if (needResetList.size() > 0) {
            Log.e(TAG, "resetCloudAllEntry: 开始重置");
            resetDeviceFromCloud(needResetList.remove(0));
        } else {
            Log.e(TAG, "resetCloudAllEntry: 全部重置完了");
            onLocalSuccess();
        }
    }


    private void resetDeviceFromCloud(DeviceEntity deviceEntity) {
        List<DeviceEntity> list = new ArrayList<>();
        list.add(deviceEntity);
        new RoomRemoveDeviceBeanManager(null).startRemove(mHomeBean, roomEntity, list, new UploadListener() {
            @Override
            public void onSuccess() {
                saveSingleProperty(deviceEntity);
                Log.e(TAG, "onSuccess: 重置从Group移除成功");
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 重置从Group移除失败 msg =" + msg);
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
                if (isResetMode) {
                    resetCloudAllEntry();
                } else {
                    processDeviceProperty();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理云端设备失败 msg = " + msg);
                // In reset mode a failed upload is ignored and the next device is taken; in add
                // mode it is retried while retryCount allows, then the device is marked for reset
                // and failure.
                if (isResetMode) {
                    resetCloudAllEntry();
                } else {
                    if (retryCount-- > 0) {
                        saveSingleProperty(deviceEntity);
                    } else {
                        needResetList.add(deviceEntity);
                        failList.add(deviceEntity);
                        processDeviceProperty();
                    }
                }
            }
        });
    }


    //------------------------------------回调------------------------------------------------------------------

    private void onLocalSuccess() {
        if (listener != null) {
            // Success needs an empty failList and an empty needResetList; with no listener nothing
            // is reported, not even to the base class.
            if (failList.size() > 0 || needResetList.size() > 0) {
                onLocalFail("", "");
            } else {
                listener.onSuccess();
                super.onSuccess();
            }
        }
    }

    private void onLocalFail(String code, String msg) {
        if (listener != null) {
            listener.onFail(failList, code, msg);
        }
        // The base class is notified even when no listener is set.
        super.onFail(code, msg);
    }

}
