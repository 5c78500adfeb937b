/*
 * Lets the user pick the one device or group that a timer acts on, and which outlet or channel of
 * it is used. The pick is made from lists loaded from the device and group repositories and is
 * forwarded to the timer flow on save. start() loads devices and groups asynchronously, and rows
 * that match entries given through setTimerUiBeans are preselected. The click handlers keep the
 * selection to a single device or a single group. For power-point and multi-channel types they
 * open a list dialog, and onSingleSelectDialogItemClick turns the chosen item into power and
 * channel flags. onRightClick turns the selected rows into TimerEditItemUiBean items. In edit mode
 * it posts them on RxBus; in add mode it opens TimerActionFragment.
 */
package com.galnorex.mesh.mvp.presenter;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.ui.fragments.timer.TimerActionFragment;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.project.GroupUtil;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.SingleSelectListDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimerAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private AllModuleTypeSummaryContract.View view;
    private ArrayList<Integer>                ids;
    /**
     * Row models for the device list. They stay index-aligned with deviceEntities, so one list
     * position picks out both a row and its entity.
     */
    private ArrayList<AllModuleTypeUiBean> devices            = new ArrayList<>();
    private ArrayList<DeviceEntity>        deviceEntities     = new ArrayList<>();
    /**
     * Row models for the group list, index-aligned with groupEntities in the same way.
     */
    private ArrayList<AllModuleTypeUiBean> groups             = new ArrayList<>();
    private ArrayList<GroupEntity>         groupEntities      = new ArrayList<>();
    /**
     * Holds every repository subscription started here so that onDestroy can dispose them all
     * together.
     */
    private CompositeDisposable            compositeDisposable= new CompositeDisposable();
    private ArrayList<DeviceEntity>        needToAddDevices   = new ArrayList<>();
    private int                            sceneAddDeviceIndex= 0;

    //是编辑还是添加模式
    private boolean isEditMode = false;
    /**
     * Forwarded as the timer name when add mode opens TimerActionFragment.
     */
    private String timerName = "";

    private static final int CLICK_DEVICE = 1;
    private static final int CLICK_GROUP = 2;


    /**
     * Row index of the item whose selection dialog is open. onSingleSelectDialogItemClick reads it
     * together with currentClick to find the bean to update.
     */
    private int clickGlobalIndex = 0;
    /**
     * Any value other than CLICK_DEVICE, including the initial 0, makes the dialog handler update
     * the group list.
     */
    private int currentClick = 0; //1.device 2.group
    /**
     * Device whose product type decides the channel mapping in the dialog handler. For a group it
     * is the group's first member device.
     */
    private DeviceEntity currentDeviceClick = null;
    private GroupEntity currentGroupClick = null;
    /**
     * True while the member-device lookup started by onGroupClick is in flight; onGroupClick
     * ignores further group taps until the result arrives.
     */
    private boolean groupLookupPending = false;

    /**
     * Items already on the timer. A device row matches by did and a group row by gid, and a match
     * copies that item's power and channel flags into the row.
     */
    ArrayList<TimerEditItemUiBean> datas; //已经存在的数据

    public TimerAllModuleTypeSummaryPresenter(AllModuleTypeSummaryContract.View view) {
        this.view = view;
    }

    @Override
    public void setDataIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public void setTimerEditMode(boolean isEdit) {
        isEditMode = isEdit;
    }

    @Override
    public void setTimerName(String name) {
        timerName = name;
    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> beans) {
        // Read inside the repository subscribers, so it has to be set before start() for the
        // preselection to take effect.
        datas = beans;
    }

    @Override
    public void start() {
        // Sets up the title bar (a save label on the right, no right icon) before both lists begin
        // loading.
        view.showRightIv(false, 0);
        view.showRightTv(true, R.string.save);
        view.showMainTitle(true, R.string.add_contents);
        view.showTopTip(0);

        initDevice();
        initGroup();
    }

    @Override
    public void onDestroy() {
        // clear() disposes every subscription held so far and leaves the container usable.
        compositeDisposable.clear();
    }


    private void initDevice() {
        // Both lists are emptied here, before subscribing, and the subscriber only appends to
        // them.
        devices.clear();
        deviceEntities.clear();
        // For each emitted list of entities, one row is built per device, matching rows are
        // preselected from datas, and the device list is redrawn once at the end.
        Disposable subscribe = DeviceRepository.getInstance().getAllObservable()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(databaseEntities -> {
                    for (DeviceEntity entity : databaseEntities) {
                        AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getIcon());
                        bean.imageResOn = deviceUiMap.onResId;
                        bean.imageResSelected = deviceUiMap.selectedResId;
                        bean.name = entity.getName();
                        if(datas != null) {
                            // The first item with the same did wins because of the break. Items
                            // that carry a group and no device are skipped.
                            for (TimerEditItemUiBean data : datas) {
                                if(data.deviceEntity!= null) {
                                    if (data.deviceEntity.getDid() == entity.getDid()) {
                                        bean.isSelected = true;
                                        bean.isLeftPowerSelect = data.isLeftPowerSelect;
                                        bean.isRightPowerSelect = data.isRightPowerSelect;
                                        bean.panelModeData.firstChannelEnabel = data.firstChannelEnabel;
                                        bean.panelModeData.secondChannelEnabel = data.secondChannelEnabel;
                                        bean.panelModeData.thirdChannelEnabel = data.thirdChannelEnabel;
                                        break;
                                    }
                                }
                            }
                        }

                        // A row is built for every entity, but a row and its entity are stored
                        // only when isPartOutsideBlackList returns false for the hardware name.
                        // Both are added or neither, which keeps the two lists aligned.
                        if (!DeviceBlackList.isPartOutsideBlackList(entity.getHardwareName())) {
                            devices.add(bean);
                            deviceEntities.add(entity);
                        }
                    }
                    view.showDevice(devices);
                });
        compositeDisposable.add(subscribe);
    }


    private void initGroup() {
        groups.clear();
        groupEntities.clear();
        // Same flow as initDevice for groups. No entries are filtered out here, so every group the
        // repository emits gets a row.
        Disposable subscribe = GroupRepository.getInstance()
                .getAllExceptAllOnOff()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(databaseEntities -> {
                    for (GroupEntity entity : databaseEntities) {
                        AllModuleTypeUiBean bean = new AllModuleTypeUiBean();
                        GroupUiMap map = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        bean.imageResOn = map.onResId;
                        bean.name = entity.getName();
                        bean.imageResSelected = map.selectedResId;
                        if(datas != null) {
                            for (TimerEditItemUiBean data : datas) {
                                if(data.groupEntity!= null) {
                                    // Groups are matched by gid. As with devices, the first
                                    // matching item supplies the power and channel flags.
                                    if (data.groupEntity.getGid() == entity.getGid()) {
                                        bean.isSelected = true;
                                        bean.isLeftPowerSelect = data.isLeftPowerSelect;
                                        bean.isRightPowerSelect = data.isRightPowerSelect;
                                        bean.panelModeData.firstChannelEnabel = data.firstChannelEnabel;
                                        bean.panelModeData.secondChannelEnabel = data.secondChannelEnabel;
                                        bean.panelModeData.thirdChannelEnabel = data.thirdChannelEnabel;
                                        break;
                                    }
                                }
                            }
                        }
                        groups.add(bean);
                        groupEntities.add(entity);
                    }
                    view.showGroup(groups);
                });
        compositeDisposable.add(subscribe);
    }

    long currentTime = 0;
    @Override
    public void onDeviceClick(int position) {
        // Debounce. A tap less than 500 ms after the last accepted tap is dropped, and currentTime
        // only moves on accepted taps. For example, taps at 1000, 1300 and 1550 ms: 1300 is
        // dropped (300 < 500), and 1550 is accepted because it is measured from 1000 (550 ≥ 500).
        long  currTime = System.currentTimeMillis();
        if(currTime - currentTime < 500){
            return;
        }
        currentTime = currTime;


        //必须先去掉groups 中选中的
        for (AllModuleTypeUiBean bean : groups) {
            if(bean.isSelected){
                ToastUtils.showToast(R.string.must_cacel_group);
                return;
            }
        }
        // The position indexes both parallel lists, so it must come from the list that showDevice
        // last displayed.
        DeviceEntity deviceEntity = deviceEntities.get(position);

        // Recorded even when the tap only deselects, so the dialog handler always sees the most
        // recently tapped device.
        currentDeviceClick = deviceEntity;
        AllModuleTypeUiBean deviceUiBean = devices.get(position);
        // Deselecting clears only isSelected. The power and channel flags stay on the bean until
        // another dialog pick overwrites them.
        if(deviceUiBean.isSelected){
            deviceUiBean.isSelected = !deviceUiBean.isSelected;
            view.showDevice(devices);
        }else {

            //只有必中不能多选
            boolean hasSelect = false;
            // The tapped row is unselected in this branch, so any selected row found here is a
            // different device, and the tap is refused instead of switching the selection.
            for (AllModuleTypeUiBean allModuleTypeUiBean : devices) {
                if(allModuleTypeUiBean.isSelected){
                    hasSelect = true;
                }
            }
            if(hasSelect){
                ToastUtils.showToast(R.string.timer_only_select_one);
                return;
            }


            // Power-point and 2- or 3-channel panel types are not selected on tap. They open a
            // dialog, and the row is selected only once an item in it is picked.
            ProductType currentType = ProductType.getByName(deviceEntity.getHardwareName());
            if(ProductType.PPT.equals(currentType)
                    || ProductType.TDS_2.equals(currentType)
                    || ProductType.TSS_2.equals(currentType)
                    || ProductType.TDS_3.equals(currentType)
                    || ProductType.TSS_3.equals(currentType)){
                // Remembers which row and which list the dialog belongs to, for
                // onSingleSelectDialogItemClick.
                clickGlobalIndex = position;
                currentClick = CLICK_DEVICE;

                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_link_title);
                // The power-point list is the default. It is swapped for the 2-channel or
                // 3-channel list when the type matches, so the item positions line up with the
                // mapping in the dialog handler.
                String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_ppt_list);
                if (ProductType.TDS_2.equals(currentType)|| ProductType.TSS_2.equals(currentType)){
                    stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
                }else if (ProductType.TDS_3.equals(currentType)|| ProductType.TSS_3.equals(currentType)){
                    stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
                }
                List<String> strings = Arrays.asList(stringArray);
                uiBean.items = strings;
                view.showSingleSelectDialog(uiBean);
            }
            else if(ProductType.FAN.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
                clickGlobalIndex = position;
                currentClick = CLICK_DEVICE;

                SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                uiBean.title = App.get().getString(R.string.select_modules);
                String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_fan_list);
                List<String> strings = Arrays.asList(stringArray);
                uiBean.items = strings;
                view.showSingleSelectDialog(uiBean);
            } else {
                // Any other type is selected directly. Its power and channel flags keep whatever
                // the bean already holds.
                deviceUiBean.isSelected = !deviceUiBean.isSelected;
                view.showDevice(devices);
            }
        }
    }

    @Override
    public void onGroupClick(int position) {
        // Drops taps made while the member lookup for an earlier group tap is still running.
        if (groupLookupPending) {
            return;
        }
        //必须先去掉 devices 中选中的
        for (AllModuleTypeUiBean bean : devices) {
            if(bean.isSelected){
                ToastUtils.showToast(R.string.must_cancel_device);
                return;
            }
        }

        // The group row and its entity share the same position, just as for devices.
        AllModuleTypeUiBean groupUiBean = groups.get(position);
        GroupEntity currentGroup = groupEntities.get(position);
        currentGroupClick = currentGroup;
        // Deselecting a group leaves its flags untouched, the same as for devices.
        if(groupUiBean.isSelected){
            groupUiBean.isSelected = !groupUiBean.isSelected;
            view.showGroup(groups);
        }else {

            //只有必中不能多选
            boolean hasSelect = false;
            // As with devices, an existing selection on another group refuses the tap.
            for (AllModuleTypeUiBean allModuleTypeUiBean : groups) {
                if(allModuleTypeUiBean.isSelected){
                    hasSelect = true;
                }
            }
            if(hasSelect){
                ToastUtils.showToast(R.string.timer_only_select_one);
                return;
            }

            //这里找到这个组的全部的设备
            groupLookupPending = true;
            // The pending flag is set just before this lookup and cleared first thing in the
            // subscriber. Inside the lambda, deviceEntities is the parameter holding the group's
            // member devices and shadows the field of the same name.
            Disposable disposable = DeviceRepository.getInstance()
                    .getByGid(currentGroup.getGid())
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe(deviceEntities -> {
                        groupLookupPending = false;
                        //判断一下是否是最后一栏的灯还是内有power point
                        PopType popType = GroupUtil.judgePopTypeByDevice(deviceEntities);
                        // The group's PopType is worked out from its member devices and picks the
                        // dialog list the same way ProductType does for a single device.
                        if (PopType.PPT.equals(popType)
                                || PopType.TDS_2.equals(popType)
                                || PopType.TSS_2.equals(popType)
                                || PopType.TDS_3.equals(popType)
                                || PopType.TSS_3.equals(popType)) {
                            clickGlobalIndex = position;
                            currentClick = CLICK_GROUP;
                            // The first member device stands in for the whole group when the
                            // dialog result is mapped to channels.
                            currentDeviceClick = deviceEntities.get(0);

                            SingleSelectListDialog.SingleSelectListDialogUiBean uiBean = new SingleSelectListDialog.SingleSelectListDialogUiBean();
                            uiBean.title = App.get().getString(R.string.select_link_title);
                            String[] stringArray = App.get().getResources().getStringArray(R.array.dialog_ppt_list);
                            if (PopType.TDS_2.equals(popType)|| PopType.TSS_2.equals(popType)){
                                stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list2);
                            }else if (PopType.TDS_3.equals(popType)|| PopType.TSS_3.equals(popType)){
                                stringArray = App.get().getResources().getStringArray(R.array.dialog_d3_list3);
                            }
                            List<String> strings = Arrays.asList(stringArray);
                            uiBean.items = strings;
                            view.showSingleSelectDialog(uiBean);
                        } else {
                            // Groups without a dialog are selected with all three channels
                            // enabled. Their power flags are left as they were.
                            groupUiBean.isSelected = !groupUiBean.isSelected;
                            groupUiBean.panelModeData.firstChannelEnabel = true;
                            groupUiBean.panelModeData.secondChannelEnabel = true;
                            groupUiBean.panelModeData.thirdChannelEnabel = true;
                            view.showGroup(groups);
                        }

                    });

            compositeDisposable.add(disposable);

        }
    }

    @Override
    public void onLeftClick() {
        // Leaves the screen without building or sending any selection.
        view.popSelf();
    }

    @Override
    public void onRightClick() {


        // Collects the selected devices first and then the selected groups, each with icons, name,
        // entity, power flags and channel flags. Taps can leave at most one row selected, but
        // preselection from datas is not limited that way, so more than one item can come out.
        ArrayList<TimerEditItemUiBean> itemUiBeans = new ArrayList<>();
        //把选中的设备整理为 RxEvents.TimerOnOffFrag 然后 发出去
        for (int i = 0; i < devices.size(); i++) {
            AllModuleTypeUiBean deviceUiBean = devices.get(i);
            if(deviceUiBean.isSelected){
                DeviceEntity deviceEntity = deviceEntities.get(i);
                TimerEditItemUiBean timerEditItemUiBean = new TimerEditItemUiBean();
                // The icon map lookup runs twice per item, once for the normal icon and once for
                // the selected icon.
                timerEditItemUiBean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).onResId;
                timerEditItemUiBean.iconOnSelectResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).selectedResId;
                timerEditItemUiBean.name = deviceEntity.getName();
                timerEditItemUiBean.deviceEntity = deviceEntity;
                timerEditItemUiBean.isSelected = true;
                timerEditItemUiBean.isLeftPowerSelect = devices.get(i).isLeftPowerSelect;
                timerEditItemUiBean.isRightPowerSelect = devices.get(i).isRightPowerSelect;
                PanelModeData panelModeData = devices.get(i).panelModeData;
                timerEditItemUiBean.firstChannelEnabel = panelModeData.firstChannelEnabel;
                timerEditItemUiBean.secondChannelEnabel = panelModeData.secondChannelEnabel;
                timerEditItemUiBean.thirdChannelEnabel = panelModeData.thirdChannelEnabel;
                itemUiBeans.add(timerEditItemUiBean);
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            AllModuleTypeUiBean groupbean = groups.get(i);
            if(groupbean.isSelected){
                GroupEntity groupEntity = groupEntities.get(i);
                TimerEditItemUiBean timerEditItemUiBean = new TimerEditItemUiBean();
                // Groups build their icons through GroupUiMap instead of DeviceUiMap; the other
                // copied fields are the same as for devices.
                timerEditItemUiBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon()).onResId;
                timerEditItemUiBean.iconOnSelectResId = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon()).selectedResId;
                timerEditItemUiBean.name = groupEntity.getName();
                timerEditItemUiBean.groupEntity = groupEntity;
                timerEditItemUiBean.isSelected = true;
                timerEditItemUiBean.isLeftPowerSelect = groups.get(i).isLeftPowerSelect;
                timerEditItemUiBean.isRightPowerSelect = groups.get(i).isRightPowerSelect;
                PanelModeData panelModeData = groups.get(i).panelModeData;
                timerEditItemUiBean.firstChannelEnabel = panelModeData.firstChannelEnabel;
                timerEditItemUiBean.secondChannelEnabel = panelModeData.secondChannelEnabel;
                timerEditItemUiBean.thirdChannelEnabel = panelModeData.thirdChannelEnabel;


                itemUiBeans.add(timerEditItemUiBean);
            }
        }

        // Edit mode posts the list even when it is empty and then closes the screen, so the
        // receiver must handle an empty selection.
        if(isEditMode){
            //编辑模式
            RxEvents.TimerReponse event = new RxEvents.TimerReponse(itemUiBeans);
            RxBus.get().send(event);
            view.popSelf();
        }else {
            // Add mode requires at least one selected item before moving on.
            if(itemUiBeans.size() < 1){
                ToastUtils.showToast(R.string.select_a_device_at_lease);
                return;
            }

            //添加模式
            RxEvents.TimerOnOffFrag event = new RxEvents.TimerOnOffFrag(timerName);
            // The event object is only used to carry values into newInstance; in this path it is
            // not sent on RxBus.
            event.isEditMode = false;
            event.sendData = itemUiBeans;
            view.mStartFragment(TimerActionFragment.newInstance(event.name, event.isEditMode, event.sendData, true), null);
        }
    }

    @Override
    public void onSingleSelectDialogItemClick(final int position) {
        //选择
        AllModuleTypeUiBean uiBean ;
        //先弄掉其他的就行，
        if(currentClick == CLICK_DEVICE){
            // Clearing the whole list makes the picked row the only selected one in it. The other
            // list is not touched here and depends on the cross-list checks in the click handlers.
            for (AllModuleTypeUiBean allModuleTypeUiBean : devices) {
                allModuleTypeUiBean.isSelected = false;
            }
            uiBean = devices.get(clickGlobalIndex);

        }else {
            for (AllModuleTypeUiBean bean : groups) {
                bean.isSelected = false;
            }
            uiBean = groups.get(clickGlobalIndex);
        }
        // Dialog position 0 selects left power only, 1 selects right power only, and any other
        // position selects both.
        if(position == 0){
            uiBean.isLeftPowerSelect = true;
            uiBean.isRightPowerSelect = false;
        }else if(position == 1){
            uiBean.isLeftPowerSelect = false;
            uiBean.isRightPowerSelect = true;
        }else {
            uiBean.isLeftPowerSelect = true;
            uiBean.isRightPowerSelect = true;
        }

        // currentDeviceClick stays null only until the first device tap or the first group tap
        // that opens a dialog.
        if(currentDeviceClick != null) {
            PanelModeData panelModeData = uiBean.panelModeData;
            // Only 2-channel and 3-channel panel types change channels here. Power points and fans
            // keep their channel flags.
            if(ProductType.TSS_2.equals(ProductType.getByName(currentDeviceClick.getHardwareName())) || ProductType.TDS_2.equals(ProductType.getByName(currentDeviceClick.getHardwareName())) ||ProductType.TSS_3.equals(ProductType.getByName(currentDeviceClick.getHardwareName())) || ProductType.TDS_3.equals(ProductType.getByName(currentDeviceClick.getHardwareName()))) {
                if(position == 0){
                    panelModeData.firstChannelEnabel = true;
                    panelModeData.secondChannelEnabel = false;
                    panelModeData.thirdChannelEnabel = false;
                }else if(position == 1){
                    panelModeData.firstChannelEnabel = false;
                    panelModeData.secondChannelEnabel = true;
                    panelModeData.thirdChannelEnabel = false;
                }else if(position == 2){
                    // Position 2 means channels one and two on a 2-channel panel but channel three
                    // alone on a 3-channel panel. For example, on a TDS_3 device, picking position
                    // 2 sets left and right power both true and enables only the third channel.
                    if(ProductType.TSS_2.equals(ProductType.getByName(currentDeviceClick.getHardwareName())) || ProductType.TDS_2.equals(ProductType.getByName(currentDeviceClick.getHardwareName()))){
                        panelModeData.firstChannelEnabel = true;
                        panelModeData.secondChannelEnabel = true;
                        panelModeData.thirdChannelEnabel = false;
                    }else {
                        panelModeData.firstChannelEnabel = false;
                        panelModeData.secondChannelEnabel = false;
                        panelModeData.thirdChannelEnabel = true;
                    }
                }else if(position ==3){
                    panelModeData.firstChannelEnabel = true;
                    panelModeData.secondChannelEnabel = true;
                    panelModeData.thirdChannelEnabel = true;
                }
            }
        }

         // The row is marked selected only now, after the dialog pick, which is what completes the
         // deferred selection begun in the click handlers.
         uiBean.isSelected = true;

        // Redraws only the list the dialog was opened from.
        if(currentClick == CLICK_DEVICE){
            view.showDevice(devices);
        }else {
            view.showGroup(groups);
        }
    }
    //未实现方法
    @Override
    public void onThermostatMode(int mode)
    {

    }

    /**
     * This and the following interface callbacks have empty bodies here, so thermostat, curtain,
     * dimmer, fan, switch and similar control events change nothing on this screen.
     */
    @Override
    public void onThermostatSetting()
    {

    }

    @Override
    public void setPirPosition(int pos)
    {

    }

    @Override
    public void onT3SwitchStartSetting() {

    }

    @Override
    public void onT3Switch(boolean on, int key) {

    }


    @Override
    public void onUnBindClick() {

    }

    @Override
    public void onBindClick() {

    }

    /**
     * Empty body, so a TimerEntity passed in is ignored; preselection on this screen comes only
     * from setTimerUiBeans.
     */
    @Override
    public void setTimerEntity(TimerEntity entity) {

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
    public void onPowerPointBottomLeftListener() {

    }

    @Override
    public void onDimmerStartSetting() {

    }

    //调光灯
    @Override
    public void onDimmerPower(boolean on) {

    }

    @Override
    public void onDimmerBottomLeft() {

    }

    @Override
    public void onDimmerLightSb(int progress) {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    //colorlight
    @Override
    public void onRgbcwPower(boolean on) {

    }

    @Override
    public void onRgbcwLeftClick() {

    }

    @Override
    public void onRgbcwLightSb(int progress) {

    }

    @Override
    public void onRgbcwColorPick(int color) {

    }

    @Override
    public void onRgbcwWhitePick(int color) {

    }

    @Override
    public void onRgbcwSpeedSb(int progress) {

    }

    //开关
    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onSwitchPower(boolean on) {

    }

    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void onLightSwitchSetting(boolean on) {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean check) {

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
    public void onSupport(int support){

    }

    @Override
    public void onLeftListener() {


    }

    @Override
    public void onMultiViewClickOk() {

    }

    //curtain
    @Override
    public void onCurtainStartSetting() {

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
    public void onCurtainOpenClick() {

    }

    @Override
    public void onCurtainCloseClick() {

    }

    @Override
    public void onCurtainPauseClick() {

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
    public void onCurtainStepBeginClick() {

    }

    @Override
    public void onFindMe() {

    }




    @Override
    public void onFanControlStartSetting() {

    }

    @Override
    public void onFanSwitchSetting(int mode) {

    }

    @Override
    public void onThermostatPower(boolean state) {

    }

    @Override
    public void onThermostatFanSpeed(int speed) {

    }

    @Override
    public void onThermostatTargetTempSet(int temp) {

    }

    /**
     * Room and scene taps have empty handlers and do nothing on this screen.
     */
    @Override
    public void onRoomClick(int position) {

    }

    @Override
    public void onSceneClick(int position) {

    }

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity entity) {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTClick(int rgl, int value) {

    }

    @Override
    public void onT3CCTTouchDown(int rgb) {

    }

    @Override
    public void onT3CCTTouchUp(int rgb) {

    }

    @Override
    public void onT3CCTTemperature(int value) {

    }

    @Override
    public void onT3DimmerSwitch(boolean on, int index, int maxIndex) {

    }

    @Override
    public void onT3DimmerStartSetting() {

    }

    @Override
    public void onT3DimmerLevel(int level , int maxLevel) {

    }

}
