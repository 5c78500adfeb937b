/*
 * Connects a paged device grid to its presenter: the Presenter loads LargeListItemUiBean lists,
 * handles header and bottom buttons, and opens a control pop for each device type, while the View
 * renders the lists and pops. Most pop methods take an android.view.View written with its full
 * name, because the nested interface named View hides the simple name. Presenter extends
 * ViewPageItemListener and every pop listener it uses, so one object handles both grid item events
 * and pop callbacks.
 */
package com.galnorex.mesh.mvp.constract;

import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DayLightSensorBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rsibh5BottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.mvp.presenter.DeviceListPresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.ui.adapter.ViewPageItemListener;
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop;
import com.galnorex.mesh.view.bottompop.CurtainPop;
import com.galnorex.mesh.view.bottompop.D8PanelControlPop;
import com.galnorex.mesh.view.bottompop.DayLightSensorPop;
import com.galnorex.mesh.view.bottompop.DimmerBottomPop;
import com.galnorex.mesh.view.bottompop.DryContactPop;
import com.galnorex.mesh.view.bottompop.FanControlPop;
import com.galnorex.mesh.view.bottompop.MultiviewControlPop;
import com.galnorex.mesh.view.bottompop.PirControlPop;
import com.galnorex.mesh.view.bottompop.PowerpointPop;
import com.galnorex.mesh.view.bottompop.R5bsbh2Pop;
import com.galnorex.mesh.view.bottompop.Rb02Pop;
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop;
import com.galnorex.mesh.view.bottompop.Rsibh5Pop;
import com.galnorex.mesh.view.bottompop.SwitchBottomPop;
import com.galnorex.mesh.view.bottompop.T3CCTBottomPop;
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop;
import com.galnorex.mesh.view.bottompop.T3PanelControlPop;
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop;
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop;
import com.galnorex.mesh.view.bottompop.TouchPanelControlPop;
import com.galnorex.mesh.view.bottompop.VerticalSocketPop;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

public interface GridViewpagerContract {
    /**
     * Its methods fall into list rendering, header and bottom button state, pop display and
     * per-type refresh calls.
     */
    interface View {


        void notifyDataChanged();

        void lunchActivity(Class lunchClass);

        void finishActivity();

        void clearView();

        /**
         * showDatas and showRightDatas fill two separate lists, and reorder and reorderRight
         * toggle reordering for each of them.
         */
        void showDatas(ArrayList<LargeListItemUiBean> datas);

        void showRightDatas(ArrayList<LargeListItemUiBean> datas);

        void addToClick();

        void topSort();

        void topRightOn();

        void topLeftOn();

        void hideAddtToButton(boolean show);

        void hideBottomButton(boolean show);

        void popSelf();

        void mStartFragment(ISupportFragment iSupportFragment, String backName);

        /**
         * Inside this interface the simple name View means the interface itself, so the platform
         * view type must be spelled out in full.
         */
        void showBuldPop(android.view.View view, RgbcwBottomUiBean uiBean);

        /**
         * This takes a ViewPageItemListener, and since Presenter extends that type, the presenter
         * can pass itself here.
         */
        void showMultiviewPop(android.view.View view, MultiviewControlUiBean uiBean, ViewPageItemListener viewPageItemListener);

        /**
         * The CCT downlight pop takes no android.view.View argument, and updateCctDownLightPop
         * refreshes it with a new bean.
         */
        void showCctDownLightPop(RgbcwBottomUiBean uiBean);

        void showSwitchPop(android.view.View view, SwitchBottomUiBean uiBean);

        void setRgbcwUpdateUi(RgbcwBottomUiBean uiBean);

        /**
         * The multiview and six-input refresh methods take the updated key or automation lists
         * directly, unlike the parameterless set...UpdateUi calls.
         */
        void setMultiviewUpdateUi(List<MultiviewControlUiBean.KeyConfig> keySates);

        void showTermostatPop(android.view.View view, ThermostatBottomUiBean uiBean);

        void showRemotePop(android.view.View view, Rb02BottomUiBean rb02BottomUiBean);

        void reorderRight(boolean reorder);

        void reorder(boolean reorder);

        void showSixInputControlPop(boolean isDoubleBall, android.view.View view, DeviceEntity deviceEntity);

        void setSixInputUpdateUi(List<SixInputAutomationBean> automationBeans);

        void showPirPop(android.view.View view, PirBottomUiBean pirBottomUiBean);

        void dialogPower(boolean show);

        void showDimmerPop(android.view.View view, DimmerBottomUiBean dimmerBottomUiBean);

        void showPowerpointPop(android.view.View view, PowerpointBottomUiBean powerpointBottomUiBean);

        void showVertivalScoketPop(android.view.View view, PowerpointBottomUiBean powerpointBottomUiBean);

        void showRsibh5Pop(android.view.View view, Rsibh5BottomUiBean rsibh5BottomUiBean);

        void setDeviceUpdateUi();

        /**
         * These refresh calls take an int productType, so one method can cover several product
         * variants.
         */
        void setRsibh5UpdateUi(int productType);

        void setT3PanelUpdateUi(int productType);

        void setT3CCTUpdateUi(int productType);

        /**
         * The title and the all-on, all-off and add-to texts are all given as int resource ids.
         */
        void showTitle(int resId);

        void showDeviceTypeEnabled(boolean enabled);

        void showNum(String num);

        /**
         * The T3 panel and D8 panel pops take a DeviceEntity and an isExtend flag, and the T3 CCT
         * pop takes an isSide flag, alongside the UI bean.
         */
        void showT3PanelPop(android.view.View view, TouchPanelControlUiBean uiBean, DeviceEntity deviceEntity, boolean isExtend);

        void setD8ProductUpdateUi(int productType);

        void showNumEnabled(boolean enabled);

        /**
         * Unlike the summary contracts, showRb02Tip here takes a visibility flag, while
         * hideRb02Tip still exists alongside it.
         */
        void showRb02Tip(boolean show);

        /**
         * allBtnAllOff, allBtnAllOn and allBtnClear set the state of the bulk buttons, and
         * allOnClick and allOffClick on Presenter are the matching inputs.
         */
        void allBtnAllOff();

        void allBtnAllOn();

        void allBtnClear();

        void showAllOnText(int resId);

        void showAllOffText(int resId);

        void showAddToText(int resId);

        /**
         * This carries the raw byte payload and a DeviceListPresenter.RemoteAction, so the View
         * contract depends on a nested type of that presenter class.
         */
        void curtainTimeOutTop(DeviceEntity deviceEntity, byte[] rawData, DeviceListPresenter.RemoteAction split);

        void curtainUpdateStep();

        void hideRb02Tip();

        void showLeftImg(boolean show, int resId);

        void showRightImg(boolean show, int resId);

        void observeFanControlDeviceUpdates(DeviceEntity deviceEntity);

        void observeSwitchlDeviceUpdates(DeviceEntity deviceEntity);

        /**
         * There are two overloads, and the second adds the DeviceEntity being controlled.
         */
        void popFanControlPop(android.view.View view, FanControlItemBean data);

        void popFanControlPop(android.view.View view, FanControlItemBean data, DeviceEntity deviceEntity);

        void showAlertIcon(int resId);

        void showDryContactPop(android.view.View view, DryContactBottomUiBean dryContactBottomUiBean);

        void updateCctDownLightPop(RgbcwBottomUiBean uiBean);

        void showCurrentState(boolean show);

        void popTouchPanelControlPop(android.view.View view, TouchPanelControlUiBean uiBean,DeviceEntity deviceEntity);

        void popT3CCTControlPop(android.view.View view, TouchPanelControlUiBean uiBean,DeviceEntity deviceEntity, boolean isSide);

        void popRsmbControlPop(android.view.View view, TouchPanelControlUiBean uiBean,DeviceEntity deviceEntity);

        void setDimmerUpdateUi();

        void setPowerpointUpdateUi();

        void setVertivalScoketUpdateUi();

        void setSwitchUpdateUi();

        void setPirUpdateUi();

        void setTouchPanelUpdateUi(int productType);

        void setRb02UpdateUi();

        void setThermastatUpdateUi();

        void showCurtainPop(android.view.View v, CurtainBottomUiBean uiBean);

        void showR5bsbhPop(android.view.View v, TouchPanelControlUiBean uiBean, DeviceEntity deviceEntity);

        void setT3DimmerUpdateUi();

        void setT3SwitchUpdateUi();

        /**
         * updateMultiviewPage takes no data, unlike setMultiviewUpdateUi.
         */
        void updateMultiviewPage();

        void showD8PanelPop(android.view.View view, TouchPanelControlUiBean uiBean, DeviceEntity deviceEntity, boolean isExtend);

        void showDayLightSensorPop(android.view.View view, DayLightSensorBottomUiBean powerpointBottomUiBean);

        void showT3DimmerPop(android.view.View view, T3DimmerBottomUiBean uiBean, DeviceEntity deviceEntity);

        void showT3SwitchPop(android.view.View view, T3SwitchBottomUiBean uiBean, DeviceEntity deviceEntity);

        /**
         * The loading indicator toggles are separate from dialogPower, which shows or hides its
         * own element with a single boolean.
         */
        void showLoading();

        void hideLoading();
    }


    /**
     * Presenter extends ViewPageItemListener plus twenty-two pop listener interfaces, so one
     * presenter instance receives grid item events and the callbacks of every pop listed.
     */
    interface Presenter extends ViewPageItemListener, RgbcwBottomPop.RgbcwBottomListener, CctDownlightBottomPop.RgbcwBottomListener, Rb02Pop.Listener, SwitchBottomPop.SwitchBottomListener, FanControlPop.FanControlSwitchListener, DimmerBottomPop.DimmerBottomListener, PowerpointPop.Listener, VerticalSocketPop.Listener, PirControlPop.Listener, DayLightSensorPop.Listener, CurtainPop.Listener, Rsibh5Pop.Listener, TouchPanelControlPop.Listener, R5bsbh2Pop.Listener, ThermostatBottomPop.Listener, DryContactPop.Listener, MultiviewControlPop.Listener, T3PanelControlPop.Listener, T3DimmerControlPop.Listener, T3SwitchControlPop.Listener, D8PanelControlPop.Listener,T3CCTBottomPop.CCTBottomListener {



        /**
         * onViewCreated, onUserInvisible and onDestroy let the View forward its lifecycle events,
         * and loadDatas is a separate call.
         */
        void onViewCreated();

        void loadDatas();

        void onDestroy();

        void onUserInvisible();

        /**
         * These button handlers take no arguments, and each pairs with a View method of similar
         * name, such as topSortClick with View.topSort.
         */
        void addToClick();

        void topRightClick();

        void topLeftClick();

        void topSortClick();

        void leftClick();

        void rightClick();

        void allOnClick();

        void allOffClick();

        /**
         * Reordering has a single trigger here, while the View side has reorder and reorderRight
         * for its two lists.
         */
        void reorderClick();
    }

}
