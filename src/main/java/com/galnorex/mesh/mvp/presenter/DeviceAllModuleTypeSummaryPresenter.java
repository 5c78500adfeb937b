/*
 * Lets the user add a preselected set of devices, whose ids come in through setDataIds, to a
 * group, a room or a scene picked from lists loaded out of the local repositories. Group adds run
 * as a chain over needToAddDevices: groupAddDevice sends a mesh group request, the
 * GROUP_MODEL_GROUPID event saves the device and calls uploadDevice, and that calls startGroupAdd
 * for the next device until the queue is empty. Room adds hand the whole queue to
 * RoomAddDeviceManager. Scene adds show one bottom pop per device, and every setting is stored on
 * the entity and appended as a cloud SceneTask. When the last pop is saved, per-device mesh scene
 * packets are sent, and then the cloud scene is modified. All flows share one set of fields:
 * device2apply, currentAddState, requestId and the single start_requst timeout, so only one flow
 * is served at a time.
 */
package com.galnorex.mesh.mvp.presenter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.TYResult;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.SceneTypeProvider;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.add.room.RoomAddDeviceManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.ui.activitys.HomeActivity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder;
import com.galnorex.mesh.utils.project.MulPositionCache;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.ConfirmDialog;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds all flow progress in fields rather than in per-call state. The Otto event handler, the
 * timeouts and the pop callbacks all use currentAddState to tell which flow they are continuing.
 */
public class DeviceAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    /**
     * Receives every screen update. Several callbacks reach it from background threads or network
     * callbacks, not only from the main thread.
     */
    private AllModuleTypeSummaryContract.View view;
    /**
     * Holds UI rows for devices. Index i here matches index i in deviceEntities, because both
     * lists are appended together in the same loop.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();

    /**
     * Holds group rows parallel to groupEntities. A click index from the view is used directly on
     * groupEntities, so both lists must stay in the same order.
     */
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    /**
     * Holds room rows parallel to roomEntities. onRoomClick reads roomEntities.get(index) with the
     * index the view reports for this list.
     */
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();

    /**
     * Holds scene rows parallel to sceneEntities. sceneClickIndex indexes sceneEntities across the
     * whole scene flow, including the event handler.
     */
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();


    /**
     * Collects repository reads, timers and save chains. onDestroy clears it so none of them
     * reaches the view after the screen is gone.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * Serves as a FIFO queue in the group and scene-send steps, where remove(0) takes the next
     * device. During the scene pop walk it is read by sceneAddDeviceIndex instead. Each click
     * handler clears it before refilling it.
     */
    private ArrayList<DeviceEntity> needToAddDevices = new ArrayList<>();
    /**
     * Holds names of devices whose mesh request produced a TIMEOUT event. startGroupAdd shows them
     * in one dialog once the queue is drained.
     */
    private ArrayList<String> failedDevices = new ArrayList<>();

    /**
     * Device ids chosen before this screen opened. They must be set via setDataIds before any
     * group, room or scene click, because each of those loops over them without a null check.
     */
    private ArrayList<Integer> ids;

    /**
     * The device currently being sent. onEvent compares its hardware id with the source id of each
     * mesh response to decide whether the response belongs to the running step.
     */
    private DeviceEntity device2apply;

    /**
     * The group or room targeted by the current flow. It is read later when the finished group's
     * remark property is built.
     */
    GroupEntity groupEntity = null;
    RoomEntity roomEntity = null;
    /**
     * The cloud group found under the 4-digit hex key of the gid or rid. It is null when no entry
     * matches, and then every cloud step that needs it is skipped.
     */
    private GroupBean currentGroupBean = null;
    /**
     * The cloud scene matched by name, and its action list. Setting callbacks append tasks to
     * currentSceneTasks, and modifyScene writes the list back onto currentSceneBean.
     */
    private SceneBean currentSceneBean = null;
    private List<SceneTask> currentSceneTasks = new ArrayList<>();


    /**
     * Handle of the one pending timeout. Group, scene and gateway-scene timers all store their
     * handle here, so creating a new timer replaces the reference to the old one, and a cancel
     * reaches only the latest.
     */
    private Disposable start_requst;

    /**
     * Index into needToAddDevices of the device whose pop is showing. addSceneNext and addScenePre
     * move it by one.
     */
    private int sceneAddDeviceIndex = 0;


    /**
     * Flow markers for currentAddState. The TIMEOUT branch of onEvent resumes the group chain for
     * GROUP or ROOM and the scene chain for SCENE. For NULL it does nothing.
     */
    private final int ADD_STATE_NULL = -1;
    private final int ADD_STATE_GROUP = 0;
    private final int ADD_STATE_ROOM = 1;
    private final int ADD_STATE_SCENE = 2;

    private int currentAddState = ADD_STATE_NULL;

    /**
     * Remembers which scene or room row was tapped, so later steps can look the entity up again by
     * index.
     */
    private int sceneClickIndex = 0;
    private int roomClickIndex = 0;

    /**
     * Beans of the pop on screen. Toggle callbacks read and flip their fields, so they must be the
     * same instances that were handed to the view.
     */
    private FanControlItemBean fanControlItemBean = new FanControlItemBean();
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;

    /**
     * Tracks a two-step mesh exchange for two-socket devices. currentPosition counts up to
     * totalPosition as 0x5A responses arrive, and everything is reset to zero once the second step
     * is done.
     */
    private MulPositionCache mulPositionCache = new MulPositionCache();

    /**
     * Id returned by the most recent mesh send. A TIMEOUT event only advances a flow when its
     * INTERNALREQUESTID equals this value, so stale timeouts from earlier requests are ignored.
     */
    private int requestId = -1;
    /**
     * Counter raised on each panel or fan action. It goes out as the last byte of the 0x9C fan
     * packet, where the byte cast wraps it: 128 becomes -128.
     */
    private int sn = 0;
    /**
     * Set to true by any setting callback. addSceneNext refuses to move past a pop while it is
     * false, and only startSceneAdd clears it.
     */
    private boolean isOperation = false;

    /**
     * Per-device records for the gateway scene packet. totleLength keeps the sum of their lengths
     * so the combined body array can be sized in one step.
     */
    List<byte[]> cmdByteList = new ArrayList<byte[]>();
    int totleLength = 0;

    private Disposable compositeDisposableSenece = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter.
     * Dialogs built on io threads are posted through it.
     */
    private Handler mHandler = new Handler();

    /**
     * One-shot guard so each flow's completion step runs once, even when both a success path and a
     * retry path reach the end.
     */
    boolean isFirstPop = false;
    /**
     * Icon index of the tapped scene, computed in onSceneClick. It is public so the view can read
     * it.
     */
    public int iconIndex = 0;

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity deviceEntity) {

    }

    private boolean isRegister = false;

    /**
     * Registers this presenter with the App bus at most once, so onEvent is not delivered twice
     * for one mesh response.
     */
    private void register() {
        if (!isRegister) {
            isRegister = true;
            App.bus.register(this);
        }
    }

    /**
     * Unregisters only if registered, which keeps register and unregister calls balanced when
     * processAddDeviceToRoom and onDestroy both run.
     */
    private void unRegister() {
        if (isRegister) {
            isRegister = false;
            App.bus.unregister(this);
        }
    }


    public DeviceAllModuleTypeSummaryPresenter(AllModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    @Override
    public void setDataIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    /**
     * Starts the three asynchronous list loads, then subscribes to mesh responses. Rows appear
     * when each repository emits; the calls do not wait for them.
     */
    @Override
    public void start() {
        initGroup();
        initRoom();
        initScene();

        register();
    }


    public void setTimerName(String timerName) {

    }

    public void setTimerEditMode(boolean timerEditMode) {
    }

    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> timerUiBeans) {

    }

    public void setPirPosition(int position) {

    }

    public void setTimerEntity(TimerEntity nTimerEntity) {

    }


    /**
     * clear() disposes every pending subscription, including timeouts and delayed saves, but keeps
     * the container usable. Unregistering then stops mesh events from reaching onEvent.
     */
    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        unRegister();
    }


    /**
     * Rebuilds the device rows from the repository. Both lists are emptied before the
     * subscription, so the rows and entities are appended in step.
     */
    private void initDevice() {
        devices.clear();
        deviceEntities.clear();

        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntities1 -> {
            for (DeviceEntity deviceEntity : deviceEntities1) {
                AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                // The EmptyCheck lookup is used so that a device with a missing icon still gets an
                // on-state image resource.
                DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                bean.imageResOn = uiMap.onResId;
                bean.name = deviceEntity.getName();
                devices.add(bean);
                this.deviceEntities.add(deviceEntity);

            }
            view.showDevice(devices);
        }));
    }


    /**
     * Loads every group except the one the repository excludes. Each group is paired with a row
     * whose icon comes from GroupUiMap.
     */
    private void initGroup() {
        groups.clear();
        groupEntities.clear();

        compositeDisposable.add(GroupRepository.getInstance().getAllExceptAllOnOff().compose(RxGenericHelper.subIoObMain()).subscribe(groupEntities1 -> {
            for (GroupEntity groupEntity : groupEntities1) {
                AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                bean.imageResOn = groupUiMap.onResId;
                bean.name = groupEntity.getName();
                groups.add(bean);
                this.groupEntities.add(groupEntity);
            }
            view.showGroup(groups);
        }));
    }


    private void initRoom() {
        rooms.clear();
        roomEntities.clear();

        // Rooms reuse GroupUiMap for their icons. Both room lists are appended in the same order,
        // which keeps the click index valid.
        compositeDisposable.add(RoomRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(roomEntities1 -> {
            for (RoomEntity roomEntity : roomEntities1) {
                AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(roomEntity.getIcon());
                bean.imageResOn = groupUiMap.onResId;
                bean.name = roomEntity.getName();
                rooms.add(bean);
                this.roomEntities.add(roomEntity);
            }
            view.showRoom(rooms);
        }));
    }


    private void initScene() {
        scenes.clear();
        sceneEntities.clear();

        // Scene rows take their icon from SceneUiMap. sceneEntities is the list that
        // sceneClickIndex and the event handler later index into.
        compositeDisposable.add(SceneRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(sceneEntities1 -> {
            for (SceneEntity sceneEntity : sceneEntities1) {
                AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                bean.imageResOn = sceneUiMap.onResId;
                bean.name = sceneEntity.getName();
                scenes.add(bean);
                this.sceneEntities.add(sceneEntity);
            }
            view.showScene(scenes);
        }));
    }


    @Override
    public void onDeviceClick(int index) {

    }

    /**
     * Starts adding the selected devices to the tapped group over the mesh. A background pass
     * splits the ids into devices still to add and devices already in the group, then asks before
     * continuing if any are already members.
     */
    @Override
    public void onGroupClick(int index) {
        // If the Bluetooth check does not allow going on, the method returns before any state
        // changes, so a previous flow's fields are left as they were.
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return;
        }
        // Resets the shared queue, failure list and completion guard, so nothing from an earlier
        // flow leaks into this one.
        currentAddState = ADD_STATE_GROUP;
        needToAddDevices.clear();
        failedDevices.clear();
        isFirstPop = false;
        groupEntity = groupEntities.get(index);
        int gid = groupEntity.getGid();

        // Pads the hex gid to four digits to build the cloud group key: gid 26 gives "1a", which
        // becomes "001a". A gid above 0xffff gives more than four digits and is left unpadded.
        String hexGid = Integer.toHexString(gid);
        while (hexGid.length() < 4) {
            hexGid = "0" + hexGid;
        }
        currentGroupBean = NortazoManager.allGroups.get(hexGid);

        // Runs on an io thread because getByIdSynchronized blocks on the database.
        Disposable disposable = Observable.just("begin")
                .subscribeOn(Schedulers.io())
                .subscribe(begin -> {
                    ArrayList<DeviceEntity> toast = new ArrayList<>();
                    for (Integer id : ids) {
                        DeviceEntity deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(id);
                        // Devices not yet in the group get the local group index applied and are
                        // queued. Devices that already belong go to the toast list and are not
                        // queued.
                        if (!deviceEntity.getGroupIds().contains(gid)) {
                            deviceEntity = LUtils.processAddLocalGroupIndex(gid, deviceEntity);
                            needToAddDevices.add(deviceEntity);
                        } else {
                            toast.add(deviceEntity);
                        }
                    }
                    // With no duplicates the add starts at once. Otherwise a dialog lists the
                    // duplicates, and on yes the flow runs with only the newly queued devices.
                    if (toast.isEmpty()) {
                        startRequest();
                        startGroupAdd();
                    } else {
                        StringBuffer sCurrent = new StringBuffer();
                        for (DeviceEntity tmp : toast) {
                            sCurrent.append(tmp.getName() + ",");
                        }

                        String showString = sCurrent.toString();
                        // Drops the trailing comma from the joined names: "Lamp,Fan," becomes
                        // "Lamp,Fan". The list is never empty here, so the string always has at
                        // least one character to cut.
                        showString = showString.substring(0, showString.toString().length() - 1);
                        String titles = App.get().getApplicationContext().getString(R.string.device_added_, showString);
                        deviceAlreadyAddPop(titles);
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Posts to mHandler because the caller runs on an io thread, and the dialog must be built on
     * the handler's thread.
     */
    private void deviceAlreadyAddPop(String titles) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                showAddedDeviceDialog(titles);
            }
        });
    }

    /**
     * Starts adding the selected devices to the tapped room. Devices already in the room are
     * skipped, the room size limit is checked, and the actual add is handed to
     * RoomAddDeviceManager.
     */
    @Override
    public void onRoomClick(int index) {
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return;
        }
        roomClickIndex = index;
        currentAddState = ADD_STATE_ROOM;
        failedDevices.clear();
        // Clears the per-device dedupe map, so GROUP_MODEL_GROUPID responses from an earlier run
        // do not suppress this run's responses.
        processTempMap.clear();
        needToAddDevices.clear();
        isFirstPop = false;
        roomEntity = roomEntities.get(index);
        int rid = roomEntity.getRid();

        // the cloud group key is the room id as 4-digit hex
        String hexRid = Integer.toHexString(rid);
        // Pads the room id like a gid: rid 300 gives "12c", which becomes "012c".
        while (hexRid.length() < 4) {
            hexRid = "0" + hexRid;
        }
        currentGroupBean = NortazoManager.allGroups.get(hexRid);

        Disposable disposable = Observable.just("begin")
                .subscribeOn(Schedulers.io())
                .subscribe(begin -> {
                    // Loads all devices so the room's current size can be counted. hasRoom and
                    // noRoom are keyed by did, so a repeated did keeps only its last entity.
                    List<DeviceEntity> allDevices = DeviceRepository.getInstance().getAllSynchronized();
                    Map<Integer, DeviceEntity> hasRoom = new HashMap<>();
                    Map<Integer, DeviceEntity> noRoom = new HashMap<>();

                    for (DeviceEntity deviceEntity : allDevices) {
                        if (deviceEntity.getRoomIds().contains(rid)) {
                            hasRoom.put(deviceEntity.getDid(), deviceEntity);
                        } else {
                            noRoom.put(deviceEntity.getDid(), deviceEntity);
                        }
                    }
                    // Ids whose device is already in the room, or not found, are missing from
                    // noRoom and are skipped. Each queued device gets the rid, a new RoomItemState
                    // and the local room index.
                    for (Integer id : ids) {
                        DeviceEntity deviceEntity = noRoom.get(id);
                        if (deviceEntity != null && !deviceEntity.getRoomIds().contains(rid)) {
                            deviceEntity.getRoomIds().add(rid);
                            deviceEntity.getRoomItemStates().add(new RoomItemState(rid, 50f, 50f));
                            deviceEntity = LUtils.processAddLocalRoomIndex(rid, deviceEntity);
                            needToAddDevices.add(deviceEntity);
                        }
                    }

                    // The limit counts queued devices plus current members: 30 members plus 10 new
                    // gives 40, so only the dialog is shown and nothing is added. 30 plus 9 gives
                    // 39, so the add proceeds.
                    if (needToAddDevices.size() + hasRoom.size() >= 40) {
                        showSingleRoomOver40DevicesDialog();
                    } else {
                        processAddDeviceToRoom();
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Unregisters from the bus first, so mesh group responses during the room add do not go
     * through this presenter's group chain. Success and failure are both posted to the main looper
     * before the view is touched.
     */
    private void processAddDeviceToRoom() {
        unRegister();
        view.showUpdateTip();
        new RoomAddDeviceManager().startAdd(roomEntity, needToAddDevices, new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                // Only the first success runs the completion steps: close, reload device data,
                // load cloud data and notify the fragment.
                if (!isFirstPop) {

                    new Handler(Looper.getMainLooper()).post(() -> {
                        isFirstPop = true;
                        view.hideUpdateTip();
                        cancelGroupTimeOut();
                        view.popSelf();
                        RxBus.get().send(new RxEvents.DeviceReLoadData());
                        HomeActivity.Companion.loadTYData();
                        RxBus.get().send(new RxEvents.DevicePopAddToFrag());
                    });
                }
            }

            @Override
            public void onFail(List<DeviceEntity> failDevices, String failRequestId, String errorMsg) {

                // Lists each failed device name followed by a comma; the trailing comma is not
                // trimmed here. With an empty or null list only the tip is hidden.
                new Handler(Looper.getMainLooper()).post(() -> {
                    view.hideUpdateTip();
                    if (failDevices != null && failDevices.size() > 0) {
                        StringBuilder sbNames = new StringBuilder();
                        for (DeviceEntity deviceEntity : failDevices) {
                            sbNames.append(deviceEntity.getName());
                            sbNames.append(",");
                        }
                        showFailedDialog(sbNames.toString());
                    }
                });
            }
        });

    }

    /**
     * Starts building the scene from the selected devices. It refuses when any group already uses
     * this scene id, loads the device entities, then opens the first device pop.
     */
    @Override
    public void onSceneClick(int index) {
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return;
        }
        sceneClickIndex = index;
        currentAddState = ADD_STATE_SCENE;
        needToAddDevices.clear();
        failedDevices.clear();
        SceneEntity sceneEntity = sceneEntities.get(index);
        // A scene with a null name does nothing at all, although the state fields above have
        // already been reset.
        if (sceneEntity != null && sceneEntity.getName() != null) {
            iconIndex = new SceneTypeProvider().providerIconIndexByIconStr(sceneEntity.getIcon());
            // The cloud scene is looked up by name only when the scene cache is not empty.
            // Otherwise currentSceneBean and currentSceneTasks keep whatever a previous click left
            // there.
            if (NortazoManager.allScenes != null && NortazoManager.allScenes.size() > 0) {
                SceneBean sceneBean = NortazoManager.allScenesByName.get(sceneEntity.getName());
                currentSceneBean = sceneBean;
                if (sceneBean != null) {
                    currentSceneTasks = sceneBean.getActions();
                }
            }
            int sceneId = sceneEntity.getSid();
            // If any group's scene id list contains this scene id, the method stops with a toast
            // before loading devices.
            for (GroupEntity groupItem : groupEntities) {
                if (groupItem.getSceneId().contains(sceneId)) {
                    ToastUtils.showToast(R.string.scene_already_have_scene);
                    return;
                }
            }
            // flatMap does not keep the order of ids, so the pop order can differ from the
            // selection order. toList waits for every lookup, then startSceneAdd runs on the main
            // thread.
            compositeDisposable.add(Observable.fromIterable(ids)
                    .subscribeOn(Schedulers.io())
                    .flatMap(id -> DeviceRepository.getInstance().getById(id))
                    .doOnNext(deviceEntity -> needToAddDevices.add(deviceEntity))
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> startSceneAdd()));
        }
    }

    @Override
    public void onLeftClick() {
        view.popSelf();
    }

    @Override
    public void onRightClick() {
        view.finishActivity();
    }

    @Override
    public void onFindMe() {

    }

    /**
     * Shows the progress tip that the group chain hides once it ends.
     */
    private void startRequest() {
        view.showUpdateTip();
    }


    /**
     * If no mesh response arrives within 25 seconds, shows a time-out toast and calls
     * startGroupAdd. That moves on to the next queued device instead of retrying the current one.
     */
    private void createGroupTimeOut() {
        Disposable disposable = start_requst = Observable.just("start requst")
                .subscribeOn(Schedulers.io())
                .delay(25, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(string -> {
                    ToastUtils.showToast(R.string.time_out);
                    startGroupAdd();
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Scene counterpart of the group timeout. After 25 seconds it advances to the next device
     * through startSceneAddSendCmd.
     */
    private void createSceneTimeOut() {
        Disposable disposable = start_requst = Observable.just("start requst")
                .subscribeOn(Schedulers.io())
                .delay(25, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(string -> {
                    ToastUtils.showToast(R.string.time_out);
                    startSceneAddSendCmd();
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Disposes only the handle stored last in start_requst. The gateway-scene timeout also lives
     * there, so this call cancels that timer too.
     */
    private void cancelGroupTimeOut() {
        if (start_requst != null && !start_requst.isDisposed()) {
            start_requst.dispose();
        }
    }

    /**
     * Loop step of the group chain. While groupAddDevice still sends a request, it returns and
     * waits for the mesh event. Once the queue is empty it reports failures, or saves the group
     * remark to the cloud and closes.
     */
    private void startGroupAdd() {
        if (!groupAddDevice()) {
            cancelGroupTimeOut();
            view.hideUpdateTip();
            if (failedDevices != null && failedDevices.size() > 0) {
                // Joins failed names with commas, without a leading comma: "A", "B", "C" gives
                // "A,B,C".
                String names = "";
                for (String failName : failedDevices) {
                    if (names.trim().length() > 0) {
                        names = names + "," + failName;
                    } else {
                        names = failName;
                    }
                }

                showFailedDialog(names);

            } else {
                // The cloud save runs on a new thread because saveGroupProperty makes a network
                // call. The isFirstPop guard keeps a repeated end of the chain from saving twice.
                if (!isFirstPop) {
                    isFirstPop = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The group or room entity is turned into a remark string and stored
                            // on the cloud group id. Without a cloud group, the flow just closes
                            // and reloads.
                            if (currentAddState == ADD_STATE_GROUP && currentGroupBean != null) {
                                String builderGroup = NortazoBeanTuyaBuilder.builderGroup(groupEntity);
                                saveGroupProperty(builderGroup, currentGroupBean.getId());
                            } else if (currentAddState == ADD_STATE_ROOM && currentGroupBean != null) {
                                String builderRoom = NortazoBeanTuyaBuilder.builderRoom(roomEntity);
                                saveGroupProperty(builderRoom, currentGroupBean.getId());
                            } else {
                                view.hideUpdateTip();
                                cancelGroupTimeOut();
                                view.popSelf();
                                HomeActivity.Companion.loadTYData();
                                RxBus.get().send(new RxEvents.DevicePopAddToFrag());
                            }
                        }
                    }).start();
                }
            }
        }
    }

    private void startGroupTYAdd() {
        groupTYAddDevice();
    }

    /**
     * Resets the pop walk to the first device. Only that first device is checked for already being
     * in the scene; on yes its pop opens, and on no nothing happens.
     */
    private void startSceneAdd() {
        isOperation = false;
        sceneAddDeviceIndex = 0;
        if (needToAddDevices.size() > 0) {
            SceneEntity sceneEntity = sceneEntities.get(sceneClickIndex);
            if (needToAddDevices.get(sceneAddDeviceIndex).getSceneId().contains(sceneEntity.getSid())) {
                ConfirmDialog dialog = new ConfirmDialog(App.get().mActivity);
                dialog.show();
                dialog.setCancelable(false);
                dialog.setConfirmTitle(App.get().getApplicationContext().getString(R.string.no_device_need_to_add2));
                dialog.setCancelEnabled(true);
                dialog.setOk(R.string.yes);
                dialog.setCancel(R.string.no);
                dialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
                    @Override
                    public void onOk() {
                        showDevicePop();
                    }
                });
                dialog.setCancelListener(new ConfirmDialog.OnDialogCancelClickListener() {
                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                showDevicePop();
            }
        } else {
            // An empty device list ends here with a toast. No pop is opened and no commands are
            // sent.
            ToastUtils.showToast(R.string.no_device_need_to_add);
        }
    }


    /**
     * Builds the pop that matches the current device's hardware type from that device's stored
     * state. Most types show the left button from the second device on, and label the right button
     * save on the last device and next otherwise. With 3 devices, index 2 shows save.
     */
    private void showDevicePop() {
        DeviceEntity currentDeviceEntity = needToAddDevices.get(sceneAddDeviceIndex);

        PopType popType = PopType.getByName(currentDeviceEntity.getHardwareName());

        // RGB and CCT downlight fill the same bean type from the same fields. They differ only in
        // the view method used to show them.
        if (PopType.RGB_CW.equals(popType)) {

            RgbcwBottomUiBean rgbcwBottomUiBean = new RgbcwBottomUiBean();

            rgbcwBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = currentDeviceEntity.getPower() == 0 ? false : true;

            rgbcwBottomUiBean.ColorTemperature = currentDeviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = currentDeviceEntity.getSupports();
            rgbcwBottomUiBean.Red = currentDeviceEntity.getRed();
            rgbcwBottomUiBean.Green = currentDeviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = currentDeviceEntity.getBlue();
            rgbcwBottomUiBean.Level = currentDeviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = currentDeviceEntity.getSpeed();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = uiMap.onResId;
            rgbcwBottomUiBean.name = currentDeviceEntity.getName();

            if (sceneAddDeviceIndex != 0) {
                rgbcwBottomUiBean.isLeftVisiable = true;
            }

            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                rgbcwBottomUiBean.rightTvResId = R.string.save;
            } else {
                rgbcwBottomUiBean.rightTvResId = R.string.next;
            }


            view.showBuldPop(rgbcwBottomUiBean);
        } else if (PopType.CCT_DOWN_LIGHT.equals(popType)) {
            //CCT downlight
            RgbcwBottomUiBean rgbcwBottomUiBean = new RgbcwBottomUiBean();

            rgbcwBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = currentDeviceEntity.getPower() == 0 ? false : true;


            rgbcwBottomUiBean.ColorTemperature = currentDeviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = currentDeviceEntity.getSupports();
            rgbcwBottomUiBean.Red = currentDeviceEntity.getRed();
            rgbcwBottomUiBean.Green = currentDeviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = currentDeviceEntity.getBlue();
            rgbcwBottomUiBean.Level = currentDeviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = currentDeviceEntity.getSpeed();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = uiMap.onResId;
            rgbcwBottomUiBean.name = currentDeviceEntity.getName();

            if (sceneAddDeviceIndex != 0) {
                rgbcwBottomUiBean.isLeftVisiable = true;
            }

            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                rgbcwBottomUiBean.rightTvResId = R.string.save;
            } else {
                rgbcwBottomUiBean.rightTvResId = R.string.next;
            }


            view.showCctDownlightPop(rgbcwBottomUiBean);
        } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType) || PopType.DRY_CONTACT.equals(popType)) {
            SwitchBottomUiBean switchBottomUiBean = new SwitchBottomUiBean();

            switchBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            switchBottomUiBean.isOn = currentDeviceEntity.getPower() == 0 ? false : true;
            switchBottomUiBean.name = currentDeviceEntity.getName();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getIcon());
            switchBottomUiBean.imageResOn = uiMap.onResId;
            if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                switchBottomUiBean.dryModeNameRes = DryContactBottomUiBean.state2NameRes(currentDeviceEntity.getDryType());
            }

            if (sceneAddDeviceIndex != 0) {
                switchBottomUiBean.isLeftVisiable = true;
            }

            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                switchBottomUiBean.rightTvResId = R.string.save;
            } else {
                switchBottomUiBean.rightTvResId = R.string.next;
            }


            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.DIMMER.equals(popType)) {

            DimmerBottomUiBean dimmerBottomUiBean = new DimmerBottomUiBean();
            dimmerBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            dimmerBottomUiBean.isOn = currentDeviceEntity.getPower() == 0 ? false : true;
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getIcon());
            dimmerBottomUiBean.imageResOn = uiMap.onResId;
            dimmerBottomUiBean.name = currentDeviceEntity.getName();
            dimmerBottomUiBean.Level = currentDeviceEntity.getLevel();

            if (sceneAddDeviceIndex != 0) {
                dimmerBottomUiBean.isLeftVisiable = true;
            }


            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                dimmerBottomUiBean.rightTvResId = R.string.save;
            } else {
                dimmerBottomUiBean.rightTvResId = R.string.next;
            }
            view.showDimmerPop(dimmerBottomUiBean);
        } else if (PopType.CURTAIN.equals(popType)) {
            CurtainBottomUiBean curtainBottomUiBean = new CurtainBottomUiBean();
            curtainBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            curtainBottomUiBean.isRightVisible = true;
            curtainBottomUiBean.rightTvResId = R.string.save_cap;
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getHardwareName());
            curtainBottomUiBean.imageResOn = uiMap.onResId;
            curtainBottomUiBean.name = currentDeviceEntity.getName();
            curtainBottomUiBean.step = 4;

            view.showCurtainPop(curtainBottomUiBean);
        } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getHardwareName());
            powerpointBottomUiBean.imageResOn = uiMap.onResId;
            powerpointBottomUiBean.name = currentDeviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = true;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.leftLockOn = false;
            powerpointBottomUiBean.leftPowerOn = currentDeviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = false;
            powerpointBottomUiBean.rightPowerOn = currentDeviceEntity.isPowerpointRightPowerOnOff();
            view.showVertivalScoketPop(powerpointBottomUiBean);
        } else if (PopType.PPT.equals(popType)) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getHardwareName());
            powerpointBottomUiBean.imageResOn = uiMap.onResId;
            powerpointBottomUiBean.name = currentDeviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = true;
            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                powerpointBottomUiBean.rightTvResId = R.string.save;
            } else {
                powerpointBottomUiBean.rightTvResId = R.string.next;
            }
            powerpointBottomUiBean.leftLockOn = false;
            powerpointBottomUiBean.leftPowerOn = currentDeviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = false;
            powerpointBottomUiBean.rightPowerOn = currentDeviceEntity.isPowerpointRightPowerOnOff();
            view.showPowerpointPop(powerpointBottomUiBean);
        } else if (PopType.FAN.equals(popType)) {


            fanControlItemBean = new FanControlItemBean();
            fanControlItemBean.modelId = currentDeviceEntity.getHardwareId();
            fanControlItemBean.isOn = currentDeviceEntity.isLampSwitch();

            fanControlItemBean.hardwareId = currentDeviceEntity.getHardwareId();

            fanControlItemBean.name = currentDeviceEntity.getName();

            fanControlItemBean.lampSwitchIsEnabled = currentDeviceEntity.isLampIsEnabled();
            fanControlItemBean.funSwitch = currentDeviceEntity.isFanSwitch();

            if (currentDeviceEntity.isFanSwitch()) {
                fanControlItemBean.speedVlaue = currentDeviceEntity.getFanLastSwitch();
            }


            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getIcon());
            fanControlItemBean.imageResOn = uiMap.onResId ;

            // The lamp footer is disabled while getFanIsFristSet is 0 and enabled for any other
            // value.
            if (currentDeviceEntity.getFanIsFristSet() == 0) {
                fanControlItemBean.lampFootLayoutIsEnabled = false;
            } else {
                fanControlItemBean.lampFootLayoutIsEnabled = true;
            }


            view.popFanControlPop(fanControlItemBean, currentDeviceEntity);
        } else if (PopType.TEMPERATURE.equals(popType)) {
            ThermostatBottomUiBean thermostatBottomUiBean = new ThermostatBottomUiBean();
            thermostatBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            thermostatBottomUiBean.isOn = currentDeviceEntity.getPower() == 0 ? false : true;
            thermostatBottomUiBean.targetTemperature = currentDeviceEntity.getTargetTemperature();
            thermostatBottomUiBean.currentTemperature = currentDeviceEntity.getCurrentTemperature();
            thermostatBottomUiBean.modeBottomSelect = currentDeviceEntity.getMode();
            thermostatBottomUiBean.fanSpeedBottomSelect = currentDeviceEntity.getSpeed();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getIcon());
            thermostatBottomUiBean.imageResOn = uiMap.onResId;
            thermostatBottomUiBean.name = currentDeviceEntity.getName();
            if (sceneAddDeviceIndex != 0) {
                thermostatBottomUiBean.isLeftVisiable = true;
            }
            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                thermostatBottomUiBean.rightTvResId = R.string.save;
            } else {
                thermostatBottomUiBean.rightTvResId = R.string.next;
            }

            view.showThermostatPop(thermostatBottomUiBean);
        } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();

            powerpointBottomUiBean.modelId = currentDeviceEntity.getHardwareId();

            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getHardwareName());

            powerpointBottomUiBean.imageResOn = uiMap.onResId;
            powerpointBottomUiBean.name = currentDeviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = true;

            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                powerpointBottomUiBean.rightTvResId = R.string.save;
            } else {
                powerpointBottomUiBean.rightTvResId = R.string.next;
            }
            powerpointBottomUiBean.leftLockOn = false;
            powerpointBottomUiBean.leftPowerOn = currentDeviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = false;
            powerpointBottomUiBean.rightPowerOn = currentDeviceEntity.isPowerpointRightPowerOnOff();
            view.showVertivalScoketPop(powerpointBottomUiBean);
        } else if (PopType.TDS_1.equals(popType) || PopType.TDS_2.equals(popType) || PopType.TDS_3.equals(popType)) {
            t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
            t3DimmerBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getHardwareName());
            t3DimmerBottomUiBean.imageResOn = uiMap.onResId;
            t3DimmerBottomUiBean.name = currentDeviceEntity.getName();
            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                t3DimmerBottomUiBean.rightTvResId = R.string.save;
            } else {
                t3DimmerBottomUiBean.rightTvResId = R.string.next;
            }

            t3DimmerBottomUiBean.panelModeData = currentDeviceEntity.getPanelModeData();

            view.showT3DimmerPop(t3DimmerBottomUiBean, currentDeviceEntity);
        } else if (PopType.TSS_1.equals(popType) || PopType.TSS_2.equals(popType) || PopType.TSS_3.equals(popType)) {
            t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
            t3SwitchBottomUiBean.modelId = currentDeviceEntity.getHardwareId();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(currentDeviceEntity.getHardwareName());
            t3SwitchBottomUiBean.imageResOn = uiMap.onResId;

            if (sceneAddDeviceIndex == needToAddDevices.size() - 1) {
                t3SwitchBottomUiBean.rightTvResId = R.string.save;
            } else {
                t3SwitchBottomUiBean.rightTvResId = R.string.next;
            }
            t3SwitchBottomUiBean.name = currentDeviceEntity.getName();

            t3SwitchBottomUiBean.panelModeData = currentDeviceEntity.getPanelModeData();

            view.showT3SwitchPop(t3SwitchBottomUiBean, currentDeviceEntity);
        } else {
            // For a hardware type with no pop, this tries to advance straight away. That only
            // succeeds if isOperation is already true; otherwise a toast is shown and the walk
            // stays on this device.
            addSceneNext();
        }
    }

    /**
     * Advances the pop walk only after some setting has been made. Past the last device it shows
     * the tip and starts sending, so with 3 devices, leaving index 2 goes to index 3 and sending
     * begins.
     */
    private void addSceneNext() {
        if (!isOperation) {
            ToastUtils.showToast(R.string.setstatus);
        } else {
            sceneAddDeviceIndex++;
            if (sceneAddDeviceIndex > needToAddDevices.size() - 1) {
                view.showUpdateTip();
                startSceneAddSendCmd();
            } else {
                showDevicePop();
            }
        }
    }

    /**
     * Steps back one device and redraws its pop. Settings already stored on the entity are kept,
     * so the previous pop shows them again.
     */
    private void addScenePre() {
        sceneAddDeviceIndex--;
        showDevicePop();
    }

    /**
     * Sends the next device's scene packet. When the queue is already empty, it pushes the
     * collected cloud tasks with modifyScene instead.
     */
    private void startSceneAddSendCmd() {

        if (!sceneAddDevice()) {
            modifyScene();
        }
    }


    /**
     * Handles a gateway reply. When the reply comes from the gateway node and carries a "105"
     * value whose first byte is 0x52, it modifies the cloud scene. The isAddScene flag limits this
     * to one time.
     */
    private void tyResponse(TYResult result) {
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(result.nodeID.toUpperCase());
        if (deviceBean != null) {
            if (deviceBean.getNodeId() != null && NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getNodeId() != null && NortazoManager.gatewayBean.getNodeId().equals(deviceBean.getNodeId())) {
                compositeDisposableSenece.dispose();
                compositeDisposableSenece = null;
                Map map = result.map;
                cancelLocalSceneTimeout();
                try {
                    if (map.get("105") != null && isAddScene) {
                        Log.e("", "");
                        isAddScene = false;
                        byte[] bytes = BinaryUtils.hexStringToBytes(map.get("105").toString());
                        if (bytes != null && bytes.length > 0) {
                            if (bytes[0] == 0x52) {
                                //apply scene
                                modifyScene();
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        }

    }

    /**
     * One-shot flag read and cleared in tyResponse.
     */
    boolean isAddScene = true;

    /**
     * Builds one gateway packet that holds every queued device's scene record. Each call takes one
     * device, appends its record to cmdByteList and calls itself again; when the queue is empty,
     * the records are joined and sent. The recursion is as deep as the number of devices.
     */
    private void startTyAddSceneCmd() {
        if (!needToAddDevices.isEmpty()) {
            device2apply = needToAddDevices.remove(0);
            int sceneId = sceneEntities.get(sceneClickIndex).getSid();

            byte[] bz = new byte[5];

            PopType popType = PopType.getByName(device2apply.getHardwareName());

            // For RGB lights, supports 0 stores red, green and blue in bz[2..4]. Any other value
            // stores the two colour temperature bytes from BinaryUtils.takeIntByte in bz[2..3].
            // The first byte is chosen by power, and bz[1] always holds the level.
            if (PopType.RGB_CW.equals(popType)) {
                if (device2apply.getSupports() == 0) {
                    if (device2apply.getPower() == 1) {
                        bz[0] = 0x14;
                    } else {
                        bz[0] = 0x17;
                    }
                    bz[2] = (byte) device2apply.getRed();
                    bz[3] = (byte) device2apply.getGreen();
                    bz[4] = (byte) device2apply.getBlue();
                } else {
                    if (device2apply.getPower() == 1) {
                        bz[0] = 0x19;
                    } else {
                        bz[0] = 0x1B;
                    }
                    bz[2] = (byte) BinaryUtils.takeIntByte(device2apply.getColorTemperature(), 0);
                    bz[3] = (byte) BinaryUtils.takeIntByte(device2apply.getColorTemperature(), 1);
                }
                bz[1] = (byte) device2apply.getLevel();
            } else if (PopType.DIMMER.equals(popType)) {
                if (device2apply.getPower() == 1) {
                    bz[0] = 0x12;
                } else {
                    bz[0] = 0x11;
                }
                bz[1] = (byte) device2apply.getLevel();
            } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType) || PopType.DRY_CONTACT.equals(popType)) {
                if (device2apply.getPower() == 1) {
                    bz[0] = 0x10;
                } else {
                    bz[0] = 0x11;
                }
                // A dry contact with a non-zero dry type always gets the same first byte as power
                // on, whatever its power value.
                if (ProductType.DRY_CONTACT.equals(ProductType.getByName(device2apply.getHardwareName()))) {
                    if (device2apply.getDryType() != 0) {
                        bz[0] = 0x10;
                    }
                }
            }

            // The scene id is added only once, so repeated runs do not duplicate it in the
            // device's list.
            if (!device2apply.getSceneId().contains(sceneId)) {
                device2apply.getSceneId().add(sceneId);
            }

            SceneItemState currentItem = null;
            // The loop has no break, so with duplicate entries for this scene the last match is
            // updated. A missing entry is created and appended.
            for (SceneItemState sceneItemState : device2apply.getSceneItemStates()) {
                if (sceneItemState.sid == sceneId) {
                    currentItem = sceneItemState;
                }
            }
            if (currentItem == null) {
                currentItem = new SceneItemState();
                currentItem.sid = sceneId;
                device2apply.getSceneItemStates().add(currentItem);
            }


            currentItem.curtainAction = device2apply.tmpCurtainAction;


            currentItem.powerpointLeftPowerOnOff = device2apply.tmpLeftPowerOnOff;
            currentItem.powerpointRightPowerOnOff = device2apply.tmpRightPowerOnOff;

            currentItem.fanSwitch = device2apply.tmpfanSwitch;
            currentItem.fanLightPower = device2apply.tmpfanLightPower;
            currentItem.fanSpeedVlaue = device2apply.tmpfanSpeedVlaue;


            currentItem.power = device2apply.getPower();
            currentItem.mode = device2apply.getMode();
            currentItem.speed = device2apply.getSpeed();
            currentItem.currentTemperature = device2apply.getCurrentTemperature();
            currentItem.targetTemperature = device2apply.getTargetTemperature();

            // The five command bytes are kept on the scene item, so the scene can be shown or sent
            // again later without rebuilding them.
            currentItem.eveType = bz[0];
            currentItem.eveD0 = bz[1];
            currentItem.eveD1 = bz[2];
            currentItem.eveD2 = bz[3];
            currentItem.eveD3 = bz[4];

            // Every record starts with a command byte, the hardware id high byte, the low byte, a
            // count and one more byte. The count always equals the number of payload bytes that
            // follow: 6 for both sockets, 3 for one. Hardware id 0x1A2B gives 0x1A then 0x2B,
            // because the shift binds before the mask.
            if (ProductType.PPT.equals(ProductType.getByName(device2apply.getHardwareName()))) {
                mulPositionCache.isStart = true;
                mulPositionCache.currentPosition = 1;
                mulPositionCache.totalPosition = 2;
                mulPositionCache.cmdType = 89;

                byte data0 = (byte) ((currentItem.powerpointRightPowerOnOff == true ? 0x10 : 0x11));
                int cPosition = mulPositionCache.currentPosition;

                byte data00 = (byte) ((currentItem.powerpointRightPowerOnOff == true ? 0x10 : 0x11));
                byte data01 = (byte) ((currentItem.powerpointLeftPowerOnOff == true ? 0x10 : 0x11));

                byte[] bzR = new byte[]{
                        0x01, data00, 0x00
                };


                byte[] bzL = new byte[]{
                        0x02, data01, 0x00
                };


                byte ppData0 = data0;
                byte ppData1 = (byte) (device2apply.getHardwareId() >> 8 & 0xff);
                byte ppData2 = (byte) (device2apply.getHardwareId() & 0xff);

                // With both sockets selected, or with neither, the record is 11 bytes: a 5-byte
                // header, the right block, then the left block. With one socket it is 8 bytes.
                if (currentItem.isRightPowerSelect && currentItem.isLeftPowerSelect) {
                    byte[] buf = new byte[]{
                            ppData0, ppData1, ppData2, (byte) 0x06, 0x02
                    };
                    byte[] bzPpt = new byte[buf.length + bzR.length + bzL.length];

                    System.arraycopy(buf, 0, bzPpt, 0, buf.length);

                    System.arraycopy(bzR, 0, bzPpt, buf.length, bzR.length);

                    System.arraycopy(bzL, 0, bzPpt, buf.length + bzR.length, bzL.length);

                    totleLength += bzPpt.length;
                    cmdByteList.add(bzPpt);
                } else if (currentItem.isRightPowerSelect) {
                    byte[] buf = new byte[]{
                            ppData0, ppData1, ppData2, (byte) 0x03, 0x02
                    };
                    byte[] bzPpt = new byte[buf.length + bzR.length];

                    System.arraycopy(buf, 0, bzPpt, 0, buf.length);

                    System.arraycopy(bzR, 0, bzPpt, buf.length, bzR.length);
                    totleLength += bzPpt.length;
                    cmdByteList.add(bzPpt);
                } else if (currentItem.isLeftPowerSelect) {
                    byte[] buf = new byte[]{
                            ppData0, ppData1, ppData2, (byte) 0x03, 0x02
                    };
                    byte[] bzPpt = new byte[buf.length + bzL.length];

                    System.arraycopy(buf, 0, bzPpt, 0, buf.length);

                    System.arraycopy(bzL, 0, bzPpt, buf.length, bzL.length);
                    totleLength += bzPpt.length;
                    cmdByteList.add(bzPpt);
                } else {
                    byte[] buf = new byte[]{
                            ppData0, ppData1, ppData2, (byte) 0x06, 0x02
                    };
                    byte[] bzPpt = new byte[buf.length + bzR.length + bzL.length];

                    System.arraycopy(buf, 0, bzPpt, 0, buf.length);

                    System.arraycopy(bzR, 0, bzPpt, buf.length, bzR.length);

                    System.arraycopy(bzL, 0, bzPpt, buf.length + bzR.length, bzL.length);

                    totleLength += bzPpt.length;
                    cmdByteList.add(bzPpt);
                }


            } else if (ProductType.CURTAIN.equals(ProductType.getByName(device2apply.getHardwareName()))) {

                // Curtain actions 1 and 2 send a position byte of 0. Actions 5, 4 and 3 send
                // Math.round of 191.25, 127.5 and 63.75, which gives 191, 128 and 64; as bytes
                // these are 0xBF, 0x80 and 0x40. Any other action leaves both bytes at 0. The
                // record is 6 bytes long.
                byte curtainD0 = 0x00;
                byte curtainData0 = 0x00;

                if (device2apply.tmpCurtainAction == 1) {
                    curtainData0 = 0x10;
                    curtainD0 = 0x00;
                } else if (device2apply.tmpCurtainAction == 2) {
                    curtainData0 = 0x11;
                    curtainD0 = 0x00;
                } else if (device2apply.tmpCurtainAction == 5) {
                    curtainData0 = 0x12;
                    curtainD0 = (byte) Math.round(191.25);
                } else if (device2apply.tmpCurtainAction == 4) {
                    curtainData0 = 0x12;
                    curtainD0 = (byte) Math.round(127.5);
                } else if (device2apply.tmpCurtainAction == 3) {
                    curtainData0 = 0x12;
                    curtainD0 = (byte) Math.round(63.75);
                }

                byte[] bzCurtain = new byte[]{
                        curtainD0};
                byte[] buf = new byte[]{curtainData0, (byte) (device2apply.getHardwareId() >> 8 & 0xff), (byte) (device2apply.getHardwareId() & 0xff), 0x01, 0x01
                };
                byte[] bzData = new byte[buf.length + bzCurtain.length];

                System.arraycopy(buf, 0, bzData, 0, buf.length);

                System.arraycopy(bzCurtain, 0, bzData, buf.length, bzCurtain.length);

                totleLength += bzData.length;
                cmdByteList.add(bzData);

            } else if (ProductType.FAN.equals(ProductType.getByName(device2apply.getHardwareName()))) {
                // Fan speeds 1, 2 and 3 become 0x00, 0x01 and 0x02 in data1. Any other speed with
                // the fan on is treated as speed 1. With the fan off, both bytes are 0, and data2
                // carries the lamp state.
                byte data0 = 0;
                byte data1 = 0;
                byte data2 = 0;

                if (device2apply.isFanSwitch()) {
                    if (device2apply.getFanLastSwitch() == 1) {
                        data0 = 0x01;
                        data1 = 0x00;
                    } else if (device2apply.getFanLastSwitch() == 2) {
                        data0 = 0x01;
                        data1 = 0x01;
                    } else if (device2apply.getFanLastSwitch() == 3) {
                        data0 = 0x01;
                        data1 = 0x02;
                    } else {
                        data0 = 0x01;
                        data1 = 0x00;
                    }
                } else {
                    data0 = 0x00;
                    data1 = 0x00;
                }
                if (device2apply.isLampSwitch()) {
                    data2 = 0x01;
                } else {
                    data2 = 0x00;
                }

                byte[] bzFan = new byte[]{
                        data0,
                        data1,
                        data2
                };

                byte[] buf = new byte[]{(byte) 0x20,
                        (byte) (device2apply.getHardwareId() >> 8 & 0xff),
                        (byte) (device2apply.getHardwareId() & 0xff),
                        0x03,
                        0x01

                };
                byte[] bzData = new byte[buf.length + bzFan.length];

                System.arraycopy(buf, 0, bzData, 0, buf.length);

                System.arraycopy(bzFan, 0, bzData, buf.length, bzFan.length);

                totleLength += bzData.length;
                cmdByteList.add(bzData);


            } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(device2apply.getHardwareName()))) {

                // The mode values 1 and 2 are swapped, then combined as power plus mode times 2.
                // For example, tmpPower 1 and tmpMode 1 become mode 2, giving 1 + 4 = 5. Target
                // temperature 250 is split into 0x00 and 0xFA.
                int pp = device2apply.tmpPower;
                int mm = device2apply.tmpMode;
                byte temperMoude = 0;

                if (mm == 1) {
                    mm = 2;
                } else if (mm == 2) {
                    mm = 1;
                }
                temperMoude = (byte) (pp + mm * 2);

                byte[] bzTemper = new byte[]{
                        temperMoude,
                        (byte) (device2apply.tmpTargetTemperature >> 8),
                        (byte) (device2apply.tmpTargetTemperature & 0xFF), (byte) (device2apply.tmpSpeed)
                };

                byte[] buf = new byte[]{(byte) 0x21,
                        (byte) (device2apply.getHardwareId() >> 8 & 0xff),
                        (byte) (device2apply.getHardwareId() & 0xff),
                        0x04,
                        0x01
                };
                byte[] bzData = new byte[buf.length + bzTemper.length];

                System.arraycopy(buf, 0, bzData, 0, buf.length);

                System.arraycopy(bzTemper, 0, bzData, buf.length, bzTemper.length);

                totleLength += bzData.length;
                cmdByteList.add(bzData);

            } else {
                // Any other type puts bz[0] in the header and bz[1..4] in a 4-byte payload, giving
                // 9 bytes in all.
                byte[] bzOther = new byte[]{
                        bz[1], bz[2], bz[3], bz[4]
                };

                byte[] buf = new byte[]{
                        bz[0], (byte) (device2apply.getHardwareId() >> 8 & 0xff), (byte) (device2apply.getHardwareId() & 0xff), (byte) 0x04, 0x01
                };

                byte[] bzdata = new byte[buf.length + bzOther.length];

                System.arraycopy(buf, 0, bzdata, 0, buf.length);

                System.arraycopy(bzOther, 0, bzdata, buf.length, bzOther.length);

                totleLength += bzdata.length;
                cmdByteList.add(bzdata);

            }
            startTyAddSceneCmd();
        } else {
            // sidHight holds the low byte of the scene id and sidLow the high byte. The header
            // sends sidLow first: scene 0x0203 gives 02 03, then the record count. The count is a
            // byte, so 256 records would wrap to 0.
            int sceneId = sceneEntities.get(sceneClickIndex).getSid();
            byte sidHight = (byte) (sceneId & 0xff);
            byte sidLow = (byte) (sceneId >> 8 & 0xff);

            byte lenthItem = (byte) cmdByteList.size();
            // The body is sized from totleLength, so that total must equal the sum of every
            // record's length in cmdByteList.
            byte[] bodys = new byte[totleLength];
            int curLen = 0;
            for (byte[] by : cmdByteList) {
                System.arraycopy(by, 0, bodys, curLen, by.length);
                curLen += by.length;
            }

            byte[] bytesBucket = new byte[3 + bodys.length];
            byte[] by = new byte[]{
                    sidLow, sidHight, lenthItem
            };
            System.arraycopy(by, 0, bytesBucket, 0, by.length);
            System.arraycopy(bodys, 0, bytesBucket, by.length, bodys.length);


            // The frame is 5 bytes longer than the bucket: 0x51 at index 0, two bytes at indexes 1
            // and 2 filled from hexString, the bucket from index 3, and then 0x00 and 0xef as the
            // last two bytes.
            byte[] byApply = new byte[bytesBucket.length + 5];

            byApply[0] = (byte) 0x51;

            String hexString = String.format("", bytesBucket.length);

            System.arraycopy(BinaryUtils.hexStringToBytes(hexString), 0, byApply, 1, 2);

            System.arraycopy(bytesBucket, 0, byApply, 3, bytesBucket.length);

            byApply[byApply.length - 2] = (byte) 0x00;

            byApply[byApply.length - 1] = (byte) 0xef;

            String body = BinaryUtils.bytesToHexString(byApply);
            Log.e("bodyAllRequest", body);

            // pack and send through the gateway
            saveLocalSceneByGateway(body);
        }


    }

    /**
     * Sends a hex body to the gateway as data point "105", split into chunks of at most 510 hex
     * characters, which is 255 bytes. A 1200-character body goes out as 510, 510 and 180
     * characters. All chunks are published at once without waiting for replies, and the 90-second
     * timer is started first.
     */
    private void saveLocalSceneByGateway(String body) {
        if (NortazoManager.gatewayBean != null) {
            createLocalSceneTimeOut();
            List<String> list = new ArrayList<String>();
            int count_max = 255;
            if (body.length() > count_max * 2) {
                do {
                    list.add(body.substring(0, count_max * 2));
                    body = body.substring(count_max * 2, body.length());
                } while (body.length() >= count_max * 2);
                list.add(body);
            } else {
                list.add(body);
            }

            for (String bodySub : list) {
                if (NortazoManager.gatewayBean != null) {
                    String cmd = KxDevice.getGatewayCommandsByDps("105", bodySub);
                    NortazoManager.getInstance(App.get().mActivity)
                            .publishDpsByDevice(NortazoManager.gatewayBean.getDevId(), cmd, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    // A publish error shows its message and cancels the pending
                                    // timeout. Chunks already sent are not taken back.
                                    ToastUtils.showToast(s);
                                    cancelLocalSceneTimeout();
                                }

                                @Override
                                public void onSuccess() {
                                    Log.e("onSuccess", "onSuccess");

                                }
                            });
                }
            }

        } else {
            // Without a gateway nothing is sent and no timer is started. Only the failure toast is
            // shown.
            ToastUtils.showToast(R.string.all_send_fail);
        }

    }

    /**
     * After 90 seconds without cancellation, shows the all-send-fail toast and hides the tip. The
     * flow is not advanced from here.
     */
    private void createLocalSceneTimeOut() {
        Disposable disposable = start_requst = Observable.just("start requst")
                .subscribeOn(Schedulers.io())
                .delay(90, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(string -> {
                    ToastUtils.showToast(R.string.all_send_fail);
                    view.hideUpdateTip();
                });
        compositeDisposable.add(disposable);
    }

    private void cancelLocalSceneTimeout() {
        if (start_requst != null && !start_requst.isDisposed()) {
            start_requst.dispose();
        }
    }


    /**
     * Writes currentSceneTasks onto the cloud scene only when a scene was found and at least one
     * task exists. With no tasks it just hides the tip. On success it closes and reloads, and on
     * error it shows the cloud error text.
     */
    private void modifyScene() {
        if (currentSceneBean != null && currentSceneTasks != null && currentSceneTasks.size() > 0) {
            currentSceneBean.setActions(currentSceneTasks);
            NortazoManager.getInstance(App.get().getApplicationContext())
                    .modifyScene(currentSceneBean, new ITuyaResultCallback<SceneBean>() {
                        @Override
                        public void onSuccess(SceneBean sceneBean) {
                            view.hideUpdateTip();
                            cancelGroupTimeOut();
                            view.popSelf();
                            HomeActivity.Companion.loadTYData();
                            RxBus.get().send(new RxEvents.DevicePopAddToFrag());
                        }

                        @Override
                        public void onError(String code, String error) {
                            view.hideUpdateTip();
                            cancelGroupTimeOut();
                            ToastUtils.showToast(error);
                        }
                    });

        } else {
            view.hideUpdateTip();
            cancelGroupTimeOut();
        }
    }


    /**
     * Maps the entity to its cloud device through its node id and builds a task that sets data
     * point "1" to power. Returns null when the cloud cache has no such device.
     */
    private SceneTask getTaskByDeviceID(DeviceEntity deviceEntity, boolean power) {
        if (NortazoManager.allDeviceByNodeID != null) {
            if (deviceEntity != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                HashMap<String, Object> map = new HashMap<>();
                map.put("1", power);
                return NortazoManager.getInstance(App.get().getApplicationContext()).createDeviceTask(deviceBean.getDevId(), map);
            }
        }
        return null;
    }


    /**
     * Builds a cloud task from the given data point map. If a task for the same entity id is
     * already in currentSceneTasks, the first such task is removed, so the caller's add replaces
     * the device's earlier setting instead of stacking it.
     */
    private SceneTask getTaskByDeviceID(DeviceEntity deviceEntity, HashMap<String, Object> map) {
        if (NortazoManager.allDeviceByNodeID != null) {
            if (deviceEntity != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                SceneTask sceneTask = NortazoManager.getInstance(App.get().getApplicationContext()).createDeviceTask(deviceBean.getDevId(), map);
                if (currentSceneTasks != null && currentSceneTasks.size() > 0) {
                    for (SceneTask task : currentSceneTasks) {
                        if (task.getEntityId().equals(sceneTask.getEntityId())) {
                            currentSceneTasks.remove(task);
                            break;
                        }
                    }
                }
                return sceneTask;
            }
        }
        return null;
    }


    /**
     * The failure dialog has a single proceed button and no cancel. Proceeding closes and reloads
     * without retrying the failed devices.
     */
    private void showFailedDialog(String names) {
        ConfirmDialog dialog = new ConfirmDialog(App.get().mActivity);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setConfirmTitle(App.get().getApplicationContext().getString(R.string.device_bind_cmd_failed, names));
        dialog.setCancelEnabled(false);
        dialog.setOk(App.get().getString(R.string.dialog_proceed));
        dialog.setOkListener(() -> {
            view.popSelf();
            HomeActivity.Companion.loadTYData();
            RxBus.get().send(new RxEvents.DevicePopAddToFrag());
        });
    }


    /**
     * Takes the next queued device and sends its mesh group request, then returns true so the
     * caller waits for the response event. master is the last room id or the last group id in the
     * device's list. In the room flow that is the rid onRoomClick just appended.
     */
    private boolean groupAddDevice() {
        cancelGroupTimeOut();
        if (!needToAddDevices.isEmpty()) {
            device2apply = needToAddDevices.remove(0);

            int master = 0;
            if (currentAddState == ADD_STATE_ROOM) {
                int ridIndex = device2apply.getRoomIds().size() - 1;
                master = device2apply.getRoomIds().get(ridIndex);
            } else {
                int gidIndex = device2apply.getGroupIds().size() - 1;
                master = device2apply.getGroupIds().get(gidIndex);
            }

            // The timer is started before the request, so a lost response still advances the chain
            // after 25 seconds. requestId is stored so only this request's TIMEOUT event can
            // resume it.
            createGroupTimeOut();
            int gpIndex = device2apply.getGroupIndexBeans().get(device2apply.getGroupIndexBeans().size() - 1).groupIndex;
            requestId = GroupModel.setModelGroupIdReal(device2apply.getHardwareId(), 0xff, gpIndex, 0x00, master);
            return true;
        }
        return false;
    }

    // adds the current device to the cloud group, stores it, then continues with the next device
    private void uploadDevice() {
        // Both callbacks do the same: reapply the local index for the current flow, save the
        // device, upload its properties when remote, then continue the chain. A cloud error
        // therefore does not stop the group flow. Without a cloud device or group, the chain
        // continues at once.
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(device2apply.getDid()));
        if (deviceBean != null && currentGroupBean != null) {
            NortazoManager.getInstance(App.get().getApplicationContext())
                    .addDeviceToTYGroup(currentGroupBean.getId(), deviceBean.getDevId(), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            cancelGroupTimeOut();
                            device2apply = currentAddState == ADD_STATE_ROOM ? LUtils.processAddLocalRoomIndex(roomEntity.getRid(), device2apply) : currentAddState == ADD_STATE_GROUP ? LUtils.processAddLocalGroupIndex(groupEntity.getGid(), device2apply) : device2apply;
                            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(device2apply).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntity ->
                            {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                                startGroupAdd();
                            }));
                        }

                        @Override
                        public void onSuccess() {
                            cancelGroupTimeOut();
                            device2apply = currentAddState == ADD_STATE_ROOM ? LUtils.processAddLocalRoomIndex(roomEntity.getRid(), device2apply) : currentAddState == ADD_STATE_GROUP ? LUtils.processAddLocalGroupIndex(groupEntity.getGid(), device2apply) : device2apply;
                            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(device2apply)
                                    .compose(RxGenericHelper.subIoObMain())
                                    .subscribe(deviceEntity -> {
                                        if (LUtils.isRemote()) {
                                            new PropertyUploadManager().startUpload(deviceEntity);
                                        }
                                        startGroupAdd();
                                    }));
                        }
                    });
        } else {
            startGroupAdd();
        }
    }

    /**
     * Cloud-only chain: each device is added to the cloud group, saved, and its remark property
     * stored, and after a 1-second delay the next device follows. An empty queue saves the group
     * remark once. A device with no cloud match ends the whole flow at once.
     */
    private void groupTYAddDevice() {
        if (!needToAddDevices.isEmpty()) {
            createGroupTimeOut();
            device2apply = needToAddDevices.remove(0);
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(device2apply.getDid()));
            if (deviceBean != null && currentGroupBean != null) {
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .addDeviceToGroup(currentGroupBean.getId(), deviceBean.getDevId(), new IResultCallback() {
                            @Override
                            public void onSuccess() {
                                cancelGroupTimeOut();
                                compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(device2apply).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(RxGenericHelper.subIoObMain())
                                        .subscribe(deviceEntity -> {
                                            saveDeviceProperty(device2apply, deviceBean);
                                        }));
                            }

                            @Override
                            public void onError(String code, String error) {
                                cancelGroupTimeOut();
                                compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(device2apply).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(RxGenericHelper.subIoObMain())
                                        .subscribe(deviceEntity -> {
                                            saveDeviceProperty(device2apply, deviceBean);
                                        }));
                            }
                        });
            } else {
                cancelGroupTimeOut();
                if (!isFirstPop) {
                    isFirstPop = true;
                    view.hideUpdateTip();
                    cancelGroupTimeOut();
                    view.popSelf();
                    HomeActivity.Companion.loadTYData();
                    RxBus.get().send(new RxEvents.DevicePopAddToFrag());
                }
            }
        } else {
            if (!isFirstPop) {
                isFirstPop = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentAddState == ADD_STATE_GROUP && currentGroupBean != null) {
                            String builderGroup = NortazoBeanTuyaBuilder.builderGroup(groupEntity);
                            saveGroupProperty(builderGroup, currentGroupBean.getId());
                        } else if (currentAddState == ADD_STATE_ROOM && currentGroupBean != null) {
                            String builderRoom = NortazoBeanTuyaBuilder.builderRoom(roomEntity);
                            saveGroupProperty(builderRoom, currentGroupBean.getId());
                        } else {
                            view.hideUpdateTip();
                            cancelGroupTimeOut();
                            view.popSelf();
                            HomeActivity.Companion.loadTYData();
                            RxBus.get().send(new RxEvents.DevicePopAddToFrag());
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Stores the device's remark string on its cloud device. The LinkedHashMap keeps the keys in
     * insertion order. The next device follows 1 second after the reply, whether the save
     * succeeded or failed. A null entity or bean stops the chain here.
     */
    public void saveDeviceProperty(DeviceEntity deviceEntity, DeviceBean deviceBean) {
        if (deviceEntity != null && deviceBean != null) {

            String val = NortazoBeanTuyaBuilder.builderDevice(deviceEntity);
            Map<String, Object> uploadMap = new LinkedHashMap<>();
            uploadMap.put("", 0);
            uploadMap.put("devId", deviceBean.getDevId());
            uploadMap.put("code", "remark");
            uploadMap.put("value", val);
            Log.e(deviceEntity.getName() + val.length(), val);
            NortazoManager.getInstance(App.get().getApplicationContext())
                    .saveProperty(uploadMap, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    groupTYAddDevice();
                                }
                            }, 1000);

                        }

                        @Override
                        public void onError(String s) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    groupTYAddDevice();
                                }
                            }, 1000);
                        }
                    });
        }
    }

    /**
     * Stores the group or room remark string on the cloud group id. Success and error both close
     * the screen and reload, so the flow ends either way. A null string sends nothing and skips
     * the completion steps.
     */
    public void saveGroupProperty(String s, long devid) {
        if (s != null) {
            String val = s;
            Map<String, Object> uploadMap = new LinkedHashMap<>();
            uploadMap.put("", 1);
            uploadMap.put("devId", devid);
            uploadMap.put("code", "remark");
            uploadMap.put("value", val);
            NortazoManager.getInstance(App.get().getApplicationContext())
                    .saveProperty(uploadMap, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                            view.hideUpdateTip();
                            cancelGroupTimeOut();
                            view.popSelf();
                            HomeActivity.Companion.loadTYData();
                            RxBus.get().send(new RxEvents.DevicePopAddToFrag());

                        }

                        @Override
                        public void onError(String s) {
                            view.hideUpdateTip();
                            cancelGroupTimeOut();
                            view.popSelf();
                            HomeActivity.Companion.loadTYData();
                            RxBus.get().send(new RxEvents.DevicePopAddToFrag());
                        }
                    });
        }
    }

    /**
     * Mesh version of scene saving: takes the next queued device, records its scene item, sends
     * one packet with the scene id and state, and returns true. The DATA_RECEIVE_BLOCK event saves
     * the device and calls back into the chain. Returns false when the queue is empty.
     */
    private boolean sceneAddDevice() {
        cancelGroupTimeOut();
        if (!needToAddDevices.isEmpty()) {
            createSceneTimeOut();
            device2apply = needToAddDevices.remove(0);
            int sceneId = sceneEntities.get(sceneClickIndex).getSid();
            // sidHight holds the low byte and sidLow the high byte. Unlike the gateway header,
            // these packets send the low byte first: scene 0x0203 goes out as 03 02.
            byte sidHight = (byte) (sceneId & 0xff);
            byte sidLow = (byte) (sceneId >> 8 & 0xff);

            byte[] bz = new byte[5];

            PopType popType = PopType.getByName(device2apply.getHardwareName());

            if (PopType.RGB_CW.equals(popType)) {
                if (device2apply.getSupports() == 0) {
                    if (device2apply.getPower() == 1) {
                        bz[0] = 0x14;
                    } else {
                        bz[0] = 0x17;
                    }
                    bz[2] = (byte) device2apply.getRed();
                    bz[3] = (byte) device2apply.getGreen();
                    bz[4] = (byte) device2apply.getBlue();
                } else {
                    if (device2apply.getPower() == 1) {
                        bz[0] = 0x19;
                    } else {
                        bz[0] = 0x1B;
                    }
                    bz[2] = (byte) BinaryUtils.takeIntByte(device2apply.getColorTemperature(), 0);
                    bz[3] = (byte) BinaryUtils.takeIntByte(device2apply.getColorTemperature(), 1);
                }
                bz[1] = (byte) device2apply.getLevel();
            } else if (PopType.DIMMER.equals(popType)) {
                if (device2apply.getPower() == 1) {
                    bz[0] = 0x12;
                } else {
                    bz[0] = 0x11;
                }
                bz[1] = (byte) device2apply.getLevel();
            } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType) || PopType.DRY_CONTACT.equals(popType)) {
                if (device2apply.getPower() == 1) {
                    bz[0] = 0x10;
                } else {
                    bz[0] = 0x11;
                }
                if (ProductType.DRY_CONTACT.equals(ProductType.getByName(device2apply.getHardwareName()))) {
                    if (device2apply.getDryType() != 0) {
                        bz[0] = 0x10;
                    }
                }
            }
            if (!device2apply.getSceneId().contains(sceneId)) {
                device2apply.getSceneId().add(sceneId);
            }

            SceneItemState currentItem = null;
            for (SceneItemState sceneItemState : device2apply.getSceneItemStates()) {
                if (sceneItemState.sid == sceneId) {
                    currentItem = sceneItemState;
                }
            }
            if (currentItem == null) {
                currentItem = new SceneItemState();
                currentItem.sid = sceneId;
                device2apply.getSceneItemStates().add(currentItem);
            }

            currentItem.curtainAction = device2apply.tmpCurtainAction;

            currentItem.powerpointLeftPowerOnOff = device2apply.tmpLeftPowerOnOff;
            currentItem.powerpointRightPowerOnOff = device2apply.tmpRightPowerOnOff;

            currentItem.fanSwitch = device2apply.tmpfanSwitch;
            currentItem.fanLightPower = device2apply.tmpfanLightPower;
            currentItem.fanSpeedVlaue = device2apply.tmpfanSpeedVlaue;

            currentItem.power = device2apply.getPower();
            currentItem.mode = device2apply.getMode();
            currentItem.speed = device2apply.getSpeed();
            currentItem.currentTemperature = device2apply.getCurrentTemperature();
            currentItem.targetTemperature = device2apply.getTargetTemperature();

            currentItem.eveType = bz[0];
            currentItem.eveD0 = bz[1];
            currentItem.eveD1 = bz[2];
            currentItem.eveD2 = bz[3];
            currentItem.eveD3 = bz[4];

            // Two-socket devices start the two-step exchange: currentPosition 1 of 2. The event
            // handler sends the second step when the first reply arrives.
            if (ProductType.PPT.equals(ProductType.getByName(device2apply.getHardwareName()))) {
                mulPositionCache.isStart = true;
                mulPositionCache.currentPosition = 1;
                mulPositionCache.totalPosition = 2;
                mulPositionCache.cmdType = 89;

                byte data0 = (byte) ((currentItem.powerpointRightPowerOnOff == true ? 0x10 : 0x11));
                byte[] p = new byte[]{};
                requestId = DataModel.sendData(device2apply.getHardwareId(), p, false);
            } else if (ProductType.VERTICAL_SOCKET.equals(ProductType.getByName(device2apply.getHardwareName()))) {
                mulPositionCache.isStart = true;
                mulPositionCache.currentPosition = 1;
                mulPositionCache.totalPosition = 2;
                mulPositionCache.cmdType = 89;


                byte data0 = (byte) ((currentItem.powerpointRightPowerOnOff == true ? 0x10 : 0x11));
                // In every packet built here, the second byte equals the number of bytes after it:
                // 8 here, and 7 in the 0x93 packets below.
                byte[] p = new byte[]{
                        89,
                        8,
                        1,
                        sidHight,
                        sidLow,
                        data0,
                        0x00,
                        0x00,
                        0x00,
                        0x00
                };
                requestId = DataModel.sendData(device2apply.getHardwareId(), p, false);

            } else if (ProductType.CURTAIN.equals(ProductType.getByName(device2apply.getHardwareName()))) {

                // The curtain payload uses the same action-to-byte mapping as the gateway record.
                // For example, action 4 sends 0x12 then 128, which is 0x80.
                byte curtainD0 = 0x00;
                byte curtainData0 = 0x00;

                if (device2apply.tmpCurtainAction == 1) {
                    curtainData0 = 0x10;
                    curtainD0 = 0x00;
                } else if (device2apply.tmpCurtainAction == 2) {
                    curtainData0 = 0x11;
                    curtainD0 = 0x00;
                } else if (device2apply.tmpCurtainAction == 5) {
                    curtainData0 = 0x12;
                    curtainD0 = (byte) Math.round(191.25);
                } else if (device2apply.tmpCurtainAction == 4) {
                    curtainData0 = 0x12;
                    curtainD0 = (byte) Math.round(127.5);
                } else if (device2apply.tmpCurtainAction == 3) {
                    curtainData0 = 0x12;
                    curtainD0 = (byte) Math.round(63.75);
                }

                byte[] p = new byte[]{
                        (byte) 0x93, 7,
                        sidHight, sidLow,
                        curtainData0,
                        curtainD0
                        , (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x00
                };
                requestId = DataModel.sendData(device2apply.getHardwareId(), p, false);
            } else if (ProductType.FAN.equals(ProductType.getByName(device2apply.getHardwareName()))) {

                // The fan uses the same speed and lamp bytes as the gateway record. They are
                // preceded by 0x20 and followed by one zero byte.
                byte data0 = 0;
                byte data1 = 0;
                byte data2 = 0;

                if (device2apply.isFanSwitch()) {
                    if (device2apply.getFanLastSwitch() == 1) {
                        data0 = 0x01;
                        data1 = 0x00;
                    } else if (device2apply.getFanLastSwitch() == 2) {
                        data0 = 0x01;
                        data1 = 0x01;
                    } else if (device2apply.getFanLastSwitch() == 3) {
                        data0 = 0x01;
                        data1 = 0x02;
                    } else {
                        data0 = 0x01;
                        data1 = 0x00;
                    }
                } else {
                    data0 = 0x00;
                    data1 = 0x00;
                }

                if (device2apply.isLampSwitch()) {
                    data2 = 0x01;
                } else {
                    data2 = 0x00;
                }


                byte[] p = new byte[]{
                        (byte) 0x93, 7,
                        sidHight, sidLow,
                        0x20, data0, data1, data2,
                        0x00
                };
                requestId = DataModel.sendData(device2apply.getHardwareId(), p, false);

            } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(device2apply.getHardwareName()))) {

                // The thermostat mode byte is power plus twice the swapped mode, as in the gateway
                // record. It is followed by the target temperature high and low bytes and the
                // speed.
                int pp = device2apply.tmpPower;
                int mm = device2apply.tmpMode;
                byte temperMoude = 0;

                if (mm == 1) {
                    mm = 2;
                } else if (mm == 2) {
                    mm = 1;
                }
                temperMoude = (byte) (pp + mm * 2);

                byte[] p = new byte[]{
                        (byte) 0x93, 7,
                        sidHight, sidLow,
                        0x21, temperMoude, (byte) (device2apply.tmpTargetTemperature >> 8), (byte) (device2apply.tmpTargetTemperature & 0xFF), (byte) (device2apply.tmpSpeed)
                };

                requestId = DataModel.sendData(device2apply.getHardwareId(), p, false);

            } else {
                // Other types send the five command bytes worked out from power, level and colour
                // above.
                byte[] p = new byte[]{
                        (byte) 0x93, 7,
                        sidHight, sidLow,
                        bz[0],
                        bz[1]
                        , bz[2], bz[3],
                        bz[4]
                };
                requestId = DataModel.sendData(device2apply.getHardwareId(), p, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Keyed by source device id; records which devices have already had a GROUP_MODEL_GROUPID
     * response handled. Only onRoomClick clears it.
     */
    private HashMap<Integer, Integer> processTempMap = new HashMap<>();

    /**
     * Receives mesh responses from the App bus. Scene data replies advance the scene chain,
     * group-id replies advance the group chain, and request timeouts advance whichever flow
     * currentAddState names.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                int deviceId = event.data.getInt("DeviceIdSrc");
                byte[] buf = event.data.getByteArray("DatagramOctets");
                byte[] bufPPT = event.data.getByteArray("DatagramOctets");

                // The index check keeps the scene lookup in range. A reply counts only if it comes
                // from device2apply.
                if (device2apply != null && buf != null && sceneClickIndex <= sceneEntities.size() - 1) {
                    int sceneId = sceneEntities.get(sceneClickIndex).getSid();
                    byte sidHight = (byte) (sceneId & 0xff);
                    byte sidLow = (byte) (sceneId >> 8 & 0xff);

                    // A reply starting 0x94 with the scene id bytes at 2 and 3 is the device's
                    // answer. 0x01 at index 4 saves the device before the next send. Any other
                    // value shows a failure toast and moves on without saving.
                    if (device2apply.getHardwareId() == deviceId && buf[0] == (byte) 0x94 && buf[2] == sidHight && buf[3] == sidLow) {
                        if (buf[4] == 0x01) {
                            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(device2apply).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntity ->
                                    startSceneAddSendCmd()));

                        } else {
                            ToastUtils.showToast(R.string.pair_fail);
                            startSceneAddSendCmd();
                        }
                    }
                    if (device2apply.getHardwareId() == deviceId) {
                        // A 0x5A reply carries the scene bytes at 3 and 4. Below the total
                        // position it sends the next step; at the last step it resets the cache,
                        // saves the device and continues the chain.
                        if (bufPPT != null && bufPPT[0] == 0x5A && bufPPT[3] == sidHight && bufPPT[4] == sidLow) {
                            if (mulPositionCache.currentPosition < mulPositionCache.totalPosition) {
                                mulPositionCache.currentPosition++;

                                byte data0 = (byte) ((device2apply.tmpLeftPowerOnOff == true ? 0x10 : 0x11));
                                byte[] p = new byte[]{};
                                DriverManager.println("request:" + BinaryUtils.bytesToHexString(p) + " deviceId:" + device2apply.getHardwareId());
                                requestId = DataModel.sendData(device2apply.getHardwareId(), p, false);
                            } else {
                                mulPositionCache.totalPosition = 0;
                                mulPositionCache.currentPosition = 0;
                                mulPositionCache.isStart = false;

                                compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(device2apply).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntity ->
                                        startSceneAddSendCmd()));
                            }
                        }
                    }
                }

                break;
            case GROUP_MODEL_GROUPID:

                // Only the first response per device id is handled; later ones return straight
                // away.
                int gp = event.data.getInt("GroupID");
                int deviceIdEve = event.data.getInt("DeviceIdSrc");
                // handle each device's response only once
                if (processTempMap.get(deviceIdEve) != null) {
                    return;
                } else {
                    processTempMap.put(deviceIdEve, deviceIdEve);
                }

                // The device is saved, and uploadDevice runs 1 second after the save emits. The
                // mesh step is then followed by the cloud step for the same device.
                if (device2apply.getHardwareId() == deviceIdEve) {
                    Log.e("onEvent", "onEvent deviceId = " + deviceIdEve + " / hardwareName == " + device2apply.getHardwareName());
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(device2apply).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(RxGenericHelper.subIoObMain()).delay(1, TimeUnit.SECONDS).subscribe(deviceEntity ->
                            uploadDevice()));


                }
                break;

            case TIMEOUT:
                // The device's name is added to the failures whenever the timed-out destination is
                // the current device. The flow is resumed only when the internal request id equals
                // requestId, so a timeout from an older request is recorded but does not skip
                // ahead.
                int requst = event.data.getInt("INTERNALREQUESTID", -1);
                int timeUoutId = event.data.getInt("DESTDEVICEID");

                if (device2apply != null && timeUoutId == device2apply.getHardwareId()) {
                    failedDevices.add(device2apply.getName());
                }

                if (requst != -1) {
                    if (requst == requestId) {
                        if (currentAddState == ADD_STATE_GROUP || currentAddState == ADD_STATE_ROOM) {
                            startGroupAdd();
                        } else if (currentAddState == ADD_STATE_SCENE) {
                            startSceneAddSendCmd();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each StartSetting callback means the pop's next or save button was pressed, and all of them
     * go through addSceneNext.
     */
    @Override
    public void onCurtainStartSetting() {
        addSceneNext();
    }

    /**
     * Sets curtain action 2 on the current device and marks the pop as changed. With cloud and
     * gateway online it records a cloud task with data point "105" set to "01" and publishes the
     * same command; otherwise it sends over the mesh.
     */
    @Override
    public void onCurtainCloseClick() {

        DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);

        deviceEntity.tmpCurtainAction = 2;

        isOperation = true;

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "105", "01");
                int sceneId = sceneEntities.get(sceneClickIndex).getSid();

                String value = BinaryUtils.bytesToHexString(new byte[]{});

                HashMap<String, Object> map = new LinkedHashMap<>();
                map.put("100", value);
                map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
                map.put("105", "01");
                SceneTask task = getTaskByDeviceID(deviceEntity, map);
                if (task != null) {
                    currentSceneTasks.add(task);
                }

                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            byte[] p = new byte[]{};
            requestId = DataModel.sendData(deviceEntity.getHardwareId(), p, false);
        }

    }

    /**
     * Sets curtain action 1 and records data point "105" as "02" for the cloud task. Offline it
     * uses the mesh path, like the close action.
     */
    @Override
    public void onCurtainOpenClick() {
        DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
        deviceEntity.tmpCurtainAction = 1;
        isOperation = true;

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "105", "02");
                int sceneId = sceneEntities.get(sceneClickIndex).getSid();

                String value = BinaryUtils.bytesToHexString(new byte[]{});

                HashMap<String, Object> map = new LinkedHashMap<>();
                map.put("100", value);
                map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
                map.put("105", "02");
                SceneTask task = getTaskByDeviceID(deviceEntity, map);
                if (task != null) {
                    currentSceneTasks.add(task);
                }

                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            byte[] p = new byte[]{};
            requestId = DataModel.sendData(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), p, false);
        }

    }

    /**
     * Position presets store actions 5, 4 and 3 and send levels of 191, 128 and 64 over the mesh,
     * whether or not a gateway is online. No cloud task is recorded for them.
     */
    @Override
    public void onCurtainP25Click() {
        needToAddDevices.get(sceneAddDeviceIndex).tmpCurtainAction = 5;
        requestId = LightModel.setLevel(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), (int) (Math.round(191.25)), true);
    }

    @Override
    public void onCurtainP50Click() {
        needToAddDevices.get(sceneAddDeviceIndex).tmpCurtainAction = 4;
        requestId = LightModel.setLevel(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), (int) (Math.round(127.5)), true);
    }

    @Override
    public void onCurtainP75Click() {
        needToAddDevices.get(sceneAddDeviceIndex).tmpCurtainAction = 3;
        requestId = LightModel.setLevel(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), (int) (Math.round(63.75)), true);
    }

    @Override
    public void onCurtainPauseClick() {

    }

    @Override
    public void onCurtainStepBeginClick() {

    }

    @Override
    public void onCurtainStepOneTouchDownClick() {

    }

    @Override
    public void onCurtainStepOneTouchUpClick() {

    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {

    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {

    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {

    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {

    }

    @Override
    public void onDimmerStartSetting() {
        addSceneNext();
    }

    /**
     * The entity keeps the raw level, but a 0 is raised to 1 before sending. A slider at 0 stores
     * level 0 and sends 1. A cloud task for data point "104" is always recorded, then the command
     * goes by cloud or by mesh.
     */
    @Override
    public void onDimmerLightSb(int value) {
        needToAddDevices.get(sceneAddDeviceIndex).setLevel(value);
        if (value == 0) {
            value = 1;
        }
        isOperation = true;
        String valueParTem = String.format("", value);
        String valuePar = valueParTem.toUpperCase();

        String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()), "104", valuePar);
        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String value0 = BinaryUtils.bytesToHexString(new byte[]{});

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", value0);
        map.put("101", ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()));
        map.put("104", valuePar);
        SceneTask task = getTaskByDeviceID(needToAddDevices.get(sceneAddDeviceIndex), map);
        if (task != null) {
            if (currentSceneTasks != null) {
                currentSceneTasks.add(task);
            }
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(needToAddDevices.get(sceneAddDeviceIndex).getDid()));
            if (deviceBean != null) {
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            requestId = LightModel.setLevel(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), value, true);
        }
    }

    @Override
    public void onDimmerPower(boolean isOn) {
        onPower(isOn);
    }

    @Override
    public void onDimmerBottomLeft() {
        addScenePre();
    }

    @Override
    public void onBindClick() {

    }

    @Override
    public void onUnBindClick() {

    }

    @Override
    public void onRgbcwStartSetting() {
        addSceneNext();
    }

    /**
     * Same as the dimmer slider, but it also forces the stored power to 1, because moving the
     * level means the light is on.
     */
    @Override
    public void onRgbcwLightSb(int value) {

        needToAddDevices.get(sceneAddDeviceIndex).setLevel(value);
        needToAddDevices.get(sceneAddDeviceIndex).setPower(1);
        if (value == 0) {
            value = 1;
        }
        isOperation = true;
        String valueParTem = String.format("", value);
        String valuePar = valueParTem.toUpperCase();

        String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()), "104", valuePar);
        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String value0 = BinaryUtils.bytesToHexString(new byte[]{});

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", value0);
        map.put("101", ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()));
        map.put("104", valuePar);
        SceneTask task = getTaskByDeviceID(needToAddDevices.get(sceneAddDeviceIndex), map);
        if (task != null) {
            if (currentSceneTasks != null) {
                currentSceneTasks.add(task);
            }
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(needToAddDevices.get(sceneAddDeviceIndex).getDid()));
            if (deviceBean != null) {
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            requestId = LightModel.setLevel(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), value, true);
        }
    }

    /**
     * Stores the speed and turns power on. Offline it sends a 3-byte packet whose second byte
     * counts the 1 byte after it; online it publishes data point "107".
     */
    @Override
    public void onRgbcwSpeedSb(int value) {
        needToAddDevices.get(sceneAddDeviceIndex).setSpeed(value);
        needToAddDevices.get(sceneAddDeviceIndex).setPower(1);
        byte[] p = new byte[]{
                (byte) 0x92, 0x01, (byte) value
        };
        isOperation = true;

        String valueParTem = String.format("", value);
        String valuePar = valueParTem.toUpperCase();

        String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()), "107", valuePar);
        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String value0 = BinaryUtils.bytesToHexString(new byte[]{});

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", value0);
        map.put("101", ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()));
        map.put("107", valuePar);
        SceneTask task = getTaskByDeviceID(needToAddDevices.get(sceneAddDeviceIndex), map);
        if (task != null) {
            if (currentSceneTasks != null) {
                currentSceneTasks.add(task);
            }
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(needToAddDevices.get(sceneAddDeviceIndex).getDid()));
            if (deviceBean != null) {
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            requestId = DataModel.sendData(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), p, false);
        }


    }

    /**
     * Stores the colour temperature and power on. A cloud task for data point "105" is recorded,
     * and offline it is sent through LightModel.
     */
    @Override
    public void onRgbcwWhitePick(int value) {
        needToAddDevices.get(sceneAddDeviceIndex).setColorTemperature(value);
        needToAddDevices.get(sceneAddDeviceIndex).setPower(1);
        isOperation = true;

        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String value0 = BinaryUtils.bytesToHexString(new byte[]{});

        String valueParTem = String.format("", value);
        String valuePar = valueParTem.toUpperCase();

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", value0);
        map.put("101", ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()));
        map.put("105", valuePar);
        SceneTask task = getTaskByDeviceID(needToAddDevices.get(sceneAddDeviceIndex), map);
        if (task != null) {
            if (currentSceneTasks != null) {
                currentSceneTasks.add(task);
            }
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(needToAddDevices.get(sceneAddDeviceIndex).getDid()));
            if (deviceBean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(needToAddDevices.get(sceneAddDeviceIndex).getHardwareName()), "105", valuePar);
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            requestId = LightModel.setColorTemperature(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), value, 0);
        }


    }

    /**
     * Color.red, green and blue take the channels out of the ARGB int: 0xFF3366CC gives 51, 102
     * and 204. Speed -1 is stored along with power on, and a cloud task for data point "105" is
     * recorded.
     */
    @Override
    public void onRgbcwColorPick(int value) {

        DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);

        deviceEntity.setRed(Color.red(value));
        deviceEntity.setBlue(Color.blue(value));
        deviceEntity.setGreen(Color.green(value));
        deviceEntity.setSpeed(-1);
        deviceEntity.setPower(1);
        isOperation = true;

        String value0;

        value0 = String.format("", Color.red(value)).toUpperCase() +
                String.format("", Color.green(value)).toUpperCase() +
                String.format("", Color.blue(value)).toUpperCase();

        String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "105", value0);
        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String sValue = BinaryUtils.bytesToHexString(new byte[]{});

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", sValue);
        map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
        map.put("105", value0);
        SceneTask task = getTaskByDeviceID(deviceEntity, map);
        if (task != null) {
            if (currentSceneTasks != null) {
                currentSceneTasks.add(task);
            }
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(needToAddDevices.get(sceneAddDeviceIndex).getDid()));
            if (deviceBean != null) {

                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            requestId = LightModel.setRgb(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), value, 1, false);
        }


    }

    /**
     * Stores speed -1 before toggling power, the same value the colour pick stores.
     */
    @Override
    public void onRgbcwPower(boolean isOn) {
        needToAddDevices.get(sceneAddDeviceIndex).setSpeed(-1);
        onPower(isOn);
    }

    /**
     * Stores supports on the entity. When scene records are built, 0 selects the red, green and
     * blue bytes, and any other value selects colour temperature.
     */
    @Override
    public void onSupport(int value) {
        DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
        deviceEntity.setSupports(value);
    }

    @Override
    public void onRgbcwLeftClick() {
        addScenePre();
    }

    @Override
    public void onSwitchStartSetting() {
        addSceneNext();
    }

    @Override
    public void onSwitchPower(boolean isOn) {
        onPower(isOn);
    }

    @Override
    public void onSwitchBottomLeftListener() {
        addScenePre();
    }

    @Override
    public void onPowerpointStartSetting() {
        addSceneNext();
    }

    @Override
    public void onPowerPointBottomLeftListener() {
        addScenePre();
    }

    /**
     * Refused while the left child lock is on. Otherwise it flips the left socket in the pop bean,
     * copies it to tmpLeftPowerOnOff for the scene record, redraws, and records a cloud task for
     * data point "107".
     */
    @Override
    public void onPowerpointLeftPower() {
        if (!powerpointBottomUiBean.leftLockOn) {
            DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            deviceEntity.tmpLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi();
            byte leftPower = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
            byte[] p = new byte[]{};
            isOperation = true;

            String valueS = BinaryUtils.bytesToHexString(new byte[]{});
            String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "107", valueS);
            int sceneId = sceneEntities.get(sceneClickIndex).getSid();

            String sValue = BinaryUtils.bytesToHexString(new byte[]{});

            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("100", sValue);
            map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
            map.put("107", valueS);
            SceneTask task = getTaskByDeviceID(deviceEntity, map);
            if (task != null) {
                if (currentSceneTasks != null) {
                    currentSceneTasks.add(task);
                }
            }

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(needToAddDevices.get(sceneAddDeviceIndex).getDid()));
                if (deviceBean != null) {
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    ToastUtils.showToast(s);
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });
                } else {
                    ToastUtils.showToast(R.string.fail);
                }
            } else {
                requestId = DataModel.sendData(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), p, false);
            }
        } else {
            Log.e("", "" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    /**
     * Flips the right socket and copies the state to tmpRightPowerOnOff. The cloud value is two
     * bytes, right socket first and then left: right on and left not selected gives 01 02.
     */
    @Override
    public void onPowerpointRightPower() {
        if (!powerpointBottomUiBean.rightLockOn) {
            DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            deviceEntity.tmpRightPowerOnOff = powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            isOperation = true;
            byte rightPower = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
            // 2 marks the left socket as not selected
            byte leftPower = powerpointBottomUiBean.isLeftSelectValid ? (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0) : (byte) 2;
            byte[] p = new byte[]{};

            String valueS = BinaryUtils.bytesToHexString(new byte[]{rightPower, leftPower});
            String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "107", valueS);
            int sceneId = sceneEntities.get(sceneClickIndex).getSid();

            String sValue = BinaryUtils.bytesToHexString(new byte[]{});

            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("100", sValue);
            map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
            map.put("107", valueS);
            SceneTask task = getTaskByDeviceID(deviceEntity, map);
            if (task != null) {
                if (currentSceneTasks != null) {
                    currentSceneTasks.add(task);
                }
            }

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(needToAddDevices.get(sceneAddDeviceIndex).getDid()));
                if (deviceBean != null) {
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    ToastUtils.showToast(s);
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });
                } else {
                    ToastUtils.showToast(R.string.fail);
                }
            } else {
                requestId = DataModel.sendData(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), p, false);
            }
        } else {
            Log.e("", "" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    @Override
    public void onT3DimmerStartSetting() {
        addSceneNext();
    }

    /**
     * Copies the pop's panel data to the entity and saves it. A cloud task for data point "107" is
     * then recorded with 8 bytes: power and level for the first, second and third positions, then
     * 0xff and 0x00. For example, first on at 80, second off at 0 and third on at 50 gives 01 50
     * 00 00 01 32 ff 00 in hex.
     */
    @Override
    public void onT3DimmerSwitch(boolean isOpen, int postion, int levelPost) {

        if (t3DimmerBottomUiBean != null) {

            isOperation = true;

            DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
            deviceEntity.setPanelModeData(t3DimmerBottomUiBean.panelModeData);
            byte[] p = new byte[]{
            };

            sn++;


            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            int sceneId = sceneEntities.get(sceneClickIndex).getSid();

            String sValue = BinaryUtils.bytesToHexString(new byte[]{});

            byte POWER_STATE_THREE_LEFT = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 0x01 : 0x00);
            byte POWER_STATE_THREE_MIDDLE = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 0x01 : 0x00);
            byte POWER_STATE_THREE_RIGHT = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 0x01 : 0x00);
            byte[] valuebytes = new byte[]{
                    POWER_STATE_THREE_LEFT, (byte) t3DimmerBottomUiBean.panelModeData.levelFirst,
                    POWER_STATE_THREE_MIDDLE, (byte) t3DimmerBottomUiBean.panelModeData.levelSecond,
                    POWER_STATE_THREE_RIGHT, (byte) t3DimmerBottomUiBean.panelModeData.levelThird,
                    (byte) 0xff, 0x00
            };


            String value0 = BinaryUtils.bytesToHexString(valuebytes);
            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("100", sValue);
            map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
            map.put("107", value0);
            SceneTask task = getTaskByDeviceID(deviceEntity, map);
            if (task != null) {
                currentSceneTasks.add(task);
            }

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                if (deviceBean != null) {
                    String valueS = BinaryUtils.bytesToHexString(new byte[]{
                            p[2], p[3], p[4], p[5], p[6]
                    });

                    String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "105", valueS);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    ToastUtils.showToast(s);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                } else {
                    ToastUtils.showToast(R.string.fail);
                }
            } else {
                DataModel.sendData(deviceEntity.getHardwareId(), p, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            }

        }

    }

    /**
     * The mesh packet carries the position and the new level, and its second byte counts the 5
     * bytes after it. The cloud task value is rebuilt from all three positions of the panel data,
     * like in onT3DimmerSwitch.
     */
    @Override
    public void onT3DimmerLevel(int postion, int value) {

        if (t3DimmerBottomUiBean != null) {

            isOperation = true;

            DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
            deviceEntity.setPanelModeData(t3DimmerBottomUiBean.panelModeData);

            byte[] p = new byte[]{
                    (byte) 0x51, 5, (byte) postion, 1, 2, 1, (byte) value,
            };

            sn++;

            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            int sceneId = sceneEntities.get(sceneClickIndex).getSid();

            String sValue = BinaryUtils.bytesToHexString(new byte[]{});

            byte POWER_STATE_THREE_LEFT = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 0x01 : 0x00);
            byte POWER_STATE_THREE_MIDDLE = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 0x01 : 0x00);
            byte POWER_STATE_THREE_RIGHT = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 0x01 : 0x00);
            byte[] valuebytes = new byte[]{
                    POWER_STATE_THREE_LEFT, (byte) t3DimmerBottomUiBean.panelModeData.levelFirst,
                    POWER_STATE_THREE_MIDDLE, (byte) t3DimmerBottomUiBean.panelModeData.levelSecond,
                    POWER_STATE_THREE_RIGHT, (byte) t3DimmerBottomUiBean.panelModeData.levelThird,
                    (byte) 0xff, 0x00
            };
            String value0 = BinaryUtils.bytesToHexString(valuebytes);
            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("100", sValue);
            map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
            map.put("107", value0);
            SceneTask task = getTaskByDeviceID(deviceEntity, map);
            if (task != null) {
                currentSceneTasks.add(task);
            }

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                if (deviceBean != null) {
                    String valueS = BinaryUtils.bytesToHexString(new byte[]{
                            p[2], p[3], p[4], p[5], p[6]
                    });

                    String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "105", valueS);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    ToastUtils.showToast(s);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                } else {
                    ToastUtils.showToast(R.string.fail);
                }
            } else {
                DataModel.sendData(deviceEntity.getHardwareId(), p, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            }

        }

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3CCTTemperature(int value) {

    }

    @Override
    public void onT3CCTClick(int postion, int clickCount) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTTouchDown(int positon) {

    }

    @Override
    public void onT3CCTTouchUp(int positon) {

    }

    @Override
    public void onT3SwitchStartSetting() {
        addSceneNext();
    }

    /**
     * Same as the dimmer panel, but every level byte is 0, so only the three power states vary:
     * first and third on gives 01 00 00 00 01 00 ff 00.
     */
    @Override
    public void onT3Switch(boolean isOpen, int postion) {

        if (t3SwitchBottomUiBean != null) {
            isOperation = true;
            DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
            deviceEntity.setPanelModeData(t3SwitchBottomUiBean.panelModeData);
            byte[] p = new byte[]{
            };
            sn++;

            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            int sceneId = sceneEntities.get(sceneClickIndex).getSid();

            String sValue = BinaryUtils.bytesToHexString(new byte[]{});

            byte POWER_STATE_THREE_LEFT = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 0x01 : 0x00);
            byte POWER_STATE_THREE_MIDDLE = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 0x01 : 0x00);
            byte POWER_STATE_THREE_RIGHT = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 0x01 : 0x00);
            byte[] valuebytes = new byte[]{
                    POWER_STATE_THREE_LEFT, (byte) 0,
                    POWER_STATE_THREE_MIDDLE, (byte) 0,
                    POWER_STATE_THREE_RIGHT, (byte) 0,
                    (byte) 0xff, 0x00
            };

            String value0 = BinaryUtils.bytesToHexString(valuebytes);
            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("100", sValue);
            map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
            map.put("107", value0);
            SceneTask task = getTaskByDeviceID(deviceEntity, map);
            if (task != null) {
                currentSceneTasks.add(task);
            }

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                if (deviceBean != null) {
                    String valueS = BinaryUtils.bytesToHexString(new byte[]{
                            p[2], p[3], p[4], p[5], p[6]
                    });

                    String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "105", valueS);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    ToastUtils.showToast(s);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                } else {
                    ToastUtils.showToast(R.string.fail);
                }
            } else {
                DataModel.sendData(deviceEntity.getHardwareId(), p, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            }
        }

    }

    /**
     * isOn is the state before the tap, so the stored value is its inverse: a light that is on
     * gets power 0. A dry contact with a non-zero dry type is always sent ON over the mesh, while
     * the cloud task still carries the inverted value.
     */
    private void onPower(boolean isOn) {

        int newValue = !isOn ? 1 : 0;

        DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
        deviceEntity.setPower(newValue);
        view.dialogPower(newValue == 0 ? false : true);
        PowerState powerState = newValue == 0 ? PowerState.OFF : PowerState.ON;
        if (ProductType.DRY_CONTACT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            if (deviceEntity.getDryType() != 0) {
                powerState = PowerState.ON;
            }
        }
        isOperation = true;

        String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "1", newValue == 0 ? false : true);
        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String value0 = BinaryUtils.bytesToHexString(new byte[]{});

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", value0);
        map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
        map.put("1", newValue == 0 ? false : true);
        SceneTask task = getTaskByDeviceID(deviceEntity, map);
        if (task != null) {
            if (currentSceneTasks != null) {
                currentSceneTasks.add(task);
            }
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            requestId = PowerModel.setState(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), powerState, false);
        }


    }


    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }


    @Override
    public void onThermostatSetting() {

        addSceneNext();
    }

    /**
     * Inverts power as onPower does, but has no dry-contact rule. If the cloud device is missing,
     * it fails silently instead of toasting.
     */
    @Override
    public void onThermostatPower(boolean isOn) {

        int newValue = !isOn ? 1 : 0;

        DeviceEntity currentDeviceEntity = needToAddDevices.get(sceneAddDeviceIndex);

        currentDeviceEntity.setPower(newValue);
        view.dialogPower(newValue == 0 ? false : true);
        PowerState powerState = newValue == 0 ? PowerState.OFF : PowerState.ON;

        isOperation = true;
        DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String sValue = BinaryUtils.bytesToHexString(new byte[]{});

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", sValue);
        map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
        map.put("1", newValue == 0 ? false : true);
        SceneTask task = getTaskByDeviceID(deviceEntity, map);
        if (task != null) {
            currentSceneTasks.add(task);
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "1", newValue == 0 ? false : true);
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            requestId = PowerModel.setState(needToAddDevices.get(sceneAddDeviceIndex).getHardwareId(), powerState, false);
        }
    }

    /**
     * Thermostat target, mode and fan speed are each stored on the entity first. thermostatDo then
     * builds its packets from the whole entity, so one change resends all four values.
     */
    @Override
    public void onThermostatTargetTempSet(int temperatore) {

        needToAddDevices.get(sceneAddDeviceIndex).setTargetTemperature(temperatore);
        thermostatDo();
    }

    @Override
    public void onThermostatMode(int value) {

        needToAddDevices.get(sceneAddDeviceIndex).setMode(value);
        thermostatDo();
    }

    @Override
    public void onThermostatFanSpeed(int value) {

        needToAddDevices.get(sceneAddDeviceIndex).setSpeed(value);
        thermostatDo();

    }

    @Override
    public void onLeftListener() {
        addScenePre();
    }

    @Override
    public void onFanControlStartSetting() {
        addSceneNext();
    }


    /**
     * Builds a 9-byte mesh packet and a 4-byte cloud value from the entity's power, mode, target
     * temperature and speed. The cloud bytes are reordered as mode byte, speed, then temperature
     * high and low. For power 1, mode 2, target 220 and speed 2: the mode becomes 1, 1 + 2 = 3,
     * and the cloud bytes are 03 02 00 DC.
     */
    private void thermostatDo() {
        DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);
        byte[] p = new byte[9];
        p[0] = (byte) 0x9E;
        p[1] = 7;
        p[2] = (byte) 1;
        p[3] = (byte) 1;
        byte temperMoude = 0;
        int mm = deviceEntity.getMode();

        if (mm == 1) {
            mm = 2;
        } else if (mm == 2) {
            mm = 1;
        }
        isOperation = true;
        temperMoude = (byte) (deviceEntity.getPower() + mm * 2);
        p[4] = temperMoude;
        p[5] = (byte) (deviceEntity.getTargetTemperature() >> 8);
        p[6] = (byte) (deviceEntity.getTargetTemperature() & 0xFF);
        p[7] = (byte) deviceEntity.getSpeed();
        p[8] = 0x00;

        String valueS = BinaryUtils.bytesToHexString(new byte[]{
                p[4], p[7], p[5], p[6]
        });
        int sceneId = sceneEntities.get(sceneClickIndex).getSid();

        String sValue = BinaryUtils.bytesToHexString(new byte[]{});

        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("100", sValue);
        map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
        map.put("104", valueS);
        SceneTask task = getTaskByDeviceID(deviceEntity, map);
        if (task != null) {
            if (currentSceneTasks != null) {
                currentSceneTasks.add(task);
            }
        }

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "104", valueS);
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            DataModel.sendData(deviceEntity.getHardwareId(), p, false);
        }
    }

    /**
     * Posted through mHandler because the limit check runs on an io thread. The dialog only
     * informs; the room is left unchanged.
     */
    private void showSingleRoomOver40DevicesDialog() {
        mHandler.post(() -> {
            ConfirmDialog dialog = new ConfirmDialog(App.get().mActivity);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setConfirmTitle(App.get().getString(R.string.dialog_single_room_limit_40_devices));
            dialog.setCancelEnabled(false);
            dialog.setOk(R.string.ok);
        });
    }

    /**
     * On yes, the group chain starts with only the devices not already in the group. On cancel,
     * nothing starts, and the queued devices stay in needToAddDevices until the next click clears
     * them.
     */
    private void showAddedDeviceDialog(String titles) {
        ConfirmDialog dialog = new ConfirmDialog(App.get().mActivity);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setConfirmTitle(titles);
        dialog.setCancelEnabled(true);
        dialog.setOk(R.string.yes);
        dialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
            @Override
            public void onOk() {
                startRequest();
                startGroupAdd();
            }
        });
        dialog.setCancelListener(new ConfirmDialog.OnDialogCancelClickListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onMultiViewClickOk() {

    }

    @Override
    public void onSingleSelectDialogItemClick(int position) {

    }

    /**
     * Flips the fan lamp based on the pop bean's current state, and keeps the fan speed from the
     * bean. Speeds 1 to 3 switch the fan on and remember the speed; any other speed switches it
     * off. The three bytes are fan on, speed step and lamp. Speed 2 with the lamp turning on gives
     * 01 01 01.
     */
    @Override
    public void onLightSwitchSetting(boolean isOn) {

        if (fanControlItemBean != null) {

            DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);

            isOperation = true;
            int tmpLampSwitch = 0;
            if (fanControlItemBean.isOn) {
                tmpLampSwitch = 0;
                deviceEntity.setLampSwitch(false);
            } else {
                tmpLampSwitch = 1;
                deviceEntity.setLampSwitch(true);
            }


            fanControlItemBean.isOn = fanControlItemBean.isOn ? false : true;


            int data0 = 0;
            int data1 = 0;


            if (fanControlItemBean.speedVlaue == 0) {
                data0 = 0;
                data1 = 0;
                deviceEntity.setFanSwitch(false);
            } else if (fanControlItemBean.speedVlaue == 1) {
                data0 = 0x01;
                data1 = 0x00;
                deviceEntity.setFanSwitch(true);
                deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            } else if (fanControlItemBean.speedVlaue == 2) {
                data0 = 0x01;
                data1 = 0x01;
                deviceEntity.setFanSwitch(true);
                deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            } else if (fanControlItemBean.speedVlaue == 3) {
                data0 = 0x01;
                data1 = 0x02;
                deviceEntity.setFanSwitch(true);
                deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            } else {
                data0 = 0x00;
                data1 = 0x00;
                deviceEntity.setFanSwitch(false);
            }

            deviceEntity.tmpfanLightPower = fanControlItemBean.isOn == true ? true : false;

            deviceEntity.tmpfanSpeedVlaue = fanControlItemBean.speedVlaue;

            deviceEntity.tmpfanSwitch = deviceEntity.isFanSwitch();

            sn++;
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            String value = BinaryUtils.bytesToHexString(new byte[]{
                    (byte) data0,
                    (byte) data1,
                    (byte) tmpLampSwitch

            });

            int sceneId = sceneEntities.get(sceneClickIndex).getSid();

            String sValue = BinaryUtils.bytesToHexString(new byte[]{});

            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("100", sValue);
            map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
            map.put("104", value);
            SceneTask task = getTaskByDeviceID(deviceEntity, map);
            if (task != null) {
                currentSceneTasks.add(task);
            }

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                if (deviceBean != null) {
                    String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "104", value);

                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    ToastUtils.showToast(s);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                } else {
                    ToastUtils.showToast(R.string.fail);
                }
            } else {
                // The mesh packet's second byte counts the 5 bytes after it. The last of those is
                // sn, which changes with every action.
                byte[] p = new byte[]{
                        (byte) 0x9C, (byte) 5, (byte) 1, (byte) data0, (byte) data1, (byte) tmpLampSwitch, (byte) sn
                };
                DataModel.sendData(fanControlItemBean.hardwareId, p, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());
            }

        }
    }

    /**
     * Sets the fan speed but keeps the lamp as stored on the entity, and syncs the pop bean to it.
     * A speed of 3 gives 01 02 and lamp, while 0 or any value outside 1 to 3 switches the fan off
     * with 00 00.
     */
    @Override
    public void onFanSwitchSetting(int speed) {

        if (fanControlItemBean != null) {
            isOperation = true;
            DeviceEntity deviceEntity = needToAddDevices.get(sceneAddDeviceIndex);

            int tmpLampSwitch = 0;
            if (deviceEntity.isLampSwitch()) {
                tmpLampSwitch = 1;
                deviceEntity.setLampSwitch(true);
                fanControlItemBean.isOn = true;
            } else {
                tmpLampSwitch = 0;
                deviceEntity.setLampSwitch(false);
                fanControlItemBean.isOn = false;
            }

            sn++;


            int data0 = 0;
            int data1 = 0;


            if (speed == 1) {
                data0 = 0x01;
                data1 = 0x00;
                deviceEntity.setFanSwitch(true);
                deviceEntity.setFanLastSwitch(speed);
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
            } else if (speed == 2) {
                data0 = 0x01;
                data1 = 0x01;
                deviceEntity.setFanSwitch(true);
                deviceEntity.setFanLastSwitch(speed);
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
            } else if (speed == 3) {
                data0 = 0x01;
                data1 = 0x02;
                deviceEntity.setFanSwitch(true);
                deviceEntity.setFanLastSwitch(speed);
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
            } else {
                data0 = 0x00;
                data1 = 0x00;
                deviceEntity.setFanSwitch(false);
                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
            }

            deviceEntity.tmpfanLightPower = fanControlItemBean.isOn == true ? true : false;

            deviceEntity.tmpfanSpeedVlaue = fanControlItemBean.speedVlaue;

            deviceEntity.tmpfanSwitch = deviceEntity.isFanSwitch();

            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe());

            int sceneId = sceneEntities.get(sceneClickIndex).getSid();
            String sValue = BinaryUtils.bytesToHexString(new byte[]{});
            String valueS = BinaryUtils.bytesToHexString(
                    new byte[]{
                            (byte) data0,
                            (byte) data1,
                            (byte) tmpLampSwitch
                    });

            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("100", sValue);
            map.put("101", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
            map.put("104", valueS);
            SceneTask task = getTaskByDeviceID(deviceEntity, map);
            if (task != null) {
                currentSceneTasks.add(task);
            }

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                if (deviceBean != null) {

                    String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()), "104", valueS);


                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                @Override
                                public void onError(String s) {
                                    ToastUtils.showToast(s);
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });
                } else {
                    ToastUtils.showToast(R.string.fail);
                }

            } else {
                byte[] p = new byte[]{
                        (byte) 0x9C, (byte) 5, (byte) 1, (byte) data0, (byte) data1, (byte) tmpLampSwitch, (byte) sn
                };
                DataModel.sendData(fanControlItemBean.hardwareId, p, false);
            }
        }

    }

}
