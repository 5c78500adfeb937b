package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the device grid. Each ui list and its entity list are parallel: item i in
 * leftuidatas describes entity i in leftdatabaseEntitys, and the same holds for the right pair.
 * Both lists must keep the same length and order, or lookups by index pair the wrong entity with
 * the wrong item.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    /**
     * Static, so every presenter instance shares the last view assigned here.
     */
    private static GridViewpagerContract.View view;
    private Context mContext;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();

    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    /**
     * Index of the device the bottom popup acts on. It is updated on each item tap and for each
     * ungrouped device during all-off.
     */
    private int bottomPopDataIndex = 0;
    public boolean isLeftData = true;

    @Override
    public void allOffClick() {
        // Shares lastTime with onItemClick, so an item tap less than 800 ms earlier also blocks
        // all-off.
        if (System.currentTimeMillis() - lastTime < 800)
            return;
        lastTime = System.currentTimeMillis();

        // All-off only ever walks the left lists. When isLeftData is false, the right list is
        // redrawn but nothing in it is changed.
        view.allBtnAllOff();
        boolean isNetConnect = Utils.netWorkCheck(mContext);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && isNetConnect) {/*网络和网关都可用*/
            List<Integer> ids = new ArrayList<>();
            GroupBean allOffGroup = null;
            // Only the first group whose local id equals "C000" (any case) is checked. If that
            // group has no devices, the search still stops and allOffGroup stays null.
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getLocalId()!=null && groupBean.getLocalId().toUpperCase().equals("C000")){
                    if (groupBean.getDeviceBeans()!=null && groupBean.getDeviceBeans().size()>0){
                        allOffGroup=groupBean;
                    }
                    break;
                }
            }
            for (int i = 0; i < leftuidatas.size(); i++) {
                /*设置全关后的状态，包括布帘窗帘*/
                LargeListItemUiBean bean = leftuidatas.get(i);
                DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                // Blacklisted devices keep their state. They are not added to ids, so their stored
                // power is not changed either.
                if (DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                    continue;
                }

                bean.isOn = false;
                ids.add(databaseEntity.dbId);
                databaseEntity.setPower(0);
                if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    onCurtainCloseClick(databaseEntity);
                } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    // The popup bean is filled only when it is first created. A later thermostat
                    // reuses the first one's modelId, name and temperatures, and only isOn is
                    // updated.
                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = false;
                    thermostatDo(i);
                } else if (ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    databaseEntity.setPowerpointRightPowerOnOff(false);
                    databaseEntity.setPowerpointLeftPowerOnOff(false);
                }
                /*属于C000组的设备走组播，不在组里的设备单独发送*/
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(databaseEntity.getDid()));//点单
                boolean flag =false;
                if (deviceBean!=null){
                    if (allOffGroup!=null && allOffGroup.getDeviceBeans()!=null){
                        for (DeviceBean groupDeviceBean : allOffGroup.getDeviceBeans()) {
                            if (groupDeviceBean.getDevId()!=null && deviceBean.getDevId()!=null && groupDeviceBean.getDevId().equals(deviceBean.getDevId())){
                                flag=true;
                                break;//找到了可以跳出了
                            }
                        }
                        // A device not found among the group's members would miss the group
                        // publish, so it is sent on its own.
                        if (!flag){//循环结束但没找到
                            bottomPopDataIndex = i;
                            Log.e("allOffClick","没有添加到Group的设备："+databaseEntity.getHardwareName());
                            onPower(true, databaseEntity);//按原来的逻辑点
                        }
                    }
                }
            }
            // One publish to the whole group replaces the per-device commands for its members.
            if (allOffGroup!=null){
                String value = KxDevice.getCommandsByDps("clniiasn", "1", false);
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), allOffGroup, value, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Log.e("allOffClick","onError:"+error);
                        Log.e("executeDevice failed", value + ",error:" + error);
                    }
                    @Override
                    public void onSuccess() {
                        Log.e("allOffClick","onSuccess");

                    }
                });
            }else{
                Log.e("allOffClick","null");
                // Without a usable group every device is sent on its own. Curtains and thermostats
                // are skipped here because the loop above already sent their close and off
                // commands.
                for (int i = 0; i < leftuidatas.size(); i++) {
                    DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                    if (DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                        continue;
                    }
                    LargeListItemUiBean bean = leftuidatas.get(i);
                    bean.isOn = false;
                    databaseEntity.setPower(0);
                    if (!ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName())) &&
                            !ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                        if (ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                            databaseEntity.setPowerpointRightPowerOnOff(false);
                            databaseEntity.setPowerpointLeftPowerOnOff(false);
                        }
                        onPower(true, databaseEntity);//按原来的逻辑点
                    }
                }
            }

            // ids is filled only in the first loop, so the fallback loop adds no duplicates.
            DeviceRepository.getInstance().updateDevicesPower(ids, 0);
            if (isLeftData)
                view.showDatas(leftuidatas);
            else
                view.showRightDatas(rightuidatas);

        } else {/*蓝牙*/
            List<Integer> ids = new ArrayList<>();
            // Updates the ui and database before any mesh command is sent, so the list shows
            // all-off at once.
            for (int i = 0; i < leftuidatas.size(); i++) {
                /*设置全关后的状态，包括布帘窗帘*/
                if (DeviceBlackList.isAllOnOFFList(leftdatabaseEntitys.get(i).getHardwareName())){
                    continue;
                }
                LargeListItemUiBean bean = leftuidatas.get(i);
                bean.isOn = false;
                ids.add(leftdatabaseEntitys.get(i).dbId);
                leftdatabaseEntitys.get(i).setPower(0);
            }
            DeviceRepository.getInstance().updateDevicesPower(ids, 0);
            if (isLeftData){
                view.showDatas(leftuidatas);
            }else{
                view.showRightDatas(rightuidatas);
            }

            /*第一次全关，只取广播地址为1的灯上报状态*/
            MeshLibraryManager.getInstance().setRetryCount(0);
            if (NortazoManager.isHaveGateway){
                PowerModel.setState(0xC000, PowerState.OFF, false);
            }else{
                // Without a gateway, address 1 is sent OFF first. Per the comment above, only that
                // light reports its state. The 0xC000 broadcast follows 10 ms later.
                PowerModel.setState(0x0001, PowerState.OFF, false);
                SystemClock.sleep(10);
                MeshLibraryManager.getInstance().setRetryCount(3);
                MeshLibraryManager.getInstance().setRetryCount(0);
                PowerModel.setState(0xC000, PowerState.OFF, false);
            }

            // index counts every entity, including blacklisted ones, so thermostatDo receives the
            // entity's real list position.
            int index = 0;
            for (DeviceEntity deviceEntity : leftdatabaseEntitys) {/*特殊设备通信*/
                if (ProductType.CURTAIN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    onCurtainCloseClick(deviceEntity);
                } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = deviceEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = false;
                    thermostatDo(index);
                }
                index++;
            }
            MeshLibraryManager.getInstance().setRetryCount(3);
        }

    }

    private int sn = 0;
    PublishSubject<Integer> delaySubject =PublishSubject.create();

    private boolean isBluClick = false;

    long lastTime;
    /**
     * 点击一条数据
     */
    @Override
    public void onItemClick(final int dataIndex, final View views) {
        // The 300 ms window is measured from the last tap or all-off, since lastTime is shared.
        if (System.currentTimeMillis() - lastTime < 300)
            return;
        lastTime = System.currentTimeMillis();
        bottomPopDataIndex = dataIndex;
        DeviceEntity databaseEntity = null;
        if (isLeftData){
            if (dataIndex <= leftdatabaseEntitys.size()) {
                databaseEntity = leftdatabaseEntitys.get(dataIndex);
            }
        }else{
            if (dataIndex <= rightdatabaseEntitys.size()) {
                databaseEntity = rightdatabaseEntitys.get(dataIndex);

            }
            // This blacklist check runs only for the right list before the network branch. The
            // Bluetooth path below checks again for both lists.
            if (DeviceBlackList.isPowerChangeBlackList(databaseEntity.getHardwareName())){
                Log.e("isPowerChangeBlackList","不支持点击的设备："+databaseEntity.getHardwareName());
                return;
            }
        }

        boolean isNetConnect = Utils.netWorkCheck(mContext);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && isNetConnect) { /*网络和网关都可用*/
            Log.e("onItemClick","设备从网关点击："+databaseEntity.getHardwareName());
            isBluClick = false;

            LargeListItemUiBean bean = new LargeListItemUiBean();
            if (isLeftData)
                bean = leftuidatas.get(dataIndex);
            else
                bean = rightuidatas.get(dataIndex);
            // The item is toggled first. Everything below acts on the new state.
            bean.isOn = !bean.isOn;

            databaseEntity.setPower(bean.isOn ? 1 : 0);

            if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                if (bean.isOn) {
                    onCurtainOpenClick(databaseEntity);
                } else {
                    onCurtainCloseClick(databaseEntity);
                }
                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);

            } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                if (thermostatBottomUiBean == null) {
                    thermostatBottomUiBean = new ThermostatBottomUiBean();
                    thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                    thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                    thermostatBottomUiBean.name = databaseEntity.getName();
                    thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                    thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                    thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                    thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                    thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                }
                thermostatBottomUiBean.isOn = bean.isOn;
                thermostatDo(dataIndex);
                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);

            } else {
                // onPower receives the state from before the toggle.
                onPower(!bean.isOn, databaseEntity);
            }
            // Fire-and-forget save on the io scheduler. The result is ignored.
            compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe());
            view.allBtnClear();
            return;
        }

        /*网络不可用，开始蓝牙的状态处理*/
        {
            Log.e("onItemClick","设备从蓝牙点击："+databaseEntity.getHardwareName());
            // Set only when there is no gateway. It is never cleared on this path; only the
            // gateway path resets it.
            if (!isBluClick && (NortazoManager.gatewayBean == null || !NortazoManager.isHaveGateway)) {
                isBluClick = true;
            }

            ProductType type = ProductType.getByName(databaseEntity.getHardwareName());
            if (DeviceBlackList.isPowerChangeBlackList( databaseEntity.getHardwareName())) {
                return;
            } else if (ProductType.DALI_DIMMER.equals(type) && databaseEntity.isDaliBindScene()) {
                LargeListItemUiBean bean = new LargeListItemUiBean();
                if (isLeftData)
                    bean = leftuidatas.get(dataIndex);
                else
                    bean = rightuidatas.get(dataIndex);
                if (bean.isOn) {
                    return;
                } else {
                    bean.isOn = true;
                    if (isLeftData)
                        view.showDatas(leftuidatas);
                    else
                        view.showRightDatas(rightuidatas);
                    // The index is emitted before the ON command is sent.
                    delaySubject.onNext(dataIndex);
                    PowerModel.setState(databaseEntity.getHardwareId(), PowerState.ON, true);
                }
            } else if (ProductType.DRY_CONTACT.equals(type) && databaseEntity.getDryType() != 0) {
                LargeListItemUiBean bean = new LargeListItemUiBean();
                if (isLeftData)
                    bean = leftuidatas.get(dataIndex);
                else
                    bean = rightuidatas.get(dataIndex);

                bean.isOn = true;
                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);
                databaseEntity.setPower(1);
                compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                PowerModel.setState(databaseEntity.getHardwareId(), PowerState.ON, true);
            } else if (ProductType.FAN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                // isOnLast is the target state. If an enabled lamp or the fan is on, the tap turns
                // everything off; otherwise it turns things on.
                boolean isOnLast = true;
                if ((databaseEntity.isLampSwitch() && databaseEntity.isLampIsEnabled()) || databaseEntity.isFanSwitch()) {
                    isOnLast = false;
                } else {
                    isOnLast = true;
                }
                if (isLeftData)
                    leftuidatas.get(dataIndex).isOn = isOnLast;
                else
                    rightuidatas.get(dataIndex).isOn = isOnLast;

                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);
                int fanSpeed = 0;
                int lampSwitch = 0;
                int fanSwitch = 0;
                if (isOnLast) {
                    // The lamp stays off only when it is disabled and getFanIsFristSet() is
                    // non-zero. In every other case turning on also lights the lamp.
                    if (!databaseEntity.isLampIsEnabled() && databaseEntity.getFanIsFristSet() != 0) {/*开风扇，没灯*/
                        databaseEntity.setLampSwitch(false);
                        lampSwitch = 0;
                    } else {/*开灯*/
                        databaseEntity.setLampSwitch(true);
                        lampSwitch = 1;
                    }
                    // Stored speed 1/2/3 maps to fanSwitch 0/1/2, and any other value maps to 0.
                    // fanLastSwitch is only read here, so the restored speed is whatever was last
                    // saved.
                    if (databaseEntity.getFanLastSwitch() == 1) {/*开风扇慢*/
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 0;
                    } else if (databaseEntity.getFanLastSwitch() == 2) {/*风扇中*/
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 1;
                    } else if (databaseEntity.getFanLastSwitch() == 3) {/*风扇快*/
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 2;
                    } else {
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 0;
                    }
                } else {
                    // Turning off still sends the remembered speed in byte 4. Only byte 3
                    // (fanSpeed) and the lamp byte drop to 0.
                    databaseEntity.setLampSwitch(false);
                    databaseEntity.setFanSwitch(false);
                    lampSwitch = 0;
                    if (databaseEntity.getFanLastSwitch() == 1) {/*开风扇慢*/
                        fanSpeed = 0;
                        fanSwitch = 0;
                    } else if (databaseEntity.getFanLastSwitch() == 2) {/*风扇中*/
                        fanSpeed = 0;
                        fanSwitch = 1;
                    } else if (databaseEntity.getFanLastSwitch() == 3) {/*风扇快*/
                        fanSpeed = 0;
                        fanSwitch = 2;
                    } else {
                        fanSpeed = 0;
                        fanSwitch = 0;
                    }

                }

                // Worked example: stored speed 3, lamp enabled, turning on gives {0x9c, 0x05,
                // 0x01, 1, 2, 1, sn}.
                byte[] data = new byte[7];
                data[0] = (byte) 0x9c;
                data[1] = (byte) 0x05;
                data[2] = (byte) 0x01;//开关
                data[3] = (byte) fanSpeed;
                data[4] = (byte) fanSwitch;
                data[5] = (byte) lampSwitch;
                // sn increases on every fan command and keeps only its low byte. For example, sn
                // 256 is sent as 0x00.
                data[6] = (byte) ++sn;//sn
                DataModel.sendData(databaseEntity.getHardwareId(), data, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
            } else {
                LargeListItemUiBean bean = new LargeListItemUiBean();
                if (isLeftData)
                    bean = leftuidatas.get(dataIndex);
                else
                    bean = rightuidatas.get(dataIndex);
                bean.isOn = !bean.isOn;

                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);
                databaseEntity.setPower(bean.isOn ? 1 : 0);
                // For a vertical socket only the right outlet follows the tile state.
                if (ProductType.VERTICAL_SOCKET.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    if (bean.isOn)
                        databaseEntity.setPowerpointRightPowerOnOff(true);
                    else
                        databaseEntity.setPowerpointRightPowerOnOff(false);
                } else if (ProductType.TDS_1.equals(type) ||
                        ProductType.TDS_2.equals(type) ||
                        ProductType.TDS_3.equals(type) ||
                        ProductType.TSS_1.equals(type) ||
                        ProductType.TSS_2.equals(type) ||
                        ProductType.TSS_3.equals(type)) {
                    // Panels of these types switch all three channels together with the tile.
                    PanelModeData panelModeData = databaseEntity.getPanelModeData();
                    if (bean.isOn) {
                        panelModeData.powerStateFirst = 1;
                        panelModeData.powerStateSecond = 1;
                        panelModeData.powerStateThird = 1;
                    } else {
                        panelModeData.powerStateFirst = 0;
                        panelModeData.powerStateSecond = 0;
                        panelModeData.powerStateThird = 0;
                    }
                }
                compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(id -> {
                            // The upload starts only after the save completes and uses the id the
                            // save returns.
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(id);
                            }
                        }));

                PowerState state = bean.isOn ? PowerState.ON : PowerState.OFF;
                // The generic power command goes to every device in this branch. Curtains and
                // thermostats additionally get their own commands after it.
                PowerModel.setState(databaseEntity.getHardwareId(), state, true);
                if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    if (bean.isOn) {
                        onCurtainOpenClick(databaseEntity);
                    } else {
                        onCurtainCloseClick(databaseEntity);
                    }
                } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    // Keeps the popup index on the thermostat that was just tapped.
                    bottomPopDataIndex = dataIndex;
                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = bean.isOn;
                    thermostatDo(dataIndex);
                }
            }
        }
        // Reached only by the Bluetooth path. The gateway path clears the buttons itself and
        // returns earlier.
        view.allBtnClear();


    }

}
