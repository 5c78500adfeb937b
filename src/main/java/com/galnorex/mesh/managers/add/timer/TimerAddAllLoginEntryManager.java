/*
 * Routes a timer save down one of three paths, depending on whether only the name changed and
 * whether isOffLine() reports offline. startAdd stores the entity, UI bean and listener in fields,
 * then judgeNeedModifyName picks the path. The first path saves the TimerEntity locally. The
 * second renames the cloud scene that carries the old name. The third hands off to the device or
 * group local manager. An online name change renames the cloud scene first; on success, a
 * name-only edit just saves the timer, and any other edit continues to the hand-off. The
 * isModifyNameOnly check sets a field that the rename callback reads later, so the check has to
 * run before any rename.
 */
package com.galnorex.mesh.managers.add.timer;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.managers.add.timer.device.TimerAddDeviceLocalManager;
import com.galnorex.mesh.managers.add.timer.group.TimerAddGroupLocalManager;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddTimerListener;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TimerAddAllLoginEntryManager extends RxBusBaseManager {

    private TimerEntity timerEntity;
    private TimerEditItemUiBean editItemUiBean;
    private OperationAddTimerListener listener;
    private boolean isModifyNameOnly = false;
    /**
     * Entry point; it overwrites all three fields on each call, so one instance follows only the
     * latest save.
     */
    public void startAdd(TimerEntity timerEntity, TimerEditItemUiBean editItemUiBean, OperationAddTimerListener listener) {
        this.listener = listener;
        this.timerEntity = timerEntity;
        this.editItemUiBean = editItemUiBean;
        judgeNeedModifyName();
    }

    /**
     * Example: online, old name "Night", new name "Morning", with the switch state, countdown and
     * target unchanged. That is a name-only edit, so it becomes a cloud rename followed by a local
     * save. The same edit made offline saves only the TimerEntity.
     */
    private void judgeNeedModifyName() {
        //新旧名字不同
        if (isModifyNameOnly()) {
            //修改了定时名字其他一个都没有修改
            if (isOffLine()) {
                //离线
                addDispose(TimerRepository.getInstance().createOrUpdate(timerEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o12 -> {
                            // Only the timer row changed, so the listener gets two empty lists.
                            onLocalResult();
                        }));
            } else {
                //在线
                requestCloudSceneList();
            }
        } else {
            if (isOffLine()) {//判断是否是离线
                //离线
                allLogicEntryCall();
            } else {
                // An empty oldName counts as a name change here, so an online edit with no old
                // name takes the cloud lookup path.
                if (!editItemUiBean.oldName.isEmpty()
                        && editItemUiBean.oldName.equals(timerEntity.getName())) {
                    //新旧名字相同
                    allLogicEntryCall();
                } else {
                    //名字不同
                    requestCloudSceneList();
                }
            }
        }
    }


    /**
     * True only for an edit where the on/off state, the countdown and the target are unchanged and
     * a non-empty old name differs from the new one. It sets the field to true and nothing in this
     * class sets it back.
     */
    private boolean isModifyNameOnly() {
        //没有修改开关状态 也没有修改倒计时时间 修改了定时名字 而且其他一个都没有修改
        if (!timerEntity.isAddTimerMode()
                && timerEntity.isDeviceOn() == editItemUiBean.isOldDeviceOn
                && timerEntity.getCountdownTime() == editItemUiBean.oldCountDownTime
                && !editItemUiBean.oldName.isEmpty()
                && !editItemUiBean.oldName.equals(timerEntity.getName())
                && isNewOldEntitySame()) {
            isModifyNameOnly = true;
            return true;
        }
        return false;
    }

    /**
     * The targets must be the same kind with the same did or gid; a device/group mix returns
     * false.
     */
    private boolean isNewOldEntitySame() {
        return (editItemUiBean.deviceEntity != null && editItemUiBean.oldDeviceEntity != null
                && editItemUiBean.deviceEntity.getDid() == editItemUiBean.oldDeviceEntity.getDid()) || (
                editItemUiBean.groupEntity != null && editItemUiBean.oldGroupEntity != null
                        && editItemUiBean.groupEntity.getGid() == editItemUiBean.oldGroupEntity.getGid());
    }

    /**
     * The device takes priority over the group; with neither set, nothing runs and the listener is
     * never called.
     */
    private void allLogicEntryCall() {
        if (editItemUiBean.deviceEntity != null) {
            processDeviceTypeCall();
        } else if (editItemUiBean.groupEntity != null) {
            processGroupTypeCall();
        }
    }

    private void processGroupTypeCall() {
        // A fresh manager per call gets the same listener, so its results go straight to the
        // caller.
        TimerAddGroupLocalManager manager = new TimerAddGroupLocalManager();
        manager.startAdd(timerEntity, editItemUiBean, listener);
    }

    private void processDeviceTypeCall() {
        TimerAddDeviceLocalManager manager = new TimerAddDeviceLocalManager();
        manager.startAdd(timerEntity, editItemUiBean, listener);
    }

    /**
     * The cached name-to-scene map is tried first; the full home scene list is fetched only on a
     * cache miss.
     */
    private void requestCloudSceneList() {
        if (NortazoManager.allScenesByName != null
                && NortazoManager.allScenesByName.get(editItemUiBean.oldName) != null) {
            //map中有数据
            SceneBean sceneBean = NortazoManager.allScenesByName.get(editItemUiBean.oldName);
            requestRenameCloudName(Objects.requireNonNull(sceneBean));
        } else {
            TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                @Override
                public void onSuccess(List<SceneBean> result) {
                    Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                    boolean isTheSameName = false;
                    // The first scene whose name equals oldName is used; later duplicates are
                    // ignored.
                    for (SceneBean sceneBean : result) {
                        if (editItemUiBean.oldName.equals(sceneBean.getName())) {
                            //找到旧名字对应的场景
                            isTheSameName = true;
                            requestRenameCloudName(sceneBean);
                            break;
                        }
                    }
                    // No cloud scene has the old name, so the rename is skipped and the save goes
                    // on locally.
                    if (!isTheSameName) {
                        allLogicEntryCall();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                    onLocalFail(errorCode, errorMessage);
                }
            });
        }
    }

    private void onLocalFail(String errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFail(errorCode, errorMessage);
        }
    }

    private void onLocalResult() {
        if (listener != null) {
            listener.onResult(new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * This mutates the given SceneBean, including a cached one, before the request is sent.
     */
    private void requestRenameCloudName(SceneBean sceneBean) {
        sceneBean.setName(timerEntity.getName());
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                //保存数据库
                Log.e(TAG, "onSuccess: 修改名字成功");
                // Reads the flag set by isModifyNameOnly(); a name-only edit needs just the timer
                // row saved.
                if (isModifyNameOnly) {
                    addDispose(TimerRepository.getInstance().createOrUpdate(timerEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> onLocalResult()));
                } else {
                    allLogicEntryCall();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                onLocalFail(errorCode, errorMessage);
            }
        });
    }
}
