/*
 * Lets the user pick devices from a list handed in by the caller and returns the picks as an
 * event. The constructor copies the given DeviceEntity list into devices; loadDatas builds one
 * display bean per device, in the same order, into uidatas, so position i in both lists refers to
 * the same device. Item clicks and the select-all and clear buttons flip the beans' isOn flags.
 * addToClick sends the selected entities on RxBus as a GroupAddDeviceReponse and then closes the
 * screen. Nothing here queries storage or filters devices, so every device passed in is shown.
 */
package com.galnorex.mesh.mvp.presenter;

import android.util.Log;
import android.view.View;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.rxfamily.RxBus;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class GroupAddDevicePresenter implements GridViewpagerContract.Presenter {

    private GridViewpagerContract.View view;
    /**
     * Own copy of the caller's list, filled only in the constructor; later adds or removals on the
     * caller's list do not show up here.
     */
    ArrayList<DeviceEntity> devices=new ArrayList<>();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Display beans, one for each entry of devices and in the same order; addToClick depends on
     * that matching order.
     */
    ArrayList<LargeListItemUiBean> uidatas= new ArrayList<>();



    /**
     * Copying the list here lets loadDatas rebuild the beans any number of times without needing
     * the caller's list again.
     */
    public GroupAddDevicePresenter(GridViewpagerContract.View view, ArrayList<DeviceEntity> device) {
        this.view = view;
        // A null list is treated as empty, so the screen shows no items instead of failing.
        if(device!=null){
            devices.addAll(device);
        }

    }

    @Override
    public void onViewCreated() {
        view.showTitle(R.string.add_new_device);
        view.showAllOnText(R.string.select_all);
        view.showAllOffText(R.string.clear);
        view.showAddToText(R.string.add);
        // Hides the right toolbar image, which this screen does not use.
        view.showRightImg(false,0);
        view.showLeftImg(true, R.drawable.galnorex_navigation_back);
    }

    @Override
    public void loadDatas() {
        // Clears the beans before rebuilding so that repeated loadDatas calls do not duplicate
        // items; devices itself is never changed here.
        uidatas.clear();
        for(DeviceEntity en:devices){
            LargeListItemUiBean uibean=new LargeListItemUiBean();
            uibean.name=en.getName();
            uibean.isOn=false;
            // Icon mapping: the off image takes onResId and the on image selectedResId, and each
            // item starts unselected.
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(en.getIcon());
            uibean.imageResOff=deviceUiMap.onResId;
            uibean.imageResOn=deviceUiMap.selectedResId;
            uidatas.add(uibean);
        }
        // Runs synchronously on the caller's thread, with no repository query, and shows an empty
        // grid when no devices were given.
        view.showDatas(uidatas);
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void leftClick() {
        view.popSelf();
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void reorderClick() {
        // Only logs; reordering has no effect on this screen.
        Log.e("reorder","6");
    }

    @Override
    public void addToClick() {
        // Collects the entities whose beans are flagged, keeping list order; with devices A, B and
        // C and only A and C on, the event carries [A, C].
        ArrayList<DeviceEntity> addDatas=new ArrayList<>();
        for (int i = 0; i <uidatas.size() ; i++) {
            if(uidatas.get(i).isOn){
                addDatas.add(devices.get(i));
            }
        }
        // An empty selection is still sent: the event then carries an empty list, and the screen
        // closes either way.
        RxBus.get().send(new RxEvents.GroupAddDeviceReponse(addDatas));
        view.popSelf();
    }

    @Override
    public void allOnClick() {
        // Selects every item, redraws once, then sets the select-all button state.
        for (LargeListItemUiBean uiBean:uidatas) {
            uiBean.isOn=true;
        }
        view.notifyDataChanged();
        view.allBtnAllOn();
    }

    @Override
    public void allOffClick() {
        // Mirror of allOnClick: clears every flag, redraws once, then sets the clear button state.
        for (LargeListItemUiBean uiBean:uidatas) {
            uiBean.isOn=false;
        }
        view.notifyDataChanged();
        view.allBtnAllOff();
    }

    @Override
    public void onItemClick(int dataIndex, View view) {
        // Toggles one item; dataIndex must be a valid position in uidatas. allBtnClear resets the
        // all and clear buttons because a single toggle may leave the selection mixed.
        uidatas.get(dataIndex).isOn = !uidatas.get(dataIndex).isOn;
        this.view.notifyDataChanged();
        this.view.allBtnClear();
    }

    @Override
    public void onItemLongClick(int dataIndex, View view) {

    }

    /**
     * This callback and the device-control callbacks that follow have empty bodies, so those
     * actions have no effect on this screen.
     */
    @Override
    public void onFindMe() {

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
    public void onR5sbhStartSetting() {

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
    public void onSwitchStartSetting() {

    }

    @Override
    public void onFanControlStartSetting() {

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

    @Override
    public void onMultiviewAddPage(int currentPage, int totlePage) {

    }

    @Override
    public void onMultiviewDeletePage(int currentPage, int totlePage) {

    }

    @Override
    public void onMultiviewPageName(int currentPage, int totolPage, final String name) {
        // Only writes an error-level log line; the arguments are not used.
        Log.e("onMultiviewPageName","onMultiviewPageName");
    }

    @Override
    public void onMultiviewCtrlDelete() {

    }

    @Override
    public void onMultiviewCtrlLinkTo(int dataIndex, View v) {
        // Logs the index and nothing else.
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
     * The remaining callbacks, including the top-bar left, sort and right actions at the end, have
     * empty bodies here.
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

    @Override
    public void topLeftClick() {

    }

    @Override
    public void topSortClick() {

    }

    @Override
    public void topRightClick() {

    }
}
