/*
 * Removes local mesh data for meshes the current user already has in the cloud.
 * removeLocalExistInCloud loads the user's PlaceEntity rows on an io thread and queries the cloud
 * home list. Each place is matched to a home whose name carries the place passphrase after a "+".
 * Qualifying passphrases are deleted from seven repositories on a background thread, and the
 * inherited onSuccess is then called.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.managers.common.UploadFailMeshManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 对比本地与云端的MESH，云端已存在的MESH从本地删除
 */
public class JudgeLocalCloudMeshManager extends BaseManager {
    private final String TAG = getClass().getSimpleName();

    /**
     * Passphrases of meshes whose local data will be deleted.
     */
    private List<String> needProcess = new ArrayList<>();
    private List<PlaceEntity> placeEntities = new ArrayList<>();

    public JudgeLocalCloudMeshManager(Activity context) {
        super(context);
    }

    public void removeLocalExistInCloud(UploadListener listener) {
        this.listener = listener;
        init(App.get().getCurrentUser().getUid());
    }

    private void init(int uid) {
        Log.e(TAG, "init: 操作的UID = " + uid);
        addDispose(PlaceRepository.getInstance().getPlaceByUid(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<PlaceEntity> list) -> {
                    // Both lists are cleared before each run so repeated calls do not pile up old
                    // entries.
                    needProcess.clear();
                    placeEntities.clear();
                    placeEntities.addAll(list);

                    requestGetHomeBeanList();
                }));
    }

    /**
     * 请求云端Home列表
     */
    private void requestGetHomeBeanList() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                compareLocalWithCloud(homeBeans);
            }

            @Override
            public void onError(String code, String error) {
                // A cloud query error goes to the inherited onFail with its code and message.
                onFail(code, error);
            }
        });
    }

    /**
     * 对比云端
     *
     * @param homeBeans 云端数据
     */
    private void compareLocalWithCloud(List<HomeBean> homeBeans) {
        UploadFailMeshManager uploadFailMeshManager = new UploadFailMeshManager();
        for (int index = 0; index < placeEntities.size(); index++) {
            PlaceEntity placeEntity = placeEntities.get(index);
            for (HomeBean homeBean : homeBeans) {
                String name = homeBean.getName();
                if (name.indexOf("+") >= 0) {//如果包含+号，我们认为这个是KASTA家庭
                    // The suffix after the first "+" is the mesh passphrase, e.g. "Kitchen+abc123"
                    // gives "abc123".
                    String meshNew = name.substring(name.indexOf("+") + 1);
                    if (meshNew.equals(placeEntity.getPassphrase())) {//找到同MESH相同的Home。
                        // The break sits inside this check, so a name match that fails the status,
                        // judgeIsFail or offline checks keeps scanning other homes for the same
                        // place.
                        if (homeBean.getHomeStatus() == 2 && !uploadFailMeshManager.judgeIsFail(meshNew) && !placeEntity.isOffLineMode()) {//MeshID存在云端，并且不是离线模式
                            needProcess.add(meshNew);
                            break;
                        }
                    }
                }
            }
        }
        processAllEntry();
    }

    /**
     * 处理所有的条目
     */
    private void processAllEntry() {
        // A copy is taken so the worker iterates its own list even if needProcess is cleared by
        // another run.
        final List<String> meshes = new ArrayList<>(needProcess);
        new Thread(() -> {
            for (String s : meshes) {
                Log.e(TAG, "processAllEntry: 删除的本地MESH = " + s);
                // Deletions are synchronous and run per mesh in this order on the worker thread.
                PlaceRepository.getInstance().deleteByMeshSync(s);
                DeviceRepository.getInstance().deleteByMeshSync(s);
                GroupRepository.getInstance().deleteByMeshSync(s);
                RoomRepository.getInstance().deleteByMeshSync(s);
                SceneRepository.getInstance().deleteByMeshSync(s);
                TimerRepository.getInstance().deleteByMeshSync(s);
                ScheduleRepository.getInstance().deleteByMeshSync(s);
            }
            // Runs on the worker thread after all deletions, including when no mesh matched.
            super.onSuccess();
        }).start();

    }


}
