/*
 * Pushes local scene entities to the Tuya cloud for the current home, one scene at a time through
 * chained callbacks. Every startUpload overload stores the listener and fills the inherited
 * sceneEntities list, then init fetches the home detail, builds a SceneTaskManager from it and
 * turns each entity into a SceneProcessBean holding its cloud tasks. Once all beans are built, the
 * home's cloud scene list is fetched, and each bean whose match name equals a cloud scene name is
 * marked for modification instead of creation. Beans are then created or modified in order, each
 * step starting the next from its success callback, and any error reported through onFail ends the
 * chain.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.bean.SceneProcessBean;
import com.galnorex.mesh.managers.manager.listener.TaskListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SceneUploadManager extends BaseManager {
    private final String TAG = this.getClass().getSimpleName() + ": ";
    private SceneTaskManager sceneTaskManager;
    /**
     * Beans that still need a cloud create or modify; filled while tasks are fetched, then drained
     * from the front as scenes are sent.
     */
    private List<SceneProcessBean> needProcessBeans = new ArrayList<>();
    /**
     * Working copy of sceneEntities that processTaskManager consumes from the front, so the
     * inherited list stays intact.
     */
    private List<SceneEntity> tempSceneEntities = new ArrayList<>();

    public SceneUploadManager(Activity activity) {
        super(activity);
    }

    /**
     * post local Scenes From mesh
     */
    public void startUploadCurrentMesh(UploadListener uploadListener) {
        this.listener = uploadListener;
        // Each list emitted by getAll starts a full upload; with no observeOn, that work begins on
        // the io thread.
        addDispose(SceneRepository.getInstance().getAll().subscribeOn(Schedulers.io()).subscribe(sceneEntities1 -> {
            startUpload(sceneEntities1, uploadListener);
        }));
    }

    /**
     * post local Scene
     */
    public void startUpload(SceneEntity sceneEntity, UploadListener uploadListener) {
        this.listener = uploadListener;
        // Cleared so a rename target from an earlier call does not carry into this upload.
        this.oldName = "";
        this.sceneEntity = sceneEntity;
        this.sceneEntities.clear();
        this.sceneEntities.add(sceneEntity);
        init();
    }

    /**
     * Name used to match cloud scenes in place of each entity's own name; empty means the entity
     * name is used.
     */
    private String oldName = "";
    /**
     * 修改场景名字
     */
    public void startUpload(String oldName,SceneEntity sceneEntity, UploadListener uploadListener) {
        this.listener = uploadListener;
        this.sceneEntity = sceneEntity;
        this.sceneEntities.clear();
        this.sceneEntities.add(sceneEntity);
        this.oldName = oldName;
        init();
    }

    /**
     * post Local Scene From mesh
     */
    public void startUpload(List<SceneEntity> sceneEntities, UploadListener uploadListener) {
        this.listener = uploadListener;
        this.oldName = "";
        this.sceneEntities.clear();
        this.sceneEntities.addAll(sceneEntities);
        init();
    }

    private void init() {
        // With nothing to send, success is reported at once and no cloud request is made.
        if (sceneEntities.size() > 0) {
            requestHomeDeviceList();
        } else {
            onSuccess();
        }
    }

    private void requestHomeDeviceList() {
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // The task-building chain runs on a new thread rather than on the SDK callback
                // thread.
                new Thread(() -> {
                    //初始化Scene Task 管理器
                    sceneTaskManager = new SceneTaskManager(bean);
                    // Both working lists are reset so a repeated upload starts from a clean state.
                    tempSceneEntities.clear();
                    needProcessBeans.clear();
                    tempSceneEntities.addAll(sceneEntities);
                    //遍历本地mesh的Scene
                    processTaskManager();
                }).start();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Recursive step: takes the first remaining entity, fetches its cloud tasks and calls itself
     * again from the result callback, so entities are handled strictly one after another; once the
     * list is empty it moves on to the cloud scene list.
     */
    private void processTaskManager() {
        if (tempSceneEntities.size() > 0) {
            SceneEntity entity = tempSceneEntities.remove(0);
            SceneProcessBean sceneProcessBean = new SceneProcessBean();
            // The bean is added before its tasks arrive and is removed again if none come back.
            needProcessBeans.add(sceneProcessBean);
            sceneProcessBean.setSceneEntity(entity);
            // The match name defaults to the entity name, and a non-empty oldName overrides it for
            // every entity in this run; e.g. renaming "Night" to "Sleep" stores oldName "Night",
            // so the cloud scene named "Night" is the one found and renamed.
            sceneProcessBean.setOldName(entity.getName());
            if (!oldName.isEmpty()){
                System.out.println("修改名字 oldName = "+oldName);
                sceneProcessBean.setOldName(oldName);
            }
            sceneProcessBean.setHomeId(NortazoManager.homeID);
            // Conditions are always an empty list, so uploaded scenes carry actions only.
            sceneProcessBean.setSceneConditions(new ArrayList<>());
            // An entity with any group rows for its sid is treated as a group scene; otherwise its
            // tasks come from devices.
            if (GroupRepository.getInstance().getBySceneIdSynchronized(entity.getSid()).size() > 0) {
                //是Group类型
                sceneProcessBean.setGroup(true);
                sceneTaskManager.getCloudSceneTaskListWithGroup(entity, new TaskListener() {
                    @Override
                    public void onResult(ArrayList<SceneTask> sceneTasks) {
                        sceneProcessBean.setSceneTasks(sceneTasks);
                        // A scene with no tasks is dropped from the upload, but the chain still
                        // continues with the next entity.
                        if (sceneTasks.size() < 1) {
                            needProcessBeans.remove(sceneProcessBean);
                            System.out.println(TAG + "当前有处理sceneTask失败，取消创建");
                        }

                        processTaskManager();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        // A task fetch error reports failure and does not call processTaskManager
                        // again, so the remaining entities are not processed.
                        SceneUploadManager.this.onFail(errorCode, errorMsg);
                        System.out.println(TAG + "获取Group类型 SceneTask失败 errorMsg = " + errorMsg);
                    }
                });
            } else {
                sceneProcessBean.setGroup(false);
                //是设备类型
                sceneTaskManager.getCloudSceneTaskListWithDevices(entity, new TaskListener() {
                    @Override
                    public void onResult(ArrayList<SceneTask> sceneTasks) {
                        sceneProcessBean.setSceneTasks(sceneTasks);
                        if (sceneTasks.size() < 1) {
                            needProcessBeans.remove(sceneProcessBean);
                            System.out.println(TAG + "当前有处理sceneTask失败，取消创建");
                        }
                        processTaskManager();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        SceneUploadManager.this.onFail(errorCode, errorMsg);
                        System.out.println(TAG + "获取设备类型 SceneTask失败 errorMsg = " + errorMsg);
                    }
                });
            }
        } else {
            requestCloudSceneList();
        }
    }

    /**
     * Matching is by exact name: for each bean, the first cloud scene whose name equals getOldName
     * marks the bean for modify and supplies its SceneBean, which is also collected in
     * disableSceneBeans.
     */
    private void requestCloudSceneList() {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> codes) {
                //对比需要创建的Scene和已有的Scene，如果已有则需要修改
                for (SceneProcessBean rebean : needProcessBeans) {
                    for (SceneBean bean : codes) {
                        if (rebean.getOldName().equals(bean.getName())) {
                            rebean.setModify(true);
                            rebean.setSceneBean(bean);
                            disableSceneBeans.add(rebean.getSceneBean());
                            break;
                        }
                    }
                }
                // If every bean was dropped for lacking tasks, success is reported directly and
                // disableAllScenes is not run.
                if (needProcessBeans.size() > 0) {
                    processAllCloudScene();
                } else {
                    SceneUploadManager.super.onSuccess();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG + "请求获取场景列表失败 errorMessage = " + errorMessage);
                onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * Drains needProcessBeans from the front; each create or modify success calls back here, and
     * disableAllScenes runs only after the last bean.
     */
    private void processAllCloudScene() {
        if (needProcessBeans.size() > 0) {
            //处理创建/修改云上场景
            processCloudScene(needProcessBeans.remove(0));
        } else {
            disableAllScenes();
        }
    }

    private void processCloudScene(SceneProcessBean sceneProcessBean) {
        if (sceneProcessBean.isModify()) {
            modifyCloudScene(sceneProcessBean);
        } else {
            createCloudScene(sceneProcessBean);
        }
    }

    private void processIsGroupOrDevice() {

    }

    /**
     * 修改云上场景
     */
    private void modifyCloudScene(SceneProcessBean sceneProcessBean) {
        // The matched cloud scene is updated in place with the new tasks, the empty conditions and
        // the entity's current name before it is sent.
        sceneProcessBean.getSceneBean().setActions(sceneProcessBean.getSceneTasks());
        sceneProcessBean.getSceneBean().setConditions(sceneProcessBean.getSceneConditions());
        sceneProcessBean.getSceneBean().setName(sceneProcessBean.getSceneEntity().getName());
        TuyaHomeSdk.newSceneInstance(sceneProcessBean.getSceneBean().getId()).modifyScene(sceneProcessBean.getSceneBean(), new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                System.out.println(TAG + "修改云上场景成功 result.getName() = " + result.getName());
                processAllCloudScene();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG + "修改云上场景失败 errorMessage = " + errorMessage);
                SceneUploadManager.super.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * 创建云上场景
     */
    private void createCloudScene(SceneProcessBean sceneProcessBean) {
        TuyaHomeSdk.getSceneManagerInstance().createScene(
                sceneProcessBean.getHomeId(),
                sceneProcessBean.getSceneEntity().getName(),
                "",
                sceneProcessBean.getSceneConditions(),
                sceneProcessBean.getSceneTasks(),
                1, new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean result) {
                        System.out.println(TAG + "创建云上场景成功 result = " + result.getName());
                        // Created scenes join disableSceneBeans here, while modified ones were
                        // added at match time, so the collection ends up holding every scene sent
                        // in this run.
                        disableSceneBeans.add(result);
                        processAllCloudScene();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        System.out.println(TAG + "创建云上场景失败 errorMessage = " + errorMessage);
                        // A failure stops the chain, so later beans are not sent and
                        // disableAllScenes is not reached.
                        SceneUploadManager.super.onFail(errorCode, errorMessage);
                    }
                });
    }


}
