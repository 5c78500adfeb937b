/*
 * Turns DataPumpManager's shared device list into list-item beans for display, splitting devices
 * into a left and a right list by DeviceBlackList.isApplianceList, with entity and bean lists kept
 * in matching order. Each bean takes its name, icons and state from its DeviceEntity, with an
 * on/off flag derived per product type. After the pass, PANGU and six-input devices are checked
 * for missing configuration: each one found is counted and its on-icon swapped, and the static
 * NortazoManager.isHavePangu flag is set. initOrders can first sort the shared list by dbId in
 * offline mode, which fixes the order beans are built in.
 */
package com.galnorex.mesh.managers.sync;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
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
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

class EchoManager {
    private final String TAG = this.getClass().getSimpleName();
    private static EchoManager instance;

    /**
     * Both counters are zeroed at the start of their process methods, so they reflect only the
     * latest pass.
     */
    private int panguUnSyncCount = 0;
    private int sixInputUnSyncCount = 0;

    /**
     * Right holds devices isApplianceList accepts, left the rest; index i of leftUiData pairs with
     * index i of leftEntities, and likewise on the right, because both are appended together.
     */
    private ArrayList<LargeListItemUiBean> leftUiData = new ArrayList<>();
    private ArrayList<LargeListItemUiBean> rightUiData = new ArrayList<>();
    private ArrayList<DeviceEntity> leftEntities= new ArrayList<>();
    private ArrayList<DeviceEntity> rightEntities = new ArrayList<>();

    private FanControlItemBean fanControlItemBean = new FanControlItemBean();

    private CurtainBottomUiBean curtainBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private PirBottomUiBean pirBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private Rb02BottomUiBean rb02BottomUiBean;
    private Rsibh5BottomUiBean rsibh5BottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private TouchPanelControlUiBean r5bshControlUiBean;
    private TouchPanelControlUiBean touchPanelControlUiBean;
    private int bottomPopDataIndex = 0;

    private EchoManager() {
    }

    public static EchoManager getInstance() {
        if (instance == null) {
            instance = new EchoManager();
        }
        return instance;
    }

    public List<LargeListItemUiBean> getLeftUiBean() {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public int getPanguUnSyncCount() {
        return panguUnSyncCount;
    }

    public int getSixInputUnSyncCount() {
        return sixInputUnSyncCount;
    }

    /**
     * Only in offline mode, sorts DataPumpManager's own list in place by ascending dbId, so dbIds
     * 7, 3, 5 become 3, 5, 7; deviceMap is not touched.
     */
    private void initOrders() {
        if(GlobalBean.offLineMode) {
            Collections.sort(DataPumpManager.getInstance().getDeviceEntities(), new Comparator<DeviceEntity>() {
                @Override
                public int compare(DeviceEntity o1, DeviceEntity o2) {
                    return o1.dbId - o2.dbId;
                }
            });
        }
    }

    /**
     * Every device id goes into allMeshDevicesIds except PANGU ones, which are taken out again;
     * that set is what each PANGU's sub-devices are compared against. PANGU and six-input beans
     * also land in the right list, and they are the same objects as in their side lists, so later
     * icon swaps show there too.
     */
    private void initAllUIBeans() {
        ArrayList<LargeListItemUiBean> panguUiBeans = new ArrayList<>();
        ArrayList<LargeListItemUiBean> sixInputUiBeans = new ArrayList<>();
        HashSet<Integer> allMeshDevicesIds = new HashSet<>();
        ProductType productType;
        DeviceUiMap deviceUiMap;
        LargeListItemUiBean item;
        boolean isApplianceList;
        for (DeviceEntity device : DataPumpManager.getInstance().getDeviceEntities()) {
            allMeshDevicesIds.add(device.getDid());

            item = new LargeListItemUiBean();

            item.name = device.getName();
            item.hardwareId = device.getHardwareId();

            // A device with no custom icon falls back to its hardware name as the key for its icon
            // pair.
            if (StringUtils.isEmpty(device.getIcon())) {
                deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.getHardwareName());
            } else {
                deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.getIcon());
            }
            item.imageResOff = deviceUiMap.offResId;
            item.imageResOn = deviceUiMap.onResId;

            item.ColorTemperature = device.getColorTemperature();
            item.Supports = device.getSupports();
            item.Red = device.getRed();
            item.Blue = device.getBlue();
            item.Green = device.getGreen();
            item.Level = device.getLevel();
            item.isDaliBindScene = device.isDaliBindScene();
            item.mac = device.getMac();
            item.speed = device.getSpeed();

            item.deviceEntity = device;

            // isApplianceList is checked before the type tests, so a branch such as FAN only ever
            // sees devices headed for the left list.
            productType = ProductType.getByName(device.getHardwareName());
            isApplianceList = DeviceBlackList.isApplianceList(device.getHardwareName());
            if (isApplianceList) {
                // Removing the PANGU's own id means it is not expected to list itself among its
                // sub-devices; like six-input beans, its isOn keeps the bean's default.
                if (ProductType.PANGU.equals(productType)) {
                    allMeshDevicesIds.remove(device.getDid());
                    panguUiBeans.add(item);
                } else if (ProductType.INPUT6.equals(productType)) {
                    sixInputUiBeans.add(item);
                } else if (ProductType.PPT.equals(productType) || ProductType.VERTICAL_SOCKET.equals(productType)) {
                    // On when either outlet is on or power is exactly 1; power 2 with both outlets
                    // off shows off.
                    item.isOn = device.isPowerpointLeftPowerOnOff() || device.isPowerpointRightPowerOnOff() ||
                            (device.getPower() == 1);
                } else if (ProductType.DRY_CONTACT.equals(productType) || ProductType.DAYLIGHT_SENSOR.equals(productType)) {
                    item.isOn = device.getPower() != 0;
                } else {
                    // Any other appliance type is shown on whatever its power value.
                    item.isOn = true;
                }

                rightUiData.add(item);
                rightEntities.add(device);
            } else {
                if (ProductType.FAN.equals(productType)) {
                    item.isOn = device.isLampSwitch() || device.getPower() == 1 || device.isFanSwitch();
                } else if (ProductType.DALI_DIMMER.equals(productType)) {
                    // A DALI dimmer bound to a scene is shown off even with nonzero power; unbound
                    // ones follow power.
                    if (device.isDaliBindScene()) {
                        item.isOn = false;
                    } else {
                        item.isOn = device.getPower() != 0;
                    }
                } else {
                    item.isOn = device.getPower() != 0;
                }
                leftUiData.add(item);
                leftEntities.add(device);
            }
        }

        // Called after the loop because the comparison needs the complete set of mesh ids.
        processPlexyUnSyncCount(panguUiBeans, allMeshDevicesIds);
        processSixInputUnSyncCount(sixInputUiBeans);
    }

    /**
     * A six-input whose settings hold no terminals gets the unconfigured on-icon and is counted;
     * one or more terminals leaves the bean unchanged.
     */
    private void processSixInputUnSyncCount(ArrayList<LargeListItemUiBean> sixInputUiBeans) {
        sixInputUnSyncCount = 0;
        for (LargeListItemUiBean item : sixInputUiBeans) {
            if (item.deviceEntity.getInput6SettingBean().terminals.size() <= 0) {
                item.imageResOn = R.drawable.device_6_iniput_unconfig;
                ++sixInputUnSyncCount;
            }
        }
    }

    /**
     * Sets the shared NortazoManager.isHavePangu flag from whether any PANGU device was seen. It
     * then counts PANGUs whose sub-device ids differ from the mesh device ids, comparing every
     * PANGU against the same set.
     */
    private void processPlexyUnSyncCount(ArrayList<LargeListItemUiBean> panguUiBeans, HashSet<Integer> allMeshDevicesIds) {
        panguUnSyncCount = 0;
        if (panguUiBeans.size() > 0) {
            NortazoManager.isHavePangu = true;
        } else {
            NortazoManager.isHavePangu = false;
        }

        for (LargeListItemUiBean item : panguUiBeans) {
            // Cheap first reject: with mesh ids {1, 2, 3}, a PANGU listing two sub-devices is
            // counted as unsynced without building a set.
            if (item.deviceEntity.getPanguSubDevices().size() != allMeshDevicesIds.size()) {
                item.imageResOn = R.drawable.device_pangu_unconfig;
                ++panguUnSyncCount;
                continue;
            }

            // Collecting into a set drops duplicate devIds, so a list [1, 1, 2] passes the size
            // test against mesh ids {1, 2, 3} but then fails containment because 3 is missing.
            HashSet<Integer> subIds = new HashSet<>();
            for (PanguSubDeviceBean bean : item.deviceEntity.getPanguSubDevices()) {
                subIds.add(bean.devId);
            }

            // in sync only when the sub-device ids and the mesh device ids are the same set
            boolean containsAll = true;
            for (Integer meshId : allMeshDevicesIds) {
                if (!subIds.contains(meshId)) {
                    containsAll = false;
                    break;
                }
            }

            if (containsAll) {
                for (Integer subId : subIds) {
                    if (!allMeshDevicesIds.contains(subId)) {
                        containsAll = false;
                        break;
                    }
                }
            }

            if (!containsAll) {
                item.imageResOn = R.drawable.device_pangu_unconfig;
                ++panguUnSyncCount;
            }
        }
    }
}
