/*
 * Sends the local order of scenes, timers and schedules to the cloud scene list. Scene, timer and
 * schedule records are read in turn on an io thread into inherited lists, and then sort runs on
 * the main thread. sort orders each list by dbId, newest first, then maps each record to a cloud
 * scene id by exact name match against NortazoManager.allScenes. It submits the joined id list
 * with sortSceneList: scenes first, then timers, then schedules. Errors are retried up to three
 * times before onFail.
 */
package com.galnorex.mesh.managers.sort;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneSortManager extends BaseManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * This counter is shared by every retry and never reset, so there is one first attempt plus at
     * most three retries.
     */
    private int retryCount = 3;


    public SceneSortManager(Activity context) {
        super(context);
    }

    /**
     * This variant skips the offline check and keeps whatever listener the instance already has.
     */
    public void startSort() {
        initDataBaseAndStartCallSort();
    }

    private void initDataBaseAndStartCallSort() {
        addDispose(SceneRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .flatMap(scenes -> {
                    sceneEntities.addAll(scenes);
                    return TimerRepository.getInstance().getAll();
                })
                .flatMap(timerEntityList -> {
                    timerEntities.addAll(timerEntityList);
                    return ScheduleRepository.getInstance().getAll();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(scheduleEntityList -> {
                    scheduleEntities.addAll(scheduleEntityList);
                    sort();
                }));
    }

    public void startSort(UploadListener listener) {
        this.listener = listener;
        // Offline mode reports success without touching the database or the cloud.
        if (GlobalBean.offLineMode) {
            super.onSuccess();
            return;
        }
        initDataBaseAndStartCallSort();
    }

    private void sort() {
        try {
            // With no home, or no cloud scenes to match against, success is reported and nothing
            // is sent.
            if (NortazoManager.homeBean == null || NortazoManager.allScenes == null || NortazoManager.allScenes.size() <= 0) {
                super.onSuccess();
                return;
            }
            List<String> sortSceneBean = new ArrayList<>();
            // o2 minus o1 sorts by descending dbId: ids 3, 7 and 5 become 7, 5 and 3.
            Collections.sort(sceneEntities, new Comparator<SceneEntity>() {
                @Override
                public int compare(SceneEntity o1, SceneEntity o2) {
                    return o2.dbId - o1.dbId;
                }
            });
            Collections.sort(timerEntities, new Comparator<TimerEntity>() {
                @Override
                public int compare(TimerEntity o1, TimerEntity o2) {
                    return o2.dbId - o1.dbId;
                }
            });
            Collections.sort(scheduleEntities, new Comparator<ScheduleEntity>() {
                @Override
                public int compare(ScheduleEntity o1, ScheduleEntity o2) {
                    return o2.dbId - o1.dbId;
                }
            });
            // Matching is by exact name, and the first cloud scene with that name wins. Records
            // with no match are skipped. A name shared across scenes, timers and schedules adds
            // the same id more than once.
            for (SceneEntity sceneEntity : sceneEntities) {
                for (SceneBean sceneBean : NortazoManager.allScenes.values()) {
                    if (sceneEntity.getName().equals(sceneBean.getName())) {
                        sortSceneBean.add(sceneBean.getId());
                        break;
                    }
                }
            }
            for (TimerEntity timerEntity : timerEntities) {
                for (SceneBean sceneBean : NortazoManager.allScenes.values()) {
                    if (timerEntity.getName().equals(sceneBean.getName())) {
                        sortSceneBean.add(sceneBean.getId());
                        break;
                    }
                }
            }
            for (ScheduleEntity scheduleEntity : scheduleEntities) {
                for (SceneBean sceneBean : NortazoManager.allScenes.values()) {
                    if (scheduleEntity.getName().equals(sceneBean.getName())) {
                        sortSceneBean.add(sceneBean.getId());
                        break;
                    }
                }
            }
            // Fewer than two ids leaves nothing to order, so success is reported without a
            // request.
            if (sortSceneBean.size() > 1) {
                TuyaHomeSdk.getSceneManagerInstance().sortSceneList(NortazoManager.homeID, sortSceneBean, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Log.e(TAG, "排序失败, error == " + error);
                        // A retry sorts the already sorted lists again and rebuilds the id list
                        // from scratch.
                        if (retryCount-- > 0) {
                            sort();
                        } else {
                            SceneSortManager.super.onFail(code, error);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "排序成功");
                        SceneSortManager.super.onSuccess();
                    }
                });
            } else {
                super.onSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "sort 异常: " + e.getMessage());
            // Any exception becomes a failure with an empty code.
            super.onFail("", e.getMessage());
        }
    }
}
