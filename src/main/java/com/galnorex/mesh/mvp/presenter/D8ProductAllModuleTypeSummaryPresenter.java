/*
 * Runs the "link to" screen, where the user picks a device, group, room or scene for one slot
 * (pirPosition) of the device being configured (remoteDeviceEntity). start() loads four parallel
 * pairs of lists: UI beans for the view and entities for the logic, kept at matching indexes. A
 * click fills the slot's MulBindType record and the bind_* fields, then pushes a request through
 * an emitter to an io-thread stream. linkToRequest builds a 9-byte frame from those fields and
 * sends it through cloud data point "105" when a gateway is online, or over the mesh with timed
 * resends otherwise. A reply from either RxBus TYResult or an Otto MeshResponseEvent ends the
 * 30-second timeout, writes the entity to the database and then stores a remark property.
 * setDataIds must load remoteDeviceEntity before any click, and onDestroy releases the
 * subscriptions.
 */
package com.galnorex.mesh.mvp.presenter;

import android.os.Bundle;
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
 * Implements the whole presenter contract, but only the start, load, click, dialog, reply and
 * unbind paths do any work. The many other overrides near the end have empty bodies.
 */
public class D8ProductAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private View presenterView;

    private DeviceListPresenter presenter;

    private AllModuleTypeSummaryContract.View view;

    private int dataIndex;

    /**
     * devices and deviceEntities grow together, so devices.get(i) is the UI bean for
     * deviceEntities.get(i). onDeviceClick and onSingleSelectDialogItemClick rely on that shared
     * index.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();//设备数据库信息

    /**
     * Same index pairing as the device lists. onGroupClick takes a view position straight into
     * groupEntities.
     */
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();//组数据库信息

    /**
     * Index-aligned with roomEntities, which onRoomClick reads by view position.
     */
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();//房间数据库信息

    /**
     * Index-aligned with sceneEntities, which onSceneClick reads by view position.
     */
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();//场景数据库信息

    private ArrayList<AllModuleTypeUiBean> timers = new ArrayList<>();//被添加的定时器数据库信息
    private ArrayList<TimerEntity> timerEntities = new ArrayList<>();

    /**
     * Set when start() subscribes its request stream. sendRequestAtIndex pushes through it only
     * when it is non-null.
     */
    private ObservableEmitter<ClearAddTimerBean> globaleClearAddTimer;

    /**
     * Holds the database loads, the request stream, the save chains and the 30-second timeout.
     * onDestroy clears it all in one call.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Product type of the device being configured. The click handlers and linkToRequest set it
     * from remoteDeviceEntity's hardware name; onEvent and the slot sizing in
     * onSingleSelectDialogItemClick read it.
     */
    private ProductType remoteDeviceProduct = null;
    /**
     * Holds the value returned by DataModel.sendData for the latest mesh request. It starts at
     * -100 before any send.
     */
    int requestId = -100;
    /**
     * Id of the current binding target, from the constructor. The device, group and scene loaders
     * compare it with did, gid and sid to pre-select one entry. Rooms are not compared.
     */
    private int bindID = 0;
    /**
     * RxBus subscription made in start(). onDestroy disposes it without a null check, so start()
     * must have run first.
     */
    private Disposable disposable = null;

    /**
     * Becomes true on the first entity click and is never set back to false here. Until then,
     * rb02TYResponse, the mesh reply handler and saveDeviceProperty ignore everything.
     */
    private boolean isClickEntity = false;

    /**
     * Handle of the 2-second resend loop, so that a reply, the 30-second timeout or onDestroy can
     * stop it.
     */
    private Disposable checkACRb02Disposable = null;

    /**
     * Bytes 3 to 7 of the link frame: slot index, rc index low and high, target id low and high.
     * Each click handler sets all five before it sends, because linkToRequest reads these fields
     * and not the queued bean.
     */
    private byte bind_sw_rb02_index;
    private byte bind_rc_index_low;
    private byte bind_rc_index_height;
    private byte bind_idLow;
    private byte bind_idHigh;
    /**
     * Written as 1 to 4 by the entity click handlers (device, group, room, scene). No code here
     * reads it back.
     */
    private byte bind_sw_bind_type;
    /**
     * Type code chosen by getBindType or onSingleSelectDialogItemClick. It is kept only in this
     * field; the frame built in linkToRequest carries no type byte.
     */
    private byte bind_sw_rb02_type;
    private ArrayList<Integer> ids;
    /**
     * Entity of the device being configured, filled asynchronously by setDataIds. Almost every
     * path dereferences it, so it must be loaded before the user clicks anything. A successful
     * reply saves it in its mutated form.
     */
    private DeviceEntity remoteDeviceEntity;//密接设备数据库信息
    /**
     * Index of the slot being bound in the remote device's MulBindType list. The frame's slot byte
     * is pirPosition + 1 (slot 0 is sent as 1), while unbindDevice sends pirPosition unchanged.
     */
    int pirPosition;

    /**
     * The id argument becomes bindID, which the loaders use for pre-selection. The caller's View
     * is kept in presenterView.
     */
    public D8ProductAllModuleTypeSummaryPresenter(DeviceListPresenter presenter, int dataIndex, View view, int id, AllModuleTypeSummaryContract.View allModuleTypeSummaryView) {
        this.view = allModuleTypeSummaryView;
        this.presenter = presenter;
        this.dataIndex = dataIndex;
        this.presenterView = view;
        this.bindID = id;
    }

    @Override
    public void setDataIds(ArrayList<Integer> intentParcelableArrayListExtra) {
        this.ids = intentParcelableArrayListExtra;
        for (Integer integer : ids) {
            compositeDisposable.add(DeviceRepository.getInstance().getById(integer).subscribeOn(Schedulers.io()).subscribe(new Consumer<DeviceEntity>() {
                @Override
                public void accept(DeviceEntity deviceEntity) throws Exception {
                    D8ProductAllModuleTypeSummaryPresenter.this.remoteDeviceEntity = deviceEntity;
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
        App.bus.register(this);

        view.showMainTitle(true, R.string.link_to);
        // The four loads run concurrently. Each fills its own pair of lists and hands them to the
        // view on the main thread.
        initDevice();//设备
        initGroup();
        initRoom();
        initScene();

        // The emitter is kept so sendRequestAtIndex can push requests. Until start() has subscribed it
        // is null, and sendRequestAtIndex drops the request. Requests are handled one at a time on an io
        // thread, so linkToRequest never runs on the main thread.
        compositeDisposable.add(Observable.create(new ObservableOnSubscribe<ClearAddTimerBean>() {
            @Override
            public void subscribe(ObservableEmitter<ClearAddTimerBean> emitter) throws Exception {
                globaleClearAddTimer = emitter;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<ClearAddTimerBean>() {
            @Override
            public void accept(ClearAddTimerBean clearAddTimerBean) throws Exception {
                linkToRequest(clearAddTimerBean);
            }
        }));

        // No scheduler is set, so tyResponse runs on whichever thread posts the TYResult to RxBus.
        disposable = RxBus.get().toObservable(TYResult.class)
                .subscribe(new Consumer<TYResult>() {
                    @Override
                    public void accept(TYResult result) throws Exception {
                        tyResponse(result);
                    }
                });
    }

    /**
     * Only cloud results carrying key "105" are parsed. Of the objects parseCloudEvent can return,
     * only an Rb02Response is acted on; anything else is dropped.
     */
    private void tyResponse(TYResult response) {
        if (response.map.get("105") != null){
            Object o = EventResponse.parseCloudEvent(response);
            if (o instanceof Rb02Response) {
                rb02TYResponse((Rb02Response) o);
            }
        }
    }

    /**
     * Handles the cloud reply to a link sent in linkToRequest's gateway branch. State 1 counts as
     * success and cancels the 30-second timeout; any other state only shows bind_fail.
     */
    private void rb02TYResponse(Rb02Response response) {
        if (!isClickEntity){
            return;
        }
        if (response.state == 1){
            cancelTimeOut();
            // Looked up before the database update so the save step can use it. A null result is
            // passed on, and saveDeviceProperty's worker then returns early when online.
            DeviceBean device = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            ToastUtils.showToast(R.string.successfully_linked);
            Log.e("数据库更新成功","绑定的设备rcIndex3："+remoteDeviceEntity.getGreen()+"   "+remoteDeviceEntity.getBlue());

            PopType popType = PopType.getByName(remoteDeviceEntity.getHardwareName());
            // The emitted string only triggers the chain. The repository update runs on an io
            // thread, then saveDeviceProperty runs on the main thread, after the changed slot data
            // and blue/green values are stored.
            compositeDisposable.add(Observable.just("ui thread")
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<String, ObservableSource<DeviceEntity>>() {
                        @Override
                        public ObservableSource<DeviceEntity> apply(String s) throws Exception {
                            return DeviceRepository.getInstance().update(remoteDeviceEntity);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            saveDeviceProperty(device, popType);
                        }
                    }));
        }else {
            // Posted to the main thread because this method can run on whatever thread delivered
            // the TYResult.
            compositeDisposable.add(Observable.just("ui thread")
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            ToastUtils.showToast(R.string.bind_fail);
                        }
                    }));
        }
    }

    @Override
    public void onDestroy() {
        App.bus.unregister(this);

        compositeDisposable.clear();
        cancelCheckACRb02VersionTimeout();
        disposable.dispose();
    }

    /**
     * 初始化设备
     */
    private void initDevice() {
        // Both lists are cleared together so their indexes stay paired. The callback parameter
        // shadows the field deviceEntities, which is why the field is reached through the
        // outer-class this.
        devices.clear();
        deviceEntities.clear();
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<DeviceEntity>>() {

            @Override
            public void accept(List<DeviceEntity> deviceEntities) throws Exception {
                for (DeviceEntity deviceEntity : deviceEntities) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                    // The lookup with an empty check gives usable on and selected images even when
                    // the stored icon name is missing.
                    DeviceUiMap uiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                    allModuleTypeUiBean.imageResOn = uiMapWithEmptyCheck.onResId;
                    allModuleTypeUiBean.imageResSelected = uiMapWithEmptyCheck.selectedResId;
                    allModuleTypeUiBean.name = deviceEntity.getName();

                    // Marks the device that is already the binding target, so it shows as selected
                    // from the start.
                    if (deviceEntity.getDid() == bindID) {
                        allModuleTypeUiBean.isSelected = true;
                    }

                    String hardwareName = deviceEntity.getHardwareName();
                    // Blacklisted hardware names are skipped for both lists at once. A device's
                    // position on screen is therefore its position in the filtered list, not in
                    // the repository result.
                    if (!DeviceBlackList.rb02LinkToBlackList(hardwareName)) {//过滤        不显示的设备
                        devices.add(allModuleTypeUiBean);
                        D8ProductAllModuleTypeSummaryPresenter.this.deviceEntities.add(deviceEntity);
                    }
                }
                view.showDevice(devices);
            }
        }));
    }

    /**
     * 初始化组
     */
    private void initGroup() {
        // Groups are not filtered beyond what the repository query returns. Every entry goes into
        // both aligned lists.
        groups.clear();
        groupEntities.clear();
        compositeDisposable.add(GroupRepository.getInstance().getAllExceptAllOnOff().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<GroupEntity>>() {
            @Override
            public void accept(List<GroupEntity> groupEntities) throws Exception {
                for (GroupEntity groupEntity : groupEntities) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                    GroupUiMap uiMapWithEmptyCheck = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                    allModuleTypeUiBean.imageResOn = uiMapWithEmptyCheck.onResId;
                    allModuleTypeUiBean.imageResSelected = uiMapWithEmptyCheck.selectedResId;
                    allModuleTypeUiBean.name = groupEntity.getName();
                    if (groupEntity.getGid() == bindID) {
                        allModuleTypeUiBean.isSelected = true;
                    }

                    D8ProductAllModuleTypeSummaryPresenter.this.groups.add(allModuleTypeUiBean);
                    D8ProductAllModuleTypeSummaryPresenter.this.groupEntities.add(groupEntity);
                }
                view.showGroup(groups);
            }
        }));
    }

    /**
     * 初始化房间
     */
    private void initRoom() {
        rooms.clear();
        roomEntities.clear();
        // Rooms get only an on-image and are never pre-selected: no selected image is set and rid
        // is not compared with bindID.
        compositeDisposable.add(RoomRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<RoomEntity>>() {
            @Override
            public void accept(List<RoomEntity> allRoom) throws Exception {

                for (RoomEntity roomEntity : allRoom) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                    RoomTypeProvider roomTypeProvider = new RoomTypeProvider();
                    // The room icon resource is resolved by its stored name, through
                    // RoomTypeProvider with the application context.
                    allModuleTypeUiBean.imageResOn = roomTypeProvider.providerNormalSizeByName(App.get(), roomEntity.getIcon());
                    allModuleTypeUiBean.name = roomEntity.getName();
                    roomEntity.getRid();
                    rooms.add(allModuleTypeUiBean);
                    roomEntities.add(roomEntity);
                }
                view.showRoom(rooms);
            }
        }));
    }

    /**
     * 初始化场景
     */
    private void initScene() {
        // Scenes are listed without filtering. sid is compared with bindID for pre-selection.
        scenes.clear();
        sceneEntities.clear();
        compositeDisposable.add(SceneRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(new Consumer<List<SceneEntity>>() {
            @Override
            public void accept(List<SceneEntity> sceneEntities) throws Exception {
                for (SceneEntity sceneEntity : sceneEntities) {
                    AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                    SceneUiMap uiMapWithEmptyCheck = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                    allModuleTypeUiBean.imageResOn = uiMapWithEmptyCheck.onResId;
                    allModuleTypeUiBean.imageResSelected = uiMapWithEmptyCheck.selectedResId;
                    allModuleTypeUiBean.name = sceneEntity.getName();

                    if (sceneEntity.getSid() == bindID) {
                        allModuleTypeUiBean.isSelected = true;
                    }
                    scenes.add(allModuleTypeUiBean);
                    D8ProductAllModuleTypeSummaryPresenter.this.sceneEntities.add(sceneEntity);
                }
                view.showScene(scenes);
            }
        }));
    }

    @Override
    public void onDeviceClick(int position) {//点击设备
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            return;
        }

        for (AllModuleTypeUiBean allModuleTypeUiBean1 : groups) {
            if (allModuleTypeUiBean1.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_group);
                return;
            }
        }

        for (AllModuleTypeUiBean allModuleTypeUiBean1 : scenes) {
            if (allModuleTypeUiBean1.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_scene);
                return;
            }
        }

        // Deselecting only flips the flag and redraws the list. No unbind request is sent and
        // remoteDeviceEntity is left unchanged.
        if (devices.get(position).isSelected) {
            devices.get(position).isSelected = !devices.get(position).isSelected;
            view.showDevice(devices);
            return;
        } else {
            isClickEntity = true;
            bind_sw_bind_type = 1;
            devices.get(position).isSelected = true;
            view.showDevice(devices);

            // Saved so onSingleSelectDialogItemClick can find this device after the dialog returns
            // a position.
            clickIndex = position;
            DeviceEntity deviceEntity = deviceEntities.get(position);
            int hardwareId = deviceEntity.getHardwareId();
            // Bytes 0 and 1 of the target's hardware id become the target id bytes of the frame.
            byte idLow = (byte) BinaryUtils.takeIntByte(hardwareId, 0);
            byte idHigh = (byte) BinaryUtils.takeIntByte(hardwareId, 1);
            ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());

            remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());

            // These five socket products need the user to pick a route first. The list defaults to
            // dialog_ppt_list and is replaced by the two-route or three-route list for the TDS/TSS
            // variants.
            if (ProductType.PPT.equals(productType)
                    || ProductType.TDS_2.equals(productType)
                    || ProductType.TSS_2.equals(productType)
                    || ProductType.TDS_3.equals(productType)
                    || ProductType.TSS_3.equals(productType)) {
                //弹窗 左 插座   中插座   右 插座
                SingleSelectListDialog.SingleSelectListDialogUiBean singleSelectListDialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                singleSelectListDialogUiBean.title = App.get().getString(R.string.select_link_title);
                String[] strings = App.get().getResources().getStringArray(R.array.dialog_ppt_list);

                if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType)) {
                    strings = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
                } else if (ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                    strings = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
                }
                List<String> items = Arrays.asList(strings);
                singleSelectListDialogUiBean.items = items;
                view.showSingleSelectDialog(singleSelectListDialogUiBean);
            } else if (ProductType.CURTAIN.equals(productType)) {
                // A PIR remote at slot 0 needs no route choice. The slot is bound straight away
                // with rc index low 1 and the request is sent.
                if (ProductType.PIR.equals(remoteDeviceProduct) && pirPosition == 0) {//0号插座时。默认绑定
                    startRequest(false);
                    List<MulBindType> mulBindType = remoteDeviceEntity.getMulBindMsg();
                    if (mulBindType == null) {
                        mulBindType = new ArrayList<>();
                    }
                    // The PIR slot list is forced to exactly two entries. Any other size,
                    // including empty, is cleared and rebuilt with fresh entries, which drops
                    // earlier slot data.
                    if (mulBindType.size() != 2) {
                        mulBindType.clear();
                        mulBindType.add(new MulBindType());
                        mulBindType.add(new MulBindType());
                    }
                    mulBindType.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                    mulBindType.get(pirPosition).dst_address = hardwareId;
                    mulBindType.get(pirPosition).rc_index_bit = 1;
                    mulBindType.get(pirPosition).addTimerEnable = 0;
                    // All five bind_* fields are set before the send, because linkToRequest builds
                    // the frame from them. With pirPosition 0 the slot byte is 1.
                    bind_sw_rb02_index = (byte) (pirPosition + 1);
                    bind_rc_index_low = (byte) 1;
                    bind_rc_index_height = (byte) 0;
                    bind_idLow = idLow;
                    bind_idHigh = idHigh;
                    sendRequestAtIndex(((byte) (pirPosition + 1)), (byte) 1, (byte) 0, idLow, idHigh);
                } else {
                    SingleSelectListDialog.SingleSelectListDialogUiBean singleSelectListDialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    singleSelectListDialogUiBean.title = App.get().getString(R.string.select_link_title);
                    String[] strings = App.get().getResources().getStringArray(R.array.dialog_curtain_list);
                    List<String> items = Arrays.asList(strings);
                    singleSelectListDialogUiBean.items = items;
                    view.showSingleSelectDialog(singleSelectListDialogUiBean);
                }
            } else if (ProductType.FAN.equals(productType)) {
                //FAN
                SingleSelectListDialog.SingleSelectListDialogUiBean singleSelectListDialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                singleSelectListDialogUiBean.title = App.get().getString(R.string.select_link_title);
                String[] strings = App.get().getResources().getStringArray(R.array.dialog_fan_list);
                List<String> items = Arrays.asList(strings);
                singleSelectListDialogUiBean.items = items;
                view.showSingleSelectDialog(singleSelectListDialogUiBean);
            } else {
                startRequest(false);
                // Blue 1 marks the stored target as a device and green holds its hardware id.
                // Group, room and scene clicks use 2, 4 and 3.
                remoteDeviceEntity.setBlue(1);//设备
                remoteDeviceEntity.setGreen(hardwareId);//选中的设备

                List<MulBindType> mulBindType = remoteDeviceEntity.getMulBindMsg();
                if (mulBindType == null) {
                    mulBindType = new ArrayList<>();
                }
                // Slot count follows the remote's product: 1, 2, 3 or 4 for the BWS, KT and KD
                // variants with that number, and 6 for anything else. The list is rebuilt only
                // when its size differs, and pirPosition must be below the count or get() throws.
                if (ProductType.BWS1.equals(remoteDeviceProduct)||ProductType.KT1RSB.equals(remoteDeviceProduct)
                        || ProductType.KD1RSB.equals(remoteDeviceProduct)) {
                    if (mulBindType.size() != 1) {
                        mulBindType.clear();
                        mulBindType.add(new MulBindType());
                    }
                }else if(ProductType.BWS2.equals(remoteDeviceProduct)||ProductType.KT2RSB.equals(remoteDeviceProduct)
                        || ProductType.KD2RSB.equals(remoteDeviceProduct)){
                    if (mulBindType.size() != 2) {
                        mulBindType.clear();
                        for (int i = 0; i < 2; i++) {
                            mulBindType.add(new MulBindType());
                        }
                    }
                }else if(ProductType.BWS3.equals(remoteDeviceProduct)||ProductType.KT3RSB.equals(remoteDeviceProduct)
                        || ProductType.KD3RSB.equals(remoteDeviceProduct)){
                    if (mulBindType.size() != 3) {
                        mulBindType.clear();
                        for (int i = 0; i < 3; i++) {
                            mulBindType.add(new MulBindType());
                        }
                    }
                }else if(ProductType.BWS4.equals(remoteDeviceProduct)||ProductType.KT4RSB.equals(remoteDeviceProduct) || ProductType.KD4RSB.equals(remoteDeviceProduct)){
                    if (mulBindType.size() != 4) {
                        mulBindType.clear();
                        for (int i = 0; i < 4; i++) {
                            mulBindType.add(new MulBindType());
                        }
                    }
                }else{
                    if (mulBindType.size() != 6) {
                        mulBindType.clear();
                        for (int i = 0; i < 6; i++) {
                            mulBindType.add(new MulBindType());
                        }
                    }
                }
                // Records the binding in the slot: target kind device, target address the hardware
                // id, rc index bit 1.
                mulBindType.get(pirPosition).isAlreadyBind = true;
                mulBindType.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                mulBindType.get(pirPosition).dst_address = hardwareId;
                mulBindType.get(pirPosition).rc_index_bit = 1;

                bind_sw_rb02_index = (byte) (pirPosition + 1);
                bind_rc_index_low = (byte) (1);
                bind_rc_index_height = (byte) 0;

                bind_idLow = idLow;
                bind_idHigh = idHigh;
                // Picks the type code from the target's product and sends. The timeout and tip
                // were already started at the top of this branch.
                getBindType(productType);
            }
        }
    }

    /**
     * Position in devices and deviceEntities of the device whose click last opened a route dialog.
     */
    int clickIndex;

    /**
     * 设置绑定类型
     */
    private void getBindType(ProductType productType) {
        // The type code comes from this chain of comparisons and falls back to 1. Whatever it
        // picks, the method always sends using the bind_* fields set by the caller.
        if (PopType.RGB_CW.equals(productType) || PopType.CCT_DOWN_LIGHT.equals(productType)) {
            bind_sw_rb02_type = 7;
        } else if (PopType.DIMMER.equals(productType)) {
            bind_sw_rb02_type = 2;
        } else if (PopType.VERTICAL_SOCKET.equals(productType)) {
            bind_sw_rb02_type = 10;
        } else if (PopType.DAYLIGHT_SENSOR.equals(productType)) {
            bind_sw_rb02_type = 6;
        } else if (PopType.TEMPERATURE.equals(productType)) {
            bind_sw_rb02_type = 9;
        } else if (PopType.DRY_CONTACT.equals(productType)) {
            bind_sw_rb02_type = 7;
        } else {
            bind_sw_rb02_type = 1;
        }
        sendRequestAtIndex(bind_sw_rb02_index, bind_rc_index_low, bind_rc_index_height, bind_idLow, bind_idHigh);
    }

    /**
     * Packs the arguments into a bean and queues it. The request is dropped when start() has not
     * yet subscribed the emitter. Processing happens on an io thread, so the caller returns at
     * once.
     */
    public void sendRequestAtIndex(byte index, byte low, byte height, byte idLow, byte idHigh) {
        ClearAddTimerBean clearAddTimerBean = new ClearAddTimerBean();
        clearAddTimerBean.sw_rb02_index = index;
        clearAddTimerBean.rc_index_low = low;
        clearAddTimerBean.rc_index_height = height;
        clearAddTimerBean.idLow = idLow;
        clearAddTimerBean.idHigh = idHigh;

        if (globaleClearAddTimer != null) {
            globaleClearAddTimer.onNext(clearAddTimerBean);
        }
    }

    /**
     * The frame is built from the bind_* fields, not from the passed bean, so every caller must
     * set those fields before sendRequestAtIndex. The 9 bytes are three header bytes, then index,
     * rc_index low and high, target id low and high, and a trailing 1.
     */
    private void linkToRequest(ClearAddTimerBean clearAddTimerBean) {
        // Worked frame for a group click with pirPosition 1: the slot byte is 2 and rc index low
        // is 32 (0x20), giving 9B 07 01 02 20 00 idLow idHigh 01.
        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        byte[] bytes = {(byte) 0x9B, (byte) 0x07, (byte) 0x01, bind_sw_rb02_index, bind_rc_index_low, bind_rc_index_height, bind_idLow, bind_idHigh, (byte) 1};

        // With a gateway online, only bytes 3 to 7 go to the cloud, as data point "105", and the
        // reply arrives through tyResponse. This branch starts no resend loop and leaves requestId
        // unchanged.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (device != null) {
                // The five bytes become a 10-character hex string, the value encoded for data
                // point "105" with the remote's product key.
                byte[] expandValue = new byte[5];
                expandValue[0] = bytes[3];//sw_rb02_index;
                expandValue[1] = bytes[4];//rc_index_low
                expandValue[2] = bytes[5];//rc_index_height
                expandValue[3] = bytes[6];//dstAddress_low
                expandValue[4] = bytes[7];//dstAddress_height

                String value = BinaryUtils.bytesToHexString(expandValue);
                String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(remoteDeviceEntity.getHardwareName()), "105", value);
                NortazoManager.getInstance(App.get()).publishDpsByDevice(device.getDevId(), commandsByDps, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String s) {
                        ToastUtils.showToast(App.get(), s);
                        D8ProductAllModuleTypeSummaryPresenter.this.view.hideRb02Tip();
                    }
                });
            } else {
                // Nothing is sent in this case. The tip stays open until the 30-second timeout
                // fires.
                ToastUtils.showToast(App.get(), "DeviceBean is null");
            }
        } else {
            // Without an online gateway the full frame goes over the mesh. The resend loop then
            // repeats the same bytes until a reply or the timeout stops it.
            requestId = DataModel.sendData(remoteDeviceEntity.getHardwareId(), bytes, true);
            startCheckACRb02VersionTimeout(remoteDeviceEntity.getHardwareId(), bytes);
        }
    }

    private void startCheckACRb02VersionTimeout(int deviceId, byte[] request) {
        // Any earlier loop is stopped first, so at most one resend loop runs at a time.
        cancelCheckACRb02VersionTimeout();
        // The first resend comes 2 seconds after the initial send, then every 2 seconds, ten in
        // total. That is up to eleven transmissions within 20 seconds, all inside the 30-second
        // timeout window.
        Observable.interval(2, 2, TimeUnit.SECONDS)
                .take(10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is taken from onSubscribe because the subscribe call returns
                        // nothing here. This loop is not added to compositeDisposable.
                        checkACRb02Disposable = d;
                    }

                    @Override
                    public void onNext(Long o) {
                        DataModel.sendData(deviceId, request, true);
                        Log.e("重发", "name:" + remoteDeviceEntity.getHardwareName() + ",data:" + BinaryUtils.bytesToHexString(request));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void cancelCheckACRb02VersionTimeout() {
        // Null-safe and idempotent: calling it with no loop, or one already finished, does
        // nothing.
        if (checkACRb02Disposable != null) {
            if (!checkACRb02Disposable.isDisposed()) {
                checkACRb02Disposable.dispose();
            }
        }
    }


    /**
     * 点击了 组
     */
    @Override
    public void onGroupClick(int index) {
        // Unlike device clicks, a group click skips the admin check and the selection checks and
        // always sends a request.
        isClickEntity = true;
        GroupEntity groupEntity = groupEntities.get(index);

        int gid = groupEntity.getGid();
        byte idLow = (byte) BinaryUtils.takeIntByte(gid, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(gid, 1);
        remoteDeviceEntity.setBlue(2);//组
        remoteDeviceEntity.setGreen(gid);//选中的组
        // Blue 2 marks a group target and green holds the gid.
        bind_sw_bind_type = 2;

        List<MulBindType> mulBindType = remoteDeviceEntity.getMulBindMsg();
        if (mulBindType == null) {
            mulBindType = new ArrayList<>();
        }
        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        // The slot list is sized exactly as in onDeviceClick: 1 to 4 for the numbered BWS, KT and
        // KD variants, 6 otherwise. It is rebuilt only on a size mismatch.
        if (ProductType.BWS1.equals(remoteDeviceProduct)||ProductType.KT1RSB.equals(remoteDeviceProduct)
                || ProductType.KD1RSB.equals(remoteDeviceProduct)) {
            if (mulBindType.size() != 1) {
                mulBindType.clear();
                mulBindType.add(new MulBindType());
            }
        }else if(ProductType.BWS2.equals(remoteDeviceProduct)||ProductType.KT2RSB.equals(remoteDeviceProduct)
                || ProductType.KD2RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 2) {
                mulBindType.clear();
                for (int i = 0; i < 2; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS3.equals(remoteDeviceProduct)||ProductType.KT3RSB.equals(remoteDeviceProduct)
                || ProductType.KD3RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 3) {
                mulBindType.clear();
                for (int i = 0; i < 3; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS4.equals(remoteDeviceProduct)||ProductType.KT4RSB.equals(remoteDeviceProduct)
                || ProductType.KD4RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 4) {
                mulBindType.clear();
                for (int i = 0; i < 4; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else{
            if (mulBindType.size() != 6) {
                mulBindType.clear();
                for (int i = 0; i < 6; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }

        mulBindType.get(pirPosition).isAlreadyBind = true;
        mulBindType.get(pirPosition).rc_index = MulBindType.RC_INDEX_GROUP;
        mulBindType.get(pirPosition).dst_address = gid;
        mulBindType.get(pirPosition).rc_index_bit =  1;
        mulBindType.get(pirPosition).addTimerEnable =  0;

        bind_sw_rb02_index = (byte) (pirPosition + 1);
        // Group links send rc index low 32 and carry the gid in the target id bytes.
        bind_rc_index_low = (byte) 32;
        bind_rc_index_height = (byte) 0;

        bind_idLow = idLow;
        bind_idHigh = idHigh;

        startRequest(false);
        // The remote device's own product type is passed to getBindType here, not a type derived
        // from the group.
        getBindType(remoteDeviceProduct);
    }

    private int getCCTPost(int cctPos) {
        // Returns its argument unchanged.
        return cctPos;
    }

    /**
     * 点击了 房间
     */
    @Override
    public void onRoomClick(int position) {
        // A room is linked like a group: rc index low 32, the room id in the target id bytes, and
        // blue set to 4.
        isClickEntity = true;
        RoomEntity roomEntity = roomEntities.get(position);
        int rid = roomEntity.getRid();
        byte idLow = (byte) BinaryUtils.takeIntByte(rid, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(rid, 1);
        remoteDeviceEntity.setBlue(4);//房间
        remoteDeviceEntity.setGreen(rid);
        bind_sw_bind_type = 3;

        List<MulBindType> mulBindType = remoteDeviceEntity.getMulBindMsg();
        if (mulBindType == null) {
            mulBindType = new ArrayList<>();
        }
        // Same slot-list sizing rule as the other click handlers, keyed on the remote's product.
        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        if (ProductType.BWS1.equals(remoteDeviceProduct)||ProductType.KT1RSB.equals(remoteDeviceProduct)
                || ProductType.KD1RSB.equals(remoteDeviceProduct)) {
            if (mulBindType.size() != 1) {
                mulBindType.clear();
                mulBindType.add(new MulBindType());
            }
        }else if(ProductType.BWS2.equals(remoteDeviceProduct)||ProductType.KT2RSB.equals(remoteDeviceProduct)
                || ProductType.KD2RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 2) {
                mulBindType.clear();
                for (int i = 0; i < 2; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS3.equals(remoteDeviceProduct)||ProductType.KT3RSB.equals(remoteDeviceProduct)
                || ProductType.KD3RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 3) {
                mulBindType.clear();
                for (int i = 0; i < 3; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS4.equals(remoteDeviceProduct)||ProductType.KT4RSB.equals(remoteDeviceProduct)
                || ProductType.KD4RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 4) {
                mulBindType.clear();
                for (int i = 0; i < 4; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else{
            if (mulBindType.size() != 6) {
                mulBindType.clear();
                for (int i = 0; i < 6; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }
        mulBindType.get(pirPosition).isAlreadyBind = true;
        mulBindType.get(pirPosition).rc_index = MulBindType.RC_INDEX_ROOM;
        mulBindType.get(pirPosition).dst_address = rid;
        mulBindType.get(pirPosition).rc_index_bit = 1;
        mulBindType.get(pirPosition).addTimerEnable = 0;

        bind_sw_rb02_index = (byte) (pirPosition + 1);
        // Matches the group link bytes; only the target id and the stored rc_index kind differ.
        bind_rc_index_low = (byte) 32;
        bind_rc_index_height = (byte) 0;

        bind_idLow = idLow;
        bind_idHigh = idHigh;

        startRequest(false);
        getBindType(remoteDeviceProduct);
    }

    /**
     * 点击了 场景
     */
    @Override
    public void onSceneClick(int position) {
        // The scene frame differs from the others: the scene id goes into the rc index bytes and
        // both target id bytes are zero. Example, sid bytes L and H at slot 0: 9B 07 01 01 L H 00
        // 00 01.
        isClickEntity = true;
        SceneEntity sceneEntity = sceneEntities.get(position);
        int sid = sceneEntity.getSid();
        byte idLow = (byte) BinaryUtils.takeIntByte(sid, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(sid, 1);
        remoteDeviceEntity.setBlue(3);//场景
        remoteDeviceEntity.setGreen(sid);//场景id
        bind_sw_bind_type = 4;

        List<MulBindType> mulBindType = remoteDeviceEntity.getMulBindMsg();
        if (mulBindType == null) {
            mulBindType = new ArrayList<>();
        }
        // Same slot-list sizing rule as the other click handlers.
        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        if (ProductType.BWS1.equals(remoteDeviceProduct)||ProductType.KT1RSB.equals(remoteDeviceProduct)
                || ProductType.KD1RSB.equals(remoteDeviceProduct)) {
            if (mulBindType.size() != 1) {
                mulBindType.clear();
                mulBindType.add(new MulBindType());
            }
        }else if(ProductType.BWS2.equals(remoteDeviceProduct)||ProductType.KT2RSB.equals(remoteDeviceProduct)
                || ProductType.KD2RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 2) {
                mulBindType.clear();
                for (int i = 0; i < 2; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS3.equals(remoteDeviceProduct)||ProductType.KT3RSB.equals(remoteDeviceProduct)
                || ProductType.KD3RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 3) {
                mulBindType.clear();
                for (int i = 0; i < 3; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS4.equals(remoteDeviceProduct)||ProductType.KT4RSB.equals(remoteDeviceProduct)
                || ProductType.KD4RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 4) {
                mulBindType.clear();
                for (int i = 0; i < 4; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else{
            if (mulBindType.size() != 6) {
                mulBindType.clear();
                for (int i = 0; i < 6; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }
        mulBindType.get(pirPosition).isAlreadyBind = true;
        mulBindType.get(pirPosition).rc_index =  MulBindType.RC_INDEX_SCENE;
        mulBindType.get(pirPosition).dst_address = sid;
        mulBindType.get(pirPosition).rc_index_bit = 1;
        mulBindType.get(pirPosition).addTimerEnable =  0;

        bind_sw_rb02_index = (byte) (pirPosition + 1);
        bind_rc_index_low = idLow;
        bind_rc_index_height = idHigh;

        bind_idLow = (byte) 0;
        bind_idHigh = (byte) 0;
        startRequest(false);
        getBindType(remoteDeviceProduct);
    }

    /**
     * 点击了 取消
     */
    @Override
    public void onLeftClick() {
        // Leaves this screen only; no request is sent or cancelled.
        view.popSelf();
    }

    /**
     * 点击了 绑定完成
     */
    @Override
    public void onRightClick() {
        // Closes the whole activity. Bindings already confirmed were stored when their replies
        // arrived.
        view.finishActivity();
    }

    @Override
    public void onSingleSelectDialogItemClick(int position) {//产品选择弹窗  接收 发送的btID
        // Continues onDeviceClick after the dialog, using clickIndex to find the device and the
        // remoteDeviceProduct set there. It maps the dialog position to a route button id, which
        // becomes rc index low; positions not matched keep btnID 1.
        DeviceEntity deviceEntity = deviceEntities.get(clickIndex);
        int hardwareId = deviceEntity.getHardwareId();
        byte idLow = (byte) BinaryUtils.takeIntByte(hardwareId, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(hardwareId, 1);

        startRequest(false);

        int btnID = 1;

        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        // Curtain positions 0 and 1 map to buttons 2 and 3, with type 4.
        if (ProductType.CURTAIN.equals(productType)) {
            if (position == 0) {
                btnID = 2;
            } else if (position == 1) {
                btnID = 3;
            }
            bind_sw_rb02_type = 4;
        } else if (ProductType.FAN.equals(productType)) {
            if (position == 0) {
                btnID = 2;
            } else if (position == 1) {
                btnID = 3;
            } else if (position == 2) {
                btnID = 4;
            }
            bind_sw_rb02_type = 8;
        } else if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType) || ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
            if (position == 0) {
                btnID = 2;
            } else if (position == 1) {
                btnID = 3;
            } else if (position == 2) {
                btnID = 4;
            } else if (position == 3) {
                btnID = 8;
            }
            bind_sw_rb02_type = 10;
        } else {
            // The remaining case is the PPT list, whose order differs: position 0 is button 3,
            // position 1 is button 2, position 2 is button 4.
            if (position == 0) {//单路插座
                btnID = 3;
            } else if (position == 1) {//左
                btnID = 2;
            } else if (position == 2) {//右
                btnID = 4;
            }

            bind_sw_rb02_type = 10;
        }

        List<MulBindType> mulBindType = remoteDeviceEntity.getMulBindMsg();
        if (mulBindType == null) {
            mulBindType = new ArrayList<>();
        }

        // The slot list is sized by the remote's product, the same way as in the click handlers.
        if (ProductType.BWS1.equals(remoteDeviceProduct)||ProductType.KT1RSB.equals(remoteDeviceProduct)
                || ProductType.KD1RSB.equals(remoteDeviceProduct)) {
            if (mulBindType.size() != 1) {
                mulBindType.clear();
                mulBindType.add(new MulBindType());
            }
        }else if(ProductType.BWS2.equals(remoteDeviceProduct)||ProductType.KT2RSB.equals(remoteDeviceProduct)
                || ProductType.KD2RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 2) {
                mulBindType.clear();
                for (int i = 0; i < 2; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS3.equals(remoteDeviceProduct)||ProductType.KT3RSB.equals(remoteDeviceProduct)
                || ProductType.KD3RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 3) {
                mulBindType.clear();
                for (int i = 0; i < 3; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else if(ProductType.BWS4.equals(remoteDeviceProduct)||ProductType.KT4RSB.equals(remoteDeviceProduct)
                || ProductType.KD4RSB.equals(remoteDeviceProduct)){
            if (mulBindType.size() != 4) {
                mulBindType.clear();
                for (int i = 0; i < 4; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }else{
            if (mulBindType.size() != 6) {
                mulBindType.clear();
                for (int i = 0; i < 6; i++) {
                    mulBindType.add(new MulBindType());
                }
            }
        }

        mulBindType.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
        mulBindType.get(pirPosition).dst_address = hardwareId;
        mulBindType.get(pirPosition).rc_index_bit = btnID;
        // Keeps the chosen dialog row along with the derived button id in the slot record.
        mulBindType.get(pirPosition).popSelectPosition = position;
        mulBindType.get(pirPosition).addTimerEnable = 0;

        bind_sw_rb02_index = (byte) (pirPosition + 1);//D8插座开关控制IO
        bind_rc_index_low = (byte) btnID;
        bind_rc_index_height = (byte) 0;

        bind_idLow = idLow;
        bind_idHigh = idHigh;

        // The arguments repeat the bind_* values just set. The frame itself is built from the
        // fields.
        sendRequestAtIndex(bind_sw_rb02_index, (byte) btnID, (byte) 0, idLow, idHigh);
    }

    @Subscribe
    public void onEvent(MeshResponseEvent responseEvent) {
        // Otto can deliver a null event, which is ignored here.
        if (responseEvent == null) {
            return;
        }
        // With an online gateway, mesh replies are handled only for REMOTE and R5_BS_BH. Other
        // products report the result through data point "105" in tyResponse.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (!ProductType.REMOTE.equals(remoteDeviceProduct)
                    && !ProductType.R5_BS_BH.equals(remoteDeviceProduct)) {
                return;
            }
        }

        Bundle data = responseEvent.data;
        // Only DATA_RECEIVE_BLOCK is handled. A reply counts only when it comes from the remote's
        // hardware id and starts with B0 02. Byte 3 is the result: B0 02 xx 01 is a success, any
        // other value shows pair_fail.
        switch (responseEvent.what) {
            case DATA_RECEIVE_BLOCK:
                if (!isClickEntity){
                    return;
                }
                int deviceIdSrc = responseEvent.data.getInt("DeviceIdSrc");
                byte[] data1 = responseEvent.data.getByteArray("DatagramOctets");
                Log.e("RECEIVE", "deviceId:" + deviceIdSrc + "          data:" + BinaryUtils.bytesToHexString(data1));
                if (remoteDeviceEntity.getHardwareId() == deviceIdSrc) {
                    if (data1 != null && data1[0] == (byte) 0xb0 && data1[1] == 0x02) {
                        // Stopping both the timeout and the resend loop first means no further
                        // resends or failure toast follow a reply.
                        cancelTimeOut();//取消超时
                        cancelCheckACRb02VersionTimeout();

                        if (data1[3] == 1) {
                            Log.e("数据库更新 成功", "绑定的设备rcIndex：" + remoteDeviceEntity.getGreen()+"   "+ remoteDeviceEntity.getBlue());
                            ToastUtils.showToast(R.string.successfully_linked);

                            // Worked like rb02TYResponse, except the tip is closed here before the
                            // database update and the remark save.
                            PopType popType = PopType.getByName(remoteDeviceEntity.getHardwareName());
                            view.hideRb02Tip();
                            DeviceBean device = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
                            compositeDisposable.add(Observable.just("ui thread")
                                    .subscribeOn(Schedulers.io())
                                    .flatMap(new Function<String, ObservableSource<DeviceEntity>>() {
                                        @Override
                                        public ObservableSource<DeviceEntity> apply(String s) throws Exception {
                                            return DeviceRepository.getInstance().update(remoteDeviceEntity);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<DeviceEntity>() {
                                        @Override
                                        public void accept(DeviceEntity deviceEntity) throws Exception {
                                            saveDeviceProperty(device, popType);
                                        }
                                    }));
                        } else {
                            view.hideRb02Tip();
                            // The failure toast is posted to the main thread because the Otto
                            // event's thread is not fixed here.
                            compositeDisposable.add(Observable.just("ui thread")
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String s) throws Exception {
                                            ToastUtils.showToast(R.string.pair_fail);
                                        }
                                    }));
                        }
                    }
                }
                break;
        }
    }

    /**
     * 绑定开始，计时时间
     */
    Disposable start_request;

    /**
     * Each request arms a fresh 30-second timeout and shows a waiting tip. isShowPress6 picks the
     * alternative tip, though every caller in this class passes false.
     */
    private void startRequest(boolean isShowPress6) {
        startTimeOut();
        if (isShowPress6) {
            view.showRb02Press6Tip();
        } else {
            view.showRb02Tip();
        }
    }

    private void startTimeOut() {
        // Cancelling first restarts the window: clicking again gives a full 30 seconds from the
        // latest click.
        cancelTimeOut();
        start_request = Observable.just("start requst")
                .subscribeOn(Schedulers.io())
                .delay(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Reached only when no reply cancelled the timer. It closes the tip, stops
                        // resends and shows pair_fail on the main thread.
                        view.hideRb02Tip();
                        cancelCheckACRb02VersionTimeout();
                        ToastUtils.showToast(R.string.pair_fail);
                    }
                });
        compositeDisposable.add(start_request);
    }

    private void cancelTimeOut() {
        if (start_request != null) {
            if (!start_request.isDisposed()) {
                start_request.dispose();
            }
        }
    }

    /**
     * Ensures popTouchPop is shown at most once for the life of this presenter; it is never reset.
     */
    boolean isPop = false;

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity deviceEntity) {

    }

    /**
     * tuya服务 存储 数据点，只保存备注
     */
    public void saveDeviceProperty(DeviceBean deviceBean, PopType popType) {
        // Both reply paths call this after the database update. Before any entity click it does
        // nothing. In offline mode it skips the network and only closes the tip and pops once.
        if (!isClickEntity){
            return;
        }
        final DeviceBean device = deviceBean;

        if (GlobalBean.offLineMode) {
            view.hideRb02Tip();
            if (!isPop) {
                isPop = true;
                view.popTouchPop();
            }
        } else {
            // The network save runs on its own thread. Only the "remark" property is written,
            // holding remoteDeviceEntity as built by NortazoBeanTuyaBuilder. Success and error both
            // close the tip the same way.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the worker thread. A missing cloud device or entity ends the save
                    // silently, and in that case the tip stays open.
                    if (device == null || remoteDeviceEntity == null) {
                        return;
                    }
                    Log.e("saveDeviceProperty", device.getName());

                    String remarkStr = NortazoBeanTuyaBuilder.builderDevice(remoteDeviceEntity);
                    // LinkedHashMap keeps the four attributes in insertion order: bizType 0, the
                    // device id, the code "remark" and the serialised entity.
                    Map<String, Object> attributes = new LinkedHashMap<>();
                    attributes.put("bizType", 0);
                    attributes.put("devId", device.getDevId());
                    attributes.put("code", "remark");
                    attributes.put("value", remarkStr);

                    Log.e(device.getName() + remarkStr.length(), remarkStr);
                    NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(attributes, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                            view.hideRb02Tip();
                            if (!isPop) {
                                isPop = true;
                                view.popTouchPop();
                            }
                        }

                        @Override
                        public void onError(String s) {
                            view.hideRb02Tip();
                            if (!isPop) {
                                isPop = true;
                                view.popTouchPop();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public void unbindDevice() {
        startRequest(false);
        // The unbind request is 10 bytes: three header bytes, then the slot index as pirPosition
        // itself (not pirPosition + 1); the six trailing bytes stay zero.
        byte[] request = new byte[10];
        request[0] = (byte) 0xB6;
        request[1] = (byte) 0x02;
        request[2] = (byte) 0x0E;
        request[3] = (byte) pirPosition;
        // Unbinding always uses the mesh path, even with a gateway online, and reuses the same
        // resend loop and 30-second timeout.
        requestId = DataModel.sendData(remoteDeviceEntity.getHardwareId(), request, true);
        startCheckACRb02VersionTimeout(remoteDeviceEntity.getHardwareId(), request);
    }

    @Override
    public void onUnBindClick() {
        // Built on the app's current activity and made non-cancelable, so it closes only through
        // its two buttons. Only OK proceeds to unbindDevice.
        ConfirmDialog confirmDialog = new ConfirmDialog(App.get().mActivity);
        confirmDialog.show();
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmTitle(App.get().mActivity.getString(R.string.un_bind));
        confirmDialog.setCancel(App.get().mActivity.getString(R.string.cancel));
        confirmDialog.setOk(App.get().mActivity.getString(R.string.accept));
        confirmDialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
            @Override
            public void onOk() {
                confirmDialog.dismiss();
                unbindDevice();
            }
        });

        confirmDialog.setCancelListener(new ConfirmDialog.OnDialogCancelClickListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    public void onBindClick() {
        // Resends the last prepared link without recomputing it. If no click has happened yet,
        // every bind_* byte is zero, so the frame is 9B 07 01 00 00 00 00 00 01.
        startRequest(false);

        sendRequestAtIndex(bind_sw_rb02_index, bind_rc_index_low, bind_rc_index_height, bind_idLow, bind_idHigh);
    }

    @Override
    public void onFindMe() {

    }

    @Override
    public void onLightSwitchSetting(boolean power) {//开关灯

    }

    @Override
    public void onT3Switch(boolean isOn, int route) {

    }

    @Override
    public void onMultiViewClickOk() {

    }

    @Override
    public void onDimmerLightSb(int value) {

    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {

    }

    @Override
    public void setTimerEditMode(boolean isEditMode) {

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
    public void onCurtainCloseClick() {//窗帘闭合

    }

    @Override
    public void onCurtainPauseClick() {

    }

    @Override
    public void onCurtainOpenClick() {//窗帘开窗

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
    public void setTimerName(String timerName) {

    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> timerEditItems) {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onPowerpointRightPower() {//右插座

    }

    @Override
    public void onPowerpointLeftPower() {//左插座

    }

    @Override
    public void onT3CCTTouchDown(int route) {

    }

    @Override
    public void onT3CCTTouchUp(int route) {

    }

    @Override
    public void onT3DimmerSwitch(boolean isOn, int route, int value) {

    }

    @Override
    public void onT3CCTClick(int route, int ct) {

    }

    @Override
    public void onSupport(int position) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTTemperature(int value) {

    }

    @Override
    public void onPowerpointStartSetting() {//进入用户设置模式

    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onDimmerStartSetting() {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onCurtainStartSetting() {
    }

    @Override
    public void onFanSwitchSetting(int value) {

    }

    @Override
    public void onFanControlStartSetting() {

    }

    @Override
    public void onRgbcwPower(boolean isChecked) {

    }

    @Override
    public void onRgbcwColorPick(int color) {

    }

    @Override
    public void onRgbcwWhitePick(int level) {

    }

    @Override
    public void onRgbcwSpeedSb(int value) {

    }

    @Override
    public void onRgbcwLightSb(int value) {

    }

    @Override
    public void onRgbcwLeftClick() {

    }

    @Override
    public void onPowerPointBottomLeftListener() {

    }

    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void onDimmerBottomLeft() {

    }

    @Override
    public void onLeftListener() {

    }

    @Override
    public void onSwitchPower(boolean isChecked) {

    }

    @Override
    public void onDimmerPower(boolean isChecked) {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3SwitchStartSetting() {

    }

    @Override
    public void onT3DimmerStartSetting() {

    }

    @Override
    public void onT3DimmerLevel(int level, int route) {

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
    public void onThermostatSetting() {

    }

    @Override
    public void onThermostatTargetTempSet(int targetTemp) {

    }
}
