/*
 * Applies an edited scene in gateway mode. If the scene name changed, the cloud scene with the old
 * name is renamed first. Scene membership is then moved on the in-memory device and group entities
 * and saved, and the scene is uploaded. A failed upload rolls the membership back and saves again.
 * The control path runs startAddGatewayType → optional cloud list and rename →
 * clearOldStatusAndSaveNewStatus → requestUploadScene → success or recoveryOldEntityStatus. A
 * cloud list or rename error reports onFail before any local entity has changed. oldList and
 * needProcess share their entity objects with the caller, and those objects are mutated in place.
 */
package com.galnorex.mesh.managers.add.scene;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.SceneUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SceneAddGatewayTypeManager extends RxBusBaseManager {

    /**
     * Items as they were before the edit; their entities lose this scene unless they also appear
     * in needProcess.
     */
    private List<SceneEditItemUiBean> oldList = new ArrayList<>();
    /**
     * Items as they are after the edit; their entities gain this scene and a fresh state for it.
     */
    private List<SceneEditItemUiBean> needProcess = new ArrayList<>();
    private SceneEntity sceneEntity;
    private String oldName = "";
    private boolean isNewScene = false;

    private OperationListener gatewayListener;

    /**
     * Expects a non-null sceneEntity, since isModifyName reads its name before any other step.
     * Only one of gatewayListener's onSuccess or onFail is reached per run.
     */
    public void startAddGatewayType(String oldName,
                                    SceneEntity sceneEntity,
                                    List<SceneEditItemUiBean> oldList,
                                    List<SceneEditItemUiBean> currentList,
                                    OperationListener gatewayListener) {

        this.gatewayListener = gatewayListener;
        this.sceneEntity = sceneEntity;
        this.oldName = oldName;
        this.oldList.addAll(oldList);
        needProcess.addAll(currentList);

        // Without a name change, the cloud lookup is skipped and the local update starts at once.
        if (isModifyName()) {
            Log.e(TAG, "startAddGatewayType: 修改了名字");
            requestCloudSceneList();
        }else {
            clearOldStatusAndSaveNewStatus();
        }
    }

    /**
     * For each current item, adds the scene id to the entity's id list at most once. Any existing
     * states for this sid are replaced by one built from the UI bean, so each entity ends with a
     * single state for the scene. The device and group entities are each handled when set.
     */
    private void setNew() {
        for (SceneEditItemUiBean needProcessBean : needProcess) {
            if (needProcessBean.deviceEntity != null) {
                if (!needProcessBean.deviceEntity.getSceneId().contains(sceneEntity.getSid())) {
                    needProcessBean.deviceEntity.getSceneId().add(sceneEntity.getSid());
                }

                // Removal goes through the Iterator so that entries can be dropped while walking
                // the list without a ConcurrentModificationException.
                Iterator<SceneItemState> iterator = needProcessBean.deviceEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }
                needProcessBean.deviceEntity.getSceneItemStates().add(LUtils.getSceneItemStateFromUI(sceneEntity.getSid(), needProcessBean));


            }
            if (needProcessBean.groupEntity != null) {

                if (!needProcessBean.groupEntity.getSceneId().contains(sceneEntity.getSid())) {
                    needProcessBean.groupEntity.getSceneId().add(sceneEntity.getSid());
                }

                Iterator<SceneItemState> iterator = needProcessBean.groupEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }
                needProcessBean.groupEntity.getSceneItemStates().add(LUtils.getSceneItemStateFromUI(sceneEntity.getSid(), needProcessBean));

            }
        }
    }

    /**
     * Strips this scene's id and every state for it from the entities of the pre-edit items.
     * Because setNew runs afterwards, an entity present in both lists gets scene 5 back with a new
     * state. An entity only in oldList ends without scene 5.
     */
    private void resetOld() {
        for (SceneEditItemUiBean oldBean : oldList) {
            if (oldBean.deviceEntity != null) {
                if (oldBean.deviceEntity.getSceneId().contains(sceneEntity.getSid())) {
                    // Boxing with Integer.valueOf makes the call List.remove(Object), so the id is
                    // matched by value instead of being used as a position.
                    oldBean.deviceEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid()));
                }

                Iterator<SceneItemState> iterator = oldBean.deviceEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }

            }
            if (oldBean.groupEntity != null) {
                if (oldBean.groupEntity.getSceneId().contains(sceneEntity.getSid())) {
                    oldBean.groupEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid()));
                }

                Iterator<SceneItemState> iterator = oldBean.groupEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }

            }
        }
    }
    /**
     * Undoes setNew by stripping this scene's id and states from the entities of the current
     * items.
     */
    private void resetNew() {
        for (SceneEditItemUiBean needProcessBean : needProcess) {
            if (needProcessBean.deviceEntity != null) {
                if (needProcessBean.deviceEntity.getSceneId().contains(sceneEntity.getSid())) {
                    needProcessBean.deviceEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid()));
                }

                Iterator<SceneItemState> iterator = needProcessBean.deviceEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }
            }
            if (needProcessBean.groupEntity != null) {
                if (needProcessBean.groupEntity.getSceneId().contains(sceneEntity.getSid())) {
                    needProcessBean.groupEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid()));
                }

                Iterator<SceneItemState> iterator = needProcessBean.groupEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }

            }
        }
    }
    /**
     * Puts the scene id back on each pre-edit entity with a state rebuilt from the old UI bean. It
     * runs after resetNew, so an entity in both lists ends with its old-bean state rather than
     * with nothing.
     */
    private void recoveryOld() {
        for (SceneEditItemUiBean oldBean : oldList) {
            if (oldBean.deviceEntity != null) {
                if (!oldBean.deviceEntity.getSceneId().contains(sceneEntity.getSid())) {
                    oldBean.deviceEntity.getSceneId().add(sceneEntity.getSid());
                }

                Iterator<SceneItemState> iterator = oldBean.deviceEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }
                oldBean.deviceEntity.getSceneItemStates().add(LUtils.getSceneItemStateFromUI(sceneEntity.getSid(), oldBean));


            }
            if (oldBean.groupEntity != null) {

                if (!oldBean.groupEntity.getSceneId().contains(sceneEntity.getSid())) {
                    oldBean.groupEntity.getSceneId().add(sceneEntity.getSid());
                }

                Iterator<SceneItemState> iterator = oldBean.groupEntity.getSceneItemStates().iterator();
                while (iterator.hasNext()) {
                    SceneItemState sceneItemState = iterator.next();
                    if (sceneItemState.sid == sceneEntity.getSid()) {
                        iterator.remove();
                    }
                }
                oldBean.groupEntity.getSceneItemStates().add(LUtils.getSceneItemStateFromUI(sceneEntity.getSid(), oldBean));

            }
        }
    }

    /**
     * A null name on either side counts as unchanged. For example, old "Night" and new "Sleep"
     * gives true.
     */
    private boolean isModifyName() {
        return oldName != null && sceneEntity.getName() != null && !oldName.equals(sceneEntity.getName());
    }

    /**
     * Fetches the scene list for NortazoManager.homeID. A scene named oldName is renamed, and
     * otherwise the local update goes on without a rename. On error the run ends with onFail and
     * nothing local has changed yet.
     */
    private void requestCloudSceneList() {
        TuyaHomeSdk
                .getSceneManagerInstance()
                .getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                    @Override
                    public void onSuccess(List<SceneBean> result) {
                        Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                        // 重命名
                        boolean hasScene = false;
                        // Scenes are matched by name alone, and only the first match is renamed.
                        for (SceneBean sceneBean : result) {
                            if (oldName.equals(sceneBean.getName())) {
                                hasScene = true;
                                requestRenameCloudName(sceneBean);
                                break;
                            }
                        }

                        if (!hasScene) {
                            clearOldStatusAndSaveNewStatus();
                        }

                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                        if (gatewayListener != null) {
                            gatewayListener.onFail(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * The new name is set on the fetched bean before modifyScene is called. Success continues the
     * local update, and an error ends the run with onFail.
     */
    private void requestRenameCloudName(SceneBean sceneBean) {
        sceneBean.setName(sceneEntity.getName());
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                Log.e(TAG, "onSuccess: 修改名字成功");
                clearOldStatusAndSaveNewStatus();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                if (gatewayListener != null) {
                    gatewayListener.onFail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * SceneUploadManager is built with a null argument. Only after the upload succeeds is the
     * scene entity saved, and onSuccess waits for that save to emit.
     */
    private void requestUploadScene() {
        SceneUploadManager uploadManager = new SceneUploadManager(null);
        uploadManager.startUpload(sceneEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 网关版上传成功");
                // The save runs on the io scheduler and the listener is called back on the main
                // thread.
                addDispose(SceneRepository
                        .getInstance()
                        .createOrUpdate(sceneEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(sceneEntity -> {
                            if (gatewayListener != null) {
                                gatewayListener.onSuccess();
                            }
                        }));

            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                Log.e(TAG, "onSuccess: 网关版上传失败， msg = " + errorMessage);
                recoveryOldEntityStatus(errorCode, errorMessage);
            }
        });
    }


    /**
     * Membership is changed in memory first, resetOld before setNew so that kept items keep the
     * scene. Every affected entity is then written with the synchronous repository calls on an io
     * thread. The upload starts on the main thread once the writes are done.
     */
    private void clearOldStatusAndSaveNewStatus() {
        resetOld();
        setNew();
        // The emitted "ui" value only triggers the chain; doOnNext runs on the io scheduler chosen
        // by subscribeOn.
        addDispose(Observable.just("ui")
                .subscribeOn(Schedulers.io())
                .doOnNext(s -> {
                    for (SceneEditItemUiBean sceneEditItemUiBean : oldList) {
                        if (sceneEditItemUiBean.deviceEntity != null) {
                            DeviceRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.deviceEntity);
                        }
                        if (sceneEditItemUiBean.groupEntity != null) {
                            GroupRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.groupEntity);
                        }
                    }

                    for (SceneEditItemUiBean sceneEditItemUiBean : needProcess) {
                        if (sceneEditItemUiBean.deviceEntity != null) {
                            DeviceRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.deviceEntity);
                        }
                        if (sceneEditItemUiBean.groupEntity != null) {
                            GroupRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.groupEntity);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> requestUploadScene()));
    }


    /**
     * Reverses clearOldStatusAndSaveNewStatus in the opposite order, resetNew before recoveryOld,
     * and saves all entities again. The listener then receives the upload's error code and
     * message.
     */
    private void recoveryOldEntityStatus(String errorCode, String msg) {
        resetNew();
        recoveryOld();
        // The same io-save then main-thread callback pattern as the forward path.
        addDispose(Observable.just("ui")
                .subscribeOn(Schedulers.io())
                .doOnNext(s -> {
                    for (SceneEditItemUiBean sceneEditItemUiBean : oldList) {
                        if (sceneEditItemUiBean.deviceEntity != null) {
                            DeviceRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.deviceEntity);
                        }
                        if (sceneEditItemUiBean.groupEntity != null) {
                            GroupRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.groupEntity);
                        }
                    }

                    for (SceneEditItemUiBean sceneEditItemUiBean : needProcess) {
                        if (sceneEditItemUiBean.deviceEntity != null) {
                            DeviceRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.deviceEntity);
                        }
                        if (sceneEditItemUiBean.groupEntity != null) {
                            GroupRepository.getInstance().createOrUpdateSync(sceneEditItemUiBean.groupEntity);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (gatewayListener != null) {
                        gatewayListener.onFail(errorCode, msg);
                    }
                }));
    }
}
