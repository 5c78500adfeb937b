/*
 * Uploads locally stored timers to the cloud as scenes and then sets each scene's enabled state to
 * match its timer. The flow is a chain of callbacks. The home detail is fetched first, and a
 * worker thread builds one TimerProcessBean per timer, with its condition and tasks. The cloud
 * scene list is then fetched and matched by name, so each bean either modifies an existing scene
 * or creates a new one. The beans are finished one at a time, enabling or disabling each scene,
 * and the inherited listener fires once the queue is empty or on the first failure.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.bean.TimerProcessBean;
import com.galnorex.mesh.managers.manager.listener.TaskListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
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

public class TimerUploadManager extends BaseManager {
    /**
     * Prefix for console log lines, for example "TimerUploadManager: ".
     */
    private final String TAG = getClass().getSimpleName() + ": ";
    /**
     * Builds the single SceneCondition attached to each timer's scene.
     */
    ConditionManager conditionManager = new ConditionManager();
    /**
     * Rebuilt from each fetched HomeBean, so it is only valid after requestHomeDeviceList
     * succeeds.
     */
    private TimerTaskManager taskManager;
    /**
     * Work queue of timers that produced tasks. It is filled by processTaskManager and drained
     * from the front by processAllCloudTimer.
     */
    private List<TimerProcessBean> needProcessBeans = new ArrayList<>();
    /**
     * Copy of timerEntities consumed from the front by processTaskManager, so the inherited list
     * itself stays intact.
     */
    private List<TimerEntity> tempTimerEntities = new ArrayList<>();

    public TimerUploadManager(Activity activity) {
        super(activity);
    }

    /**
     * 上传当前Mesh下所有Timer成功或失败都会回调UploadListener
     *
     * @param listener 回调接口
     */
    public void startUploadCurrentMesh(UploadListener listener) {
        this.listener = listener;
        // Each emission of the repository stream starts a full list upload on the io scheduler.
        // The subscription is kept through addDispose.
        addDispose(TimerRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .subscribe(timerEntities -> startUpload(timerEntities, listener)));
    }

    /**
     * 上传单个Timer
     *
     * @param timerEntity 需要上传的TimerEntity
     * @param listener    上传Timer成功或失败都会回调UploadListener
     */
    public void startUpload(TimerEntity timerEntity, UploadListener listener) {
        this.listener = listener;
        this.timerEntity = timerEntity;
        // The inherited list is cleared so that a single-timer upload does not carry over entities
        // from an earlier call.
        timerEntities.clear();
        timerEntities.add(timerEntity);
        init();
    }

    /**
     * 上传TimerEntity
     *
     * @param timerEntities 需要上传的TimerEntities
     * @param listener      上传Timer成功或失败都会回调UploadListener
     */
    public void startUpload(List<TimerEntity> timerEntities, UploadListener listener) {
        this.listener = listener;
        this.timerEntities.clear();
        this.timerEntities.addAll(timerEntities);
        init();
    }

    /**
     * An empty input skips every network call and reports success at once.
     */
    private void init() {
        if (timerEntities.size() > 0) {
            requestHomeDeviceList();
        } else {
            onSuccess();
        }
    }

    /**
     * 获取当前Home的详情
     */
    private void requestHomeDeviceList() {
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                baseCurrentHomeBean = bean;
                // The rest of the chain starts on a new thread, so that processTaskManager's
                // repository lookups and task building run away from the SDK callback.
                new Thread(() -> {
                    taskManager = new TimerTaskManager(bean);
                    // Both queues are cleared here and not at the start of the call, so a repeated
                    // upload starts from a clean state.
                    tempTimerEntities.clear();
                    needProcessBeans.clear();
                    tempTimerEntities.addAll(timerEntities);
                    processTaskManager();
                }).start();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "请求Home列表失败 errorMsg = " + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Recursive loop: each pass takes one entity, and the task listener's onResult calls back into
     * this method for the next one. Only an empty queue moves on to requestTimerList. A task
     * failure reports onFail and stops the loop, so the remaining entities are not processed.
     */
    private void processTaskManager() {
        if (tempTimerEntities.size() > 0) {
            TimerEntity entity = tempTimerEntities.remove(0);
            TimerProcessBean timerProcessBean = new TimerProcessBean();
            // The bean is queued before its tasks are known and is removed again if none come
            // back.
            needProcessBeans.add(timerProcessBean);
            timerProcessBean.setTimerEntity(entity);
            timerProcessBean.setHomeId(NortazoManager.homeID);
            List<SceneCondition> list = new ArrayList<>();
            list.add(conditionManager.getTimerConditions(baseCurrentHomeBean, entity));
            timerProcessBean.setSceneConditions(list);
            // A timer referenced by any group gets group-based scene tasks. Otherwise its tasks
            // are built from devices.
            if (GroupRepository.getInstance().getByTimerIdSynchronized(entity.getTid()).size() > 0) {
                timerProcessBean.setGroup(true);
                taskManager.getCloudSceneTaskListWithGroup(entity, new TaskListener() {
                    @Override
                    public void onResult(ArrayList<SceneTask> result) {
                        timerProcessBean.setSceneTasks(result);
                        // A timer with no tasks is dropped instead of creating an empty scene. For
                        // example, with timers A and B where B yields zero tasks, only A reaches
                        // the cloud step.
                        if (result.size() < 1) {
                            needProcessBeans.remove(timerProcessBean);
                            System.out.println(TAG + "当前有处理sceneTask失败，取消创建");
                        }
                        processTaskManager();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        TimerUploadManager.this.onFail(errorCode, errorMsg);
                        System.out.println(TAG + "获取Group类型 SceneTask失败 errorMsg = " + errorMsg);
                    }

                });
            } else {
                timerProcessBean.setGroup(false);
                taskManager.getCloudSceneTaskListWithDevices(entity, new TaskListener() {
                    @Override
                    public void onResult(ArrayList<SceneTask> result) {
                        timerProcessBean.setSceneTasks(result);
                        if (result.size() < 1) {
                            needProcessBeans.remove(timerProcessBean);
                            System.out.println(TAG + "当前有处理sceneTask失败，取消创建");
                        }
                        processTaskManager();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        TimerUploadManager.this.onFail(errorCode, errorMsg);
                        System.out.println(TAG + "获取设备类型 SceneTask失败 errorMsg = " + errorMsg);
                    }
                });
            }
        } else {
            requestTimerList();
        }
    }

    /**
     * 获取云上Timer列表
     */
    private void requestTimerList() {
        // Fetches existing scenes for the home so that local timers can be matched to them by
        // name.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                for (TimerProcessBean bean : needProcessBeans) {
                    for (SceneBean bean1 : result) {
                        // Matching is by exact name, and the break keeps the first cloud scene
                        // with that name. A bean with no match keeps its default modify flag and
                        // is created later.
                        if (bean.getTimerEntity().getName().equals(bean1.getName())) {
                            bean.setModify(true);
                            bean.setSceneBean(bean1);
                            disableSceneBeans.add(bean.getSceneBean());
                            break;
                        }
                    }
                }
                // If every timer was dropped for having no tasks, success is reported without any
                // scene being written.
                if (needProcessBeans.size() > 0) {
                    processAllCloudTimer();
                } else {
                    // super must be named here, because an unqualified onSuccess() would resolve
                    // to this callback's own onSuccess method.
                    TimerUploadManager.super.onSuccess();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG + " 请求云上Timer列表失败 errorMessage = " + errorMessage);
                onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * Serial loop: each bean's enable or disable callback calls back here, so only one scene write
     * is in progress at a time. An empty queue means every bean succeeded.
     */
    private void processAllCloudTimer() {
        if (needProcessBeans.size() > 0) {
            processCloudScene(needProcessBeans.remove(0));
        } else {
            onSuccess();
        }
    }

    /**
     * The modify flag is set only by a name match in requestTimerList.
     */
    private void processCloudScene(TimerProcessBean timerProcessBean) {
        if (timerProcessBean.isModify()) {
            modifyCloudScene(timerProcessBean);
        } else {
            createCloudScene(timerProcessBean);
        }
    }

    /**
     * 修改云上Timer
     */
    private void modifyCloudScene(TimerProcessBean timerProcessBean) {
        // The matched cloud scene keeps its id and name, while its actions and conditions are
        // replaced by the locally built ones.
        timerProcessBean.getSceneBean().setActions(timerProcessBean.getSceneTasks());
        timerProcessBean.getSceneBean().setConditions(timerProcessBean.getSceneConditions());
        TuyaHomeSdk.newSceneInstance(timerProcessBean.getSceneBean().getId()).modifyScene(timerProcessBean.getSceneBean(), new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                System.out.println(TAG + "修改云上Timer成功 result = " + result.getName());
                requestEnableDisableTimer(timerProcessBean);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG + "修改云上Timer失败 errorMessage = " + errorMessage);
                // A failure ends the upload here, and the beans still queued are left unprocessed.
                TimerUploadManager.super.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * 创建云上Timer
     */
    private void createCloudScene(TimerProcessBean timerProcessBean) {
        // The new scene is named after the timer, so a later upload of the same timer finds it by
        // name and modifies it instead of creating another.
        TuyaHomeSdk.getSceneManagerInstance().createScene(
                timerProcessBean.getHomeId(),
                timerProcessBean.getTimerEntity().getName(),
                "",
                timerProcessBean.getSceneConditions(),
                timerProcessBean.getSceneTasks(),
                1,
                new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean result) {
                        System.out.println(TAG + "创建云上Timer成功 result = " + result.getName());
                        disableSceneBeans.add(result);
                        // The created scene is stored on the bean because
                        // requestEnableDisableTimer reads its id and name.
                        timerProcessBean.setSceneBean(result);
                        requestEnableDisableTimer(timerProcessBean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        System.out.println(TAG + "创建云上Timer失败 errorMessage = " + errorMessage);
                        TimerUploadManager.super.onFail(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 使能或取消使能云上Timer
     */
    private void requestEnableDisableTimer(TimerProcessBean timerProcessBean) {
        // The cloud scene's state follows the local entity's enable flag, whether the scene was
        // just created or modified.
        if (timerProcessBean.getTimerEntity().isEnable()) {
            TuyaHomeSdk.newSceneInstance(timerProcessBean.getSceneBean().getId()).enableScene(timerProcessBean.getSceneBean().getId(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println(TAG + "onError: 使能SceneBean失败，error = " + error);
                    TimerUploadManager.super.onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    System.out.println(TAG + "onSuccess: 使能SceneBean成功");
                    // Both shared caches, one keyed by scene name and one by scene id, are updated
                    // only after the state change succeeds. Then the next queued bean is
                    // processed.
                    NortazoManager.allScenesByName.put(timerProcessBean.getSceneBean().getName(), timerProcessBean.getSceneBean());
                    NortazoManager.allScenes.put(timerProcessBean.getSceneBean().getId(), timerProcessBean.getSceneBean());
                    processAllCloudTimer();
                }
            });
        } else {
            TuyaHomeSdk.newSceneInstance(timerProcessBean.getSceneBean().getId()).disableScene(timerProcessBean.getSceneBean().getId(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println(TAG + "onError: 取消使能SceneBean失败，error = " + error);
                    TimerUploadManager.super.onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    System.out.println(TAG + "onSuccess: 取消使能SceneBean成功");
                    // Same cache update as the enable branch, so disabled scenes are also findable
                    // by name and id.
                    NortazoManager.allScenesByName.put(timerProcessBean.getSceneBean().getName(), timerProcessBean.getSceneBean());
                    NortazoManager.allScenes.put(timerProcessBean.getSceneBean().getId(), timerProcessBean.getSceneBean());
                    processAllCloudTimer();
                }
            });
        }
    }
}
