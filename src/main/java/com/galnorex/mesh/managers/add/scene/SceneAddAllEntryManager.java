/*
 * Passes a scene edit to the device-based or group-based logic manager, chosen by the first
 * current item, and stands between that delegate and the caller's listener. Per-entity progress is
 * forwarded to the caller and also gathered into success and fail lists. On the final result those
 * gathered lists are replaced by the delegate's own lists, the caller is notified, and the bus
 * registration is dropped. startAdd appends to the stored lists rather than replacing them, so
 * items from earlier calls on the same instance stay in them.
 */
package com.galnorex.mesh.managers.add.scene;

import android.util.Log;

import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.managers.add.scene.device.SceneAddDeviceLogicEntryManager;
import com.galnorex.mesh.managers.add.scene.group.SceneAddGroupLogicEntryManager;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;

import java.util.ArrayList;
import java.util.List;

public class SceneAddAllEntryManager extends RxBusBaseManager {

    /**
     * Items as they were before the edit (oldList) and after it (currentList), both handed
     * unchanged to whichever delegate runs.
     */
    private List<SceneEditItemUiBean> oldList = new ArrayList<>();
    private List<SceneEditItemUiBean> currentList = new ArrayList<>();
    private SceneEntity sceneEntity;
    private String oldName = "";

    private HaveProgressAndResultListener listener;

    /**
     * Filled without duplicates while progress arrives, then overwritten by the delegate's own
     * lists when it reports its result.
     */
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessLists = new ArrayList<>();
    private String errCode = "";
    private String errMsg = "";

    public void startAdd(String oldName,
                         SceneEntity sceneEntity,
                         List<SceneEditItemUiBean> oldList,
                         List<SceneEditItemUiBean> currentList,
                         HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.sceneEntity = sceneEntity;
        this.oldName = oldName;
        // addAll copies only the element references, so the caller may reuse its lists while the
        // beans themselves stay shared with it.
        this.oldList.addAll(oldList);
        this.currentList.addAll(currentList);
        initType();
    }

    private void initType() {
        // The type is judged from the first current item only. A non-null deviceEntity selects the
        // device path. An empty list, such as when every item was removed, or a first item without
        // a device goes to the group path.
        if (currentList.size() > 0 && currentList.get(0).deviceEntity != null) {
            processCurrentDeviceTypeScene();
        }else {
            processCurrentGroupTypeScene();
        }
    }

    private void processCurrentGroupTypeScene() {
        Log.e(TAG, "processCurrentGroupTypeScene: 处理现在是Group类型的Scene");
        SceneAddGroupLogicEntryManager logicEntryManager = new SceneAddGroupLogicEntryManager();
        logicEntryManager.startAdd(oldName, sceneEntity, oldList, currentList, new HaveProgressAndResultListener() {
            @Override
            public void onSuccessProgress(DeviceEntity currentEntity) {
                onLocalSuccessProgress(currentEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity currentEntity) {
                onLocalFailProgress(currentEntity);
            }

            @Override
            public void onResult(String errCode, String errMsg, List<DeviceEntity> successLists, List<DeviceEntity> failList) {
                // The delegate's lists are treated as final, so whatever the progress callbacks
                // gathered is discarded here.
                mFailList.clear();
                mSuccessLists.clear();

                mSuccessLists.addAll(successLists);
                mFailList.addAll(failList);

                SceneAddAllEntryManager.this.errCode = errCode;
                SceneAddAllEntryManager.this.errMsg = errMsg;

                onLocalResult();
            }
        });
    }

    private void processCurrentDeviceTypeScene() {
        Log.e(TAG, "processCurrentDeviceTypeScene: 处理现在是Device类型的Scene");
        SceneAddDeviceLogicEntryManager logicEntryManager = new SceneAddDeviceLogicEntryManager();
        logicEntryManager.startAdd(oldName, sceneEntity, oldList, currentList, new HaveProgressAndResultListener() {
            @Override
            public void onSuccessProgress(DeviceEntity currentEntity) {
                onLocalSuccessProgress(currentEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity currentEntity) {
                onLocalFailProgress(currentEntity);
            }

            @Override
            public void onResult(String errCode, String errMsg, List<DeviceEntity> successLists, List<DeviceEntity> failList) {
                mFailList.clear();
                mSuccessLists.clear();

                mSuccessLists.addAll(successLists);
                mFailList.addAll(failList);

                SceneAddAllEntryManager.this.errCode = errCode;
                SceneAddAllEntryManager.this.errMsg = errMsg;

                onLocalResult();
            }
        });
    }

    /**
     * The bus is unregistered even when no listener is set.
     */
    private void onLocalResult() {
        if (listener != null) {
            listener.onResult(errCode, errMsg, mSuccessLists, mFailList);
        }
        unRegisterBus();
    }

    /**
     * Duplicate detection depends on how DeviceEntity defines equals.
     */
    private void onLocalFailProgress(DeviceEntity currentEntity) {
        if (!mFailList.contains(currentEntity)) {
            mFailList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity currentEntity) {
        if (!mSuccessLists.contains(currentEntity)) {
            mSuccessLists.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }
}
