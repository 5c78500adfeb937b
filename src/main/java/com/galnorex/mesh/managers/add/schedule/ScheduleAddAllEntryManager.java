/*
 * Adds a schedule by handing it, with its bundle of target devices, groups and scenes, to one of
 * three sub-managers chosen by the bundle's DeviceType. Progress callbacks from the sub-manager
 * pass through local handlers that record each device once in a success or fail list before
 * forwarding it to the caller's listener. The sub-manager's final lists then replace both local
 * lists, and onLocalResult hands them on and calls unRegisterBus from RxBusBaseManager. Call
 * startAdd once per instance, because the listener and both lists are kept in fields shared by
 * every callback.
 */
package com.galnorex.mesh.managers.add.schedule;

import android.util.Log;

import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.add.schedule.device.ScheduleAddDeviceLogicEntryManager;
import com.galnorex.mesh.managers.add.schedule.group.ScheduleAddGroupLogicEntryManager;
import com.galnorex.mesh.managers.add.schedule.scene.ScheduleAddSceneLogicEntryManager;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :处理Schedule基本逻辑入口类
 * 功能:当前类是逻辑总入口
 */
public class ScheduleAddAllEntryManager extends RxBusBaseManager {
    /**
     * Caller's listener; it may be null, in which case progress is still recorded in the lists but
     * nothing is reported.
     */
    private OperationAddScheduleListener listener;
    private ScheduleEntity scheduleEntity;
    private ScheduleTotalBean scheduleTotalBean;
    //失败的设备集合
    private List<DeviceEntity> mFailList = new ArrayList<>();
    //成功的设备集合
    private List<DeviceEntity> mSuccessLists = new ArrayList<>();
    //当前操作schedule的类型，是device=1,还是group=2,还是scene = 3
    private int currentType;

    /**
     * Intent : 开始操作Add一个Schedule
     *
     * @param scheduleEntity
     * @param scheduleTotalBean
     * @param listener
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, OperationAddScheduleListener listener) {
        // All four fields must be set before init runs, because the process methods read
        // scheduleEntity and scheduleTotalBean from them and their callbacks report through
        // listener.
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        this.currentType = scheduleTotalBean.DeviceType;
        // With no devices, groups or scenes there is nothing to send, so the result is reported at
        // once; on a fresh instance both lists are still empty, so the caller receives two empty
        // lists.
        if (scheduleTotalBean.deviceGroupScene.deviceEntities.size() == 0 && scheduleTotalBean.deviceGroupScene.groupEntities.size() == 0 && scheduleTotalBean.deviceGroupScene.sceneEntities.size() == 0) {
            //当前组合对象实体，长度是0的情况下，就不用往下走了
            onLocalResult();
            return;
        }
        init();
    }

    /**
     * Any currentType other than 1, 2 or 3 starts no sub-manager, so onResult never reaches the
     * listener and unRegisterBus is never called.
     */
    private void init() {
        Log.e(TAG, "init: 当前类型是 = " + currentType);
        if (currentType == 1) {
            processCurrentDeviceTypeSchedule();
        } else if (currentType == 2) {
            processCurrentGroupTypeSchedule();
        } else if (currentType == 3) {
            processCurrentSceneTypeSchedule();
        }
    }

    /**
     * scene类型的处理
     */
    private void processCurrentSceneTypeSchedule() {
        Log.e(TAG, "processCurrentDeviceTypeSchedule: 处理现在是Scene类型的Schedule");
        ScheduleAddSceneLogicEntryManager manager = new ScheduleAddSceneLogicEntryManager();
        manager.startAdd(scheduleEntity, scheduleTotalBean, new OperationAddScheduleListener() {
            @Override
            public void onSuccessProgress(DeviceEntity entity) {
                onLocalSuccessProgress(entity);
            }

            @Override
            public void onFailProgress(DeviceEntity entity) {
                onLocalFailProgress(entity);
            }

            @Override
            public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                // The sub-manager's final lists win: clearing first discards what the progress
                // callbacks collected, so the caller gets exactly successList and failList,
                // including any duplicates they hold.
                mFailList.clear();
                mSuccessLists.clear();
                mSuccessLists.addAll(successList);
                mFailList.addAll(failList);
                onLocalResult();
            }
        });
    }

    /**
     * 组的处理
     */
    private void processCurrentGroupTypeSchedule() {
        Log.e(TAG, "processCurrentDeviceTypeSchedule: 处理现在是Group类型的Schedule");
        ScheduleAddGroupLogicEntryManager manager = new ScheduleAddGroupLogicEntryManager();
        manager.startAdd(scheduleEntity, scheduleTotalBean, new OperationAddScheduleListener() {
            @Override
            public void onSuccessProgress(DeviceEntity entity) {
                onLocalSuccessProgress(entity);
            }

            @Override
            public void onFailProgress(DeviceEntity entity) {
                onLocalFailProgress(entity);
            }

            @Override
            public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                // Same replacement as in the scene path, so the group sub-manager's lists are the
                // ones reported.
                mFailList.clear();
                mSuccessLists.clear();
                mSuccessLists.addAll(successList);
                mFailList.addAll(failList);
                onLocalResult();
            }
        });
    }

    /**
     * 设备的处理
     */
    private void processCurrentDeviceTypeSchedule() {
        Log.e(TAG, "processCurrentDeviceTypeSchedule: 处理现在是Device类型的Schedule");
        ScheduleAddDeviceLogicEntryManager manager = new ScheduleAddDeviceLogicEntryManager();
        manager.startAdd(scheduleEntity, scheduleTotalBean, new OperationAddScheduleListener() {
            @Override
            public void onSuccessProgress(DeviceEntity entity) {
                onLocalSuccessProgress(entity);
            }

            @Override
            public void onFailProgress(DeviceEntity entity) {
                onLocalFailProgress(entity);
            }

            @Override
            public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList) {
                // Same replacement again, here for the device sub-manager's final lists.
                mFailList.clear();
                mSuccessLists.clear();
                mSuccessLists.addAll(successList);
                mFailList.addAll(failList);
                onLocalResult();
            }
        });
    }

    /**
     * 全部操作完毕
     */
    private void onLocalResult() {
        // The field lists themselves are passed, not copies, so the listener holds the same list
        // objects this manager keeps.
        if (listener != null) {
            listener.onResult(mSuccessLists,mFailList);
        }
        // Runs whether or not a listener is set, and runs on both the empty-input path and every
        // sub-manager result.
        unRegisterBus();
    }

    /**
     * 实时操作失败
     *
     * @param currentEntity
     */
    private void onLocalFailProgress(DeviceEntity currentEntity) {
        // contains relies on DeviceEntity equality, so an entity reported twice is stored once,
        // yet the listener is still told about every report.
        if (!mFailList.contains(currentEntity)) {
            mFailList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    /**
     * 实时操作成功
     *
     * @param currentEntity
     */
    private void onLocalSuccessProgress(DeviceEntity currentEntity) {
        // Same de-duplication as the fail path, applied to the success list.
        if (!mSuccessLists.contains(currentEntity)) {
            mSuccessLists.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }

}
