/*
 * Groups plain data carriers that are created with values and read back by other code, with no
 * processing of their own. Each nested class holds its data in public fields that its constructors
 * fill in. The one exception is DeviceEdit, which keeps its payload behind a getter and setter.
 * Many classes are empty, so a receiver can tell them apart only by their runtime type. A family
 * of classes shares the screen-type string and icon index from BottomNavigationType, and each one
 * sets that string either by default or through its constructor.
 */
package com.galnorex.mesh.common.rxbusevent;

import android.view.View;

import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.bean.transitionacrossactivity.GroupAddDeviceTransmissionBean;
import com.galnorex.mesh.bean.transitionacrossactivity.GroupRemoveDeviceTransmissionBean;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.mvp.presenter.DeviceListPresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A namespace only: it has no fields or methods of its own, and every nested class is static, so
 * each one can be created without an RxEvents instance.
 */
public class RxEvents {
    /**
     * actionType is stored exactly as given, with no range check.
     */
    public static final class StartSetting {
        public int actionType;

        public StartSetting(int actionType) {
            this.actionType = actionType;
        }
    }

    /**
     * This class is not final so that subclasses inherit type and iconIndex. A new instance has
     * type set to "fragment_type_device" and iconIndex set to 0. A subclass constructor that takes
     * a String overwrites type after the field initializer has run, while a no-arg constructor
     * keeps the default.
     */
    public static class BottomNavigationType {
        public String type = "fragment_type_device";
        public int iconIndex;
    }

    public static final class DeviceAddTo extends BottomNavigationType {
        public DeviceAddTo() {

        }

        /**
         * Example: new DeviceAddTo("x").type is "x", but new DeviceAddTo().type is still
         * "fragment_type_device". A null argument is stored unchanged.
         */
        public DeviceAddTo(String type) {
            this.type = type;
        }
    }

    public static final class AddToSelectType extends BottomNavigationType {
        public AddToSelectType() {
        }

        public AddToSelectType(String type) {
            this.type = type;
        }

        /**
         * Neither constructor sets this field, so it stays null until a caller assigns it.
         */
        public AddToSelectTypeContent addToSelectTypeContent;

    }

    /**
     * Has the same fields as AddToSelectType but is a separate class, so a receiver can tell the
     * two apart by type alone.
     */
    public static final class DayLightSensorAddToSelectType extends BottomNavigationType {
        public DayLightSensorAddToSelectType() {
        }

        public DayLightSensorAddToSelectType(String type) {
            this.type = type;
        }

        public AddToSelectTypeContent addToSelectTypeContent;

    }

    /**
     * No field is transient, so standard Java serialization of an instance writes every field,
     * including the View and the presenter.
     */
    public static final class AddToSelectTypeContent implements Serializable {
        public String presentFlag = "fragment_add_to_select_type_device";
        /**
         * Starts as an empty list rather than null, so ids can be added straight away. The same
         * holds for the two lists further down.
         */
        public ArrayList<Integer> entityIds = new ArrayList<>();
        public DeviceEntity deviceEntity;
        public boolean isEditMode = false;
        public String timerName = "";
        /**
         * datas, timerEntity, scheduleTotalBean, view and presenter start as null. timerName
         * starts as an empty string.
         */
        public ArrayList<TimerEditItemUiBean> datas;
        public TimerEntity timerEntity;
        public ScheduleTotalBean scheduleTotalBean;
        public View view;
        public DeviceListPresenter presenter;
        /**
         * dataIndex, sixInputAddType, bindID and holePosition all default to 0, so an unset value
         * cannot be told apart from an explicit 0.
         */
        public int dataIndex;

        public List<SixInputAutomationBean> sixInputAutomationBeanList = new ArrayList<>();
        public List<CSRRsibhBind> binds = new ArrayList<>();
        public int sixInputAddType;
        public int bindID;
        public int holePosition;
    }

    /**
     * Not final, so the two classes below can extend it. Their implicit constructors call the
     * no-arg constructor here, so their type always starts as "fragment_type_device".
     */
    public static class SelectTypeFrag extends BottomNavigationType {
        public SelectTypeFrag() {
        }

        public SelectTypeFrag(String type) {
            this.type = type;
        }
    }

    public static final class DeviceSelectTypeFrag extends SelectTypeFrag {

    }

    public static final class GroupSelectTypeFrag extends SelectTypeFrag {

    }

    /**
     * Does not extend BottomNavigationType. The constructor argument named type goes into
     * socketType.
     */
    public static final class DevicePowerpointFrag {
        public int socketType;
        public DeviceEntity deviceEntity;

        public DevicePowerpointFrag(int type, DeviceEntity deviceEntity) {
            this.socketType = type;
            this.deviceEntity = deviceEntity;
        }
    }

    /**
     * Carries no data; only the class of the instance matters to a receiver. The same is true of
     * the other empty classes in this file.
     */
    public static final class DevicePopFrag {
    }

    public static final class DevicePopAddToFrag {
    }

    public static final class GroupPopFrag {
    }

    /**
     * The no-arg constructor leaves groupId at -1. The int constructor stores its argument, named
     * type, into groupId, and the inherited String type keeps its default.
     */
    public static final class NewGroupFrag extends BottomNavigationType {
    public int groupId=-1;
     public   NewGroupFrag(){}
       public   NewGroupFrag(int type){
           groupId=type;
       }
    }

    public static final class FinishForgetPwd {

    }

    public static final class FreshEnergeyLog {

    }

    public static final class FreshDeviceState {

    }

    /**
     * The no-arg constructor leaves name and pin null. The two-arg constructor stores both as
     * given.
     */
    public static final class RegisterSuccess {
        public String name;
        public String pin;

        public RegisterSuccess() {
        }

        public RegisterSuccess(String name, String pin) {
            this.name = name;
            this.pin = pin;
        }
    }

    /**
     * Same shape as RegisterSuccess. The two are separate classes so a receiver can tell them
     * apart by type.
     */
    public static final class SettingsAddNetWorkSuccess {
        public String name;
        public String pin;

        public SettingsAddNetWorkSuccess() {
        }

        public SettingsAddNetWorkSuccess(String name, String pin) {
            this.name = name;
            this.pin = pin;
        }
    }

    public static final class GroupItemEidtFrag {

    }

    /**
     * Keeps a reference to the caller's bean rather than a copy.
     */
    public static final class GroupAddDeviceFrag {
        public GroupAddDeviceTransmissionBean inContent;

        public GroupAddDeviceFrag(GroupAddDeviceTransmissionBean bean) {
            this.inContent = bean;
        }
    }

    public static final class GroupRemoveDeviceFrag {
        public GroupRemoveDeviceTransmissionBean inContent;

        public GroupRemoveDeviceFrag(GroupRemoveDeviceTransmissionBean bean) {
            this.inContent = bean;
        }
    }

    /**
     * The field initializer first creates an empty list, then the constructor replaces it with the
     * argument. Passing null therefore leaves datas null, and the caller's list object is shared
     * with this instance.
     */
    public static final class GroupAddDeviceReponse {
        public ArrayList<DeviceEntity> datas = new ArrayList<>();

        public GroupAddDeviceReponse(ArrayList<DeviceEntity> datas) {
            this.datas = datas;
        }
    }

    public static final class GroupRemoveDeviceReponse {
        public ArrayList<DeviceEntity> datas = new ArrayList<>();

        public GroupRemoveDeviceReponse(ArrayList<DeviceEntity> datas) {
            this.datas = datas;
        }
    }

    /**
     * Works like GroupAddDeviceReponse, but holds scene item beans.
     */
    public static final class SceneAddDeviceReponse {
        public ArrayList<SceneEditItemUiBean> datas = new ArrayList<>();

        public SceneAddDeviceReponse(ArrayList<SceneEditItemUiBean> datas) {
            this.datas = datas;
        }
    }

    public static final class RegisterWifiSuccess {
    }

    public static final class ReConnectSuccess {
    }

    public static final class ReturnHomePage {
    }

    public static final class RoonSelectIconSuccess {
    }

    public static final class VerificationCancel {

    }

    public static final class TYResultOnline {
    }

    public static final class MeshOperationBackSettings {

    }

    /**
     * The only class here whose payload is private and reached through accessors. The no-arg
     * constructor leaves it null.
     */
    public static final class DeviceEdit {
        private DeviceEntity deviceEntity;

        public DeviceEdit() {
        }

        public DeviceEdit(DeviceEntity deviceEntity) {
            this.deviceEntity = deviceEntity;
        }

        public DeviceEntity getDeviceEntity() {
            return deviceEntity;
        }

        public void setDeviceEntity(DeviceEntity deviceEntity) {
            this.deviceEntity = deviceEntity;
        }
    }

    /**
     * The index is stored unchecked. The three Icon*TypeSelect classes below have the same shape
     * and differ only by type.
     */
    public static final class IconTypeSelect {
        public int index;

        public IconTypeSelect(int index) {
            this.index = index;
        }
    }

    public static final class IconGroupTypeSelect {
        public int index;

        public IconGroupTypeSelect(int index) {
            this.index = index;
        }
    }

    public static final class IconRoomTypeSelect {
        public int index;

        public IconRoomTypeSelect(int index) {
            this.index = index;
        }
    }

    public static final class IconSceneTypeSelect {
        public int index;

        public IconSceneTypeSelect(int index) {
            this.index = index;
        }
    }

    /**
     * The index is stored as given, with no bounds check.
     */
    public static final class ControlMainSwitch {
        public int index;

        public ControlMainSwitch(int index) {
            this.index = index;
        }
    }

    public static final class TimerEditAction {
        public boolean isOn;

        public TimerEditAction(boolean isOn) {
            this.isOn = isOn;
        }
    }

    public static final class TimerEditTotalTime {
        public int totalTime;

        public TimerEditTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }
    }

    /**
     * As with the other response classes, the argument replaces the initial empty list, so datas
     * is the caller's own list.
     */
    public static final class TimerReponse {
        public ArrayList<TimerEditItemUiBean> datas = new ArrayList<>();

        public TimerReponse(ArrayList<TimerEditItemUiBean> datas) {
            this.datas = datas;
        }
    }

    /**
     * The three-arg constructor leaves isEditMode false. The no-arg constructor leaves name as ""
     * and sendData as null.
     */
    public static final class TimerSetupTimeFrag {
        public String name = "";
        public boolean isEditMode;
        public boolean isOn;
        public ArrayList<TimerEditItemUiBean> sendData;

        public TimerSetupTimeFrag() {

        }

        public TimerSetupTimeFrag(String name, boolean isOn, ArrayList<TimerEditItemUiBean> sendData) {
            this.name = name;
            this.isOn = isOn;
            this.sendData = sendData;
        }
    }

    /**
     * Only name can be set by a constructor. isEditMode and sendData must be assigned afterwards.
     */
    public static final class TimerOnOffFrag {
        public String name = "";
        public boolean isEditMode = false;
        public ArrayList<TimerEditItemUiBean> sendData;

        public TimerOnOffFrag() {

        }

        public TimerOnOffFrag(String name) {
            this.name = name;
        }
    }

    /**
     * Same fields as TimerOnOffFrag with a different type, so sendData is null until assigned.
     */
    public static final class TimerAddContentFrag {
        public ArrayList<TimerEditItemUiBean> sendData;
        public String name = "";
        public boolean isEditMode = false;

        public TimerAddContentFrag() {

        }

        public TimerAddContentFrag(String name) {
            this.name = name;
        }
    }

    public static final class TimerAddToSelectpFrag {
        public TimerEntity timerEntity;
        public ArrayList<TimerEditItemUiBean> datas;

        public TimerAddToSelectpFrag() {

        }

        /**
         * The list parameter is named data, so datas can be assigned without this.
         */
        public TimerAddToSelectpFrag(ArrayList<TimerEditItemUiBean> data, TimerEntity entity) {
            datas = data;
            this.timerEntity = entity;
        }
    }

    public static final class TimerDetailFrag {
        public TimerEntity timerEntity;

        public TimerDetailFrag(TimerEntity entity) {
            this.timerEntity = entity;
        }
    }

    /**
     * No constructor sets sendData, and the no-arg constructor leaves entity null.
     */
    public static final class TimerEditpFrag {
        public TimerEntity entity;
        public ArrayList<TimerEditItemUiBean> sendData;

        public TimerEditpFrag() {

        }

        public TimerEditpFrag(TimerEntity entity) {
            this.entity = entity;
        }
    }

    public static final class TimerPopFrag {
    }

    public static final class TimerAddFrag {
    }

    /**
     * The schedule classes have no explicit constructor, so scheduleTotalBean is null until the
     * sender assigns it.
     */
    public static final class ScheduleEditFrag {
        public ScheduleTotalBean scheduleTotalBean;
    }

    public static final class ScheduleAddFrag {
        public ScheduleTotalBean scheduleTotalBean;
    }

    public static final class ScheduleAddDeviceFrag {
        public ScheduleTotalBean scheduleTotalBean;
    }

    public static final class SchedulePopFrag {
    }

    public static final class SchedulePopToFirstFrag {
    }

    public static final class ScheduleModifyDeviceFrag {
        public ScheduleTotalBean scheduleTotalBean;
    }

    public static final class ScheduleStartStopTimeFrag {
        public ScheduleTotalBean scheduleTotalBean;
    }

    public static final class SchedulePeriodTimeFrag {
        public ScheduleTotalBean scheduleTotalBean;
    }

    /**
     * Unlike most of the empty classes, this one and RoomShowDeleteMode are not final and can be
     * subclassed.
     */
    public static class RoomShowRefreshDb {
    }

    public static class RoomShowDeleteMode {
    }

    public static final class RoomPopFrag {
    }

    /**
     * The no-arg constructor leaves floorName null.
     */
    public static final class RoomAddFrag {
        public String floorName;

        public RoomAddFrag() {
        }

        public RoomAddFrag(String name) {
            this.floorName = name;
        }
    }

    public static final class RoomFloorEditFrag {
        public String floorName;

        public RoomFloorEditFrag(String name) {
            this.floorName = name;
        }
    }

    /**
     * type starts as TYPE_ADD. The String constructor accepts any value and does not limit it to
     * the two constants.
     */
    public static final class RoomFloorRoomFrag {
        public  static final String TYPE_ADD="type_add";
        public  static final String TYPE_REMOVE="type_remove";
        public String type=TYPE_ADD;

        public RoomFloorRoomFrag() {
        }

        public RoomFloorRoomFrag(String type) {
            this.type=type;
        }
    }

    public static final class RoomShowFrag {
        public RoomEntity roomEntity;

        public RoomShowFrag(RoomEntity entity) {
            this.roomEntity = entity;
        }
    }

    public static final class RoomEditFrag {
        public RoomEntity roomEntity;

        public RoomEditFrag(RoomEntity entity) {
            this.roomEntity = entity;
        }
    }

    public static final class RoomIconSelectFrag {

    }

    public static final class RoomAddDeviceFrag {
        public RoomEntity roomEntity;

        public RoomAddDeviceFrag(RoomEntity entity) {
            this.roomEntity = entity;
        }
    }

    public static final class RoomRemoveDeviceFrag {

    }

    /**
     * The no-arg constructor sets id to -1, so a receiver can tell a missing id apart from a real
     * one given through the int constructor.
     */
    public static final class SceneEditFrag {
        public int id;

        public SceneEditFrag() {
            id = -1;
        }

        public SceneEditFrag(int id) {
            this.id = id;
        }
    }

    public static final class ScenePopFrag {

    }

    /**
     * Has no constructor, so iconIndex is 0 until assigned.
     */
    public static final class SceneIconSelectFrag {
        public int iconIndex;
    }

    /**
     * The no-arg constructor leaves beans null. The list constructor stores the caller's list
     * itself.
     */
    public static final class SceneAddFrag {
        public ArrayList<SceneEditItemUiBean> beans;

        public SceneAddFrag(ArrayList<SceneEditItemUiBean> beans) {
            this.beans = beans;
        }

        public SceneAddFrag() {

        }
    }

    /**
     * Keeps the caller's list reference unchanged, whether it is null or empty.
     */
    public static  final  class SixInputSelect{
        public List<SixInputAutomationBean> sixInputAutomationBeans;

        public SixInputSelect(List<SixInputAutomationBean> beans) {
            sixInputAutomationBeans = beans;
        }
    }
    /**
     * Stores the key configuration list that the caller passes in.
     */
    public static  final  class MultiViewSelect{
        public List<MultiviewControlUiBean.KeyConfig> keyConfigs;

        public MultiViewSelect(List<MultiviewControlUiBean.KeyConfig> keyConfigs) {
            this.keyConfigs = keyConfigs;
        }
    }

    public static final class DeviceReLoadData {
    }

    /**
     * Not final. index is stored from the constructor argument as given.
     */
    public static class SplasRefreshDb {
        public int index = 0;
        public SplasRefreshDb(int i) {
            this.index = i;
        }
    }
}
