/*
 * Shows the devices, groups, rooms and scenes that the device loaded in setDataIds can be linked
 * to, and turns a tapped entry into a link request for one slot of that device. Each click handler
 * splits the target id into two bytes, records the target on currentDeviceEntity, sizes its
 * per-slot bind list for the product, and emits a ClearAddTimerBean into the stream built in
 * start(). That stream runs linkToRequest on an io thread, which clears the slot's add-timer and
 * then sends the link block over the mesh or publishes it through the cloud. Replies come back as
 * a MeshResponseEvent on Otto or a TYResult on RxBus. On success the entity is saved, its remark
 * property uploaded unless in offline mode, and the view popped. start() must run before any
 * click, and currentDeviceEntity must have arrived from setDataIds before a handler reads it.
 */
package com.galnorex.mesh.mvp.presenter;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.TYResult;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.ClearAddTimerBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.respose.EventResponse;
import com.galnorex.mesh.bean.respose.Rb02Response;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.SingleSelectListDialog;
import com.squareup.otto.Subscribe;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the whole AllModuleTypeSummaryContract.Presenter, but most of its callbacks have
 * empty bodies here. The ones that act are the list loads, the four list clicks, the option-dialog
 * answer, the left and right clicks, lifecycle, and a few callbacks that only log.
 */
public class Rb02AllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private final DeviceListPresenter presenter;
    private final int dataIndex;
    private final View presenterView;

    private AllModuleTypeSummaryContract.View view;

    /**
     * Each UI list is kept in step with its entity list: index i of devices describes
     * deviceEntities.get(i), and likewise for groups, rooms and scenes. The click handlers rely on
     * this to map a tapped position back to an entity, so rows must be added to or dropped from
     * both lists together.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> timers = new ArrayList<>();
    private ArrayList<TimerEntity> timerEntities = new ArrayList<>();

    /**
     * Position of the device tapped last in onDeviceClick. onSingleSelectDialogItemClick reads it
     * because the dialog callback only receives the chosen row, not which device opened the
     * dialog.
     */
    int clickIndex;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The device being configured, set by setDataIds. The click handlers write the target into it
     * before sending: blue is set to 1 by device clicks, 2 by group clicks, 3 by scene clicks and
     * 4 by room clicks, and green to the chosen id. The result handlers then save this same
     * object, so these in-memory edits are what gets persisted on success.
     */
    private DeviceEntity currentDeviceEntity;
    /**
     * Product type of currentDeviceEntity, recomputed from its hardware name at the start of most
     * handlers and again in linkToRequest. onEvent reads it to decide whether a mesh reply belongs
     * to this flow, so it must be set before a reply can arrive.
     */
    private ProductType currentDeviceProduct = null;
    /**
     * Receives the return value of the first DataModel.sendData call for a link block. The resends
     * from startCheckACRb02VersionTimeout do not update it.
     */
    int requestId = -100;
    /**
     * RxBus subscription for TYResult, created in register(). It is held apart from
     * compositeDisposable and is disposed only in unRegister's isRegister branch.
     */
    private Disposable disposable = null;
    /**
     * Guards bus registration, so repeated clicks register only once.
     * calledByAfterSaveDeviceProperty also checks it, so no navigation happens once unRegister has
     * run.
     */
    private boolean isRegister = false;
    /**
     * Emitter of the link-request stream from start(). sendRequestAtIndex pushes every bean
     * through it, and the io observer handles them in order.
     */
    private ObservableEmitter<ClearAddTimerBean> globaleClearAddTimer;
    /**
     * Set when the user confirms the timer-warning dialog and never reset in this class. After one
     * confirmation, later device, group and scene clicks on this presenter skip the warning, even
     * for another slot.
     */
    private boolean flagIsSkipContinueDialog = false;

    /**
     * Ids passed to setDataIds. Each id is looked up as a device.
     */
    private ArrayList<Integer> ids;
    /**
     * Zero-based slot index on currentDeviceEntity that a link edits. It indexes the mulBindMsg
     * list. The request sends pirPosition + 1 as the wire slot for most products, pirPosition
     * itself for R5_BS_BH, and a fixed 1 when sendRequest is used.
     */
    int pirPosition;

    /**
     * Only stores its collaborators; nothing loads until start(), and currentDeviceEntity stays
     * null until setDataIds' lookup emits.
     */
    public Rb02AllModuleTypeSummaryPresenter(DeviceListPresenter presenter, int index, View barView, AllModuleTypeSummaryContract.View view) {
        this.view = view;
        this.presenter = presenter;
        this.dataIndex = index;
        this.presenterView = barView;
    }

    @Override
    public void setDataIds(ArrayList<Integer> ids) {
        this.ids = ids;
        for (Integer id : ids) {
           compositeDisposable.add(DeviceRepository.getInstance().getById(id).subscribeOn(Schedulers.io()).subscribe(new Consumer<DeviceEntity>() {
               @Override
               public void accept(DeviceEntity deviceEntity) throws Exception {
                    currentDeviceEntity=deviceEntity;
               }
           }));
        }
    }

    @Override
    public void setPirPosition(int pirPosition) {
        this.pirPosition = pirPosition;
    }

    @Override
    public void start() {
        // The four list loads are independent: each callback fills its own list pair on the main
        // thread and shows it. The sections can therefore appear in any order, and a click before
        // its section has loaded has no entity to index.
        view.showMainTitle(true, R.string.link_to);
        initDevice();
        initGroup();
        initRoom();
        initScene();

        // The emitter is captured on an io thread because of subscribeOn, so globaleClearAddTimer
        // is null for a short time after start(), and sendRequestAtIndex drops any request made before
        // it is set. observeOn(io) delivers beans one at a time in emission order. linkToRequest,
        // with its 3 s sleeps, therefore runs serially off the main thread, and a second click
        // queues behind the first.
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<ClearAddTimerBean>() {
            @Override
            public void subscribe(ObservableEmitter<ClearAddTimerBean> e) {
                globaleClearAddTimer=e;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()) .subscribe(new Consumer<ClearAddTimerBean>() {
            @Override
            public void accept(ClearAddTimerBean clearAddTimerBean) {
               linkToRequest(clearAddTimerBean);
            }
        }));
    }

    /**
     * Runs on the first click rather than in start(), so neither bus delivers results to this
     * presenter before a link request has been made. Otto routes MeshResponseEvent to onEvent, and
     * the RxBus subscription routes TYResult to tyResponse.
     */
    private void register() {
        if (!isRegister) {
            isRegister = true;
            App.bus.register(this);
           disposable = RxBus.get().toObservable(TYResult.class).subscribe(new Consumer<TYResult>() {
                @Override
                public void accept(TYResult tyResult) throws Exception {
                     tyResponse(tyResult);
                }
            });
        }
    }

    /**
     * Cloud results arrive as a dp map. Only keys "105" and "107", the two used by the bind
     * publish in linkToRequestOverCloud, are parsed, and only Rb02Response results are acted on.
     */
    private void tyResponse(TYResult tyResult) {
        Map<String, Object> map = tyResult.map;
        if (map.get("105") != null || map.get("107") != null) {
            Object bean = EventResponse.parseCloudEvent(tyResult);
            if (bean instanceof Rb02Response) {
                rb02TYResponse((Rb02Response) bean);
            }
        }
    }


    /**
     * Cloud counterpart of onEvent's result handling. On state 1 it shows success, saves
     * currentDeviceEntity on an io thread with the target and slot fields the click handler set,
     * then calls saveDeviceProperty on the main thread. Any other state only shows bind_fail.
     */
    private void rb02TYResponse(Rb02Response rb02Response) {
        if (rb02Response.state == 1) {
            // Looked up on the calling thread before the save is scheduled. If no DeviceBean
            // matches the entity's did, saveDeviceProperty skips the upload and the navigation
            // unless offline mode is on.
            DeviceBean device = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(currentDeviceEntity.getDid()));
            ToastUtils.showToast(R.string.successfully_linked);
            Log.e("数据库更新 成功", "绑定的设备rcIndex3：" + currentDeviceEntity.getGreen() + "   " + currentDeviceEntity.getBlue());
            PopType popType = PopType.getByName(currentDeviceEntity.getHardwareName());
            // The string only seeds the chain: flatMap runs the repository update on io, and
            // saveDeviceProperty runs on the main thread after the update emits. If the update
            // completes without emitting, saveDeviceProperty is not called.
            compositeDisposable.add(Observable.just("ui thread").subscribeOn(Schedulers.io()).
                    flatMap(new Function<String, ObservableSource<DeviceEntity>>() {
                        @Override
                        public ObservableSource<DeviceEntity> apply(String s) {
                            return DeviceRepository.getInstance().update(currentDeviceEntity);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeviceEntity>() {
                @Override
                public void accept(DeviceEntity deviceEntity) {
                    saveDeviceProperty(device, popType);
                }
            }));
        } else {
            // subscribeOn(mainThread) makes just() emit on the main thread, so the toast runs
            // there whatever thread delivered the TYResult.
            compositeDisposable.add(Observable.just("ui thread").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    ToastUtils.showToast(R.string.bind_fail);
                }
            }));
        }
    }


    /**
     * The buses are released only if register() ran; compositeDisposable is cleared in either
     * case. clear() also ends the link-request stream from start(), so beans emitted
     * afterwards are not handled.
     */
    private void unRegister() {

        if (isRegister) {
            isRegister = false;
            App.bus.unregister(this);
            disposable.dispose();
        }
        compositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        unRegister();
    }

    /**
     * Clears both device lists on the calling thread, then fills them from every stored device
     * except hardware names on the rb02 link-to black list, and shows the result on the main
     * thread. The callback only appends, and the clear happens before the subscription.
     */
    private void initDevice() {
        devices.clear();
        deviceEntities.clear();
       compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<DeviceEntity>>() {
            @Override
            public void accept(List<DeviceEntity> deviceEntities) {
                AllModuleTypeUiBean allModuleTypeUiBean;
                for (DeviceEntity deviceEntity : deviceEntities) {
                    allModuleTypeUiBean = new AllModuleTypeUiBean();
                    allModuleTypeUiBean.imageResOn = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).onResId;
                    allModuleTypeUiBean.name = deviceEntity.getName();
                    // The UI bean is built before the black-list test and dropped with its entity
                    // when blacklisted. The pair is added together, so positions in devices and
                    // deviceEntities stay aligned for onDeviceClick.
                    if (!DeviceBlackList.rb02LinkToBlackList(deviceEntity.getHardwareName())) {
                        devices.add(allModuleTypeUiBean);
                        Rb02AllModuleTypeSummaryPresenter.this.deviceEntities.add(deviceEntity);
                    }
                }
                // Called once per emission, after the whole batch is added.
                view.showDevice(devices);
            }
        }));
    }

    /**
     * Same pattern as initDevice for groups, sourced from getAllExceptAllOnOff with no black list.
     * Position i of groups matches groupEntities.get(i), which onGroupClick relies on.
     */
    private void initGroup() {
        groups.clear();
        groupEntities.clear();
        compositeDisposable.add(GroupRepository.getInstance().getAllExceptAllOnOff().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<GroupEntity>>() {
            @Override
            public void accept(List<GroupEntity> groupEntities) {
                AllModuleTypeUiBean allModuleTypeUiBean;
                for (GroupEntity groupEntity : groupEntities) {
                    allModuleTypeUiBean = new AllModuleTypeUiBean();
                    allModuleTypeUiBean.imageResOn = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon()).onResId;
                    allModuleTypeUiBean.name = groupEntity.getName();
                    groups.add(allModuleTypeUiBean);
                    Rb02AllModuleTypeSummaryPresenter.this.groupEntities.add(groupEntity);
                }
                view.showGroup(groups);
            }
        }));

    }

    /**
     * Same pattern for rooms. The icon is resolved through a new RoomTypeProvider for each row,
     * using the application context, rather than a UI map. Positions again match roomEntities for
     * onRoomClick.
     */
    private void initRoom() {
        rooms.clear();
        roomEntities.clear();
         compositeDisposable.add(RoomRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<RoomEntity>>() {
            @Override
            public void accept(List<RoomEntity> roomEntities) {
                AllModuleTypeUiBean allModuleTypeUiBean;
                for (RoomEntity roomEntity : roomEntities) {
                    allModuleTypeUiBean = new AllModuleTypeUiBean();
                    allModuleTypeUiBean.imageResOn = new RoomTypeProvider().providerNormalSizeByName(App.get(), roomEntity.getIcon());
                    allModuleTypeUiBean.name = roomEntity.getName();
                    rooms.add(allModuleTypeUiBean);
                    Rb02AllModuleTypeSummaryPresenter.this.roomEntities.add(roomEntity);
                }
                view.showRoom(rooms);
            }
        }));

    }

    /**
     * Same pattern for scenes. It fills scenes and sceneEntities in step for onSceneClick.
     */
    private void initScene() {
        scenes.clear();
        sceneEntities.clear();
    compositeDisposable.add(SceneRepository.getInstance().getAll().compose(RxGenericHelper.<List<SceneEntity>>subIoObMain()).subscribe(new Consumer<List<SceneEntity>>() {
         @Override
        public void accept(List<SceneEntity> sceneEntities) {
            AllModuleTypeUiBean allModuleTypeUiBean;
             for (SceneEntity sceneEntity : sceneEntities) {
                 allModuleTypeUiBean = new AllModuleTypeUiBean();
                 allModuleTypeUiBean.imageResOn = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon()).onResId;
                 allModuleTypeUiBean.name = sceneEntity.getName();
                 scenes.add(allModuleTypeUiBean);
                 Rb02AllModuleTypeSummaryPresenter.this.sceneEntities.add(sceneEntity);
             }
             view.showScene(scenes);
        }
    }));
    }

    @Override
    public void onDeviceClick(int position) {
        if (!flagIsSkipContinueDialog && isDeviceEnableTimer()) {
            showThereAreEnableTimerContinueDialog(CLICK_TYPE_DEVICE, position);
        } else {
            // Registration happens before any request is emitted, so both result handlers are in
            // place when a reply comes back.
            register();
            clickIndex = position;

            DeviceEntity deviceEntity = deviceEntities.get(position);
            int id = deviceEntity.getHardwareId();
            // takeIntByte(id, 0) and takeIntByte(id, 1) take bytes 0 and 1 of the target's
            // hardware id. Only these two bytes go into the link block, so any higher bytes of the
            // id are not sent.
            int low = BinaryUtils.takeIntByte(id, 0);
            int height = BinaryUtils.takeIntByte(id, 1);
            ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
            // productType describes the target being linked, and currentDeviceProduct the device
            // being configured. The branches below test both.
            currentDeviceProduct = ProductType.getByName(currentDeviceEntity.getHardwareName());

            // For these targets the link action is picked from a list dialog. The array defaults
            // to dialog_ppt_list and is switched for the TDS and TSS variants. Neither
            // startRequest nor a request runs until the dialog answer arrives.
            if (ProductType.PPT.equals(productType) ||
                    ProductType.TDS_2.equals(productType) ||
                    ProductType.TSS_2.equals(productType) ||
                    ProductType.TDS_3.equals(productType) ||
                    ProductType.TSS_3.equals(productType)
            ) {
                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                String[] descriptions = App.get().getResources().getStringArray(R.array.dialog_ppt_list);
                if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType)) {
                    descriptions = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
                } else if (ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                    descriptions = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
                }
                uiBean.items = Arrays.asList(descriptions);
                view.showSingleSelectDialog(uiBean);
            } else if (ProductType.CURTAIN.equals(productType)) {

                // A PIR's first slot links a curtain straight away, without the curtain dialog,
                // using rc_index_low 1 like a plain device. Other slots, and every other current
                // product, get the curtain option dialog.
                if (ProductType.PIR.equals(currentDeviceProduct) && pirPosition == 0) {

                    startRequest(false);

                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                    if (mulBindMsg == null) {
                        mulBindMsg = new ArrayList<>();
                    }
                    // A PIR keeps two slots. A list of any other length is cleared and replaced by
                    // two fresh entries, so earlier bindings in it are lost.
                    if (mulBindMsg.size() != 2) {
                        mulBindMsg.clear();
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                    }
                    mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                    mulBindMsg.get(pirPosition).dst_address = id;
                    mulBindMsg.get(pirPosition).rc_index_bit = 1;
                    mulBindMsg.get(pirPosition).addTimerEnable = 0;
                    // Wire slots are one-based here: pirPosition 0 goes out as 1.
                    sendRequestAtIndex((byte) (pirPosition + 1), (byte) 1, (byte) 0, (byte) low, (byte) height);

                } else {
                    SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    uiBean.title = App.get().getString(R.string.select_link_title);
                    String[] descriptions = App.get().getResources().getStringArray(R.array.dialog_curtain_list);
                    uiBean.items = Arrays.asList(descriptions);
                    view.showSingleSelectDialog(uiBean);
                }
            } else if (ProductType.FAN.equals(productType)) {

                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                String[] descriptions = App.get().getResources().getStringArray(R.array.dialog_fan_list);
                uiBean.items = Arrays.asList(descriptions);
                view.showSingleSelectDialog(uiBean);
            } else {

                // From here on, the target is treated as a plain device. The entity records blue 1
                // and the target's hardware id before the request, so a successful reply saves
                // these values.
                startRequest((ProductType.REMOTE.equals(currentDeviceProduct) || ProductType.R5_BS_BH.equals(currentDeviceProduct)));

                currentDeviceEntity.setBlue(1);
                currentDeviceEntity.setGreen(id);

                // Products in this list keep one slot-list entry per slot. The list is resized to
                // the product's count: 1, 2, 3 or 4 for the matching BWS, KT and KD variants and
                // panel checks, 5 for isPanelTypeButtonEqual5, and 6 for anything else in the
                // list. The selected slot is then marked bound with its add-timer cleared.
                if (ProductType.BWS1.equals(currentDeviceProduct) ||
                        ProductType.BWS2.equals(currentDeviceProduct) ||
                        ProductType.BWS3.equals(currentDeviceProduct) ||
                        ProductType.BWS4.equals(currentDeviceProduct) ||
                        ProductType.BWS6.equals(currentDeviceProduct) ||
                        ProductType.KT1RSB.equals(currentDeviceProduct) ||
                        ProductType.KT2RSB.equals(currentDeviceProduct) ||
                        ProductType.KT3RSB.equals(currentDeviceProduct) ||
                        ProductType.KT4RSB.equals(currentDeviceProduct) ||
                        ProductType.KT6RSB.equals(currentDeviceProduct) ||
                        ProductType.KD1RSB.equals(currentDeviceProduct) ||
                        ProductType.KD2RSB.equals(currentDeviceProduct) ||
                        ProductType.KD3RSB.equals(currentDeviceProduct) ||
                        ProductType.KD4RSB.equals(currentDeviceProduct) ||
                        ProductType.KD6RSB.equals(currentDeviceProduct) || DeviceBlackList.isRSMBType(currentDeviceEntity.getHardwareName()))

                {

                    // A missing list is created and attached to the entity, so the slot edits
                    // below travel with the entity when it is saved.
                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                    if (mulBindMsg == null) {
                        mulBindMsg = new ArrayList<>();
                        currentDeviceEntity.setMulBindMsg(mulBindMsg);
                    }
                    // Example: a KT2RSB whose stored list has 3 entries takes the second branch,
                    // which clears it and adds two fresh entries, discarding the three old ones. A
                    // list already of the right size is kept as it is, and only the selected entry
                    // is overwritten.
                    if (ProductType.BWS1.equals(currentDeviceProduct) || ProductType.KT1RSB.equals(currentDeviceProduct)|| ProductType.KD1RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual1(currentDeviceEntity.getHardwareName())) {
                        if (mulBindMsg.size() != 1) {
                            mulBindMsg.clear();
                            mulBindMsg.add(new MulBindType());
                        }
                    } else if (ProductType.BWS2.equals(currentDeviceProduct)|| ProductType.KT2RSB.equals(currentDeviceProduct)|| ProductType.KD2RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual2(currentDeviceEntity.getHardwareName())) {
                        if (mulBindMsg.size() != 2) {
                            mulBindMsg.clear();
                            for (int i = 0; i < 2; i++) {
                                mulBindMsg.add(new MulBindType());
                            }
                        }
                    } else if (ProductType.BWS3.equals(currentDeviceProduct)|| ProductType.KT3RSB.equals(currentDeviceProduct)|| ProductType.KD3RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual3(currentDeviceEntity.getHardwareName())) {
                        if (mulBindMsg.size() != 3) {
                            mulBindMsg.clear();
                            for (int i = 0; i < 3; i++) {
                                mulBindMsg.add(new MulBindType());
                            }
                        }
                    }else if (ProductType.BWS4.equals(currentDeviceProduct)|| ProductType.KT4RSB.equals(currentDeviceProduct) || ProductType.KD4RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual4(currentDeviceEntity.getHardwareName())) {
                        if (mulBindMsg.size() != 4) {
                            mulBindMsg.clear();
                            for (int i = 0; i < 4; i++) {
                                mulBindMsg.add(new MulBindType());
                            }
                        }
                    }else if(DeviceBlackList.isPanelTypeButtonEqual5(currentDeviceEntity.getHardwareName())){
                        if (mulBindMsg.size() != 5) {
                            mulBindMsg.clear();
                            for (int i = 0; i < 5; i++) {
                                mulBindMsg.add(new MulBindType());
                            }
                        }
                    } else {
                        if (mulBindMsg.size() != 6) {
                            mulBindMsg.clear();
                            for (int i = 0; i < 6; i++) {
                                mulBindMsg.add(new MulBindType());
                            }
                        }
                    }

                    // pirPosition must be below the size chosen above, or get throws
                    // IndexOutOfBoundsException. For example, a BWS2 accepts only 0 and 1.
                    mulBindMsg.get(pirPosition).isAlreadyBind = true;
                    mulBindMsg.get(pirPosition).isAlreadyAddTimer = false;
                    mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                    mulBindMsg.get(pirPosition).dst_address = id;
                    mulBindMsg.get(pirPosition).rc_index_bit = 1;
                    mulBindMsg.get(pirPosition).addTimerEnable = 0;

                    sendRequestAtIndex((byte) (pirPosition + 1), (byte) 1, (byte) 0, (byte) low, (byte) height);

                } else {

                    // R5_BS_BH keeps five slots and, unlike the other slot products, sends
                    // pirPosition itself as the wire slot, so slot 0 goes out as 0.
                    if (ProductType.R5_BS_BH.equals(currentDeviceProduct)) {
                        List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                        if (mulBindMsg == null) {
                            mulBindMsg = new ArrayList<>();
                        }
                        if (mulBindMsg.size() != 5) {
                            mulBindMsg.clear();
                            mulBindMsg.add(new MulBindType());
                            mulBindMsg.add(new MulBindType());
                            mulBindMsg.add(new MulBindType());
                            mulBindMsg.add(new MulBindType());
                            mulBindMsg.add(new MulBindType());
                        }
                        mulBindMsg.get(pirPosition).isAlreadyBind = true;
                        mulBindMsg.get(pirPosition).isAlreadyAddTimer = false;
                        mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                        mulBindMsg.get(pirPosition).dst_address = id;
                        mulBindMsg.get(pirPosition).rc_index_bit = 1;
                        mulBindMsg.get(pirPosition).addTimerEnable = 0;

                        sendRequestAtIndex((byte) pirPosition, (byte) 1, (byte) 0, (byte) low, (byte) height);
                    } else if (ProductType.PIR.equals(currentDeviceProduct)) {
                        List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                        if (mulBindMsg == null) {
                            mulBindMsg = new ArrayList<>();
                        }
                        if (mulBindMsg.size() != 2) {
                            mulBindMsg.clear();
                            mulBindMsg.add(new MulBindType());
                            mulBindMsg.add(new MulBindType());
                        }
                        mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                        mulBindMsg.get(pirPosition).dst_address = id;
                        mulBindMsg.get(pirPosition).rc_index_bit = 1;
                        mulBindMsg.get(pirPosition).addTimerEnable = 0;
                        sendRequestAtIndex((byte) (pirPosition + 1), (byte) 1, (byte) 0, (byte) low, (byte) height);
                    } else if (ProductType.RSIBH5.equals(currentDeviceProduct)) {
                        // RSIBH5 takes the five-slot path in processClickDeviceBind.
                        processClickDeviceBind(id, low, height);
                    } else {
                        // Any other product has a single link, always sent for wire slot 1 through
                        // sendRequest; pirPosition is not used.
                        sendRequest((byte) 1, (byte) 0, (byte) low, (byte) height);
                    }
                }
            }
        }
    }

    /**
     * True only for products in the power-state list whose slot at pirPosition has addTimerEnable
     * 1. Because of short-circuit order, the slot checks run only for listed products. For those,
     * a missing slot list counts as no timer, and pirPosition must be a valid index, since the
     * size check only requires one slot.
     */
    private boolean isDeviceEnableTimer() {
        return DeviceBlackList.getPowerStateBlackList(currentDeviceEntity.getHardwareName())
                && currentDeviceEntity.getMulBindMsg() != null
                && currentDeviceEntity.getMulBindMsg().size() >= 1
                && currentDeviceEntity.getMulBindMsg().get(pirPosition).addTimerEnable == 1;

    }

    /**
     * Shows a non-cancelable confirm dialog on the app's current activity. OK sets
     * flagIsSkipContinueDialog and re-enters the click handler named by type with the same
     * position, which now passes the timer check. Exit pops this screen without sending anything.
     * Rooms never reach this, since onRoomClick has no timer check.
     */
    private void showThereAreEnableTimerContinueDialog(int type, int position) {
        ConfirmDialog tvDialog = new ConfirmDialog(App.get().mActivity);
        tvDialog.show();
        tvDialog.setCancelable(false);
        String title = App.get().getApplicationContext().getString(R.string.dialog_timer_exist_des);
        tvDialog.setConfirmTitle(title);
        tvDialog.setCancelEnabled(true);
        tvDialog.setCancel(R.string.dialog_exit);
        tvDialog.setOk(R.string.dialog_action_ok);
        tvDialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
            @Override
            public void onOk() {
                if (type == CLICK_TYPE_DEVICE) {
                    // The flag must be set before re-entering; otherwise the handler would find
                    // the timer still enabled and show this dialog again.
                    flagIsSkipContinueDialog = true;
                    onDeviceClick(position);
                } else if (type == CLICK_TYPE_GROUP) {
                    flagIsSkipContinueDialog = true;
                    onGroupClick(position);
                } else if (type == CLICK_TYPE_SCENE) {
                    flagIsSkipContinueDialog = true;
                    onSceneClick(position);
                }
            }
        });
        tvDialog.setCancelListener(new ConfirmDialog.OnDialogCancelClickListener() {
            @Override
            public void onCancel() {
                view.popSelf();
            }
        });
    }


    /**
     * Five-slot device bind for RSIBH5. It resizes the slot list to five if needed, stores the
     * device target in the selected entry with rc_index_bit 1 and add-timer disabled, and emits
     * the request for wire slot pirPosition + 1. pirPosition must be in 0..4.
     */
    private void processClickDeviceBind(int id, int low, int height) {
        List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();//必须有五个
        if (mulBindMsg == null) {
            mulBindMsg = new ArrayList<>();
        }
        if (mulBindMsg.size() != 5) {
            mulBindMsg.clear();
            for (int i = 0; i < 5; i++) {
                mulBindMsg.add(new MulBindType());
            }
        }

        mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
        mulBindMsg.get(pirPosition).dst_address = id;
        mulBindMsg.get(pirPosition).rc_index_bit = 1;
        mulBindMsg.get(pirPosition).addTimerEnable = 0;

        sendRequestAtIndex((byte) (pirPosition + 1), (byte) 1, (byte) 0, (byte) low, (byte) height);
    }

    /**
     * Shorthand that always targets wire slot 1. The rc_index pair comes first, then the id pair.
     * Device clicks pass 1 or a button index in rc_index_low, group and room clicks pass 32, and
     * scene clicks pass the scene id's bytes there with zeros for the id.
     */
    public void sendRequest(byte rc_index_low, byte rc_index_height, byte low, byte height) {
        sendRequestAtIndex((byte) 1, rc_index_low, rc_index_height, low, height);
    }


    /**
     * Packs the five bytes into a ClearAddTimerBean and hands it to the stream from start(), whose
     * io observer runs linkToRequest. It returns at once; the sends, the 3 s sleep and the resend
     * loop all run later on the io thread.
     */
    public void sendRequestAtIndex(byte sw_rb02_index, byte rc_index_low, byte rc_index_height, byte low, byte height) {

        ClearAddTimerBean clearAddTimerBean = new ClearAddTimerBean();
        clearAddTimerBean.sw_rb02_index = sw_rb02_index;
        clearAddTimerBean.rc_index_low = rc_index_low;
        clearAddTimerBean.rc_index_height = rc_index_height;
        clearAddTimerBean.idLow = low;
        clearAddTimerBean.idHigh = height;

        if(globaleClearAddTimer!=null){
            globaleClearAddTimer.onNext(clearAddTimerBean);
        }
    }

    /**
     * Runs on an io thread for each emitted bean. It takes the cloud path when the app is online
     * with a gateway and the device is neither REMOTE nor R5_BS_BH; otherwise it uses the mesh.
     * The mesh path sends the clear block for the slot, waits 3 s, resets the slot's add-timer
     * state, sends the link block, and starts the resend loop.
     */
    private void linkToRequest(ClearAddTimerBean bean) {

        byte sw_rb02_index = bean.sw_rb02_index;
        byte rc_index_low = bean.rc_index_low;
        byte rc_index_height = bean.rc_index_height;
        byte low = bean.idLow;
        byte height = bean.idHigh;

        currentDeviceProduct = ProductType.getByName(currentDeviceEntity.getHardwareName());

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && !ProductType.REMOTE.equals(currentDeviceProduct) && !ProductType.R5_BS_BH.equals(currentDeviceProduct)) {
            linkToRequestOverCloud(bean);
        } else {
            // Clear block: the wire slot sits at index 3, and every other byte is fixed.
            // linkToRequestOverCloud rebuilds the same layout.
            byte[] dataClearBlock = new byte[]{
                    (byte) 0xB6, (byte) 8, (byte) 01,
                    sw_rb02_index, (byte) 0,
                    (byte) 01, (byte) 0,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00
            };
            // Sent with false as the last argument, while the link block below passes true. The
            // code does not wait for any reply to this block.
            DataModel.sendData(currentDeviceEntity.getHardwareId(), dataClearBlock, false);

            // Blocks this io thread for 3 s, spacing the clear block from the link block. Because
            // the observer is serial, a queued second request starts only after this one finishes.
            SystemClock.sleep(3000);

            // reset the add-timer state of this channel
            List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
            // pirPosition can be outside the list; an out-of-range value or a missing list only
            // skips this in-memory reset, and clearAddTimer below still runs.
            if (mulBindMsg != null && pirPosition < mulBindMsg.size() && pirPosition >= 0) {
                MulBindType mulBindType = mulBindMsg.get(pirPosition);
                mulBindType.isAlreadyAddTimer = false;
                mulBindType.addTimerEnable=0;
            }
            // These two entity fields are reset in memory alongside the slot state. clearAddTimer
            // receives the hardware id and pirPosition, not the wire slot.
            currentDeviceEntity.setPowerpointLeftLockOnOff(false);
            currentDeviceEntity.setPowerpointRightDelayEnable(0);
            DeviceRepository.getInstance().clearAddTimer(currentDeviceEntity.getHardwareId(),pirPosition);

            // Link block layout: index 3 is the wire slot, 4 and 5 the rc_index pair, and 6 and 7
            // the two target id bytes. For example, a group on slot 0 of a BWS2 gives index 3 = 1,
            // index 4 = 32, index 5 = 0, followed by the gid bytes.
            byte[] dataBlock = new byte[]{
                    (byte) 0x9B, (byte) 6, (byte) 1,
                    sw_rb02_index, rc_index_low,
                    rc_index_height,
                    low, height
            };
            // Only this first send's return value is kept in requestId.
            requestId = DataModel.sendData(currentDeviceEntity.getHardwareId(), dataBlock, true);
            // Schedules ten resends of the same block at 3 s intervals. A matching reply in
            // onEvent, or the 30 s timeout, cancels them.
            startCheckACRb02VersionTimeout(currentDeviceEntity.getHardwareId(), dataBlock);
        }
    }

    /**
     * Cloud version of the mesh path. It publishes the clear block's last seven bytes as hex on dp
     * "104", waits 3 s, and resets the slot's add-timer state. It then publishes the link block's
     * last five bytes on dp "105" for the slot-list products or "107" for the others. Each publish
     * runs only while online with a gateway and when a DeviceBean matches the entity's did. The
     * reply arrives as a TYResult, not as a mesh event.
     */
    private void linkToRequestOverCloud(ClearAddTimerBean clearAddTimerBean) {
        byte sw_rb02_index = clearAddTimerBean.sw_rb02_index;
        byte rc_index_low = clearAddTimerBean.rc_index_low;
        byte rc_index_height = clearAddTimerBean.rc_index_height;
        byte low = clearAddTimerBean.idLow;
        byte height = clearAddTimerBean.idHigh;

        byte[] dataClearBlock = new byte[]{
                (byte) 0xB6, (byte) 8, (byte) 01,
                sw_rb02_index, (byte) 0,
                (byte) 01, (byte) 0,
                (byte) 0x00, (byte) 0x00, (byte) 0x00
        };
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(currentDeviceEntity.getDid()));
            if (kxDevice != null) {
                // Bytes 3 to 9 are sent, that is, the block without its first three bytes. For
                // wire slot 2 this is the hex of {2, 0, 1, 0, 0, 0, 0}.
                String dataDps = BinaryUtils.bytesToHexString(new byte[]{dataClearBlock[3], dataClearBlock[4], dataClearBlock[5], dataClearBlock[6], dataClearBlock[7], dataClearBlock[8], dataClearBlock[9]});
                // The product key for the hardware name and dp "104" are combined with the hex
                // data into the command string.
                String commands = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(currentDeviceEntity.getHardwareName()), "104", dataDps);
                // The flow does not wait for this callback; it carries on after the fixed sleep
                // whether the publish succeeds or fails.
                NortazoManager.getInstance(App.get()).publishDpsByDevice(kxDevice.getDevId(), commands, new DeviceCallBack() {

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }

        // Same 3 s gap as the mesh path. It blocks this io thread.
        SystemClock.sleep(3000);

        // reset the add-timer state of this channel
        List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
        if (mulBindMsg != null && pirPosition < mulBindMsg.size() && pirPosition >= 0) {
            MulBindType mulBindType = mulBindMsg.get(pirPosition);
            mulBindType.isAlreadyAddTimer = false;
            mulBindType.addTimerEnable=0;
        }
        currentDeviceEntity.setPowerpointLeftLockOnOff(false);
        currentDeviceEntity.setPowerpointRightDelayEnable(0);
        DeviceRepository.getInstance().clearAddTimer(currentDeviceEntity.getHardwareId(),pirPosition);

        byte[] dataBlock = new byte[]{
                (byte) 0x9B, (byte) 6, (byte) 1,
                sw_rb02_index, rc_index_low,
                rc_index_height,
                low, height
        };
        currentDeviceProduct = ProductType.getByName(currentDeviceEntity.getHardwareName());
        // The dp is chosen by the same product list the click handlers use for their slot-list
        // branch: "105" for that list, "107" for every other product.
        String command = ProductType.BWS1.equals(currentDeviceProduct) ||
                ProductType.BWS2.equals(currentDeviceProduct) ||
                ProductType.BWS3.equals(currentDeviceProduct) ||
                ProductType.BWS4.equals(currentDeviceProduct) ||
                ProductType.BWS6.equals(currentDeviceProduct) ||
                ProductType.KT1RSB.equals(currentDeviceProduct) ||
                ProductType.KT2RSB.equals(currentDeviceProduct) ||
                ProductType.KT3RSB.equals(currentDeviceProduct) ||
                ProductType.KT4RSB.equals(currentDeviceProduct) ||
                ProductType.KT6RSB.equals(currentDeviceProduct) ||
                ProductType.KD1RSB.equals(currentDeviceProduct) ||
                ProductType.KD2RSB.equals(currentDeviceProduct) ||
                ProductType.KD3RSB.equals(currentDeviceProduct) ||
                ProductType.KD4RSB.equals(currentDeviceProduct) ||
                ProductType.KD6RSB.equals(currentDeviceProduct) || DeviceBlackList.isRSMBType(currentDeviceEntity.getHardwareName()) ? "105" : "107";
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(currentDeviceEntity.getDid()));
            if (kxDevice != null) {
                // Sends bytes 3 to 7 of the link block: the wire slot, the rc_index pair and the
                // id pair. For example, a scene on PIR slot 1 sends {2, scene byte 0, scene byte
                // 1, 0, 0}.
                String dataDps = BinaryUtils.bytesToHexString(new byte[]{dataBlock[3], dataBlock[4], dataBlock[5], dataBlock[6], dataBlock[7]});
                String commands = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(currentDeviceEntity.getHardwareName()), command, dataDps);
                NortazoManager.getInstance(App.get()).publishDpsByDevice(kxDevice.getDevId(), commands, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    // A publish error shows its message and hides the waiting tip.
                    @Override
                    public void onError(String error) {
                        ToastUtils.showToast(App.get(), error);
                        view.hideRb02Tip();
                    }


                });
            } else {
                // Reached when online with a gateway but no DeviceBean matches the entity's did.
                // Nothing is published in that case.
                ToastUtils.showToast(App.get(), "DeviceBean is null");
            }

        }
    }

    /**
     * Handle of the resend loop. It is not in compositeDisposable, so only
     * cancelCheckACRb02VersionTimeout, or the loop reaching its tenth tick, ends it.
     */
    private Disposable checkACRb02Disposable = null;

    private void startCheckACRb02VersionTimeout(int deviceId, byte[] data) {
        // Ticks at 3, 6, ... 30 s, ten in all, and each tick resends the block from the main
        // thread. The handle is captured in onSubscribe, so cancelling works even before the first
        // tick.
        Observable.interval(3, 3, TimeUnit.SECONDS).take(10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                checkACRb02Disposable = disposable;
            }

            @Override
            public void onNext(Long aLong) {
                DataModel.sendData(deviceId, data, true);
                Log.e("重发", "name:" + currentDeviceEntity.getHardwareName() + ",data:" + BinaryUtils.bytesToHexString(data));
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Does nothing when no loop has started or the stored one is already disposed.
     */
    private void cancelCheckACRb02VersionTimeout() {
        if (checkACRb02Disposable != null && !checkACRb02Disposable.isDisposed()) {
            checkACRb02Disposable.dispose();
        }
    }

    @Override
    public void onGroupClick(int position) {
        if (!flagIsSkipContinueDialog && isDeviceEnableTimer()) {
            showThereAreEnableTimerContinueDialog(CLICK_TYPE_GROUP, position);
        } else {
            register();
            GroupEntity groupEntity = groupEntities.get(position);
            int id = groupEntity.getGid();
            int low = BinaryUtils.takeIntByte(id, 0);
            int height = BinaryUtils.takeIntByte(id, 1);

            currentDeviceEntity.setBlue(2);
            currentDeviceEntity.setGreen(id);

            currentDeviceProduct = ProductType.getByName(currentDeviceEntity.getHardwareName());
            startRequest((ProductType.REMOTE.equals(currentDeviceProduct) || ProductType.R5_BS_BH.equals(currentDeviceProduct)));

            if (ProductType.PIR.equals(currentDeviceProduct) || ProductType.RSIBH5.equals(currentDeviceProduct)) {
                List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                if (mulBindMsg == null) {
                    mulBindMsg = new ArrayList<>();
                }
                // b starts at 1, but the enclosing test means it always becomes 2 for PIR or 5 for
                // RSIBH5.
                int b = 1;
                if (ProductType.PIR.equals(currentDeviceProduct)) {
                    b = 2;
                }else if (ProductType.RSIBH5.equals(currentDeviceProduct)) {
                    b = 5;
                }
                if (mulBindMsg.size() != b) {
                    mulBindMsg.clear();
                    for (int i = 0; i < b; i++) {
                        mulBindMsg.add(new MulBindType());
                    }
                }
                // The entry records RC_INDEX_GROUP. Its isAlreadyBind and addTimerEnable are left
                // as they were.
                mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_GROUP;
                mulBindMsg.get(pirPosition).dst_address = id;
                mulBindMsg.get(pirPosition).rc_index_bit = 1;

                sendRequestAtIndex((byte) (pirPosition + 1), (byte) 32, (byte) 0, (byte) low, (byte) height);
            } else if (ProductType.BWS1.equals(currentDeviceProduct) ||
                    ProductType.BWS2.equals(currentDeviceProduct) ||
                    ProductType.BWS3.equals(currentDeviceProduct) ||
                    ProductType.BWS4.equals(currentDeviceProduct) ||
                    ProductType.BWS6.equals(currentDeviceProduct) ||
                    ProductType.KT1RSB.equals(currentDeviceProduct) ||
                    ProductType.KT2RSB.equals(currentDeviceProduct) ||
                    ProductType.KT3RSB.equals(currentDeviceProduct) ||
                    ProductType.KT4RSB.equals(currentDeviceProduct) ||
                    ProductType.KT6RSB.equals(currentDeviceProduct) ||
                    ProductType.KD1RSB.equals(currentDeviceProduct) ||
                    ProductType.KD2RSB.equals(currentDeviceProduct) ||
                    ProductType.KD3RSB.equals(currentDeviceProduct) ||
                    ProductType.KD4RSB.equals(currentDeviceProduct) ||
                    ProductType.KD6RSB.equals(currentDeviceProduct)|| DeviceBlackList.isRSMBType(currentDeviceEntity.getHardwareName())) {
                List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                if (mulBindMsg == null) {
                    mulBindMsg = new ArrayList<>();
                    currentDeviceEntity.setMulBindMsg(mulBindMsg);
                }
                if (ProductType.BWS1.equals(currentDeviceProduct) || ProductType.KT1RSB.equals(currentDeviceProduct)|| ProductType.KD1RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual1(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 1) {
                        mulBindMsg.clear();
                        mulBindMsg.add(new MulBindType());
                    }
                } else if (ProductType.BWS2.equals(currentDeviceProduct)|| ProductType.KT2RSB.equals(currentDeviceProduct)|| ProductType.KD2RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual2(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 2) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 2; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                } else if (ProductType.BWS3.equals(currentDeviceProduct)|| ProductType.KT3RSB.equals(currentDeviceProduct)|| ProductType.KD3RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual3(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 3) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 3; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }else if (ProductType.BWS4.equals(currentDeviceProduct)|| ProductType.KT4RSB.equals(currentDeviceProduct)|| ProductType.KD4RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual4(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 4) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 4; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }else if(DeviceBlackList.isPanelTypeButtonEqual5(currentDeviceEntity.getHardwareName())){
                    if (mulBindMsg.size() != 5) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 5; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                } else {
                    if (mulBindMsg.size() != 6) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 6; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }
                // For the slot-list products the slot is marked bound and its add-timer disabled,
                // so isDeviceEnableTimer no longer warns for it.
                mulBindMsg.get(pirPosition).isAlreadyBind = true;
                mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_GROUP;
                mulBindMsg.get(pirPosition).dst_address = id;
                mulBindMsg.get(pirPosition).rc_index_bit = 1;
                mulBindMsg.get(pirPosition).addTimerEnable = 0;

                sendRequestAtIndex((byte) (pirPosition + 1), (byte) 32, (byte) 0, (byte) low, (byte) height);
            } else {


                if (ProductType.R5_BS_BH.equals(currentDeviceProduct)) {
                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                    if (mulBindMsg == null) {
                        mulBindMsg = new ArrayList<>();
                    }
                    if (mulBindMsg.size() != 5) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 5; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                    mulBindMsg.get(pirPosition).isAlreadyBind = true;
                    mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_GROUP;
                    mulBindMsg.get(pirPosition).dst_address = id;
                    mulBindMsg.get(pirPosition).rc_index_bit = 1;
                    mulBindMsg.get(pirPosition).addTimerEnable = 0;

                    // As in onDeviceClick, R5_BS_BH sends pirPosition unshifted.
                    sendRequestAtIndex((byte) pirPosition, (byte) 32, (byte) 0, (byte) low, (byte) height);

                } else {
                    // Other products send the group for wire slot 1 only.
                    sendRequest((byte) 32, (byte) 0, (byte) low, (byte) height);
                }
            }
        }
    }

    @Override
    public void onRoomClick(int position) {
        register();

        RoomEntity roomEntity = roomEntities.get(position);
        int id = roomEntity.getRid();
        int low = BinaryUtils.takeIntByte(id, 0);
        int height = BinaryUtils.takeIntByte(id, 1);

        currentDeviceEntity.setBlue(4);
        currentDeviceEntity.setGreen(id);

        currentDeviceProduct = ProductType.getByName(currentDeviceEntity.getHardwareName());
        startRequest((ProductType.REMOTE.equals(currentDeviceProduct) || ProductType.R5_BS_BH.equals(currentDeviceProduct)));

        if (ProductType.PIR.equals(currentDeviceProduct) || ProductType.RSIBH5.equals(currentDeviceProduct) ) {
            List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
            if (mulBindMsg == null) {
                mulBindMsg = new ArrayList<>();
            }

            // As in onGroupClick, the enclosing test leaves b at 2 for PIR or sets it to 5 for
            // RSIBH5; the fallback to 1 is never reached.
            int b = 2;
            if (!ProductType.PIR.equals(currentDeviceProduct)) {
                if (ProductType.RSIBH5.equals(currentDeviceProduct)) {
                    b = 5;
                }else{
                    b = 1;
                }
            }

            if (mulBindMsg.size() != b) {
                mulBindMsg.clear();
                for (int i = 0; i < b; i++) {
                    mulBindMsg.add(new MulBindType());
                }
            }
            mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_ROOM;
            mulBindMsg.get(pirPosition).dst_address = id;
            mulBindMsg.get(pirPosition).rc_index_bit = 1;

            sendRequestAtIndex((byte) (pirPosition + 1), (byte) 32, (byte) 0, (byte) low, (byte) height);
        } else if (ProductType.BWS1.equals(currentDeviceProduct) ||
                ProductType.BWS2.equals(currentDeviceProduct) ||
                ProductType.BWS3.equals(currentDeviceProduct) ||
                ProductType.BWS4.equals(currentDeviceProduct) ||
                ProductType.BWS6.equals(currentDeviceProduct) ||
                ProductType.KT1RSB.equals(currentDeviceProduct) ||
                ProductType.KT2RSB.equals(currentDeviceProduct) ||
                ProductType.KT3RSB.equals(currentDeviceProduct) ||
                ProductType.KT4RSB.equals(currentDeviceProduct) ||
                ProductType.KT6RSB.equals(currentDeviceProduct) ||
                ProductType.KD1RSB.equals(currentDeviceProduct) ||
                ProductType.KD2RSB.equals(currentDeviceProduct) ||
                ProductType.KD3RSB.equals(currentDeviceProduct) ||
                ProductType.KD4RSB.equals(currentDeviceProduct) ||
                ProductType.KD6RSB.equals(currentDeviceProduct)|| DeviceBlackList.isRSMBType(currentDeviceEntity.getHardwareName())) {
            List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
            if (mulBindMsg == null) {
                mulBindMsg = new ArrayList<>();
                currentDeviceEntity.setMulBindMsg(mulBindMsg);
            }
            if (ProductType.BWS1.equals(currentDeviceProduct) || ProductType.KT1RSB.equals(currentDeviceProduct)|| ProductType.KD1RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual1(currentDeviceEntity.getHardwareName())) {
                if (mulBindMsg.size() != 1) {
                    mulBindMsg.clear();
                    mulBindMsg.add(new MulBindType());
                }
            } else if (ProductType.BWS2.equals(currentDeviceProduct)|| ProductType.KT2RSB.equals(currentDeviceProduct)|| ProductType.KD2RSB.equals(currentDeviceProduct)|| DeviceBlackList.isPanelTypeButtonEqual2(currentDeviceEntity.getHardwareName())) {
                if (mulBindMsg.size() != 2) {
                    mulBindMsg.clear();
                    for (int i = 0; i < 2; i++) {
                        mulBindMsg.add(new MulBindType());
                    }
                }
            } else if (ProductType.BWS3.equals(currentDeviceProduct)|| ProductType.KT3RSB.equals(currentDeviceProduct)|| ProductType.KD3RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual3(currentDeviceEntity.getHardwareName())) {
                if (mulBindMsg.size() != 3) {
                    mulBindMsg.clear();
                    for (int i = 0; i < 3; i++) {
                        mulBindMsg.add(new MulBindType());
                    }
                }
            }else if (ProductType.BWS4.equals(currentDeviceProduct)|| ProductType.KT4RSB.equals(currentDeviceProduct)|| ProductType.KD4RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual4(currentDeviceEntity.getHardwareName())) {
                if (mulBindMsg.size() != 4) {
                    mulBindMsg.clear();
                    for (int i = 0; i < 4; i++) {
                        mulBindMsg.add(new MulBindType());
                    }
                }
            }else if(DeviceBlackList.isPanelTypeButtonEqual5(currentDeviceEntity.getHardwareName())){
                if (mulBindMsg.size() != 5) {
                    mulBindMsg.clear();
                    for (int i = 0; i < 5; i++) {
                        mulBindMsg.add(new MulBindType());
                    }
                }
            } else {
                if (mulBindMsg.size() != 6) {
                    mulBindMsg.clear();
                    for (int i = 0; i < 6; i++) {
                        mulBindMsg.add(new MulBindType());
                    }
                }
            }

            // The slot-list products mark the room slot bound and disable its add-timer, like the
            // group path.
            mulBindMsg.get(pirPosition).isAlreadyBind = true;
            mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_ROOM;
            mulBindMsg.get(pirPosition).dst_address = id;
            mulBindMsg.get(pirPosition).rc_index_bit = 1;
            mulBindMsg.get(pirPosition).addTimerEnable = 0;

            sendRequestAtIndex((byte) (pirPosition + 1), (byte) 32, (byte) 0, (byte) low, (byte) height);
        } else {


            if (ProductType.R5_BS_BH.equals(currentDeviceProduct)) {
                List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                if (mulBindMsg == null) {
                    mulBindMsg = new ArrayList<>();
                }
                if (mulBindMsg.size() != 5) {
                    mulBindMsg.clear();
                    mulBindMsg.add(new MulBindType());
                    mulBindMsg.add(new MulBindType());
                    mulBindMsg.add(new MulBindType());
                    mulBindMsg.add(new MulBindType());
                    mulBindMsg.add(new MulBindType());
                }
                mulBindMsg.get(pirPosition).isAlreadyBind = true;
                mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_ROOM;
                mulBindMsg.get(pirPosition).dst_address = id;
                mulBindMsg.get(pirPosition).rc_index_bit = 1;
                mulBindMsg.get(pirPosition).addTimerEnable = 0;

                // R5_BS_BH again sends pirPosition unshifted as the wire slot.
                sendRequestAtIndex((byte) pirPosition, (byte) 32, (byte) 0, (byte) low, (byte) height);
            } else {
                sendRequest((byte) 32, (byte) 0, (byte) low, (byte) height);
            }
        }
    }

    @Override
    public void onSceneClick(int position) {
        if (!flagIsSkipContinueDialog && isDeviceEnableTimer()) {
            showThereAreEnableTimerContinueDialog(CLICK_TYPE_SCENE, position);
        } else {
            register();

            SceneEntity sceneEntity = sceneEntities.get(position);
            int id = sceneEntity.getSid();
            int low = BinaryUtils.takeIntByte(id, 0);
            int height = BinaryUtils.takeIntByte(id, 1);

            currentDeviceEntity.setBlue(3);
            currentDeviceEntity.setGreen(id);

            currentDeviceProduct = ProductType.getByName(currentDeviceEntity.getHardwareName());
            startRequest((ProductType.REMOTE.equals(currentDeviceProduct) || ProductType.R5_BS_BH.equals(currentDeviceProduct)));

            if (ProductType.PIR.equals(currentDeviceProduct) || ProductType.RSIBH5.equals(currentDeviceProduct)) {
                List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                if (mulBindMsg == null) {
                    mulBindMsg = new ArrayList<>();
                }

                // PIR keeps 2 slots and RSIBH5 5; the inner fallback to 1 is unreachable under the
                // enclosing test.
                int b = 2;
                if (!ProductType.PIR.equals(currentDeviceProduct)) {
                    if (ProductType.RSIBH5.equals(currentDeviceProduct)) {
                        b = 5;
                    }else{
                        b = 1;
                    }
                }

                if (mulBindMsg.size() != b) {
                    mulBindMsg.clear();
                    for (int i = 0; i < b; i++) {
                        mulBindMsg.add(new MulBindType());
                    }
                }
                mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_SCENE;
                mulBindMsg.get(pirPosition).dst_address = id;
                mulBindMsg.get(pirPosition).rc_index_bit = 1;

                // The scene bytes occupy the rc_index positions and zeros fill the id positions,
                // which is the reverse of the group and room calls.
                sendRequestAtIndex((byte) (pirPosition + 1), (byte) low, (byte) height, (byte) 0, (byte) 0);
            } else if (ProductType.BWS1.equals(currentDeviceProduct) ||
                    ProductType.BWS2.equals(currentDeviceProduct) ||
                    ProductType.BWS3.equals(currentDeviceProduct) ||
                    ProductType.BWS4.equals(currentDeviceProduct) ||
                    ProductType.BWS6.equals(currentDeviceProduct) ||
                    ProductType.KT1RSB.equals(currentDeviceProduct) ||
                    ProductType.KT2RSB.equals(currentDeviceProduct) ||
                    ProductType.KT3RSB.equals(currentDeviceProduct) ||
                    ProductType.KT4RSB.equals(currentDeviceProduct) ||
                    ProductType.KT6RSB.equals(currentDeviceProduct) ||
                    ProductType.KD1RSB.equals(currentDeviceProduct) ||
                    ProductType.KD2RSB.equals(currentDeviceProduct) ||
                    ProductType.KD3RSB.equals(currentDeviceProduct) ||
                    ProductType.KD4RSB.equals(currentDeviceProduct) ||
                    ProductType.KD6RSB.equals(currentDeviceProduct) || DeviceBlackList.isRSMBType(currentDeviceEntity.getHardwareName())) {
                List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                if (mulBindMsg == null) {
                    mulBindMsg = new ArrayList<>();
                    currentDeviceEntity.setMulBindMsg(mulBindMsg);
                }
                if (ProductType.BWS1.equals(currentDeviceProduct) || ProductType.KT1RSB.equals(currentDeviceProduct)|| ProductType.KD1RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual1(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 1) {
                        mulBindMsg.clear();
                        mulBindMsg.add(new MulBindType());
                    }
                } else if (ProductType.BWS2.equals(currentDeviceProduct)|| ProductType.KT2RSB.equals(currentDeviceProduct)|| ProductType.KD2RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual2(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 2) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 2; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                } else if (ProductType.BWS3.equals(currentDeviceProduct)|| ProductType.KT3RSB.equals(currentDeviceProduct)|| ProductType.KD3RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual3(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 3) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 3; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }else if (ProductType.BWS4.equals(currentDeviceProduct)|| ProductType.KT4RSB.equals(currentDeviceProduct)|| ProductType.KD4RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual4(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 4) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 4; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }else if(DeviceBlackList.isPanelTypeButtonEqual5(currentDeviceEntity.getHardwareName())){
                    if (mulBindMsg.size() != 5) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 5; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                } else {
                    if (mulBindMsg.size() != 6) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 6; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }
                mulBindMsg.get(pirPosition).isAlreadyBind = true;
                mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_SCENE;
                mulBindMsg.get(pirPosition).dst_address = id;
                mulBindMsg.get(pirPosition).rc_index_bit = 1;
                mulBindMsg.get(pirPosition).addTimerEnable = 0;

                // Same scene byte placement for the slot-list products, with the one-based wire
                // slot.
                sendRequestAtIndex((byte) (pirPosition + 1), (byte) low, (byte) height, (byte) 0, (byte) 0);
            } else {


                if (ProductType.R5_BS_BH.equals(currentDeviceProduct)) {
                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                    if (mulBindMsg == null) {
                        mulBindMsg = new ArrayList<>();
                    }
                    if (mulBindMsg.size() != 5) {
                        mulBindMsg.clear();
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                    }
                    mulBindMsg.get(pirPosition).isAlreadyBind = true;
                    mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_SCENE;
                    mulBindMsg.get(pirPosition).dst_address = id;
                    mulBindMsg.get(pirPosition).rc_index_bit = 1;
                    mulBindMsg.get(pirPosition).addTimerEnable = 0;

                    // R5_BS_BH sends the scene for the unshifted wire slot.
                    sendRequestAtIndex((byte) pirPosition, (byte) low, (byte) height, (byte) 0, (byte) 0);
                } else {
                    // Other products send the scene for wire slot 1.
                    sendRequest((byte) low, (byte) height, (byte) 0, (byte) 0);
                }
            }
        }
    }


    @Override
    public void onLeftClick() {
        // 左按钮
        this.view.popSelf();
    }

    @Override
    public void onRightClick() {
        this.view.finishActivity();
    }

    @Override
    public void onSingleSelectDialogItemClick(int position) {
        // clickIndex comes from the onDeviceClick that opened this dialog, so that click must
        // precede this call.
        DeviceEntity deviceEntity = deviceEntities.get(clickIndex);
        int id = deviceEntity.getHardwareId();
        int low = BinaryUtils.takeIntByte(id, 0);
        int height = BinaryUtils.takeIntByte(id, 1);

        currentDeviceProduct = ProductType.getByName(currentDeviceEntity.getHardwareName());
        // The timeout and waiting tip start here rather than in onDeviceClick, since the dialog
        // path sends nothing until now.
        startRequest((ProductType.REMOTE.equals(currentDeviceProduct) || ProductType.R5_BS_BH.equals(currentDeviceProduct)));
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        // stays 8 where no position mapping applies
        int btnIndex = 8;
        // REMOTE and AC_RB02 use the table in the final else and store the choice on the entity
        // itself; slot-based products store it in the slot list.
        if (!ProductType.REMOTE.equals(currentDeviceProduct) && !ProductType.AC_RB02.equals(currentDeviceProduct)) {

            // For example, a curtain target at row 1 gives btnIndex 3, and any row from 2 upward
            // gives 1.
            if (ProductType.CURTAIN.equals(productType)) {
                if (position == 0) {
                    btnIndex = 2;
                } else if (position == 1) {
                    btnIndex = 3;
                } else {
                    btnIndex = 1;
                }
            } else if (ProductType.FAN.equals(productType)) {
                if (position == 0) {
                    btnIndex = 2;
                } else if (position == 1) {
                    btnIndex = 3;
                } else if (position == 2) {
                    btnIndex = 4;
                } else {
                    btnIndex = 1;
                }
            } else if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType) || ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                if (position == 0) {
                    btnIndex = 2;
                } else if (position == 1) {
                    btnIndex = 3;
                } else if (position == 2) {
                    // Row 3 leaves btnIndex at 8 for these targets.
                    btnIndex = 4;
                } else if (position != 3) {
                    btnIndex = 1;
                }
            } else {
                // The remaining target reaching this dialog is PPT, mapped as row 0 to 3, 1 to 2,
                // 2 to 4, and anything else to 1.
                if (position == 0) btnIndex = 3;
                else if (position == 1) btnIndex = 2;
                else if (position == 2) btnIndex = 4;
                else btnIndex = 1;
            }

            if (ProductType.BWS1.equals(currentDeviceProduct) ||
                    ProductType.BWS2.equals(currentDeviceProduct) ||
                    ProductType.BWS3.equals(currentDeviceProduct) ||
                    ProductType.BWS4.equals(currentDeviceProduct) ||
                    ProductType.BWS6.equals(currentDeviceProduct) ||
                    ProductType.KT1RSB.equals(currentDeviceProduct) ||
                    ProductType.KT2RSB.equals(currentDeviceProduct) ||
                    ProductType.KT3RSB.equals(currentDeviceProduct) ||
                    ProductType.KT4RSB.equals(currentDeviceProduct) ||
                    ProductType.KT6RSB.equals(currentDeviceProduct) ||
                    ProductType.KD1RSB.equals(currentDeviceProduct) ||
                    ProductType.KD2RSB.equals(currentDeviceProduct) ||
                    ProductType.KD3RSB.equals(currentDeviceProduct) ||
                    ProductType.KD4RSB.equals(currentDeviceProduct) ||
                    ProductType.KD6RSB.equals(currentDeviceProduct)|| DeviceBlackList.isRSMBType(currentDeviceEntity.getHardwareName())) {

                // A missing list is created and attached to the entity, so the choice is saved
                // with it.
                List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                if (mulBindMsg == null) {
                    mulBindMsg = new ArrayList<>();
                    currentDeviceEntity.setMulBindMsg(mulBindMsg);
                }

                if (ProductType.BWS1.equals(currentDeviceProduct) || ProductType.KT1RSB.equals(currentDeviceProduct)|| ProductType.KD1RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual1(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 1) {
                        mulBindMsg.clear();
                        mulBindMsg.add(new MulBindType());
                    }
                } else if (ProductType.BWS2.equals(currentDeviceProduct)|| ProductType.KT2RSB.equals(currentDeviceProduct)|| ProductType.KD2RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual2(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 2) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 2; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                } else if (ProductType.BWS3.equals(currentDeviceProduct)|| ProductType.KT3RSB.equals(currentDeviceProduct)|| ProductType.KD3RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual3(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 3) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 3; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }else if (ProductType.BWS4.equals(currentDeviceProduct)|| ProductType.KT4RSB.equals(currentDeviceProduct)|| ProductType.KD4RSB.equals(currentDeviceProduct)||DeviceBlackList.isPanelTypeButtonEqual4(currentDeviceEntity.getHardwareName())) {
                    if (mulBindMsg.size() != 4) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 4; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }else if(DeviceBlackList.isPanelTypeButtonEqual5(currentDeviceEntity.getHardwareName())){
                    if (mulBindMsg.size() != 5) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 5; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                } else {
                    if (mulBindMsg.size() != 6) {
                        mulBindMsg.clear();
                        for (int i = 0; i < 6; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                }
                // pirPosition must fit the size chosen above. The entry keeps both the sent
                // btnIndex and the raw dialog row.
                mulBindMsg.get(pirPosition).isAlreadyBind = true;
                mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                mulBindMsg.get(pirPosition).dst_address = id;
                mulBindMsg.get(pirPosition).rc_index_bit = btnIndex;
                mulBindMsg.get(pirPosition).popSelectPosition = position;
                mulBindMsg.get(pirPosition).addTimerEnable = 0;

                sendRequestAtIndex((byte) (pirPosition + 1), (byte) btnIndex, (byte) 0, (byte) low, (byte) height);
            } else {


                // R5_BS_BH overwrites btnIndex from the first table only for the rows listed;
                // other rows keep the earlier value. For example, a TDS_2 target at row 0 gets 2
                // from the first table and then 1 here, while row 3 keeps 8.
                if (ProductType.R5_BS_BH.equals(currentDeviceProduct)) {
                    if (ProductType.CURTAIN.equals(productType)) {
                        if (position == 0) {
                            btnIndex = 2;
                        } else if (position == 1) {
                            btnIndex = 3;
                        }
                    } else if (ProductType.FAN.equals(productType)) {
                        if (position == 0) {
                            btnIndex = 2;
                        } else if (position == 1) {
                            btnIndex = 3;
                        } else if (position == 2) {
                            btnIndex = 4;
                        }
                    } else if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType) || ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                        if (position == 0) {
                            btnIndex = 1;
                        } else if (position == 1) {
                            btnIndex = 2;
                        } else if (position == 2) {
                            btnIndex = 4;
                        }
                    } else {
                        if (position == 0) {
                            btnIndex = 3;
                        } else if (position == 1) {
                            btnIndex = 2;
                        } else if (position == 2) {
                            btnIndex = 4;
                        }
                    }

                    // Five slots, resized if needed, with the wire slot sent unshifted.
                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                    if (mulBindMsg == null) {
                        mulBindMsg = new ArrayList<>();
                    }
                    if (mulBindMsg.size() != 5) {
                        mulBindMsg.clear();
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                        mulBindMsg.add(new MulBindType());
                    }
                    mulBindMsg.get(pirPosition).isAlreadyBind = true;
                    mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                    mulBindMsg.get(pirPosition).dst_address = id;
                    mulBindMsg.get(pirPosition).rc_index_bit = btnIndex;
                    mulBindMsg.get(pirPosition).popSelectPosition = position;
                    mulBindMsg.get(pirPosition).addTimerEnable = 0;

                    sendRequestAtIndex((byte) pirPosition, (byte) btnIndex, (byte) 0, (byte) low, (byte) height);
                } else if (ProductType.PIR.equals(currentDeviceProduct) || ProductType.RSIBH5.equals(currentDeviceProduct)) {

                    if (ProductType.CURTAIN.equals(productType)) {
                        if (position == 0) {
                            btnIndex = 2;
                        } else if (position == 1) {
                            btnIndex = 3;
                        }
                    } else if (ProductType.FAN.equals(productType)) {
                        if (position == 0) {
                            btnIndex = 2;
                        } else if (position == 1) {
                            btnIndex = 3;
                        } else if (position == 2) {
                            btnIndex = 4;
                        }
                    } else if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType) || ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                        if (position == 0) {
                            btnIndex = 1;
                        } else if (position == 1) {
                            btnIndex = 2;
                        } else if (position == 2) {
                            btnIndex = 4;
                        }
                    } else {
                        if (position == 0) {
                            btnIndex = 3;
                        } else if (position == 1) {
                            btnIndex = 2;
                        } else if (position == 2) {
                            btnIndex = 4;
                        }
                    }
                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                    if (mulBindMsg == null) {
                        mulBindMsg = new ArrayList<>();
                    }

                    // b ends as 2 for PIR or 5 for RSIBH5, given the enclosing test.
                    int b = 2;
                    if (!ProductType.PIR.equals(currentDeviceProduct)) {
                        if (ProductType.RSIBH5.equals(currentDeviceProduct)) {
                            b = 5;
                        }else{
                            b = 1;
                        }
                    }

                    if (mulBindMsg.size() != b) {
                        mulBindMsg.clear();
                        for (int i = 0; i < b; i++) {
                            mulBindMsg.add(new MulBindType());
                        }
                    }
                    mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                    mulBindMsg.get(pirPosition).dst_address = id;
                    mulBindMsg.get(pirPosition).rc_index_bit = btnIndex;
                    mulBindMsg.get(pirPosition).popSelectPosition = position;
                    mulBindMsg.get(pirPosition).addTimerEnable = 0;

                    sendRequestAtIndex((byte) (pirPosition + 1), (byte) btnIndex, (byte) 0, (byte) low, (byte) height);
                } else {
                    // Other products send the first table's btnIndex for wire slot 1, and nothing
                    // is stored on the entity.
                    sendRequest((byte) btnIndex, (byte) 0, (byte) low, (byte) height);
                }
            }
        }else {
            // REMOTE and AC_RB02 mapping: curtain 0→2, 1→3, 2→1, else 4; fan 0→2, 1→3, else 4; TDS
            // and TSS 0→2, 1→3, 3 stays 8, else 4; other targets 0→3, 1→2, else 4.
            if (ProductType.CURTAIN.equals(productType)) {
                if (position == 0) {
                    btnIndex = 2;
                } else if (position == 1) {
                    btnIndex = 3;
                } else if (position == 2) {
                    btnIndex = 1;
                } else {
                    btnIndex = 4;
                }
            } else if (ProductType.FAN.equals(productType)) {
                if (position == 0) {
                    btnIndex = 2;
                } else if (position == 1) {
                    btnIndex = 3;
                } else {
                    btnIndex = 4;
                }
            } else if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType) || ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                if (position == 0) {
                    btnIndex = 2;
                } else if (position == 1) {
                    btnIndex = 3;
                } else if (position != 3) {
                    btnIndex = 4;
                }
            } else {
                if (position == 0) btnIndex = 3;
                else if (position == 1) btnIndex = 2;
                else btnIndex = 4;
            }

            // The choice is kept on entity fields instead of a slot list: blue 1, red btnIndex,
            // green the target's hardware id, and level the dialog row.
            currentDeviceEntity.setBlue(1);
            currentDeviceEntity.setRed(btnIndex);
            currentDeviceEntity.setGreen(id);
            currentDeviceEntity.setLevel(position);

            sendRequest((byte) btnIndex, (byte) 0, (byte) low, (byte) height);
        }
    }

    /**
     * From here on, most contract callbacks have empty bodies; this screen acts on list clicks,
     * the option dialog, and the left and right clicks.
     */
    @Override
    public void onBindClick() {

    }

    @Override
    public void onUnBindClick() {

    }

    @Override
    public void onCurtainStartSetting() {

    }

    @Override
    public void onMultiViewClickOk() {
        //no handler;
    }

    @Override
    public void onCurtainOpenClick() {

    }

    @Override
    public void onCurtainPauseClick() {

    }

    @Override
    public void onCurtainCloseClick() {

    }

    @Override
    public void onCurtainP25Click() {

    }

    @Override
    public void onCurtainP50Click() {

    }

    @Override
    public void onCurtainP75Click() {

    }


    @Override
    public void onSwitchPower(boolean isOpen) {

    }

    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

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
    public void onDimmerPower(boolean onOff) {

    }

    @Override
    public void onDimmerLightSb(int progress) {

    }

    @Override
    public void onDimmerBottomLeft() {

    }

    @Override
    public void onDimmerStartSetting() {

    }

    @Override
    public void onRgbcwPower(boolean onOff) {

    }

    @Override
    public void onRgbcwLightSb(int progress) {

    }

    @Override
    public void onRgbcwSpeedSb(int progress) {

    }

    @Override
    public void onRgbcwColorPick(int rgb) {

    }

    @Override
    public void onRgbcwWhitePick(int rgb) {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onRgbcwLeftClick() {

    }

    @Override
    public void onPowerpointLeftPower() {

    }

    @Override
    public void onPowerpointRightPower() {

    }

    @Override
    public void onPowerpointStartSetting() {

    }

    @Override
    public void onPowerPointBottomLeftListener() {

    }

    @Override
    public void setTimerEditMode(boolean editMode) {
        //未使用
    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {
        //未使用
    }

    @Override
    public void setTimerName(String timerName) {
        //未使用
    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> datas) {
        //未使用
    }

    /**
     * Mesh result handler, delivered by Otto after register(). It acts only when the app is
     * offline, there is no gateway, or the current device is REMOTE/R5_BS_BH; online gateway
     * results for other products arrive through tyResponse instead.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // The filter is evaluated per event, against the global online and gateway flags at the
        // moment the reply arrives.
        if (event != null) {
            if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway || ProductType.REMOTE.equals(currentDeviceProduct) || ProductType.R5_BS_BH.equals(currentDeviceProduct)) {
                Bundle bundle = event.data;
                switch (event.what) {
                    case DATA_RECEIVE_BLOCK:
                        int receiveNodeId = event.data.getInt("DeviceIdSrc");
                        byte[] data = event.data.getByteArray("DatagramOctets");
                        // Only blocks whose first byte is 0xB0 and that come from the device being
                        // configured are handled; other blocks and other nodes are ignored.
                        if (data != null && data[0] == (byte) 0xB0) {// 设备返回的链接结果
                            if (currentDeviceEntity != null && receiveNodeId == currentDeviceEntity.getHardwareId()) {

                                // The 30 s timeout and the resend loop are both stopped before the
                                // outcome is read, so neither fires after a matching reply.
                                cancelTimeOut();
                                cancelCheckACRb02VersionTimeout();

                                // A value of 1 at index 3 is treated as success; any other value
                                // is a failure.
                                boolean isSuccess = data[3] == 1;
                                if (isSuccess) {
                                    Log.e("数据库更新 成功", "绑定的设备rcIndex：" + currentDeviceEntity.getGreen() + "   " + currentDeviceEntity.getBlue());
                                    ToastUtils.showToast(R.string.successfully_linked);
                                    PopType popType = PopType.getByName(currentDeviceEntity.getHardwareName());
                                    Log.e("数据库更新 成功", "绑定的设备rcIndex1：" + currentDeviceEntity.getGreen() + "   " + currentDeviceEntity.getBlue());
                                    DeviceBean device = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(currentDeviceEntity.getDid()));
                                    // Same save-then-saveDeviceProperty chain as rb02TYResponse:
                                    // update on io, then property upload and navigation from the
                                    // main thread.
                                    compositeDisposable.add(Observable.just("ui thread").subscribeOn(Schedulers.io()).flatMap(new Function<String, ObservableSource<DeviceEntity>>() {
                                        @Override
                                        public ObservableSource<DeviceEntity> apply(String s) {
                                            return DeviceRepository.getInstance().update(currentDeviceEntity);
                                        }
                                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeviceEntity>() {
                                        @Override
                                        public void accept(DeviceEntity deviceEntity) {
                                            saveDeviceProperty(device, popType);
                                        }
                                    }));
                                } else {
                                    // On failure the tip is hidden and pair_fail shown. The entity
                                    // edits made by the click handler stay in memory unsaved.
                                    view.hideRb02Tip();
                                    compositeDisposable.add(Observable.just("ui thread").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String s){
                                            ToastUtils.showToast(R.string.pair_fail);
                                        }
                                    }));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts a link attempt in the UI: it starts the 30 s timeout and shows the press-6 tip when
     * isRemote is true, or the plain tip otherwise. Callers pass true only for REMOTE or R5_BS_BH.
     */
    private void startRequest(boolean isRemote) {
        startTimeOut();
        if (isRemote) {
            view.showRb02Press6Tip();
        } else {
            view.showRb02Tip();
        }
    }

    /**
     * Handle of the most recent timeout. cancelTimeOut disposes only this handle.
     */
    Disposable start_request;

    private void startTimeOut() {
        // After 30 s the tip is hidden, the resend loop stopped and pair_fail shown on the main
        // thread, unless cancelTimeOut or onDestroy disposes the timer first.
        start_request = Observable.just("start requst").subscribeOn(Schedulers.io()).delay(30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                view.hideRb02Tip();
                cancelCheckACRb02VersionTimeout();
                ToastUtils.showToast(R.string.pair_fail);
            }
        });

        compositeDisposable.add(start_request);
    }

    private void cancelTimeOut() {
        if (start_request != null && !start_request.isDisposed()) {
            start_request.dispose();
        }
    }


    /**
     * Set on the first navigation after a successful link and never cleared, so later successes on
     * this presenter only hide the tip.
     */
    boolean isPop = false;

    /**
     * Finishes a successful link. In offline mode it goes straight to
     * calledByAfterSaveDeviceProperty. Otherwise a new thread builds the entity's property string
     * and saves it as the device's "remark", then continues the same way on either callback. With
     * a null device or entity in online mode, neither step runs, so the tip stays and no
     * navigation happens.
     */
    public void saveDeviceProperty(final DeviceBean device, final PopType popType) {

        if (GlobalBean.offLineMode) {
            calledByAfterSaveDeviceProperty(popType);
        } else {
            Log.e("saveDeviceProperty", device != null ? device.getName() : "null");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (device != null && currentDeviceEntity != null) {
                        String property = NortazoBeanTuyaBuilder.builderDevice(currentDeviceEntity);
                        // LinkedHashMap keeps the four keys in insertion order: bizType, devId,
                        // code, value.
                        Map<String, Object> propertyMap = new LinkedHashMap<>();
                        propertyMap.put("bizType", 0);
                        propertyMap.put("devId", device.getDevId());
                        propertyMap.put("code", "remark");
                        propertyMap.put("value", property);
                        Log.e(device.getName() + property.length(), property);
                        // Success and error lead to the same follow-up, so a failed upload does
                        // not block navigation.
                        NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(propertyMap, new DeviceCallBack() {
                            @Override
                            public void onSuccess() {
                                calledByAfterSaveDeviceProperty(popType);
                            }

                            @Override
                            public void onError(String error) {
                                calledByAfterSaveDeviceProperty(popType);
                            }

                        });


                    }
                }
            }).start();
        }
    }

    /**
     * Hides the waiting tip, then navigates at most once per presenter. REMOTE, R5_BS_BH, PIR,
     * RSIBH5 and the slot-list products go to popTouchPop, and every other product to popSelf.
     * After unRegister only the tip is hidden.
     */
    private void calledByAfterSaveDeviceProperty(PopType popType) {
        view.hideRb02Tip();

        if (!isRegister) {
            return;
        }

        Log.e("AAAAAAAAAAA", "CALL了");

        if (!isPop) {
            isPop = true;

            if (
                    PopType.REMOTE.equals(popType) || PopType.R5_BS_BH.equals(popType) || PopType.PIR.equals(popType) || PopType.RSIBH5.equals(popType) ||

                            PopType.BWS1.equals(popType) ||
                            PopType.BWS2.equals(popType) ||
                            PopType.BWS3.equals(popType) ||
                            PopType.BWS4.equals(popType) ||
                            PopType.BWS6.equals(popType) ||
                            PopType.KT1RSB.equals(popType) ||
                            PopType.KT2RSB.equals(popType) ||
                            PopType.KT3RSB.equals(popType) ||
                            PopType.KT4RSB.equals(popType) ||
                            PopType.KT6RSB.equals(popType) ||
                            PopType.KD1RSB.equals(popType) ||
                            PopType.KD2RSB.equals(popType) ||
                            PopType.KD3RSB.equals(popType) ||
                            PopType.KD4RSB.equals(popType) ||
                            PopType.KD6RSB.equals(popType) || DeviceBlackList.isRSMBType(currentDeviceEntity.getHardwareName())) {
                view.popTouchPop();
            } else {
                view.popSelf();
            }

        }
    }


    @Override
    public void onFindMe() {
        Log.e("onFindMe", "");
    }

    @Override
    public void onCurtainStepBeginClick() {
        //off
    }

    @Override
    public void onCurtainStepOneTouchDownClick() {
        //off
    }

    @Override
    public void onCurtainStepOneTouchUpClick() {
        //off
    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
        //off
    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {
        //off
    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
        //off
    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {
        //off
    }

    @Override
    public void onFanSwitchSetting(int position) {
        //off
    }

    @Override
    public void onLeftListener() {
        //off
    }

    @Override
    public void onLightSwitchSetting(boolean isOn) {
        //off
    }

    @Override
    public void onThermostatFanSpeed(int speed) {

    }

    @Override
    public void onThermostatMode(int mode) {

    }

    @Override
    public void onThermostatPower(boolean isOn) {

    }

    @Override
    public void onThermostatTargetTempSet(int temp) {

    }

    @Override
    public void onThermostatSetting() {

    }

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity e) {

    }

    @Override
    public void onFanControlStartSetting() {

    }

    @Override
    public void onSupport(int resId) {

    }

    @Override
    public void onT3DimmerStartSetting() {

    }

    @Override
    public void onT3DimmerLevel(int switchNo, int level) {
        // Only logs the channel and level; no command is sent from this screen.
        Log.e("onT3DimmerSwitch" ,"通道"+switchNo+",亮度："+level);
    }

    @Override
    public void onT3DimmerSwitch(boolean onOff, int switchNo, int dim) {
        // Only logs; no command is sent.
        Log.e("onT3DimmerSwitch" ,"通道"+switchNo+",开关："+onOff);
    }


    @Override
    public void onT3SwitchStartSetting() {

    }

    @Override
    public void onT3Switch(boolean onOff, int switchNo) {
        // Only logs; no command is sent.
        Log.e("onT3Switch" ,"通道"+switchNo+",开关："+onOff);
    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3CCTTemperature(int temp) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTClick(int switchNo, int click) {

    }

    @Override
    public void onT3CCTTouchDown(int switchNo) {

    }

    @Override
    public void onT3CCTTouchUp(int switchNo) {

    }

    /**
     * Click kinds passed to the timer-warning dialog, so OK can re-enter the right handler. Rooms
     * have no kind because onRoomClick skips the warning.
     */
    private static final int CLICK_TYPE_DEVICE = 0x10;
    private static final int CLICK_TYPE_GROUP = 0x20;
    private static final int CLICK_TYPE_SCENE = 0x30;
}
