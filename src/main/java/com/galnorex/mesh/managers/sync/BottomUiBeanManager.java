/*
 * Builds the view-model beans shown in a device's bottom control popup from a stored DeviceEntity.
 * One shared manager instance holds one bean per popup kind. The socket, vertical, PIR and RSIB-H5
 * builders reuse and overwrite their held bean, while the touch panel, five-key, dimmer and colour
 * builders create a fresh bean on every call and also store it. Each builder picks the device's
 * icon, copies its state, and for panels and sensors walks the device's binding list, resolving
 * each target (device, group, scene or room) to an icon and a name. The argument-free getters at
 * the end return held fields without building anything.
 */
package com.galnorex.mesh.managers.sync;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.RoomTypeProvider;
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
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.project.BindPopSelectStrUtils;

import java.util.List;

public class BottomUiBeanManager {

    /**
     * The single shared manager. Because it lives as long as the process, the beans it holds carry
     * values from one builder call to the next.
     */
    private static BottomUiBeanManager instance;

    /**
     * Creates the manager on first use and returns that same object on every later call.
     */
    public static BottomUiBeanManager getInstance() {
        if (instance == null) {
            instance = new BottomUiBeanManager();
        }
        return instance;
    }

    /**
     * 插座类型
     */
    private PowerpointBottomUiBean powerpointBottomUiBean;
    /**
     * 单控设备uibean
     */
    private PowerpointBottomUiBean verticalBottomUiBean;
    /**
     * pir移动传感器类型
     */
    private PirBottomUiBean pirBottomUiBean;
    /**
     * RSIB-H5设备uibean
     */
    private Rsibh5BottomUiBean rsibh5BottomUiBean;
    /**
     * Holds the bean last built by getR5bshControlUiBean, which replaces it with a new object on
     * every call.
     */
    private TouchPanelControlUiBean r5bshControlUiBean;
    /**
     * 触摸面板设备uibean
     */
    private TouchPanelControlUiBean touchPanelControlUiBean;

    /**
     * dimmer调光设备uibean
     */
    private DimmerBottomUiBean dimmerBottomUiBean;
    /**
     * 彩灯类ui bean
     */
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    /**
     * 开关类ui bean
     */
    private SwitchBottomUiBean switchBottomUiBean;
    /**
     * 风扇
     */
    private FanControlItemBean fanControlItemBean;
    /**
     * Read only by the argument-free getters below. Unlike the beans above, they are not filled
     * from a DeviceEntity anywhere in this class.
     */
    private Rb02BottomUiBean rb02BottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    /**
     * t3 dimmer调光
     */
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    /**
     * t3 switch开关
     */
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;

    /**
     * Private, so the manager can only be obtained through getInstance.
     */
    private BottomUiBeanManager() {
    }

    /**
     * Reuses one held bean across calls and overwrites only the fields set here. Both sockets'
     * lock flags, power flags and names are copied, so a later socket fully replaces these values.
     */
    public PowerpointBottomUiBean getPowerpointBottomUiBean(DeviceEntity deviceEntity) {
        if (powerpointBottomUiBean == null) {
            powerpointBottomUiBean = new PowerpointBottomUiBean();
        }
        powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();

        // Icon key choice: a device whose icon string is empty is looked up by its hardware name,
        // otherwise by its icon. A device with a custom icon therefore shows that icon, and one
        // without it shows the model's default.
        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }

        powerpointBottomUiBean.imageResOn = uiMap.onResId;
        powerpointBottomUiBean.name = deviceEntity.getName();
        powerpointBottomUiBean.isLeftVisiable = false;

        powerpointBottomUiBean.isNeedShowLockUi = true;
        powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
        powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();
        powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
        powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
        powerpointBottomUiBean.powerpointLeftName = deviceEntity.getPowerpointLeftName();
        powerpointBottomUiBean.powerpointRightName = deviceEntity.getPowerpointRightName();
        return powerpointBottomUiBean;
    }

    /**
     * Uses the same bean type as sockets but copies only the right-hand channel. Name, the
     * left-side fields and isLeftVisiable are not set here, so they keep whatever the held bean
     * had from an earlier call.
     */
    public PowerpointBottomUiBean getVerticalBottomUiBean(DeviceEntity deviceEntity) {
        if (verticalBottomUiBean == null) {
            verticalBottomUiBean = new PowerpointBottomUiBean();
        }
        verticalBottomUiBean.modelId = deviceEntity.getHardwareId();
        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }
        verticalBottomUiBean.imageResOn = uiMap.onResId;
        verticalBottomUiBean.isNeedShowLockUi = true;
        verticalBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
        verticalBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();
        verticalBottomUiBean.powerpointRightName = deviceEntity.getPowerpointRightName();
        return verticalBottomUiBean;
    }

    /**
     * PIR builder. It reuses the held bean, resets currentPage to 0 on every call, and then fills
     * two binding slots from the device's binding list.
     */
    public PirBottomUiBean getPirBottomUiBean(DeviceEntity deviceEntity) {

        // The sensor's own type. It is used only to decide whether device targets report their
        // dry-contact type.
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());

        if (pirBottomUiBean == null) {
            pirBottomUiBean = new PirBottomUiBean();
        }
        pirBottomUiBean.modelId = deviceEntity.getHardwareId();
        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }
        pirBottomUiBean.imageResOn = uiMap.onResId;
        pirBottomUiBean.name = deviceEntity.getName();
        pirBottomUiBean.currentPage = 0;

        List<MulBindType> list = deviceEntity.getMulBindMsg();

        // Only a list of exactly two bindings is mapped. With any other size, including an empty
        // list, the method returns with just the header fields updated, and the slot fields keep
        // their values from the previous call.
        if (list.size() != 2) {
            return pirBottomUiBean;
        }

        for (int i = 0; i < list.size(); i++) {
            MulBindType type = list.get(i);

            // Slot i must already exist, so addTimeSets needs at least two entries. The timer
            // fields are copied for every slot, whatever the binding points at.
            PirBottomUiBean.AddTimeSet addTimeSet = pirBottomUiBean.addTimeSets.get(i);
            addTimeSet.isAlreadyAddTimer = type.isAlreadyAddTimer;
            addTimeSet.minute = type.minute;
            addTimeSet.hour = type.hour;
            addTimeSet.addTimerEnable = type.addTimerEnable;
            addTimeSet.addTimerOnOff = type.addTimerOnOff;

            // rc_index tells what dst_address refers to: a device, group, scene or room id, each
            // resolved through DataPumpManager. Any other rc_index leaves the slot's target as it
            // was.
            if (type.rc_index == MulBindType.RC_INDEX_DEVICE) {
                DeviceEntity entity = DataPumpManager.getInstance().getByDid(type.dst_address);

                // The returned entity is dereferenced without a null check, and a did of 0 or less
                // counts as no match. A binding whose device id resolves that way leaves the
                // slot's target, hide flag and dry type unchanged.
                if (entity.getDid() > 0) {
                    DeviceUiMap uiMap2 = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getIcon());
                    if (ProductType.DALI_DIMMER.equals(ProductType.getByName(entity.getHardwareName()))) {
                        // DALI dimmer targets hide the add-timer button. Other device targets
                        // show it.
                        addTimeSet.hideAddTimerBtn = true;
                    } else {
                        addTimeSet.hideAddTimerBtn = false;
                    }
                    // The target's dry type is carried over only when the sensor itself is a
                    // dry-contact model; for every other model it is forced to 0.
                    if(PopType.DRY_CONTACT.equals(popType)){
                        addTimeSet.dryType = entity.getDryType();
                    }else{
                        addTimeSet.dryType = 0;
                    }
                    pirBottomUiBean.setByPosition(i, true, uiMap2.onResId, entity.getName());

                    // Slots 0 and 1 have separate label fields. Each label is built from the
                    // target's hardware name and the binding's stored popSelectPosition.
                    if (i == 0) {
                        pirBottomUiBean.a1PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(entity.getHardwareName(), type.popSelectPosition);
                    }

                    if (i == 1) {
                        pirBottomUiBean.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(entity.getHardwareName(), type.popSelectPosition);
                    }
                }
            } else if (type.rc_index == MulBindType.RC_INDEX_GROUP) {
                GroupEntity entity = DataPumpManager.getInstance().getByGid(type.dst_address);
                // A gid of 0 or less counts as no match and leaves the slot untouched.
                if (entity.getGid() > 0) {
                    GroupUiMap uiMap2 = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                    pirBottomUiBean.setByPosition(i, true, uiMap2.onResId, entity.getName());
                }
            } else if (type.rc_index == MulBindType.RC_INDEX_SCENE) {
                // Scene targets are bound without any id check, so whatever entity the lookup
                // returns is shown.
                SceneEntity entity = DataPumpManager.getInstance().getBySid(type.dst_address);
                SceneUiMap uiMap2 = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                pirBottomUiBean.setByPosition(i, true, uiMap2.onResId, entity.getName());
            } else if (type.rc_index == MulBindType.RC_INDEX_ROOM) {
                RoomEntity entity = DataPumpManager.getInstance().getByRid(type.dst_address);
                // Room icons come from RoomTypeProvider, looked up by the room's icon name rather
                // than through a UI map.
                RoomTypeProvider provider = new RoomTypeProvider();
                pirBottomUiBean.setByPosition(i, true, provider.providerNormalSizeByName(App.get(), entity.getIcon()), entity.getName());
            }
        }
        return pirBottomUiBean;
    }

    /**
     * RSIB-H5 builder. It reuses the held bean, stores the entity itself on the bean, and maps
     * five key bindings onto keyConfigs.
     */
    public Rsibh5BottomUiBean getRsibh5BottomUiBean(DeviceEntity deviceEntity) {
        if (rsibh5BottomUiBean == null) {
            rsibh5BottomUiBean = new Rsibh5BottomUiBean();
        }

        rsibh5BottomUiBean.modelId = deviceEntity.getHardwareId();
        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }
        rsibh5BottomUiBean.imageResOn = uiMap.onResId;
        rsibh5BottomUiBean.name = deviceEntity.getName();
        rsibh5BottomUiBean.deviceEntity = deviceEntity;
        List<MulBindType> list = deviceEntity.getMulBindMsg();
        boolean isConfig = deviceEntity.isConfig();
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());

        // Only a list of exactly five bindings is mapped. With any other size the keys keep their
        // previous contents, but the page and config state below are still updated.
        if (list.size() == 5) {
            for (int i = 0; i < list.size(); i++) {
                MulBindType type = list.get(i);
                // keyConfigs must hold at least five entries, because index i runs from 0 to 4.
                Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(i);
                keyConfig.isAlreadyAddTimer = type.isAlreadyAddTimer;

                keyConfig.minute = type.minute;
                keyConfig.hour = type.hour;
                keyConfig.addTimerEnable = type.addTimerEnable;
                keyConfig.addTimerOnOff = type.addTimerOnOff;
                keyConfig.isToggleMode = type.isToggleMode;
                // Toggle mode is kept both on the key config and in the parallel isToggleModes
                // array at the same index, so that array also needs at least five slots.
                rsibh5BottomUiBean.isToggleModes[i] = type.isToggleMode;


                if (type.rc_index == MulBindType.RC_INDEX_DEVICE) {
                    DeviceEntity entity = DataPumpManager.getInstance().getByDid(type.dst_address);

                    // A matched device sets the bind flag, icon and name, plus a channel label
                    // from the target's hardware name and stored popSelectPosition. DALI dimmer
                    // targets hide the add-timer button.
                    if (entity.getDid() > 0) {
                        DeviceUiMap uiMap2 = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getIcon());
                        keyConfig.isBindModel = true;
                        keyConfig.bindModelIconRes = uiMap2.onResId;
                        keyConfig.bindModelName = entity.getName();
                        if (ProductType.DALI_DIMMER.equals(ProductType.getByName(entity.getHardwareName()))) {
                            keyConfig.hideAddTimerBtn = true;
                        } else {
                            keyConfig.hideAddTimerBtn = false;
                        }
                        String channelStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(entity.getHardwareName(), type.popSelectPosition);
                        keyConfig.bindModelChannelStr = channelStr;
                        // Same rule as the PIR builder: the dry type is copied only when this
                        // panel is a dry-contact model, and is 0 otherwise.
                        if(PopType.DRY_CONTACT.equals(popType)){
                            keyConfig.dryType = entity.getDryType();
                        }else{
                            keyConfig.dryType = 0;
                        }
                    }
                } else if (type.rc_index == MulBindType.RC_INDEX_GROUP) {
                    GroupEntity entity = DataPumpManager.getInstance().getByGid(type.dst_address);
                    if (entity.getGid() > 0) {
                        GroupUiMap uiMap2 = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        keyConfig.isBindModel = true;
                        keyConfig.bindModelIconRes = uiMap2.onResId;
                        keyConfig.bindModelName = entity.getName();
                    }
                } else if (type.rc_index == MulBindType.RC_INDEX_SCENE) {
                    SceneEntity entity = DataPumpManager.getInstance().getBySid(type.dst_address);
                    // Scene targets, and room targets below, are accepted only when the returned
                    // entity's id equals dst_address. This is a stricter test than the did > 0 and
                    // gid > 0 checks used for devices and groups.
                    if (entity.getSid() == type.dst_address){
                        SceneUiMap uiMap2 = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        keyConfig.isBindModel = true;
                        keyConfig.bindModelIconRes = uiMap2.onResId;
                        keyConfig.bindModelName = entity.getName();
                    }
                } else if (type.rc_index == MulBindType.RC_INDEX_ROOM) {
                    RoomEntity entity = DataPumpManager.getInstance().getByRid(type.dst_address);
                    if (entity.getRid() == type.dst_address){
                        keyConfig.isBindModel = true;
                        RoomTypeProvider provider = new RoomTypeProvider();
                        keyConfig.bindModelIconRes = provider.providerNormalSizeByName(App.get(), entity.getIcon());
                        keyConfig.bindModelName = entity.getName();
                    }
                }
            }
        }

        // A configured device opens on page 2 and an unconfigured one on page 0. For example,
        // isConfig true gives currentPage 2, and isConfig itself is then mirrored onto the bean.
        if(isConfig){
            rsibh5BottomUiBean.currentPage = 2;
        }else{
            rsibh5BottomUiBean.currentPage = 0;
        }
        rsibh5BottomUiBean.isConfig = isConfig;
        return rsibh5BottomUiBean;
    }

    /**
     * Touch panel builder. It creates a fresh bean on each call, so nothing from an earlier device
     * carries over, and the new bean also replaces the held field.
     */
    public TouchPanelControlUiBean getTouchPanelControlUiBean(DeviceEntity deviceEntity) {
        touchPanelControlUiBean = new TouchPanelControlUiBean();
        touchPanelControlUiBean.modelId = deviceEntity.getHardwareId();
        touchPanelControlUiBean.isHorizontal = deviceEntity.isHorizontal();
        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }
        touchPanelControlUiBean.imageResOn = uiMap.onResId;
        touchPanelControlUiBean.name = deviceEntity.getName();
        touchPanelControlUiBean.currentPage = 0;

        //1,2,3,4,6 route
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());

        // The switch count comes from the model. For example, KT3RSB gives 3, and the three
        // TRIOLLO lighting models share a count of 4. Any model not listed here, including BWS6
        // and an unrecognised type, falls through to 6.
        if (PopType.BWS1.equals(popType) || PopType.KT1RSB.equals(popType) || PopType.KD1RSB.equals(popType)) {
            touchPanelControlUiBean.switchCount = 1;
        } else if (PopType.BWS2.equals(popType) || PopType.KT2RSB.equals(popType) || PopType.KD2RSB.equals(popType)) {
            touchPanelControlUiBean.switchCount = 2;
        } else if (PopType.BWS3.equals(popType) || PopType.KT3RSB.equals(popType) || PopType.KD3RSB.equals(popType)) {
            touchPanelControlUiBean.switchCount = 3;
        } else if (PopType.BWS4.equals(popType) || PopType.KT4RSB.equals(popType) || PopType.KD4RSB.equals(popType)
                || PopType.TRIOLLO_CCT.equals(popType) || PopType.TRIOLLO_RGB.equals(popType) || PopType.TRIOLLO_RGBW.equals(popType)) {
            touchPanelControlUiBean.switchCount = 4;
        } else {
            touchPanelControlUiBean.switchCount = 6;
        }


        //H6CSB: switch count follows the device mode
        if(PopType.BWS6.equals(popType)){
            if(deviceEntity.getMode() > 0){
                touchPanelControlUiBean.switchCount = deviceEntity.getMode();
                touchPanelControlUiBean.isH6CSB = true;
            }
        }

        List<MulBindType> list = deviceEntity.getMulBindMsg();

        // Lists of up to six bindings are mapped slot by slot, and an empty list simply skips the
        // loop. A list longer than six leaves every slot at its defaults. Slot i must exist in
        // addTimeSets.
        if (list.size() <= 6) {
            for (int i = 0; i < list.size(); i++) {
                MulBindType type = list.get(i);

                TouchPanelControlUiBean.AddTimeSet addTimeSet = touchPanelControlUiBean.addTimeSets.get(i);
                addTimeSet.isAlreadyAddTimer = type.isAlreadyAddTimer;

                // The tmp pair and the saved pair both start from the same stored hour and minute.
                addTimeSet.tmpMinute = type.minute;
                addTimeSet.tmpHour = type.hour;
                addTimeSet.minute = type.minute;
                addTimeSet.hour = type.hour;

                addTimeSet.addTimerEnable = type.addTimerEnable;
                addTimeSet.addTimerOnOff = type.addTimerOnOff;

                if (type.rc_index == MulBindType.RC_INDEX_DEVICE) {
                    DeviceEntity entity = DataPumpManager.getInstance().getByDid(type.dst_address);

                    if (entity.getDid() > 0) {
                        DeviceUiMap uiMap2 = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getIcon());
                        addTimeSet.isABind = true;
                        // hideAddTimerBtn is only ever set to true here. Because the bean is new,
                        // non-DALI targets keep the field's default value.
                        if (ProductType.DALI_DIMMER.equals(ProductType.getByName(entity.getHardwareName()))) {
                            addTimeSet.hideAddTimerBtn = true;
                        }
                        if(PopType.DRY_CONTACT.equals(popType)){
                            addTimeSet.dryType = entity.getDryType();
                        }else{
                            addTimeSet.dryType = 0;
                        }
                        addTimeSet.aBindedIcon = uiMap2.onResId;
                        addTimeSet.aBindedName = entity.getName();
                        // Each slot's channel label is stored in a2PopSelectPositionStr on that
                        // slot's own AddTimeSet, built from the target's hardware name and stored
                        // popSelectPosition.
                        addTimeSet.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(entity.getHardwareName(), type.popSelectPosition);

                    }
                } else if (type.rc_index == MulBindType.RC_INDEX_GROUP) {
                    GroupEntity entity = DataPumpManager.getInstance().getByGid(type.dst_address);
                    if (entity.getGid() > 0) {
                        GroupUiMap uiMap2 = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        addTimeSet.isABind = true;
                        addTimeSet.aBindedIcon = uiMap2.onResId;
                        addTimeSet.aBindedName = entity.getName();
                    }
                } else if (type.rc_index == MulBindType.RC_INDEX_SCENE) {
                    SceneEntity entity = DataPumpManager.getInstance().getBySid(type.dst_address);
                    // A sid of 0 or less counts as no match, unlike the PIR builder, which binds
                    // scenes unconditionally.
                    if (entity.getSid() > 0){
                        SceneUiMap uiMap2 = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        addTimeSet.isABind = true;
                        addTimeSet.aBindedIcon = uiMap2.onResId;
                        addTimeSet.aBindedName = entity.getName();
                    }
                } else if (type.rc_index == MulBindType.RC_INDEX_ROOM) {
                    RoomEntity entity = DataPumpManager.getInstance().getByRid(type.dst_address);
                    if (entity.getRid() > 0) {
                        RoomTypeProvider provider = new RoomTypeProvider();
                        // The room icon is found by searching the names array for the room's icon
                        // string and taking the icon at the same index. For example, with names
                        // {"A","B","C"} and icon "B" the result is icons[1]. If no name matches,
                        // index 0 is used, so icons needs an entry at index 0 and at every index
                        // of names.
                        String[] names = App.get().getResources().getStringArray(provider.providerNamesId());
                        Integer[] icons = provider.providerIcons();
                        int tmpPosition = 0;
                        for (int j = 0; j < names.length; j++) {
                            if (names[j].equals(entity.getIcon())) {
                                tmpPosition = j;
                                break;
                            }
                        }

                        addTimeSet.isABind = true;
                        addTimeSet.aBindedIcon = icons[tmpPosition];
                        addTimeSet.aBindedName = entity.getName();
                    }
                }
            }
        }

        // The three TRIOLLO models flag their bind data as hidden and keep a reference to the
        // entity on the bean. This happens after the binding loop, so their slots are still
        // filled.
        if(PopType.TRIOLLO_CCT.equals(popType) ||
                PopType.TRIOLLO_RGB.equals(popType) ||
                PopType.TRIOLLO_RGBW.equals(popType)){
            touchPanelControlUiBean.isHideBindData = true;
            touchPanelControlUiBean.deviceEntity = deviceEntity;
        }

        return touchPanelControlUiBean;
    }

    /**
     * Five-key builder. It creates a new bean on each call and fixes the switch count at 5. Unlike
     * the other builders, it resolves binding targets through the device, group, scene and room
     * repositories rather than DataPumpManager.
     */
    public TouchPanelControlUiBean getR5bshControlUiBean(DeviceEntity deviceEntity) {
        r5bshControlUiBean = new TouchPanelControlUiBean();

        r5bshControlUiBean.modelId = deviceEntity.getHardwareId();

        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }

        r5bshControlUiBean.imageResOn = uiMap.onResId;
        r5bshControlUiBean.name = deviceEntity.getName();
        r5bshControlUiBean.currentPage = 0;
        r5bshControlUiBean.switchCount = 5;

        List<MulBindType> list = deviceEntity.getMulBindMsg();

        //5 route
        PopType popType = PopType.getByName(deviceEntity.getHardwareName());

        // Exactly five bindings are required. Otherwise the method returns with only the header
        // fields set, and since the bean is new, every slot keeps its defaults.
        if (list.size() != 5) {
            return r5bshControlUiBean;
        }
        for (int i = 0; i < list.size(); i++) {
            MulBindType type = list.get(i);

            // addTimeSets on the new bean must provide at least five entries for indexes 0 to 4.
            TouchPanelControlUiBean.AddTimeSet addTimeSet = r5bshControlUiBean.addTimeSets.get(i);
            addTimeSet.isAlreadyAddTimer = type.isAlreadyAddTimer;

            addTimeSet.tmpMinute = type.minute;
            addTimeSet.tmpHour = type.hour;
            addTimeSet.minute = type.minute;
            addTimeSet.hour = type.hour;

            addTimeSet.addTimerEnable = type.addTimerEnable;
            addTimeSet.addTimerOnOff = type.addTimerOnOff;

            if (type.rc_index == MulBindType.RC_INDEX_DEVICE) {
                DeviceEntity entity = DeviceRepository.getInstance().getByIdSynchronized(type.dst_address);

                // The repository result is dereferenced directly, and a did of 0 or less counts as
                // no match, leaving the slot unbound.
                if (entity.getDid() > 0) {
                    DeviceUiMap uiMap2 = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getIcon());
                    addTimeSet.isABind = true;
                    if (ProductType.DALI_DIMMER.equals(ProductType.getByName(entity.getHardwareName()))) {
                        addTimeSet.hideAddTimerBtn = true;
                    }
                    if(PopType.DRY_CONTACT.equals(popType)){
                        addTimeSet.dryType = entity.getDryType();
                    }else{
                        addTimeSet.dryType = 0;
                    }
                    addTimeSet.aBindedIcon = uiMap2.onResId;
                    addTimeSet.aBindedName = entity.getName();
                    addTimeSet.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(entity.getHardwareName(), type.popSelectPosition);

                }
            } else if (type.rc_index == MulBindType.RC_INDEX_GROUP) {
                GroupEntity entity = GroupRepository.getInstance().getByIdSync(type.dst_address);
                if (entity.getGid() > 0) {
                    GroupUiMap uiMap2 = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                    addTimeSet.isABind = true;
                    addTimeSet.aBindedIcon = uiMap2.onResId;
                    addTimeSet.aBindedName = entity.getName();
                }
            } else if (type.rc_index == MulBindType.RC_INDEX_SCENE) {
                // Scene targets, and room targets below, are bound without any id check, so every
                // such binding marks its slot as bound.
                SceneEntity entity = SceneRepository.getInstance().getByIdSync(type.dst_address);
                SceneUiMap uiMap2 = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                addTimeSet.isABind = true;
                addTimeSet.aBindedIcon = uiMap2.onResId;
                addTimeSet.aBindedName = entity.getName();
            } else if (type.rc_index == MulBindType.RC_INDEX_ROOM) {
                RoomEntity entity = RoomRepository.getInstance().getByIdSync(type.dst_address);

                RoomTypeProvider provider = new RoomTypeProvider();
                String[] names = App.get().getResources().getStringArray(provider.providerNamesId());
                Integer[] icons = provider.providerIcons();
                // Same name-to-index search as the touch panel builder, with index 0 used when the
                // room's icon name is not found in names.
                int tmpPosition = 0;
                for (int j = 0; j < names.length; j++) {
                    if (names[j].equals(entity.getIcon())) {
                        tmpPosition = j;
                        break;
                    }
                }

                addTimeSet.isABind = true;
                addTimeSet.aBindedIcon = icons[tmpPosition];
                addTimeSet.aBindedName = entity.getName();
            }
        }
        return r5bshControlUiBean;
    }

    /**
     * Dimmer builder, creating a new bean each call. Any non-zero power counts as on: for example,
     * power 1 or 255 gives isOn true and power 0 gives false. Level and the DALI scene flag are
     * copied as stored.
     */
    public DimmerBottomUiBean getDimmerBottomUiBean(DeviceEntity deviceEntity) {
        dimmerBottomUiBean = new DimmerBottomUiBean();

        dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }

        dimmerBottomUiBean.imageResOn = uiMap.onResId;
        dimmerBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
        dimmerBottomUiBean.name = deviceEntity.getName();
        dimmerBottomUiBean.Level = deviceEntity.getLevel();
        dimmerBottomUiBean.isDaliBindScene = deviceEntity.isDaliBindScene();
        dimmerBottomUiBean.isLeftVisiable = false;
        return dimmerBottomUiBean;
    }

    /**
     * Colour light builder, creating a new bean each call. It copies colour temperature, supports,
     * RGB, level and speed as stored, and uses the same rule as the dimmer: non-zero power means
     * on.
     */
    public RgbcwBottomUiBean getRgbcwBottomUiBean(DeviceEntity deviceEntity) {
        rgbcwBottomUiBean = new RgbcwBottomUiBean();

        rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
        rgbcwBottomUiBean.isOn = deviceEntity.getPower() == 0 ? false : true;
        rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
        rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
        rgbcwBottomUiBean.Red = deviceEntity.getRed();
        rgbcwBottomUiBean.Green = deviceEntity.getGreen();
        rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
        rgbcwBottomUiBean.Level = deviceEntity.getLevel();
        DeviceUiMap uiMap;
        if (StringUtils.isEmpty(deviceEntity.getIcon())) {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName());
        } else {
            uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        }
        rgbcwBottomUiBean.imageResOn = uiMap.onResId;
        rgbcwBottomUiBean.name = deviceEntity.getName();
        rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();
        rgbcwBottomUiBean.isLeftVisiable = false;
        return rgbcwBottomUiBean;
    }


    /**
     * This getter and those below take no entity and fill nothing. They return the held field
     * exactly as it stands.
     */
    public SwitchBottomUiBean getSwitchBottomUiBean() {
        return switchBottomUiBean;
    }

    public FanControlItemBean getFanControlItemBean() {
        return fanControlItemBean;
    }

    public Rb02BottomUiBean getRb02BottomUiBean() {
        return rb02BottomUiBean;
    }

    public ThermostatBottomUiBean getThermostatBottomUiBean() {
        return thermostatBottomUiBean;
    }

    public T3DimmerBottomUiBean getT3DimmerBottomUiBean() {
        return t3DimmerBottomUiBean;
    }

    public T3SwitchBottomUiBean getT3SwitchBottomUiBean() {
        return t3SwitchBottomUiBean;
    }

    public CurtainBottomUiBean getCurtainBottomUiBean() {
        return curtainBottomUiBean;
    }
}
