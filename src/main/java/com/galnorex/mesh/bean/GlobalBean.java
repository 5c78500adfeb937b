/*
 * Process-wide shared state: getInstance lazily creates one instance whose fields hold mutable
 * session and UI flags such as popup targets, language, kick and self-removal status, upgrade mode
 * and multiview key settings. Static fields hold further flags plus fixed names, keys and codes.
 * Static fields live on the class, so they are shared whether or not getInstance has been called.
 * A flag set through a setter stays visible to later readers until it is set again.
 */
package com.galnorex.mesh.bean;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

import java.util.HashMap;
import java.util.Map;

public class GlobalBean {

    private static GlobalBean instance;
    /**
     * Evaluated once when the class initializes; if there is no current place, the &&
     * short-circuits, LUtils.isOffLine is not called and the value is false. Later changes in
     * either source do not update it unless code reassigns it.
     */
    public static boolean offLineMode =  App.get().getCurrentPlace() != null && LUtils.isOffLine();
    public static boolean isSplashIn = true;

    private DeviceEntity currentPopDevice;
    private DimmerBottomUiBean currentPopDimmer;

    //addscene的时候，判断群组是否是switch引用，决定"选择此群组"按钮是否可点击
    private boolean isAddSceneGroupTypeIsSwitch = false;

    private boolean isZh = false;
    private boolean isTyEchoShow = true;

    private boolean isRefreshTyUserSuccess = false;
    //被别人踢
    private boolean isKicked = false;
    //我自己移除自己
    private boolean isRemoveMeshSelf = false;
    public static boolean isBoardHadTime = false;

    //设备绑定群组耗时
    public Map<String, Long> groupDelay = new HashMap<>();

    /**
     * Each API name string is paired with the version string on the line below it.
     */
    public static String ApiJoinMesh = "tuya.m.device.ble.mesh.join";
    public static String VerJoinMesh = "3.0";
    public static String ApiSaveProperty = "s.m.dev.property.save";
    public static String VerSaveProperty = "2.0";
    public static String ApiRelationUpdate = "tuya.m.device.relation.update";
    public static String VerRelationUpdate = "1.0";
    public static String AP_CONFIG_KEY_WORD = "SmartLife";
    public static String MESH_DEFAULT = "nortazo_home";
    /**
     * Final bounds of a room id range; CLOUD_ALL_ON_OFF, at 49152, sits one below cloudMinRoomId.
     */
    public final static int cloudMinRoomId = 49153;
    public final static int cloudMaxRoomId = 65279;
    public static String CategoryGroupType = "1110";
    public static String CategoryRoomType = "2220";
    public static int GATEWAY_BLE_DEFAULT_DID = 32768;
    public static int CLOUD_ALL_ON_OFF = 49152;
    public static String allOnOffGroupName = "allOnOff";
    /**
     * Three distinct consecutive codes, 0x10 to 0x12, so a receiver can tell these outcomes apart.
     */
    public static int DISCONNECT_SUCCESS_CODE = 0x10;
    public static int RESULT_CODE_MV_CHECK_UPGRADE = 0x11;
    public static int RESULT_CODE_MV_CONNECTED = 0x12;

    public static String SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER = "SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER";
    public static String SP_KEY_IS_ICOM_ENABLE = "SP_KEY_IS_ICOM_ENABLE";
    public static long SP_CHECK_ORDER_TIME_STAMP = 1626325707l;

    public Map<Integer, MultiviewControlUiBean.KeyConfig> mvConfigMap = new HashMap<>();//保存多页面按键配置数据
    public int lastMultiViewPage = 0;//回到Listview的时候，到第一页
    public boolean isMultiViewLongClickIn = true;//控制弹窗是否屏蔽 true 不禁止

    private boolean isOverWriteUpgrade = false;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private GlobalBean() {
    }

    public boolean isOverWriteUpgrade() {
        return isOverWriteUpgrade;
    }

    public void setOverWriteUpgrade(boolean overWriteUpgrade) {
        isOverWriteUpgrade = overWriteUpgrade;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GlobalBean getInstance() {
        if (instance == null) {
            instance = new GlobalBean();
        }
        return instance;
    }


    public boolean isTyEchoShow() {
        return isTyEchoShow;
    }

    public void setTyEchoShow(boolean tyEchoShow) {
        isTyEchoShow = tyEchoShow;
    }

    public boolean isZh() {
        return isZh;
    }

    public void setZh(boolean zh) {
        isZh = zh;
    }

    public boolean isAddSceneGroupTypeIsSwitch() {
        return isAddSceneGroupTypeIsSwitch;
    }

    public void setAddSceneGroupTypeIsSwitch(boolean addSceneGroupTypeIsSwitch) {
        isAddSceneGroupTypeIsSwitch = addSceneGroupTypeIsSwitch;
    }

    public DeviceEntity getCurrentPopDevice() {
        return currentPopDevice;
    }

    public void setCurrentPopDevice(DeviceEntity currentPopDevice) {
        this.currentPopDevice = currentPopDevice;
    }

    public DimmerBottomUiBean getCurrentPopDimmer() {
        return currentPopDimmer;
    }

    public void setCurrentPopDimmer(DimmerBottomUiBean currentPopDimmer) {
        this.currentPopDimmer = currentPopDimmer;
    }

    public boolean isRefreshTyUserSuccess() {
        return isRefreshTyUserSuccess;
    }

    public void setRefreshTyUserSuccess(boolean refreshTyUserSuccess) {
        isRefreshTyUserSuccess = refreshTyUserSuccess;
    }

    public boolean isKicked() {
        return isKicked;
    }

    public void setKicked(boolean kicked) {
        isKicked = kicked;
    }

    public boolean isRemoveMeshSelf() {
        return isRemoveMeshSelf;
    }

    public void setRemoveMeshSelf(boolean removeMeshSelf) {
        isRemoveMeshSelf = removeMeshSelf;
    }
}
