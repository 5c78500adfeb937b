/*
 * Deletes a room by walking its devices one at a time through a chain of callbacks, then removing
 * the room's cloud group and its local row. startDelete loads the room's devices. When online, it
 * first fetches the home so compareCloud can find the room's cloud group and each device's cloud
 * record. Each device then gets a reset command and its room index cleared. Online, its properties
 * are uploaded, it is removed from the group and the group remark is rewritten. It is then saved
 * and the next one is popped. Devices that fail collect in failLists and go to the delete
 * listener, and forceDelete later replays them without a reset command, reporting through the
 * UploadListener. currentEntity, groupBean, deviceBeanMap and the inherited retryCount are shared
 * by every step, so a second run on the same instance while one is active would overwrite them.
 */
package com.galnorex.mesh.managers.remove.room;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationDeleteRoomListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.group.GroupResetIndexSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除Room：逐个重置设备的分组索引并更新云端属性，最后解散云端分组并删除本地记录
 */
public class RoomDeleteManager extends RxBusBaseManager {

    private RoomEntity roomEntity;
    /**
     * Queue of devices still to process; sendResetCommandAllEntry takes from its front, so it
     * shrinks to empty as the chain advances.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Devices that failed in the normal pass, each listed at most once; the forced online chain
     * removes a device from it only in updateRoomProperty, after its remark step succeeds or is
     * skipped.
     */
    private List<DeviceEntity> failLists = new ArrayList<>();
    /**
     * Filled by onLocalSuccessProgress, but within this class it is only read by that method's own
     * contains check.
     */
    private List<DeviceEntity> successLists = new ArrayList<>();

    /**
     * Cloud group whose hex localId equals the room's rid; null when none matches, in which case
     * group removal, remark update and dismissal all skip the cloud.
     */
    private GroupBean groupBean;

    private OperationDeleteRoomListener operationDeleteRoomListener;
    private UploadListener uploadListener;
    /**
     * Device currently moving through the chain; every step and both progress callbacks act on it.
     */
    private DeviceEntity currentEntity;
    /**
     * Cloud device record keyed by local did; a device with no entry is not removed from the cloud
     * group.
     */
    private Map<Integer, DeviceBean> deviceBeanMap = new HashMap<>();

    /**
     * Clears the per-run lists but not groupBean or deviceBeanMap; only the online path rebuilds
     * those, and the offline path never reads them.
     */
    public void startDelete(RoomEntity roomEntity,
                            OperationDeleteRoomListener operationDeleteRoomListener) {
        this.operationDeleteRoomListener = operationDeleteRoomListener;
        this.roomEntity = roomEntity;
        deviceEntities.clear();
        failLists.clear();
        successLists.clear();

        initNeedRemoveDevices();
    }

    /**
     * Second pass over failLists after startDelete reported failures. Offline, it only clears each
     * failed device's room index, saves them and deletes the room. Online, it runs the forced
     * chain, whose outcome goes to uploadListener instead of the delete listener.
     */
    public void forceDelete(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        if (isOffLine()) {
            forceDeleteOffLine();
        } else {
            deviceEntities.clear();
            // deviceEntities gets its own copy because the forced chain pops from it while
            // separately removing devices from failLists as they succeed.
            deviceEntities.addAll(failLists);
            sendResetCommandAllEntry(true);
        }
    }

    private void initNeedRemoveDevices() {
        addDispose(DeviceRepository.getInstance().getByRid(roomEntity.getRid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entityList -> {
                    deviceEntities.clear();
                    deviceEntities.addAll(entityList);
                    // retryCount is a shared budget. Starting at 3, a step that keeps failing runs
                    // once plus three retries: the values 3, 2 and 1 pass retryCount-- > 0, and 0
                    // does not. Success paths set it back to 3.
                    retryCount = 3;
                    //请求DeviceList
                    if (isOffLine()) {
                        // Offline no cloud data is fetched, so the chain only sends reset
                        // commands, clears indexes and saves.
                        sendResetCommandAllEntry(false);
                    } else {
                        requestDeviceListInit();
                    }
                })
        );
    }

    /**
     * Pops the next device into currentEntity and starts its chain. Every chain ends by calling
     * back here, so this runs once per device plus once when the queue is empty. A forced run
     * skips the reset command, and an empty queue moves on to group dismissal (forced) or the
     * result check (normal).
     */
    private void sendResetCommandAllEntry(boolean isForce) {
        if (deviceEntities.size() > 0) {
            currentEntity = deviceEntities.remove(0);
            if (isForce) {
                resetLocalDataBase(true);
            } else {
                GroupResetIndexSendCommandManager manager = new GroupResetIndexSendCommandManager();
                manager.startReset(roomEntity, currentEntity, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 发送重置命令成功");
                        resetLocalDataBase(false);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        Log.e(TAG, "onFail: 发送重置命令失败:" + errorMsg);
                        // A failed reset command marks the device failed and leaves it unsaved;
                        // the chain goes straight to the next device.
                        onLocalFailProgress();
                        sendResetCommandAllEntry(false);
                    }
                });
            }
        } else {
            if (isForce) {
                retryCount = 3;
                requestDeleteGroupBean(true);
            } else {
                onLocalResult();
            }
        }
    }

    /**
     * The room's group index is cleared from the entity before any save. Offline, the save is the
     * only remaining step; online, the upload, group removal and remark update come first.
     */
    private void resetLocalDataBase(boolean isForce) {
        LUtils.processDelLocalGroupRoomIndex(roomEntity.getRid(), currentEntity);
        if (isOffLine()) {
            updateLocalDateBaseAndNextCall(isForce);
        } else {
            //上传设备属性
            requestUploadDeviceProperty(isForce);
        }
    }

    //更新本地数据库
    private void updateLocalDateBaseAndNextCall(boolean isForce) {
        addDispose(DeviceRepository.getInstance()
                .createOrUpdate(currentEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> sendResetCommandAllEntry(isForce))
        );
    }

    private void requestUploadDeviceProperty(boolean isForce) {
        PropertyUploadManager manager = new PropertyUploadManager();
        manager.startUpload(currentEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 更新设备属性成功");
                retryCount = 3;
                removeDeviceBeanFromGroupBean(isForce);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Log.e(TAG, "onFail: 更新属性失败" + errorMsg);
                // In a forced run a failed upload stops the whole chain: the rest of the queue is
                // not processed and only uploadListener is told.
                if (isForce) {
                    if (uploadListener != null) {
                        uploadListener.onFail(errorCode, errorMsg);
                    }
                } else {
                    // In a normal run the device is marked failed and skipped without being saved,
                    // and the chain continues.
                    onLocalFailProgress();
                    sendResetCommandAllEntry(false);
                }
            }
        });
    }

    private void removeDeviceBeanFromGroupBean(boolean isForce) {
        // Relies on deviceBeanMap and groupBean set by compareCloud during startDelete.
        // forceDelete does not refresh them. Without a cloud group the cloud removal is skipped.
        DeviceBean deviceBean = deviceBeanMap.get(currentEntity.getDid());
        if (deviceBean != null && groupBean != null) {
            ITuyaGroup mGroup = TuyaHomeSdk.newGroupInstance(groupBean.getId());
            mGroup.removeDevice(deviceBean.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 从GroupBean里面删除DeviceBean失败, error = " + error);
                    // This retry draws on the same retryCount that was reset to 3 when the upload
                    // succeeded.
                    if (retryCount-- > 0) {
                        removeDeviceBeanFromGroupBean(isForce);
                    } else {
                        if (isForce) {
                            if (uploadListener != null) {
                                uploadListener.onFail(code, error);
                            }
                        } else {
                            // Once retries run out, the device is marked failed but is still saved
                            // with its cleared index, and the chain continues.
                            onLocalFailProgress();
                            updateLocalDateBaseAndNextCall(false);
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "从GroupBean里面删除DeviceBean成功");
                    //删除该设备并修改Remark
                    retryCount = 3;
                    updateRoomProperty(isForce);
                }
            });
        } else {
            updateRoomProperty(isForce);
        }
    }

    /**
     * Rewrites the cloud group's remark from the devices still queued (currentEntity was already
     * popped), then saves currentEntity and continues. Only this method removes a device from
     * failLists, and only in a forced run.
     */
    private void updateRoomProperty(boolean isForce) {
        if (groupBean == null) {
            // No cloud group matches this room, so there is no remark to update.
            if (!isForce) {
                onLocalSuccessProgress();
            } else {
                failLists.remove(currentEntity);
            }
            updateLocalDateBaseAndNextCall(isForce);
            return;
        }
        String remark = NortazoBeanTuyaBuilderWithoutClearData.builderRoom(deviceEntities, roomEntity);
        // LinkedHashMap keeps the four request fields in insertion order.
        HashMap<String, Object> builderProperty = new LinkedHashMap<>();
        builderProperty.put("bizType", "1");
        builderProperty.put("devId", String.valueOf(groupBean.getId()));
        builderProperty.put("code", "remark");
        builderProperty.put("value", remark);
        TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, builderProperty, String.class, new ITuyaDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: 修改Room属性成功");
                if (!isForce) {
                    onLocalSuccessProgress();
                } else {
                    failLists.remove(currentEntity);
                }
                updateLocalDateBaseAndNextCall(isForce);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError:  修改属性失败 errorMessage = " + errorMessage);
                // Shares retryCount with the earlier steps; it was reset to 3 when the device left
                // the group, or after the upload if the device had no cloud record.
                if (retryCount-- > 0) {
                    updateRoomProperty(isForce);
                } else {
                    if (isForce) {
                        if (uploadListener != null) {
                            uploadListener.onFail(errorCode, errorMessage);
                        }
                    } else {
                        onLocalFailProgress();
                        updateLocalDateBaseAndNextCall(false);
                    }
                }
            }
        });
    }

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 开始请求GroupBean");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: 请求HomeBean成功");
                compareCloud(bean);
                // compareCloud fills failLists and reports onFail itself on a parse failure (when
                // the room has devices), so the device chain starts only while failLists is still
                // empty.
                if (failLists.isEmpty()) {
                    sendResetCommandAllEntry(false);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 请求GroupBean失败" + errorMessage);
                // Retries use the budget set in initNeedRemoveDevices; when it is spent,
                // onLocalFail reports failLists, which is still empty because no device has been
                // processed.
                if (retryCount-- > 0) {
                    requestDeviceListInit();
                } else {
                    onLocalFail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Cloud localId and nodeId are hex strings, for example "1a" matches rid or did 26. A non-hex
     * nodeId is skipped; a non-hex localId throws, which is caught below and marks every device
     * as failed.
     */
    private void compareCloud(HomeBean bean) {
        // Both are cleared first, so a room with no cloud group leaves groupBean null rather than
        // holding a previous run's value.
        deviceBeanMap.clear();
        this.groupBean = null;
        try {
            //根据映射关系找到GroupBean
            List<GroupBean> groupList = bean.getGroupList();
            for (GroupBean groupBean1 : groupList) {
                // The first matching group wins. If none matches, groupBean stays null.
                if (Integer.valueOf(groupBean1.getLocalId(), 16) == roomEntity.getRid()) {
                    this.groupBean = groupBean1;
                    Log.e(TAG, "compareCloud: 找到了对应的GroupBean = " + groupBean1.getName());
                    break;
                }
            }
            //根据DeviceList
            for (DeviceEntity localDevice : deviceEntities) {
                // Every cloud device is checked against each local one; if several cloud devices
                // match the same did, the last one put wins.
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    try {
                        if (localDevice.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16)) {
                            deviceBeanMap.put(localDevice.getDid(), deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            // Marking every device failed keeps requestDeviceListInit from starting the chain and
            // hands the whole list to the listener.
            failLists.addAll(deviceEntities);
            onLocalFail("", e.getMessage());
        }
    }

    /**
     * Offline force: clears each failed device's index, saves them in one batch, then deletes the
     * room and reports success to uploadListener. failLists itself is not emptied here.
     */
    private void forceDeleteOffLine() {
        for (DeviceEntity item : failLists) {
            LUtils.processDelLocalGroupRoomIndex(roomEntity.getRid(), item);
        }
        addDispose(DeviceRepository.getInstance()
                .createOrUpdateList(failLists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> deleteLocalDataBaseAndFinish(true))
        );
    }

    /**
     * The contains check keeps a device listed in failLists at most once however often this runs
     * for it.
     */
    private void onLocalFailProgress() {
        if (!failLists.contains(currentEntity)) {
            failLists.add(currentEntity);
        }
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onFailProgress(currentEntity);
        }
    }

    private void onLocalSuccessProgress() {
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onSuccessProgress(currentEntity);
        }
    }

    /**
     * Runs once the normal queue is empty. Any failure stops before the room is removed and passes
     * failLists to the listener. On success, offline deletes only the local room row, while online
     * first dismisses the cloud group.
     */
    private void onLocalResult() {
        if (isOffLine()) {
            if (failLists.size() > 0) {
                if (operationDeleteRoomListener != null) {
                    operationDeleteRoomListener.onFail(failLists, "", "");
                }
            } else {
                addDispose(RoomRepository.getInstance().delete(roomEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(c -> onLocalSuccess()));
            }
        } else {
            if (failLists.size() > 0) {
                if (operationDeleteRoomListener != null) {
                    operationDeleteRoomListener.onFail(failLists, "", "");
                }
            } else {
                retryCount = 3;
                requestDeleteGroupBean(false);
            }
        }
    }

    private void requestDeleteGroupBean(boolean isForce) {
        if (groupBean == null) {
            // No cloud group matches this room, so only the local row is left to delete.
            deleteLocalDataBaseAndFinish(isForce);
            return;
        }
        ITuyaGroup mGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupBean.getId());
        if (mGroup != null) {
            // If mGroup is null, only a log line is written and neither listener is called.
            mGroup.dismissGroup(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 解散云端分组失败， error = " + error);
                    // When retries run out, the local room row is kept; a forced run tells
                    // uploadListener and a normal run calls onLocalFail.
                    if (retryCount-- > 0) {
                        requestDeleteGroupBean(isForce);
                    } else {
                        if (isForce) {
                            if (uploadListener != null) {
                                uploadListener.onFail(code, error);
                            }
                        } else {
                            onLocalFail(code, error);
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除云端GroupBean成功");
                    deleteLocalDataBaseAndFinish(isForce);
                }
            });
        } else {
            Log.e(TAG, "requestDeleteGroupBean: mGroup居然为空，没道理呀");
        }
    }

    /**
     * Deletes the room row, then reports success to the listener that belongs to the run:
     * uploadListener for forced runs, the delete listener otherwise.
     */
    private void deleteLocalDataBaseAndFinish(boolean isForce) {
        Log.e(TAG, "deleteLocalDataBaseAndFinish: isForce = " + isForce);
        addDispose(RoomRepository.getInstance().delete(roomEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (isForce) {
                        if (uploadListener != null) {
                            uploadListener.onSuccess();
                        }
                    } else {
                        onLocalSuccess();
                    }
                })
        );
    }

    private void onLocalSuccess() {
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onSuccess();
        }
    }

    /**
     * Sends failLists with the code and message to the delete listener, then passes the failure on
     * to the base class's onFail.
     */
    private void onLocalFail(String code, String msg) {
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onFail(failLists, code, msg);
        }
        super.onFail(code, msg);
    }
}
