package com.galnorex.mesh.mvp.presenter;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.ui.fragments.device.ActionTriggerDurationFragment;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.SingleSelectListDialog;
import com.galnorex.mesh.view.dialogs.WheelItemPickDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();

    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();

    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();

    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();

    private AllModuleTypeSummaryContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private static final int DEVICE_LIST = 0;
    private static final int GROUP_LIST = 1;
    private static final int ROOM_LIST = 2;
    private int currentClickPosition = 0;
    private int currentListClick = 0;
    private DeviceEntity currentDeviceEntity = null;

    boolean isClickPPT = false;

    private SixInputAutomationBean sixInputAutomationBean;
    private SixInputAutomationBean.Action action;
    private SixInputAutomationBean.Trigger trigger;
    private List<SixInputAutomationBean> sixInputAutomationBeanList;
    private int dataPosition;
    private int addType;
    private int rc_index_bit;
    private int deviceType = 0;
    private int sn = 0;

    private CurtainBottomUiBean curtainBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;

    long currentTime = 0;

    public SixInputAllModuleTypeSummaryPresenter(AllModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    /**
     * Call this before start(). The init methods and every click handler read
     * sixInputAutomationBean, and it is only replaced when position is inside the list. An
     * out-of-range position leaves the previous bean, or null, in place.
     */
    public void setSixInputAutomationBeanList(List<SixInputAutomationBean> sixInputAutomationBeanList, int position, int addType) {
        this.sixInputAutomationBeanList = sixInputAutomationBeanList;
        dataPosition = position;
        if (sixInputAutomationBeanList.size() > position) {
            sixInputAutomationBean = sixInputAutomationBeanList.get(position);
        }
        this.addType = addType;
    }

    @Override
    public void start() {
        // Registration here is paired with unregister in onDestroy(), so start() and onDestroy()
        // must be called in pairs.
        App.bus.register(this);
        view.showRightIv(false, 0);
        view.showRightTv(false, R.string.save);
        /**
         * 2或者3为Action类的判断
         */
        if (this.addType == 2) {
            view.showMainTitle(true, R.string.edit_action);
        } else if (this.addType == 1) {
            view.showMainTitle(true, R.string.edit_trigger);
        } else if (this.addType == 4) {
            view.showMainTitle(true, R.string.step_3_in_4);
        } else if (this.addType == 3) {
            view.showMainTitle(true, R.string.step_4_in_4);
        }

        // The four queries run on the io scheduler and deliver on the main thread. Each list
        // reaches the view when its own query emits, in no fixed order.
        initDevice();
        initGroup();
        initRoom();
        initScene();
    }

    @Override
    public void onDestroy() {
        App.bus.unregister(this);
        // Clearing the disposables stops pending queries from updating the view after it is
        // destroyed. Unregistering from the bus ends event delivery to this presenter.
        compositeDisposable.clear();
    }

    /**
     * Only device and group rows track on/off here. The row updated is the last one stored by a
     * tap, so this must follow a tap in the same list.
     */
    public void refreshOnOff(boolean isOn) {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isOn = isOn;
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isOn = isOn;
        }
    }

    private void initDevice() {
        devices.clear();
        deviceEntities.clear();

        Disposable disposable = DeviceRepository.getInstance()
                .getAllObservable()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(deviceEntities -> {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        AllModuleTypeUiBean uiBean = new AllModuleTypeUiBean();
                        DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                        uiBean.imageResOn = uiMap.onResId;
                        uiBean.imageResSelected = uiMap.selectedResId;
                        uiBean.imageResOff = uiMap.offResId;
                        uiBean.imageResOffSelected = uiMap.unSelectedResId;
                        // Any non-zero power value counts as on.
                        uiBean.isOn = (deviceEntity.getPower() != 0);
                        uiBean.isSchedule = true;
                        uiBean.name = deviceEntity.getName();

                        // Rows are preselected by address alone. Any action whose dst_address
                        // equals this device id marks the row. Only triggers with selectType 2 are
                        // considered, and the loop stops at the first match.
                        if (addType == 2 || addType == 3) {
                            out:
                            for (SixInputAutomationBean.Action action : sixInputAutomationBean.actions) {
                                if (action.dst_address == deviceEntity.getDid()) {
                                    uiBean.isSelected = true;
                                    break out;
                                }
                            }
                        } else if (addType == 1 || addType == 4) {
                            out1:
                            for (SixInputAutomationBean.Trigger trigger : sixInputAutomationBean.triggers) {
                                if (trigger.selectType == 2) {
                                    if (trigger.dst_address == deviceEntity.getDid()) {
                                        uiBean.isSelected = true;
                                        break out1;
                                    }
                                }
                            }
                        }

                        // Blacklisted devices are dropped from both lists together, so devices and
                        // deviceEntities stay index-aligned. onDeviceClick and the dialog
                        // callbacks use one position to read both lists.
                        if (!DeviceBlackList.isPartOutsideBlackList(deviceEntity.getHardwareName())) {
                            devices.add(uiBean);
                            this.deviceEntities.add(deviceEntity);
                        }
                    }
                    view.showDevice(devices);
                });
        compositeDisposable.add(disposable);
    }

    private void initGroup() {
        groups.clear();
        groupEntities.clear();
        Disposable disposable = GroupRepository.getInstance().getAllExceptAllOnOff()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(groupEntities -> {
                    for (GroupEntity groupEntity : groupEntities) {
                        AllModuleTypeUiBean uiBean = new AllModuleTypeUiBean();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        uiBean.imageResOn = uiMap.onResId;
                        uiBean.imageResSelected = uiMap.selectedResId;
                        uiBean.imageResOff = uiMap.offResId;
                        uiBean.imageResOffSelected = uiMap.unSelectedResId;
                        // A group's on state comes from its stored group state, not from its
                        // member devices.
                        uiBean.isOn = groupEntity.getGroupState().isOn;
                        uiBean.isSchedule = true;
                        uiBean.name = groupEntity.getName();
                        if (addType == 2 || addType == 3) {
                            out:
                            for (SixInputAutomationBean.Action action : sixInputAutomationBean.actions) {
                                if (action.dst_address == groupEntity.getGid()) {
                                    uiBean.isSelected = true;
                                    break out;
                                }
                            }
                        } else if (addType == 1 || addType == 4) {
                            out1:
                            for (SixInputAutomationBean.Trigger trigger : sixInputAutomationBean.triggers) {
                                if (trigger.selectType == 2) {
                                    if (trigger.dst_address == groupEntity.getGid()) {
                                        uiBean.isSelected = true;
                                        break out1;
                                    }
                                }
                            }
                        }
                        // Groups and groupEntities are appended together so one position indexes
                        // both.
                        this.groups.add(uiBean);
                        this.groupEntities.add(groupEntity);
                    }
                    view.showGroup(groups);
                });
        compositeDisposable.add(disposable);
    }

    private void initRoom() {
        rooms.clear();
        roomEntities.clear();
        Disposable disposable = RoomRepository.getInstance().getAll()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(roomEntities -> {
                    for (RoomEntity roomEntity : roomEntities) {
                        AllModuleTypeUiBean uiBean = new AllModuleTypeUiBean();
                        GroupUiMap uiMap = GroupUiMap.getUiMapWithEmptyCheck(roomEntity.getIcon());
                        uiBean.imageResOn = uiMap.onResId;
                        uiBean.imageResSelected = uiMap.selectedResId;
                        uiBean.imageResOff = uiMap.offResId;
                        uiBean.imageResOffSelected = uiMap.unSelectedResId;
                        // Room rows never set isOn, so they keep the bean's default.
                        uiBean.isSchedule = true;
                        uiBean.name = roomEntity.getName();

                        if (addType == 2 || addType == 3) {
                            out:
                            for (SixInputAutomationBean.Action action : sixInputAutomationBean.actions) {
                                if (action.dst_address == roomEntity.getRid()) {
                                    uiBean.isSelected = true;
                                    break out;
                                }
                            }
                        } else if (addType == 1 || addType == 4) {
                            out1:
                            for (SixInputAutomationBean.Trigger trigger : sixInputAutomationBean.triggers) {
                                if (trigger.selectType == 2) {
                                    if (trigger.dst_address == roomEntity.getRid()) {
                                        uiBean.isSelected = true;
                                        break out1;
                                    }
                                }
                            }
                        }
                        // Rooms and roomEntities are appended together so one position indexes
                        // both.
                        this.rooms.add(uiBean);
                        this.roomEntities.add(roomEntity);
                    }
                    view.showRoom(this.rooms);
                });
        compositeDisposable.add(disposable);
    }

    private void initScene() {
        scenes.clear();
        sceneEntities.clear();
        Disposable disposable = SceneRepository.getInstance().getAll()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(sceneEntities -> {
                    for (SceneEntity sceneEntity : sceneEntities) {
                        AllModuleTypeUiBean uiBean = new AllModuleTypeUiBean();
                        SceneUiMap uiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                        // Scene rows use the map's off and unselected images as their on and
                        // selected images. isSchedule is false only for scenes.
                        uiBean.imageResOn = uiMap.offResId;
                        uiBean.name = sceneEntity.getName();
                        uiBean.imageResSelected = uiMap.unSelectedResId;
                        uiBean.isSchedule = false;
                        if (addType == 2 || addType == 3) {
                            out:
                            for (SixInputAutomationBean.Action action : sixInputAutomationBean.actions) {
                                if (action.dst_address == sceneEntity.getSid()) {
                                    uiBean.isSelected = true;
                                    break out;
                                }
                            }
                        } else if (addType == 1 || addType == 4) {
                            out1:
                            for (SixInputAutomationBean.Trigger trigger : sixInputAutomationBean.triggers) {
                                if (trigger.selectType == 2) {
                                    if (trigger.dst_address == sceneEntity.getSid()) {
                                        uiBean.isSelected = true;
                                        break out1;
                                    }
                                }
                            }
                        }

                        // Scenes and sceneEntities are appended together, keeping the two lists
                        // index-aligned.
                        this.scenes.add(uiBean);
                        this.sceneEntities.add(sceneEntity);
                    }
                    view.showScene(this.scenes);
                });
        compositeDisposable.add(disposable);
    }


    @Override
    public void onDeviceClick(int position) {
        // Device taps less than 500 ms after the last accepted device tap are ignored. Example: a
        // tap at 10 000 ms blocks taps until 10 499 ms. Group and room taps are not debounced.
        if (System.currentTimeMillis() - currentTime < 500) {
            return;
        }
        currentTime = System.currentTimeMillis();
        // Tapping a selected row deselects it at once, with no dialog. It removes every action or
        // trigger whose dst_address equals this device id, not just the first. Removing through
        // the iterator avoids a ConcurrentModificationException while the list is walked.
        if (devices.get(position).isSelected) {
            devices.get(position).isSelected = !devices.get(position).isSelected;
            view.showDevice(devices);
            DeviceEntity currentDeviceEntity = deviceEntities.get(position);

            if (addType == 2 || addType == 3) {
                Iterator<SixInputAutomationBean.Action> iterator = sixInputAutomationBean.actions.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().dst_address == currentDeviceEntity.getDid()) {
                        iterator.remove();
                    }
                }
            } else if (addType == 1 || addType == 4) {
                Iterator<SixInputAutomationBean.Trigger> iterator1 = sixInputAutomationBean.triggers.iterator();
                while (iterator1.hasNext()) {
                    if (iterator1.next().dst_address == currentDeviceEntity.getDid()) {
                        iterator1.remove();
                    }
                }
            }
        } else {
            // The dialogs answer later, so the tapped row and its list are stored here. The wheel
            // callback uses them to decide which row and entity to update.
            currentClickPosition = position;
            currentListClick = DEVICE_LIST;
            ProductType ppt = ProductType.getByName(deviceEntities.get(position).getHardwareName());
            // These product types get a list dialog instead of the wheel. The array shown depends
            // on the type: the two-way and three-way variants replace the default ppt list.
            if (ProductType.PPT.equals(ppt)
                    || ProductType.TDS_2.equals(ppt)
                    || ProductType.TSS_2.equals(ppt)
                    || ProductType.TDS_3.equals(ppt)
                    || ProductType.TSS_3.equals(ppt)) {
                //弹出底部 单项选择框
                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_ppt_list);
                if (ProductType.TDS_2.equals(ppt) || ProductType.TSS_2.equals(ppt)) {
                    //tds_2
                    stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
                } else if (ProductType.TDS_3.equals(ppt) || ProductType.TSS_3.equals(ppt)) {
                    //tds_3
                    stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
                }
                uiBean.items = Arrays.asList(stringArray);
                view.showSingleSelectDialog(uiBean);
            } else if (ProductType.CURTAIN.equals(ppt)) {
                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                uiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_curtain_list));
                view.showSingleSelectDialog(uiBean);
            } else if (ProductType.FAN.equals(ppt)) {
                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                uiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_fan_list));
                view.showSingleSelectDialog(uiBean);
            } else {
                showTriggerActionTypePickDialog();
            }

        }
        // Every accepted tap marks the bean as unsynced, even when the dialog it opens is later
        // cancelled.
        sixInputAutomationBean.isSyncDone = false;
    }

    /**
     * The wheel index is passed on unchanged to onActionTriggerSetting. Reordering these five
     * entries (off, on, off-to-on, on-to-off, state inversion) changes what each index means.
     */
    private void showTriggerActionTypePickDialog() {
        ArrayList<String> typeString = new ArrayList<>();
        typeString.add(App.get().getString(R.string.off_upper));
        typeString.add(App.get().getString(R.string.on_upper));
        typeString.add(App.get().getString(R.string.off_2_on_upper));
        typeString.add(App.get().getString(R.string.on_2_off_upper));
        typeString.add(App.get().getString(R.string.state_inversion));

        WheelItemPickDialog itemPickDialog = new WheelItemPickDialog();
        itemPickDialog.show(view.getContext());
        itemPickDialog.setSelectListener(index -> {
            if (currentListClick == DEVICE_LIST) {
                devices.get(currentClickPosition).isSelected = true;
                DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
                view.showDevice(devices);
                // The sixth argument is the target kind: 1 for a device, 2 for a group, 3 for a
                // room. Only devices pass deviceType and rc_index_bit. Groups and rooms pass 0 for
                // both.
                onActionTriggerSetting(deviceType,
                        index,
                        deviceEntity.getDid(),
                        deviceEntity.getName(),
                        devices.get(currentClickPosition).imageResOn,
                        1,
                        rc_index_bit);
            } else if (currentListClick == GROUP_LIST) {
                groups.get(currentClickPosition).isSelected = true;
                GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                view.showGroup(groups);
                onActionTriggerSetting(0,
                        index,
                        groupEntity.getGid(),
                        groupEntity.getName(),
                        groups.get(currentClickPosition).imageResOn,
                        2,
                        0);
            }else if (currentListClick == ROOM_LIST){
                rooms.get(currentClickPosition).isSelected = true;
                RoomEntity roomEntity = roomEntities.get(currentClickPosition);
                view.showRoom(rooms);
                onActionTriggerSetting(0,
                        index,
                        roomEntity.getRid(),
                        roomEntity.getName(),
                        rooms.get(currentClickPosition).imageResOn,
                        3,
                        0);
            }
            //刷新数据后开始显示 是否配置时间的对话框
            showSetupDurationDialog();

        });
        // Dismissing the wheel sends the data and leaves the screen without marking the tapped row
        // as selected.
        itemPickDialog.setOnCancelListener(this::sendDataAndPop);
        itemPickDialog.setData(typeString);
    }

    private void showSetupDurationDialog() {
        // The title depends on whether actions (2, 3) or triggers (1, 4) are being edited. For any
        // other addType the title is left unset.
        ConfirmDialog mDialog = new ConfirmDialog(view.getContext());
        mDialog.show();
        if (addType == 2 || addType == 3) {
            mDialog.setConfirmTitle(R.string.dialog_action_set_up_duration);
        }else if (addType == 1 || addType == 4) {
            mDialog.setConfirmTitle(R.string.dialog_trigger_set_up_duration);
        }
        mDialog.setOk(R.string.yes);
        mDialog.setCancel(R.string.no);
        mDialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onOk() {
                // This screen is popped before the next fragment starts, so it does not stay
                // underneath it.
                view.popSelf();
                // The duration screen receives the presenter's current trigger and action fields,
                // together with the whole list and dataPosition.
                ActionTriggerDurationFragment fragment = ActionTriggerDurationFragment.newInstance(sixInputAutomationBeanList, dataPosition, addType, trigger, action);
                view.mStartFragment(fragment, "START");
            }

            @Override
            public void onCancel() {
                // When "no" is chosen in step 3 (trigger), this screen opens the next summary
                // screen instead of finishing. sixInputAddType 3 is the action step, which start()
                // titles as step 4 of 4. The whole automation list and the position travel with
                // it.
                if (addType == 4) {
                    view.popSelf();
                    RxEvents.AddToSelectTypeContent content = new RxEvents.AddToSelectTypeContent();
                    content.presentFlag = "fragment_add_to_select_type_device_6input";
                    // The entries are added into the event's own list, so content does not hold
                    // this presenter's list object itself.
                    content.sixInputAutomationBeanList.addAll(sixInputAutomationBeanList);
                    content.holePosition = dataPosition;
                    content.sixInputAddType = 3;
                    AllModuleTypeSummaryFragment fragment = AllModuleTypeSummaryFragment.newInstance(content);
                    view.mStartFragment(fragment, "START");
                } else {
                    sendDataAndPop();
                }
            }
        });
    }

    @Override
    public void onGroupClick(int position) {
        // The entity is read before branching, so position must be valid in groupEntities as well
        // as in groups.
        GroupEntity item = groupEntities.get(position);

        if (groups.get(position).isSelected) {
            groups.get(position).isSelected = !groups.get(position).isSelected;
            view.showGroup(groups);

            if (addType == 2 || addType == 3) {
                Iterator<SixInputAutomationBean.Action> iterator = sixInputAutomationBean.actions.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().dst_address == item.getGid()) {
                        iterator.remove();
                    }
                }
            } else if (addType == 1 || addType == 4) {
                Iterator<SixInputAutomationBean.Trigger> iterator1 = sixInputAutomationBean.triggers.iterator();
                while (iterator1.hasNext()) {
                    if (iterator1.next().dst_address == item.getGid()) {
                        iterator1.remove();
                    }
                }
            }
        } else {
            currentClickPosition = position;
            currentListClick = GROUP_LIST;

            showTriggerActionTypePickDialog();
        }
        // As with devices, any group tap marks the bean as unsynced.
        sixInputAutomationBean.isSyncDone = false;
    }

    @Override
    public void onRoomClick(int position) {
        // The entity is read before branching, so position must be valid in roomEntities as well
        // as in rooms.
        RoomEntity item = roomEntities.get(position);

        if (rooms.get(position).isSelected) {
            rooms.get(position).isSelected = !rooms.get(position).isSelected;
            view.showRoom(rooms);

            if (addType == 2 || addType == 3) {
                Iterator<SixInputAutomationBean.Action> iterator = sixInputAutomationBean.actions.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().dst_address == item.getRid()) {
                        iterator.remove();
                    }
                }
            } else if (addType == 1 || addType == 4) {
                Iterator<SixInputAutomationBean.Trigger> iterator1 = sixInputAutomationBean.triggers.iterator();
                while (iterator1.hasNext()) {
                    if (iterator1.next().dst_address == item.getRid()) {
                        iterator1.remove();
                    }
                }
            }
        } else {
            currentClickPosition = position;
            currentListClick = ROOM_LIST;

            showTriggerActionTypePickDialog();
        }
        // As with devices, any room tap marks the bean as unsynced.
        sixInputAutomationBean.isSyncDone = false;
    }

}
