/*
 * Presenter for a "link to" screen that picks exactly one target (a device, group, room or scene)
 * for a channel of a six-input remote. start loads four repository lists into row beans, each kept
 * beside its entity list at the same index. Row clicks build a single CSRRsibhBind, and
 * onBindClick hands it to SixInputRemoteBindManager, then posts the automation list on RxBus and
 * closes. Bottom-sheet handlers act on the current row: in offline mode they call LightModel,
 * PowerModel or DataModel directly (the local path), otherwise they publish data points when the
 * manager is online with a gateway. Otto mesh replies refresh fan, dry-contact and curtain state.
 */
package com.galnorex.mesh.mvp.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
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
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.edit.device.sixinput.SixInputRemoteBindManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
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
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.project.BlueTYUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.project.GroupUtil;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.SingleSelectListDialog;
import com.squareup.otto.Subscribe;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Most state is index-based: a view index selects a row bean and, at the same index, its entity,
 * and currentListClick plus currentClickPosition tell every bottom-sheet handler which entity to
 * address. Several contract callbacks have empty bodies here, so those view actions change nothing
 * on this screen.
 */
public class SixInputRemoteAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    /**
     * Timestamp of the last accepted device click, read only by onDeviceClick. A click less than
     * 500 ms after it is dropped: accepted at 1000 ms, a click at 1300 ms (300 < 500) returns
     * early, while one at 1600 ms (600) is accepted and becomes the new stamp.
     */
    long currentTime = 0;

    /**
     * Receives every rendering call and is also the source of the Context for dialogs and resource
     * strings, so it has to stay attached until onDestroy.
     */
    private AllModuleTypeSummaryContract.View view;
    /**
     * Parallel lists: devices.get(i) is the row the view shows for deviceEntities.get(i), and the
     * same holds for groups, rooms and scenes with their entity lists. Each loader appends to both
     * lists in one step, and every handler turns a view index into an entity through the matching
     * list, so the two must never be changed apart.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();
    /**
     * Owns the repository queries, tracked saves and the reconnect wait started here; onDestroy
     * clears it so late results no longer reach the view.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The pending one-shot wait for a ReConnectSuccess event started by onCurtainStepBeginClick.
     * It is kept separately so a repeated click can dispose the earlier wait before a new one is
     * added.
     */
    private Disposable reConnectDisposable;

    /**
     * Values stored in currentListClick. Scenes have no constant because onSceneClick never writes
     * currentListClick, so the bottom-sheet handlers never act on a scene.
     */
    private static final int DEVICE_LIST = 0;
    private static final int GROUP_LIST = 1;
    private static final int ROOM_LIST = 2;

    /**
     * Index of the last device, group or room row that started a selection; all bottom-sheet
     * handlers, showDevicePop and showGroupPop read the entity at this index. It is written only
     * after the single-bind check passes, so a refused click leaves the earlier index in place.
     */
    private int currentClickPosition = 0;
    private int currentListClick = 0;
    /**
     * The device whose mesh replies onEvent accepts: a reply is handled only when its DeviceIdSrc
     * equals this entity's hardware id. Set by showDevicePop for most pop types, by showGroupPop
     * for T3 groups and by getServiceDataByDeviceID for fan groups; while it is null every reply
     * is ignored.
     */
    private DeviceEntity currentDeviceEntity = null;

    /**
     * The one pending bind for the remote's channel. Null means no target is chosen; any non-null
     * value makes isSelectAlready refuse a second target until the owning row is deselected.
     * onBindClick passes it to SixInputRemoteBindManager exactly as it stands.
     */
    private CSRRsibhBind bind;

    private List<CSRRsibhBind> binds;
    /**
     * Channel of the remote being linked; setBindParameter copies it into bind.signal each time a
     * bind is built.
     */
    private int channelNum;

    /**
     * State beans for the bottom sheets. showDevicePop and showGroupPop create a fresh one for the
     * chosen pop type, and the matching handlers read and write it without a null check, so a
     * handler may only run after its sheet has been built.
     */
    private SwitchBottomUiBean switchBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    /**
     * Guards onPowerpointStartSetting: it is cleared whenever a device powerpoint or vertical
     * socket sheet is built and set by either outlet toggle, so saving needs at least one outlet
     * press in that sheet.
     */
    boolean isClickPPT = false;
    /**
     * Carried unchanged inside the RxEvents.SixInputSelect event after a successful bind.
     */
    private List<SixInputAutomationBean> sixInputAutomationBeanList;
    /**
     * The remote whose channel is being linked; onBindClick requires it to be non-null and
     * otherwise shows the bind_device_null tip instead of binding.
     */
    private DeviceEntity sixInputEntity;

    /**
     * Only stores the view; nothing is loaded until start runs.
     */
    public SixInputRemoteAllModuleTypeSummaryPresenter(AllModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    /**
     * Supplies the remote, its automation list, the existing binds and the channel. Call it before
     * any row click, because setBindParameter copies channelNum at selection time, and before
     * onBindClick, which needs sixInputEntity.
     */
    public void setSixInputAutomationBeanList(DeviceEntity sixInputEntity,List<SixInputAutomationBean> sixInputAutomationBeanList, List<CSRRsibhBind> binds, int channelNum) {
        this.sixInputAutomationBeanList = sixInputAutomationBeanList;
        this.binds = binds;
        this.channelNum = channelNum;
        this.sixInputEntity = sixInputEntity;
    }

    /**
     * Registers for mesh events, sets up the title bar (no right icon, save text hidden, title
     * link_to) and launches the four loaders. The loaders run independently, so the four lists may
     * reach the view in any order.
     */
    @Override
    public void start() {
        // Registering here is what lets onEvent receive MeshResponseEvent; onDestroy performs the
        // matching unregister.
        App.bus.register(this);
        view.showRightIv(false, 0);
        view.showRightTv(false, R.string.save);
        view.showMainTitle(true, R.string.link_to);
        // Paired with onPause in onDestroy, bracketing the period in which this screen raises tip
        // dialogs.
        AlertTipDialog.getInstance().onResume();
        initDevice();
        initGroup();
        initRoom();
        initScene();
    }

    @Override
    public void onDestroy() {
        // Mesh events stop first, then pending queries and the reconnect wait are disposed; clear,
        // unlike dispose, keeps the container usable if start runs again.
        App.bus.unregister(this);
        compositeDisposable.clear();
        AlertTipDialog.getInstance().onPause();
    }

    /**
     * Rebuilds the device rows: both lists are emptied before subscribing, then each result is
     * mapped to a row and the whole list is handed to the view. The lambda parameter named devices
     * shadows the field, so the loop reads the query result while this.devices is the row list.
     */
    private void initDevice() {
        devices.clear();
        deviceEntities.clear();
        compositeDisposable.add(DeviceRepository.getInstance()
                .getAllObservable()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(devices -> {

                    for (DeviceEntity device : devices) {
                        AllModuleTypeUiBean deviceUiBean = new AllModuleTypeUiBean();
                        // The stored icon name selects the four image resources used for the row:
                        // on, selected, off and off-selected.
                        DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.getIcon());
                        deviceUiBean.imageResOn = uiMap.onResId;
                        deviceUiBean.imageResSelected = uiMap.selectedResId;
                        deviceUiBean.imageResOff = uiMap.offResId;
                        deviceUiBean.imageResOffSelected = uiMap.unSelectedResId;
                        // Any non-zero stored power counts as on: power 0 gives off, while 1 or
                        // 255 give on.
                        deviceUiBean.isOn = device.getPower() != 0;
                        deviceUiBean.isSchedule = true;
                        deviceUiBean.name = device.getName();
                        // Devices rejected by the blacklist check get neither a row nor an entity,
                        // which keeps indices aligned: with query result A, B (rejected), C, row 1
                        // is C and deviceEntities.get(1) is C as well.
                        if (!DeviceBlackList.isPartOutsideBlackList(device.getHardwareName())) {
                            this.devices.add(deviceUiBean);
                            deviceEntities.add(device);
                        }
                    }

                    view.showDevice(this.devices);

                }));
    }

    /**
     * Same pattern for groups, built from getAllExceptAllOnOff and with no blacklist step, so row
     * i is the i-th group returned; the on flag comes from the group's stored state bean.
     */
    private void initGroup() {
        groups.clear();
        groupEntities.clear();
        compositeDisposable.add(GroupRepository.getInstance()
                .getAllExceptAllOnOff()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(groups -> {

                    for (GroupEntity group : groups) {
                        AllModuleTypeUiBean groupUiBean = new AllModuleTypeUiBean();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(group.getIcon());
                        groupUiBean.imageResOn = uiMap.onResId;
                        groupUiBean.imageResSelected = uiMap.selectedResId;
                        groupUiBean.imageResOff = uiMap.offResId;
                        groupUiBean.imageResOffSelected = uiMap.unSelectedResId;
                        groupUiBean.isOn = group.getGroupState().isOn;
                        groupUiBean.isSchedule = true;
                        groupUiBean.name = group.getName();
                        this.groups.add(groupUiBean);
                        groupEntities.add(group);
                    }

                    view.showGroup(this.groups);

                }));
    }

    /**
     * Rooms reuse GroupUiMap for their icons and never set isOn here; a row's on flag only changes
     * when a sheet's save handler writes it.
     */
    private void initRoom() {
        rooms.clear();
        roomEntities.clear();
        compositeDisposable.add(RoomRepository.getInstance()
                .getAll()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(rooms -> {

                    for (RoomEntity room : rooms) {
                        AllModuleTypeUiBean groupUiBean = new AllModuleTypeUiBean();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(room.getIcon());
                        groupUiBean.imageResOn = uiMap.onResId;
                        groupUiBean.imageResSelected = uiMap.selectedResId;
                        groupUiBean.imageResOff = uiMap.offResId;
                        groupUiBean.imageResOffSelected = uiMap.unSelectedResId;
                        groupUiBean.isSchedule = true;
                        groupUiBean.name = room.getName();
                        this.rooms.add(groupUiBean);
                        roomEntities.add(room);
                    }

                    view.showRoom(this.rooms);

                }));
    }

    /**
     * Scenes take their icons from SceneUiMap, using the off resource as the row image and the
     * unselected resource as the selected image, and are the only rows flagged isSchedule false.
     */
    private void initScene() {
        scenes.clear();
        sceneEntities.clear();
        compositeDisposable.add(SceneRepository.getInstance()
                .getAll()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(scenes -> {

                    for (SceneEntity scene : scenes) {
                        AllModuleTypeUiBean sceneUiBean = new AllModuleTypeUiBean();
                        SceneUiMap uiMap = SceneUiMap.getUiMapWithEmptyCheck(scene.getIcon());
                        sceneUiBean.imageResOn = uiMap.offResId;
                        sceneUiBean.name = scene.getName();
                        sceneUiBean.imageResSelected = uiMap.unSelectedResId;
                        sceneUiBean.isSchedule = false;
                        this.scenes.add(sceneUiBean);
                        sceneEntities.add(scene);
                    }

                    view.showScene(this.scenes);

                }));
    }

    /**
     * Toggles a device as the bind target. A selected row is cleared together with the bind; an
     * unselected row is refused while any bind exists; otherwise it becomes the current row and
     * either opens a chooser dialog, whose answer completes the bind in
     * onSingleSelectDialogItemClick, or binds at once.
     */
    @Override
    public void onDeviceClick(int idx) {
        // Debounce: repeats within 500 ms are dropped before any state changes; only the device
        // list applies it.
        if (System.currentTimeMillis() - currentTime < 500) {
            return;
        }
        currentTime = System.currentTimeMillis();
        if (devices.get(idx).isSelected) {
            // Deselect path: bind is set to null without checking which target it names, then the
            // list is redrawn.
            devices.get(idx).isSelected = !devices.get(idx).isSelected;
            view.showDevice(devices);
            bind = null;
            DeviceEntity deviceEntity = deviceEntities.get(idx);
        } else {
            // Refusal happens before the position is recorded, so currentClickPosition still
            // points at the row that holds the bind.
            if (isSelectAlready()) {
                return;

            } else {
                // Position and list are recorded before branching, because the chooser callback
                // and every bottom-sheet handler read them later.
                currentClickPosition = idx;
                currentListClick = DEVICE_LIST;
                DeviceEntity deviceEntity = deviceEntities.get(idx);
                ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
                // These product types need a sub-choice before a bind exists. dialog_ppt_list is
                // the default item array; TDS_2 or TSS_2 switch to dialog_d3_list2 and TDS_3 or
                // TSS_3 to dialog_d3_list3. Until an item is picked, bind stays null.
                if (ProductType.PPT.equals(productType) || ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType) || ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                    SingleSelectListDialog.SingleSelectListDialogUiBean dialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    dialogUiBean.title = App.get().getString(R.string.select_link_title);
                    String[] mStrings = App.get().getResources().getStringArray(R.array.dialog_ppt_list);
                    if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType)) {
                        mStrings = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
                    } else if (ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
                        mStrings = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
                    }
                    dialogUiBean.items = Arrays.asList(mStrings);
                    view.showSingleSelectDialog(dialogUiBean);
                } else if (ProductType.CURTAIN.equals(productType)) {
                    SingleSelectListDialog.SingleSelectListDialogUiBean dialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    dialogUiBean.title = App.get().getString(R.string.select_link_title);
                    dialogUiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_curtain_list));
                    view.showSingleSelectDialog(dialogUiBean);
                } else if (ProductType.FAN.equals(productType)) {
                    SingleSelectListDialog.SingleSelectListDialogUiBean dialogUiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                    dialogUiBean.title = App.get().getString(R.string.select_link_title);
                    dialogUiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_fan_list));
                    view.showSingleSelectDialog(dialogUiBean);
                } else {
                    // Any other product binds immediately as type 1 with the device id and
                    // sub-index 0.
                    setBindParameter(1, deviceEntity.getDid(), 0);
                }
                // The row is marked selected in every branch, including the deferred ones, before
                // any dialog answer arrives.
                devices.get(idx).isSelected = true;
                view.showDevice(devices);
            }
        }
    }

    /**
     * Returns true, after showing the only-select-one tip, when a bind is already held; callers
     * then return without touching their rows. Returns false with no side effect when bind is
     * null.
     */
    private boolean isSelectAlready() {
        if (bind != null) {
            AlertTipDialog.getInstance().show(view.getContext(), view.getContext().getString(R.string.dialog_title_only_select_one));
            return true;
        }
        return false;
    }


    /**
     * Carry the chooser answer: onSingleSelectDialogItemClick writes both, then rc_index_bit
     * becomes the sub-index of the device bind. deviceType holds the per-product code set there: 3
     * for curtains, 2 for fans, 5 for TDS/TSS two- and three-gang types, 1 for everything else.
     */
    private int rc_index_bit;
    private int deviceType;
    /**
     * Replaces bind with a new object rather than editing the old one. The bindType values used in
     * this class are 1 device, 2 group, 3 room and 4 scene, and signal always takes the current
     * channelNum. Group gid 7 on channel 3 gives bindType 2, bindId 7, rc_idx 0, signal 3.
     */
    private void setBindParameter(int bindType, int bindId, int rc_idx) {
         bind = new CSRRsibhBind();
         bind.bindId = bindId;
         bind.bindType = bindType;
         bind.rc_idx = rc_idx;
         bind.signal = channelNum;
    }

    /**
     * Same select and deselect rule as devices but with no debounce and no chooser: a group binds
     * at once as type 2 with its gid and sub-index 0. The entity is fetched before the branch, so
     * an index outside groupEntities throws even on deselect.
     */
    @Override
    public void onGroupClick(int idx) {
        GroupEntity groupEntity = groupEntities.get(idx);
        if (groups.get(idx).isSelected) {
            groups.get(idx).isSelected = !groups.get(idx).isSelected;
            view.showGroup(groups);
            bind = null;
        } else {
            if (isSelectAlready()) {
                return;

            } else {
                currentClickPosition = idx;
                currentListClick = GROUP_LIST;
                setBindParameter(2, groupEntity.getGid(), 0);
                groups.get(idx).isSelected = true;
                view.showGroup(groups);
            }
        }
    }

    /**
     * Room counterpart of onGroupClick, binding as type 3 with the room id.
     */
    @Override
    public void onRoomClick(int idx) {
        RoomEntity roomEntity = roomEntities.get(idx);
        if (rooms.get(idx).isSelected) {
            rooms.get(idx).isSelected = !rooms.get(idx).isSelected;
            view.showRoom(rooms);
            bind = null;
        } else {
            if (isSelectAlready()) {
                return;

            } else {
                currentClickPosition = idx;
                currentListClick = ROOM_LIST;
                setBindParameter(3, roomEntity.getRid(), 0);
                rooms.get(idx).isSelected = true;
                view.showRoom(rooms);
            }
        }
    }

    /**
     * Unlike the other lists, the flag is flipped and redrawn first and the branch then reads the
     * new value: newly selected binds as type 4 with the scene id, newly cleared drops the bind.
     * currentListClick and currentClickPosition stay as they were, since scenes have no bottom
     * sheet.
     */
    @Override
    public void onSceneClick(int idx) {
        scenes.get(idx).isSelected = !scenes.get(idx).isSelected;
        view.showScene(scenes);
        if (scenes.get(idx).isSelected) {
            if (isSelectAlready()) {
                return;

            } else {
                setBindParameter(4, sceneEntities.get(idx).getSid(), 0);
            }
        } else {
            SceneEntity sceneEntity = sceneEntities.get(idx);
            bind = null;
        }
    }

    /**
     * Back asks for confirmation; only the Yes button pops the view. onBindClick is not reached on
     * this path, so the pending bind is never sent.
     */
    @Override
    public void onLeftClick() {
        ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext());
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_revert_changes);
        confirmDialog.setOk(R.string.yes);
        confirmDialog.setCancel(R.string.no);
        confirmDialog.setOkListener(() -> view.popSelf());
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onFindMe() {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean enable) {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void setTimerName(String timerName) {

    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {

    }

    @Override
    public void setPirPosition(int pirPosition) {

    }

    @Override
    public void setTimerEditMode(boolean isEdit) {

    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> timerUiBeans) {

    }

    @Override
    public void setDataIds(ArrayList<Integer> ids) {

    }

    @Override
    public void onLeftListener() {

    }

    @Override
    public void onMultiViewClickOk() {

    }

    /**
     * Save for the dimmer sheet: copies the sheet's on flag onto the current row, marks it
     * selected and redraws that list. Nothing is sent here; commands went out while the sheet's
     * controls were used.
     */
    @Override
    public void onDimmerStartSetting() {
        if (currentListClick == DEVICE_LIST) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            groups.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            rooms.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            rooms.get(currentClickPosition).isSelected = true;
            view.showRoom(rooms);
        }
    }

    @Override
    public void onDimmerBottomLeft() {

    }

    /**
     * Slider move on the dimmer sheet. The raw value is stored in the bean, but 0 is raised to 1
     * before sending, so the lowest position still sends level 1. Offline mode uses the local
     * path; otherwise the SDK device bean is looked up and data point 104 is published only when
     * isOnline and isHaveGateway are both true, falling back to the local path if either is false.
     */
    @Override
    public void onDimmerLightSb(int value) {
        dimmerBottomUiBean.Level = value;
        if (value == 0) {
            value = 1;
        }
        // Any slider move marks the sheet on, even at the lowest position.
        dimmerBottomUiBean.isOn = true;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                // The local path addresses a device by its hardware id.
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), value, true);
            } else {

                // The stored device id is converted to a node id, which keys the manager's
                // allDeviceByNodeID table. If no bean is found nothing is sent at all, not even on
                // the local path.
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    HashMap<String, Object> dpsMap = new HashMap<>();

                    String rgbHex = "";
                    rgbHex = (String.format("", value)).toUpperCase();
                    if (value > 0) {
                        dpsMap.put("104", rgbHex);
                        if (dpsMap.get("1") != null) {
                            dpsMap.remove("1");
                        }

                    } else {
                        dpsMap.put("1", false);
                    }

                    dpsMap.put("101", deviceBean.getParentId());

                    // Both flags must be true for publishing; either one false falls back to the
                    // local level command.
                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), value, true);
                    } else {

                        // The device's product id is needed to encode the command body for data
                        // point 104.
                        String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "104", rgbHex);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                            @Override
                            public void onError(String errorMsg) {
                                super.onError(errorMsg);
                            }

                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                            }
                        });
                    }
                }
            }
        } else {
            // Groups are addressed by gid on the local path.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), value, true);
            } else {
                // SDK groups are found by name, so a group whose name has no match gives null and
                // no command is sent.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                if (groupBean != null) {
                    HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                    String rgbHex = "";
                    rgbHex = (String.format("", value)).toUpperCase();
                    if (value > 0) {
                        dpsMap.put("104", rgbHex);
                        if (dpsMap.get("1") != null) {
                            dpsMap.remove("1");
                        }

                    } else {
                        dpsMap.put("1", false);
                    }

                    dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), value, true);
                    } else {
                        // The first member device supplies the product id for encoding, so the SDK
                        // group must hold at least one device bean.
                        String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", rgbHex);
                        // Group commands are published against the mesh id held by the manager's
                        // sigMeshBean.
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                            @Override
                            public void onError(String errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * The argument is the sheet's current state and is inverted to get the target, so isOn true
     * (lit) sends OFF. The sheet's power display and bean are updated before the command goes out
     * and show the target whether or not sending succeeds. Routing matches onDimmerLightSb, with
     * data point 1 carrying the boolean when publishing.
     */
    @Override
    public void onDimmerPower(boolean isOn) {
        isOn = !isOn;
        view.dialogPower(isOn);
        dimmerBottomUiBean.isOn = isOn;
        // The local path takes the PowerState enum rather than the boolean.
        PowerState powerState;
        if (isOn) {
            powerState = PowerState.ON;
        } else {
            powerState = PowerState.OFF;
        }

        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), powerState, false);

            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                // A missing device bean skips both publishing and the local fallback.
                if (deviceBean != null) {
                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), powerState, false);
                    } else {
                        // Data point 1 carries the new on/off value as a boolean.
                        String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "1", isOn);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                            @Override
                            public void onError(String errorMsg) {
                                super.onError(errorMsg);
                            }

                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                            }
                        });
                    }

                }
            }
        } else {
            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), powerState, false);
            } else {
                // Group lookup by name, as in the level handler; no match means nothing is sent.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null) {
                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), powerState, false);
                    } else {
                        String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "1", isOn);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                            @Override
                            public void onError(String errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Save for the colour-light sheet: commits the bean's on flag to the current row and marks it
     * selected.
     */
    @Override
    public void onRgbcwStartSetting() {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
        }
    }

    @Override
    public void onRgbcwLeftClick() {

    }

    /**
     * Brightness slider for colour lights: same stored raw value, 0-to-1 raise and routing as
     * onDimmerLightSb. A missing SDK bean returns before anything is sent, and when not in offline
     * mode the row's on flag follows the value being sent.
     */
    @Override
    public void onRgbcwLightSb(int value) {
        rgbcwBottomUiBean.Level = value;
        // Brightness changes always mark the colour sheet on.
        rgbcwBottomUiBean.isOn = true;
        if (value == 0) {
            value = 1;
        }
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), value, true);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean == null) {
                    return;
                }
                String devId = deviceBean.getDevId();

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String rgbHex = "";
                rgbHex = (String.format("", value)).toUpperCase();
                if (value > 0) {
                    dpsMap.put("104", rgbHex);
                    if (dpsMap.get("1") != null) {
                        dpsMap.remove("1");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    dpsMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }

                dpsMap.put("101", deviceBean.getParentId());

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), value, true);
                } else {

                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "104", rgbHex);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }
            }
        } else {
            // Every non-device list lands in this branch, which indexes groupEntities with
            // currentClickPosition.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), value, true);
            } else {
                // A group with no SDK match returns early, so neither publishing nor the local
                // fallback runs.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean == null) {
                    return;
                }
                devId = groupBean.getCategory();

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String rgbHex = "";
                rgbHex = (String.format("", value)).toUpperCase();
                if (value > 0) {
                    dpsMap.put("104", rgbHex);
                    if (dpsMap.get("1") != null) {
                        dpsMap.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    dpsMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }

                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), value, true);
                } else {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", rgbHex);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }
            }
        }


    }

    /**
     * Speed slider. The local path sends a raw 3-byte packet whose last byte is the slider value
     * narrowed to a byte: 200 becomes (byte) 200 = -56, still 0xC8 in the packet. Publishing uses
     * data point 107. The other colour handlers reset speedSb to -1, so the bean holds a speed
     * only while the speed slider was the last colour action.
     */
    @Override
    public void onRgbcwSpeedSb(int value) {
        rgbcwBottomUiBean.speedSb = value;
        rgbcwBottomUiBean.isOn = true;
        // The first two bytes are fixed for this command; only the third varies with the slider.
        byte[] b = new byte[3];
        b[0] = (byte) 0x92;
        b[1] = (byte) 0x01;
        b[2] = (byte) value;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                // DataModel sends the raw bytes to the device's hardware id.
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    String devId = deviceBean.getDevId();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String rgbHex = "";
                rgbHex = (String.format("", value)).toUpperCase();
                if (value > 0) {
                    dpsMap.put("107", rgbHex);
                    if (dpsMap.get("1") != null) {
                        dpsMap.remove("1");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    dpsMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }

                dpsMap.put("101", deviceBean.getParentId());

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                } else {

                    // Data point 107 carries the speed when publishing.
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "107", rgbHex);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }

            }
        } else {
            if (GlobalBean.offLineMode) {
                // For groups the same raw packet goes to the gid.
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null) {
                    String devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String rgbHex = "";
                rgbHex = (String.format("", value)).toUpperCase();
                if (value > 0) {
                    dpsMap.put("107", rgbHex);
                    if (dpsMap.get("1") != null) {
                        dpsMap.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    dpsMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }

                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                } else {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "107", rgbHex);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }

            }
        }
    }

    /**
     * Colour-temperature pick: stored in the bean, speed reset, sheet marked on. The local path
     * sends a colour-temperature command with 0 as the third argument; publishing uses data point
     * 105.
     */
    @Override
    public void onRgbcwWhitePick(int value) {
        rgbcwBottomUiBean.ColorTemperature = value;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                // The hardware id and the picked value go straight to LightModel.
                LightModel.setColorTemperature(deviceEntities.get(currentClickPosition).getHardwareId(), value, 0);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    String devId = deviceBean.getDevId();
                }
                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String rgbHex = "";
                rgbHex = (String.format("", value)).toUpperCase();
                if (value > 0) {
                    dpsMap.put("105", rgbHex);
                    if (dpsMap.get("1") != null) {
                        dpsMap.remove("1");
                    }
                    if (dpsMap.get("107") != null) {
                        dpsMap.remove("107");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    dpsMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }

                dpsMap.put("101", deviceBean.getParentId());

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    LightModel.setColorTemperature(deviceEntities.get(currentClickPosition).getHardwareId(), value, 0);
                } else {

                    // Data point 105 is shared with the colour pick, so a temperature value and an
                    // RGB value travel on the same point.
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "105", rgbHex);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }

            }
        } else {
            if (GlobalBean.offLineMode) {
                // Groups use their gid for the local colour-temperature call.
                LightModel.setColorTemperature(groupEntities.get(currentClickPosition).getGid(), value, 0);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                if (groupBean != null) {
                    groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String rgbHex = "";
                rgbHex = (String.format("", value)).toUpperCase();

                if (value > 0) {
                    dpsMap.put("105", rgbHex);
                    dpsMap.put("1", true);
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    dpsMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }

                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    LightModel.setColorTemperature(groupEntities.get(currentClickPosition).getGid(), value, 0);
                } else {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", rgbHex);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }

            }
        }
    }

    /**
     * Colour pick. Color.red, green and blue take the 8-bit channels out of the ARGB int:
     * 0xFF3366CC gives red 51, green 102, blue 204. The local path sends the whole ARGB value;
     * publishing joins the three channel strings under data point 105.
     */
    @Override
    public void onRgbcwColorPick(int argb) {
        rgbcwBottomUiBean.Red = Color.red(argb);
        rgbcwBottomUiBean.Green = Color.green(argb);
        rgbcwBottomUiBean.Blue = Color.blue(argb);
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;
        String rgbHex;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                // The full ARGB int goes to setRgb together with the fixed arguments 1 and false.
                LightModel.setRgb(deviceEntities.get(currentClickPosition).getHardwareId(), argb, 1, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    String devId = deviceBean.getDevId();
                }
                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                rgbHex = (String.format("", Color.red(argb))).toUpperCase() + (String.format("", Color.green(argb))).toUpperCase() + (String.format("", Color.blue(argb))).toUpperCase();
                dpsMap.put("105", rgbHex);
                if (dpsMap.get("1") != null) {
                    dpsMap.remove("1");
                }
                if (dpsMap.get("107") != null) {
                    dpsMap.remove("107");
                }

                dpsMap.put("101", deviceBean.getParentId());

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    LightModel.setRgb(deviceEntities.get(currentClickPosition).getHardwareId(), argb, 1, false);
                } else {

                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "105", rgbHex);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }

                // Outside offline mode the row is marked on here; in offline mode the row changes
                // only when the sheet is saved.
                devices.get(currentClickPosition).isOn = true;

            }
        } else {
            if (GlobalBean.offLineMode) {
                // Groups use their gid for the local RGB call.
                LightModel.setRgb(groupEntities.get(currentClickPosition).getGid(), argb, 1, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                rgbHex = (String.format("", Color.red(argb))).toUpperCase() + (String.format("", Color.green(argb))).toUpperCase() + (String.format("", Color.blue(argb))).toUpperCase();
                dpsMap.put("105", rgbHex);
                if (dpsMap.get("1") != null) {
                    dpsMap.remove("1");
                }
                if (dpsMap.get("107") != null) {
                    dpsMap.remove("107");
                }

                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    LightModel.setRgb(groupEntities.get(currentClickPosition).getGid(), argb, 1, false);
                } else {

                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", rgbHex);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }

                // Group row marked on after dispatch, mirroring the device branch.
                groups.get(currentClickPosition).isOn = true;
            }
        }
    }

    /**
     * Power toggle for colour lights; the argument is the current state and is inverted. Outside
     * offline mode the row's on flag is set to the target after dispatch; in offline mode it waits
     * for the sheet's save.
     */
    @Override
    public void onRgbcwPower(boolean isOn) {
        isOn = !isOn;
        // A power change also clears any stored speed, like the other non-speed colour actions.
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = isOn;
        view.dialogPower(isOn);
        PowerState powerState;
        if (isOn) {
            powerState = PowerState.ON;
        } else {
            powerState = PowerState.OFF;
        }

        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), powerState, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    String devId = deviceBean.getDevId();
                }
                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), powerState, false);
                } else {
                    // Data point 1 carries the target boolean when publishing.
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "1", isOn);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }
                devices.get(currentClickPosition).isOn = isOn;

            }
        } else {

            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), powerState, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), powerState, false);
                } else {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "1", isOn);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }
                groups.get(currentClickPosition).isOn = isOn;

            }
        }
    }

    /**
     * Records the chosen support position and clears the speed; nothing is sent to the device from
     * here.
     */
    @Override
    public void onSupport(int position) {
        rgbcwBottomUiBean.Supports = position;
        rgbcwBottomUiBean.speedSb = -1;
    }

    /**
     * Save for the switch sheet: copies the sheet's on flag to the current row and marks it
     * selected.
     */
    @Override
    public void onSwitchStartSetting() {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = switchBottomUiBean.isOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = switchBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = switchBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
        }
    }

    @Override
    public void onSwitchBottomLeftListener() {

    }

    /**
     * Relay power toggle; the argument is inverted to get the target. A DRY_CONTACT device with a
     * non-zero dryType is always driven ON: the sheet is forced on and ON is sent whatever the
     * toggle asked. A dry contact with dryType 2 showing on (argument true) still sends ON, while
     * a plain switch in that state sends OFF.
     */
    @Override
    public void onSwitchPower(boolean isOn) {
        isOn = !isOn;
        view.dialogPower(isOn);
        switchBottomUiBean.isOn = isOn;

        PowerState powerState;
        if (isOn) {
            powerState = PowerState.ON;
        } else {
            powerState = PowerState.OFF;
        }

        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                // Offline branch: the override is checked against the stored hardware name and
                // dryType before sending.
                int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName()) && deviceEntities.get(currentClickPosition).getDryType() != 0) {
                    view.dialogPower(true);
                    switchBottomUiBean.isOn = true;
                    powerState = PowerState.ON;
                    PowerModel.setState(hardwareId, powerState, false);
                } else {
                    PowerModel.setState(hardwareId, powerState, false);
                }
                devices.get(currentClickPosition).isOn = isOn;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));

                // Not offline but without both flags, the same override runs before the local
                // send.
                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
                    if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName()) && deviceEntities.get(currentClickPosition).getDryType() != 0) {
                        view.dialogPower(true);
                        switchBottomUiBean.isOn = true;
                        powerState = PowerState.ON;
                        PowerModel.setState(hardwareId, powerState, false);
                    } else {
                        PowerModel.setState(hardwareId, powerState, false);
                    }
                } else {
                    // When publishing, the override rewrites isOn itself, which also decides the
                    // row's on flag below.
                    if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName()) && deviceEntities.get(currentClickPosition).getDryType() != 0) {
                        isOn = true;
                    }
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "1", isOn);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }
                devices.get(currentClickPosition).isOn = isOn;

            }
        } else {
            // Groups have no dry-contact rule; in offline mode they update the row before sending.
            if (GlobalBean.offLineMode) {
                groups.get(currentClickPosition).isOn = isOn;
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), powerState, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), powerState, false);
                } else {
                    String commandBody = KxDevice.getCommandsByDps("", "1", isOn);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }
                groups.get(currentClickPosition).isOn = isOn;

            }
        }
    }

    /**
     * Save for the outlet sheets. It refuses with the click_button toast unless an outlet was
     * pressed since the sheet opened and at least one side's selection is valid. The row counts as
     * on when either outlet is on: left on and right off gives on, both off gives off.
     */
    @Override
    public void onPowerpointStartSetting() {
        if (!isClickPPT) {
            ToastUtils.showToast(R.string.click_button);
        } else {
            if (!powerpointBottomUiBean.isRightSelectValid && !powerpointBottomUiBean.isLeftSelectValid) {
                ToastUtils.showToast(R.string.click_button);
            } else {
                if (currentListClick == DEVICE_LIST) {
                    devices.get(currentClickPosition).isSelected = true;
                    DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
                    devices.get(currentClickPosition).isOn = powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn;
                    view.showDevice(devices);
                } else if (currentListClick == GROUP_LIST) {
                    groups.get(currentClickPosition).isSelected = true;
                    groups.get(currentClickPosition).isOn = powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn;
                    GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                    view.showGroup(groups);
                } else if (currentListClick == ROOM_LIST) {
                    rooms.get(currentClickPosition).isSelected = true;
                    rooms.get(currentClickPosition).isOn = powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn;
                    RoomEntity roomEntity = roomEntities.get(currentClickPosition);
                    view.showRoom(rooms);
                }
            }
        }
    }

    @Override
    public void onPowerPointBottomLeftListener() {

    }

    /**
     * Left outlet toggle. A left child lock blocks it with the childlock_active toast. Otherwise
     * it records the press, flips the left power flag and redraws the sheet before sending. The
     * published value is two bytes, 0x02 then the new left state, under data point 107: turning
     * left on gives bytes 0x02, 0x01.
     */
    @Override
    public void onPowerpointLeftPower() {
        if (!powerpointBottomUiBean.leftLockOn) {
            isClickPPT = true;
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi();
            // The new left state as a single byte, 1 for on and 0 for off.
            byte leftPowerByte = (byte) (powerpointBottomUiBean.leftPowerOn ? 0x01 : 0x00);
            // empty payload
            byte[] b = new byte[]{};

            if (currentListClick == DEVICE_LIST) {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                } else {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                    byte firstByte = (byte) 0x02;
                    byte[] valueByte = new byte[]{firstByte, leftPowerByte};
                    String valueHexS = BinaryUtils.bytesToHexString(valueByte);
                    Object d1 = dpsMap.get("107");
                    if (d1 != null) {
                        String originS = d1.toString();
                        byte[] oldValueBytes = BinaryUtils.hexStringToBytes(originS);
                        if (oldValueBytes != null && oldValueBytes.length == 2) {
                            byte oldRightBytes = oldValueBytes[0];
                            valueByte = new byte[]{oldRightBytes, leftPowerByte};
                            valueHexS = BinaryUtils.bytesToHexString(valueByte);
                        }
                    }
                    // When publishing, the two bytes go out hex-encoded as data point 107.
                    dpsMap.put("107", valueHexS);

                    dpsMap.put("101", "");
                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                    } else {
                        String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "107", valueHexS);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                            @Override
                            public void onError(String errorMsg) {
                                super.onError(errorMsg);
                            }

                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                            }
                        });
                    }

                }
            } else {
                if (GlobalBean.offLineMode) {
                    // Offline groups send the payload to the gid on the local path.
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                } else {
                    GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                    HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                    byte firstByte = (byte) 0x02;
                    byte[] valueByte = new byte[]{firstByte, leftPowerByte};
                    String valueHexS = BinaryUtils.bytesToHexString(valueByte);
                    Object d1 = dpsMap.get("107");
                    if (d1 != null) {
                        String originS = d1.toString();
                        byte[] oldValueBytes = BinaryUtils.hexStringToBytes(originS);
                        if (oldValueBytes != null && oldValueBytes.length == 2) {
                            byte oldRightBytes = oldValueBytes[0];
                            valueByte = new byte[]{oldRightBytes, leftPowerByte};
                            valueHexS = BinaryUtils.bytesToHexString(valueByte);
                        }
                    }
                    dpsMap.put("107", valueHexS);
                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                    } else {
                        // Groups encode with their first member's product id.
                        String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "107", valueHexS);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                            @Override
                            public void onError(String errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });

                    }

                    dpsMap.put("101", "");
                }
            }

        } else {
            Log.e("", "" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }

    }

    /**
     * Right outlet counterpart. Its two-byte value puts the right state first and 0x02 second, the
     * mirror of the left toggle: turning right off gives bytes 0x00, 0x02. A right child lock
     * blocks it with the childlock_active toast.
     */
    @Override
    public void onPowerpointRightPower() {
        if (!powerpointBottomUiBean.rightLockOn) {
            isClickPPT = true;
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            byte rightPowerByte = (byte) (powerpointBottomUiBean.rightPowerOn ? 0x01 : 0x00);
            // empty payload
            byte[] b = new byte[]{};

            if (currentListClick == DEVICE_LIST) {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                } else {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    if (deviceBean != null) {
                        String devId = deviceBean.getDevId();
                    }

                    HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                    byte firstByte = (byte) 0x02;
                    // Byte order is reversed compared with the left toggle: the right state leads.
                    byte[] valueByte = new byte[]{rightPowerByte, firstByte};
                    String valueHexS = BinaryUtils.bytesToHexString(valueByte);
                    Object d1 = dpsMap.get("107");
                    if (d1 != null) {
                        String originS = d1.toString();
                        byte[] oldValueBytes = BinaryUtils.hexStringToBytes(originS);
                        if (oldValueBytes != null && oldValueBytes.length == 2) {
                            byte oldLeftBytes = oldValueBytes[1];
                            valueByte = new byte[]{rightPowerByte, oldLeftBytes};
                            valueHexS = BinaryUtils.bytesToHexString(valueByte);
                        }
                    }
                    dpsMap.put("107", valueHexS);

                    dpsMap.put("101", "");
                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                    } else {
                        // Data point 107 again, shared by both outlet toggles.
                        String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "107", valueHexS);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                            @Override
                            public void onError(String errorMsg) {
                                super.onError(errorMsg);
                            }

                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                            }
                        });
                    }
                }

            } else {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                } else {
                    GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                    HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                    byte firstByte = (byte) 0x02;
                    byte[] valueByte = new byte[]{rightPowerByte, firstByte};
                    String valueHexS = BinaryUtils.bytesToHexString(valueByte);
                    Object d1 = dpsMap.get("107");
                    if (d1 != null) {
                        String originS = d1.toString();
                        byte[] oldValueBytes = BinaryUtils.hexStringToBytes(originS);
                        if (oldValueBytes != null && oldValueBytes.length == 2) {
                            byte oldLeftBytes = oldValueBytes[1];
                            valueByte = new byte[]{rightPowerByte, oldLeftBytes};
                            valueHexS = BinaryUtils.bytesToHexString(valueByte);
                        }
                    }
                    dpsMap.put("107", valueHexS);

                    dpsMap.put("101", "");

                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                    } else {
                        String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "107", valueHexS);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                            @Override
                            public void onError(String errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });

                    }
                }
            }

        } else {
            Log.e("", "" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    /**
     * Commits the selection. With a remote entity present it shows the waiting tip and asks
     * SixInputRemoteBindManager to add the current bind. Both outcomes hide the tip first; success
     * then publishes and closes, while failure shows the returned message and leaves the screen
     * open for another attempt.
     */
    @Override
    public void onBindClick() {
        if(sixInputEntity != null) {
            view.showRb02Tip();
            Log.e("TAG", "");
            new SixInputRemoteBindManager().startAdd(sixInputEntity, bind, new OperationListener() {
                @Override
                public void onSuccess() {
                    view.hideRb02Tip();
                    sendDataAndPop();
                }

                @Override
                public void onFail(String errorCode, String msg) {
                    view.hideRb02Tip();
                    AlertTipDialog.getInstance().show(view.getContext(), msg);
                }
            });
        }else {
            AlertTipDialog.getInstance().show(view.getContext(), view.getContext().getString(R.string.bind_device_null));
        }

    }

    @Override
    public void onUnBindClick() {

    }

    /**
     * Sends the automation list given to setSixInputAutomationBeanList on RxBus, then closes the
     * screen.
     */
    private void sendDataAndPop() {
        RxBus.get().send(new RxEvents.SixInputSelect(sixInputAutomationBeanList));
        view.popSelf();
    }

    private void showSetupDurationDialog() {
    }


    /**
     * Save for the thermostat sheet: copies the bean's on flag to the current row and marks it
     * selected.
     */
    @Override
    public void onThermostatSetting() {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
        }
    }

    /**
     * Thermostat power toggle. The argument is inverted to the target and written to the bean
     * first. In offline mode, or when either publish flag is false, thermostatDo resends the full
     * state packet carrying the new power bit; when publishing, only data point 1 with the boolean
     * goes out.
     */
    @Override
    public void onThermostatPower(boolean isOn) {
        isOn = !isOn;
        view.dialogPower(isOn);
        thermostatBottomUiBean.isOn = isOn;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = isOn;
                // The local path resends the whole state rather than a lone power command.
                thermostatDo();
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {

                    String devId = deviceBean.getDevId();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("1", isOn);

                dpsMap.put("101", deviceBean.getParentId());

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    thermostatBottomUiBean.isOn = isOn;
                    thermostatDo();
                } else {
                    // Publishing sends power alone, without mode, target or fan speed.
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "1", isOn);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }


            }


        } else {
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = isOn;
                thermostatDo();
            } else {
                // Group lookup by name; the first member's product id is read further down.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("1", isOn);


                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    thermostatBottomUiBean.isOn = isOn;
                    thermostatDo();
                } else {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "1", isOn);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }
            }


        }
    }

    /**
     * Each of the three setters stores one field and resends the complete thermostat state, so the
     * device always receives power, mode, target and fan speed together.
     */
    @Override
    public void onThermostatTargetTempSet(int targetTemp) {
        thermostatBottomUiBean.targetTemperature = targetTemp;
        thermostatDo();
    }

    @Override
    public void onThermostatMode(int mode) {
        thermostatBottomUiBean.modeBottomSelect = mode;
        thermostatDo();
    }

    @Override
    public void onThermostatFanSpeed(int speed) {
        thermostatBottomUiBean.fanSpeedBottomSelect = speed;
        thermostatDo();
    }

    /**
     * Rolling sequence counter shared by the T3 and fan handlers. Fan packets carry its low 8 bits
     * in their last byte, so it wraps: sn 256 is sent as 0.
     */
    private int sn;

    /**
     * Builds a 9-byte state packet from the thermostat bean: four fixed header bytes, a combined
     * power/mode byte, the target temperature as two big-endian bytes, the fan speed and a
     * trailing 0. In offline mode, or without both publish flags, the full packet goes out on the
     * local path; otherwise bytes 4 to 7 are hex-encoded and published as data point 104.
     */
    private void thermostatDo() {
        byte[] mb = new byte[9];
        mb[0] = (byte) 0x9e;
        mb[1] = (byte) 0x07;
        mb[2] = (byte) 0x01;
        mb[3] = (byte) 0x01;
        // the UI mode index swaps modes 1 and 2 relative to the device protocol
        int type = thermostatBottomUiBean.modeBottomSelect;
        if (type == 1) {
            type = 2;
        } else if (type == 2) {
            type = 1;
        }
        // Power is bit 0 and the remapped mode sits above it: on with UI mode 1 becomes type 2,
        // giving 1 + 2*2 = 5; off with UI mode 0 gives 0.
        mb[4] = (byte) ((thermostatBottomUiBean.isOn ? 0x01 : 0x00) + 2 * type);
        int temDig = thermostatBottomUiBean.targetTemperature;

        // High byte then low byte: a target of 250 becomes 0x00, 0xFA, and 300 becomes 0x01, 0x2C.
        mb[5] = (byte) (temDig >> 8);
        mb[6] = (byte) (temDig & 0xFF);

        // Fan speed is narrowed to one byte.
        mb[7] = (byte) thermostatBottomUiBean.fanSpeedBottomSelect;
        mb[8] = (byte) 0;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), mb, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {

                    String devId = deviceBean.getDevId();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                // Only the variable part of the packet is published, e.g. on/mode 1, target 300,
                // fan 2 gives bytes 05 01 2C 02.
                byte[] valueByte = new byte[]{mb[4], mb[5], mb[6], mb[7]};
                String valueHexS = BinaryUtils.bytesToHexString(valueByte);

                dpsMap.put("104", valueHexS);


                dpsMap.put("101", deviceBean.getParentId());

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), mb, false);
                } else {
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "104", valueHexS);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                }


            }


        } else {
            if (GlobalBean.offLineMode) {
                // Groups receive the same 9-byte packet addressed by gid.
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), mb, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                byte[] valueByte = new byte[]{mb[4], mb[5], mb[6], mb[7]};
                String valueHexS = BinaryUtils.bytesToHexString(valueByte);

                dpsMap.put("104", valueHexS);


                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), mb, false);
                } else {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", valueHexS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                }
            }


        }
    }

    /**
     * Save for the T3 dimmer sheet: the row is on when any of the three channels has power state
     * 1, so states 0, 1, 0 give on and 0, 0, 0 give off.
     */
    @Override
    public void onT3DimmerStartSetting() {

        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            boolean isOn = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1
                    || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1
                    || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1;
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;

            boolean isOn = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1
                    || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1
                    || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1;
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1
                    || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1
                    || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1;
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
        }
    }

    /**
     * Packs the three channels into 8 bytes for data point 107: each enabled channel contributes
     * its power byte then its level byte, each disabled channel the pair 0xFF, 0x00, and the last
     * pair is always 0xFF, 0x00. First and third enabled, first on at level 80 and third off at
     * 30, give 01 50 FF 00 00 1E FF 00. With no channel enabled no branch matches and the array
     * stays empty.
     */
    private void t3DimmerMap() {

        byte[] mb = new byte[0];
        // Power states other than exactly 1 are packed as 0.
        byte powerStateFirstByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 0x01 : 0x00);
        byte powerStateSecondByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 0x01 : 0x00);
        byte powerStateThirdByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 0x01 : 0x00);
        // Levels are narrowed to a byte, so values 0 to 255 keep their bit pattern.
        byte levelFirstByte = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecondByte = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThirdByte = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb = new byte[8];
            mb[0] = powerStateFirstByte;
            mb[1] = levelFirstByte;
            mb[2] = powerStateSecondByte;
            mb[3] = levelSecondByte;
            mb[4] = powerStateThirdByte;
            mb[5] = levelThirdByte;
            mb[6] = (byte) 0xFF;
            mb[7] = (byte) 0x00;

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb = new byte[8];
            mb[0] = powerStateFirstByte;
            mb[1] = levelFirstByte;
            mb[2] = powerStateSecondByte;
            mb[3] = levelSecondByte;
            mb[4] = (byte) 0xFF;
            mb[5] = (byte) 0x00;
            mb[6] = (byte) 0xFF;
            mb[7] = (byte) 0x00;

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb = new byte[8];
            mb[0] = powerStateFirstByte;
            mb[1] = levelFirstByte;
            mb[2] = (byte) 0xFF;
            mb[3] = (byte) 0x00;
            mb[4] = powerStateThirdByte;
            mb[5] = levelThirdByte;

            mb[6] = (byte) 0xFF;
            mb[7] = (byte) 0x00;

        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb = new byte[8];
            mb[0] = (byte) 0xFF;
            mb[1] = (byte) 0x00;
            mb[2] = powerStateSecondByte;
            mb[3] = levelSecondByte;
            mb[4] = powerStateThirdByte;
            mb[5] = levelThirdByte;
            mb[6] = (byte) 0xFF;
            mb[7] = (byte) 0x00;
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb = new byte[8];
            mb[0] = powerStateFirstByte;
            mb[1] = levelFirstByte;
            mb[2] = (byte) 0xFF;
            mb[3] = (byte) 0x00;
            mb[4] = (byte) 0xFF;
            mb[5] = (byte) 0x00;
            mb[6] = (byte) 0xFF;
            mb[7] = (byte) 0x00;
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb = new byte[8];
            mb[0] = (byte) 0xFF;
            mb[1] = (byte) 0x00;
            mb[2] = powerStateSecondByte;
            mb[3] = levelSecondByte;
            mb[4] = (byte) 0xFF;
            mb[5] = (byte) 0x00;
            mb[6] = (byte) 0xFF;
            mb[7] = (byte) 0x00;
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb = new byte[8];
            mb[0] = (byte) 0xFF;
            mb[1] = (byte) 0x00;
            mb[2] = (byte) 0xFF;
            mb[3] = (byte) 0x00;
            mb[4] = powerStateThirdByte;
            mb[5] = levelThirdByte;
            mb[6] = (byte) 0xFF;
            mb[7] = (byte) 0x00;
        }
        // Outside offline mode the packed value is hex-encoded into the map under data point 107.
        if (currentListClick == DEVICE_LIST) {
            if (!GlobalBean.offLineMode) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {

                    String devId = deviceBean.getDevId();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                String valueHexS = BinaryUtils.bytesToHexString(mb);

                dpsMap.put("107", valueHexS);

                dpsMap.put("101", "fybufemo");
            }
        } else {
            if (!GlobalBean.offLineMode) {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String valueHexS = BinaryUtils.bytesToHexString(mb);

                dpsMap.put("107", valueHexS);


                dpsMap.put("101", "fybufemo");
            }
        }
    }

    /**
     * Switches one channel of a T3 dimmer. The local packet is 0x51, 0x05, channel selector, 0x01,
     * 0x01, on/off byte, value; the published value is the same without its first two bytes, sent
     * as data point 105. Selector 2 on with value 60 gives 51 05 02 01 01 01 3C locally and 02 01
     * 01 01 3C when published.
     */
    @Override
    public void onT3DimmerSwitch(boolean powerState, int firstOrSecondOrThird, int mValue) {
        byte[] mb = new byte[7];

        byte firstOrSecondOrThirdbyte = (byte) (firstOrSecondOrThird);


        byte onOffByte;
        boolean isOpenChannel = false;
        // Only selectors 1, 2 and 4 take the requested state; any other selector sends off.
        if (firstOrSecondOrThird == 1) {
            isOpenChannel = powerState;
        } else if (firstOrSecondOrThird == 2) {
            isOpenChannel = powerState;
        } else if (firstOrSecondOrThird == 4) {
            isOpenChannel = powerState;
        }
        onOffByte = (byte) (isOpenChannel ? 0x01 : 0x00);

        // The value is narrowed to a byte, e.g. 60 becomes 0x3C.
        byte cctTem = (byte) mValue;


        mb[0] = (byte) 0x51;
        mb[1] = (byte) 0x05;
        mb[2] = firstOrSecondOrThirdbyte;
        mb[3] = (byte) 0x01;
        mb[4] = (byte) 0x01;
        mb[5] = onOffByte;
        mb[6] = cctTem;

        // Eight-byte channel layout built the same way as in t3DimmerMap.
        byte[] mb2 = new byte[0];
        byte powerStateFirstByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 0x01 : 0x00);
        byte powerStateSecondByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 0x01 : 0x00);
        byte powerStateThirdByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 0x01 : 0x00);
        byte levelFirstByte = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecondByte = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThirdByte = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;

        // The row's selection below follows the stored panel data, not this call's powerState: any
        // channel with power state 1 keeps the row selected, none clears it.
        boolean isOn=(t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1
                || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1
                || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1);
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = (byte) 0xFF;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = (byte) 0xFF;
            mb2[3] = (byte) 0x00;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;

            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = (byte) 0xFF;
            mb2[1] = (byte) 0x00;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = (byte) 0xFF;
            mb2[3] = (byte) 0x00;
            mb2[4] = (byte) 0xFF;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = (byte) 0xFF;
            mb2[1] = (byte) 0x00;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = (byte) 0xFF;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = (byte) 0xFF;
            mb2[1] = (byte) 0x00;
            mb2[2] = (byte) 0xFF;
            mb2[3] = (byte) 0x00;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        }

        sn++;
        // Device and group branches send the same local packet; only the address differs, hardware
        // id for a device and gid for a group.
        if (currentListClick == DEVICE_LIST) {
            int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, mb, false);
                devices.get(currentClickPosition).isSelected = isOn;
                view.showDevice(devices);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                String valueHexS = BinaryUtils.bytesToHexString(mb2);

                dpsMap.put("107", valueHexS);

                dpsMap.put("101", "fybufemo");

                // Here the test is written positively: both flags true publish, anything else
                // sends the local packet.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The published value is the local packet minus its two header bytes.
                    byte[] mb3 = new byte[5];
                    mb3[0] = firstOrSecondOrThirdbyte;
                    mb3[1] = (byte) 0x01;
                    mb3[2] = (byte) 0x01;
                    mb3[3] = onOffByte;
                    mb3[4] = cctTem;
                    String dpsValueS = BinaryUtils.bytesToHexString(mb3);
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "105", dpsValueS);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                } else {
                    DataModel.sendData(hardwareId, mb, false);
                }

                devices.get(currentClickPosition).isSelected = isOn;
                view.showDevice(devices);
            }

        } else {
            // The group's gid is used as the local address despite the variable name.
            int hardwareId = groupEntities.get(currentClickPosition).getGid();
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, mb, false);
                groups.get(currentClickPosition).isSelected = isOn;
                view.showGroup(groups);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String valueHexS = BinaryUtils.bytesToHexString(mb2);

                dpsMap.put("107", valueHexS);
                dpsMap.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] mb3 = new byte[5];
                    mb3[0] = firstOrSecondOrThirdbyte;
                    mb3[1] = (byte) 0x01;
                    mb3[2] = (byte) 0x01;
                    mb3[3] = onOffByte;
                    mb3[4] = cctTem;
                    String dpsValueS = BinaryUtils.bytesToHexString(mb3);
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", dpsValueS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(hardwareId, mb, false);
                }
                groups.get(currentClickPosition).isSelected = isOn;
                view.showGroup(groups);
            }
        }
    }

    /**
     * Sets one channel's level. Same packet shape as onT3DimmerSwitch but with 0x02 in the fifth
     * local byte, and the on/off byte is 1 for selectors 1, 2 and 4 and 0 otherwise. Selector 4
     * with level 200 gives 51 05 04 01 02 01 C8. The row is marked selected afterwards in every
     * branch.
     */
    @Override
    public void onT3DimmerLevel(int firstOrSecondOrThird, int mValue) {

        byte[] mb = new byte[7];

        byte firstOrSecondOrThirdbyte = (byte) (firstOrSecondOrThird);


        // A level change on a recognised selector always turns that channel on.
        byte onOffByte = (byte) (firstOrSecondOrThird == 1 || firstOrSecondOrThird == 2 || firstOrSecondOrThird == 4 ? 0x01 : 0x00);

        byte cctTem = (byte) mValue;


        mb[0] = (byte) 0x51;
        mb[1] = (byte) 0x05;
        mb[2] = firstOrSecondOrThirdbyte;
        mb[3] = (byte) 0x01;
        // Subcommand 0x02 distinguishes a level change from the 0x01 switch command.
        mb[4] = (byte) 0x02;
        mb[5] = onOffByte;
        mb[6] = cctTem;

        byte[] mb2 = new byte[0];
        byte powerStateFirstByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 0x01 : 0x00);
        byte powerStateSecondByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 0x01 : 0x00);
        byte powerStateThirdByte = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 0x01 : 0x00);
        byte levelFirstByte = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecondByte = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThirdByte = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = (byte) 0xFF;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = (byte) 0xFF;
            mb2[3] = (byte) 0x00;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;

            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = (byte) 0xFF;
            mb2[1] = (byte) 0x00;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = levelFirstByte;
            mb2[2] = (byte) 0xFF;
            mb2[3] = (byte) 0x00;
            mb2[4] = (byte) 0xFF;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = (byte) 0xFF;
            mb2[1] = (byte) 0x00;
            mb2[2] = powerStateSecondByte;
            mb2[3] = levelSecondByte;
            mb2[4] = (byte) 0xFF;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = (byte) 0xFF;
            mb2[1] = (byte) 0x00;
            mb2[2] = (byte) 0xFF;
            mb2[3] = (byte) 0x00;
            mb2[4] = powerStateThirdByte;
            mb2[5] = levelThirdByte;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        }
        sn++;
        if (currentListClick == DEVICE_LIST) {
            int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, mb, false);
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                String valueHexS = BinaryUtils.bytesToHexString(mb2);

                dpsMap.put("107", valueHexS);

                dpsMap.put("101", "fybufemo");

                // The published five bytes repeat the subcommand 0x02, e.g. 04 01 02 01 C8 for the
                // example above.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] mb3 = new byte[5];
                    mb3[0] = firstOrSecondOrThirdbyte;
                    mb3[1] = (byte) 0x01;
                    mb3[2] = (byte) 0x02;
                    mb3[3] = onOffByte;
                    mb3[4] = cctTem;
                    String dpsValueS = BinaryUtils.bytesToHexString(mb3);
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "105", dpsValueS);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                } else {
                    DataModel.sendData(hardwareId, mb, false);
                }
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            }

        } else {
            int hardwareId = groupEntities.get(currentClickPosition).getGid();
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, mb, false);
                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String valueHexS = BinaryUtils.bytesToHexString(mb2);

                dpsMap.put("107", valueHexS);
                dpsMap.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] mb3 = new byte[5];
                    mb3[0] = firstOrSecondOrThirdbyte;
                    mb3[1] = (byte) 0x01;
                    mb3[2] = (byte) 0x02;
                    mb3[3] = onOffByte;
                    mb3[4] = cctTem;
                    String dpsValueS = BinaryUtils.bytesToHexString(mb3);
                    String commandBody = KxDevice.getCommandsByDps("fybufemo", "105", dpsValueS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(hardwareId, mb, false);
                }
                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            }
        }
    }

    /**
     * Save for the T3 switch sheet: the row is on when any channel has power state 1.
     */
    @Override
    public void onT3SwitchStartSetting() {

        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            boolean isOn = t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                    || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                    || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1;
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;

            boolean isOn = t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                    || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                    || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1;
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn = t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                    || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                    || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1;
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
        }
    }

    /**
     * Switches one channel of a T3 switch panel with the same packets as onT3DimmerSwitch but a
     * value byte fixed at 0: selector 1 on gives 51 05 01 01 01 01 00. Its 8-byte layout puts 0 in
     * every level slot, and when only one channel is enabled that array is empty.
     */
    @Override
    public void onT3Switch(boolean powerState, int firstOrSecondOrThird) {
        byte[] mb = new byte[7];

        byte firstOrSecondOrThirdbyte = (byte) (firstOrSecondOrThird);


        byte onOffByte = 0x00;
        boolean isOpenChannel = false;
        // Selectors outside 1, 2 and 4 send off, as in the dimmer variant.
        if (firstOrSecondOrThird == 1) {
            isOpenChannel = powerState;
        } else if (firstOrSecondOrThird == 2) {
            isOpenChannel = powerState;
        } else if (firstOrSecondOrThird == 4) {
            isOpenChannel = powerState;
        }
        onOffByte = (byte) (isOpenChannel ? 0x01 : 0x00);

        byte cctTem = (byte) 0x00;

        mb[0] = (byte) 0x51;
        mb[1] = (byte) 0x05;
        mb[2] = firstOrSecondOrThirdbyte;
        mb[3] = (byte) 0x01;
        mb[4] = (byte) 0x01;
        mb[5] = onOffByte;
        mb[6] = cctTem;

        byte[] mb2 = new byte[0];
        byte powerStateFirstByte = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 0x01 : 0x00);
        byte powerStateSecondByte = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 0x01 : 0x00);
        byte powerStateThirdByte = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 0x01 : 0x00);
        boolean isOn=(t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1
                || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1
                || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1);
        if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = (byte) 0x00;
            mb2[2] = powerStateSecondByte;
            mb2[3] = (byte) 0x00;
            mb2[4] = powerStateThirdByte;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = (byte) 0x00;
            mb2[2] = powerStateSecondByte;
            mb2[3] = (byte) 0x00;
            mb2[4] = (byte) 0xFF;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = powerStateFirstByte;
            mb2[1] = (byte) 0x00;
            mb2[2] = (byte) 0xFF;
            mb2[3] = (byte) 0x00;
            mb2[4] = powerStateThirdByte;
            mb2[5] = (byte) 0x00;

            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[8];
            mb2[0] = (byte) 0xFF;
            mb2[1] = (byte) 0x00;
            mb2[2] = powerStateSecondByte;
            mb2[3] = (byte) 0x00;
            mb2[4] = powerStateThirdByte;
            mb2[5] = (byte) 0x00;
            mb2[6] = (byte) 0xFF;
            mb2[7] = (byte) 0x00;
        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[]{};

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[]{};

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel
                && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel
                && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            mb2 = new byte[]{};

        }

        sn++;
        // Row selection follows the stored panel data in both the device and group branches.
        if (currentListClick == DEVICE_LIST) {
            int hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, mb, false);
                devices.get(currentClickPosition).isSelected = isOn;
                view.showDevice(devices);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = "";
                if (deviceBean != null) {
                    devId = deviceBean.getDevId();
                }
                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                String valueHexS = BinaryUtils.bytesToHexString(mb2);

                dpsMap.put("107", valueHexS);

                dpsMap.put("101", "");

                // Published value: selector, 0x01, 0x01, on/off, 0.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] mb3 = new byte[5];
                    mb3[0] = firstOrSecondOrThirdbyte;
                    mb3[1] = (byte) 0x01;
                    mb3[2] = (byte) 0x01;
                    mb3[3] = onOffByte;
                    mb3[4] = cctTem;
                    String dpsValueS = BinaryUtils.bytesToHexString(mb3);
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "105", dpsValueS);

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                } else {
                    DataModel.sendData(hardwareId, mb, false);
                }

                devices.get(currentClickPosition).isSelected = isOn;
                view.showDevice(devices);
            }

        } else {
            int hardwareId = groupEntities.get(currentClickPosition).getGid();
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, mb, false);
                groups.get(currentClickPosition).isSelected = isOn;
                view.showGroup(groups);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                String devId = "";
                if (groupBean != null) {
                    devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                String valueHexS = BinaryUtils.bytesToHexString(mb2);

                dpsMap.put("107", valueHexS);
                dpsMap.put("101", "");

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] mb3 = new byte[5];
                    mb3[0] = firstOrSecondOrThirdbyte;
                    mb3[1] = (byte) 0x01;
                    mb3[2] = (byte) 0x01;
                    mb3[3] = onOffByte;
                    mb3[4] = cctTem;
                    String dpsValueS = BinaryUtils.bytesToHexString(mb3);
                    String commandBody = KxDevice.getCommandsByDps("fybufemo", "105", dpsValueS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(hardwareId, mb, false);
                }
                groups.get(currentClickPosition).isSelected = isOn;
                view.showGroup(groups);
            }
        }

    }

    @Override
    public void onT3CCTClick(int postion, int clickCount) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3CCTTemperature(int rotation) {

    }

    @Override
    public void onT3CCTTouchDown(int postion) {

    }

    @Override
    public void onT3CCTTouchUp(int postion) {

    }


    /**
     * Makes the last device of the list the current entity and requests its light state; the reply
     * arrives as a LIGHT_STATE event matched against that entity. A null or empty list leaves
     * everything unchanged.
     */
    private void getServiceDataByDeviceID(ArrayList<DeviceEntity> deviceEntitys) {
        if (deviceEntitys != null && deviceEntitys.size() > 0) {
            DeviceEntity temp = deviceEntitys.get(deviceEntitys.size() - 1);
            if (temp != null) {
                currentDeviceEntity = temp;
                LightModel.getState(temp.getHardwareId());

            }
        }
    }

    /**
     * Opens the control sheet for the device at currentClickPosition. The pop type comes from the
     * hardware name, and each branch builds a fresh bean from the stored entity and shows it.
     * RGB_CW and CCT_DOWN_LIGHT leave currentDeviceEntity unchanged, so mesh replies still match
     * whichever device was current before. A name matching no branch shows nothing.
     */
    public void showDevicePop() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        String pop = deviceEntity.getHardwareName();
        StringUtils.clearNull(pop);
        PopType popType = PopType.getByName(pop);

        if (PopType.FAN.equals(popType)) {
            fanControlItemBean = new FanControlItemBean();
            fanControlItemBean.modelId = deviceEntity.getHardwareId();
            // The fan sheet's isOn is the lamp state, not the fan; the stored speed is copied only
            // while the fan switch is on.
            fanControlItemBean.isOn = deviceEntity.isLampSwitch();
            fanControlItemBean.hardwareId = deviceEntity.getHardwareId();
            fanControlItemBean.name = deviceEntity.getName();
            fanControlItemBean.lampSwitchIsEnabled = deviceEntity.isLampIsEnabled();
            fanControlItemBean.funSwitch = deviceEntity.isFanSwitch();
            if (deviceEntity.isFanSwitch()) {
                fanControlItemBean.speedVlaue = deviceEntity.getFanLastSwitch();
            }
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            fanControlItemBean.imageResOn = deviceUiMap.onResId;
            // Lamp controls stay disabled until the fan's first-set marker is non-zero.
            if (deviceEntity.getFanIsFristSet() == 0) {
                fanControlItemBean.lampFootLayoutIsEnabled = false;
            } else {
                fanControlItemBean.lampFootLayoutIsEnabled = true;
            }
            currentDeviceEntity = deviceEntity;
            // Requests the live state so the LIGHT_STATE reply can refresh this sheet through
            // fanControlPowerState.
            LightModel.getState(deviceEntity.getHardwareId());
            view.popFanControlPop(fanControlItemBean, deviceEntity);

        } else if (PopType.RGB_CW.equals(popType)) {
            // Colour and CCT downlight sheets start from the entity's stored colour, level,
            // supports and speed.
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() != 0;
            rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
            rgbcwBottomUiBean.Red = deviceEntity.getRed();
            rgbcwBottomUiBean.Green = deviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
            rgbcwBottomUiBean.Level = deviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId;
            rgbcwBottomUiBean.name = deviceEntity.getName();
            rgbcwBottomUiBean.rightTvResId = R.string.save;
            view.showBuldPop(rgbcwBottomUiBean);
        } else if (PopType.CCT_DOWN_LIGHT.equals(popType)) {
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() != 0;
            rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
            rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
            rgbcwBottomUiBean.Red = deviceEntity.getRed();
            rgbcwBottomUiBean.Green = deviceEntity.getGreen();
            rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
            rgbcwBottomUiBean.Level = deviceEntity.getLevel();
            rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId;
            rgbcwBottomUiBean.name = deviceEntity.getName();
            rgbcwBottomUiBean.rightTvResId = R.string.save;
            view.showCctDownlightPop(rgbcwBottomUiBean);
        } else if (PopType.DRY_CONTACT.equals(popType)) {
            // Dry contacts reuse the switch sheet and add a name resource derived from dryType;
            // plain switches and slim relays put 0 there.
            int nameRedId = DryContactBottomUiBean.state2NameRes(deviceEntity.getDryType());
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() != 0;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = nameRedId;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType)) {
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() != 0;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = 0;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);

        } else if (PopType.DIMMER.equals(popType)) {
            dimmerBottomUiBean = new DimmerBottomUiBean();
            dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            dimmerBottomUiBean.isOn = deviceEntity.getPower() != 0;
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            dimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            dimmerBottomUiBean.name = deviceEntity.getName();
            dimmerBottomUiBean.Level = deviceEntity.getLevel();
            dimmerBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            dimmerBottomUiBean.rightTvResId = R.string.save;
            view.showDimmerPop(dimmerBottomUiBean);
        } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
            // Outlet sheets start from the entity's stored lock and power flags for both sides.
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            powerpointBottomUiBean.imageResOn = deviceUiMap.onResId;
            powerpointBottomUiBean.name = deviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.isNeedShowSelectUi = true;
            powerpointBottomUiBean.isLockCanSelectPower = true;

            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();

            // Reset so this outlet sheet cannot be saved until an outlet is pressed.
            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showVertivalScoketPop(powerpointBottomUiBean);
        } else if (PopType.PPT.equals(popType)) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            powerpointBottomUiBean.imageResOn = deviceUiMap.onResId;
            powerpointBottomUiBean.name = deviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.isNeedShowSelectUi = true;
            powerpointBottomUiBean.isLockCanSelectPower = true;

            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();

            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showPowerpointPop(powerpointBottomUiBean);
        } else if (PopType.CURTAIN.equals(popType)) {
            curtainBottomUiBean = new CurtainBottomUiBean();
            curtainBottomUiBean.modelId = deviceEntity.getHardwareId();
            curtainBottomUiBean.isRightVisible = true;
            curtainBottomUiBean.rightTvResId = R.string.save_cap;
            // The curtain icon is looked up by hardware name rather than the icon field. step
            // starts at 4, the same value curtainMsg sets when the device reports 0xFF.
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
            curtainBottomUiBean.imageResOn = deviceUiMap.onResId;
            curtainBottomUiBean.name = deviceEntity.getName();
            if (deviceEntity.isConfig()) {
                curtainBottomUiBean.step = 4;
            } else {
                curtainBottomUiBean.step = 4;
            }
            currentDeviceEntity = deviceEntity;
            view.showCurtainPop(curtainBottomUiBean);
        } else if (PopType.TEMPERATURE.equals(popType)) {
            thermostatBottomUiBean = new ThermostatBottomUiBean();
            thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
            thermostatBottomUiBean.rightTvResId = R.string.save_cap;
            thermostatBottomUiBean.name = deviceEntity.getName();
            thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
            thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
            thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
            thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
            thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
            // Thermostat on means power exactly 1: power 2 would show off here although the list
            // rows treat any non-zero power as on.
            thermostatBottomUiBean.isOn = deviceEntity.getPower() == 1 ? true : false;
            currentDeviceEntity = deviceEntity;
            view.showThermostatPop(thermostatBottomUiBean);
        } else if (PopType.TDS_1.equals(popType) || PopType.TDS_2.equals(popType) || PopType.TDS_3.equals(popType)) {
            t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
            t3DimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3DimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
            t3DimmerBottomUiBean.name = deviceEntity.getName();
            t3DimmerBottomUiBean.isOn = deviceEntity.getPower() == 1 ? true : false;
            currentDeviceEntity = deviceEntity;
            t3DimmerBottomUiBean.isSceneSchedule = true;
            // The entity's panel data is used directly and all three channel flags are cleared, so
            // the T3 packet builders match no channel until the sheet enables one.
            t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntity);
        } else if (PopType.TSS_1.equals(popType) || PopType.TSS_2.equals(popType) || PopType.TSS_3.equals(popType)) {
            t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
            t3SwitchBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3SwitchBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;
            currentDeviceEntity = deviceEntity;
            t3SwitchBottomUiBean.isSceneSchedule = true;
            // Same panel-data handling for the T3 switch sheet, which gets no name from the
            // entity.
            t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3SwitchPop(t3SwitchBottomUiBean, deviceEntity);
        }
    }

    /**
     * Completes a deferred device bind from the chooser. It records a product code, maps positions
     * 0, 1 and 2 to sub-index 0, 1 and 2, then binds as type 1 with the device id. A fan with
     * position 1 gives deviceType 2 and bind (1, did, 1). A position above 2 keeps the previous
     * rc_index_bit, initially 0.
     */
    @Override
    public void onSingleSelectDialogItemClick(int position) {
        // Reads the device recorded by onDeviceClick when it opened the chooser.
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);

        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (ProductType.CURTAIN.equals(productType)) {
            deviceType = 3;
            if (position == 0) {
                rc_index_bit = 0;

            } else if (position == 1) {
                rc_index_bit = 1;
            } else if (position == 2) {
                rc_index_bit = 2;
            }
        } else if (ProductType.FAN.equals(productType)) {
            deviceType = 2;
            if (position == 0) {
                rc_index_bit = 0;
            } else if (position == 1) {
                rc_index_bit = 1;
            } else if (position == 2) {
                rc_index_bit = 2;
            }
        } else if (ProductType.TDS_2.equals(productType) || ProductType.TSS_2.equals(productType) || ProductType.TDS_3.equals(productType) || ProductType.TSS_3.equals(productType)) {
            deviceType = 5;
            if (position == 0) {
                rc_index_bit = 0;
            } else if (position == 1) {
                rc_index_bit = 1;
            } else if (position == 2) {
                rc_index_bit = 2;
            }
        } else {
            deviceType = 1;
            if (position == 0) {
                rc_index_bit = 0;
            } else if (position == 1) {
                rc_index_bit = 1;
            } else if (position == 2) {
                rc_index_bit = 2;
            }
        }
        // Building the bind here fills the null bind left by the deferred branch in onDeviceClick.
        setBindParameter(1, deviceEntity.getDid(), rc_index_bit);

    }


    /**
     * Opens the control sheet for the group at currentClickPosition. Member devices are loaded by
     * gid and, outside offline mode, reconciled with the loaded device list before GroupUtil picks
     * a pop type from them. Group sheets start from fixed defaults, e.g. red 255 and level 125 for
     * colour groups, because no single stored state exists.
     */
    public void showGroupPop() {
        GroupEntity groupEntity = groupEntities.get(currentClickPosition);
        compositeDisposable.add(DeviceRepository.getInstance()
                .getByGid(groupEntity.getGid())
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(deviceEntitiesL -> {

                    //sync group devices with deviceEntities
                    if (!GlobalBean.offLineMode) {
                        // The reconciled list replaces the query result for the pop-type decision
                        // and for the T3 branches below.
                        deviceEntitiesL = LUtils.syncDeviceGroupIndex(deviceEntitiesL, deviceEntities, groupEntity);
                    }

                    PopType popType = GroupUtil.judgePopTypeByDevice(deviceEntitiesL);

                    if (PopType.FAN.equals(popType)) {
                        fanControlItemBean = new FanControlItemBean();
                        fanControlItemBean.modelId = groupEntity.getGid();
                        fanControlItemBean.isOn = groupEntity.getGroupState().isOn;
                        fanControlItemBean.hardwareId = groupEntity.getGid();
                        fanControlItemBean.name = groupEntity.getName();
                        fanControlItemBean.lampSwitchIsEnabled = true;
                        fanControlItemBean.funSwitch = false;
                        fanControlItemBean.speedVlaue = 0;
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        fanControlItemBean.imageResOn = uiMap.onResId;
                        fanControlItemBean.lampFootLayoutIsEnabled = true;
                        view.popFanControlPop(fanControlItemBean);
                        // Fan groups run a second member query; getServiceDataByDeviceID then
                        // makes the last member current and requests its state so replies can fill
                        // the sheet.
                        compositeDisposable.add(DeviceRepository.getInstance()
                                .getByGid(groupEntity.getGid())
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe(deviceEntitiesT -> {
                                    getServiceDataByDeviceID(deviceEntitiesT);
                                }));
                    } else if (PopType.RGB_CW.equals(popType)) {
                        // Colour groups always open with red at full, level 125 and no speed.
                        rgbcwBottomUiBean = new RgbcwBottomUiBean();
                        rgbcwBottomUiBean.modelId = groupEntity.getGid();
                        rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        rgbcwBottomUiBean.ColorTemperature = 0;
                        rgbcwBottomUiBean.Supports = 0;
                        rgbcwBottomUiBean.Red = 255;
                        rgbcwBottomUiBean.Green = 0;
                        rgbcwBottomUiBean.Blue = 0;
                        rgbcwBottomUiBean.Level = 125;
                        rgbcwBottomUiBean.speedSb = -1;
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        rgbcwBottomUiBean.imageResOn = uiMap.onResId;
                        rgbcwBottomUiBean.name = groupEntity.getName();
                        rgbcwBottomUiBean.rightTvResId = R.string.save;
                        view.showBuldPop(rgbcwBottomUiBean);

                    } else if (PopType.CCT_DOWN_LIGHT.equals(popType)) {
                        rgbcwBottomUiBean = new RgbcwBottomUiBean();
                        rgbcwBottomUiBean.modelId = groupEntity.getGid();
                        rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        rgbcwBottomUiBean.ColorTemperature = 0;
                        rgbcwBottomUiBean.Supports = 0;
                        rgbcwBottomUiBean.Red = 255;
                        rgbcwBottomUiBean.Green = 0;
                        rgbcwBottomUiBean.Blue = 0;
                        rgbcwBottomUiBean.Level = 125;
                        rgbcwBottomUiBean.speedSb = -1;
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        rgbcwBottomUiBean.imageResOn = uiMap.onResId;
                        rgbcwBottomUiBean.name = groupEntity.getName();
                        rgbcwBottomUiBean.rightTvResId = R.string.save;
                        view.showCctDownlightPop(rgbcwBottomUiBean);

                    } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType)) {
                        switchBottomUiBean = new SwitchBottomUiBean();
                        switchBottomUiBean.modelId = groupEntity.getGid();
                        switchBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        switchBottomUiBean.isLeftVisiable = false;
                        switchBottomUiBean.name = groupEntity.getName();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        switchBottomUiBean.imageResOn = uiMap.onResId;
                        switchBottomUiBean.rightTvResId = R.string.save;
                        view.showSwitchPop(switchBottomUiBean);
                    } else if (PopType.DIMMER.equals(popType)) {
                        // Dimmer groups open at level 125 with the group's stored on flag.
                        dimmerBottomUiBean = new DimmerBottomUiBean();
                        dimmerBottomUiBean.modelId = groupEntity.getGid();
                        dimmerBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        dimmerBottomUiBean.imageResOn = uiMap.onResId;
                        dimmerBottomUiBean.name = groupEntity.getName();
                        dimmerBottomUiBean.Level = 125;
                        dimmerBottomUiBean.rightTvResId = R.string.save;
                        view.showDimmerPop(dimmerBottomUiBean);
                    } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
                        //return vertical socket pop
                        powerpointBottomUiBean = new PowerpointBottomUiBean();
                        powerpointBottomUiBean.modelId = groupEntity.getGid();

                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        powerpointBottomUiBean.imageResOn = uiMap.onResId;
                        powerpointBottomUiBean.name = groupEntity.getName();
                        powerpointBottomUiBean.isLeftVisiable = false;
                        powerpointBottomUiBean.rightTvResId = R.string.save_cap;
                        powerpointBottomUiBean.isNeedShowSelectUi = true;
                        powerpointBottomUiBean.isLockCanSelectPower = true;

                        // Outlet states come from the group's stored state when it is present;
                        // otherwise the bean keeps its initial values.
                        LargeListItemUiBean largeListItemUiBean = groupEntity.getGroupState();
                        if (largeListItemUiBean != null) {
                            powerpointBottomUiBean.leftLockOn = largeListItemUiBean.powerpointLeftLockOnOff;
                            powerpointBottomUiBean.leftPowerOn = largeListItemUiBean.powerpointLeftPowerOnOff;
                            powerpointBottomUiBean.rightLockOn = largeListItemUiBean.powerpointRightLockOnOff;
                            powerpointBottomUiBean.rightPowerOn = largeListItemUiBean.powerpointRightPowerOnOff;
                        }

                        view.showVertivalScoketPop(powerpointBottomUiBean);

                    } else if (PopType.PPT.equals(popType)) {
                        //return power point pop
                        powerpointBottomUiBean = new PowerpointBottomUiBean();
                        powerpointBottomUiBean.modelId = groupEntity.getGid();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        powerpointBottomUiBean.imageResOn = uiMap.onResId;
                        powerpointBottomUiBean.name = groupEntity.getName();
                        powerpointBottomUiBean.isLeftVisiable = false;
                        powerpointBottomUiBean.rightTvResId = R.string.save_cap;
                        powerpointBottomUiBean.isNeedShowSelectUi = true;
                        powerpointBottomUiBean.isLockCanSelectPower = true;

                        LargeListItemUiBean largeListItemUiBean = groupEntity.getGroupState();
                        if (largeListItemUiBean != null) {
                            powerpointBottomUiBean.leftLockOn = largeListItemUiBean.powerpointLeftLockOnOff;
                            powerpointBottomUiBean.leftPowerOn = largeListItemUiBean.powerpointLeftPowerOnOff;
                            powerpointBottomUiBean.rightLockOn = largeListItemUiBean.powerpointRightLockOnOff;
                            powerpointBottomUiBean.rightPowerOn = largeListItemUiBean.powerpointRightPowerOnOff;
                        }

                        view.showPowerpointPop(powerpointBottomUiBean);

                    } else if (PopType.CURTAIN.equals(popType)) {
                        //return curtain pop
                        curtainBottomUiBean = new CurtainBottomUiBean();
                        curtainBottomUiBean.modelId = groupEntity.getGid();
                        curtainBottomUiBean.isRightVisible = true;
                        curtainBottomUiBean.rightTvResId = R.string.save_cap;
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        curtainBottomUiBean.imageResOn = uiMap.onResId;
                        curtainBottomUiBean.name = groupEntity.getName();

                        // Group curtains always open at step 4.
                        curtainBottomUiBean.step = 4;

                        view.showCurtainPop(curtainBottomUiBean);
                    } else if (PopType.TEMPERATURE.equals(popType)) {
                        // Thermostat groups get only icon, labels and name; the remaining fields
                        // keep the bean's initial values.
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = groupEntity.getGid();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = uiMap.onResId;
                        thermostatBottomUiBean.rightTvResId = R.string.save_cap;
                        thermostatBottomUiBean.name = groupEntity.getName();

                        view.showThermostatPop(thermostatBottomUiBean);
                    } else if (PopType.TDS_1.equals(popType) || PopType.TDS_2.equals(popType) || PopType.TDS_3.equals(popType)) {
                        t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
                        t3DimmerBottomUiBean.modelId = groupEntity.getGid();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        t3DimmerBottomUiBean.imageResOn = uiMap.onResId;
                        t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
                        t3DimmerBottomUiBean.name = groupEntity.getName();
                        // T3 groups take their panel data and current entity from the first
                        // member, so this branch needs at least one member device.
                        currentDeviceEntity = deviceEntitiesL.get(0);

                        t3DimmerBottomUiBean.isSceneSchedule = true;
                        t3DimmerBottomUiBean.panelModeData = deviceEntitiesL.get(0).getPanelModeData();
                        t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
                        t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
                        t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;

                        view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntitiesL.get(0));
                    } else if (PopType.TSS_1.equals(popType) || PopType.TSS_2.equals(popType) || PopType.TSS_3.equals(popType)) {
                        t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
                        t3SwitchBottomUiBean.modelId = groupEntity.getGid();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        t3SwitchBottomUiBean.imageResOn = uiMap.onResId;
                        t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;


                        currentDeviceEntity = deviceEntitiesL.get(0);
                        t3SwitchBottomUiBean.isSceneSchedule = true;
                        t3SwitchBottomUiBean.panelModeData = deviceEntitiesL.get(0).getPanelModeData();
                        t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
                        t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
                        t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;
                        view.showT3SwitchPop(t3SwitchBottomUiBean, deviceEntitiesL.get(0));
                    }
                }));
    }


    /**
     * The three step touch-down handlers share this body: record action 2 and send the payload to
     * the device's hardware id or the group's gid through DataModel in every mode.
     */
    @Override
    public void onCurtainStepOneTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        byte[] b = new byte[]{};
        int hardwareId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        DataModel.sendData(hardwareId, b, false);
    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        byte[] b = new byte[]{};
        int hardwareId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        DataModel.sendData(hardwareId, b, false);
    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        byte[] b = new byte[]{};
        int hardwareId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        DataModel.sendData(hardwareId, b, false);
    }

    @Override
    public void onCurtainPauseClick() {
        // Pause, step begin and the step touch-up handlers always read deviceEntities at
        // currentClickPosition, so they expect a device row to be current.
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        int hardwareId = deviceEntity.getHardwareId();
        byte[] mb = new byte[]{};
        DataModel.sendData(hardwareId, mb, false);
    }


    /**
     * Starts curtain calibration only when MeshLibraryManager reports availability. Otherwise it
     * waits for a single ReConnectSuccess event (take(1) ends the wait after the first), disposing
     * any earlier wait so repeated clicks do not start two, tracks it for onDestroy and calls
     * enableBt on BlueTYUtils built with the app's current activity.
     */
    @Override
    public void onCurtainStepBeginClick() {

        boolean isHadLey = MeshLibraryManager.checkAvailability(App.get().getApplicationContext());
        if (isHadLey) {
            onCurtainStepBegin();
        } else {
            if (reConnectDisposable != null) {
                reConnectDisposable.dispose();
            }
            reConnectDisposable = RxBus.get().toObservable(RxEvents.ReConnectSuccess.class).take(1).subscribe(this::reConnectSuccess);
            compositeDisposable.add(reConnectDisposable);
            BlueTYUtils blueTYUtils = new BlueTYUtils(App.get().mActivity);
            blueTYUtils.enableBt();
        }
    }

    /**
     * Reconnect callback: proceeds exactly as if the check had passed.
     */
    private void reConnectSuccess(RxEvents.ReConnectSuccess result) {
        onCurtainStepBegin();
    }


    public void onCurtainStepBegin() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        int hardwareId = deviceEntity.getHardwareId();
        byte[] mb = new byte[]{};
        // The only send in this class whose last sendData argument is true.
        DataModel.sendData(hardwareId, mb, true);
    }

    @Override
    public void onCurtainStepOneTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        int hardwareId = deviceEntity.getHardwareId();
        byte[] mb = new byte[]{};
        DataModel.sendData(hardwareId, mb, false);

    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        int hardwareId = deviceEntity.getHardwareId();
        byte[] mb = new byte[]{};
        DataModel.sendData(hardwareId, mb, false);

    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        int hardwareId = deviceEntity.getHardwareId();
        byte[] mb = new byte[]{};
        DataModel.sendData(hardwareId, mb, false);

    }

    /**
     * Close: action 2 and the row marked off. Offline mode sends the local payload; otherwise data
     * point 105 with value 01 is published when both flags are true, and the local payload is sent
     * when either is false.
     */
    @Override
    public void onCurtainCloseClick() {
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                byte[] b = new byte[]{};
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                devices.get(currentClickPosition).isOn = false;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("105", "01");

                // The device bean is read without a null check on this path.
                dpsMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "105", "01");

                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                } else {
                    byte[] b = new byte[]{};
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                }
                devices.get(currentClickPosition).isOn = false;
            }
        } else {
            if (GlobalBean.offLineMode) {
                byte[] b = new byte[]{};
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                groups.get(currentClickPosition).isOn = false;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                dpsMap.put("105", "01");
                // Groups encode with their first member's product id, as elsewhere.
                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", "01");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    byte[] b = new byte[]{};
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                }
                groups.get(currentClickPosition).isOn = false;
            }
        }
    }

    /**
     * Open: action 1, the only action onCurtainStartSetting saves as on, and the row marked on;
     * the published value is 02 under data point 105.
     */
    @Override
    public void onCurtainOpenClick() {
        curtainBottomUiBean.curtainAction = 1;
        if (currentListClick == DEVICE_LIST) {

            if (GlobalBean.offLineMode) {
                byte[] b = new byte[]{};
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                devices.get(currentClickPosition).isOn = true;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    String devId = deviceBean.getDevId();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("105", "02");

                dpsMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "105", "02");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                } else {
                    byte[] b = new byte[]{};
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                }
                devices.get(currentClickPosition).isOn = true;
            }

        } else {
            if (GlobalBean.offLineMode) {
                byte[] b = new byte[]{};
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                groups.get(currentClickPosition).isOn = true;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());


                if (groupBean != null) {
                    String devId = groupBean.getCategory();
                }
                HashMap<String, Object> dpsMap = new LinkedHashMap<>();

                dpsMap.put("105", "02");

                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", "02");
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                    @Override
                    public void onError(String errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                // For groups the local send follows the publish call whenever either flag is
                // false.
                if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
                    byte[] b = new byte[]{};
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
                }
                groups.get(currentClickPosition).isOn = true;
            }
        }

    }

    /**
     * Preset positions send an inverted level through LightModel in every mode, never by
     * publishing: round(255 * (100 - 25) / 100) = round(191.25) = 191. Actions 5, 4 and 3 record
     * the 25, 50 and 75 percent presets.
     */
    @Override
    public void onCurtainP25Click() {
        curtainBottomUiBean.curtainAction = 5;
        int hardwareId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        int value = (int) Math.round(255d * (100 - 25) / 100);
        LightModel.setLevel(hardwareId, value, true);

    }

    @Override
    public void onCurtainP50Click() {
        curtainBottomUiBean.curtainAction = 4;
        int hardwareId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        // 255 * 50 / 100 = 127.5, which Math.round raises to 128.
        int value = (int) Math.round(255d * (100 - 50) / 100);
        LightModel.setLevel(hardwareId, value, true);

    }

    @Override
    public void onCurtainP75Click() {
        curtainBottomUiBean.curtainAction = 3;
        int hardwareId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        // 255 * 25 / 100 = 63.75, which rounds to 64.
        int value = (int) Math.round(255d * (100 - 75) / 100);
        LightModel.setLevel(hardwareId, value, true);

    }

    /**
     * Save for the curtain sheet: the row is on only when the last action was open (1); close (2)
     * or any preset (3 to 5) saves it as off.
     */
    @Override
    public void onCurtainStartSetting() {

        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            boolean isON = curtainBottomUiBean.curtainAction == 1;
            devices.get(currentClickPosition).isOn = isON;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;
            boolean isON = curtainBottomUiBean.curtainAction == 1;
            groups.get(currentClickPosition).isOn = isON;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isON = curtainBottomUiBean.curtainAction == 1;
            rooms.get(currentClickPosition).isOn = isON;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
        }
    }

    /**
     * Save for the fan sheet: the row's on flag takes the sheet's lamp flag.
     */
    @Override
    public void onFanControlStartSetting() {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isSelected = true;

            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);

            devices.get(currentClickPosition).isOn = fanControlItemBean.isOn;
            view.showDevice(devices);
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = fanControlItemBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
        } else if (currentListClick == ROOM_LIST) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = fanControlItemBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
        }
    }

    /**
     * Lamp toggle on the fan sheet. The argument is the current lamp state and is inverted. The
     * affected entity is the device row or, for a group, the first loaded device that belongs to
     * it. The entity's lamp, fan and eve fields are rewritten, then a 7-byte fan packet goes out
     * carrying the current fan speed, the new lamp state and the sequence byte.
     */
    @Override
    public void onLightSwitchSetting(boolean isEnable) {
        DeviceEntity deviceEntity;
        if (currentListClick == DEVICE_LIST) {
            deviceEntity = deviceEntities.get(currentClickPosition);
        } else {
            deviceEntity = getDeviceEntityByGid(groupEntities.get(currentClickPosition));

        }
        // The sheet's isOn tracks the lamp, so this is the new lamp state.
        fanControlItemBean.isOn = !isEnable;
        int lampShowLevel = 0;
        if (!fanControlItemBean.isOn) {
            deviceEntity.setLampSwitch(false);
            deviceEntity.eveD2 = 0;
            lampShowLevel = 0;
        } else {
            deviceEntity.setLampSwitch(true);
            deviceEntity.eveD2 = 1;
            lampShowLevel = 1;
        }
        // eveType and the eve bytes are set on the entity in step with the packet bytes below.
        deviceEntity.eveType = 20;
        //单独设置灯
        int FanShowLevelByteByteD0 = 0x01;
        int FanShowLevelByteByteD1 = 0x00;

        // Speed table shared with onFanSwitchSetting: 0 gives bytes 0, 0 (fan off), 1 gives 1, 0,
        // 2 gives 1, 1, 3 gives 1, 2, anything else 0, 0. fanControlStateMsg reads replies with
        // the inverse of this table.
        if (fanControlItemBean.speedVlaue == 0) {
            FanShowLevelByteByteD0 = 0x00;
            FanShowLevelByteByteD1 = 0x00;
            deviceEntity.eveD0 = 0;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(false);
        } else if (fanControlItemBean.speedVlaue == 1) {
            FanShowLevelByteByteD0 = 0x01;
            FanShowLevelByteByteD1 = 0x00;
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else if (fanControlItemBean.speedVlaue == 2) {
            FanShowLevelByteByteD0 = 0x01;
            FanShowLevelByteByteD1 = 0x01;
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 1;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else if (fanControlItemBean.speedVlaue == 3) {
            FanShowLevelByteByteD0 = 0x01;
            FanShowLevelByteByteD1 = 0x02;
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 2;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
        } else {
            FanShowLevelByteByteD0 = 0x00;
            FanShowLevelByteByteD1 = 0x00;
            deviceEntity.eveD0 = 0;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(false);
        }

        // The counter is bumped before use, so the first fan packet carries 1. Speed 2, lamp on,
        // sn 9 gives 9C 05 01 01 01 01 09.
        sn += 1;
        byte[] mb = new byte[7];
        mb[0] = (byte) 0x9c;
        mb[1] = 0x05;
        mb[2] = 0x01;
        mb[3] = (byte) (FanShowLevelByteByteD0);
        mb[4] = (byte) (FanShowLevelByteByteD1);
        mb[5] = (byte) (lampShowLevel);
        mb[6] = (byte) ((sn));
        //判断是单灯还是组灯
        int mId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(mId, mb, false);

                fanControlItemBean.hardwareId = mId;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    String devId = deviceBean.getDevId();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                // Publishing sends only the three state bytes, e.g. 01 01 01 for speed 2 with the
                // lamp on, as data point 104.
                String valueHexS = BinaryUtils.bytesToHexString(new byte[]{(byte) (FanShowLevelByteByteD0), (byte) (FanShowLevelByteByteD1), (byte) (lampShowLevel)});

                dpsMap.put("104", valueHexS);

                dpsMap.put("101", "");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "104", valueHexS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });

                } else {
                    DataModel.sendData(mId, mb, false);

                }

                fanControlItemBean.hardwareId = mId;
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(mId, mb, false);

                fanControlItemBean.hardwareId = mId;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());


                if (groupBean != null) {
                    String devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                String valueHexS = BinaryUtils.bytesToHexString(new byte[]{(byte) (FanShowLevelByteByteD0), (byte) (FanShowLevelByteByteD1), (byte) (lampShowLevel)});

                dpsMap.put("104", valueHexS);

                dpsMap.put("101", "");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", valueHexS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(mId, mb, false);

                }

                fanControlItemBean.hardwareId = mId;
            }
        }
    }

    /**
     * Fan speed choice. The lamp byte comes from the sheet's current lamp flag and the speed bytes
     * from position through the shared table; funSwitch follows whether the fan runs. Unlike the
     * lamp toggle it changes only the sheet bean, not a stored entity.
     */
    @Override
    public void onFanSwitchSetting(int position) {
        boolean isOn = fanControlItemBean.isOn;
        int lampShowLevel = isOn ? 1 : 0;

        // The chosen position is stored as the sheet's speed before it is translated.
        fanControlItemBean.speedVlaue = position;
        int FanShowLevelByteByteD0 = 0x01;
        int FanShowLevelByteByteD1 = 0x00;
        if (position == 0) {
            FanShowLevelByteByteD0 = 0x00;
            FanShowLevelByteByteD1 = 0x00;
            fanControlItemBean.funSwitch = false;
        } else if (position == 1) {
            FanShowLevelByteByteD0 = 0x01;
            FanShowLevelByteByteD1 = 0x00;
            fanControlItemBean.funSwitch = true;
        } else if (position == 2) {
            FanShowLevelByteByteD0 = 0x01;
            FanShowLevelByteByteD1 = 0x01;
            fanControlItemBean.funSwitch = true;
        } else if (position == 3) {
            FanShowLevelByteByteD0 = 0x01;
            FanShowLevelByteByteD1 = 0x02;
            fanControlItemBean.funSwitch = true;
        } else {
            FanShowLevelByteByteD0 = 0x00;
            FanShowLevelByteByteD1 = 0x00;
            fanControlItemBean.funSwitch = false;
        }
        byte[] mb = new byte[7];
        mb[0] = (byte) 0x9c;
        mb[1] = 0x05;
        mb[2] = 0x01;
        mb[3] = (byte) (FanShowLevelByteByteD0);
        mb[4] = (byte) (FanShowLevelByteByteD1);
        mb[5] = (byte) (lampShowLevel);
        sn += 1;
        // Same sequence handling as the lamp toggle: increment, then send the low byte.
        mb[6] = (byte) ((sn));
        //判断是单灯还是组灯
        int mId = currentListClick == DEVICE_LIST ? deviceEntities.get(currentClickPosition).getHardwareId() : groupEntities.get(currentClickPosition).getGid();
        if (currentListClick == DEVICE_LIST) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(mId, mb, false);

                fanControlItemBean.hardwareId = mId;
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (deviceBean != null) {
                    String devId = deviceBean.getDevId();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                String valueHexS = BinaryUtils.bytesToHexString(new byte[]{(byte) (FanShowLevelByteByteD0), (byte) (FanShowLevelByteByteD1), (byte) (lampShowLevel)});

                dpsMap.put("104", valueHexS);

                dpsMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandBody = KxDevice.getCommandsByDps(deviceBean.productId, "104", valueHexS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), commandBody, new DeviceCallBack() {
                        @Override
                        public void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });

                } else {
                    DataModel.sendData(mId, mb, false);

                }

                fanControlItemBean.hardwareId = mId;
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(mId, mb, false);

                fanControlItemBean.hardwareId = mId;
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());


                if (groupBean != null) {
                    String devId = groupBean.getCategory();
                }

                HashMap<String, Object> dpsMap = new LinkedHashMap<>();
                String valueHexS = BinaryUtils.bytesToHexString(new byte[]{(byte) (FanShowLevelByteByteD0), (byte) (FanShowLevelByteByteD1), (byte) (lampShowLevel)});

                dpsMap.put("104", valueHexS);

                dpsMap.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandBody = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", valueHexS);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commandBody, new IResultCallback() {

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(mId, mb, false);

                }

                fanControlItemBean.hardwareId = mId;
            }
        }
    }

    /**
     * Linear scan for the first loaded device whose group ids contain the gid. It never returns
     * null: with no match the caller gets a new blank entity, so later writes land on an object
     * outside deviceEntities.
     */
    private DeviceEntity getDeviceEntityByGid(GroupEntity groupEntity) {
        DeviceEntity deviceEntityT = new DeviceEntity();
        if (deviceEntities != null && groupEntities != null) {

            for (DeviceEntity deviceEntity : deviceEntities) {
                if (deviceEntity.getGroupIds() != null && deviceEntity.getGroupIds().contains(groupEntity.getGid())) {
                    deviceEntityT = deviceEntity;
                    break;
                }
            }
        }

        return deviceEntityT;
    }

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity entity) {

    }

    /**
     * Otto subscriber for mesh replies, active between start and onDestroy. Only replies from
     * currentDeviceEntity's hardware id are used: fan data blocks whose first byte is 0x9d go to
     * fanControlStateMsg, dry-contact blocks to switchStateMsg, and LIGHT_STATE replies to the fan
     * or dry-contact power handlers. Other sources and event kinds are ignored.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event == null) {
            return;
        }

        Bundle data = event.data;

        switch (event.what) {
            case DATA_RECEIVE_BLOCK: {
                // The source id and raw bytes come from the event bundle under fixed keys.
                int DeviceIdSrcs = event.data.getInt("DeviceIdSrc");
                byte[] mbb = event.data.getByteArray("DatagramOctets");

                if (currentDeviceEntity != null && DeviceIdSrcs == currentDeviceEntity.getHardwareId()) {

                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        if (mbb[0] == (byte) 0x9d) {
                            fanControlStateMsg(data);
                        }
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        switchStateMsg(data);
                    } else if (currentDeviceEntity.getHardwareName().equals("") || currentDeviceEntity.getHardwareName().equals("")) {
                        curtainMsg(data);
                    }
                }
            }

            break;
            // LIGHT_STATE replies are answers to getState requests such as those in showDevicePop
            // and getServiceDataByDeviceID.
            case LIGHT_STATE: {
                int DeviceIdSrcs = data.getInt("DeviceIdSrc");
                if (currentDeviceEntity != null && DeviceIdSrcs == currentDeviceEntity.getHardwareId()) {
                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        fanControlPowerState(data);
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        switchPowerState(data);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Curtain calibration progress: a block whose second and third bytes are 0x02 and 0x05 reports
     * a step in its fourth byte. Steps 1 to 3 update the sheet; 0xFF moves it to step 4, marks the
     * entity configured and saves it. A built curtain bean and a non-null current entity are
     * required.
     */
    private void curtainMsg(Bundle data) {
        byte[] mb = data.getByteArray("DatagramOctets");
        int hardwareId = data.getInt("DeviceIdSrc");
        if (mb[1] == 0x02 && mb[2] == 0x05
                && curtainBottomUiBean != null
                && hardwareId == currentDeviceEntity.getHardwareId()) {

            if (mb[3] == 0x01) {
                curtainBottomUiBean.step = 1;
                view.curtainUpdateStep();
            } else if (mb[3] == 0x02) {
                curtainBottomUiBean.step = 2;
                view.curtainUpdateStep();
            } else if (mb[3] == 0x03) {
                curtainBottomUiBean.step = 3;
                view.curtainUpdateStep();
            } else if (mb[3] == (byte) 0xFF) {

                curtainBottomUiBean.step = 4;
                view.curtainUpdateStep();
                currentDeviceEntity.setConfig(true);

                // This save runs on the io scheduler and is not added to compositeDisposable, so
                // onDestroy does not cancel it.
                DeviceRepository.getInstance().update(currentDeviceEntity).subscribeOn(Schedulers.io()).subscribe();
            }
        }
    }

    /**
     * Copies the reported Power value onto the current entity, pushes it to the sheet and saves
     * it; the save is tracked so onDestroy can cancel it.
     */
    private void switchPowerState(Bundle data) {
        int power = data.getInt("Power");
        DeviceEntity entity = currentDeviceEntity;
        entity.setPower(power);
        view.observeSwitchlDeviceUpdates(entity);
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(entity).subscribe());
    }

    /**
     * Dry-contact data block: byte 4 equal to 1 stores power 1, any other value stores 0. A block
     * of 4 bytes or fewer leaves power unchanged, but the entity is still pushed and saved.
     */
    private void switchStateMsg(Bundle data) {
        byte[] mb = data.getByteArray("DatagramOctets");
        DeviceEntity entity = currentDeviceEntity;

        if (mb != null && mb.length > 4) {
            if (mb[4] == 0x01) {
                entity.setPower(1);
            } else {
                entity.setPower(0);
            }
        }

        view.observeSwitchlDeviceUpdates(entity);
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(entity).subscribe());
    }

    /**
     * Decodes a LIGHT_STATE reply for a fan. With Power 1, Level 1, 127 and 255 mean speeds 1, 2
     * and 3 and any other level means stopped; with another Power the fan counts as off but the
     * sheet's speed is left as it was. Supports 1 means the lamp is on. Power 1, Level 127,
     * Supports 0 gives speed 2, fan on, lamp off.
     */
    private void fanControlPowerState(Bundle data) {
        boolean isFanOn = false;
        int fanShowLevel = 0;
        int introductionService = data.getInt("Supports");
        int level = data.getInt("Level");
        int power = data.getInt("Power");

        if (power == 1) {
            if (level == 1) {
                fanShowLevel = 1;
                isFanOn = true;
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
            } else if (level == 127) {
                fanShowLevel = 2;
                isFanOn = true;
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;

            } else if (level == 255) {
                fanShowLevel = 3;
                isFanOn = true;
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;

            } else {
                fanShowLevel = 0;
                fanControlItemBean.speedVlaue = 0;
                isFanOn = false;
                fanControlItemBean.funSwitch = false;

            }
        } else {
            fanShowLevel = 0;
            isFanOn = false;
        }
        boolean isLampOn = false;
        // The lamp state travels in the Supports field of the reply.
        if (introductionService == 1) {
            isLampOn = true;
            fanControlItemBean.isOn = true;
        } else {
            isLampOn = false;
            fanControlItemBean.isOn = false;
        }

        int hardwareId = data.getInt("DeviceIdSrc");
        DeviceEntity entity = currentDeviceEntity;
        // The entity is updated and saved only if it is still the reporting fan; the sheet bean
        // has already been changed above either way.
        if (entity.getHardwareId() == hardwareId && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {

            entity.setLampSwitch(isLampOn);
            entity.setFanSwitch(isFanOn);
            // The last speed is kept only while the fan runs, so showDevicePop can restore it
            // later.
            if (isFanOn) {
                entity.setFanLastSwitch(fanShowLevel);

            }

            view.observeFanControlDeviceUpdates(entity);
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(entity).subscribe());
        }
    }

    /**
     * Decodes a fan data block longer than 5 bytes: byte 2 equal to 1 means running, with byte 3
     * values 0, 1 and 2 mapping to speeds 1, 2 and 3, the inverse of the table used when sending;
     * byte 4 equal to 1 means the lamp is on. Bytes 9D, any byte, 01, 02, 01, more give speed 3
     * and lamp on.
     */
    private void fanControlStateMsg(Bundle data) {
        byte[] msg = data.getByteArray("DatagramOctets");
        int fanShowLevel = 0;
        boolean isfanOn = false;
        boolean islampOn = false;

        if (msg != null && msg.length > 5) {
            if (msg[2] == 0x01) {
                if (msg[3] == 0x00) {
                    fanShowLevel = 1;
                    isfanOn = true;
                    fanControlItemBean.speedVlaue = 1;
                    fanControlItemBean.funSwitch = true;

                } else if (msg[3] == 0x01) {
                    fanShowLevel = 2;
                    isfanOn = true;
                    fanControlItemBean.speedVlaue = 2;
                    fanControlItemBean.funSwitch = true;
                } else if (msg[3] == 0x02) {
                    fanShowLevel = 3;
                    isfanOn = true;
                    fanControlItemBean.speedVlaue = 3;
                    fanControlItemBean.funSwitch = true;
                } else {
                    fanShowLevel = 0;
                    isfanOn = false;
                    fanControlItemBean.speedVlaue = 0;
                    fanControlItemBean.funSwitch = false;
                }
            } else {
                fanShowLevel = 0;
                isfanOn = false;
                fanControlItemBean.funSwitch = false;
            }

            if (msg[4] == 0x01) {
                islampOn = true;
                fanControlItemBean.isOn = true;
            } else {
                islampOn = false;
                fanControlItemBean.isOn = false;
            }

        } else {
            fanShowLevel = 0;
            isfanOn = false;

        }

        int hardwareId = data.getInt("DeviceIdSrc");
        DeviceEntity entity = currentDeviceEntity;
        // Saved only when the current entity is still the reporting fan, as in
        // fanControlPowerState.
        if (entity.getHardwareId() == hardwareId && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
            entity.setLampSwitch(islampOn);
            entity.setFanSwitch(isfanOn);
            if (isfanOn) {
                entity.setFanLastSwitch(fanShowLevel);
            }

            view.observeFanControlDeviceUpdates(entity);
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(entity).subscribe());

        }
    }

}
