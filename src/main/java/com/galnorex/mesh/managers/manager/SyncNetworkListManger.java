/*
 * Reconciles the current user's local mesh places with the cloud home list. init reloads the
 * user's places into placeEntities and then queries the homes. Homes named "<place
 * name>+<passphrase>" that match a local offline-mode place are dismissed in the cloud, and the
 * remaining homes are compared with the local places by passphrase. Passphrases found only in the
 * cloud become new local places. Passphrases held only locally, not reported as upload failures
 * and owned by a non-offline place, are deleted locally together with their devices, groups,
 * rooms, scenes, schedules and timers. processAllEntry drains the add queue and then the remove
 * queue, and reports to both listeners once both are empty.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.managers.common.UploadFailMeshManager;
import com.galnorex.mesh.managers.interfaces.SyncNetworkListListener;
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
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 同步网络网络列表
 */

public class SyncNetworkListManger extends BaseManager {

    /**
     * Passphrases of active cloud homes that have no local place yet; as a TreeSet it collapses
     * duplicates and makes the add loop run in sorted order.
     */
    private TreeSet<String> needAddProcess = new TreeSet<>();/* 云端有而本地没有的MESH */
    /**
     * init clears this set, so entries from an earlier run on the same instance are dropped.
     */
    private TreeSet<String> needRemoveSet = new TreeSet<>();/* 云端没有而本地有的MESH */
    /**
     * One entry per passphrase with a matching online place; its removal deletes every place with
     * that passphrase.
     */
    private List<String> needRemoveProcess = new ArrayList<>();/* 通过排除法，需要删除的MESH */
    /**
     * Maps a passphrase to the place name taken from its cloud home name; when two active homes
     * carry the same passphrase, the later one in the list wins.
     */
    private LinkedHashMap<String, String> mapMesh = new LinkedHashMap<>();/* 根据MESH获取云端的Place名称 */
    /**
     * Assigned only by the SyncNetworkListListener overload of startCreate; it receives the home
     * list failure as well as the final add and remove sets.
     */
    private SyncNetworkListListener selfListener;
    /**
     * Reported to selfListener on success. The remove set is copied from needRemoveProcess, so it
     * holds only passphrases queued for deletion.
     */
    private HashSet<String> addCallbackSets = new HashSet<>();
    private HashSet<String> removeCallbackSets = new HashSet<>();

    public SyncNetworkListManger(Activity activity) {
        super(activity);
    }

    /**
     * Reports only through the base listener; selfListener keeps whatever an earlier call on this
     * instance assigned.
     */
    public void startCreate(UploadListener listener) {
        this.listener = listener;
        init(App.get().getCurrentUser().getUid());
    }

    public void startCreate(SyncNetworkListListener listener) {
        this.selfListener = listener;
        init(App.get().getCurrentUser().getUid());
    }

    /**
     * The cloud query starts only after the local places arrive on the main thread, because every
     * comparison step reads placeEntities.
     */
    private void init(int uid) {
        addDispose(PlaceRepository.getInstance().getPlaceByUid(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    needAddProcess.clear();
                    needRemoveSet.clear();
                    needRemoveProcess.clear();
                    mapMesh.clear();
                    addCallbackSets.clear();
                    removeCallbackSets.clear();
                    placeEntities.clear();
                    placeEntities.addAll(result);
                    requestGetHomeBeanList();
                }));
    }

    private void requestGetHomeBeanList() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
              judgeOffLineMeshNotUploadComplete(list);
            }

            // A failed home list request ends the run here: both the base listener and
            // selfListener get the SDK's code and message, and no local place is touched.
            @Override
            public void onError(String s, String s1) {
                Log.e(TAG, "onError: 请求HomeList失败 = " + s1);
                SyncNetworkListManger.super.onFail(s, s1);
                if (selfListener != null) {
                    selfListener.onFail(s, s1);
                }
            }
        });
    }

    /**
     * 判断离线模式有没有上传完毕
     */
    private void judgeOffLineMeshNotUploadComplete(List<HomeBean> list) {
        // newUploadList starts as a copy of every cloud home and loses each home matched to an
        // offline local place, so those homes are dismissed and also left out of the comparison;
        // for example, a local offline place named Hall with passphrase p1 matches the cloud home
        // "Hall+p1".
        List<HomeBean> newUploadList = new ArrayList<>(list);
        List<HomeBean> deletedCloudList = new ArrayList<>();
        for (PlaceEntity placeEntity : placeEntities) {
            for (HomeBean item : list) {
                StringBuilder judge = new StringBuilder();
                judge.append(placeEntity.getName()).append("+").append(placeEntity.getPassphrase());
                // The match needs the exact name "<name>+<passphrase>", a non-offline place never
                // matches, and break stops at the first matching home for each place.
                if (placeEntity.isOffLineMode() && judge.toString().equals(item.getName())) {
                    /* 1.如果是离线模式，但是没有上传完毕的，就删除那个云端代表 */
                    deletedCloudList.add(item);
                    newUploadList.remove(item);
                    break;
                }
            }
        }
        // The dismiss requests are only started here; compareLocalWithCloud runs at once with the
        // filtered list and does not wait for their results.
        removeCloudHomeBeans(deletedCloudList);
        compareLocalWithCloud(newUploadList);
    }

    /**
     * 删除云端家庭
     */
    private void removeCloudHomeBeans(List<HomeBean> deletedCloudList) {
        for (HomeBean item : deletedCloudList) {
            Log.e(TAG, "removeCloudHomeBeans: 删除offLine云端");
            // Both outcomes are only logged, so a failed dismiss neither stops nor fails the sync.
            TuyaHomeSdk.newHomeInstance(item.getHomeId()).dismissHome(new IResultCallback() {
                @Override
                public void onError(String s, String s1) {
                    Log.e(TAG, "onError: 删除offLine云端失败, error = " + s1);
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "onError: 删除offLine云端成功");
                }
            });
        }
    }

    /** 比对本地和云端, 判断增删改查 */
    private void compareLocalWithCloud(List<HomeBean> list) {
        // NortazoManager.homeBeans is replaced with the list minus the dismissed homes, including
        // homes without "+".
        NortazoManager.homeBeans.clear();
        NortazoManager.homeBeans.addAll(list);
        HashSet<String> cloudMeshSets = new HashSet<>();/* 对Mesh去重 */
        for (HomeBean item : list) {
            String s = item.getName();
            // Only names containing "+" whose home status is 2 count as cloud meshes; other homes
            // stay in NortazoManager.homeBeans but neither add a place nor keep a local place from
            // removal.
            if (s.indexOf("+") >= 0) {
                if (item.getHomeStatus() != 2) {
                    /* 该家庭处于不工作状态 */
                    continue;
                }
                // Splits at the last "+": "Living Room+ab12" yields place name "Living Room" and
                // passphrase "ab12", and "A+B+c" yields "A+B" and "c".
                String uuid = s.substring(s.lastIndexOf("+") + 1);
                String placeName = s.substring(0, s.lastIndexOf("+"));
                mapMesh.put(uuid, placeName);
                needAddProcess.add(uuid);/* 先假设全部云端的都没有新建 : needAddProcess */
                cloudMeshSets.add(uuid);
            }
        }
        /* MESH--去重的list */
        for (String cloudMeshItem : cloudMeshSets) {
            for (PlaceEntity placeEntity : placeEntities) {
                if (cloudMeshItem.equals(placeEntity.getPassphrase())) {
                    /* 取出云端和本地都有的--审核条目: needAddProcess */
                    needAddProcess.remove(cloudMeshItem);
                    break;
                }
            }
        }

        /* 接下来判断本地的MESH有没有 -- 比对云端没有的MESH: needRemoveSet */
        for (PlaceEntity placeEntity : placeEntities) {
            String s = placeEntity.getPassphrase();
            needRemoveSet.add(s);/* 先假设全部本地的都没有上传云端 */
        }

        /* 审核needRemoveSet中的条目是否云端已经上传 */
        HashSet<String> removeMeshSets = new HashSet<>();
        // The loop below removes from needRemoveSet, so it iterates this copy; removing from the
        // TreeSet while iterating it directly would throw ConcurrentModificationException.
        removeMeshSets.addAll(needRemoveSet);
        /* 判断是否上传失败 */
        UploadFailMeshManager uploadFailMeshManager = new UploadFailMeshManager();
        for (String removeMeshItem : removeMeshSets) {
            for (String cloudItem : cloudMeshSets) {
                if (removeMeshItem.equals(cloudItem)) {
                    needRemoveSet.remove(removeMeshItem);
                    break;
                }
            }
        }

        /* 接下来就是通过排除法得到需要删除所有码 */
        for (String item : needRemoveSet) {
            for (PlaceEntity placeEntity : placeEntities) {
                if (placeEntity.getPassphrase().equals(item) && !uploadFailMeshManager.judgeIsFail(item)) {
                    /* 只有非离线模式才可以添加到Needremove */
                    if (!placeEntity.isOffLineMode()) {
                        needRemoveProcess.add(item);
                        break;
                    }
                }
            }
        }

        // Filled before processAllEntry drains the queues, so these sets still hold the full
        // results when they are reported.
        addCallbackSets.addAll(needAddProcess);
        removeCallbackSets.addAll(needRemoveProcess);

        processAllEntry();
    }

    /**
     * 处理所有产生的条目
     * */
    private void processAllEntry() {
        // Adds run before removes: the add branch creates every queued place and re-enters, each
        // remove pass handles one passphrase and re-enters when its deletions finish, and the
        // final branch runs once both queues are empty.
        if (needAddProcess.size() > 0) {
            // createOrUpdateSync runs on a new Thread, and the recursive call after the loop runs
            // there too, so the remove branch or the success callbacks start from that thread.
            new Thread(() -> {
                for (String item : needAddProcess) {
                    Log.e(TAG, "processAllEntry: 新建云端有本地没有的MESH = " + mapMesh.get(item));
                    PlaceEntity placeEntity = new PlaceEntity();
                    // New places are never marked as the current network and take the uid of the
                    // user signed in when each one is inserted.
                    placeEntity.setIsCurrentNetwork(false);
                    placeEntity.setName(mapMesh.get(item));
                    placeEntity.setPassphrase(item);
                    placeEntity.setUid(App.get().getCurrentUser().getUid());
                    PlaceRepository.getInstance().createOrUpdateSync(placeEntity);
                }
                needAddProcess.clear();
                processAllEntry();
            }).start();

        } else if (needRemoveProcess.size() > 0) {
            // The head is taken off before the async query, so the next pass moves on to the next
            // passphrase; getByUidMesh returns every place of this user that has it.
            String item = needRemoveProcess.remove(0);
            Log.e(TAG, "processAllEntry: 删除云端没有本地有的MESH = " + mapMesh.get(item) + " / " + item);
            addDispose(PlaceRepository.getInstance().getByUidMesh(App.get().getCurrentUser().getUid(), item)
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        // With several matching places, only the last chain to finish calls
                        // processAllEntry, so the following steps start once.
                        AtomicInteger pending = new AtomicInteger(result.size());
                        for (PlaceEntity placeEntity : result) {
                            // Each place row is deleted first, then its devices, groups, rooms,
                            // scenes, schedules and timers, each step starting only after the
                            // previous one emits; there is no observeOn, so every step runs on io
                            // threads.
                            addDispose(PlaceRepository.getInstance().deleteByPlace(placeEntity)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(place -> {
                                        addDispose(DeviceRepository.getInstance().deleteByPlace(placeEntity)
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(device -> {
                                                    addDispose(GroupRepository.getInstance().deleteByPlace(placeEntity)
                                                            .subscribeOn(Schedulers.io())
                                                            .subscribe(group -> {
                                                                addDispose(RoomRepository.getInstance().deleteByPlace(placeEntity)
                                                                        .subscribeOn(Schedulers.io())
                                                                        .subscribe(room -> {
                                                                            addDispose(SceneRepository.getInstance().deleteByPlace(placeEntity)
                                                                                    .subscribeOn(Schedulers.io())
                                                                                    .subscribe(scene -> {
                                                                                        addDispose(ScheduleRepository.getInstance().deleteByPlace(placeEntity)
                                                                                                .subscribeOn(Schedulers.io())
                                                                                                .subscribe(schedule -> {
                                                                                                    addDispose(TimerRepository.getInstance().deleteByPlace(placeEntity)
                                                                                                            .subscribeOn(Schedulers.io())
                                                                                                            .subscribe(timer -> {
                                                                                                                if (pending.decrementAndGet() == 0) {
                                                                                                                    processAllEntry();
                                                                                                                }
                                                                                                            }));
                                                                                                }));
                                                                                    }));
                                                                        }));
                                                            }));
                                                }));
                                    }));
                        }
                    }));

        } else {
            // Runs on the calling thread, which is a background thread whenever an add or remove
            // pass ran; only selfListener receives addCallbackSets and removeCallbackSets, while
            // the base onSuccess gets no data.
            onSuccess();
            if (selfListener != null) {
                selfListener.onSuccess(addCallbackSets, removeCallbackSets);
            }
        }
    }

}
