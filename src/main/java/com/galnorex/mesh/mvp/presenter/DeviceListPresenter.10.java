package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.respose.FanStateResponse;
import com.galnorex.mesh.bean.respose.MultiviewPageResponse;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.DayLightSensorModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.BlueTYUtils;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the device grid. It applies power, light and fan state reports to the cached
 * entities and UI beans, sends curtain and daylight-sensor commands, and saves changed entities
 * through DeviceRepository.
 */
public class DeviceListPresenter implements GridViewpagerContract.Presenter{
    private final String TAG = getClass().getSimpleName();

    /**
     * Static, so every presenter instance pushes updates to whichever view was set last.
     */
    private static GridViewpagerContract.View view;
    private Context mContext;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();

    /**
     * Static list shared by all instances. It is also the lock for processAllLightStateResponse.
     */
    final static ArrayList<DeviceEntity> allDatabaseEntitys = new ArrayList<>();


    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();

    /**
     * Position of the device whose bottom pop is open, in the left or right entity list. The
     * curtain handlers always read it against leftdatabaseEntitys.
     */
    private int bottomPopDataIndex = 0;
    public boolean isLeftData = true;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private DeviceEntity remoteDeviceEntity = null;
    DeviceEntity deviceEntity = null;
    private boolean isBindOrUnBind = false;
    private int deleteCurrentPage = 0;




    /**
     * Sends a light state report to the handler for the device's product type. Only the first
     * entity with a matching hardware id is handled, and the method returns right after it.
     */
    private void processAllLightStateResponse(int EXTRA_NODE_ID, int colorTemp, int supports, int red,
                                              int green, int blue, int level, int power) {

        synchronized (allDatabaseEntitys) {
            for (int i = 0; i < allDatabaseEntitys.size(); i++) {
                DeviceEntity deviceEntity = allDatabaseEntitys.get(i);
                getBean(deviceEntity.getHardwareId());
                if (deviceEntity.getHardwareId() == EXTRA_NODE_ID) {
                    Log.e(TAG, "processAllLightStateResponse: 回显, deviceId = " + EXTRA_NODE_ID+" / power = "+power);
                    // ProductType is looked up by hardware name, so an entity whose name maps to
                    // no listed type goes to processOtherLightStateResponse.
                    if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                        processPptLightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    } else if (ProductType.FAN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                        processFanLightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    } else if (ProductType.TDS_1.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TDS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TDS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TSS_1.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TSS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TSS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                        processT3LightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    } else {
                        processOtherLightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    }
                    return;
                }
            }
        }
    }








    /**
     * Applies a power report read from the bundle keys "DeviceIdSrc" and "Power". Bundle.getInt
     * returns 0 for a missing key, so a bundle without "Power" is handled as off.
     */
    private void powerStateMsg(Bundle bundle){
        int intExtra = bundle.getInt("DeviceIdSrc");
        int power = bundle.getInt("Power");
        Log.e("powerState解析回显,power=", power+", id:"+intExtra);

        // Iterates a snapshot of both lists, so the loop works on a fixed list while it holds the
        // left-list lock.
        synchronized (leftdatabaseEntitys){
            List<DeviceEntity> allDatabaseEntitys = new ArrayList<>(leftdatabaseEntitys);
            allDatabaseEntitys.addAll(rightdatabaseEntitys);
            for (int i = 0;i<allDatabaseEntitys.size();i++){
                DeviceEntity deviceEntity = allDatabaseEntitys.get(i);
                if (deviceEntity.getHardwareId()==intExtra){
                    LargeListItemUiBean largeListItemUiBean = getBean(deviceEntity.getHardwareId());
                    // Skips the refresh and database write when both the entity and the UI bean
                    // already match the report. Any nonzero power counts as on.
                    if (deviceEntity.getPower()!=power || largeListItemUiBean.isOn!=(power==1?true:false)){
                        deviceEntity.setPower(power);
                        largeListItemUiBean.isOn = (power==0?false:true);

                        // Outlet state follows the single power value: a vertical socket updates
                        // only its right outlet, a fan updates both fan and lamp, and a PPT
                        // updates both outlets.
                        if (ProductType.VERTICAL_SOCKET.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                            deviceEntity.setPowerpointRightPowerOnOff(largeListItemUiBean.isOn);
                        } else if (ProductType.FAN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                            deviceEntity.setFanSwitch(largeListItemUiBean.isOn);
                            deviceEntity.setLampSwitch(largeListItemUiBean.isOn);
                        } else if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                            deviceEntity.setPowerpointLeftPowerOnOff(largeListItemUiBean.isOn);
                            deviceEntity.setPowerpointRightPowerOnOff(largeListItemUiBean.isOn);
                        }
                        // Stores power back as exactly 0 or 1. For example, a reported power of 2
                        // is saved as 1.
                        deviceEntity.setPower(largeListItemUiBean.isOn?1:0);

                        // Refreshes only the half of the list that is currently shown.
                        if (isLeftData){
                            view.showDatas(leftuidatas);
                        }else {
                            view.showRightDatas(rightuidatas);
                        }

                        // The rgbcw pop bean is created lazily and refilled from the UI bean on
                        // every change. The same bean is pushed to both the rgbcw pop and the CCT
                        // downlight pop.
                        if (rgbcwBottomUiBean==null){
                            rgbcwBottomUiBean = new RgbcwBottomUiBean();
                        }
                        rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
                        rgbcwBottomUiBean.isOn = largeListItemUiBean.isOn;
                        rgbcwBottomUiBean.ColorTemperature = largeListItemUiBean.ColorTemperature;
                        rgbcwBottomUiBean.Supports =   largeListItemUiBean.Supports;
                        rgbcwBottomUiBean.Red =   largeListItemUiBean.Red;
                        rgbcwBottomUiBean.Green =   largeListItemUiBean.Green;
                        rgbcwBottomUiBean.Blue =   largeListItemUiBean.Blue;
                        rgbcwBottomUiBean.Level =   largeListItemUiBean.Level;
                        rgbcwBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                        rgbcwBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                        rgbcwBottomUiBean.imageResOn = largeListItemUiBean.imageResOn;
                        rgbcwBottomUiBean.name = largeListItemUiBean.name;
                        rgbcwBottomUiBean.speedSb = largeListItemUiBean.speed;
                        view.setRgbcwUpdateUi(rgbcwBottomUiBean);

                        view.updateCctDownLightPop(rgbcwBottomUiBean);


                        // The dimmer pop is updated only if it has been opened at some point.
                        if (dimmerBottomUiBean!=null){
                            dimmerBottomUiBean.isOn = largeListItemUiBean.isOn;
                            dimmerBottomUiBean.Level =   largeListItemUiBean.Level;
                            view.setDimmerUpdateUi();
                        }


                        //更新数据库
                        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<DeviceEntity>() {
                                    @Override
                                    public void accept(DeviceEntity deviceEntity) throws Exception {
                                        if (LUtils.isRemote()) {
                                            new PropertyUploadManager().startUpload(deviceEntity);
                                        }
                                    }
                                }));
                        // Hardware ids are matched one to one, so scanning stops at the first
                        // match.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the latest fan report, stored before any matching is done.
     */
    private FanStateResponse lastFanStateResponse = null;

    /**
     * Applies a fan report to the matching entity in leftdatabaseEntitys. Device power is 1 when
     * either the fan or its light is on, and 0 only when both are off.
     */
    private void fanControlStateMsg(FanStateResponse fanStateResponse){
        lastFanStateResponse = fanStateResponse;
        boolean isFanOn = false;
        boolean isLightlOn = false;
        if (fanStateResponse.fanState==1){
            isFanOn = true;
        }else {
            isFanOn = false;
        }
        if (fanStateResponse.lightEnabled==1){
            isLightlOn = true;
        }else {
            isLightlOn = false;
        }

        DeviceEntity deviceEntity = null;
        // reported speed 0/1/2 is stored as 1/2/3, anything else as 0
        int fanLastSwitch;
        switch (fanStateResponse.fanSpeed){
            case 0:
                fanLastSwitch = 1;
                break;
            case 1:
                fanLastSwitch = 2;
                break;
            case 2:
                fanLastSwitch = 3;
                break;
                default:
                    fanLastSwitch = 0;
                    break;
        }


        if (leftdatabaseEntitys.size()>0){
            for (int i = 0;i<leftdatabaseEntitys.size();i++){
                deviceEntity = leftdatabaseEntitys.get(i);
                // Matched by mesh hardware id, not by database id.
                if (deviceEntity.getHardwareId()==fanStateResponse.deviceId){

                    LargeListItemUiBean largeListItemUiBean = getBean(deviceEntity.getHardwareId());
                    if (isFanOn||isLightlOn){
                        largeListItemUiBean.isOn = true;
                        deviceEntity.setPower(1);
                    }else {
                        largeListItemUiBean.isOn = false;
                        deviceEntity.setPower(0);
                    }

                    deviceEntity.setLampSwitch(isLightlOn);
                    Log.e(TAG, "fanControlStateMsg: 设置了风扇灯状态 = "+deviceEntity.isLampSwitch() );
                    deviceEntity.setFanSwitch(isFanOn);
                    deviceEntity.setFanLastSwitch(fanLastSwitch);
                    //更新风扇,灯的UI，开关
                    if (isLeftData){
                        view.showDatas(leftuidatas);
                    }else {
                        view.showRightDatas(rightuidatas);
                    }
                    view.observeFanControlDeviceUpdates(deviceEntity);

                    //更新数据库
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<DeviceEntity>() {
                                @Override
                                public void accept(DeviceEntity deviceEntity) throws Exception {
                                    if (LUtils.isRemote()) {
                                        new PropertyUploadManager().startUpload(deviceEntity);
                                    }
                                }
                            }));

                    break;
                }
            }
        }
    }

    /**
     * Completes a page delete only when the device confirms it (state 1) for the page waiting to
     * be deleted and for the device held in the deviceEntity field. That field must be set before
     * such a report arrives.
     */
    private void multiviewPageStateMsg(MultiviewPageResponse response) {
        if (response.state == 1 && response.PageIndex == deleteCurrentPage
                && deviceEntity.getHardwareId() == response.deviceId) {
            multiviewDeletePageSave();
        }
    }




    @Override
    public void onDayLightSensorStartSetting() {
        startSetting();
    }
    @Override
    public void onDayLightSensorLinkTo() {

        // Only an admin may link or unlink a sensor. For anyone else this returns without doing
        // anything.
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        // Marks the next selection as a bind rather than an unbind.
        isBindOrUnBind = true;
        //光感链接到设备
        RxEvents.DayLightSensorAddToSelectType dayLightSensorAddToSelectType = new RxEvents.DayLightSensorAddToSelectType("fragment_type_device");
        dayLightSensorAddToSelectType.addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        dayLightSensorAddToSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_day_light_sensor";
        ArrayList<Integer> entitys = new ArrayList<>();
        // The selected device is taken from whichever half of the list is shown.
        if (isLeftData){
            entitys.add(leftdatabaseEntitys.get(bottomPopDataIndex).getDid());
        }else {
            entitys.add(rightdatabaseEntitys.get(bottomPopDataIndex).getDid());
        }

        dayLightSensorAddToSelectType.addToSelectTypeContent.entityIds = entitys;
        view.mStartFragment(DayLightSensorModuleTypeSummaryFragment.newInstance(dayLightSensorAddToSelectType.addToSelectTypeContent),"device daylight sensor linkto");
    }

    /**
     * Sends the unbind command off the main thread. It goes through the gateway when the gateway
     * is online and knows the device, and over the mesh otherwise.
     */
    @Override
    public void onDayLightSensorDelete() {
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        isBindOrUnBind = false;
        compositeDisposable.add(Observable.just("sub thread")
                .subscribeOn(Schedulers.io())
                .subscribe(s ->{
                    remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
                    // Packet layout: command id, data length 4, two padding bytes, then the target
                    // hardware id in little-endian order.
                    byte[] unBindsensorData = new byte[6];
                    unBindsensorData[0] =0x76;//cid
                    unBindsensorData[1] = 4;//datalength
                    unBindsensorData[2] = 0;//datalengthpadding
                    unBindsensorData[3] = 0;//datalengthpadding

                    // For example, hardware id 0x8005 gives 0x05 here and 0x80 in the next byte.
                    unBindsensorData[4] = (byte) (remoteDeviceEntity.getHardwareId() & 0xff);// Target模块ID
                    unBindsensorData[5] = (byte) (remoteDeviceEntity.getHardwareId() >> 8 & 0xff);
                    //网关
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
                        if (deviceBean != null) {
                            // The gateway payload for dp "105" is the last padding byte followed
                            // by the two id bytes.
                            byte[] dpsLevelIDByte = new byte[3];
                            dpsLevelIDByte[0] = unBindsensorData[3];
                            dpsLevelIDByte[1] = unBindsensorData[4];
                            dpsLevelIDByte[2] = unBindsensorData[5];
                            String dpsLevelIDStr = BinaryUtils.bytesToHexString(dpsLevelIDByte);
                            String dpsLinkToLightData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", dpsLevelIDStr);

                            NortazoManager.getInstance(App.get()).publishDpsByDevice(deviceBean.getDevId(), dpsLinkToLightData, new DeviceCallBack() {
                                @Override
                                public void onError(String errorMessage) {
                                    ToastUtils.showToast(mContext,errorMessage);
                                    Log.e("executeDevice failed", dpsLinkToLightData + ",error:" + errorMessage);
                                }
                                @Override
                                public void onSuccess() {
                                }
                            });
                        } else {
                            // When the gateway has no DeviceBean for this node, the same packet is
                            // sent over the mesh.
                            DataModel.sendData(remoteDeviceEntity.getHardwareId(), unBindsensorData, false);
                        }
                    }else {
                        DataModel.sendData(remoteDeviceEntity.getHardwareId(), unBindsensorData, false);
                    }

                }));
    }

    /**
     * All three step touch-down handlers send the same packet with a final byte of 255. The
     * matching touch-up handlers send 0 in that position.
     */
    @Override
    public void onCurtainStepOneTouchDownClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = (byte) 255;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }
    @Override
    public void onCurtainStepTwoTouchDownClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = (byte) 255;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }
    @Override
    public void onCurtainStepThreeTouchDownClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = (byte) 255;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }
    @Override
    public void onCurtainCloseClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        onCurtainCloseClick(deviceEntity);
    }




    /**
     * Gateway dp "105" takes "01" to close, "00" to pause and "02" to open, which are the same
     * values as the third byte of the mesh packet.
     */
    private void onCurtainCloseClick(DeviceEntity deviceEntity) {
        //网关
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                Log.e("窗帘", "设备从网关点击：" + deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
                String dpsLevelFFData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", "01");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dpsLevelFFData, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMessage) {
                     ToastUtils.showToast(mContext,errorMessage);
                        Log.e("executeDevice failed", dpsLevelFFData + ",error:" + errorMessage);
                    }
                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                // The entity is saved even when the gateway has no DeviceBean for it.
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }

            //更新数据库
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
        } else {
            // Over the mesh only the command is sent; the entity is not saved on this path.
            byte[] data = new byte[3];
            data[0] = 0x79;
            data[1] = 1;
            data[2] = 1;//close
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        }
    }

    @Override
    public void onCurtainPauseClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        //网关
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String dpsLevelFFData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", "00");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dpsLevelFFData, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(mContext,errorMessage);
                        Log.e("executeDevice failed", dpsLevelFFData + ",error:" + errorMessage);
                    }
                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }

            //更新数据库
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
        } else {
            byte[] data = new byte[3];
            data[0] = 0x79;
            data[1] = 1;
            data[2] = 0;//	pause
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        }
    }

    @Override
    public void onCurtainOpenClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        onCurtainOpenClick(deviceEntity);
    }

    private void onCurtainOpenClick(DeviceEntity deviceEntity) {
        //网关
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                Log.e("窗帘", "设备从网关点击：" + deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
                String dpsLevelFFData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", "02");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dpsLevelFFData, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(mContext,errorMessage);
                        Log.e("executeDevice failed", dpsLevelFFData + ",error:" + errorMessage);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }

            //更新数据库
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
        } else {

            byte[] data = new byte[3];
            data[0] = 0x79;
            data[1] = 1;
            data[2] = 2;//open
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);

        }
    }

    @Override
    public void onCurtainP25Click() {
        DeviceEntity deviceEntity = bottomPopDataIndex<leftdatabaseEntitys.size()?leftdatabaseEntitys.get(bottomPopDataIndex):null;
        // The 25% button sends level round(255 × 0.75) = 191.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.75), true);
    }
    @Override
    public void onCurtainP50Click() {
        DeviceEntity deviceEntity = bottomPopDataIndex<leftdatabaseEntitys.size()?leftdatabaseEntitys.get(bottomPopDataIndex):null;
        // round(127.5) gives level 128.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.5), true);
    }
    @Override
    public void onCurtainP75Click() {
        DeviceEntity deviceEntity = bottomPopDataIndex<leftdatabaseEntitys.size()?leftdatabaseEntitys.get(bottomPopDataIndex):null;
        // round(63.75) gives level 64.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.25), true);
    }



    @Override
    public void onCurtainStepBeginClick() {
        // When the mesh is not available, Bluetooth is enabled and step setup starts once a
        // ReConnectSuccess event arrives.
        if (MeshLibraryManager.checkAvailability(mContext)){
            onCurtainStepBegin();
        }else {
            RxBus.get().toObservable(RxEvents.ReConnectSuccess.class).subscribe(this::reConnectSuccess);
            BlueTYUtils blueTYUtils = new BlueTYUtils(App.get().mActivity);
            blueTYUtils.enableBt();
        }

    }

    private void reConnectSuccess(RxEvents.ReConnectSuccess reConnectSuccess) {
        onCurtainStepBegin();
    }





    /**
     * Sends the command that begins step setup, then moves the curtain pop to step 1. The
     * curtainBottomUiBean must already exist.
     */
    public void onCurtainStepBegin(){
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 2;
        data[2] = 4;
        data[3] = (byte) 1;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        curtainBottomUiBean.step = 1;
        view.curtainUpdateStep();
    }

    @Override
    public void onCurtainStepOneTouchUpClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = 0;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        // Arms a 5-unit timeout with the same device and packet after the touch-up is sent.
        curtainAction.startTimeOut(deviceEntity, data, 5);
    }
    @Override
    public void onCurtainStepTwoTouchUpClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = 0;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        curtainAction.startTimeOut(deviceEntity, data, 5);
    }
}
