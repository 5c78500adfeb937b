/*
 * Drives a selectable device grid used to pick devices to remove from a group. The constructor
 * copies the given devices, and loadDatas builds one display bean per device at the same index.
 * Item clicks and the select-all and clear buttons flip each bean's isOn flag. The remove button
 * collects the devices whose beans are on, posts them as a GroupRemoveDeviceReponse on RxBus, and
 * closes the screen. Because addToClick maps selections back to devices by position, loadDatas
 * must run before it for anything to be selected, and the two lists must keep the same order. Most
 * other contract callbacks are left empty here.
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
import java.util.LinkedHashMap;

public class GroupRemoveDevicePresenter implements GridViewpagerContract.Presenter {

    /**
     * Disposed in onDestroy; after that, anything added to it is disposed at once.
     */
    private CompositeDisposable compositeDisposable;
    private GridViewpagerContract.View view;
    /**
     * A separate list filled from the constructor argument, so later adds or removes on the
     * caller's list do not reach this screen.
     */
    ArrayList<DeviceEntity> devices;
    /**
     * Rebuilt by loadDatas; entry i describes entry i of devices.
     */
    ArrayList<LargeListItemUiBean> uidatas;


    public GroupRemoveDevicePresenter(GridViewpagerContract.View view, ArrayList<DeviceEntity> datas) {
        compositeDisposable = new CompositeDisposable();
        uidatas = new ArrayList<>();
        devices = new ArrayList<>();
        this.view = view;
        // A null list leaves the screen empty, and remove then sends an empty selection.
        if (datas != null) {
            devices.addAll(datas);
        }
        LinkedHashMap<Integer, Boolean> source = new LinkedHashMap<>();

        source.put(22, true);
    }

    @Override
    public void onViewCreated() {
        view.showTitle(R.string.group_remove_device);
        view.showAllOnText(R.string.select_all);
        view.showAllOffText(R.string.clear);
        // The bottom action button reads remove; its click arrives in addToClick.
        view.showAddToText(R.string.remove);
        // The right image is hidden, which matches rightClick doing nothing.
        view.showRightImg(false, 0);
        view.showLeftImg(true, R.drawable.galnorex_navigation_back);
    }

    @Override
    public void loadDatas() {
        // Clearing first keeps repeated calls from appending duplicates and breaking the index
        // match with devices.
        uidatas.clear();
        for (DeviceEntity deviceEntity : devices) {
            LargeListItemUiBean uiBean = new LargeListItemUiBean();
            uiBean.name = deviceEntity.getName();
            // Every device starts unselected, so reloading drops any earlier picks.
            uiBean.isOn = false;
            DeviceUiMap uimap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            // isOn means selected here: an unselected item shows the map's on image and a selected
            // one shows its selected image.
            uiBean.imageResOff = uimap.onResId;
            uiBean.imageResOn = uimap.selectedResId;
            uidatas.add(uiBean);
        }
        view.showDatas(uidatas);
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
    }


    @Override
    public void onItemClick(int dataIndex, View v) {
        // dataIndex must be a valid position in uidatas, or get throws IndexOutOfBoundsException.
        LargeListItemUiBean bean = uidatas.get(dataIndex);
        bean.isOn = !bean.isOn;  //change bean isOn state
        view.notifyDataChanged();
        // After any single toggle the all-buttons state is cleared, even when the toggle leaves
        // every item selected.
        view.allBtnClear();
    }

    /**
     * Long presses do nothing; only a plain click changes selection.
     */
    @Override
    public void onItemLongClick(int dataIndex, View v) {

    }

    @Override
    public void onMultiviewCtrlLinkTo(int linkType, View v) {
        // Logs linkType under the label dataIndex; no link action happens on this screen.
        Log.e("onMultiviewCtrlLinkTo", "dataIndex：" + linkType);
    }

    @Override
    public void onMultiviewCtrlDelete() {

    }


    @Override
    public void onMultiviewPageName(int page, int toatlPage, String deviceName) {
        Log.e("onMultiviewPageName", "onMultiviewPageName");
    }

    @Override
    public void onMultiviewAddPage(int page, int toatlPage) {

    }

    @Override
    public void onMultiviewDeletePage(int page, int toatlPage) {

    }

    @Override
    public void onMultiviewSetting() {

    }

    @Override
    public void onMultiviewSave() {

    }

    @Override
    public void onMultiviewfindMe() {

    }

    @Override
    public void onSwitchPower(boolean isOn) {

    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onR5sbhStartSetting() {

    }

    @Override
    public void onR5sbhCtrlLinkTo() {

    }

    @Override
    public void onR5sbhCtrlDelete() {


    }

    @Override
    public void onR5sbhAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onR5sbhAddTimerSave() {

    }

    @Override
    public void onRsibh5FirstDoneClick() {

    }

    @Override
    public void onRsibh5StartSetting() {

    }

    @Override
    public void onRsibh5ToggleClick(ArrayList<ItemRsibh5ToggleBean> datas) {

    }

    @Override
    public void onRsibh5LinkTo() {

    }

    @Override
    public void onRsibh5BindDelete() {

    }

    @Override
    public void onRsibh5AddTimerEnable(boolean isOpen) {

    }

    @Override
    public void onRsibh5AddTimerSave() {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onRgbcwPower(boolean isOn) {

    }

    @Override
    public void onRgbcwWhitePick(int ct) {

    }

    @Override
    public void onRgbcwLightSb(int progress) {

    }

    @Override
    public void onRgbcwColorPick(int color) {

    }

    @Override
    public void onRgbcwSpeedSb(int speed) {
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
    public void onT3SwitchStartSetting() {

    }

    @Override
    public void onT3Switch(boolean isOn, int flag) {

    }

    @Override
    public void onT3DimmerStartSetting() {

    }

    @Override
    public void onT3DimmerSwitch(boolean isOn, int btnflag, int lightflag) {

    }

    @Override
    public void onT3DimmerLevel(int btnflag, int level) {

    }

    @Override
    public void onLightSwitchSetting(boolean isOn) {

    }

    @Override
    public void onFanControlStartSetting() {

    }

    @Override
    public void onFanSwitchSetting(int windSpeed) {

    }


    @Override
    public void onFindMe() {

    }

    @Override
    public void onThermostatSetting() {

    }

    @Override
    public void onThermostatPower(boolean isOn) {

    }

    @Override
    public void onThermostatFanSpeed(int speedLevel) {

    }

    @Override
    public void onThermostatTargetTempSet(int temp) {

    }

    @Override
    public void onThermostatMode(int mode) {

    }


    @Override
    public void onPirStartSetting() {

    }

    @Override
    public void onPirCtrlLinkTo() {

    }

    @Override
    public void onPirCtrlDelete() {

    }

    @Override
    public void onPirAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onPirAddTimerSave() {

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onPirSensorLinkTo() {

    }

    @Override
    public void onPirSensorDelete() {

    }

    @Override
    public void topLeftClick() {

    }

    @Override
    public void topRightClick() {

    }

    @Override
    public void topSortClick() {


    }

    @Override
    public void leftClick() {

        // Going back closes the screen without posting any event, so no device is removed.
        view.popSelf();
    }

    @Override
    public void allOnClick() {

        // Select all marks every bean, then the view redraws and shows its all-on button state.
        for (LargeListItemUiBean tempbean : uidatas) {
            tempbean.isOn = true;
        }
        view.notifyDataChanged();
        view.allBtnAllOn();
    }

    @Override
    public void allOffClick() {

        // Clear unmarks every bean, mirroring allOnClick.
        for (LargeListItemUiBean tempbean : uidatas) {
            tempbean.isOn = false;
        }
        view.notifyDataChanged();
        view.allBtnAllOff();
    }

    @Override
    public void addToClick() {

        ArrayList<DeviceEntity> selectedDatas=new ArrayList<>();

        // Position pos in uidatas maps to the same position in devices: with devices A, B, C and
        // flags true, false, true, the list becomes A, C.
        for (int pos = 0; pos < uidatas.size(); pos++) {
            if( uidatas.get(pos).isOn) {
                selectedDatas.add(devices.get(pos));

            }
        }
        // The event is built and sent even when nothing is selected, and then it carries an empty
        // list.
        RxEvents.GroupRemoveDeviceReponse msg=new RxEvents.GroupRemoveDeviceReponse(selectedDatas);
        // Subscribers to this event type on the bus receive the selected devices; the screen
        // closes only after the send.
        RxBus.get().send(msg);
        view.popSelf();
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void onTouchPanelStartSetting() {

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
    public void onRb02StartSetting() {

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
    public void onDimmerStartSetting() {

    }

    @Override
    public void onDimmerPower(boolean isOn) {

    }

    @Override
    public void onDimmerLightSb(int velue) {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3CCTClick(int btnflag, int btnIndex) {

    }

    @Override
    public void onT3CCTTemperature(int temperature) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTTouchDown(int btnflag) {

    }

    @Override
    public void onT3CCTTouchUp(int btnflag) {

    }

    @Override
    public void onDayLightSensorStartSetting() {

    }

    @Override
    public void onDayLightSensorPower(boolean isOn) {

    }

    @Override
    public void onDayLightSensorLinkTo() {

    }

    @Override
    public void onDayLightSensorDelete() {

    }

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
    public void onCurtainP25Click() {

    }

    @Override
    public void onCurtainP50Click() {

    }

    @Override
    public void onCurtainP75Click() {

    }

    @Override
    public void onCurtainPauseClick() {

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

    @Override
    public void onCurtainStepBeginClick() {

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
    public void onDryStartSetting() {

    }

    @Override
    public void onSupport(int position) {

    }

    @Override
    public void onConfirmClick(DryContactBottomUiBean bean) {

    }

    @Override
    public void reorderClick() {

    }

    /**
     * Like most callbacks in this contract, power clicks are ignored here; the screen only handles
     * selection and its navigation buttons.
     */
    @Override
    public void onPowerClick(boolean isPowerOn) {

    }

}
