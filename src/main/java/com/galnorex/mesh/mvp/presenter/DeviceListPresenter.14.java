package com.galnorex.mesh.mvp.presenter;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rsibh5BottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.respose.LockStateResponse;
import com.galnorex.mesh.bean.respose.OtherLightResponse;
import com.galnorex.mesh.bean.respose.Rb02Response;
import com.galnorex.mesh.bean.respose.SwitchLevelResponse;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    /**
     * Static, so every presenter instance shares this one view, and the response handlers call it
     * without a null check.
     */
    private static GridViewpagerContract.View view;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Each UI list pairs with the entity list of the same side, and the handlers always switch the
     * two together.
     */
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();

    private DimmerBottomUiBean dimmerBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private Rsibh5BottomUiBean rsibh5BottomUiBean;
    private TouchPanelControlUiBean touchPanelControlUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;

    /**
     * Index into rightdatabaseEntitys for the device whose bottom popup is open. rb02Response
     * reads it.
     */
    private int bottomPopDataIndex = 0;
    /**
     * Picks which list gets re-rendered after a response, whichever side the device was found on.
     */
    public boolean isLeftData = true;

	// 是否是bind状态
	private boolean isBindOrUnBind = false;

    /**
     * Looks only at the right-hand lists, so a lock report for a device that is only on the left
     * side is dropped.
     */
    private void lockStateResponse(LockStateResponse otherLightResponse) {
        ArrayList<DeviceEntity> databaseEntitys = rightdatabaseEntitys;
        ArrayList<LargeListItemUiBean> uidatas = rightuidatas;
        LargeListItemUiBean currentUiBean = null;
        if (uidatas != null && uidatas.size() > 0) {
            for (int i = 0; i < uidatas.size(); i++) {
                LargeListItemUiBean uiBean = uidatas.get(i);
                if (otherLightResponse.deviceId == uiBean.hardwareId) {
                    currentUiBean = uiBean;
                    break;
                }
            }
        }
        // Nothing is stored unless the device also has a visible list item.
        if (databaseEntitys == null || databaseEntitys.size() <= 0 || currentUiBean == null)
            return;
        for (int i = 0; i < databaseEntitys.size(); i++) {
            DeviceEntity deviceEntity = databaseEntitys.get(i);
            LargeListItemUiBean bean = getBean(deviceEntity.getHardwareId());
            if (deviceEntity.getHardwareId() == otherLightResponse.deviceId) {
                // channel1 对应右侧锁，channel2 对应左侧锁
                int rightLockOnOff = otherLightResponse.channel1;
                int leftLockOnOff = otherLightResponse.channel2;
                // Any channel value other than 1 counts as unlocked.
                if (rightLockOnOff == 1) {
                    bean.powerpointRightLockOnOff = true;
                    deviceEntity.setPowerpointRightLockOnOff(true);
                } else {
                    bean.powerpointRightLockOnOff = false;
                    deviceEntity.setPowerpointRightLockOnOff(false);
                }
                if (leftLockOnOff == 1) {
                    bean.powerpointLeftLockOnOff = true;
                    deviceEntity.setPowerpointLeftLockOnOff(true);
                } else {
                    bean.powerpointLeftLockOnOff = false;
                    deviceEntity.setPowerpointLeftLockOnOff(false);
                }
                if (powerpointBottomUiBean == null) {
                    powerpointBottomUiBean = new PowerpointBottomUiBean();
                }
                powerpointBottomUiBean.rightLockOn = bean.powerpointRightLockOnOff;
                powerpointBottomUiBean.leftLockOn = bean.powerpointLeftLockOnOff;
                // The list item's on/off comes from the stored outlet power states, not from the
                // lock bits.
                if (deviceEntity.isPowerpointLeftPowerOnOff() || deviceEntity.isPowerpointRightPowerOnOff()) {
                    bean.isOn = true;
                } else {
                    bean.isOn = false;
                }
				currentUiBean.isOn = bean.isOn;
				view.setPowerpointUpdateUi();
                if (isLeftData) {
                    view.showDatas(leftuidatas);
                } else {
                    view.showRightDatas(rightuidatas);
                }
                Log.e("otherLightResponse", "left:" + deviceEntity.isPowerpointLeftLockOnOff() + "  " + powerpointBottomUiBean.leftLockOn + "   right:" + deviceEntity.isPowerpointRightLockOnOff() + " " + powerpointBottomUiBean.rightLockOn);
                DeviceEntity finalDeviceEntity = deviceEntity;
                // just() only starts the chain so the database update runs on the io thread. The
                // upload runs on the main thread, and only in remote mode.
                compositeDisposable.add(Observable.just("ui thread").subscribeOn(Schedulers.io()).flatMap(s -> DeviceRepository.getInstance().update(finalDeviceEntity)).observeOn((AndroidSchedulers.mainThread())).subscribe(entity -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(entity);
                    }
                }));
                break;
            }
        }
    }

    /**
     * Searches the left list first, then the right. The entity list switches with the UI list so
     * the entity is looked up on the side where the item was found.
     */
    private void otherLightResponse(OtherLightResponse otherLightResponse) {
        ArrayList<DeviceEntity> databaseEntitys = leftdatabaseEntitys;
        ArrayList<LargeListItemUiBean> uidatas = leftuidatas;
        LargeListItemUiBean currentUiBean = null;
        if (uidatas != null && uidatas.size() > 0) {
            for (int i = 0; i < uidatas.size(); i++) {
                LargeListItemUiBean uiBean = uidatas.get(i);
                if (otherLightResponse.deviceId == uiBean.hardwareId) {
                    currentUiBean = uiBean;
                    break;
                }
            }
        }
        if (currentUiBean == null) {
            databaseEntitys = rightdatabaseEntitys;
            uidatas = rightuidatas;
            if (uidatas != null && uidatas.size() > 0) {
                for (int i = 0; i < uidatas.size(); i++) {
                    LargeListItemUiBean uiBean = uidatas.get(i);
                    if (otherLightResponse.deviceId == uiBean.hardwareId) {
                        currentUiBean = uiBean;
                        break;
                    }
                }
            }
        }
        if (databaseEntitys == null || databaseEntitys.size() <= 0 || currentUiBean == null)
            return;
        // There is no break, so every entity with a matching id is updated.
        for (int i = 0; i < databaseEntitys.size(); i++) {
            DeviceEntity deviceEntity = databaseEntitys.get(i);
            LargeListItemUiBean bean = getBean(deviceEntity.getHardwareId());
            if (deviceEntity.getHardwareId() == otherLightResponse.deviceId) {
                // Curtains skip the blacklist and the sequence check. Level above 250 shows closed
                // (off) and below 5 shows on. Levels 5..250 keep the previous isOn, so 100 changes
                // nothing.
                if (ProductType.CURTAIN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    int level = otherLightResponse.level;
                    bean.Level = level;
                    if (bean.Level > 250) {
                        bean.isOn = false;
                    } else if (bean.Level < 5) {
                        bean.isOn = true;
                    }
                    currentUiBean.isOn = bean.isOn;
                    deviceEntity.setPower(currentUiBean.isOn ? 1 : 0);
                    if (isLeftData) {
                        view.showDatas(leftuidatas);
                    } else {
                        view.showRightDatas(rightuidatas);
                    }
                    continue;
                }
                // Names on the power-state blacklist take no state from this message.
                if (DeviceBlackList.getPowerStateBlackList(deviceEntity.getHardwareName())){
                    continue;
                }

                // 序号为0时总是接受，否则忽略比当前序号旧的包
                if (otherLightResponse.dataSeq != 0 && otherLightResponse.dataSeq < deviceEntity.packageReq) {
                    continue;
                }
                deviceEntity.packageReq = otherLightResponse.dataSeq;

                int level = otherLightResponse.level;
                bean.Level = level;
                //灯泡界面等级实时显示
                if (null != dimmerBottomUiBean && dimmerBottomUiBean.modelId == otherLightResponse.deviceId)
                    dimmerBottomUiBean.Level=bean.Level;
                // State 1 means on. State 128 means off only at level 254 or 255, otherwise on.
                // Any other state means off.
                if (otherLightResponse.state == 1) {
                    bean.isOn = true;
                    //灯泡界面开关状态实时显示
                    if (null != dimmerBottomUiBean && dimmerBottomUiBean.modelId == otherLightResponse.deviceId)
                        dimmerBottomUiBean.isOn=true;

                }else if (otherLightResponse.state == 128){
                    if (bean.Level==254|| bean.Level==255){
                        bean.isOn = false;
                    }else {
                        bean.isOn = true;
                    }
                }
                else {
                    bean.isOn = false;
                    //灯泡界面开关状态实时显示
                    if (null != dimmerBottomUiBean && dimmerBottomUiBean.modelId == otherLightResponse.deviceId)
                        dimmerBottomUiBean.isOn=false;
                }
                currentUiBean.isOn = bean.isOn;
                view.setDimmerUpdateUi();

                // Created on first use so the RGBCW and CCT popups can always be pushed. The
                // colours come from the list item, not from the response.
                if(rgbcwBottomUiBean == null){
                    rgbcwBottomUiBean = new RgbcwBottomUiBean();
                }

                rgbcwBottomUiBean.isOn = bean.isOn;
                rgbcwBottomUiBean.Level = bean.Level;
                rgbcwBottomUiBean.Red = bean.Red;
                rgbcwBottomUiBean.Green = bean.Green;
                rgbcwBottomUiBean.Blue = bean.Blue;

                view.setRgbcwUpdateUi(rgbcwBottomUiBean);
                view.updateCctDownLightPop(rgbcwBottomUiBean);
                deviceEntity.setLevel(bean.Level);
                deviceEntity.setRed(bean.Red);
                deviceEntity.setGreen(bean.Green);
                deviceEntity.setBlue(bean.Blue);
                // Stores the raw state, so 128 is saved as 128 and not as 1.
                deviceEntity.setPower(otherLightResponse.state);
                if (isLeftData) {
                    view.showDatas(leftuidatas);
                } else {
                    view.showRightDatas(rightuidatas);
                }
                DeviceEntity finalDeviceEntity = deviceEntity;
                compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(finalDeviceEntity).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(entity);
                            }
                        }));
            }
        }
    }

	/**
	 * Acts only on the right-hand entity at bottomPopDataIndex. With an empty list, 0 > -1 returns
	 * early.
	 */
	private void rb02Response(Rb02Response response) {
		Log.e("rb02Response", "isBindOrUnBind：" + isBindOrUnBind);
		if (bottomPopDataIndex > rightdatabaseEntitys.size() - 1)
			return;
		// Responses that arrive while a bind or unbind is in progress are ignored.
		if (isBindOrUnBind) {
			return;
		}
		//先判断是否是同一个设备
		DeviceEntity entity = rightdatabaseEntitys.get(bottomPopDataIndex);
		if (entity.getHardwareId() != response.deviceId) {
			return;
		}

		// The timeouts are cancelled only after the id matches, so another device's reply cannot
		// end the pending wait.
		pirAction.cancelTimeOut();
		rb02.cancelTimeOut();
		view.hideRb02Tip();
		cancelCheckACRb02VersionTimeout();

		// State 1 means unbind success. Any other value shows the failure toast and changes
		// nothing.
		if (response.state == 1) {
			entity.setBlue(0);
			entity.setGreen(0);
			entity.setPowerpointLeftLockOnOff(false);

			//获取unbind绑定消息及绑定描述
			List<MulBindType> mulBindMsg = entity.getMulBindMsg();
			if (null != mulBindMsg) {
				//针对pir
				if (ProductType.PIR.equals(ProductType.getByName(entity.getHardwareName())) && mulBindMsg.size() == 2) {
					mulBindMsg.get(1).isAlreadyAddTimer = false;

				} else if (ProductType.RSIBH5.equals(ProductType.getByName(entity.getHardwareName())) && mulBindMsg.size() == 5) {
					//针对unbind成功，将当前孔的状态复位
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).isAlreadyAddTimer = false;
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).rc_index = 0;
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).rc_index_bit = 0;
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).dst_address = 0;
				} else {  //针对unbind成功，将当前孔的状态复位
					// The hole is reset only when the panel bean exists, the list has at least 2
					// entries and settingHole is in range.
					if (mulBindMsg.size() >= 2 && touchPanelControlUiBean != null && touchPanelControlUiBean.settingHole < mulBindMsg.size()) {
						mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyAddTimer = false;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyBind = false;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index = 0;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index_bit = 0;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).dst_address = 0;
					}
				}
			}
			// Unlike the other handlers, this upload does not check remote mode. The success toast
			// waits until the database save finishes.
			compositeDisposable.add(Observable.just("ui thread").subscribeOn(Schedulers.io()).flatMap(s -> DeviceRepository.getInstance().update(entity)).observeOn((AndroidSchedulers.mainThread())).subscribe(entity1 -> {
				ToastUtils.showToast(R.string.unbind_success);
				new PropertyUploadManager().startUpload(entity1);
			}));
		} else {
			// subscribeOn(mainThread) makes the failure toast run on the main thread.
			compositeDisposable.add(Observable.just("ui thread").subscribeOn((AndroidSchedulers.mainThread())).subscribe(s -> {
				ToastUtils.showToast(R.string.unbind_fail);
			}));
		}
	}

    	/**
    	 * Same left-then-right search as otherLightResponse, and it stops after the first matching
    	 * entity.
    	 */
    	private void switchLevelResponse(SwitchLevelResponse switchLevelResponse) {
        ArrayList<DeviceEntity> databaseEntitys = leftdatabaseEntitys;
        ArrayList<LargeListItemUiBean> uidatas = leftuidatas;
        LargeListItemUiBean currentUiBean = null;
        if (uidatas != null && uidatas.size() > 0) {
            for (int i = 0; i < uidatas.size(); i++) {
                LargeListItemUiBean uiBean = uidatas.get(i);
                if (switchLevelResponse.deviceId == uiBean.hardwareId) {
                    currentUiBean = uiBean;
                    break;
                }
            }
        }
        if (currentUiBean == null) {
            databaseEntitys = rightdatabaseEntitys;
            uidatas = rightuidatas;
            if (uidatas != null && uidatas.size() > 0) {
                for (int i = 0; i < uidatas.size(); i++) {
                    LargeListItemUiBean uiBean = uidatas.get(i);
                    if (switchLevelResponse.deviceId == uiBean.hardwareId) {
                        currentUiBean = uiBean;
                        break;
                    }
                }
            }
        }
        if (databaseEntitys == null || databaseEntitys.size() <= 0 || currentUiBean == null)
            return;
        for (int i = 0; i < databaseEntitys.size(); i++) {
            DeviceEntity deviceEntity = databaseEntitys.get(i);
            // A channel 2 report ends the whole handler as soon as the scan reaches any
            // socket-switch entity, even before the id is compared.
            if (ProductType.SOCKET_SWITCH.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                if (switchLevelResponse.channel == 2) {
                    return;
                }
            }
            LargeListItemUiBean bean = getBean(deviceEntity.getHardwareId());
            if (deviceEntity.getHardwareId() == switchLevelResponse.deviceId) {
                // Only state 1 counts as powered on.
                boolean isPowerOn = false;
                if (switchLevelResponse.state == 1) {
                    isPowerOn = true;
                }
                //是否需要保存到数据库
                boolean isUpdate = false;
                // Channel 1 always writes the right outlet and the raw power state. Channel 2
                // writes only when the left state actually flips. isUpdate follows these writes.
                if (switchLevelResponse.channel == 0x01) {
                    deviceEntity.setPowerpointRightPowerOnOff(isPowerOn);
                    deviceEntity.setPower(switchLevelResponse.state);
                    if (powerpointBottomUiBean != null) {
                        powerpointBottomUiBean.rightPowerOn = isPowerOn;
                    }
                    isUpdate = true;
                } else if (switchLevelResponse.channel == 0x02) {
                    if (switchLevelResponse.state == 1 && !deviceEntity.isPowerpointLeftPowerOnOff()) {
                        deviceEntity.setPowerpointLeftPowerOnOff(true);
                        if (powerpointBottomUiBean != null) {
                            powerpointBottomUiBean.leftPowerOn = true;
                        }
                        isUpdate = true;
                    } else if (switchLevelResponse.state == 0 && deviceEntity.isPowerpointLeftPowerOnOff()) {
                        deviceEntity.setPowerpointLeftPowerOnOff(false);
                        if (powerpointBottomUiBean != null) {
                            powerpointBottomUiBean.leftPowerOn = false;
                        }
                        isUpdate = true;
                    }
                }

                // With a gateway, PPT reports reuse channel and seq as the right and left states
                // and override the writes above. Example: channel 1, seq 0 gives right on, left
                // off. This alone does not set isUpdate.
                if (NortazoManager.isHaveGateway && ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    boolean oneIsOn = switchLevelResponse.channel == 1 ? true : false;
                    boolean twoIsOn = switchLevelResponse.seq == 1 ? true : false;
                    deviceEntity.setPowerpointRightPowerOnOff(oneIsOn);
                    deviceEntity.setPowerpointLeftPowerOnOff(twoIsOn);
                    if (powerpointBottomUiBean != null) {
                        powerpointBottomUiBean.rightPowerOn = oneIsOn;
                        powerpointBottomUiBean.leftPowerOn = twoIsOn;
                    }
                }

                // For a socket switch only channel 1 drives the list item's on/off.
                if (ProductType.SOCKET_SWITCH.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    if (switchLevelResponse.channel == 1) {
                        bean.isOn = isPowerOn;
                    }
                } else {
                    bean.isOn = isPowerOn;
                }

                // A DALI dimmer bound to a scene always shows as off.
                if (ProductType.DALI_DIMMER.equals(ProductType.getByName(deviceEntity.getHardwareName())) && deviceEntity.isDaliBindScene()) {
                    bean.isOn = false;
                    isPowerOn = false;
                }
                // For PPT, isPowerOn is replaced by "either outlet on", and everything below uses
                // that combined value.
                if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    boolean leftOn = deviceEntity.isPowerpointLeftPowerOnOff();
                    boolean rightOn = deviceEntity.isPowerpointRightPowerOnOff();
                    if (leftOn || rightOn) {
                        bean.isOn = true;
                    } else {
                        bean.isOn = false;
                    }
                    isPowerOn = bean.isOn;
                } else if (ProductType.TDS_1.equals(ProductType.getByName(deviceEntity.getHardwareName())) || ProductType.TDS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                        || ProductType.TDS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    //更新t3dimmer ui
                    if (t3DimmerBottomUiBean != null) {
                        t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                        if (t3DimmerBottomUiBean.panelModeData != null) {
                            // Channels 1, 2 and 4 map to the first, second and third gangs. Other
                            // values leave the panel data unchanged but still refresh the popup.
                            if (switchLevelResponse.channel == 1) {
                                t3DimmerBottomUiBean.panelModeData.powerStateFirst = switchLevelResponse.state;
                                t3DimmerBottomUiBean.panelModeData.levelFirst = switchLevelResponse.level;
                            } else if (switchLevelResponse.channel == 2) {
                                t3DimmerBottomUiBean.panelModeData.powerStateSecond = switchLevelResponse.state;
                                t3DimmerBottomUiBean.panelModeData.levelSecond = switchLevelResponse.level;
                            } else if (switchLevelResponse.channel == 4) {
                                t3DimmerBottomUiBean.panelModeData.powerStateThird = switchLevelResponse.state;
                                t3DimmerBottomUiBean.panelModeData.levelThird = switchLevelResponse.level;
                            }
                            view.setT3DimmerUpdateUi();
                        }
                    }
                } else if (ProductType.TSS_1.equals(ProductType.getByName(deviceEntity.getHardwareName())) || ProductType.TSS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                        || ProductType.TSS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    //更新t3switch ui
                    if (t3SwitchBottomUiBean != null) {
                        t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                        if (t3SwitchBottomUiBean.panelModeData != null) {
                            if (switchLevelResponse.channel == 1) {
                                t3SwitchBottomUiBean.panelModeData.powerStateFirst = switchLevelResponse.state;
                            } else if (switchLevelResponse.channel == 2) {
                                t3SwitchBottomUiBean.panelModeData.powerStateSecond = switchLevelResponse.state;
                            } else if (switchLevelResponse.channel == 4) {
                                t3SwitchBottomUiBean.panelModeData.powerStateThird = switchLevelResponse.state;
                            }
                            view.setT3SwitchUpdateUi();
                        }
                    }
                }

                // The level is taken from every report, including switches and outlets.
                bean.Level = switchLevelResponse.level;
                deviceEntity.setLevel(bean.Level);
                if (dimmerBottomUiBean != null) {
                    dimmerBottomUiBean.isOn = isPowerOn;
                    dimmerBottomUiBean.Level = bean.Level;
                    view.setDimmerUpdateUi();
                }
                view.setPowerpointUpdateUi();
                view.dialogPower(isPowerOn);
                currentUiBean.isOn = isPowerOn;
                // This overwrites the raw state stored for channel 1 with 0 or 1.
                if (isPowerOn) {
                    deviceEntity.setPower(1);
                } else {
                    deviceEntity.setPower(0);
                }
                view.showCurrentState(isPowerOn);
                if (isLeftData) {
                    view.showDatas(leftuidatas);
                } else {
                    view.showRightDatas(rightuidatas);
                }
                // A save happens only when a channel write above set isUpdate. A change to level
                // or gateway state alone stays on the in-memory entity.
                if (isUpdate) {
                    DeviceEntity finalDeviceEntity = deviceEntity;
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(finalDeviceEntity).subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(entity);
                                }
                            }));
                }
                break;
            }
        }
    }

}
