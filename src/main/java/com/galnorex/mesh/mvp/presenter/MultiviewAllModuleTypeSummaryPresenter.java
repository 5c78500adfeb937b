/*
 * Lets an admin link one key slot ("hole") of a multi-view panel to a device, group, room or
 * scene, or remove an existing link. start loads the four entity lists, turns each entity into an
 * AllModuleTypeUiBean at the same index, and marks the current binding through bindID or the
 * shared GlobalBean mvConfigMap. Clicks build at most one pending KeyConfig in localConfigMap;
 * power point, curtain and fan devices finish it in the single-select dialog callback. Binding
 * writes it into mvConfigMap at a free hole and a successful unbind resets the pirPosition slot;
 * both then end in sendDataAndPop, which publishes all configs on RxBus and pops the view.
 */
package com.galnorex.mesh.mvp.presenter;

import android.util.Log;
import android.view.View;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.ClearAddTimerBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.MultiViewGroupRoomUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.edit.device.multiview.MultiViewUnBindManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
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
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.SingleSelectListDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * mvConfigMap lives in the GlobalBean singleton and is read and rewritten here, so changes to it
 * outlast this presenter, while every other field lives only as long as this instance.
 */
public class MultiviewAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    private View presenterView;
    Disposable start_request;
    /**
     * Hole that unbindDevice works on; it is set separately through setPirPosition and is not tied
     * to holeIndex.
     */
    int pirPosition;
    /**
     * Index into devices and deviceEntities of the device whose option dialog is open;
     * onSingleSelectDialogItemClick reads it to know which entity the chosen option belongs to.
     */
    int deviceListClickIndex;
    /**
     * Hole this screen was opened for: it is matched against stored configs to show the current
     * link, and it is the first number initHoles offers.
     */
    private int holeIndex;
    private DeviceListPresenter presenter;
    private AllModuleTypeSummaryContract.View view;
    /**
     * Parallel lists: the bean at index i describes the entity at index i, which the click
     * handlers rely on when they fetch an entity by the clicked position. The same pairing holds
     * for groups, rooms and scenes.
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

    private CompositeDisposable compositeDisposable=new CompositeDisposable();
    private ArrayList<Integer> ids;

    private ProductType remoteDeviceProduct = null;
    private DeviceEntity remoteDeviceEntity;
    /**
     * Device config being built: onDeviceClick replaces it with a new instance on each selection,
     * and onSingleSelectDialogItemClick edits that same instance before storing it.
     */
    private MultiviewControlUiBean.KeyConfig keyConfig = new MultiviewControlUiBean.KeyConfig();
    /**
     * Id of the currently bound entity when above 0; the same number is compared with device did,
     * group gid, room rid and scene sid, so equal ids in two lists mark an item in both.
     */
    private int bindID = 0;
    /**
     * Set once an existing link is shown; from then on every item click returns early, so only
     * unbinding is left to the user.
     */
    private boolean isDeleteLinkMode = false;
    /**
     * Pending configs keyed by a type letter plus entity id, such as "G12" for group 12. Select
     * and deselect build the same key, so removal finds the entry. The linked order decides which
     * config gets the first free hole in onBindClick.
     */
    private Map<String, MultiviewControlUiBean.KeyConfig> localConfigMap = new LinkedHashMap<>();
    private ObservableEmitter<ClearAddTimerBean> globaleClearAddTimer;

    /**
     * Free hole numbers in ascending order, filled by initHoles and consumed from the front by
     * getHole.
     */
    private List<Integer> usableHole = new ArrayList<>();

    /**
     * Only stores its arguments and logs the hole and bindID; nothing is loaded until start.
     */
    public MultiviewAllModuleTypeSummaryPresenter( DeviceListPresenter presenter,int holeIndex, View presenterView,int bindID,
                                                  AllModuleTypeSummaryContract.View view) {
        this.view = view;
        this.presenter = presenter;
        this.holeIndex = holeIndex;
        this.bindID = bindID;
        Log.e(TAG, "点击MultiView的序号 = " + holeIndex);
        Log.e(TAG, "点击的设备bindID = " + bindID);
        this.presenterView = presenterView;
    }

    @Override
    public void setDataIds(ArrayList<Integer> ids) {
        this.ids=ids;
        for (Integer id : ids) {
            Disposable d = DeviceRepository.getInstance().getById(id).subscribeOn(Schedulers.io()).subscribe(databaseEntity -> {
                remoteDeviceEntity = databaseEntity;
            });
            compositeDisposable.add(d);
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
        initDevice();
        initGroup();
        initRoom();
        initScene();
        initBottomBtn();
        AlertTipDialog.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        App.bus.unregister(this);
        compositeDisposable.clear();
        AlertTipDialog.getInstance().onPause();
    }

    private void initDevice() {
        // Clears both lists, then on each emission fills them from all devices. Devices rejected
        // by DeviceBlackList.rb02LinkToBlackList get a bean that is never added, so they are
        // neither shown nor clickable. The binding check still runs for every entity, skipped ones
        // included, and a device matches a stored config by hardware id, not by did.
        devices.clear();
        deviceEntities.clear();
        Disposable subscribe = DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntityList -> {
            for (DeviceEntity deviceEntity : deviceEntityList) {
                AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                DeviceUiMap ui = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                allModuleTypeUiBean.imageResOn = ui.onResId;
                allModuleTypeUiBean.imageResSelected = ui.selectedResId;
                allModuleTypeUiBean.name = deviceEntity.getName();
                allModuleTypeUiBean.entityId = deviceEntity.getDid();

                if (!DeviceBlackList.rb02LinkToBlackList(deviceEntity.getHardwareName())) {
                    devices.add(allModuleTypeUiBean);
                    deviceEntities.add(deviceEntity);
                }

                // 回显已绑定的选择
                if (bindID > 0) {
                    if (deviceEntity.getDid() == bindID) {
                        allModuleTypeUiBean.isSelected = true;
                        isDeleteLinkMode = true;
                        view.showMultiViewDeleteLinkBtn(true);
                    } else {
                        allModuleTypeUiBean.isSelected = false;
                    }
                } else {
                    // With no bindID, the stored config for holeIndex decides. Its dst_address is
                    // compared with the device's hardware id here and the entity id in the other
                    // lists, and a match in any of the four lists turns on
                    // delete mode.
                    if (GlobalBean.getInstance().mvConfigMap.get(holeIndex) != null) {
                        if (Objects.requireNonNull(GlobalBean.getInstance().mvConfigMap.get(holeIndex)).dst_address == deviceEntity.getHardwareId()) {
                            allModuleTypeUiBean.isSelected = true;
                            isDeleteLinkMode = true;
                            view.showMultiViewDeleteLinkBtn(true);
                        }
                    }
                }

            }
            // Called once per emission after every entity is processed, so the selection flags set
            // in the loop are already in place.
            view.showDevice(devices);
        });
        compositeDisposable.add(subscribe);
    }

    private void initGroup() {
        groups.clear();
        groupEntities.clear();
        // Builds the group list the way initDevice builds devices, but with no filter; the groups
        // come from getAllExceptAllOnOff, and the stored config is matched on gid, the value
        // onGroupClick writes as dst_address.
        Disposable subscribe = GroupRepository.getInstance().getAllExceptAllOnOff().compose(RxGenericHelper.subIoObMain()).subscribe(groupEntityList -> {
            for (GroupEntity groupEntity : groupEntityList) {
                AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();
                GroupUiMap ui = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                allModuleTypeUiBean.imageResOn = ui.onResId;
                allModuleTypeUiBean.imageResSelected = ui.selectedResId;
                allModuleTypeUiBean.name = groupEntity.getName();
                allModuleTypeUiBean.entityId = groupEntity.getGid();
                groups.add(allModuleTypeUiBean);
                groupEntities.add(groupEntity);

                if (bindID > 0) {
                    if (groupEntity.getGid() == bindID) {
                        allModuleTypeUiBean.isSelected = true;
                        isDeleteLinkMode = true;
                        view.showMultiViewDeleteLinkBtn(true);
                    } else {
                        allModuleTypeUiBean.isSelected = false;
                    }
                } else {
                    if (GlobalBean.getInstance().mvConfigMap.get(holeIndex) != null) {
                        if (Objects.requireNonNull(GlobalBean.getInstance().mvConfigMap.get(holeIndex)).dst_address == groupEntity.getGid()) {
                            allModuleTypeUiBean.isSelected = true;
                            isDeleteLinkMode = true;
                            view.showMultiViewDeleteLinkBtn(true);
                        }
                    }
                }

            }
            view.showGroup(groups);

        });
        compositeDisposable.add(subscribe);
    }

    private void initRoom() {
        rooms.clear();
        roomEntities.clear();
        Disposable subscribe = RoomRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(roomEntityList -> {
            for (RoomEntity roomEntity : roomEntityList) {
                AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();

                // Room icons come from RoomTypeProvider by icon name rather than from a UI map. A
                // new provider is created for each lookup, and both the normal and the selected
                // resource are resolved with App.get().
                allModuleTypeUiBean.imageResOn = new RoomTypeProvider().providerNormalSizeByName(App.get(), roomEntity.getIcon());
                allModuleTypeUiBean.imageResSelected = new RoomTypeProvider().providerSelectIconByName(App.get(), roomEntity.getIcon());

                allModuleTypeUiBean.name = roomEntity.getName();
                allModuleTypeUiBean.entityId = roomEntity.getRid();
                rooms.add(allModuleTypeUiBean);
                roomEntities.add(roomEntity);


                if (bindID > 0) {
                    if (roomEntity.getRid() == bindID) {
                        allModuleTypeUiBean.isSelected = true;
                        isDeleteLinkMode = true;
                        view.showMultiViewDeleteLinkBtn(true);
                    } else {
                        allModuleTypeUiBean.isSelected = false;
                    }
                } else {
                    if (GlobalBean.getInstance().mvConfigMap.get(holeIndex) != null) {
                        // Rooms match the stored config on rid, the same number onRoomClick writes
                        // as dst_address.
                        if (Objects.requireNonNull(GlobalBean.getInstance().mvConfigMap.get(holeIndex)).dst_address == roomEntity.getRid()) {
                            allModuleTypeUiBean.isSelected = true;
                            isDeleteLinkMode = true;
                            view.showMultiViewDeleteLinkBtn(true);
                        }
                    }
                }

            }

            view.showRoom(rooms);

        });
        compositeDisposable.add(subscribe);
    }


    private void initScene() {
        scenes.clear();
        sceneEntities.clear();
        Disposable subscribe = SceneRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain()).subscribe(sceneEntityList -> {
            for (SceneEntity sceneEntity : sceneEntityList) {
                AllModuleTypeUiBean allModuleTypeUiBean = new AllModuleTypeUiBean();

                SceneUiMap ui = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                allModuleTypeUiBean.imageResOn = ui.onResId;
                allModuleTypeUiBean.imageResSelected = ui.selectedResId;

                allModuleTypeUiBean.name = sceneEntity.getName();
                allModuleTypeUiBean.entityId = sceneEntity.getSid();
                scenes.add(allModuleTypeUiBean);
                sceneEntities.add(sceneEntity);

                if (bindID > 0) {
                    if (sceneEntity.getSid() == bindID) {
                        allModuleTypeUiBean.isSelected = true;
                        isDeleteLinkMode = true;
                        view.showMultiViewDeleteLinkBtn(true);
                    } else {
                        allModuleTypeUiBean.isSelected = false;
                    }
                } else {
                    if (GlobalBean.getInstance().mvConfigMap.get(holeIndex) != null) {
                        // Scenes match the stored config on sid, the same number onSceneClick
                        // writes as dst_address.
                        if (Objects.requireNonNull(GlobalBean.getInstance().mvConfigMap.get(holeIndex)).dst_address == sceneEntity.getSid()) {
                            allModuleTypeUiBean.isSelected = true;
                            isDeleteLinkMode = true;
                            view.showMultiViewDeleteLinkBtn(true);
                        }
                    }
                }

            }

            view.showScene(scenes);

        });
        compositeDisposable.add(subscribe);
    }

    private void showBtn() {
        // Requests exactly one of the two buttons: link when a pending config exists, no-link
        // otherwise. A device still waiting for its dialog choice is not in the map yet, so it
        // does not count.
        if (localConfigMap.size() > 0) {
            view.showMultiViewLinkBtn(true);
        } else {
            view.showMultiViewNoLinkBtn(true);
        }
    }

    private void initBottomBtn() {


        for (MultiviewControlUiBean.KeyConfig keyConfig : GlobalBean.getInstance().mvConfigMap.values()) {
            // Scans every stored config, not just the holeIndex key, so any bound config whose
            // bindHole equals holeIndex turns on delete mode; the loop stops at the first match.
            if (keyConfig.bindHole == holeIndex && keyConfig.isBind) {
                view.showMultiViewDeleteLinkBtn(true);
                isDeleteLinkMode = true;
                break;
            }
        }

    }

    // 只能选择一项的提醒
    private boolean isSelectAlready() {
        // The limit counts map entries, not isSelected flags. With one pending config, any second
        // selection shows the only-one tip and is refused. Deselecting first empties the map and
        // allows a new pick.
        if (localConfigMap.size() >= 1) {
            AlertTipDialog.getInstance().show(view.getContext(), view.getContext().getString(R.string.dialog_title_only_select_one));
            return true;
        }
        return false;
    }

    @Override
    public void onDeviceClick(int i) {
        // Taps from a non-admin fall through with no effect. A tap on a selected item clears its
        // flag and drops its key. A tap on an unselected item builds a KeyConfig from the device's
        // hardware id, name, product type and icon map.
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            // 不是管理员
        } else {
            if (isDeleteLinkMode) {
                return;
            }
            String mapkey="D"+devices.get(i).entityId;
            if (devices.get(i).isSelected) {//打开就关闭
                devices.get(i).isSelected = !devices.get(i).isSelected;
                view.showDevice(devices);
                localConfigMap.remove(mapkey);
                showBtn();
            } else {//关闭就打开
                if (isSelectAlready()) {
                    return;
                }
                devices.get(i).isSelected = true;
                view.showDevice(devices);
                deviceListClickIndex = i;
                DeviceEntity deviceEntity = deviceEntities.get(i);
                // Devices are addressed by hardware id, which initDevice later compares with the
                // stored dst_address to show this link as bound.
                int dstAddress = deviceEntity.getHardwareId();
                keyConfig = new MultiviewControlUiBean.KeyConfig();
                keyConfig.dst_address = dstAddress;
                keyConfig.sendDstAddress = dstAddress;
                keyConfig.rc_index = MulBindType.RC_INDEX_DEVICE;

                keyConfig.bindModelName = deviceEntity.getName();
                keyConfig.bindType = ProductType.getMultiViewDesType(deviceEntity.getHardwareName());
                DeviceUiMap ui = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                keyConfig.imgIndex = ui.multiViewSendKey;
                keyConfig.bindModelIconRes = ui.multiViewIcon;
                keyConfig.rcIndex=1;
                ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
                // remoteDeviceEntity is the device loaded by setDataIds; its product type is kept
                // in remoteDeviceProduct.
                remoteDeviceProduct = ProductType.getByName(remoteDeviceEntity.getHardwareName());
                // For power point, curtain and fan devices the config is not stored yet. The
                // dialog lists options from a string array, and the choice arrives in
                // onSingleSelectDialogItemClick, which stores the config under the same D key.
                // Every other product is stored at once with rcIndex 1.
                if (ProductType.PPT.equals(productType)) {

                    SingleSelectListDialog.SingleSelectListDialogUiBean singleSelectListDialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    singleSelectListDialogUiBean.title = App.get().getString(R.string.select_link_title);
                    singleSelectListDialogUiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_ppt_list));
                    view.showSingleSelectDialog(singleSelectListDialogUiBean);
                } else if (ProductType.CURTAIN.equals(productType)) {
                    SingleSelectListDialog.SingleSelectListDialogUiBean singleSelectListDialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    singleSelectListDialogUiBean.title = App.get().getString(R.string.select_link_title);
                    singleSelectListDialogUiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_curtain_list));
                    view.showSingleSelectDialog(singleSelectListDialogUiBean);
                } else if (ProductType.FAN.equals(productType)) {

                    SingleSelectListDialog.SingleSelectListDialogUiBean singleSelectListDialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    singleSelectListDialogUiBean.title = App.get().getString(R.string.select_link_title);
                    singleSelectListDialogUiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_fan_list));
                    view.showSingleSelectDialog(singleSelectListDialogUiBean);
                } else {

                    localConfigMap.put(mapkey, keyConfig);
                }
              // Runs on both paths. While a dialog is open the map is still empty, so the no-link
              // button shows until an option is chosen.
              showBtn();
            }
        }
    }

    @Override
    public void onGroupClick(int i) {
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            // 不是管理员
        } else {
            if (isDeleteLinkMode) {
                return;
            }
            // Groups get bindType 0x81 and rcIndex 0x20 and are addressed by gid, which initGroup
            // matches on; the key is "G" plus the gid.
            String mapkey="G"+groups.get(i).entityId;
            if (groups.get(i).isSelected) {
                groups.get(i).isSelected = !groups.get(i).isSelected;
                view.showGroup(groups);
                localConfigMap.remove(mapkey);
                showBtn();
            } else {

                if (isSelectAlready()) {
                    return;
                }
                groups.get(i).isSelected = true;
                view.showGroup(groups);
                GroupEntity groupEntity = groupEntities.get(i);
                int dstAdress = groupEntity.getGid();
                MultiviewControlUiBean.KeyConfig groupKeyConfig = new MultiviewControlUiBean.KeyConfig();
                groupKeyConfig.dst_address = dstAdress;
                groupKeyConfig.sendDstAddress = dstAdress;
                groupKeyConfig.rc_index = MulBindType.RC_INDEX_GROUP;

                groupKeyConfig.bindModelName = groupEntity.getName();
                groupKeyConfig.bindType = 0x81;
                MultiViewGroupRoomUiMap ui = MultiViewGroupRoomUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                groupKeyConfig.imgIndex = ui.multiViewSendKey;
                groupKeyConfig.bindModelIconRes = ui.multiViewIcon;
                groupKeyConfig.rcIndex=0x20;
                localConfigMap.put(mapkey, groupKeyConfig);
                showBtn();
            }
        }
    }

    @Override
    public void onRoomClick(int i) {
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            // 不是管理员
        } else {
            if (isDeleteLinkMode) {
                return;
            }
            // Rooms use the same bindType and rcIndex values as groups and the same group/room
            // icon map, with rid as the address and "R" as the key prefix.
            String mapkey="R"+rooms.get(i).entityId;
            if (rooms.get(i).isSelected) {
                rooms.get(i).isSelected = !rooms.get(i).isSelected;
                view.showRoom(rooms);
                localConfigMap.remove(mapkey);
                showBtn();
            } else {

                if (isSelectAlready()) {
                    return;
                }
                rooms.get(i).isSelected = true;
                view.showRoom(rooms);

                MultiviewControlUiBean.KeyConfig roomKeyConfigConfig = new MultiviewControlUiBean.KeyConfig();
                RoomEntity roomEntity = roomEntities.get(i);
                int dstAdress=roomEntity.getRid();
                roomKeyConfigConfig.dst_address = dstAdress;
                roomKeyConfigConfig.sendDstAddress = dstAdress;
                roomKeyConfigConfig.rc_index = MulBindType.RC_INDEX_ROOM;
                roomKeyConfigConfig.bindModelName = roomEntity.getName();
                roomKeyConfigConfig.bindType = 0x81;
                MultiViewGroupRoomUiMap ui = MultiViewGroupRoomUiMap.getUiMapWithEmptyCheck(roomEntity.getIcon());
                roomKeyConfigConfig.imgIndex = ui.multiViewSendKey;
                roomKeyConfigConfig.bindModelIconRes = ui.multiViewIcon;
                roomKeyConfigConfig.rcIndex=0x20;
                localConfigMap.put(mapkey, roomKeyConfigConfig);
                showBtn();
            }
        }
    }

    @Override
    public void onSceneClick(int i) {
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            // 不是管理员
        } else {
            if (isDeleteLinkMode) {
                return;
            }
            String mapkey="S"+scenes.get(i).entityId;
            if (scenes.get(i).isSelected) {
                scenes.get(i).isSelected = !scenes.get(i).isSelected;
                view.showScene(scenes);
                localConfigMap.remove(mapkey);
                showBtn();
            } else {

                if (isSelectAlready()) {
                    return;
                }
                scenes.get(i).isSelected = true;
                view.showScene(scenes);
                // Scenes differ from the other types: dst_address and rcIndex both hold the sid,
                // sendDstAddress is 0 and bindType is 0x82. The local keyConfig shadows the field,
                // so a device config built earlier stays as it was.
                SceneEntity s = sceneEntities.get(i);
                int id = s.getSid();
                MultiviewControlUiBean.KeyConfig keyConfig = new MultiviewControlUiBean.KeyConfig();
                keyConfig.dst_address = id;
                keyConfig.sendDstAddress = 0;
                keyConfig.rc_index = MulBindType.RC_INDEX_SCENE;
                keyConfig.bindModelName = s.getName();
                keyConfig.bindType = 0x82;
                SceneUiMap ui = SceneUiMap.getUiMapWithEmptyCheck(s.getIcon());
                keyConfig.imgIndex = ui.multiViewSendKey;
                keyConfig.bindModelIconRes = ui.multiViewIcon;
                keyConfig.rcIndex=id;
                localConfigMap.put(mapkey, keyConfig);
                showBtn();
            }
        }

    }

    @Override
    public void onLeftClick() {
        sendDataAndPop();
    }

    @Override
    public void onRightClick() {
        view.finishActivity();
    }

    @Override
    public void onSingleSelectDialogItemClick(int whichItem) {
        DeviceEntity entity = deviceEntities.get(deviceListClickIndex);
        ProductType productType = ProductType.getByName(entity.getHardwareName());
        if (ProductType.CURTAIN.equals(productType)) {
            if (whichItem == 0) {
                keyConfig.rcIndex = 0;
                keyConfig.bindModelIconRes = R.drawable.device_curtainopen;
                keyConfig.imgIndex = 0x42;
                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_open);
            } else if (whichItem == 1) {

                keyConfig.rcIndex = 1;
                keyConfig.bindModelIconRes =  R.drawable.device_curtainclose;
                keyConfig.imgIndex = 0x41;
                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_close);
            } else if (whichItem == 2) {

                keyConfig.rcIndex = 2;
                keyConfig.bindModelIconRes = R.drawable.device_curtain;
                keyConfig.imgIndex = 0x40;
            }

        } else if (ProductType.FAN.equals(productType)) {

            if (whichItem == 0) {
                keyConfig.rcIndex = 0;
                keyConfig.bindModelIconRes = R.drawable.device_fan;
                keyConfig.imgIndex = 0x48;
                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_fan);
            } else if (whichItem == 1) {
                keyConfig.rcIndex = 1;
                keyConfig.bindModelIconRes = R.drawable.device_fanlight;
                keyConfig.imgIndex = 0x4A;
                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_lamp);
            } else if (whichItem == 2) {
                keyConfig.rcIndex = 2;
                keyConfig.bindModelIconRes = R.drawable.device_fanandlight;
                keyConfig.imgIndex = 0x49;
            }
        } else {
            if (whichItem == 0) {
                keyConfig.rcIndex = 0;
                keyConfig.bindModelIconRes = R.drawable.device_powerpoint_horizontal_left;
                keyConfig.imgIndex = 0x5B;
                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_left);
            } else if (whichItem == 1) {
                keyConfig.rcIndex = 1;
                keyConfig.bindModelIconRes =  R.drawable.device_powerpoint_horizontal_right;
                keyConfig.imgIndex = 0x5A;
                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_right);
            } else if (whichItem == 2) {

                keyConfig.rcIndex = 2;
                keyConfig.bindModelIconRes = R.drawable.device_powerpoint_horizontal;
                keyConfig.imgIndex = 0x58;
            }
        }
        // The key matches the one onDeviceClick builds from entityId, which is the did, so
        // deselecting the device later removes this config.
        localConfigMap.put("D"+entity.getDid(), keyConfig);
        showBtn();
    }

    /**
     * Works on pirPosition, not holeIndex. If that slot holds a bound config,
     * MultiViewUnBindManager asks the remote device in remoteDeviceEntity to unbind it. Only on
     * success is the slot replaced by an empty KeyConfig carrying just bindHole, and the result
     * published. On failure the tip is hidden, an error is shown and the map is left unchanged. A
     * slot that is unbound or missing is reset locally without any device traffic.
     */
    public void unbindDevice() {
        if (GlobalBean.getInstance().mvConfigMap.get(pirPosition)!=null&&Objects.requireNonNull(GlobalBean.getInstance().mvConfigMap.get(pirPosition)).isBind) {
            view.showUpdateTip();
            MultiViewUnBindManager packetManager = new MultiViewUnBindManager();

            packetManager.startUnBind(remoteDeviceEntity, pirPosition, new OperationListener() {
                @Override
                public void onSuccess() {
                    view.hideUpdateTip();
                    MultiviewControlUiBean.KeyConfig defaultClickKeyConfig=new MultiviewControlUiBean.KeyConfig();
                    defaultClickKeyConfig.bindHole= pirPosition;
                    GlobalBean.getInstance().mvConfigMap.put(pirPosition, defaultClickKeyConfig);
                    sendDataAndPop();
                }

                @Override
                public void onFail(String code, String message) {
                    view.hideUpdateTip();
                    AlertTipDialog.getInstance().show(view.getContext(), view.getContext().getString(R.string.unbind_fail));
                }
            });

        }else {
            MultiviewControlUiBean.KeyConfig defaultClickKeyConfig=new MultiviewControlUiBean.KeyConfig();
            defaultClickKeyConfig.bindHole= pirPosition;
            GlobalBean.getInstance().mvConfigMap.put(pirPosition, defaultClickKeyConfig);

            sendDataAndPop();
        }
    }
    @Override
    public void onUnBindClick() {
        // setCancelable(false) keeps the back key and outside touches from closing the dialog.
        // Only OK starts unbindDevice; Cancel adds no action of its own.
        ConfirmDialog dialog = new ConfirmDialog(App.get().mActivity);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setConfirmTitle(App.get().mActivity.getString(R.string.un_bind));
        dialog.setCancel(App.get().mActivity.getString(R.string.cancel));
        dialog.setOk(App.get().mActivity.getString(R.string.accept));
        dialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
            @Override
            public void onOk() {
                unbindDevice();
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
        sendDataAndPop();
    }
    /**
     * Lists holes from holeIndex up to 98, then removes each hole held by a config whose
     * dst_address is above 0. Example: holeIndex 3 with configs bound at holes 3 and 5 leaves 4,
     * 6, 7 and so on, so the first pick is 4. Configs with dst_address 0 or below do not reserve
     * their hole, and a new config may replace them.
     */
    private void initHoles(){
        int startHole=holeIndex;
        //计算可以使用的空位
        for (int i=startHole;i<99;i++){
            usableHole.add(i);
        }
        for (MultiviewControlUiBean.KeyConfig keyConfig : GlobalBean.getInstance().mvConfigMap.values()) {
            if(keyConfig.dst_address>0){
                // The Integer cast selects List.remove(Object), which removes the hole number
                // itself; a plain int would call remove(int) and drop an element by position
                // instead.
                usableHole.remove((Integer)keyConfig.bindHole);
            }

        }

    }
    private int getHole(){
        // Takes the lowest free hole; if none is left, remove(0) throws IndexOutOfBoundsException.
        return usableHole.remove(0);
    }
    @Override
    public void onBindClick() {
        initHoles();
        for(MultiviewControlUiBean.KeyConfig keyConfig:localConfigMap.values()){
            keyConfig.bindHole=getHole();
            GlobalBean.getInstance().mvConfigMap.put(keyConfig.bindHole,keyConfig);
        }

        ArrayList<MultiviewControlUiBean.KeyConfig> miniList=new ArrayList<>(GlobalBean.getInstance().mvConfigMap.values());
        GlobalBean.getInstance().mvConfigMap.clear();

       for(MultiviewControlUiBean.KeyConfig keyConfig:LUtils.getMultiViewMiniKeyConfig(miniList)){
           GlobalBean.getInstance().mvConfigMap.put(keyConfig.bindHole,keyConfig);
       }
        sendDataAndPop();
    }
    private void sendDataAndPop(){
        // The event carries a new ArrayList of the map's values, so later changes to the map do
        // not alter the list, though the KeyConfig objects inside are the same instances. popSelf
        // runs right after posting.
        ArrayList<MultiviewControlUiBean.KeyConfig> miniList=new ArrayList<>(GlobalBean.getInstance().mvConfigMap.values());
         RxBus.get().send(new RxEvents.MultiViewSelect(miniList));
         view.popSelf();
    }
    /*没用的*/
    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> timerEditItemUiBeans) {
    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {
    }

    @Override
    public void setTimerEditMode(boolean isEditMode) {
    }


    @Override
    public void setTimerName(String name) {
    }



    /**
     * Control callbacks from the shared contract have empty bodies here, so switch, dimmer and
     * power point events change no state on this screen.
     */
    @Override
    public void onSwitchPower(boolean isOn) {

    }

    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onLightSwitchSetting(boolean isChecked) {

    }

    @Override
    public void onLeftListener() {

    }
    @Override
    public void onDimmerBottomLeft() {

    }
    @Override
    public void onDimmerStartSetting() {

    }


    @Override
    public void onPowerPointBottomLeftListener() {

    }

    @Override
    public void onPowerpointStartSetting() {

    }

    @Override
    public void onPowerpointLeftPower() {

    }

    @Override
    public void onPowerpointRightPower() {

    }


    @Override
    public void onDimmerLightSb(int level) {

    }

    @Override
    public void onDimmerPower(boolean isChecked) {
    }

    /**
     * Curtain callbacks, the step touch events included, likewise return without acting.
     */
    @Override
    public void onCurtainStartSetting() {

    }

    @Override
    public void onCurtainOpenClick() {

    }

    @Override
    public void onCurtainCloseClick() {

    }

    @Override
    public void onCurtainPauseClick() {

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
    public void onCurtainStepOneTouchUpClick() {

    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {

    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {

    }

    @Override
    public void onCurtainStepBeginClick() {

    }

    @Override
    public void onCurtainStepOneTouchDownClick() {

    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {

    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {

    }

    /**
     * Touch panel, fan, find-me and support callbacks are empty as well and touch neither
     * localConfigMap nor mvConfigMap.
     */
    @Override
    public void onTouchPanelStartSetting() {
    }


    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }



    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onTouchPanelAddTimerSave() {
    }


    @Override
    public void onFanControlStartSetting() {
    }

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity deviceEntity) {
    }


    @Override
    public void onFanSwitchSetting(int fanSwitch) {
    }

    @Override
    public void onFindMe() {

    }

    @Override
    public void onSupport(int support) {

    }


    /**
     * RGBCW, thermostat and T3 callbacks below also have empty bodies; nothing they receive
     * reaches the selection lists or the stored configs.
     */
    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onRgbcwPower(boolean isOpen) {

    }

    @Override
    public void onRgbcwColorPick(int rgb) {

    }

    @Override
    public void onRgbcwWhitePick(int white) {

    }

    @Override
    public void onRgbcwSpeedSb(int level) {
    }

    @Override
    public void onRgbcwLightSb(int level) {

    }

    @Override
    public void onRgbcwLeftClick() {

    }


    @Override
    public void onThermostatFanSpeed(int value) {
    }

    @Override
    public void onThermostatMode(int value) {
    }

    @Override
    public void onThermostatPower(boolean isOpen) {
    }

    @Override
    public void onThermostatSetting() {

    }

    @Override
    public void onThermostatTargetTempSet(int value) {

    }

    @Override
    public void onT3CCTTemperature(int temperature) {
    }

    @Override
    public void onT3CCTTouchDown(int clickIndex) {
    }

    @Override
    public void onT3CCTTouchUp(int clickIndex) {
    }

    @Override
    public void onT3CCTClick(int clickIndex, int autoClickIndex) {
    }

    @Override
    public void onT3CCTFlash() {
    }

    @Override
    public void onT3CCTStartSetting() {
    }

    @Override
    public void onT3DimmerSwitch(boolean isOpen, int i, int position) {
    }

    @Override
    public void onT3DimmerLevel(int level, int position) {
    }

    @Override
    public void onT3DimmerStartSetting() {
    }

    @Override
    public void onT3Switch(boolean isOpen, int key) {
    }

    @Override
    public void onT3SwitchStartSetting() {
    }





}
