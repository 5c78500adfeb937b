/*
 * Synchronizes the account's mesh homes with the local database. It picks or creates a cloud home,
 * loads its devices, groups and scenes through the Tuya SDK, reconciles the local device, group,
 * room, scene, timer and schedule tables against them, and fetches properties before rewriting or
 * reordering local data. One shared instance carries state between the asynchronous steps in its
 * fields, with currentStep recording progress and retryCount limiting retries. startSyncFromSplash
 * either adopts an offline local place or matches local places to cloud homes, while
 * startSyncFromNetworkList starts from a given home; the cloud path then runs home detail, sig
 * mesh check, scene list and reconciliation in that order. entryListener gets at most one success
 * per run through callEntry, and allDoneListener gets the outcome of the property stages that
 * follow.
 */
package com.galnorex.mesh.managers.sync.tuya;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.UploadFailMeshManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.interfaces.RequestDevicePropertyListener;
import com.galnorex.mesh.managers.interfaces.RequestGroupRoomPropertyListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.DeviceSortManager;
import com.galnorex.mesh.managers.sort.SceneSortManager;
import com.galnorex.mesh.managers.sync.tuya.property.ProcessSceneManager;
import com.galnorex.mesh.managers.sync.tuya.property.ProcessScheduleManager;
import com.galnorex.mesh.managers.sync.tuya.property.ProcessTimerManager;
import com.galnorex.mesh.managers.sync.tuya.property.RequestDevicePropertyManager;
import com.galnorex.mesh.managers.sync.tuya.property.RequestGroupPropertyManager;
import com.galnorex.mesh.managers.sync.tuya.property.RequestRoomPropertyManager;
import com.galnorex.mesh.managers.sync.tuya.scenebean.devicetype.SceneDeviceTypeManager;
import com.galnorex.mesh.managers.sync.tuya.scenebean.devicetype.ScheduleDeviceTypeManager;
import com.galnorex.mesh.managers.sync.tuya.scenebean.devicetype.TimerDeviceTypeManager;
import com.galnorex.mesh.managers.sync.tuya.scenebean.grouptype.SceneGroupTypeManager;
import com.galnorex.mesh.managers.sync.tuya.scenebean.grouptype.ScheduleGroupTypeManager;
import com.galnorex.mesh.managers.sync.tuya.scenebean.grouptype.TimerGroupTypeManager;
import com.galnorex.mesh.managers.sync.tuya.scenebean.scenetype.ScheduleSceneTypeManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.SpUtils;
import com.galnorex.mesh.utils.project.PlacePassphraseUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Extends BaseManager, through which TAG, addDispose and the shared fields placeEntities,
 * placeEntity, baseCurrentHomeBean and the deviceEntities to scheduleEntities lists used below are
 * inherited. State lives on the singleton, so a new sync overwrites what the last one left.
 */
public class SyncTuyaAllEntryManager extends BaseManager {
    /**
     * Created lazily by getInstance with a null Activity; the constructor is private, so every
     * caller shares this one object and its sync state.
     */
    private static SyncTuyaAllEntryManager instance;
    private Handler handler;
    private OperationListener entryListener;

    private OperationListener allDoneListener;

    /**
     * Retry budget shared by the cloud calls. Each failing step tests retryCount-- > 0, so
     * starting from 3 a step is attempted up to four times. It is reset to 3 by the start methods,
     * before requestHomeList when no offline place is found, and after a successful home detail or
     * sig mesh creation. It is not reset between requestHomeList and requestDeviceList, so
     * home-list retries reduce the budget left for the detail request.
     */
    private int retryCount = 3;

    private SyncTuyaAllEntryManager(Activity activity) {
        super(activity);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the Activity
     * passed to BaseManager is null.
     */
    public static SyncTuyaAllEntryManager getInstance() {
        if (instance == null) {
            instance = new SyncTuyaAllEntryManager(null);
        }
        return instance;
    }

    /**
     * Cloud id of the home being synced, set from the chosen HomeBean. It is read by
     * requestDeviceList, checkIsHaveSigMesh and requestSceneList, and reused as is by retrySync.
     */
    private long homeId;
    /**
     * Cloud scene beans of the current home in reversed SDK order. requestSceneList fills them and
     * initSceneBeanType splits them into the typed lists.
     */
    public List<SceneBean> sceneBeanList = new ArrayList<>();
    /**
     * Filled from the home detail and sorted by descending homeDisplayOrder. The device and group
     * lists are read during reconciliation, by the property requests and by the final rewrite.
     */
    public List<DeviceBean> deviceBeanList = new ArrayList<>();
    public List<GroupBean> groupBeanList = new ArrayList<>();
    /**
     * Exposes the progress code of the current or last run; see currentStep for the values this
     * class writes.
     */
    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Progress code written as the sync advances: 12 home list request, 14 home list failed, 15
     * home detail request, 17 detail failed, 21 sig mesh creation, 23 creation failed, 18 scene
     * list request, 20 scene list failed, 1 reconciliation done, 3 room properties, 5 room failed,
     * 6 group properties, 8 group failed, 9 device properties, 11 device failed, 2 finished. The 1
     * is written after processFinalDeviceEntities returns, so it can replace the 3 that
     * processRoomProperty sets inside that call.
     */
    private int currentStep = 0;

    /**
     * Result of the last queryHomeList call, used by the local/cloud matching.
     * processFindNotCurrentOne runs only after at least one valid home was counted, so this list
     * has at least one element whenever that method runs.
     */
    private List<HomeBean> homeBeanList = new ArrayList<>();



    /**
     * Entry point for the splash screen. It resets the one-shot flag, the reorder flag, the retry
     * budget and the id maps, starts the asynchronous place lookup, and arms a 3-second timer that
     * reports entry success even if the cloud sync has not reached reconciliation. When the cloud
     * sync runs, it keeps going after that and ends through allDoneListener.
     */
    public void startSyncFromSplash(OperationListener listener) {
        Log.e(TAG, "startSyncFromSplash: 开始同步");
        this.entryListener = listener;
        isCallEntry = false;
        isReorderUseOldLogic = false;
        retryCount = 3;
        deviceMap.clear();
        groupMap.clear();
        roomMap.clear();
        sceneMap.clear();
        timerMap.clear();
        scheduleMap.clear();
        // The place lookup is subscribed on an io thread, so initHandler and the timer below are
        // set up before its result arrives.
        initLocalPlaceAndHomeBean();
        initHandler();
        // entryRunnable goes through callEntry, so whichever comes first, this timer or the
        // pipeline's own callEntry, is the one that reaches entryListener.onSuccess.
        handler.postDelayed(entryRunnable, 3000);
    }

    /**
     * Removes the pending 3-second entry timer, so entry success must come from the sync pipeline.
     * It relies on the handler that initHandler built in startSyncFromSplash.
     */
    public void cancelEntry() {
        Log.e(TAG, "cancelEntry: 取消3秒");
        handler.removeCallbacks(entryRunnable);
    }

    /**
     * Sets the listener for the end result of the property and rewrite stages. On success it is
     * called after the final database rewrite, or on the old reorder path before the delayed
     * reorder.
     */
    public void registerAllDoneListener(OperationListener listener){
        allDoneListener = listener;
    }

    public void unRegisterAllDoneListener(){
        allDoneListener = null;
    }

    /**
     * Restarts from the home detail request with the homeId left by the previous run. Unlike the
     * start methods it does not reset retryCount, isCallEntry or the id maps, so if entry success
     * was already given, entryListener is not called again.
     */
    public void retrySync(OperationListener listener) {
        allDoneListener = listener;
        requestDeviceList();
    }

    /**
     * Creates the handler once and reuses it afterwards. If creating it throws, the method returns
     * false and handler stays null.
     */
    protected boolean initHandler() {
        if (handler == null) {
            try {
                // On a thread with no Looper this prepares one so that new Handler() has a Looper
                // to bind to; on the main thread the main Looper is used as is.
                if (Looper.myLooper() == null && Looper.getMainLooper() != Looper.myLooper()) {
                    Looper.prepare();
                }
                handler = new Handler();
            } catch (Exception e) {
                Log.e(TAG, "initHandler: 初始化handler出错, msg = " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Routes failures of the room, group and device property stages to allDoneListener, because
     * entryListener has usually been answered by then. When no listener is registered, the failure
     * is dropped.
     */
    private void onLocalOnDoneFail(String code, String msg) {
        if (allDoneListener != null) {
            allDoneListener.onFail(code, msg);
        }
    }

    /**
     * Kept in a field rather than passed inline, so cancelEntry can remove this exact Runnable
     * instance from the handler.
     */
    Runnable entryRunnable = this::callEntry;

    /**
     * One-shot. The first call in a sync clears the kicked flag on GlobalBean and notifies
     * entryListener; later calls do nothing until a start method resets isCallEntry.
     */
    private void callEntry() {
        if (!isCallEntry) {
            GlobalBean.getInstance().setKicked(false);
            isCallEntry = true;
            if (entryListener != null) {
                entryListener.onSuccess();
            }
        }
    }

    /**
     * 是否调用过了回调
     */
    private boolean isCallEntry = false;

    /**
     * Consulted when local places are matched to cloud homes. Places whose passphrase makes
     * judgeIsFail return true are skipped in both matching passes.
     */
    private UploadFailMeshManager uploadFailMeshManager = new UploadFailMeshManager();



    /**
     * Entry point for switching to a home the user picked. It adopts that home directly, skips the
     * place lookup and arms no timer, and starts at the home detail request, so entry success
     * comes from the pipeline's callEntry.
     */
    public void startSyncFromNetworkList(HomeBean homeBean, OperationListener listener) {
        isCallEntry = false;
        isReorderUseOldLogic = false;
        entryListener = listener;
        baseCurrentHomeBean = homeBean;
        homeId = homeBean.getHomeId();
        retryCount = 3;
        deviceMap.clear();
        groupMap.clear();
        roomMap.clear();
        sceneMap.clear();
        timerMap.clear();
        scheduleMap.clear();
        // The mesh password is the text after the first '+' in the home name. A name like
        // Home+abc123 yields abc123, and a name with no '+' yields the whole name, because indexOf
        // returns -1 and substring(0) keeps everything.
        processMeshPwd = homeBean.getName().substring(homeBean.getName().indexOf("+") + 1);
        Log.e(TAG, "startSyncFromNetworkList: 解析到的Mesh= " + processMeshPwd);
        // Tears down the previously active sig mesh and unregisters its device listener before the
        // switch. The new home's mesh is then set up in checkIsHaveSigMesh; sigMeshBean itself is
        // replaced there.
        if (NortazoManager.sigMeshBean != null) {
            Log.e(TAG, "取消了子设备监听");
            TuyaHomeSdk.getTuyaSigMeshClient().destroyMesh(NortazoManager.sigMeshBean.getMeshId());
            NortazoManager.mTuyaSigMeshDevice.unRegisterMeshDevListener();
        }
        requestDeviceList();
    }

    /**
     * Loads the current user's places into placeEntities. A place that is both current and in
     * offline mode is adopted and the cloud sync stops here, leaving entry success to the 3-second
     * timer; otherwise the cloud home list is requested with a fresh retry budget.
     */
    private void initLocalPlaceAndHomeBean() {
        addDispose(PlaceRepository.getInstance().getPlaceByUid(App.get().getCurrentUser().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                    placeEntities.clear();
                    placeEntities.addAll(data);
                    boolean isHaveHome = false;
                    for (PlaceEntity placeEntity : data) {
                        // Only the first place that is both current and offline is adopted; the
                        // loop breaks so later places cannot override it.
                        if (placeEntity.getIsCurrentNetwork() && placeEntity.isOffLineMode()) {
                            isHaveHome = true;
                            App.get().setCurrentPlace(placeEntity);
                            MeshLibraryManager.getInstance().setNetworkPassPhrase(placeEntity.getPassphrase());
                            break;
                        }
                    }
                    if (!isHaveHome) {
                        retryCount = 3;
                        requestHomeList();
                    }
                }));

    }

    /**
     * Fetches every home of the account and hands the list to the matching logic. On error it
     * calls itself again while the shared budget lasts, then reports step 14 to entryListener. A
     * synchronous exception from the SDK call fails at once without a retry.
     */
    private void requestHomeList() {
        currentStep = 12;
        try {
            TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
                @Override
                public void onSuccess(List<HomeBean> list) {
                    homeBeanList.clear();
                    homeBeanList.addAll(list);
                    compareLocalAndCloudBeanAllLogicEntry();
                }

                @Override
                public void onError(String errorCode, String error) {
                    if (retryCount-- > 0) {
                        requestHomeList();
                    } else {
                        currentStep = 14;
                        if (entryListener != null) {
                            entryListener.onFail(errorCode, error);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "requestHomeList: 异常 = " + e.getMessage());
            currentStep = 14;
            if (entryListener != null) {
                entryListener.onFail("", e.getMessage());
            }
        }
    }


    /**
     * Chooses which cloud home to sync. If no home passes the validity test, a new home is
     * created. Otherwise the current local place whose name plus '+' plus passphrase equals a
     * cloud home name is adopted and synced. Without such a match, processFindNotCurrentOne
     * considers every non-failed place, current or not.
     */
    private void compareLocalAndCloudBeanAllLogicEntry() {
        int validCounts = 0;
        for (HomeBean item : homeBeanList) {
            // A home counts as valid when its status is 2 and its name has a '+' after at least
            // one character. For example Home+abc counts, while +abc has the '+' at index 0 and
            // does not.
            if (item.getHomeStatus() == 2) {
                if (item.getName().indexOf("+") > 0) {
                    validCounts++;
                }
            }
        }
        int matchCount = 0;
        if (validCounts > 0) {
            for (PlaceEntity item : placeEntities) {
                for (HomeBean item2 : homeBeanList) {
                    // This match does not recheck the status, so once one valid home exists, any
                    // cloud home with the exact combined name qualifies. The inner loop does not
                    // break, so if several cloud homes share that name, the last one in the list
                    // is the one kept.
                    String localName = item.getName() + "+" + item.getPassphrase();
                    if (item.getIsCurrentNetwork() && item2.getName().equals(localName) && !uploadFailMeshManager.judgeIsFail(item.getPassphrase())) {
                        App.get().setCurrentPlace(item);
                        MeshLibraryManager.getInstance().setNetworkPassPhrase(item.getPassphrase());
                        placeEntity = item;
                        baseCurrentHomeBean = item2;
                        homeId = item2.getHomeId();
                        NortazoManager.homeBean = item2;
                        NortazoManager.homeID = item2.getHomeId();
                        processMeshPwd = item.getPassphrase();
                        matchCount++;
                    }
                }
                // Stops at the first local place that matched at least one cloud home.
                if (matchCount > 0) {
                    break;
                }
            }
            if (matchCount > 0) {
                Log.e(TAG, "compareLocalAndCloudBeanAllLogicEntry: 找到了一个云端有+本地有+当前使用的");
                requestDeviceList();
            } else {
                processFindNotCurrentOne();
            }
        } else {
            createNewOneHomeBean();
        }
    }

    /**
     * Makes sure the home has a sig mesh, then moves on to the scene list. An existing mesh is
     * taken from the first list entry and initialised. Otherwise a new one is created; on success
     * its bean is stored and the scene list is requested without an initMesh call here. Creation
     * errors rerun this whole method while the budget lasts, then fail with step 23.
     */
    private void checkIsHaveSigMesh() {
        if (baseCurrentHomeBean.getSigMeshList().size() > 0) {
            NortazoManager.sigMeshBean = baseCurrentHomeBean.getSigMeshList().get(0);
            TuyaHomeSdk.getTuyaSigMeshClient().initMesh(NortazoManager.sigMeshBean.getMeshId());
            requestSceneList();
        } else {
            try {
                Log.e(TAG, "createSigMesh: 创建一个新的SignMesh");
                currentStep = 21;
                TuyaHomeSdk.newHomeInstance(homeId).createSigMesh(new ITuyaResultCallback<SigMeshBean>() {
                    @Override
                    public void onSuccess(SigMeshBean result) {
                        NortazoManager.sigMeshBean = result;
                        retryCount = 3;
                        requestSceneList();
                    }

                    @Override
                    public void onError(String code, String error) {
                        Log.e(TAG, "onError: 创建失败 error = " + error);
                        if (retryCount-- > 0) {
                            checkIsHaveSigMesh();
                        } else {
                            currentStep = 23;
                            if (entryListener != null) {
                                entryListener.onFail(code, error);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "checkIsHaveSigMesh: 异常 = " + e.getMessage());
                currentStep = 23;
                if (entryListener != null) {
                    entryListener.onFail("", e.getMessage());
                }
            }
        }
    }


    /**
     * 处理未找到相同的Mesh逻辑
     */
    private void processFindNotCurrentOne() {
        // Keys the non-failed local places by the same name plus '+' plus passphrase form that
        // cloud home names use. If two places produce one key, the later place overwrites the
        // earlier one.
        HashMap<String, PlaceEntity> nameAndNameMap = new HashMap<>();
        for (PlaceEntity placeEntity : placeEntities) {
            if (!uploadFailMeshManager.judgeIsFail(placeEntity.getPassphrase())) {
                nameAndNameMap.put(placeEntity.getName() + "+" + placeEntity.getPassphrase(), placeEntity);
            }
        }
        boolean isHaveShouldChangeOne = false;
        for (HomeBean homeBean : homeBeanList) {
            // Assigns the shared placeEntity field on each pass until a match, so after a loop
            // with no match it holds null.
            placeEntity = nameAndNameMap.get(homeBean.getName());
            if (placeEntity != null) {
                baseCurrentHomeBean = homeBean;
                homeId = homeBean.getHomeId();
                NortazoManager.homeBean = homeBean;
                NortazoManager.homeID = homeBean.getHomeId();
                processMeshPwd = homeBean.getName().substring(homeBean.getName().indexOf("+") + 1);
                isHaveShouldChangeOne = true;
                placeEntity.setIsCurrentNetwork(true);
                App.get().setCurrentPlace(placeEntity);
                MeshLibraryManager.getInstance().setNetworkPassPhrase(placeEntity.getPassphrase());
                // The adopted place is marked current and saved in the background. The save is not
                // awaited before the detail request below.
                addDispose(PlaceRepository.getInstance().createOrUpdate(placeEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                Log.e(TAG, "processFindNotCurrentOne: 找到一个本地有的云端也有的mesh, pwd = " + processMeshPwd);
                break;
            }
        }
        // Reached when no cloud home name matches a local place. The list has at least one element
        // here, so get(0) returns the first home in SDK order. Local place data is left unchanged,
        // and the password is cut from the name after '+'.
        if (!isHaveShouldChangeOne) {
            baseCurrentHomeBean = homeBeanList.get(0);
            homeId = homeBeanList.get(0).getHomeId();
            NortazoManager.homeBean = homeBeanList.get(0);
            NortazoManager.homeID = homeBeanList.get(0).getHomeId();
            processMeshPwd = homeBeanList.get(0).getName().substring(homeBeanList.get(0).getName().indexOf("+") + 1);
            Log.e(TAG, "processFindNotCurrentOne: 找不到一个云端有本地也有的mesh，下拉第一个, pwd = " + processMeshPwd);
        }
        requestDeviceList();
    }


    /**
     * Creates a new cloud home named GlobalBean.MESH_DEFAULT plus '+' plus a generated passphrase,
     * records a matching current place locally, then creates its sig mesh. This path ends in
     * callEntry from createSigMesh; it fetches no devices or scenes and does not call
     * allDoneListener.
     */
    private void createNewOneHomeBean() {
        try {
            Log.e(TAG, "createNewOneHomeBean: 创建一个Home");
            String locationStr = GlobalBean.MESH_DEFAULT;
            String pass = PlacePassphraseUtils.create();
            String networkName = locationStr + "+" + pass;
            // Longitude and latitude 0, an empty geo name and an empty room list are passed. The
            // home name carries the passphrase after '+', the form the name parsing in this class
            // splits back out.
            TuyaHomeSdk.getHomeManagerInstance().createHome(networkName, 0, 0, "", new ArrayList<>(), new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean result) {
                    Log.e(TAG, "onSuccess: 创建HomeBean成功， name = " + result.getName());
                    PlaceEntity entity = new PlaceEntity();
                    if (App.get().getCurrentUser() != null) {
                        entity.setUid(App.get().getCurrentUser().getUid());
                    }
                    entity.setIsCurrentNetwork(true);
                    entity.setName(locationStr);
                    entity.setPassphrase(pass);
                    App.get().setCurrentPlace(entity);
                    // NortazoManager and baseCurrentHomeBean are updated only after the place is
                    // saved, so createSigMesh starts with the local record stored. The homeId
                    // field is not changed here; the new id is passed to createSigMesh as an
                    // argument instead.
                    addDispose(PlaceRepository.getInstance().createOrUpdate(entity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((baseEntity) -> {
                                NortazoManager.homeBean = result;
                                NortazoManager.homeID = result.getHomeId();
                                baseCurrentHomeBean = result;
                                createSigMesh(result.getHomeId());

                            }));
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Log.e(TAG, "onError: 创建Home失败 error = " + errorMsg);
                    if (entryListener != null) {
                        entryListener.onFail(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "createNewOneHomeBean: 异常 = " + e.getMessage());
            if (entryListener != null) {
                entryListener.onFail("", e.getMessage());
            }
        }
    }

    /**
     * Creates and initialises a sig mesh for a newly created home, sets step 2 and gives entry
     * success. Unlike checkIsHaveSigMesh it does not retry, so errors go straight to
     * entryListener.
     */
    private void createSigMesh(long homeId) {
        try {
            Log.e(TAG, "createSigMesh: 创建一个新的SignMesh");
            TuyaHomeSdk.newHomeInstance(homeId).createSigMesh(new ITuyaResultCallback<SigMeshBean>() {
                @Override
                public void onSuccess(SigMeshBean result) {
                    NortazoManager.sigMeshBean = result;
                    TuyaHomeSdk.getTuyaSigMeshClient().initMesh(NortazoManager.sigMeshBean.getMeshId());
                    currentStep = 2;
                    callEntry();
                }

                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 创建失败 error = " + error);
                    if (entryListener != null) {
                        entryListener.onFail(code, error);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "createSigMesh: 异常" + e.getMessage());
            if (entryListener != null) {
                entryListener.onFail("", e.getMessage());
            }
        }
    }

    /**
     * Loads the full home detail for homeId, stores it as the current home, and copies its device
     * and group lists. It then continues to the sig mesh check with a fresh retry budget. Errors
     * rerun this method while the budget lasts, then fail with step 17.
     */
    private void requestDeviceList() {
        try {
            Log.e(TAG, "requestDeviceListInit: init开始请求HomeList + homedId = " + homeId);
            currentStep = 15;
            TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {

                @Override
                public void onSuccess(HomeBean homeBean) {
                    Log.e(TAG, "onSuccess: 请求HomeList 成功, device数 = " + homeBean.getDeviceList().size() + " / group数 = " + homeBean.getGroupList().size());
                    NortazoManager.homeBean = homeBean;
                    baseCurrentHomeBean = homeBean;
                    deviceBeanList.clear();
                    groupBeanList.clear();
                    deviceBeanList.addAll(homeBean.getDeviceList());
                    groupBeanList.addAll(homeBean.getGroupList());
                    // The comparators subtract the first argument's order from the second's, so
                    // both lists end up sorted by homeDisplayOrder descending. For example, orders
                    // 1, 5 and 3 become 5, 3, 1.
                    Collections.sort(deviceBeanList, (deviceBean, t1) ->
                            t1.getHomeDisplayOrder() - deviceBean.getHomeDisplayOrder());
                    Collections.sort(groupBeanList, (groupBean, t1) ->
                            t1.getHomeDisplayOrder() - groupBean.getHomeDisplayOrder());
                    retryCount = 3;
                    checkIsHaveSigMesh();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Log.e(TAG, "onError: 请求HomeList 失败 retryCount = " + retryCount);
                    if (retryCount-- > 0) {
                        requestDeviceList();
                    } else {
                        currentStep = 17;
                        if (entryListener != null) {
                            entryListener.onFail(errorCode, errorMsg);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "requestDeviceList: 异常" + e.getMessage());
            currentStep = 17;
            if (entryListener != null) {
                entryListener.onFail("", e.getMessage());
            }
        }
    }

    /**
     * While this is true, the scene list callback returns right after logging, so reconciliation
     * and both listeners are not reached. It starts false and this class never sets it.
     */
    boolean test = false;

    /**
     * Loads the home's scenes, rebuilds the NortazoManager scene lookups, stores the list
     * reversed, classifies it and starts local reconciliation. Errors retry with the shared
     * budget, then fail with step 20.
     */
    private void requestSceneList() {
        try {
            currentStep = 18;
            TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, new ITuyaResultCallback<List<SceneBean>>() {
                @Override
                public void onSuccess(List<SceneBean> result) {
                    Log.e(TAG, "onSuccess: 请求云端SceneBean成功，数量 = " + result.size());
                    if (test) {
                        return;
                    }
                    NortazoManager.allScenes.clear();
                    NortazoManager.allScenesByName.clear();
                    for (SceneBean sceneBean : result) {
                        // Only scenes with an id and at least one action enter the lookups. A
                        // later scene with a name already used replaces the earlier one in
                        // allScenesByName.
                        if (  sceneBean.getId() !=  null && sceneBean.getActions() != null && sceneBean.getActions().size() >0) {
                            NortazoManager.allScenes.put(sceneBean.getId(), sceneBean);
                            if ( sceneBean.getName() !=  null && sceneBean.getName() != null) {
                                NortazoManager.allScenesByName.put(sceneBean.getName(), sceneBean);
                            }
                        }
                    }

                    sceneBeanList.clear();
                    sceneBeanList.addAll(result);
                    // Reversed before classification, so the typed lists and the scene insert
                    // order of the final rewrite follow the reverse of the SDK order.
                    Collections.reverse(sceneBeanList);
                    initSceneBeanType();
                    processRemoveLocalAndCallBack();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                    if (retryCount-- > 0) {
                        requestSceneList();
                    } else {
                        currentStep = 20;
                        if (entryListener != null) {
                            entryListener.onFail(errorCode, errorMessage);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "requestSceneList: 异常 = " + e.getMessage());
            currentStep = 20;
            if (entryListener != null) {
                entryListener.onFail("", e.getMessage());
            }
        }
    }

    /**
     * Reads the local schedules, groups, rooms, scenes, timers and devices one after another on an
     * io thread, reconciling each table as its rows arrive; device reconciliation and entry
     * success then run on the main thread. The typed scene lists must already be filled, which is
     * why requestSceneList calls initSceneBeanType just before this.
     */
    private void processRemoveLocalAndCallBack() {
        addDispose(ScheduleRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .flatMap((result) -> {
                    processFinalScheduleEntities(result);
                    return GroupRepository.getInstance().getAll();
                }).flatMap((result) -> {
                    processFinalGroupEntities(result);
                    return RoomRepository.getInstance().getAll();
                }).flatMap((result) -> {
                    processFinalRoomEntities(result);
                    return SceneRepository.getInstance().getAll();
                })
                .flatMap((result) -> {
                    processFinalSceneEntities(result);
                    return TimerRepository.getInstance().getAll();
                })
                .flatMap((result) -> {
                    processFinalTimerEntities(result);
                    return DeviceRepository.getInstance().getAllObservable();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    // processFinalDeviceEntities also starts the property chain, so callEntry here
                    // can report entry success while properties are still being fetched.
                    processFinalDeviceEntities(result);
                    currentStep = 1;
                    callEntry();
                }));
    }


    /**
     * Keeps the first entity for each sid. Later duplicates are deleted from the database in the
     * background and removed from the caller's list, which the next steps then read. Looping over
     * a copy lets the original list change inside the loop without a
     * ConcurrentModificationException. The timer, scene, room, group and device filters below
     * follow the same pattern with their own ids.
     */
    private void filterSameScheduleEntities(List<ScheduleEntity> localDevices) {
        List<ScheduleEntity> localDevices2 = new ArrayList<>(localDevices);
        Set<Integer> seenSubs = new HashSet<>();
        for (ScheduleEntity device : localDevices2) {
            if (seenSubs.contains(device.getSid())) {
                // 如果发现重复的ID，则删除本地重复项
                Log.e(TAG, "删除重复的Schedule， name = " + device.getName());
                addDispose(ScheduleRepository.getInstance().delete(device).subscribeOn(Schedulers.io()).subscribe());
                localDevices.remove(device);
            } else {
                seenSubs.add(device.getSid());
            }
        }
    }

    /**
     * Reconciles local schedules with the three schedule-type cloud lists. A cloud bean counts as
     * present when a local entity has its parsed schedule id; a local entity is kept when its name
     * equals some cloud bean's name and deleted otherwise. Keeping therefore goes by name and
     * adding by id: a local Night with sid 7 and a cloud Night parsing to 9 leave both the kept
     * entity under 7 and a new blank one under 9.
     */
    private void processFinalScheduleEntities(List<ScheduleEntity> localDevices) {
        filterSameScheduleEntities(localDevices);
        Set<String> mSets = new HashSet<>();
        List<SceneBean> dList = new ArrayList<>(scheduleDeviceTypeList);
        List<SceneBean> needInsert = new ArrayList<>();
        dList.addAll(scheduleGroupTypeList);
        // 获取场景类型
        dList.addAll(scheduleSceneTypeList);
        // 判断本地键值对
        for (SceneBean item : dList) {
            mSets.add(item.getName());
            boolean isNeedAdd = true;
            for (ScheduleEntity scheduleEntity : localDevices) {
                if (getScheduleTypeId(item) == scheduleEntity.getSid()) {
                    isNeedAdd = false;
                    break;
                }
            }
            if (isNeedAdd) {
                needInsert.add(item);
            }
        }
        // 删除本地多余的
        for (ScheduleEntity item : localDevices) {
            if (mSets.contains(item.getName())) {
                scheduleEntities.add(item);
                scheduleMap.put(item.getSid(), item);
            } else {
                // 删除
                addDispose(ScheduleRepository.getInstance().delete(item).subscribeOn(Schedulers.io()).subscribe());
            }
        }

        // New entries hold only the id and are not saved here. They reach the database only
        // through deleteLocalAllAndInsertNewEntity.
        for (SceneBean item : needInsert) {
            ScheduleEntity bean = new ScheduleEntity();
            bean.setSid(getScheduleTypeId(item));
            scheduleMap.put(bean.getSid(), bean);
            Log.e(TAG, "新增了一个Schedule = " + item.getName());
        }
    }

    /**
     * Duplicate filter for timers, keyed by tid.
     */
    private void filterSameTimerEntities(List<TimerEntity> localDevices) {
        List<TimerEntity> localDevices2 = new ArrayList<>(localDevices);
        Set<Integer> seenSubs = new HashSet<>();
        for (TimerEntity device : localDevices2) {
            if (seenSubs.contains(device.getTid())) {
                // 如果发现重复的ID，则删除本地重复项
                Log.e(TAG, "删除重复的Timer， name = " + device.getName());
                addDispose(TimerRepository.getInstance().delete(device).subscribeOn(Schedulers.io()).subscribe());
                localDevices.remove(device);
            } else {
                seenSubs.add(device.getTid());
            }
        }
    }

    /**
     * Same reconciliation as for schedules, over the device and group timer lists, keyed by the id
     * from getTimerTypeId.
     */
    private void processFinalTimerEntities(List<TimerEntity> localDevices) {
        filterSameTimerEntities(localDevices);
        Set<String> mSets = new HashSet<>();
        List<SceneBean> dList = new ArrayList<>(timerDeviceTypeList);
        List<SceneBean> needInsert = new ArrayList<>();
        dList.addAll(timerGroupTypeList);
        // 判断本地键值对
        for (SceneBean item : dList) {
            mSets.add(item.getName());
            boolean isNeedAdd = true;
            for (TimerEntity timerEntity : localDevices) {
                if (getTimerTypeId(item) == timerEntity.getTid()) {
                    isNeedAdd = false;
                    break;
                }
            }
            if (isNeedAdd) {
                needInsert.add(item);
            }
        }
        // 删除本地多余的
        for (TimerEntity item : localDevices) {
            if (mSets.contains(item.getName())) {
                timerEntities.add(item);
                timerMap.put(item.getTid(), item);
            } else {
                // 删除
                addDispose(TimerRepository.getInstance().delete(item).subscribeOn(Schedulers.io()).subscribe());
            }
        }

        for (SceneBean item : needInsert) {
            TimerEntity bean = new TimerEntity();
            bean.setTid(getTimerTypeId(item));
            timerMap.put(bean.getTid(), bean);
            Log.e(TAG, "新增了一个Timer = " + item.getName());
        }
    }

    /**
     * Duplicate filter for scenes, keyed by sid.
     */
    private void filterSameSceneEntities(List<SceneEntity> localDevices) {
        List<SceneEntity> localDevices2 = new ArrayList<>(localDevices);
        Set<Integer> seenSubs = new HashSet<>();
        for (SceneEntity device : localDevices2) {
            if (seenSubs.contains(device.getSid())) {
                // 如果发现重复的ID，则删除本地重复项
                Log.e(TAG, "删除重复的Scene， name = " + device.getName());
                addDispose(SceneRepository.getInstance().delete(device).subscribeOn(Schedulers.io()).subscribe());
                localDevices.remove(device);
            } else {
                seenSubs.add(device.getSid());
            }
        }
    }

    /**
     * Same reconciliation over the device and group scene lists, keyed by getSceneTypeId. The
     * schedule-for-scene list plays no part here.
     */
    private void processFinalSceneEntities(List<SceneEntity> localDevices) {
        filterSameSceneEntities(localDevices);
        // 获取设备类型
        Set<String> mSets = new HashSet<>();
        List<SceneBean> dList = new ArrayList<>(sceneDeviceTypeList);
        List<SceneBean> needInsert = new ArrayList<>();
        dList.addAll(sceneGroupTypeList);
        // 判断本地键值对
        for (SceneBean item : dList) {
            mSets.add(item.getName());
            boolean isNeedAdd = true;
            for (SceneEntity scene : localDevices) {
                if (getSceneTypeId(item) == scene.getSid()) {
                    isNeedAdd = false;
                    break;
                }
            }
            if (isNeedAdd) {
                needInsert.add(item);
            }
        }
        // 删除本地多余的
        for (SceneEntity item : localDevices) {
            if (mSets.contains(item.getName())) {
                sceneEntities.add(item);
                sceneMap.put(item.getSid(), item);
            } else {
                // 删除
                addDispose(SceneRepository.getInstance().delete(item).subscribeOn(Schedulers.io()).subscribe());
            }
        }

        for (SceneBean item : needInsert) {
            SceneEntity bean = new SceneEntity();
            bean.setSid(getSceneTypeId(item));
            sceneMap.put(bean.getSid(), bean);
            Log.e(TAG, "新增了一个Scene = " + item.getName());
        }
    }

    /**
     * Reads the scene id from the hex string stored under key '100' in the first action's executor
     * properties, with byte 2 as the low byte and byte 3 as the high byte. If bytes 2 and 3 are
     * 0x34 and 0x12, the swapped pair goes back to hex through BinaryUtils and is parsed base 16
     * as 0x1234, which is 4660. Missing actions, a missing value, or a string too short for index
     * 3 all give 0, a key shared by every bean that could not be read.
     */
    private int getSceneTypeId(SceneBean bean) {
        if (bean.getActions().size() > 0) {
            try {
                Object actionProperty = bean.getActions().get(0).getExecutorProperty().get("100");
                if (actionProperty != null) {
                    byte[] result = BinaryUtils.hexStringToBytes(actionProperty.toString());
                    byte[] result2 = new byte[2];
                    result2[0] = result[3];
                    result2[1] = result[2];
                    String val = BinaryUtils.bytesToHexString(result2);

                    int newVal = Integer.valueOf(val, 16);
                    Log.e(TAG, "通过SceneBean解析到的SceneId = " + newVal);
                    return newVal;
                }
            } catch (Exception e) {
                Log.e(TAG, "插入时获取场景ID出错, msg = " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Same decoding as getSceneTypeId, but from byte 5 as the low byte and byte 6 as the high
     * byte. A string shorter than seven bytes gives 0.
     */
    private int getTimerTypeId(SceneBean bean) {
        if (bean.getActions().size() > 0) {
            try {
                Object actionProperty = bean.getActions().get(0).getExecutorProperty().get("100");
                if (actionProperty != null) {
                    byte[] result = BinaryUtils.hexStringToBytes(actionProperty.toString());
                    byte[] result2 = new byte[2];
                    result2[0] = result[6];
                    result2[1] = result[5];
                    String val = BinaryUtils.bytesToHexString(result2);

                    int newVal = Integer.valueOf(val, 16);
                    Log.e(TAG, "通过SceneBean解析到的TimerId = " + newVal);
                    return newVal;
                }
            } catch (Exception e) {
                Log.e(TAG, "插入时获取Timer ID出错, msg = " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Reads the same byte positions as getTimerTypeId. Timer and schedule ids go into separate
     * maps, so equal numbers in the two kinds do not meet.
     */
    private int getScheduleTypeId(SceneBean bean) {
        if (bean.getActions().size() > 0) {
            try {
                Object actionProperty = bean.getActions().get(0).getExecutorProperty().get("100");
                if (actionProperty != null) {
                    byte[] result = BinaryUtils.hexStringToBytes(actionProperty.toString());
                    byte[] result2 = new byte[2];
                    result2[0] = result[6];
                    result2[1] = result[5];
                    String val = BinaryUtils.bytesToHexString(result2);

                    int newVal = Integer.valueOf(val, 16);
                    Log.e(TAG, "通过SceneBean解析到的ScheduleId = " + newVal);
                    return newVal;
                }
            } catch (Exception e) {
                Log.e(TAG, "插入时获取Schedule ID出错, msg = " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Duplicate filter for rooms, keyed by rid.
     */
    private void filterSameRoomEntities(List<RoomEntity> localDevices) {
        List<RoomEntity> localDevices2 = new ArrayList<>(localDevices);
        Set<Integer> seenSubs = new HashSet<>();
        for (RoomEntity device : localDevices2) {
            if (seenSubs.contains(device.getRid())) {
                // 如果发现重复的ID，则删除本地重复项
                Log.e(TAG, "删除重复的Room， name = " + device.getName());
                addDispose(RoomRepository.getInstance().delete(device).subscribeOn(Schedulers.io()).subscribe());
                localDevices.remove(device);
            } else {
                seenSubs.add(device.getRid());
            }
        }
    }

    /**
     * Reconciles rooms against the cloud groups whose category equals GlobalBean.CategoryRoomType.
     * The cloud id is the group's localId read as hexadecimal, and as with schedules, keeping goes
     * by name and adding by id.
     */
    private void processFinalRoomEntities(List<RoomEntity> localDevices) {
        filterSameRoomEntities(localDevices);
        // 获取设备类型
        Set<String> mSets = new HashSet<>();
        List<GroupBean> dList = new ArrayList<>();
        List<GroupBean> needInsert = new ArrayList<>();
        for (GroupBean groupBean : groupBeanList) {
            if (groupBean.getCategory().equals(GlobalBean.CategoryRoomType)) {
                dList.add(groupBean);
            }
        }
        // 判断本地键值对
        for (GroupBean item : dList) {
            mSets.add(item.getName());
            boolean isNeedAdd = true;
            for (RoomEntity group : localDevices) {
                // localId is parsed base 16, so 8001 gives 32769.
                if (Integer.valueOf(item.getLocalId(), 16) == group.getRid()) {
                    isNeedAdd = false;
                    break;
                }
            }
            if (isNeedAdd) {
                needInsert.add(item);
            }
        }
        // 删除本地多余的
        for (RoomEntity item : localDevices) {
            if (mSets.contains(item.getName())) {
                roomEntities.add(item);
                roomMap.put(item.getRid(), item);
            } else {
                // 删除
                addDispose(RoomRepository.getInstance().delete(item).subscribeOn(Schedulers.io()).subscribe());
            }
        }

        for (GroupBean item : needInsert) {
            RoomEntity bean = new RoomEntity();
            bean.setRid(Integer.valueOf(item.getLocalId(), 16));
            roomMap.put(bean.getRid(), bean);
            Log.e(TAG, "新增了一个Room = " + item.getName());
        }
    }

    /**
     * Duplicate filter for groups, keyed by gid.
     */
    private void filterSameGroupEntities(List<GroupEntity> localDevices) {
        List<GroupEntity> localDevices2 = new ArrayList<>(localDevices);
        Set<Integer> seenSubs = new HashSet<>();
        for (GroupEntity device : localDevices2) {
            if (seenSubs.contains(device.getGid())) {
                // 如果发现重复的ID，则删除本地重复项
                Log.e(TAG, "删除重复的Group， name = " + device.getName());
                addDispose(GroupRepository.getInstance().delete(device).subscribeOn(Schedulers.io()).subscribe());
                localDevices.remove(device);
            } else {
                seenSubs.add(device.getGid());
            }
        }
    }

    /**
     * Reconciles groups against the cloud groups of category GlobalBean.CategoryGroupType. Along
     * the way it registers every cloud group that has a localId, whatever its category, in the
     * NortazoManager lookups by padded mesh address, cloud id and name.
     */
    private void processFinalGroupEntities(List<GroupEntity> localDevices) {
        filterSameGroupEntities(localDevices);
        Set<String> mSets = new HashSet<>();
        List<GroupBean> dList = new ArrayList<>();
        List<GroupBean> needInsert = new ArrayList<>();
        // 获取设备类型
        for (GroupBean groupBean : groupBeanList) {
            if (groupBean.getLocalId() == null) {
                continue;
            }
            if (groupBean.getCategory().equals(GlobalBean.CategoryGroupType)) {
                dList.add(groupBean);
            }
            // Pads the localId on the left with zeros to four characters and lowercases it for the
            // allGroups key: 1A becomes 001a. Ids of four or more characters keep their length and
            // only change case.
            StringBuilder meshSig = new StringBuilder(groupBean.getLocalId());
            while (meshSig.length() < 4) {
                meshSig.insert(0, "0");
            }
            NortazoManager.allGroups.put(meshSig.toString().toLowerCase(), groupBean);
            NortazoManager.allGroupById.put(groupBean.getId(), groupBean);
            NortazoManager.allGroupByName.put(groupBean.getName(), groupBean);
        }
        // 判断本地键值对
        for (GroupBean item : dList) {
            mSets.add(item.getName());
            boolean isNeedAdd = true;
            for (GroupEntity group : localDevices) {
                if (Integer.valueOf(item.getLocalId(), 16) == group.getGid()) {
                    isNeedAdd = false;
                    break;
                }
            }
            if (isNeedAdd) {
                needInsert.add(item);
            }
        }
        // 删除本地多余的
        for (GroupEntity item : localDevices) {
            if (mSets.contains(item.getName())) {
                groupEntities.add(item);
                groupMap.put(item.getGid(), item);
            } else {
                // 删除
                addDispose(GroupRepository.getInstance().delete(item).subscribeOn(Schedulers.io()).subscribe());
            }
        }

        for (GroupBean item : needInsert) {
            GroupEntity bean = new GroupEntity();
            bean.setGid(Integer.valueOf(item.getLocalId(), 16));
            groupMap.put(bean.getGid(), bean);
            Log.e(TAG, "新增了一个Group = " + item.getName());
        }
    }

    /**
     * Id-keyed results of reconciliation: kept local entities plus blank new entities for cloud
     * items with no local match. They are filled during processRemoveLocalAndCallBack, read by
     * deleteLocalAllAndInsertNewEntity, and cleared by both start methods.
     */
    public HashMap<Integer, DeviceEntity> deviceMap = new HashMap<>();
    public HashMap<Integer, GroupEntity> groupMap = new HashMap<>();
    public HashMap<Integer, RoomEntity> roomMap = new HashMap<>();

    /**
     * Keyed by the ids that getSceneTypeId, getTimerTypeId and getScheduleTypeId decode.
     */
    public HashMap<Integer, SceneEntity> sceneMap = new HashMap<>();
    public HashMap<Integer, TimerEntity> timerMap = new HashMap<>();
    public HashMap<Integer, ScheduleEntity> scheduleMap = new HashMap<>();

    /**
     * Mesh password of the home being synced, taken from the text after '+' in the home name or
     * from the matched place's passphrase. It scopes the repository deletes, the scene, timer,
     * schedule and group processors, and the per-mesh reorder flag key in SpUtils.
     */
    private String processMeshPwd = "";
    /**
     * True selects the old reorder path: properties are fetched, allDoneListener succeeds, and
     * callReorder runs 5 seconds later with no database rewrite. Both start methods reset it to
     * false, and processFinalDeviceEntities recomputes it.
     */
    public boolean isReorderUseOldLogic = false;

    /**
     * Duplicate filter for devices, keyed by did.
     */
    private void filterSameDeviceEntities(List<DeviceEntity> localDevices) {
        List<DeviceEntity> localDevices2 = new ArrayList<>(localDevices);
        Set<Integer> seenSubs = new HashSet<>();
        for (DeviceEntity device : localDevices2) {
            if (seenSubs.contains(device.getDid())) {
                // 如果发现重复的ID，则删除本地重复项
                Log.e(TAG, "删除重复的Device， name = " + device.getName());
                addDispose(DeviceRepository.getInstance().delete(device).subscribeOn(Schedulers.io()).subscribe());
                localDevices.remove(device);
            } else {
                seenSubs.add(device.getDid());
            }
        }
    }

    /**
     * Reconciles local devices with cloud devices by node id and fills the NortazoManager device
     * lookups. It then chooses the reorder path, builds the item-state maps, processes scenes,
     * timers and schedules, and starts the room, group and device property chain. Unlike the other
     * tables, local devices are kept or deleted by id rather than by name. Any exception, such as
     * from a device with a null MAC, goes to entryListener.
     */
    private void processFinalDeviceEntities(List<DeviceEntity> localDevices) {
        try {
            filterSameDeviceEntities(localDevices);
            Set<Integer> seenSubs = new HashSet<>();
            List<DeviceBean> needInsert = new ArrayList<>();
            // 存储新的和本地差异化
            for (DeviceBean device : deviceBeanList) {
                // The lookup key is the MAC uppercased with colons removed, then passed through
                // LUtils.getMacFormCloud; aa:bb:cc would enter that call as AABBCC.
                String meshSig = device.getMac().toUpperCase().replace(":", "");
                NortazoManager.allDevice.put(LUtils.getMacFormCloud(meshSig), device);
                if (device.devId != null) {
                    NortazoManager.allDeviceByID.put(device.devId, device);
                }
                if (device.getNodeId() != null) {
                    NortazoManager.allDeviceByNodeID.put(device.getNodeId().toUpperCase(), device);
                }
                // A device with this product id is stored as the gateway together with its online
                // state. If several devices match, the last one in sorted order is kept.
                if (device.getProductId().equals("awpf6wip")) {
                    NortazoManager.gatewayBean = device;
                    NortazoManager.isHaveGateway = true;
                    NortazoManager.isOnline = device.getIsOnline();

                }
                int did;
                try {
                    // The node id is read as hexadecimal, so 0A1F gives did 2591. A device whose
                    // node id is null or does not parse is skipped for reconciliation but stays in
                    // the lookups filled above.
                    did = Integer.valueOf(device.getNodeId(), 16);
                } catch (NumberFormatException ignored) {
                    continue;
                }
                seenSubs.add(did);
                boolean isHave = false;
                for (DeviceEntity item : localDevices) {
                    if (did == item.getDid()) {
                        // A single cloud device already present locally switches the run to the
                        // old reorder path, subject to the checks below.
                        isReorderUseOldLogic = true;
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    needInsert.add(device);
                }
            }
            // Local devices whose did matches no parsed cloud node id are deleted in the
            // background. Matching ones are kept in deviceEntities and deviceMap.
            for (DeviceEntity item : localDevices) {
                if (seenSubs.contains(item.getDid())) {
                    deviceEntities.add(item);
                    deviceMap.put(item.getDid(), item);
                } else {
                    addDispose(DeviceRepository.getInstance().delete(item).subscribeOn(Schedulers.io()).subscribe());
                }

            }
            // Blank entities carry only the did. deleteLocalAllAndInsertNewEntity later skips any
            // whose name or mesh password is still null.
            for (DeviceBean item : needInsert) {
                DeviceEntity bean = new DeviceEntity();
                bean.setDid(Integer.valueOf(item.getNodeId(), 16));
                deviceMap.put(bean.getDid(), bean);
                Log.e(TAG, "新增了一个设备 = " + item.getName());
            }

            // With no local match, the new path is taken and the per-mesh flag is stored as true,
            // so later runs for this mesh also take the new path. With matches, a stored flag, or
            // any cloud device whose time is later than GlobalBean.SP_CHECK_ORDER_TIME_STAMP,
            // switches back to the new path; the old path remains only when neither holds.
            if (!isReorderUseOldLogic) {
                // 本地没数据走新的逻辑
                Log.e("排序", "init 走新逻辑， 因为本地没数据");
                SpUtils.put(GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER + processMeshPwd, true);
            } else {
                // 本地有数据
                if (SpUtils.getBoolean(GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER + processMeshPwd, false)) {
                    isReorderUseOldLogic = false;
                    Log.e("排序", "init 走新逻辑， 因为已经上云");
                } else {
                    // 有设备晚于检查时间戳添加时走新逻辑
                    boolean flag = true;
                    if (isReorderUseOldLogic && deviceBeanList.size() > 0) {
                        for (DeviceBean device : deviceBeanList) {
                            if (device.getTime() > GlobalBean.SP_CHECK_ORDER_TIME_STAMP) {
                                flag = false;
                                break;
                            }
                        }
                        if (!flag) {
                            Log.e("排序", "init 走新逻辑， 因为有新添加设备");
                            isReorderUseOldLogic = false;
                        }
                    }
                }
            }

            // The item-state maps are rebuilt from the typed lists first. The scene, timer and
            // schedule processors are then invoked before the room property request starts.
            initAllKindsItemState();

            processSceneBeanAllEntry();
            processRoomProperty();
        } catch (Exception e) {
            Log.e(TAG, "processFinalDeviceEntities: 处理DeviceList出错, msg = " + e.getMessage());
            if (entryListener != null) {
                entryListener.onFail("", e.getMessage());
            }
        }
    }

    public void notifyDeviceList() {
    }

    /**
     * Last property stage: requests properties for the cloud device list. On success the old path
     * reports completion at once and schedules callReorder on the main Looper after 5 seconds,
     * while the new path rewrites the local tables before reporting. Failure reports step 11
     * through allDoneListener.
     */
    private void processDeviceProperty() {
        currentStep = 9;
        RequestDevicePropertyManager requestProperty = new RequestDevicePropertyManager(null);
        requestProperty.startGet(deviceBeanList, baseCurrentHomeBean, new RequestDevicePropertyListener() {

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 获取Device属性成功");

                if (isReorderUseOldLogic) {
                    currentStep = 2;
                    if (allDoneListener != null) {
                        allDoneListener.onSuccess();
                    }

                    new Handler(Looper.getMainLooper()).postDelayed(() -> callReorder(), 5000);
                } else {
                    deleteLocalAllAndInsertNewEntity();
                }
            }

            @Override
            public void onFail(String code, String msg, List<DeviceBean> failureDevices) {
                Log.e(TAG, "onFail: 获取Device属性失败， msg = " + msg);
                currentStep = 11;
                onLocalOnDoneFail(code, msg);
            }
        });
    }

    /**
     * 删除本地所有实体并且插入最新的实体
     */
    private void deleteLocalAllAndInsertNewEntity() {
        // Builds the replacement rows from the reconciliation maps in cloud list order. One
        // sequential Rx chain then deletes device, group, room, scene, timer and schedule rows by
        // processMeshPwd and inserts the new lists. Completion sets step 2 and notifies
        // allDoneListener on the main thread.
        List<DeviceEntity> insertList = new ArrayList<>();
        List<GroupEntity> insertGroupList = new ArrayList<>();
        List<RoomEntity> insertRoomList = new ArrayList<>();
        List<TimerEntity> insertTimerList = new ArrayList<>();
        List<SceneEntity> insertSceneList = new ArrayList<>();
        List<ScheduleEntity> insertScheduleList = new ArrayList<>();
        for (DeviceBean bean : deviceBeanList) {
            DeviceEntity item;
            try {
                item = deviceMap.get(Integer.valueOf(bean.getNodeId(), 16));
            } catch (NumberFormatException ignored) {
                continue;
            }
            if (item != null) {
                // Devices still lacking a name or mesh password, such as a blank entity from
                // reconciliation whose name was not set, are left out of the insert. A non-numeric
                // node id is skipped as in reconciliation.
                if (item.getName() == null) {
                    continue;
                }
                if (item.getMeshPwd() == null) {
                    continue;
                }
                insertList.add(item);
            }
        }
        for (GroupBean bean : groupBeanList) {
            if (bean.getLocalId() == null) {
                continue;
            }
            // A cloud group's localId is looked up as a gid first and only then as a rid, so a
            // number present in both maps is inserted as a group only.
            GroupEntity item = groupMap.get(Integer.valueOf(bean.getLocalId(), 16));
            if (item != null) {
                insertGroupList.add(item);
            } else {
                if (roomMap.get(Integer.valueOf(bean.getLocalId(), 16)) != null) {
                    insertRoomList.add(roomMap.get(Integer.valueOf(bean.getLocalId(), 16)));
                }
            }
        }

        // Each scene bean is routed by the typed list that holds it and re-decoded with that
        // type's id reader. Beans in no list, or whose id is missing from the map, are not
        // inserted.
        for (SceneBean bean : sceneBeanList) {
            if (sceneDeviceTypeList.contains(bean) || sceneGroupTypeList.contains(bean)) {
                int id = getSceneTypeId(bean);
                if (sceneMap.get(id) != null) {
                    insertSceneList.add(sceneMap.get(id));
                }
            } else if (timerDeviceTypeList.contains(bean) || timerGroupTypeList.contains(bean)) {
                int id = getTimerTypeId(bean);
                if (timerMap.get(id) != null) {
                    insertTimerList.add(timerMap.get(id));
                }
            } else if (scheduleDeviceTypeList.contains(bean) || scheduleGroupTypeList.contains(bean) || scheduleSceneTypeList.contains(bean)) {
                int id = getScheduleTypeId(bean);
                if (scheduleMap.get(id) != null) {
                    insertScheduleList.add(scheduleMap.get(id));
                }
            }
        }

        // flatMap starts each step when the previous one emits, so the deletes come before the
        // inserts. The chain is subscribed on an io thread and delivers its result on the main
        // thread.
        addDispose(
                DeviceRepository.getInstance().deleteAllByMeshPwd(processMeshPwd)
                        .flatMap((data) -> GroupRepository.getInstance().deleteAllByMeshPwd(processMeshPwd))
                        .flatMap((data) -> RoomRepository.getInstance().deleteAllByMeshPwd(processMeshPwd))
                        .flatMap((data) -> SceneRepository.getInstance().deleteAllByMeshPwd(processMeshPwd))
                        .flatMap((data) -> TimerRepository.getInstance().deleteAllByMeshPwd(processMeshPwd))
                        .flatMap((data) -> ScheduleRepository.getInstance().deleteAllByMeshPwd(processMeshPwd))
                        .flatMap((data) -> DeviceRepository.getInstance().createList(insertList))
                        .flatMap((data) -> GroupRepository.getInstance().createList(insertGroupList))
                        .flatMap((data) -> RoomRepository.getInstance().createList(insertRoomList))
                        .flatMap((data) -> TimerRepository.getInstance().createList(insertTimerList))
                        .flatMap((data) -> SceneRepository.getInstance().createList(insertSceneList))
                        .flatMap((data) -> ScheduleRepository.getInstance().createList(insertScheduleList))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                            Log.e(TAG, "deleteLocalAllAndInsertNewEntity: 删除添加后执行了最终结果");
                            currentStep = 2;
                            if (allDoneListener != null) {
                                allDoneListener.onSuccess();
                            }
                        })
        );
    }

    /**
     * Sorts devices, then scenes, through the sort managers. The per-mesh reorder flag is stored
     * only after both succeed, so after a failed sort the next sync can take the old path again.
     * Failures are only logged.
     */
    private void callReorder() {
        new DeviceSortManager(null).startSort(new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "设备排序成功");
                SceneSortManager sceneManager = new SceneSortManager(null);
                sceneManager.startSort(new UploadListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "所有排序成功");
                        SpUtils.put(GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER + processMeshPwd, true);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "Scene排序失败: " + msg);
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "设备排序失败: " + msg);
            }
        });
    }

    /**
     * First property stage: collects the room-category groups and requests their properties.
     * Success moves on to groups; failure reports step 5 through allDoneListener.
     */
    private void processRoomProperty() {
        currentStep = 3;
        List<GroupBean> entities = new ArrayList<>();
        for (GroupBean groupBean : groupBeanList) {
            if (groupBean.getCategory().equals(GlobalBean.CategoryRoomType)) {
                entities.add(groupBean);
            }
        }
        RequestRoomPropertyManager requestProperty = new RequestRoomPropertyManager(null);
        requestProperty.startGet(entities, new RequestGroupRoomPropertyListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 获取Room属性成功");
                processGroupProperty();
            }

            @Override
            public void onFail(String code, String msg, List<GroupBean> failureGroups) {
                currentStep = 5;
                onLocalOnDoneFail(code, msg);
                Log.e(TAG, "onFail: 获取Room属性失败， msg = " + msg);
            }
        });
    }

    /**
     * Second property stage: requests group-category groups that have a localId, under
     * processMeshPwd. Success moves on to device properties; failure reports step 8.
     */
    private void processGroupProperty() {
        List<GroupBean> entities = new ArrayList<>();
        for (GroupBean groupBean : groupBeanList) {
            if (groupBean.getCategory().equals(GlobalBean.CategoryGroupType) && groupBean.getLocalId() != null) {
                entities.add(groupBean);
            }
        }
        currentStep = 6;
        new RequestGroupPropertyManager(null).startGet(processMeshPwd, entities, new RequestGroupRoomPropertyListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 获取Group属性成功");
                processDeviceProperty();
            }

            @Override
            public void onFail(String code, String msg, List<GroupBean> failureGroups) {
                currentStep = 8;
                onLocalOnDoneFail(code, msg);
                Log.e(TAG, "onFail: 获取Group属性失败， msg = " + msg);
            }
        });
    }

    /**
     * 处理Scene、Timer、Schedule全部
     */
    private void processSceneBeanAllEntry() {
        // Hands each kind's typed lists, together with processMeshPwd, to its processor, in the
        // order scene, timer, schedule.
        processScene();
        processTimer();
        processSchedule();
    }

    /**
     * 处理Scene
     */
    private void processScene() {
        List<SceneBean> list = new ArrayList<>(sceneDeviceTypeList);
        list.addAll(sceneGroupTypeList);
        new ProcessSceneManager().process(list, processMeshPwd);
    }

    /**
     * 处理Timer
     */
    private void processTimer() {
        List<SceneBean> list = new ArrayList<>();
        list.addAll(timerDeviceTypeList);
        list.addAll(timerGroupTypeList);
        new ProcessTimerManager().process(list, processMeshPwd);
    }

    /**
     * 处理Schedule
     */
    private void processSchedule() {
        List<SceneBean> list = new ArrayList<>();
        list.addAll(scheduleDeviceTypeList);
        list.addAll(scheduleGroupTypeList);
        list.addAll(scheduleSceneTypeList);
        new ProcessScheduleManager().process(list, processMeshPwd);
    }

    /**
     * Cloud scene beans split by the prefix of their command string. initSceneBeanType fills them;
     * reconciliation, the processors and the final rewrite read them. A bean lands in at most one
     * list.
     */
    private List<SceneBean> sceneDeviceTypeList = new ArrayList<>();
    private List<SceneBean> sceneGroupTypeList = new ArrayList<>();
    private List<SceneBean> timerDeviceTypeList = new ArrayList<>();
    private List<SceneBean> timerGroupTypeList = new ArrayList<>();
    private List<SceneBean> scheduleDeviceTypeList = new ArrayList<>();
    private List<SceneBean> scheduleGroupTypeList = new ArrayList<>();
    private List<SceneBean> scheduleSceneTypeList = new ArrayList<>();

    /**
     * Clears the typed lists and item-state maps, then classifies sceneBeanList by the string
     * under key '100' in the first action's executor properties. Beans with no actions, no such
     * value or an unmatched prefix go into no list.
     */
    private void initSceneBeanType() {
        sceneDeviceTypeList.clear();
        sceneGroupTypeList.clear();
        timerDeviceTypeList.clear();
        timerGroupTypeList.clear();
        scheduleDeviceTypeList.clear();
        scheduleGroupTypeList.clear();
        scheduleSceneTypeList.clear();
        sceneDeviceTypeMap.clear();
        sceneGroupTypeMap.clear();
        timerDeviceTypeMap.clear();
        timerGroupTypeMap.clear();
        scheduleDeviceTypeMap.clear();
        scheduleGroupTypeMap.clear();
        scheduleSceneTypeMap.clear();
        for (SceneBean item : sceneBeanList) {
            if (item != null && item.getActions() != null && item.getActions().size() > 0) {
                if (item.getActions().get(0).getExecutorProperty().get("100") != null) {
                    String cmd = Objects.requireNonNull(item.getActions().get(0).getExecutorProperty().get("100")).toString();
                    // Prefixes are tested in this order: 0100 and 0101 go to the two scene lists,
                    // any 02 prefix to a timer list, and 0300, 0301 and 0302 to the three schedule
                    // lists. A string that starts with 0101 never reaches the 02 test.
                    if (cmd.startsWith("0100")) { // Scene
                        sceneDeviceTypeList.add(item);
                    } else if (cmd.startsWith("0101")) { // Scene
                        sceneGroupTypeList.add(item);
                    } else if (cmd.startsWith("02")) { // Timer
                        // A timer bean is split further by the first action's executor name:
                        // dpIssue goes to the device list and deviceGroupDpIssue to the group
                        // list. A timer with any other executor is placed in no list.
                        if (item.getActions().size() > 0 && item.getActions().get(0).getActionExecutor().equals("dpIssue")) {
                            timerDeviceTypeList.add(item);
                        } else if (item.getActions().size() > 0 && item.getActions().get(0).getActionExecutor().equals("deviceGroupDpIssue")) {
                            timerGroupTypeList.add(item);
                        }
                    } else if (cmd.startsWith("0300")) { // Schedule
                        scheduleDeviceTypeList.add(item);
                    } else if (cmd.startsWith("0301")) { // Schedule
                        scheduleGroupTypeList.add(item);
                    } else if (cmd.startsWith("0302")) { // Schedule
                        scheduleSceneTypeList.add(item);
                    }
                }
            }
        }

        for (SceneBean item : sceneDeviceTypeList) {
            Log.e(TAG, "initSceneBeanType: 场景设备类型，name = " + item.getName());
        }
        for (SceneBean item : sceneGroupTypeList) {
            Log.e(TAG, "initSceneBeanType: 场景Group类型，name = " + item.getName());
        }
        for (SceneBean item : timerDeviceTypeList) {
            Log.e(TAG, "initSceneBeanType: Timer 设备类型，name = " + item.getName());
        }
        for (SceneBean item : timerGroupTypeList) {
            Log.e(TAG, "initSceneBeanType: Timer Group类型，name = " + item.getName());
        }
        for (SceneBean item : scheduleDeviceTypeList) {
            Log.e(TAG, "initSceneBeanType: schedule Device类型，name = " + item.getName());
        }
        for (SceneBean item : scheduleGroupTypeList) {
            Log.e(TAG, "initSceneBeanType: schedule Group 类型，name = " + item.getName());
        }
        for (SceneBean item : scheduleSceneTypeList) {
            Log.e(TAG, "initSceneBeanType: schedule Scene类型，name = " + item.getName());
        }
    }

    /**
     * Per-id item states built from the typed lists by the type managers. initAllKindsItemState
     * replaces these fields with new maps rather than filling them, so references taken earlier
     * keep the old maps.
     */
    public Map<Integer, List<SceneItemState>> sceneDeviceTypeMap = new HashMap<>();
    public Map<Integer, List<SceneItemState>> sceneGroupTypeMap = new HashMap<>();
    public Map<Integer, List<TimerItemState>> timerDeviceTypeMap = new HashMap<>();
    public Map<Integer, List<TimerItemState>> timerGroupTypeMap = new HashMap<>();
    public Map<Integer, List<ScheduleItemState>> scheduleDeviceTypeMap = new HashMap<>();
    public Map<Integer, List<ScheduleItemState>> scheduleGroupTypeMap = new HashMap<>();
    public Map<Integer, List<ScheduleItemState>> scheduleSceneTypeMap = new HashMap<>();

    /**
     * Rebuilds all seven item-state maps from the current typed lists, so it must run after
     * initSceneBeanType. processFinalDeviceEntities calls it once device reconciliation is done.
     */
    private void initAllKindsItemState() {
        SceneDeviceTypeManager scene = new SceneDeviceTypeManager();
        sceneDeviceTypeMap = scene.getSceneDeviceType(sceneDeviceTypeList);
        TimerDeviceTypeManager timer = new TimerDeviceTypeManager();
        timerDeviceTypeMap = timer.getTimerDeviceType(timerDeviceTypeList);
        ScheduleDeviceTypeManager schedule = new ScheduleDeviceTypeManager();
        scheduleDeviceTypeMap = schedule.getScheduleDeviceType(scheduleDeviceTypeList);
        SceneGroupTypeManager sceneGroupTypeManager = new SceneGroupTypeManager();
        sceneGroupTypeMap = sceneGroupTypeManager.getSceneGroupType(sceneGroupTypeList);
        TimerGroupTypeManager timerGroupTypeManager = new TimerGroupTypeManager();
        timerGroupTypeMap = timerGroupTypeManager.getTimerGroupType(timerGroupTypeList);
        ScheduleGroupTypeManager scheduleGroupTypeManager = new ScheduleGroupTypeManager();
        scheduleGroupTypeMap = scheduleGroupTypeManager.getScheduleGroupType(scheduleGroupTypeList);
        ScheduleSceneTypeManager scheduleSceneTypeManager = new ScheduleSceneTypeManager();
        scheduleSceneTypeMap = scheduleSceneTypeManager.getScheduleSceneType(scheduleSceneTypeList);
    }
}
