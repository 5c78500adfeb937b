package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.TYResult;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.respose.AddTimerResponse;
import com.galnorex.mesh.bean.respose.CurtainMsgResponse;
import com.galnorex.mesh.bean.respose.CurtainResponse;
import com.galnorex.mesh.bean.respose.DayLightSensorResponse;
import com.galnorex.mesh.bean.respose.DryContactResponse;
import com.galnorex.mesh.bean.respose.EventResponse;
import com.galnorex.mesh.bean.respose.FanStateResponse;
import com.galnorex.mesh.bean.respose.LockStateResponse;
import com.galnorex.mesh.bean.respose.MultiviewPageResponse;
import com.galnorex.mesh.bean.respose.OtherLightResponse;
import com.galnorex.mesh.bean.respose.Rb02Response;
import com.galnorex.mesh.bean.respose.RgbSpeedResponse;
import com.galnorex.mesh.bean.respose.RgbcwResponse;
import com.galnorex.mesh.bean.respose.SwitchLevelResponse;
import com.galnorex.mesh.bean.respose.ThermostatRealTimeResponse;
import com.galnorex.mesh.bean.respose.ThermostatResponse;
import com.galnorex.mesh.managers.common.DpsResponseManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.bean.DeviceBean;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Presenter behind the device grid and its bottom pop-ups. Curtains are read from
 * leftdatabaseEntitys, while sensors, RB02 and PIR are read from rightdatabaseEntitys. In both
 * cases the row is picked by bottomPopDataIndex, so that index must be valid for whichever list a
 * handler reads. view and allDatabaseEntitys are static, so every instance shares them.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private Context mContext;
    private static GridViewpagerContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    static final ArrayList<DeviceEntity> allDatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    private int bottomPopDataIndex = 0; //当前底部弹窗数据的下标
    public boolean isNeedUpdateData = false;
    DeviceEntity deviceEntity = null;
    boolean remoteAddTimerEnabled = false;

    //RB02  ，PIR
    private Rb02BottomUiBean rb02BottomUiBean;
    private PirBottomUiBean pirBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    private DeviceEntity remoteDeviceEntity = null;//响应移步，为当前RB02或pir存数据

    @Override
    public void onCurtainStepThreeTouchUpClick() {
        // Sends the step-three stop frame and starts the curtain timeout with the same bytes.
        // curtainMsg cancels that timeout when a curtain message arrives.
        DeviceEntity currentDeviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        final byte[] SEND_STEP_STOP_BYTES = {0x79, 0x04, 0x03, (byte) 0x00};
        DataModel.sendData(currentDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);
        curtainAction.startTimeOut(currentDeviceEntity, SEND_STEP_STOP_BYTES, 5);
    }

    /**
     * Handles a curtain calibration message. States 1, 2 and 3 move the pop-up to steps 1 to 3.
     * State 255 finishes calibration: it marks the entity configured, persists it and shows a
     * success toast.
     */
    private void curtainMsg(CurtainMsgResponse curtainMsgResponse) {
        // The timeout is cancelled before any checks, so any curtain message stops it, even one
        // for a different device.
        curtainAction.cancelTimeOut();

        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);

        ArrayList<DeviceEntity> deviceEntities = leftdatabaseEntitys;
        LargeListItemUiBean leftdata = null;
        if (leftuidatas != null && leftuidatas.size() > 0) {
            for (int i = 0; i < leftuidatas.size(); i++) {
                if (curtainMsgResponse.deviceId == leftuidatas.get(i).hardwareId) {
                    leftdata = leftuidatas.get(i);
                    break;
                }
            }
        }

        if (deviceEntities != null && deviceEntities.size() > 0) {
            if (leftdata != null) {
                // The entity is switched to the one whose hardware ID matches the message. This
                // happens only when a grid row with that ID exists. Otherwise the entity at
                // bottomPopDataIndex is kept.
                for (int j = 0; j < deviceEntities.size(); j++) {
                    DeviceEntity entity = deviceEntities.get(j);
                    getBean(entity.getHardwareId());

                    if (entity.getHardwareId() == curtainMsgResponse.deviceId) {
                        deviceEntity = entity;
                        break;
                    }
                }
            }
        }

        if (curtainBottomUiBean != null) {
            // Step updates apply only while the curtain pop-up exists, the entity is a CURTAIN and
            // its ID matches the message. Any other state value changes nothing.
            if (bottomPopDataIndex != -1 && bottomPopDataIndex < leftdatabaseEntitys.size() && ProductType.CURTAIN.equals(ProductType.getByName(deviceEntity.getHardwareName())) &&
                    curtainMsgResponse.deviceId == deviceEntity.getHardwareId()) {
                if (curtainMsgResponse.state == 1) {
                    curtainBottomUiBean.step = 1;
                    view.curtainUpdateStep();
                } else if (curtainMsgResponse.state == 2) {
                    curtainBottomUiBean.step = 2;
                    view.curtainUpdateStep();
                } else if (curtainMsgResponse.state == 3) {
                    curtainBottomUiBean.step = 3;
                    view.curtainUpdateStep();
                } else if (curtainMsgResponse.state == 255) {
                    curtainBottomUiBean.step = 4;
                    view.curtainUpdateStep();
                    deviceEntity.setConfig(true);
                    // The save runs on the io scheduler and the callback runs on the main thread.
                    // The subscription is tracked in compositeDisposable. The property upload
                    // happens only in remote mode.
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntity1 -> {
                        if (LUtils.isRemote()) {
                            PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
                            propertyUploadManager.startUpload(deviceEntity1);
                        }
                    }));
                    //保存到Ty端
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // The gateway copy is updated only when online with a gateway and the node
                        // ID maps to a known DeviceBean.
                        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                        if (deviceBean != null) {
                            saveDeviceProperty(deviceBean, deviceEntity);
                        }
                    }
                    // The toast is shown straight away and does not wait for the save or the
                    // upload to finish.
                    ToastUtils.showToast(R.string.calibration_success);
                }
            }
        }
    }

    @Override
    public void onCurtainStartSetting() {
        startSetting();
    }


    private void totalResponse(MeshResponseEvent meshResponseEvent) {
        Object o = EventResponse.parseEvent(meshResponseEvent);
        processAllParse(o);
    }

    private void processAllParse(Object o) {
        // All parsed responses, from the mesh or from gateway echoes, are handled while holding
        // the lock on leftdatabaseEntitys, so handlers never interleave. tyResponse can re-enter
        // here on the same thread, which is allowed because Java monitors are reentrant. A parse
        // result that matches none of the types below is dropped without any message.
        synchronized (leftdatabaseEntitys) {
            if (o instanceof DryContactResponse) {
                dryContactResponse((DryContactResponse) o);
            } else if (o instanceof CurtainResponse) {
                curtainResponse((CurtainResponse) o);
            } else if (o instanceof AddTimerResponse) {
                addTimerResponse((AddTimerResponse) o);
            } else if (o instanceof ThermostatResponse) {
                thermostatResponse((ThermostatResponse) o);
            } else if (o instanceof ThermostatRealTimeResponse) {
                thermostatRealTimeResponse((ThermostatRealTimeResponse) o);
            } else if (o instanceof DayLightSensorResponse) {
                dayLightSensorResponse((DayLightSensorResponse) o);
            } else if (o instanceof RgbcwResponse) {
                rgbcwResponse((RgbcwResponse) o);
            } else if (o instanceof RgbSpeedResponse) {
                rgbcwResponse((RgbSpeedResponse) o);
            } else if (o instanceof SwitchLevelResponse) {
                switchLevelResponse((SwitchLevelResponse) o);
            } else if (o instanceof Rb02Response) {
                rb02Response((Rb02Response) o);
            } else if (o instanceof OtherLightResponse) {
                otherLightResponse((OtherLightResponse) o);
            } else if (o instanceof LockStateResponse) {
                lockStateResponse((LockStateResponse) o);
            } else if (o instanceof CurtainMsgResponse) {
                curtainMsg((CurtainMsgResponse) o);
            } else if (o instanceof FanStateResponse) {
                fanControlStateMsg((FanStateResponse) o);
            } else if (o instanceof MultiviewPageResponse) {
                multiviewPageStateMsg((MultiviewPageResponse) o);
            }


        }
    }



    /**
     * Replays the latest stored dps result for every database entity through tyResponse.
     */
    private void refreshTyResultMap() {
        for (TYResult lastDpsMap : DpsResponseManager.getInstance().getLeastDpsResult(allDatabaseEntitys)) {
            Log.e("更新的tyResult = ", lastDpsMap.getMap().values() + ",nodeid:" + lastDpsMap.nodeID);
            System.out.println("更新的tyResult = " + lastDpsMap.getMap().values() + ",nodeid:" + lastDpsMap.nodeID);

            tyResponse(lastDpsMap);
        }
    }

    private void tyResponse(TYResult tyResult) {
        //Dps "1" is the on/off state
        Log.e("->DeviceList网关数据回显", "values:" + tyResult.map.toString() + ",nodeid:" + tyResult.nodeID);
        // Loading is hidden for every result, including results that are then ignored.
        view.hideLoading();
        // Only single-entry dps maps are echoed, and only when echo display is on or
        // isNeedUpdateData is set. Maps with several keys are ignored.
        if ((GlobalBean.getInstance().isTyEchoShow() || isNeedUpdateData) && tyResult.getMap().size() == 1) {//表示网关远程返回的数据都在这里
            if (tyResult.getMap().get("1") != null) {
                processTyPowerStateResponse(tyResult);
            } else {
                //非开关指令，处理指令
                for (Object o : tyResult.getMap().values()) {
                    if (o instanceof String) {
                        String hex = (String) o;
                        // A string value starting with "00" or "01" is decoded as a light state.
                        // Any other string goes through the cloud command parser and back into
                        // processAllParse. Values that are not strings are skipped.
                        if (hex.startsWith("00") || hex.startsWith("01")) {
                            processTyLightState(tyResult);
                        } else {
                            Log.e("回显处理走的是指令", hex);
                            Object o1 = EventResponse.parseCloudEvent(tyResult);
                            processAllParse(o1);
                        }
                    }
                }
            }
        }
    }

    /**
     * eg:{"1":true}
     */
    private void processTyPowerStateResponse(TYResult tyResult) {
        try {
            // The node ID is read as hex, so "1a" gives 26. A bad ID, or a "1" value that is not a
            // Boolean, throws, and the exception is only logged. In that case no power state is
            // applied.
            int did = Integer.valueOf(tyResult.getNodeID(), 16);
            boolean state = (boolean) tyResult.getMap().get("1");
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("DeviceIdSrc", did);
            dataBundle.putInt("Power", state ? 1 : 0);
            powerStateMsg(dataBundle);
        } catch (Exception e) {
            Log.e("解析网关1指令出错", e.getMessage());
        }
    }

    // Parses a light state hex string of at least 8 bytes
    private void processTyLightState(TYResult tyResult) {
        try {
            if (tyResult.getMap().size() == 1) {
                int did = Integer.valueOf(tyResult.getNodeID(), 16);
                for (Object o : tyResult.getMap().values()) {
                    String hex = o.toString();
                    Log.e("回显处理走的是LightState", o.toString());
                    byte[] hexToBytes = BinaryUtils.hexStringToBytes(hex);
                    // Payloads shorter than 8 bytes are skipped without any message.
                    if (hexToBytes.length >= 8) {
                        int redCoord;
                        // Bytes 5 and 6 are combined as byte5 * 256 + byte6 from Java signed
                        // bytes. For example, 0x01 and 0x02 give 258.
                        redCoord = hexToBytes[5] << 8;
                        redCoord += hexToBytes[6];
                        // Bytes 2, 3, 4 and 1 are masked to 0..255 before they are passed. Bytes 7
                        // and 0 are passed as signed bytes.
                        processAllLightStateResponse(did, redCoord, hexToBytes[7],
                                hexToBytes[2] & 0xFF, hexToBytes[3] & 0xFF, hexToBytes[4] & 0xFF,
                                hexToBytes[1] & 0xFF, hexToBytes[0]);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("解析Ty LightState出错", e.getMessage());
        }
    }

    @Override
    public void onDayLightSensorPower(boolean state) {
        // The daylight sensor row is taken from the right-hand list.
        onPower(state, rightdatabaseEntitys.get(bottomPopDataIndex));
    }

    @Override
    public void onRb02AddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        // Bluetooth must be on unless the entity held in deviceEntity is an AC_RB02, since only
        // AC_RB02 has a gateway path below.
        if (!BleMeshManager.getInstance().isBleEnabled() && !ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            //蓝牙功能被关闭
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }

        // A timer of 0 hours and 0 minutes is rejected before anything is sent.
        if (rb02BottomUiBean.tmpHour == 0 && rb02BottomUiBean.tmpMinute == 0) {
            //不能为0
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }

        // Action 1 marks a timer save; onRb02AddTimerEnableClick uses 2.
        rb02.currentRemoteAction = 1;

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Only the exact hardware name "RB02" selects the true timeout variant.
        if (remoteDeviceEntity.getHardwareName().equals("RB02")) {
            startRb02PopTimeout(true);
        } else {
            startRb02PopTimeout(false);
        }
        // 10-byte frame: B6 08 01, timer ID 1, hour, minute, seconds 0, on/off, enable, repeat 0.
        // Values are cast to byte, so only the low 8 bits are sent.
        final byte[] SEND_STEP_STOP_BYTES = {(byte) 0xB6, 0x08, 0x01, 0x01,
                (byte) rb02BottomUiBean.tmpHour,//小时
                (byte) rb02BottomUiBean.tmpMinute,//分钟
                0x00,//秒
                (byte) rb02BottomUiBean.tmpAddTimerOnOff,//开关
                (byte) rb02BottomUiBean.addTimerEnable,//开关
                0x00,//重复
        };

        //Ty控制指令
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && ProductType.AC_RB02.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                // The gateway payload is frame bytes 3..9, with the three header bytes dropped,
                // and it is sent as dp "104". For example, timer 1 at 02:30, on, enabled gives 01
                // 02 1E 00 01 01 00.
                String dpsCMD = BinaryUtils.bytesToHexString(new byte[]{SEND_STEP_STOP_BYTES[3],
                        SEND_STEP_STOP_BYTES[4],
                        SEND_STEP_STOP_BYTES[5],
                        SEND_STEP_STOP_BYTES[6],
                        SEND_STEP_STOP_BYTES[7],
                        SEND_STEP_STOP_BYTES[8],
                        SEND_STEP_STOP_BYTES[9]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", dpsCMD);
                String executeDevice = commandsByDps;

                // onSuccess does nothing. On error the timeout is stopped, the tip is hidden and
                // the error text is toasted.
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", executeDevice + ",error:" + s);
                    }
                });
            } else {
                // The node is not known to the gateway, so the pop-up is cleared and nothing is
                // sent.
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");

            }
            // Once the gateway path is taken, the frame is never also sent over the mesh.
            return;
        }


        DataModel.sendData(remoteDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);

    }


    @Override
    public void onRb02AddTimerEnableClick(boolean zlEnable) {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled() && !ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            //蓝牙功能被关闭
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }

        rb02.currentRemoteAction = 2;

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        if (remoteDeviceEntity.getHardwareName().equals("RB02")) {
            startRb02PopTimeout(true);
        } else {
            startRb02PopTimeout(false);
        }
        byte[] SEND_STEP_STOP_BYTES = new byte[10];
        SEND_STEP_STOP_BYTES[0] = (byte) 0xB6;
        SEND_STEP_STOP_BYTES[1] = (byte) 0x08;
        SEND_STEP_STOP_BYTES[2] = (byte) 0x01;
        SEND_STEP_STOP_BYTES[3] = (byte) 0x01;
        // The enable toggle resends the saved hour, minute and on/off values. It also copies them
        // into the tmp fields, which replaces any unsaved edits in the pop-up.
        rb02BottomUiBean.tmpHour = rb02BottomUiBean.hour;
        rb02BottomUiBean.tmpMinute = rb02BottomUiBean.minute;
        rb02BottomUiBean.tmpAddTimerOnOff = rb02BottomUiBean.addTimerOnOff;
        SEND_STEP_STOP_BYTES[4] = (byte) rb02BottomUiBean.hour;
        SEND_STEP_STOP_BYTES[5] = (byte) rb02BottomUiBean.minute;
        SEND_STEP_STOP_BYTES[6] = 0x00;//秒
        SEND_STEP_STOP_BYTES[7] = (byte) rb02BottomUiBean.addTimerOnOff;//开关
        // Remembers the requested enable state.
        remoteAddTimerEnabled = zlEnable;
        if (!zlEnable)
            SEND_STEP_STOP_BYTES[8] = 0x00;//开关
        else
            SEND_STEP_STOP_BYTES[8] = 0x01;//开关
        SEND_STEP_STOP_BYTES[9] = 0x00;//重复

        if (ProductType.REMOTE.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
            startRb02PopTimeout(true);
        } else {
            startRb02PopTimeout(false);
        }

        //Ty控制指令
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && ProductType.AC_RB02.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                String dpsCMD = BinaryUtils.bytesToHexString(new byte[]{SEND_STEP_STOP_BYTES[3],
                        SEND_STEP_STOP_BYTES[4],
                        SEND_STEP_STOP_BYTES[5],
                        SEND_STEP_STOP_BYTES[6],
                        SEND_STEP_STOP_BYTES[7],
                        SEND_STEP_STOP_BYTES[8],
                        SEND_STEP_STOP_BYTES[9]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", dpsCMD);
                String executeDevice = commandsByDps;

                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", executeDevice + ",error:" + s);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");

            }
            return;
        }


        DataModel.sendData(remoteDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);

    }


    @Override
    public void onPirAddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        // settingHole selects timer A1 (ID 1) or A2 (ID 2). A zero duration is rejected for
        // whichever timer is selected.
        if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
            if (pirBottomUiBean.addTimeSetA1.tmpHour == 0 && pirBottomUiBean.addTimeSetA1.tmpMinute == 0) {
                //不能为0
                ToastUtils.showToast(R.string.time_can_not_be_zero);
                return;
            }
        } else {
            if (pirBottomUiBean.addTimeSetA2.tmpHour == 0 && pirBottomUiBean.addTimeSetA2.tmpMinute == 0) {
                //不能为0
                ToastUtils.showToast(R.string.time_can_not_be_zero);
                return;
            }
        }


        pirAction.currentRemoteAction = 1;

        final byte[] SEND_STEP_STOP_BYTES = {(byte) 0xB6, 0x08, 0x01,
                0x00,//Timer ID (1..2)
                0x00,//小时
                0x00,//分钟
                0x00,//秒
                0x00,//开关
                0x00,//add timer enable
                0x00,//重复
        };
        if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
            SEND_STEP_STOP_BYTES[3] = 0x01;
            SEND_STEP_STOP_BYTES[4] = (byte) pirBottomUiBean.addTimeSetA1.tmpHour;
            SEND_STEP_STOP_BYTES[5] = (byte) pirBottomUiBean.addTimeSetA1.tmpMinute;
            SEND_STEP_STOP_BYTES[7] = (byte) pirBottomUiBean.addTimeSetA1.tmpAddTimerOnOff;
            SEND_STEP_STOP_BYTES[8] = (byte) pirBottomUiBean.addTimeSetA1.addTimerEnable;
        } else {
            SEND_STEP_STOP_BYTES[3] = 0x02;
            SEND_STEP_STOP_BYTES[4] = (byte) pirBottomUiBean.addTimeSetA2.tmpHour;
            SEND_STEP_STOP_BYTES[5] = (byte) pirBottomUiBean.addTimeSetA2.tmpMinute;
            SEND_STEP_STOP_BYTES[7] = (byte) pirBottomUiBean.addTimeSetA2.tmpAddTimerOnOff;
            SEND_STEP_STOP_BYTES[8] = (byte) pirBottomUiBean.addTimeSetA2.addTimerEnable;
        }

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // The 15-unit timeout starts before the send, using the same frame. The gateway error
        // paths below cancel it.
        pirAction.startTimeOut(remoteDeviceEntity, SEND_STEP_STOP_BYTES, 15);//发送指令，增加倒计时

        view.showRb02Tip(false);

        //Ty控制指令
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                String dpsCMD = BinaryUtils.bytesToHexString(new byte[]{SEND_STEP_STOP_BYTES[3],
                        SEND_STEP_STOP_BYTES[4],
                        SEND_STEP_STOP_BYTES[5],
                        SEND_STEP_STOP_BYTES[6],
                        SEND_STEP_STOP_BYTES[7],
                        SEND_STEP_STOP_BYTES[8],
                        SEND_STEP_STOP_BYTES[9]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", dpsCMD);
                String executeDevice = commandsByDps;

                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", executeDevice + ",error:" + s);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
            return;
        }

        // This is the mesh send, used only when there is no online gateway.
        DataModel.sendData(remoteDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);

    }

}
