/*
 * Deletes local schedule entities together with the cloud scenes that share their names, for the
 * current home. Each startDelete overload stores the listener and fills the inherited
 * scheduleEntities list; init then fetches the home's cloud scene list once, and processDeleteAll
 * works through the schedules one at a time. For each schedule, its cloud scene, if found by name,
 * is deleted first, then the local row is deleted on the io scheduler, and the next schedule
 * starts from that delete's result on the main thread. Success is reported when the list is empty,
 * and any cloud error ends the chain through onFail.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDeleteManager extends BaseManager {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Working copy consumed from the front, so scheduleEntities stays intact.
     */
    private List<ScheduleEntity> tempScheduleEntities = new ArrayList<>();
    /**
     * The home's cloud scenes, cleared and refilled on each scene-list request.
     */
    List<SceneBean> sceneBeans = new ArrayList<>();

    public ScheduleDeleteManager(Activity activity) {
        super(activity);
    }

    /**
     * delete local Schedules From mesh
     */
    public void startDeleteMeshSchedule(UploadListener uploadListener) {
        // Results are observed on the main thread, so startDelete and the cloud request begin
        // there.
        addDispose(ScheduleRepository.getInstance().getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntities -> {
                    startDelete(deviceEntities, uploadListener);
                }));

    }


    /**
     * delete localSchedule
     */
    public void startDelete(ScheduleEntity scheduleEntity, UploadListener uploadListener) {
        this.listener = uploadListener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleEntities.clear();
        this.scheduleEntities.add(scheduleEntity);
        init();
    }

    /**
     * delete local Schedule From mesh
     */
    public void startDelete(List<ScheduleEntity> sceneEntities, UploadListener uploadListener) {
        this.listener = uploadListener;
        this.scheduleEntities.clear();
        this.scheduleEntities.addAll(sceneEntities);
        init();
    }

    private void init() {
        // An empty list reports success without contacting the cloud.
        if (scheduleEntities.size() > 0) {
            requestHomeDeviceList();
        } else {
            onSuccess();
        }
    }

    private void requestHomeDeviceList() {
        // Loads the cloud scene list once. Every name match uses this snapshot, from which each
        // matched scene is removed.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> codes) {
                Log.e(TAG, "请求Scene列表成功");
                sceneBeans.clear();
                tempScheduleEntities.clear();
                sceneBeans.addAll(codes);
                // Both lists are refilled here, so a new run replaces anything left from an
                // earlier one.
                tempScheduleEntities.addAll(scheduleEntities);
                processDeleteAll();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "请求Scene列表失败:" + errorMessage);
                ScheduleDeleteManager.super.onFail(errorCode, errorMessage);
            }
        });

    }

    /**
     * 删除
     */
    private void processDeleteAll() {

        // Ends once every schedule has been taken from the list.
        if (tempScheduleEntities.size() <= 0) {
            Log.e(TAG, "Schedule全部删除了");
            onSuccess();
            return;
        }
        ScheduleEntity entity = tempScheduleEntities.remove(0);
        SceneBean sceneBean = null;
        // The first cloud scene with exactly the schedule's name is chosen; if names repeat, the
        // later ones stay in sceneBeans for later schedules with the same name.
        for (SceneBean bean : sceneBeans) {
            if (entity.getName().equals(bean.getName())) {
                sceneBean = bean;
                break;
            }
        }
        // The cloud scene is deleted before the local row, so a failed cloud delete keeps the row
        // and stops the chain. A schedule with no matching cloud scene is only deleted locally, and
        // the chain moves on.
        if (sceneBean != null){
            sceneBeans.remove(sceneBean);
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    ScheduleDeleteManager.super.onFail( code,  error);
                    Log.e(TAG, "请求删除Timer失败:" + error);
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "删除Timer成功");
                    deleteLocalSchedule(entity);
                }
            });
        }else {
            //找不到对应的Timer
            deleteLocalSchedule(entity);
        }
    }

    /**
     * Deletes the row on the io scheduler, then calls processDeleteAll from the main thread for
     * the next schedule once the delete emits.
     */
    private void deleteLocalSchedule(ScheduleEntity entity) {
        addDispose(
                ScheduleRepository.getInstance().delete(entity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(scheduleEntity -> processDeleteAll()));
    }

}
