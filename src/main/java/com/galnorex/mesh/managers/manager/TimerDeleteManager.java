/*
 * Deletes a batch of timers one at a time against a single snapshot of the cloud scene list.
 * startDelete fills timerEntities, then init fetches the scenes for NortazoManager.homeID and
 * copies the batch into tempTimerEntities. processDeleteAll takes the head timer, deletes a
 * same-named cloud scene when one exists, deletes the local row, and repeats from that delete's
 * completion until the queue is empty. Any SDK error goes to onFail and stops the run.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes local timers and, for each, the cloud scene of the same name in home
 * NortazoManager.homeID.
 */
public class TimerDeleteManager extends BaseManager {

    private String TAG = getClass().getSimpleName();
    /**
     * Queue consumed by processDeleteAll, refilled from timerEntities each time the scene list
     * arrives.
     */
    private List<TimerEntity> tempTimerEntities = new ArrayList<>(); /* 待删除条目 */
    /**
     * Scenes of the home, fetched once per run; a scene leaves this list when its cloud delete
     * succeeds.
     */
    List<SceneBean> sceneBeans = new ArrayList<>();

    public TimerDeleteManager(Activity activity) {
        super(activity);
    }

    /**
     * Deletes every stored timer, whatever place it belongs to; the listener is stored by
     * startDelete only once the read finishes on the main thread.
     */
    public void startDeleteMeshTimer(UploadListener listener) {
        addDispose(TimerRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    startDelete(result, listener);
                }));
    }

    public void startDelete(TimerEntity timerEntity, UploadListener listener) {
        this.listener = listener;
        // The single timer is also kept in the base timerEntity field; the list overload leaves
        // that field unchanged.
        this.timerEntity = timerEntity;
        timerEntities.clear();
        timerEntities.add(timerEntity);
        init();
    }

    public void startDelete(List<TimerEntity> timerEntityList,
                            UploadListener listener) {
        this.listener = listener;
        this.timerEntities.clear();
        this.timerEntities.addAll(timerEntityList);
        init();
    }

    private void init() {
        // An empty batch reports success without any cloud request.
        if (timerEntities.size() > 0) {
            requestHomeDeviceList();
        } else {
            onSuccess();
        }
    }

    private void requestHomeDeviceList() {
        // The scene list is the only cloud read; if it fails, onFail is called and no timer is
        // deleted, locally or in the cloud.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> list) {
                Log.e(TAG, "请求Scene列表成功");
                sceneBeans.clear();
                tempTimerEntities.clear();
                sceneBeans.addAll(list);
                tempTimerEntities.addAll(timerEntities);
                processDeleteAll();
            }

            @Override
            public void onError(String s, String s1) {
                TimerDeleteManager.super.onFail(s, s1);
                Log.e(TAG, "请求Scene列表失败:" + s1);
            }
        });

    }

    private void processDeleteAll() {
        // With no cloud scenes, every queued timer is still deleted locally.
        if (tempTimerEntities.size() > 0) {
            TimerEntity timerEntity = tempTimerEntities.remove(0);
            // The cloud scene is deleted before the local row. If the cloud delete fails, the
            // local row is kept.
            SceneBean sceneBean = null;
            // Takes the first scene with an equal name. A deleted scene is removed from
            // sceneBeans, so timers sharing a name map to different scenes.
            for (SceneBean item : sceneBeans) {
                if (timerEntity.getName().equals(item.getName())) {
                    sceneBean = item;
                    break;
                }
            }
            if (sceneBean != null) {
                final SceneBean matched = sceneBean;
                String sceneID = sceneBean.getId();
                TuyaHomeSdk.newSceneInstance(sceneID)
                        .deleteScene(new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        sceneBeans.remove(matched);
                        deleteLocalTimer(timerEntity);
                        Log.e(TAG, "删除Timer成功");
                    }

                    @Override
                    public void onError(String s, String s1) {
                        // A failed cloud delete ends the run because processDeleteAll is not
                        // called again, so every later timer in the queue also stays.
                        TimerDeleteManager.super.onFail(s, s1);
                        Log.e(TAG, "请求删除Timer失败:" + s1);
                    }
                });
            } else {
                // Example: with timers A and B and only scene A in the cloud, A deletes scene A
                // and then its row, B has no match so only its row goes, then onSuccess runs.
                deleteLocalTimer(timerEntity);
            }
        } else {
            Log.e(TAG, "Timer全部删除了");
            onSuccess();
        }
    }

    private void deleteLocalTimer(TimerEntity timerEntity) {
        // The next timer is taken only after this row's delete emits on the main thread, so timers
        // are handled strictly in queue order.
        addDispose(TimerRepository.getInstance().delete(timerEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> processDeleteAll()));
    }
}
