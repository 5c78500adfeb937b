/*
 * Uploads the user's locally stored mesh places to the Tuya cloud, one mesh at a time, recreating
 * each one as a cloud home with its devices, groups, rooms, scenes, timers and schedules.
 * startSync saves the NortazoManager statics and the current place, loads the user's places from
 * the local repository, queries the cloud home list, and then picks which passphrases to process
 * from GlobalBean.isSplashIn and the set of meshes that failed before. processAllEntry takes
 * passphrases from the front of needProcess; each upload step's success callback starts the next
 * step, and the last step loops back for the next mesh. A failure marks that mesh as failed and
 * moves on. When the queue is empty, the run ends with a single success, fail or dialog callback,
 * and the saved statics are put back.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.UploadFailMeshManager;
import com.galnorex.mesh.managers.manager.listener.SyncListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.DeviceSortManager;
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
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 将本地的mesh同步到涂鸦网络上去
 */
public class SyncAllMeshLocal2CloudManager extends BaseManager {

    /**
     * Built from the runtime class name and used as the prefix for every println and Log call
     * below.
     */
    private final String TAG = getClass().getSimpleName()+": ";

    /**
     * Set by startSync and null-checked before each call; it receives progress, and at most one of
     * onSuccess, onFail or onShowDialog per run.
     */
    private SyncListener listener;
    private String processHomeName = "";
    private String processMeshPwd = "";
    private long currentHomeId = -1L;

    /**
     * Kept in a field, not a local, so processUploadBg can upload room backgrounds after
     * schedules; processUploadRooms assigns it for every mesh before processUploadBg runs.
     */
    private RoomUploadManager groupUploadManager;

    /**
     * Starts as all of the user's places, and judgeIsNeedProcess may narrow it to the failed
     * meshes before compareLocalWithCloud queues it.
     */
    private List<PlaceEntity> placeEntities = new ArrayList<>();
    /**
     * Queue of passphrases still to upload; processAllEntry removes from index 0, so meshes run in
     * the order they were queued.
     */
    private List<String> needProcess = new ArrayList<>();
    /**
     * Maps a passphrase to its cloud home name, for example a place named "Office" with passphrase
     * "abc" maps to "Office+abc"; judgeIsNeedProcess reads the part after '+' when it matches
     * cloud homes.
     */
    private HashMap<String,String> mapMesh = new HashMap<>();
    /**
     * Passphrase to PlaceEntity, so processAllCreateMesh can make the mesh being uploaded the
     * current place.
     */
    private HashMap<String,PlaceEntity> mapAllEntities = new HashMap<>();
    /**
     * current is raised before each mesh starts, so the listener sees 1..total; total is the queue
     * length fixed in compareLocalWithCloud.
     */
    private int current;
    private int total;
    private String currentCloudName = "";
    /**
     * Passphrases whose upload has not completed: onLocalFail adds to it, syncSortOrder removes
     * from it, and judgeIsNeedProcess reads it to pick meshes to retry.
     */
    UploadFailMeshManager uploadFailMeshManager = new UploadFailMeshManager();
    /**
     * Holds the last creator so onLocalFail can call removeHome on it when a later step fails.
     */
    private CreateCloudMeshManager createCloudMeshManager;

    /**
     * homeID through placeEntity hold the snapshot taken by storeNortazoManger; resetNortazoManger
     * copies them back.
     */
    private long homeID = 0;
    private HomeBean homeBean;
    private static SigMeshBean sigMeshBean = new SigMeshBean();
    private List<HomeBean> homeBeans = new ArrayList<>();
    private boolean isHaveGateway = false;
    private DeviceBean gatewayBean  = null;
    private String currentMeshName = "";
    private PlaceEntity placeEntity = App.get().getCurrentPlace();
    public SyncAllMeshLocal2CloudManager(Activity activity) {
        super(activity);
    }

    // 将之前的外部值进行重新赋值操作
    public void resetNortazoManger(){
        System.out.println(TAG+"恢复 NortazoManger数据");
        NortazoManager.homeID = homeID;
        // Clears and refills the NortazoManager list in place rather than giving it this
        // instance's list.
        NortazoManager.homeBeans.clear();
        NortazoManager.homeBeans.addAll(homeBeans);
        NortazoManager.homeBean = homeBean;
        NortazoManager.sigMeshBean = sigMeshBean;
        NortazoManager.isHaveGateway = isHaveGateway;
        NortazoManager.gatewayBean = gatewayBean;
        // Undoes the place switch made by processAllCreateMesh for each mesh.
        App.get().setCurrentPlace(placeEntity);
    }

    /**
     * Snapshot of the NortazoManager statics and current place, so the sync can change them and
     * resetNortazoManger can put them back.
     */
    private void storeNortazoManger(){
        System.out.println(TAG+"保存 NortazoManger数据");
        homeID = NortazoManager.homeID;
        homeBeans.clear();
        homeBeans.addAll(NortazoManager.homeBeans);
        homeBean = NortazoManager.homeBean;
        sigMeshBean = NortazoManager.sigMeshBean;
        isHaveGateway = NortazoManager.isHaveGateway;
        gatewayBean = NortazoManager.gatewayBean;
        placeEntity = App.get().getCurrentPlace();
    }

    public void startSync(SyncListener listener){
        this.listener = listener;
        // Per-run flags are reset here so that a reused instance can report a new terminal result.
        isHaveCall = false;
        countSuccess = 0;
        isCloudHomeListLess0 = false;
        // The snapshot must come before any step that changes NortazoManager or the current place.
        storeNortazoManger();
        init(App.get().getCurrentUser().getUid());
    }

    /**
     * Loads the places on the io thread and handles them on the main thread, clearing the queue
     * and name map before the cloud query starts.
     */
    private void init(int uid){
        Disposable disposable = PlaceRepository.getInstance().getPlaceByUid(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(placeEntityList -> {
                    needProcess.clear();
                    mapMesh.clear();
                    placeEntities.clear();
                    placeEntities.addAll(placeEntityList);
                    requestGetHomeBeanList();
                });
        addDispose(disposable);
    }

    private void requestGetHomeBeanList(){
        // On error, onLocalFail finds the queue empty (init just cleared it) and ends the run with
        // onFail.
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                judgeIsNeedProcess(homeBeans);
            }

            @Override
            public void onError(String errorCode, String error) {
                onLocalFail(errorCode, error);
            }
        });
    }

    /**
     * Set only on the splash path when the cloud has no homes; onLocalFail then shows the dialog
     * instead of reporting failure if no mesh finished.
     */
    private boolean isCloudHomeListLess0 = false;
    private void judgeIsNeedProcess(List<HomeBean> homeBeans){
        // Tested for null before use on the non-splash path and inside the name matching.
        HashSet<String> meshSet = uploadFailMeshManager.getFail();

        if (GlobalBean.isSplashIn){

            // With no cloud homes, every local place is marked failed first and then all of them
            // are queued, so a place stays in the fail set unless its upload reaches
            // syncSortOrder.
            if (homeBeans.size() < 1){
                for (PlaceEntity placeEntity: placeEntities){
                    uploadFailMeshManager.addFail(placeEntity.getPassphrase());
                }

                isCloudHomeListLess0 = true;
                compareLocalWithCloud(homeBeans);
                return;
            }else if (homeBeans.size() > 0){
                List<PlaceEntity> localList = new ArrayList<>();
                localList.addAll(placeEntities);

                // isMatch counts the cloud homes whose suffix is in the fail set. It equals the
                // home count only when every cloud home's suffix is in the fail set. For example,
                // one home "Office+abc" with "abc" failed means all places are uploaded, while
                // any unmatched cloud home ends the run as a success with no upload.
                int isMatch = 0;

                for (HomeBean homeBean : homeBeans){
                    String originName = homeBean.getName();
                    String localMesh = "";
                    // Only homes named like "name+passphrase" are checked; the suffix starts after
                    // the first '+'.
                    if (originName.indexOf("+") >= 0 && meshSet != null){
                        localMesh = originName.substring(originName.indexOf("+") + 1);
                        for (String localName: meshSet){
                            if (localMesh.equals(localName)){
                                isMatch++;
                                break;
                            }
                        }
                    }
                }

                if (isMatch == homeBeans.size()){
                    compareLocalWithCloud(homeBeans);
                    return;
                }else {
                    onLocalSuccess();
                    return;
                }
            }else {
                List<PlaceEntity> localList = new ArrayList<>();
                localList.addAll(placeEntities);
                placeEntities.clear();
                for (String mesh : meshSet){
                    for(PlaceEntity placeEntity: localList){
                        if (placeEntity.getPassphrase().equals(mesh)){
                            placeEntities.add(placeEntity);
                            break;
                        }
                    }
                }

                compareLocalWithCloud(homeBeans);
            }

        }else {
            // Outside the splash flow only earlier failures are retried; a null or empty fail set
            // ends the run as a success with nothing uploaded.
            if (meshSet==null || meshSet.size()<=0){
                onLocalSuccess();
            }else{// 将同步失败的mesh放到本地列表中处理
                List<PlaceEntity> localList = new ArrayList<>();
                localList.addAll(placeEntities);
                placeEntities.clear();
                // Keeps one place per failed passphrase, in the set's iteration order; passphrases
                // with no matching local place are dropped.
                for (String mesh : meshSet){
                    for(PlaceEntity placeEntity: localList){
                        if (placeEntity.getPassphrase().equals(mesh)){
                            placeEntities.add(placeEntity);
                            break;
                        }
                    }
                }

                compareLocalWithCloud(homeBeans);
            }
        }
    }

    /**
     * Queues every chosen place, so total equals placeEntities.size(); with no places,
     * processAllEntry ends the run as a success at once.
     */
    private void compareLocalWithCloud(List<HomeBean> homeBeans){
        for (PlaceEntity entity: placeEntities){
            mapMesh.put(entity.getPassphrase(),entity.getName()+"+"+entity.getPassphrase());
            needProcess.add(entity.getPassphrase());
            mapAllEntities.put(entity.getPassphrase(),entity);
        }

        // Progress restarts at zero for each run, because compareLocalWithCloud is reached once
        // per run.
        current = 0;
        total = needProcess.size();
        processAllEntry();
    }

    private void processAllEntry(){
        if (needProcess.size() > 0){
            // Pre-increment, so with 3 queued meshes the first reports 1 of 3.
            onProgress(++current);
            String mesh = needProcess.remove(0);
            currentMeshName = mesh;
            System.out.println(TAG+"processAllEntry 处理的mesh");
            // The shared entity lists are emptied so records of the previous mesh are not uploaded
            // again under this one.
            deviceEntities.clear();
            groupEntities.clear();
            roomEntities.clear();
            sceneEntities.clear();
            timerEntities.clear();
            scheduleEntities.clear();
            // The six queries run one after another on the io thread through flatMap, each stage
            // storing its list before starting the next; only the last result is delivered on the
            // main thread.
            Disposable disposable = DeviceRepository.getInstance().getByPassphrase(mesh)
                    .subscribeOn(Schedulers.io())
                    .flatMap(list ->{
                        deviceEntities.addAll(list);
                        Log.e(TAG, "长度 = "+ list.size());
                        return GroupRepository.getInstance().getAllByPassphrase(mesh);
                    })
                    .flatMap(list -> {
                        Log.e(TAG, "长度 = " + list.size() );
                        groupEntities.addAll(list);
                        return RoomRepository.getInstance().getAllByPassphrase(mesh);
                    })
                    .flatMap(list->{
                        Log.e(TAG, "长度 = " + list.size() );
                        roomEntities.addAll(list);
                        return SceneRepository.getInstance().getAllByPassphrase(mesh);
                    })
                    .flatMap(list->{
                        Log.e(TAG, "长度 = " + list.size() );
                        sceneEntities.addAll(list);
                        return TimerRepository.getInstance().getAllByPassphrase(mesh);
                    })
                    .flatMap(list->{
                        Log.e(TAG, "长度 = " + list.size() );
                        timerEntities.addAll(list);
                        return ScheduleRepository.getInstance().getAllByPassphrase(mesh);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list1 -> {
                        Log.e(TAG, "长度 = " + list1.size() );
                        scheduleEntities.addAll(list1);

                        processAllCreateMesh(mesh);
                    });
            addDispose(disposable);
        }else{
            // Reached when the queue is empty after the last mesh finishes or when nothing was
            // queued.
            onLocalSuccess();
        }
    }

    private void processAllCreateMesh(String homeName){
        // Every passphrase queued by compareLocalWithCloud has an entry, so the else branch only
        // skips to the next mesh.
        if (mapMesh.get(homeName) != null){
            // The current place is switched to the mesh being uploaded. resetNortazoManger restores
            // the original one at the end.
            App.get().setCurrentPlace(mapAllEntities.get(homeName));
            createHome(mapMesh.get(homeName));
        }else {
            processAllEntry();
        }
    }

    /**
     * Creates the cloud home for one mesh; success starts the upload chain for it, and failure
     * goes to onLocalFail, which moves to the next mesh.
     */
    private void createHome(String meshName){
        Log.e(TAG, "createHome 创建的名字");
        currentCloudName = meshName;
       createCloudMeshManager = new CreateCloudMeshManager(activity);
        createCloudMeshManager.startCreateMesh(meshName, new UploadListener() {
            @Override
            public void onSuccess() {
                processUploadDevices();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    private void processUploadDevices(){
        GlobalBean.getInstance().setOverWriteUpgrade(true);
    // Order is devices, groups, rooms, scenes, timers, schedules, then backgrounds and sort; each
    // step starts only from the previous step's onSuccess.
    new DeviceUploadManager(activity)
            .startUpload(deviceEntities, new UploadListener() {
                @Override
                public void onSuccess() {
                    System.out.println(TAG+"上传设备成功");
                    processUploadGroups();
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    System.out.println(TAG+"上传设备失败 msg = "+errorMsg);
                    // Device, group, room, scene and timer failures prefix the message with a
                    // localized step label; schedule failures pass the message as is.
                    onLocalFail(errorCode, activity.getString(R.string.fail_process_device) + errorMsg);
                }
            });
    }

    private void processUploadGroups(){
        GroupUploadManager groupUploadManager = new GroupUploadManager(activity);
        groupUploadManager.startUpload(groupEntities, new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG+"上传 Group 成功");
                processUploadRooms();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                System.out.println(TAG+"上传 Group 失败 msg = "+errorMsg);
                onLocalFail(errorCode, activity.getString(R.string.fail_process_group)+errorMsg);
            }
        });
    }

    private void processUploadRooms(){
        // Assigned to the field so the backgrounds collected for rooms can be uploaded by
        // processUploadBg.
        groupUploadManager = new RoomUploadManager(activity);
        groupUploadManager.startUpload(roomEntities, new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG+"上传 Room 成功");
                processUploadScenes();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                System.out.println(TAG+"上传 Room 失败 msg = "+errorMsg);
                onLocalFail(errorCode, activity.getString(R.string.fail_process_room) + errorMsg);
            }
        });
    }

    private void processUploadScenes(){
        SceneUploadManager sceneUploadManager = new SceneUploadManager(activity);
        sceneUploadManager.startUpload(sceneEntities, new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG+"上传 Scene 成功");
                processUploadTimers();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                System.out.println(TAG+"上传 Scene 失败 msg = "+errorMsg);
                onLocalFail(errorCode, activity.getString(R.string.fail_process_scene) + errorMsg);
            }
        });
    }

    private void processUploadTimers(){
        TimerUploadManager timerUploadManager = new TimerUploadManager(activity);
        timerUploadManager.startUpload(timerEntities, new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG+"上传 Timer 成功");
                processUploadSchedules();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                System.out.println(TAG+"上传 Timer 失败 msg = "+errorMsg);
                onLocalFail(errorCode, activity.getString(R.string.fail_process_timer) + errorMsg);
            }
        });
    }

    private void processUploadSchedules(){
        ScheduleUploadManager scheduleUploadMana = new ScheduleUploadManager(activity);
        scheduleUploadMana.startUpload(scheduleEntities, new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG+"上传 Schedule 成功");
                processUploadBg();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                System.out.println(TAG+"上传 Schedule 失败 msg = "+errorMsg);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    private void processUploadBg(){
        // A failed image upload does not fail the mesh: both callbacks go on to syncSortOrder.
        if (groupUploadManager != null){
            System.out.println(TAG+"准备上传图片");
            groupUploadManager.uploadBackground(new RoomUploadManager.ImgUploadListener() {
                @Override
                public void onSuccess() {
                    System.out.println(TAG+"上传图片成功");
                    syncSortOrder();
                }

                @Override
                public void onFail(String errorMsg) {
                    System.out.println(TAG+"图片上传失败 errorMsg = "+errorMsg);
                    syncSortOrder();
                }
            });
        }else {
            syncSortOrder();
        }
    }

    private void syncSortOrder(){
        // The mesh counts as uploaded and leaves the fail set before sorting, so a sort failure
        // does not mark it failed.
        countSuccess ++ ;
        uploadFailMeshManager.removeFail(currentMeshName);
        DeviceSortManager sortManager = new DeviceSortManager(activity);
        sortManager.startSort(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG+"DeviceGroup排序成功 ");
                // Sorting success and failure both continue with the next queued mesh.
                processAllEntry();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                System.out.println(TAG+"DeviceGroup排序失败，msg = "+errorMsg);
                processAllEntry();
            }
        });
    }
    /**
     * isHaveCall makes sure the listener gets only one terminal callback per run; countSuccess
     * counts meshes that reached syncSortOrder.
     */
    boolean isHaveCall = false;
    int countSuccess = 0;
    /**
     * Notifies the listener first, then restores the NortazoManager statics and current place.
     */
    private void onLocalSuccess(){
        if (isHaveCall){
            return;
        }
        isHaveCall = true;
        if (listener != null){
            listener.onSuccess();
        }
        resetNortazoManger();
    }

    /**
     * Marks the current mesh failed and calls removeHome on the last cloud home creator, then goes
     * on with the next mesh if one is queued.
     */
    private void onLocalFail(String errorCode, String errorMsg){
        uploadFailMeshManager.addFail(currentMeshName);
        if (null != createCloudMeshManager){
            createCloudMeshManager.removeHome(null);
        }
        if (needProcess.size()>0){
            processAllEntry();
        }else {
            if (isHaveCall){
                return;
            }
            isHaveCall = true;
            resetNortazoManger();
            // Example: in the splash flow with an empty cloud, if both of 2 places fail,
            // countSuccess is 0 and onShowDialog is called; if one succeeded, the listener gets
            // onFail with the last error.
            if (isCloudHomeListLess0 && countSuccess < 1){
                if (listener != null){
                    listener.onShowDialog();
                }
            }else {
                if (listener != null){
                    listener.onFail(errorCode, errorMsg);
                }
            }

        }
    }

    /**
     * Reports current and total to the listener as numbers only; it does nothing if no listener is
     * set.
     */
    private void onProgress(int progress){
        if (listener != null){
            listener.onProgress(progress, total);
        }
    }

}
