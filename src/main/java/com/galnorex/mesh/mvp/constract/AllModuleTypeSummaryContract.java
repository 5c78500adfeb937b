/*
 * Defines the MVP contract for a screen that lists scenes, groups, rooms and devices and opens a
 * control pop for a chosen device. Model supplies the four lists as UnitBean lists, the View
 * displays them as AllModuleTypeUiBean lists and shows the pops, and the Presenter sits between
 * them. Presenter extends the listener interfaces of every pop it handles, so one presenter object
 * can be handed to each pop as its callback target, and control events from the pops flow back
 * into it.
 */
package com.galnorex.mesh.mvp.constract;

import android.content.Context;

import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.UnitBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.view.SingleSelectListDialog;
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop;
import com.galnorex.mesh.view.bottompop.CurtainPop;
import com.galnorex.mesh.view.bottompop.DimmerBottomPop;
import com.galnorex.mesh.view.bottompop.FanControlPop;
import com.galnorex.mesh.view.bottompop.PowerpointPop;
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop;
import com.galnorex.mesh.view.bottompop.SwitchBottomPop;
import com.galnorex.mesh.view.bottompop.T3CCTBottomPop;
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop;
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop;
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop;
import com.galnorex.mesh.view.bottompop.TouchPanelControlPop;
import com.galnorex.mesh.view.bottompop.VerticalSocketPop;

import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportFragment;

public interface AllModuleTypeSummaryContract {

    /**
     * The screen implements this interface, and the presenter calls it to navigate, toggle header
     * widgets and open device pops.
     */
    interface View {

        Context getContext();

        void mStartFragment(ISupportFragment iSupportFragment, String backName);

        void popSelf();

        void dialogPower(boolean show);

        void showBuldPop(RgbcwBottomUiBean uiBean);

        void showCctDownlightPop(RgbcwBottomUiBean uiBean);

        void showSwitchPop(SwitchBottomUiBean uiBean);

        void hideRb02Tip();

        void curtainTimeOutTop();

        void showRb02Tip();

        void curtainUpdateStep();

        /**
         * Unlike most show methods here, the T3 pops also receive the DeviceEntity they act on.
         */
        void showT3DimmerPop(T3DimmerBottomUiBean uiBean2, DeviceEntity deviceEntity);

        void showT3SwitchPop(T3SwitchBottomUiBean uiBean, DeviceEntity deviceEntity);

        void showRb02Press6Tip();

        void showUpdateTip();

        void hideUpdateTip();

        void finishActivity();

        void showCurtainPop(CurtainBottomUiBean uiBean);

        void showTopTip(int pairedSuccessWithBind);

        void showDimmerPop(DimmerBottomUiBean uiBean);

        void showRoom(ArrayList<AllModuleTypeUiBean> datas);

        void showGroup(ArrayList<AllModuleTypeUiBean> datas);

        void showDevice(ArrayList<AllModuleTypeUiBean> datas);

        void showPowerpointPop(PowerpointBottomUiBean uiBean);

        void showVertivalScoketPop(PowerpointBottomUiBean uiBean);

        void setPowerpointUpdateUi();

        void setVertivalScoketUpdateUi();

        void showScene(ArrayList<AllModuleTypeUiBean> datas);


        /**
         * Each of these header setters pairs a visibility flag with an int argument for the
         * element.
         */
        void showMainTitle(boolean show, int title);

        void showRightTv(boolean show, int save);

        void showRightIv(boolean show, int imgres);

        /**
         * The three multi-view button toggles are independent booleans, so an implementation has
         * to accept any combination of them.
         */
        void showMultiViewLinkBtn(boolean show);

        void showMultiViewNoLinkBtn(boolean show);

        void showMultiViewDeleteLinkBtn(boolean show);

        void showSingleSelectDialog(SingleSelectListDialog.SingleSelectListDialogUiBean uiBean);

        void observeSwitchlDeviceUpdates(DeviceEntity deviceEntity);

        void observeFanControlDeviceUpdates(DeviceEntity deviceEntity);

        void showThermostatPop(ThermostatBottomUiBean thermostatBottomUiBean);

        /**
         * There are two overloads, and the second also passes a DeviceEntity, so the pop can be
         * tied to one specific device.
         */
        void popFanControlPop(FanControlItemBean data);

        void popFanControlPop(FanControlItemBean data, DeviceEntity deviceEntity);

        void popTo(Class<?> cls, boolean isCls);

        void popTouchPop();

    }

    /**
     * Each getter returns UnitBean items, while the View takes AllModuleTypeUiBean lists, so
     * results must be converted between the two types before display.
     */
    interface Model {
        ArrayList<UnitBean> getScene();

        ArrayList<UnitBean> getGroup();

        ArrayList<UnitBean> getRoom();

        ArrayList<UnitBean> getDevice();

    }

    /**
     * Besides its own calls, Presenter inherits twenty pop and dialog listener interfaces. Where
     * two parents declare the same method signature, a single implementation serves both.
     */
    interface Presenter extends RgbcwBottomPop.RgbcwBottomListener, RgbcwBottomPop.RgbcwBottomLeftListener, SwitchBottomPop.SwitchBottomListener,
            CctDownlightBottomPop.RgbcwBottomLeftListener, CctDownlightBottomPop.RgbcwBottomListener, SwitchBottomPop.SwitchBottomLeftListener, DimmerBottomPop.DimmerBottomListener, DimmerBottomPop.DimmerBottomLeftListener, PowerpointPop.Listener, VerticalSocketPop.Listener, PowerpointPop.PowerPointBottomLeftListener, SingleSelectListDialog.SingleSelectItemListener, FanControlPop.FanControlSwitchListener, TouchPanelControlPop.Listener, CurtainPop.Listener, ThermostatBottomPop.Listener, ThermostatBottomPop.LeftListener, T3DimmerControlPop.Listener, T3SwitchControlPop.Listener, T3CCTBottomPop.CCTBottomListener {

        void start();

        /**
         * These timer setters hand the presenter the timer rows, selected ids, name and edit mode
         * it works with.
         */
        void setTimerUiBeans(ArrayList<TimerEditItemUiBean> timerUiBeans);

        void setDataIds(ArrayList<Integer> dataIds);

        void setTimerName(String timerName);

        void setTimerEditMode(boolean timerEditMode);

        void onDestroy();

        /**
         * Click callbacks carry only an int position, and nothing else identifies the clicked
         * item.
         */
        void onGroupClick(int position);

        void onRoomClick(int position);

        void onDeviceClick(int position);

        void onBindClick();

        void onUnBindClick();

        void onLeftClick();

        void onMultiViewClickOk();

        void onSceneClick(int position);

        /**
         * This has the same signature as View.observeFanControlDeviceUpdates, so a class
         * implementing both interfaces satisfies both with one method.
         */
        void observeFanControlDeviceUpdates(DeviceEntity deviceEntity);

        /**
         * These are plain setters, and the contract fixes no order between them and start.
         */
        void setPirPosition(int pirPosition);

        void setTimerEntity(TimerEntity timerEntity);

        void onRightClick();


    }

}
