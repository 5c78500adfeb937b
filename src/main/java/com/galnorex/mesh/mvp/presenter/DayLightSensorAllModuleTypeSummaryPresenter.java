/*
 * Lets the user bind one configured device (currentDeviceEntity, loaded by setDataIds) to a single
 * target and set a level for that target. start loads the devices and groups that qualify into
 * parallel UI and entity lists, and the click handlers keep at most one device or one group
 * selected. onConfigBtnClick turns the configured device off and opens a config dialog. The slider
 * then sends levels to the selection, and onDayLightSensorConfigStartSetting sends the binding
 * frame, either as a gateway data point or as a mesh message. The binding is saved into slot 0 of
 * mulBindMsg either in the gateway success callback or in onEvent when the mesh reply arrives, and
 * both read the dst_address, rc_index and daylightSensorLevel fields captured when the frame was
 * built. Scene clicks and single-select dialog items send a separate 0x9b frame and show a tip
 * that a 40 second timeout hides.
 */
package com.galnorex.mesh.mvp.presenter;

import android.os.Bundle;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.bootompop.DayLightSensorConfigBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.mvp.constract.DayLightSensorModuleTypeSummaryContract;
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
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog;
import com.squareup.otto.Subscribe;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every action that sends or saves anything dereferences currentDeviceEntity, so setDataIds must
 * have delivered an entity first; only onEvent checks it for null.
 */
public class DayLightSensorAllModuleTypeSummaryPresenter implements DayLightSensorModuleTypeSummaryContract.Presenter {

    private DayLightSensorModuleTypeSummaryContract.View view;
    /**
     * Holds the UI beans for devices and is index-aligned with deviceEntities: the view reports
     * positions in this list, and the same index is used to pick the entity.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Index-aligned with groupEntities, in the same way devices is aligned with deviceEntities.
     */
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();

    /**
     * Assigned asynchronously from the repository, so it stays null until the first lookup emits.
     */
    private DeviceEntity currentDeviceEntity;
    private ArrayList<Integer> ids;
    /**
     * Created fresh on each accepted onConfigBtnClick; its realValue is read when the
     * start-setting step builds the binding, so the dialog must have been opened before that step
     * runs.
     */
    DayLightSensorConfigBottomUiBean dayLightSensorConfigBottomUiBean;

    /**
     * Every subscription goes here so that onDestroy can cancel them in one call; clear() leaves
     * the container usable if start is called again.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds the most recent 40 second timeout started by startTimeOut, so cancelTimeOut can
     * dispose it.
     */
    Disposable start_requst;

    public DayLightSensorAllModuleTypeSummaryPresenter(DayLightSensorModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    @Override
    public void setDataIds(ArrayList<Integer> ids) {
        // Each id starts its own lookup; when several ids are passed, whichever lookup emits last
        // is the entity left in currentDeviceEntity and shown by the view.
        this.ids = ids;
        for (Integer id : ids) {
            compositeDisposable.add(
                    DeviceRepository.getInstance().getById(id)
                            .subscribeOn(Schedulers.io())
                            .subscribe((DeviceEntity deviceEntity) -> {
                                currentDeviceEntity = deviceEntity;
                                view.setDeviceEntity(deviceEntity);
                            })
            );
        }
    }

    @Override
    public void setPirPosition(int position) {
        // Selects slot 0 or 1 of an RSIBH device's mulBindMsg list; on the wire it is sent as
        // pirPosition + 1.
        this.pirPosition = position;
    }

    int pirPosition;

    @Override
    public void start() {
        // Registration lets onEvent receive mesh replies on the bus; onDestroy undoes it. Only
        // devices and groups are loaded here, not rooms or scenes.
        App.bus.register(this);
        initDevice();
        initGroup();
    }

    @Override
    public void onDestroy() {
        App.bus.unregister(this);
        compositeDisposable.clear();
    }


    private void initDevice() {
        // Clearing first keeps a repeated start from appending the same entries a second time.
        devices.clear();
        deviceEntities.clear();

        compositeDisposable.add(
                DeviceRepository.getInstance()
                        .getAllObservable()
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe((List<DeviceEntity> deviceEntityList) -> {
                            for (DeviceEntity item : deviceEntityList) {

                                // Only these three hardware names are listed. Any other device is
                                // skipped before it is added to either list, so the two lists keep
                                // the same indices.
                                if (!("D0/1-10IB".equals(item.getHardwareName()) ||
                                        "D1-10VIBH".equals(item.getHardwareName()) ||
                                        "DH10VIB".equals(item.getHardwareName())
                                )) continue;
                                AllModuleTypeUiBean uib = new AllModuleTypeUiBean();
                                // The icon key from the entity picks the normal and selected
                                // drawables; the method name says that an empty key is handled.
                                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.getIcon());
                                uib.imageResOn = deviceUiMap.onResId;
                                uib.imageResSelected = deviceUiMap.selectedResId;
                                uib.name = item.getName();
                                devices.add(uib);
                                deviceEntities.add(item);
                            }
                            view.showDevice(devices);
                        })
        );
    }

    /**
     * The per-group membership check runs in doOnNext on the io scheduler, because it makes a
     * synchronous repository call for each group. The view is updated on the main thread only
     * after every group has been checked.
     */
    private void initGroup() {
        groups.clear();
        groupEntities.clear();

        compositeDisposable.add(
                GroupRepository.getInstance()
                        .getAllExceptAllOnOff()
                        .subscribeOn(Schedulers.io())
                        .doOnNext(groupEntities -> {
                            // The lambda parameter shadows the groupEntities field, which is why
                            // the field is written through this.groupEntities below.
                            for (GroupEntity item : groupEntities) {
                                ArrayList<DeviceEntity> deviceEntityList = DeviceRepository.getInstance().getByGidSynchronized(item.getGid());
                                boolean iscontainPir = false;
                                // A group qualifies only if it has at least one member and every
                                // member has one of the three hardware names. For example, a group
                                // holding D1-10VIBH and RB02 is rejected, and so is an empty
                                // group.
                                if (deviceEntityList != null && deviceEntityList.size() != 0) {
                                    iscontainPir = true;
                                    for (DeviceEntity model : deviceEntityList) {
                                        if (!("D0/1-10IB".equals(model.getHardwareName()) ||
                                                "D1-10VIBH".equals(model.getHardwareName()) ||
                                                "DH10VIB".equals(model.getHardwareName()))) {
                                            iscontainPir = false;
                                        }
                                    }
                                }
                                if (iscontainPir) {
                                    AllModuleTypeUiBean uib = new AllModuleTypeUiBean();
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(item.getIcon());
                                    uib.imageResOn = groupUiMap.onResId;
                                    uib.imageResSelected = groupUiMap.selectedResId;
                                    uib.name = item.getName();
                                    groups.add(uib);
                                    this.groupEntities.add(item);
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((List<GroupEntity> groupEntities) -> {
                            // The emitted list is ignored; the groups field already holds the
                            // beans that were built in doOnNext.
                            view.showGroup(groups);
                        })
        );
    }

    /**
     * Rooms get only a normal icon, taken from the group icon map; no selected icon is set.
     */
    private void initRoom() {
        rooms.clear();
        roomEntities.clear();

        compositeDisposable.add(
                RoomRepository.getInstance().getAll()
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe((List<RoomEntity> roomEntityList) -> {
                            for (RoomEntity item : roomEntityList) {
                                AllModuleTypeUiBean uib = new AllModuleTypeUiBean();
                                uib.imageResOn = GroupUiMap.getUiMapWithEmptyCheck(item.getIcon()).onResId;
                                uib.name = item.getName();
                                rooms.add(uib);
                                this.roomEntities.add(item);
                            }
                            view.showRoom(rooms);
                        })
        );
    }

    private void initScene() {
        scenes.clear();
        sceneEntities.clear();

        compositeDisposable.add(
                SceneRepository.getInstance().getAll()
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe((List<SceneEntity> scenes) -> {
                            for (SceneEntity item : scenes) {
                                AllModuleTypeUiBean uib = new AllModuleTypeUiBean();
                                uib.imageResOn = SceneUiMap.getUiMapWithEmptyCheck(item.getIcon()).onResId;
                                uib.name = item.getName();
                                this.scenes.add(uib);
                                sceneEntities.add(item);
                            }
                            view.showScene(this.scenes);
                        })
        );
    }

    /**
     * Last position clicked in either the device list or the group list.
     * onSingleSelectDialogItemClick reads it back as a device index.
     */
    int clickIndex;

    @Override
    public void onDeviceClick(int index) {
        // Stored before any check, so a click that is then rejected still updates clickIndex.
        clickIndex = index;

        // Devices and groups are mutually exclusive: while any group is selected, no device can be
        // selected or deselected.
        for (final AllModuleTypeUiBean item : groups) {
            if (item.isSelected) {
                ToastUtils.showToast(R.string.daylight_sensor_tip);
                return;
            }
        }

        AllModuleTypeUiBean item = devices.get(clickIndex);
        // Clicking the selected device deselects it. Selecting a different device is refused while
        // another is selected, so at most one device is selected. Example: with device 0 selected,
        // clicking 2 shows the tip and changes nothing, and clicking 0 clears the selection.
        if (item.isSelected) {
            item.isSelected = false;
        } else {
            for (final AllModuleTypeUiBean itemi : devices) {
                if (itemi.isSelected) {
                    ToastUtils.showToast(R.string.daylight_sensor_tip);
                    return;
                }
            }
            item.isSelected = true;
        }
        view.showDevice(devices);
    }

    public void sendRequest(byte sw_rb02_index_low, byte sw_rb02_index_height, byte dst_address_low, byte dst_address_height) {
        // The index is always 1 on this path. sendRequestAtIndex with pirPosition + 1 is used for RSIBH.
        sendRequestAtIndex((byte) 1, sw_rb02_index_low, sw_rb02_index_height, dst_address_low, dst_address_height);
    }

    public void sendRequestAtIndex(byte index, byte sw_rb02_index_low, byte sw_rb02_index_height, byte dst_address_low, byte dst_address_height) {
        // Eight-byte frame sent to the configured device. The second byte equals the number of
        // bytes that follow it, and index picks the slot. The next two bytes carry the mode value
        // and the last two carry the destination address.
        byte[] data = new byte[]{(byte) 0x9b, 0x06, 0x01, index, sw_rb02_index_low, sw_rb02_index_height, dst_address_low, dst_address_height};
        DataModel.sendData(currentDeviceEntity.getHardwareId(), data, true);
    }

    @Override
    public void onGroupClick(int index) {
        clickIndex = index;

        // Mirrors onDeviceClick with the roles swapped: while any device is selected, no group can
        // be selected.
        for (final AllModuleTypeUiBean item : devices) {
            if (item.isSelected) {
                ToastUtils.showToast(R.string.daylight_sensor_tip);
                return;
            }
        }

        AllModuleTypeUiBean item = groups.get(clickIndex);

        // Same toggle rule as for devices, so at most one group is ever selected.
        if (item.isSelected) {
            item.isSelected = false;
        } else {
            for (final AllModuleTypeUiBean itemi : groups) {
                if (itemi.isSelected) {
                    ToastUtils.showToast(R.string.daylight_sensor_tip);
                    return;
                }
            }
            item.isSelected = true;
        }
        view.showGroup(groups);
    }

    @Override
    public void onRoomClick(int index) {
    }


    @Override
    public void onSceneClick(int index) {
        // Shows the waiting tip and starts the 40 second timeout before the frame is sent.
        startRequest();

        // The scene's sid is split into two bytes with takeIntByte, taking positions 0 and 1.
        int dst_address = sceneEntities.get(index).getSid();
        byte dst_address_low = (byte) BinaryUtils.takeIntByte(dst_address, 0);
        byte dst_address_height = (byte) BinaryUtils.takeIntByte(dst_address, 1);

        // Records the scene binding on the in-memory entity only; nothing in this method persists
        // it.
        currentDeviceEntity.setBlue(3);
        currentDeviceEntity.setGreen(dst_address);
        if ("RSIBH".equals(currentDeviceEntity.getHardwareName())) {

            List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
            // A missing list is created and attached, and a list that does not hold exactly two
            // entries gets two empty entries appended. A new or empty list therefore ends with two
            // slots, so pirPosition 0 or 1 can be indexed.
            if (mulBindMsg == null) {
                mulBindMsg = new ArrayList<>();
                currentDeviceEntity.setMulBindMsg(mulBindMsg);
            }
            if (mulBindMsg.size() != 2) {
                mulBindMsg.add(new MulBindType());
                mulBindMsg.add(new MulBindType());
            }

            // The scene binding goes into the slot chosen by pirPosition, with rc_index_bit fixed
            // at 1.
            mulBindMsg.get(pirPosition).rc_index=MulBindType.RC_INDEX_SCENE;
            mulBindMsg.get(pirPosition).dst_address = dst_address;
            mulBindMsg.get(pirPosition).rc_index_bit =1;

            // For RSIBH the slot byte is pirPosition + 1, so position 0 goes out as index 1. The
            // scene address fills the two mode bytes, and the destination bytes are zero.
            sendRequestAtIndex((byte) (pirPosition + 1), dst_address_low, dst_address_height, (byte) 0, (byte) 0);
        } else {
            // Other hardware names use the fixed slot index 1, with the same byte layout.
            sendRequest(dst_address_low, dst_address_height, (byte) 0, (byte) 0);
        }
    }

    @Override
    public void onLeftClick() {
        view.popSelf();
    }

    @Override
    public void onRightClick() {
        // Three-byte frame 0x71 0x01 0x00 sent to the configured device with the flag false,
        // unlike the 0x9b frames, which are sent with true.
        byte[] data = new byte[]{0x71, 0x01, 0x00};

        DataModel.sendData(currentDeviceEntity.getHardwareId(), data, false);
    }

    /**
     * These three fields are written when the start-setting frame is built. They are read later,
     * in the gateway success callback or in onEvent, so the values used are those from the last
     * target processed.
     */
    int dst_address;
    int rc_index;
    int daylightSensorLevel;

    @Override
    public void onDayLightSensorConfigStartSetting() {
        // Observable.just only moves this work onto the io scheduler. The selected device is
        // handled first, then the selected group, and each is routed either through the gateway or
        // through the mesh.
        compositeDisposable.add(
                Observable.just("sub thread")
                        .subscribeOn(Schedulers.io())
                        .subscribe(s -> {
                            for (int i = 0; i < devices.size(); i++) {
                                if (devices.get(i).isSelected) {
                                    DeviceEntity current = deviceEntities.get(i);
                                    // Six-byte binding frame. Bytes 0 to 3 are fixed, and bytes 4
                                    // and 5 carry the target address, low byte first. Example:
                                    // hardware id 0x1234 gives 0x34 then 0x12.
                                    byte[] byteData = new byte[6];
                                    byteData[0] = 0x76;
                                    byteData[1] = 0x04;
                                    byteData[2] = 0x00;
                                    byteData[3] = 0x01;
                                    byteData[4] = (byte) current.getHardwareId();
                                    byteData[5] = (byte) (current.getHardwareId() >> 8);

                                    dst_address = current.getHardwareId();
                                    rc_index = MulBindType.RC_INDEX_DEVICE;
                                    // Requires dayLightSensorConfigBottomUiBean to be set, which
                                    // happens only in onConfigBtnClick.
                                    daylightSensorLevel = dayLightSensorConfigBottomUiBean.realValue;

                                    // The gateway route is taken only when the manager is online,
                                    // has a gateway and has a mesh bean. Otherwise the frame goes
                                    // over the mesh, and the reply is handled in onEvent.
                                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                                        // The gateway device is found through the node id derived
                                        // from the configured device's did; if nothing matches,
                                        // only a failure toast is shown.
                                        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(currentDeviceEntity.getDid()));
                                        if (deviceBean != null) {

                                            // Only bytes 3 to 5 (the 0x01 marker and the two
                                            // address bytes) are hex-encoded as the value of data
                                            // point "105" for the configured device's product key.
                                            String bytesToHexString = BinaryUtils.bytesToHexString(new byte[]{byteData[3], byteData[4], byteData[5]});

                                            String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(currentDeviceEntity.getHardwareName()), "105", bytesToHexString);
                                            NortazoManager.getInstance(App.get()).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                                @Override
                                                public void onError(String s) {
                                                    ToastUtils.showToast(s);
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    // Slot 0 holds this binding: an empty list gets the
                                                    // new entry appended, otherwise slot 0 is
                                                    // overwritten and any other slots are kept.
                                                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                                                    MulBindType item = new MulBindType();
                                                    item.dst_address = dst_address;
                                                    item.rc_index = rc_index;
                                                    item.daylightSensorLevel = daylightSensorLevel;
                                                    if (mulBindMsg.size()==0) {
                                                        mulBindMsg.add(item);
                                                    }else {
                                                        mulBindMsg.set(0,item);
                                                    }

                                                    // The entity is saved first. Then, on the main
                                                    // thread, a reload event is broadcast, the
                                                    // properties are uploaded, the device is switched
                                                    // back on after onConfigBtnClick turned it off, and
                                                    // the screen closes.
                                                    compositeDisposable.add(
                                                            DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntity -> {
                                                                RxBus.get().send(new RxEvents.DeviceReLoadData());
                                                                PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
                                                                propertyUploadManager.startUpload(deviceEntity);

                                                                ToastUtils.showToast(R.string.bind_success);
                                                                PowerModel.setState(currentDeviceEntity.getHardwareId(), PowerState.ON, false);
                                                                view.popSelf();
                                                            })
                                                    );

                                                }
                                            });
                                        } else {
                                            ToastUtils.showToast(R.string.fail);
                                        }
                                    } else {
                                        // Mesh route: the frame goes to the configured device
                                        // itself, not to the target. Success is reported later by
                                        // a 0x76 0x02 0x01 reply handled in onEvent.
                                        DataModel.sendData(currentDeviceEntity.getHardwareId(), byteData, false);
                                    }
                                }
                            }

                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i).isSelected) {
                                    GroupEntity current = groupEntities.get(i);
                                    // Same frame layout as the device branch, with the group id in
                                    // bytes 4 and 5.
                                    byte[] byteData = new byte[6];
                                    byteData[0] = 0x76;
                                    byteData[1] = 0x04;
                                    byteData[2] = 0x00;
                                    byteData[3] = 0x01;
                                    byteData[4] = (byte) current.getGid();
                                    byteData[5] = (byte) (current.getGid() >> 8);

                                    dst_address = current.getGid();
                                    rc_index = MulBindType.RC_INDEX_GROUP;
                                    // rc_index marks the saved binding as a group binding rather
                                    // than a device binding.
                                    daylightSensorLevel = dayLightSensorConfigBottomUiBean.realValue;

                                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                                        // The gateway device is looked up from the sensor's own
                                        // did, not from any group member, as in the device branch
                                        // above.
                                        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(currentDeviceEntity.getDid()));
                                        if (deviceBean != null) {

                                            String bytesToHexString = BinaryUtils.bytesToHexString(new byte[]{byteData[3], byteData[4], byteData[5]});

                                            String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(currentDeviceEntity.getHardwareName()), "105", bytesToHexString);
                                            NortazoManager.getInstance(App.get()).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                                @Override
                                                public void onError(String s) {
                                                    ToastUtils.showToast(s);
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    // Same slot 0 rule as the device branch.
                                                    List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                                                    MulBindType item = new MulBindType();
                                                    item.dst_address = dst_address;
                                                    item.rc_index = rc_index;
                                                    item.daylightSensorLevel = daylightSensorLevel;
                                                    if (mulBindMsg.size()==0)
                                                    mulBindMsg.add(item);
                                                    else {
                                                        mulBindMsg.set(0,item);
                                                    }

                                                    compositeDisposable.add(
                                                            DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntity -> {
                                                                // Same save-then-finish sequence as the device
                                                                // branch, except that the toast comes before the
                                                                // reload broadcast.
                                                                ToastUtils.showToast(R.string.bind_success);
                                                                RxBus.get().send(new RxEvents.DeviceReLoadData());
                                                                PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
                                                                propertyUploadManager.startUpload(deviceEntity);

                                                                PowerModel.setState(currentDeviceEntity.getHardwareId(), PowerState.ON, false);
                                                                view.popSelf();
                                                            })
                                                    );

                                                }
                                            });
                                        } else {
                                            ToastUtils.showToast(R.string.fail);
                                        }
                                    } else {
                                        // Like the device branch, the group frame is addressed to
                                        // the configured device, not to the group.
                                        DataModel.sendData(currentDeviceEntity.getHardwareId(), byteData, false);
                                    }
                                }
                            }
                        })
        );

    }

    @Override
    public void onDayLightSensorLeftListener() {

    }

    @Override
    public void onDayLightSensorSb(int realValue) {
        compositeDisposable.add(Observable.just("sub thread")
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).isSelected) {

                            int realValue2 = realValue;
                            // A value of 0 is raised to 1, so the lowest level ever sent is 1.
                            if (realValue == 0) realValue2 = 1;

                            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                                // Unlike the start-setting step, the gateway device is looked up
                                // from the selected device's own did.
                                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(i).getDid()));
                                if (deviceBean != null) {
                                    // The level is sent as uppercase hex with at least two digits:
                                    // 1 becomes "01" and 200 becomes "C8".
                                    String valueToCommand = String.format("%02x", realValue2).toUpperCase();
                                    String commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntities.get(i).getHardwareName()), "104", valueToCommand);

                                    NortazoManager.getInstance(App.get()).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                                        @Override
                                        public void onError(String error) {
                                            ToastUtils.showToast(error);
                                        }

                                        @Override
                                        public void onSuccess() {
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(R.string.fail);
                                }
                            } else {
                                // Mesh route: the level goes straight to the selected device's
                                // hardware id.
                                LightModel.setLevel(deviceEntities.get(i).getHardwareId(), (realValue2), false);
                            }
                        }
                    }

                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).isSelected) {

                            int realValue2 = realValue;
                            if (realValue == 0) realValue2 = 1;

                            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                                GroupBean groupBean = null;
                                String productId = "";
                                // The cloud group is matched to the local group by name, and the
                                // search stops at the first name match. If that group has no
                                // devices, groupBean stays null and nothing is published.
                                for (GroupBean item : NortazoManager.homeBean.getGroupList()) {
                                    if (item.getName().equals(groupEntities.get(i).getName())) {
                                        if (item.getDeviceBeans() != null && item.getDeviceBeans().size() > 0) {
                                            // The data point command is built with the product id
                                            // of the first device in the matched cloud group.
                                            productId = item.getDeviceBeans().get(0).productId;
                                            groupBean = item;
                                        }
                                        break;
                                    }
                                }
                                if (groupBean != null) {

                                    String valueToCommand = String.format("%02x", realValue2).toUpperCase();
                                    String commandsByDps = KxDevice.getCommandsByDps(productId, "104", valueToCommand);
                                    // Published to the whole cloud group within the mesh id of the
                                    // current sigMeshBean.
                                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandsByDps, new IResultCallback() {
                                        @Override
                                        public void onError(String code, String error) {
                                            ToastUtils.showToast(error);
                                        }

                                        @Override
                                        public void onSuccess() {

                                        }
                                    });
                                }
                                // On the gateway route this return ends the task after the first
                                // selected group; on the mesh route the loop goes on.
                                return;
                            } else {
                                // Mesh route: the group id is used as the destination address for
                                // the level.
                                LightModel.setLevel(groupEntities.get(i).getGid(), (realValue2), false);
                            }
                        }
                    }
                })
        );
    }

    @Override
    public void onConfigBtnClick() {
        // Both lists are scanned, and the dialog opens only if at least one device or group is
        // selected.
        boolean isSelectDeviceOrGroup = false;
        for (AllModuleTypeUiBean item : devices) {
            if (item.isSelected) {
                isSelectDeviceOrGroup = true;
            }
        }

        for (AllModuleTypeUiBean item : groups) {
            if (item.isSelected) {
                isSelectDeviceOrGroup = true;
            }
        }

        if (!isSelectDeviceOrGroup) {
            ToastUtils.showToast(R.string.select_a_device_at_lease);
            return;
        }

        // With Bluetooth off, a dialog asks the user to enable it and nothing else happens.
        if (!BleMeshManager.getInstance().isBleEnable()) {
            RequestEnableBleDialog signalConnectFailDialog = new RequestEnableBleDialog();
            signalConnectFailDialog.show(view.getContext());
        } else {
            // The configured device is switched off before configuration starts. Each bind success
            // path switches it back on.
            PowerModel.setState(currentDeviceEntity.getHardwareId(), PowerState.OFF, false);
            dayLightSensorConfigBottomUiBean = new DayLightSensorConfigBottomUiBean();
            // A new bean is created on every click, so the dialog starts from fresh values with
            // its left control hidden.
            dayLightSensorConfigBottomUiBean.isLeftVisiable = false;
            view.showDayLightSensorConfigDialog(dayLightSensorConfigBottomUiBean);
        }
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
    public void onSingleSelectDialogItemClick(int index) {
        // clickIndex is used as an index into deviceEntities, so this expects the last click to
        // have come from the device list.
        DeviceEntity deviceEntity = deviceEntities.get(clickIndex);
        startRequest();

        int st;
        int dst_address = deviceEntity.getHardwareId();
        byte dst_address_low = (byte) BinaryUtils.takeIntByte(dst_address, 0);
        byte dst_address_height = (byte) BinaryUtils.takeIntByte(dst_address, 1);
        // For RB02 and 1BMBH, item 0 maps to mode 3, item 1 to mode 2 and any other item to mode
        // 4. For any other hardware name except RSIBH, only the tip and the timeout start.
        if ("RB02".equals(currentDeviceEntity.getHardwareName()) || "1BMBH".equals(currentDeviceEntity.getHardwareName())) {
            switch (index) {
                case 0:
                    st = 3;
                    break;
                case 1:
                    st = 2;
                    break;
                default:
                    st = 4;
                    break;
            }
            currentDeviceEntity.setBlue(1);
            currentDeviceEntity.setRed(st);
            currentDeviceEntity.setGreen(dst_address);
            // The mode goes in the first mode byte, and the clicked device's address fills the
            // destination bytes.
            sendRequest((byte) st, (byte) 0, dst_address_low, dst_address_height);
        } else if ("RSIBH".equals(currentDeviceEntity.getHardwareName())) {

            // For RSIBH, item 0 maps to mode 2, item 1 to mode 3 and any other item to mode 1.
            switch (index) {
                case 0:
                    st = 2;
                    break;
                case 1:
                    st = 3;
                    break;
                default:
                    st = 1;
            }

            List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
            // Same two-slot preparation as in onSceneClick, so pirPosition 0 or 1 can be indexed.
            if (mulBindMsg == null) {
                mulBindMsg = new ArrayList<>();
                currentDeviceEntity.setMulBindMsg(mulBindMsg);
            }
            if (mulBindMsg.size() != 2) {
                mulBindMsg.add(new MulBindType());
                mulBindMsg.add(new MulBindType());
            }

            mulBindMsg.get(pirPosition).rc_index=MulBindType.RC_INDEX_DEVICE;
            mulBindMsg.get(pirPosition).dst_address = dst_address;
            // The slot records the device binding, and rc_index_bit holds the chosen mode.
            mulBindMsg.get(pirPosition).rc_index_bit =st;

            // The slot byte is pirPosition + 1, followed by the mode, a zero byte and the device
            // address.
            sendRequestAtIndex((byte) (pirPosition + 1), (byte) st, (byte) 0, dst_address_low, dst_address_height);
        }
    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> timerUiBeans) {

    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {

    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Only DATA_RECEIVE_BLOCK events are handled. The source must equal the configured
        // device's hardware id and the payload must be present, otherwise the event is ignored.
        if (event == null) return;
        Bundle data = event.data;
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                int src = event.data.getInt("DeviceIdSrc");
                byte[] dataOctets = event.data.getByteArray("DatagramOctets");
                if (currentDeviceEntity == null) return;
                if (src != currentDeviceEntity.getHardwareId()) return;
                if (dataOctets == null) return;
                // A reply starting 0x76 0x02 0x01 answers the 0x76 binding frame sent over the
                // mesh. A fourth byte of 0x01 means success, and any other value shows the bind
                // failure toast.
                if (dataOctets[0] == 0x76 && dataOctets[1] == 0x02 && dataOctets[2] == 0x01) {
                    if (dataOctets[3] == 0x01) {
                        // Uses the same slot 0 rule as the gateway callbacks, with the fields
                        // captured when the frame was built.
                        List<MulBindType> mulBindMsg = currentDeviceEntity.getMulBindMsg();
                        MulBindType item = new MulBindType();
                        item.dst_address = dst_address;
                        item.rc_index = rc_index;
                        item.daylightSensorLevel = daylightSensorLevel;
                        if (mulBindMsg.size()==0)
                        mulBindMsg.add(item);
                        else {
                            mulBindMsg.set(0,item);
                        }

                        // Same save-then-finish sequence as the gateway success path: reload
                        // broadcast, property upload, switching the device on and closing the
                        // screen.
                        compositeDisposable.add(
                                DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntity -> {
                                    RxBus.get().send(new RxEvents.DeviceReLoadData());
                                    PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
                                    propertyUploadManager.startUpload(deviceEntity);

                                    ToastUtils.showToast(R.string.bind_success);
                                    PowerModel.setState(currentDeviceEntity.getHardwareId(), PowerState.ON, false);
                                    view.popSelf();
                                })
                        );


                    } else {
                        ToastUtils.showToast(R.string.bind_fail);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onDimmerStartSetting() {

    }

    @Override
    public void onDimmerLightSb(int progress) {

    }

    @Override
    public void onDimmerPower(boolean isChecked) {

    }

    @Override
    public void onDimmerBottomLeft() {

    }

    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void onSwitchPower(boolean isChecked) {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onRgbcwLightSb(int progress) {

    }

    @Override
    public void onRgbcwSpeedSb(int progress) {

    }

    @Override
    public void onRgbcwLeftClick() {

    }

    @Override
    public void onRgbcwColorPick(int rgbColor) {

    }

    @Override
    public void onRgbcwWhitePick(int rgbWhite) {

    }

    @Override
    public void onRgbcwPower(boolean isChecked) {

    }

    @Override
    public void onSupport(int progress) {

    }


/**rb_02**/
    private void startRequest() {
        // Shows the tip and starts the timeout used by both the scene and the single-select
        // binding paths.
        startTimeOut();
        view.showRb02Tip();
    }

    private void startTimeOut() {
        // If no cancellation comes within 40 seconds, the tip is hidden on the main thread and a
        // pairing failure toast is shown.
        start_requst = Observable.just("start requst")
                .subscribeOn(Schedulers.io())
                .delay(40, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    view.hideRb02Tip();
                    ToastUtils.showToast(R.string.pair_fail);
                });
        // Adding the timeout to the composite means onDestroy also cancels it, so it cannot touch
        // the view after the screen is gone.
        compositeDisposable.add(start_requst);
    }

    private void cancelTimeOut() {
        // Disposes only a timeout that is still pending, which stops the tip from being hidden
        // with a failure toast.
        if (start_requst != null && !start_requst.isDisposed()) {
            start_requst.dispose();
        }
    }

}
