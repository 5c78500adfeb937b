/*
 * Presenter for a screen that links one bind slot of a remote device to a target device, group,
 * room or scene, and sends the bind frame for it. start loads the linkable devices and the RGB_CW
 * groups into parallel UI and entity lists, and wires an io-thread emitter so each
 * sendRequestAtIndex call ends in linkToRequest. Click handlers write the target into the remote
 * entity's mulBindMsg entry at pirPosition and into the shared bind_ fields. linkToRequest reads
 * those fields to build the frame and sends it either as cloud dp 105 through a gateway or as a
 * mesh datagram with a resend loop. A reply cancels the 30-second timeout and, on success, saves
 * the remote entity to the database and pushes it as a remark property.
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
import com.galnorex.mesh.utils.project.GroupUtil;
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

public class T3CCTAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    private AllModuleTypeSummaryContract.View view;
    /**
     * Rows shown in the device list; index i here and in deviceEntities refer to the same device,
     * because both lists are cleared and filled together, and onDeviceClick and
     * onSingleSelectDialogItemClick index both lists by the same position.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();                       //与devices对应
    /**
     * Every device from the last database emission, including ones that are not listed; initGroup
     * scans it to find each group's members, so it must be filled before initGroup runs.
     */
    private List<DeviceEntity> allDeviceEntities = new ArrayList<>();                           //所有设备
    /**
     * Holds only groups whose members are judged RGB_CW, in the same order as groupEntities.
     */
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();                       //与groups对应
    /**
     * Filled only by initRoom, in the same order as roomEntities.
     */
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();                       //与rooms对应
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();                       //与scenes对应
    private ArrayList<AllModuleTypeUiBean> timers = new ArrayList<>();
    private ArrayList<TimerEntity> timerEntities = new ArrayList<>();
    /**
     * The device whose bind slot is being configured. Click handlers write the chosen target into
     * its green, blue and mulBindMsg fields in memory, and only a success reply writes it to the
     * database.
     */
    private DeviceEntity remoteDeviceEntity;
    private ArrayList<Integer> ids;                                                         //remoteDeviceEntity对应的id
    private DeviceListPresenter presenter;
    private int dataIndex;
    /**
     * Holds the list loads, the send pipeline, the resend loop and the timeout subscriptions;
     * onDestroy clears it so they stop emitting after the screen is gone.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private View presenterView;
    /**
     * Emitter of the send pipeline built in start; each bean pushed through it is handled by
     * linkToRequest on an io thread.
     */
    private ObservableEmitter<ClearAddTimerBean> globaleClearAddTimer;
    /**
     * Product of remoteDeviceEntity, refreshed by the click handlers and by linkToRequest; onEvent
     * uses it to decide whether mesh replies apply. It is null until the first refresh.
     */
    private ProductType remoteDeviceProduct = null;
    /**
     * Frame fields of the pending bind. Every send path sets them before it sends, and onBindClick
     * resends whatever they hold, which is all zero before any click.
     */
    private byte bind_sw_rb02_index;
    private byte bind_rc_index_low;
    private byte bind_rc_index_height;
    private byte bind_idLow;
    private byte bind_idHigh;

    private byte bind_sw_bind_type;//1代表绑定一般设备，2代表绑定到组，3绑定到房间，4绑定到场景
    private byte bind_sw_rb02_type;
    /**
     * Starts at -100 and then takes the value DataModel.sendData returns for the last mesh send.
     */
    int requestId = -100;
    /**
     * Id of the current bind target; the device, group or scene whose did, gid or sid equals it
     * starts out selected in its list.
     */
    private int bindID = 0;
    /**
     * RxBus subscription to TYResult, kept apart from compositeDisposable and disposed on its own
     * in onDestroy; it is assigned only in start, so onDestroy expects start to have run.
     */
    private Disposable disposable = null;

    /**
     * Gate for both reply handlers: replies are ignored until onDeviceClick, the group, room or
     * scene click or unbindDevice sets it, and no code in this class sets it back to false.
     */
    private boolean isClickEntity = false;

    /**
     * Only stores its arguments; nothing is loaded or subscribed until start.
     */
    public T3CCTAllModuleTypeSummaryPresenter(DeviceListPresenter groupsListPresenter, int dataIndex, View presenterView, int bindID, AllModuleTypeSummaryContract.View view) {
        this.view = view;
        this.presenter = groupsListPresenter;
        this.dataIndex = dataIndex;
        this.presenterView = presenterView;
        this.bindID = bindID;
    }

    /**
     * Stores the ids and loads each one's entity on an io thread, each emission replacing
     * remoteDeviceEntity, so with several ids the entity that arrives last wins. The load is
     * asynchronous, and the click handlers and linkToRequest read remoteDeviceEntity, so it has to
     * have arrived first.
     */
    @Override
    public void setDataIds(ArrayList<Integer> ids) {
        this.ids = ids;
        for (Integer id : ids) {
            compositeDisposable.add(DeviceRepository.getInstance().getById(id)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            remoteDeviceEntity = deviceEntity;
                        }
                    }));
        }

    }

    /**
     * Index of the bind slot being edited. It selects the mulBindMsg entry and, in most paths, is
     * sent as the slot byte; the PIR curtain path sends it plus one, and Triollo remotes get it
     * plus seven in linkToRequest.
     */
    int pirPosition;

    @Override
    public void setPirPosition(int position) {
        this.pirPosition = position;
    }


    @Override
    public void start() {
        // Registers on the app Otto bus so onEvent receives mesh replies, then loads the device
        // and group lists, builds the send pipeline and subscribes to cloud results on RxBus;
        // onDestroy undoes all four.
        App.bus.register(this);
        view.showMainTitle(true, R.string.link_to);

        initDevice();

        // The emitter is captured when the io scheduler runs the subscription, so
        // globaleClearAddTimer can still be null right after start() returns. sendRequestAtIndex
        // silently drops requests until it is set.
        Observable<ClearAddTimerBean> tt = Observable.create(new ObservableOnSubscribe<ClearAddTimerBean>() {
            @Override
            public void subscribe(ObservableEmitter<ClearAddTimerBean> emitter) throws Exception {
                globaleClearAddTimer = emitter;
            }
        });
        compositeDisposable.add(
                tt.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<ClearAddTimerBean>() {
                            @Override
                            public void accept(ClearAddTimerBean clearAddTimerBean) throws Exception {
                                linkToRequest(clearAddTimerBean);
                            }
                        })

        );
        // No scheduler is applied here, so tyResponse runs on the thread RxBus delivers on.
        disposable = RxBus.get().toObservable(TYResult.class)
                .subscribe(new Consumer<TYResult>() {
                    @Override
                    public void accept(TYResult tyResult) throws Exception {
                        tyResponse(tyResult);
                    }
                });
    }


    /**
     * Parses only cloud results that carry the 105 dp, the same dp linkToRequest publishes;
     * anything EventResponse does not turn into an Rb02Response is dropped.
     */
    private void tyResponse(TYResult ackBean) {
        if (ackBean.map.get("105") != null) {
            Object eventResponse = EventResponse.parseCloudEvent(ackBean);
            if (eventResponse instanceof Rb02Response) {
                rb02TYResponse((Rb02Response) eventResponse);
            }
        }
    }

    /**
     * Cloud counterpart of the mesh reply handling in onEvent. It does not stop the resend loop,
     * because the gateway branch of linkToRequest never starts one. On state 1 it persists the
     * remote entity on an io thread and then calls saveDeviceProperty on the main thread; any
     * other state hides the tip and shows the bind failure toast.
     */
    private void rb02TYResponse(Rb02Response response) {

        if (!isClickEntity) {
            return;
        }
        cancelTimeOut();
        if (response.state == 1) {
            // Looked up before the asynchronous update so the callback captures it; a node id
            // missing from allDeviceByNodeID yields null, and saveDeviceProperty then does nothing
            // outside offline mode.
            DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            ToastUtils.showToast(R.string.successfully_linked);
            Log.e("数据库更新 成功", "绑定的设备rcIndex3：" + remoteDeviceEntity.getGreen() + "   " + remoteDeviceEntity.getBlue());
            PopType byName = PopType.getByName(remoteDeviceEntity.getHardwareName());
            compositeDisposable.add(
                    Observable.just("ui thread")
                            .subscribeOn(Schedulers.io())
                            .flatMap(new Function<String, ObservableSource<?>>() {
                                @Override
                                public ObservableSource<?> apply(String s) throws Exception {
                                    return DeviceRepository.getInstance().update(remoteDeviceEntity);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    saveDeviceProperty(cloudDevice, byName);
                                }
                            }));
        } else {
            // subscribeOn the main thread makes the single emission, and so the view and toast
            // calls, run on the main thread whichever thread this handler was called on.
            compositeDisposable.add(Observable.just("ui thread")
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            view.hideRb02Tip();
                            ToastUtils.showToast(R.string.bind_fail);
                        }
                    }));
        }


    }


    @Override
    public void onDestroy() {
        App.bus.unregister(this);
        compositeDisposable.clear();
        disposable.dispose();//解除订阅
    }


    /**
     * One chain loads the devices, then the groups, and shows both on the main thread.
     * allDeviceEntities is assigned in the first step, before the group step that initGroup
     * depends on.
     */
    private void initDevice() {
        devices.clear();
        deviceEntities.clear();
        allDeviceEntities.clear();
        compositeDisposable.add(
                DeviceRepository.getInstance().getAllObservable()
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Consumer<List<DeviceEntity>>() {
                            @Override
                            public void accept(List<DeviceEntity> deviceEntities1) throws Exception {
                                allDeviceEntities = deviceEntities1;
                                for (DeviceEntity deviceEntity : deviceEntities1) {
                                    // A device is listed only when this check returns true for its
                                    // hardware name; all other devices stay out of devices and
                                    // deviceEntities.
                                    if (DeviceBlackList.cctLinkToBlackList(deviceEntity.getHardwareName())) {
                                        AllModuleTypeUiBean deviceBean = new AllModuleTypeUiBean();
                                        DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                                        deviceBean.imageResOn = uiMap.onResId;
                                        deviceBean.imageResSelected = uiMap.selectedResId;

                                        deviceBean.name = deviceEntity.getName();
                                        // Preselection compares the did with bindID, while frames
                                        // use the hardware id.
                                        if (deviceEntity.getDid() == bindID) {
                                            deviceBean.isSelected = true;
                                        }
                                        devices.add(deviceBean);
                                        deviceEntities.add(deviceEntity);
                                    }
                                }
                            }
                        })
                        .flatMap(new Function<List<DeviceEntity>, ObservableSource<List<GroupEntity>>>() {
                            // Switches to the group query; the device list passed in is not needed
                            // here because it is already stored in allDeviceEntities.
                            @Override
                            public ObservableSource<List<GroupEntity>> apply(List<DeviceEntity> deviceEntities) throws Exception {
                                return (GroupRepository.getInstance().getAllExceptAllOnOff());
                            }
                        })
                        .doOnNext(new Consumer<List<GroupEntity>>() {
                            @Override
                            public void accept(List<GroupEntity> groupEntities) throws Exception {
                                initGroup(groupEntities);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<GroupEntity>>() {
                            @Override
                            public void accept(List<GroupEntity> groupEntities) throws Exception {
                                // Both lists were filled on the io thread; the view receives them
                                // only after the switch to the main thread.
                                view.showDevice(devices);
                                view.showGroup(groups);
                            }
                        })
        );

    }


    /**
     * Runs on the io thread inside initDevice. A device counts as a member when its groupIds
     * contain the group's gid; GroupUtil judges the member list, and only groups judged RGB_CW are
     * listed. Each group scans all devices, so the work grows with groups times devices.
     */
    private void initGroup(List<GroupEntity> groupEntities1) {
        groups.clear();
        groupEntities.clear();
        for (GroupEntity groupEntity : groupEntities1) {
            ArrayList<DeviceEntity> list = new ArrayList<DeviceEntity>();
            for (DeviceEntity deviceEntity : allDeviceEntities) {
                List<Integer> groupIds = deviceEntity.getGroupIds();
                // getGroupIds must not return null here, since contains is called on it directly.
                if (groupIds.contains(groupEntity.getGid()))
                    list.add(deviceEntity);
            }
            PopType judgePopTypeByDevice = GroupUtil.judgePopTypeByDevice(list);
            if (PopType.RGB_CW.equals(judgePopTypeByDevice)) {
                AllModuleTypeUiBean groupBean = new AllModuleTypeUiBean();
                GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                groupBean.imageResOn = uiMap.onResId;
                groupBean.imageResSelected = uiMap.selectedResId;
                groupBean.name = groupEntity.getName();
                if (groupEntity.getGid() == bindID) {
                    groupBean.isSelected = true;
                }
                groups.add(groupBean);
                groupEntities.add(groupEntity);
            }

        }


    }

    /**
     * Loads rooms through RxGenericHelper.subIoObMain and shows them. Rows get only an on image
     * from RoomTypeProvider and are not preselected by bindID, unlike devices, groups and scenes.
     */
    private void initRoom() {
        rooms.clear();
        roomEntities.clear();
        compositeDisposable.add(
                RoomRepository.getInstance().getAll()
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe(new Consumer<List<RoomEntity>>() {
                            @Override
                            public void accept(List<RoomEntity> list) throws Exception {
                                for (RoomEntity roomEntity : list) {
                                    AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                                    bean.imageResOn = new RoomTypeProvider().providerNormalSizeByName(App.get(), roomEntity.getIcon());
                                    bean.name = roomEntity.getName();
                                    roomEntity.getRid();

                                    rooms.add(bean);
                                    roomEntities.add(roomEntity);
                                }
                                view.showRoom(rooms);
                            }
                        })
        );

    }

    /**
     * Follows the same steps as initRoom, with SceneUiMap images and the bindID preselection
     * compared on sid.
     */
    private void initScene() {
        scenes.clear();
        sceneEntities.clear();
        compositeDisposable.add(
                SceneRepository.getInstance().getAll()
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe(new Consumer<List<SceneEntity>>() {
                            @Override
                            public void accept(List<SceneEntity> list) throws Exception {
                                for (SceneEntity sceneEntity : list) {
                                    AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                                    SceneUiMap uiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                    bean.imageResOn = uiMap.onResId;
                                    bean.imageResSelected = uiMap.selectedResId;
                                    bean.name = sceneEntity.getName();
                                    if (sceneEntity.getSid() == bindID) {
                                        bean.isSelected = true;
                                    }
                                    scenes.add(bean);
                                    sceneEntities.add(sceneEntity);
                                }
                                view.showScene(scenes);
                            }
                        })
        );

    }

    // 单选，只能点击一个，先取消其他的选择
    @Override
    public void onDeviceClick(int position) {

        // The admin check comes first, so a tap by a non-admin changes nothing, not even the
        // selection.
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            return;
        }

        // A selected group or scene blocks device binding until it is cleared; the toast names
        // which kind must be cancelled.
        for (AllModuleTypeUiBean bean : groups) {
            if (bean.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_group);
                return;
            }
        }
        for (AllModuleTypeUiBean bean : scenes) {
            if (bean.isSelected) {
                ToastUtils.showToast(R.string.must_cacel_scene);
                return;
            }
        }

        // Tapping the device that is already selected only clears its selection in the list; no
        // frame is sent and the remote entity is not changed.
        if (devices.get(position).isSelected) {
            devices.get(position).isSelected = !devices.get(position).isSelected;
            view.showDevice(devices);
            return;
        }


        // From here on replies are accepted, even when the branch below only opens a dialog and
        // nothing has been sent yet.
        isClickEntity = true;
        bind_sw_bind_type = 1;
        for (AllModuleTypeUiBean bean : devices) {
            bean.isSelected = false;
        }
        devices.get(position).isSelected = true;
        view.showDevice(devices);


        // Remembered so onSingleSelectDialogItemClick can find this device after the user picks a
        // channel.
        clickIndex = position;
        DeviceEntity deviceEntity = deviceEntities.get(position);
        // The target's hardware id, not its did, goes into the frame; takeIntByte splits it into
        // the two bytes that become frame bytes 9 and 10.
        int did = deviceEntity.getHardwareId();
        byte idLow = (byte) BinaryUtils.takeIntByte(did, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(did, 1);
        ProductType byName = ProductType.getByName(deviceEntity.getHardwareName());
        // Needed for the PIR check below and for the reply filter in onEvent; reading it here
        // assumes remoteDeviceEntity has loaded.
        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());


        // Sockets and TDS or TSS products have several channels, so the user picks one first; the
        // dialog list is chosen by product, and the send happens in onSingleSelectDialogItemClick.
        if (ProductType.PPT.equals(byName)
                || ProductType.TDS_2.equals(byName)
                || ProductType.TSS_2.equals(byName)
                || ProductType.TDS_3.equals(byName)
                || ProductType.TSS_3.equals(byName)
                ) {//插座

            SingleSelectListDialog.SingleSelectListDialogUiBean bean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
            bean.title = App.get().getString(R.string.select_link_title);
            String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_ppt_list);
            if (ProductType.TDS_2.equals(byName) || ProductType.TSS_2.equals(byName)) {
                stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
            } else if (ProductType.TDS_3.equals(byName) || ProductType.TSS_3.equals(byName)) {
                stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
            }
            bean.items = Arrays.asList(stringArray);
            view.showSingleSelectDialog(bean);

        } else if (ProductType.CURTAIN.equals(byName)) {//窗帘


            // A PIR remote at slot 0 skips the curtain dialog and binds the curtain at once with
            // rc index 1.
            if (ProductType.PIR.equals(remoteDeviceProduct) && pirPosition == 0) {
                startRequest(false);

                // The PIR path keeps exactly two entries: a list of any other size, including
                // zero, is reset to two blank entries, so earlier entries are lost whenever the
                // size differs.
                List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                if (mulBindMsg == null) {
                    mulBindMsg = new ArrayList<>();
                    remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                }
                if (mulBindMsg.size() != 2) {
                    mulBindMsg.clear();
                    mulBindMsg.add(new MulBindType());
                    mulBindMsg.add(new MulBindType());
                }
                mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
                mulBindMsg.get(pirPosition).dst_address = did;
                mulBindMsg.get(pirPosition).rc_index_bit = 1;
                mulBindMsg.get(pirPosition).addTimerEnable = 0;
                // The slot byte is pirPosition plus one here, so slot 0 is sent as 1 while the
                // mulBindMsg entry used is still index 0.
                bind_sw_rb02_index = (byte) (pirPosition + 1);
                bind_rc_index_low = (byte) 1;
                bind_rc_index_height = (byte) 0;
                bind_idLow = idLow;
                bind_idHigh = idHigh;
                sendRequestAtIndex((byte) (pirPosition + 1), (byte) 1, (byte) 0, idLow, idHigh);


            } else {
                SingleSelectListDialog.SingleSelectListDialogUiBean bean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                bean.title = App.get().getString(R.string.select_link_title);
                String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_curtain_list);
                bean.items = Arrays.asList(stringArray);
                view.showSingleSelectDialog(bean);

            }

        } else if (ProductType.FAN.equals(byName)) {//风扇
            SingleSelectListDialog.SingleSelectListDialogUiBean bean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
            bean.title = App.get().getString(R.string.select_link_title);
            String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_fan_list);
            bean.items = Arrays.asList(stringArray);
            view.showSingleSelectDialog(bean);

        } else {//单路

            startRequest(false);

            // blue records the kind of target and green its id on the remote entity: 1 with the
            // hardware id here, 4 with rid for rooms and 3 with sid for scenes, while groups set
            // only green.
            remoteDeviceEntity.setBlue(1);
            remoteDeviceEntity.setGreen(did);
            List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
            if (mulBindMsg == null) {
                mulBindMsg = new ArrayList<>();
                remoteDeviceEntity.setMulBindMsg(mulBindMsg);
            }
            // A list with fewer than four entries gets five blank ones appended, so a new list
            // holds five entries and pirPosition 0 to 4 is in range; a list of three grows to
            // eight, and one of four or more is left as it is.
            if (mulBindMsg.size() < 4) {
                mulBindMsg.add(new MulBindType());
                mulBindMsg.add(new MulBindType());
                mulBindMsg.add(new MulBindType());
                mulBindMsg.add(new MulBindType());
                mulBindMsg.add(new MulBindType());
            }

            mulBindMsg.get(pirPosition).isAlreadyBind = true;
            mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
            mulBindMsg.get(pirPosition).dst_address = did;
            mulBindMsg.get(pirPosition).rc_index_bit = 1;

            // Unlike the PIR curtain path, the slot byte here is pirPosition itself.
            bind_sw_rb02_index = (byte) pirPosition;
            bind_rc_index_low = 1;
            bind_rc_index_height = 0;
            bind_idLow = idLow;
            bind_idHigh = idHigh;

            // Besides choosing the bind type, getBindType queues the send, so it must stay after
            // the bind_ fields are set.
            getBindType(byName);

        }
    }

    /**
     * Picks bind_sw_rb02_type through a chain of PopType comparisons on the given product, falling
     * back to 1, and then queues a send built from the current bind_ fields. onDeviceClick passes
     * the target's product, while the group, room and scene clicks pass the remote's own product.
     */
    private void getBindType(ProductType byName) {
        if (PopType.RGB_CW.equals(byName) || PopType.CCT_DOWN_LIGHT.equals(byName)) {
            bind_sw_rb02_type = 7;
        } else if (PopType.DIMMER.equals(byName)) { //调光灯
            bind_sw_rb02_type = 2;
        } else if (PopType.VERTICAL_SOCKET.equals(byName)) {//立式插座
            bind_sw_rb02_type = 10;
        } else if (PopType.DAYLIGHT_SENSOR.equals(byName)) {
            bind_sw_rb02_type = 6;
        } else if (PopType.TEMPERATURE.equals(byName)) {//温度
            bind_sw_rb02_type = 9;
        } else if (PopType.DRY_CONTACT.equals(byName)) {//干接点
            bind_sw_rb02_type = 7;
        } else {
            bind_sw_rb02_type = 1;
        }

        sendRequestAtIndex(bind_sw_rb02_index, bind_rc_index_low, bind_rc_index_height, bind_idLow, bind_idHigh);
    }


    /**
     * Wraps the five bytes in a ClearAddTimerBean and hands it to the pipeline built in start,
     * whose subscriber calls linkToRequest on an io thread; this call returns at once, before
     * anything is sent.
     */
    public void sendRequestAtIndex(byte rb02_index, byte rc_index_low, byte rc_index_height, byte idLow, byte idHigh) {
        ClearAddTimerBean bean = new ClearAddTimerBean();
        bean.sw_rb02_index = rb02_index;
        bean.rc_index_low = rc_index_low;
        bean.rc_index_height = rc_index_height;
        bean.idLow = idLow;
        bean.idHigh = idHigh;
        if (globaleClearAddTimer != null) {
            globaleClearAddTimer.onNext(bean);
        }
    }

    /**
     * Builds the 16-byte bind frame and sends it one of two ways. With an online gateway and a
     * known cloud device it publishes dp 105 carrying five frame bytes and waits for a TYResult;
     * otherwise it sends the full frame over the mesh and starts the resend loop, and onEvent
     * handles the reply.
     */
    private void linkToRequest(ClearAddTimerBean clearAddTimerBean) {


        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());

        // Byte 3 carries the panel slot, bytes 4 and 5 the rc index pair and bytes 9 and 10 the
        // target id bytes, all read from the bind_ fields. Those fields must be set before
        // sendRequestAtIndex is called, because the frame is built from them and not from the emitted
        // bean. Bytes 0 to 2, 6 and 11 are fixed values.
        byte[] dada = new byte[16];

        dada[0] = (byte) 0x73;
        dada[1] = (byte) 0x0e;
        dada[2] = (byte) 0x01;
        dada[3] = bind_sw_rb02_index;
        if (remoteDeviceEntity != null) {
            remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
            // For Triollo CCT, RGB and RGBW remotes the slot byte is replaced by getCCTPost, which
            // adds 7: a stored slot 2 is sent as 9.
            if (ProductType.TRIOLLO_CCT.equals(remoteDeviceProduct) ||
                    ProductType.TRIOLLO_RGB.equals(remoteDeviceProduct) ||
                    ProductType.TRIOLLO_RGBW.equals(remoteDeviceProduct)) {
                dada[3] = (byte) getCCTPost(bind_sw_rb02_index);
            }
        }

        dada[4] = bind_rc_index_low;
        dada[5] = bind_rc_index_height;

        dada[6] = (byte) 1;
        dada[7] = (byte) 0;
        dada[8] = (byte) 0;
        dada[9] = bind_idLow;
        dada[10] = bind_idHigh;
        dada[11] = (byte) 25;
        dada[12] = (byte) 0;
        dada[13] = (byte) 0;
        dada[14] = (byte) 0;
        dada[15] = (byte) 0;

        // The gateway branch needs both flags; if either is false the mesh branch is used, even
        // for a device that has a cloud entry.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean tyDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (tyDevice != null) {
                // Only bytes 3, 4, 5, 9 and 10 travel in the cloud command, in that order and as a
                // hex string; the fixed bytes of the mesh frame are not sent on this path.
                String bindData = BinaryUtils.bytesToHexString(new byte[]{
                        dada[3], dada[4], dada[5], dada[9], dada[10]
                });
                String productKey = ProductKey.getInstance().getProductKey(remoteDeviceEntity.getHardwareName());
                String cmd = KxDevice.getCommandsByDps(
                        productKey, "105", bindData);
                // onSuccess does nothing because the result arrives later as a TYResult; onError
                // shows the SDK message and hides the tip, while the 30-second timeout keeps
                // running until it fires or a reply cancels it.
                NortazoManager.getInstance(App.get()).publishDpsByDevice(tyDevice.getDevId(), cmd, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        ToastUtils.showToast(App.get(), s);
                        view.hideRb02Tip();
                    }
                });
            } else {
                // With no cloud device for this node nothing is sent, and a timeout already
                // started by the caller reports the failure later.
                ToastUtils.showToast(App.get(), "DeviceBean is null");
            }

        } else {

            // The immediate send plus up to ten resends makes at most eleven transmissions of the
            // same frame.
            requestId = DataModel.sendData(remoteDeviceEntity.getHardwareId(), dada, true);

            startCheckACRb02VersionTimeout(remoteDeviceEntity.getHardwareId(), dada);
        }
    }


    /**
     * 每2秒重发指令，最多10次
     *
     * @param serialID
     * @param data
     */
    private void startCheckACRb02VersionTimeout(final int serialID, final byte[] data) {

        // Any earlier loop is stopped first, so only one resend loop runs. The first resend comes
        // 2 seconds after subscription and the tenth at 20 seconds, all before the 30-second
        // timeout from startTimeOut fires.
        cancelCheckACRb02VersionTimeout();
        io.reactivex.Observable.interval(2, 2, TimeUnit.SECONDS)
                .take(10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is kept so cancelCheckACRb02VersionTimeout can stop the
                        // loop when a reply arrives or the timeout fires, and onDestroy stops it too.
                        checkACRb02Disposable = d;
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Each tick resends the same array to the same hardware id, so the frame
                        // must not be changed after the loop starts; linkToRequest builds a new
                        // array for every send.
                        DataModel.sendData(serialID, data, true);
                        Log.e("重发", "name:" + remoteDeviceEntity.getHardwareName() + ",data:" + BinaryUtils.bytesToHexString(data));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 取消重发
     */
    private void cancelCheckACRb02VersionTimeout() {
        // Can be called when no loop exists or the loop has already ended; the null and isDisposed
        // checks turn it into a no-op then.
        if (checkACRb02Disposable != null && !checkACRb02Disposable.isDisposed()) {
            checkACRb02Disposable.dispose();
        }
    }

    /**
     * Handle of the running resend loop, also held in compositeDisposable; it is null until the
     * first loop starts.
     */
    private Disposable checkACRb02Disposable = null;

    @Override
    public void onGroupClick(int position) {

        // Unlike onDeviceClick there is no admin check and no change to the list selection; the
        // bind starts at once.
        isClickEntity = true;

        int gid = groupEntities.get(position).getGid();
        byte idLow = (byte) BinaryUtils.takeIntByte(gid, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(gid, 1);
        remoteDeviceEntity.setGreen(gid);        //面板记录gid

        bind_sw_bind_type = 2;
        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
        if (mulBindMsg == null) {
            mulBindMsg = new ArrayList<>();
            remoteDeviceEntity.setMulBindMsg(mulBindMsg);
        }
        // A list with fewer than four entries gets four blank ones here, one fewer than the device
        // paths add, so an empty list ends with four entries and pirPosition must be 0 to 3.
        if (mulBindMsg.size() < 4) {
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
        }

        mulBindMsg.get(pirPosition).isAlreadyBind = true;
        mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_GROUP;
        mulBindMsg.get(pirPosition).dst_address = gid;
        mulBindMsg.get(pirPosition).rc_index_bit = 1;
        mulBindMsg.get(pirPosition).addTimerEnable = 0;

        bind_sw_rb02_index = (byte) pirPosition;
        // Groups use rc index 32 with the gid in the id bytes, and onRoomClick uses the same 32
        // with the rid.
        bind_rc_index_low = 32;
        bind_rc_index_height = 0;
        bind_idLow = idLow;
        bind_idHigh = idHigh;

        // The tip and the timeout start before getBindType queues the send.
        startRequest(false);
        getBindType(remoteDeviceProduct);


    }

    @Override
    public void onRoomClick(int position) {
        // Follows the same steps as onGroupClick with rid and RC_INDEX_ROOM, except that blue is
        // set to 4 and startRequest is not called in this method.
        isClickEntity = true;

        int rid = roomEntities.get(position).getRid();
        byte idLow = (byte) BinaryUtils.takeIntByte(rid, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(rid, 1);
        remoteDeviceEntity.setBlue(4);
        remoteDeviceEntity.setGreen(rid);        //面板记录rid

        bind_sw_bind_type = 3;

        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
        if (mulBindMsg == null) {
            mulBindMsg = new ArrayList<>();
            remoteDeviceEntity.setMulBindMsg(mulBindMsg);
        }
        if (mulBindMsg.size() < 4) {
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
        }

        mulBindMsg.get(pirPosition).isAlreadyBind = true;
        mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_ROOM;
        mulBindMsg.get(pirPosition).dst_address = rid;
        mulBindMsg.get(pirPosition).rc_index_bit = 1;
        mulBindMsg.get(pirPosition).addTimerEnable = 0;

        bind_sw_rb02_index = (byte) pirPosition;
        bind_rc_index_low = 32;
        bind_rc_index_height = 0;
        bind_idLow = idLow;
        bind_idHigh = idHigh;

        getBindType(remoteDeviceProduct);

    }

    @Override
    public void onSceneClick(int position) {
        isClickEntity = true;

        int sid = sceneEntities.get(position).getSid();
        byte idLow = (byte) BinaryUtils.takeIntByte(sid, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(sid, 1);
        remoteDeviceEntity.setBlue(3);
        remoteDeviceEntity.setGreen(sid);        //面板记录sid

        bind_sw_bind_type = 4;

        remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
        // mulBindMsg is used here without a null check, so the remote entity must already carry a
        // list when a scene is clicked.
        if (mulBindMsg.size() < 4) {
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
        }

        mulBindMsg.get(pirPosition).isAlreadyBind = true;
        mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_SCENE;
        mulBindMsg.get(pirPosition).dst_address = sid;
        mulBindMsg.get(pirPosition).rc_index_bit = 1;
        mulBindMsg.get(pirPosition).addTimerEnable = 0;


        bind_sw_rb02_index = (byte) pirPosition;
        // For scenes the sid goes into the rc index pair, frame bytes 4 and 5, and id bytes 9 and
        // 10 are zero, the reverse of the device, group and room paths.
        bind_rc_index_low = idLow;
        bind_rc_index_height = idHigh;
        bind_idLow = 0;
        bind_idHigh = 0;


        getBindType(remoteDeviceProduct);

    }


    @Override
    public void onLeftClick() {
        view.popSelf();
    }

    @Override
    public void onRightClick() {
        view.finishActivity();
    }

    /**
     * Empty: fan device updates are not observed by this presenter.
     */
    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity databaseEntity) {

    }

    /**
     * Set by onDeviceClick before a channel dialog opens, so the dialog callback reads the device
     * that opened it; it stays 0 until the first such click.
     */
    int clickIndex;

    @Override
    public void onSingleSelectDialogItemClick(int position) {
        // The dialog was opened by onDeviceClick for the entity at clickIndex, so the same target
        // is read back here.
        DeviceEntity deviceEntity = deviceEntities.get(clickIndex);
        int did = deviceEntity.getHardwareId();
        byte idLow = (byte) BinaryUtils.takeIntByte(did, 0);
        byte idHigh = (byte) BinaryUtils.takeIntByte(did, 1);

        startRequest(false);

        ProductType byName = ProductType.getByName(deviceEntity.getHardwareName());
        // a becomes the rc index byte, frame byte 4. Curtain items 0 and 1 give 2 and 3, and any
        // other item gives 1. Fan items 0 to 2 give 2 to 4. TDS and TSS items 0 to 3 give 2, 3, 4
        // and 8. The last branch, reached for PPT, gives 3, 2 and 4 for items 0 to 2. Any later
        // item gives 1. Example: fan, third item, gives a = 4, so byte 4 is 4.
        int a = 1;
        if (ProductType.CURTAIN.equals(byName)) {
            if (position == 0) {
                a = 2;
            } else if (position == 1) {
                a = 3;
            } else {
                a = 1;
            }

            // The bind type is set here directly, 4 for curtains, 8 for fans and 10 for the
            // others, and getBindType is not called on this path.
            bind_sw_rb02_type = 4;

        } else if (ProductType.FAN.equals(byName)) {
            if (position == 0) {
                a = 2;
            } else if (position == 1) {
                a = 3;
            } else if (position == 2) {
                a = 4;
            } else {
                a = 1;
            }

            bind_sw_rb02_type = 8;
        } else if (ProductType.TDS_2.equals(byName)
                || ProductType.TSS_2.equals(byName)
                || ProductType.TDS_3.equals(byName)
                || ProductType.TSS_3.equals(byName)
                ) {//电气
            if (position == 0) {
                a = 2;
            } else if (position == 1) {
                a = 3;
            } else if (position == 2) {
                a = 4;
            } else if (position == 3) {
                a = 8;
            } else {
                a = 1;
            }

            bind_sw_rb02_type = 10;

        } else {
            if (position == 0) {
                a = 3;
            } else if (position == 1) {
                a = 2;
            } else if (position == 2) {
                a = 4;
            } else {
                a = 1;
            }

            bind_sw_rb02_type = 10;

        }

        List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
        if (mulBindMsg == null) {
            mulBindMsg = new ArrayList<>();
            remoteDeviceEntity.setMulBindMsg(mulBindMsg);
        }
        if (mulBindMsg.size() < 4) {
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
            mulBindMsg.add(new MulBindType());
        }

        mulBindMsg.get(pirPosition).rc_index = MulBindType.RC_INDEX_DEVICE;
        mulBindMsg.get(pirPosition).dst_address = did;
        mulBindMsg.get(pirPosition).rc_index_bit = a;
        // The list is padded as in onDeviceClick's single channel path, and popSelectPosition
        // records which dialog item was picked for this slot.
        mulBindMsg.get(pirPosition).popSelectPosition = position;
        mulBindMsg.get(pirPosition).addTimerEnable = 0;

        bind_sw_rb02_index = (byte) pirPosition;
        bind_rc_index_low = (byte) a;
        bind_rc_index_height = 0;
        bind_idLow = idLow;
        bind_idHigh = idHigh;


        // The send is queued directly rather than through getBindType, so the bind type chosen
        // above is not overwritten.
        sendRequestAtIndex(bind_sw_rb02_index, bind_rc_index_low, bind_rc_index_height, bind_idLow, bind_idHigh);

    }


    /**
     * Receives mesh replies from the Otto bus registered in start, and handles only
     * DATA_RECEIVE_BLOCK events. A reply counts as the answer to a bind or unbind only if it comes
     * from the remote's hardware id, carries a payload and starts with B0 02.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent eventResponse) {
        if (eventResponse == null) return;

        // When an online gateway exists, mesh replies are ignored unless the remote is a REMOTE or
        // R5_BS_BH. Other products report their result through the cloud dp path instead.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway &&
                !ProductType.REMOTE.equals(remoteDeviceProduct) &&
                !ProductType.R5_BS_BH.equals(remoteDeviceProduct)) {
            return;
        }

        Bundle data = eventResponse.data;
        switch (eventResponse.what) {
            case DATA_RECEIVE_BLOCK:

                if (!isClickEntity) {
                    return;
                }
                int deviceId = eventResponse.data.getInt("DeviceIdSrc");
                byte[] bb = eventResponse.data.getByteArray("DatagramOctets");

                Log.e("RECEIVE", "deviceId:" + deviceId + "          data:" + BinaryUtils.bytesToHexString(bb));

                if (remoteDeviceEntity.getHardwareId() != deviceId || bb == null) {
                    return;
                }

                // Both timers are cancelled on any B0 02 reply, success or not, so a result is
                // reported once and the timeout does not report a failure later.
                if (bb[0] == (byte) 0xB0 && bb[1] == (byte) 0x02) {
                    cancelTimeOut();
                    cancelCheckACRb02VersionTimeout();
                    if (bb[3] == 1) {//绑定成功
                        Log.e("数据库更新 成功", "绑定的设备rcIndex：" + remoteDeviceEntity.getGreen() + "   " + remoteDeviceEntity.getBlue());
                        ToastUtils.showToast(R.string.successfully_linked);
                        PopType byName = PopType.getByName(remoteDeviceEntity.getHardwareName());
                        view.hideRb02Tip();

                        DeviceBean nodeId = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
                        // The remote entity, with the target written into it by the click handler,
                        // is saved to the database on an io thread; only after that does
                        // saveDeviceProperty run on the main thread.
                        compositeDisposable.add(
                                Observable.just("ui thread")
                                        .subscribeOn(Schedulers.io())
                                        .flatMap(new Function<String, ObservableSource<?>>() {
                                            @Override
                                            public ObservableSource<?> apply(String s) throws Exception {
                                                return DeviceRepository.getInstance().update(remoteDeviceEntity);
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Object>() {
                                            @Override
                                            public void accept(Object o) throws Exception {
                                                saveDeviceProperty(nodeId, byName);
                                            }
                                        })

                        );

                    } else {
                        view.hideRb02Tip();
                        // The failure toast goes through the main thread, as in rb02TYResponse.
                        compositeDisposable.add(Observable.just("ui thread")
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        ToastUtils.showToast(R.string.pair_fail);
                                    }
                                })
                        );
                    }
                }


                break;
        }
    }

    /**
     * Handle of the 30-second timeout; cancelTimeOut disposes it when a reply arrives.
     */
    Disposable start_request;

    /**
     * Every call in this class passes false, so the regular waiting tip is shown; the timeout is
     * armed before the tip appears.
     */
    private void startRequest(boolean isShowPress6) {
        startTimeOut();
        if (isShowPress6) {
            view.showRb02Press6Tip();
        } else {
            view.showRb02Tip();
        }
    }

    /**
     * Only one timeout runs at a time because the old one is cancelled first. If no reply cancels
     * it within 30 seconds, it hides the tip, stops the resend loop and shows the pairing failure
     * toast on the main thread.
     */
    private void startTimeOut() {
        cancelTimeOut();
        start_request =
                Observable.just("start requst").subscribeOn(Schedulers.io())
                        .delay(30, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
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
     * Example: slot 0 gives 7 and slot 3 gives 10; the caller casts the result to a byte.
     */
    private int getCCTPost(int pirPosition) {
        return pirPosition + 7;
    }

    /**
     * Finishes a successful bind. In offline mode it only hides the tip and pops the screen.
     * Otherwise a background thread turns remoteDeviceEntity into a string with
     * NortazoBeanTuyaBuilder and stores it as the device's remark property, and either callback
     * hides the tip and pops. If device or remoteDeviceEntity is null the thread does nothing, so
     * the tip stays up and the screen is not popped.
     */
    public void saveDeviceProperty(final DeviceBean device, final PopType popType) {
        if (GlobalBean.offLineMode) {
            view.hideRb02Tip();
            if (!isPop) {
                isPop = true;
                view.popTouchPop();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (device != null && remoteDeviceEntity != null) {
                        Log.e("saveDeviceProperty", device.getName());
                        String s = NortazoBeanTuyaBuilder.builderDevice(remoteDeviceEntity);
                        // LinkedHashMap keeps the four keys in insertion order: bizType, devId,
                        // code, value.
                        Map<String, Object> props = new LinkedHashMap<>();
                        props.put("bizType", 0);
                        props.put("devId", device.getDevId());
                        props.put("code", "remark");
                        props.put("value", s);
                        Log.e(device.getName() + s.length(), s);

                        NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(props, new DeviceCallBack() {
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
                }
            }).

                    start();

        }
    }

    /**
     * Guards popTouchPop so it runs at most once per presenter, even when several success paths
     * reach saveDeviceProperty; nothing resets it.
     */
    boolean isPop = false;

    /**
     * Sends a 10-byte unbind frame for slot pirPosition over the mesh only, with no gateway
     * branch, using the same timeout and resend loop as a bind; bytes 4 to 9 stay zero. A B0 02
     * reply that reaches onEvent is handled like a bind reply, so success also saves the remote
     * entity and pops the screen.
     */
    public void unbindDevice() {
        startRequest(false);
        // Set before the send so that the reply is not dropped.
        isClickEntity = true;
        byte dada[] = new byte[10];
        dada[0] = (byte) (0xB6);
        dada[1] = (byte) (0x02);
        dada[2] = (byte) (0x0E);
        dada[3] = (byte) pirPosition;

        requestId = DataModel.sendData(remoteDeviceEntity.getHardwareId(), dada, true);
        startCheckACRb02VersionTimeout(remoteDeviceEntity.getHardwareId(), dada);

    }

    /**
     * The touch panel and timer callbacks from here to setTimerEditMode have empty bodies in this
     * presenter.
     */
    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isOn) {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> datas) {

    }

    @Override
    public void setTimerName(String name) {

    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {

    }

    @Override
    public void setTimerEditMode(boolean isEdit) {

    }

    @Override
    public void onUnBindClick() {

        // setCancelable(false) leaves the two buttons as the only way to close the dialog, and
        // only OK goes on to unbindDevice.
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
        // Resends with whatever the bind_ fields hold from the last click, all zero before any
        // click; isClickEntity is not set here, so a reply is handled only if an earlier click set
        // it.
        startRequest(false);
        sendRequestAtIndex(bind_sw_rb02_index, bind_rc_index_low, bind_rc_index_height, bind_idLow, bind_idHigh);
    }

    /**
     * From here to the end of the class every contract callback has an empty body, so device
     * control and setting events have no effect in this presenter.
     */
    @Override
    public void onLightSwitchSetting(boolean isOn) {

    }

    @Override
    public void onPowerPointBottomLeftListener() {

    }

    @Override
    public void onPowerpointLeftPower() {

    }

    @Override
    public void onPowerpointRightPower() {

    }

    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void onRgbcwPower(boolean isOn) {

    }

    @Override
    public void onRgbcwColorPick(int color) {

    }

    @Override
    public void onRgbcwWhitePick(int color) {

    }

    @Override
    public void onRgbcwLightSb(int value) {

    }

    @Override
    public void onRgbcwSpeedSb(int value) {

    }

    @Override
    public void onRgbcwLeftClick() {

    }

    @Override
    public void onSupport(int position) {

    }

    @Override
    public void onLeftListener() {

    }

    @Override
    public void onSwitchPower(boolean isOpen) {

    }

    @Override
    public void onDimmerPower(boolean isOn) {

    }

    @Override
    public void onDimmerLightSb(int value) {

    }

    @Override
    public void onDimmerBottomLeft() {

    }


    @Override
    public void onFindMe() {

    }

    @Override
    public void onMultiViewClickOk() {

    }


    @Override
    public void onT3Switch(boolean isOpen, int postion) {

    }

    @Override
    public void onT3DimmerSwitch(boolean isOpen, int postion, int level) {

    }

    @Override
    public void onT3DimmerLevel(int postion, int values) {

    }

    @Override
    public void onT3CCTTouchDown(int padCount) {

    }

    @Override
    public void onT3CCTTouchUp(int padCount) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTTemperature(int temperature) {

    }

    @Override
    public void onT3CCTClick(int padCount, int clickType) {

    }

    @Override
    public void onPowerpointStartSetting() {

    }

    @Override
    public void onT3DimmerStartSetting() {

    }

    @Override
    public void onT3SwitchStartSetting() {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onDimmerStartSetting() {

    }

    @Override
    public void onFanSwitchSetting(int vaule) {

    }

    @Override
    public void onFanControlStartSetting() {

    }

    @Override
    public void onCurtainOpenClick() {

    }

    @Override
    public void onCurtainCloseClick() {

    }

    @Override
    public void onCurtainStartSetting() {

    }

    @Override
    public void onCurtainPauseClick() {

    }

    @Override
    public void onCurtainStepBeginClick() {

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

    /**
     * The thermostat callbacks, the last in the class, are empty as well.
     */
    @Override
    public void onThermostatPower(boolean isOn) {

    }

    @Override
    public void onThermostatMode(int mode) {

    }

    @Override
    public void onThermostatFanSpeed(int speed) {

    }

    @Override
    public void onThermostatTargetTempSet(int targetTemp) {

    }

    @Override
    public void onThermostatSetting() {

    }


}
