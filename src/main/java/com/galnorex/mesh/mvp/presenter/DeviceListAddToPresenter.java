/*
 * Drives a selectable device grid for choosing which stored devices to pass on to a follow-up
 * screen. loadDatas reads every DeviceEntity from DeviceRepository, drops those the black list
 * excludes, and fills two index-aligned lists: display beans in uidatas and the matching entities
 * in databaseEntitys. Item clicks and the select-all and clear buttons flip isOn flags on the
 * beans; addToClick maps each flagged position back to its entity id and opens
 * AllModuleTypeSummaryFragment with those ids. onViewCreated registers on the app event bus and
 * onDestroy unregisters it and disposes the pending database subscription, so the two calls must
 * come as a pair.
 */
package com.galnorex.mesh.mvp.presenter;

import android.util.Log;
import android.view.View;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class DeviceListAddToPresenter implements GridViewpagerContract.Presenter{

    private GridViewpagerContract.View view;
    /**
     * Holds the repository subscription from loadDatas so that onDestroy can cancel it and stop
     * the callback from reaching the view after teardown.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Display beans shown by the grid; position i here describes position i of databaseEntitys,
     * because loadDatas clears both lists together and appends to both in the same step.
     */
    ArrayList<LargeListItemUiBean> uidatas= new ArrayList<>();
    /**
     * Entities behind the visible items, used only to turn a selected position into a device id in
     * addToClick.
     */
    ArrayList<DeviceEntity> databaseEntitys=new ArrayList<>();
    private int bottomPopDataIndex=0;


    /**
     * Only stores the view; nothing is registered or loaded until onViewCreated and loadDatas run.
     */
    public DeviceListAddToPresenter(GridViewpagerContract.View view) {
        this.view = view;
    }

    @Override
    public void onViewCreated() {
        // Sets the toolbar title and the three button labels; the add-to button is labelled Next
        // because it opens a further screen instead of finishing here.
        view.showTitle(R.string.add_to);
        view.showAddToText(R.string.next);
        view.showAllOnText(R.string.select_all);
        view.showAllOffText(R.string.clear);
        view.showLeftImg(true, R.drawable.galnorex_navigation_back);
        // Enables the @Subscribe method below to receive bus posts; onDestroy performs the
        // matching unregister.
        App.bus.register(this);
    }

    @Override
    public void loadDatas() {
        // Empties both lists and redraws before the query starts, so a reload does not show stale
        // items or mix old and new positions while the query runs.
        uidatas.clear();
        databaseEntitys.clear();
        view.notifyDataChanged();

        // Queries all stored devices through the repository observable, passed through the shared
        // RxGenericHelper transformer; the disposable is kept so onDestroy can cancel it.
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().
                compose(RxGenericHelper.subIoObMain())
                .subscribe(deviceEntities -> {
                    for(DeviceEntity en:deviceEntities){
                        LargeListItemUiBean uibean=new LargeListItemUiBean();
                        uibean.name=en.getName();
                        // Looks up icon resources for the stored icon key; the off image takes the
                        // map's onResId and the on image its selectedResId, and every item starts
                        // unselected.
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(en.getIcon());
                        uibean.imageResOff=deviceUiMap.onResId;
                        uibean.imageResOn=deviceUiMap.selectedResId;
                        uibean.isOn=false;
                        // Devices whose hardware name makes isShowAddDateList return true are
                        // skipped; the entity and its bean are added together so their indexes
                        // stay matched for addToClick.
                        if(!DeviceBlackList.isShowAddDateList(en.getHardwareName())){
                            databaseEntitys.add(en);
                            uidatas.add(uibean);
                        }
                    }


                    // Hands the filtered list to the grid; with no stored devices, or none that
                    // pass the filter, the grid gets an empty list.
                    view.showDatas(uidatas);
                }));

    }

    @Override
    public void onDestroy() {
        // Disposing cancels a query still in flight, so its callback cannot reach a destroyed
        // view.
        compositeDisposable.dispose();
        // Pairs with the register in onViewCreated; calling onDestroy without onViewCreated having
        // run breaks that pairing.
        App.bus.unregister(this);
    }

    @Override
    public void leftClick() {
        view.popSelf();
    }

    @Override
    public void rightClick() {
        // Closes the whole hosting activity, not just this fragment as leftClick does.
        view.finishActivity();
    }

    @Override
    public void addToClick() {
        // Builds the request object whose content carries the screen flag and the chosen device
        // ids; newInstance below receives only that content.
        RxEvents.AddToSelectType addToSelectType=
                new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent as=new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent=as;
        as.presentFlag="fragment_add_to_select_type_device";

        // The list is attached to the content before it is filled, so the additions made in the
        // loop are what the next screen receives.
        ArrayList<Integer> ids=new ArrayList<>();
        as.entityIds=ids;
        // Walks positions in display order and takes the id of the entity at the same index; with
        // three items where only the second is on, ids ends up holding only the second entity's
        // getDid().
        for (int i = 0; i <uidatas.size() ; i++) {
            if(uidatas.get(i).isOn){
                Integer entityId=databaseEntitys.get(i).getDid();
                ids.add(entityId);
            }
        }
        // An empty selection opens nothing and shows the empty-device tip instead.
        if(ids.size()>0){
            view.mStartFragment(AllModuleTypeSummaryFragment.
                            newInstance(addToSelectType.addToSelectTypeContent),
                    "device add to detail");
        }else{
            ToastUtils.showToast(R.string.empty_device_tip);
        }
    }

    @Override
    public void allOnClick() {
        // Updates the button state first, then marks every item selected and redraws once for the
        // whole batch.
        view.allBtnAllOn();
        for (int i = 0; i != uidatas.size(); i++) {
            uidatas.get(i).isOn=true;
        }
        view.notifyDataChanged();
    }

    @Override
    public void allOffClick() {
        // Mirror of allOnClick: sets the button state, clears every flag and redraws once.
        view.allBtnAllOff();
        for (int i = 0; i != uidatas.size(); i++) {
            uidatas.get(i).isOn=false;
        }
        view.notifyDataChanged();
    }

    @Override
    public void onItemClick(int dataIndex, View view) {
        // Flips one item; dataIndex must be a valid position in uidatas, or get throws
        // IndexOutOfBoundsException. allBtnClear then resets the all and clear buttons, because
        // after a single toggle the selection may be mixed.
        uidatas.get(dataIndex).isOn = !uidatas.get(dataIndex).isOn;
        this.view.notifyDataChanged();
        this.view.allBtnClear();
    }

    /**
     * This callback and the device-control callbacks of the shared contract that follow, down to
     * onSwitchPower, have empty bodies, so those actions do nothing on this screen.
     */
    @Override
    public void onItemLongClick(int dataIndex, View view) {

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onFindMe() {

    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void topLeftClick() {

    }

    @Override
    public void topSortClick() {

    }

    @Override
    public void topRightClick() {

    }

    @Override
    public void reorderClick() {

    }

    @Override
    public void onT3SwitchStartSetting() {

    }

    @Override
    public void onT3DimmerStartSetting() {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onR5sbhStartSetting() {

    }

    @Override
    public void onR5sbhCtrlDelete() {

    }

    @Override
    public void onR5sbhCtrlLinkTo() {

    }

    @Override
    public void onR5sbhAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onR5sbhAddTimerSave() {

    }

    @Override
    public void onPowerClick(boolean isOn) {

    }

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
    public void onPirStartSetting() {

    }

    @Override
    public void onPirCtrlDelete() {

    }

    @Override
    public void onPirCtrlLinkTo() {

    }

    @Override
    public void onPirAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onPirAddTimerSave() {

    }

    @Override
    public void onPirSensorLinkTo() {

    }

    @Override
    public void onPirSensorDelete() {

    }

    @Override
    public void onDayLightSensorStartSetting() {

    }

    @Override
    public void onDayLightSensorDelete() {

    }

    @Override
    public void onDayLightSensorLinkTo() {

    }

    @Override
    public void onDayLightSensorPower(boolean isOn) {

    }

    @Override
    public void onFanControlStartSetting() {

    }

    @Override
    public void onRsibh5LinkTo() {

    }

    @Override
    public void onRsibh5BindDelete() {

    }

    @Override
    public void onRsibh5ToggleClick(ArrayList<ItemRsibh5ToggleBean> datas) {

    }

    @Override
    public void onRsibh5AddTimerEnable(boolean isOpen) {

    }

    @Override
    public void onRsibh5AddTimerSave() {

    }

    @Override
    public void onRsibh5FirstDoneClick() {

    }

    @Override
    public void onRsibh5StartSetting() {

    }

    @Override
    public void onRb02LinkTo() {

    }

    @Override
    public void onRb02Delete() {

    }

    @Override
    public void onRb02AddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onRb02AddTimerSave() {

    }

    @Override
    public void onRb02StartSetting() {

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
    public void onDimmerPower(boolean isOn) {

    }

    @Override
    public void onDimmerLightSb(int progress) {

    }

    @Override
    public void onDimmerStartSetting() {

    }

    @Override
    public void onRgbcwPower(boolean isOn) {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onRgbcwWhitePick(int value) {

    }

    @Override
    public void onRgbcwSpeedSb(int progress) {

    }

    @Override
    public void onRgbcwLightSb(int progress) {

    }

    @Override
    public void onRgbcwColorPick(int rgbPixel) {

    }

    @Override
    public void onCurtainStartSetting() {

    }

    @Override
    public void onCurtainOpenClick() {

    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {

    }

    @Override
    public void onCurtainStepOneTouchDownClick() {

    }

    @Override
    public void onCurtainStepOneTouchUpClick() {

    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {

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
    public void onCurtainStepBeginClick() {

    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {

    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {

    }


    @Override
    public void onCurtainPauseClick() {

    }

    @Override
    public void onDryStartSetting() {

    }

    @Override
    public void onConfirmClick(DryContactBottomUiBean itemData) {

    }

    @Override
    public void onT3CCTClick(int postion, int clickCount) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onThermostatPower(boolean isOn) {

    }

    @Override
    public void onThermostatSetting() {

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
    public void onT3CCTTemperature(int rotation) {

    }

    @Override
    public void onSwitchPower(boolean isOn) {

    }

    /**
     * Otto delivers MeshResponseEvent posts here while the presenter is registered, between
     * onViewCreated and onDestroy; the body is empty, so those responses are ignored.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {

    }

    /**
     * Multiview page callbacks from here on are empty, apart from two that only write a log line.
     */
    @Override
    public void onMultiviewAddPage(int currentPage, int totlePage) {

    }

    @Override
    public void onMultiviewDeletePage(int currentPage, int totlePage) {

    }

    @Override
    public void onMultiviewPageName(int currentPage, int totolPage, final String name) {
        // Only writes an error-level log entry; the page numbers and the name are not used.
        Log.e("onMultiviewPageName","onMultiviewPageName");
    }

    @Override
    public void onMultiviewCtrlDelete() {

    }

    @Override
    public void onMultiviewCtrlLinkTo(int dataIndex, View v) {
        // Logs the tapped index and does nothing else.
        Log.e("onMultiviewCtrlLinkTo","dataIndex："+dataIndex);
    }

    @Override
    public void onMultiviewSetting() {

    }

    @Override
    public void onMultiviewfindMe() {

    }

    @Override
    public void onMultiviewSave() {

    }

    /**
     * The callbacks from here to the end of the class have empty bodies.
     */
    @Override
    public void onLightSwitchSetting(boolean isOn) {

    }

    @Override
    public void onSupport(int value) {

    }

    @Override
    public void onT3Switch(boolean isOn, int postion) {

    }

    @Override
    public void onT3DimmerSwitch(boolean isOn, int postion, int level) {

    }

    @Override
    public void onT3DimmerLevel(int postion, int values) {

    }

    @Override
    public void onT3CCTTouchDown(int postion) {

    }

    @Override
    public void onT3CCTTouchUp(int postion) {

    }

    @Override
    public void onFanSwitchSetting(int speed) {

    }
}
