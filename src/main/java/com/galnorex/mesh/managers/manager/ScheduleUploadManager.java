/*
 * Uploads locally stored schedules to the cloud home as scenes through the Tuya home SDK, then
 * enables or disables each scene to match its schedule. A start method fills the inherited
 * scheduleEntities list, and init fetches the home details on a worker thread. processTaskManager
 * then walks a copy of the schedules one at a time, building a ScheduleProcessBean from time
 * conditions and the tasks ScheduleTaskManager returns. After that, the cloud scene list is
 * matched by name so each bean is modified or created, and processAllCloudScene handles one scene
 * per callback before reporting success. Any SDK or task error goes to onFail and ends the chain.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.bean.ScheduleProcessBean;
import com.galnorex.mesh.managers.manager.listener.TaskListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ScheduleUploadManager extends BaseManager {
    private final String TAG = this.getClass().getSimpleName() + ": ";

    /**
     * Built only after the home details arrive, because it is constructed from that HomeBean;
     * processTaskManager relies on requestHomeDeviceList having set it first.
     */
    private ScheduleTaskManager scheduleTaskManager;
    /**
     * Turns a schedule plus the current HomeBean into the SceneCondition list stored on each
     * process bean.
     */
    private ConditionManager conditionManager = new ConditionManager();

    /**
     * Beans still to be pushed to the cloud: filled by processTaskManager, matched by
     * requestCloudSceneList, then drained from the front by processAllCloudScene.
     */
    private List<ScheduleProcessBean> needProcessBeans = new ArrayList<>();
    /**
     * Working queue of schedules still waiting for their tasks; processTaskManager removes from
     * the front, so the inherited scheduleEntities list stays intact.
     */
    private List<ScheduleEntity> tempScheduleEntities = new ArrayList<>();

    public ScheduleUploadManager(Activity activity) {
        super(activity);
    }

    public void startUploadCurrentMesh(UploadListener uploadListener) {
        this.listener = uploadListener;
        // Reads every stored schedule on the io scheduler and passes the emitted list to the list
        // overload; the subscription is handed to addDispose.
        addDispose(ScheduleRepository.getInstance().getAll().subscribeOn(Schedulers.io()).subscribe(scheduleEntities -> startUpload(scheduleEntities,uploadListener)));
    }

    /**
     * Single-schedule entry: it also records the schedule in the inherited scheduleEntity field.
     */
    public void startUpload(ScheduleEntity scheduleEntity, UploadListener uploadListener) {
        this.listener = uploadListener;
        this.scheduleEntity = scheduleEntity;
        // Cleared first so a previous run's schedules are not uploaded again; only this one
        // schedule is processed.
        scheduleEntities.clear();
        scheduleEntities.add(scheduleEntity);

        init();
    }

    public void startUpload(List<ScheduleEntity> scheduleEntities, UploadListener uploadListener) {
        this.listener = uploadListener;

        // Copies the caller's items rather than keeping the caller's list, so later changes by the
        // caller do not alter this run.
        this.scheduleEntities.clear();
        this.scheduleEntities.addAll(scheduleEntities);

        init();
    }

    private void init() {
        // With no schedules there is nothing to push, so success is reported at once without any
        // SDK call.
        if (scheduleEntities.size() > 0) {
            new Thread(()-> requestHomeDeviceList()).start();
        } else {
            onSuccess();
        }
    }

    private void requestHomeDeviceList() {
        // Fetches the full home detail for the home id held in NortazoManager; the resulting
        // HomeBean feeds both the condition and the task builders.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // Stored in the inherited field because processTaskManager passes it to
                // ConditionManager for every schedule.
                baseCurrentHomeBean = bean;

                // The task building runs on a fresh thread, off the SDK callback, because
                // processTaskManager makes blocking repository lookups.
                new Thread(()->{
                    scheduleTaskManager = new ScheduleTaskManager(bean);

                    // Both queues are reset here so a repeated run starts from the full schedule
                    // list and no stale beans remain.
                    tempScheduleEntities.clear();
                    tempScheduleEntities.addAll(scheduleEntities);
                    needProcessBeans.clear();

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
     * Handles one schedule per call and calls itself again from the TaskListener result, so
     * schedules are processed strictly in order. Only the first call runs on the worker thread;
     * later calls run on whatever thread delivers the TaskListener result. An empty queue moves on
     * to the cloud scene list.
     */
    private void processTaskManager() {
        if (tempScheduleEntities.size() > 0) {
            ScheduleEntity scheduleEntity = tempScheduleEntities.remove(0);

            ScheduleProcessBean scheduleProcessBean = new ScheduleProcessBean();
            // The bean is queued before its tasks exist, so a result with no tasks must remove it
            // again.
            needProcessBeans.add(scheduleProcessBean);

            scheduleProcessBean.setScheduleEntity(scheduleEntity);

            scheduleProcessBean.setHomeId(NortazoManager.homeID);

            List<SceneCondition> sceneConditions = new ArrayList<>();
            // Copied into a fresh list so the bean owns its conditions apart from whatever
            // ConditionManager returns.
            sceneConditions.addAll(conditionManager.getScheduleConditions(baseCurrentHomeBean,scheduleEntity));
            scheduleProcessBean.setSceneConditions(sceneConditions);

            // Groups take priority over scenes, which take priority over plain devices: a schedule
            // linked to both groups and scenes uses only the group path.
            List groups = GroupRepository.getInstance().getByScheduleIdSynchronized(scheduleEntity.getSid());
            List<SceneEntity> scenes = SceneRepository.getInstance().getByScheduleIdSync(scheduleEntity.getSid());

            if (groups.size() > 0) {
                scheduleProcessBean.setGroup(true);

                scheduleTaskManager.getCloudSceneTaskListWithGroup(scheduleEntity, new TaskListener() {
                    @Override
                    public void onResult(ArrayList<SceneTask> sceneTasks) {
                        scheduleProcessBean.setSceneTasks(sceneTasks);

                        // For example, if schedule B of A, B, C yields no tasks, B is dropped,
                        // leaving A and C to be created or modified.
                        if (sceneTasks.size() < 1) {
                            needProcessBeans.remove(scheduleProcessBean);
                            System.out.println(TAG + "当前有处理sceneTask失败，取消创建");
                        }

                        // Recursing only after the result arrives keeps one task request in flight
                        // at a time.
                        processTaskManager();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        // A failed task request reports the failure and does not recurse, so the
                        // remaining schedules are never processed.
                        ScheduleUploadManager.this.onFail(errorCode, errorMsg);
                        System.out.println(TAG + "获取Group类型 SceneTask失败 errorMsg = " + errorMsg);
                    }
                });
            } else if (scenes.size() > 0) {
                scheduleProcessBean.setScene(true);

                scheduleTaskManager.getCloudSceneTaskListWithScene(scheduleEntity, new TaskListener() {
                    @Override
                    public void onResult(ArrayList<SceneTask> sceneTasks) {
                        scheduleProcessBean.setSceneTasks(sceneTasks);

                        if (sceneTasks.size() < 1) {
                            needProcessBeans.remove(scheduleProcessBean);
                            System.out.println(TAG + "当前有处理sceneTask失败，取消创建");
                        }

                        processTaskManager();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        ScheduleUploadManager.this.onFail(errorCode, errorMsg);
                        System.out.println(TAG + "获取Scene类型 SceneTask失败 errorMsg = " + errorMsg);
                    }
                });
            } else {
                // Neither groups nor scenes are linked, so the tasks are built from the schedule's
                // devices.
                scheduleProcessBean.setGroup(false);

                scheduleTaskManager.getCloudSceneTaskListWithDevices(scheduleEntity, new TaskListener() {
                    @Override
                    public void onResult(ArrayList<SceneTask> sceneTasks) {
                        scheduleProcessBean.setSceneTasks(sceneTasks);

                        if (sceneTasks.size() < 1) {
                            needProcessBeans.remove(scheduleProcessBean);
                            System.out.println(TAG + "当前有处理sceneTask失败，取消创建");
                        }

                        processTaskManager();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        ScheduleUploadManager.this.onFail(errorCode, errorMsg);
                        System.out.println(TAG + "获取设备类型 SceneTask失败 errorMsg = " + errorMsg);
                    }
                });
            }
        } else {
            requestCloudSceneList();
        }
    }

    private void requestCloudSceneList() {
        // Fetches the home's existing cloud scenes so each pending schedule can be matched to an
        // existing scene by name.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                for (ScheduleProcessBean scheduleProcessBean : needProcessBeans) {
                    for (SceneBean sceneBean : result) {
                        // Matching is exact name equality and stops at the first hit. If two
                        // schedules share a name, both point at the same cloud scene, and a
                        // schedule with no matching name is later created.
                        if (scheduleProcessBean.getScheduleEntity().getName().equals(sceneBean.getName())) {
                            scheduleProcessBean.setModify(true);
                            scheduleProcessBean.setSceneBean(sceneBean);
                            // The matched scene is also recorded in the inherited
                            // disableSceneBeans list, as the create path does for newly created
                            // scenes.
                            disableSceneBeans.add(scheduleProcessBean.getSceneBean());
                            break;
                        }
                    }
                }

                // If every schedule was dropped for having no tasks, the run still ends in success
                // without touching the cloud.
                if (needProcessBeans.size() > 0) {
                    processAllCloudScene();
                } else {
                    ScheduleUploadManager.super.onSuccess();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG + "请求获取场景列表失败 errorMessage = "+errorMessage);
                onFail(errorCode, errorMessage);
            }
        });
    }

    private void processAllCloudScene() {
        // Takes the front bean and handles one scene per call; the chain resumes only from
        // requestEnableDisableTimer's success, so an error leaves the remaining beans unsent.
        if (needProcessBeans.size() > 0) {
            processCloudScene(needProcessBeans.remove(0));
        } else {
            onSuccess();
        }
    }

    private void processCloudScene(ScheduleProcessBean scheduleProcessBean) {
        // The modify flag is set only by a name match in requestCloudSceneList; every other bean
        // creates a new scene.
        if (scheduleProcessBean.isModify()) {
            modifyCloudScene(scheduleProcessBean);
        } else {
            createCloudScene(scheduleProcessBean);
        }
    }

    private void modifyCloudScene(ScheduleProcessBean scheduleProcessBean) {
        // The existing cloud scene's actions and conditions are replaced entirely with the freshly
        // built ones, and its id decides which scene is changed.
        scheduleProcessBean.getSceneBean().setActions(scheduleProcessBean.getSceneTasks());
        scheduleProcessBean.getSceneBean().setConditions(scheduleProcessBean.getSceneConditions());

        TuyaHomeSdk.newSceneInstance(scheduleProcessBean.getSceneBean().getId()).modifyScene(scheduleProcessBean.getSceneBean(), new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                //和创建场景是一样的，就是 传的实体类里sceneId 一定要传对，其他操作都是一样的
                System.out.println(TAG + "修改云上Schedule成功 result = "+result.getName());
                // Modifying does not settle the enabled state, so it is set explicitly afterwards
                // to match the schedule.
                requestEnableDisableTimer(scheduleProcessBean);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG + "修改云上场景失败 errorMessage = "+errorMessage);
                ScheduleUploadManager.super.onFail(errorCode, errorMessage);
            }
        });
    }

    private void createCloudScene(ScheduleProcessBean scheduleProcessBean) {
        // The scene is named after the schedule, which lets a later run find it by name and modify
        // it instead of creating a duplicate.
        TuyaHomeSdk.getSceneManagerInstance().createScene(
                scheduleProcessBean.getHomeId(),//家庭ID
                scheduleProcessBean.getScheduleEntity().getName(),//场景名称
                "",
                scheduleProcessBean.getSceneConditions(),//条件数组（一般就是时间）
                scheduleProcessBean.getSceneTasks(),//场景要执行的任务
                1,
                new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean result) {
                        System.out.println(TAG + "创建云上场景成功 result = "+result.getName());
                        // The created scene is recorded and stored on the bean, since
                        // requestEnableDisableTimer reads its id from the bean.
                        disableSceneBeans.add(result);
                        scheduleProcessBean.setSceneBean(result);
                        requestEnableDisableTimer(scheduleProcessBean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        System.out.println(TAG + "创建云上场景失败 errorMessage = "+errorMessage);
                        ScheduleUploadManager.super.onFail(errorCode, errorMessage);
                    }
                });
    }

    private void enableCloudScene(SceneBean result, boolean isModify) {
        TuyaHomeSdk.newSceneInstance(result.getId()).enableScene(result.getId(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                System.out.println(TAG + "创建云上场景失败 errorMessage = "+error);
                ScheduleUploadManager.super.onFail(code, error);
            }

            @Override
            public void onSuccess() {
                System.out.println(TAG + "创建云上场景成功 result = "+result.getName());
                if (!isModify) {
                    disableSceneBeans.add(result);
                }

                processAllCloudScene();
            }
        });
    }

    /**
     * The schedule's isEnable flag picks enableScene or disableScene for the cloud scene. On
     * success, the scene is cached in NortazoManager by name and by id, and the next bean is
     * processed.
     */
    private void requestEnableDisableTimer(ScheduleProcessBean scheduleProcessBean) {
        if (scheduleProcessBean.getScheduleEntity().isEnable()) {
            TuyaHomeSdk.newSceneInstance(scheduleProcessBean.getSceneBean().getId()).enableScene(scheduleProcessBean.getSceneBean().getId(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println(TAG + "onError: 使能SceneBean失败，error = " + error);

                    ScheduleUploadManager.super.onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    System.out.println(TAG + "onSuccess: 使能SceneBean成功");

                    // Putting by name replaces any earlier entry with the same name, so the maps
                    // hold the latest version of a re-uploaded scene.
                    NortazoManager.allScenesByName.put(scheduleProcessBean.getSceneBean().getName(), scheduleProcessBean.getSceneBean());
                    NortazoManager.allScenes.put(scheduleProcessBean.getSceneBean().getId(), scheduleProcessBean.getSceneBean());

                    processAllCloudScene();
                }
            });
        } else {
            TuyaHomeSdk.newSceneInstance(scheduleProcessBean.getSceneBean().getId()).disableScene(scheduleProcessBean.getSceneBean().getId(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println(TAG + "onError: 取消使能SceneBean失败，error = " + error);

                    // A failure here stops the chain, so any beans after this one are neither
                    // uploaded nor toggled.
                    ScheduleUploadManager.super.onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    System.out.println(TAG + "onSuccess: 取消使能SceneBean成功");

                    NortazoManager.allScenesByName.put(scheduleProcessBean.getSceneBean().getName(), scheduleProcessBean.getSceneBean());
                    NortazoManager.allScenes.put(scheduleProcessBean.getSceneBean().getId(), scheduleProcessBean.getSceneBean());

                    processAllCloudScene();
                }
            });
        }
    }

    private void processIsGroupOrDevice() {
    }
}
