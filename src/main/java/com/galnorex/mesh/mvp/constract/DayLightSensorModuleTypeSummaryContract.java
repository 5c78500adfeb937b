/*
 * Defines a narrower variant of the all-module summary contract for scenes, groups, rooms and
 * devices, with fewer pops plus a daylight sensor configuration pop. Model returns UnitBean lists,
 * and the View shows them as AllModuleTypeUiBean lists. Presenter implements each pop listener, so
 * every pop reports back to it, and onConfigBtnClick is its entry for configuration.
 */
package com.galnorex.mesh.mvp.constract;

import android.content.Context;

import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.UnitBean;
import com.galnorex.mesh.bean.bootompop.DayLightSensorConfigBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.view.SingleSelectListDialog;
import com.galnorex.mesh.view.bottompop.DaylightSensorConfigBottomPop;
import com.galnorex.mesh.view.bottompop.DimmerBottomPop;
import com.galnorex.mesh.view.bottompop.PowerpointPop;
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop;
import com.galnorex.mesh.view.bottompop.SwitchBottomPop;
import com.galnorex.mesh.view.bottompop.VerticalSocketPop;

import java.util.ArrayList;

public interface DayLightSensorModuleTypeSummaryContract {
    /**
     * This View has no fragment navigation: the screen can only pop itself or finish its activity.
     */
    interface View {

        Context getContext();


        void dialogPower(boolean show);

        void popSelf();

        void showBuldPop(RgbcwBottomUiBean uiBean);


        void showSwitchPop(SwitchBottomUiBean uiBean);

        void hideRb02Tip();

        void showRb02Tip();


        void hideUpdateTip();

        void showUpdateTip();

        void finishActivity();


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


        void showMainTitle(boolean show, int title);

        void showRightTv(boolean show, int save);

        void showRightIv(boolean show, int imgres);


        void showSingleSelectDialog(SingleSelectListDialog.SingleSelectListDialogUiBean uiBean);

        /**
         * This hands a DeviceEntity to the View, and the Presenter side has no matching setter.
         */
        void setDeviceEntity(DeviceEntity deviceEntity);

        /**
         * Callbacks from this pop arrive through
         * DaylightSensorConfigBottomPop.DayLightSensorConfigBottomListener, which Presenter
         * extends.
         */
        void showDayLightSensorConfigDialog(DayLightSensorConfigBottomUiBean uiBean);
    }

    /**
     * It has the same four UnitBean getters as the all-module Model, so one model class could
     * implement both contracts.
     */
    interface Model {
        ArrayList<UnitBean> getScene();

        ArrayList<UnitBean> getGroup();

        ArrayList<UnitBean> getRoom();

        ArrayList<UnitBean> getDevice();

    }

    /**
     * Presenter extends ten pop and dialog listener interfaces. Unlike the all-module presenter,
     * it has no timer name or edit-mode setters.
     */
    interface Presenter extends RgbcwBottomPop.RgbcwBottomListener, RgbcwBottomPop.RgbcwBottomLeftListener, SwitchBottomPop.SwitchBottomListener,
            SwitchBottomPop.SwitchBottomLeftListener, DimmerBottomPop.DimmerBottomListener, DimmerBottomPop.DimmerBottomLeftListener, PowerpointPop.Listener, SingleSelectListDialog.SingleSelectItemListener, DaylightSensorConfigBottomPop.DayLightSensorConfigBottomListener, VerticalSocketPop.Listener {

        void start();

        void setTimerUiBeans(ArrayList<TimerEditItemUiBean> timerUiBeans);

        void setDataIds(ArrayList<Integer> dataIds);

        void onDestroy();

        void onGroupClick(int position);

        void onRoomClick(int position);

        void onDeviceClick(int position);

        void onLeftClick();

        void onSceneClick(int position);

        void setPirPosition(int pirPosition);

        void setTimerEntity(TimerEntity timerEntity);

        void onRightClick();

        /**
         * This is the input side of the configuration pop, and the View method that shows the pop
         * needs a DayLightSensorConfigBottomUiBean.
         */
        void onConfigBtnClick();


    }

}
