package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.squareup.otto.Subscribe;
import com.tuya.smart.sdk.bean.DeviceBean;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Turns mesh and gateway responses into updates of the left and right device lists, the bottom pop
 * beans and the database. Changed entities are saved off the main thread.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter{
    private Context mContext;
    /**
     * Static, so every presenter instance drives the same view.
     */
    private static GridViewpagerContract.View view;
    private final String TAG = getClass().getSimpleName();
    DeviceEntity deviceEntity = null;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();
    /**
     * Static, so all presenters share this one list for looking up devices by source id.
     */
    static final ArrayList<DeviceEntity> allDatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    private DimmerBottomUiBean dimmerBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private int bottomPopDataIndex = 0;
    private FanControlItemBean fanControlItemBean = new FanControlItemBean();
    public boolean isNeedUpdateData = false;
    private LargeListItemUiBean uiBean = new LargeListItemUiBean();
    /**
     *  true left,false right
     */
    public boolean isLeftData = true;
    //滑条
    private void onLightsb(int value) {
        // This indexes the left entity list only, so bottomPopDataIndex must be a valid left
        // position.
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        // The stored level keeps the raw slider value, 0 included, even though the mesh path below
        // sends 1 in that case.
        deviceEntity.setLevel(value);
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe(deviceEntity1 -> {
            // The upload runs only in remote mode, after the local update completes on the io
            // scheduler.
            if (LUtils.isRemote()){
                new PropertyUploadManager().startUpload(deviceEntity1);
            }

        }));
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String code = "104";
                // The level becomes two uppercase hex digits, e.g. 5 gives "05" and 200 gives
                // "C8". Values over 255 give three digits.
                String hexString = String.format("%02x", value).toUpperCase();
                String vls = KxDevice.getCommandsByDps(deviceBean.getProductId(), code, hexString);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), vls, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", vls + ",error:" + s);
                    }
                });
            } else {
                // No gateway device matches the node id. The level is already saved locally, but
                // nothing is sent.
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }
        }else {
            if (value == 0){
                // Only the mesh path lifts 0 to 1, so a slider at 0 sends level 1 over Bluetooth
                // while the gateway path sends "00".
                value = 1;
            }
            int finalValue = value;
            LightModel.setLevel(deviceEntity.getHardwareId(), finalValue, true);
        }


    }

    /**
     * 获取bean
     */
    private LargeListItemUiBean getBean(int deviceId) {
        // Falls back to a fresh bean that belongs to neither list when no hardwareId matches.
        LargeListItemUiBean uiBean = new LargeListItemUiBean();
        boolean isExit = false;
        // The left list is searched first, so a match there wins over one in the right list. Null
        // entries are skipped.
        for (LargeListItemUiBean largeListItemUiBean : leftuidatas) {
            if (largeListItemUiBean != null) {
                if (largeListItemUiBean.hardwareId == deviceId) {
                    uiBean = largeListItemUiBean;
                    isExit = true;
                    break;
                }
            }
        }
        if (!isExit) {
            for (LargeListItemUiBean largeListItemUiBean : rightuidatas) {
                if (largeListItemUiBean != null) {
                    if (largeListItemUiBean.hardwareId == deviceId) {
                        uiBean = largeListItemUiBean;
                        break;
                    }
                }
            }
        }
        return uiBean;
    }

    /**
     * 专门为Fan数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS   1是开，0是关
     * @param EXTRA_R
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL      风扇档位：1、127、255 对应三档
     * @param EXTRA_POWER_STATE
     */
    private void processFanLightStateResponse(DeviceEntity databaseEntity,
                                              int deviceId,
                                              int EXTRA_COLOR_TEMP,
                                              int EXTRA_SUPPORTS,
                                              int EXTRA_R,
                                              int EXTRA_G,
                                              int EXTRA_B,
                                              int EXTRA_LEVEL,
                                              int EXTRA_POWER_STATE) {
        boolean setDatabase = false;

        // These checks compare against the stored lamp switch before it is overwritten further
        // down, so they must stay ahead of that assignment.
        if ((EXTRA_POWER_STATE == 1 && !databaseEntity.isLampSwitch())
                || (EXTRA_POWER_STATE == 0 && databaseEntity.isLampSwitch())) {
            setDatabase = true;
        }
        if ((EXTRA_SUPPORTS == 1 && !databaseEntity.isLampSwitch())
                || (EXTRA_SUPPORTS == 0 && databaseEntity.isLampSwitch())) {
            setDatabase = true;
        }

        if (EXTRA_POWER_STATE == 1 || EXTRA_SUPPORTS == 1) {
            uiBean.isOn = true;
            databaseEntity.setPower(1);
        } else {
            uiBean.isOn = false;
            databaseEntity.setPower(0);
        }


        // Levels 1, 127 and 255 map to speeds 1, 2 and 3. setDatabase turns true only when the
        // stored last speed differs.
        if (EXTRA_POWER_STATE == 1) {
            if (EXTRA_LEVEL == 1) {
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
                if (databaseEntity.getFanLastSwitch() != 1) {
                    setDatabase = true;
                }
                databaseEntity.setFanLastSwitch(1);
                databaseEntity.setFanSwitch(true);
            } else if (EXTRA_LEVEL == 127) {
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
                if (databaseEntity.getFanLastSwitch() != 2) {
                    setDatabase = true;
                }
                databaseEntity.setFanLastSwitch(2);
                databaseEntity.setFanSwitch(true);
            } else if (EXTRA_LEVEL == 255) {
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
                if (databaseEntity.getFanLastSwitch() != 3) {
                    setDatabase = true;
                }
                databaseEntity.setFanLastSwitch(3);
                databaseEntity.setFanSwitch(true);
            } else {
                // Any other level with power on turns the fan off but keeps fanLastSwitch, so the
                // last speed stays stored. This branch alone does not mark the entity for saving.
                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
                databaseEntity.setFanSwitch(false);

            }
        } else {
            // With power off, speedVlaue and fanLastSwitch are left as they were.
            fanControlItemBean.funSwitch = false;
            databaseEntity.setFanSwitch(false);
        }


        if (EXTRA_SUPPORTS == 1) {
            fanControlItemBean.isOn = true;
            databaseEntity.setLampSwitch(true);
        } else {
            fanControlItemBean.isOn = false;
            databaseEntity.setLampSwitch(false);
        }

        // Only the left list takes the new state. When the right side is showing, the unchanged
        // right list is redrawn.
        leftuidatas = LUtils.getLargeListItemUiBeans(leftuidatas, deviceId, uiBean.isOn);
        // The fan control view is told on every response, saved or not.
        view.observeFanControlDeviceUpdates(databaseEntity);
        if (setDatabase) {
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * 专门为powerpoint数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS
     * @param EXTRA_R          左开关
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL
     * @param EXTRA_POWER_STATE 右开关
     */
    private void processPptLightStateResponse(DeviceEntity databaseEntity,
                                              int deviceId,
                                              int EXTRA_COLOR_TEMP,
                                              int EXTRA_SUPPORTS,
                                              int EXTRA_R,
                                              int EXTRA_G,
                                              int EXTRA_B,
                                              int EXTRA_LEVEL,
                                              int EXTRA_POWER_STATE) {
        boolean setDatabase = false;


        // EXTRA_R carries the left outlet and EXTRA_POWER_STATE the right. Each side is written
        // only when it differs from the stored value.
        if (EXTRA_R == 1 && !databaseEntity.isPowerpointLeftPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.leftPowerOn = true;
            }
            setDatabase = true;
            databaseEntity.setPowerpointLeftPowerOnOff(true);
        } else if (EXTRA_R == 0 && databaseEntity.isPowerpointLeftPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.leftPowerOn = false;
            }
            setDatabase = true;
            databaseEntity.setPowerpointLeftPowerOnOff(false);
        }

        if (EXTRA_POWER_STATE == 1 && !databaseEntity.isPowerpointRightPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.rightPowerOn = true;
            }
            setDatabase = true;
            databaseEntity.setPowerpointRightPowerOnOff(true);
        } else if (EXTRA_POWER_STATE == 0 && databaseEntity.isPowerpointRightPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.rightPowerOn = false;
            }
            setDatabase = true;
            databaseEntity.setPowerpointRightPowerOnOff(false);
        }

        // Power is 1 if either outlet is on.
        if (EXTRA_R == 1 || EXTRA_POWER_STATE == 1) {
            uiBean.isOn = true;
            databaseEntity.setPower(1);
        } else {
            uiBean.isOn = false;
            databaseEntity.setPower(0);
        }
        // Only the right list is updated here, yet the left list is redrawn when isLeftData is
        // set.
        rightuidatas = LUtils.getLargeListItemUiBeans(rightuidatas, deviceId, uiBean.isOn);
        if (isLeftData) {
            view.showDatas(leftuidatas);
        } else {
            view.showRightDatas(rightuidatas);
        }


        if (setDatabase) {
            view.setPowerpointUpdateUi();
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * 专门为T3面板数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS
     * @param EXTRA_R
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL
     * @param EXTRA_POWER_STATE
     */
    private void processT3LightStateResponse(DeviceEntity databaseEntity,
                                             int deviceId,
                                             int EXTRA_COLOR_TEMP,
                                             int EXTRA_SUPPORTS,
                                             int EXTRA_R,
                                             int EXTRA_G,
                                             int EXTRA_B,
                                             int EXTRA_LEVEL,
                                             int EXTRA_POWER_STATE) {
        boolean setDatabase = false;
        PanelModeData panelModeData = databaseEntity.getPanelModeData();
        // Each gang is a (power, level) pair: the first from POWER_STATE and LEVEL, the second
        // from R and G, the third from SUPPORTS and B. The pairs are written into the entity's
        // PanelModeData in place, so that must not be null.
        if (EXTRA_POWER_STATE != panelModeData.powerStateFirst || EXTRA_LEVEL != panelModeData.levelFirst) {
            panelModeData.powerStateFirst = EXTRA_POWER_STATE;
            panelModeData.levelFirst = EXTRA_LEVEL;
            setDatabase = true;
        }
        if (EXTRA_R != panelModeData.powerStateSecond || EXTRA_G != panelModeData.levelSecond) {
            panelModeData.powerStateSecond = EXTRA_R;
            panelModeData.levelSecond = EXTRA_G;
            setDatabase = true;
        }
        if (EXTRA_SUPPORTS != panelModeData.powerStateThird || EXTRA_B != panelModeData.levelThird) {
            panelModeData.powerStateThird = EXTRA_SUPPORTS;
            panelModeData.levelThird = EXTRA_B;
            setDatabase = true;
        }
        //primary面板是是否亮灯,如果有一个是亮灯的就是on
        if (EXTRA_R == 1 || EXTRA_POWER_STATE == 1 || EXTRA_SUPPORTS == 1) {
            uiBean.isOn = true;
            databaseEntity.setPower(1);
        } else {
            uiBean.isOn = false;
            databaseEntity.setPower(0);
        }

        leftuidatas = LUtils.getLargeListItemUiBeans(leftuidatas, deviceId, uiBean.isOn);
        if (isLeftData) {
            view.showDatas(leftuidatas);
        } else {
            view.showRightDatas(rightuidatas);
        }

        if (setDatabase) {
            // The T3 bottom pops refresh only when their bean exists. Other hardware names are
            // saved without a pop refresh.
            if (PopType.TDS_1.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TDS_2.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(databaseEntity.getHardwareName()))) {
                if (t3DimmerBottomUiBean != null) {
                    view.setT3DimmerUpdateUi();
                }
            } else if (PopType.TSS_1.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TSS_2.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(databaseEntity.getHardwareName()))) {
                if (t3SwitchBottomUiBean != null) {
                    view.setT3SwitchUpdateUi();
                }
            }
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * 其他设备数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS
     * @param EXTRA_R
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL
     * @param EXTRA_POWER_STATE
     */
    private void processOtherLightStateResponse(DeviceEntity databaseEntity,
                                                int deviceId,
                                                int EXTRA_COLOR_TEMP,
                                                int EXTRA_SUPPORTS,
                                                int EXTRA_R,
                                                int EXTRA_G,
                                                int EXTRA_B,
                                                int EXTRA_LEVEL,
                                                int EXTRA_POWER_STATE) {
        // Blacklisted hardware names get no UI refresh and no save.
        if (DeviceBlackList.getPowerStateBlackList(databaseEntity.getHardwareName())) {
            return;
        }
        boolean dataChange = false;


        if (databaseEntity.getColorTemperature() != EXTRA_COLOR_TEMP) {
            dataChange = true;
            databaseEntity.setColorTemperature(EXTRA_COLOR_TEMP);
        }
        // uiBean is one instance shared by all devices, so each of its fields is overwritten from
        // this response.
        uiBean.ColorTemperature = EXTRA_COLOR_TEMP;
        if (databaseEntity.getSupports() != EXTRA_SUPPORTS) {
            dataChange = true;
            databaseEntity.setSupports(EXTRA_SUPPORTS);
        }
        uiBean.Supports = EXTRA_SUPPORTS;
        if (databaseEntity.getRed() != EXTRA_R) {
            dataChange = true;
            databaseEntity.setRed(EXTRA_R);
        }
        uiBean.Red = EXTRA_R;
        if (databaseEntity.getGreen() != EXTRA_G) {
            dataChange = true;
            databaseEntity.setGreen(EXTRA_G);
        }
        uiBean.Green = EXTRA_G;
        if (databaseEntity.getBlue() != EXTRA_B) {
            dataChange = true;
            databaseEntity.setBlue(EXTRA_B);
        }
        uiBean.Blue = EXTRA_B;
        if (ProductType.SOCKET_DIMMER.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
            // For socket dimmers the level is copied before the comparison below, so a level
            // change alone never sets dataChange for that type. Only a change in another field
            // saves it.
            databaseEntity.setLevel(EXTRA_LEVEL);
        }
        uiBean.Level = EXTRA_LEVEL;
        if (databaseEntity.getLevel() != EXTRA_LEVEL) {
            dataChange = true;
            databaseEntity.setLevel(EXTRA_LEVEL);
        }
        uiBean.Level = EXTRA_LEVEL;
        //开关
        if (databaseEntity.getPower() != EXTRA_POWER_STATE) {
            dataChange = true;
            databaseEntity.setPower(EXTRA_POWER_STATE);
        }
        uiBean.isOn = EXTRA_POWER_STATE != 0;
        // 窗帘总是刷新界面并保存
        if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
            // Curtains are redrawn and saved on every response, even when no field differs.
            dataChange = true;
            // A curtain counts as on only when power is nonzero and level is neither 254 nor 255.
            // For example, power 1 with level 255 shows off and stores power 0.
            if (EXTRA_POWER_STATE != 0 && EXTRA_LEVEL != 254 && EXTRA_LEVEL != 255) {

                uiBean.isOn = true;
                databaseEntity.setPower(1);
            } else {
                uiBean.isOn = false;
                databaseEntity.setPower(0);
            }
        }


        Log.e("数据解析", "name:" + databaseEntity.getName() + ",state:" + uiBean.isOn + ",POWER_STATE" + EXTRA_POWER_STATE + "," + dataChange);
        leftuidatas = LUtils.getLargeListItemUiBeans(leftuidatas, deviceId, uiBean.isOn);
        rightuidatas = LUtils.getLargeListItemUiBeans(rightuidatas, deviceId, uiBean.isOn);
        if (dataChange) {

            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            // updateCct runs only when some field changed.
            updateCct(uiBean, databaseEntity, false);
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
        // The dimmer bottom pop refreshes on every response, not only on change.
        if (dimmerBottomUiBean != null) {
            dimmerBottomUiBean.isOn = uiBean.isOn;
            dimmerBottomUiBean.Level = uiBean.Level;
            view.setDimmerUpdateUi();
        }

    }


    /**
     * 实时data数据包返回数据
     *
     * @param event
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        boolean isStateResponse = event.what == MeshResponseEvent.ResponseEvent.LIGHT_STATE || event.what == MeshResponseEvent.ResponseEvent.POWER_STATE;
        // Non-state responses are dropped when the presenter's own deviceEntity field is a
        // MULTIVIEW. The responding device does not matter here.
        if (!isStateResponse) {
            if (deviceEntity != null && ProductType.getByName(deviceEntity.getHardwareName()) == ProductType.MULTIVIEW) {
                return;
            }
            // Otherwise a non-state response goes on only if echo show is enabled or
            // isNeedUpdateData is set.
            if (!GlobalBean.getInstance().isTyEchoShow() && !isNeedUpdateData) {
                return;
            }

        }


        Bundle data = event.data;
        int deviceIdSrc = data.getInt("DeviceIdSrc");
        // 状态回显不经过过滤，其他回显需通过 isNotAllowResponse
        if (isStateResponse || LUtils.isNotAllowResponse(deviceIdSrc, allDatabaseEntitys)) {
            switch (event.what) {
                case LIGHT_STATE:
                    String stringBuilder = "蓝牙回显: " + "LIGHT_STATE改变";
                    Log.e(TAG, stringBuilder);
                    processAllLightStateResponse(deviceIdSrc, data.getInt("ColorTemperature"), data.getInt("Supports"), data.getInt("Red"), data.getInt("Green"), data.getInt("Blue"), data.getInt("Level"), data.getInt("Power"));
                    break;
                case POWER_STATE:
                    Log.e(TAG, "蓝牙回显: " + "POWER_STATE 改变");

                    powerStateMsg(data);
                    break;


                case DATA_RECEIVE_BLOCK:
                    DeviceEntity databaseEntity = LUtils.getDeviceEntityById(deviceIdSrc, allDatabaseEntitys);
                    byte[] DatagramOctets = event.data.getByteArray("DatagramOctets");
                    if (databaseEntity != null&&DatagramOctets != null) {
                        Log.e(TAG, "蓝牙回显:" + databaseEntity.getName() + ",回显数据:" + BinaryUtils.bytesToHexString(DatagramOctets));
                        // This reads the first two bytes, so the datagram must hold at least two.
                        // A 0xEA 0x4D prefix saves the multiview page names before the general
                        // handling.
                        if (DatagramOctets[0] == (byte) 0xEA && DatagramOctets[1] == (byte) 0x4D) {
                            multiviewPageNameSave();
                        }
                        Log.e(TAG, "onEvent: 1");
                        totalResponse(event);
                    }
                    break;
                default:
                    break;
            }
        }

    }



}
