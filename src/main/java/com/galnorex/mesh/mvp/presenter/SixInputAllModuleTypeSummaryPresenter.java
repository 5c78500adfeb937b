/*
 * Builds the trigger list or the action list of one SixInputAutomationBean from the stored
 * devices, groups, rooms and scenes, and drives the picked hardware live while the user sets it
 * up. start loads the four lists from their repositories and marks each entry whose id already
 * appears in the bean's actions or triggers. A tap either removes that entry's records or opens a
 * chooser or control popup, and each finished choice goes through onActionTriggerSetting, which
 * first drops any record with the same dst_address and then adds the new one. Popup handlers send
 * each change at once: over the mesh through DataModel, LightModel or PowerModel when offLineMode
 * is set or no online gateway exists, otherwise as a dps command through NortazoManager. The click
 * handlers must set currentListClick and currentClickPosition, and showDevicePop or showGroupPop
 * must create the popup's UI bean, before any popup callback runs; finished edits are posted on
 * RxBus as a SixInputSelect event.
 */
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
import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import android.graphics.Color;
import android.util.Log;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.utils.StringUtils;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.utils.project.BlueTYUtils;
import com.galnorex.mesh.utils.project.GroupUtil;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import android.os.Bundle;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.squareup.otto.Subscribe;
import io.reactivex.schedulers.Schedulers;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;

/**
 * Several contract callbacks near the end of the class have empty bodies, so those view events
 * have no effect on this screen.
 */
public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    /**
     * devices and deviceEntities are parallel lists: index i of one describes the same device as
     * index i of the other. The click and popup handlers rely on this to use a single position for
     * both. Devices that fail the black-list check are left out of both lists together, so the two
     * lists stay aligned.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();

    /**
     * Parallel lists in the same way as the device pair. Every group returned by
     * getAllExceptAllOnOff is kept, because no filter is applied.
     */
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();

    /**
     * Parallel room lists, filled by initRoom and indexed by the same currentClickPosition when
     * currentListClick is ROOM_LIST.
     */
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();

    /**
     * Parallel scene lists. Scenes are toggled directly in onSceneClick and never open a control
     * popup.
     */
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();

    private AllModuleTypeSummaryContract.View view;
    /**
     * Holds the repository subscriptions and the reconnect wait. onDestroy clears it, so a query
     * that finishes after the screen is gone does not call into the view.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Values stored in currentListClick. Several popup handlers compare against the literals 0, 1
     * and 2, which equal these three constants.
     */
    private static final int DEVICE_LIST = 0;
    private static final int GROUP_LIST = 1;
    private static final int ROOM_LIST = 2;
    /**
     * Index into whichever list currentListClick names. It is set only when an unselected entry is
     * tapped, and every later dialog or popup callback reads it to find its target.
     */
    private int currentClickPosition = 0;
    /**
     * Tells the handlers whether currentClickPosition points into the device, group or room lists.
     * Many popup handlers test only for 0 and treat any other value as the group list.
     */
    private int currentListClick = 0;
    /**
     * Device whose mesh responses onEvent accepts. showDevicePop sets it for most device kinds,
     * showGroupPop sets it to the first member for T3 panels, and getServiceDataByDeviceID sets it
     * to the last member of a fan group.
     */
    private DeviceEntity currentDeviceEntity = null;

    /**
     * Power point save guard. The outlet handlers set it to true and showDevicePop sets it to
     * false when a socket or power point popup opens, so onPowerpointStartSetting only saves after
     * at least one outlet press in the current popup.
     */
    boolean isClickPPT = false;

    /**
     * Entry being edited, taken from the list at dataPosition. Every click handler adds to or
     * removes from its actions or triggers list in place. Because it is the same object the list
     * holds, the changes are carried by the list that sendDataAndPop posts.
     */
    private SixInputAutomationBean sixInputAutomationBean;
    /**
     * Last record built by the clickType overload of onActionTriggerSetting or by onSceneClick.
     * showSetupDurationDialog hands both fields to ActionTriggerDurationFragment.
     */
    private SixInputAutomationBean.Action action;
    private SixInputAutomationBean.Trigger trigger;
    /**
     * The full automation list. It is passed on unchanged to the duration screen, to the next step
     * fragment and to the SixInputSelect event.
     */
    private List<SixInputAutomationBean> sixInputAutomationBeanList;
    /**
     * Index of sixInputAutomationBean within sixInputAutomationBeanList, forwarded to the screens
     * opened from here.
     */
    private int dataPosition;
    /**
     * Editing mode. Values 2 and 3 edit actions and values 1 and 4 edit triggers; start also uses
     * it to choose the title. Any other value makes the loaders and click handlers skip both the
     * action and the trigger branches.
     */
    private int addType;
    /**
     * Choice index from the single-select dialog, 0 to 2. It is copied into trigger.rc_index_bit
     * when a device record is made through the wheel picker. A device that skips that dialog
     * reuses the value left by the last choice.
     */
    private int rc_index_bit;
    /**
     * Kind code that onSingleSelectDialogItemClick sets: 3 curtain, 2 fan, 5 two- or three-channel
     * T3 panel, 1 otherwise. It starts at 0 and keeps its last value until the next dialog choice.
     */
    private int deviceType = 0;
    /**
     * Running counter. The fan handlers pre-increment it into the last frame byte, and the T3
     * handlers also advance it. The byte cast keeps only the low eight bits, so after 255 the
     * value sent is 0 again (256 becomes 0).
     */
    private int sn = 0;

    /**
     * One bean per popup kind. showDevicePop or showGroupPop creates a fresh one each time it
     * opens that popup, and the matching handlers read and write its fields. A popup callback
     * therefore needs its popup to have been opened first.
     */
    private CurtainBottomUiBean curtainBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private FanControlItemBean fanControlItemBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;

    /**
     * Time of the last device tap accepted by onDeviceClick, used for the 500 ms debounce.
     */
    long currentTime = 0;
    /**
     * Pending wait for a reconnect event started by onCurtainStepBeginClick. It is kept so a
     * second click can dispose the first wait.
     */
    private Disposable reConnectDisposable;

    public SixInputAllModuleTypeSummaryPresenter(AllModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    /**
     * Must run before start, because the four loaders and every click handler read
     * sixInputAutomationBean. position must be a valid index; otherwise sixInputAutomationBean
     * keeps the value it had before the call.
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
        // Registers on App.bus so the @Subscribe onEvent method receives MeshResponseEvents.
        // onDestroy undoes this.
        App.bus.register(this);
        // This screen has no right-side icon or text.
        view.showRightIv(false, 0);
        view.showRightTv(false, R.string.save);
        /**
         * 2或者3为Action类的判断
         */
        if (this.addType == 2) {
            // addType picks the title: 2 edit action, 1 edit trigger, 4 and 3 two step titles. Any
            // other value leaves the title as the view had it.
            view.showMainTitle(true, R.string.edit_action);
        } else if (this.addType == 1) {
            view.showMainTitle(true, R.string.edit_trigger);
        } else if (this.addType == 4) {
            view.showMainTitle(true, R.string.step_3_in_4);
        } else if (this.addType == 3) {
            view.showMainTitle(true, R.string.step_4_in_4);
        }

        // Each loader subscribes to its own repository query and shows its list when that query
        // emits. The four results may therefore reach the view in any order.
        initDevice();
        initGroup();
        initRoom();
        initScene();
    }

    @Override
    public void onDestroy() {
        // Unregistering and clearing the subscriptions together stops both event-bus callbacks and
        // repository results from reaching a destroyed view.
        App.bus.unregister(this);
        compositeDisposable.clear();
    }

    /**
     * Updates only the isOn flag of the current device or group entry and does not redraw. Room
     * and scene entries are not touched.
     */
    public void refreshOnOff(boolean isOn) {
        if (currentListClick == DEVICE_LIST) {
            devices.get(currentClickPosition).isOn = isOn;
        } else if (currentListClick == GROUP_LIST) {
            groups.get(currentClickPosition).isOn = isOn;
        }
    }

    private void initDevice() {
        // Both lists are emptied before the query starts, so a second start does not duplicate
        // rows.
        devices.clear();
        deviceEntities.clear();

        // The lambda parameter deviceEntities shadows the field. Rows are added to the field
        // through the explicit this.deviceEntities, while the loop walks the query result.
        Disposable disposable = DeviceRepository.getInstance()
                .getAllObservable()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(deviceEntities -> {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        AllModuleTypeUiBean uiBean = new AllModuleTypeUiBean();
                        // Icon resources for the four on/off and selected states come from the
                        // entity's icon key.
                        DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                        uiBean.imageResOn = uiMap.onResId;
                        uiBean.imageResSelected = uiMap.selectedResId;
                        uiBean.imageResOff = uiMap.offResId;
                        uiBean.imageResOffSelected = uiMap.unSelectedResId;
                        // Any non-zero power value counts as on. For example, power 0 gives off
                        // and power 1 or 2 gives on.
                        uiBean.isOn = (deviceEntity.getPower() != 0);
                        uiBean.isSchedule = true;
                        uiBean.name = deviceEntity.getName();

                        // Preselection. In action modes (2, 3) the row is marked when any action's
                        // dst_address equals the device id. In trigger modes (1, 4) only triggers
                        // with selectType 2 count. For example, an action with dst_address 5 marks
                        // the device whose did is 5.
                        if (addType == 2 || addType == 3) {
                            // The labelled break ends the scan at the first match, because one
                            // match is enough to mark the row.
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

                        // The black-list check runs after the row is built, and both lists are
                        // appended together or not at all. This keeps device index i aligned
                        // across devices and deviceEntities.
                        if (!DeviceBlackList.isPartOutsideBlackList(deviceEntity.getHardwareName())) {
                            devices.add(uiBean);
                            this.deviceEntities.add(deviceEntity);
                        }
                    }
                    // The view gets the same list object each time, so later isSelected or isOn
                    // changes show up on the next showDevice call.
                    view.showDevice(devices);
                });
        compositeDisposable.add(disposable);
    }

    private void initGroup() {
        groups.clear();
        groupEntities.clear();
        // Groups reached through getAllExceptAllOnOff are loaded without further filtering.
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
                        // Group on state comes from the stored group state object, not from a
                        // power field.
                        uiBean.isOn = groupEntity.getGroupState().isOn;
                        uiBean.isSchedule = true;
                        uiBean.name = groupEntity.getName();
                        // Same preselection rule as devices, matched against the group id.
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
                        // No black-list check for groups, so every group row is kept and the two
                        // lists grow together.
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
        // Rooms take their icons from GroupUiMap, the same map groups use.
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
                        uiBean.isSchedule = true;
                        uiBean.name = roomEntity.getName();

                        // Same preselection rule, matched against the room id.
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
        // Scene rows take only the name and two icon resources; they have no on state.
        Disposable disposable = SceneRepository.getInstance().getAll()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(sceneEntities -> {
                    for (SceneEntity sceneEntity : sceneEntities) {
                        AllModuleTypeUiBean uiBean = new AllModuleTypeUiBean();
                        SceneUiMap uiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                        // Scenes show the map's off image as their on image and its unselected
                        // image as their selected image.
                        uiBean.imageResOn = uiMap.offResId;
                        uiBean.name = sceneEntity.getName();
                        uiBean.imageResSelected = uiMap.unSelectedResId;
                        // isSchedule is false for scenes, while device, group and room rows set it
                        // to true.
                        uiBean.isSchedule = false;
                        // Same preselection rule, matched against the scene id.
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

                        this.scenes.add(uiBean);
                        this.sceneEntities.add(sceneEntity);
                    }
                    view.showScene(this.scenes);
                });
        compositeDisposable.add(disposable);
    }


    @Override
    public void onDeviceClick(int position) {
        // Taps within 500 ms of the last accepted tap are dropped. currentTime moves only on
        // accepted taps. For example, taps at 1000, 1300 and 1600 ms: the one at 1300 is ignored
        // (300 < 500) and the one at 1600 is accepted (600 since 1000).
        if (System.currentTimeMillis() - currentTime < 500) {
            return;
        }
        currentTime = System.currentTimeMillis();
        // A selected row is toggled off and every record with its id is removed. An unselected row
        // instead opens a chooser, and the row is marked selected later when a choice is recorded.
        if (devices.get(position).isSelected) {
            devices.get(position).isSelected = !devices.get(position).isSelected;
            view.showDevice(devices);
            // This local shadows the currentDeviceEntity field, so deselecting does not change
            // which device onEvent listens to.
            DeviceEntity currentDeviceEntity = deviceEntities.get(position);

            if (addType == 2 || addType == 3) {
                // Iterator.remove lets the list shrink while it is walked; removing through the
                // list inside a for-each loop would throw ConcurrentModificationException. All
                // matching records are removed, not just the first.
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
            // Position and list kind are saved before any dialog opens, because the dialog
            // callbacks have no other way to find the tapped device.
            currentClickPosition = position;
            currentListClick = DEVICE_LIST;
            // The product type read from the hardware name decides which chooser opens.
            ProductType ppt = ProductType.getByName(deviceEntities.get(position).getHardwareName());
            // Power points and two- or three-channel T3 panels first get a single-select list. The
            // answer returns through onSingleSelectDialogItemClick, which sets deviceType and
            // rc_index_bit and then opens the wheel picker.
            if (ProductType.PPT.equals(ppt)
                    || ProductType.TDS_2.equals(ppt)
                    || ProductType.TSS_2.equals(ppt)
                    || ProductType.TDS_3.equals(ppt)
                    || ProductType.TSS_3.equals(ppt)) {
                //弹出底部 单项选择框
                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                // Power points keep the default list; the T3 kinds replace it with their own two-
                // or three-entry arrays.
                String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_ppt_list);
                if (ProductType.TDS_2.equals(ppt) || ProductType.TSS_2.equals(ppt)) {
                    //tds_2
                    stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
                } else if (ProductType.TDS_3.equals(ppt) || ProductType.TSS_3.equals(ppt)) {
                    //tds_3
                    stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
                }
                // Arrays.asList wraps the array as a fixed-size list for the dialog.
                uiBean.items = Arrays.asList(stringArray);
                view.showSingleSelectDialog(uiBean);
            } else if (ProductType.CURTAIN.equals(ppt)) {
                // Curtains get their own option list. The chosen index becomes rc_index_bit with
                // deviceType 3.
                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                uiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_curtain_list));
                view.showSingleSelectDialog(uiBean);
            } else if (ProductType.FAN.equals(ppt)) {
                // Fans get their own option list. The chosen index becomes rc_index_bit with
                // deviceType 2.
                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                uiBean.items = Arrays.asList(App.get().getResources().getStringArray(R.array.dialog_fan_list));
                view.showSingleSelectDialog(uiBean);
            } else {
                // Other devices go straight to the wheel picker. deviceType and rc_index_bit keep
                // whatever the last single-select choice set, starting at 0.
                showTriggerActionTypePickDialog();
            }

        }
        // Any tap that passes the debounce marks the bean as changed, whether it selected or
        // deselected.
        sixInputAutomationBean.isSyncDone = false;
    }

    private void showTriggerActionTypePickDialog() {
        // Five labels in a fixed order. The wheel index 0 to 4 is stored unchanged as clickType,
        // so index 0 is off, 1 on, 2 off to on, 3 on to off and 4 state inversion.
        ArrayList<String> typeString = new ArrayList<>();
        typeString.add(App.get().getString(R.string.off_upper));
        typeString.add(App.get().getString(R.string.on_upper));
        typeString.add(App.get().getString(R.string.off_2_on_upper));
        typeString.add(App.get().getString(R.string.on_2_off_upper));
        typeString.add(App.get().getString(R.string.state_inversion));

        // The dialog is shown before its listener and data are set; setData fills it afterwards.
        WheelItemPickDialog itemPickDialog = new WheelItemPickDialog();
        itemPickDialog.show(view.getContext());
        // index is an int, so the call picks the clickType overload of onActionTriggerSetting.
        // That overload also stores the new record in the action or trigger field.
        itemPickDialog.setSelectListener(index -> {
            if (currentListClick == DEVICE_LIST) {
                devices.get(currentClickPosition).isSelected = true;
                DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
                view.showDevice(devices);
                // Device records carry the deviceType and rc_index_bit fields and kind code 1,
                // which becomes activeType.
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
                // Group records use deviceType 0, bit 0 and kind code 2.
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
                // Room records use deviceType 0, bit 0 and kind code 3.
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
        // Cancelling the wheel still posts the list and closes the screen, with whatever the bean
        // holds at that moment.
        itemPickDialog.setOnCancelListener(this::sendDataAndPop);
        // The five labels reach the wheel only after it is shown and its listeners are set.
        itemPickDialog.setData(typeString);
    }

    private void showSetupDurationDialog() {
        // Asks whether a duration should be set for the record just made.
        ConfirmDialog mDialog = new ConfirmDialog(view.getContext());
        mDialog.show();
        // The title depends on the mode. Any addType other than 1 to 4 leaves the dialog's default
        // title.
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
                // Yes closes this screen and opens ActionTriggerDurationFragment with the list,
                // position, mode and the current trigger and action fields. Those fields must
                // already hold the new record, which the int overload and onSceneClick provide.
                view.popSelf();
                ActionTriggerDurationFragment fragment = ActionTriggerDurationFragment.newInstance(sixInputAutomationBeanList, dataPosition, addType, trigger, action);
                view.mStartFragment(fragment, "START");
            }

            @Override
            public void onCancel() {
                // In step mode 4, No moves to the next step: a new AllModuleTypeSummaryFragment
                // edits the same list with sixInputAddType 3, which selects action mode there.
                // Every other mode posts the list and closes.
                if (addType == 4) {
                    view.popSelf();
                    RxEvents.AddToSelectTypeContent content = new RxEvents.AddToSelectTypeContent();
                    content.presentFlag = "fragment_add_to_select_type_device_6input";
                    // addAll copies the references, so the next fragment edits the same bean
                    // objects.
                    content.sixInputAutomationBeanList.addAll(sixInputAutomationBeanList);
                    content.holePosition = dataPosition;
                    content.sixInputAddType = 3;
                    AllModuleTypeSummaryFragment fragment = AllModuleTypeSummaryFragment.newInstance(content);
                    view.mStartFragment(fragment, "START");
                } else {
                    // Outside step mode 4, No ends the flow here by posting the list and closing
                    // the screen.
                    sendDataAndPop();
                }
            }
        });
    }

    @Override
    public void onGroupClick(int position) {
        // The entity is read before the branch because both the remove path and the picker path
        // need its gid.
        GroupEntity item = groupEntities.get(position);

        // Groups have no debounce. As with devices, selected rows lose every record with their id,
        // and unselected rows open the wheel picker.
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

            // Groups skip the single-select dialog, so their records always use deviceType 0 and
            // bit 0.
            showTriggerActionTypePickDialog();
        }
        // Marks the bean as changed after any group tap.
        sixInputAutomationBean.isSyncDone = false;
    }

    @Override
    public void onRoomClick(int position) {
        // Same flow as groups, keyed by the room id and with ROOM_LIST as the list kind.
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

            // Rooms also go straight to the wheel picker.
            showTriggerActionTypePickDialog();
        }
        sixInputAutomationBean.isSyncDone = false;
    }


    @Override
    public void onSceneClick(int position) {
        // The row is toggled first, so the branches below test the new state.
        scenes.get(position).isSelected = !scenes.get(position).isSelected;
        view.showScene(scenes);
        // Every scene tap marks the bean as changed.
        sixInputAutomationBean.isSyncDone = false;
        if (scenes.get(position).isSelected) {
            SceneEntity currentScene = sceneEntities.get(position);
            //判断是否是具备行为的开关类型
            if (addType == 2 || addType == 3) {
                //侦测重复的动作,删除重复动作
                Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
                // Earlier records with this scene id are dropped first, so re-selecting a scene
                // leaves exactly one record for it.
                while (actionIterator.hasNext()) {
                    SixInputAutomationBean.Action temp = actionIterator.next();
                    if (temp.dst_address == currentScene.getSid()) {
                        actionIterator.remove();
                    }

                }

                //行为
                action = new SixInputAutomationBean.Action();
                // The scene record is stored in the action field, so the duration screen receives
                // it. activeType 4 sets scenes apart from the codes 1 to 3 used for devices,
                // groups and rooms.
                action.dst_address = currentScene.getSid();
                action.name = currentScene.getName();
                action.imageRes = scenes.get(position).imageResOn;
                action.activeType = 4;
                sixInputAutomationBean.actions.add(action);
            } else if (addType == 1 || addType == 4) {
                //判断是否具备新增触发的条件
                //判断是否有重复的对象
                Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
                while (triggerIterator.hasNext()) {
                    SixInputAutomationBean.Trigger trigger = triggerIterator.next();
                    if (trigger.dst_address == currentScene.getSid()) {
                        triggerIterator.remove();
                    }
                }
                // The new trigger is stored in the trigger field for the duration dialog.
                trigger = new SixInputAutomationBean.Trigger();
                trigger.dst_address = currentScene.getSid();
                trigger.name = currentScene.getName();
                trigger.imageRes = scenes.get(position).imageResOn;
                trigger.activeType = 4;
                // selectType 2 is what the loaders look for, so the scene shows as selected when
                // the screen is rebuilt.
                trigger.selectType = 2;
                sixInputAutomationBean.triggers.add(trigger);
            }
            // Every scene selection ends with the duration question, in both action and trigger
            // modes.
            showSetupDurationDialog();
        } else {
            //取消对应的触发和动作
            SceneEntity currentScene = sceneEntities.get(position);
            //检查触发
            if (addType == 2 || addType == 3) {
                //重复的删除
                Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
                // Deselecting removes every record with this scene id and opens no dialog.
                while (actionIterator.hasNext()) {
                    SixInputAutomationBean.Action temp = actionIterator.next();
                    if (temp.dst_address == currentScene.getSid()) {
                        actionIterator.remove();
                    }
                }
            } else if (addType == 1 || addType == 4) {
                //删除触发
                Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
                while (triggerIterator.hasNext()) {
                    SixInputAutomationBean.Trigger temp = triggerIterator.next();
                    if (temp.dst_address == currentScene.getSid()) {
                        triggerIterator.remove();
                    }
                }
            }

        }
    }

    @Override
    public void onLeftClick() {
        // Confirms leaving without saving.
        ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext());
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_revert_changes);
        confirmDialog.setOk(R.string.yes);
        confirmDialog.setCancel(R.string.no);
        // Yes closes the screen without posting a SixInputSelect event.
        confirmDialog.setOkListener(() -> {
            view.popSelf();
        });
    }

    /**
     * 记录开关设备的触发或行为,同一地址的旧记录会先被删除
     *
     * @param deviceType   设备类型
     * @param isOn         开关状态
     * @param dst_address  目标地址
     * @param name         名称
     * @param imageResOn   图标
     * @param rc_index     动作类型
     * @param rc_index_bit 动作的位置
     */
    private void onActionTriggerSetting(int deviceType, boolean isOn, int dst_address, String name, int imageResOn, int rc_index, int rc_index_bit) {
        //判断是否是具备行为的开关类型
        if (addType == 2 || addType == 3) {
            //侦测重复的动作,删除重复动作
            Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
            // Any record with this dst_address is removed first, so each address holds at most one
            // record. Only the number is compared, not whether it came from a device, group, room
            // or scene.
            while (actionIterator.hasNext()) {
                SixInputAutomationBean.Action temp = actionIterator.next();
                if (temp.dst_address == dst_address) {
                    actionIterator.remove();
                }
            }

            //行为
            SixInputAutomationBean.Action action = new SixInputAutomationBean.Action();
            // This action is a local variable, so the action field keeps its earlier value after
            // this overload runs.
            action.dst_address = dst_address;
            action.name = name;
            action.imageRes = imageResOn;
            // activeType takes the kind code from the caller: 1 device, 2 group, 3 room.
            action.activeType = rc_index;
            // The boolean becomes clickType 1 or 0, which matches wheel index 1 (on) and 0 (off).
            action.clickType = isOn ? 1 : 0;
            sixInputAutomationBean.actions.add(action);
        } else if (addType == 1 || addType == 4) {
            //判断是否具备新增触发的条件
            //判断是否有重复的对象
            Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
            while (triggerIterator.hasNext()) {
                SixInputAutomationBean.Trigger trigger = triggerIterator.next();
                if (trigger.dst_address == dst_address) {
                    triggerIterator.remove();
                }
            }
            // This trigger is a local variable as well, so the trigger field is not changed here.
            SixInputAutomationBean.Trigger trigger = new SixInputAutomationBean.Trigger();
            trigger.dst_address = dst_address;
            trigger.name = name;
            trigger.imageRes = imageResOn;
            trigger.activeType = rc_index;
            // rc_index_bit is stored only on triggers; actions do not carry it.
            trigger.rc_index_bit = rc_index_bit;
            // selectType 2 lets the loaders preselect this entry the next time the lists are
            // built.
            trigger.selectType = 2;
            trigger.clickType = isOn ? 1 : 0;
            // deviceType is also stored only on triggers.
            trigger.deviceType = deviceType;
            sixInputAutomationBean.triggers.add(trigger);
        }
    }

    private void onActionTriggerSetting(int deviceType, int clickType, int dst_address, String name, int imageResOn, int rc_index, int rc_index_bit) {
        //判断是否是具备行为的开关类型
        if (addType == 2 || addType == 3) {
            //侦测重复的动作,删除重复动作
            Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
            // Same replace-by-address rule as the boolean overload.
            while (actionIterator.hasNext()) {
                SixInputAutomationBean.Action temp = actionIterator.next();
                if (temp.dst_address == dst_address) {
                    actionIterator.remove();
                }
            }

            //行为
            action = new SixInputAutomationBean.Action();
            // Assigned to the field, so showSetupDurationDialog can pass this action on.
            action.dst_address = dst_address;
            action.name = name;
            action.imageRes = imageResOn;
            action.activeType = rc_index;
            // clickType is the wheel index as given, 0 to 4, with no mapping.
            action.clickType = clickType;
            sixInputAutomationBean.actions.add(action);
        } else if (addType == 1 || addType == 4) {
            //判断是否具备新增触发的条件
            //判断是否有重复的对象
            Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
            while (triggerIterator.hasNext()) {
                SixInputAutomationBean.Trigger trigger = triggerIterator.next();
                if (trigger.dst_address == dst_address) {
                    triggerIterator.remove();
                }
            }
            // Assigned to the field, so showSetupDurationDialog can pass this trigger on.
            trigger = new SixInputAutomationBean.Trigger();
            trigger.dst_address = dst_address;
            trigger.name = name;
            trigger.imageRes = imageResOn;
            trigger.activeType = rc_index;
            trigger.rc_index_bit = rc_index_bit;//动作的位置
            trigger.selectType = 2;
            trigger.clickType = clickType;
            trigger.deviceType = deviceType;
            sixInputAutomationBean.triggers.add(trigger);
        }
    }

    @Override
    public void onDimmerStartSetting() {
        // 0, 1 and 2 are the DEVICE_LIST, GROUP_LIST and ROOM_LIST values.
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // Records the dimmer's final on state with deviceType 0 before marking and redrawing
            // the row. Nothing is sent to the hardware here; that already happened in the slider
            // and power handlers.
            onActionTriggerSetting(0, dimmerBottomUiBean.isOn, deviceEntity.getDid(), deviceEntity.getName(), devices.get(currentClickPosition).imageResOn, 1, 0);
            devices.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
        } else if (currentListClick == 1) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            onActionTriggerSetting(0, dimmerBottomUiBean.isOn, groupEntity.getGid(), groupEntity.getName(), groups.get(currentClickPosition).imageResOn, 2, 0);
            groups.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
        } else if (currentListClick == 2) {
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            onActionTriggerSetting(0, dimmerBottomUiBean.isOn, roomEntity.getRid(), roomEntity.getName(), rooms.get(currentClickPosition).imageResOn, 3, 0);
            rooms.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            rooms.get(currentClickPosition).isSelected = true;
            view.showRoom(rooms);
        }

    }

    @Override
    public void onDimmerLightSb(int seekbarProgress) {
        // Level keeps the raw slider value, including 0, while the value sent is raised to at
        // least 1. For example, slider 0 stores Level 0 and sends 1.
        dimmerBottomUiBean.Level = seekbarProgress;
        if (seekbarProgress == 0) {
            seekbarProgress = 1;//最低亮度为1%
        }
        dimmerBottomUiBean.isOn = true;//只要控制,就保持开启
        // Device list goes first; any other list kind takes the group branch.
        if (currentListClick == 0) {
            // In offline mode the level goes straight to the mesh by hardware id.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
            } else {
                // The cloud record is found through the node id derived from the device id. When
                // it is missing, nothing is sent on either path.
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (cloudDevice != null) {
                    Map<String, Object> dps = new HashMap<>();
                    // Level as two uppercase hex digits, for example 100 gives "64" and 255 gives
                    // "FF". Values above 255 give more digits, for example 300 gives "12C".
                    String h = String.format("%02x", seekbarProgress).toUpperCase();
                    if (seekbarProgress > 0) {
                        dps.put("104", h);
                        if (dps.get("1") != null) {
                            dps.remove("1");
                        }
                    } else {
                        dps.put("1", false);
                    }
                    dps.put("101", cloudDevice.getParentId());
                    // Both flags are read at call time. The cloud path publishes dp "104" with the
                    // hex level; otherwise the same level goes over the mesh by hardware id.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // KxDevice.getCommandsByDps builds the command string from the product id,
                        // the dp key and the value.
                        String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "104", h);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {

                        });
                    } else {
                        // Without an online gateway the clamped level goes over the mesh by
                        // hardware id.
                        LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
                    }
                }
            }
        } else {
            if (GlobalBean.offLineMode) {
                // Groups are addressed on the mesh by their gid.
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
            } else {
                // The cloud group is looked up by name. When none is found, nothing is sent.
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (beanByName != null) {
                    Map<String, Object> dps = new LinkedHashMap<>();
                    String h = String.format("%02x", seekbarProgress).toUpperCase();
                    if (seekbarProgress > 0) {
                        dps.put("104", h);
                        if (dps.get("1") != null) {
                            dps.remove("1");
                        }
                    } else {
                        dps.put("1", false);
                    }
                    dps.put("101", beanByName.getDeviceBeans().get(0).productId);
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // The first member's productId builds the command for the whole group, so
                        // the group must have at least one member.
                        String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "104", h);
                        // The mesh id comes from NortazoManager.sigMeshBean; both callbacks are
                        // empty, so success and failure are not reported.
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } else {
                        LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
                    }
                }
            }
        }
    }

    @Override
    public void onDimmerPower(boolean isOn) {
        // The argument is the current state and the method sends the opposite. For example, isOn
        // true sends OFF. The view is told the new state before anything is sent.
        isOn = !isOn;
        // The popup's power control shows the new state before any command goes out.
        view.dialogPower(isOn);
        dimmerBottomUiBean.isOn = isOn;
        PowerState state = isOn ? PowerState.ON : PowerState.OFF;
        //判断是设备列表还是群组列表
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                // Offline devices are switched over the mesh by hardware id.
                PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), state, false);
            } else {
                // No cloud record means nothing is sent.
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (cloudDevice != null) {
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // Power uses dp "1" with the boolean value.
                        String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "1", isOn);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {
                        });
                    } else {
                        // Without an online gateway the device is switched over the mesh by
                        // hardware id.
                        PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), state, false);
                    }
                }
            }
        } else {
            // Offline groups are switched over the mesh by gid.
            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false
                );
            } else {
                // No cloud group by that name means nothing is sent.
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (beanByName != null) {
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "1", isOn);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } else {
                        PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
                    }
                }
            }
        }

    }

    @Override
    public void onRgbcwStartSetting() {
        // Marks and redraws the row before recording, then records the colour light's on state
        // with deviceType 0.
        if (currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            view.showDevice(devices);
            // Kind code 1 for a device; the group and room branches pass 2 and 3.
            onActionTriggerSetting(0, rgbcwBottomUiBean.isOn, deviceEntity.getDid(), deviceEntity.getName(), devices.get(currentClickPosition).imageResOn, 1, 0);
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(0, rgbcwBottomUiBean.isOn, groupEntity.getGid(), groupEntity.getName(), groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(0, rgbcwBottomUiBean.isOn, roomEntity.getRid(), roomEntity.getName(), rooms.get(currentClickPosition).imageResOn, 3, 0);
        }
    }

    @Override
    public void onRgbcwLightSb(int seekbarProgress) {
        //注意亮度为0的问题
        rgbcwBottomUiBean.Level = seekbarProgress;
        // Any slider move counts as turning the light on.
        rgbcwBottomUiBean.isOn = true;
        // Same floor of 1 as the dimmer.
        if (seekbarProgress == 0) {
            seekbarProgress = 1;//最低亮度为1%
        }
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
            } else {
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                // Without a cloud record the method returns here, so nothing is sent on either
                // path.
                if (cloudDevice == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("104", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    // The row's on flag follows the level here; the offline branch does not touch
                    // it.
                    devices.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                dps.put("101", cloudDevice.getParentId());
                // Online with a gateway publishes dp "104"; otherwise the clamped level goes over
                // the mesh.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "104", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {
                    });
                } else {
                    // Without an online gateway the clamped level goes over the mesh by hardware
                    // id.
                    LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
                }
            }

        } else {
            // Offline groups take the level over the mesh by gid.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
            } else {
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                // Without a cloud group the method returns and nothing is sent.
                if (beanByName == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("104", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    // The group row's on flag follows the level only on this online branch.
                    groups.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                dps.put("101", beanByName.getDeviceBeans().get(0).productId);
                // The cloud path uses the first member's productId for the group command.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "104", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
                }
            }

        }
    }

    @Override
    public void onRgbcwSpeedSb(int seekbarProgress) {
        // speedSb holds the last speed; the colour and power handlers set it to -1.
        rgbcwBottomUiBean.speedSb = seekbarProgress;
        rgbcwBottomUiBean.isOn = true;
        // Three-byte mesh frame whose last byte is the slider value. The byte cast keeps the low
        // eight bits, so 255 is sent as 0xFF and 256 as 0x00.
        byte[] data = new byte[]{(byte) 0x92, (byte) 0x01, (byte) seekbarProgress};
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                // Offline devices take the frame over the mesh by hardware id.
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
            } else {
                // Without a cloud record nothing is sent.
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (cloudDevice == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                // Speed as two uppercase hex digits, for example 10 gives "0A". The cloud path
                // sends it as dp "107".
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("107", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    // The row's on flag follows the speed only on this online branch.
                    devices.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                dps.put("101", cloudDevice.getParentId());
                // Flags read at call time choose between the cloud command and the mesh frame.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "107", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {
                    });
                } else {
                    // Without an online gateway the same three-byte frame goes over the mesh by
                    // hardware id.
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
                }
            }
        } else {
            if (GlobalBean.offLineMode) {
                // Offline groups take the frame over the mesh by gid.
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
            } else {
                // Without a cloud group nothing is sent.
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (beanByName == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("107", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                dps.put("101", beanByName.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The cloud group command uses the first member's productId with dp "107".
                    String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "107", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
                }
            }
        }

    }

    @Override
    public void onRgbcwWhitePick ( int progress )
    {
        // Storing the colour temperature resets speedSb to -1 and keeps the light on.
        rgbcwBottomUiBean.ColorTemperature = progress;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;
        if ( currentListClick == 0 )
        {
            if ( GlobalBean.offLineMode )
            {
                // Offline devices take the temperature over the mesh with a third argument of 0.
                LightModel.setColorTemperature ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , progress , 0 );
            }
            else
            {
                {
                    // Unlike the dimmer, a missing cloud record does not stop the method; the
                    // check below decides whether the cloud path can be used.
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );
                    if ( deviceBean != null )
                    {
                        deviceBean.getDevId ( );
                    }
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    // Temperature as four uppercase hex digits, for example 2700 gives "0A8C" and
                    // 6500 gives "1964".
                    String Scale = String.format ( "%04x" , progress ).toUpperCase ( );

                    // The row's on flag is true for any positive value and false for 0 or less.
                    if ( progress > 0 )
                    {
                        payloadMap.put ( "105" , Scale );
                        if ( payloadMap.get ( "1" ) != null )
                        {
                            payloadMap.remove ( "1" );
                        }
                        if ( payloadMap.get ( "107" ) != null )
                        {
                            payloadMap.remove ( "107" );
                        }
                        devices.get ( currentClickPosition ).isOn = true;
                    }
                    else
                    {
                        payloadMap.put ( "1" , false );
                        devices.get ( currentClickPosition ).isOn = false;
                    }

                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    // Both flags are read fresh on every call. Losing either one, or a device with
                    // no cloud entry, sends the same setting over the mesh by hardware id instead.
                    if ( isOnline && isHaveGateway && deviceBean != null )
                    {
                        payloadMap.put ( "101" , deviceBean.getParentId ( ) );
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "105" , Scale );
                        // The temperature is published as dp "105" with the four-digit value.
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {
                        LightModel.setColorTemperature ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , progress , 0 );
                    }

                }
            }
        }
        else
        {

            if ( GlobalBean.offLineMode )
            {
                // Offline groups take the temperature over the mesh by gid.
                LightModel.setColorTemperature ( groupEntities.get ( currentClickPosition ).getGid ( ) , progress , 0 );
            }

            else
            {
                // The group is looked up by name; its first member supplies the product id below.
                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                if ( data != null )
                {
                    data.getCategory ( );
                }
                HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                String Scale = String.format ( "%04x" , progress ).toUpperCase ( );

                if ( progress > 0 )
                {
                    payloadMap.put ( "105" , Scale );
                    // For groups the row is marked on whenever the value is positive.
                    payloadMap.put ( "1" , true );
                    groups.get ( currentClickPosition ).isOn = true;
                }
                else
                {
                    payloadMap.put ( "1" , false );
                    groups.get ( currentClickPosition ).isOn = false;
                }

                payloadMap.put ( "101" , data.getDeviceBeans ( ).get ( 0 ).productId );

                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                // For groups only the two flags decide the path; with either flag off the
                // temperature goes over the mesh by gid.
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议
                    String dpsByDevice = KxDevice.getCommandsByDps ( data.getDeviceBeans ( ).get ( 0 ).productId , "105" , Scale );
                    // The mesh id comes from NortazoManager.sigMeshBean, which must already be set
                    // when the cloud path runs.
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByDevice , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {
                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    // Without an online gateway the temperature goes over the mesh by gid.
                    LightModel.setColorTemperature ( groupEntities.get ( currentClickPosition ).getGid ( ) , progress , 0 );
                }
            }
        }
    }

    @Override
    public void onRgbcwColorPick ( int color )
    {
        // Color splits the packed int into channels 0 to 255. For example, 0xFF336699 gives Red
        // 51, Green 102 and Blue 153.
        rgbcwBottomUiBean.Red = Color.red ( color );
        rgbcwBottomUiBean.Green = Color.green ( color );
        rgbcwBottomUiBean.Blue = Color.blue ( color );
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;
        if ( currentListClick == 0 )
        {

            if ( GlobalBean.offLineMode )
            {
                // Offline devices take the packed colour over the mesh by hardware id.
                LightModel.setRgb ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , color , 1 , false );
            }
            else
            {

                {
                    // The cloud record is looked up here; the path is then chosen from the two
                    // flags alone.
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );
                    if ( deviceBean != null )
                    {
                        deviceBean.getDevId ( );
                    }
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    // Six uppercase hex digits in red, green, blue order with alpha dropped. For
                    // example, 0xFF336699 gives "336699".
                    String Scale = String.format ( "%02x" , Color.red ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.green ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.blue ( color ) ).toUpperCase ( );

                    payloadMap.put ( "105" , Scale );
                    if ( payloadMap.get ( "1" ) != null )
                    {
                        payloadMap.remove ( "1" );
                    }
                    if ( payloadMap.get ( "107" ) != null )
                    {
                        payloadMap.remove ( "107" );
                    }

                    payloadMap.put ( "101" , deviceBean.getParentId ( ) );

                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    // The device branch checks only the two flags before using the cloud record.
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "105" , Scale );
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {

                        LightModel.setRgb ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , color , 1 , false );
                    }
                    // The row is marked on after either path.
                    devices.get ( currentClickPosition ).isOn = true;
                }
            }
        }
        else
        {
            if ( GlobalBean.offLineMode )
            {
                // Offline groups take the colour over the mesh by gid.
                LightModel.setRgb ( groupEntities.get ( currentClickPosition ).getGid ( ) , color , 1 , false );
            }
            else
            {
                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                if ( data != null )
                {
                    data.getCategory ( );
                }
                HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                // Same six-digit colour string for the group command.
                String Scale = String.format ( "%02x" , Color.red ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.green ( color ) ).toUpperCase ( ) + String.format ( "%02x" , Color.blue ( color ) ).toUpperCase ( );

                payloadMap.put ( "105" , Scale );
                if ( payloadMap.get ( "1" ) != null )
                {
                    payloadMap.remove ( "1" );
                }
                if ( payloadMap.get ( "107" ) != null )
                {
                    payloadMap.remove ( "107" );
                }
                payloadMap.put ( "101" , data.getDeviceBeans ( ).get ( 0 ).productId );

                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                // The cloud path publishes dp "105" with the colour string; otherwise the colour
                // goes over the mesh by gid.
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议
                    String dpsByDevice = KxDevice.getCommandsByDps ( data.getDeviceBeans ( ).get ( 0 ).productId , "105" , Scale );
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByDevice , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {

                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    LightModel.setRgb ( groupEntities.get ( currentClickPosition ).getGid ( ) , color , 1 , false );
                }
                // The group row is marked on after either path.
                groups.get ( currentClickPosition ).isOn = true;
            }
        }
    }

    @Override
    public void onRgbcwPower ( boolean isOn )
    {
        // The argument is the current state and the method sends the opposite, as in the dimmer
        // handler.
        isOn = !isOn;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = isOn;
        view.dialogPower ( isOn );
        // PowerState mirrors the new boolean for the mesh calls.
        PowerState powerState = isOn ? PowerState.ON : PowerState.OFF;
        if ( currentListClick == 0 )
        {
            if ( GlobalBean.offLineMode )
            {
                // Offline devices are switched over the mesh by hardware id.
                PowerModel.setState ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , powerState , false );
            }
            else
            {

                {
                    // The cloud record is looked up here; the path is then chosen from the two
                    // flags alone.
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );

                    if ( deviceBean != null )
                    {
                        deviceBean.getDevId ( );

                    }

                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    // Online with a gateway publishes dp "1" with the new state; otherwise it goes
                    // over the mesh.
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "1" , isOn );
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {
                        PowerModel.setState ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , powerState , false );
                    }
                    // The row takes the new state after either path, but not on the offline
                    // branch.
                    devices.get ( currentClickPosition ).isOn = isOn;
                }
            }
        }
        else
        {
            if ( GlobalBean.offLineMode )
            {
                // Offline groups are switched over the mesh by gid.
                PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
            }
            else
            {

                // The group is looked up by name, and its first member supplies the product id for
                // the cloud command.
                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                // Only the two flags decide between the cloud command and the mesh.
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议

                    String dpsByGroup = KxDevice.getCommandsByDps ( data.getDeviceBeans ( ).get ( 0 ).productId , "1" , isOn );
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByGroup , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {
                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
                }
                // The group row takes the new state after either path.
                groups.get ( currentClickPosition ).isOn = isOn;
            }
        }

    }

    @Override
    public void onSupport ( int support )
    {
        // Stores the supports value without sending anything.
        rgbcwBottomUiBean.Supports = support;
        rgbcwBottomUiBean.speedSb = -1;
    }

    @Override
    public void onSwitchStartSetting ( )
    {
        // Marks the row and records the switch's on state with deviceType 0 for the current list
        // kind.
        if ( currentListClick == 0 )
        {
            devices.get ( currentClickPosition ).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get ( currentClickPosition );
            devices.get ( currentClickPosition ).isOn = switchBottomUiBean.isOn;
            view.showDevice ( devices );
            // Kind code 1 for a device; the group and room branches pass 2 and 3.
            onActionTriggerSetting (0 ,  switchBottomUiBean.isOn , deviceEntity.getDid ( ) , deviceEntity.getName ( ) , devices.get ( currentClickPosition ).imageResOn , 1 , 0 );
        }
        else if ( currentListClick == 1 )
        {
            groups.get ( currentClickPosition ).isSelected = true;
            groups.get ( currentClickPosition ).isOn = switchBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get ( currentClickPosition );
            view.showGroup ( groups );
            onActionTriggerSetting (0 ,  switchBottomUiBean.isOn , groupEntity.getGid ( ) , groupEntity.getName ( ) , groups.get ( currentClickPosition ).imageResOn , 2 , 0 );

        }
        else if ( currentListClick == 2 )
        {
            rooms.get ( currentClickPosition ).isSelected = true;
            rooms.get ( currentClickPosition ).isOn = switchBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get ( currentClickPosition );
            view.showRoom ( rooms );
            onActionTriggerSetting ( 0 , switchBottomUiBean.isOn , roomEntity.getRid ( ) , roomEntity.getName ( ) , rooms.get ( currentClickPosition ).imageResOn , 3 , 0 );
        }
    }

    @Override
    public void onSwitchPower ( boolean isOn )
    {
        // The argument is the current state and the method sends the opposite.
        isOn = !isOn;
        view.dialogPower ( isOn );
        switchBottomUiBean.isOn = isOn;
        PowerState powerState = isOn ? PowerState.ON : PowerState.OFF;
        if ( currentListClick == 0 )
        {

            if ( GlobalBean.offLineMode )
            {
                // Offline device path.
                int hardwareId = deviceEntities.get ( currentClickPosition ).getHardwareId ( );
                // A dry contact whose dryType is not 0 is always switched ON, and the dialog and
                // bean are forced on as well. A dryType of 0 follows the toggled value.
                if ( ProductType.DRY_CONTACT == ProductType.getByName ( deviceEntities.get ( currentClickPosition ).getHardwareName ( ) ) )
                {

                    // For example, dryType 2 sends ON even when the toggle asked for OFF, while
                    // dryType 0 with a toggle to off sends OFF.
                    if ( deviceEntities.get ( currentClickPosition ).getDryType ( ) != 0 )
                    {

                        view.dialogPower ( true );
                        switchBottomUiBean.isOn = true;
                        PowerModel.setState ( hardwareId , PowerState.ON , false );
                    }
                    else
                    {
                        PowerModel.setState ( hardwareId , powerState , false );
                    }
                }
                else
                {
                    PowerModel.setState ( hardwareId , powerState , false );
                }
                devices.get ( currentClickPosition ).isOn = isOn;
            }
            else
            {
                // Cloud record for the online path.
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );

                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                if ( isOnline && isHaveGateway )
                {
                    // The same dry-contact rule applies here by forcing isOn to true before the
                    // command is built, so the row below also shows on.
                    if ( ProductType.DRY_CONTACT == ProductType.getByName ( deviceEntities.get ( currentClickPosition ).getHardwareName ( ) ) )
                    {
                        if ( deviceEntities.get ( currentClickPosition ).getDryType ( ) != 0 )
                        {
                            isOn = true;
                        }
                    }
                    //发送数据指令 dps协议
                    String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "1" , isOn );
                    // Power is published as dp "1" with the final isOn.
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                    {

                    } );

                }
                else
                {
                    // Without an online gateway this repeats the offline logic, including the
                    // forced ON for dry contacts with a non-zero dryType.
                    int hardwareId = deviceEntities.get ( currentClickPosition ).getHardwareId ( );
                    if ( ProductType.DRY_CONTACT == ProductType.getByName ( deviceEntities.get ( currentClickPosition ).getHardwareName ( ) ) )
                    {
                        if ( deviceEntities.get ( currentClickPosition ).getDryType ( ) != 0 )
                        {
                            view.dialogPower ( true );
                            switchBottomUiBean.isOn = true;
                            PowerModel.setState ( hardwareId , PowerState.ON , false );
                        }
                        else
                        {
                            PowerModel.setState ( hardwareId , powerState , false );
                        }
                    }
                    else
                    {
                        PowerModel.setState ( hardwareId , powerState , false );
                    }
                }
                // On the cloud path isOn may have been forced true above, so the row shows the
                // value that was sent.
                devices.get ( currentClickPosition ).isOn = isOn;
            }
        }
        else
        {

            if ( GlobalBean.offLineMode )
            {
                // Offline groups record the new state first, then switch over the mesh by gid.
                groups.get ( currentClickPosition ).isOn = isOn;
                PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
            }
            else
            {
                // The group is looked up by name for the cloud path.
                GroupBean data = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                boolean isOnline = NortazoManager.isOnline;
                boolean isHaveGateway = NortazoManager.isHaveGateway;
                if ( isOnline && isHaveGateway )
                {
                    //发送数据指令 dps协议
                    String dpsByGroup = KxDevice.getCommandsByDps ( "clniiasn" , "1" , isOn );
                    // Group power uses a fixed literal product id for the command, not the first
                    // member's productId as the other group handlers do.
                    NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , data , dpsByGroup , new IResultCallback ( )
                    {

                        @Override
                        public void onError ( String code , String error )
                        {

                        }

                        @Override
                        public void onSuccess ( )
                        {
                        }
                    } );
                }
                else
                {
                    PowerModel.setState ( groupEntities.get ( currentClickPosition ).getGid ( ) , powerState , false );
                }
                groups.get ( currentClickPosition ).isOn = isOn;
            }
        }
    }

    @Override
    public void onPowerpointStartSetting ( )
    {
        // Saving is refused until an outlet has been pressed since the popup opened.
        if ( !isClickPPT )
        {
            ToastUtils.showToast ( R.string.click_button );
            {
                return;
            }
        }
        // The empty branch means continue. At least one of the two select-valid flags must be set,
        // otherwise the toast shows and nothing is recorded.
        if ( powerpointBottomUiBean.isRightSelectValid || powerpointBottomUiBean.isLeftSelectValid )
        {

        }
        else
        {
            ToastUtils.showToast ( R.string.click_button );
            return;
        }
        // Records for the current list kind with deviceType 1, unlike the switch handler.
        if ( currentListClick == 0 )
        {
            devices.get ( currentClickPosition ).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get ( currentClickPosition );
            // The row shows on when either outlet is on.
            devices.get ( currentClickPosition ).isOn = powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn;
            view.showDevice ( devices );
            // The first argument is 1 here and 0 in the switch version. The sixth argument
            // identifies the kind: 1 for device, 2 for group, 3 for room. The on state is true
            // when either outlet is on.
            onActionTriggerSetting (1 , powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn , deviceEntity.getDid ( ) , deviceEntity.getName ( ) , devices.get ( currentClickPosition ).imageResOn , 1 , 0 );
        }
        else if ( currentListClick == 1 )
        {
            groups.get ( currentClickPosition ).isSelected = true;
            groups.get ( currentClickPosition ).isOn = powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn;
            GroupEntity groupEntity = groupEntities.get ( currentClickPosition );
            view.showGroup ( groups );
            onActionTriggerSetting (1 , powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn , groupEntity.getGid ( ) , groupEntity.getName ( ) , groups.get ( currentClickPosition ).imageResOn , 2 , 0 );
        }
        else if ( currentListClick == 2 )
        {
            rooms.get ( currentClickPosition ).isSelected = true;
            rooms.get ( currentClickPosition ).isOn = powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn;
            RoomEntity entity = roomEntities.get ( currentClickPosition );
            view.showRoom ( rooms );
            onActionTriggerSetting (1 , powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn , entity.getRid ( ) , entity.getName ( ) , rooms.get ( currentClickPosition ).imageResOn , 3 , 0 );
        }
    }

    @Override
    public void onPowerpointLeftPower ( )
    {

        // Left-outlet presses are blocked while powerpointBottomUiBean.leftLockOn is set. Only
        // the child-lock toast in the else branch runs then.
        if ( !powerpointBottomUiBean.leftLockOn )
        {


            // The press counts for the save guard even before anything is sent.
            isClickPPT = true;
            // The bean is toggled and the popup redrawn first, so the frame below carries the new
            // state.
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi ( );
            // 1 when the left outlet is now on, 0 when off.
            byte leftPower = (byte) (powerpointBottomUiBean.leftPowerOn ? 0x01 : 0x00);
            // Seven-byte mesh frame with the left state in the sixth byte. The right-outlet
            // handler builds the same frame with 0x01 instead of 0x02 in the third byte.
            byte[] data = { (byte) 0x51, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x01, leftPower, (byte) 0x00 };
            if ( currentListClick == 0 )
            {
                if ( GlobalBean.offLineMode )
                {
                    // Offline devices take the frame over the mesh by hardware id.
                    DataModel.sendData ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , data , false );
                }
                else
                {

                    // Cloud record for the online path.
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get ( LUtils.getNodeIdWithDeviceId ( deviceEntities.get ( currentClickPosition ).getDid ( ) ) );
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    // Two bytes as hex, 0x02 then the left state. For example, left on gives
                    // "0201" in whatever case BinaryUtils produces.
                    String rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ (byte) 0x02 , leftPower } );
                    Object o = payloadMap.get ( "107" );
                    if ( o != null )
                    {
                        byte[] bytes = BinaryUtils.hexStringToBytes ( o.toString ( ) );
                        if ( bytes != null && bytes.length == 2 )
                        {
                            rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ bytes[ 0 ] , leftPower } );
                        }
                    }
                    payloadMap.put ( "107" , rightDataStr );
                    payloadMap.put ( "101" , "xdddhvid" );


                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByDevice = KxDevice.getCommandsByDps ( deviceBean.productId , "107" , rightDataStr );
                        // The cloud path publishes dp "107" with the two-byte string.
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDpsByDevice ( deviceBean.getDevId ( ) , dpsByDevice , new DeviceCallBack ( )
                        {

                        } );
                    }
                    else
                    {
                        // Without an online gateway the seven-byte frame goes over the mesh by
                        // hardware id.
                        DataModel.sendData ( deviceEntities.get ( currentClickPosition ).getHardwareId ( ) , data , false );
                    }
                }
            }
            else
            {

                if ( GlobalBean.offLineMode )
                {
                    // Offline groups take the frame over the mesh by gid.
                    DataModel.sendData ( groupEntities.get ( currentClickPosition ).getGid ( ) , data , false );
                }
                else
                {
                    // The group is looked up by name; its first member's productId builds the
                    // cloud command.
                    GroupBean groupBean = NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).getGroupBeanByName (groupEntities.get ( currentClickPosition ).getName ( ) );
                    HashMap < String , Object > payloadMap = new LinkedHashMap <> ( );
                    String rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ (byte) 0x02 , leftPower } );
                    Object o = payloadMap.get ( "107" );
                    if ( o != null )
                    {
                        byte[] bytes = BinaryUtils.hexStringToBytes ( o.toString ( ) );
                        if ( bytes != null && bytes.length == 2 )
                        {
                            rightDataStr = BinaryUtils.bytesToHexString ( new byte[]{ bytes[ 0 ] , leftPower } );
                        }
                    }
                    payloadMap.put ( "107" , rightDataStr );


                    boolean isOnline = NortazoManager.isOnline;
                    boolean isHaveGateway = NortazoManager.isHaveGateway;
                    if ( isOnline && isHaveGateway )
                    {
                        //发送数据指令 dps协议
                        String dpsByGroup = KxDevice.getCommandsByDps ( groupBean.getDeviceBeans ( ).get ( 0 ).productId , "107" , rightDataStr );
                        // The group command is published with the mesh id from sigMeshBean, and
                        // the result is not reported.
                        NortazoManager.getInstance ( App.get ( ).getApplicationContext ( ) ).publishDps ( NortazoManager.sigMeshBean.getMeshId ( ) , groupBean , dpsByGroup , new IResultCallback ( )
                        {

                            @Override
                            public void onError ( String code , String error )
                            {

                            }

                            @Override
                            public void onSuccess ( )
                            {

                            }
                        } );
                    }
                    else
                    {
                        // Without an online gateway the seven-byte frame goes over the mesh by
                        // gid.
                        DataModel.sendData ( groupEntities.get ( currentClickPosition ).getGid ( ) , data , false );
                    }

                    payloadMap.put ( "101" , "xdddhvid" );
                }
            }
        }
        else
        {

            // The log reports leftLockOn, the same flag that decides the branch above.
            Log.e ( "点击ppt" , "童锁开启:" + powerpointBottomUiBean.leftLockOn );
            ToastUtils.showToast ( R.string.childlock_active );
        }
    }

    public void showDevicePop() {
        // Uses the position saved by the last device click.
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        StringUtils.clearNull(deviceEntity.getHardwareName());
        // The pop type read from the hardware name chooses the popup. Each branch builds a new
        // bean, so values from an earlier popup are not carried over.
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());
        if (PopType.FAN.equals(popType)) {
            fanControlItemBean = new FanControlItemBean();
            fanControlItemBean.modelId = deviceEntity.getHardwareId();
            // The fan popup's isOn is the lamp switch, not the fan motor.
            fanControlItemBean.isOn = deviceEntity.isLampSwitch();
            fanControlItemBean.hardwareId = deviceEntity.getHardwareId();
            fanControlItemBean.name = deviceEntity.getName();
            fanControlItemBean.lampSwitchIsEnabled = deviceEntity.isLampIsEnabled();
            //风扇
            fanControlItemBean.funSwitch = deviceEntity.isFanSwitch();
            // The last speed is copied only when the fan is on; otherwise speedVlaue keeps the new
            // bean's default.
            if (deviceEntity.isFanSwitch()) {
                fanControlItemBean.speedVlaue = deviceEntity.getFanLastSwitch();
            }
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            fanControlItemBean.imageResOn = deviceUiMap.onResId;
            // A first-set value of 0 disables the lamp footer; any other value enables it.
            if (deviceEntity.getFanIsFristSet() == 0) {
                fanControlItemBean.lampFootLayoutIsEnabled = false;
            } else {
                fanControlItemBean.lampFootLayoutIsEnabled = true;
            }
            // Setting this lets onEvent accept responses from this fan.
            currentDeviceEntity = deviceEntity;
            // Requests the device state. A LIGHT_STATE reply from this hardware id is then routed
            // by onEvent to fanControlPowerState, which updates the popup.
            LightModel.getState(deviceEntity.getHardwareId());
            view.popFanControlPop(fanControlItemBean, deviceEntity);
        } else if (PopType.RGB_CW.equals(popType)) {
            // The colour light popup starts from the stored power, colour temperature, supports,
            // RGB, level and speed.
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            // Any non-zero power counts as on.
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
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
            // The save label is the lower-case string resource here; several other popups use
            // save_cap.
            rgbcwBottomUiBean.rightTvResId = R.string.save;
            view.showBuldPop(rgbcwBottomUiBean);
        } else if (PopType.CCT_DOWN_LIGHT.equals(popType)) {
            // CCT down lights fill the same bean type and fields as colour lights but open a
            // different popup.
            rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
            rgbcwBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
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
            // The dry contact's dryType selects the mode name shown in the switch popup.
            int dryType = deviceEntity.getDryType();
            int nameRes = DryContactBottomUiBean.state2NameRes(dryType);
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            switchBottomUiBean.dryModeNameRes = nameRes;
            // The left control is hidden in this popup.
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.SWITCH.equals(popType) || PopType.SLIMRELAY.equals(popType)) {
            switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = deviceEntity.getHardwareId();
            switchBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
            switchBottomUiBean.name = deviceEntity.getName();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            switchBottomUiBean.imageResOn = deviceUiMap.onResId;
            // A value of 0 here leaves the popup without a dry-contact mode label.
            switchBottomUiBean.dryModeNameRes = 0;
            switchBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            switchBottomUiBean.rightTvResId = R.string.save;
            view.showSwitchPop(switchBottomUiBean);
        } else if (PopType.DIMMER.equals(popType)) {
            // The dimmer popup starts from the stored power and level.
            dimmerBottomUiBean = new DimmerBottomUiBean();
            dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            dimmerBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            dimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            dimmerBottomUiBean.name = deviceEntity.getName();
            // The stored level is the starting point that the slider handler then overwrites.
            dimmerBottomUiBean.Level = deviceEntity.getLevel();
            dimmerBottomUiBean.isLeftVisiable = false;
            currentDeviceEntity = deviceEntity;
            dimmerBottomUiBean.rightTvResId = R.string.save;
            view.showDimmerPop(dimmerBottomUiBean);
        } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
            // The socket popup loads both outlets' lock and power states from the entity.
            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            powerpointBottomUiBean.imageResOn = deviceUiMap.onResId;
            powerpointBottomUiBean.name = deviceEntity.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.rightTvResId = R.string.save_cap;
            powerpointBottomUiBean.isNeedShowSelectUi = true;
            powerpointBottomUiBean.isLockCanSelectPower = true;
            // A set lock flag makes the outlet handlers show the child-lock toast instead of
            // sending.
            powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
            powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
            powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
            powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
            // The save guard is reset, so a new outlet press is needed before saving.
            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showVertivalScoketPop(powerpointBottomUiBean);
        } else if (PopType.PPT.equals(popType)) {
            // Power points fill the same fields as vertical sockets but open a different popup.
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
            // The save guard is reset here too.
            isClickPPT = false;
            currentDeviceEntity = deviceEntity;
            view.showPowerpointPop(powerpointBottomUiBean);
        } else if (PopType.CURTAIN.equals(popType)) {
            // Curtain popups start at step 4.
            curtainBottomUiBean = new CurtainBottomUiBean();

            curtainBottomUiBean.modelId = deviceEntity.getHardwareId();
            curtainBottomUiBean.isRightVisible = true;
            curtainBottomUiBean.rightTvResId = R.string.save_cap;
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
            // The thermostat popup starts from the stored fan coil, current and target
            // temperatures, mode and speed.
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
            // Only a power value of exactly 1 counts as on here, while the other branches treat
            // any non-zero value as on.
            thermostatBottomUiBean.isOn = deviceEntity.getPower() == 1 ? true : false;
            currentDeviceEntity = deviceEntity;
            view.showThermostatPop(thermostatBottomUiBean);
        } else if (PopType.TDS_1.equals(popType)
                || PopType.TDS_2.equals(popType)
                || PopType.TDS_3.equals(popType)) {
            // One-, two- and three-channel dimmer panels share this popup.
            t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
            t3DimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3DimmerBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
            t3DimmerBottomUiBean.name = deviceEntity.getName();
            // Only a power value of 1 counts as on.
            t3DimmerBottomUiBean.isOn = deviceEntity.getPower() == 1;
            currentDeviceEntity = deviceEntity;
            // The scene-schedule flag is set for this popup.
            t3DimmerBottomUiBean.isSceneSchedule = true;

            // All three channel-enabled flags start false, so the channel data the T3 handlers
            // build stays empty until the popup enables a channel.
            t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntity);

        } else if (PopType.TSS_1.equals(popType)
                || PopType.TSS_2.equals(popType)
                || PopType.TSS_3.equals(popType)) {
            // One-, two- and three-channel switch panels share this popup and start with all
            // channels disabled in the same way.
            t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
            t3SwitchBottomUiBean.modelId = deviceEntity.getHardwareId();

            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            t3SwitchBottomUiBean.imageResOn = deviceUiMap.onResId;
            t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;

            currentDeviceEntity = deviceEntity;
            t3SwitchBottomUiBean.isSceneSchedule = true;
            // The panel data comes from the entity, with the three channel-enabled flags cleared
            // below.
            t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
            t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
            t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;
            view.showT3SwitchPop(t3SwitchBottomUiBean, deviceEntity);
        }

    }

    @Override
    public void onPowerpointRightPower() {
        // A set right lock blocks the press and only the toast runs.
        if (!powerpointBottomUiBean.rightLockOn) {
            // The press counts for the save guard.
            isClickPPT = true;
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            // 1 when the right outlet is now on, 0 when off.
            byte rightPower = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
            // Same seven-byte layout as the left handler, with 0x01 in the third byte and the
            // right state in the sixth.
            byte[] bytes = new byte[]{0x51, 0x05, 0x01, 0x01, 0x01, rightPower, 0x00};
            if (currentListClick == 0) {
                if (GlobalBean.offLineMode) {
                    // Offline devices take the frame over the mesh by hardware id.
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), bytes, false);
                } else {
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    if (null != deviceBean) {
                        deviceBean.getDevId();
                    }
                    HashMap<String, Object> vertMap = new LinkedHashMap<>();
                    // The byte order is the reverse of the left handler: the right state first,
                    // then 0x02. For example, right on gives "0102".
                    String hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, 0x02});
                    //查询属性是不是有
                    Object dps6 = vertMap.get("107");
                    if (null != dps6) {
                        byte[] bytes1 = BinaryUtils.hexStringToBytes(dps6.toString());
                        if (null != bytes1 && bytes1.length == 2) {
                            hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, bytes1[1]});
                        }
                    }
                    vertMap.put("107", hexValue);
                    vertMap.put("101", "xdddhvid");
                    // The command goes through NortazoManager only when online with a gateway.
                    // Otherwise the same payload is sent over the mesh by hardware id.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // The cloud path publishes dp "107" with the two-byte string.
                        String commandsByDps = KxDevice.getCommandsByDps(deviceBean.productId, "107", hexValue);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(),
                                commandsByDps, new DeviceCallBack() {
                                });
                    } else {
                        // Without an online gateway the seven-byte frame goes over the mesh by
                        // hardware id.
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), bytes, false);
                    }
                }
            } else {
                if (GlobalBean.offLineMode) {
                    // Offline groups take the frame over the mesh by gid.
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), bytes, false);
                } else {
                    // The group is looked up by name; its first member's productId builds the
                    // cloud command.
                    GroupBean groupBeanBeanByName = NortazoManager.getInstance(App.get().getApplicationContext()).
                            getGroupBeanByName(groupEntities.get(currentClickPosition).getName());

                    HashMap<String, Object> vertMap = new LinkedHashMap<>();
                    String hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, 0x02});
                    //查询属性是不是有
                    Object dps6 = vertMap.get("107");
                    if (null != dps6) {
                        byte[] bytes1 = BinaryUtils.hexStringToBytes(dps6.toString());
                        if (null != bytes1 && bytes1.length == 2) {
                            hexValue = BinaryUtils.bytesToHexString(new byte[]{rightPower, bytes1[1]});
                        }
                    }
                    vertMap.put("107", hexValue);
                    vertMap.put("101", "xdddhvid");
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // The group command is built from the first member's productId and the
                        // two-byte string.
                        String commandsByDps = KxDevice.getCommandsByDps(groupBeanBeanByName.getDeviceBeans().get(0).productId, "107",
                                hexValue);

                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeanBeanByName, commandsByDps, new IResultCallback() {
                                    @Override
                                    public void onError(String s, String s1) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    } else {
                        // Without an online gateway the frame goes over the mesh by gid.
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), bytes, false);
                    }
                }
            }
        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            // Shown when the right outlet is locked.
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    @Override
    public void onSingleSelectDialogItemClick(int which) {
        // This is reached only after a device click opened the single-select dialog, so the
        // position indexes deviceEntities.
        ProductType popType = ProductType.getByName(deviceEntities.get(currentClickPosition).getHardwareName());
        // Maps the product to a kind code and copies the choice into rc_index_bit. For example, a
        // fan with choice 1 gives deviceType 2 and rc_index_bit 1. A choice outside 0 to 2 leaves
        // rc_index_bit unchanged.
        if (ProductType.CURTAIN.equals(popType)) {
            deviceType = 3;
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;
            } else if (which == 2) {
                rc_index_bit = 2;
            }
        } else if (ProductType.FAN.equals(popType)) {
            deviceType = 2;
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;

            } else if (which == 2) {
                rc_index_bit = 2;
            }
        } else if (ProductType.TDS_2.equals(popType)
                || ProductType.TSS_2.equals(popType)
                || ProductType.TDS_3.equals(popType)
                || ProductType.TSS_3.equals(popType)) {
            // Two- and three-channel T3 panels use code 5.
            deviceType = 5;
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;

            } else if (which == 2) {
                rc_index_bit = 2;
            }
        } else {
            // Anything else, in practice the power point, uses code 1.
            deviceType = 1;
            if (which == 0) {
                rc_index_bit = 0;
            } else if (which == 1) {
                rc_index_bit = 1;

            } else if (which == 2) {
                rc_index_bit = 2;
            }
        }
        // The wheel picker then records with these two values.
        showTriggerActionTypePickDialog();
    }

    /**
     * @param deviceEntitys 请求列表中最后一个设备的灯光状态
     */
    private void getServiceDataByDeviceID(ArrayList<DeviceEntity> deviceEntitys) {
        // A null or empty list does nothing.
        if (deviceEntitys != null && deviceEntitys.size() > 0) {
            // Only the last device gets asked. Its reply reaches onEvent because it becomes
            // currentDeviceEntity.
            DeviceEntity deviceEntity = deviceEntitys.get(deviceEntitys.size() - 1);
            if (deviceEntity != null) {
                // Replaces whatever device onEvent listened to before.
                currentDeviceEntity = deviceEntity;
                LightModel.getState(deviceEntity.getHardwareId());
            }
        }
    }

    public void showGroupPop() {
        // The group's members are queried by gid, and the popup opens when that query emits.
        GroupEntity groupEntity = groupEntities.get(currentClickPosition);
        // Every branch below runs inside this callback, so the popup choice waits for the member
        // query.
        compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain()).subscribe(deviceEntitys -> {

            // In online mode the member list is first reconciled with all loaded devices through
            // LUtils.syncDeviceGroupIndex.
            if (!GlobalBean.offLineMode) {
                deviceEntitys = LUtils.syncDeviceGroupIndex(deviceEntitys, this.deviceEntities, groupEntity);
            }
            // GroupUtil picks one popup kind from the member devices.
            PopType lightType = GroupUtil.judgePopTypeByDevice(deviceEntitys);
            if (PopType.FAN.equals(lightType)) {
                //风扇灯
                fanControlItemBean = new FanControlItemBean();
                // The gid serves as both model id and hardware id. The lamp state comes from the
                // group state, while the fan starts off with speed 0.
                fanControlItemBean.modelId = groupEntity.getGid();
                fanControlItemBean.isOn = groupEntity.getGroupState().isOn;
                fanControlItemBean.hardwareId = groupEntity.getGid();
                fanControlItemBean.name = groupEntity.getName();
                // The lamp switch is always enabled for groups.
                fanControlItemBean.lampSwitchIsEnabled = true;
                fanControlItemBean.funSwitch = false;
                fanControlItemBean.speedVlaue = 0;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                fanControlItemBean.imageResOn = groupUiMap.onResId;
                fanControlItemBean.lampFootLayoutIsEnabled = true;
                // After the popup opens, the members are queried again and passed to
                // getServiceDataByDeviceID, which asks the last member for its state.
                view.popFanControlPop(fanControlItemBean);
                //如果是风扇灯后续会有更新
                compositeDisposable.add(DeviceRepository.getInstance().getByGid(groupEntity.getGid()).compose(RxGenericHelper.subIoObMain()).subscribe(d -> getServiceDataByDeviceID(d)));

            } else if (PopType.RGB_CW.equals(lightType)) {
                //RGB_CW 彩灯
                rgbcwBottomUiBean = new RgbcwBottomUiBean();
                // Group colour lights start from fixed values (temperature 0, supports 0, red 255,
                // green 0, blue 0, level 125) rather than from any member.
                rgbcwBottomUiBean.modelId = groupEntity.getGid();
                rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                rgbcwBottomUiBean.ColorTemperature = 0;
                rgbcwBottomUiBean.Supports = 0;
                rgbcwBottomUiBean.Red = 255;
                rgbcwBottomUiBean.Green = 0;
                rgbcwBottomUiBean.Blue = 0;
                rgbcwBottomUiBean.Level = 125;
                //风扇或彩灯的速度
                rgbcwBottomUiBean.speedSb = -1;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                rgbcwBottomUiBean.imageResOn = groupUiMap.onResId;
                rgbcwBottomUiBean.name = groupEntity.getName();
                rgbcwBottomUiBean.rightTvResId = R.string.save;
                view.showBuldPop(rgbcwBottomUiBean);

            } else if (PopType.CCT_DOWN_LIGHT.equals(lightType)) {
                //CCT,色温灯 目前色温灯和RGB_CW使用同一套popup
                rgbcwBottomUiBean = new RgbcwBottomUiBean();
                // Group CCT lights start from the same fixed values.
                rgbcwBottomUiBean.modelId = groupEntity.getGid();
                rgbcwBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                rgbcwBottomUiBean.ColorTemperature = 0;
                rgbcwBottomUiBean.Supports = 0;
                rgbcwBottomUiBean.Red = 255;
                rgbcwBottomUiBean.Green = 0;
                rgbcwBottomUiBean.Blue = 0;
                rgbcwBottomUiBean.Level = 125;
                //风扇或彩灯的速度
                rgbcwBottomUiBean.speedSb = -1;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                rgbcwBottomUiBean.imageResOn = groupUiMap.onResId;
                rgbcwBottomUiBean.name = groupEntity.getName();
                rgbcwBottomUiBean.rightTvResId = R.string.save;
                view.showCctDownlightPop(rgbcwBottomUiBean);

            } else if (PopType.SWITCH.equals(lightType) || PopType.SLIMRELAY.equals(lightType)) {
                //switch
                switchBottomUiBean = new SwitchBottomUiBean();
                // Group switches take their on state from the group state.
                switchBottomUiBean.modelId = groupEntity.getGid();
                switchBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                switchBottomUiBean.isLeftVisiable = false;
                switchBottomUiBean.name = groupEntity.getName();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                switchBottomUiBean.imageResOn = groupUiMap.onResId;
                switchBottomUiBean.rightTvResId = R.string.save;
                view.showSwitchPop(switchBottomUiBean);

            } else if (PopType.DIMMER.equals(lightType)) {
                //DIMMER
                dimmerBottomUiBean = new DimmerBottomUiBean();
                // Group dimmers start at level 125 with the group's on state.
                dimmerBottomUiBean.modelId = groupEntity.getGid();
                dimmerBottomUiBean.isOn = groupEntity.getGroupState().isOn;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                dimmerBottomUiBean.imageResOn = groupUiMap.onResId;
                dimmerBottomUiBean.name = groupEntity.getName();
                // A fixed starting level, not a member's stored level.
                dimmerBottomUiBean.Level = 125;
                dimmerBottomUiBean.rightTvResId = R.string.save;
                view.showDimmerPop(dimmerBottomUiBean);

            } else if (PopType.VERTICAL_SOCKET.equals(lightType)) {
                // Group sockets copy lock and power flags from the group state only when it is
                // present; otherwise the new bean's defaults stay.
                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                powerpointBottomUiBean.imageResOn = groupUiMap.onResId;
                powerpointBottomUiBean.name = groupEntity.getName();
                powerpointBottomUiBean.isLeftVisiable = false;
                powerpointBottomUiBean.rightTvResId = R.string.save_cap;
                powerpointBottomUiBean.isNeedShowSelectUi = true;
                powerpointBottomUiBean.isLockCanSelectPower = true;
                // The group state supplies the outlet flags.
                LargeListItemUiBean largeListItemUiBean = groupEntity.getGroupState();
                if (largeListItemUiBean != null) {
                    powerpointBottomUiBean.leftLockOn = largeListItemUiBean.powerpointLeftLockOnOff;
                    powerpointBottomUiBean.leftPowerOn = largeListItemUiBean.powerpointLeftPowerOnOff;
                    powerpointBottomUiBean.rightLockOn = largeListItemUiBean.powerpointRightLockOnOff;
                    powerpointBottomUiBean.rightPowerOn = largeListItemUiBean.powerpointRightPowerOnOff;
                }
                view.showVertivalScoketPop(powerpointBottomUiBean);

            } else if (PopType.PPT.equals(lightType)) {

                // Group power points load their flags the same way.
                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                powerpointBottomUiBean.imageResOn = groupUiMap.onResId;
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

            } else if (PopType.CURTAIN.equals(lightType)) {
                // Group curtains start at step 4.
                curtainBottomUiBean = new CurtainBottomUiBean();
                curtainBottomUiBean.modelId = groupEntity.getGid();
                curtainBottomUiBean.isRightVisible = true;
                curtainBottomUiBean.rightTvResId = R.string.save_cap;
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                curtainBottomUiBean.imageResOn = groupUiMap.onResId;
                curtainBottomUiBean.name = groupEntity.getName();
                curtainBottomUiBean.step = 4;
                view.showCurtainPop(curtainBottomUiBean);
            } else if (PopType.TEMPERATURE.equals(lightType)) {
                // Group thermostats get only the name, icon and save label, with no temperatures
                // or mode.
                thermostatBottomUiBean = new ThermostatBottomUiBean();
                thermostatBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                thermostatBottomUiBean.imageResOn = groupUiMap.onResId;
                thermostatBottomUiBean.rightTvResId = R.string.save_cap;
                thermostatBottomUiBean.name = groupEntity.getName();
                view.showThermostatPop(thermostatBottomUiBean);
            } else if (PopType.TDS_1.equals(lightType) || PopType.TDS_2.equals(lightType) || PopType.TDS_3.equals(lightType)) {
                // The first member supplies the panel data and becomes currentDeviceEntity, so the
                // group needs at least one member.
                t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
                t3DimmerBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                t3DimmerBottomUiBean.imageResOn = groupUiMap.onResId;
                t3DimmerBottomUiBean.rightTvResId = R.string.save_cap;
                t3DimmerBottomUiBean.name = groupEntity.getName();
                // onEvent then listens to this first member.
                currentDeviceEntity = deviceEntitys.get(0);
                t3DimmerBottomUiBean.isSceneSchedule = true;
                t3DimmerBottomUiBean.panelModeData = deviceEntitys.get(0).getPanelModeData();
                t3DimmerBottomUiBean.panelModeData.firstChannelEnabel = false;
                t3DimmerBottomUiBean.panelModeData.secondChannelEnabel = false;
                t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel = false;
                view.showT3DimmerPop(t3DimmerBottomUiBean, deviceEntitys.get(0));
            } else if (PopType.TSS_1.equals(lightType) || PopType.TSS_2.equals(lightType) || PopType.TSS_3.equals(lightType)) {
                // Switch panel groups use the first member in the same way.
                t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
                t3SwitchBottomUiBean.modelId = groupEntity.getGid();
                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                t3SwitchBottomUiBean.imageResOn = groupUiMap.onResId;
                t3SwitchBottomUiBean.rightTvResId = R.string.save_cap;
                currentDeviceEntity = deviceEntitys.get(0);
                t3SwitchBottomUiBean.isSceneSchedule = true;
                t3SwitchBottomUiBean.panelModeData = deviceEntitys.get(0).getPanelModeData();
                t3SwitchBottomUiBean.panelModeData.firstChannelEnabel = false;
                t3SwitchBottomUiBean.panelModeData.secondChannelEnabel = false;
                t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel = false;
                view.showT3SwitchPop(t3SwitchBottomUiBean, deviceEntitys.get(0));
            }
        }));

    }

    @Override
    public void onCurtainStepOneTouchDownClick() {
        // curtainAction 2 makes onCurtainStartSetting record the curtain as off.
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(deviceEntity.getHardwareId(), action, false);
        } else {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(groupEntity.getGid(), action, false);
        }
    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(deviceEntity.getHardwareId(), action, false);

        } else {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(groupEntity.getGid(), action, false);
        }
    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(deviceEntity.getHardwareId(), action, false);
        } else {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            byte[] action = new byte[]{};
            DataModel.sendData(groupEntity.getGid(), action, false);
        }
    }

    @Override
    public void onCurtainPauseClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }

    @Override
    public void onCurtainStepBeginClick() {
        // If the mesh library reports it is available, the step starts at once. Otherwise the
        // start waits for a reconnect.
        boolean isOk = MeshLibraryManager.checkAvailability(App.get().getApplicationContext());
        // An available mesh skips the wait and Bluetooth setup.
        if (isOk) {
            onCurtainStepBegin();
        } else {
            // wait for the mesh to reconnect, then start the step
            if (reConnectDisposable != null) {
                // An earlier wait is disposed, so one click sequence leaves at most one pending
                // start.
                reConnectDisposable.dispose();
            }
            // take(1) ends the subscription after the first ReConnectSuccess, so each click starts
            // the step at most once.
            reConnectDisposable = RxBus.get().toObservable(RxEvents.ReConnectSuccess.class).take(1).subscribe(this::reConnectSuccess);
            compositeDisposable.add(reConnectDisposable);
            // Asks BlueTYUtils to turn Bluetooth on, using the app's current activity.
            BlueTYUtils blueTYUtils = new BlueTYUtils(App.get().mActivity);
            blueTYUtils.enableBt();
        }
    }

    private void reConnectSuccess(RxEvents.ReConnectSuccess event) {
        // Runs the deferred start once the reconnect event arrives.
        onCurtainStepBegin();

    }

    public void onCurtainStepBegin() {
        // Always uses the device list, so it expects a device to be current.
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, true);
    }

    @Override
    public void onCurtainStepOneTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {
        DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
        byte[] action = new byte[]{};
        DataModel.sendData(deviceEntity.getHardwareId(), action, false);
    }

    @Override
    public void onCurtainCloseClick() {
        // curtainAction 2 makes the later save record the curtain as off.
        curtainBottomUiBean.curtainAction = 2;
        if (currentListClick == 0) {//方案结构的设备
            // Offline devices take the close over the mesh and their row is marked off.
            if (GlobalBean.offLineMode) {
                DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
                byte[] action = new byte[]{};
                DataModel.sendData(deviceEntity.getHardwareId(), action, false);
                devices.get(currentClickPosition).isOn = false;
            } else {
                // Online path: the cloud record for this device.
                DeviceBean device = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                HashMap<String, Object> dps = new LinkedHashMap<>();
                // Close is dp "105" with "01"; the open handler uses "02".
                dps.put("105", "01");
                dps.put("101", device.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The close command goes out through the cloud when online with a gateway.
                    String cmd = KxDevice.getCommandsByDps(device.productId, "105", "01");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(device.getDevId(), cmd, new DeviceCallBack() {
                    });
                } else {
                    DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
                    byte[] action = new byte[]{};
                    DataModel.sendData(deviceEntity.getHardwareId(), action, false);
                }
                // The row is marked off after either path.
                devices.get(currentClickPosition).isOn = false;
            }
        } else {//方案结构组的数据
            // Offline groups take the close over the mesh by gid.
            if (GlobalBean.offLineMode) {
                GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                byte[] action = new byte[]{};
                DataModel.sendData(groupEntity.getGid(), action, false);
                groups.get(currentClickPosition).isOn = false;
            } else {
                // The group is looked up by name; its first member's productId builds the command.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                HashMap<String, Object> dps = new LinkedHashMap<>();
                dps.put("105", "01");
                dps.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The close is published as dp "105" with "01" through the group's mesh id.
                    String cmd = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", "01");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, cmd, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                    byte[] action = new byte[]{};
                    DataModel.sendData(groupEntity.getGid(), action, false);
                }
                // The group row is marked off after either path.
                groups.get(currentClickPosition).isOn = false;
            }
        }

    }

    @Override
    public void onCurtainOpenClick() {
        // curtainAction 1 is the only value onCurtainStartSetting records as on.
        curtainBottomUiBean.curtainAction = 1;
        if(currentListClick == 0) {
            if(GlobalBean.offLineMode){
                // Offline devices take the open over the mesh and their row is marked on.
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(),new byte[]{}, false);
                devices.get(currentClickPosition).isOn = true;
            } else {
                // The cloud record may be missing; the check below then falls back to the mesh.
                com.tuya.smart.sdk.bean.DeviceBean tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String productId = "";
                if (tuyaDevice != null) {
                    productId = tuyaDevice.getDevId();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("105", "02");
                // The cloud path needs both flags and a cloud record.
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway && tuyaDevice != null) {
                    linkedHashMap.put("101", tuyaDevice.getParentId());
                    // Open is dp "105" with "02".
                    String command = KxDevice.getCommandsByDps(tuyaDevice.productId,"105","02");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(tuyaDevice.getDevId(),  command, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(),new byte[]{}, false);
                }
                // The row is marked on after either path.
                devices.get(currentClickPosition).isOn = true;
            }

        } else {
            if(GlobalBean.offLineMode){
                // Offline groups take the open over the mesh by gid.
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(),new byte[]{}, false);
                groups.get(currentClickPosition).isOn = true;
            } else {
                // The group is looked up by name; its first member's productId builds the command.
                com.tuya.smart.sdk.bean.GroupBean tuyaGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (tuyaGroup != null) {
                    tuyaGroup.getCategory();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("105", "02");
                linkedHashMap.put("101", tuyaGroup.getDeviceBeans().get(0).productId);
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway){
                    // The open is published as dp "105" with "02".
                    String command = KxDevice.getCommandsByDps(tuyaGroup.getDeviceBeans().get(0).productId,"105","02");
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),tuyaGroup, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(),new byte[]{}, false);
                }
                groups.get(currentClickPosition).isOn = true;
            }

        }
    }

    @Override
    public void onCurtainP25Click() {
        // curtainAction 5 is recorded as off by onCurtainStartSetting, like the other position
        // actions.
        curtainBottomUiBean.curtainAction = 5;
        // The level sent is Math.round(255 * 0.75) = 191 (from 191.25), addressed by hardware id
        // for devices and by gid for any other list kind.
        LightModel.setLevel(currentListClick==0? deviceEntities.get(currentClickPosition).getHardwareId():groupEntities.get(currentClickPosition).getGid(), (int)Math.round(255 * 0.75),true);

    }

    @Override
    public void onCurtainP50Click() {
        // curtainAction 4.
        curtainBottomUiBean.curtainAction = 4;
        // Math.round(127.5) rounds half up, so 128 is sent.
        LightModel.setLevel(currentListClick==0? deviceEntities.get(currentClickPosition).getHardwareId():groupEntities.get(currentClickPosition).getGid(), (int)Math.round(255 * 0.5),true);


    }

    @Override
    public void onCurtainP75Click() {
        // curtainAction 3.
        curtainBottomUiBean.curtainAction = 3;
        // Math.round(63.75) gives 64.
        LightModel.setLevel(currentListClick==0? deviceEntities.get(currentClickPosition).getHardwareId():groupEntities.get(currentClickPosition).getGid(), (int)Math.round(255 * 0.25),true);

    }

    @Override
    public void onCurtainStartSetting() {
        if(currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // Only curtainAction 1 (open) counts as on. 2 (close) and the position actions 3, 4
            // and 5 all record off.
            boolean isOn = curtainBottomUiBean.curtainAction == 1?true:(curtainBottomUiBean.curtainAction==2?false:false);
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
            // Curtain records use deviceType 3.
            onActionTriggerSetting(3,isOn,deviceEntity.getDid(),deviceEntity.getName(), devices.get(currentClickPosition).imageResOn,1,0);
        } else if(currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            boolean isOn = curtainBottomUiBean.curtainAction == 1?true:(curtainBottomUiBean.curtainAction==2?false:false);
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(3,isOn,groupEntity.getGid(),groupEntity.getName(), groups.get(currentClickPosition).imageResOn,2,0);
        } else if(currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn = curtainBottomUiBean.curtainAction == 1?true:(curtainBottomUiBean.curtainAction==2?false:false);
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(3,isOn,roomEntity.getRid(),roomEntity.getName(), rooms.get(currentClickPosition).imageResOn,3,0);
        }
    }

    @Override
    public void onFanControlStartSetting() {
        if(currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // The fan's lamp state decides the recorded on state.
            boolean isOn = fanControlItemBean.isOn;
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
            // Fan records use deviceType 2.
            onActionTriggerSetting(2,fanControlItemBean.isOn,deviceEntity.getDid(),deviceEntity.getName(), devices.get(currentClickPosition).imageResOn,1,0);
        } else if(currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            boolean isOn = fanControlItemBean.isOn;
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(2,fanControlItemBean.isOn,groupEntity.getGid(),groupEntity.getName(), groups.get(currentClickPosition).imageResOn,2,0);
        } else if(currentListClick == 2 ) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn = fanControlItemBean.isOn;
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(2,fanControlItemBean.isOn,roomEntity.getRid(),roomEntity.getName(), rooms.get(currentClickPosition).imageResOn,3,0);
        }

    }

    @Override
    public void onLightSwitchSetting(boolean isOn) {
        // Device whose lamp and fan fields are updated to match the frame sent.
        DeviceEntity deviceEntity = null;
        if(currentListClick == 0) {
            deviceEntity = deviceEntities.get(currentClickPosition);
        } else {
            // For groups this is the first loaded device in the group, or a new empty entity if
            // none matches.
            deviceEntity = getDeviceEntityByGid(groupEntities.get(currentClickPosition));
        }
        // The argument is the current lamp state and the bean takes the opposite.
        fanControlItemBean.isOn = !isOn;                              //lightSwitch
        int lightSwitch = 0;
        // The lamp byte and eveD2 follow the new lamp state: 1 on, 0 off.
        if(!fanControlItemBean.isOn) {
            deviceEntity.setLampSwitch(false);
            deviceEntity.eveD2 = 0;
            lightSwitch = 0;
        } else {
            deviceEntity.setLampSwitch(true);
            deviceEntity.eveD2 = 1;
            lightSwitch = 1;
        }
        // eveType is set to 20 for every fan frame.
        deviceEntity.eveType = 20;
        int fanSwitch = 0;
        int fanLevel = 0;
        // Speed mapping: 0 is fan off at level 0; 1, 2 and 3 are fan on at levels 0, 1 and 2; any
        // other value counts as off. For example, speed 3 gives fanSwitch 1 and fanLevel 2. The
        // last speed is saved only for speeds 1 to 3.
        if(fanControlItemBean.speedVlaue == 0) {
            deviceEntity.eveD0 = 0;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(false);
            fanSwitch = 0;
            fanLevel = 0;
        } else if(fanControlItemBean.speedVlaue == 1){
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            fanSwitch = 1;
            fanLevel = 0;
        } else if(fanControlItemBean.speedVlaue == 2) {
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 1;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            fanSwitch = 1;
            fanLevel = 1;
        } else if(fanControlItemBean.speedVlaue == 3) {
            deviceEntity.eveD0 = 1;
            deviceEntity.eveD1 = 2;
            deviceEntity.setFanSwitch(true);
            deviceEntity.setFanLastSwitch(fanControlItemBean.speedVlaue);
            fanSwitch = 1;
            fanLevel = 2;
        } else {
            deviceEntity.eveD0 = 0;
            deviceEntity.eveD1 = 0;
            deviceEntity.setFanSwitch(false);
            fanSwitch = 0;
            fanLevel = 0;
        }
        //0x9c 0x05 0x01
        //D0:[1,0]、D1:[1,0,2]、D2:[1,0]
        byte[] data = new byte[]{
                (byte) 0x9c,
                (byte) 0x05,
                (byte) 0x01,
                (byte) fanSwitch,
                (byte) fanLevel,
                (byte) lightSwitch,
                (byte) (++sn)
        };

        // The frame built above holds fanSwitch, fanLevel and lightSwitch, then the
        // pre-incremented sn. For example, speed 2 with the lamp on and sn at 9 gives bytes 9C 05
        // 01 01 01 01 0A. The address is the hardware id for devices and the gid otherwise.
        int hardwareId = 0;
        if(currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }
        if(currentListClick == 0) {
            // Offline devices take the frame over the mesh.
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {

                // The cloud record is used only on the online path below.
                com.tuya.smart.sdk.bean.DeviceBean tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String productId = "";
                if (tuyaDevice != null) {
                    productId = tuyaDevice.getDevId();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                // The three state bytes as hex, for example fan on, level 1, lamp on gives
                // "010101".
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101","");
                // The cloud path publishes dp "104" with the three-byte string; otherwise the full
                // frame goes over the mesh.
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaDevice.productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(tuyaDevice.getDevId(),  command, new DeviceCallBack() {
                    });
                } else {
                    // Without an online gateway the full frame goes over the mesh.
                    DataModel.sendData(hardwareId,data, false);
                }
                // The popup bean remembers the address the command went to.
                fanControlItemBean.hardwareId = hardwareId;
            }

        } else {
            // Offline groups take the frame over the mesh by gid.
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {
                GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                // The group is looked up by name; its first member's productId builds the cloud
                // command.
                GroupBean tuyaGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntity.getName());
                if (tuyaGroup != null) {
                    tuyaGroup.getCategory();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101","");
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The group command is published as dp "104" with the three-byte string.
                    String command = KxDevice.getCommandsByDps(tuyaGroup.getDeviceBeans().get(0).productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),tuyaGroup, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardwareId,data, false);
                }
                fanControlItemBean.hardwareId = hardwareId;
            }

        }
    }

    @Override
    public void onFanSwitchSetting(int speedValue) {
        int lightSwitch = 0;
        // The lamp byte uses the bean's current lamp state without toggling it.
        if(fanControlItemBean.isOn){
            lightSwitch = 1;
        } else {
            lightSwitch = 0;
        }
        // The new speed is stored before it is mapped to bytes.
        fanControlItemBean.speedVlaue = speedValue;
        int fanSwitch = 0;
        int fanLevel = 0;
        // Same speed mapping as onLightSwitchSetting, but only the popup bean is updated, not a
        // device entity.
        if(speedValue == 0){
            fanControlItemBean.funSwitch = false;
            fanSwitch = 0;
            fanLevel = 0;
        } else if(speedValue == 1){
            fanControlItemBean.funSwitch = true;
            fanSwitch = 1;
            fanLevel = 0;
        } else if(speedValue == 2) {
            fanControlItemBean.funSwitch = true;
            fanSwitch = 1;
            fanLevel = 1;
        } else if(speedValue == 3) {
            fanControlItemBean.funSwitch = true;
            fanSwitch = 1;
            fanLevel = 2;
        } else {
            fanControlItemBean.funSwitch = false;
            fanSwitch = 0;
            fanLevel = 0;
        }
        //0x9c 0x05 0x01
        //D0:[1,0]、D1:[1,0,2]、D2:[1,0]
        byte[] data = new byte[]{
                (byte) 0x9c,
                (byte) 0x05,
                (byte) 0x01,
                (byte) fanSwitch,
                (byte) fanLevel,
                (byte) lightSwitch,
                (byte) (++sn)
        };

        // Hardware id for devices, gid otherwise.
        int hardwareId = 0;
        if(currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }
        if(currentListClick == 0) {
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {

                // Cloud record for the online device path.
                com.tuya.smart.sdk.bean.DeviceBean tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String productId = "";
                if (tuyaDevice != null) {
                    productId = tuyaDevice.getDevId();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                // The three state bytes as hex, as in the lamp handler.
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101",tuyaDevice.getParentId());
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaDevice.productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(tuyaDevice.getDevId(),  command, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(hardwareId,data, false);
                }
                fanControlItemBean.hardwareId = hardwareId;
            }

        } else {
            if(GlobalBean.offLineMode){
                DataModel.sendData(hardwareId,data, false);
                fanControlItemBean.hardwareId = hardwareId;
            } else {

                GroupEntity groupEntity = groupEntities.get(currentClickPosition);
                GroupBean tuyaGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntity.getName());
                if (tuyaGroup != null) {
                    tuyaGroup.getCategory();
                }
                //tuyaSend
                LinkedHashMap<String,Object> linkedHashMap = new LinkedHashMap<>();
                String strND = BinaryUtils.bytesToHexString(new byte[]{(byte)fanSwitch,(byte)fanLevel,(byte) lightSwitch});
                linkedHashMap.put("104", strND);
                linkedHashMap.put("101",tuyaGroup.getDeviceBeans().get(0).productId);
                // Online with a gateway publishes the group command; otherwise the frame goes over
                // the mesh by gid.
                if(NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(tuyaGroup.getDeviceBeans().get(0).productId,"104",strND);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),tuyaGroup, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardwareId,data, false);
                }
                fanControlItemBean.hardwareId = hardwareId;
            }

        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        // Null events are ignored.
        if(meshResponseEvent == null) {
            return;
        }
        // Both handled cases read DeviceIdSrc from this bundle.
        Bundle bundle = meshResponseEvent.data;
        // Only LIGHT_STATE and DATA_RECEIVE_BLOCK are handled; other event kinds fall through.
        switch(meshResponseEvent.what){
            case LIGHT_STATE:

                // A state reply counts only if it comes from currentDeviceEntity's hardware id.
                // Fans and dry contacts are handled, and other kinds are ignored.
                int did = bundle.getInt("DeviceIdSrc");
                // With no current device, state replies are dropped.
                if(currentDeviceEntity != null) {
                    if(did == currentDeviceEntity.getHardwareId()) {
                        if(ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                            fanControlPowerState(bundle);
                        } else if(ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))){
                            switchPowerState(bundle);
                        }
                    }
                }


                break;
            case DATA_RECEIVE_BLOCK:

                // Data blocks are accepted on the same source check. Fan frames must also start
                // with 0x9d.
                int deviceIdSrc = meshResponseEvent.data.getInt("DeviceIdSrc");
                byte[] DatagramOctets = meshResponseEvent.data.getByteArray("DatagramOctets");
                if(currentDeviceEntity != null) {
                    if(deviceIdSrc == currentDeviceEntity.getHardwareId()) {
                        // A fan data block must start with 0x9d before fanControlStateMsg reads
                        // it.
                        if(ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName())) && DatagramOctets[0] == (byte) 0x9d) {
                            fanControlStateMsg(bundle);
                        } else if(ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))){
                            switchStateMsg(bundle);
                        } else if(currentDeviceEntity.getHardwareName().equals("")) {
                            // devices without a hardware name are handled as curtains
                            curtainMsg(bundle);
                        }
                    }
                }


                break;
        }
    }

    private void curtainMsg(Bundle bundle){
        // Bytes 1 and 2 must be 0x02 and 0x05 for the frame to count as a curtain step report.
        byte[] data = bundle.getByteArray("DatagramOctets");
        int did = bundle.getInt("DeviceIdSrc");
        if(data[1] == (byte)0x02 && data[2] == (byte)0x05) {
            // Without a curtain popup bean the report is dropped.
            if(curtainBottomUiBean == null){
                return;
            }
            if(did == currentDeviceEntity.getHardwareId()) {
                // Byte 3 gives the step: 1, 2 or 3 directly, or 0xFF for step 4, which also marks
                // the device as configured.
                if(data[3] == 1) {
                    curtainBottomUiBean.step = 1;
                    view.curtainUpdateStep();
                } else if(data[3] == 2) {
                    curtainBottomUiBean.step = 2;
                    view.curtainUpdateStep();
                } else if(data[3] == 3) {
                    curtainBottomUiBean.step = 3;
                    view.curtainUpdateStep();
                } else if(data[3] == (byte)0xFF) {
                    // 0xFF compares equal only after the (byte) cast, because the array holds
                    // signed bytes.
                    curtainBottomUiBean.step = 4;
                    view.curtainUpdateStep();
                    currentDeviceEntity.setConfig(true);
                    // The configured flag is saved on the io scheduler. This subscription is not
                    // added to compositeDisposable, so the save is not cancelled by onDestroy.
                    DeviceRepository.getInstance().update(currentDeviceEntity).subscribeOn(Schedulers.io()).subscribe();
                }

            }
        }

    }

    private void switchPowerState(Bundle bundle) {
        // The power value from the reply is stored on the current device, shown in the view and
        // then saved.
        int Power = bundle.getInt("Power");
        DeviceEntity deviceEntity = currentDeviceEntity;
        deviceEntity.setPower(Power);
        view.observeSwitchlDeviceUpdates(deviceEntity);
        // The save result is ignored; the subscription is kept only so onDestroy can cancel it.
        compositeDisposable.add(DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)
                .subscribe());
    }

    private void switchStateMsg(Bundle bundle){
        byte[] data = bundle.getByteArray("DatagramOctets");
        DeviceEntity deviceEntity = currentDeviceEntity;
        // Byte 4 set to 1 means on, any other value off. A frame of 4 bytes or fewer leaves power
        // unchanged, but the view update and save still run.
        if(data!= null && data.length>4) {
            if(data[4] == 1) {
                deviceEntity.setPower(1);
            } else {
                deviceEntity.setPower(0);
            }
        }
        // The view is updated even when the frame was too short to change power.
        view.observeSwitchlDeviceUpdates(deviceEntity);
        compositeDisposable.add(DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)
                .subscribe());
    }

    private void fanControlPowerState(Bundle data) {
        // Reads supports, level and power from the reply bundle.
        int supports = data.getInt("Supports");
        int level = data.getInt("Level");
        int power = data.getInt("Power");
        // fanSpeed starts at 3 so that level 255, which does not assign it, saves speed 3.
        int fanSpeed = 3;
        boolean lampOn = false;
        boolean fanOn;
        // With power off the fan is off and the bean's speed fields are left alone.
        if (power == 1) {
            // level 1 / 127 / 255 map to fan speed 1 / 2 / 3
            if (level == 1) {
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
                fanOn = true;
                fanSpeed = 1;
            } else if (level == 127) {
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
                fanOn = true;
                fanSpeed = 2;
            } else if (level == 255) {
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
                fanOn = true;
            } else {
                // Any other level with power on counts as fan off at speed 0.
                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
                fanOn = false;
                fanSpeed = 0;
            }
        } else {
            // Power off turns the fan off without touching the bean's speed fields.
            fanOn = false;
            fanSpeed = 0;
        }
        // Supports 1 means the lamp is on; any other value means off.
        if (supports == 1) {
            fanControlItemBean.isOn = true;
            lampOn = true;
        } else {
            fanControlItemBean.isOn = false;
        }
        int deviceID = data.getInt("DeviceIdSrc");
        // The device is checked again before saving, so a reply for another device updates only
        // the popup bean.
        if (currentDeviceEntity.getHardwareId() == deviceID
                && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
            currentDeviceEntity.setLampSwitch(lampOn);
            currentDeviceEntity.setFanSwitch(fanOn);
            // The last speed is saved only while the fan is on, so turning it off keeps the
            // previous speed.
            if (fanOn) {
                currentDeviceEntity.setFanLastSwitch(fanSpeed);
            }
            view.observeFanControlDeviceUpdates(currentDeviceEntity);
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity).subscribe());
        }
    }

    private void fanControlStateMsg(Bundle data) {
        // Reads the data block that onEvent checked for the 0x9d lead byte.
        byte[] datagramOctets = data.getByteArray("DatagramOctets");
        boolean lampOn = false;
        int fanSpeed;
        boolean fanOn;
        // The frame needs more than 5 bytes. A shorter frame leaves the fan and lamp off in the
        // saved device and leaves the bean unchanged.
        if (datagramOctets != null && datagramOctets.length > 5) {
            // fanSpeed starts at 2 so that byte 3 equal to 1, which does not assign it, saves
            // speed 2.
            fanSpeed = 2;
            // Byte 2 set to 1 means the fan is on; byte 3 then carries the speed.
            if (datagramOctets[2] == 1) {
                // speed byte 0 / 1 / 2 maps to fan speed 1 / 2 / 3
                if (datagramOctets[3] == 0) {
                    fanControlItemBean.speedVlaue = 1;
                    fanControlItemBean.funSwitch = true;
                    fanSpeed = 1;
                    fanOn = true;
                } else if (datagramOctets[3] == 1) {
                    fanControlItemBean.speedVlaue = 2;
                    fanControlItemBean.funSwitch = true;
                    fanOn = true;
                } else if (datagramOctets[3] != 2) {
                    // Values other than 0, 1 and 2 count as fan off.
                    fanControlItemBean.speedVlaue = 0;
                    fanControlItemBean.funSwitch = false;
                    fanSpeed = 0;
                    fanOn = false;
                } else {
                    fanControlItemBean.speedVlaue = 3;
                    fanControlItemBean.funSwitch = true;
                    fanSpeed = 3;
                    fanOn = true;
                }
            } else {
                fanControlItemBean.funSwitch = false;
                fanSpeed = 0;
                fanOn = false;
            }
            // Byte 4 set to 1 means the lamp is on.
            if (datagramOctets[4] == 1) {
                fanControlItemBean.isOn = true;
                lampOn = true;
            } else {
                fanControlItemBean.isOn = false;
            }
        } else {
            // A short frame records both fan and lamp as off.
            fanSpeed = 0;
            fanOn = false;
        }
        int deviceID = data.getInt("DeviceIdSrc");
        // Only the current fan device is saved and shown.
        if (currentDeviceEntity.getHardwareId() == deviceID
                && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
            currentDeviceEntity.setLampSwitch(lampOn);
            currentDeviceEntity.setFanSwitch(fanOn);
            if (fanOn) {
                currentDeviceEntity.setFanLastSwitch(fanSpeed);
            }
            view.observeFanControlDeviceUpdates(currentDeviceEntity);
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity).subscribe());
        }
    }

    @Override
    public void onBindClick() {
        // Saving posts the list and closes the screen.
        sendDataAndPop();
    }

    private void sendDataAndPop() {
        // Posts the whole list, not just the edited entry. Listeners get the same list object this
        // presenter changed.
        RxBus.get().send(new RxEvents.SixInputSelect(sixInputAutomationBeanList));
        // Closes the screen right after the event is sent.
        view.popSelf();
    }

    @Override
    public void onThermostatSetting() {
        // Marks the row and records the thermostat's on state for the current list kind.
        if (currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            view.showDevice(devices);
            // Thermostat records use deviceType 4.
            onActionTriggerSetting(4, thermostatBottomUiBean.isOn, deviceEntity.getDid(), deviceEntity.getName(),
                    devices.get(currentClickPosition).imageResOn, 1, 0);
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(4, thermostatBottomUiBean.isOn, groupEntity.getGid(), groupEntity.getName(),
                    groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = thermostatBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(4, thermostatBottomUiBean.isOn, roomEntity.getRid(), roomEntity.getName(),
                    rooms.get(currentClickPosition).imageResOn, 3, 0);
        }
    }

    @Override
    public void onThermostatPower(boolean isOn) {
        // toggles the current power state
        boolean newState = !isOn;
        // The view shows the new state before anything is sent.
        view.dialogPower(newState);
        // The bean holds the new state, so thermostatDo builds the frame with it.
        thermostatBottomUiBean.isOn = newState;
        if (currentListClick == 0) {
            // Offline devices resend the full thermostat frame with the new power bit.
            if (GlobalBean.offLineMode) {
                thermostatBottomUiBean.isOn = newState;
                thermostatDo();
            } else {
                // Cloud record for the online device path.
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition)
                        .getDid()));
                if (deviceBean != null) {
                    deviceBean.getDevId();
                }
                HashMap<String, Object> datamap = new LinkedHashMap<>();
                datamap.put("1", newState);
                datamap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // Online power uses dp "1" with the boolean, not the full frame.
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "1", newState);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {

                            });
                } else {
                    // Without an online gateway the full frame goes over the mesh.
                    thermostatBottomUiBean.isOn = newState;
                    thermostatDo();
                }
            }
        } else if (GlobalBean.offLineMode) {
            // Offline groups resend the full frame by gid.
            thermostatBottomUiBean.isOn = newState;
            thermostatDo();
        } else {
            // The group is looked up by name; its first member's productId builds the cloud
            // command.
            GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext())
                    .getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
            if (groupBean != null) {
                groupBean.getCategory();
            }
            HashMap<String, Object> datamap = new LinkedHashMap<>();
            datamap.put("1", newState);
            datamap.put("101", groupBean.getDeviceBeans().get(0).productId);
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "1", newState);
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command,
                                new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
            } else {
                thermostatBottomUiBean.isOn = newState;
                thermostatDo();
            }
        }
    }

    @Override
    public void onThermostatTargetTempSet(int targetTemp) {
        // Each setting change stores its value and resends the full frame with every current
        // field.
        thermostatBottomUiBean.targetTemperature = targetTemp;
        thermostatDo();
    }

    @Override
    public void onThermostatMode(int mode) {
        // The stored mode is swapped for the protocol inside thermostatDo.
        thermostatBottomUiBean.modeBottomSelect = mode;
        thermostatDo();
    }

    @Override
    public void onThermostatFanSpeed(int speed) {
        // The fan speed is placed unchanged in the frame.
        thermostatBottomUiBean.fanSpeedBottomSelect = speed;
        thermostatDo();
    }

    private void thermostatDo() {
        // Nine-byte frame: four fixed leading bytes, a power and mode byte, two temperature bytes,
        // fan speed and a trailing 0.
        byte[] b = new byte[9];
        // Fixed leading bytes of the thermostat frame.
        b[0] = (byte) 0x9e;
        b[1] = (byte) 0x07;
        b[2] = (byte) 1;
        b[3] = (byte) 1;
        int modeBottomSelect = thermostatBottomUiBean.modeBottomSelect;
        // UI modes 1 and 2 are swapped in the device protocol
        if (modeBottomSelect == 1) {
            modeBottomSelect = 2;
        } else if (modeBottomSelect == 2) {
            modeBottomSelect = 1;
        }
        // Power sits in bit 0 and the mode is doubled above it. For example, power on with UI mode
        // 1 (sent as 2) gives 1 + 4 = 5, and power off with mode 0 gives 0.
        b[4] = (byte) ((thermostatBottomUiBean.isOn ? 1 : 0) + modeBottomSelect * 2);
        // The target temperature is split high byte first. For example, 250 gives 0x00 0xFA and
        // 300 gives 0x01 0x2C.
        b[5] = (byte) (thermostatBottomUiBean.targetTemperature >> 8);
        b[6] = (byte) (thermostatBottomUiBean.targetTemperature & 0xff);
        // The fan speed is cast to one byte.
        b[7] = (byte) thermostatBottomUiBean.fanSpeedBottomSelect;
        // The trailing byte is always 0.
        b[8] = (byte) 0;
        // Devices are addressed by hardware id and groups by gid.
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition)
                        .getDid()));
                if (deviceBean != null) {
                    deviceBean.getDevId();
                }
                HashMap<String, Object> datamap = new LinkedHashMap<>();
                // The cloud path sends only bytes 4 to 7 as hex. For example, on, mode 2, target
                // 250 and speed 2 give bytes 05 00 FA 02.
                String hex = BinaryUtils.bytesToHexString(new byte[]{b[4], b[5], b[6], b[7]});
                datamap.put("104", hex);
                datamap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The cloud command uses dp "104" with the four-byte string.
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "104", hex);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {

                            });
                } else {
                    // Without an online gateway the full nine-byte frame goes over the mesh.
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), b, false);
                }
            }
        } else if (GlobalBean.offLineMode) {
            // Offline groups take the full frame by gid.
            DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
        } else {
            GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext())
                    .getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
            if (groupBean != null) {
                groupBean.getCategory();
            }
            HashMap<String, Object> datamap = new LinkedHashMap<>();
            // Groups send the same four bytes as hex.
            String hex = BinaryUtils.bytesToHexString(new byte[]{b[4], b[5], b[6], b[7]});
            datamap.put("104", hex);
            datamap.put("101", groupBean.getDeviceBeans().get(0).productId);
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                // The group command uses the first member's productId.
                String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", hex);
                NortazoManager.getInstance(App.get().getApplicationContext())
                        .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command,
                                new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
            } else {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), b, false);
            }
        }
    }

    private void t3DimmerMap() {
        byte[] b = new byte[0];
        byte powerFirst = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerSecond = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerThird = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        byte levelFirst = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecond = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThird = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        // disabled channels are sent as -1, 0
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, powerSecond, levelSecond, powerThird, levelThird, -1, 0};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, powerSecond, levelSecond, -1, 0, -1, 0};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, -1, 0, powerThird, levelThird, -1, 0};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{-1, 0, powerSecond, levelSecond, powerThird, levelThird, -1, 0};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{powerFirst, levelFirst, -1, 0, -1, 0, -1, 0};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{-1, 0, powerSecond, levelSecond, -1, 0, -1, 0};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel
                && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel
                && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            b = new byte[]{-1, 0, -1, 0, powerThird, levelThird, -1, 0};
        }
        if (currentListClick == 0) {
            if (!GlobalBean.offLineMode) {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition)
                        .getDid()));
                if (deviceBean != null) {
                    deviceBean.getDevId();
                }
                HashMap<String, Object> datamap = new LinkedHashMap<>();
                datamap.put("107", BinaryUtils.bytesToHexString(b));
                datamap.put("101", "fybufemo");
            }
        } else if (!GlobalBean.offLineMode) {
            GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext())
                    .getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
            if (groupBean != null) {
                groupBean.getCategory();
            }
            HashMap<String, Object> datamap = new LinkedHashMap<>();
            datamap.put("107", BinaryUtils.bytesToHexString(b));
            datamap.put("101", "fybufemo");
        }
    }

    @Override
    public void onT3DimmerStartSetting() {
        // The row shows on when any of the three channels has power state 1.
        if (currentListClick == 0) {
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            boolean isOn;
            // Off only when no channel is on.
            if (t3DimmerBottomUiBean.panelModeData.powerStateFirst != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateSecond != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateThird != 1) {
                isOn = false;
            } else {
                isOn = true;
            }
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);
            // Dimmer panel records use deviceType 5.
            onActionTriggerSetting(5, isOn, deviceEntity.getDid(), deviceEntity.getName(),
                    devices.get(currentClickPosition).imageResOn, 1, 0);
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            boolean isOn;
            if (t3DimmerBottomUiBean.panelModeData.powerStateFirst != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateSecond != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateThird != 1) {
                isOn = false;
            } else {
                isOn = true;
            }
            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(5, isOn, groupEntity.getGid(), groupEntity.getName(),
                    groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            boolean isOn;
            if (t3DimmerBottomUiBean.panelModeData.powerStateFirst != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateSecond != 1
                    && t3DimmerBottomUiBean.panelModeData.powerStateThird != 1) {
                isOn = false;
            } else {
                isOn = true;
            }
            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(5, isOn, roomEntity.getRid(), roomEntity.getName(),
                    rooms.get(currentClickPosition).imageResOn, 3, 0);
        }
    }

    @Override
    public void onT3DimmerSwitch(boolean isSelected, int position, int intensity) {

        // The state byte is 1 only for positions 1, 2 or 4 when selected. Any other position, or
        // an unselected one, sends 0. For example, position 3 selected sends 0.
        int state = 0;
        if (position == 1 && isSelected) state = 1;
        if (position == 2 && isSelected) state = 1;
        if (position == 4 && isSelected) state = 1;

        // dataType and functionNo fill the fourth and fifth bytes of the frame; functionNo 1 here,
        // 2 in the level handler.
        int dataType = 0x01;
        int panelNo = position;
        // The switch command uses functionNo 1.
        int functionNo = 0x01;

        // Mesh frame: header 0x51, length 0x05, then the 5-byte panel control payload
        byte[] sendData = new byte[]{0x51, 0x05, (byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity};


        byte[] channelData = new byte[]{};

        byte ch1Toggle = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch2Toggle = t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch3Toggle = t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? (byte) 0x01 : (byte) 0x00;

        byte ch1Level = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte ch2Level = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte ch3Level = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;

        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};

        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        }


        // The row stays selected while any channel is on, and is deselected when all are off.
        boolean deviceSelected = false;
        if (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1) {
            deviceSelected = true;
        }

        sn++;
        int hardwareId;
        // Devices are addressed by hardware id and groups by gid.
        if (currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }

        if (currentListClick == 0) {
            // Offline devices take the mesh frame, then the row shows the channel state.
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, sendData, false);
                // The row is redrawn from the channel state after sending.
                devices.get(currentClickPosition).isSelected = deviceSelected;
                view.showDevice(devices);
            } else {
                // Cloud record for the online path.
                String nodeID = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                DeviceBean deviceBean3 = NortazoManager.allDeviceByNodeID.get(nodeID);
                String meshAddress = "";
                if (deviceBean3 != null)
                    meshAddress = deviceBean3.getDevId();
                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");


                // Online with a gateway sends the five payload bytes without the 0x51 0x05 header
                // as dp "105". For example, position 2 selected at intensity 80 gives 02 01 01 01
                // 50.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The five payload bytes are hex-encoded for the dps command.
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    String dpsForShortPublishSixInput = KxDevice.getCommandsByDps(deviceBean3.productId, "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean3.getDevId(), dpsForShortPublishSixInput, new DeviceCallBack() {
                    });
                } else {
                    // Without an online gateway the seven-byte frame goes over the mesh.
                    DataModel.sendData(hardwareId, sendData, false);
                }
                // The row follows the channel state after either path.
                devices.get(currentClickPosition).isSelected = deviceSelected;
                view.showDevice(devices);
            }

        } else {

            if (GlobalBean.offLineMode) {

                DataModel.sendData(hardwareId, sendData, false);

                groups.get(currentClickPosition).isSelected = deviceSelected;
                view.showGroup(groups);
            } else {
                // The group is looked up by name for the online path.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null)
                    groupBean.getCategory();

                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    // The group command uses the first member's productId.
                    String dpsForShortPublish = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dpsForShortPublish, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    // Without an online gateway the frame goes over the mesh by gid.
                    DataModel.sendData(hardwareId, sendData, false);
                }


                // The group row follows the channel state after either path.
                groups.get(currentClickPosition).isSelected = deviceSelected;
                view.showGroup(groups);
            }
        }

    }

    @Override
    public void onT3DimmerLevel(int position, int intensity) {
        // Positions 1, 2 and 4 always send state 1 here, whatever their on state; other positions
        // send 0.
        int state = 0;
        if (position == 1) state = 1;
        if (position == 2) state = 1;
        if (position == 4) state = 1;

        int dataType = 0x01;
        int panelNo = position;
        // Level changes use functionNo 2.
        int functionNo = 0x02;

        // Same seven-byte layout as the switch handler, with the intensity in the last byte.
        byte[] sendData = new byte[]{0x51, 0x05, (byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity};


        byte[] channelData = new byte[]{};

        byte ch1Toggle = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch2Toggle = t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch3Toggle = t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? (byte) 0x01 : (byte) 0x00;

        byte ch1Level = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte ch2Level = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte ch3Level = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;

        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};

        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        }


        sn++;
        int hardwareId;
        if (currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }

        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, sendData, false);
                // A level change always marks the row selected.
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            } else {
                String nodeID = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                DeviceBean deviceBean3 = NortazoManager.allDeviceByNodeID.get(nodeID);
                String meshAddress = "";
                if (deviceBean3 != null)
                    meshAddress = deviceBean3.getDevId();
                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The online device path sends the five payload bytes as dp "105".
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    String dpsForShortPublishSixInput = KxDevice.getCommandsByDps(deviceBean3.productId, "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean3.getDevId(), dpsForShortPublishSixInput, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(hardwareId, sendData, false);
                }
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {

                DataModel.sendData(hardwareId, sendData, false);

                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null)
                    groupBean.getCategory();


                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    // Group level commands use a fixed literal product id, not the first member's
                    // productId.
                    String dpsForShortPublish = KxDevice.getCommandsByDps("fybufemo", "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dpsForShortPublish, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(hardwareId, sendData, false);
                }


                // The group row is marked selected after either path.
                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            }
        }
    }

    @Override
    public void onT3SwitchStartSetting() {
        // Marks the row, sets its on state from the three channels and records it with deviceType
        // 5.
        if (currentListClick == 0) {

            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);

            boolean isOn = false;
            // On if any channel has power state 1.
            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                isOn = true;
            } else {
                isOn = false;
            }


            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);

            // Kind code 1 for a device; the group and room branches pass 2 and 3.
            onActionTriggerSetting(5, isOn, deviceEntity.getDid(), deviceEntity.getName(), devices.get(currentClickPosition).imageResOn, 1, 0);

        } else if (currentListClick == 1) {

            groups.get(currentClickPosition).isSelected = true;

            boolean isOn = false;

            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                isOn = true;
            } else {
                isOn = false;
            }

            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);

            onActionTriggerSetting(5, isOn, groupEntity.getGid(), groupEntity.getName(), groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {

            rooms.get(currentClickPosition).isSelected = true;

            boolean isOn = false;

            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                isOn = true;
            } else {
                isOn = false;
            }

            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);

            onActionTriggerSetting(5, isOn, roomEntity.getRid(), roomEntity.getName(), rooms.get(currentClickPosition).imageResOn, 3, 0);

        }

    }

    @Override
    public void onT3Switch(boolean open, int postion) {

        // Seven-byte mesh frame in the same layout as the dimmer panel frames.
        byte[] bytes = new byte[7];
        // 81 is 0x51, the same first byte the other panel frames use.
        bytes[0] = (byte) 81;
        bytes[1] = (byte) 5;
        bytes[2] = (byte) postion;//通道
        bytes[3] = (byte) 1;
        bytes[4] = (byte) 1;
        // Only positions 1, 2 and 4 carry the open flag; any other position sends 0.
        if (postion == 1) {
            bytes[5] = (byte) (open ? 1 : 0);//值
        } else if (postion == 2) {
            bytes[5] = (byte) (open ? 1 : 0);
        } else if (postion == 4) {
            bytes[5] = (byte) (open ? 1 : 0);//值
        } else {
            bytes[5] = (byte) (0);//值
        }
        bytes[6] = (byte) (0);//空


        byte[] wifiBytes = new byte[]{};

        byte channelA = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);//通道a
        byte channelB = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);//通道b
        byte channelC = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);//通道c

        // The row is selected while any channel is on.
        boolean isSelect = (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1);
        // channel pairs a, b, c, d; disabled channels are sent as -1
        if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    channelB, (byte) 0,
                    channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    channelB, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    (byte) -1, (byte) 0,
                    channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    (byte) -1, (byte) 0,
                    channelB, (byte) 0,
                    channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    (byte) -1, (byte) 0,
                    channelB, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
                    channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        }


        int newSn = sn + 1;
        sn = newSn;//sn++

        // Despite its name, this holds the device hardware id when the device list is current and
        // the gid otherwise.
        int groupId = 0;
        if (currentListClick == 0) {
            groupId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            groupId = groupEntities.get(currentClickPosition).getGid();
        }

        //开关

        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                // Offline devices take the frame, then the row follows the channel state.
                DataModel.sendData(groupId, bytes, false);
                devices.get(currentClickPosition).isSelected = isSelect;
                view.showDevice(devices);
            } else {
                // Cloud record for the online path.
                DeviceBean getDev = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = null;
                if (getDev != null) {
                    devId = getDev.getDevId();
                }
                LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
                String dps107_data = BinaryUtils.bytesToHexString(wifiBytes);

                dps.put("107", dps107_data);
                dps.put("101", "acqhrjul");

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    // The cloud payload is the mesh frame without its two header bytes. For
                    // example, position 1 opened gives 01 01 01 01 00.
                    byte[] data = new byte[5];
                    data[0] = (byte) postion;
                    data[1] = (byte) 1;
                    data[2] = (byte) 1;
                    data[3] = (byte) (open ? 1 : 0);
                    data[4] = (byte) 0;
                    String appCmd = BinaryUtils.bytesToHexString(data);
                    // The command uses dp "105" with the device's productId.
                    String msgByDPS = KxDevice.getCommandsByDps(getDev.productId, "105", appCmd);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(getDev.getDevId(), msgByDPS, new DeviceCallBack() {
                    });

                } else {
                    // Without an online gateway the seven-byte frame goes over the mesh.
                    DataModel.sendData(groupId, bytes, false);
                }

                // The row follows the channel state after either path.
                devices.get(currentClickPosition).isSelected = isSelect;
                view.showDevice(devices);
            }

        } else {

            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupId, bytes, false);
                groups.get(currentClickPosition).isSelected = isSelect;
                view.showGroup(groups);
            } else {

                // The group is looked up by name for the online path.
                GroupBean getGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanByName(groupEntities.get(currentClickPosition).getName());
                String productKey = null;
                if (getGroup != null) {
                    productKey = getGroup.getCategory();
                }
                LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
                String dps107_data = BinaryUtils.bytesToHexString(wifiBytes);
                dps.put("107", dps107_data);
                dps.put("101", "acqhrjul");


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    byte[] data = new byte[5];
                    data[0] = (byte) postion;
                    data[1] = (byte) 1;
                    data[2] = (byte) 1;
                    data[3] = (byte) (open ? 1 : 0);
                    data[4] = (byte) 0;
                    String appCmd = BinaryUtils.bytesToHexString(data);
                    // Group switch commands use a fixed literal product id.
                    String msgByDPS = KxDevice.getCommandsByDps("fybufemo", "105", appCmd);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                    getGroup,
                                    msgByDPS,
                                    new IResultCallback() {
                                        @Override
                                        public void onError(String code, String error) {

                                        }

                                        @Override
                                        public void onSuccess() {

                                        }
                                    });
                } else {
                    // Without an online gateway the frame goes over the mesh by gid.
                    DataModel.sendData(groupId, bytes, false);
                }

                groups.get(currentClickPosition).isSelected = isSelect;
                view.showGroup(groups);
            }


        }

    }

    /**
     * This and the following empty overrides leave those contract events without effect here.
     */
    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity fanControlDeviceEntity) {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean b) {

    }

    @Override
    public void setTimerName(String s) {

    }

    @Override
    public void setPirPosition(int i) {

    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {

    }

    @Override
    public void setTimerEditMode(boolean b) {

    }

    @Override
    public void setDataIds(ArrayList<Integer> arrayList) {

    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> arrayList) {

    }

    @Override
    public void onFindMe() {

    }

    @Override
    public void onUnBindClick() {

    }

    @Override
    public void onLeftListener() {

    }

    @Override
    public void onMultiViewClickOk() {

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onRgbcwLeftClick() {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onPowerPointBottomLeftListener() {

    }

    @Override
    public void onT3CCTTouchUp(int id) {

    }

    @Override
    public void onT3CCTTouchDown(int id) {

    }

    @Override
    public void onT3CCTClick(int position, int brightnessProgress) {

    }

    private DeviceEntity getDeviceEntityByGid(GroupEntity group) {

        // The result starts as a new entity, so the method returns an empty DeviceEntity rather
        // than null when no device matches.
        DeviceEntity deviceEntity = new DeviceEntity();
        // Both lists are fields created at construction.
        if (deviceEntities != null && groupEntities != null) {
            for (DeviceEntity device : deviceEntities) {
                // Devices with no group ids are skipped, and the first device whose ids contain
                // the gid wins.
                if(device.getGroupIds()!=null){
                    if (device.getGroupIds().contains(group.getGid())) {
                        deviceEntity = device;
                        break;
                    }
                }

            }
        }


        // Returns either the first matching device or the empty entity created at the top.
        return deviceEntity;
    }

    @Override
    public void onT3CCTTemperature(int temperature) {

    }

    @Override
    public void onDimmerBottomLeft() {

    }

    @Override
    public void onT3CCTFlash() {

    }
}
