package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DayLightSensorBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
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
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.BindPopSelectStrUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter behind the device grid pages. A long press on a tile reloads the device table and
 * opens the bottom pop that matches the device's hardware type. Every pop is shown through the
 * static view field.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    /**
     * Static, so it is shared by all instances. Whichever view was stored last receives every pop,
     * including ones built on background threads.
     */
    private static GridViewpagerContract.View view;
    private final String TAG = this.getClass().getSimpleName();

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private CurtainBottomUiBean curtainBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private TouchPanelControlUiBean r5bshControlUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private Rb02BottomUiBean rb02BottomUiBean;
    private Rsibh5BottomUiBean rsibh5BottomUiBean;
    private PirBottomUiBean pirBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private TouchPanelControlUiBean touchPanelControlUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;

    /**
     * Tile data for the two halves of the grid. They are indexed by the position reported in a
     * long press, and isLeftData chooses which half is read.
     */
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();

    /**
     * Database entities kept parallel to the tile lists. The same dataIndex selects both the
     * entity and its tile bean.
     */
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();

    /**
     * Position of the tile that was long-pressed last.
     */
    private int bottomPopDataIndex = 0;
    /**
     * Chooses which pair of lists (left or right) a long-press index is read from.
     */
    public boolean isLeftData = true;
    private View touchView = null;
    private FanControlItemBean fanControlItemBean = new FanControlItemBean();
    private LargeListItemUiBean uiBean = new LargeListItemUiBean();
    /**
     * This is a field rather than a local. A press whose index is past the end of the entity list
     * keeps the entity chosen by the previous press.
     */
    DeviceEntity deviceEntity = null;
    /**
     * One-shot flag for the Triollo panel pop. It is copied into that pop and then reset to true,
     * so a value of false only affects the next Triollo pop.
     */
    public boolean isHideBindData = true;
    private int currentPage = 0;

    private Context mContext;
    @Override
    public void onItemLongClick(int dataIndex, View view) {
        bottomPopDataIndex = dataIndex;
        touchView = view;
        // The query runs on the io scheduler and the result is handled on the main thread.
        // syncDate must run before indexing, so the left and right lists match what the database
        // holds now.
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntities -> {

            syncDate(deviceEntities);

            // A new bean for each press. If the index is past the end of the tile list, the pop
            // gets default tile values instead of the previous press's values.
            uiBean = new LargeListItemUiBean();
            if (isLeftData) {
                // The bounds checks only prevent an out-of-range get. An index beyond either list
                // leaves the earlier value in place.
                if (dataIndex < leftdatabaseEntitys.size()) {
                    deviceEntity = leftdatabaseEntitys.get(dataIndex);
                }
                if (dataIndex < leftuidatas.size()) {
                    uiBean = leftuidatas.get(dataIndex);
                }

            } else {
                if (dataIndex < rightdatabaseEntitys.size()) {
                    deviceEntity = rightdatabaseEntitys.get(dataIndex);
                }
                if (dataIndex < rightuidatas.size()) {
                    uiBean = rightuidatas.get(dataIndex);
                }
            }

            Log.e("onItemLongClick", "设备：" + deviceEntity.getHardwareName());

            // Devices that need Bluetooth stop here while it is off. Only the enable-Bluetooth
            // dialog is shown, and no pop opens.
            if (LUtils.isAlertDevice(deviceEntity) && !BleMeshManager.getInstance().isBleEnable()) {
                RequestEnableBleDialog dialog = new RequestEnableBleDialog();
                dialog.show(mContext);
                return;
            }
            // Branch order matters. The six-input check runs first. The RSMB test reads the
            // hardware name directly, not the PopType, so it wins over every PopType branch after
            // it.
            PopType popByDeviceName =  PopType.getByName(deviceEntity.getHardwareName());

            if (PopType.INPUT6.equals(popByDeviceName)) {
                onSixInputLongClick(view);
            } else if (DeviceBlackList.isRSMBType(deviceEntity.getHardwareName())){
                onRsmbLongClick(view);
            } else if (PopType.GATEWAY.equals(popByDeviceName)) {
                // Gateway, PANGU and intercom devices open the settings screen instead of a bottom
                // pop.
                startSetting();
            } else if (PopType.PANGU.equals(popByDeviceName)) {
                startSetting();
            } else if (PopType.INTERCOM.equals(popByDeviceName)) {
                startSetting();
            } else if (PopType.FAN.equals(popByDeviceName)) {
                fanControlItemBean = new FanControlItemBean();
                fanControlItemBean.isOn = deviceEntity.isLampSwitch();
                Log.e(TAG, "onItemLongClick: 长按风扇灯开关 = " + deviceEntity.isLampSwitch());
                fanControlItemBean.modelId = deviceEntity.getHardwareId();
                fanControlItemBean.hardwareId = deviceEntity.getHardwareId();
                fanControlItemBean.name = deviceEntity.getName();
                fanControlItemBean.lampSwitchIsEnabled = deviceEntity.isLampIsEnabled();
                fanControlItemBean.funSwitch = deviceEntity.isFanSwitch();
                // Fan speed is copied only while the fan is on. Otherwise speedVlaue keeps the
                // default of the new bean.
                if (deviceEntity.isFanSwitch()){
                    fanControlItemBean.speedVlaue = deviceEntity.getFanLastSwitch();
                }
                fanControlItemBean.imageResOn = uiBean.imageResOn;
                // A fan first-set value of 0 disables the lamp footer layout. Any other value
                // enables it.
                if (deviceEntity.getFanIsFristSet() == 0){
                    fanControlItemBean.lampFootLayoutIsEnabled = false;
                }else {
                    fanControlItemBean.lampFootLayoutIsEnabled = true;
                }
                DeviceListPresenter.view.popFanControlPop(view, fanControlItemBean, deviceEntity);
            }else if (PopType.RGB_CW.equals(popByDeviceName)) {
                rgbcwBottomUiBean = new RgbcwBottomUiBean();
                rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();

                rgbcwBottomUiBean.isOn = uiBean.isOn;
                rgbcwBottomUiBean.ColorTemperature = uiBean.ColorTemperature;
                rgbcwBottomUiBean.Supports = uiBean.Supports;
                rgbcwBottomUiBean.Red = uiBean.Red;
                rgbcwBottomUiBean.Green = uiBean.Green;
                rgbcwBottomUiBean.Blue = uiBean.Blue;
                rgbcwBottomUiBean.Level = uiBean.Level;

                rgbcwBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                rgbcwBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                rgbcwBottomUiBean.imageResOn = uiBean.imageResOn;
                rgbcwBottomUiBean.name = uiBean.name;

                // The tile's speed is passed to the pop as speedSb.
                rgbcwBottomUiBean.speedSb = uiBean.speed;
                rgbcwBottomUiBean.isLeftVisiable = false;

                DeviceListPresenter.view.showBuldPop(view, rgbcwBottomUiBean);
            } else if (PopType.MULTIVIEW.equals(popByDeviceName)) {
                onMultiViewLongClick(view);
            } else if (PopType.REMOTE.equals(popByDeviceName)) {
                rb02BottomUiBean = new Rb02BottomUiBean();
                rb02BottomUiBean.deviceEntity = deviceEntity;
                rb02BottomUiBean.modelId = deviceEntity.getHardwareId();
                rb02BottomUiBean.imageResOn = uiBean.imageResOn;
                rb02BottomUiBean.name = deviceEntity.getName();
                rb02BottomUiBean.isLeftVisiable=false;

                // For remotes, the entity's colour fields hold the binding. Blue is the bind kind
                // (rcIndex) and green is the target's address. The timer hour and minute are held
                // in the dry-type and fan first-set fields.
                int rcIndex = deviceEntity.getBlue();
                Log.e("数据库更新 rb02", "绑定的设备rcIndex："+rcIndex);
                int dstAddress = deviceEntity.getGreen();

                rb02BottomUiBean.isAlreadyAddTimer = deviceEntity.isPowerpointLeftLockOnOff();
                rb02BottomUiBean.addTimerOnOff = deviceEntity.getPowerpointLeftDelayEnable();
                rb02BottomUiBean.addTimerEnable = deviceEntity.getPowerpointRightDelayEnable();
                rb02BottomUiBean.hour = deviceEntity.getDryType();
                rb02BottomUiBean.minute = deviceEntity.getFanIsFristSet();

                if ("RB02" == deviceEntity.getHardwareName()){
                    rb02BottomUiBean.hideAddTimerBtn = true;
                }

                // rcIndex 0 and 0xff mean unbound. Values 1 to 4 mean a device, group, scene or
                // room target. For any other value, no pop is shown.
                switch (rcIndex){
                    case 0:
                    case 0xff:
                        rb02BottomUiBean.isBinded = false;
                        if (deviceEntity.getHardwareName().equals("RB02")){
                            rb02BottomUiBean.hideAddTimerBtn = true;
                        }
                        showRb02Dl(view, rb02BottomUiBean);
                        break;
                    case 1:
                        Log.e("数据库更新 rb02", "绑定的设备地址："+dstAddress);
                        // The pop is shown from inside the lookup callback, so it only appears
                        // once the bind details are filled in. A did of 0 or less counts as a
                        // missing target and the remote is shown as unbound.
                        compositeDisposable.add(DeviceRepository.getInstance().getById(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(bindedDeviceEntity -> {
                            if (bindedDeviceEntity.getDid() > 0){
                                Log.e("rb02", "绑定的设备："+bindedDeviceEntity.getName());
                                rb02BottomUiBean.isBinded = true;
                                ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                // A DALI dimmer target hides the add-timer button.
                                if (ProductType.DALI_DIMMER.equals(productType)){
                                    rb02BottomUiBean.hideAddTimerBtn = true;
                                }
                                rb02BottomUiBean.bindedName = bindedDeviceEntity.getName();
                                DeviceUiMap deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                rb02BottomUiBean.bindedIcon = deviceUiMapWithEmptyCheck.onResId;
                                // The remote's own level is used as the pop position when building
                                // the channel text for the bound device.
                                rb02BottomUiBean.popSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), deviceEntity.getLevel());
                            }else {
                                Log.e("rb02", "绑定的设备失败");
                                rb02BottomUiBean.isBinded = false;
                            }
                            // RB02 hides the add-timer button whatever the bind result.
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                    case 2:
                        compositeDisposable.add(GroupRepository.getInstance().getById(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(groupEntity -> {
                            // A gid of 0 or less counts as a missing group, and the remote is
                            // shown as unbound.
                            if (groupEntity.getGid() > 0){
                                rb02BottomUiBean.isBinded = true;
                                rb02BottomUiBean.bindedName = groupEntity.getName();
                                GroupUiMap groupUiMapWithEmptyCheck = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                rb02BottomUiBean.bindedIcon = groupUiMapWithEmptyCheck.onResId;
                            }else {
                                rb02BottomUiBean.isBinded = false;
                            }
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                    case 3:
                        compositeDisposable.add(SceneRepository.getInstance().getById(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(sceneEntity -> {
                            // A sid of 0 or less counts as a missing scene.
                            if (sceneEntity.getSid() > 0){
                                rb02BottomUiBean.isBinded = true;
                                rb02BottomUiBean.bindedName = sceneEntity.getName();
                                SceneUiMap sceneUiMapWithEmptyCheck = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                rb02BottomUiBean.bindedIcon = sceneUiMapWithEmptyCheck.onResId;
                            }else {
                                rb02BottomUiBean.isBinded = false;
                            }
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                    case 4:
                        compositeDisposable.add(RoomRepository.getInstance().getByRId(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(ret -> {
                            // A rid of 0 or less counts as a missing room. The room icon is
                            // resolved from the room's icon name.
                            if (ret.getRid() > 0){
                                rb02BottomUiBean.isBinded = true;
                                rb02BottomUiBean.bindedName = ret.getName();
                                RoomTypeProvider roomTypeProvider = new RoomTypeProvider();
                                rb02BottomUiBean.bindedIcon = roomTypeProvider.providerNormalSizeByName(App.get(), ret.getIcon());
                            }else {
                                rb02BottomUiBean.isBinded = false;
                            }
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                }
            }else if (PopType.DRY_CONTACT.equals(popByDeviceName)) {

                // A dry contact that is not configured yet opens the configuration pop. Once
                // configured, it opens a switch pop labelled with its dry mode.
                if (!deviceEntity.isConfig()){
                    DryContactBottomUiBean dryContactBottomUiBean = new DryContactBottomUiBean();
                    dryContactBottomUiBean.name = deviceEntity.getName();
                    DeviceUiMap deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                    dryContactBottomUiBean.imageResOn = deviceUiMapWithEmptyCheck.onResId;
                    dryContactBottomUiBean.currentState = deviceEntity.getDryType();
                    dryContactBottomUiBean.currentIcon = deviceEntity.getIcon();
                    dryContactBottomUiBean.modelId = deviceEntity.getHardwareId();
                    DeviceListPresenter.view.showDryContactPop(view,dryContactBottomUiBean);
                }else {
                    // Maps the stored dry type to the text resource shown as the mode name on the
                    // switch pop.
                    int modeTextId = DryContactBottomUiBean.state2NameRes(deviceEntity.getDryType());

                    switchBottomUiBean = new SwitchBottomUiBean();
                    switchBottomUiBean.modelId = deviceEntity.getHardwareId();
                    switchBottomUiBean.isOn = uiBean.isOn;
                    switchBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                    switchBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                    switchBottomUiBean.name = deviceEntity.getName();
                    switchBottomUiBean.imageResOn = uiBean.imageResOn;
                    switchBottomUiBean.isLeftVisiable=false;
                    switchBottomUiBean.dryModeNameRes = modeTextId;
                    DeviceListPresenter.view.showSwitchPop(view, switchBottomUiBean);

                }


            } else if (PopType.DIMMER.equals(popByDeviceName)) {
                dimmerBottomUiBean = new DimmerBottomUiBean();
                dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
                dimmerBottomUiBean.isOn = uiBean.isOn;
                dimmerBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                dimmerBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                dimmerBottomUiBean.imageResOn = uiBean.imageResOn;
                dimmerBottomUiBean.name = deviceEntity.getName();
                dimmerBottomUiBean.Level = uiBean.Level;
                dimmerBottomUiBean.isDaliBindScene = deviceEntity.isDaliBindScene();
                dimmerBottomUiBean.isLeftVisiable=false;
                DeviceListPresenter.view.showDimmerPop(view, dimmerBottomUiBean);
            }else if (PopType.VERTICAL_SOCKET.equals(popByDeviceName)) {
                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
                powerpointBottomUiBean.imageResOn = uiBean.imageResOn;
                powerpointBottomUiBean.name = uiBean.name;
                powerpointBottomUiBean.isNeedShowLockUi = true;

                powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
                powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();

                powerpointBottomUiBean.powerpointRightName = deviceEntity.getPowerpointRightName();

                DeviceListPresenter.view.showVertivalScoketPop(view, powerpointBottomUiBean);

            }else if (PopType.PPT.equals(popByDeviceName)) {
                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
                powerpointBottomUiBean.imageResOn = uiBean.imageResOn;
                powerpointBottomUiBean.name = uiBean.name;

                powerpointBottomUiBean.isLeftVisiable = false;
                powerpointBottomUiBean.isNeedShowLockUi = true;

                //左边
                powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
                powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();

                //右边
                powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
                powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();

                powerpointBottomUiBean.powerpointLeftName = deviceEntity.getPowerpointLeftName();
                powerpointBottomUiBean.powerpointRightName = deviceEntity.getPowerpointRightName();
                Log.e("otherLightResponse","left:"+deviceEntity.isPowerpointLeftLockOnOff()+"  "+powerpointBottomUiBean.leftLockOn+"   deviceEntity:"+deviceEntity.isPowerpointRightLockOnOff()+" "+powerpointBottomUiBean.rightLockOn);

                DeviceListPresenter.view.showPowerpointPop(view, powerpointBottomUiBean);

            }else if (PopType.BWS1.equals(popByDeviceName)||
                    PopType.BWS2.equals(popByDeviceName)||
                    PopType.BWS3.equals(popByDeviceName)||
                    PopType.BWS4.equals(popByDeviceName)||
                    PopType.BWS6.equals(popByDeviceName)||
                    PopType.KT1RSB.equals(popByDeviceName) ||
                    PopType.KT2RSB.equals(popByDeviceName) ||
                    PopType.KT3RSB.equals(popByDeviceName) ||
                    PopType.KT4RSB.equals(popByDeviceName) ||
                    PopType.KT6RSB.equals(popByDeviceName)||
                    PopType.KD1RSB.equals(popByDeviceName) ||
                    PopType.KD2RSB.equals(popByDeviceName) ||
                    PopType.KD3RSB.equals(popByDeviceName) ||
                    PopType.KD4RSB.equals(popByDeviceName) ||
                    PopType.KD6RSB.equals(popByDeviceName)||
                    PopType.TRIOLLO_CCT.equals(popByDeviceName)||
                    PopType.TRIOLLO_RGB.equals(popByDeviceName)||
                    PopType.TRIOLLO_RGBW.equals(popByDeviceName)) {
                // Touch panels and Triollo controllers share one bean. The branch at the end of
                // the background task decides which view method shows it.
                touchPanelControlUiBean = new TouchPanelControlUiBean();
                touchPanelControlUiBean.modelId = deviceEntity.getHardwareId();
                touchPanelControlUiBean.isHorizontal=deviceEntity.isHorizontal();
                touchPanelControlUiBean.imageResOn = uiBean.imageResOn;
                touchPanelControlUiBean.name = deviceEntity.getName();

                touchPanelControlUiBean.currentPage = 0;
                // Key count follows the model. Models ending in 1, 2 or 3 get that count. Models
                // ending in 4 and all three Triollo types get 4. BWS6, KT6RSB and KD6RSB get 6.
                if (PopType.BWS1.equals(popByDeviceName) ||  PopType.KT1RSB.equals(popByDeviceName) || PopType.KD1RSB.equals(popByDeviceName)){
                    touchPanelControlUiBean.switchCount = 1;
                }else if (PopType.BWS2.equals(popByDeviceName)||  PopType.KT2RSB.equals(popByDeviceName) || PopType.KD2RSB.equals(popByDeviceName)) {
                    touchPanelControlUiBean.switchCount = 2;
                }else if (PopType.BWS3.equals(popByDeviceName)||  PopType.KT3RSB.equals(popByDeviceName) || PopType.KD3RSB.equals(popByDeviceName)) {
                    touchPanelControlUiBean.switchCount = 3;
                }else if (PopType.BWS4.equals(popByDeviceName)
                        ||  PopType.KT4RSB.equals(popByDeviceName) || PopType.KD4RSB.equals(popByDeviceName)
                        || PopType.TRIOLLO_CCT.equals(popByDeviceName)
                        || PopType.TRIOLLO_RGB.equals(popByDeviceName)
                        || PopType.TRIOLLO_RGBW.equals(popByDeviceName)) {
                    touchPanelControlUiBean.switchCount = 4;
                }else {
                    touchPanelControlUiBean.switchCount = 6;
                }

                //针对H6CSB的处理
                if (PopType.BWS6.equals(popByDeviceName) && deviceEntity.getMode() > 0){
                    touchPanelControlUiBean.switchCount  = deviceEntity.getMode();
                    touchPanelControlUiBean.isH6CSB=true;
                }

                // The binding list is read here on the main thread. The repository lookups below
                // are synchronous, so they run on the io scheduler. The string emitted by just()
                // only triggers the work.
                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();
                Observable<String> updateTouchPanelControlDataObservable = Observable.just("sub thread");
                compositeDisposable.add(updateTouchPanelControlDataObservable.subscribeOn(Schedulers.io()).subscribe(ret -> {

                    // Becomes true when at least one key resolves to an existing target. The T3,
                    // D8 and Triollo pops receive it.
                    boolean isBindedSuccess = false;
                    // More than six bindings skips filling entirely, so every key stays unbound.
                    // With six or fewer, entry i is written into addTimeSets slot i, which must
                    // have at least as many slots.
                    if (composeBinds.size() <= 6){

                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            // Timer values go into both the working (tmp) and the saved hour and
                            // minute, so the pop starts with them equal.
                            TouchPanelControlUiBean.AddTimeSet uiSet = touchPanelControlUiBean.addTimeSets.get(i);
                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.tmpMinute = mulBindType.minute;
                            uiSet.tmpHour = mulBindType.hour;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;

                            // rc_index uses the same kinds as the remote: 1 device, 2 group, 3
                            // scene, 4 room. Other values leave the key unbound but still copy its
                            // timer values.
                            if (mulBindType.rc_index == 1){

                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                    uiSet.isABind = true;

                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }

                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }

                                    uiSet.aBindedIcon = deviceUiMap.onResId;
                                    uiSet.aBindedName = bindedDeviceEntity.getName();

                                    // Channel text for a device target comes from the target's
                                    // hardware name and the stored pop position.
                                    uiSet.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);

                                    isBindedSuccess = true;
                                }

                            }else if (mulBindType.rc_index == 2){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = groupUiMap.onResId;
                                    uiSet.aBindedName = groupEntity.getName();
                                    isBindedSuccess = true;
                                }
                            }else if (mulBindType.rc_index == 3){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (sceneEntity.getSid() > 0){
                                    SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = sceneUiMap.onResId;
                                    uiSet.aBindedName = sceneEntity.getName();
                                    isBindedSuccess = true;
                                }

                            }else if (mulBindType.rc_index == 4) {
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (roomEntity.getRid() > 0){

                                    RoomTypeProvider roomTypeProvider = new RoomTypeProvider();
                                    String[] oldRoomNames = App.get().getResources().getStringArray(roomTypeProvider.providerNamesId());
                                    Integer[] oldRoomIconRes = roomTypeProvider.providerIcons();
                                    // Room icons are found by position, matching the stored icon
                                    // name against the room-name array. An unmatched name falls
                                    // back to the first icon, so the name array and the icon array
                                    // must stay in the same order.
                                    int position = 0;
                                    for (int i1=0; i1<oldRoomNames.length;i1++){
                                        if (oldRoomNames[i1].equals(roomEntity.getIcon())){
                                            position = i1;
                                            break;
                                        }
                                    }

                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = oldRoomIconRes[position];
                                    uiSet.aBindedName = roomEntity.getName();
                                    isBindedSuccess = true;
                                }

                            }

                        }
                    }

                    // This runs on the io scheduler, so the view method is called from that
                    // thread. BWS panels use their own pop and are not given isBindedSuccess.
                    if (PopType.BWS1.equals(popByDeviceName)||
                            PopType.BWS2.equals(popByDeviceName)||
                            PopType.BWS3.equals(popByDeviceName)||
                            PopType.BWS4.equals(popByDeviceName)||
                            PopType.BWS6.equals(popByDeviceName)) {
                        DeviceListPresenter.view.popTouchPanelControlPop(view, touchPanelControlUiBean, deviceEntity);
                    }else if (PopType.KT1RSB.equals(popByDeviceName) ||
                            PopType.KT2RSB.equals(popByDeviceName) ||
                            PopType.KT3RSB.equals(popByDeviceName) ||
                            PopType.KT4RSB.equals(popByDeviceName) ||
                            PopType.KT6RSB.equals(popByDeviceName)) {
                        DeviceListPresenter.view.showT3PanelPop(view, touchPanelControlUiBean, deviceEntity, isBindedSuccess);
                    }else if (PopType.KD1RSB.equals(popByDeviceName) ||
                            PopType.KD2RSB.equals(popByDeviceName) ||
                            PopType.KD3RSB.equals(popByDeviceName) ||
                            PopType.KD4RSB.equals(popByDeviceName) ||
                            PopType.KD6RSB.equals(popByDeviceName)) {
                        // KD panels always show bind data.
                        touchPanelControlUiBean.isHideBindData = false;
                        DeviceListPresenter.view.showD8PanelPop(view, touchPanelControlUiBean, deviceEntity, isBindedSuccess);
                    }else if (PopType.TRIOLLO_CCT.equals(popByDeviceName)||
                            PopType.TRIOLLO_RGB.equals(popByDeviceName)||
                            PopType.TRIOLLO_RGBW.equals(popByDeviceName)) {
                        // Triollo panels consume the one-shot isHideBindData flag and then reset
                        // it to true.
                        touchPanelControlUiBean.isHideBindData = isHideBindData;
                        touchPanelControlUiBean.deviceEntity = deviceEntity;
                        DeviceListPresenter.view.popT3CCTControlPop(view, touchPanelControlUiBean, deviceEntity, isBindedSuccess);
                        isHideBindData = true;
                    }
                }));

            } else if (PopType.PIR.equals(popByDeviceName)) {
                pirBottomUiBean = new PirBottomUiBean();
                pirBottomUiBean.modelId = deviceEntity.getHardwareId();
                pirBottomUiBean.imageResOn = uiBean.imageResOn;
                pirBottomUiBean.name = deviceEntity.getName();
                pirBottomUiBean.currentPage = 0;

                // Read on the main thread. The lookups run on the io scheduler below.
                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();

                Observable<String> updatePirControlDataObservable = Observable.just("sub thread");
                compositeDisposable.add(updatePirControlDataObservable.subscribeOn(Schedulers.io()).subscribe(ret -> {
                    // PIR bindings are used only when there are exactly two, one per slot. Any
                    // other count leaves both slots unbound, but the pop still opens.
                    if (composeBinds.size() == 2){
                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            PirBottomUiBean.AddTimeSet uiSet = pirBottomUiBean.addTimeSets.get(i);

                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;

                            if (mulBindType.rc_index == 1){
                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());

                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }


                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }

                                    // Marks slot i as bound, with the target's icon and name.
                                    pirBottomUiBean.setByPosition(i, true, deviceUiMap.onResId, bindedDeviceEntity.getName());

                                    // Slot 0 fills the first channel text and slot 1 the second.
                                    if (i == 0){
                                        pirBottomUiBean.a1PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);
                                    }

                                    if (i == 1){
                                        pirBottomUiBean.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);
                                    }

                                }
                            }else if (mulBindType.rc_index == 2){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    pirBottomUiBean.setByPosition(i, true, groupUiMap.onResId, groupEntity.getName());
                                }
                            }else if (mulBindType.rc_index == 3){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                pirBottomUiBean.setByPosition(i, true, sceneUiMap.onResId, sceneEntity.getName());

                            }else if (mulBindType.rc_index == 4){

                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                RoomTypeProvider roomTypeProvider = new RoomTypeProvider();

                                pirBottomUiBean.setByPosition(i, true, roomTypeProvider.providerNormalSizeByName(App.get(), roomEntity.getIcon()), roomEntity.getName());

                            }
                        }
                    }


                    //在线且有网关时，通过网关下发 106 指令
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
                        // The cloud device is found by the node id derived from the mesh did. If
                        // there is no match, the publish is skipped and the pop still opens.
                        DeviceBean kxDevice2  = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                        if (kxDevice2 != null){
                            // Data point 106 is published with an empty value. Errors are shown as
                            // a toast and logged, and success has no effect here. The pop opens
                            // without waiting for the result.
                            String value = KxDevice.getCommandsByDps(kxDevice2.getProductId(), "106", "");
                            NortazoManager.getInstance(mContext).publishDpsByDevice(kxDevice2.getDevId(), value, new DeviceCallBack() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    ToastUtils.showToast(mContext, errorMessage);
                                    Log.e("executeDevice failed", value+",error:"+errorMessage);
                                }
                            });
                        }

                    }

                    // Called from the io scheduler thread, after all slot lookups.
                    DeviceListPresenter.view.showPirPop(view, pirBottomUiBean);
                }));


            } else if (PopType.RSIBH5.equals(popByDeviceName)) {
                rsibh5BottomUiBean = new Rsibh5BottomUiBean();
                rsibh5BottomUiBean.modelId = deviceEntity.getHardwareId();
                rsibh5BottomUiBean.imageResOn = uiBean.imageResOn;
                rsibh5BottomUiBean.name = deviceEntity.getName();
                rsibh5BottomUiBean.deviceEntity = deviceEntity;

                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();

                Observable<String> updateRsibh5DataObservable = Observable.just("sub thread");
                compositeDisposable.add(updateRsibh5DataObservable.subscribeOn(Schedulers.io()).subscribe(s -> {
                    // Read on the io thread. It picks both the start page and the isConfig flag
                    // passed to the pop.
                    boolean isConfig = deviceEntity.isConfig();
                    // RSIBH5 bindings are used only when there are exactly five, one per key. Any
                    // other count leaves every key unbound.
                    if (composeBinds.size() == 5){
                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            Rsibh5BottomUiBean.KeyConfig uiSet = rsibh5BottomUiBean.keyConfigs.get(i);
                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;
                            uiSet.isToggleMode = mulBindType.isToggleMode;

                            // Toggle mode is stored both in the key config and in the bean's array
                            // indexed by key.
                            rsibh5BottomUiBean.isToggleModes[i] = mulBindType.isToggleMode;

                            if (mulBindType.rc_index == 1){
                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = deviceUiMap.onResId;
                                    uiSet.bindModelName = bindedDeviceEntity.getName();
                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }

                                    uiSet.bindModelChannelStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);

                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }

                                }
                            }else if (mulBindType.rc_index == 2){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = groupUiMap.onResId;
                                    uiSet.bindModelName = groupEntity.getName();
                                }
                            }else if (mulBindType.rc_index == 3){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);

                                // A scene or room counts as bound only when the returned id equals
                                // the stored address. Groups and devices use id greater than 0
                                // instead.
                                if (sceneEntity.getSid() == mulBindType.dst_address){
                                    SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = sceneUiMap.onResId;
                                    uiSet.bindModelName = sceneEntity.getName();
                                }

                            }else if (mulBindType.rc_index == 4){
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (roomEntity.getRid() == mulBindType.dst_address){

                                    RoomTypeProvider roomTypeProvider = new RoomTypeProvider();

                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = roomTypeProvider.providerNormalSizeByName(App.get(), roomEntity.getIcon());
                                    uiSet.bindModelName = roomEntity.getName();
                                }

                            }
                        }
                    }

                    // A configured RSIBH5 opens on page 2, and an unconfigured one on page 0.
                    if (isConfig){
                        rsibh5BottomUiBean.currentPage = 2;
                    }else {
                        rsibh5BottomUiBean.currentPage = 0;
                    }
                    rsibh5BottomUiBean.isConfig = isConfig;
                    DeviceListPresenter.view.showRsibh5Pop(view, rsibh5BottomUiBean);
                }));

            } else if (PopType.DAYLIGHT_SENSOR.equals(popByDeviceName)) {

                // Starts unbound and off the tile's on state. Binding details are filled by the
                // helper on the io scheduler, which also shows the pop.
                DayLightSensorBottomUiBean bean = new DayLightSensorBottomUiBean();
                bean.modelId = deviceEntity.getHardwareId();
                bean.imageResOn = uiBean.imageResOn;
                bean.name = deviceEntity.getName();
                bean.isLeftVisiable = false;
                bean.isBinded = false;
                bean.isOn = uiBean.isOn;

                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();

                Observable<String> observable = Observable.just("sub thread");
                compositeDisposable.add(observable.subscribeOn(Schedulers.io()).subscribe(s -> _lambda$onItemLongClick$15(composeBinds, bean, view, s)));

            } else if (PopType.CURTAIN.equals(popByDeviceName)) {
                curtainBottomUiBean = new CurtainBottomUiBean();
                curtainBottomUiBean.modelId = deviceEntity.getHardwareId();
                curtainBottomUiBean.isRightVisible = true;
                // The curtain icon comes from the entity's icon name, not from the tile bean.
                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                curtainBottomUiBean.imageResOn = deviceUiMap.onResId;
                curtainBottomUiBean.name = deviceEntity.getName();

                curtainBottomUiBean.isPauseCanClick = true;

                if (deviceEntity.isConfig()){
                    curtainBottomUiBean.step = 0;
                }else {
                    curtainBottomUiBean.step = 0;
                }
                curtainBottomUiBean.deviceEntity = deviceEntity;

                DeviceListPresenter.view.showCurtainPop(view, curtainBottomUiBean);
            } else if (PopType.CCT_DOWN_LIGHT.equals(popByDeviceName)){
                // CCT downlights are handled by updateCct, and true marks the call as coming from
                // a long press.
                updateCct(uiBean,deviceEntity,true);
            } else if (PopType.TEMPERATURE.equals(popByDeviceName)){

                thermostatBottomUiBean = new ThermostatBottomUiBean();
                thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                thermostatBottomUiBean.isOn = uiBean.isOn;
                thermostatBottomUiBean.name = deviceEntity.getName();
                thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
                thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
                thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
                // The stored mode and speed preselect the mode and fan-speed choices in the pop.
                thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
                thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();

                DeviceListPresenter.view.showTermostatPop(view, thermostatBottomUiBean);
            }else  if (PopType.R5_BS_BH.equals(popByDeviceName)){
                r5bshControlUiBean = new TouchPanelControlUiBean();
                r5bshControlUiBean.modelId = deviceEntity.getHardwareId();
                r5bshControlUiBean.imageResOn = uiBean.imageResOn;
                r5bshControlUiBean.name = deviceEntity.getName();
                r5bshControlUiBean.currentPage = 0;
                // R5 BS BH panels always have five keys. Bindings are used only when there are
                // exactly five, otherwise every key stays unbound.
                r5bshControlUiBean.switchCount = 5;
                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();
                Observable<String> updateR5bshDataObservable = Observable.just("sub thread");
                compositeDisposable.add(updateR5bshDataObservable.subscribeOn(Schedulers.io()).subscribe(ret -> {
                    if (composeBinds.size() == 5){
                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            TouchPanelControlUiBean.AddTimeSet uiSet = r5bshControlUiBean.addTimeSets.get(i);
                            // As for touch panels, timer values go into both the working and the
                            // saved hour and minute.
                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.tmpMinute = mulBindType.minute;
                            uiSet.tmpHour = mulBindType.hour;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;
                            if (mulBindType.rc_index == 1){
                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                    uiSet.isABind = true;
                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }
                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }
                                    uiSet.aBindedIcon = deviceUiMap.onResId;
                                    uiSet.aBindedName = bindedDeviceEntity.getName();
                                    uiSet.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);
                                }
                            }else if (mulBindType.rc_index == 2){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = groupUiMap.onResId;
                                    uiSet.aBindedName = groupEntity.getName();
                                }
                            }else if (mulBindType.rc_index == 3){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                uiSet.isABind = true;
                                uiSet.aBindedIcon = sceneUiMap.onResId;
                                uiSet.aBindedName = sceneEntity.getName();
                            }else if (mulBindType.rc_index == 4) {
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);

                                RoomTypeProvider roomTypeProvider = new RoomTypeProvider();
                                // Same positional icon lookup as for touch panels. An unmatched
                                // room name falls back to the first icon.
                                String[] oldRoomNames = App.get().getResources().getStringArray(roomTypeProvider.providerNamesId());
                                Integer[] oldRoomIconRes = roomTypeProvider.providerIcons();
                                int position = 0;
                                for (int i1=0; i1<oldRoomNames.length;i1++){
                                    if (oldRoomNames[i1].equals(roomEntity.getIcon())){
                                        position = i1;
                                        break;
                                    }
                                }
                                uiSet.isABind = true;
                                uiSet.aBindedIcon = oldRoomIconRes[position];
                                uiSet.aBindedName = roomEntity.getName();
                            }
                        }
                    }
                    // Called from the io scheduler thread once every key has been filled.
                    DeviceListPresenter.view.showR5bsbhPop(view, r5bshControlUiBean, deviceEntity);
                }));
            }else if (PopType.TDS_1.equals(popByDeviceName)||
                    PopType.TDS_2.equals(popByDeviceName)||
                    PopType.TDS_3.equals(popByDeviceName)){

                t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
                t3DimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
                t3DimmerBottomUiBean.imageResOn = uiBean.imageResOn;
                t3DimmerBottomUiBean.name = deviceEntity.getName();
                // T3 dimmers and switches receive the stored panel mode data unchanged.
                t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                DeviceListPresenter.view.showT3DimmerPop(view, t3DimmerBottomUiBean,deviceEntity);

            }else if (PopType.TSS_1.equals(popByDeviceName)||
                    PopType.TSS_2.equals(popByDeviceName)||
                    PopType.TSS_3.equals(popByDeviceName)){
                t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
                t3SwitchBottomUiBean.modelId = deviceEntity.getHardwareId();
                t3SwitchBottomUiBean.imageResOn = uiBean.imageResOn;
                t3SwitchBottomUiBean.name = deviceEntity.getName();
                t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                DeviceListPresenter.view.showT3SwitchPop(view, t3SwitchBottomUiBean,deviceEntity);
            } else {
                // Default for every type not matched above. A simple on/off switch pop, where a
                // dry mode name of 0 means no mode label.
                switchBottomUiBean = new SwitchBottomUiBean();
                switchBottomUiBean.modelId = deviceEntity.getHardwareId();
                switchBottomUiBean.isOn = uiBean.isOn;
                switchBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                switchBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                switchBottomUiBean.name = deviceEntity.getName();
                switchBottomUiBean.imageResOn = uiBean.imageResOn;
                switchBottomUiBean.isLeftVisiable=false;
                switchBottomUiBean.dryModeNameRes = 0;

                if (PopType.GATEWAY.equals(popByDeviceName)) {
                    switchBottomUiBean.isGateway = true;
                }
                DeviceListPresenter.view.showSwitchPop(view, switchBottomUiBean);
            }
        }));

    }

}
